/*
 * Checks on a new Terminal that a zero counter stays at zero when lowered, that unknown names
 * change nothing, and which row shows each counter.
 */
package com.calnerio.superior.server;

import static com.calnerio.superior.server.TestSupport.waitFor;

import org.junit.jupiter.api.Test;

class TerminalTest {

	@Test
	void countersNeverGoBelowZeroAndUnknownNamesChangeNothing() throws Exception {
		Terminal terminal = new Terminal();
		terminal.decreaseCount("CC");
		terminal.increaseCount("BC");
		terminal.increaseCount("XX");
		terminal.decreaseCount("XX");
		waitFor(terminal, 0, 1, "0 tasks");
		waitFor(terminal, 1, 1, "0 lookups");
		waitFor(terminal, 2, 1, "0 connections");
		waitFor(terminal, 3, 1, "1 pings");
	}
}
