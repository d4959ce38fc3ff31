/*
 * Fetches a keystore from a device over the inherited IPC connection and saves it as a .ktl file.
 * The panel holds host, port and password fields plus a pane of key rows. Its button runs
 * connectToDevice, which checks the inputs, turns the rows into a keystore XML request, sends it
 * as command type 4 and waits. newDataReceived gathers reply chunks up to a closing result tag,
 * parses them, reports a negative status and offers to save the decoded keystore. The shared
 * timeout field lets the reply handler and connectionError end that wait early.
 */
package com.renvavia.kpcontroler.keystore;

import com.renvavia.kpcontroler.configuration.dataparse.KeytoolFileFilter;
import com.renvavia.kpcontroler.configuration.dataparse.XmlDefClass;
import com.renvavia.kpcontroler.device.KPDevice;
import com.renvavia.kpcontroler.settings.AppletSettings;
import com.renvavia.kpcontroler.settings.Base64;
import com.renvavia.kpcontroler.settings.IpcComm;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class KeystoreComm extends IpcComm {
	/**
	 * This port is shown in the port field when that field is first created; KeystoreTool passes
	 * 19999.
	 */
	private int defaultPort;
	private KeystoreJFrame keystoreFrame = null;
	private JPanel ipcCommPane = null;
	private JPasswordField password = null;
	private JTextField ip = null;
	private JTextField port = null;
	private JButton connect = null;
	private KeystoreScrollKeyPane dataPane = null;
	/**
	 * Counts down in 100 ms steps for connectToDevice's wait loop. A parsed reply sets it to 0 and
	 * connectionError sets it to -2; either value ends the wait.
	 */
	private int timeout;
	private AppletSettings kpSettings;
	private DocumentBuilderFactory dbf = null;
	private DocumentBuilder db = null;
	private XmlDefClass xmlParser = new XmlDefClass();

	static byte keystoreData = 4; // command type for keystore requests

	// save file options
	private JFileChooser fileOpenSave = null;
	/**
	 * Folder of the last saved file, used as the save dialog's starting folder; it is null until
	 * the first save.
	 */
	private String lastLocation = null;

	/**
	 * Reply text gathered across newDataReceived calls; it is null while no reply is being
	 * collected.
	 */
	private String keystore = null;

	/***
	 * @param lastLocation
	 *            the lastLocation to set
	 */
	public void setLastLocation(File lastLocation) {
		// A file path is reduced to its folder. A file without a parent stores null, and the
		// chooser then opens in its default folder.
		if (lastLocation.isDirectory())
			this.lastLocation = lastLocation.getPath();
		else
			this.lastLocation = lastLocation.getParent();
	}

	/**
	 * @return the lastLocation
	 */
	public File getLastLocation() {
		if (lastLocation == null) {
			return null;
		}

		return new File(lastLocation);
	}

	protected ImageIcon createImageIcon(String path, String description) {
		if (path == null)
			return null;

		java.net.URL imgURL = this.getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			// The fallback prefixes the working-directory images folder, e.g. /icons/keystore.png
			// becomes ./images/icons/keystore.png.
			return new ImageIcon("./images" + path);
		}
	}

	public void setMainTabItem(JTabbedPane parent) {
		// The tab shows the same panel instance the constructor placed in keystoreFrame, and a
		// Swing component has only one parent at a time.
		parent.addTab(KPDevice.CREATE_KEYSTORE, createImageIcon(
				"/icons/keystore.png", KPDevice.CREATE_KEYSTORE),
				getMainClassPane(),
				"Create Keystore files for reader configurations");
	}

	public KeystoreComm(AppletSettings kpSettings, int defaultPort) {
		this.defaultPort = defaultPort;
		this.kpSettings = kpSettings;
		System.out.println("starting comm engine");
		keystoreFrame = new KeystoreJFrame();
		// Building the panel here creates the ip, port and password fields that connectToDevice
		// reads directly, so they exist before any button press.
		keystoreFrame.setContentPane(getMainClassPane());
		keystoreFrame.setTitle("Configure Polyx keystore");
		setWindowHabits();

		dbf = DocumentBuilderFactory.newInstance();

		try {
			// reject DOCTYPE declarations so device replies cannot pull in external entities
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException pce) {
			// parser does not support the feature, keep its defaults
		}

		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			System.out.println("failed to load xml document builder");
		}
	}

	private JPasswordField getPasswordField() {
		if (password == null) {
			password = new JPasswordField(10);
			password.setEchoChar('*');
		}
		return password;
	}

	private JTextField getIpField() {
		if (ip == null) {
			ip = new JTextField(10);
			// The host field is pre-filled only when the settings hold a host.
			if (kpSettings.getHost() != null) {
				ip.setText(kpSettings.getHost());
			}
		}

		return ip;
	}

	private JTextField getPortField() {
		if (port == null) {
			port = new JTextField(5);
			// set default port to keystore
			port.setText(String.valueOf(defaultPort));
		}

		return port;
	}

	public JPanel getMainClassPane() {
		if (ipcCommPane == null) {
			ipcCommPane = new JPanel();
			ipcCommPane.setLayout(new MigLayout("wrap 7", "[grow,fill]"));

			ipcCommPane.add(new JLabel("Host:"));
			ipcCommPane.add(getIpField());
			ipcCommPane.add(new JLabel("Port:"));
			ipcCommPane.add(getPortField());
			ipcCommPane.add(new JLabel("Password:"));
			ipcCommPane.add(getPasswordField());
			connect = new JButton("Get Keystore");
			connect.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					connectToDevice();
				}
			});
			// The "wrap" constraint ends the first row after the button, so the key pane below
			// gets its own row spanning all seven columns.
			ipcCommPane.add(connect, "wrap");

			dataPane = new KeystoreScrollKeyPane();
			ipcCommPane.add(dataPane, "pushy,grow 100,span 7");
		}
		return ipcCommPane;
	}

	private Document buildXMLfile() {
		Document doc = db.newDocument();
		Element baseNode;
		// build this base
		baseNode = doc.createElement("keystore");
		// The root element carries action=new and export=1, and the data pane writes its rows
		// under this root.
		baseNode.setAttribute("action", "new");
		baseNode.setAttribute("export", "1"); // request export
		doc.appendChild(baseNode);
		// A failed export yields null, which connectToDevice turns into an error dialog.
		if (dataPane.exportXMLPaneItems(doc, baseNode)) {
			// all data succesfully copied to xml structure
			return doc;
		}
		return null;
	}

	/**
	 * Serializes with indentation. Any transformer failure prints its trace and yields null, which
	 * connectToDevice treats as nothing to send.
	 */
	private String buildXmlDocString(Document xmlData) {
		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(xmlData);
			transformer.transform(source, result);
			return result.getWriter().toString();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void connectToDevice() {
		// Checks run in this order: host, port, password, request build, serialization, connect.
		// The first failure shows a message or log line and returns before any data is sent.
		if (!systemConnected) {
			int portNumber = 19999;
			String data;
			Document data_xml;

			if (!isValidIp(ip.getText())) {
				JOptionPane.showMessageDialog(null,
						"The IP address specified is invalid!", "Invalid IP",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			try {
				portNumber = Integer.parseInt(port.getText());

				// Only 1 to 65535 is accepted, so "0" or "70000" is refused here, while text such
				// as "abc" is caught below.
				if (portNumber <= 0 || portNumber > 65535) {
					JOptionPane.showMessageDialog(null,
							"The port number specified is out of bounds!",
							"Invalid port number", JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (NumberFormatException exc) {
				JOptionPane.showMessageDialog(null,
						"The port number specified is incorrect!",
						"Invalid port number", JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (password.getPassword().length <= 0) {
				JOptionPane.showMessageDialog(null,
						"Cannot connect with no password!", "Zero password",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			if ((data_xml = buildXMLfile()) == null) {
				JOptionPane.showMessageDialog(null,
						"Could not generate keystore dialog data",
						"Keystore dialog failed", JOptionPane.ERROR_MESSAGE);
				return;
			}

			if ((data = buildXmlDocString(data_xml)) == null) {
				System.out
						.println("could not send out data because of null xml data");
				return;
			}

			if (!connect(ip.getText(), portNumber,
					String.valueOf(password.getPassword()))) {
				JOptionPane.showMessageDialog(null,
						"Could not connect to device!", "Failed to Connect",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// String.getBytes uses the platform's default charset for the request text.
			sendData(keystoreData, data.getBytes());
			// wait up to 5 seconds for the device reply
			timeout = 50;

			// This waits up to 50 × 100 ms, i.e. 5 seconds. Once newDataReceived sets timeout to
			// 0, the next check 0 > 0 fails and the loop exits. The value -2 from connectionError
			// ends it the same way, and an interrupt sets -1.
			while (timeout-- > 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					timeout = -1;
				}
			}

			// The connection is closed after the wait whether or not a reply arrived.
			closeConnection();
		} else {
			// When already connected, connectionError closes the socket and resets the button
			// instead of starting a second exchange.
			connectionError();
		}
	}

	private static boolean isValidIp(String ip) {
		// Only the form is checked: four dot-separated groups of one to three digits, so host
		// names are refused.
		return ip
				.matches("^[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}$");
	}

	private void setWindowHabits() {
		keystoreFrame.setSize(640, 400);

		Dimension dim = keystoreFrame.getToolkit().getScreenSize();

		// Middle aligned policy.
		keystoreFrame.setLocation((dim.width / 2) - (keystoreFrame.getWidth() / 2), (dim.height / 2) - (keystoreFrame.getHeight() / 2));
	}

	public void showWindow() {
		// Size and position are recomputed each time the window is shown.
		setWindowHabits();
		keystoreFrame.setVisible(true);
	}

	public void hideWindow() {
		keystoreFrame.setVisible(false);
	}

	@Override
	public void connectionError() {
		if (CommSock != null && CommSock.isConnected())
			closeConnection();
		// Setting -2 ends connectToDevice's wait loop at its next check.
		timeout = -2;
		connect.setText("Get Keystore");
	}

	@Override
	public void newDataReceived(byte type, String data) {
		// only the size is logged, the reply carries key material
		System.out.println("raw: " + data.length() + " chars");

		// A chunk starting with the XML declaration starts a new buffer and discards any
		// unfinished one. Other chunks are appended only while a buffer exists, so data arriving
		// before the first declaration is dropped.
		if (data.startsWith("<?xml")) {
			keystore = new String(data);
		} else if (keystore != null) {
			// append new data to the xml data
			keystore = keystore.concat(data);
		}

		if (keystore != null) {
			int ofsOfEnding = keystore.indexOf("</result>");
			// The buffer begins with the declaration, so a found tag always lies past offset 0.
			// The cut at ofs + 9 keeps the nine characters of "</result>": a tag at 200 keeps
			// characters 0 to 208, and anything after it is dropped along with the buffer.
			if (ofsOfEnding > 0) {
				try {
					Document incoming;
					InputSource is = null;
					// cut the buffer right after the closing result tag
					String xmlDoc = keystore.substring(0, ofsOfEnding + 9);
					// this reply is handled: later data does not bring it back
					keystore = null;
					is = new InputSource();
					is.setCharacterStream(new StringReader(xmlDoc));
					incoming = db.parse(is);
					Element results;
					byte[] tmpdat;

					// This is reached only after parsing succeeded, so a malformed reply leaves
					// the wait loop running its full 5 seconds.
					timeout = 0;

					if ((results = xmlParser.getFirstXmldocNamedNode(incoming,
							"status")) != null) {
						Node status;
						if ((status = xmlParser.getNamedAttributeNode(results,
								"id")) != null) {
							int id = Integer.parseInt(status.getNodeValue());
							// Only negative status ids are reported, together with the status
							// element's text; zero and positive ids pass silently.
							if (id < 0)
								JOptionPane.showMessageDialog(null,
										"An error "
												+ id
												+ " was returned\n"
												+ xmlParser
														.getTextNode(results)
														.getNodeValue(),
										"keystore retrieval error " + id,
										JOptionPane.ERROR_MESSAGE);
						}
					}

					if ((results = xmlParser.getFirstXmldocNamedNode(incoming,"keystore")) != null) {
						Node keystoreNode;
						if ((keystoreNode = xmlParser.getCDATANode(results)) != null) {
							try {
								tmpdat = Base64.decode(keystoreNode
										.getNodeValue());
								// An empty decoded keystore skips the save dialog without any
								// message.
								if (tmpdat.length > 0) {
									fileOpenSave = new JFileChooser();
									fileOpenSave.setFileFilter(new KeytoolFileFilter());
									fileOpenSave.setCurrentDirectory(getLastLocation());
									fileOpenSave.setDialogTitle("Select a file to save the keytool file to");
									if (fileOpenSave.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
										OutputStream out = null;
										File outfile;
										// A name without the extension gets one added, e.g. "keys"
										// is saved as "keys.ktl" while "keys.ktl" is kept as is.
										if(fileOpenSave.getSelectedFile().getName().endsWith(".ktl")){
											outfile = fileOpenSave.getSelectedFile();
										}else{
											outfile = new File(fileOpenSave.getSelectedFile() + ".ktl");
										}
										setLastLocation(outfile); // remember the folder for the next save dialog
										
										// Get the selected filename and write the file.
										System.out.println("saving file as: "+ outfile.getAbsolutePath());
										out = new FileOutputStream(outfile);
										// The finally block closes the stream even when the write
										// fails; that IOException then reaches the catch below,
										// which shows the save-failed dialog.
										try {
											out.write(tmpdat);
										} finally {
											out.close();
										}
										
										JOptionPane.showMessageDialog(null,
												"Keytool successfully saved as:" + outfile.getAbsolutePath(),
												"Keytool exchange",
												JOptionPane.INFORMATION_MESSAGE);
									
									}
								}
							} catch (DOMException e) {
								System.out.println("DOM error");
							} catch (IOException e) {
								System.out.println("IO error");
								JOptionPane.showMessageDialog(null, "Keytool file could not be saved!",
										"Keytool exchange", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
