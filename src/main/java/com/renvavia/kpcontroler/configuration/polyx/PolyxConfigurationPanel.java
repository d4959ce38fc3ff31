/*
 * Builds one reader's configuration tab, where the user picks a protocol from a combo box and the
 * matching ReaderSetting panel is shown, then writes or reads that choice as XML. The constructor
 * fills readerSettingList according to the interface type and only then calls init, which adds the
 * tab and builds its contents from that list. List positions double as combo box indices, so the
 * selected index picks the setting used for export, and importReaderNameXml records the index that
 * importConfigXml later uses. A checkbox decides whether this reader takes part in export, and
 * each import sets it to show whether the document held this reader.
 */
package com.renvavia.kpcontroler.configuration.polyx;

import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.configuration.dataparse.XmlDefClass;
import com.renvavia.kpcontroler.configuration.reader.ReaderSetting;
import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;
import com.renvavia.kpcontroler.settings.AppletSettings;
import com.renvavia.kpcontroler.settings.ComboBoxRenderer;
import com.renvavia.kpcontroler.settings.ComboImage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;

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

import selraLin.specialHandlers.SimonVossSpecialHandler;

public class PolyxConfigurationPanel extends BaseKpConfigurationPanel
{
	/**
	 * Index into readerSettingList found by the most recent importReaderNameXml call, where 0 is
	 * the "none" entry. importConfigXml reads it, so name import has to run first for the same
	 * document.
	 */
	private int importReadersettingTypeIndex=0;
  /**
   * Chooses the protocol list, the interface label and the tab tip. Code switches on it directly,
   * so it must not be null.
   */
  private AppletSettings.ReaderType readerType=null;
	
	/** create a new panel instance.*/
	public PolyxConfigurationPanel(JTabbedPane inTabPane,PolyxBaseConfiguration inConfiguration, int inReaderId,KpConfigurationDataStore inDataStore,AppletSettings.ReaderType inType)
	{
		this.parentTabPane=inTabPane;
		this.parentConfiguration=inConfiguration;
		this.readerType=inType;

	  	this.readerId=inReaderId;
	  	
	  	this.dataStore=inDataStore;
	  	
	  	// Protocol zip entries under "readerProtocol/" are listed once and shared by every setting
	  	// built below.
	  	ZipEntry[] protocolFiles=inDataStore.listDirZipFiles("readerProtocol/");
		
		this.readerSettingList=new ArrayList<ReaderSetting>();
		
		// Entry 0 is the "none" setting for every type. The combo box shows it first, and
		// importReaderNameXml falls back to it.
		this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"none.png",null,"none",
				"",null,null,false,0,null,false,false,false));

		// RS232 readers end up with three entries and IP readers with two, while RS422 or any
		// other type gets thirteen. This order is the combo box order and the index used by export
		// and import.
		switch (readerType)
		{
			case READER_TYPE_RS232:
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","stxetxReader.png","STX/ETX",
						"stxetx","9600,n,8,1",
						"STXETX_",false,0,null,
						false,false,false));
	
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","onewire.png","onewire",
						"onewire","9600,n,8,1",null,
						false,0,null,false,false,false));
				break;
				
			case READER_TYPE_IP:
				// Of all the entries built here, only this one takes a SimonVossSpecialHandler.
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","simonVoss.png","Simon Voss",
						"SimonVoss","TCP:2101",
						"SV_",false,0,null,
						false,false,false,new SimonVossSpecialHandler()));
				break;
				
			default:
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","stxetxReader.png","STX/ETX",
						"stxetx","9600,n,8,1",
						"STXETX_",false,0,null,
						false,false,false));
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"lock.png","ieReader.png","SmartID t=cl",
						"IE_t=cl","115200,n,8,1",
						"TCL_",true,2,new String[]{"Red","Green"},
						true,false,false));
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"lock.png","siriusReader.png","Sirius (801-5050)",
						"KP_t=cl","115200,n,8,1",
						"TCL_",true,2,new String[]{"Red","Green"},
						true,true,true));
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"lock.png","siriusIReader.png","Sirius i-series",
						"Sirius_t=cl","115200,n,8,1",
						"TCL_",true,2,new String[]{"Red","Green","Blue"},
						true,false,true));
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"lock.png","siriusIReader.png","Sirius LEGIC",
						"Sirius_t=cl","115200,n,8,1",
						"LEG_",true,2,new String[]{"Red","Green","Blue"},
						true,false,true));
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"lock.png","siriusIReader.png","Sirius iX",
						"SiriusiX_t=cl","115200,n,8,1",
						"TCL_",true,2,new String[]{"Red","Green","Blue"},
						true,false,true));
				
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","WiegandConverterv1.png","Wiegand converter",
						"Sirius_t=cl","115200,n,8,1","WGC_",
						false,1,new String[]{"Red"},
						false,false,false));
				
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"lock.png","vandalReader.png","Vandal proof (801-501x)",
						"KP_t=cl","115200,n,8,1",
						"TCL_",true,2,new String[]{"Red","Green"},
						true,true,false));
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","aperioReader.png","Aperio",
						"Aperio","19200,n,8,1",
						"APERIO_",false,
						0,null,false,false,false));
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","sallis.png","Sallis",
						"sallis","38400,n,8,1",
						"SALLIS_",false,
						0,null,false,false,false));
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","phg.png","PHG",
						"PHG","9600,n,8,1","PHG_",
						false,3,new String[]{"Red","Green","Yellow"},
						true,false,false));
				
				this.readerSettingList.add(new ReaderSetting(this,protocolFiles,"unlock.png","OSDP.png","OSDP",
						"OSDP","9600,n,8,1","OSDP_",
						false,3,new String[]{"Red","Green","Blue"},
						true,false,false));
				break;
		}
		// Has to come last, because init builds the panel from readerSettingList, which is
		// complete only at this point.
		init();
	}
	
	/** override the main pane to add the reader specific information*/
	public JPanel getMainClassPane()
	{
		// An existing panel is reused, but every component is added again on each call; init makes
		// the one call.
		if(this.readerPanel==null)
			this.readerPanel=new JPanel();
		this.readerPanel.setLayout(new MigLayout("wrap 2"));
		
		switch(readerType)
		{
			case READER_TYPE_RS232:
				this.readerPanel.add(new JLabel("Reader "+this.readerId+" uses a rs232 interface"),"span 2,wrap");
				break;
			case READER_TYPE_IP:
				this.readerPanel.add(new JLabel("Reader "+this.readerId+" uses a IP interface"),"span 2,wrap");
				break;
			default:
				this.readerPanel.add(new JLabel("Reader "+this.readerId+" uses a rs422 interface"),"span 2,wrap");
				break;	
		}
		
		this.readerPanel.add(new JLabel("Protocol: "));

		// The combo box is built before the settings panels are added and before configPanel is
		// set.
		this.readerPanel.add(getReaderConfig(),"wrap");
		
		if(readerSettingList!=null && !readerSettingList.isEmpty())
		{
			for (ReaderSetting tmpReaderSetting : this.readerSettingList)
			{
				// All settings panels share grid cell 0 2, and "hidemode 3" makes hidden ones take
				// no space, so only the visible panel shows in that cell.
				this.readerPanel.add(tmpReaderSetting.getReaderConfigPanel(), "hidemode 3,span 2,cell 0 2, wrap");
			}
			// Shows the "none" panel to match the combo box, whose first added item is selected by
			// default.
			this.configPanel= readerSettingList.get(0).getReaderConfigPanel();
			this.configPanel.setVisible(true);
		}
		
		// A new checkbox starts selected, so the reader is exported until the user or an import
		// clears it.
		savePaneData=new JCheckBox("Save the information into the configuration file.");
		this.readerPanel.add(savePaneData,"span 4, pushy, bottom");
		savePaneData.setSelected(true);
		return this.readerPanel;
	}

	protected void init() 
	{
		//add this panel to parent (tab) panel 
		this.parentTabPane.addTab(getMainClassName(), 
				createImageIcon("/icons/reader.gif",getMainClassTip()),
				getMainClassPane(),
				getMainClassTip());
	}
	
	/** gets the main class name*/
	public String getMainClassName()
	{
		// Id 3 gives the tab title "Reader 3".
		return "Reader "+readerId;
	}
	
	/** gets the main class description*/
	public String getMainClassTip()
	{
		switch (this.readerType)
		{
			case READER_TYPE_RS422:
				return "Reader "+this.readerId+" Settings (rs422 interface)";
			case READER_TYPE_RS232:
				return "Reader "+this.readerId+" Settings (rs232 interface)";
			case READER_TYPE_IP:
				return "Reader "+this.readerId+" Settings (IP interface)";
		}
		// Reached only for a type that none of the cases above covers.
		return "Reader "+this.readerId+" Settings (unknown interface)";
	}
	
	/** creates the protocol selection box; selecting an entry shows the matching settings panel*/
	private JComboBox<ComboImage> getReaderConfig()
	{
		if(this.readerConfigComboBox==null)
		{
			this.readerConfigComboBox=new JComboBox<ComboImage>();
			Dimension comboSize=this.readerConfigComboBox.getPreferredSize();
			// Keeps the default height and fixes the width at 200 pixels.
			comboSize.width=200;
			this.readerConfigComboBox.setPreferredSize(comboSize);
			
			if(readerSettingList!=null && !readerSettingList.isEmpty())
			{
				for(int i=0;i<readerSettingList.size();i++)
				{
					// Each item carries its list index i and items are added in list order, so
					// combo index and list index stay equal.
					if(readerSettingList.get(i).getSecurityIcon()!=null)
						this.readerConfigComboBox.addItem(new ComboImage(readerSettingList.get(i).getReaderSettingName(),
								readerSettingList.get(i).getSecurityIconText(),i));
					else
						this.readerConfigComboBox.addItem(new ComboImage(readerSettingList.get(i).getReaderSettingName(),
								null,i));
				}
				this.readerConfigComboBox.setRenderer(new ComboBoxRenderer());
				// The listener is added after the items. Adding the first item selects it, which
				// would otherwise fire the listener while configPanel is still null;
				// getMainClassPane sets configPanel only after this method returns.
				this.readerConfigComboBox.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e)
					{
						int selectedIndex=readerConfigComboBox.getSelectedIndex();
						// Hides the panel shown so far and shows the one at the same list index as
						// the new selection.
						configPanel.setVisible(false);
						configPanel=readerSettingList.get(selectedIndex).getReaderConfigPanel();
						configPanel.setVisible(true);
					}
				});
			}
		}
		return this.readerConfigComboBox;
	}
	
	/** loads an icon from the class path, falling back to the local images directory*/
	private ImageIcon createImageIcon(String path, String description)
	{
		if(path==null)
			return null;
		// The class path is searched first. For "/icons/reader.gif" the fallback is the file
		// "./images/icons/reader.gif", relative to the working directory.
		URL imageUrl=getClass().getResource(path);
		if(imageUrl!=null)
			return new ImageIcon(imageUrl,description);
		return new ImageIcon("./images"+path);
	}
	
	public boolean isActiveReaderConfig()
	{
		// Reads the same checkbox that export tests and import sets.
		return savePaneData.isSelected();
	}
	
	public boolean exportConfigXml(Document document, Element parentElement)
	{
		// An unchecked reader writes nothing but still reports success, so the other readers'
		// export goes on.
		if(!savePaneData.isSelected())
			return true;
		// The element is named after the id, for example "reader2". It is appended only if the
		// selected setting exports without failing, so a failure leaves parentElement unchanged.
		Element readerElement=document.createElement("reader"+this.readerId);
		if(readerSettingList!=null && !readerSettingList.isEmpty())
		{
			int selectedIndex=this.readerConfigComboBox.getSelectedIndex();
			if(!readerSettingList.get(selectedIndex).exportConfigurationXml(document,readerElement))
				return false;
		}
		parentElement.appendChild(readerElement);
		return true;
	}
	
	public boolean exportReaderNameXml(Document document, Element parentElement)
	{
		if(!savePaneData.isSelected())
			return true;
		// Same element name as exportConfigXml, filled by the selected setting's name export
		// instead of its full configuration.
		Element readerElement=document.createElement("reader"+this.readerId);
		if(readerSettingList!=null && !readerSettingList.isEmpty())
		{
			int selectedIndex=this.readerConfigComboBox.getSelectedIndex();
			if(!readerSettingList.get(selectedIndex).exportReaderName(document,readerElement))
				return false;
		}
		parentElement.appendChild(readerElement);
		return true;
	}
	
	public synchronized boolean importConfigXml(Document document, Element parentElement)
	{
		//index 0 is the "none" setting, which has nothing to import
		if(importReadersettingTypeIndex==0)
			return true;
		// The checkbox is cleared before the check, so a document without this reader's element
		// leaves the reader unchecked and out of later exports.
		Element readerNode=XmlDefClass.getFirstXmldocNamedNode(document,"reader"+this.readerId);
		savePaneData.setSelected(false);
		if(readerNode==null)
			return true;
		savePaneData.setSelected(true);
		Node protocolNode=XmlDefClass.getNamedAttributeNode(readerNode,"protocol");
		if(protocolNode!=null)
		{
			// Prints the protocol text only; the value is not compared with the chosen setting.
			System.out.println("Polyx node protocol "+protocolNode.getFirstChild().getNodeValue());
			// The setting comes from the index stored by importReaderNameXml, not from the
			// protocol value.
			if(readerSettingList!=null && !readerSettingList.isEmpty())
				return readerSettingList.get(importReadersettingTypeIndex).importConfigurationXml(document,readerNode);
		}
		// A missing protocol attribute, or an empty list, counts as failure even though the
		// checkbox stays selected.
		return false;
	}
	
	public boolean importReaderNameXml(Document document, Element parentElement)
	{
		// When this reader's element is missing, the method returns before the index and the combo
		// selection are touched.
		Element readerNode=XmlDefClass.getFirstXmldocNamedNode(document,"reader"+this.readerId);
		savePaneData.setSelected(false);
		if(readerNode==null)
			return true;
		savePaneData.setSelected(true);
		//a name that matches no setting leaves the reader at "none", not at the previous import's setting
		importReadersettingTypeIndex=0;
		Node readerNameNode=XmlDefClass.getNamedAttributeNode(readerNode,"readerName");
		if(readerNameNode!=null)
		{
			String readerName=readerNameNode.getFirstChild().getNodeValue();
			System.out.println("Reader setting name "+readerName);
			if(readerSettingList!=null && !readerSettingList.isEmpty())
			{
				for (ReaderSetting tmpReaderSetting : this.readerSettingList)
				{
					// Compares each setting's name without regard to case, and the loop keeps
					// going after a match.
					if(readerName.equalsIgnoreCase(tmpReaderSetting.getReaderSettingName()))
						importReadersettingTypeIndex=readerSettingList.indexOf(tmpReaderSetting);
				}
			}
		}
		// Selecting through the combo box lets its listener show the matching settings panel, and
		// export later reads this same selection.
		this.readerConfigComboBox.setSelectedIndex(importReadersettingTypeIndex);
		return true;
	}
}
