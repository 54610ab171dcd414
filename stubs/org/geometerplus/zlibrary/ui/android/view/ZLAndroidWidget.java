// Stands in for FBReader's org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget (called members
// only): the View that paints FBReaderApp's text view, the current page of the open book.
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ZLAndroidWidget extends View {
	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ZLTextView textView() {
		return FBReaderApp.Instance().getTextView();
	}

	/** A new size lays the page out again (after this layout pass). */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			textView().setSize(w, h, getResources().getDisplayMetrics().scaledDensity);
			post(new Runnable() {
				public void run() {
					invalidate();
				}
			});
		}
	}

	/** Lays out the page now if it is to be laid out again, so that it is ready for the draw. */
	@Override
	public void invalidate() {
		if (getWidth() > 0) {
			textView().preparePage();
		}
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final ColorProfile profile = FBReaderApp.Instance().getColorProfile();
		textView().paint(canvas, profile.BackgroundOption.getValue().intValue(), profile.RegularTextOption.getValue().intValue());
	}

	/** Nothing is cached beside the text view's page, so this only repaints. */
	public void reset() {
		invalidate();
	}

	public void repaint() {
		// Calls invalidate directly, so it must run on the UI thread, while FBReader's repaint
		// posts the invalidate instead.
		invalidate();
	}
}
