package net.allavia.sobacha.view.edittext;

/**
 * Callbacks for the keyboard being dismissed and the field touched.
 */
public interface ImeStateListener {
    void onImeDismissed();
    void onEditTextTouched();
}
