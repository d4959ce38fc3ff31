/*
 * Holds the shared state of a configuration screen: the settings, a data store built from them,
 * Swing widgets that subclasses create, and remembered directories for file dialogs. Directories
 * are kept per location id in fileLocations. lastFilelocation is the fallback when no id matches.
 * Subclasses supply the tab pane, main pane and button panel.
 */
package com.renvavia.kpcontroler.configuration;

import com.renvavia.kpcontroler.configuration.misc.FileLocation;
import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;
import com.renvavia.kpcontroler.settings.AppletSettings;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class BaseConfiguration {

        protected Component parentComponent;
        protected AppletSettings settings;
        /**
         * The constructor replaces this with a store built from the settings, and setDataStore can
         * swap it later.
         */
        protected KpConfigurationDataStore dataStore = null;

        protected JButton btnOpen, btnSave;
        protected JFileChooser fileChooser;
        protected JPanel buttonPanel;
        protected JTabbedPane tabPane = null;
        protected JPanel configurationPane;

        /**
         * Per-id remembered directories, searched in list order by both setLastLocation and
         * getLastLocation. setFileLocations replaces the list object itself.
         */
        protected List<FileLocation> fileLocations = new ArrayList<FileLocation>();
        protected String lastFilelocation = "";

        abstract protected JTabbedPane getTabPane();

        public List<FileLocation> getFileLocations() {
                return fileLocations;
        }

        public void setFileLocations(List<FileLocation> fileLocations) {
                this.fileLocations = fileLocations;
        }

        public String getLastFilelocation() {
                return lastFilelocation;
        }

        public void setLastFilelocation(String lastFilelocation) {
                this.lastFilelocation = lastFilelocation;
        }

        public AppletSettings getSettings() {
                return settings;
        }

        public void setSettings(AppletSettings settings) {
                this.settings = settings;
        }

        /**
         * Records the directory of file under locationId. A directory is stored as is and a file
         * by its parent, so /a/b/c.xml stores /a/b. The first entry whose id is a suffix of
         * locationId is updated; if none matches, a new entry is appended.
         */
        public void setLastLocation(File file, String locationId) {
                String lastLocation;

                if (file.isDirectory())
                        lastLocation = file.getPath();
                else
                        lastLocation = file.getParent();

                for (FileLocation fLoc : fileLocations) {
                        if (locationId.endsWith(fLoc.getLocationId())) {
                                fLoc.setPath(lastLocation);
                                return;
                        }
                }

                fileLocations.add(new FileLocation(lastLocation, locationId));
        }

        /**
         * Uses the same suffix rule as setLastLocation, so a stored id cert answers a request for
         * readerCert. Without a match it falls back to the shared location.
         */
        public File getLastLocation(String locationId) {
                for (FileLocation fLoc : fileLocations) {
                        if (locationId.endsWith(fLoc.getLocationId()))
                                return new File(fLoc.getPath());
                }
                return getLastLocation();
        }

        public void setLastLocation(File file) {
                if (file.isDirectory())
                        lastFilelocation = file.getPath();
                else
                        lastFilelocation = file.getParent();
        }

        public File getLastLocation() {
                // Null only after lastFilelocation was set to null, which setLastLocation(File)
                // can do when getParent has no parent.
                if (lastFilelocation == null) {
                        return null;
                }
                return new File(lastFilelocation);
        }

        public Component getParentComponent() {
                return parentComponent;
        }

        public void setParentComponent(Component parentComponent) {
                this.parentComponent = parentComponent;
        }

        /**
         * The store is built here from the given settings, so the settings must be ready before
         * construction. A later setSettings does not rebuild the store.
         */
        public BaseConfiguration(AppletSettings appletSettings) {
                this.settings = appletSettings;
                dataStore = new KpConfigurationDataStore(settings);
        }

        public KpConfigurationDataStore getDataStore() {
                return dataStore;
        }

        public void setDataStore(KpConfigurationDataStore dataStore) {
                this.dataStore = dataStore;
        }

        abstract public Component getMainPane();

        abstract public JPanel getButtonPanel();
}
