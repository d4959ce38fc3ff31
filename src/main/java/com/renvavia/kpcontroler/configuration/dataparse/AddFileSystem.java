/*
 * Contract for a file held in memory as raw bytes and size, loaded from disk, from a byte array or
 * from a zip entry of the data store. It also exposes validity checks and removal.
 */
package com.renvavia.kpcontroler.configuration.dataparse;

import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;

import java.io.File;
import java.util.zip.ZipEntry;

public abstract class AddFileSystem {

        public abstract boolean isFileValid();

        public abstract void importFile(File actualFile);

        public abstract void removeFile();

        public abstract byte[] getFileData();

        public abstract int getFileSize();

        public abstract void importFile(byte[] rawData, int rawDataSize);

        public abstract void importFile(KpConfigurationDataStore dataStore,
                        ZipEntry actualEntry);

}
