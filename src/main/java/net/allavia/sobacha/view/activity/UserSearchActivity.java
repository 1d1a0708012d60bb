/*
 * Opens user search by hosting a TabbedPagerFragment. The fragment receives the launching intent's
 * extras plus the USER_SEARCH marker, so the intent must carry extras.
 */
package net.allavia.sobacha.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.allavia.matecha.R;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.screen.ScreenType;

public class UserSearchActivity extends PostCardActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = (Bundle) getIntent().getExtras().clone();
		// This stores the enum ordinal, which changes if ScreenType constants are reordered.
		args.putInt("activity", ScreenType.USER_SEARCH.ordinal());
		Fragment fragment = new TabbedPagerFragment();
		fragment.setArguments(args);
		showFragment(fragment, "searchFragment", R.id.frameLayoutFragmentParent);
	}
}
