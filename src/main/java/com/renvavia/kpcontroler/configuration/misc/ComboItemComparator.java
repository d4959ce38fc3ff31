package com.renvavia.kpcontroler.configuration.misc;

import java.util.Comparator;
import java.util.zip.ZipEntry;

/**
 * used as a comparator for sorting comboBoxes.
 * Puts all the CS_ items to the end of the list
 */

public class ComboItemComparator implements
	Comparator<ProtoComboItem>
	{
	  /**
	   * Items without a zip entry sort first. Then non-"CS_" names come before "CS_" names, then
	   * plain string order. The result is always -1, 0 or 1.
	   */
	  @Override
	  public int compare(ProtoComboItem object1, ProtoComboItem object2) 
	  {
		  ZipEntry ze1 = object1.getZipEntry(); 
		  ZipEntry ze2 = object2.getZipEntry();
		  
		  String s1 = object1.toString();
		  String s2 = object2.toString();
		  	
		  // Two items without zip entries compare equal whatever their names.
		  if (ze1 ==  null)
			  return ze2 == null ? 0 : -1;
		  
		  if (ze2 ==  null)
			  return +1;
		  
			if (s1.startsWith("CS_") && !s2.startsWith("CS_"))
				return +1;

			if (!s1.startsWith("CS_") && s2.startsWith("CS_"))
				return -1;	  
		  
		  int ret = s1.compareTo(s2);
		  if (ret < 0)
		    return -1;
		  else if (ret > 0)
		    return 1;
		  return 0; // equal
	    }
	};
