/*
 * Runs the device script as a child process for the keystore tests, reads the port it reports,
 * prints its later output and leaves it running until close.
 */
package com.renvavia.kpcontroler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the device stand-in the way the README does,
 * java stubs/KeyprocessorDevice.java 0 password, on a free port of 127.0.0.1.
 */
public final class DeviceStandIn implements AutoCloseable {

	private final Process process;
	public final int port;

	public DeviceStandIn(String password) throws Exception {
		process = new ProcessBuilder("java", "stubs/KeyprocessorDevice.java", "0", password)
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		// The port is whatever follows the last colon of the first output line, so a line ending
		// in ':50123' gives 50123.
		port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
		Thread printer = new Thread(() -> out.lines().forEach(l -> System.out.println("device: " + l)));
		printer.setDaemon(true);
		printer.start();
	}

	@Override
	public void close() {
		process.destroy();
	}
}
