/*
 * An ImageView that checks before each draw whether its bitmap has been recycled. If it has, the
 * view clears its drawable, tells an optional listener so the image can be loaded again, and skips
 * the draw. Two static helpers change a view's layout width or height by editing its existing
 * layout params and setting them back.
 */
package net.allavia.sobacha.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image view whose bitmap may be recycled by the image cache: instead of drawing a recycled
 * bitmap it asks its listener to load the image again.
 */
public class RecyclableImageView extends ImageView {
	/**
	 * Optional; when it is null a recycled bitmap is still cleared, but nothing is asked to reload
	 * it.
	 */
	private OnTryToUseRecycledBitmapListener onTryToUseRecycledBitmapListener;

	public RecyclableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTryToUseRecycledBitmapListener(OnTryToUseRecycledBitmapListener listener) {
		this.onTryToUseRecycledBitmapListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				&& ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
			// Clearing the drawable first means the next draw does not meet the recycled bitmap
			// again, since Android throws when a canvas draws a recycled bitmap.
			setImageDrawable(null);
			if (onTryToUseRecycledBitmapListener != null) {
				onTryToUseRecycledBitmapListener.onTryToUseRecycledBitmap(this);
			}
			return;
		}
		super.onDraw(canvas);
	}

	public static void setLayoutWidth(View view, int width) {
		// The view must already have layout params; setting them back makes the view request a new
		// layout.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		view.setLayoutParams(params);
	}

	public static void setLayoutHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}
}
