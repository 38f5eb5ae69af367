package com.dradalor.lutronconnect.model;

import java.util.ArrayList;

/**
 * - List of Processor Discovery Data Objects. This list should not have duplicates.
 * - It overrides the add API to ensure that unique objects are only added to the list.
 */
public class ProcessorDiscoveryDataList extends ArrayList<ProcessorDiscoveryData> {
		private static final long serialVersionUID = -3395951251771935138L;

		public ProcessorDiscoveryDataList() {}
		
		@Override
		public boolean add (ProcessorDiscoveryData element) {

			// A record counts as a duplicate only when both its MAC and its IP address match. A
			// null MAC or IP on either side throws NullPointerException. Only this add is checked,
			// so other ways of adding to the list can still let duplicates in.
			for (ProcessorDiscoveryData currentObject : this) {
				if (currentObject.getMacAddress().compareTo(element.getMacAddress()) == 0 &&
							currentObject.getIpAddress().compareTo(element.getIpAddress()) == 0) {
					return false;
				}
			}

			return super.add(element);
		}

}
