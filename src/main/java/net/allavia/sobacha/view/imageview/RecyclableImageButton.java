package net.allavia.sobacha.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The image button of the profile form.
 */
public class RecyclableImageButton extends ImageButton {
	public RecyclableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
