/*
 * Stand-in for javatar's com.ice.tar.TarEntry (javatar:javatar:2.5 has no
 * TarArchive.writeEntry with data, which KpConfigurationDataStore calls).
 * Holds only the members that KpConfigurationDataStore calls; the header
 * work is done by commons-compress.
 */
package com.ice.tar;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

public class TarEntry extends TarArchiveEntry {

	private boolean gnuTarFormat = false;

	public TarEntry(String name) {
		super(name);
	}

	/** asks for GNU tar headers (long names) when the entry is written */
	public void setGNUTarFormat() {
		gnuTarFormat = true;
	}

	public boolean isGNUTarFormat() {
		return gnuTarFormat;
	}
}
