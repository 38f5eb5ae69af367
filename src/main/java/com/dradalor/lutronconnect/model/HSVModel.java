package com.dradalor.lutronconnect.model;

/**
 * A color as hue (degrees, 0 to 360), saturation and value (both fractions, 0 to 1). Without a
 * value the color is taken at full value.
 */
public class HSVModel
{
	/**
	 * No range checks are made; callers keep hue within 0 to 360 and the two fractions within 0 to
	 * 1.
	 */
	private final float mHue;
	private final float mSaturation;
	private final float mValue;

	public HSVModel(float hue, float saturation)
	{
		this(hue, saturation, 1.0f);
	}

	public HSVModel(float hue, float saturation, float value)
	{
		mHue = hue;
		mSaturation = saturation;
		mValue = value;
	}

	public float getHue()
	{
		return mHue;
	}

	public float getSaturation()
	{
		return mSaturation;
	}

	public float getValue()
	{
		return mValue;
	}
}
