/*
 * Holds a path together with an identifier; the path can be replaced later, but the identifier
 * keeps its constructed value.
 */
package com.renvavia.kpcontroler.configuration.misc;

public class FileLocation
{
	private String path;
	private String  idLocation;
	
	public FileLocation(String path1, String id)
	{
		path	   = path1;
		idLocation = id;	
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getLocationId() {
		return idLocation;
	}

}
