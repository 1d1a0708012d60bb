/*
 * Applies the light theme from ThemeHelper before super.onCreate, since setTheme must come before
 * any views are created.
 */
package net.allavia.sobacha.view.activity.theme;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.allavia.sobacha.ui.theme.ThemeHelper;

public abstract class LightThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper th = new ThemeHelper(this);
        setTheme(th.getLightTheme());
        super.onCreate(savedInstanceState);
    }

}
