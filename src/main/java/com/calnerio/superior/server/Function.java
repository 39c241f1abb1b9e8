package com.calnerio.superior.server;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;

public class Function {

	/**
	 * Returns the point where a window of the given size is in the center of the screen
	 * 
	 * @param height
	 *            height of the window
	 * @param width
	 *            width of the window
	 * @return top left point of the window
	 */
	public static Point getCenter(int height, int width) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		return new Point((screen.width - width) / 2, (screen.height - height) / 2);
	}

	/**
	 * Lets the user choose a file and saves the text of the textarea in it
	 * 
	 * @param window
	 *            window the save dialog is shown over
	 * @param textArea
	 *            textarea with the log
	 */
	public static void saveLog(Component window, TextArea textArea) {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(window) == JFileChooser.APPROVE_OPTION) {
			try {
				Files.writeString(chooser.getSelectedFile().toPath(), textArea.getText(),
						StandardCharsets.UTF_8);
			}
			catch (IOException ioe) {
				Console.print("[Error] (saveLog): " + ioe.getMessage());
			}
		}
	}
}
