package com.draradex.locationengine.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Collection utility methods.
 */
public final class CollectionUtil
{
	/**
	 * Add the given item to the collection if it is not already added (by identity).
	 * @param collection A collection.
	 * @param item The item to add.
	 * @return True if added; otherwise false.
	 */
	public static <T> boolean addIfAbsent(final Collection<T> collection,
		final T item)
	{
		// iterate through collection
		for (final T collect : collection)
		{
			// present?
			if (item == collect)
			{
				// already present
				return false;
			}
		}

		// add item
		collection.add(item);

		// added
		return true;
	}

	/**
	 * Remove an item from the collection if found (by identity).
	 * @param collection A collection.
	 * @param item The item to remove.
	 * @return True if removed; otherwise false.
	 */
	public static <T> boolean removeByIdentity(final Collection<T> collection,
		final T item)
	{
		// iterate through items
		for (final Iterator<T>i = collection.iterator(); i.hasNext();)
		{
			// Matched by reference, not equals(), so an equal but distinct object is left in
			// place.
			final T t = i.next();

			// same object?
			if (item == t)
			{
				// remove item
				i.remove();

				// removed
				return true;
			}
		}

		// not removed because not found
		return false;
	}
}
