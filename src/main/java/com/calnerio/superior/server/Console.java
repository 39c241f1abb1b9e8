package com.calnerio.superior.server;

import java.awt.EventQueue;
import java.awt.TrayIcon;

public class Console {
	// VARS
	private static Terminal terminal;
	private static SuperiorSystemTray systemTray;

	/**
	 * Keeps the Terminal and the SystemTray that later messages and changes go to
	 * 
	 * @param terminal
	 *            terminal with the log, the status table and the label
	 * @param systemTray
	 *            system tray with the icon
	 */
	public static void SetChannels(Terminal terminal, SuperiorSystemTray systemTray) {
		Console.terminal = terminal;
		Console.systemTray = systemTray;
	}

	/**
	 * Prints a line to the standard output and to the log of the Terminal
	 * 
	 * @param msg
	 *            line to print
	 */
	public static void print(String msg) {
		System.out.println(msg);
		toTerminal(() -> terminal.appendToTextArea(msg));
	}

	/**
	 * Increases a counter of the Terminal
	 * 
	 * @param var
	 *            counter to increase (EC, RC, CC or BC)
	 */
	public static void increaseCount(String var) {
		toTerminal(() -> terminal.increaseCount(var));
	}

	/**
	 * Decreases a counter of the Terminal
	 * 
	 * @param var
	 *            counter to decrease (EC, RC, CC or BC)
	 */
	public static void decreaseCount(String var) {
		toTerminal(() -> terminal.decreaseCount(var));
	}

	/**
	 * Writes a cell of the status table of the Terminal
	 * 
	 * @param row
	 *            row of the cell
	 * @param column
	 *            column of the cell
	 * @param t
	 *            content of the cell
	 */
	public static void setTableContent(int row, int column, Object t) {
		toTerminal(() -> terminal.setTableContent(row, column, t));
	}

	/**
	 * Sets the label of the Terminal
	 * 
	 * @param s
	 *            text of the label
	 */
	public static void setLabel(String s) {
		toTerminal(() -> terminal.setLabel(s));
	}

	/**
	 * Changes the icon of the SystemTray
	 * 
	 * @param status
	 *            status the icon shows (online/offline)
	 */
	public static void changeIcon(String status) {
		EventQueue.invokeLater(() -> {
			if (systemTray != null) systemTray.changeIcon(status);
		});
	}

	/**
	 * Displays a message at the SystemTray icon
	 * 
	 * @param title
	 *            title of message
	 * @param message
	 *            message to display
	 * @param type
	 *            type of message (ERROR/INFO)
	 */
	public static void displayMessage(String title, String message, TrayIcon.MessageType type) {
		EventQueue.invokeLater(() -> {
			if (systemTray != null) SuperiorSystemTray.displayMessage(title, message, type);
		});
	}

	/**
	 * Runs a change of the Terminal on the event dispatch thread, once the channels are set, so
	 * that changes from several connections come one after the other
	 * 
	 * @param change
	 *            change to run
	 */
	private static void toTerminal(Runnable change) {
		EventQueue.invokeLater(() -> {
			if (terminal != null) change.run();
		});
	}
}
