/*
 * EditText that reports the soft keyboard opening and closing to a CardLoader and to an optional
 * ImeStateListener. A touch press counts as opening. A released Back key, seen before the keyboard
 * handles it, counts as closing.
 */
package net.allavia.sobacha.view.edittext;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.allavia.sobacha.ui.card.CardLoader;

public class ImeDetectableEditText extends EditText implements View.OnTouchListener {
    private ImeStateListener imeStateListener;
    private Context context;

    public ImeDetectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Matching only ACTION_UP reacts once per Back press, before the keyboard uses the key to
        // hide itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(context instanceof Activity) {
                Activity activity = (Activity) context;
                CardLoader cardLoader = new CardLoader();
                // Closing and closed are signalled in that order. When the context is not an
                // Activity, only the listener is told.
                cardLoader.onImeClosing(activity);
                cardLoader.onImeClosed(activity);
            }

            if (imeStateListener != null) {
                imeStateListener.onImeDismissed();
            }
        }

        // The superclass result keeps the default Back handling, so the keyboard still hides.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if(context instanceof Activity) {
                Activity activity = (Activity) context;
                CardLoader cardLoader = new CardLoader();
                cardLoader.onImeOpening(activity);
            }
            if (imeStateListener != null) {
                imeStateListener.onEditTextTouched();
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still takes focus.
        return false;
    }

    public void setOnImeStateChangedListener(ImeStateListener listener) {
        imeStateListener = listener;
    }
}
