/*
 * Checks that importing a TAZ archive holding only config.xml, with no readerName.xml, is refused
 * with an error message and a false result.
 */
package com.renvavia.kpcontroler.datastore;

import static com.renvavia.kpcontroler.SwingDriver.answerMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFrame;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renvavia.kpcontroler.settings.AppletSettings;

class KpConfigurationDataStoreTest {

	@TempDir
	File dir;

	@Test
	void tazWithoutReaderNameXmlIsRefused() throws Exception {
		File taz = new File(dir, "config-only.taz");
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(taz)))) {
			TarArchiveEntry entry = new TarArchiveEntry("config.xml");
			// The tar entry size must equal the bytes written, here the 16 characters of
			// <polyxSettings/>.
			entry.setSize(16);
			tar.putArchiveEntry(entry);
			tar.write("<polyxSettings/>".getBytes());
			tar.closeArchiveEntry();
		}
		KpConfigurationDataStore store = new KpConfigurationDataStore(new AppletSettings(new String[0], new JFrame()));
		// The import runs on a pool thread because its error message is a modal dialog, which
		// answerMessage closes before the result is read.
		CompletableFuture<Boolean> imported = CompletableFuture.supplyAsync(() -> store.importTazFile(taz, new ArrayList<>()));
		assertEquals("Could not find config.xml or readername.xml in TAZ file, aborting!", answerMessage());
		assertFalse(imported.get());
	}
}
