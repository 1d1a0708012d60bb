/*
 * Consumes every touch it receives by returning true, so the event stops at the view it is set on.
 */
package net.allavia.sobacha.ui.card;

import android.view.MotionEvent;
import android.view.View;

public class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
