package com.dradalor.lutronconnect.communication;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.Zone;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is helper class for shade group and its shades. Class for tracking Status of a specific Shade Group. It is
 * responsible for checking if all individual status of the shades within the shade group is received and responds with a
 * shade group status with a collective status of its shades.
 */
public class ShadeGroupStatusHelper {

	private static final String LOGGER_TAG = ShadeGroupStatusHelper.class.getSimpleName();
	private final ShadeGroup mShadeGroup;
	private final Hashtable<Integer, DeviceStatusUpdateEvent> mShadeStatuses;
	/**
	 * Integration IDs of the group's shades; shades sharing an ID count once.
	 */
	private final Set<Integer> mShadeIds;

	/**
	 * Constructs the helper to track the statuses for each shade zone in the shade group
	 * @param shadeGroup, This object track its corresponding shade zones statuses.
	 */
	public ShadeGroupStatusHelper(ShadeGroup shadeGroup) {
		mShadeGroup = shadeGroup;
		List<ShadeZone> shades = shadeGroup.getShades();
		mShadeStatuses = new Hashtable<Integer, DeviceStatusUpdateEvent>(shades.size());
		mShadeIds = new HashSet<Integer>();

		for (Zone shade : shades) {
			mShadeIds.add(shade.getIntegrationId());
		}
	}

	/**
	 * Returns null until every shade in the group has reported. A repeated report from one shade
	 * overwrites its entry rather than counting twice. Once every shade has reported, each later
	 * report from the group yields a fresh group status built from each shade's latest event. An
	 * empty group always returns null.
	 */
	public DeviceStatusUpdateEvent getDeviceStatus(DeviceStatusUpdateEvent deviceStatusUpdateEvent) {
		if (mShadeIds.contains(deviceStatusUpdateEvent.getIntegrationId())) {
			// This is a shade status from our group
			mShadeStatuses.put(deviceStatusUpdateEvent.getIntegrationId(), deviceStatusUpdateEvent);

			// Check if we've received the statuses of all the shades, and act accordingly
			if (mShadeStatuses.size() == mShadeIds.size()) {
				AppLog.i(LOGGER_TAG, "getDeviceStatus():Received all shades' status responses, creating the status of its Shade Group with ID=" + mShadeGroup.getIntegrationId());
				return getShadeGroupBatteryStatus(mShadeGroup, mShadeStatuses.values());
			}
		}
		return null;
	}

	/***
	 * This function collectively determines the Shade Group status based on the all its shades. The LOW battery status
	 * takes precedence, followed by NOT_FOUND and then UNKNOWN.
	 *
	 * @param shadeGroup,
	 *            The Shade Group in recording status update
	 * @param deviceStatusUpdateEvents,
	 *            All collected shade zones status updates from the shade group
	 * @return a status event recording the shade group status
	 */
	private DeviceStatusUpdateEvent getShadeGroupBatteryStatus(ShadeGroup shadeGroup,
															   Collection<DeviceStatusUpdateEvent> deviceStatusUpdateEvents) {
		Iterator<DeviceStatusUpdateEvent> statusIterator = deviceStatusUpdateEvents.iterator();

		// Never empty here, because getDeviceStatus calls this only after storing at least one
		// status.
		DeviceStatusUpdateEvent deviceStatusUpdateEvent = statusIterator.next();
		// Stops scanning as soon as a LOW status is held, since nothing outranks it.
		while (statusIterator.hasNext() && deviceStatusUpdateEvent.getStatus() != DeviceStatusCommandConstants.DeviceStatus.LOW) {
			DeviceStatusUpdateEvent nextEvent = statusIterator.next();
			switch (nextEvent.getStatus()) {
				case LOW:
					deviceStatusUpdateEvent = nextEvent;
					break;
				case NOT_FOUND:
					if (deviceStatusUpdateEvent.getStatus() != DeviceStatusCommandConstants.DeviceStatus.LOW) {
						deviceStatusUpdateEvent = nextEvent;
					}
					break;
				case UNKNOWN:
					// UNKNOWN replaces anything but NOT_FOUND (LOW has already ended the loop), so
					// it also outranks statuses this switch does not list. For example, NOT_FOUND
					// then UNKNOWN gives NOT_FOUND, and an unlisted status then UNKNOWN gives
					// UNKNOWN. Hashtable order is unspecified, so among equal statuses the
					// timestamp may come from any of those shades.
					if (deviceStatusUpdateEvent.getStatus() != DeviceStatusCommandConstants.DeviceStatus.NOT_FOUND) {
						deviceStatusUpdateEvent = nextEvent;
					}
					break;
			}
		}

		// The group event takes its status and timestamp from the chosen shade but reports an
		// UNKNOWN power type.
		return new DeviceStatusUpdateEvent(shadeGroup.getIntegrationId(), shadeGroup.getUniqueId(), DeviceStatusCommandConstants.PowerTypeOfDevice.UNKNOWN,
				deviceStatusUpdateEvent.getStatus(), deviceStatusUpdateEvent.getStatusTimeStamp());
	}
}
