package net.allavia.sobacha.twitter.callback;

/** Told whether an image was loaded into its view. */
public interface Callback {
	void onImageLoaded(boolean succeeded);
}
