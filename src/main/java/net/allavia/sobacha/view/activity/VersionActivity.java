/*
 * Shows the activity_version layout and does nothing further.
 */
package net.allavia.sobacha.view.activity;

import android.app.Activity;
import android.os.Bundle;

import net.allavia.matecha.R;

public class VersionActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceBundle)
	{
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_version);
	}
}
