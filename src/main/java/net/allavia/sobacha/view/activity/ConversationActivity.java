/*
 * Shows a TabbedPagerFragment in conversation mode, passing it the launch intent's extras plus an
 * activity key that holds the ordinal of ScreenType.CONVERSATION.
 */
package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.allavia.matecha.R;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.screen.ScreenType;

public class ConversationActivity extends PostCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The extras are copied so that the added key is not written into the intent's own bundle.
		Bundle extras = (Bundle) intent.getExtras().clone();
		extras.putInt("activity", ScreenType.CONVERSATION.ordinal());

		Fragment f = new TabbedPagerFragment();
		f.setArguments(extras);

		showFragment(f, "conversationFragment", R.id.frameLayoutFragmentParent);
	}
}
