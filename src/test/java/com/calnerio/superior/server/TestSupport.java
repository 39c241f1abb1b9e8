package com.calnerio.superior.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.lang.reflect.Field;

import javax.swing.table.DefaultTableModel;

/**
 * Reaches the parts that the program keeps private, as a user sees them on the screen
 */
class TestSupport {

	/**
	 * @return the value of a private field of an object, or a static one of a class
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Waits up to five seconds for a cell of the Terminal's status table to show a value
	 */
	static void waitFor(Terminal terminal, int row, int column, String expected) throws Exception {
		DefaultTableModel model = field(terminal, "model");
		long end = System.currentTimeMillis() + 5000;
		Object value;
		while (true) {
			// changes come through the event queue
			EventQueue.invokeAndWait(() -> {});
			value = model.getValueAt(row, column);
			if (expected.equals(value) || System.currentTimeMillis() > end) break;
			Thread.sleep(20);
		}
		assertEquals(expected, value);
	}
}
