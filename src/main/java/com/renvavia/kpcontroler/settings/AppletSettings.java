/*
 * Holds the application's start-up settings, built once from command-line style arguments and a
 * frame. The constructor first stores the arguments. It then picks the user mode through
 * getParameter, reads a version string from the classpath and writes both into the frame title.
 * Host and file location are plain properties that callers set and read later.
 */
package com.renvavia.kpcontroler.settings;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

public class AppletSettings {

	/**
	 * Each constant pairs a numeric id with a display label, and the label is what the window
	 * title shows.
	 */
	public enum UserMode {

		POWER_USER(0, "Power user"), NORMAL_USER(1, "Normal user");

		private Integer id;
		private String mode;

		UserMode(Integer id, String mode) {
			this.id = id;
			this.mode = mode;
		}

		public Integer getId() {
			return id;
		}

		public String getUserMode() {
			return mode;
		}
	}

	public enum ConfigurationType {
		PLUTO(0, "Pluto"), POLYX(1, "Polyx"), DIAGNOSTICS(2,
				"Diagnostics settings"), GLOBAL(3, "Global");

		private Integer id;
		private String title;

		ConfigurationType(Integer id, String title) {
			this.id = id;
			this.title = title;
		}

		public Integer getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	public enum ReaderType {
		READER_TYPE_RS422(0, "RS422 interface"), READER_TYPE_RS232(1,
				"RS232 interface"), READER_TYPE_IP(2, "IP interface");

		private Integer id;
		private String type;

		ReaderType(Integer id, String type) {
			this.id = id;
			this.type = type;
		}

		public Integer getId() {
			return id;
		}

		public String getType() {
			return type;
		}
	}

	// set the default user mode to normal user
	private UserMode userMode = UserMode.NORMAL_USER;

	private String host;
	private String fileLocation; /* < URL offset to access external files */

	/**
	 * getParameter reads this array, so it must be set before any lookup, which is why the
	 * constructor assigns it first.
	 */
	public String[] arguments = null;

	/**
	 * Returns what follows the first argument starting with param, after skipping one separator
	 * character. For example, "host=abc" with param "host" gives "abc". An argument equal to param
	 * gives an empty string, and no match gives null.
	 */
	public String getParameter(String param) {

		for (int i = 0; i < arguments.length; i++) {
			if (arguments[i].startsWith(param)) {

				if (arguments[i].length() > param.length()) {
					return arguments[i].substring(param.length() + 1);
				} else {
					return "";
				}
			}
		}

		return null;
	}

	public UserMode getUserMode() {
		return userMode;
	}

	public boolean isPowerUserMode() {
		return userMode == UserMode.POWER_USER;
	}

	public AppletSettings(String[] args, Component parentComponent) {
		String version = null;

		arguments = args;

		// Either flag only has to be present, and its value is ignored.
		if ((null != getParameter("poweruser"))
				|| (getParameter("development") != null))
			userMode = UserMode.POWER_USER;

		URL versionUrl = getClass().getResource("/version");
		if (versionUrl != null) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(
						versionUrl.openStream()));
				String line = null;
				String lastLine = null;
				// Only the last line of the resource is kept as the version.
				while ((line = in.readLine()) != null) {
					lastLine = line;
				}
				in.close();
				if (lastLine != null) {
					version = lastLine;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}

		}

		// This fallback applies when the resource is missing, empty or unreadable. The title cast
		// below requires parentComponent to be a JFrame.
		if (version == null) {
			version = "<development>";
		}

		((JFrame) parentComponent).setTitle("Keyprocessor hardware Control "
				+ "application v" + version + " " + userMode.getUserMode()
				+ " \u00a9" + (new SimpleDateFormat("yyyy").format(new Date())));

		// The default base for external files is relative to the working directory, and
		// setFileLocation can replace it.
		fileLocation = "file:./";

	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

}
