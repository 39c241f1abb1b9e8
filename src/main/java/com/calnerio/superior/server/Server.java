package com.calnerio.superior.server;

import java.awt.TrayIcon;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Server {
	// CONSTANTS
	private static final String VERSION = "1.0.0";
	private static final int PORT = 7777;
	private final String[] COMPONENTS = { "Executor", "Registry", "Connector", "Beacon" };
	// VARS
	private int port, taskID, turn;
	private ServerSocket serverSocket;
	private MessengerCore messengerCore;
	private List<Socket> participants = new ArrayList<Socket>();
	// task id -> { participant that sent it, participant that works on it }
	private Map<String, Socket[]> tasks = new HashMap<String, Socket[]>();

	/**
	 * Creates the server and its messaging part
	 * 
	 * @param port
	 *            port the participants connect to
	 */
	public Server(int port) {
		this.port = port;
		messengerCore = new MessengerCore(this);
	}

	/**
	 * Starts the SystemTray and the server on the port given as first argument
	 * 
	 * @param args
	 *            the port, or nothing for the default port
	 */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		SuperiorSystemTray systemTray = new SuperiorSystemTray();
		Server server = new Server(port);
		systemTray.setServerDevice(server);
		server.start();
	}

	/**
	 * @return the version of the program
	 */
	public String getVersionID() {
		return VERSION;
	}

	/**
	 * @return the messaging part of the server
	 */
	public MessengerCore getMessengerDevice() {
		return messengerCore;
	}

	/**
	 * Opens the port, accepts participants in the background and shows the server online
	 */
	public synchronized void start() {
		ServerSocket listener;
		try {
			listener = new ServerSocket(port);
		}
		catch (IOException ioe) {
			Console.print("[Error] (start): port " + port + ": " + ioe.getMessage());
			Console.displayMessage("Superior", "Could not open port " + port,
					TrayIcon.MessageType.ERROR);
			setStatus("offline");
			return;
		}
		serverSocket = listener;
		new Thread(() -> accept(listener)).start();
		setStatus("online");
		Console.setLabel("Superior " + VERSION + " on port " + port);
		Console.print("[Info] Server online on port " + port);
	}

	/**
	 * Closes the port and every connection and shows the server offline
	 */
	public synchronized void offline() {
		if (serverSocket != null) close(serverSocket);
		for (Socket participant : new ArrayList<Socket>(participants))
			drop(participant);
		setStatus("offline");
		Console.print("[Info] Server offline");
	}

	/**
	 * Goes offline for good
	 */
	public void shutdown() {
		offline();
	}

	/**
	 * Sends a line to every participant but one
	 * 
	 * @param line
	 *            line to send
	 * @param except
	 *            address of the participant left out, or one no participant has
	 */
	synchronized void broadcast(String line, String except) {
		for (Socket participant : participants)
			if (!address(participant).equals(except)) send(participant, line);
	}

	/**
	 * Accepts participants until the port is closed
	 * 
	 * @param listener
	 *            the open port
	 */
	private void accept(ServerSocket listener) {
		try {
			while (true) {
				Socket participant = listener.accept();
				synchronized (this) {
					// offline() may have run while this participant was accepted
					if (listener.isClosed()) {
						close(participant);
						return;
					}
					participants.add(participant);
					Console.increaseCount("CC");
				}
				new Thread(() -> serve(participant)).start();
			}
		}
		catch (IOException ioe) {
			// the port was closed
		}
	}

	/**
	 * Reads the lines of a participant until its connection closes
	 * 
	 * @param participant
	 *            the connection
	 */
	private void serve(Socket participant) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					participant.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null)
				handle(participant, line.trim());
		}
		catch (IOException ioe) {
			// the connection was closed
		}
		drop(participant);
	}

	/**
	 * Answers one line of a participant
	 * 
	 * @param from
	 *            the participant
	 * @param line
	 *            the line it sent
	 */
	private synchronized void handle(Socket from, String line) {
		String[] part = line.split(" ", 2);
		String arg = part.length > 1 ? part[1].trim() : "";
		if (line.equals("PING")) {
			Console.increaseCount("BC");
			send(from, "PONG");
		}
		else if (line.equals("LOOKUP")) {
			Console.increaseCount("RC");
			String reply = "PARTICIPANTS";
			for (Socket participant : participants)
				reply += " " + address(participant);
			send(from, reply);
		}
		else if (part[0].equals("MSG") && !arg.isEmpty()) {
			messengerCore.receive(address(from), arg);
		}
		else if (part[0].equals("TASK") && !arg.isEmpty()) {
			List<Socket> others = new ArrayList<Socket>(participants);
			others.remove(from);
			if (others.isEmpty()) {
				send(from, "ERROR no other participant connected");
				return;
			}
			Socket worker = others.get(turn++ % others.size());
			tasks.put(String.valueOf(++taskID), new Socket[] { from, worker });
			Console.increaseCount("EC");
			send(worker, "TASK " + taskID + " " + arg);
		}
		else if (part[0].equals("RESULT") && !arg.isEmpty()) {
			String[] result = arg.split(" ", 2);
			Socket[] task = tasks.get(result[0]);
			if (task == null || task[1] != from) {
				send(from, "ERROR no task " + result[0] + " of yours");
				return;
			}
			tasks.remove(result[0]);
			Console.decreaseCount("EC");
			send(task[0], "RESULT " + (result.length > 1 ? result[1] : ""));
		}
		else {
			send(from, "ERROR not understood: " + line);
		}
	}

	/**
	 * Closes a participant's connection and forgets it and its tasks
	 * 
	 * @param participant
	 *            the connection
	 */
	private synchronized void drop(Socket participant) {
		if (!participants.remove(participant)) return;
		close(participant);
		Console.decreaseCount("CC");
		Iterator<Socket[]> it = tasks.values().iterator();
		while (it.hasNext()) {
			Socket[] task = it.next();
			if (task[0] == participant || task[1] == participant) {
				it.remove();
				Console.decreaseCount("EC");
			}
		}
	}

	/**
	 * Sends one line to a participant
	 * 
	 * @param participant
	 *            the connection
	 * @param line
	 *            line to send
	 */
	private void send(Socket participant, String line) {
		try {
			OutputStream out = participant.getOutputStream();
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch (IOException ioe) {
			// its reading thread drops the participant
		}
	}

	/**
	 * @return the address (host:port) of a participant
	 */
	private String address(Socket participant) {
		return participant.getInetAddress().getHostAddress() + ":" + participant.getPort();
	}

	/**
	 * Writes the components and their status in the Terminal and changes the icon
	 * 
	 * @param status
	 *            online or offline
	 */
	private void setStatus(String status) {
		for (int row = 0; row < COMPONENTS.length; row++) {
			Console.setTableContent(row, 0, COMPONENTS[row]);
			Console.setTableContent(row, 2, status);
		}
		Console.changeIcon(status);
	}

	/**
	 * Closes a socket, ignoring a failure
	 */
	private void close(Closeable socket) {
		try {
			socket.close();
		}
		catch (IOException ioe) {
			// already closed
		}
	}
}
