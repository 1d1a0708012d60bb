/*
 * Opens the search screen: a TabbedPagerFragment receives the launch extras tagged with the SEARCH
 * ordinal under "activity".
 */
package net.allavia.sobacha.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.allavia.matecha.R;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.screen.ScreenType;

public class SearchActivity extends PostCardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cloned so adding "activity" leaves the intent's own extras unchanged.
        Bundle pagerArgs = (Bundle) getIntent().getExtras().clone();
        pagerArgs.putInt("activity", ScreenType.SEARCH.ordinal());

        Fragment fragment = new TabbedPagerFragment();
        fragment.setArguments(pagerArgs);
        showFragment(fragment, "searchFragment", R.id.frameLayoutFragmentParent);
    }
}
