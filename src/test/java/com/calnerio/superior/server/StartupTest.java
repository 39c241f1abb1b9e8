/*
 * Points user.home at a temporary directory so Startup reads and writes its autostart entry there,
 * and puts the real home back after each test.
 */
package com.calnerio.superior.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupTest {
	/**
	 * Taken when the test object is created, before any test changes the property.
	 */
	private final String home = System.getProperty("user.home");

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", home);
	}

	@Test
	void setWritesTheEntryThatGetStartupSeesAndDeleteRemoves(@TempDir Path tmp) throws Exception {
		System.setProperty("user.home", tmp.toString());
		Startup startup = new Startup("SuperiorServer.jar");
		assertFalse(startup.getStartup());
		// mkdirs creates the autostart folder under the temporary home.
		assertTrue(startup.available());
		startup.set();
		assertTrue(startup.getStartup());
		// On a system whose os.name does not start with Windows, the entry is the desktop file.
		String entry = Files.readString(tmp.resolve(".config/autostart/SuperiorServer.desktop"));
		assertTrue(entry.contains("Exec=java -jar \"" + new File("SuperiorServer.jar").getAbsolutePath() + "\""));
		startup.delete();
		assertFalse(startup.getStartup());
	}

	@Test
	void notAvailableWithoutAUsableFolder(@TempDir Path tmp) throws Exception {
		// a home that is a file can hold no autostart folder
		System.setProperty("user.home", Files.createFile(tmp.resolve("home")).toString());
		// mkdirs cannot create a folder under a file, so available returns false.
		assertFalse(new Startup("SuperiorServer.jar").available());
	}
}
