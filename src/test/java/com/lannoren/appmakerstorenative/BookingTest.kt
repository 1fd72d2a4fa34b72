/*
 * Exercises the booking gadget against the server. The tests cover the calendar's date window and
 * booking dots, the sliding banner with its HTML and call button, and the banner staying hidden
 * without content. They also cover booking a free slot while a taken one is refused, and the
 * refusal of a day past the window. Dates are built relative to today, so the expectations hold on
 * any day. Tests that edit server data do so before openBooking, which starts the app and so reads
 * that data.
 */
package com.lannoren.appmakerstorenative

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import com.lannoren.appmakerstorenative.data.gadget_item.RealmBookingItem
import com.lannoren.appmakerstorenative.gadgets.booking.BookingMainFragment
import com.lannoren.appmakerstorenative.gadgets.booking.BookingTimeListFragment
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

class BookingTest : AppTestBase() {
    /**
     * Today plus the given number of days, for comparing with the calendar's CalendarDay values.
     */
    private fun daysFromToday(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }

    private fun openBooking() {
        signInAs("anna", "secret1")
        click("Grooming")
        waitFor { fragments().any { it is BookingMainFragment && it.view != null } }
    }

    private val calendar get() = view<MaterialCalendarView>(R.id.materialCalendarView)

    private fun hasDot(day: Calendar): Boolean {
        // Reads the calendar's private decorator list by reflection and reports whether any
        // decorator applies to the day.
        val field = MaterialCalendarView::class.java.getDeclaredField("dayViewDecorators").apply { isAccessible = true }
        return (field.get(calendar) as List<*>).any { (it as DayViewDecorator).shouldDecorate(CalendarDay.from(day)) }
    }

    @Test
    fun calendarOffersTheGadgetsWindowAndMarksTheUsersBookings() {
        openBooking()
        // The window runs from tomorrow to 31 days ahead. The day three ahead carries a booking
        // dot and the day after it none.
        assertEquals(CalendarDay.from(daysFromToday(1)), calendar.minimumDate)
        assertEquals(CalendarDay.from(daysFromToday(31)), calendar.maximumDate)
        assertTrue(hasDot(daysFromToday(3)))
        assertFalse(hasDot(daysFromToday(4)))
        assertEquals("Grooming", activity.title)
    }

    @Test
    fun bannerWithTextAndPhoneOpensAndCalls() {
        openBooking()
        val panel = view<SlidingUpPanelLayout>(R.id.slidingUpPanelLayout)
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.panelState)
        // Lets 3 s of delayed main-thread work run before the slide is driven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Twenty steps of 50 ms give the slide one second of looper time to finish.
        repeat(20) {
            panel.computeScroll() // the panel slides as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.panelState)
        assertEquals(R.drawable.ic_arrow_down_white, shadowOf(view<ImageView>(R.id.ivArrow).drawable).createdFromResId)
        val html = shadowOf(view<CustomWebView>(R.id.htmlTextViewBanner).webView).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("every day") && !html.contains("#ff0000"))
        // images wider than the screen fit its width; narrower ones keep their size
        assertTrue(html.contains("<img src=\"small.png\" style=\"width: 100px; height: 40px;\">"))
        assertTrue(html.contains("<img src=\"wide.png\" style=\"max-width:100%; height:auto\">"))
        val call = view<Button>(R.id.btnCall)
        assertEquals("Phone +4911122233", call.text)
        call.performClick()
        // Robolectric records started activities instead of starting them. The call button starts
        // a dial intent for the banner's phone number.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+4911122233", dial.data.toString())
    }

    @Test
    fun bannerWithoutContentStaysHidden() {
        // Edits the first gadget's settings in the server data before the app starts, so the app
        // never receives banner text or a phone number.
        val settings = server.data.getAsJsonObject("content").getAsJsonArray("gadgets")[0].asJsonObject.getAsJsonObject("settings")
        settings.remove("banner_text")
        settings.remove("banner_phone")
        openBooking()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, view<SlidingUpPanelLayout>(R.id.slidingUpPanelLayout).panelState)
    }

    @Test
    fun aFreeSlotOfTheChosenDayIsBookedAndATakenOneIsNot() {
        openBooking()
        val main = fragments().first { it is BookingMainFragment } as BookingMainFragment
        // Calls the fragment's date callback directly, as a tap on that calendar day would.
        main.onDateSelected(calendar, CalendarDay.from(daysFromToday(3)), true)
        // Waits for that day's time list to show all 8 rows.
        waitFor { fragments().any { it is BookingTimeListFragment } && view<ListView>(R.id.listView).count == 8 }
        val list = view<ListView>(R.id.listView)
        assertTrue((list.getItemAtPosition(1) as String).endsWith("(taken)"))
        list.performItemClick(null, 1, 0)
        // Idles once, after which the server still holds a single booking: the taken row booked
        // nothing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.list("bookings").size())
        list.performItemClick(null, 2, 0)
        waitForToast("Booked")
        waitFor { fragments().any { it is BookingMainFragment && it.view != null } }
        // Realm then holds two booking items, the new one included.
        assertEquals(2, Realm.getDefaultInstance().where(RealmBookingItem::class.java).count())
    }

    @Test
    fun aDayOutsideTheWindowIsRefused() {
        openBooking()
        // Opens the time list for a day 40 days ahead, past the 31-day window, going around the
        // calendar's limits.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, BookingTimeListFragment.newInstance(11, daysFromToday(40).time)).commit()
        waitForToast("This day can't be booked")
        // The list shows its empty view instead of slots.
        assertEquals(View.VISIBLE, view<View>(android.R.id.empty).visibility)
    }
}
