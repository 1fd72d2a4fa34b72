/*
 * Checks that the main screen lists the seeded gadgets first and in order, and that tapping
 * Grooming opens its booking calendar under that title.
 */
package com.lannoren.appmakerstorenative

import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : AppTestBase() {
    @Test
    fun listsTheSeededGadgetsAndOpensTheBookingCalendar() {
        startMain()
        assertEquals(listOf("Grooming", "Dog pals", "Notices", "Sign-up form", "Sign in"), texts(activity.window.decorView).take(5))
        click("Grooming")
        waitFor { activity.findViewById<MaterialCalendarView>(R.id.materialCalendarView) != null }
        assertEquals("Grooming", activity.title)
    }
}
