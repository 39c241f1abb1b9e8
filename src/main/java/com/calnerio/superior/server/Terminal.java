package com.calnerio.superior.server;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class Terminal implements ActionListener {
	// CONSTANTS
	private final int HEIGHT = 460;
	private final int WIDTH = 300;
	private final String TITLE = "Terminal";
	// GUI
	private JLabel label;
	private JTable table;
	private JDialog window;
	private TextArea textArea;
	private DefaultTableModel model;
	private Button saveButton, deleteButton, closeButton;
	// VARIABLES
	private int EC, RC, CC, BC;
	
	/**
	 * initCon runs before updateCon so the table starts at zero. createWindow runs before
	 * createContent because the layout is attached to the window's content pane.
	 */
	public Terminal() {
		initCon();
		createWindow();
		createContent();
		updateCon();
	}
	
	/**
	 * Creates the default Counter settings
	 */
	private void initCon() {
		EC = 0;
		RC = 0;
		CC = 0;
		BC = 0;
	}
	
	/**
	 * Creates the Mainwindow and add its to object
	 */
	private void createWindow() {
		window = new JDialog();
		// Set Mainwindow properties
		window.setTitle(TITLE);
		window.setResizable(false);
		window.setAlwaysOnTop(true);
		// set location of window
		window.setLocation(getRightCorner());
		window.setSize(new Dimension(WIDTH, HEIGHT));
		window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * Creates the containing objects of Mainwindow
	 */
	void createContent() {
		// creates status table
		String columnNames[] = { "Component", "Information", "Status" };
		// Rows 0 to 3 hold EC, RC, CC and BC in that order. updateCon writes only column 1;
		// columns 0 and 2 are left to callers of setTableContent.
		Object data[][] = new Object[4][3];
		model = new DefaultTableModel(data, columnNames);
		this.table = new JTable(this.model) {
			// disable editing cells
			private static final long serialVersionUID = -3224355557184314123L;

			@Override
			public boolean isCellEditable(int rowIndex, int colIndex) {
				return false;
			}

		};
		this.table.setDefaultRenderer(Object.class,
				new DefaultTableCellRenderer() {
					private static final long serialVersionUID = -3309820577630227776L;

					@Override
					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int col) {
						Component c = super.getTableCellRendererComponent(
								table, value, isSelected, hasFocus, row, col);
						// One renderer component paints every cell. Any text other than "online"
						// or "offline" is set back to black so a previous cell's colour does not
						// carry over.
						if (value != null) {
							if (value.toString().equals("online")) {
								c.setForeground(new Color(0, 88, 0));
							}
							else if (value.toString().equals("offline")) {
								c.setForeground(Color.RED);
							}
							else {
								c.setForeground(Color.BLACK);
							}
						}
						return c;
					}
				});
		// disable selecting cells
		this.table.setFocusable(false);
		this.table.setCellSelectionEnabled(false);
		this.table.getTableHeader().setResizingAllowed(false);

		label = new JLabel("Label");
		// creates middle main content of window
		textArea = new TextArea("", 20, 1, TextArea.SCROLLBARS_VERTICAL_ONLY);
		// creates bottom element
		this.saveButton = new Button("Save");
		this.saveButton.addActionListener(this);
		this.closeButton = new Button("Close");
		this.closeButton.addActionListener(this);
		this.deleteButton = new Button("Delete");
		this.deleteButton.addActionListener(this);
		// create layout for content
		createLayout();
	}
	
	/**
	 * Creates the layout settings and adds it to the contentPanel
	 */
	private void createLayout() {
		GroupLayout layout = new GroupLayout(window.getContentPane());
		window.setLayout(layout);
		// The header is laid out as its own component because the table is not inside a
		// JScrollPane, which is where a JTable normally shows its header.
		layout.setHorizontalGroup(layout
				.createSequentialGroup()
				.addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.CENTER)
								.addComponent(label)
								.addComponent(table.getTableHeader())
								.addComponent(table).addComponent(textArea)
								.addGroup(
										layout.createSequentialGroup()
												.addComponent(saveButton)
												.addComponent(deleteButton)
												.addComponent(closeButton))));
		layout.setVerticalGroup(layout
				.createSequentialGroup()
				.addComponent(label)
				.addComponent(table.getTableHeader())
				.addComponent(table)
				.addComponent(textArea)
				.addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.CENTER)
								.addComponent(saveButton)
								.addComponent(deleteButton)
								.addComponent(closeButton)));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == saveButton) {
			// save the log
			Function.saveLog(window, textArea);
		}
		if (source == deleteButton) {
			// clear textarea
			clear();
		}
		if (source == closeButton) {
			// hide Mainwindow
			window.setVisible(false);
		}
	}
	
	/**
	 * Clears the textarea of any text
	 */
	public void clear() {
		textArea.setText("");
	}
	
	public void setVisible(boolean b) {
		if (b) {
			window.setVisible(true);
		}
		else {
			window.setVisible(false);
		}
	}
	
	/**
	 * Returns the point in rightcorner of the application, depending on hight/width of application and screen sizes
	 * 
	 * @return point in right corner
	 */
	Point getRightCorner() {
		// get corner
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Uses the constants rather than the window size, so it works before setSize. A 1920x1080
		// screen gives (1615, 585).
		int x = (int) (screen.getWidth() - (WIDTH + 5));
		int y = (int) (screen.getHeight() - (HEIGHT + 35));
		return new Point(x, y);
	}
	
	public void appendToTextArea(String msg) {
		// Each message ends with CRLF.
		textArea.append(msg + "\r\n");
	}
	
	public void setLabel(String s) {
		// set label text
		label.setText(s);
	}
	
	/**
	 * Row must be 0 to 3 and column 0 to 2; out-of-range indices throw. Note that the argument
	 * order differs from model.setValueAt.
	 */
	public void setTableContent(int row, int column, Object t) {
		model.setValueAt(t, row, column);
	}
	
	public void updateCon() {
		// EC
		setTableContent(0, 1, EC + " tasks");
		// RC
		setTableContent(1, 1, RC + " lookups");
		// CC
		setTableContent(2, 1, CC + " connections");
		// BC
		setTableContent(3, 1, BC + " pings");
	}
	
	/**
	 * Decreases specific counter of one
	 * 
	 * @param var
	 *            Counter to decrease
	 */
	public void decreaseCount(String var) {
		// Counters never drop below zero. An unknown name changes nothing but still refreshes the
		// table, and var must not be null.
		if ((var.equals("EC")) && (EC > 0))
			EC--;
		if ((var.equals("RC")) && (RC > 0))
			RC--;
		if ((var.equals("CC")) && (CC > 0))
			CC--;
		if ((var.equals("BC")) && (BC > 0))
			BC--;
		// update counters
		updateCon();
	}
	
	/**
	 * increases specific counter of one
	 * 
	 * @param var
	 *            Counter to increase
	 */
	public void increaseCount(String var) {
		// There is no upper bound. An unknown name leaves all counters unchanged.
		if (var.equals("EC"))
			EC++;
		if (var.equals("RC"))
			RC++;
		if (var.equals("CC"))
			CC++;
		if (var.equals("BC"))
			BC++;
		updateCon();
	}
	
}
