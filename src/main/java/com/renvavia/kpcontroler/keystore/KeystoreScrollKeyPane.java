/*
 * Keeps an editable list of key entries as a fixed-size array of rows, with no gaps left between
 * rows after a removal, and shows them in a scrolling panel under a header row with an add button
 * at the bottom. Every change to the array ends with refreshPane, which rebuilds the panel from
 * the array in slot order. exportXMLPaneItems writes the named rows as XML key elements.
 */
package com.renvavia.kpcontroler.keystore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KeystoreScrollKeyPane extends JScrollPane {

	private static final long serialVersionUID = 1L;
	private JPanel dataPanel=null;
	private JPanel textIdPane=new JPanel();
	private KPkeyStorage[] kpStore=null;
	private JButton addKey=null;
	private int maxKeys=30;
	
	/**
	 * Fills the first null slot with a new row that is given its slot index. When all maxKeys
	 * slots are taken, nothing is added and the pane is not rebuilt.
	 */
	public void addItem() {
		int p;
		for (p=0;p<maxKeys;p++){
			if (kpStore[p]==null){
				kpStore[p]= new KPkeyStorage(this,p);
				refreshPane();
				break;
			}
		}
	}

	/**
	 * Always leaves exactly one blank row in slot 0, so the pane never starts empty.
	 */
	public void resetPane(){
		int p=0;
		//empty the list
		for (p=0;p<maxKeys;p++){
			kpStore[p]=null;
		}
		kpStore[0] = new KPkeyStorage(this,0);
		refreshPane();
		
	}
	
	/**
	 * Moves every later row up one slot and gives it its new index. With maxKeys 3 and rows
	 * [A,B,C], removing 0 gives [B,C,null], with B renumbered to 0 and C to 1. An index outside
	 * 0..maxKeys-1 is ignored.
	 */
	public void removeItem(int p) {
		if ((p<maxKeys)&&(p>=0)){
			kpStore[p]=null;
			for (int q=p;q<(maxKeys-1);q++){
				kpStore[q]=kpStore[q+1];
				if (kpStore[q]!=null) kpStore[q].setNewId(q);
				kpStore[q+1]=null;
			}
			refreshPane();
		}
	}
	
	/**
	 * Rows whose name is null or empty are skipped. The result is true only if at least one key
	 * element was appended.
	 */
	public boolean exportXMLPaneItems(Document doc,Element keyStore){
		Element key=null;
		boolean exported=false;
		for (int p=0;p<maxKeys;p++){
			if (kpStore[p]!=null){
				key=doc.createElement("key");
				String keyName = kpStore[p].getKeyName();
				if ((keyName!=null)&&(keyName.length()>0)){
					exported=true;
					key.setAttribute("name", keyName);
					key.appendChild(doc.createTextNode(kpStore[p].getKeyData()));
					keyStore.appendChild(key);
				}
			}
		}
		return(exported);
	}
	
	public void refreshPane(){
		dataPanel.removeAll();
		dataPanel.add(textIdPane, "wrap");
		for (int p=0;p<maxKeys;p++){
			if (kpStore[p]!=null){
				dataPanel.add(kpStore[p],"wrap");
			}
		}
		
		dataPanel.add(addKey,"wrap");
		dataPanel.revalidate();
	}
	
	
	/**
	 * A maxKeys of zero or less keeps the default of 30, which is what the no-argument constructor
	 * relies on by passing -1.
	 */
	public KeystoreScrollKeyPane(int maxKeys){
		this.textIdPane.setLayout(new MigLayout("wrap 3","[grow,fill]"));
		this.textIdPane.add(new JLabel("Key Name"));
		this.textIdPane.add(new JLabel("Key Data"));
		this.textIdPane.add(new JLabel("actions"));
		if (maxKeys>0)
			this.maxKeys=maxKeys;
		kpStore=new KPkeyStorage[this.maxKeys];
		addKey = new JButton("add new key entry");
		addKey.addActionListener( new ActionListener() { 	
			public void actionPerformed(ActionEvent e) {
				addItem();
			}
		});
		dataPanel = new JPanel();
		dataPanel.setLayout(new MigLayout("","[grow,fill]"));
		resetPane();
		setViewportView(dataPanel);
	}
	
	public KeystoreScrollKeyPane(){
		this(-1);
	}
	
}
