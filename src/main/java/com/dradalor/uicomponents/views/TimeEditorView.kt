package com.dradalor.uicomponents.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dradalor.model.enums.AstronomicTypeEnum
import com.dradalor.model.enums.TimeEventTypeEnum
import com.dradalor.model.interfaces.OnAstronomicalTimeChangeListener
import com.dradalor.model.time.AstronomicTime
import com.dradalor.model.time.FixedTime
import com.dradalor.model.time.ITime
import com.dradalor.model.time.ITimeVisitor
import com.dradalor.uicomponents.R
import com.dradalor.uicomponents.interfaces.ITimeStringStrategy
import com.dradalor.uicomponents.viewmodels.TimeEditorModel
import org.joda.time.Duration
import org.joda.time.LocalTime

/**
 * Edits one time editor model: a row of choices (one per time kind of the model) selects which
 * time is used, and the picker for that kind edits the selected time in place.
 */
class TimeEditorView : LinearLayout {
    private val typeGroup: RadioGroup
    private val fixedTimePicker: CustomFixedTimePicker
    private val astronomicTimePicker: CustomAstronomicalTimePicker
    private var timeStringStrategy: ITimeStringStrategy? = null
    private var timeEditor: TimeEditorModel? = null
    /**
     * True while the pickers are filled from the model, so their listeners don't write back.
     */
    private var updatingPickers = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = VERTICAL
        View.inflate(context, R.layout.time_editor_view, this)
        typeGroup = findViewById(R.id.time_type_group)
        fixedTimePicker = findViewById(R.id.fixed_time_picker)
        astronomicTimePicker = findViewById(R.id.astronomic_time_picker)

        // A button's tag is the time it stands for. Checks made while the choices are being filled
        // are ignored, because the model's selection already matches them.
        typeGroup.setOnCheckedChangeListener { group, checkedId ->
            val time = group.findViewById<RadioButton>(checkedId)?.tag as? ITime
            val editor = timeEditor
            if (!updatingPickers && time != null && editor != null) {
                editor.selectTime(time)
                showPickerFor(time.type)
            }
        }

        // Writes only when the selected time is a FixedTime; otherwise the change is dropped.
        fixedTimePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            if (!updatingPickers) {
                (timeEditor?.selectedTime as? FixedTime)?.localTime = LocalTime(hourOfDay, minute)
            }
        }

        // Writes only when the selected time is an AstronomicTime. Both the type and the offset
        // are copied on each change.
        astronomicTimePicker.setOnTimeChangedListener(object : OnAstronomicalTimeChangeListener {
            override fun onAstronomicalTimeChange(type: AstronomicTypeEnum, duration: Duration) {
                if (!updatingPickers) {
                    (timeEditor?.selectedTime as? AstronomicTime)?.let {
                        it.astronomicType = type
                        it.offset = duration
                    }
                }
            }
        })
    }

    /**
     * Supplies the texts of the choices and of the sunrise/sunset picker; set it before
     * setTimeEditor so the choices get their titles.
     */
    fun setTimeStringStrategy(strategy: ITimeStringStrategy) {
        timeStringStrategy = strategy
        astronomicTimePicker.setTimeStringStrategy(strategy)
        updatePickers()
    }

    fun setTimeEditor(editor: TimeEditorModel) {
        timeEditor = editor
        // RadioGroup.check below fires the checked-change listener, which must not write back to
        // the model.
        updatingPickers = true
        // Cleared first, so a second editor replaces the choices instead of adding to them.
        typeGroup.removeAllViews()
        for (time in editor.times) {
            val button = RadioButton(context)
            // Each button gets its own id, so check() and findViewById(checkedId) in the listener
            // find this button.
            button.id = View.generateViewId()
            button.tag = time
            // Without a strategy, the enum name is used as the title.
            button.text = timeStringStrategy?.asString(time.type) ?: time.type.name
            typeGroup.addView(button)
            if (time.type == editor.selectedTime.type) {
                typeGroup.check(button.id)
            }
        }
        // A single kind of time needs no choice.
        typeGroup.visibility = if (editor.times.size > 1) View.VISIBLE else View.GONE
        // Cleared before updatePickers, which sets and clears the flag again itself.
        updatingPickers = false
        updatePickers()
    }

    /**
     * The largest offset from sunrise/sunset, in hours, that the astronomic picker offers.
     */
    fun setMaxAstronomicOffsetHour(maxAstronomicOffsetHour: Int) {
        astronomicTimePicker.setMaxAstronomicOffset(maxAstronomicOffsetHour)
        // The picker builds its hour list when it gets the strategy, so it is given again.
        timeStringStrategy?.let { astronomicTimePicker.setTimeStringStrategy(it) }
        updatePickers()
    }

    /**
     * Any type other than these two hides both pickers.
     */
    private fun showPickerFor(type: TimeEventTypeEnum) {
        fixedTimePicker.visibility = if (type == TimeEventTypeEnum.FixedTime) View.VISIBLE else View.GONE
        astronomicTimePicker.visibility = if (type == TimeEventTypeEnum.Astronomic) View.VISIBLE else View.GONE
    }

    /**
     * Shows the model's times in the pickers. The astronomic picker can only take values once it
     * has the strategy.
     */
    private fun updatePickers() {
        // Nothing to show until an editor is set, so calls made before setTimeEditor do nothing.
        val editor = timeEditor ?: return
        updatingPickers = true
        showPickerFor(editor.selectedTime.type)
        val visitor = object : ITimeVisitor {
            override fun visitedAstronomicTime(astronomicTime: AstronomicTime) {
                if (timeStringStrategy != null) {
                    astronomicTimePicker.setAstronomicType(astronomicTime.astronomicType)
                    astronomicTimePicker.setAstronomicOffset(astronomicTime.offset)
                }
            }

            override fun visitedFixedTime(fixedTime: FixedTime) {
                fixedTimePicker.hour = fixedTime.localTime.hourOfDay
                fixedTimePicker.minute = fixedTime.localTime.minuteOfHour
            }
        }
        // Every time is visited, not only the selected one, so switching kind shows the model's
        // values without filling the pickers again.
        for (time in editor.times) {
            time.acceptVisitor(visitor)
        }
        updatingPickers = false
    }
}
