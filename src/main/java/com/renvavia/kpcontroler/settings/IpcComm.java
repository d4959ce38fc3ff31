/*
 * Exchanges framed, encrypted packets with the keyprocessor over TCP. connect opens the socket,
 * runs the IpcSecurity exchange with the password and then starts this object as the reader
 * thread. sendData builds type byte, payload, zero padding to a multiple of 16 and a 4-byte check
 * value, encrypts it and wraps it in STX (2), a big-endian length and ETX (3). run reverses this
 * and hands each verified packet to newDataReceived, then calls connectionError when reading
 * stops. The flag systemConnected is shared between the reader thread and closeConnection.
 */
package com.renvavia.kpcontroler.settings;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Implements a class to communicate with the keyprocessor's IPC secured packet
 * feature.
 * 
 */
public class IpcComm implements Runnable {

	public java.net.Socket CommSock = null;
	private IpcSecurity security = null;
	public boolean systemConnected = false;

	private OutputStream os = null;
	private DataInputStream is = null;

	private byte[] calcCrc(byte[] buf) {
		return calcCrc(buf, null);
	}

	/**
	 * Byte 0 is seed XOR every byte in [start, stop). Each later byte adds 0xaa to the previous
	 * one, wrapping as a byte, and XORs in the same value again. When initial is given, that array
	 * is overwritten and returned.
	 */
	private byte[] calcCrc(byte[] buf, int start, int stop, byte[] initial) {
		int i, k;
		byte res = 0;
		byte[] crc = initial;
		// the first byte of an initial check value is the xor of the bytes it was made of
		byte seed = 0;

		if (null == initial) {
			crc = new byte[4];
		} else {
			seed = initial[0];
		}
		
		for (i = 0; i < 4; i++) {
			res ^= seed;
			for (k = start; k < stop; k++) {
				res ^= buf[k];
			}

			crc[i] = res;
			res += 0xaa;
		}
		return crc;
	}

	private byte[] calcCrc(byte[] buf, byte[] initial) {
		return calcCrc(buf, 0, buf.length, initial);
	}
	
	public boolean connect(String strHost, int portNr, String strPass) {
		
		boolean ok = true;

		// bind(null) takes an ephemeral local port, and the connect below waits at most 2000 ms.
		CommSock = new Socket();

		try {
			CommSock.bind(null);
			CommSock.connect(new InetSocketAddress(strHost, portNr), 2000);

			security = new IpcSecurity();
			ok = security.exchangeSecurity(CommSock, strPass);
			if (!ok) {
				security = null;
				System.out
						.println("failed to exchange security information");
				closeConnection();
				return false;
			}

			// The streams are only taken after the handshake succeeds, and sendData and run rely
			// on them and on security.
			os = CommSock.getOutputStream();
			is = new DataInputStream(CommSock.getInputStream());
		} catch (IOException e) {
			System.out.println("cannot connect"); 
			closeConnection();
			return false;
		}

		systemConnected = true;
		new Thread(this).start();
		return ok;
	}
	
	public void closeConnection() {
		systemConnected = false;
		if (CommSock != null) {
			try {
				if (CommSock != null) {
					CommSock.close();
				}
			} catch (IOException e1) {
				System.out.println("could not close socket");
			}
			CommSock = null;
		}
	}
	
	public void run() {
		
		int bytesRead = 0;
		int offset = 0;
		int packSize = 0;
		int pos = 0;
		
		byte[] buf = new byte[1492];
		
		while (systemConnected == true) {
			try {
				bytesRead = is.read(buf);
				if (bytesRead <= 0) {
					System.out.println("could not read data! >> " + bytesRead);
					systemConnected = false;
					continue;
				}
			} catch (IOException e) {
				System.out.println("failed to read the data >> " + e.toString());
				systemConnected = false;
				continue;
			}
			
			if (bytesRead <= 0) {
				System.out.println("received value <=0 :" + bytesRead
						+ " killing connection");
				systemConnected = false;
				continue;
			}

			pos = 0;
			offset = bytesRead;

			while (offset > pos) {
				// Bytes are skipped one at a time until STX, and the next two bytes are the
				// big-endian length of the encrypted body.
				if (buf[pos++] == 2) {
					packSize = (buf[pos++] & 0xff) << 8;
					packSize |= (buf[pos++] & 0xff);

					if (((packSize % 16) == 0) && (packSize > 0)) {
						byte[] receivedBuf = new byte[packSize];
						// The body runs past this read, so the rest plus the ETX is read
						// separately. For packSize 32 with 10 bytes left in buf, restBuffer holds
						// 23 bytes: 22 of body and the ETX.
						if (packSize + pos > offset) {
							int restOfData = offset - pos;
							System.arraycopy(buf, pos, receivedBuf, 0,
									restOfData);
							byte[] restBuffer = new byte[packSize - restOfData
									+ 1];
							try {
								// the rest can come in more than one read
								is.readFully(restBuffer);
								// buf holds nothing after this packet's start
								pos = offset;
							} catch (IOException e) {
								System.out
										.println("failed to read the data >> "
												+ e.toString());
								systemConnected = false;
								break;
							}
							System.arraycopy(restBuffer, 0, receivedBuf,
									restOfData, restBuffer.length - 1);
							if (restBuffer[restBuffer.length - 1] != 3) {
								System.out.println("no ETX found!");
							}

						} else {

							System.arraycopy(buf, pos, receivedBuf, 0,
									packSize);
							pos += packSize;
							if (buf[pos++] != 3) {
								System.out.println("no ETX found!");
							}
						}
						// decrypt receivedBuf
						receivedBuf = security.defKeyDecryptData(receivedBuf);
						// The last 4 decrypted bytes are the check value, and the rest is the type
						// byte, payload and padding.
						packSize -= 4;

						// check crc integrity
						byte[] tmp = calcCrc(receivedBuf, 0, packSize, null);
						byte[] crc1 = new byte[4];
						System.arraycopy(receivedBuf, packSize, crc1, 0, 4);

						// strip up to 12 trailing zero bytes (padding)
						for (int i = 0; i < 12; i++) {
							if (receivedBuf[packSize - 1] == 0) {
								packSize--;
							} else {
								break;
							}
						}

						// The sender seeds its check with the type byte, which gives the same XOR
						// as including that byte here. The zero padding leaves the XOR unchanged.
						if (!Arrays.equals(tmp, crc1)) {
							System.out.println("crc error crc1 "
									+ getHexString(tmp) + " != crc2 "
									+ getHexString(crc1));
							// a packet that fails its check is not delivered
							continue;
						}

						// The type byte at index 0 is passed separately, and the bytes after it up
						// to packSize become the string.
						byte[] datapack = new byte[packSize - 1];
						System.arraycopy(receivedBuf, 1, datapack, 0,
								packSize - 1);

						// received a message
						newDataReceived(receivedBuf[0], new String(datapack));
					} else { // no valid data received ...
						System.out
								.println("no valid encrypted data ... skipping");
					}
				}
			}

		}

		System.out.println("thread stopping...");

		try {
			if (CommSock != null) {
				CommSock.close();
			}
			CommSock = null;
		} catch (IOException e1) {
			System.out.println("could not close socket");
		}

		connectionError();
	}

	/**
	 * run calls this once the reader stops and newDataReceived for each packet that passes its
	 * check; both versions here only print.
	 */
	public void connectionError() {
		System.out.println("connection error not handled!");
	}

	public void newDataReceived(byte typeID, String data) {
		System.out.println("new data not handled!");
	}

	/**
	 * Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading zero; for
	 * example, 0x0a gives "10a" and then "0a".
	 */
	public static String getHexString(byte[] bt) {
		String hex = "";
		for (int i = 0; i < bt.length; i++) {
			hex += Integer.toString((bt[i] & 0xff) + 0x100, 16).substring(1);
		}

		return hex;
	}

	public void sendData(byte typeID, byte[] data) {
		// The six extra bytes are the type byte, a zero byte and 4 check bytes. For 5 data bytes,
		// totalSize is 11 and padding is 5, so 16 bytes are encrypted.
		int totalSize = data.length + 6;
		int padding = 0;
		byte[] crcInit = new byte[1];

		if (((totalSize % 16)) > 0) {
			padding = 16 - (totalSize % 16);
		}

		crcInit[0] = typeID;
		byte[] crc = calcCrc(data, calcCrc(crcInit));
		ByteBuffer wrap = ByteBuffer.allocate(totalSize + padding);
		wrap.put(typeID);
		wrap.put(data);
		wrap.put((byte) 0);
		for (int i = 0; i < padding; i++) {
			wrap.put((byte) 0);
		}
		wrap.put(crc);

		wrap.rewind();

		byte[] bt = new byte[totalSize + padding];
		wrap.get(bt);

		byte[] encryptedData = security.defKeyEncryptData(bt);

		// The four framing bytes are STX, the two length bytes and ETX, and the length counts only
		// the encrypted body.
		ByteBuffer wrap2 = ByteBuffer.allocate(encryptedData.length + 4);
		wrap2.put((byte) 2);
		wrap2.put((byte) ((encryptedData.length >> 8) & 0xff));
		wrap2.put((byte) (encryptedData.length & 0xff));
		wrap2.put(encryptedData);
		wrap2.put((byte) 3);
		wrap2.rewind();
		encryptedData = new byte[encryptedData.length + 4];
		wrap2.get(encryptedData);

		try {
			os.write(encryptedData);
		} catch (IOException e) {
			System.out.println("failed to send data " + e.toString());
		}
	}
}
