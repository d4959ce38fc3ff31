/*
 * Pairs a logging area's display label with its bit value. The value is unboxed when ORed into the
 * export mask, so it must not be null by then.
 */
package com.renvavia.kpcontroler.configuration.misc;

public class AreaSettings
{
	  private  String areaCode;
	  private Integer hexDefine; 
	  

  public AreaSettings(String code, int hex)
  {
	  areaCode = code;
	  hexDefine = hex;
	  
  }

public String getAreaCode() {
	return areaCode;
}

public void setAreaCode(String areaCode) {
	this.areaCode = areaCode;
}

public Integer getHexDefine() {
	return hexDefine;
}

public void setHexDefine(Integer hexDefine) {
	this.hexDefine = hexDefine;
}


}
