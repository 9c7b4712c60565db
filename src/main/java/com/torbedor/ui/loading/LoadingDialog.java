/*
 * Shows the dialog_loading_ui layout in a frameless, transparent window and ties the ball
 * animation to whether the dialog is shown. onStart starts the animation and onStop stops it, so a
 * dialog that is not showing leaves no animator running.
 */
package com.torbedor.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.torbedor.ui.R;

/**
 * A small "loading" dialog with the ball animation; it does not close on an outside tap.
 */
public class LoadingDialog extends Dialog {

    public BallProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_ui);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        // The layout must contain a BallProgressBar with id ui_loading_ball; otherwise onStart
        // throws a NullPointerException.
        progressBar = findViewById(R.id.ui_loading_ball);
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressBar.startBallAnimation();
    }

    @Override
    protected void onStop() {
        progressBar.stopBallAnimation();
        super.onStop();
    }
}
