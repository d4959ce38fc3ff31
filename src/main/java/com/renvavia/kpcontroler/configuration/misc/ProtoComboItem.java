/*
 * A combo box entry that displays itemName and may carry a file name and a zip entry. The
 * one-argument constructor leaves both null, and ComboItemComparator sorts such entries ahead of
 * those with a zip entry.
 */
package com.renvavia.kpcontroler.configuration.misc;

import java.util.zip.ZipEntry;

public class ProtoComboItem 
{
    private ZipEntry zipEntry = null;
    private String itemName, fileName;
    
    public ProtoComboItem(String value) 
    {
    	itemName = value;
    }

    public ProtoComboItem(String value, String fileName1, ZipEntry z) 
    {
    	itemName = value;
    	zipEntry = z;
    	fileName = fileName1;
    }

    @Override
    public String toString() 
    {
    	return itemName;
    }
      
    public String getFileName() 
    {
    	return fileName;
    }
      
    
    public ZipEntry getZipEntry() 
    {
    	return zipEntry;
    }
    
}
