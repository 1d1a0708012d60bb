/*
 * Runs the button row of a user profile card inside a UserDetailFragment. The constructor looks up
 * the card's views through the fragment and themes every button; updateRelationship and setUser
 * later supply the data the buttons act on. The follow button's label and its tap action both come
 * from RelationshipMapper, so the text (edit, unblock, follow, unfollow) matches what a tap does.
 * Taps do nothing until a relationship has been given.
 */
package net.allavia.sobacha.ui.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.fragment.UserDetailFragment;
import net.allavia.sobacha.menu.UserMenu;
import net.allavia.sobacha.m.action.FriendshipManager;
import net.allavia.sobacha.relation.RelationshipMapper;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.view.activity.DirectMessageConversationActivity;
import net.allavia.sobacha.view.activity.ProfileEditActivity;

import twitter4j.Relationship;
import twitter4j.User;

public class UserCardPresenter implements View.OnClickListener {

    private Context context;
    private ThemeHelper resourceHelper;
    private UserDetailFragment callbacks;
    private ActionBarController parent;
    private Account accountContext;
    private UserCardViews views;
    /**
     * Last relationship from updateRelationship; onClick ignores every tap while it is null.
     */
    private Relationship relationship;
    /**
     * Needed only by the direct message button, so setUser must run before that button is tapped.
     */
    private User user;

    public UserCardPresenter(Context context, UserDetailFragment callbacks,
                             ActionBarController parent, Account accountContext) {
        this.context = context;
        resourceHelper = new ThemeHelper(context);
        this.callbacks = callbacks;
        this.parent = parent;
        this.accountContext = accountContext;

        // Views are read from callbacks.getViews(), which must be non-null here; bindButtons then
        // relies on them.
        bindViews();
        bindButtons();
    }

    /**
     * Turns a follow-button tap into the action for the mapped relationship. Unblock, follow and
     * unfollow go through FriendshipManager with the source and target user ids and report to the
     * fragment; the user's own profile opens the profile editor. A mapped value not listed does
     * nothing.
     */
    private void handleRelationshipAction(Relationship relationship) {
        FriendshipManager friendshipManager = new FriendshipManager(context, accountContext);
        RelationshipMapper mapper = new RelationshipMapper();

        switch (mapper.map(relationship)) {
            case BLOCKING:
                friendshipManager.unblock(context,
                    relationship.getSourceUserId(), relationship.getTargetUserId(), callbacks);
                break;

            case ME:
                Intent intent = new Intent(context, ProfileEditActivity.class);
                context.startActivity(intent);
                break;

            case NOT_FOLLOWING:
                friendshipManager.follow(context, callbacks,
                    relationship.getSourceUserId(), relationship.getTargetUserId());
                break;

            case FOLLOWING:
                friendshipManager.unfollow(context,
                    relationship.getSourceUserId(), relationship.getTargetUserId(), callbacks);
                break;
        }
    }

    private void bindViews() {
        views = new UserCardViews();
        views.container = callbacks.getViews().findViewById(R.id.viewGroupCardUser);
        views.menuCard = callbacks.getViews().findViewById(R.id.cardUserMenu);
        views.menuButton = callbacks.getViews().findViewById(R.id.buttonUserMenu);
        views.followButton = callbacks.getViews().findViewById(R.id.buttonFollow);
    }

    /**
     * Icons for the image buttons; direct message starts disabled until updateRelationship picks
     * its real icon. Other ids give 0.
     */
    private int getButtonIcon(View view) {
        switch (view.getId()) {
            case R.id.buttonUserMenu:
                return R.drawable.menu_light;

            case R.id.buttonUserOpenInBrowser:
                return R.drawable.open_in_browser_light;

            case R.id.buttonUserDirectMessage:
                return R.drawable.direct_message_disabled_light;

            default:
                return 0;
        }
    }

    /**
     * ImageButton is not a Button subclass, so each child falls into at most one branch. Text
     * buttons get the light button background, tweet text color and 14 sp text; children of other
     * types get no click handler.
     */
    private void bindButtons() {
        views.menuCard.setBackgroundResource(resourceHelper.resolveDrawable(R.drawable.card_profile_light));

        for (int i = 0; i < views.container.getChildCount(); i++) {
            View view = views.container.getChildAt(i);
            if (view instanceof ImageButton) {
                ImageButton button = (ImageButton) view;
                button.setImageResource(resourceHelper.resolveDrawable(getButtonIcon(view)));
                button.setOnClickListener(this);
            } else if (view instanceof Button) {
                Button button = (Button) view;
                button.setBackgroundResource(resourceHelper.resolveDrawable(R.drawable.button_color_light));
                button.setTextColor(resourceHelper.resolveColor(R.color.text_tweet_light));
                button.setTextSize(14);
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * Sets the follow label from the same mapping handleRelationshipAction uses.
     */
    private void updateFollowButton(Relationship relationship) {
        RelationshipMapper mapper = new RelationshipMapper();

        switch (mapper.map(relationship)) {
            case ME:
                views.followButton.setText(ResourceHelper.getString(context, R.string.edit));
                break;

            case BLOCKING:
                views.followButton.setText(ResourceHelper.getString(context, R.string.unblock));
                break;

            case NOT_FOLLOWING:
                views.followButton.setText(ResourceHelper.getString(context, R.string.follow));
                break;

            case FOLLOWING:
                views.followButton.setText(ResourceHelper.getString(context, R.string.unfollow));
                break;
        }
    }

    /**
     * Changes the icon only; onClick checks canSourceDm again before opening a conversation.
     */
    private void updateDirectMessageButton(Relationship relationship) {
        int drawableId = 0;
        ImageButton dmButton =
            (ImageButton) callbacks.getViews().findViewById(R.id.buttonUserDirectMessage);

        if (relationship.canSourceDm()) {
            drawableId = R.drawable.direct_message_light;
        } else {
            drawableId = R.drawable.direct_message_disabled_light;
        }

        dmButton.setImageResource(resourceHelper.resolveDrawable(drawableId));
    }

    /**
     * The relationship is kept even when the fragment has no views yet, so taps work later; only
     * the button updates are skipped.
     */
    public void updateRelationship(Relationship relationship) {
        this.relationship = relationship;
        if (callbacks.getViews() == null) {
            return;
        }
        updateFollowButton(relationship);
        updateDirectMessageButton(relationship);
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * GONE also frees the menu card's layout space.
     */
    public void setMenuVisible(boolean visible) {
        if (visible) {
            views.menuCard.setVisibility(View.VISIBLE);
        } else {
            views.menuCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (relationship == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.buttonUserMenu:
                if (this.callbacks != null) {
                    // The menu is built for the signed-in account's user id and anchored to the
                    // menu button.
                    UserMenu menu = new UserMenu(context, accountContext.getUserId());
                    menu.showMenu(views.menuButton);
                }
                break;

            case R.id.buttonUserOpenInBrowser:
                // Opens the target user's profile page on the web, by screen name, in whichever
                // app handles a VIEW intent for it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/" + relationship.getTargetUserScreenName()));
                context.startActivity(intent);
                break;

            case R.id.buttonUserDirectMessage:
                if (relationship.canSourceDm()) {
                    // The conversation screen receives the user's id under "user_id".
                    Bundle extras = new Bundle();
                    extras.putLong("user_id", user.getId());
                    intent = new Intent(context, DirectMessageConversationActivity.class);
                    intent.putExtras(extras);
                    // NEW_TASK lets the start work from a Context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;

            case R.id.buttonFollow:
                handleRelationshipAction(relationship);
                break;
        }
    }

    /**
     * Holder for the four views found once in bindViews.
     */
    private class UserCardViews {
        ViewGroup container;
        View menuCard;
        ImageButton menuButton;
        Button followButton;
    }
}
