/*
 * Callback contract for clicks on an update button and an icon.
 */
package net.allavia.sobacha.view.activity.callbacks;

import android.view.View;

public interface ActivityClickListener {
    void onUpdateButtonClick(View v);
    void onIconClick(View v);
}
