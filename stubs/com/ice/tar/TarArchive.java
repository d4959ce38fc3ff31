/*
 * Stand-in for javatar's com.ice.tar.TarArchive, reduced to the writing
 * members that KpConfigurationDataStore calls; commons-compress writes the
 * tar. writeEntry writes the given bytes as the entry's content.
 */
package com.ice.tar;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class TarArchive {

	private TarArchiveOutputStream tarOut;
	private int userId = 0;
	private int groupId = 0;
	private String userName = "";
	private String groupName = "";

	public TarArchive(OutputStream outStream, int blockSize) {
		tarOut = new TarArchiveOutputStream(outStream, blockSize);
	}

	/* debug output, progress display, keeping old files and ascii
	 * translation only concern javatar's own file handling: nothing to set */
	public void setDebug(boolean debug) {
	}

	public void setVerbose(boolean verbose) {
	}

	public void setTarProgressDisplay(Object display) {
	}

	public void setKeepOldFiles(boolean keepOldFiles) {
	}

	public void setAsciiTranslation(boolean asciiTranslation) {
	}

	/** ids and names given to the entries written; names set on an entry stay */
	public void setUserInfo(int userId, String userName, int groupId, String groupName) {
		this.userId = userId;
		this.userName = userName;
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public void writeEntry(TarEntry entry, boolean recurse, byte[] data, int length) throws IOException {
		entry.setUserId(userId);
		entry.setGroupId(groupId);
		if (entry.getUserName().isEmpty())
			entry.setUserName(userName);
		if (entry.getGroupName().isEmpty())
			entry.setGroupName(groupName);
		entry.setSize(length);
		if (entry.isGNUTarFormat())
			tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
		tarOut.putArchiveEntry(entry);
		tarOut.write(data, 0, length);
		tarOut.closeArchiveEntry();
	}

	public void closeArchive() throws IOException {
		tarOut.close();
	}
}
