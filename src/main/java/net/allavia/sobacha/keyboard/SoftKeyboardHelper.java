/*
 * Shows or hides the soft keyboard for a given text field. When the context is a PostCardActivity,
 * it also reports the keyboard change to a new CardLoader.
 */
package net.allavia.sobacha.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.allavia.sobacha.ui.card.CardLoader;
import net.allavia.sobacha.view.activity.PostCardActivity;

public class SoftKeyboardHelper {
    public void hideKeyboard(Context context, EditText editText) {
        CardLoader cardLoader = new CardLoader();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the field, so the field must be attached to a window for the
        // hide to take effect.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        if (context instanceof PostCardActivity) {
            Activity activity = (Activity) context;

            // Both closing and closed are reported, in that order, right after the hide request.
            cardLoader.onImeClosing(activity);
            cardLoader.onImeClosed(activity);
        }
    }

    public void showKeyboard(Context context, EditText editText) {
        CardLoader cardLoader = new CardLoader();
        editText.requestFocus();
        // Puts the cursor after the last character before the keyboard appears.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

        if (context instanceof PostCardActivity) {
            // Only the opening event is reported; no matching opened call is made here.
            cardLoader.onImeOpening((Activity) context);
        }
    }
}
