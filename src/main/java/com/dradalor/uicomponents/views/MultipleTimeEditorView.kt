/*
 * Shows a list of time editor models as tabs above a pager, one page per model. The tab strip is
 * bound to the pager with auto-refresh, so each change to the adapter rebuilds the tabs from the
 * page titles. setTimeEditors then replaces each tab with a custom view whose subtitle follows the
 * model's selected time. Tapping the selected tab again shows or hides the pager.
 * setTimeStringStrategy and setMaxAstronomicOffsetHour must be called before setTimeEditors,
 * because the adapter reads both of them when it builds tab views and pages.
 */
package com.dradalor.uicomponents.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dradalor.logginglib.LutLog
import com.dradalor.uicomponents.R
import com.dradalor.uicomponents.interfaces.ITimeStringStrategy
import com.dradalor.uicomponents.viewmodels.TimeEditorModel
import io.reactivex.disposables.CompositeDisposable
import kotlin.properties.Delegates

/**
 * View that shows multiple time editors as tabs.
 */
class MultipleTimeEditorView : LinearLayout {
    private val LOGGER_TAG: String = MultipleTimeEditorView::class.java.name
    /**
     * Holds the tab subtitle subscriptions made in getTabView; they are cleared when the view is
     * detached.
     */
    private val disposables = CompositeDisposable()
    private var tabLayout: TabLayout
    private var viewPager: ViewPager
    private val pagerAdapter: EditorsAdapter
    /**
     * True while the pager is visible under the selected tab; onTabSelected and onTabReselected
     * keep it in step with the pager's visibility.
     */
    private var tabExpanded = false
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.multi_time_editor_view, this)
        viewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tabs)
        pagerAdapter = EditorsAdapter()
        viewPager.adapter = pagerAdapter
        // With auto-refresh on, every notifyDataSetChanged on the adapter rebuilds the tabs from
        // getPageTitle, dropping any custom views set earlier.
        tabLayout.setupWithViewPager(viewPager, true)
        // The tab strip's first child holds the tab views, so the divider is drawn only between
        // tabs, and only when that child is a LinearLayout.
        tabLayout.getChildAt(0)?.let {
            if (it is LinearLayout) {
                val linearLayout = it

                linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

                val divider = GradientDrawable()
                divider.setColor(resources.getColor(R.color.default_divider_color))
                // setSize takes width first, so the divider is divider_height pixels wide and 1
                // pixel tall, which separates tabs laid out side by side.
                divider.setSize(resources.getDimensionPixelSize(R.dimen.divider_height), 1)
                linearLayout.dividerDrawable = divider
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
    }

    fun setTimeStringStrategy(strategy: ITimeStringStrategy) {
        pagerAdapter.timeStringStrategy = strategy
    }

    fun setMaxAstronomicOffsetHour(maxAstronomicHourOffset: Int) {
        pagerAdapter.maxAstronomicHourOffset = maxAstronomicHourOffset
    }

    fun setTimeEditors(editors: List<TimeEditorModel>) {
        // This runs first so the auto-refreshed tab count matches the new list before custom views
        // are attached.
        pagerAdapter.setTimeEditors(editors)
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            val view: View = pagerAdapter.getTabView(context, i)
            view.layoutParams = TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT
            )
            // Zero padding lets the custom view fill the whole tab, so its background shows edge
            // to edge.
            view.setPadding(0, 0, 0, 0)
            tab?.customView = view
        }
        // This listener replaces the one registered by a previous call, so every tab callback
        // runs once.
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            // tab background is initially deselected until a tab is selected
            init {
                tabLayout.background = context.getDrawable(R.drawable.tab_background_deselected)
                tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
                tabSelectedListener = this
            }

            // Tapping the current tab toggles it: if collapsed it expands like onTabSelected, and
            // if expanded it hides the pager and sets the deselected background on the tab.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (!tabExpanded) {
                    tabLayout.background = context.getDrawable(R.drawable.tab_layout_selector)
                    viewPager.visibility = View.VISIBLE
                    tab?.customView?.background = context.getDrawable(R.drawable.tab_layout_selector)

                    tabExpanded = true
                } else {
                    viewPager.visibility = View.GONE
                    tab?.customView?.background = context.getDrawable(R.drawable.tab_background_deselected)
                    tabExpanded = false
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Selecting a different tab always expands the pager, whatever state the previous tab
            // left it in.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabLayout.background = context.getDrawable(R.drawable.tab_layout_selector)
                viewPager.visibility = View.VISIBLE
                tab?.customView?.background = context.getDrawable(R.drawable.tab_layout_selector)
                tabExpanded = true
            }
        })
    }

    /**
     * Inner class so getTabView can add to the outer disposables and log with the outer tag.
     */
    internal inner class EditorsAdapter : PagerAdapter() {
        val editorList: ArrayList<TimeEditorModel> = ArrayList()
        /**
         * Must be set before any page or tab view is created, or reading it throws.
         */
        lateinit var timeStringStrategy: ITimeStringStrategy
        /**
         * Reading this before it is set throws IllegalStateException.
         */
        var maxAstronomicHourOffset: Int by Delegates.notNull()

        fun setTimeEditors(editors: List<TimeEditorModel>) {
            editorList.clear()
            editorList.addAll(editors)
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return editorList.size
        }

        /**
         * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
         * a new editor list is fully shown.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }

        /**
         * The page key returned by instantiateItem is the page view itself.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Each page is a new TimeEditorView set up with the current strategy, the model at this
         * position and the offset.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val editor = editorList[position]
            val view = TimeEditorView(container.context)
            view.setTimeStringStrategy(timeStringStrategy)
            view.setTimeEditor(editor)
            view.setMaxAstronomicOffsetHour(maxAstronomicHourOffset)
            container.addView(view)

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // These titles feed the tabs rebuilt by auto-refresh, before setTimeEditors swaps in
            // custom views.
            return editorList[position].title
        }

        /**
         * Creates the view to be displayed on the tab for the editor at the specified position.
         *
         * @param context  The Android context.
         * @param position The position of the editor model in question.
         * @return The view for the corresponding editor model.
         */
        fun getTabView(context: Context, position: Int): View {
            // The subtitle subscription added below stays in disposables until detach, so the tab
            // keeps updating while the view is attached.
            val tabView = TitleSubtitleView(context)
            val timeEditorModel = editorList[position]
            tabView.setTitle(timeEditorModel.title)
            tabView.setTitleGravity(Gravity.CENTER_HORIZONTAL)

            // When time is updated, re-get the time and show it again.
            disposables.add(
                timeEditorModel.selectedTimeAsObservable().subscribe({ _ ->
                    tabView.setSubtitle1(timeStringStrategy.asString(timeEditorModel.selectedTime))
                },
                { throwable ->
                    LutLog.e(
                        LOGGER_TAG,
                        "Multi time editor observables broken."
                    )
                }
            ))

            tabView.setSubTitle1Gravity(Gravity.CENTER_HORIZONTAL)
            tabView.setDividerVisibility(View.GONE)

            return tabView
        }


    }
}
