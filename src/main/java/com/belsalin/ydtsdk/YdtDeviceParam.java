/*
 * Public fields only, with no validation: ports are plain ints and the coordinates are kept as
 * strings, so any parsing or range check falls to the code that reads them.
 */
package com.belsalin.ydtsdk;

/**
 * One camera device of the cloud video service: its ids, how to reach it (relay address and port,
 * domain and port, stream server), its login and where it stands.
 */
public class YdtDeviceParam {
	public String devId;
	public String devSN;
	public String devName;
	public String devNetType;
	public String devVNIp;
	public int devVNPort;
	public String devDomain;
	public int devDomainPort;
	public String devUser;
	public String devPassword;
	public int devChannelCount;
	public String streamIp;
	public int streamPort;
	public String province;
	public String city;
	public String longitude;
	public String latitude;
}
