package com.draradex.locationengine.apklib;

import android.content.Context;
import android.content.res.AssetManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.PropertyConfig;

import java.io.IOException;
import java.util.Properties;

/**
 * <em>PropertyConfig</em> implementation retrieving property values from a configuration 
 * file.<br/>
 * <br/>
 * Published property values are stored as a name-value <em>Map</em> which is initialized
 * from a configuration file stored along all other client assets.
 *
 */
public final class AssetConfig extends PropertyConfig<EngineServices>
{
	/**
	 * Create a configuration from the 'draradex.properties' file that resides in the default (/assets) directory.
	 * @param applicationContext Android application context.
	 */
	public AssetConfig(final Context applicationContext)
	{
		// create the configuration hash table
		super(new Properties());

		// A missing or unreadable file leaves the configuration empty and does not fail
		// construction.
		try
		{
			// The opened asset stream is never closed here.
			final AssetManager am = applicationContext.getAssets();

			// load properties from default configuration file
			properties.load(am.open("draradex.properties"));
		}
		// ignore missing or unreadable file
		catch (final IOException e)
		{
		}
	}
}
