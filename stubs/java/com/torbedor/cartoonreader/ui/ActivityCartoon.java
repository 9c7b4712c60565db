/*
 * Stand-in for the reader plugin's page ActivityCartoon (its APK is not here), started by name by
 * ShortStoryLauncher and by the stand-in ReaderProviderImpl.openBook. It shows what it was opened
 * with (again on onNewIntent). A book opened for delivery ("from_delivery") is reported to the
 * host's IDeliveryProvider as opened.
 */
package com.torbedor.cartoonreader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.base.router.IDeliveryProvider;
import com.torbedor.router.api.Router;

import stubplugin.OpenedWith;

public class ActivityCartoon extends Activity {

    public TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = OpenedWith.view(this, "ActivityCartoon", getIntent().getExtras());
        setContentView(mTextView);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("from_delivery")) {
            IDeliveryProvider delivery = (IDeliveryProvider) Router.getInstance().getProvider(IDeliveryProvider.PATH);
            if (delivery != null) {
                String bookId = extras.getString("cartoonId");
                delivery.saveDeliveryBookInfo(bookId, true);
                delivery.openBookSuccess(bookId);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mTextView.setText(OpenedWith.describe("ActivityCartoon", intent.getExtras()));
    }
}
