/*
 * Builds the Pluto configuration screen: a tab pane with four Orion tabs and a diagnostics panel,
 * above an Open/Save button bar. getTabPane creates these panels once and collects all five into
 * orionReaderList. The buttons pass that same list to the data store to import from, or export to,
 * a TAZ file. getMainPane calls getTabPane before getButtonPanel, so the list already exists when
 * either button can be pressed. A success dialog is shown only when the data store returns true; a
 * false result shows nothing here.
 */
package com.renvavia.kpcontroler.configuration.pluto;

import com.renvavia.kpcontroler.configuration.BaseConfiguration;
import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.configuration.dataparse.KPFileFilter;
import com.renvavia.kpcontroler.configuration.diagnostics.DiagnosticConfigurationPanel;
import com.renvavia.kpcontroler.settings.AppletSettings;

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

public class PlutoBaseConfiguration extends BaseConfiguration
{

    /**
     * Holds the four OrionReader instances in index order, followed by the diagnostics panel; both
     * TAZ operations receive this list.
     */
    private List<BaseKpConfigurationPanel> orionReaderList;
    private Component plutoConfigPane = null;

    public PlutoBaseConfiguration( AppletSettings appletSettings )
    {
        super( appletSettings );
    }

    @Override
    protected JTabbedPane getTabPane()
    {
        if ( tabPane == null )
        {
            tabPane = new JTabbedPane();
            tabPane.setPreferredSize( new Dimension( 1500, 700 ) );
            if ( orionReaderList == null )
            {
                orionReaderList = new ArrayList<BaseKpConfigurationPanel>();
            }
            // Indexes start at 1, so the tabs are Orion 1 to Orion 4. Each OrionReader constructor
            // adds its own tab, so the tab order follows creation order.
            for ( int i = 0; i < 4; i++ )
            {
                orionReaderList.add( new OrionReader( ( i + 1 ), dataStore, this, tabPane ) );
            }
            // Added after the Orions, so it is the last entry passed to importTazFile and
            // exportTazFile.
            orionReaderList.add( new DiagnosticConfigurationPanel( tabPane ) );
        }

        return tabPane;
    }

    @Override
    public Component getMainPane()
    {
        // Built once and cached; later calls return the same component.
        if ( plutoConfigPane == null )
        {
            JPanel configPane = new JPanel();
            configPane.setLayout( new MigLayout( "wrap 1" ) );
            configPane.add( getTabPane() );
            configPane.add( getButtonPanel(), "growx" );
            plutoConfigPane = configPane;
        }
        return plutoConfigPane;
    }

    @Override
    public JPanel getButtonPanel()
    {
        if ( buttonPanel == null )
        {
            buttonPanel = new JPanel();
            buttonPanel.setLayout( new BorderLayout() );

            btnOpen = new JButton( "Open" );
            btnOpen.addActionListener( new ActionListener()
                    {
                        @Override
                        public void actionPerformed( ActionEvent e )
                        {
                            File selectedFile;
                            fileChooser = new JFileChooser();
                            fileChooser.setFileFilter( new KPFileFilter( ".taz", "only Taz files" ) );
                            // Opens in the folder remembered from the last open or save.
                            fileChooser.setCurrentDirectory( getLastLocation() );
                            fileChooser.setDialogTitle( "Open A polyx configuration TAZ file" );
                            int returnVal = fileChooser.showOpenDialog( parentComponent );

                            if ( returnVal == JFileChooser.APPROVE_OPTION )
                            {
                                selectedFile = fileChooser.getSelectedFile();
                                // The location is remembered even if the import then fails.
                                setLastLocation( selectedFile );
                                if ( dataStore.importTazFile( selectedFile, orionReaderList ) )
                                {
                                    JOptionPane.showMessageDialog( parentComponent, "TAZ file: " + selectedFile.getAbsolutePath() + " successfully imported", "Taz file generation", JOptionPane.INFORMATION_MESSAGE );
                                }
                            }
                        }
                    } );

            btnSave = new JButton( "Save" );
            btnSave.addActionListener( new ActionListener()
                    {
                        @Override
                        public void actionPerformed( ActionEvent e )
                        {
                            fileChooser = new JFileChooser();
                            fileChooser.setFileFilter( new KPFileFilter( ".taz", "only Taz files" ) );
                            fileChooser.setCurrentDirectory( getLastLocation() );
                            fileChooser.setDialogTitle( "Save A pluto configuration TAZ file" );
                            int returnVal = fileChooser.showSaveDialog( parentComponent );

                            if ( returnVal == JFileChooser.APPROVE_OPTION )
                            {
                                File fileToSaveAs = null;
                                // The check is case-sensitive: "site" becomes "site.taz", while a
                                // name already ending in ".taz" is kept as chosen.
                                if ( fileChooser.getSelectedFile().getName().endsWith( ".taz" ) )
                                {
                                    fileToSaveAs = fileChooser.getSelectedFile();
                                }
                                else
                                {
                                    fileToSaveAs = new File( fileChooser.getSelectedFile() + ".taz" );
                                }
                                setLastLocation( fileToSaveAs );
                                System.out.println( "saving file as: " + fileToSaveAs.getAbsolutePath() );
                                if ( dataStore.exportTazFile( fileToSaveAs, orionReaderList ) )
                                {
                                    JOptionPane.showMessageDialog( parentComponent, "TAZ file successfully saved as:" + fileToSaveAs.getAbsolutePath(), "Taz file generation", JOptionPane.INFORMATION_MESSAGE );
                                }
                            }
                        }
                    } );
            // BorderLayout puts Save at the right edge and Open at the left.
            buttonPanel.add( "East", btnSave );
            buttonPanel.add( "West", btnOpen );

        }
        return buttonPanel;
    }
}
