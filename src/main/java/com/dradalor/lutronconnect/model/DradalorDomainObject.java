/*
 * Base for named domain objects linked into a parent chain; subclasses supply the name, sort
 * order, object type and a lookup of a parent by ID. Three path strings are built by walking
 * parent links upward and are cached on first use, so they keep the names and parents seen at that
 * time.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;

public abstract class DradalorDomainObject
{
	private static final String LOGGER_TAG = "DradalorDomainObject";

	/**
	 * Returns the type of the domain object.
	 *
	 * @return DradalorObjectType.
	 */
	abstract public DradalorObjectType getObjectType();

	/**
	 * Subclasses override this method to get the parent object.
	 */
	abstract protected DradalorDomainObject getParentDomainObject(String parentID);

	private transient String mFullPath;
	private transient String mFullPathToRootArea;
	private transient String mFullPathToRootAreaExcludingSelf = null;
	protected transient DradalorDomainObject parent;

	public DradalorDomainObject(String name)
	{
		this(null, name);
	}

	/**
	 * setName is abstract, so the subclass override runs here, before the subclass constructor
	 * body.
	 */
	public DradalorDomainObject(DradalorDomainObject parent, String name)
	{
		this.parent = parent;
		mFullPath = "";
		mFullPathToRootArea = "";
		setName(name);
	}

	public abstract String getName();

	public abstract void setName(String name);

	public abstract int getSortOrder();

	public abstract void setSortOrder(int sortOrder);

	/**
	 * Null is ignored; text that does not parse, such as "abc", is logged and leaves the sort
	 * order unchanged.
	 */
	public void setSortOrder(String sortOrder) {
		if(sortOrder == null)
			return;

		try {
			this.setSortOrder(Integer.parseInt(sortOrder));
		} catch (NumberFormatException e) {
			AppLog.e(LOGGER_TAG, "Invalid sort Order", e);
		}
	}

	public DradalorDomainObject getParent() {
		return parent;
	}

	public void setParent(DradalorDomainObject parent) {
		this.parent = parent;
	}

	public String getFullPath() {
		// An empty cache means not yet built; e.g. Light under Kitchen under House gives
		// "House/Kitchen/Light".
		if(mFullPath.equals("")) {
			mFullPath  = this.getName();
			DradalorDomainObject parent = this.getParent();

			while (parent != null)
			{
				String temp = parent.getName();
				mFullPath = temp +  "/" +  mFullPath;
				parent = parent.getParent();
			}
		}
		return mFullPath;
	}

	public String getFullPathTillRootArea() {
		if(mFullPathToRootArea.equals("")) {
			mFullPathToRootArea = this.getName();
			DradalorDomainObject parent = this.getParent();

			while (parent != null) {
				// Stops at the ancestor whose parent is a Project and leaves that ancestor out;
				// for the chain Project, Root, Floor, Room, Zone, calling this on Zone yields
				// "Floor > Room > Zone".
				if(parent.getParent() instanceof Project) { break; }
				String temp = parent.getName();
				mFullPathToRootArea = temp + " > " + mFullPathToRootArea;
				parent = parent.getParent();
			}
		}
		return mFullPathToRootArea;
	}

	public String getFullPathToRootAreaExcludingSelf() {
		if(mFullPathToRootAreaExcludingSelf == null) {
			DradalorDomainObject parent = this.getParent();
			while (parent != null && parent.getParent() != null) {
				if(parent.getParent() instanceof Project) { break; }
				if(mFullPathToRootAreaExcludingSelf == null)
					mFullPathToRootAreaExcludingSelf = parent.getName();
				else
					mFullPathToRootAreaExcludingSelf = parent.getName() + ", " + mFullPathToRootAreaExcludingSelf;
				parent = parent.getParent();
			}
			// With no qualifying ancestor the empty string is cached; from Zone in the chain above
			// the result is "Floor, Room".
			if(mFullPathToRootAreaExcludingSelf == null)
				mFullPathToRootAreaExcludingSelf = "";
		}
		return mFullPathToRootAreaExcludingSelf;
	}

	@Override
	public String toString() {
		if(getName() != null)
			return getName();

		return super.toString();
	}
}
