/*
 * Base for one generated form question. It inflates a layout chosen by the subclass, lets the
 * subclass bind its widgets, and manages the shared header, help text, YouTube player, picture and
 * wrong-answer message. Subclasses supply the answer logic (validity, saved value, request field)
 * and call the single onAnswered callback when the answer changes. Views are looked up from
 * rootView on every access, so createView must run before any show method.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.utils.getYoutubeVideoId
import com.lannoren.appmakerstorenative.utils.setTextOrHide
import com.bumptech.glide.Glide
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView

abstract class BaseForm(val item: RealmFormEditorItem, val context: Context) {
    lateinit var rootView: View
    var isShow = true
    /**
     * Moves from NOT_READY to PREPARING when initialization starts and to READY in onReady, so the
     * player is initialized at most once per form.
     */
    private var playerState = PLAYER_STATE.NOT_READY

    private enum class PLAYER_STATE {
        NOT_READY, PREPARING, READY
    }

    abstract fun getLayoutResId(): Int
    fun createView(container: ViewGroup?) {
        rootView = LayoutInflater.from(context).inflate(getLayoutResId(), container, false)
        // The subclass init runs first, so it can bind its widgets before the shared media and
        // texts are applied.
        init(rootView)
        initVideoAndPics()

        rootView.findViewById<TextView>(R.id.tvHeader)?.let { header ->
            header.setTextOrHide(item.title)
        }

        rootView.findViewById<TextView>(R.id.tvHelp)?.let { help ->
            help.setTextOrHide(item.titleHelp)
        }
    }

    abstract fun init(rootView: View)
    abstract fun restoreValue(value: String)
    /**
     * Holds a single callback; addAnswerListener replaces any earlier one.
     */
    var onAnswered: (() -> Unit)? = null

    abstract val valueToSave: String?
    abstract fun isValid(): Boolean
    open fun isCorrectAnswered(): Boolean {
        return true
    }

    open fun destroy() {}
    abstract fun fillRequestField(fieldString: String, fields: MutableMap<String, String>)

    fun hasVideo(): Boolean {
        return !TextUtils.isEmpty(videoLink)
    }

    val videoLink: String?
        get() = item.video_link

    fun hasPicture(): Boolean {
        return !TextUtils.isEmpty(photoLink)
    }

    private val photoLink: String?
        get() = item.photo.original

    fun initVideoAndPics() {
        // After the first call the state is PREPARING or READY, so later calls take the else
        // branch and hide the player. showVideoAndPics then sets the player's visibility again.
        if (hasVideo() && playerState == PLAYER_STATE.NOT_READY) {
            playerState = PLAYER_STATE.PREPARING
            playerView?.initialize(YouTubePlayerInitListener { player ->
                player.addListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady() {
                        playerState = PLAYER_STATE.READY
                        // Once the player reports ready, the video is cued at 0 seconds using the
                        // id taken from the item's link.
                        val videoId = item.video_link.getYoutubeVideoId()
                        player.cueVideo(videoId, 0f)
                    }
                })
            }, true)
            playerView?.visibility = View.VISIBLE
        } else {
            playerView?.visibility = View.GONE
        }
        val picLink = item.photo.original
        if (!TextUtils.isEmpty(picLink)) {
            // The picture is requested through Glide on every call, including each
            // showVideoAndPics(true).
            Glide.with(imageView?.context).load(picLink).into(imageView)
            imageView?.visibility = View.VISIBLE
        } else {
            imageView?.visibility = View.GONE
        }
    }

    fun showVideoAndPics(show: Boolean) {
        if (show) {
            initVideoAndPics()
        }
        playerView?.visibility =
                if (show && hasVideo()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        imageView?.visibility =
                if (show && hasPicture()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    /**
     * Each getter calls findViewById on rootView at every access and gets null when the layout
     * lacks that id, so every use goes through a safe call.
     */
    private val playerView: YouTubePlayerView? get() = rootView.findViewById(R.id.player)
    private val imageView: ImageView? get() = rootView.findViewById(R.id.image)
    private val wrongView: TextView? get() = rootView.findViewById(R.id.tvError)

    fun showWrong(show: Boolean) {
        // An unanswered form is left untouched, so an earlier message stays as it was until the
        // form becomes valid.
        if (isValid()) {
            if (show) {
                wrongView?.text = item.wrong_answer_text
                wrongView?.visibility = View.VISIBLE
            } else {
                wrongView?.visibility = View.GONE
            }
        }
    }

    fun addAnswerListener(onAnswered: () -> Unit) {
        this.onAnswered = onAnswered
    }

}
