/*
 * Loads a semicolon-separated export through the handler's Load button and file chooser. It then
 * checks which nodes exportXml writes under a reader element for each router node chosen in the
 * combo box. With nothing loaded, exportXml reports false.
 */
package selraLin.specialHandlers;

import static com.renvavia.kpcontroler.SwingDriver.button;
import static com.renvavia.kpcontroler.SwingDriver.chooseFile;
import static com.renvavia.kpcontroler.SwingDriver.clickLater;
import static com.renvavia.kpcontroler.SwingDriver.find;
import static com.renvavia.kpcontroler.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SimonVossSpecialHandlerTest {

	@TempDir
	File dir;

	/** the nodes exported for the router node at that index, as type:IP */
	static String export(SimonVossSpecialHandler handler, JComboBox<?> nodes, int index) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element reader = doc.createElement("reader4");
		onEdt(() -> nodes.setSelectedIndex(index));
		handler.exportXml(doc, reader);
		// "*" matches every element below reader in document order, so the result lists the
		// exported nodes in the order written.
		NodeList exported = reader.getElementsByTagName("*");
		String text = "";
		for (int i = 0; i < exported.getLength(); i++)
			text += ((Element) exported.item(i)).getAttribute("type") + ":" + ((Element) exported.item(i)).getAttribute("IP") + " ";
		// Drops the space after the last entry.
		return text.trim();
	}

	@Test
	void lnRowsJoinTheRouterNodeTheirIpStartsWithAndOtherOrBlankRowsAreLeftOut() throws Exception {
		File csv = new File(dir, "export.csv");
		Files.writeString(csv.toPath(), "type;addr;WNaddr;IP;chipID;name;PHI;PHIstr\n"
				+ "GN;1;0;10.0.1.1;C1;north;0;-\n"
				+ "LN;2;1;10.0.1.15;C2;door 1;1;a\n"
				+ "WN;3;1;10.0.1.16;C3;wireless;1;a\n"
				+ "GN;4;0;10.0.2.1;C4;south;0;-\n"
				+ "\n"
				+ "LN;5;4;10.0.2.15;C5;door 2;1;b\n"
				+ "LN;6;0;10.0.3.15;C6;no router;1;c\n"
				+ "LN;7;1;10.0.1.19;C7;door 3;1;a\n");
		// Built on the event thread, as all Swing work here is.
		SimonVossSpecialHandler handler = onEdt(() -> new SimonVossSpecialHandler());
		// Load opens a file chooser, so it is clicked later and chooseFile picks the file.
		clickLater(button(handler.getSpecialConfigButton(), JButton.class, "Load"));
		chooseFile(csv);
		JComboBox<?> nodes = find(handler.getSpecialConfigButton(), JComboBox.class, c -> true);
		assertEquals(2, (int) onEdt(() -> nodes.getItemCount()));
		assertEquals("GN:10.0.1.1 LN:10.0.1.15 LN:10.0.1.19", export(handler, nodes, 0));
		assertEquals("GN:10.0.2.1 LN:10.0.2.15", export(handler, nodes, 1));
		// The last export selected index 1, so the override is that router node's IP.
		assertEquals("10.0.2.1", handler.getSettingsOverride());
	}

	@Test
	void noNodeLoadedExportsNothing() throws Exception {
		SimonVossSpecialHandler handler = onEdt(() -> new SimonVossSpecialHandler());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		assertFalse(handler.exportXml(doc, doc.createElement("reader4")));
	}
}
