/*
 * A LinearLayout that fills a sliding-up banner panel from GadgetSettings with an image, HTML text
 * and a dial button. Callers must call init first: it inflates the layout once, hides the panel
 * and registers a state listener. After that, setFromSettings fills the views and schedules the
 * panel to expand, waiting for the image to load when there is one. The listener keeps the arrow
 * icon in step with the panel state, and destroy unregisters it. The isOnMainScreen flag given to
 * init decides whether the main-screen colours and show flags apply.
 */
package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sothree.slidinguppanel.SlidingUpPanelLayout

class BookingPopupView : LinearLayout {

    /**
     * Set once by init; picks the main-screen colours and the isBannerIsOnMain flag instead of the
     * booking ones.
     */
    private var mIsOnMainScreen: Boolean = false
    /**
     * Guards against a second init inflating another copy of the banner into this layout.
     */
    private var mViewsInitialized: Boolean = false

    private var panelLayout: SlidingUpPanelLayout? = null
    private var ivBanner: ImageView? = null
    private var webViewBanner: CustomWebView? = null
    private var btnCall: Button? = null
    private var ivArrow: ImageView? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * Must run before setFromSettings, because until then the child views and panelLayout are null
     * and every ?. call there does nothing.
     */
    fun init(panelLayout: SlidingUpPanelLayout, isOnMainScreen: Boolean) {
        mIsOnMainScreen = isOnMainScreen
        this.panelLayout = panelLayout
        initViews()
    }

    private fun initViews() {
        if (!mViewsInitialized) {
            mViewsInitialized = true

            // With attachToRoot true the banner is added under this view and the root is returned,
            // so the lookups below search this view's children.
            val bannerLayout = LayoutInflater.from(context).inflate(R.layout.booking_banner, this, true)
            ivBanner = bannerLayout.findViewById(R.id.ivBanner)
            ivArrow = bannerLayout.findViewById(R.id.ivArrow)
            webViewBanner = bannerLayout.findViewById(R.id.htmlTextViewBanner)
            btnCall = bannerLayout.findViewById(R.id.btnCall)
            val rootBannerContainer = bannerLayout.findViewById<LinearLayout>(R.id.llBannerRootContainer)

            // The panel starts HIDDEN so it only appears once openBanner runs, and the banner's
            // root container acts as the drag handle.
            panelLayout?.apply {
                setDragView(rootBannerContainer)
                setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN)
                coveredFadeColor = ContextCompat.getColor(context, R.color.ams_action_bar_overlay)
                addPanelSlideListener(mPanelSlideListener)
            }
            // Sets the arrow for the initial HIDDEN state, which counts as not expanded and so
            // shows an up arrow.
            updateSlidingPanelDrawable()

            val appContentSettings = AppContentSettings.getInstance()
            val colorBgContainer = if (mIsOnMainScreen) appContentSettings.mainBackgroundColor else
                appContentSettings.backgroundColor
            rootBannerContainer.setBackgroundColor(colorBgContainer)
        }
    }

    private fun showImage(bannerImageUrl: String?) {
        ivBanner?.apply {
            Glide
                    .with(this@BookingPopupView.context)
                    .load(bannerImageUrl)
                    .asBitmap()
                    .transform(LogoTransformation(this@BookingPopupView.context))
                    .listener(object : RequestListener<String, Bitmap> {
                        // Expanding only after the bitmap is ready keeps the panel from sliding up
                        // with an empty image slot.
                        override fun onResourceReady(
                                resource: Bitmap,
                                model: String,
                                target: Target<Bitmap>,
                                isFromMemoryCache: Boolean,
                                isFirstResource: Boolean
                        ): Boolean {
                            openBanner()
                            // Returning false lets Glide still put the bitmap into the ImageView
                            // itself.
                            return false
                        }

                        override fun onException(
                                e: Exception,
                                model: String,
                                target: Target<Bitmap>,
                                isFirstResource: Boolean
                        ): Boolean {
                            // On a failed load the panel is never opened and stays hidden.
                            return false
                        }
                    })
                    .into(this)
        }
    }

    private fun openBanner() {
        // Handler() binds to the calling thread's looper; panelLayout is read when the 2000 ms
        // delay ends, not when it is posted.
        Handler().postDelayed({ panelLayout?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED }, 2000)
    }

    fun setFromSettings(settings: GadgetSettings) {
        val imageUrl: String? = settings.bannerUrl
        val text: String? = settings.bannerText
        val phoneNum: String? = settings.bannerPhone

        // The banner is skipped only when all three values are empty; any single one is enough to
        // show it.
        val isEmpty = TextUtils.isEmpty(phoneNum) && TextUtils.isEmpty(text) && TextUtils.isEmpty(imageUrl)

        val isShow: Boolean = if(mIsOnMainScreen) {
            settings.isBannerIsOnMain
        } else {
            settings.isBannerIsOnBooking
        }

        // When the banner is not shown, the views are left as inflated and the panel stays HIDDEN.
        if (!isEmpty && isShow) {

            if (!TextUtils.isEmpty(imageUrl)) {
                showImage(imageUrl)
            } else {
                // With no image there is nothing to wait for, so the delayed expand is scheduled
                // right away.
                openBanner()
            }

            webViewBanner?.apply {
                if (!TextUtils.isEmpty(text)) {
                    visibility = View.VISIBLE
                    // text cannot be null here because the isEmpty check just above rejects null.
                    loadData(text!!)
                } else {
                    visibility = View.GONE
                }
            }

            btnCall?.apply {
                if (!TextUtils.isEmpty(phoneNum)) {
                    // For example, a "phone" string of "Phone" and the number 123 give the label
                    // "Phone 123".
                    val btnPhoneText: String = this@apply.context.getString(R.string.phone) + " " + phoneNum
                    visibility = View.VISIBLE
                    setText(btnPhoneText)
                    // Each call replaces the previous listener; ACTION_DIAL opens the dialer with
                    // the number filled in and does not place the call.
                    setOnClickListener {
                        // Open the dialer with the banner phone number
                        this@apply.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum")))
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only state changes matter, so the slide offset is ignored.
     */
    private val mPanelSlideListener = object : SlidingUpPanelLayout.PanelSlideListener {
        override fun onPanelSlide(panel: View?, slideOffset: Float) {}

        override fun onPanelStateChanged(
                panel: View?,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?
        ) {
            updateSlidingPanelDrawable()
        }
    }

    /**
     * The arrow points down when the panel is EXPANDED and up in every other state; light themes
     * use the dark arrows and dark themes the _white ones.
     */
    fun updateSlidingPanelDrawable() {
        if (panelLayout != null && ivArrow != null) {
            val panelState = panelLayout?.panelState
            val isExpanded = panelState == SlidingUpPanelLayout.PanelState.EXPANDED
            val isLight = if(mIsOnMainScreen)
                AppContentSettings.getInstance().isMainLight
                else
                AppContentSettings.getInstance().isLight

            val drawableRes: Int = if(isLight) {
                if(isExpanded) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up
            } else {
                if(isExpanded) R.drawable.ic_arrow_down_white else R.drawable.ic_arrow_up_white
            }

            ivArrow?.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
        }
    }

    /**
     * Unregisters the slide listener from panelLayout.
     */
    fun destroy() {
        panelLayout?.removePanelSlideListener(mPanelSlideListener)
    }
}
