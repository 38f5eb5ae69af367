package com.dradalor.uicomponents.views

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TimePicker
import com.dradalor.uicomponents.R
import android.view.View

/**
 * Time picker view that lets the user set the time from a row of spinners.
 */
class SpinnerTimePickerView : LinearLayout {
    val spinnerTimePicker: TimePicker

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.spinner_time_picker_view, this)
        // The picker is exposed so callers can read or set the time directly.
        spinnerTimePicker = findViewById(R.id.spinner_time_picker)

        // Follow the system's 12/24-hour setting
        spinnerTimePicker.setIs24HourView(DateFormat.is24HourFormat(context))
    }
}
