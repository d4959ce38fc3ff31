/*
 * Shows one editable keystore row: a name field, a masked key field and a remove button laid out
 * in a single three-column MigLayout row. The owning KeystoreScrollKeyPane knows the row by its
 * identifier. Pressing remove clears both fields and asks the parent to drop that identifier, and
 * setNewId lets the parent renumber rows afterwards.
 */
package com.renvavia.kpcontroler.keystore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KPkeyStorage extends JPanel {
	private static final long serialVersionUID = 1L;
	private KeystoreScrollKeyPane parent = null;
	/**
	 * This is the index under which the parent tracks this row; it is passed back unchanged to
	 * removeItem.
	 */
	private int identifier;
	private JPasswordField keyData = null;
	private JTextField keyName = null;
	private JButton remove = null;

	public KPkeyStorage(KeystoreScrollKeyPane parent, int id) {
		identifier = id;
		this.parent = parent;
		setLayout(new MigLayout("wrap 3", "[grow,fill]"));
		
		keyData = new JPasswordField(20);
		keyData.setEchoChar('*');
		keyName = new JTextField(5);
		keyName.setToolTipText("Set your keystore key identifier name here");
		keyData.setToolTipText("Enter your hexadecimal key here, leave blank to remove entry");
		remove = new JButton("remove");
		remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				removeThisEntry();
			}
		});

		add(keyName);
		add(keyData);
		add(remove);
	}

	public String getKeyName() {
		// An empty name is reported as null, whereas getKeyData reports an empty key as "", so
		// callers must test the two differently.
		if (keyName.getText().length() <= 0)
			return null;

		return keyName.getText();
	}

	public String getKeyData() {
		if (keyData.getPassword().length <= 0)
			return "";

		return String.valueOf(keyData.getPassword());
	}

	public void setData(String keyName, String keyData) {
		this.keyName.setText(keyName);
		this.keyData.setText(keyData);
	}

	public void setNewId(int id) {
		identifier = id;
	}

	private void removeThisEntry() {
		// The fields are cleared before the parent is told, so from then on this row's getters
		// report no name and an empty key.
		keyData.setText("");
		keyName.setText("");
		parent.removeItem(identifier);
	}
}
