package com.dradalor.lutronconnect.common.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.SecurePreferencesWithKeystore;
import com.dradalor.lutronconnect.communication.helper.BridgePairingHelper;
import com.dradalor.sharedutils.SecurityUtils;

import java.security.PrivateKey;

public class ProcessorSystemPreferences
{
	private ProcessorSystemPreferences()
	{
	}

	/**
	 * Fetches the app system key corresponding to the system with the given MAC address.
	 * @param macAddressOfSystem
	 * @return the key, or null if none is stored
	 */
	public static PrivateKey getAppSystemKey(final String macAddressOfSystem) {
	    SecurePreferencesWithKeystore preferences = getSecurePreferences();

	    // Keys are the prefix followed by the MAC address, so each system has its own entries; the
	    // same scheme is used in saveSecureCertificates.
	    String systemKeyString = preferences.getValue("app_system_key" + macAddressOfSystem);

	    // Both a missing and an empty stored value mean "no key" and give null.
	    if (TextUtils.isEmpty(systemKeyString)) {
	        return null;
	    }

		return BridgePairingHelper.decodePrivateKeyFromCache(systemKeyString);
	}

	/**
	 * Fetches the app local certificates corresponding to the system with the given MAC address.
	 * @param macAddressOfSystem
	 * @return the stored local certificate
	 */
	public static String getLocalCert(final String macAddressOfSystem) {
		SecurePreferencesWithKeystore preferences = getSecurePreferences();

	    String localCertString = preferences.getValue("app_local_cert" + macAddressOfSystem);

	    return localCertString;
	}

	/**
	 * Saves the given bridge cert to the secure store and associates it with the MAC address of the system that the app is communicating with.
	 * @param bridgeCertInBase64
	 * @param macAddressOfSystem
	 */
	public static void saveBridgeCert(String bridgeCertInBase64, String macAddressOfSystem) {
		SecurePreferencesWithKeystore preferences = getSecurePreferences();

	    // Writes only the bridge cert; the local cert and the system key are left as they are.
	    preferences.put("bridge_pub_cert" + macAddressOfSystem, bridgeCertInBase64);
	}

	/**
	 * Fetches the bridge cert corresponding to the system with the given MAC address.
	 * @param macAddressOfSystem
	 * @return the stored bridge certificate
	 */
	public static String getBridgeCert(String macAddressOfSystem) {
		SecurePreferencesWithKeystore preferences = getSecurePreferences();

	    String systemKeyString = preferences.getValue("bridge_pub_cert" + macAddressOfSystem);

	    return systemKeyString;
	}

	/**
	 * Save the local cert, bridge cert and app system key in secure storage
	 *
	 * @param localCertPem
	 * @param bridgeCertPem
	 * @param appSystemKey
	 */
	public static void saveSecureCertificates(String localCertPem, String bridgeCertPem,
	                                              PrivateKey appSystemKey, String macAddressOfSystem) {

		SecurePreferencesWithKeystore preferences = getSecurePreferences();

			preferences.put("app_local_cert" + macAddressOfSystem, localCertPem);

			preferences.put("bridge_pub_cert" + macAddressOfSystem, bridgeCertPem);

			// The key is stored as a Base64 string; getAppSystemKey decodes that form back with
			// BridgePairingHelper.
			String appSystemKeyPem64 = SecurityUtils.keyToBase64EncodedString(appSystemKey);

			preferences.put("app_system_key" + macAddressOfSystem, appSystemKeyPem64);
	}

	/**
	 * Builds a new wrapper on every call over the same named private preferences file, so all
	 * methods share one store.
	 */
	private static SecurePreferencesWithKeystore getSecurePreferences() {
		SharedPreferences baseSharePreferences = ConnectApplication.getContext().
				getSharedPreferences("com.dradalor.lutronconnect.securepreferences", Context.MODE_PRIVATE);

		return new SecurePreferencesWithKeystore(ConnectApplication.getContext(), baseSharePreferences, true);
	}

}
