package com.calnerio.superior.server;

public class MessengerCore {
	// CONSTANTS
	private final String NAME = "Server";
	// VARS
	private Server server;
	private Messenger messenger;

	/**
	 * Creates the messaging part of the server
	 * 
	 * @param server
	 *            server that reaches the participants
	 */
	public MessengerCore(Server server) {
		this.server = server;
	}

	/**
	 * Sets the Messenger window that shows the conversation
	 * 
	 * @param messenger
	 *            the Messenger window
	 */
	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	/**
	 * Shows a participant's message and relays it to every other participant
	 * 
	 * @param sender
	 *            address of the participant
	 * @param text
	 *            the message
	 */
	public void receive(String sender, String text) {
		messenger.appendMessage(sender + ": " + text);
		server.broadcast("MSG " + sender + ": " + text, sender);
	}

	/**
	 * Shows a message written in the Messenger and sends it to every participant
	 * 
	 * @param text
	 *            the message
	 */
	public void send(String text) {
		// no participant has the address NAME, so none is left out
		receive(NAME, text);
	}
}
