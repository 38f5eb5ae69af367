package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.GeneralHelper;

public class ProcessorDiscoveryData {
	private String mName;
	private String mMACAddress;
	private String mSubnetMask;
	private String mGatewayAddress;
	private String mDNSAddress;
	private String mAltDNSAddress;
	private String mProductFamily;
	private String mProductType;
	private int mDeviceType;
	private String mIPAddress;
	private int mTelnetPort;
	private int mFTPPort;
	private String mCodeVersion;
	private String mSerialNumber;
	private String mGuid;
	private int mCommMode = COMM_MODE_UNKNOWN;
	private int mDeviceAddress;
	private int mDesiredCommMode;
	
	/**
	 * Processor's discovered communication mode is not known yet.
	 */
	public static final int COMM_MODE_UNKNOWN = -1;
	
	/**
	 * Processor has not been configured.
	 */
	public static final int COMM_MODE_UNCONFIGURED = 0;
	
	/**
	 * Processor is configured for remote communication.
	 */
	public static final int COMM_MODE_REMOTE = 1;
	
	/**
	 * Processor is configured for local communication.
	 */
	public static final int COMM_MODE_LOCAL = 2;
	
	/**
	 * @return MACAddress String
	 */
	public String getMacAddress() { return mMACAddress;	}
	public void setMacAddress(String address) { mMACAddress = address;	}
	
	/**
	 * @return Subnet String
	 */
	public String getSubnetMask() { return mSubnetMask; }
	/**
	 * The setters for the address fields store the value after
	 * GeneralHelper.cleanLeadingZeroesFromURL has processed it. The MAC address is stored
	 * unchanged.
	 */
	public void setSubnetMask(String mask) { mSubnetMask = GeneralHelper.cleanLeadingZeroesFromURL(mask);	}
	
	/**
	 * @return GatewayAddress String
	 */
	public String getGatewayAddress() { return mGatewayAddress; }
	public void setGatewayAddress(String address) { mGatewayAddress = GeneralHelper.cleanLeadingZeroesFromURL(address); }
	
	/**
	 * @return DNSAddress String
	 */
	public String getDNSAddress() { return mDNSAddress; }
	public void setDNSAddress(String address) { mDNSAddress = GeneralHelper.cleanLeadingZeroesFromURL(address); }
	
	/**
	 * @return AltDNSAddress String
	 */
	public String getAltDNSAddress() { return mAltDNSAddress; }
	public void setAltDNSAddress(String altDNSAddress) { mAltDNSAddress = GeneralHelper.cleanLeadingZeroesFromURL(altDNSAddress); }

	public String getProductFamily() { return mProductFamily; }
	public void setProductFamily(String productFamily) { mProductFamily = productFamily; }
	public String getProductType() { return mProductType; }
	public void setProductType(String productType) { mProductType = productType; }
	/**
	 * @return Processor device type
	 */
	public int getDeviceType() { return mDeviceType; }
	public void setDeviceType(int type) { mDeviceType = type; }	
	public String getIpAddress() { return mIPAddress; }
	public void setIpAddress(String address) { mIPAddress = GeneralHelper.cleanLeadingZeroesFromURL(address); }
	public int getTelnetPort() { return mTelnetPort; }
	public void setTelnetPort(int port) { mTelnetPort = port; }
	public int getFtpPort() { return mFTPPort; }						
	public void setFtpPort(int port) { mFTPPort = port; }
	
	/**
	 * @return CodeVersion String
	 */
	public String getCodeVersion() { return mCodeVersion; }
	public void setCodeVersion(String version) { mCodeVersion = version; }
	public String getName() { return mName; }
	public void setName(String name) { this.mName = name; }	
	
	/**
	 * @return SerialNumber String
	 */
	public String getSerialNumber() { return mSerialNumber; }		
	public void setSerialNumber(String serialNumber) { this.mSerialNumber = serialNumber; }

	/**
	 * @return Guid String
	 */
	public String getGuid() { return mGuid; }						
	public void setGuid(String guid) { this.mGuid = guid; }	

	/**
	 * Returns the communication mode of the processor at discovery time.
	 * @return one of the COMM_MODE values
	 * @see #COMM_MODE_REMOTE
	 * @see #COMM_MODE_UNCONFIGURED
	 * @see #COMM_MODE_LOCAL
	 * @see #COMM_MODE_UNKNOWN
	 */
	public int getCommMode() { return mCommMode; }					
	/**
	 * The value should be one of the COMM_MODE constants. Mode stays COMM_MODE_UNKNOWN until this
	 * is set.
	 */
	public void setCommMode(int mode) { this.mCommMode = mode;	}
	
	/**
	 * @return Device Address, an integer value
	 */
	public int getDeviceAddress() { return mDeviceAddress; }		
	public void setDeviceAddress(int address) { this.mDeviceAddress = address; }
	
	/**
	 * @return desired communication mode
	 * @see #COMM_MODE_LOCAL
	 * @see #COMM_MODE_REMOTE
	 */
	public int getDesiredCommMode() { return mDesiredCommMode; }
	/**
	 * If never set, the desired mode stays 0, which matches COMM_MODE_UNCONFIGURED.
	 */
	public void setDesiredCommMode(int mode) { this.mDesiredCommMode = mode; }

	/**
	 * Creates discovery data carrying the guid and serial number of the given processor system.
	 * @return a new ProcessorDiscoveryData instance
	 */
	public static ProcessorDiscoveryData fromProcessorSystem (ProcessorSystem procSystem) {
		ProcessorDiscoveryData processorDiscData = new ProcessorDiscoveryData();
		processorDiscData.setGuid(procSystem.getGuid());
		processorDiscData.setSerialNumber(procSystem.getSerialNumber());
		return processorDiscData;
	}

}
