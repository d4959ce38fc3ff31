/*
 * Base for one panel of a reader configuration, carrying the data store, reader id, reader setting
 * list and widgets that subclasses build in init. Subclasses give their pane a name and tooltip,
 * and move their data to and from XML elements. openFile lets any panel pick a file while the
 * parent configuration remembers the directory per location id.
 */
package com.renvavia.kpcontroler.configuration;

import com.renvavia.kpcontroler.configuration.reader.ReaderSetting;
import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;
import com.renvavia.kpcontroler.settings.ComboImage;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class BaseKpConfigurationPanel {

        protected Component parentComponent;
        protected KpConfigurationDataStore dataStore;

        protected BaseConfiguration parentConfiguration;

        protected JTabbedPane parentTabPane = null;

        /**
         * Stays -1 until setReaderId assigns a reader.
         */
        protected int readerId = -1;

        protected List<ReaderSetting> readerSettingList;
        protected JComboBox<ComboImage> readerConfigComboBox;

        protected JPanel readerPanel = null;
        protected JPanel configPanel = null;
        protected JCheckBox savePaneData = null;

        public BaseKpConfigurationPanel() {
        }

        public BaseKpConfigurationPanel(JTabbedPane parentTabPane) {
                this.parentTabPane = parentTabPane;
        }

        protected abstract void init();

        public abstract JPanel getMainClassPane();

        public abstract String getMainClassName();

        public abstract String getMainClassTip();

        public abstract boolean isActiveReaderConfig();

        public KpConfigurationDataStore getDataStore() {
                return dataStore;
        }

        public void setDataStore(KpConfigurationDataStore dataStore) {
                this.dataStore = dataStore;
        }

        public int getReaderId() {
                return readerId;
        }

        public void setReaderId(int readerId) {
                this.readerId = readerId;
        }

        /**
         * Opens the dialog in the directory remembered under locationId and stores the chosen
         * file's directory under the same id. It returns File("") both when no parent
         * configuration is set and when the user cancels. Callers must therefore test the returned
         * path, not null.
         */
        public File openFile(FileFilter fileFilter, String locationId, String dialogTitle) {
                JFileChooser fileChooser = new JFileChooser();

                fileChooser.setFileFilter(fileFilter);

                // Checked before any location lookup, since getLastLocation and setLastLocation
                // both go through the parent configuration. In this case no dialog is shown.
                if (parentConfiguration == null) {
                        return new File("");
                }

                fileChooser.setCurrentDirectory(parentConfiguration.getLastLocation(locationId));
                fileChooser.setDialogTitle(dialogTitle);
                int result = fileChooser.showOpenDialog(parentComponent);

                if (result == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileChooser.getSelectedFile();
                        parentConfiguration.setLastLocation(selectedFile, locationId);
                        return selectedFile;
                } else {
                        return new File("");
                }
        }

        abstract public boolean importConfigXml(Document ownerDocument, Element actualConfigElement);

        abstract public boolean importReaderNameXml(Document ownerDocument, Element actualConfigElement);

        abstract public boolean exportConfigXml(Document ownerDocument, Element actualConfigElement);

        abstract public boolean exportReaderNameXml(Document ownerDocument, Element actualConfigElement);

}
