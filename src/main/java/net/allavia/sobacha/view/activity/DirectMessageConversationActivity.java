/*
 * Shows a TabbedPagerFragment in direct-message conversation mode with a copy of the launch
 * extras, then points the status card from getStatusCard at the other user and makes it visible.
 */
package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.allavia.matecha.R;
import net.allavia.sobacha.ui.card.ActionBarController;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.ui.screen.ScreenType;

public class DirectMessageConversationActivity extends PostCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = (Bundle) intent.getExtras().clone();
		extras.putInt("activity", ScreenType.DIRECT_MESSAGE_CONVERSATION.ordinal());

		Fragment f = new TabbedPagerFragment();
		f.setArguments(extras);

		showFragment(f, "directMessageConversationFragment", R.id.frameLayoutFragmentParent);

		ActionBarController controller = getStatusCard();
		// A missing user_id reads as 0; the id is set before refresh so the card refreshes for
		// this user.
		long otherId = extras.getLong("user_id");
		controller.setUserId(otherId);
		controller.setVisible(true);

		controller.refresh();
	}
}
