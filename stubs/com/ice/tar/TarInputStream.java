/*
 * Stand-in for javatar's com.ice.tar.TarInputStream, with only the members
 * that KpConfigurationDataStore calls; commons-compress reads the tar.
 * read(byte[], int, int) stops at the end of the current entry.
 */
package com.ice.tar;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class TarInputStream extends TarArchiveInputStream {

	public TarInputStream(InputStream is) {
		super(is);
	}

	@Override
	public TarEntry getNextEntry() throws IOException {
		TarArchiveEntry entry = super.getNextEntry();
		if (entry == null)
			return null;
		TarEntry tarEntry = new TarEntry(entry.getName());
		tarEntry.setSize(entry.getSize());
		tarEntry.setUserName(entry.getUserName());
		tarEntry.setGroupName(entry.getGroupName());
		return tarEntry;
	}
}
