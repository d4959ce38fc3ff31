package com.renvavia.kpcontroler.settings;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

import net.miginfocom.swing.MigLayout;

/**
 * Provides an interface which connects to a server on the device and shows
 * the console data exchanged with it.
 *
 */
public class IpcCommInterface extends IpcComm {
    private int defaultDevicePort;
    /** the data header used to indicate the data for this pane */
    static byte consoleData = 0x01;

    private JPanel ipcCommPane = null;
    private CommDataInterpreter dataInterpreter = null;
    private JTextPane dataPane = null;
    private JScrollPane scrollPane = null;
    private AppletSettings kpSettings = null;
    private JMenu settingsMenu = null;
    private JCheckBoxMenuItem constantSave = null;
    private JCheckBoxMenuItem printTimeStamp = null;
    private JTextField maxDataSize = null;
    private JPasswordField password = null;
    private JTextField ip = null;
    private JTextField port = null;
    private JTextField command = null;
    private JButton connect = null;
    private JButton send = null;
    /**
     * When true, the console view follows new data to the bottom.
     */
    private boolean doScrollBarAdjust = true;
    private boolean mouseIsClicked = false;
    
	/**
	 * Initialises the class which sends all console data to a DataInterPreted
	 * pane.
	 * 
	 * @param settings		the active settings
	 * @param deviceport	default TCP port of the device to connect to
	 * @param interpreter	the CommDataPane to print the data to
	 */
    public IpcCommInterface(AppletSettings settings, int deviceport, CommDataInterpreter interpreter) {
    	kpSettings = settings;
    	dataInterpreter = interpreter;
    	// A missing interpreter is replaced by a default one, so the rest of the class never
    	// checks for null.
    	if (dataInterpreter == null) {
    		dataInterpreter = new CommDataInterpreter();
    	}
    	defaultDevicePort = deviceport;
    	
        // create an initial menu, additional actions will be added to it,
        settingsMenu = new JMenu("Settings");
        JMenuItem clearItem = new JMenuItem("Clear log");
        clearItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Removes the whole document, from offset 0 to its full length.
                    dataInterpreter.doc.remove(0, dataInterpreter.doc.getLength());
                } catch (BadLocationException e1) {
                    System.out.println("failed to clean the document");
                }
            }
        });
        settingsMenu.add(clearItem);

        JMenuItem saveItem = new JMenuItem("Save log");
        saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle("Save log to a file");
                int returnVal = fc.showSaveDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // An empty name or a directory aborts the save with no message.
                    if (fc.getSelectedFile().getName().isEmpty()) {
                        return;
                    } else if (fc.getSelectedFile().isDirectory()) {
                        return;
                    } else {
                        File location = fc.getSelectedFile();
                        dataInterpreter.saveLogFile(location);
                    }
                }
            }
        });
        settingsMenu.add(saveItem);

        constantSave = new JCheckBoxMenuItem("Continuous Save");
        constantSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checkbox state is copied to the interpreter on every toggle. Its initial
                // unchecked state is not pushed.
                dataInterpreter.constantSave = constantSave.getState();

            }
        });
        settingsMenu.add(constantSave);

        // create a custom swing component
        final JLabel dataSizeLabel = new JLabel("maximum console memory");
        maxDataSize = new JTextField(10);
        maxDataSize.setText(String.valueOf(dataInterpreter.getMaximumDocumentSize()));
        maxDataSize.setToolTipText("maximum amount of data in the console dialog, truncate if larger (value is in bytes)");
        // The size is checked when the field loses focus. A non-number or a value of zero or less
        // restores the interpreter's current maximum.
        maxDataSize.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent fe) {
                int value;
                try {
                    value = Integer.parseInt(maxDataSize.getText());
                    // requires a positive number
                    if (value <= 0 || value > Integer.MAX_VALUE) {
                        JOptionPane.showMessageDialog(null, "The value specified is out of bounds, resetting to old value!", "Invalid value", JOptionPane.INFORMATION_MESSAGE);
                        // specified value is invalid
                        maxDataSize.setText(String.valueOf(dataInterpreter.getMaximumDocumentSize()));
                    } else {
                        dataInterpreter.setMaximumDocumentSize(value);
                    }
                } catch (NumberFormatException e1) {
                    JOptionPane.showMessageDialog(null, "The value specified has an incorrect format, resetting to old value!", "Invalid value", JOptionPane.INFORMATION_MESSAGE);
                    maxDataSize.setText(String.valueOf(dataInterpreter.getMaximumDocumentSize()));
                }
            }

            public void focusGained(FocusEvent fe) {
            }
        });
        settingsMenu.add(dataSizeLabel);
        settingsMenu.add(maxDataSize);

        // add information if a timestamp needs to be placed in front of the
        // received data
        printTimeStamp = new JCheckBoxMenuItem("Add timestamp");
        printTimeStamp.setToolTipText("Add a timestamp to each message received");
        printTimeStamp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // set the state of the CommDataInterpreter thread
                dataInterpreter.addTimeStamp = printTimeStamp.getState();
            }
        });
        settingsMenu.add(printTimeStamp);
    }

	/**
	 * Returns a secured passwordField where the password can be entered
	 * 
	 * @return	the text field through which the password can be filled in
	 */
    private JPasswordField getPasswordField() {
        if (password == null) {
            password = new JPasswordField(10);
            // Each typed character is shown as '*'.
            password.setEchoChar('*');
        }
        return password;
    }

	/**
	 * Returns a textField which can contain the IP to use.
	 * 
	 * @return	the textfield to use
	 */
    private JTextField getIpField() {
        if (ip == null) {
            ip = new JTextField(10);
            // Pre-fills the host from the settings when one is set. Otherwise the field starts
            // empty.
            if (kpSettings.getHost() != null) {
            	ip.setText(kpSettings.getHost());
            }
        }
        return ip;
    }
    
	/**
	 * Returns a textField which can contain the port to connect to.
	 * 
	 * @return	the textfield which can be used to fill in a port to connect to
	 */
    private JTextField getPortField() {
        if (port == null) {
            port = new JTextField(5);
            // Starts with the default device port given to the constructor.
            port.setText(String.valueOf(defaultDevicePort));
        }
        return port;
    }

	/**
	 * Returns a text field to which various commands can be sent.
	 * 
	 * @return		the textfield with which commands can be sent to the device.
	 */
    private JTextField getCommandField() {
    	if (command == null) {
    		command = new JTextField();
    		command.setText("");
    		// Disabled until a connection is made. connectToDevice enables it.
    		command.setEnabled(false);
    		command.setToolTipText("Communication field (Hit enter to send)");
    		// Pressing Enter in the field sends the command, the same as the send button.
    		command.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// request is to send the data
                	transmitData();
                }
    		});
    	}
    	return command;
    }
    
	/**
	 * Returns the button with which data from the command field can be sent
	 * 
	 * @return	the button with which a command can be send
	 */
    private JButton getSendButton() {
    	// get the connection button
    	if (send == null) {
    		send = new JButton("send");
            // Starts disabled and is enabled only while connected.
            send.setEnabled(false);
    		send.setToolTipText("click to send");
    		send.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// request is to send the data
                	transmitData();
                }
    		});
    	}
    	return send;
    }
    
	/**
	 * Transmits the data which is specified in the command field
	 */
    private void transmitData() {
		// An empty command is neither echoed nor sent.
		if (command.getText().length() <= 0) {
			return;
		}
		// Echoes the command locally with a ">> " prefix before it is sent. getBytes uses the
		// platform default charset.
		dataInterpreter.sentData(">> " + command.getText() + "\n");
		sendData(consoleData, command.getText().getBytes());
		command.setText("");
		command.requestFocus();
    }

	/**
	 * Implementation of the callback which interprets the received data.
	 * 
	 * @param datatype	the type of the data received
	 * @param data		the received data
	 */
    @Override
    public void newDataReceived(byte datatype, String data) {
    	// Only data carrying the console header is shown. Other types are ignored here.
    	if (datatype == consoleData) {
    		dataInterpreter.receivedData(data);
    	}
    }
    
	/**
	 * Returns a textField which can contain the data in console
	 * 
	 * @return	the textfield where all console data can be seen
	 */
    private JScrollPane getDataPane() {
        if (scrollPane == null) {
        	// create a new custom data pane to handle the transmitted and received data
        	dataPane = dataInterpreter.getTextPane();
            scrollPane = new JScrollPane(dataPane);
            scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
            // track the mouse on the scroll bar to achieve a reliable scrolling lock
            scrollPane.getVerticalScrollBar().addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
				}
				public void mouseEntered(MouseEvent e) {
				}
				public void mouseExited(MouseEvent e) {
				}
				// Marks the bar as held so the adjustment listener decides the lock from the
				// dragged position.
				public void mousePressed(MouseEvent e) {
					mouseIsClicked = true;
				}
				public void mouseReleased(MouseEvent e) {
					mouseIsClicked = false;
				}
            });
            dataPane.addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					// Any wheel movement first releases the lock. It comes back only when
					// scrolling down ends within the 10-unit grace of the end.
					doScrollBarAdjust = false;
	            	JScrollBar scroll = scrollPane.getVerticalScrollBar();
	            	// Each wheel notch moves 20 units. With Ctrl held it moves a twentieth of the
	            	// range, e.g. 200 units for a maximum of 4000.
	            	int max = 20;
	            	if (e.isControlDown()) {
	            		// scale to scrollbar
	            		max = scroll.getMaximum() / 20;
	            	}
	            	// Clamps the new position to the range 0 to maximum so large steps cannot
	            	// overshoot.
	            	if (scroll.getValue() + e.getWheelRotation()*max < 0) {
	            		scroll.setValue(0);
	            	} else if(scroll.getValue() + e.getWheelRotation()*max > 
	            	          scroll.getMaximum()) {
	            		scroll.setValue(scroll.getMaximum());
	            	} else {
	            	    scroll.setValue(scroll.getValue() + e.getWheelRotation()*max);
	            	}
					// only re-enable the scroll bar lock when the scroll bar
					// is at the far end.
					if (e.getWheelRotation() > 0 &&
							scroll.getValue() + scroll.getVisibleAmount() + 10 >= scroll.getMaximum()) {
						doScrollBarAdjust = true;
					}
				}
            });
            // scrollbar may not be automatically adjusted when the scrollbar is changed
            // use this to disable the adjustment triggered by data. Use a 10 grace 
            // distance for a full scroll lock
            scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent e) {
                	// if the mouse is clicked, activate the scroollbar lock
                	if (mouseIsClicked) {
    					Adjustable a = e.getAdjustable();
    					// Allows 10 units of slack for "at the end". For example, value 880,
    					// visible 100 and maximum 990 gives 990 >= 990, so the lock turns on.
    					if (a.getValue() + a.getVisibleAmount() + 10 >= a.getMaximum()) {
    						// at the far end, enable lock
    						doScrollBarAdjust = true;
    					} else {
    						// scrolled away from the end, disable lock
    						doScrollBarAdjust = false;
    					}
                	}
 					// While the lock is on and the scroll bar is not being held, every adjustment,
 					// including growth from newly arrived data, snaps the view to the bottom.
 					// Holding the mouse on the bar suppresses this so a drag is not fought.
 					if (doScrollBarAdjust && !mouseIsClicked) {
						e.getAdjustable().setValue(e.getAdjustable().getMaximum());
					}
                }
            });
        	
        }
        return scrollPane;
    }
    
	/**
	 * This function is called once a connection error occurs and resets
	 * the component to a disconnected state.
	 */
    @Override
    public void connectionError() {
		// disconnect the socket and reset the software to a known state
		if ((CommSock != null) && CommSock.isConnected()) {
			closeConnection();
		}
		// The fields are created in getMainClassPane, so it must have run before a connection
		// error is reported.
		password.setEditable(true);
		ip.setEditable(true);
		port.setEditable(true);
		send.setEnabled(false);
		command.setEnabled(false);
		connect.setText("Connect");
    }

	/**
	 * Connects to the device, if the correct settings are specified.
	 */
    public void connectToDevice() {
		// only connect when no communication is established yet
		if (!systemConnected) {	
			int host_port = 19999;
			// first do some basic error checking to see if the parameters are OK
			// and if not fill in a message box.
			if (!isValidIp(ip.getText())) {
				JOptionPane.showMessageDialog(null, "The IP address specified is invalid!", "Invalid IP", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				host_port = Integer.parseInt(port.getText());
				// Valid TCP ports are 1 to 65535.
				if (host_port <= 0 || host_port > 65535) {
					JOptionPane.showMessageDialog(null, "The port number specified is out of bounds!", "Invalid port number", JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(null, "The port number specified is incorrect!", "Invalid port number", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (password.getPassword().length <= 0) {
				JOptionPane.showMessageDialog(null, "Cannot connect with no password!", "Zero password", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// everything is OK to try and send data
			if (!connect(ip.getText(), host_port, String.valueOf(password.getPassword())) ) {
				JOptionPane.showMessageDialog(null, "Could not connect to device!", "Failed to Connect", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// print the version information to the client
			sendData(consoleData, "version".getBytes());
			
			// Host, port and password are locked while connected, and sending is enabled.
			// connectionError reverses all of this.
			password.setEditable(false);
			ip.setEditable(false);
			port.setEditable(false);
			send.setEnabled(true);
			command.setEnabled(true);
			connect.setText("Close");
			command.requestFocus();

		} else {
			// When already connected, this call acts as "Close". The connect button shows that
			// label after a successful connect.
			connectionError();
		}
    }

	/**
	 * Checks if the specified IP address is valid.
	 * 
	 * @param	ip	the IP address as a string representation
	 * @return	true when the IP is valid
	 */
    private static boolean isValidIp(String ip) {
        // Accepts four dot-separated groups of one to three digits, e.g. 192.168.1.10. Host names
        // do not match.
        return ip.matches("^[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}$");
    }


	/**
	 * Returns the main panel of this class, this function can be used
	 * to re-dock the panel back into its tab.
	 * 
	 * @return	the panel of this component
	 */
	public Component getMainClassPane(JMenuBar menubar) {
		// The panel is built once. Later calls reuse it and only attach the settings menu to the
		// given menu bar. A Swing menu has one parent, so it moves to the newest bar.
		if (ipcCommPane == null) {
			// create a layout where the log screen can exist
			ipcCommPane = new JPanel();
            ipcCommPane.setLayout(new MigLayout("wrap 7", "[grow,fill]"));

            ipcCommPane.add( new JLabel("Host:") );
            ipcCommPane.add( getIpField() );
            ipcCommPane.add( new JLabel("Port:") );
            ipcCommPane.add( getPortField() );
            ipcCommPane.add( new JLabel("Password:") );
            ipcCommPane.add( getPasswordField() );
            // The connect button is created only here, so connectionError depends on this panel
            // having been built.
            connect = new JButton("Connect");
            connect.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	connectToDevice();
                }
    		});
            ipcCommPane.add(connect, "wrap");
            ipcCommPane.add( getDataPane(), "pushy,grow 100,span 7");
            ipcCommPane.add( getCommandField(), "span 6");
            ipcCommPane.add( getSendButton(), "wrap");
        }
        if (menubar != null) {
        	menubar.add(settingsMenu);
        }
        return ipcCommPane;
	}


	/**
	 * Sets the pane in the main tab, this function should be called initially, use
	 * getMainClassPane(JMenuBar) to reset the tab to its original position
	 * 
	 * @param tabpane	the tab where the pane should be placed in
	 */
	public void setMainTabItem(JTabbedPane tabpane) {
		// Passes no menu bar, so the settings menu is attached only when getMainClassPane is
		// called with one.
		tabpane.addTab(getMainClassName(), createImageIcon("/icons/rapport.gif", getMainClassTip()), 
				this.getMainClassPane(null), this.getMainClassTip());
	}
	
	/**
	 * Returns the name of the main class
	 * 
	 * @return the name of the class (shown in a tabbed pane for example)
	 */
	public String getMainClassName() {
		return "logging";
	}


	/**
	 * Returns a tooltip message for the selected class
	 * 
	 * @return	the tooltip as a string representation
	 */
	public String getMainClassTip() {
		return "with this you are able to log all console information within a polyx remotely";
	}

	/**
	 * Creates an icon and places it in the correct location
	 * 
	 * @param path			the path to place the icon
	 * @param description	description tag of the icon
	 * @return				the created icon
	 */
    protected ImageIcon createImageIcon(String path,
                                               String description) {
        if (path == null) {
            return null;
        }
        // Looks for the icon on the classpath first. Otherwise it falls back to a file under
        // ./images relative to the working directory.
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
        	return new ImageIcon("./images" + path);
        }
    }
}
