/*
 * Maps a touch on a spanned text view to a character offset and, on release, fires the first
 * ClickableSpan found there. A touch that hits no link returns false, so the view handles it.
 */
package net.allavia.sobacha.ui.text;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Runs the link under a tap on a text view; touches elsewhere go on to the view.
 */
public class LinkTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)) {
			return false;
		}
		TextView textView = (TextView) view;
		Layout layout = textView.getLayout();
		if (layout == null) {
			return false;
		}
		// Moves the touch point into the layout's space by taking off the padding and adding the
		// scroll.
		int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
		int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
		int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		ClickableSpan[] links = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			links[0].onClick(view);
		}
		// Down and move events over a link are consumed too, so the view does not handle them
		// itself.
		return true;
	}
}
