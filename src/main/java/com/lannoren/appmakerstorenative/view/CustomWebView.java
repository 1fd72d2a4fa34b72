/*
 * A FrameLayout that creates an inner WebView on the first getWebView call, moves its own padding
 * onto it, and sets it up with JavaScript off, a transparent background and a single-column
 * layout. HTML given to loadData or loadDataWithBaseUrl is first rewritten with Jsoup. Font colors
 * are stripped, the body text may be made white depending on CustomAppVerifier, and images without
 * usable pixel sizes, or wider than the screen width in dp, are shrunk to fit. Link navigations
 * inside the page go to IntentUtils.openLink instead of loading in place.
 */
package com.lannoren.appmakerstorenative.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lannoren.appmakerstorenative.utils.CustomAppVerifier;
import com.lannoren.appmakerstorenative.utils.IntentUtils;
import com.lannoren.appmakerstorenative.utils.UtilExtensionsKt;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CustomWebView extends FrameLayout {
    private static final String LOG_TAG = "CustomWebView";
    public static final String MIME_TYPE = "text/html; charset=utf-8";
    public static final String ENCODING = "utf-8";

    private WebView webView;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView getWebView() {
        // The WebView is built only once; every later call returns the same instance.
        if (webView == null) {
            webView = new WebView(getContext());
            addView(webView);

            // move padding from this View to WebView
            webView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            // Padding is cleared after being copied so the content is not inset twice.
            setPadding(0, 0, 0, 0);
            init();
        }
        return webView;
    }

    private void init() {
        // Settings are skipped in the layout editor preview.
        if (!isInEditMode()) {
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName(ENCODING);
            settings.setJavaScriptEnabled(false);
            // The client casts its context to Activity when a link is followed, so this view needs
            // an Activity context or navigation throws ClassCastException.
            webView.setWebViewClient(new OpenLinkExternalWebViewClient(getContext()));
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setBackgroundColor(0);
        }
    }

    /**
     * Finds attrName, then the first "px" after it, and parses the trimmed text in between. For
     * example, "width:" in "width: 832px; height: 513px;" gives index 0 and end 10, so the
     * substring " 832" becomes 832. It returns 0 when the name or "px" is missing or the text is
     * not an integer.
     */
    private int extractAttrValue(String attrName, String attrPair){
        int result = 0;
        try {
            int index = attrPair.indexOf(attrName);
            int end = attrPair.indexOf("px", index);
            if (index >= 0 && end >= 0){
                result = Integer.parseInt(attrPair.substring(index + attrName.length(), end).trim());
                Log.d(LOG_TAG, attrName + " " + result);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return result;
    }

    private String getContentWithFitImages(String content) {
        if (content == null) return "";
        Document document = Jsoup.parse(content);
        if(CustomAppVerifier.INSTANCE.isSushiPanda()){
            document.select("body").attr("style", "color: #ffffff");
        }
        // Removes the color attribute from every font element.
        document.select("font").removeAttr("color");
        Elements img = document.select("img");
        for(Element element : img){
            String style = element.attr("style");
            if(!TextUtils.isEmpty(style)){
                //example: "width: 832px; height: 513px;",
                int imageWidth = extractAttrValue("width:", style);
                int imageHeight = extractAttrValue("height:", style);
                // A missing or zero width or height means the real size is unknown, so the image
                // is made to fit.
                if(!(imageWidth > 0 && imageHeight > 0)){
                    setElementMatchParent(element);
                } else {
                    // The width in px is compared with screenWidthDp. For example, 832 against a
                    // 411 screen makes the image fit, while 300 keeps its own style.
                    if(imageWidth > getContext().getResources().getConfiguration().screenWidthDp){
                        setElementMatchParent(element);
                    }
                }
            } else {
                setElementMatchParent(element);
            }
        }
        // outerHtml returns the whole document, including the html, head and body wrappers Jsoup
        // adds.
        return document.outerHtml();
    }

    private void setElementMatchParent(Element element) {
        // This replaces the entire style attribute, so any other declarations on the image are
        // lost.
        element.attr("style", "max-width:100%; height:auto");
    }

    public void loadData(String data) {
        String pageData = getContentWithFitImages(data);
        // The raw input is logged, not the rewritten page.
        UtilExtensionsKt.log(data, "SETTING_DATA_TO_WEBVIEW", "");
        getWebView().loadDataWithBaseURL(null, pageData, MIME_TYPE, ENCODING, null);
    }

    public void loadDataWithBaseUrl(String baseUrl, String data) {
        // Unlike loadData, the MIME type here carries no charset.
        getWebView().loadDataWithBaseURL(baseUrl, getContentWithFitImages(data), "text/html", ENCODING, null);
    }

    private class OpenLinkExternalWebViewClient extends WebViewClient {
        private final Context context;

        public OpenLinkExternalWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            IntentUtils.INSTANCE.openLink((Activity) context,url);
            // Returning true stops the WebView from loading the URL itself.
            return true;
        }
    }
}
