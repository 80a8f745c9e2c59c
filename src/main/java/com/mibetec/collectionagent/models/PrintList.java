/*
 * Holds one checksum string, set and read only through its accessor pair, with no JSON parsing.
 */
package com.mibetec.collectionagent.models;

public class PrintList {
	
	private String Checksumvalue;
	
	public String getChecksumvalue() {
		return Checksumvalue;
	}
	public void setChecksumvalue(String checksumvalue) {
		Checksumvalue = checksumvalue;
	}

}
