/*
 * Builds the diagnostics tab, which has a combo box for one of nine debug levels and one checkbox
 * per logging area, and converts that state to and from a diagnostics XML element. The constructor
 * calls init, and init creates the pane, the combo box, the checkboxes and savePaneData, so export
 * and import only work once construction has finished. Export ORs the bit of each checked area
 * into one int mask and writes it as hex beside the numeric level. Import reverses both steps.
 * Checkbox i always corresponds to entry i of the shared areas table.
 */
package com.renvavia.kpcontroler.configuration.diagnostics;

import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.configuration.dataparse.XmlDefClass;
import com.renvavia.kpcontroler.configuration.misc.AreaSettings;
import com.renvavia.kpcontroler.settings.ComboBoxRenderer;
import com.renvavia.kpcontroler.settings.ComboImage;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DiagnosticConfigurationPanel extends BaseKpConfigurationPanel 
{
  private JPanel diagPanel	 = null;
  private JComboBox<ComboImage> 	debugLevel = null;
  private JCheckBox[] areaCheckboxes = null;
  /**
   * Each area owns one distinct bit, so any set of areas fits in one int mask; the highest,
   * 0x20000, is bit 17. An entry's position here is also its position in areaCheckboxes, and both
   * XML methods rely on that.
   */
  private static AreaSettings [] areas =
  {
      new AreaSettings("Area Main", 0x0001),
      new AreaSettings("Area Config", 0x0002),
      new AreaSettings("Area IO", 0x0004),
      new AreaSettings("Area Reader", 0x0008),
      new AreaSettings("Area Webserver", 0x0010),
      new AreaSettings("Area Console", 0x0020),
      new AreaSettings("Area IPC", 0x0040),
      new AreaSettings("Area All Access", 0x0080),
      new AreaSettings("Area XML comm", 0x0100),
      new AreaSettings("Area Card IF", 0x0200),
      new AreaSettings("Area General", 0x0400),
      new AreaSettings("Area Serial", 0x0800),
      new AreaSettings("Area Xbee", 0x1000),
      new AreaSettings("Area Tcp77", 0x2000),
      new AreaSettings("Area Taz upload", 0x4000),
      new AreaSettings("Area Drivers", 0x8000),
      new AreaSettings("Area offline cards", 0x10000),
      new AreaSettings("Area Mifare/DESFire", 0x20000),
      
   
  };
  
    /**
     * Levels run from 0 to 8 in array order. Import matches on the level value rather than the
     * array position.
     */
    private static ComboImage[] debugIcons = {
    	  new ComboImage("Off",  "/icons/off.png",0),
    	  new ComboImage("Emergency", "/icons/emergency.png",1),
    	  new ComboImage("Alert", "/icons/alert.png",2),
    	  new ComboImage("Critical", "/icons/critical.png",3),    	 
    	  new ComboImage("Error", "/icons/error.png",4), 
    	  new ComboImage("Warning", "/icons/warning.png",5), 
    	  new ComboImage("Notice", "/icons/notice.png",6), 
    	  new ComboImage("Information", "/icons/information.png",7),
    	  new ComboImage("All data", "/icons/all_data.png",8),
    	  
    };
    
	public DiagnosticConfigurationPanel(JTabbedPane tabPane) {
		super(tabPane);
		init();
	}
	
    /**
     * Creates the combo box on the first call and returns the same instance afterwards. Its
     * preferred size is forced to 200 by 22 pixels, replacing the computed one.
     */
    private JComboBox<ComboImage> getDebugLevelBox() {
		
		if (debugLevel == null) {
			debugLevel = new JComboBox<ComboImage>(debugIcons);
			debugLevel.setRenderer(new ComboBoxRenderer());
			Dimension size = debugLevel.getPreferredSize();
			size.width = 200;
			size.height = 22;
			debugLevel.setPreferredSize(size);
			

		}
		
		return debugLevel;
	}
    
    /**
     * Creates one checkbox per area, labelled with the area name, and adds them to the pane only
     * on the first call; a later call, even with another pane, adds nothing. With the pane's
     * four-column wrap and spanx 2, two checkboxes sit on each row.
     */
    private void printAreaCheckboxes(JPanel pane)
    {
    	if (areaCheckboxes == null)
    	{
    		areaCheckboxes = new JCheckBox [areas.length];
    		for (int i = 0; i < areas.length; i++)
    		{
    			areaCheckboxes[i] = new JCheckBox (areas[i].getAreaCode());
    			pane.add(areaCheckboxes[i],"spanx 2");
    			
    		}
    		
    	}
    }
	
	/**
	 * Looks the icon up on the classpath first. When that fails it builds the icon from a file
	 * under ./images relative to the working directory instead of returning null.
	 */
	private ImageIcon createImageIcon(String path,
            String description) {
        URL imgURL = this.getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            return new ImageIcon("./images"+path);
        }
    }
	
	/**
	 * The panel is built once, on the first call, which comes from init. That call lays out the
	 * level row, the area checkboxes and a save checkbox that starts checked; later calls return
	 * the same panel.
	 */
	@Override
	public JPanel getMainClassPane() {
		if (diagPanel == null) {
			diagPanel = new JPanel();
			// Set the layout manager
			diagPanel.setLayout(new MigLayout("wrap 4,gap 4px"));
			

			JLabel label = new JLabel("Select Debug level:");
			diagPanel.add(label);
			diagPanel.add(getDebugLevelBox(), "wrap,span 2");
		
			printAreaCheckboxes(diagPanel);
			
			savePaneData = new JCheckBox(
					"Save the information into the configuration file.");
			diagPanel.add(savePaneData, "span 4, pushy, bottom");
			savePaneData.setSelected(true);
		}
		return diagPanel;
	}

	@Override
	public String getMainClassName() {
		return "Diagnostics settings";
	}

	@Override
	public String getMainClassTip() {

		return "Configure the polyx diagnostics with this tab";
	}

	@Override
	public boolean isActiveReaderConfig() {
		return false;
	}

	@Override
	protected void init() {
		// Adding the tab calls getMainClassPane, so this is where every component used by the
		// export and import methods is created.
		parentTabPane.addTab(getMainClassName(), createImageIcon("/icons/tool.gif",
				getMainClassTip()), getMainClassPane(), getMainClassTip());

		
	}


	@Override
	public boolean exportConfigXml(Document doc, Element parentElement) {

		// With the save box unchecked the panel adds no element, and it still reports success.
		if (!savePaneData.isSelected())
			return true;
		
		Element diagLevel = doc.createElement("diagnostics"); 
		
		// Example: with Main (0x0001) and IO (0x0004) checked the mask is 0x5, written as "5";
		// with none checked the attribute is "0".
		int area_mask = 0;
		

		for (int i = 0; i < areaCheckboxes.length; i++)
		{
			if (areaCheckboxes[i].isSelected())
				area_mask |= areas[i].getHexDefine();
		}

		// The box is filled from a fixed array, so its first entry, Off, is selected until the
		// user or import changes it.
		ComboImage imageBox = (ComboImage)debugLevel.getSelectedItem();
		diagLevel.setAttribute("debugLevel", Integer.toString(imageBox.level));
		
		// toHexString writes lowercase hex with no 0x prefix, which matches the base-16 parse in
		// importConfigXml.
		diagLevel.setAttribute("debugArea", Integer.toHexString(area_mask));
		System.out.println ("current area define>>" + Integer.toHexString(area_mask));
		
		parentElement.appendChild(diagLevel);
		return true;
	}

	@Override
	public boolean exportReaderNameXml(Document doc, Element parentElement) {
		return true;
	}

	@Override
	public boolean importConfigXml(Document doc, Element parentElement) {
		
		

		Element diagNode = XmlDefClass.getFirstXmldocNamedNode(doc, "diagnostics");

		// The save flag is cleared first, so a document without a diagnostics element leaves
		// saving off and a later export writes none. In that case the level and area controls keep
		// their current state.
		savePaneData.setSelected(false);
		if  (diagNode == null)
			return true;

		savePaneData.setSelected(true);
		
		Node debugValue;
		if ((debugValue=XmlDefClass.getNamedAttributeNode(diagNode, "debugLevel")) != null)
		{
			System.out.println ("debug level " + debugValue.getNodeValue());
			// A value that is not a decimal integer makes parseInt throw NumberFormatException out
			// of this method. A number that matches no level leaves the current selection
			// unchanged.
			int value = Integer.parseInt(debugValue.getNodeValue());
			
			for (int i = 0; i < debugIcons.length;i++)
			{
				if (debugIcons[i].level == value)
				{
					debugLevel.setSelectedIndex(i);
					break;
				}
			}
			
		}
		
		Node areaValue;
		if ((areaValue=XmlDefClass.getNamedAttributeNode(diagNode, "debugArea")) != null)
		{
			System.out.println ("debug area " + areaValue.getNodeValue());
			// The mask is parsed as hex, so "5" selects Main and IO.
			int value = Integer.parseInt(areaValue.getNodeValue(), 16);
			
			// Every checkbox is reset first, so areas missing from the mask end up cleared. Bits
			// that match no area are ignored.
			for (int i = 0; i < areaCheckboxes.length; i++)
			{
				areaCheckboxes[i].setSelected(false);
				if ((areas[i].getHexDefine() & value) != 0)
					areaCheckboxes[i].setSelected(true);
			}
			
		}

		return true;
	}

	@Override
	public boolean importReaderNameXml(Document doc, Element parentElement) {
		return true;
	}


}
