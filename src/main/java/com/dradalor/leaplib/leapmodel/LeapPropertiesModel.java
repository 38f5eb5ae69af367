/*
 * Wraps a pairing list from the pairing subpackage under the PairingList key; the accessors read
 * and replace that reference.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.pairing.LeapPairingListModel;

public class LeapPropertiesModel
{
	@JsonProperty("PairingList")
	private LeapPairingListModel mPairing;

	public LeapPairingListModel getPairing()
	{
		return mPairing;
	}

	public void setPairing(LeapPairingListModel pairing)
	{
		this.mPairing = pairing;
	}	
}
