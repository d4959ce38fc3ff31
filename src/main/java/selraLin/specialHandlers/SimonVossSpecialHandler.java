/*
 * Lets the user load a semicolon-separated Simon Voss CSV export through a Swing panel, group its
 * rows into gateway entries with attached subnodes, and pick one entry in a combo box. The combo
 * box is the state shared by every method: a Load click fills it from the file, importXml refills
 * it from a saved specialConfig element, and exportXml and getSettingsOverride read its selected
 * entry. The selected gateway is written back as a specialConfig element with one child element
 * per subnode, and its IP is offered as the settings override.
 */
package selraLin.specialHandlers;

import com.renvavia.kpcontroler.configuration.dataparse.KPFileFilter;
import com.renvavia.kpcontroler.configuration.dataparse.XmlDefClass;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of special Simon Voss config importer
 */
public class SimonVossSpecialHandler  implements SpecialConfigHandlerInterface {
	
	private JPanel simonVossPanel = null;
	private JButton specialButton = null;
	@SuppressWarnings("unchecked")
	private JComboBox<SVCombo> SVconfig = new JComboBox<SVCombo>();
	/**
	 * Holds the last chosen file, not a folder; JFileChooser uses a non-directory's parent as its
	 * current directory, so the next dialog opens where the previous file was.
	 */
	private File lastLocation = null; 
	
	private final static int tcpPort = 2101;
	private final static String protocolName = "TCP";
	
	
	// select SIMON VOSS configuration file
	private File getSimonVossConfig() {
		JFileChooser jfc = new JFileChooser();
		jfc.setFileFilter(new KPFileFilter(".csv","Simon Voss export file (.csv)"));
		if (lastLocation != null) {
			jfc.setCurrentDirectory(lastLocation);
		}
		jfc.setDialogTitle("Load Simon Voss config file");
		int retVal = jfc.showOpenDialog(null);
		if (retVal == JFileChooser.APPROVE_OPTION){
			File tmp = jfc.getSelectedFile();
			lastLocation = tmp;
			return tmp;
		}
		return null;		
	}
	
	/**
	 * import Simon Voss config file
	 */
	@SuppressWarnings("unchecked")
	private void loadSVconfigs(File SvFile) {
		
		FileInputStream fstream = null;
		BufferedReader reader = null;
		String strLine = "";
		String[] rowItems = null;
		ArrayList<SVCombo> svc = null;	
		
		try {
			fstream = new FileInputStream(SvFile);
			reader = new BufferedReader(new InputStreamReader(fstream));
			svc = new ArrayList<SVCombo>();
			while((strLine = reader.readLine()) != null){
				System.out.println (strLine);
				// The -1 limit keeps trailing empty fields, so "GN;1;;" yields four items rather
				// than two, which keeps index 3 and the eight-field check in SVnode aligned with
				// the column positions.
				rowItems = strLine.split(";",-1);
				if ((rowItems != null) && (rowItems.length > 0)) {
					// Node type
					if (rowItems[0].startsWith("GN")) {
						// GN is main (gateway) node for tcp communication
						svc.add(new SVCombo(rowItems));
					} else if (rowItems.length > 3) {
						//	add subnodes to GN nodes (a blank or short row has no IP)
						for (SVCombo actNode:svc) {
							if ((actNode != null) && (actNode.matchIP(rowItems[3]))) {
								// Only rows whose type starts with "LN" are kept here; other types
								// and rows shorter than eight fields are ignored by arrayParser.
								actNode.arrayParser(rowItems);
								break;
							}
						}
					}
				}	
			}
			reader.close();
			// The combo box is cleared only after the whole file was read, so a read error leaves
			// the previous entries in place.
			SVconfig.removeAllItems();
			if (svc.size()>0) {
				for (SVCombo actNode:svc) {
					if (actNode != null) {
						SVconfig.addItem(actNode);
					}
				}
			}
			
		} catch (IOException e) {
			
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not read Simon Voss config file!",
					"Simon Voss config", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Closing the reader also closes the wrapped stream; the stream is closed on its own
			// only when the reader was never built, and a second close of an already closed reader
			// has no effect.
			try {
				if (reader != null)
					reader.close();
				else if (fstream != null)
					fstream.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	public SimonVossSpecialHandler() {
		/**
		 * initialize panel and button
		 */
		simonVossPanel = new JPanel(new MigLayout("wrap 2"));
		
		specialButton = new JButton("Load");
    	specialButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				
				// Loading happens only when the dialog was confirmed; cancelling leaves the combo
				// box as it was.
				File svFile = getSimonVossConfig();
				if (svFile !=null) {
					loadSVconfigs(svFile);					
				}
											
			}
		});
		simonVossPanel.add(new JLabel("SimonVoss config:"));
		simonVossPanel.add(specialButton);
		
		simonVossPanel.add(new JLabel("Select Router node:"));
		simonVossPanel.add(SVconfig);
		
		
	}
	
	@Override
	public JPanel getSpecialConfigButton() {
		// return panel
		return simonVossPanel;
		
	}

	@Override
	public boolean importXml(Document doc, Element ConfigElement) {
		Element specialSection = null;
		SVCombo svCombo = null;
		
		// Clearing first means that a missing specialConfig element or a parse failure leaves the
		// combo box empty and returns false; on success it holds exactly one entry.
		SVconfig.removeAllItems();
		specialSection = XmlDefClass.getChildNamedNode(ConfigElement, "specialConfig");
		if (specialSection != null ) 
		try {
			svCombo = new SVCombo(specialSection);
			SVconfig.addItem(svCombo);
			return true;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		
		
		return false;
	}

	/***
	 * @brief Export selected Simon Voss node to xml
	 */
	@Override
	public boolean exportXml(Document doc, Element ConfigElement) {
		// Returns false when nothing is selected or the selected entry has no gateway node;
		// otherwise the specialConfig element is appended under ConfigElement.
		SVCombo svConfig = (SVCombo) SVconfig.getSelectedItem();
		Element svconfigNode = null;
		if (svConfig != null) {
			svconfigNode = svConfig.getNodeExport(doc);
		}
		if (svconfigNode != null) {
			ConfigElement.appendChild(svconfigNode);
			return true;
		}
		return false;
	}

	@Override
	public String getSettingsOverride() {
		// Yields the selected gateway's IP, or null when nothing is selected, so the caller can
		// tell that no override applies.
		SVCombo svConfig = (SVCombo) SVconfig.getSelectedItem();
		String actIP = null;
		if (svConfig != null) {
			actIP = svConfig.getIp();			
		}
		return actIP;
	}
	
	/**
	 * Holds one CSV row or XML element as eight strings; columns 0 to 7 map in order to the
	 * attributes type, addr, WNaddr, IP, chipID, name, PHI and PHIstr.
	 */
	class SVnode {

		public String nodeType = "";
		public String nodeAddr = "";
		public String nodeWNaddr = "";
		public String nodeIP = "";
		public String nodeChipId = "";
		public String nodeName = "";
		public String nodePHI = "";
		public String nodePHIStr = "";

		public SVnode(String [] rawData) {

			// A row with fewer than eight fields leaves every field empty, so its type matches
			// neither "GN" nor "LN" later.
			if ((rawData != null) && (rawData.length>=8)) {
				nodeType = rawData[0];
				nodeAddr = rawData[1];
				nodeWNaddr = rawData[2];
				nodeIP = rawData[3];
				nodeChipId = rawData[4];
				nodeName = rawData[5];
				nodePHI = rawData[6];
				nodePHIStr = rawData[7];
			}

		} 

		
		public SVnode(Element nodeElement) {
			nodeType = XmlDefClass.getSafeStrAttributeNode(nodeElement, "type","");
			nodeAddr = XmlDefClass.getSafeStrAttributeNode(nodeElement, "addr","");
			nodeWNaddr = XmlDefClass.getSafeStrAttributeNode(nodeElement, "WNaddr","");
			nodeIP = XmlDefClass.getSafeStrAttributeNode(nodeElement, "IP","");
			nodeChipId = XmlDefClass.getSafeStrAttributeNode(nodeElement, "chipID","");
			nodeName = XmlDefClass.getSafeStrAttributeNode(nodeElement, "name","");
			nodePHI = XmlDefClass.getSafeStrAttributeNode(nodeElement, "PHI","");
			nodePHIStr = XmlDefClass.getSafeStrAttributeNode(nodeElement, "PHIstr","");
				
		}
	
		
		/**
		 * Convert Simon Voss config node to Xml element
		 * @param doc - target xml document
		 * @param nodeType - name of the created element
		 */
		public Element getNodeExport(Document doc, String nodeType) {
			// A null element name falls back to "SimonVossNode", the same name the one-argument
			// overload uses.
			if (nodeType==null) {
				nodeType = "SimonVossNode";
			}
			Element nodeExport = doc.createElement(nodeType);

			nodeExport.setAttribute("type", this.nodeType);
			nodeExport.setAttribute("addr", this.nodeAddr);
			nodeExport.setAttribute("WNaddr", this.nodeWNaddr);					
			nodeExport.setAttribute("IP", this.nodeIP);
			nodeExport.setAttribute("chipID", this.nodeChipId);
			nodeExport.setAttribute("name", this.nodeName);
			nodeExport.setAttribute("PHI", this.nodePHI);
			nodeExport.setAttribute("PHIstr", this.nodePHIStr);

			return nodeExport;
		}	
		
		/**
		 * Convert Simon Voss config node to Xml element
		 * @param doc - target xml document
		 */
		public Element getNodeExport(Document doc) {
			return getNodeExport(doc ,"SimonVossNode");			
		}


	}

	/**
	 * COMBO data structure
	 */
	class SVCombo {

		public SVnode GNnode = null;
		public ArrayList<SVnode> nodeList = new ArrayList<SVnode>();

		/***
		 * Get new node from string array
		 * @param rowItems - raw array
		 */
		private void arrayParser(String[] rowItems) {
			SVnode nodeData = null;

			nodeData = new SVnode(rowItems);
			if (nodeData != null) {
				// A gateway row becomes GNnode, replacing any earlier one; for a short gateway row
				// the empty type leaves GNnode null, so the entry shows "Invalid node" and matches
				// no IP.
				if (nodeData.nodeType.startsWith("GN")) {
					GNnode = nodeData;
				} else if (nodeData.nodeType.startsWith("LN")) {
					nodeList.add(nodeData);

				}
			}

		}

		/**
		 * parse node hierarchy
		 * @param rowItems - node data
		 */
		public void parseNodeTree(String[] rowItems) {
			arrayParser(rowItems);

		}

		/**
		 * create new combo node from raw data
		 * @param rowItems - raw data
		 */
		public SVCombo (String[] rowItems) {
			arrayParser(rowItems);
		}

		/**
		 * create new combo node from XML data
		 * @param rowItems - XML element
		 * @throws Exception 
		 */
		public SVCombo (Element rowItems) throws Exception {
			// Mirrors getNodeExport: the root element's attributes form the gateway, and every
			// child element becomes a subnode whatever its name.
			if (rowItems != null) {
				GNnode = new SVnode(rowItems);			
				for (Node actNode = rowItems.getFirstChild(); actNode != null;actNode = actNode.getNextSibling()) {
					if (actNode.getNodeType() == Node.ELEMENT_NODE) {
						nodeList.add(new SVnode((Element)actNode));						
					}					
				}
			}
		}
		
		/**
		 * get text from node
		 */
		public String toString() {
			SVnode nodeData = GNnode;

			if (nodeData != null) {
				return String.format("Node %s(%s)",nodeData.nodeIP,nodeData.nodeName);
			}
			return "Invalid node";
		}

		/**
		 * check if given IP belongs to this 
		 * @param subNodeIP - IP adress for subnode
		 */
		public boolean matchIP(String subNodeIP) {
			if ((subNodeIP != null) && 
				(GNnode != null) && 
				(GNnode.nodeIP.length()>1)) {
				return  (subNodeIP.startsWith(GNnode.nodeIP));				
			}
			return false;			
		}
		
		/**
		 * Convert node to xml, re-use configuration node
		 * @param doc - target xml document
		 */
		public Element getNodeExport(Document doc) {
			// a gateway row too short to read leaves no node to export
			if (GNnode == null)
				return null;
			// The root is named "specialConfig" because importXml looks the section up under that
			// name.
			Element rootNode = GNnode.getNodeExport(doc, "specialConfig");
			
			for (SVnode actNode:nodeList) {
				rootNode.appendChild(actNode.getNodeExport(doc));
				
			}
			return rootNode;			
		}

		public String getIp() {
			if (GNnode != null) {
				return GNnode.nodeIP;								
			}
			return null;
		}

	}	

}
