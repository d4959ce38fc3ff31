/*
 * Builds the Polyx configuration window: a tab pane holding a global panel, four reader panels and
 * a diagnostics panel, placed above a button bar whose Open and Save buttons import and export TAZ
 * files. getMainPane is the entry point. It builds the tab pane before the button panel, and
 * building the tab pane fills configurationPanelList, which both buttons later hand to the data
 * store. Each getter builds its component on the first call and returns the same instance on later
 * calls.
 */
package com.renvavia.kpcontroler.configuration.polyx;

import com.renvavia.kpcontroler.configuration.BaseConfiguration;
import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.configuration.dataparse.KPFileFilter;
import com.renvavia.kpcontroler.configuration.diagnostics.DiagnosticConfigurationPanel;
import com.renvavia.kpcontroler.configuration.global.GlobalConfigurationPanel;
import com.renvavia.kpcontroler.settings.AppletSettings;
import com.renvavia.kpcontroler.settings.IpcCommInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class PolyxBaseConfiguration extends BaseConfiguration
{
	/**
	 * Panels in the order they were created, passed as a whole to the data store's TAZ import and
	 * export; it stays null until getTabPane first runs.
	 */
	private List<BaseKpConfigurationPanel> configurationPanelList;
	/**
	 * Stays null until getTabPane has built the tab pane, and getIpcCommInterface returns it as it
	 * stands.
	 */
	private IpcCommInterface ipcCommInterface;
 	
	public PolyxBaseConfiguration(AppletSettings inSettings)
	{
		super(inSettings);
	}
	
	protected JTabbedPane getTabPane() 
	{
		if (tabPane == null) 
		{
			// Built on the first call only; later calls skip this block and return the same tab
			// pane.
			tabPane = new JTabbedPane();
			tabPane.setPreferredSize(new Dimension(1500,700));

			if(configurationPanelList==null)
				configurationPanelList=new ArrayList<BaseKpConfigurationPanel>();
			// Each Polyx reader panel adds its own tab from its constructor, so those tabs appear
			// in the order of these calls.
			configurationPanelList.add(new GlobalConfigurationPanel(tabPane));
			
			// Reader ids 1 and 2 use RS422, id 3 uses RS232 and id 4 uses IP. The id and type
			// choose each panel's protocol list and labels, and all four panels share one
			// dataStore.
			configurationPanelList.add(new PolyxConfigurationPanel(tabPane,this,1,dataStore,AppletSettings.ReaderType.READER_TYPE_RS422));
			configurationPanelList.add(new PolyxConfigurationPanel(tabPane,this,2,dataStore,AppletSettings.ReaderType.READER_TYPE_RS422));
			configurationPanelList.add(new PolyxConfigurationPanel(tabPane,this,3,dataStore,AppletSettings.ReaderType.READER_TYPE_RS232));
			configurationPanelList.add(new PolyxConfigurationPanel(tabPane,this,4,dataStore,AppletSettings.ReaderType.READER_TYPE_IP));
			
			configurationPanelList.add(new DiagnosticConfigurationPanel(tabPane));
			
			// Created only after every panel has been built, and then given the filled tab pane.
			ipcCommInterface=new IpcCommInterface(settings,19999,null);
			ipcCommInterface.setMainTabItem(tabPane);
		}
		return tabPane;	
	}
	
	/** the remote console pane in the tab pane*/
	public IpcCommInterface getIpcCommInterface()
	{
		// Returns null until getTabPane has run; getMainPane triggers that run.
		return ipcCommInterface;
	}
	
	
	public Component getMainPane()
	{
		if(configurationPane==null)
		{
			configurationPane = new JPanel();
			// "wrap 1" gives a single column, so the button bar sits under the tabs, and "growx"
			// stretches it to the column's width.
			configurationPane.setLayout(new MigLayout("wrap 1"));
			
			configurationPane.add(getTabPane());
			configurationPane.add(getButtonPanel(),"growx");
		}
		return configurationPane;
	}

	
	/** creates a JPanel with an open and a save button*/
	public JPanel getButtonPanel()
	{
		if(buttonPanel==null)
		{
			this.buttonPanel=new JPanel();
			this.buttonPanel.setLayout(new BorderLayout());

			this.btnOpen=new JButton("Open");
			this.btnOpen.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					// A new chooser is made on each click. It starts in the last used directory
					// and shows files through the ".taz" KPFileFilter.
					fileChooser = new JFileChooser();
					fileChooser.setFileFilter(new KPFileFilter(".taz", "only Taz files"));
					fileChooser.setCurrentDirectory(getLastLocation());
					fileChooser.setDialogTitle("Open A polyx configuration TAZ file");
					if(fileChooser.showOpenDialog(parentComponent)==JFileChooser.APPROVE_OPTION)
					{
						File tazfile = fileChooser.getSelectedFile();
						// The location is stored before the import, so the next dialog opens here
						// even if the import fails.
						setLastLocation(tazfile);
						
						// Only a true result shows the success message; on false nothing is shown
						// here.
						if(dataStore.importTazFile(tazfile,configurationPanelList))
						{
							JOptionPane.showMessageDialog(parentComponent, 
									"TAZ file: "+tazfile.getAbsolutePath()+" successfully imported","Taz file generation",JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});
			this.btnSave=new JButton("Save");
			this.btnSave.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					fileChooser = new JFileChooser();
					fileChooser.setFileFilter(new KPFileFilter(".taz", "only Taz files"));
					fileChooser.setCurrentDirectory(getLastLocation());
					fileChooser.setDialogTitle("Save A polyx configuration TAZ file");
					if(fileChooser.showSaveDialog(parentComponent)==JFileChooser.APPROVE_OPTION)
					{
						File tazfile = null; 
						// The extension check is case-sensitive: choosing "site" saves "site.taz",
						// while "site.TAZ" becomes "site.TAZ.taz".
						if(fileChooser.getSelectedFile().getName().endsWith(".taz"))
							tazfile = fileChooser.getSelectedFile();
						else
							tazfile = new File(fileChooser.getSelectedFile()+ ".taz");
						
						setLastLocation(tazfile);
						System.out.println("saving file as: "+tazfile.getAbsolutePath());
						
						// Both buttons pass the same configurationPanelList, which getTabPane must
						// already have filled by the time a button is clicked.
						if(dataStore.exportTazFile(tazfile,configurationPanelList))
						{
							JOptionPane.showMessageDialog(parentComponent, 
									"TAZ file successfully saved as:"+tazfile.getAbsolutePath(),"Taz file generation",JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});
			// With BorderLayout, Save sits at the right edge of the bar and Open at the left.
			this.buttonPanel.add("East",this.btnSave);
			this.buttonPanel.add("West",this.btnOpen);
		}
		return this.buttonPanel;
	}
}
