package com.renvavia.kpcontroler.configuration.dataparse;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter which shows folders and the files with one extension
 */
public class KPFileFilter extends FileFilter {

	private String extension;
	private String description;

	public KPFileFilter(String extension, String description) {
		this.extension = extension.toLowerCase();
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
