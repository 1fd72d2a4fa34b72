/*
 * Tests the notices gadget, which lists message templates from the server and lets the user add,
 * remove and send them and view logs of sent messages. openNotices waits until the fragment's view
 * exists, the row count equals the expected number and the progress view is GONE. rows then reads
 * the tvText of each laid-out row. Sent and logged screens are built in a HostActivity from the
 * recorded intent. Tests edit the server's templates or logs lists before opening the gadget to
 * set up each case.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.gadgets.notificator.NotificatorMainFragment
import com.lannoren.appmakerstorenative.gadgets.notificator.NotificatorTemplateDialogFragment
import com.lannoren.appmakerstorenative.view.ThemedEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificatorTest : AppTestBase() {
    private val recycler get() = view<RecyclerView>(R.id.recyclerView)

    /**
     * Reads the laid-out children, not the adapter, so rows that are not laid out would not be
     * counted; the tests use at most three rows.
     */
    private fun rows(): List<String> = (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.tvText)!!.text.toString() }

    private fun openNotices(rows: Int) {
        startMain()
        click("Notices")
        // With 0 rows this still requires the progress view to be GONE, which is how the empty and
        // error cases wait for loading to end.
        waitFor { fragments().any { it is NotificatorMainFragment && it.view != null } && recycler.childCount == rows && view<View>(android.R.id.progress).visibility == View.GONE }
    }

    /** Runs the screen that was started last, and gives it back. */
    private fun runStarted(): Activity = Robolectric.buildActivity(HostActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()

    @Test
    fun listsTheTemplates() {
        openNotices(2)
        assertEquals(listOf("The park is closed today", "Meeting at 6 pm"), rows())
    }

    @Test
    fun noTemplatesShowsTheEmptyText() {
        // Empties the server list in place, from the front, so the gadget loads no templates.
        server.list("templates").apply { while (size() > 0) remove(0) }
        openNotices(0)
        waitFor { view<View>(android.R.id.empty).visibility == View.VISIBLE }
        assertEquals("No templates yet: add one with the + button", view<TextView>(android.R.id.empty).text)
    }

    @Test
    fun aFailedLoadShowsTheError() {
        // The non-numeric id makes the load fail. The test expects a toast while the empty text
        // stays hidden, so an error is not shown as an empty list.
        server.list("templates").add(JsonObject().apply { addProperty("id", "not a number"); addProperty("gadget_id", 13) })
        openNotices(0)
        waitFor { toast() != null }
        assertEquals(View.GONE, view<View>(android.R.id.empty).visibility)
    }

    @Test
    fun removeDeletesTheTemplateAndReloads() {
        openNotices(2)
        recycler.getChildAt(0).findViewById<View>(R.id.btnRemove)!!.performClick()
        // Also waiting for the progress view to be GONE makes sure the count comes from the
        // reload.
        waitFor { recycler.childCount == 1 && view<View>(android.R.id.progress).visibility == View.GONE }
        assertEquals(listOf("Meeting at 6 pm"), rows())
        // The server keeps one template, so the removal reached it.
        assertEquals(1, server.list("templates").size())
    }

    @Test
    fun templateDialogRefusesEmptyTextSavesAndSubmits() {
        openNotices(2)
        press(R.id.fabAdd)
        // Saving with empty text is refused with a field error.
        press(R.id.btnSave)
        assertEquals("This field must not be empty", view<ThemedEditText>(R.id.etText).error)
        type(R.id.etText, "Bring water")
        press(R.id.btnSave)
        waitFor { recycler.childCount == 3 }
        // The new template is expected last, at index 2, and the dialog closes.
        assertEquals("Bring water", rows()[2])
        assertFalse(fragments().any { it is NotificatorTemplateDialogFragment })
        press(R.id.fabAdd)
        type(R.id.etText, "Right now")
        // Submit hands the text to the send screen without saving it: the server still holds 3
        // templates.
        press(R.id.btnSubmit)
        assertEquals("Right now", runStarted().findViewById<TextView>(R.id.etMessage)!!.text.toString())
        assertEquals(3, server.list("templates").size())
    }

    @Test
    fun aTappedTemplateIsSentAndLogged() {
        // The second template gets a url, which the sent message puts on its own line after the
        // text.
        server.list("templates")[1].asJsonObject.addProperty("url", "https://example.com/meet")
        openNotices(2)
        recycler.getChildAt(1).performClick()
        val send = runStarted()
        send.findViewById<View>(R.id.btnSend)!!.performClick()
        waitFor { send.isFinishing }
        assertEquals("Meeting at 6 pm\nhttps://example.com/meet", server.list("logs")[0].asJsonObject.get("message").asString)
        assertEquals("The message has been sent", toast())
    }

    @Test
    fun logsListTheSentMessagesNewestFirst() {
        // The logs are added oldest first, and the list must show them newest first.
        for (message in listOf("first", "second")) server.list("logs").add(JsonObject().apply { addProperty("gadget_id", 13); addProperty("message", message) })
        openNotices(2)
        // clickMenuItem returns whether the activity handled the item id, so the logs item must be
        // handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_logs))
        val list = runStarted().findViewById<ListView>(R.id.listView)!!
        waitFor { list.count == 2 }
        assertEquals("second", list.getItemAtPosition(0))
    }
}
