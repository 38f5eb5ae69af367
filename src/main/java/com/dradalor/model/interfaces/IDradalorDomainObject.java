/*
 * A contract for model objects that carry a readable and settable href and name.
 */
package com.dradalor.model.interfaces;

public interface IDradalorDomainObject {
	
	public abstract String getHref();

	public abstract void setHref(String href);

	public abstract String getName();
	
	public abstract void setName(String name);
}
