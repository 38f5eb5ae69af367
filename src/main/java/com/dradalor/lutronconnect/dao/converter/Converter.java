/*
 * Holds greenDAO PropertyConverter implementations that turn entity fields into column values and
 * back. Enums are stored as integers, either by ordinal or by a value the enum defines for itself.
 * Lists and day flags are stored as comma-separated strings that end with a trailing comma. Every
 * converter here maps null to null in both directions. Each pair of methods must stay symmetric,
 * so that a value written by convertToDatabaseValue is read back unchanged by
 * convertToEntityProperty.
 */
package com.dradalor.lutronconnect.dao.converter;

import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.RaiseLowerTypeEnum;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.ShadeGroupType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.joda.time.DateTime;

/**
 * A utility class containing subclasses for converting database values from primitive types to
 * java objects.
 */
@SuppressWarnings("WeakerAccess") // Public methods used in auto-generated classes
public class Converter {

    /**
     * The private constructor keeps the outer class from being instantiated; only the nested
     * converters are used.
     */
    private Converter() {

    }

    /**
     * Stores the days that are true as their ordinals joined by commas; false days are left out
     * rather than written.
     */
    public static class DaysOfTheWeekConverter implements
        PropertyConverter<Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean>, String> {

        @Override
        public Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> convertToEntityProperty(String pieces) {
            if (pieces == null) {
                return null;
            }

            // All seven days are seeded false first, so any day the string does not name reads
            // back as false and is still present as a key.
            Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> daysOfTheWeekMap = new HashMap<>();
            daysOfTheWeekMap.put(DradalorConstant.DAYS_OF_THE_WEEK.Monday, false);
            daysOfTheWeekMap.put(DradalorConstant.DAYS_OF_THE_WEEK.Tuesday, false);
            daysOfTheWeekMap.put(DradalorConstant.DAYS_OF_THE_WEEK.Wednesday, false);
            daysOfTheWeekMap.put(DradalorConstant.DAYS_OF_THE_WEEK.Thursday, false);
            daysOfTheWeekMap.put(DradalorConstant.DAYS_OF_THE_WEEK.Friday, false);
            daysOfTheWeekMap.put(DradalorConstant.DAYS_OF_THE_WEEK.Saturday, false);
            daysOfTheWeekMap.put(DradalorConstant.DAYS_OF_THE_WEEK.Sunday, false);

            // String.split drops trailing empty strings, so the trailing comma written below adds
            // no extra piece; e.g. "0,2," yields "0" and "2", which set the days at ordinals 0 and
            // 2 to true. An empty stored string yields a single empty piece, which fails to parse
            // and is logged, leaving every day false.
            for (String day : pieces.split(",")) {
                try {
                    // Each number indexes values(), so it is read as an ordinal and must lie
                    // within the enum's range. Only non-numeric pieces are caught and skipped.
                    daysOfTheWeekMap.put(DradalorConstant.DAYS_OF_THE_WEEK.values()[Integer.parseInt(day)], true);
                } catch (NumberFormatException ex) {
                    AppLog.e("DaysOfTheWeekConverter : Invalid value received for day of the week - " + day);
                }
            }
            return daysOfTheWeekMap;
        }

        @Override
        public String convertToDatabaseValue(Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> aMapOfDays) {
            if (aMapOfDays == null) {
                return null;
            }

            StringBuilder builder = new StringBuilder();

            // Pieces follow the map's iteration order, which reading does not depend on. A map
            // with no true day produces an empty string, not null.
            for (DradalorConstant.DAYS_OF_THE_WEEK daysOfTheWeekKey : aMapOfDays.keySet()) {
                if (aMapOfDays.get(daysOfTheWeekKey)) {
                    builder.append(daysOfTheWeekKey.ordinal());
                    builder.append(",");
                }
            }
            return builder.toString();
        }
    }

    /**
     * This converter stores the type's own value rather than its ordinal, so it does not depend on
     * constant order. The same holds for DradalorObjectTypeConverter, ActionTypeConverter and
     * DeviceStatusConverter.
     */
    public static class AssignmentTypesConverter implements
        PropertyConverter<DradalorConstant.AssignmentTypes, Integer> {

        @Override
        public DradalorConstant.AssignmentTypes convertToEntityProperty(Integer i) {
            return i != null ? DradalorConstant.AssignmentTypes.fromValue(i) : null;
        }

        @Override
        public Integer convertToDatabaseValue(DradalorConstant.AssignmentTypes aType) {
            return aType != null ? aType.getValue() : null;
        }
    }

    /**
     * Stores the ordinal, so inserting or reordering DeviceTypes constants changes what existing
     * rows decode to; e.g. a stored 3 always reads back as values()[3].
     */
    public static class DeviceTypeConverter implements PropertyConverter<DradalorConstant.DeviceTypes, Integer> {

        @Override
        public DradalorConstant.DeviceTypes convertToEntityProperty(Integer i) {
            return i != null ? DradalorConstant.DeviceTypes.values()[i] : null;
        }

        @Override
        public Integer convertToDatabaseValue(DradalorConstant.DeviceTypes aType) {
            return aType == null ? null : aType.ordinal();
        }
    }

    /**
     * Ordinal-based like DeviceTypeConverter, so the constant order of RaiseLowerTypeEnum is part
     * of the stored format.
     */
    public static class RaiseLowerTypeConverter implements PropertyConverter<RaiseLowerTypeEnum, Integer> {

        @Override
        public RaiseLowerTypeEnum convertToEntityProperty(Integer i) {
            return i != null ? RaiseLowerTypeEnum.values()[i] : null;
        }

        @Override
        public Integer convertToDatabaseValue(RaiseLowerTypeEnum aType) {
            return aType == null ? null : aType.ordinal();
        }
    }

    /**
     * Ordinal-based; a stored number beyond the last UiTypes constant has no entry in values().
     */
    public static class UiTypesConverter implements PropertyConverter<DradalorConstant.UiTypes, Integer> {

        @Override
        public DradalorConstant.UiTypes convertToEntityProperty(Integer i) {
            return i != null ? DradalorConstant.UiTypes.values()[i] : null;
        }

        @Override
        public Integer convertToDatabaseValue(DradalorConstant.UiTypes aType) {
            return aType == null ? null : aType.ordinal();
        }
    }

    /**
     * Ordinal-based, so LoadTypes constants can be appended at the end without changing existing
     * rows, but not inserted or reordered.
     */
    public static class LoadTypesConverter implements PropertyConverter<DradalorConstant.LoadTypes, Integer> {

        @Override
        public DradalorConstant.LoadTypes convertToEntityProperty(Integer i) {
            return i != null ? DradalorConstant.LoadTypes.values()[i] : null;
        }

        @Override
        public Integer convertToDatabaseValue(DradalorConstant.LoadTypes aType) {
            return aType == null ? null : aType.ordinal();
        }
    }

    /**
     * Ordinal-based like the converters above; only the null check order differs.
     */
    public static class OffsetTypeEnumConverter implements PropertyConverter<DradalorConstant.OffsetType, Integer> {

        @Override
        public DradalorConstant.OffsetType convertToEntityProperty(Integer i) {
            return i == null ? null : DradalorConstant.OffsetType.values()[i];
        }

        @Override
        public Integer convertToDatabaseValue(DradalorConstant.OffsetType aType) {
            return aType == null ? null : aType.ordinal();
        }
    }

    /**
     * Ordinal-based, so the declaration order of VariableEvent fixes each stored number.
     */
    public static class VariableEventEnumConverter implements PropertyConverter<DradalorConstant.VariableEvent, Integer> {

        @Override
        public DradalorConstant.VariableEvent convertToEntityProperty(Integer i) {
            return i == null ? null : DradalorConstant.VariableEvent.values()[i];
        }

        @Override
        public Integer convertToDatabaseValue(DradalorConstant.VariableEvent aType) {
            return aType == null ? null : aType.ordinal();
        }
    }

    /**
     * Reading goes through getDradalorObjectType, so what an unmatched number turns into is
     * decided by that method.
     */
    public static class DradalorObjectTypeConverter implements PropertyConverter<DradalorObjectType, Integer> {

        @Override
        public DradalorObjectType convertToEntityProperty(Integer i) {
            return i != null ? DradalorObjectType.getDradalorObjectType(i) : null;
        }

        @Override
        public Integer convertToDatabaseValue(DradalorObjectType aType) {
            return aType != null ? aType.getValue() : null;
        }
    }

    /**
     * Reading goes through getActionType, so the number-to-constant mapping lives in ActionType
     * itself.
     */
    public static class ActionTypeConverter implements PropertyConverter<ActionType, Integer> {

        @Override
        public ActionType convertToEntityProperty(Integer i) {
            return i != null ? ActionType.getActionType(i) : null;
        }

        @Override
        public Integer convertToDatabaseValue(ActionType aType) {
            return aType != null ? aType.getValue() : null;
        }
    }

    /**
     * Ordinal-based, so the order of the ItemTypesEnum constants is part of the stored format.
     */
    public static class FavoriteItemTypeConverter implements PropertyConverter<ItemTypesEnum, Integer> {

        @Override
        public ItemTypesEnum convertToEntityProperty(Integer databaseValue) {
            return databaseValue != null ? ItemTypesEnum.values()[databaseValue] : null;
        }

        @Override
        public Integer convertToDatabaseValue(ItemTypesEnum entityProperty) {
            return entityProperty != null ? entityProperty.ordinal() : null;
        }
    }

    /**
     * Both directions use the formatter shared with DeviceStatusUpdateEvent, so changing that
     * formatter changes how rows already written are parsed.
     */
    public static class DateTimeConverter implements PropertyConverter<DateTime, String> {

        @Override
        public DateTime convertToEntityProperty(String databaseValue) {
            if (databaseValue != null) {
                return DeviceStatusUpdateEvent.DATE_TIME_FORMATTER.parseDateTime(databaseValue);
            }
            return null;
        }

        @Override
        public String convertToDatabaseValue(DateTime entityProperty) {
            if (entityProperty != null) {
                return entityProperty.toString(DeviceStatusUpdateEvent.DATE_TIME_FORMATTER);
            }
            return null;
        }
    }

    /**
     * Stores each date as milliseconds since the epoch; e.g. dates at 1000 ms and 2000 ms become
     * "1000,2000,".
     */
    public static class DateListConverter implements PropertyConverter<List<Date>, String> {

        /**
         * The return type narrows the interface's List<Date> to ArrayList, which is still a valid
         * override.
         */
        @Override
        public ArrayList<Date> convertToEntityProperty(String databaseValue) {
            ArrayList<Date> dateList = null;
            if (databaseValue != null) {
                // The trailing empty piece left by the final comma is dropped by split. An empty
                // stored string gives one empty piece that fails to parse, so the result is an
                // empty list rather than null.
                List<String> items = Arrays.asList(databaseValue.split(","));
                // Sized to the piece count, which is an upper bound because unparsable pieces are
                // skipped.
                dateList = new ArrayList<>(items.size());

                for (String dateString : items) {
                    try {
                        Date date = new Date(Long.parseLong(dateString));
                        dateList.add(date);
                    } catch (NumberFormatException ex) {
                        // Skip values that are not valid timestamps
                    }
                }
            }
            return dateList;
        }

        @Override
        public String convertToDatabaseValue(List<Date> entityProperty) {
            if (entityProperty != null) {
                StringBuilder builder = new StringBuilder();

                for (Date date : entityProperty) {
                    builder.append(date.getTime());
                    builder.append(",");
                }
                // An empty list gives an empty string, which reads back as an empty list.
                return builder.toString();
            }
            return null;
        }
    }

    /**
     * Stores the value the enum defines for itself, not its ordinal.
     */
    public static class DeviceStatusConverter implements PropertyConverter<DeviceStatusCommandConstants.DeviceStatus, Integer> {

        @Override
        public DeviceStatusCommandConstants.DeviceStatus convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            // This is the enum's own valueOf(int) lookup, not the standard Enum.valueOf(String) by
            // name.
            return DeviceStatusCommandConstants.DeviceStatus.valueOf(databaseValue.intValue());
        }

        @Override
        public Integer convertToDatabaseValue(DeviceStatusCommandConstants.DeviceStatus entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            return entityProperty.getValue();
        }
    }

    /**
     * Ordinal-based, so the order of the ControlTypeModes constants must stay fixed once rows
     * exist.
     */
    public static class ControlTypeModesConverter implements PropertyConverter<DradalorConstant.ControlTypeModes, Integer> {

        @Override
        public DradalorConstant.ControlTypeModes convertToEntityProperty(Integer i) {
            return i != null ? DradalorConstant.ControlTypeModes.values()[i] : null;
        }

        @Override
        public Integer convertToDatabaseValue(DradalorConstant.ControlTypeModes aType) {
            return aType == null ? null : aType.ordinal();
        }
    }

    /**
     * Ordinal-based; a stored number must be a valid index into ShadeGroupType.values().
     */
    public static class ShadeGroupTypeConverter implements PropertyConverter<ShadeGroupType, Integer> {

        @Override
        public ShadeGroupType convertToEntityProperty(Integer databaseValue) {
            return databaseValue != null ? ShadeGroupType.values()[databaseValue] : null;
        }

        @Override
        public Integer convertToDatabaseValue(ShadeGroupType entityProperty) {
            return entityProperty == null ? null : entityProperty.ordinal();
        }
    }


    /**
     * Uses the getValue/fromValue pair rather than ordinals, so it does not depend on constant
     * order. The list's order and duplicates survive a round trip.
     */
    public static class NestAwayModeConverter implements PropertyConverter<List<HVACHelper.NestAwayMode>, String> {

        @Override
        public ArrayList<HVACHelper.NestAwayMode> convertToEntityProperty(String pieces) {
            if (pieces == null) {
                return null;
            }
            ArrayList<HVACHelper.NestAwayMode> list = new ArrayList<>();
            // As with the days converter, split ignores the trailing comma, and an empty string
            // gives one unparsable piece that is logged and skipped.
            for (String modeValue : pieces.split(",")) {
                try {
                    list.add(HVACHelper.NestAwayMode.fromValue(Integer.parseInt(modeValue)));
                } catch (NumberFormatException nfe) {
                    AppLog.e("No valid value for NestAwayMode");
                }
            }
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<HVACHelper.NestAwayMode> modeList) {
            if (modeList == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (HVACHelper.NestAwayMode mode : modeList) {
                builder.append(mode.getValue());
                builder.append(",");
            }
            return builder.toString();
        }
    }


    /**
     * Unlike the other HVAC list converters here, this one stores ordinals, so the constant order
     * of MiscMode is part of the stored format.
     */
    public static class MiscModeConverter implements PropertyConverter<List<HVACHelper.MiscMode>, String> {

        @Override
        public ArrayList<HVACHelper.MiscMode> convertToEntityProperty(String pieces) {
            if (pieces == null) {
                return null;
            }
            ArrayList<HVACHelper.MiscMode> list = new ArrayList<>();
            for (String modeValue : pieces.split(",")) {
                try {
                    // The number indexes values() directly; only non-numeric pieces are logged and
                    // skipped.
                    list.add(HVACHelper.MiscMode.values()[Integer.parseInt(modeValue)]);
                } catch (NumberFormatException nfe) {
                    AppLog.e("No valid value for MiscMode");
                }
            }
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<HVACHelper.MiscMode> modeList) {
            if (modeList == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (HVACHelper.MiscMode miscMode : modeList) {
                builder.append(miscMode.ordinal());
                builder.append(",");
            }
            return builder.toString();
        }
    }

    /**
     * Same layout as NestAwayModeConverter; e.g. modes whose values are 1 and 3 are stored as
     * "1,3,".
     */
    public static class FanModeConverter implements PropertyConverter<List<HVACHelper.FanMode>, String> {

        @Override
        public ArrayList<HVACHelper.FanMode> convertToEntityProperty(String pieces) {
            // Stays null only for a null column; a non-null string always gives a list, possibly
            // an empty one.
            ArrayList<HVACHelper.FanMode> list = null;
            if (pieces != null) {
                String[] splits = pieces.split(",");
                list = new ArrayList<>();
                for (String fanMode : splits) {
                    try {
                        list.add(HVACHelper.FanMode.fromValue(Integer.parseInt(fanMode)));
                    } catch (NumberFormatException nfe) {
                        AppLog.e("No valid value for FanMode");
                    }
                }
            }
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<HVACHelper.FanMode> fanModeList) {
            if (fanModeList == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (HVACHelper.FanMode fanMode : fanModeList) {
                builder.append(fanMode.getValue());
                builder.append(",");
            }
            return builder.toString();
        }
    }

    /**
     * Declared over ArrayList rather than List, unlike the other list converters in this class.
     */
    public static class HvacOperatingModeConverter implements PropertyConverter<ArrayList<HVACHelper.HvacOperatingMode>, String> {

        @Override
        public ArrayList<HVACHelper.HvacOperatingMode> convertToEntityProperty(String pieces) {
            if (pieces == null) {
                return null;
            }
            ArrayList<HVACHelper.HvacOperatingMode> list = new ArrayList<>();
            for (String modeValue : pieces.split(",")) {
                try {
                    list.add(HVACHelper.HvacOperatingMode.fromValue(Integer.parseInt(modeValue)));
                } catch (NumberFormatException nfe) {
                    AppLog.e("No valid value for HvacOperatingMode");
                }
            }
            return list;
        }

        @Override
        public String convertToDatabaseValue(ArrayList<HVACHelper.HvacOperatingMode> modeList) {
            if (modeList == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            // Each mode is written by getValue and read back by fromValue, so the two methods must
            // stay inverse to each other.
            for (HVACHelper.HvacOperatingMode mode : modeList) {
                builder.append(mode.getValue());
                builder.append(",");
            }
            return builder.toString();
        }
    }
}
