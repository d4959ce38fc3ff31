package com.renvavia.kpcontroler.keystore;

import javax.swing.JFrame;

/**
 * Window in which KeystoreComm builds its keystore dialog
 */
public class KeystoreJFrame extends JFrame {
	private static final long serialVersionUID = 1L;
}
