/*
 * Wraps a cloud-connected NetThermostat as an HVAC in the project model, copying its set-point
 * limits, supported modes, ids and live state into the inherited fields. The constructor runs the
 * full sync, which ends by calling the runtime sync; the runtime sync can also be called alone to
 * refresh live values. Every temperature is stored in Fahrenheit, with Celsius thermostats
 * converted on the way in, and the delta-violation overrides convert back for those thermostats.
 * Static methods translate mode enums both ways between the thermostat library and HVACHelper.
 * Area links are written and removed per leaf area through CloudHVACAreaMapDao.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.CloudHVACAreaMapDao;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.NetThermostatHelper;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostat;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.thermostat.model.Temperature;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class CloudHVAC extends HVAC
{
	/**
	 * The thermostat's uid; getCloudHVACByID, isNest and the area mappings all key on it.
	 */
	private String	mCloudHVACID;

	/**
	 * The name comes from the thermostat, and the full sync then fills limits, modes, ids and
	 * current state, so the object is populated as soon as it is built.
	 */
	public CloudHVAC(DradalorDomainObject parent, NetThermostat thermostat)
	{
		super(parent, thermostat.getName());
		setIsCloudHVAC(true);
		syncNetThermostatToCloudHVAC(thermostat);
	}

	public void syncNetThermostatToCloudHVAC(NetThermostat thermostat)
	{
		Temperature maxHeat, maxCool, minHeat, minCool;

		// Units code 1 means the thermostat reports in F; 2 means its values were converted from
		// Celsius, which the delta-violation overrides check.
		if (thermostat.getTempUnit() == Temperature.TempUnit.F)
		{
			setTemperatureUnits(1);

			maxHeat = thermostat.getMaxHeatSetpoint();
			maxCool = thermostat.getMaxCoolSetpoint();
			minHeat = thermostat.getMinHeatSetpoint();
			minCool = thermostat.getMinCoolSetpoint();
		}
		else
		{
			// cloud hvacs store their temperatures in degrees F
			setTemperatureUnits(2);
			maxHeat = getUnitInF(thermostat.getMaxHeatSetpoint());
			maxCool = getUnitInF(thermostat.getMaxCoolSetpoint());
			minHeat = getUnitInF(thermostat.getMinHeatSetpoint());
			minCool = getUnitInF(thermostat.getMinCoolSetpoint());
		}

		// Each limit is read back in F after the branch, so the stored limits share one unit
		// whatever the thermostat uses.
		setMaxHeatSet(maxHeat.getInUnit(Temperature.TempUnit.F));
		setMaxCoolSet(maxCool.getInUnit(Temperature.TempUnit.F));
		setMinHeatSet(minHeat.getInUnit(Temperature.TempUnit.F));
		setMinCoolSet(minCool.getInUnit(Temperature.TempUnit.F));

		// The delta is copied without conversion, so it stays in the thermostat's own unit; this
		// is why the delta-violation overrides turn F values back to C before comparing.
		setHeatCoolDelta(thermostat.getHeatCoolDelta());
		AppLog.d("Set max heat: " + getMaxHeatSet() + " min heat: " + getMinHeatSet());
		AppLog.d("Set max cool: " + getMaxCoolSet() + " min cool: " + getMinCoolSet());
		AppLog.d("Setting heat cool delta to " + getHeatCoolDelta());

		// Each supported list may be null, in which case no modes of that kind are added.
		if (thermostat.getSupportedOperatingModes() != null)
		{
			for (NetThermostat.HvacOperatingMode mode : thermostat.getSupportedOperatingModes())
			{
				addAvailableOperatingMode(getOperatingMode(mode));
			}
		}

		if (thermostat.getSupportedFanModes() != null)
		{
			for (NetThermostat.FanMode mode : thermostat.getSupportedFanModes())
			{
				addAvailableFanMode(getFanMode(mode));
			}
		}

		if (thermostat.getSupportedAwayModes() != null)
		{
			for (NetThermostat.AwayMode mode : thermostat.getSupportedAwayModes())
			{
				addAvailableNestAwayMode(getAwayMode(mode));
			}
		}

		// The misc mode list is rebuilt on each sync and replaces the old one; only a
		// Honeywell-type service adds schedule on/off, and no misc modes are offered when no
		// service is found for the uid.
		List<HVACHelper.MiscMode> miscModes = new ArrayList<>();
		NetThermostatService netThermostatService = NetThermostatHelper.getThermostatServiceForThermostat(thermostat.getUid());
		if (netThermostatService != null)
		{
			if (netThermostatService.getServiceType() == NetThermostatManager.NetThermostatServiceType.Honeywell)
			{
				miscModes.add(HVACHelper.MiscMode.SCHEDULE_ON_OFF);
			}
		}
		setAvailableMiscModes(miscModes);
		// The thermostat uid serves as both the cloud id and the UUID.
		setCloudHVACID(thermostat.getUid());
		setUUID(thermostat.getUid());

		// Runtime values are synced last, after ids and limits are in place.
		syncNetThermostatRuntimePropsToCloudHVAC(thermostat);
	}

	/**
	 * Copies live values, converting each temperature to F the same way as the limits. A missing
	 * cool set point becomes Integer.MAX_VALUE and a missing heat set point Integer.MIN_VALUE,
	 * outside any real range; a missing operating, fan or away mode leaves the previous value
	 * untouched.
	 */
	public void syncNetThermostatRuntimePropsToCloudHVAC(NetThermostat thermostat)
	{
		// Only the NORMAL error status counts as alive.
		setIsAlive(thermostat.getErrorStatus() == NetThermostat.ErrorStatus.NORMAL);

		if (thermostat.getCurrentTemperature() != null)
		{
			Temperature temp = (thermostat.getTempUnit() == Temperature.TempUnit.F) ? thermostat.getCurrentTemperature() : getUnitInF(thermostat.getCurrentTemperature());
			mCurrentState.setCurrentTemperature(temp.getInUnit(Temperature.TempUnit.F));	
		}

		if (thermostat.getCurrentCoolSetpoint() != null)
		{
			Temperature temp = (thermostat.getTempUnit() == Temperature.TempUnit.F) ? thermostat.getCurrentCoolSetpoint() : getUnitInF(thermostat.getCurrentCoolSetpoint());
			mCurrentState.setCoolSetPoint(temp.getInUnit(Temperature.TempUnit.F), false);
		}
		else
		{
			mCurrentState.setCoolSetPoint(Integer.MAX_VALUE, false);
		}

		if (thermostat.getCurrentHeatSetpoint() != null)
		{
			Temperature temp = (thermostat.getTempUnit() == Temperature.TempUnit.F) ? thermostat.getCurrentHeatSetpoint() : getUnitInF(thermostat.getCurrentHeatSetpoint());
			mCurrentState.setHeatSetPoint(temp.getInUnit(Temperature.TempUnit.F), false);
		}
		else
		{
			mCurrentState.setHeatSetPoint(Integer.MIN_VALUE, false);
		}

		if (thermostat.getCurrentOperatingMode() != null)
		{
			mCurrentState.setMode(getOperatingMode(thermostat.getCurrentOperatingMode()));
		}

		if (thermostat.getCurrentFanMode() != null)
		{
			mCurrentState.setFanMode(getFanMode(thermostat.getCurrentFanMode()));
		}

		if (thermostat.getCurrentAwayMode() != null)
		{
			mCurrentState.setNestAwayMode(getAwayMode(thermostat.getCurrentAwayMode()));
		}

		// A missing schedule status stores 0, which getScheduleMode(int) maps back to NONE.
		if (thermostat.getScheduleStatus() != null)
		{
			mCurrentState.setScheduleMode(getScheduleMode(thermostat.getScheduleStatus()));
		}
		else
		{
			mCurrentState.setScheduleMode(0);
		}

		if (thermostat.getEcoModeHeatSetpoint() != null)
		{
			Temperature temp = (thermostat.getTempUnit() == Temperature.TempUnit.F) ? thermostat.getEcoModeHeatSetpoint() : getUnitInF(thermostat.getEcoModeHeatSetpoint());
			mCurrentState.setEcoHeatSetPoint(temp.getInUnit(Temperature.TempUnit.F), false);
		}
		else
		{
			mCurrentState.setEcoHeatSetPoint(Integer.MIN_VALUE, false);
		}

		if (thermostat.getEcoModeCoolSetpoint() != null)
		{
			Temperature temp = (thermostat.getTempUnit() == Temperature.TempUnit.F) ? thermostat.getEcoModeCoolSetpoint() : getUnitInF(thermostat.getEcoModeCoolSetpoint());
			mCurrentState.setEcoCoolSetPoint(temp.getInUnit(Temperature.TempUnit.F), false);
		}
		else
		{
			mCurrentState.setEcoCoolSetPoint(Integer.MAX_VALUE, false);
		}

		// ArrayUtils.contains returns false for a null array, so a thermostat with no
		// supported-mode list reports neither heat nor cool support.
		NetThermostat.HvacOperatingMode[] modeArray = thermostat.getSupportedOperatingModes();
		if (ArrayUtils.contains(modeArray, NetThermostat.HvacOperatingMode.HEAT))
		{
			mCurrentState.setHeatSupport(1.0);
		}
		else
		{
			mCurrentState.setHeatSupport(0.0);
		}

		if (ArrayUtils.contains(modeArray, NetThermostat.HvacOperatingMode.COOL))
		{
			mCurrentState.setCoolSupport(1.0);
		}
		else
		{
			mCurrentState.setCoolSupport(0.0);
		}

		// This flag codes F as 0.0 and anything else as 1.0, unlike the 1/2 coding passed to
		// setTemperatureUnits.
		if (thermostat.getTempUnit() == Temperature.TempUnit.F)
		{
			mCurrentState.setTemperatureUnit(0.0);
		}
		else
		{
			mCurrentState.setTemperatureUnit(1.0);
		}
	}

	/**
	 * ON maps to 1 and OFF to 2; any other status, such as NONE or UNKNOWN, becomes 0.
	 */
	private static int getScheduleMode(NetThermostat.ScheduleStatus mode)
	{
		switch (mode)
		{
			case ON:
				return 1;
			case OFF:
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * Maps a schedule mode value to the thermostat's schedule status.
	 * @param mode schedule mode value
	 * @return NetThermostat.ScheduleStatus
	 */
	public static NetThermostat.ScheduleStatus getScheduleMode(int mode)
	{
		switch (mode)
		{
			case 0:
				return NetThermostat.ScheduleStatus.NONE;
			// Both 1 and 3 read as ON, so a 3 does not survive a round trip: ON maps back to 1.
			case 1:
			case 3:
				return NetThermostat.ScheduleStatus.ON;
			case 2:
				return NetThermostat.ScheduleStatus.OFF;
			default:
				return NetThermostat.ScheduleStatus.UNKNOWN;
		}
	}

	/**
	 * Each listed cloud mode maps to the helper mode of the same meaning; any other value becomes
	 * invalid.
	 */
	private static HVACHelper.HvacOperatingMode getOperatingMode(NetThermostat.HvacOperatingMode opMode)
	{
		switch (opMode)
		{
			case HEATCOOL:
				return HVACHelper.HvacOperatingMode.HEAT_COOL;
			case AUTO:
				return HVACHelper.HvacOperatingMode.AUTO;
			case HEAT:
				return HVACHelper.HvacOperatingMode.HEAT;
			case COOL:
				return HVACHelper.HvacOperatingMode.COOL;
			case EM_HEAT:
				return HVACHelper.HvacOperatingMode.EM_HEAT;
			case OFF:
				return HVACHelper.HvacOperatingMode.OFF;
			case DRY:
				return HVACHelper.HvacOperatingMode.DRY;
			case FAN:
				return HVACHelper.HvacOperatingMode.FAN;
			case ECO:
				return HVACHelper.HvacOperatingMode.ECO;
			default:
				return HVACHelper.HvacOperatingMode.invalid;
		}
	}

	/**
	 * Inverse of the private overload; any helper mode not listed, such as invalid, becomes
	 * UNKNOWN.
	 */
	public static NetThermostat.HvacOperatingMode getOperatingMode(HVACHelper.HvacOperatingMode opMode)
	{
		switch (opMode)
		{
			case HEAT_COOL:
				return NetThermostat.HvacOperatingMode.HEATCOOL;
			case AUTO:
				return NetThermostat.HvacOperatingMode.AUTO;
			case HEAT:
				return NetThermostat.HvacOperatingMode.HEAT;
			case COOL:
				return NetThermostat.HvacOperatingMode.COOL;
			case EM_HEAT:
				return NetThermostat.HvacOperatingMode.EM_HEAT;
			case OFF:
				return NetThermostat.HvacOperatingMode.OFF;
			case DRY:
				return NetThermostat.HvacOperatingMode.DRY;
			case FAN:
				return NetThermostat.HvacOperatingMode.FAN;
			case ECO:
				return NetThermostat.HvacOperatingMode.ECO;
			default:
				return NetThermostat.HvacOperatingMode.UNKNOWN;
		}
	}

	/**
	 * SCHEDULE collapses into AUTO, so a thermostat that reported SCHEDULE gets AUTO back from the
	 * reverse mapping.
	 */
	private static HVACHelper.FanMode getFanMode(NetThermostat.FanMode fanMode)
	{
		switch (fanMode)
		{
			case AUTO:
			case SCHEDULE:
				return HVACHelper.FanMode.AUTO;
			case STOP:
				return HVACHelper.FanMode.STOP;
			case ON:
				return HVACHelper.FanMode.ON;
			case START:
				return HVACHelper.FanMode.START;
			case HIGH:
				return HVACHelper.FanMode.HIGH;
			case MEDIUM:
				return HVACHelper.FanMode.MEDIUM;
			case LOW:
				return HVACHelper.FanMode.LOW;
			case CYCLE:
				return HVACHelper.FanMode.CYCLE;
			case TOP:
				return HVACHelper.FanMode.TOP;
			default:
				return HVACHelper.FanMode.invalid;

		}

	}

	/**
	 * Inverse of the private overload for every listed mode, except that SCHEDULE is never
	 * produced.
	 */
	public static NetThermostat.FanMode getFanMode(HVACHelper.FanMode fanMode)
	{
		switch (fanMode)
		{
			case AUTO:
				return NetThermostat.FanMode.AUTO;
			case ON:
				return NetThermostat.FanMode.ON;
			case HIGH:
				return NetThermostat.FanMode.HIGH;
			case MEDIUM:
				return NetThermostat.FanMode.MEDIUM;
			case LOW:
				return NetThermostat.FanMode.LOW;
			case CYCLE:
				return NetThermostat.FanMode.CYCLE;
			case TOP:
				return NetThermostat.FanMode.TOP;
			case START:
				return NetThermostat.FanMode.START;
			case STOP:
				return NetThermostat.FanMode.STOP;
			default:
				return NetThermostat.FanMode.UNKNOWN;

		}
	}

	/**
	 * Only HOME, AWAY and AUTO_AWAY have cloud counterparts; any other helper value becomes NONE.
	 */
	public static NetThermostat.AwayMode getAwayMode(HVACHelper.NestAwayMode mode)
	{
		switch (mode)
		{
			case HOME:
				return NetThermostat.AwayMode.HOME;
			case AWAY:
				return NetThermostat.AwayMode.AWAY;
			case AUTO_AWAY:
				return NetThermostat.AwayMode.AUTOAWAY;
			default:
				return NetThermostat.AwayMode.NONE;
		}
	}

	/**
	 * Inverse of the public overload; any other cloud value becomes NONE.
	 */
	private static HVACHelper.NestAwayMode getAwayMode(NetThermostat.AwayMode mode)
	{
		switch (mode)
		{
			case HOME:
				return HVACHelper.NestAwayMode.HOME;
			case AWAY:
				return HVACHelper.NestAwayMode.AWAY;
			case AUTOAWAY:
				return HVACHelper.NestAwayMode.AUTO_AWAY;
			default:
				return HVACHelper.NestAwayMode.NONE;
		}
	}

	/**
	 * The id comes from ProjectManager rather than from the thermostat.
	 */
	public void syncIntegrationID()
	{
		// use a dummy integration id
		setIntegrationId(ProjectManager.getNextDummyIntegrationID()); 
	}

	public String getCloudHVACID()
	{
		return mCloudHVACID;
	}

	private void setCloudHVACID(String cloudHVACID)
	{
		mCloudHVACID = cloudHVACID;
	}

	// converts a Celsius temperature into degrees F
	private static Temperature getUnitInF(Temperature celsius)
	{
		// Example: 20 C gives 20 * 9 / 5 + 32 = 68 F; the math is done in double, so 21.5 C gives
		// 70.7 F.
		double fahrenheit = celsius.getInUnit(Temperature.TempUnit.C) * 9 / 5 + 32;
		return new Temperature(Temperature.TempUnit.F, fahrenheit);
	}

	/**
	 * Scans the default project's HVAC list in order and returns the first cloud HVAC whose id
	 * matches, or null when none does; the cast relies on the isCloudHVAC flag that the
	 * constructor sets.
	 */
	public static CloudHVAC getCloudHVACByID(String cloudHVACID)
	{
		Project mainProject = ProjectManager.getInstance().getDefaultProject();
		List<HVAC> HVACs = mainProject.getHvacs();

		for (HVAC hvac : HVACs)
		{
			if (hvac.isCloudHVAC())
			{
				CloudHVAC cloudHVAC = (CloudHVAC) hvac;
				if (cloudHVAC.getCloudHVACID().equals(cloudHVACID))
				{
					return cloudHVAC;
				}
			}

		}

		return null;
	}

	/**
	 * Returns false when no cloud id is set or no service is found for it, and true only for a
	 * Nest-type service.
	 */
	public boolean isNest()
	{
		String cloudHVACID = this.getCloudHVACID();
		if (cloudHVACID == null)
		{
			return false;
		}

		NetThermostatService netThermostatService = NetThermostatHelper.getThermostatServiceForThermostat(this.getCloudHVACID());
		return netThermostatService != null && netThermostatService.getServiceType() == NetThermostatManager.NetThermostatServiceType.Nest;
	}

	@Override
	public boolean isCoolTempDeltaViolation(double newHeatTemp, double coolTemp)
	{

		// values are stored in F; convert back for Celsius thermostats
		if (this.getTemperatureUnits() == 2)
		{
			newHeatTemp = Temperature.convertFtoC(newHeatTemp, true);
			coolTemp = Temperature.convertFtoC(coolTemp, true);
		}

		// The parent check then compares in the thermostat's own unit, matching the delta stored
		// unconverted during sync.
		return super.isCoolTempDeltaViolation(newHeatTemp, coolTemp);

	}

	@Override
	public boolean isHeatTempDeltaViolation(double newCoolTemp, double heatTemp)
	{

		// values are stored in F; convert back for Celsius thermostats
		if (this.getTemperatureUnits() == 2)
		{
			newCoolTemp = Temperature.convertFtoC(newCoolTemp, true);
			heatTemp = Temperature.convertFtoC(heatTemp, true);
		}

		// Same conversion as the cool check, applied to the new cool and current heat values.
		return super.isHeatTempDeltaViolation(newCoolTemp, heatTemp);


	}

	/**
	 * Walks the area tree depth first and stores one map per leaf area, keyed by its integration
	 * id and this cloud id; inner areas get no map of their own.
	 */
	public void addCloudHVACAreaMapping(Area area)
	{
		if (area.isLeaf())
		{
			CloudHVACAreaMap map = new CloudHVACAreaMap(area.getIntegrationId(), this.getCloudHVACID());
			CloudHVACAreaMapDao.insert(map);
		}
		else
		{
			for (Area subarea : area.getAreas())
			{
				addCloudHVACAreaMapping(subarea);
			}
		}
	}

	/**
	 * Mirrors addCloudHVACAreaMapping, passing a freshly built map for each leaf to the DAO for
	 * removal; that map carries no row id.
	 */
	public void removeCloudHVACAreaMapping(Area area)
	{
		if (area.isLeaf())
		{
			CloudHVACAreaMap userAreaMap = new CloudHVACAreaMap(area.getIntegrationId(), this.getCloudHVACID());
			CloudHVACAreaMapDao.remove(userAreaMap);
		}
		else
		{
			for (Area subarea : area.getAreas())
			{
				removeCloudHVACAreaMapping(subarea);
			}
		}
	}

}
