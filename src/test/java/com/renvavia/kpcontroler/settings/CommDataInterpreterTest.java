/*
 * Checks CommDataInterpreter's document without a window: trimming to a maximum size, timestamps
 * and styles on sent versus received text, and log saving with and without continuous appending.
 */
package com.renvavia.kpcontroler.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommDataInterpreterTest {

	@TempDir
	File dir;

	CommDataInterpreter console;

	@BeforeEach
	void createConsole() {
		console = new CommDataInterpreter();
		console.getTextPane();
	}

	String text() throws Exception {
		return console.doc.getText(0, console.doc.getLength());
	}

	@Test
	void maximumSizeKeepsTheNewestTextAndRefusesZero() throws Exception {
		console.receivedData("0123456789");
		console.setMaximumDocumentSize(4);
		// Shrinking the limit from ten characters to four drops the six oldest.
		assertEquals("6789", text());
		console.sentData("ab");
		// Adding two characters to a full document drops two from the front: "6789" plus "ab"
		// gives "89ab".
		assertEquals("89ab", text());
		console.setMaximumDocumentSize(0);
		// Zero is refused, and the limit stays 4.
		assertEquals(4, console.getMaximumDocumentSize());
	}

	@Test
	void timestampGoesBeforeTheTextAndSentTextIsRedAndBold() throws Exception {
		console.addTimeStamp = true;
		console.sentData(">> version\n");
		console.addTimeStamp = false;
		console.receivedData("v1\n");
		// Only the sent line has a timestamp, since addTimeStamp is off again before the reply.
		assertTrue(text().matches("\\(\\d{4}\\.\\d\\d\\.\\d\\d-\\d\\d:\\d\\d:\\d\\d\\) >> version\nv1\n"), text());
		AttributeSet sent = console.dataRepresentation.getStyledDocument().getCharacterElement(0).getAttributes();
		// Offset length minus 2 is the "1" of "v1", just before the final line end.
		AttributeSet received = console.dataRepresentation.getStyledDocument().getCharacterElement(text().length() - 2).getAttributes();
		assertTrue(StyleConstants.isBold(sent));
		assertEquals(Color.red, StyleConstants.getForeground(sent));
		assertFalse(StyleConstants.isBold(received));
	}

	@Test
	void continuousSaveAppendsUntilItIsTurnedOff() throws Exception {
		File log = new File(dir, "log.txt");
		console.receivedData("a\n");
		console.saveLogFile(log);
		console.receivedData("b\n");
		assertEquals("a\n", Files.readString(log.toPath()), "a plain save writes the log once");

		console.constantSave = true;
		console.saveLogFile(log);
		console.receivedData("c\n");
		console.constantSave = false;
		console.receivedData("d\n");
		// The second save rewrites "a\nb\n". Then "c" is appended while constantSave is on, and
		// "d" is not.
		assertEquals("a\nb\nc\n", Files.readString(log.toPath()));
	}
}
