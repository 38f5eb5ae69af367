package com.dradalor.lutronconnect.model;

/**
 * A keypad button together with the device it belongs to, as handed to button gesture handling.
 */
public class KeypadButtonInfo
{
	private final Device mDevice;
	protected final Button mButton;

	public KeypadButtonInfo(Device device, Button button)
	{
		mDevice = device;
		mButton = button;
	}

	public Device getDevice()
	{
		return mDevice;
	}

	public Button getButton()
	{
		return mButton;
	}
}
