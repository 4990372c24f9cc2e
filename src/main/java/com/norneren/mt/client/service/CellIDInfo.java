/*
 * Mutable holder for one cell tower's identifiers and signal values, kept in public fields.
 */
package com.norneren.mt.client.service;

public class CellIDInfo {  
	public int cellId; 
	public int locationAreaCode;  
	public String mobileNetworkCode; 
	public String mobileCountryCode;  
	public String radioType;
	public String psc;
	public String rssi;
	
   @Override
     public String toString() {  
        StringBuilder sb = new StringBuilder();  
        sb.append("cellid=").append(cellId);  
        sb.append(",lac=").append(locationAreaCode);
        sb.append(",rssi=").append(rssi);
        return sb.toString();  
     }  
}
