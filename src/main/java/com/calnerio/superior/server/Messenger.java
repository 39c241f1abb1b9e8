package com.calnerio.superior.server;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JDialog;

public class Messenger implements ActionListener {
	// CONSTANTS
	private final int HEIGHT = 400;
	private final int WIDTH = 360;
	private final String TITLE = "Messenger";
	// GUI
	private JDialog window;
	private TextArea textArea;
	private TextField inputField;
	private Button sendButton, closeButton;
	// VARIABLES
	private MessengerCore core;

	/**
	 * createWindow runs before createContent because the layout is attached to the window's
	 * content pane.
	 */
	public Messenger() {
		createWindow();
		createContent();
	}

	/**
	 * Creates the Mainwindow and adds it to the object
	 */
	private void createWindow() {
		window = new JDialog();
		window.setTitle(TITLE);
		window.setResizable(false);
		window.setSize(new Dimension(WIDTH, HEIGHT));
		window.setLocation(Function.getCenter(HEIGHT, WIDTH));
		window.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * Creates the containing objects of Mainwindow
	 */
	private void createContent() {
		textArea = new TextArea("", 20, 1, TextArea.SCROLLBARS_VERTICAL_ONLY);
		textArea.setEditable(false);
		inputField = new TextField();
		sendButton = new Button("Send");
		sendButton.addActionListener(this);
		closeButton = new Button("Close");
		closeButton.addActionListener(this);
		createLayout();
	}

	/**
	 * Creates the layout settings and adds it to the contentPanel
	 */
	private void createLayout() {
		GroupLayout layout = new GroupLayout(window.getContentPane());
		window.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(textArea)
				.addComponent(inputField)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(sendButton)
								.addComponent(closeButton)));
		layout.setVerticalGroup(layout
				.createSequentialGroup()
				.addComponent(textArea)
				.addComponent(inputField, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.CENTER)
								.addComponent(sendButton)
								.addComponent(closeButton)));
	}

	/**
	 * Sets the core that sends and receives the messages
	 * 
	 * @param core
	 *            messaging part of the server
	 */
	public void setCore(MessengerCore core) {
		this.core = core;
		core.setMessenger(this);
	}

	public void setVisible(boolean b) {
		window.setVisible(b);
	}

	/**
	 * Adds a line to the conversation
	 * 
	 * @param msg
	 *            line to add
	 */
	public void appendMessage(String msg) {
		textArea.append(msg + "\n");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == sendButton) {
			// an empty field sends nothing
			String text = inputField.getText().trim();
			if (!text.isEmpty()) {
				core.send(text);
				inputField.setText("");
			}
		}
		if (e.getSource() == closeButton) {
			window.setVisible(false);
		}
	}
}
