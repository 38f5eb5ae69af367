package com.draradex.locationengine.apklib;

import android.content.Context;
import android.content.SharedPreferences;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.PropertyStore;

/**
 * <em>PropertyStore</em> implementation storing property values using the <em>SharedPreferences</em>
 * APIs.
 *
 */
public final class PreferencesStore extends PropertyStore<EngineServices>
{
	/**
	 * Create the simple data store from a given <em>Context</em>.
	 * @param applicationContext Application <em>Context</em>.
	 */
	public PreferencesStore(final Context applicationContext)
	{
		// open/create preferences for this application
		preferences = applicationContext.getSharedPreferences("Draradex", Context.MODE_PRIVATE);
	}

	/**
	 * Get the value of a given property.
	 * @param name The name of the property.
	 * @return The value of the property, or null if not found.
	 */
	@Override
	public final String getProperty(final String name)
	{
		// Copied to a local because onDispose may clear the field at any time.
		final SharedPreferences preferences = this.preferences;
		String property;

		// preferences available?
		if (preferences != null)
		{
			// Returns null for a missing key and throws if the stored value is not a String.
			property = preferences.getString(name, null);
		}
		// unavailable
		else
		{
			property = null;
		}

		// property!
		return property;
	}

	/**
	 * Store a property.
	 * @param name The name of the property.
	 * @param value The value of the property.
	 */
	@Override
	public final void setProperty(final String name,
								  final String value)
	{
		// After disposal, writes are silently dropped.
		final SharedPreferences preferences = this.preferences;

		// preferences available?
		if (preferences != null)
		{
			// access editor
			final SharedPreferences.Editor editor = preferences.edit();

			// store property
			editor.putString(name, value);

			// commit all changes at once
			editor.commit();
		}
	}

	/**
	 * System <em>SharedPreferences</em> used to store and retrieve property values persisted
	 * between process instantiations.
	 */
	SharedPreferences preferences;

	/**
	 * Release preferences.
	 */
	@Override
	protected final void onDispose()
	{
		// null reference
		this.preferences = null;
	}
}
