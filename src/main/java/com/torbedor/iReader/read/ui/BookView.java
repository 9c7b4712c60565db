/*
 * Passes this container's size changes on to a SurfaceCallback as onSurfaceChanged calls, with a
 * null holder and format 0. After setCallOnJNIEventBookOpenSuccess(true), each call is posted to
 * the view's message queue instead of running inside the layout pass.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

/**
 * Container that reports its size changes to a {@link SurfaceCallback}.
 */
public class BookView extends FrameLayout {

    public interface SurfaceCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed();
    }

    /**
     * Only onSurfaceChanged is called from this class, and only while a listener is set.
     */
    public SurfaceCallback listener;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SurfaceCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSizeChanged(final int width, final int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        if (listener == null) return;
        if (!callOnJNIEventBookOpenSuccess) {
            listener.onSurfaceChanged(null, 0, width, height);
        } else {
            // The width and height are captured final values, so the posted call reports the size
            // from this event even if another resize happens before it runs.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSurfaceChanged(null, 0, width, height);
                }
            });
        }
    }
    /**
     * Starts false, so size changes are delivered synchronously until the flag is set.
     */
    public boolean callOnJNIEventBookOpenSuccess;
    public void setCallOnJNIEventBookOpenSuccess(boolean success) {
        callOnJNIEventBookOpenSuccess = success;
    }
}
