/*
 * Represents one Orion unit as a tab that holds two serial reader panels. The constructor derives
 * both reader ids from the Orion index and builds the two PlutoConfigurationPanel children. It
 * then calls init, which adds a tab showing the two reader panes stacked on the left beside the
 * Orion picture. XML import, XML export and the active check are passed on to both children, first
 * reader then second. The tab is added to the parent pane during construction, so creating an
 * instance is enough to make it appear.
 */
package com.renvavia.kpcontroler.configuration.pluto;

import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OrionReader extends BaseKpConfigurationPanel
{

    private int index = 0;
    private KpConfigurationDataStore kpDataStore;
    private PlutoBaseConfiguration parentPlutoConfiguration;
    private JPanel mainPanel = null;
    private PlutoConfigurationPanel plutoConfigurationPanel1;
    private PlutoConfigurationPanel plutoConfigurationPanel2;

    private JLabel orionIdentifier;

    public OrionReader(int index, KpConfigurationDataStore kpDataStore, PlutoBaseConfiguration parentPlutoConfiguration, JTabbedPane parentTabPane)
    {
        this.index = index;
        this.kpDataStore = kpDataStore;
        this.parentPlutoConfiguration = parentPlutoConfiguration;
        // Each Orion owns two consecutive reader ids, 2n-1 and 2n. Index 1 gives readers 1 and 2,
        // and index 4 gives readers 7 and 8. The odd id becomes the PRT1 panel and the even id the
        // PRT2 panel.
        plutoConfigurationPanel1 = new PlutoConfigurationPanel( this, ((this.index*2)-1), kpDataStore, parentPlutoConfiguration );
        plutoConfigurationPanel2 = new PlutoConfigurationPanel( this, (this.index*2), kpDataStore, parentPlutoConfiguration );

        String orionImageName = "orion-" + index;
        // For index 3 this asks for "/images/orion-3.png".
        ImageIcon orionImageIcon = createImageIcon( "/images/" + orionImageName + ".png", "" );
        orionIdentifier = new JLabel( orionImageIcon );

        // parentTabPane must be set before init, because init adds this Orion's tab to it.
        this.parentTabPane = parentTabPane;
        init();
    }

    private String getOrionDeviceName()
    {
        return "Orion " + index;
    }

    private String getReaderTip()
    {
        // For index 2 the tip reads "Reader 3 and Reader 4", matching the ids given to the child
        // panels.
        return "Reader " + ( (index*2)-1 ) + " and Reader " + ( index*2 );
    }

    public JPanel getMainConfigurationPanel()
    {

        if ( mainPanel == null )
        {
            mainPanel = new JPanel();
        }
        mainPanel.setLayout( new MigLayout( "wrap 2" ) );
        JPanel top = new JPanel();
        top.setLayout( new MigLayout() );
        // Building the child panes here creates each child's save checkbox, which that child's
        // import, export and isActiveReaderConfig read afterwards.
        top.add(plutoConfigurationPanel1.getMainClassPane(), "wrap");
        top.add(new JSeparator(), "growx, wrap");
        top.add(plutoConfigurationPanel2.getMainClassPane() );
        mainPanel.add( top );
        mainPanel.add( orionIdentifier, "growx, top" );
        return mainPanel;
    }

    protected ImageIcon createImageIcon( String path, String description )
    {
        if ( path == null )
        {
            return null;
        }
        // Looks the path up on the classpath first; if it is not found there, it falls back to a
        // file path made by prefixing "./images", resolved against the working directory.
        URL imgURL = getClass().getResource( path );
        if ( imgURL != null )
        {
            return new ImageIcon( imgURL, description );
        }
        else
        {
            return new ImageIcon( "./images" + path );
        }

    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex( int index )
    {
        // Only the stored number changes; the two child panels keep the reader ids, and the tab
        // keeps the title, that were computed in the constructor.
        this.index = index;
    }

    public KpConfigurationDataStore getKpDataStore()
    {
        return kpDataStore;
    }

    public void setKpDataStore( KpConfigurationDataStore kpDataStore )
    {
        this.kpDataStore = kpDataStore;
    }

    public PlutoBaseConfiguration getParentPlutoConfiguration()
    {
        return parentPlutoConfiguration;
    }

    public void setParentPlutoConfiguration( PlutoBaseConfiguration parentPlutoConfiguration )
    {
        this.parentPlutoConfiguration = parentPlutoConfiguration;
    }

    @Override
    public boolean importReaderNameXml( Document document, Element rootNode )
    {
        // The && short-circuits: if the first reader returns false, the second is not called and
        // the result is false.
        return plutoConfigurationPanel1.importReaderNameXml( document, rootNode ) && plutoConfigurationPanel2.importReaderNameXml( document, rootNode );
    }

    @Override
    public boolean exportReaderNameXml( Document document, Element rootNode )
    {
        return plutoConfigurationPanel1.exportReaderNameXml( document, rootNode ) && plutoConfigurationPanel2.exportReaderNameXml( document, rootNode );
    }

    @Override
    public boolean importConfigXml( Document document, Element rootNode )
    {
        return plutoConfigurationPanel1.importConfigXml( document, rootNode ) && plutoConfigurationPanel2.importConfigXml( document, rootNode );
    }

    @Override
    public boolean exportConfigXml( Document document, Element rootNode )
    {
        return plutoConfigurationPanel1.exportConfigXml( document, rootNode ) && plutoConfigurationPanel2.exportConfigXml( document, rootNode );
    }

    /**
     * inits technical detailes of the component
     */
    @Override
    protected void init()
    {
        parentTabPane.addTab( getOrionDeviceName(), createImageIcon( "/icons/reader.gif", getReaderTip() ), getMainConfigurationPanel(), getReaderTip() );
    }

    /**
     * main class pane
     */
    @Override
    public JPanel getMainClassPane()
    {
        // Returns a new empty panel on each call; the Orion's real content comes from
        // getMainConfigurationPanel, which init places in the tab.
        return new JPanel();
    }

    /**
     * Tab title text
     */
    @Override
    public String getMainClassName()
    {
        return "Orion";
    }

    /**
     * Tab tip text
     */
    @Override
    public String getMainClassTip()
    {
        return "Orion " + index;
    }

    @Override
    public boolean isActiveReaderConfig()
    {
        // True when either reader's save checkbox is checked.
        return plutoConfigurationPanel1.isActiveReaderConfig() || plutoConfigurationPanel2.isActiveReaderConfig();
    }

}
