package com.dradalor.model;

import com.dradalor.model.interfaces.IDradalorDomainObject;

/**
 * Base of the domain objects that the bridge addresses by href: holds the display name and the
 * href, both as given (either may be null).
 */
public abstract class DradalorDomainObjectBase implements IDradalorDomainObject {

	/**
	 * Protected, so subclasses may assign them directly. The setters below do no more than assign
	 * either.
	 */
	protected String mName;
	protected String mHref;

	public DradalorDomainObjectBase(String name, String href) {
		mName = name;
		mHref = href;
	}

	@Override
	public String getHref() {
		return mHref;
	}

	@Override
	public void setHref(String href) {
		mHref = href;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}
}
