/*
 * Stand-in for the keyprocessor device's IPC server (TCP port 19999 on the
 * hardware), so that kpcontroler's Keystore tool and remote console run on a
 * machine without the device. Written from the client's code (IpcSecurity,
 * IpcComm, KeystoreComm), not from the maker's. It listens on 127.0.0.1,
 * serves one client after another and prints what it receives; like the
 * client, it drops a packet whose check value does not match.
 *
 * Start: java stubs/KeyprocessorDevice.java <port> <password>   (port 0: any free port)
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class KeyprocessorDevice {

	static final byte CONSOLE = 1;
	static final byte KEYSTORE = 4;
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		byte[] initKey = passwordKey(args[1]);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
			System.out.println("keyprocessor device stand-in listening on 127.0.0.1:" + server.getLocalPort());
			while (true) {
				try (Socket client = server.accept()) {
					System.out.println("client connected");
					client.setTcpNoDelay(true);
					serve(client, initKey);
				} catch (Exception e) {
					System.out.println("connection ended: " + e);
				}
			}
		}
	}

	/** the initial key, derived from the password as IpcSecurity.generatePasswordFromString does */
	static byte[] passwordKey(String password) {
		byte[] key = new byte[16];
		char[] chars = password.toCharArray();
		byte number = 0b01010101;
		int index = 0;
		for (int i = 0; i < key.length; i++) {
			for (char c : chars)
				number += c;
			index = (index + 1) % chars.length;
			key[i] = (byte) (number ^ chars[index]);
		}
		return key;
	}

	static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}

	/** turns a word one byte to the right, as IpcSecurity.shiftBuffer does */
	static byte[] turnRight(byte[] buffer, int from) {
		byte[] word = new byte[4];
		for (int i = 0; i < 4; i++)
			word[(i + 1) % 4] = buffer[from + i];
		return word;
	}

	static void serve(Socket client, byte[] initKey) throws Exception {
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();

		// key exchange, the server side of IpcSecurity.run
		byte[] offer = new byte[16];
		random.nextBytes(offer);
		out.write(aes(Cipher.ENCRYPT_MODE, initKey, offer));
		byte[] answer = new byte[16];
		in.readFully(answer);
		answer = aes(Cipher.DECRYPT_MODE, initKey, answer);
		if (!Arrays.equals(turnRight(offer, 0), Arrays.copyOfRange(answer, 0, 4))
				|| !Arrays.equals(turnRight(offer, 4), Arrays.copyOfRange(answer, 8, 12))) {
			System.out.println("key exchange failed: wrong password, closing");
			return;
		}
		byte[] reply = new byte[16];
		random.nextBytes(reply);
		System.arraycopy(turnRight(answer, 4), 0, reply, 0, 4);
		System.arraycopy(turnRight(answer, 12), 0, reply, 4, 4);
		out.write(aes(Cipher.ENCRYPT_MODE, initKey, reply));
		byte[] sessionKey = new byte[16];
		System.arraycopy(offer, 0, sessionKey, 0, 4);
		System.arraycopy(answer, 4, sessionKey, 4, 4);
		System.arraycopy(offer, 4, sessionKey, 8, 4);
		System.arraycopy(answer, 12, sessionKey, 12, 4);
		System.out.println("key exchange done");

		// packets: 0x02, 2-byte length, AES([type][data][zeros][check value]), 0x03
		while (true) {
			if (in.read() != 2)
				return;
			byte[] packet = new byte[in.readUnsignedShort()];
			in.readFully(packet);
			in.read();
			packet = aes(Cipher.DECRYPT_MODE, sessionKey, packet);
			int end = packet.length - 4;
			if (!Arrays.equals(checkValue(packet, end), Arrays.copyOfRange(packet, end, packet.length))) {
				System.out.println("check value error, packet dropped");
				continue;
			}
			while (end > 1 && packet[end - 1] == 0)
				end--;
			String text = new String(packet, 1, end - 1);
			System.out.println("received type " + packet[0] + ": " + text);
			if (packet[0] == CONSOLE)
				send(out, sessionKey, CONSOLE, console(text.trim()));
			else if (packet[0] == KEYSTORE)
				send(out, sessionKey, KEYSTORE, keystore(text));
		}
	}

	static String console(String command) {
		if (command.equals("version"))
			return "keyprocessor device stand-in, IPC version 1.0\n";
		return "unknown command: " + command + "\n";
	}

	/** builds a keystore file from the named keys of the request and answers it in base64 */
	static String keystore(String request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		NodeList keys = factory.newDocumentBuilder().parse(new InputSource(new StringReader(request)))
				.getElementsByTagName("key");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(file);
		data.writeBytes("KTL1");
		data.writeByte(keys.getLength());
		for (int i = 0; i < keys.getLength(); i++) {
			Element key = (Element) keys.item(i);
			String name = key.getAttribute("name");
			String hex = key.getTextContent().trim();
			if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*"))
				return "<?xml version=\"1.0\"?><result><status id=\"-" + (i + 1) + "\">key " + name
						+ " has no valid hexadecimal data</status></result>";
			data.writeUTF(name);
			data.writeShort(hex.length() / 2);
			for (int p = 0; p < hex.length(); p += 2)
				data.writeByte(Integer.parseInt(hex.substring(p, p + 2), 16));
		}
		return "<?xml version=\"1.0\"?><result><status id=\"0\">keystore created</status><keystore><![CDATA["
				+ Base64.getEncoder().encodeToString(file.toByteArray()) + "]]></keystore></result>";
	}

	/**
	 * sends the text in as many packets as it needs: each fits one of
	 * IpcComm.run's 1492-byte reads and has at most the 12 zero bytes that
	 * run strips before its check value; to keep within those, the text gets
	 * spaces before its line end rather than being split inside a line
	 */
	static void send(OutputStream out, byte[] sessionKey, byte type, String text) throws Exception {
		while ((16 - (text.getBytes().length % 1467 + 5) % 16) % 16 > 12)
			text = text.endsWith("\n") ? text.substring(0, text.length() - 1) + " \n" : text + " ";
		byte[] data = text.getBytes();
		for (int pos = 0; pos < data.length;) {
			int length = Math.min(1467, data.length - pos);
			byte[] packet = new byte[(length + 5 + 15) / 16 * 16];
			packet[0] = type;
			System.arraycopy(data, pos, packet, 1, length);
			System.arraycopy(checkValue(packet, packet.length - 4), 0, packet, packet.length - 4, 4);
			byte[] sealed = aes(Cipher.ENCRYPT_MODE, sessionKey, packet);
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(2);
			frame.write(sealed.length >> 8);
			frame.write(sealed.length & 0xff);
			frame.write(sealed);
			frame.write(3);
			out.write(frame.toByteArray());
			out.flush();
			pos += length;
			// one packet a read of the client
			Thread.sleep(100);
		}
	}

	/** the check value as IpcComm.calcCrc computes it */
	static byte[] checkValue(byte[] buffer, int stop) {
		byte[] check = new byte[4];
		byte result = 0;
		for (int i = 0; i < 4; i++) {
			for (int k = 0; k < stop; k++)
				result ^= buffer[k];
			check[i] = result;
			result += 0xaa;
		}
		return check;
	}
}
