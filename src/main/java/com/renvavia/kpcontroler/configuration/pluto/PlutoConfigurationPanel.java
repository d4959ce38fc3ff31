/*
 * Configures one serial reader port of an Orion. A protocol combo box picks one of eleven
 * ReaderSetting entries, and that entry's settings panel is shown beneath it; a checkbox decides
 * whether the reader is written to the configuration file. The constructor builds the settings
 * list. getMainClassPane must run before the XML methods or isActiveReaderConfig, because it
 * creates the checkbox, the combo and the visible panel they use. Import takes two passes:
 * importReaderNameXml finds the matching setting by name and selects it, then importConfigXml
 * hands the reader element to that setting. Export writes one readerN element, filled by the
 * currently selected setting.
 */
package com.renvavia.kpcontroler.configuration.pluto;

import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.configuration.dataparse.XmlDefClass;
import com.renvavia.kpcontroler.configuration.reader.ReaderSetting;
import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;
import com.renvavia.kpcontroler.settings.ComboBoxRenderer;
import com.renvavia.kpcontroler.settings.ComboImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.zip.ZipEntry;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * reader panel on the top of tab
 */
public class PlutoConfigurationPanel extends BaseKpConfigurationPanel
{

    private OrionReader parentOrion;
    /**
     * Position in readerSettingList chosen by the last importReaderNameXml; 0 means the "none"
     * entry and makes importConfigXml skip the configuration.
     */
    private int importReadersettingTypeIndex = 0;

    /**
     * Creates new reader configuration panel
     *
     * @param parentOrion
     * @param readerId
     * @param dataStore
     * @param parentConfiguration
     */
    public PlutoConfigurationPanel( OrionReader parentOrion, int readerId, KpConfigurationDataStore dataStore, PlutoBaseConfiguration parentConfiguration )
    {
        this.parentOrion = parentOrion;
        this.parentConfiguration = parentConfiguration;
        this.readerId = readerId;
        this.dataStore = dataStore;
        // Every setting receives the same listing of the data store's entries under
        // "readerProtocol/".
        ZipEntry[] readerFileList = dataStore.listDirZipFiles( "readerProtocol/" );
        readerSettingList = new ArrayList<ReaderSetting>();
        // Entry 0 is the "none" protocol; the initial panel, the kpBus checkbox and the import
        // fallback all rely on it staying first.
        readerSettingList.add( new ReaderSetting( this, readerFileList, "none.png", null, "none", "", null, null, false, 0, null, false, false, false ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "unlock.png", "stxetxReader.png", "STX/ETX", "stxetx", "9600,n,8,1", "STXETX_", false, 0, null, false, false, false ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "lock.png", "siriusReader.png", "Sirius (801-5050)", "KP_t=cl", "115200,n,8,1", "TCL_", true, 2, new String[]
                    {
                        "Red", "Green"
                    }, true, true, true ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "lock.png", "siriusIReader.png", "Sirius i-series", "Sirius_t=cl", "115200,n,8,1", "TCL_", true, 2, new String[]
                    {
                        "Red", "Green", "Blue"
                    }, true, false, true ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "lock.png", "siriusIReader.png", "Sirius LEGIC", "Sirius_t=cl", "115200,n,8,1", "LEG_", true, 2, new String[]
                    {
                        "Red", "Green", "Blue"
                    }, true, false, true ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "lock.png", "siriusIReader.png", "Sirius iX", "SiriusiX_t=cl", "115200,n,8,1", "TCL_", true, 2, new String[]
                    {
                        "Red", "Green", "Blue"
                    }, true, false, true ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "unlock.png", "WiegandConverterv1.png", "Wiegand converter", "Sirius_t=cl", "115200,n,8,1", "WGC_", false, 1, new String[]
                    {
                        "Red"
                    }, false, false, false ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "lock.png", "vandalReader.png", "Vandal proof (801-501x)", "KP_t=cl", "115200,n,8,1", "TCL_", true, 2, new String[]
                    {
                        "Red", "Green"
                    }, true, true, false ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "unlock.png", "sallis.png", "Sallis", "sallis", "38400,n,8,1", "SALLIS_", false, 0, null, false, false, false ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "unlock.png", "phg.png", "PHG", "PHG", "9600,n,8,1", "PHG_", false, 3, new String[]
                    {
                        "Red", "Green", "Yellow"
                    }, true, false, false ) );
        readerSettingList.add( new ReaderSetting( this, readerFileList, "unlock.png", "OSDP.png", "OSDP", "OSDP", "9600,n,8,1", "OSDP_", false, 3, new String[]
                    {
                        "Red", "Green", "Blue"
                    }, true, false, false ) );

        init();
    }

    /**
     * inits technical detailes of the component
     */
    @Override
    protected void init()
    {
    }

    /**
     * main class pane
     */
    @Override
    public JPanel getMainClassPane()
    {
        if ( readerPanel == null )
        {
            readerPanel = new JPanel();
            readerPanel.setLayout( new MigLayout( "wrap 2" ) );
            // Odd ids are an Orion's first port (PRT1); even ids get the PRT2 label plus the kpBus
            // checkbox. For example, reader 5 is PRT1 and reader 6 is PRT2.
            if ( readerId % 2 > 0 )
            {
                readerPanel.add( new JLabel( "PRT1 interface" ), "span 2,wrap" );
            }
            else
            {
                JPanel interfaceLabelPane = new JPanel();
                interfaceLabelPane.setLayout( new BoxLayout( interfaceLabelPane, BoxLayout.Y_AXIS ) );

                JLabel interfaceLabel = new JLabel( "PRT2 interface" );
                interfaceLabel.setAlignmentX( Component.LEFT_ALIGNMENT );
                interfaceLabelPane.add( interfaceLabel );
                JCheckBox useAsKpBus = new JCheckBox( "Use Orion for kpBus ", false );
                useAsKpBus.setAlignmentX( Component.LEFT_ALIGNMENT );
                useAsKpBus.addActionListener( new ActionListener()
                        {
                            @Override
                            public void actionPerformed( ActionEvent e )
                            {
                                JCheckBox source = ( (JCheckBox) e.getSource() );
                                // Does nothing unless the setting list, the combo and the current
                                // settings panel all exist.
                                if ( ( ( readerSettingList != null ) && ( readerConfigComboBox != null ) ) && ( configPanel != null ) )
                                {
                                    if ( source.isSelected() )
                                    {
                                        // Selecting "none" first lets the combo listener swap in
                                        // the none panel, which the next lines then hide while the
                                        // combo is locked. Unchecking re-enables the combo but
                                        // leaves "none" selected.
                                        readerConfigComboBox.setSelectedIndex( 0 );
                                    }
                                    readerConfigComboBox.setEnabled( !source.isSelected() );
                                    configPanel.setVisible( !source.isSelected() );
                                }
                            }
                        } );
                interfaceLabelPane.add( useAsKpBus );
                readerPanel.add( interfaceLabelPane, "span 2, wrap" );
            }
            readerPanel.add( new JLabel( "Protocol:" ) );
            readerPanel.add( getReaderComboBox(), "wrap" );
            if ( readerSettingList != null )
            {
                for ( ReaderSetting readerSetting : readerSettingList )
                {
                    // All setting panels share cell 0 2, and with hidemode 3 a hidden panel takes
                    // no space, so only the one made visible shows below the combo.
                    readerPanel.add( readerSetting.getReaderConfigPanel(), "hidemode 3,span 2,cell 0 2, wrap" );
                }
                // Shows the "none" panel to match the combo's initial selection of index 0.
                configPanel = readerSettingList.get( 0 ).getReaderConfigPanel();
                configPanel.setVisible( true );
            }

            savePaneData = new JCheckBox( "Save the information into the configuration file." );
            readerPanel.add( savePaneData, "span 4, pushy, bottom" );
            // New readers default to being saved; an import clears this when the file has no
            // element for the reader.
            savePaneData.setSelected( true );

        }
        return readerPanel;
    }

    private JComboBox<ComboImage> getReaderComboBox()
    {
        if ( readerConfigComboBox == null )
        {
            readerConfigComboBox = new JComboBox<ComboImage>();
            Dimension d = readerConfigComboBox.getPreferredSize();
            // Only the width is fixed, at 200 pixels; the height stays at its preferred value.
            d.width = 200;
            readerConfigComboBox.setPreferredSize( d );
            if ( readerSettingList != null )
            {
                for ( ReaderSetting readerSetting : readerSettingList )
                {
                    // The third argument is the entry's position in the list, so a combo index and
                    // a list index refer to the same setting.
                    readerConfigComboBox.addItem( new ComboImage( readerSetting.getReaderSettingName(), readerSetting.getSecurityIconText(), readerSettingList.indexOf( readerSetting ) ) );
                }
                readerConfigComboBox.setRenderer( new ComboBoxRenderer() );

                readerConfigComboBox.addActionListener( new ActionListener()
                        {
                            @Override
                            public void actionPerformed( ActionEvent e )
                            {
                                // Hides the old panel before showing the new one, so configPanel
                                // always points at the one visible settings panel, the same one
                                // the kpBus checkbox toggles.
                                configPanel.setVisible( false );
                                int selected = readerConfigComboBox.getSelectedIndex();
                                configPanel = ( readerSettingList.get( selected ) ).getReaderConfigPanel();
                                configPanel.setVisible( true );
                            }
                        } );
            }
        }
        return readerConfigComboBox;
    }

    /**
     * Tab title text
     */
    @Override
    public String getMainClassName()
    {
        return "Reader " + readerId;
    }

    /**
     * Tab tip text
     */
    @Override
    public String getMainClassTip()
    {
        return "Reader " + readerId;
    }

    @Override
    public boolean isActiveReaderConfig()
    {
        // Reads the save checkbox, so getMainClassPane must have run first.
        return savePaneData.isSelected();
    }

    /**
     * imports the configuration from configuration file
     *
     * @param document of configuration file
     * @param rootNode of the primary xml
     */
    @Override
    public boolean importConfigXml( Document document, Element rootNode )
    {
        // When the name pass selected "none" or matched no name, nothing is imported and the save
        // checkbox stays as the name pass set it.
        if ( 0 == importReadersettingTypeIndex )
        {
            return true;
        }
        Node subNode;
        Element token;
        // For reader 7 the element searched is "reader7": the first element with that name
        // anywhere in the document, not only under rootNode.
        String searchKey = "reader" + ( readerId );
        token = XmlDefClass.getFirstXmldocNamedNode( document, searchKey );
        // Cleared first so that a file without this reader leaves it unsaved; a missing element
        // still counts as success.
        savePaneData.setSelected( false );
        if ( null != token )
        {
            savePaneData.setSelected( true );
            // A reader element without a protocol attribute fails the import.
            if ( null != ( subNode = XmlDefClass.getNamedAttributeNode( token, "protocol" ) ) )
            {
                System.out.println( "Polyx node protocol " + subNode.getFirstChild().getNodeValue() );
                if ( !( readerSettingList == null ) && !( readerSettingList.isEmpty() ) )
                {
                    // Uses the index from importReaderNameXml, not the combo's current selection,
                    // so the name pass must run first on the same document.
                    return ( readerSettingList.get( importReadersettingTypeIndex ) ).importConfigurationXml( document, token );
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * imports the names of configuration file
     *
     * @param document of configuration file
     * @param rootNode of the primary xml
     */
    @Override
    public boolean importReaderNameXml( Document document, Element rootNode )
    {
        Node subNode;
        Element token;
        String searchKey = "reader" + ( readerId );
        token = XmlDefClass.getFirstXmldocNamedNode( document, searchKey );
        // Same lookup as in importConfigXml; the save checkbox ends up checked only if the element
        // exists.
        savePaneData.setSelected( false );
        if ( null != token )
        {
            savePaneData.setSelected( true );
            // a name that matches no setting leaves the reader at "none", not at the previous import's setting
            importReadersettingTypeIndex = 0;
            if ( null != ( subNode = XmlDefClass.getNamedAttributeNode( token, "readerName" ) ) )
            {
                String readerName = subNode.getFirstChild().getNodeValue();
                System.out.println( "Reader setting name " + readerName );
                if ( !( readerSettingList == null ) && !( readerSettingList.isEmpty() ) )
                {
                    for ( ReaderSetting readerSetting : readerSettingList )
                    {
                        // Matching ignores case; if several names matched, the last match in the
                        // list would win.
                        if ( readerName.equalsIgnoreCase( readerSetting.getReaderSettingName() ) )
                        {
                            importReadersettingTypeIndex = readerSettingList.indexOf( readerSetting );
                        }
                    }
                }
            }
            // When the index changes, this fires the combo listener, which shows the imported
            // protocol's settings panel.
            readerConfigComboBox.setSelectedIndex( importReadersettingTypeIndex );
            return true;
        }
        return true;
    }

    /**
     * export method, exports the technical detailes to the output xml document
     *
     * @param document
     * @param rootNode
     */
    @Override
    public boolean exportConfigXml( Document document, Element rootNode )
    {
        // An unchecked reader writes nothing and still reports success.
        if ( !savePaneData.isSelected() )
        {
            return true;
        }
        // Reader 4 produces a "reader4" element, the same name the import searches for.
        Element child = document.createElement( "reader" + ( readerId ) );
        if ( !( readerSettingList == null ) && !( readerSettingList.isEmpty() ) )
        {
            int selectedIndex = readerConfigComboBox.getSelectedIndex();
            // On failure the element is never appended, so a partly filled reader is left out of
            // the document.
            if ( !( readerSettingList.get( selectedIndex ) ).exportConfigurationXml( document, child ) )
            {
                return false;
            }
        }
        rootNode.appendChild( child );
        return true;
    }

    /**
     * export method, exports reader names of readers to the output xml document
     *
     * @param document
     * @param rootNode
     */
    @Override
    public boolean exportReaderNameXml( Document document, Element rootNode )
    {
        if ( !savePaneData.isSelected() )
        {
            return true;
        }
        // This is the element importReaderNameXml searches for; the selected setting fills it
        // before it is appended.
        Element child = document.createElement( "reader" + ( readerId ) );
        if ( !( readerSettingList == null ) && !( readerSettingList.isEmpty() ) )
        {
            int selectedIndex = readerConfigComboBox.getSelectedIndex();
            if ( !( readerSettingList.get( selectedIndex ) ).exportReaderName( document, child ) )
            {
                return false;
            }
        }
        rootNode.appendChild( child );
        return true;
    }

}
