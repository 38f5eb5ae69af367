/*
 * Groups the speakers and favorites of one household under its parent SonosService. Both child
 * lists stay null until their setters run, and each setter sorts the given list by name, ignoring
 * case, before keeping it, so the getters return name-ordered lists.
 */
package com.dradalor.model.sonos;

import com.dradalor.model.DradalorDomainObjectBase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SonosHousehold extends DradalorDomainObjectBase {

	protected List<SonosSpeaker> mChildSpeakers;
	protected List<SonosFavorite> mChildFavorites;	
	protected SonosService mParentService;
	
	public SonosHousehold(String name, String href, SonosService parentService) {
		super(name,href);
		mParentService = parentService;
	}

	public SonosService getParentService() {
		return mParentService;
	}

	public void setParentService(SonosService parentService) {
		mParentService = parentService;
	}

	public List<SonosSpeaker> getChildSpeakers() {
		return mChildSpeakers;
	}

	public void setChildSpeakers(List<SonosSpeaker> childSpeakers) {
		// Sorts the caller's own list, not a copy, so the caller sees the new order; for example
		// Kitchen, bath, Attic becomes Attic, bath, Kitchen. A null list or a null name throws
		// NullPointerException.
		Collections.sort(childSpeakers, new Comparator<SonosSpeaker>() {
			@Override
			public int compare(SonosSpeaker s1, SonosSpeaker s2) {
				return s1.getName().compareToIgnoreCase(s2.getName());
			}
	    });
		mChildSpeakers = childSpeakers;
	}

	public List<SonosFavorite> getChildFavorites() {
		return mChildFavorites;
	}

	public void setChildFavorites(List<SonosFavorite> childFavorites) {
		
		// Same in-place, case-insensitive name sort as the speaker setter, with the same effect on
		// the caller's list.
		Collections.sort(childFavorites, new Comparator<SonosFavorite>() {
			@Override
			public int compare(SonosFavorite f1, SonosFavorite f2) {
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
	    });
		
		mChildFavorites = childFavorites;
	}

}
