/*
 * A list of domain objects that re-sorts itself after each successful add and after addAll. It
 * orders either by name, ignoring case, or by sort order with name breaking ties, and a system
 * setting read at every sort picks which. addButDoNotSort appends without reordering, so the list
 * stays unsorted until the next add or addAll.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.helper.SystemHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class DradalorDOList<T extends DradalorDomainObject> extends ArrayList<T> {
	private static final long serialVersionUID = 99272978626337703L;

	public DradalorDOList(int initialCapacity) {
		super(initialCapacity);
	}

	public DradalorDOList() {
		super();
	}

	@Override
	public boolean add(T object) {
		if(super.add(object))
		{
			if(SystemHelper.sortAlphabetically())
				Collections.sort(this, new DradalorDOSort());
			else
				Collections.sort(this, new DradalorDOSortBySortOrder());
			return true;
		}
		return false;
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		// Elements go in through super.add so the list is sorted once at the end rather than once
		// per element; returns true even for an empty collection.
		for(T container : collection)
		{
			super.add(container);
		}
		if(SystemHelper.sortAlphabetically())
			Collections.sort(this, new DradalorDOSort());
		else
			Collections.sort(this, new DradalorDOSortBySortOrder());
		return true;
	}

	public void addButDoNotSort(T object)
	{
		super.add(object);
	}

	private class DradalorDOSortBySortOrder implements Comparator<DradalorDomainObject>
	{
		@Override
		public int compare(DradalorDomainObject lhs, DradalorDomainObject rhs)
		{
			if(lhs.getSortOrder() == rhs.getSortOrder())
				return lhs.getName().compareTo(rhs.getName());
			return (lhs.getSortOrder() - rhs.getSortOrder());
		}

	}
	private class DradalorDOSort implements Comparator<DradalorDomainObject>
	{
		@Override
		public int compare(DradalorDomainObject lhs, DradalorDomainObject rhs)
		{
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}

	}
}
