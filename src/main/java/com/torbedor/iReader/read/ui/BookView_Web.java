/*
 * A WebView that saves and restores scroll position as fractions of the scroll range, and decides
 * in loadUrl whether a URL loads in place or goes to an external viewer. A zoom value set through
 * setZoom is used as the initial scale for the next in-host page only, then reset to -1.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torbedor.utils.Util;

import urlconfig.UrlConfig;

import netcore.UrlTransformer;

public class BookView_Web extends WebView {
    /**
     * Any value of 0 or more is used once by the next in-host load. The field starts at 0, so the
     * first in-host load passes 0 unless setZoom was called before it.
     */
    public int zoom;
    public BookView_Web(Context context) {
        super(context);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        Util.disableAccessibility(context);
    }


    /**
     * Returns the scroll offset divided by the full scroll range, or 0 when either one is not
     * positive. For example, scrollX 300 with range 1200 gives 0.25.
     */
    public float getHorizontalScrollProgress(){
        float progress = 0f;
        int horizontalScrollRange = computeHorizontalScrollRange();
        int horizontalScrollOffset = getScrollX();
        if (horizontalScrollRange > 0 && horizontalScrollOffset > 0)
            progress = (float)horizontalScrollOffset/horizontalScrollRange;
        return progress;
    }

    /**
     * Same as the horizontal case: scrollY 500 with range 2000 gives 0.25.
     */
    public float getVerticalScrollProgress() {
        float progress = 0f;
        int verticalScrollOffset = getScrollY();
        int verticalScrollRange = computeVerticalScrollRange();
        if (verticalScrollOffset > 0 && verticalScrollRange > 0)
            progress = (float)verticalScrollOffset/verticalScrollRange;
        return progress;
    }

    /**
     * Reverses the getters. A progress of 0.25 with range 2000 scrolls to 500, and the cast to int
     * drops the fraction. Values saved at one size map onto the range at the current size.
     */
    public void scrollToProgress(float horizontalProgress, float verticalProgress){
        int horizontalProgressPixels = (int)(computeHorizontalScrollRange() * horizontalProgress);
        int verticalProgressPixels = (int)(computeVerticalScrollRange() * verticalProgress);
        scrollTo(horizontalProgressPixels, verticalProgressPixels);
        invalidate();
    }

    public void releaseResources(){}

    /**
     * Loads pages of the configured host in place and hands other URLs to an external viewer.
     */
    @Override
    public void loadUrl(String url) {
        UrlConfig urlConfig = UrlConfig.getInstance();
        // A null or empty URL, or one equal to the host alone, gets a centred page that shows the
        // URL text HTML-escaped. Only null returns here; empty and host-only URLs continue to the
        // routing below.
        if (url == null
                || url.length() < 1
                || urlConfig.getHost().equalsIgnoreCase(url)) {

            String html = "<html><body><table width='100%25' height='100%25' border=0><tr><td align=center valign=middle><b>"
                    + "<br><br>" + TextUtils.htmlEncode(String.format("%s", url))
                    + "</b></td></tr></table></body></html>";
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            if (url == null) {
                return;
            }
        }
        // Any URL containing "b10/app", or not containing the configured host (compared in lower
        // case), is sent to an ACTION_VIEW intent. If no activity can start it, the exception is
        // printed and nothing loads.
        if (url.toLowerCase().contains("b10/app")
                || !url.toLowerCase().contains(urlConfig.getHost())) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A pending zoom is applied once and then cleared to -1. Otherwise the current scale
            // is reused as a percentage, so 1.5 becomes 150.
            if (this.zoom >= 0) {
                setInitialScale(zoom);
                this.zoom = -1;
            } else {
                setInitialScale((int) (getScale() * 100));
            }
            // In-host URLs pass through UrlTransformer before loading.
            super.loadUrl(UrlTransformer.transform(url));
        }
    }

    public void setZoom(int Zoom) {
        zoom = Zoom;
    }

}
