/*
 * Base FrameLayout for natively drawn views. It holds a native handle (0 when none), plus the
 * Handler and thread captured when that handle is set, and helpers for backgrounds, padding and
 * visibility. closeHardwareAccelerated moves a view to software layers on older Android versions.
 * onClose clears the handle through the whole tree of nested BaseViews.
 */
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class BaseView extends FrameLayout {

	/**
	 * This is the native handle; subclasses treat 0 as closed and skip native drawing.
	 */
	public long mHandler = 0;
	public Handler mThreadHandler;
	public Thread mUiThread;

	public BaseView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public static final void closeHardwareAccelerated(View target, ViewType vt) {
		try {
			int sdk = 21;
			switch (vt) {
			case HighLighter:
				sdk = 23;
				break;
			case PageView:
				sdk = 21;
				break;
			default:
				sdk = 23;
				break;
			}
			// The threshold is API 21 for PageView and API 23 for HighLighter or any other type.
			// So on API 22 a PageView keeps hardware layers while a HighLighter gets
			// LAYER_TYPE_SOFTWARE. Any reflection failure is ignored and leaves the view
			// unchanged.
			if (Build.VERSION.SDK_INT < sdk) {
				Method method = View.class.getMethod("setLayerType", new Class[] { int.class, Paint.class });
				if (method != null) {
					method.invoke(target,
							new Object[] { View.class.getField("LAYER_TYPE_SOFTWARE").getInt(null), null });
				}
			}
		} catch (Exception e) {
		}
	}

	public void onClose() {
		mHandler = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof BaseView) {
				((BaseView) view).onClose();
			}
		}
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			setBackground(null);
			return;
		}
		if (bitmap == null) {
			setBackground(null);
		} else {
			setBackground(new BitmapDrawable(bitmap));
		}
	}

	public void setBackgroundBitmapOutPadding(Bitmap bitmap) {
		if (bitmap == null) {
			setBackground(null);
			return;
		}
		if (bitmap == null) {
			setBackground(null);
		} else {
			setBackground(new BitmapDrawable(bitmap) {
				@Override
				public void draw(Canvas canvas) {
					// DIFFERENCE removes the padding-bounded rectangle from the clip, so the
					// bitmap shows only in the band around it.
					canvas.clipRect(getPaddingLeft(), getPaddingTop(), getRight() - getPaddingRight(),
							getBottom() - getPaddingBottom(), Region.Op.DIFFERENCE);
					super.draw(canvas);
				}
			});
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		setBackground(new ColorDrawable(color));
	}

	public final void setVisibility(boolean visible) {
		if (visible) {
			setVisibility(VISIBLE);
		} else {
			// false maps to INVISIBLE, so the view keeps its layout space.
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * This must run on a thread with a Looper, because new Handler() binds to the calling thread's
	 * Looper; that same thread is recorded as mUiThread.
	 */
	public void setHandle(long handle) {
		mHandler = handle;
		mThreadHandler = new Handler();
		mUiThread = Thread.currentThread();
	}

	public void setViewPadding(int l, int t, int r, int b) {
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		int left = getPaddingLeft();
		int right = getPaddingRight();
		// setPadding is called only when at least one side really changes.
		if (top != t || bottom != b || left != l || right != r) {
			this.setPadding(l, t, r, b);
			System.out.println("ViewDebug:setViewPadding::" + l + " " + t + " " + r + " " + b + " ");
		}
	}

	public enum ViewType {
		PageView(0), HighLighter(1);

		public int value;

		ViewType(int value) {
			this.value = value;
		}
	}

}
