/*
 * Shows a month calendar for a booking gadget. Only a window of days taken from the gadget
 * settings can be selected, and each day that already has a booking for this gadget gets a dot.
 * onViewCreated reads the settings first, then the booked start times from Realm, and only then
 * builds the calendar, because the date range and the decorator depend on both. Tapping a day
 * opens BookingTimeListFragment for that date and puts it on the back stack.
 */
package com.lannoren.appmakerstorenative.gadgets.booking

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmBookingItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.WordUtils
import com.lannoren.appmakerstorenative.view.BookingPopupView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter
import com.prolificinteractive.materialcalendarview.spans.DotSpan

import java.util.Calendar

class BookingMainFragment: BaseRealmGadgetFragment(), OnDateSelectedListener {

    /**
     * Length of the selectable window in days, counted from the first bookable day; stays 0 when
     * there are no gadget settings.
     */
    private var mAheadDays: Int = 0
    /**
     * Number of days from today that cannot be booked; the selectable window starts this many days
     * after today.
     */
    private var mAheadDaysUnavailable: Int = 0
    private val mTitleFormatter: DateFormatTitleFormatter = DateFormatTitleFormatter()
    /**
     * Booking start times in seconds since the epoch for this gadget; null until initFromDB runs.
     */
    private var mBookedDates: List<Long>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_booking_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSettings()
        initFromDB()
        setDefaultTitle()
        initCalendarView()
    }

    /**
     * Example: with aheadDaysUnavailable 2 and aheadDays 30, the first selectable day is today
     * plus 2 and the last is today plus 32. maxCalendar copies minCalendar's millis before adding,
     * so the window is measured from the first bookable day, not from today.
     */
    private fun initCalendarView() {
        val minCalendar = Calendar.getInstance()
        minCalendar.add(Calendar.DAY_OF_MONTH, mAheadDaysUnavailable)

        val maxCalendar = Calendar.getInstance()
        maxCalendar.timeInMillis = minCalendar.timeInMillis
        maxCalendar.add(Calendar.DAY_OF_MONTH, mAheadDays)

        val materialCalendarView: MaterialCalendarView = view!!.findViewById(R.id.materialCalendarView)
        materialCalendarView.state().edit()
                .setMinimumDate(minCalendar)
                .setMaximumDate(maxCalendar)
                .commit()
        // The title is the library's date format of the shown month, passed through
        // WordUtils.capitalize.
        materialCalendarView.setTitleFormatter { day ->
            WordUtils.capitalize(mTitleFormatter.format(day).toString())
        }

        materialCalendarView.addDecorator(CalendarDecorator())
        materialCalendarView.selectionColor = Color.LTGRAY
        materialCalendarView.setOnDateChangedListener(this)
    }

    /**
     * Loads every RealmBookingItem for this gadget and keeps only their startAt values; an empty
     * result gives an empty list, so no day gets a dot.
     */
    private fun initFromDB() {
        val bookingItem = realm.where(RealmBookingItem::class.java)
                .equalTo("gadgetId", gadgetId)
                .findAll()
        mBookedDates = bookingItem.map {
            it.startAt
        }
    }

    private fun initSettings() {
        // Without settings the method returns early: both day counts stay 0, so the window
        // collapses to today, and the popup is neither initialized nor filled.
        val gadgetSettings = gadgetSettings ?: return
        mAheadDays = gadgetSettings.aheadDays
        mAheadDaysUnavailable = gadgetSettings.aheadDaysUnavailable

        // The popup is bound to the sliding panel before setFromSettings fills it.
        view!!.findViewById<BookingPopupView>(R.id.bookingPopup)
                .init(view!!.findViewById(R.id.slidingUpPanelLayout),
                        false)

        view!!.findViewById<BookingPopupView>(R.id.bookingPopup)
                .setFromSettings(gadgetSettings)
    }

    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        // Acts only when a day becomes selected, not when it is deselected; the transaction goes
        // on the back stack under "booking" so back returns to the calendar.
        if (selected) {
            fragmentManager!!
                    .beginTransaction()
                    .replace(R.id.container, BookingTimeListFragment.newInstance(gadgetId, date.date))
                    .addToBackStack("booking").commit()
        }
    }

    override fun onDestroyView() {
        // The popup is destroyed while the view still exists, before the base class tears the view
        // down.
        view!!.findViewById<BookingPopupView>(R.id.bookingPopup)?.destroy()
        super.onDestroyView()
    }

    private inner class CalendarDecorator : DayViewDecorator {

        /**
         * Resolved once, when initCalendarView creates the decorator; this needs the fragment to
         * be attached to an activity.
         */
        internal val color: Int = ContextCompat.getColor(activity!!, R.color.ams_status_approved)

        override fun shouldDecorate(day: CalendarDay): Boolean {
            return isCalendarDayBooked(day)
        }

        override fun decorate(view: DayViewFacade) {
            view.addSpan(DotSpan(6f, color))
        }

        /**
         * Compares the year, month and day of each booked time, in the device's default time zone,
         * with the calendar day, so a booking at any hour marks that day. Returns on the first
         * match, and returns false when mBookedDates is null or empty; each check scans the whole
         * list.
         */
        private fun isCalendarDayBooked(day: CalendarDay): Boolean {
            val calendar = Calendar.getInstance()
            val dayCalendar = day.calendar

            mBookedDates?.forEach {
                // booked dates are stored in seconds
                calendar.timeInMillis = (it * 1000)

                val year = calendar.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH) == dayCalendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH) == dayCalendar.get(Calendar.DAY_OF_MONTH)

                if (year && month && day) return true
            }

            return false
        }

    }
}
