package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The zoomable image of the image viewer: pinch or double tap to zoom, drag to move the zoomed
 * image. The pager it sits in turns its pages only while the image is not zoomed in.
 */
public class ImageViewTouch extends ImageViewTouchBase {
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private ViewPagerControllable viewPagerControllable;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScale() > 1f ? 1f : 2f, e.getX(), e.getY(), 200);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					panBy(-distanceX, -distanceY);
				}
				return true;
			}
		});
	}

	public void setViewPagerControllable(ViewPagerControllable controllable) {
		this.viewPagerControllable = controllable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onZoomChanged(float scale) {
		if (viewPagerControllable != null) {
			viewPagerControllable.setTouchEnabled(scale <= 1f);
		}
	}
}
