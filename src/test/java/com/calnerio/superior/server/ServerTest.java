/*
 * Starts the whole program through Server.main on a free port and drives it as participants on
 * local sockets would, reaching the tray, terminal, messenger and server through reflection.
 * Console applies every change later on the event dispatch thread, so each test waits for the
 * Terminal's status table to show a value. In that table, column 1 of rows 0 to 3 holds the task,
 * lookup, connection and ping counts, and column 2 holds the status that Server.setStatus writes.
 * All tests share one running server, which is shut down after the last of them.
 */
package com.calnerio.superior.server;

import static com.calnerio.superior.server.TestSupport.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The program started by its main, with participants on sockets
 */
class ServerTest {
	private static int port;
	private static SuperiorSystemTray tray;
	private static Terminal terminal;

	@BeforeAll
	static void startProgram() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed right away so the server
		// can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Server.main(new String[] { String.valueOf(port) });
		// Reads the tray and terminal that Console sends its changes to, so the tests see what the
		// running program shows.
		tray = field(Console.class, "systemTray");
		terminal = field(Console.class, "terminal");
	}

	@AfterAll
	static void shutdown() throws Exception {
		((Server) field(tray, "SERVER")).shutdown();
	}

	@Test
	void participantsPingLookUpAndPassATaskAndItsResult() throws Exception {
		try (Participant a = new Participant(); Participant b = new Participant()) {
			assertEquals("PONG", a.ask("PING"));
			// The reply lists participants in the order they were accepted, and a is listed before
			// b exists because each Participant constructor waits until the server lists it.
			assertEquals("PARTICIPANTS " + a.address() + " " + b.address(), a.ask("LOOKUP"));
			waitFor(2, "2 connections");
			a.send("TASK add 1 2");
			// b is the only other participant, so it gets the task; splitting into three parts
			// gives "TASK", the task id and the work.
			String[] task = b.in.readLine().split(" ", 3);
			assertEquals("TASK", task[0]);
			assertEquals("add 1 2", task[2]);
			waitFor(0, "1 tasks");
			b.send("RESULT " + task[1] + " 3");
			assertEquals("RESULT 3", a.in.readLine());
			waitFor(0, "0 tasks");
			waitFor(1, "1 lookups");
			waitFor(3, "1 pings");
		}
		// Closing both sockets ends each serve loop, and drop lowers the connection count once for
		// each.
		waitFor(2, "0 connections");
	}

	@Test
	void wrongLinesAndLostTasksGetErrors() throws Exception {
		try (Participant a = new Participant()) {
			try (Participant b = new Participant()) {
				a.send("TASK work");
				// The second word of "TASK <id> work" is the id.
				String id = b.in.readLine().split(" ")[1];
				// only the participant that works on a task answers it
				assertEquals("ERROR no task " + id + " of yours", a.ask("RESULT " + id + " 1"));
				// The refused result leaves the task in place.
				waitFor(0, "1 tasks");
			}
			// the task goes with the participant that worked on it
			waitFor(0, "0 tasks");
			// Only a is left, so the list of other participants is empty.
			assertEquals("ERROR no other participant connected", a.ask("TASK work"));
			assertEquals("ERROR not understood: HELLO", a.ask("HELLO"));
			// "MSG" with no text has an empty argument, so it falls through to the last branch.
			assertEquals("ERROR not understood: MSG", a.ask("MSG"));
		}
	}

	@Test
	void messagesReachTheMessengerAndTheOtherParticipants() throws Exception {
		Messenger messenger = field(tray, "messenger");
		try (Participant a = new Participant(); Participant b = new Participant()) {
			waitFor(2, "2 connections");
			a.send("MSG hello");
			// The server relays to everyone but the sender, with the sender's address in front.
			assertEquals("MSG " + a.address() + ": hello", b.in.readLine());
			((TextField) field(messenger, "inputField")).setText("hi all");
			// Pressing Send hands the text to the core, which relays it under the name "Server";
			// no participant has that address, so nobody is left out.
			messenger.actionPerformed(new ActionEvent(field(messenger, "sendButton"), 0, "Send"));
			// a gets no copy of its own message
			assertEquals("MSG Server: hi all", a.in.readLine());
			assertEquals("MSG Server: hi all", b.in.readLine());
			String conversation = ((TextArea) field(messenger, "textArea")).getText();
			assertTrue(conversation.contains(a.address() + ": hello\nServer: hi all\n"));
		}
	}

	@Test
	void activateSuperiorTakesTheServerOfflineAndBackOnline() throws Exception {
		CheckboxMenuItem activate = field(tray, "activate");
		try (Participant a = new Participant()) {
			waitFor(2, "1 connections");
			toggle(activate, false);
			// End of stream means the server closed this connection when it went offline.
			assertNull(a.in.readLine());
			waitFor(2, "0 connections");
			waitFor(2, 2, "offline");
			// With the port closed, a new connection is refused.
			assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
			toggle(activate, true);
			waitFor(2, 2, "online");
		}
		try (Participant b = new Participant()) {
			// A participant that connects after the restart is served again.
			assertEquals("PONG", b.ask("PING"));
		}
	}

	@Test
	void aboutShowsTheVersionAndALinkOfAnotherSchemeIsLogged() throws Exception {
		JDialog about = field(tray, "aboutWindow");
		tray.actionPerformed(new ActionEvent(field(tray, "aboutItem"), 0, "About"));
		assertTrue(about.isVisible());
		assertTrue(text(about).contains("Version 1.0.0"));
		tray.hyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED,
				new URL("ftp://superior-project.example/")));
		assertFalse(about.isVisible());
		// Events run in order, so once this empty task has run, any print queued before it has
		// reached the log.
		EventQueue.invokeAndWait(() -> {});
		assertTrue(((TextArea) field(terminal, "textArea")).getText()
				.contains("unsupported link ftp://superior-project.example/"));
	}

	@Test
	void updateAsksTheSiteForThisVersionAndShowsItsAnswer() throws Exception {
		// One-element arrays let the handler lambda and the test read and change the same values.
		String[] answer = { "OK" }, query = { "" };
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/sites/Superior/update.php", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		// The site is set as the HTTP proxy, so the tray's request reaches this local server
		// whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		try {
			Object updateItem = field(tray, "updateItem");
			tray.actionPerformed(new ActionEvent(updateItem, 0, "Update"));
			// The query carries the running version, 1.0.0.
			assertEquals("ver=1.0.0", query[0]);
			assertTrue(((JDialog) field(tray, "upToDateWindow")).isVisible());
			// A two-word answer is read as a newer version and its download link.
			answer[0] = "2.0.0 http://127.0.0.1/SuperiorServer.jar";
			tray.actionPerformed(new ActionEvent(updateItem, 0, "Update"));
			JDialog update = field(tray, "updateWindow");
			assertTrue(update.isVisible());
			assertTrue(text(update).contains("Version 2.0.0 download"));
			// a one-word reply is no answer: the connection error is shown
			answer[0] = "ERROR";
			Throwable[] failure = { null };
			// The check runs on its own thread, so this thread can close the Connection dialog
			// while the check is still running; anything it throws lands in failure.
			Thread check = new Thread(() -> tray.actionPerformed(new ActionEvent(updateItem, 0, "Update")));
			check.setUncaughtExceptionHandler((thread, thrown) -> failure[0] = thrown);
			check.start();
			// closed until the check ends, as a close can come before the dialog waits
			boolean shown = false;
			while (check.isAlive()) {
				for (Window window : Window.getWindows())
					if (window instanceof Dialog && window.isShowing()
							&& "Connection".equals(((Dialog) window).getTitle())) {
						shown = true;
						window.dispose();
					}
				// Waits at most 100 ms before scanning the windows again.
				check.join(100);
			}
			assertNull(failure[0]);
			assertTrue(shown);
		}
		finally {
			// Clearing the proxy settings keeps later HTTP requests in the JVM from going to the
			// stopped site.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			site.stop(0);
		}
	}

	private static String text(JDialog dialog) throws Exception {
		// Takes the dialog's first component to be the editor pane and returns its whole text.
		JEditorPane pane = (JEditorPane) dialog.getContentPane().getComponent(0);
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	private static void waitFor(int row, String expected) throws Exception {
		// Column 1 holds the counters.
		waitFor(row, 1, expected);
	}

	private static void waitFor(int row, int column, String expected) throws Exception {
		TestSupport.waitFor(terminal, row, column, expected);
	}

	private static void toggle(CheckboxMenuItem item, boolean state) {
		// setState fires no ItemEvent by itself, so the event is handed to the tray directly.
		item.setState(state);
		tray.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item,
				state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	/**
	 * A participant on the other side of a socket
	 */
	private static class Participant implements AutoCloseable {
		/**
		 * Connects as soon as the object is created.
		 */
		final Socket socket = new Socket("127.0.0.1", port);
		final BufferedReader in = new BufferedReader(new InputStreamReader(
				socket.getInputStream(), StandardCharsets.UTF_8));

		Participant() throws Exception {
			// Every readLine fails after five seconds instead of hanging when no line comes.
			socket.setSoTimeout(5000);
			// the server takes connections in the background: wait until it lists this one
			Server server = field(tray, "SERVER");
			List<Socket> participants = field(server, "participants");
			long end = System.currentTimeMillis() + 5000;
			// After five seconds the constructor returns even if the server never listed the
			// connection.
			while (System.currentTimeMillis() < end) {
				synchronized (server) {
					for (Socket participant : participants)
						if (participant.getPort() == socket.getLocalPort()) return;
				}
				Thread.sleep(10);
			}
		}

		void send(String line) throws IOException {
			socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}

		String ask(String line) throws IOException {
			send(line);
			return in.readLine();
		}

		String address() {
			// Same host:port form the server builds for the relayed messages and the lookup reply.
			return "127.0.0.1:" + socket.getLocalPort();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
