package net.allavia.sobacha.view.activity.theme;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that keep the application's own theme.
 */
public abstract class BaseThemeActivity extends AppCompatActivity {
}
