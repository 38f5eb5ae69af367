package com.dradalor.lutronconnect.model;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.manager.SystemTimeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This abstract class represents a Timeclock event.
 */
public abstract class TimeClockEvent extends ProgrammableDradalorDomainObject implements Comparable <TimeClockEvent>, IDradalorUUIDObject
{
    //All the abstract functions which any TimeClockEvent should implement

    @Override
    public abstract String getUUID();
    public abstract int getEventNumber();
    public abstract void setEventNumber(int eventNumber);
    public abstract int getHours();
    public abstract void setHours(int hour);
    public abstract int getMinutes();
    public abstract void setMinutes(int minute);
    public abstract int getOffsetHours();
    public abstract void setOffsetHours(int hour);
    public abstract int getOffsetMinutes();
    public abstract void setOffsetMinutes(int minute);
    @Override
    public abstract String getName();
    @Override
    public abstract void setName(String name);
    public abstract List<TimeclockMode> getModes();
    public abstract void setModesList(List<TimeclockMode> modes);
    public abstract String getModeList();
    public abstract void setModeList(String modes);
    public abstract DradalorConstant.OffsetType getOffsetType();
    public abstract void setOffsetType(DradalorConstant.OffsetType offsetType);
    public abstract DradalorConstant.VariableEvent getVariableEvent();
    public abstract void setVariableEvent(DradalorConstant.VariableEvent variableEvent);
    public abstract Date getNextFireTime();
    public abstract boolean hasEventToday();
    public abstract boolean areDaysEqual(TimeClockEvent newTimeClockEvent);
    @Override
    public abstract void setUUID(String uuid);

    @Override
    public boolean canBuild() {
        return true;
    }

    /**
     * The event number -1 marks an event that is not saved yet; see isNewEvent.
     */
    private static final int NEW_EVENT_NUMBER = -1;

    /**
     * Transient, so the enabled flag is not persisted. It starts false and is set by timeclock
     * updates.
     */
    private transient boolean mEnabled;

    /**
     * Any string other than "Fixed" or "Variable" leaves the offset type unchanged. A null type
     * throws NullPointerException.
     */
    public void setType(String type) {
        if(type.equals("Fixed")) {
            setOffsetType(DradalorConstant.OffsetType.Fixed);
        } else if(type.equals("Variable")){
            setOffsetType(DradalorConstant.OffsetType.At);
        }
    }

    /**
     * Formats the time according to the offset type. Fixed shows a 12-hour clock time and At shows
     * the plain sunrise or sunset label. Before and After fill the $OFFSET$ and $VAREVENT$ tokens
     * of the format string.
     */
    public String getTimeForDisplay(Context context, boolean longTime)
    {
        String displayTime = "";
        if (getOffsetType() == DradalorConstant.OffsetType.Fixed)
        {
            displayTime = TimeclockHelper.get12HrDisplayString(context, getHours(), getMinutes());
        }
        else if (getOffsetType() == DradalorConstant.OffsetType.At)
        {
            displayTime = (getVariableEvent() == DradalorConstant.VariableEvent.Sunrise) ? context.getString(R.string.time_sunrise):context.getString(R.string.time_sunset);
        }
        else{
            String sunTime=context.getString(R.string.var_event_offset_format);
            if (getOffsetType() == DradalorConstant.OffsetType.After)
            {
                String offset = "";
                if (!longTime)
                    offset = shortOffsetTime();
                else
                    offset = longOffsetTime(context);

                displayTime = (getVariableEvent() == DradalorConstant.VariableEvent.Sunrise) ?
                        sunTime.replace("$OFFSET$",offset).replace("$VAREVENT$", context.getString(R.string.time_after_sunrise)):
                        sunTime.replace("$OFFSET$",offset).replace("$VAREVENT$", context.getString(R.string.time_after_sunset));
            }
            else {
                String offset = "";
                if (!longTime)
                    offset = shortOffsetTime();
                else
                    offset = longOffsetTime(context);

                displayTime = (getVariableEvent() == DradalorConstant.VariableEvent.Sunrise) ?
                        sunTime.replace("$OFFSET$",offset).replace("$VAREVENT$", context.getString(R.string.time_before_sunrise)):
                        sunTime.replace("$OFFSET$",offset).replace("$VAREVENT$", context.getString(R.string.time_before_sunset));
            }
        }
        return displayTime;
    }

    /**
     * This function generates a longer version of the offset time.
     * @return the long offset time which is also localized
     */
    private String longOffsetTime(Context context) {
        String formattedOffset = "";
        formattedOffset = TimeclockHelper.hrsMinsDisplay(context, getOffsetHours(), getOffsetMinutes());
        return formattedOffset;
    }

    /**
     * This function generates a shorter version of the offset time.
     * @return the short offset time in H:MM form
     */
    private String shortOffsetTime() {
        // Minutes are padded but hours are not. For example, offsetHours 1 and offsetMinutes 5
        // give "1:05".
        return String.valueOf(getOffsetHours()) + ":" + TimeclockHelper.pad(getOffsetMinutes());
    }

    public TimeClockEvent(DradalorDomainObject parent, String name)
    {
        super(parent, name);
        // Subclass setters run before the subclass's own field initializers. Any setter that
        // depends on subclass state must allow for this.
        setEventNumber(NEW_EVENT_NUMBER);
        setEnabled(false);
        setModesList(new ArrayList<TimeclockMode>());
    }

    public TimeClockEvent(String name)
    {
        super(name);
        setEventNumber(NEW_EVENT_NUMBER);
        setEnabled(false);
        setModesList(new ArrayList<TimeclockMode>());
    }

    /**
     * Copy constructor. The modes list is new but holds the same TimeclockMode objects as the
     * source. The UUID is not copied, so the copy is not equals() to the source.
     */
    protected TimeClockEvent(TimeClockEvent timeClockEventToCopy) {
        super(timeClockEventToCopy.parent, timeClockEventToCopy.getName());
        this.setName(timeClockEventToCopy.getName());
        this.setHours(timeClockEventToCopy.getHours());
        this.setMinutes(timeClockEventToCopy.getMinutes());
        this.setOffsetHours(timeClockEventToCopy.getOffsetHours());
        this.setOffsetMinutes(timeClockEventToCopy.getOffsetMinutes());
        this.setEventNumber(timeClockEventToCopy.getEventNumber());
        this.setModesList(new ArrayList<TimeclockMode>());
        this.getModes().addAll(timeClockEventToCopy.getModes());
        this.setVariableEvent(timeClockEventToCopy.getVariableEvent());
        this.setOffsetType(timeClockEventToCopy.getOffsetType());
        this.mEnabled = timeClockEventToCopy.mEnabled;
    }

    /**
     * This API receives the length 5 time values and sets the hour and minutes for this TimeClockEvent.
     * @param time The new time value in HH:MM format
     */
    public void setTime(String time) {
        // Hours are parsed up to the first colon, and minutes are the two characters after it. For
        // example, "07:30" gives 7 and 30. The string must contain a colon followed by two digits,
        // or this throws.
        setHours(Integer.parseInt(time.substring(0, time.indexOf(':'))));
        setMinutes(Integer.parseInt(time.substring(time.indexOf(':')+1,  time.indexOf(':') + 3)));
    }

    /**
     * This sets the new time values for the time clock event. They expect to receive 24hr format time.
     * @param hour The new hour value (24 hr format)
     * @param minute The new minute value
     */
    public void setTimeFrom24Hr(int hour, int minute) {
        setHours(hour);
        setMinutes(minute);
    }

    /**
     * This API returns a array of booleans which indicate whether or not a given mode is in the modes field
     * for this time clock event.
     * @return an array of booleans which tell us whether a mode is selected or not
     */
    public boolean[] getSelectedModes() {
        // Uses the parent's mode order without Suspend, so index i in the result matches index i
        // of getModesWithoutSuspend. The parent must be a TimeClock.
        List<TimeclockMode> modesList = ((TimeClock)super.getParent()).getModesWithoutSuspend();
        boolean[] returnValue = new boolean[modesList.size()];
        for(int counter = 0; counter < modesList.size(); counter++) {
            returnValue[counter] = getModes().contains(modesList.get(counter));
        }
        return returnValue;
    }

    /**
     * This function sets the values for offset hours and offset minutes of the time clock event. This takes
     * in a string which determines if it is before, after or at.
     * @param newOffset the length 5 string that has the new offset
     */
    public void setOffset(String newOffset) {
        // The input has a fixed layout: a sign or other character at index 0, hours at 1 to 2, a
        // separator at 3, and minutes from 4 on. For example, "-01:30" gives Before, 1 hour and 30
        // minutes. Even an At value must keep its leading character, or the fields shift.
        if(newOffset.startsWith("-")) {
            setOffsetType(DradalorConstant.OffsetType.Before);
        } else if (newOffset.startsWith("+")) {
            setOffsetType(DradalorConstant.OffsetType.After);
        } else {
            //No sign means the event is at the variable time
            setOffsetType(DradalorConstant.OffsetType.At);
        }
        setOffsetHours(Integer.parseInt(newOffset.substring(1, 3)));
        setOffsetMinutes(Integer.parseInt(newOffset.substring(4)));
    }

    /**
     * Replaces the modes of this event with the parent's modes named in the comma separated list.
     * @param modeList comma separated mode names
     */
    protected void setModes(String modeList)
    {
        // The old modes are cleared first, so a null list leaves the event with no modes. Names
        // that do not match any parent mode are silently dropped.
        getModes().clear();
        if ( null == modeList)
            return;
        String[] tmp = modeList.split(",");
        TimeClock parent = (TimeClock) getParent();
        if ( null != parent )
        {
            for ( String modeName:tmp)
                for ( TimeclockMode mode : parent.getModes() )
                    if ( mode.getName().equals(modeName) ) {
                        getModes().add(mode);
                        break;
                    }
        }
    }

    public void addMode(TimeclockMode mode) {
        getModes().add(mode);
    }

    public void removeMode(TimeclockMode mode) {
        getModes().remove(mode);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    /**
     * This function returns true if the two time clock events have the same time.
     * @param newTimeClockEvent The new time clock event that is to be compared
     * @return true if the two events have the same time, false if different
     */
    public boolean isTimeEqual(TimeClockEvent newTimeClockEvent) {
        // All six time fields must match. The modes, name and days are not compared.
        boolean returnValue = true;
        //Compare hours
        if(getHours() != newTimeClockEvent.getHours())
            returnValue = false;
        //Compare minutes
        if(getMinutes() != newTimeClockEvent.getMinutes())
            returnValue = false;
        //Compare offset hours
        if(getOffsetHours() != newTimeClockEvent.getOffsetHours())
            returnValue = false;
        //Compare offset minutes
        if(getOffsetMinutes() != newTimeClockEvent.getOffsetMinutes())
            returnValue = false;
        //Compare offset type
        if(getOffsetType() != newTimeClockEvent.getOffsetType())
            returnValue = false;
        //Compare variable event
        if(getVariableEvent() != newTimeClockEvent.getVariableEvent())
            returnValue = false;
        return returnValue;
    }

    @Override
    public int compareTo(TimeClockEvent newTimeClockEvent)
    {
        // Orders events by their time on today's date, so it is consistent only when both times
        // are computed the same way. It returns 0 for equal times, which makes it inconsistent
        // with equals, since equals uses the UUID.
        Date thisTimeInDay = this.getTimeInDay();
        Date newTimeInDay = newTimeClockEvent.getTimeInDay();
        int comparisonValue = 0;
        //If the current time in day is before the new time in day then return -1
        if(thisTimeInDay.before(newTimeInDay)) {
            comparisonValue = -1;
        } else if(thisTimeInDay.after(newTimeInDay)){
            //Else if the current time in day is after the new time in day then return 1
            comparisonValue = 1;
        }
        return comparisonValue;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        TimeClockEvent timeClockEvent = (TimeClockEvent) object;

        // Two events with null UUIDs are never equal, not even to copies of each other. Only the
        // identical object matches.
        return getUUID() != null && getUUID().equalsIgnoreCase(timeClockEvent.getUUID());
    }

    @Override
    public int hashCode() {
        return getUUID() != null ? getUUID().hashCode() : 0;
    }

    /**
     * This API gets the time for the current time clock event for the current day on the panel.
     * Use this API to sort events in order to display them in order.
     * @return the Date object for the time clock event for the current day
     */
    public Date getTimeInDay() {
        // Seconds are zeroed, but milliseconds keep the current value. Events computed at
        // different instants can therefore differ by a few milliseconds.
        Date currentTime = SystemTimeManager.getInstance().getCurrentTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.set(Calendar.SECOND, 0);

        if(getOffsetType() == DradalorConstant.OffsetType.Fixed) {
            //In case of fixed offset we will take the time as the hours and minutes of the time clock event for the current day
            calendar.set(Calendar.HOUR_OF_DAY, getHours());
            calendar.set(Calendar.MINUTE, getMinutes());
        } else {
            //In case of type variable we will check whether it is sunrise or sunset
            if(getVariableEvent() == DradalorConstant.VariableEvent.Sunrise) {
                //In case of sunrise set it to 7 am
                calendar.set(Calendar.HOUR_OF_DAY, 7);
                calendar.set(Calendar.MINUTE, 0);
            } else if(getVariableEvent() == DradalorConstant.VariableEvent.Sunset) {
                //In case of sunset set it to 7 pm
                calendar.set(Calendar.HOUR_OF_DAY, 19);
                calendar.set(Calendar.MINUTE, 0);
            }

            // At events get no offset. Before subtracts the offset, so a sunset event 1:30 before
            // gives 19:00 - 1:30 = 17:30. Calendar.add rolls past midnight into the adjacent day.
            if(getOffsetType() == DradalorConstant.OffsetType.Before) {
                calendar.add(Calendar.MINUTE, -getOffsetMinutes());
                calendar.add(Calendar.HOUR_OF_DAY, -getOffsetHours());
            } else if(getOffsetType() == DradalorConstant.OffsetType.After){
                calendar.add(Calendar.MINUTE, getOffsetMinutes());
                calendar.add(Calendar.HOUR_OF_DAY, getOffsetHours());
            }
        }
        return calendar.getTime();
    }

    public TimeClock getParentTimeClock() {
        return (TimeClock) getParent();
    }

    /**
     * This tells us whether the event is a new event or not. (Which implies that the event is not saved yet)
     * @return true if a new event else false
     */
    public boolean isNewEvent() {
        boolean returnValue = false;
        if(getEventNumber() == NEW_EVENT_NUMBER)
            returnValue = true;
        return returnValue;
    }

    /**
     * This function tries to load the TimeClockEvent from the persistent storage
     *
     * @param UUID
     * @return TimeClockEvent
     */
    public static TimeClockEvent loadTimeClockEvent(String UUID)
    {
        // Weekly events are looked up first; the holiday lookup runs only when none is found. It
        // returns null if neither table has the UUID.
        TimeClockEvent timeClockEvent = WeeklyTimeClockEvent.load(UUID);
        if(timeClockEvent == null) {
            timeClockEvent = HolidayTimeClockEvent.load(UUID);
        }
        return timeClockEvent;
    }
}
