package com.calnerio.superior.server;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class SuperiorSystemTray implements ActionListener, ItemListener, HyperlinkListener {
	// CONSTANTS
	private final String ICON = "online.png";
	private final String LOGO = "Superior - Achieve Ultimate Performance";
	private final String RELEASE = "sites/Superior/releaseNotes/";
	private final String UPDATE = "sites/Superior/update.php?ver=";
	private final String WEBSITE = "http://superior-project.example/";
	private final String FILENAME = "SuperiorServer.jar";
	private final String DESIGN = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	// VARS
	private String UPDATE_LINK = "", NEW_VERSION = "";
	private PopupMenu popupMenu;
	private static TrayIcon systemTrayIcon;
	private JDialog aboutWindow, updateWindow, upToDateWindow;
	private Server SERVER;
	private Startup startup;
	private Terminal terminal;
	private Messenger messenger;
	private SystemTray systemTray;
	private Menu configMenu;
	private MenuItem aboutItem, messengerItem, updateItem, exitItem,
			terminalItem;
	private boolean isStartup;
	private CheckboxMenuItem activate, autostart;

	/**
	 * Order matters: the look and feel is set before any dialog exists, and isStartup is read
	 * before createSystemTray builds the checkbox that shows it.
	 */
	public SuperiorSystemTray() {
		// initial values
		setDesign();
		// sub services
		terminal = new Terminal();
		messenger = new Messenger();
		// sub services
		startup = new Startup(FILENAME);
		isStartup = startup.getStartup();
		// run
		createSystemTray();
		// create channels
		Console.SetChannels(terminal, this);
	}

	/**
	 * Sets the windows look and feel for all Swing components
	 */
	private void setDesign() {
		try {
			// A failed look-and-feel lookup is only printed, so the default Swing look stays in
			// effect.
			UIManager.setLookAndFeel(DESIGN);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the SystemTray icon for fast access to the functions
	 */
	private void createSystemTray() {
		// Without tray support, or when adding the icon fails below, the application shows a
		// message and exits with status 0.
		if (!SystemTray.isSupported()) {
			JOptionPane.showMessageDialog(null, "SystemTray is not supported!");
			System.exit(0);
		}
		else {
			this.createContent();
		}
	}

	/**
	 * Adds different elements to the systemTray object with specific properties
	 */
	private void createContent() {
		popupMenu = new PopupMenu();
		systemTray = SystemTray.getSystemTray();
		// ICON is the same file that changeIcon("online") loads later.
		systemTrayIcon = new TrayIcon(createImage(ICON, "TrayIcon"));
		Font f = new Font("Arial", Font.PLAIN, 12);
		// Listener Items
		aboutItem = new MenuItem("About");
		updateItem = new MenuItem("Update");
		terminalItem = new MenuItem("Terminal");
		messengerItem = new MenuItem("Messenger");
		// Config Items
		configMenu = new Menu("Configuration");
		autostart = new CheckboxMenuItem("Autostart", isStartup);
		activate = new CheckboxMenuItem("Activate Superior", true);
		// Exit Items
		exitItem = new MenuItem("Shutdown");
		// setting custom font
		popupMenu.setFont(f);
		// adding elements to PopupMenu
		popupMenu.add(aboutItem);
		aboutItem.addActionListener(this);
		popupMenu.add(updateItem);
		updateItem.addActionListener(this);
		// adding seperator
		popupMenu.addSeparator();
		// adding terminal and messenger items
		popupMenu.add(terminalItem);
		terminalItem.addActionListener(this);
		popupMenu.add(messengerItem);
		messengerItem.addActionListener(this);
		// adding seperator
		popupMenu.addSeparator();
		// adding elements to configuration menu
		popupMenu.add(configMenu);
		configMenu.add(autostart);
		autostart.addItemListener(this);
		configMenu.add(activate);
		activate.addItemListener(this);
		// adding seperator
		popupMenu.addSeparator();
		// adding exit button
		popupMenu.add(exitItem);
		exitItem.addActionListener(this);
		// adding elements to system tray
		systemTrayIcon.setPopupMenu(popupMenu);
		systemTrayIcon.setImageAutoSize(true);
		systemTrayIcon.setToolTip(LOGO);
		try {
			systemTray.add(systemTrayIcon);
		}
		catch (AWTException e) {
			JOptionPane.showMessageDialog(null, "Error: SystemTrayIcon");
			System.exit(0);
		}
	}

	/**
	 * The three dialogs are built here rather than in the constructor because each reads
	 * SERVER.getVersionID(). They must exist before the menu or a hyperlink touches them.
	 */
	public void setServerDevice(Server SERVER) {
		this.SERVER = SERVER;
		// sets messenger device of the server
		this.setMessengerDevice(SERVER.getMessengerDevice());
		// sets windows according to the server
		this.createUpToDateWindow();
		this.createUpdateWindow();
		this.createAboutWindow();
	}

	/**
	 * Sets the messenger core on the messenger service
	 * 
	 * @param messengerCore
	 */
	public void setMessengerDevice(MessengerCore messengerCore) {
		messenger.setCore(messengerCore);
	}

	/**
	 * Displays a message at the tray icon
	 * 
	 * @param title
	 *            title of message
	 * @param message
	 *            message to display
	 * @param type
	 *            type of message (ERROR/INFO)
	 */
	public static void displayMessage(String title, String message,
			TrayIcon.MessageType type) {
		// Works only after a SuperiorSystemTray has been constructed; until then the shared static
		// icon is null.
		systemTrayIcon.displayMessage(title, message, type);
	}

	public void changeIcon(String status) {
		// A status of "online" loads "online.png". An unknown status leaves the current icon
		// unchanged.
		Image newImg = createImage(status + ".png", "systemTray icon");
		if (newImg != null) systemTrayIcon.setImage(newImg);
	}

	/**
	 * Loads an image from the class resources
	 * 
	 * @param path
	 *            the path of image
	 * @param description
	 *            description of the picture
	 * @return the loaded image, or null if not found
	 */
	private Image createImage(String path, String description) {
		// A relative path is resolved against this class's package on the class path.
		URL imageURL = getClass().getResource(path);
		if (imageURL == null) {
			Console.print("[Error] Image not found: " + path);
			return null;
		}
		else {
			return new ImageIcon(imageURL, description).getImage();
		}
	}

	/**
	 * Changes the tooltip on the TrayIcon
	 * 
	 * @param text
	 *            text to be displayed
	 */
	public void changeTooltip(String text) {
		systemTrayIcon.setToolTip(text);
	}

	/**
	 * Checks update server for new updates
	 * 
	 * @return status about server (if new version is available)
	 */
	private int update() {
		// Returns 1 when the server answers "OK", 2 when it names a newer version, and 3 when no
		// server is set, the request fails or the reply is neither.
		if (SERVER != null) {
			try {
				URL url = new URL(WEBSITE + UPDATE + SERVER.getVersionID());
				String msg = "";
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()))) {
					String inputLine;
					while ((inputLine = in.readLine()) != null)
						msg += inputLine;
				}
				// check if new version is available
				if (msg.trim().equals("OK")) {
					return 1;
				}
				// a reply without "<version> <link>" is no answer
				else if (msg.indexOf(" ") < 0) {
					return 3;
				}
				// new version is available
				else {
					NEW_VERSION = msg.substring(0, msg.indexOf(" "));
					UPDATE_LINK = msg.substring(msg.indexOf(" ") + 1,
							msg.length());
					return 2;
				}
			}
			catch (IOException ioe) {
				Console.print("[Warning] (update): " + ioe.getMessage());
				return 3;
			}
		}
		else {
			return 3;
		}
	}

	/**
	 * Creates about Window and adds it to the object
	 */
	public void createAboutWindow() {
		String TITLE = "About";
		aboutWindow = new JDialog();
		// information to display in dialog
		String information = "<p style=\"margin-left:10px\"> "
				+ "<font color= \"#6699FF\" face=\"Arial Black\" size=\"6\">Superior</font> "
				+ "<br> <font color= \"#CCCCCC\" face=\"Arial Black\" size=\"3\"> Version "
				+ SERVER.getVersionID()
				+ "</font>"
				+ "<br><br><font face=\"Arial\" size=\"2\">\u00a9 2009-2013 Jane Doe & John Roe. <br>"
				+ "All rights reserved. </font> <font face=\"Arial\"> "
				+ "<br> <br>Superior is a system to use a platform "
				+
				"independent cluster to split computationally intensive applications on the machines connected."
				+
				"There is also the possibility of communicating "
				+
				"between individual participants. <br/><br/> "
				+ "More information can be found <br/> "
				+ "on the webpage "
				+ "<a href=\""
				+ WEBSITE
				+ "\">Superior Website</a>" + "</font> </p>";
		createLinkPane(TITLE, information, aboutWindow);
	}

	/**
	 * Creates Update Window add it to the object
	 */
	public void createUpdateWindow() {
		String TITLE = "Update";
		updateWindow = new JDialog();
		// information to display in dialog
		String information = "<p style=\"margin-left:10px\"> "
				+ "<font color= \"red\" face=\"Arial Black\" size=\"6\">Superior</font> "
				+ "<br> <font color= \"#CCCCCC\" face=\"Arial Black\" size=\"3\"> Version "
				+ SERVER.getVersionID()
				+ "</font>"
				+ "<br><br> <font face=\"Arial\">Your version of Superior is not up to date! <br/><br>"
				+ " There's no support for the current version and we can't guarantee that all functions "
				+ "are working accurate. <br>If you're interested in the changes or possible new features, the "
				+ "<a href=\""
				+ WEBSITE
				+ RELEASE
				+ escapeHtml(NEW_VERSION)
				+ ".txt"
				+ "\">release notes</a> can be checked online. <br><br>"
				+ "\tClick on the link to download the latest version "
				+ "Version "
				+ escapeHtml(NEW_VERSION)
				+ " <a href=\""
				+ escapeHtml(UPDATE_LINK)
				+ "\">download</a> " + "</font></p>";
		// NEW_VERSION and UPDATE_LINK are fixed into the HTML when this runs. The copy built in
		// setServerDevice therefore holds empty values.
		createLinkPane(TITLE, information, updateWindow);
	}

	/**
	 * Encodes text for use inside HTML content or attribute values
	 * 
	 * @param text
	 *            text to encode
	 * @return encoded text
	 */
	private static String escapeHtml(String text) {
		// Null becomes an empty string. The five characters that can end an attribute or start a
		// tag are replaced; for example, a"b<c becomes a&quot;b&lt;c.
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Creates the UpToDate Window Object
	 */
	public void createUpToDateWindow() {
		String TITLE = "Up to Date";
		upToDateWindow = new JDialog();
		// information to display in dialog
		String information = "<p style=\"margin-left:10px\"> "
				+ "<font color= \"#6699FF\" face=\"Arial Black\" size=\"6\">Superior</font> "
				+ "<br> <font color= \"#CCCCCC\" face=\"Arial Black\" size=\"3\"> Version "
				+ SERVER.getVersionID()
				+ "</font>"
				+ "<br><br> <font face=\"Arial\"><b>Server is up to date! </b><br/> No updates available <br><br>"
				+ "For changes or new functions in near future visit us online "
				+ "<a href=\""
				+ WEBSITE
				+ "\">Superior Website</a><br><br>"
				+ "If you're interested in the current features, please check the "
				+ "<a href=\""
				+ WEBSITE
				+ RELEASE
				+ SERVER.getVersionID()
				+ ".txt"
				+ "\">release notes</a> <br><br>";
		createLinkPane(TITLE, information, upToDateWindow);
	}

	/**
	 * Creates a LinkPane with the information and adds it to the given JDialog
	 * 
	 * @param TITLE
	 *            title of the window
	 * @param information
	 *            information to be displayed
	 * @param addTo
	 *            the jdialog element to add it to
	 */
	private void createLinkPane(String TITLE, String information, JDialog addTo) {
		String settings = " <html><body style=\"background-color:#FFFFFF\">";
		// setting up jeditorPane
		JEditorPane pane = new JEditorPane("text/html", settings + information);
		// JEditorPane fires hyperlink events only when it is not editable.
		pane.setEditable(false);
		pane.setOpaque(false);
		// adding hyperlinkListener
		pane.addHyperlinkListener(this);
		// setting up dialog
		addTo.setTitle(TITLE);
		// The size is set before the location because the centre is computed from the dialog's
		// current height and width.
		addTo.setSize(new Dimension(340, 325));
		addTo.setResizable(false);
		addTo.setLocation(Function.getCenter(addTo.getHeight(),
				addTo.getWidth()));
		// adding information to dialog
		addTo.add(pane);
		// Dialogs are built hidden and are shown only from actionPerformed.
		addTo.setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// if about button was pressed
		if (e.getSource() == aboutItem) {
			aboutWindow.setVisible(true);
		}
		// if update was pressed
		if (e.getSource() == updateItem) {
			int VALUE = update();
			if (VALUE == 1) {
				upToDateWindow.setVisible(true);
			}
			if (VALUE == 2) {
				// Rebuilt on every positive check so the dialog shows the version and link from
				// this reply.
				createUpdateWindow();
				updateWindow.setVisible(true);
			}
			if (VALUE == 3) {
				JOptionPane.showMessageDialog(null,
						"Could not find updateServer!", "Connection",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		if (e.getSource() == messengerItem) {
			messenger.setVisible(true);
		}
		if (e.getSource() == terminalItem) {
			terminal.setVisible(true);
		}
		// if exit button was pressed
		if (e.getSource() == exitItem) {
			systemTray.remove(systemTrayIcon);
			// SERVER is dereferenced here, so setServerDevice must have run before Shutdown is
			// used.
			SERVER.shutdown();
			System.exit(0);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// if activate button was pressed
		if (e.getSource() == activate) {
			// Before setServerDevice the checkbox still toggles, but the server state is not
			// touched.
			if (SERVER != null) {
				// activates the server
				if (activate.getState()) {
					SERVER.start();
				}
				// deactivates the server
				else {
					SERVER.offline();
				}
			}
		}
		// if autostart button has been pressed
		else if (e.getSource() == autostart) {
			if (autostart.getState()) {
				if (startup.available()) {
					startup.set();
				}
				else {
					JOptionPane.showMessageDialog(null,
							"Startup not available on this System!", "Info",
							JOptionPane.ERROR_MESSAGE);
				}
			}
			else {
				startup.delete();
			}
		}
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent hle) {
		// HTML Hyperlinks
		if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
			try {
				// All three dialogs are hidden whichever one held the link, so all must already
				// have been created.
				updateWindow.setVisible(false);
				upToDateWindow.setVisible(false);
				aboutWindow.setVisible(false);
				URI target = new URI(hle.getURL().toString());
				String scheme = target.getScheme();
				// Only http and https links go to the desktop browser; any other scheme is logged
				// and ignored.
				if ("http".equalsIgnoreCase(scheme)
						|| "https".equalsIgnoreCase(scheme)) {
					Desktop.getDesktop().browse(target);
				}
				else {
					Console.print("[Error] (createAboutWindow): unsupported link "
							+ target);
				}
			}
			catch (IOException ioe) {
				Console.print("[Error] (createAboutWindow): "
						+ ioe.getMessage());
			}
			catch (URISyntaxException use) {
				Console.print("[Error] (createAboutWindow): "
						+ use.getMessage());
			}
		}
	}
}
