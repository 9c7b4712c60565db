/*
 * Page of a page-turn view whose content is painted by native code through an AndroidVDC that
 * wraps a Canvas. Each page has a role (current, previous or next). The role fixes its drawing
 * order in the parent PageTurnView and decides whether touches reach its children. A page can also
 * render itself into an offscreen mBitmap through prepareBitmap. Drawing is skipped while no
 * native handle is set, and an optional callback handles ad video bitmaps.
 */
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.graphics.AndroidVDC;

import java.util.Comparator;

public class PageView extends BaseView{
	public PageTurnView pageTurnView = null;
	public int mZIndex = 0;
	public PageIndex pageIndex = PageIndex.current;
	public float pageTranslationX = 0;
	public float pageTranslationY = 0;
	public Bitmap mBitmap = null;
	public Canvas mCanvas = null;
	public AdPageVideoBitmapCallback mAdPageVideoBitmapCb = null;
	public AndroidVDC mVDC = new AndroidVDC();
	public View getViewBitmap() {
		return this;
	}

	public PageView(Context context, PageTurnView parentView) {
		super(context);
		setWillNotDraw(false);
		this.pageTurnView = parentView;
		BaseView.closeHardwareAccelerated(this, ViewType.PageView);
	}

	public interface AdPageVideoBitmapCallback {
		public boolean drawCurtVideoBitmap(Canvas canvas);
		public void cancelDrawVideoBitmap();
	}

	/**
	 * Both this method and bringToFront only ask the parent to re-sort; the page's position
	 * follows pageIndex, not which method was called.
	 */
	public void bringToBack() {
		pageTurnView.sortChildDrawingOrder();
	}

	@Override
	public void bringToFront() {
		pageTurnView.sortChildDrawingOrder();
	}

	public void cancelDrawVideoBitmap() {
		if (null != mAdPageVideoBitmapCb)
			mAdPageVideoBitmapCb.cancelDrawVideoBitmap();
	}

	public float getPageTranslationX() {
		return pageTranslationX;
	}
	
	public float getPageTranslationY() {
		return pageTranslationY;
	}
	
	public int getZIndex() {
		return mZIndex;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// A handle of 0 means not yet set or cleared by onClose, so nothing is drawn.
		if (mHandler==0) {
			return;
		}
		System.out.println("ViewDebug:PageView::onDraw::" + pageIndex.toString());
		mVDC.setCanvas(canvas);
		mVDC.setPageView(this);
		nativeOnDraw(mHandler, mVDC);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Pages other than current take every touch themselves, so their child views never receive
		// one.
		if (pageIndex != PageIndex.current) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A cached bitmap of the wrong size is dropped so that the next prepareBitmap allocates
		// one matching the new size.
		if (null != mBitmap
				&& (mBitmap.getWidth() != getWidth() || mBitmap.getHeight() != getHeight())) {
			mBitmap = null;
		}
		System.out.println("ViewDebug:onSizeChanged::" + w + " " + h + " " + oldw + " " + oldh);
		// The parent must be a FrameLayout, or this cast throws.
		FrameLayout p = (FrameLayout)getParent();
		System.out.println("ViewDebug:onSizeChanged::" + p.getPaddingTop() + " " + p.getPaddingBottom());
	}

	public void pageInvalidate() {
		System.out.println("ViewDebug:PageView::invalidate222::" + pageIndex.toString());
		invalidate();
	}

	public void pagePostInvalidate() {
		System.out.println("ViewDebug:PageView::postInvalidate::000::" + pageIndex.toString());
		this.postInvalidateOnAnimation();
	}

	public void prepareBitmap() {
		if (mHandler==0) {
			return;
		}
		Bitmap oldBitmap = mBitmap;
		// mBitmap stays null while the native draw runs and is set only after the draw finishes.
		mBitmap = null;
		Bitmap bitmap = oldBitmap;
		if (null == bitmap) {
			// A new Canvas is made only together with a new bitmap; a reused bitmap relies on
			// mCanvas already existing.
			bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas();
		}
		mCanvas.setBitmap(bitmap);
		// Clearing to transparent wipes the previous page's pixels before the native draw.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mVDC.setCanvas(mCanvas);
		nativeOnDraw(mHandler, mVDC);
		mBitmap = bitmap;
	}

	public void removeFromParent() {
		// The page is removed from the parent's draw list before it is detached as a child view.
		pageTurnView.removeDrawPage(this);
		pageTurnView.removeView(this);
	}

	public void resetAdPageVideoBitmapCallback() {
		mAdPageVideoBitmapCb = null;
	}

	public void resetPageInfo() {
		// The callback is cleared only when there were children to remove.
		if (getChildCount() > 0) {
			removeAllViews();
			mAdPageVideoBitmapCb = null;
			System.out.println("ViewDebug:PageView::resetPageInfo");
		}
	}
	
	public void setAdPageVideoBitmapCallback(AdPageVideoBitmapCallback callback) {
		mAdPageVideoBitmapCb = callback;
	}

	public void setPageIndex(int pageIndex) {
		// Takes the enum ordinal: 0 is current, 1 is previous and 2 is next. Any other value
		// throws ArrayIndexOutOfBoundsException.
		this.pageIndex = PageIndex.values()[pageIndex];
	}

	public void setPageTranslationX(float translationX) {
		setTranslationX(translationX);
		// Keeps its own copy of the translation alongside the view's property, which
		// getPageTranslationX returns.
		this.pageTranslationX = translationX;
	}
	
	public void setPageTranslationY(float translationY) {
		setTranslationY(translationY);
		this.pageTranslationY = translationY;
	}

	public void setZIndex(int index) {
		mZIndex = index;
	}

	private native void nativeOnDraw(long handle, AndroidVDC vdc);

	public static class PositionComparator implements Comparator<View> {
		@Override
		public int compare(View view1, View view2) {
			if (view1 instanceof PageView && view2 instanceof PageView) {
				// Sorts ascending by draw order, so next (0) comes first, then current (1), then
				// previous (2).
				return ((PageView) view1).pageIndex.getDrawOrder() - ((PageView) view2).pageIndex.getDrawOrder();
			}
			return 0;
		}
	}

	public enum PageIndex {
		current, previous, next;
		public int getDrawOrder() {
			switch (this) {
			case next:
				return 0;
			case current:
				return 1;
			case previous:
				return 2;
			default:
				return 1;
			}

		}

		/**
		 * Cycles current to next, next to previous, and previous to current, so three calls return
		 * to the starting value.
		 */
		public PageIndex getNext() {
			switch (this) {
			case next:
				return previous;
			case current:
				return next;
			case previous:
				return current;
			default:
				return current;
			}

		}
	}
}
