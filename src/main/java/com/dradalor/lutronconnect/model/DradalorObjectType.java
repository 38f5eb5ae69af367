/*
 * Lists the kinds of domain object, each with a fixed integer code, and maps a code back to its
 * constant.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.DradalorSparseArray;

public enum DradalorObjectType {

	Action(0),
	Area(1),
	Button(2),
	Device(3),
	DeviceGroup(4),
	LED(5),
	Project(6),
	Zone(7),
	ShadeGroup(8),
	Unknown(9),
	HVAC(10),
	TimeClock(11),
	GreenMode(12),
	GreenModeStep(13),
	WeeklyTimeClockEvent(14),
	HolidayTimeClockEvent(15),
	Scene(16),
	HVACEvent(17),
	HVACSchedule(18),
	Preset(19),
	PresetAssignment(20);

	private final int val;
	DradalorObjectType(int value) {
		this.val = value;
	}
	public int getValue() {
		return this.val;
	}

	private static final DradalorSparseArray<DradalorObjectType> values = new DradalorSparseArray<DradalorObjectType>();
	static {
		for (DradalorObjectType value:values()) {
			values.put(value.getValue(), value);
		}

	}

	/**
	 * Reads the table above; for example 7 yields Zone.
	 */
	public static DradalorObjectType getDradalorObjectType(int intType) {
		return values.get(intType);
	}
}
