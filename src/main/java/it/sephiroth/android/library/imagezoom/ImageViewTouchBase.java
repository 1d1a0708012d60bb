package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.easing.Cubic;
import it.sephiroth.android.library.imagezoom.easing.Easing;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

/**
 * An image view that shows its bitmap through a matrix: fitted to the view by its display type,
 * then zoomed by a scale about a point, with the zoom eased over a duration.
 */
public class ImageViewTouchBase extends ImageView {
	/** How the image is first fitted: the whole image in the view, or at its own size if smaller. */
	public enum DisplayType {
		FIT_TO_SCREEN, FIT_IF_BIGGER
	}

	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix zoomMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final Easing easing = new Cubic();
	private DisplayType displayType = DisplayType.FIT_IF_BIGGER;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		displayType = type;
		fit();
	}

	/** A bitmap is shown through the zoom views' own drawable, which draws it unscaled. */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setImageDrawable(bitmap == null ? null : new FastBitmapDrawable(bitmap));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		zoomMatrix.reset();
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fit();
		}
	}

	private void fit() {
		Drawable drawable = getDrawable();
		baseMatrix.reset();
		if (drawable != null && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
			float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
			if (displayType == DisplayType.FIT_IF_BIGGER) {
				scale = Math.min(scale, 1f);
			}
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
					(getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
		}
		applyMatrix();
	}

	protected void applyMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(zoomMatrix);
		setImageMatrix(displayMatrix);
	}

	public float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Scales about a point, keeping the zoom between 1 and 4. */
	protected void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(scale, 4f));
		float delta = scale / getScale();
		zoomMatrix.postScale(delta, delta, centerX, centerY);
		if (scale == 1f) {
			zoomMatrix.reset();
		}
		applyMatrix();
		onZoomChanged(scale);
	}

	/** Eases the zoom to a scale over durationMs milliseconds. */
	protected void zoomTo(final float scale, final float centerX, final float centerY, final long durationMs) {
		final long start = System.currentTimeMillis();
		final float from = getScale();
		post(new Runnable() {
			@Override
			public void run() {
				long now = Math.min(durationMs, System.currentTimeMillis() - start);
				zoomTo((float) easing.easeOut(now, from, scale - from, durationMs), centerX, centerY);
				if (now < durationMs) {
					post(this);
				}
			}
		});
	}

	protected void panBy(float dx, float dy) {
		zoomMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	protected RectF getBitmapRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(), drawable == null ? 0 : drawable.getIntrinsicHeight());
		displayMatrix.mapRect(rect);
		return rect;
	}

	protected void onZoomChanged(float scale) {
	}
}
