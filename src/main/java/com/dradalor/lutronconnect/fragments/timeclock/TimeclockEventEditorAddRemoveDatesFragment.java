/*
 * Shows a calendar with several selectable dates for the current holiday timeclock event that
 * BuilderManager holds, and writes each selection change back to that event. The calendar spans
 * from the start of today to YEARS_TO_SHOW years ahead. For an event that repeats yearly, a newly
 * selected date is stored with its year set to 1. Each stored date is shown on every day within
 * the window that has the same month and day. The header is set up before the calendar is built,
 * and a failure there is logged without stopping it.
 */
package com.dradalor.lutronconnect.fragments.timeclock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeclockEventEditorAddRemoveDatesFragment extends BaseDradalorFragment {

	private View mContentView;
	private CalendarPickerView mCalendarPickerView;
	/**
	 * Length of the calendar window in years; getAllOccurrencesOfRepeatDate also makes
	 * YEARS_TO_SHOW + 1 dates, here 3.
	 */
	private static final int YEARS_TO_SHOW = 2;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		reloadUi();
	}

	private void reloadUi() {

		try {
			// Logged and passed over, so initUI still runs when the header cannot be set up.
			configureHeaderAndFooter();
		} catch (Exception e) {
			AppLog.e(e);
		}

		initUI();
	}

	private void configureHeaderAndFooter()
	{
		BuilderConstant.BuilderUiHost host = BuilderManager.getInstance().getCurrentUIHost();
		host.setHeaderText(BuilderManager.getInstance().getCurrentTimeClockEvent().getName());
		host.setupHeaderForMode(BuilderConstant.BuilderUiMode.AddRemoveDates, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.layout_timeclock_event_editor_dates_fragment, null);
		configureToolbar(mContentView, true);
		return mContentView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		BuilderManager.getInstance().configureBuildHostToolbar(menu);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current timeclock's integration id under the key "area_name".
		outState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());

	}

	@Override
	public void setupHeader()
	{
		configureHeaderAndFooter();
	}

	private void initUI() {
		mCalendarPickerView = (CalendarPickerView)mContentView.findViewById(R.id.timeclock_event_editor_dates_calendar);
		mCalendarPickerView.setBackgroundColor(ViewUtils.getColorFromAttributes(getActivity(), R.attr.dradalorBackgroundOpaque));

		// End of the window: now plus two years, excluding that moment itself.
		Calendar endDate = Calendar.getInstance();
		endDate.add(Calendar.YEAR, YEARS_TO_SHOW);

		Calendar startDate = Calendar.getInstance();
		// Only the hour and minute are cleared, so the seconds and milliseconds keep their current
		// values.
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);

		HolidayTimeClockEvent event = (HolidayTimeClockEvent) BuilderManager.getInstance().getCurrentTimeClockEvent();
		List<Date> initialDates = event.getDates();
		// A yearly date is shown on each of its occurrences that falls in [startDate, endDate).
		if(event.getRepeatYearly()) {
			List<Date> allDates = new ArrayList<>();
			for(Date date : initialDates) {
				for (Date d : getAllOccurrencesOfRepeatDate(date)) {
					if (!d.before(startDate.getTime()) && d.before(endDate.getTime())) {
						allDates.add(d);
					}
				}
			}
			initialDates = allDates;
		}

		// The calendar starts with the stored dates selected, or with their expanded occurrences
		// when the event repeats yearly.
		mCalendarPickerView.init(startDate.getTime(), endDate.getTime())
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(initialDates);

		mCalendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// Year 1 matches the form in which yearly dates are stored by onDateSelected.
				c.set(Calendar.YEAR, 1);
				// The last remaining date cannot be removed; it is selected again instead.
				if(event.getDates().size() > 1) {//don't let the user deselect the event out of existence
					if (event.getRepeatYearly()) {
						// The key keeps the clicked date's month, day and time of day, with only
						// the year replaced.
						event.removeDate(c.getTime());
					} else {
						event.removeDate(date);
					}
				} else {
					mCalendarPickerView.selectDate(date);//and here we re-select the date so it doesn't get de-selected
				}
			}

			@Override
			public void onDateSelected(Date date) {
				// Example: picking 5 March stores 5 March of year 1, then selects 5 March in the
				// current year and in the next two years, for those that fall in the window.
				if(event.getRepeatYearly()) {
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					c.set(Calendar.YEAR, 1);
					event.addDate(c.getTime());
					for (Date d : getAllOccurrencesOfRepeatDate(date)) {
						if (d.before(startDate.getTime()) || !d.before(endDate.getTime())) {
							continue;
						}
						c.setTime(d);
						mCalendarPickerView.selectDate(c.getTime());
					}
				}
				else {
					// A one-off event stores the exact date the calendar reports.
					event.addDate(date);
				}
			}
		});
	}

	private List<Date> getAllOccurrencesOfRepeatDate(Date repeatDate) {
		List<Date> allDates = new ArrayList<>();
		// Starts from now and takes only the month and day of repeatDate, so the occurrences begin
		// in the current year and use the current time of day.
		Calendar repeatDateCal = Calendar.getInstance();
		repeatDateCal.setTime(repeatDate);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MONTH, repeatDateCal.get(Calendar.MONTH));
		c.set(Calendar.DAY_OF_MONTH, repeatDateCal.get(Calendar.DAY_OF_MONTH));
		for(int i = 0; i < YEARS_TO_SHOW + 1; i++) {
			allDates.add(c.getTime());
			c.add(Calendar.YEAR, 1);
		}
		return allDates;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// When this preference changes, the builder session is cancelled and the activity is
		// closed.
		if(key.equals("com.dradalor.lutronhome.enable_homeowner_editing"))
		{
			BuilderManager.getInstance().cancelSession();
			finishActivity();
		}
	}

	@Override
	public boolean handleBack() {
		// Back always pops this fragment and reports that it was handled.
		getFragmentManager().popBackStack();
		return true;
	}
}
