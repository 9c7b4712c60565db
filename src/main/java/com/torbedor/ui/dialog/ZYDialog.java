/*
 * Builds frameless dialogs in two steps. newDialog returns a Builder whose setters record gravity,
 * window width and root view. create passes the builder to the constructor, which applies all
 * three at once, so later changes to the builder do not reach a dialog that already exists.
 */
package com.torbedor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog without a title or frame that shows the given root view, placed and sized on the
 * screen as the builder says.
 */
public class ZYDialog extends Dialog {

    public ZYDialog(Context context, Builder builder) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // rootView has to be set on the builder before create, since it is read only here.
        setContentView(builder.rootView);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background, so only the root view's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(builder.gravity);
            // Height always wraps the content; only the width can be configured.
            window.setLayout(builder.windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public Context context;
        public int gravity = Gravity.CENTER;
        /**
         * Passing MATCH_PARENT or a pixel size to setWindowWidth overrides this default.
         */
        public int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        public View rootView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setWindowWidth(int windowWidth) {
            this.windowWidth = windowWidth;
            return this;
        }

        public Builder setRootView(View rootView) {
            this.rootView = rootView;
            return this;
        }

        public ZYDialog create() {
            return new ZYDialog(context, this);
        }
    }
}
