/*
 * Keeps a file's bytes in memory unchanged, loaded from a file, a caller's array or a data-store
 * zip entry. Each import discards previous data first. Any failure leaves rawData null, so
 * isFileValid reports false.
 */
package com.renvavia.kpcontroler.configuration.dataparse;

import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KeytoolFile extends AddFileSystem {

	byte[] rawData = null;
	int rawDataSize = 0;

	@Override
	public boolean isFileValid() {
		if (rawData == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void removeFile() {
		this.rawData = null;
		this.rawDataSize = 0;
	}

	@Override
	public void importFile(byte[] data, int dataSize) {
		if (this.rawData != null) {
			removeFile();
		}

		rawDataSize = dataSize;
		// The array is cloned, so later changes by the caller do not reach the stored data.
		// dataSize is stored as given, without a check against the array length.
		rawData = data.clone();
	}

	@Override
	public void importFile(File filepath) {
		FileInputStream fin = null;

		if (this.rawData != null) {
			removeFile();
		}

		System.out.println("opening for reading file: " + filepath.toString());
		try {
			fin = new FileInputStream(filepath);
			// The buffer is sized from available(), and rawDataSize becomes the count that read
			// actually returned.
			rawData = new byte[fin.available()];
			rawDataSize = fin.read(rawData);
			fin.close();
			System.out.println("read " + rawDataSize + " bytes from file");
		} catch (FileNotFoundException e1) {
			System.out.println("could not find file!");
			removeFile();
		} catch (IOException e) {
			System.out.println("file io error!");
			removeFile();
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void importFile(KpConfigurationDataStore dataStore,
			ZipEntry actualEntry) {
		ZipInputStream zipIns = null;
		int len = 0;
		int tgRead = 0;

		if (this.rawData != null) {
			removeFile();
		}

		// The entry's declared size sets the buffer. The loop below reads until the buffer is full
		// or the stream ends, because one read may return fewer bytes.
		rawDataSize = (int) actualEntry.getSize();
		System.out.println("importing zip file: " + actualEntry.getName()
				+ " with: " + rawDataSize + " bytes");

		rawData = new byte[rawDataSize];

		if ((zipIns = dataStore.getZipStream(actualEntry.getName())) == null) {
			removeFile();
			return;
		}

		/*
		 * we need to read entire file
		 */
		try {
			while ((len = zipIns.read(rawData, tgRead, rawDataSize - tgRead)) > 0) {
				tgRead += len;
			}

		} catch (IOException e) {
			System.out.println("failed to read IO data");
		}

		System.out.println("we have read ... " + tgRead + " bytes");
		// A short read discards the data, including one cut off by an IOException. For example,
		// reading 40 of 100 bytes leaves the object invalid.
		if (tgRead != rawDataSize) {
			removeFile();
		}
	}

	@Override
	public byte[] getFileData() {
		return rawData;
	}

	@Override
	public int getFileSize() {
		return rawDataSize;
	}

}
