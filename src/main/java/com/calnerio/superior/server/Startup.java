package com.calnerio.superior.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Startup {
	// CONSTANTS
	private final String WINDOWS_FOLDER = "AppData/Roaming/Microsoft/Windows/Start Menu/Programs/Startup";
	private final String LINUX_FOLDER = ".config/autostart";
	// VARS
	private File folder, entry;
	private String command;

	/**
	 * Finds the autostart folder of the user and the entry in it that starts the program
	 * 
	 * @param fileName
	 *            file name of the program's jar, resolved against the working directory
	 */
	public Startup(String fileName) {
		String home = System.getProperty("user.home");
		command = "java -jar \"" + new File(fileName).getAbsolutePath() + "\"";
		if (System.getProperty("os.name").startsWith("Windows")) {
			folder = new File(home, WINDOWS_FOLDER);
			entry = new File(folder, "SuperiorServer.bat");
			command += "\r\n";
		}
		else {
			folder = new File(home, LINUX_FOLDER);
			entry = new File(folder, "SuperiorServer.desktop");
			command = "[Desktop Entry]\nType=Application\nName=Superior Server\nExec=" + command + "\n";
		}
	}

	/**
	 * Tells whether the program starts at the login of the user
	 * 
	 * @return true when the autostart entry exists
	 */
	public boolean getStartup() {
		return entry.isFile();
	}

	/**
	 * Tells whether the autostart folder exists or can be made
	 * 
	 * @return true when the folder is usable
	 */
	public boolean available() {
		return folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * Writes the autostart entry
	 */
	public void set() {
		try {
			Files.writeString(entry.toPath(), command, StandardCharsets.UTF_8);
		}
		catch (IOException ioe) {
			Console.print("[Error] (Startup): " + ioe.getMessage());
		}
	}

	/**
	 * Removes the autostart entry
	 */
	public void delete() {
		entry.delete();
	}
}
