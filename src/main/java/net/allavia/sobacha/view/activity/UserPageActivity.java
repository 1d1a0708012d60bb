/*
 * Opens a user page by hosting a TabbedPagerFragment. The fragment receives the launching intent's
 * extras plus a screen-type marker, so the intent must carry extras.
 */
package net.allavia.sobacha.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.allavia.matecha.R;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.screen.ScreenType;

public class UserPageActivity extends PostCardActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The clone lets the added "activity" key go into the fragment's arguments.
		Bundle args = (Bundle) getIntent().getExtras().clone();
		// This stores the enum ordinal, which changes if ScreenType constants are reordered.
		args.putInt("activity", ScreenType.USER_PAGE.ordinal());

		Fragment fragment = new TabbedPagerFragment();
		fragment.setArguments(args);
		showFragment(fragment, "userPageFragment", R.id.frameLayoutFragmentParent);
	}
}
