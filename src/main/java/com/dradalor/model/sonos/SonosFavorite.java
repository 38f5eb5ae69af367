/*
 * A favorite entry within a Sonos household, keeping name, href and status through AudioBase plus
 * a back reference to the household that owns it.
 */
package com.dradalor.model.sonos;

public class SonosFavorite extends AudioBase {

	protected SonosHousehold mParentHouseHold;
	
	public SonosFavorite(String name, String href, String status, SonosHousehold parentHouseHold) {
		super(name, href, status);
		mParentHouseHold = parentHouseHold;
	}

	public SonosHousehold getParentHouseHold() {
		return mParentHouseHold;
	}

	public void setParentHouseHold(SonosHousehold parentHouseHold) {
		mParentHouseHold = parentHouseHold;
	}
	
}
