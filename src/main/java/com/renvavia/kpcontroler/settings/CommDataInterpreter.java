package com.renvavia.kpcontroler.settings;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * This class collects received and sent data in a styled text pane, using
 * separate attribute sets for each direction, with optional timestamps and
 * log file output.
 */
public class CommDataInterpreter {

	private final int fontSize = 11;
	public JTextPane dataRepresentation = null;
	public AbstractDocument doc = null;
	/**
	 * 20971520 = 20 * 1024 * 1024 characters, the default cap.
	 */
	private int maxDocSize = 20971520;
	public boolean addTimeStamp;
	public boolean constantSave;
	private Writer output = null;
	private SimpleAttributeSet sentText = null;
	private SimpleAttributeSet rcvdText = null;
	/**
	 * function to save the data contained in this document into a logfile
	 * specified by file name
	 */

	public void saveLogFile(File file) {
		// FileWriter replaces the file contents with the whole document. With constantSave, the
		// writer stays open and checkWriteLogFile appends later data to it.
		try {
			// a writer left open by continuous save is replaced
			if (output != null)
				output.close();
			output = new BufferedWriter(new FileWriter(file));
			output.write(this.doc.getText(0, this.doc.getLength()));

			if (constantSave) {
				output.flush();
			} else {
				output.close();
				output = null;
			}
		} catch (IOException e) {
			System.out
					.println("ERROR failed writing log file due to IO exception");
			JOptionPane.showMessageDialog(null, "Could not save the log file!",
					"Log file error", JOptionPane.ERROR_MESSAGE);
		} catch (BadLocationException e) {
			System.out
					.println("ERROR failed writing log file due to bad location exception");
		}
	}

	/**
	 * 
	 * @param size
	 *            the size the document is to be truncated down to
	 */
	private void truncateDocument(int size) {
		// Removes the oldest text from the start. For example, length 25 with size 20 drops the
		// first 5 characters.
		if (doc.getLength() > size) {
			try {
				doc.remove(0, doc.getLength() - size);
			} catch (BadLocationException e) {
				System.out.println("document has invalid location");
			}
		}
	}

	/**
	 * function to set the maximum size for this document
	 * 
	 * @param size
	 */

	public void setMaximumDocumentSize(int size) {

		/* forbid zero and negative sizes */
		if (size <= 0) {
			return;
		}

		maxDocSize = size;
		// A smaller size drops text at once.
		truncateDocument(maxDocSize);
	}

	/**
	 * function to obtain the size the document is currently set to
	 * 
	 * @return size
	 */

	public int getMaximumDocumentSize() {
		return maxDocSize;
	}

	/**
	 * constructor, sets up the text attributes for sent and received data
	 */

	public CommDataInterpreter() {

		/* Attributes for sent text in the document */
		sentText = new SimpleAttributeSet();
		StyleConstants.setFontFamily(sentText, "Monospaced");
		StyleConstants.setFontSize(sentText, fontSize);

		/* Attributes for received text in the document */
		rcvdText = (SimpleAttributeSet) sentText.clone();
		// The clone is taken before bold and red are applied, so received text stays plain.
		// Swapping these steps would style both directions the same.
		StyleConstants.setBold(sentText, true);
		StyleConstants.setForeground(sentText, Color.red);

	}

	/**
	 * Method to query the text pane for received / sent data information
	 */
	public JTextPane getTextPane() {
		// doc is assigned only here. addDocData, saveLogFile and truncation need this called
		// first, and doc stays null if the styled document is not an AbstractDocument.
		if (this.dataRepresentation == null) {
			dataRepresentation = new JTextPane();

			this.dataRepresentation.setAutoscrolls(true);
			this.dataRepresentation.setEditable(false);
			this.dataRepresentation
					.setFont(new Font("Monospaced", Font.PLAIN, fontSize));

			StyledDocument d = dataRepresentation.getStyledDocument();
			if (d instanceof AbstractDocument) {
				doc = (AbstractDocument) d;
			}
		}
		return dataRepresentation;
	}

	/**
	 * 
	 * Informs this object that some data has been received
	 */
	public void receivedData(String strBytes) {
		addDocData(strBytes, rcvdText);
	}

	/**
	 * informs this object that some data has been sent
	 * 
	 * @param strBytes
	 */
	public void sentData(String strBytes) {
		addDocData(strBytes, sentText);
	}

	/**
	 * checks for available log files and writes the new data to them
	 * 
	 * @param str
	 */

	private void checkWriteLogFile(String str) {
		// The writer stays open only while constantSave is set; clearing the flag closes it on the
		// next call. After a write failure, nothing is logged until saveLogFile runs again.
		try {
			if (constantSave && (null != output)) {
				output.write(str);
				output.flush();
			} else {
				if (!constantSave && (null != output)) {
					output.close();
					output = null;
				}
			}
		} catch (IOException e) {
			System.out
					.println("Failed appending data to log file due to IO exception");
			output = null;
		}
	}

	/**
	 * appends text to the document and the log file, optionally prefixed
	 * with a timestamp
	 * 
	 * @param str
	 * @param set
	 */

	public void addDocData(String str, SimpleAttributeSet set) {
		// A null style means received-data formatting.
		if (null == set) {
			set = rcvdText;
		}

		try {
			if (addTimeStamp) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"(yyyy.MM.dd-HH:mm:ss) ");
				String fmt = sdf.format(new Date());
				// The timestamp reaches the log before the text, in the same order as the
				// document.
				checkWriteLogFile(fmt);
				doc.insertString(doc.getLength(), fmt, set);
			}

			checkWriteLogFile(str);
			// Add text onto the end of the document
			doc.insertString(doc.getLength(), str, set);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		/* Truncate the document to meet maximum document size requiremets */
		truncateDocument(maxDocSize);
	}
}
