/*
 * Tests the sign-up form gadget opened from the main screen, whose llForms layout holds one child
 * view per form item, in order. form and shown read a given item's child views. chooseImage
 * answers the image item by returning a real PNG file Uri to the pick request that item's button
 * starts, and select sets an item's spinner. The tests cover the layout, media shown up to the
 * first unanswered item, the hint for a wrong choice, blocking on a missing mandatory answer, and
 * sending followed by restoring the kept answer after a restart.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.lannoren.appmakerstorenative.gadgets.form_editor.FormEditorMainFragment
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class FormEditorTest : AppTestBase() {
    private fun form(index: Int) = view<LinearLayout>(R.id.llForms).getChildAt(index)

    /**
     * The !! makes a missing id fail with a NullPointerException rather than count as hidden.
     */
    private fun shown(index: Int, id: Int) = form(index).findViewById<View>(id)!!.visibility == View.VISIBLE

    private fun openForm() {
        startMain()
        click("Sign-up form")
        // Waits for the fragment's view so that llForms exists before the tests read it.
        waitFor { fragments().any { it is FormEditorMainFragment && it.view != null } }
    }

    private fun chooseImage() {
        form(1).findViewById<View>(R.id.button)!!.performClick()
        // Takes the pick request that Robolectric recorded for the click; its intent is reused as
        // the key when the result is delivered.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val file = File.createTempFile("dog", ".png")
        // A real PNG is written so that decoding yields a picture. The quality argument of 100 is
        // ignored by the lossless PNG format.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    private fun select(index: Int, option: Int) {
        form(index).findViewById<Spinner>(R.id.spinner)!!.setSelection(option)
        idle()
    }

    @Test
    fun buildsOneFormPerItemByPositionWithTitleAndHelp() {
        openForm()
        assertEquals(3, view<LinearLayout>(R.id.llForms).childCount)
        assertEquals("Which breed do you walk?", form(0).findViewById<TextView>(R.id.tvHeader)!!.text)
        assertEquals("Choose one", form(0).findViewById<TextView>(R.id.tvHelp)!!.text)
        assertEquals("A photo of your dog", form(1).findViewById<TextView>(R.id.tvHeader)!!.text)
        // Spinner item ids are expected to be option ids, not positions: option 1 reports id 2.
        assertEquals(2L, form(0).findViewById<Spinner>(R.id.spinner)!!.adapter.getItemId(1))
    }

    @Test
    fun mediaShowsUpToTheFirstUnansweredFormAndTheVideoIsCued() {
        openForm()
        assertTrue(shown(0, R.id.player) && shown(1, R.id.image))
        // Item 2's media stays hidden while item 1, the image question, is unanswered; once
        // chooseImage answers item 1, item 2's image is shown.
        assertEquals(View.GONE, form(2).findViewById<View>(R.id.image)!!.visibility)
        assertEquals("dQw4w9WgXcQ", form(0).findViewById<YouTubePlayerView>(R.id.player)!!.player.cuedVideoId)
        chooseImage()
        assertTrue(shown(2, R.id.image))
        waitFor { showsPicture(form(1).findViewById(R.id.imageView)!!) }
    }

    @Test
    fun aWrongSelectAnswerShowsTheHintAndTheRightOneHidesIt() {
        openForm()
        // Option 0 is the wrong breed and option 1 the right one. Item 2's hint is also checked,
        // so answering item 0 must not show it.
        select(0, 0)
        assertTrue(shown(0, R.id.tvError))
        assertEquals("Only beagles may join", form(0).findViewById<TextView>(R.id.tvError)!!.text)
        select(0, 1)
        assertEquals(View.GONE, form(0).findViewById<View>(R.id.tvError)!!.visibility)
        assertEquals(View.GONE, form(2).findViewById<View>(R.id.tvError)!!.visibility)
    }

    @Test
    fun aMissingMandatoryAnswerBlocksSending() {
        openForm()
        press(R.id.btnSend)
        waitForToast("Please answer all mandatory questions")
        // No entry in the server's results list shows that nothing was stored.
        assertEquals(0, server.list("results").size())
    }

    @Test
    fun sendsTheAnswersAndKeepsTheMarkedOne() {
        openForm()
        select(0, 1)
        chooseImage()
        press(R.id.btnSend)
        waitForToast("The form has been sent")
        val result = server.list("results")[0].asJsonObject
        // The fields are keyed by item id: 141, 142 and 143 belong to items 0, 1 and 2. The image
        // field is only checked for being non-empty.
        assertEquals("Beagle", result.get("fields[141]").asString)
        assertTrue(result.get("fields[142]").asString.isNotEmpty())
        // Item 2 was never touched, yet "Young" is sent, so its spinner's first option counts as
        // the answer.
        assertEquals("Young", result.get("fields[143]").asString)
        closeMain()
        openForm()
        // After the restart, item 0 comes back on the sent option 1 while item 2 stays at 0, so
        // only the marked answer is kept.
        assertEquals(1, form(0).findViewById<Spinner>(R.id.spinner)!!.selectedItemPosition)
        assertEquals(0, form(2).findViewById<Spinner>(R.id.spinner)!!.selectedItemPosition)
    }
}
