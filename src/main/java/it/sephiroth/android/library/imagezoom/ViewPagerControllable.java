package it.sephiroth.android.library.imagezoom;

/**
 * The pager an ImageViewTouch sits in: told whether it may turn its pages, which it may not while
 * the image is zoomed in.
 */
public interface ViewPagerControllable {
	void setTouchEnabled(boolean enabled);
}
