/*
 * Shows the license screen: it only inflates its layout on top of the dark-themed base activity.
 */
package net.allavia.sobacha.view.activity;

import android.os.Bundle;

import net.allavia.matecha.R;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

public class LicenseActivity extends DarkThemeActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_license);
    }
}
