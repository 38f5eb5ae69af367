/*
 * Controls a motor output over the Telnet link with #OUTPUT commands built from the helper's
 * integration ID plus an action suffix. Raise, lower and stop send a command only when demo mode
 * is off, the helper allows commands and it has a zone. Even when nothing is sent, each one
 * records its action number 2, 3 or 4 through updateZoneLevel. A level query asks for action 1. In
 * demo mode it instead feeds the reply "1,4" to handleZoneUpdate.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSMotorZoneControlStrategy implements MotorZoneControlStrategy{

	/**
	 * Each suffix carries its own leading comma and goes after the integration ID, so ID 12 with
	 * the raise suffix gives "#OUTPUT,12,2".
	 */
	private static final String RAISE_MOTOR_TELNET_COMMAND = ",2";
	private static final String LOWER_MOTOR_TELNET_COMMAND = ",3";
	private static final String STOP_MOTOR_TELNET_COMMAND = ",4";


	private QSMotorZoneControlStrategy() {
	}

	public static QSMotorZoneControlStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
    public void raise(MotorZoneControlHelper motorZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode() && motorZoneControlHelper.shouldSendProcCommands()) {
			if (motorZoneControlHelper.getZone() != null) {
				motorZoneControlHelper.setWasZoneUsed(true);
				TelnetManager.getInstance().sendCommands("#OUTPUT," +motorZoneControlHelper.getIntegrationId() + RAISE_MOTOR_TELNET_COMMAND);
			}
		}
		// This runs on every path, including demo mode and suppressed sends, and stores the action
		// number 2 as the zone level.
		motorZoneControlHelper.updateZoneLevel(2);
	}

	@Override
    public void lower(MotorZoneControlHelper motorZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode() && motorZoneControlHelper.shouldSendProcCommands()) {
			if (motorZoneControlHelper.getZone() != null) {
				motorZoneControlHelper.setWasZoneUsed(true);
				TelnetManager.getInstance().sendCommands("#OUTPUT," +motorZoneControlHelper.getIntegrationId() + LOWER_MOTOR_TELNET_COMMAND);
			}
		}
		// Stores the action number 3 whether or not a command was sent.
		motorZoneControlHelper.updateZoneLevel(3);
	}

	@Override
    public void stop(MotorZoneControlHelper motorZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode() && motorZoneControlHelper.shouldSendProcCommands()) {
			if (motorZoneControlHelper.getZone() != null) {
				motorZoneControlHelper.setWasZoneUsed(true);
				TelnetManager.getInstance().sendCommands("#OUTPUT," +motorZoneControlHelper.getIntegrationId() + STOP_MOTOR_TELNET_COMMAND);
			}
		}
		// Stores the action number 4 whether or not a command was sent.
		motorZoneControlHelper.updateZoneLevel(4);
	}

	@Override
    public void zoneLevelQuery(MotorZoneControlHelper motorZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			// Unlike raise, lower and stop, the query is sent without checking
			// shouldSendProcCommands or the zone.
			TelnetManager.getInstance().sendCommands("?OUTPUT," +motorZoneControlHelper.getIntegrationId() + ",1");
		} else {
			Message msg = new Message();
			msg.obj = "1,4";
			handleZoneUpdate(motorZoneControlHelper, msg);
		}
	}

	@Override
	public void handleZoneUpdate(MotorZoneControlHelper motorZoneControlHelper, Message msg) {

	}

	public static class SingletonHolder {
		private static final QSMotorZoneControlStrategy INSTANCE = new QSMotorZoneControlStrategy();
	}

}
