/*
 * Shows a user's profile page: icon, banner, badges, name, tweet count, and bio, info and
 * relationship cards that slide in from below one after another. onActivityCreated binds the views
 * and takes the user id from the arguments or the saved state. It also takes any cached User and
 * Relationship from the parent TabbedPagerFragment, registers with the application for account
 * changes, and calls loadUser. loadUser shows a cached user directly; otherwise it passes this
 * fragment as the listener to FriendshipManager.fetchUser. gotUserDetail shows a fetched user and
 * then requests the relationship, which onRelationshipUpdated shows. Every user and relationship
 * shown is also handed to the parent fragment and to the UserCardPresenter.
 */
package net.allavia.sobacha.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.image.ImageLoader;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.data.account.DataListener;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.m.action.FriendshipManager;
import net.allavia.sobacha.twitter.listener.RelationshipListener;
import net.allavia.sobacha.twitter.listener.UserDetailListener;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.twitter.text.StatusTextHelper;
import net.allavia.sobacha.ui.card.UserCardPresenter;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.timeline.item.TweetEntities;
import net.allavia.sobacha.ui.text.LinkTouchListener;
import net.allavia.sobacha.ui.text.TextRenderer;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.util.FeatureSupport;
import net.allavia.sobacha.util.ScreenHelper;
import net.allavia.sobacha.util.TwitterImageUrls;
import net.allavia.sobacha.view.activity.ImageViewerActivity;
import net.allavia.sobacha.view.activity.PostCardActivity;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

import twitter4j.Relationship;
import twitter4j.URLEntity;
import twitter4j.User;

public class UserDetailFragment extends Fragment implements UserDetailListener, RelationshipListener, DataListener {

    /**
     * Holder for the page's views, filled once by bindViews; every other method reads views
     * through it, so bindViews must run first.
     */
    private class UserDetailViews {
        RecyclableImageView profileIcon;
        RecyclableImageView profileBanner;
        ImageView protectedIcon;
        ImageView verifiedIcon;
        TextView bannerOverlay;
        TextView userName;
        TextView tweetCount;
        TextView bio;
        TextView info;
        TextView relationship;
        View menuCard;
        View bioCard;
        View infoCard;
        View relationshipCard;
    }

    private UserDetailViews views;
    /**
     * Rebuilt on every loadUser call, so it always belongs to the account passed last.
     */
    private UserCardPresenter presenter;
    private ThemeHelper resources;
    /**
     * Parent fragment: the source of the cached user and relationship, and the receiver of each
     * one shown here.
     */
    private TabbedPagerFragment userActivity;
    /**
     * Taken from the arguments or the saved state, written out by onSaveInstanceState, and reused
     * when onDataChanged reloads the page.
     */
    private long userId;

    /**
     * Has no start delay, so the menu is the first card to move. loadUser hides it through the
     * presenter until this runs.
     */
    private void startMenuAnimation() {
        Animation anim = createSlideAnimation();

        this.views.menuCard.startAnimation(anim);
        this.presenter.setMenuVisible(true);
    }

    /**
     * Each slide lasts 500 ms. Bio starts 150 ms in and info 300 ms in, so they arrive in order
     * after the menu. The info card is always shown; the bio card only when showUser found a
     * description.
     */
    private void showCards(boolean showBioCard) {
        if (showBioCard) {
            Animation bioAnim = createSlideAnimation();

            bioAnim.setStartOffset(150);
            this.views.bioCard.startAnimation(bioAnim);
            this.views.bioCard.setVisibility(View.VISIBLE);
        }

        Animation infoAnim = createSlideAnimation();

        infoAnim.setStartOffset(300);
        this.views.infoCard.startAnimation(infoAnim);
        this.views.infoCard.setVisibility(View.VISIBLE);
    }

    /**
     * Called only for a relationship between two different users, so a user's own profile never
     * shows this card.
     */
    private void showRelationshipCard() {
        Animation anim = createSlideAnimation();

        this.views.relationshipCard.startAnimation(anim);
        this.views.relationshipCard.setVisibility(View.VISIBLE);
    }

    /**
     * Needs the fragment's view to exist, which is why it runs from onActivityCreated and not
     * earlier.
     */
    private void bindViews() {
        this.views = new UserDetailViews();
        this.views.profileIcon = getView().findViewById(R.id.imageViewProfileIcon);
        this.views.profileBanner = getView().findViewById(R.id.imageViewProfileBanner);
        this.views.protectedIcon = getView().findViewById(R.id.imageViewProtectedUser);
        this.views.verifiedIcon = getView().findViewById(R.id.imageViewVerifiedUser);
        this.views.bannerOverlay = getView().findViewById(R.id.textViewProfileBannerOverlay);
        this.views.userName = getView().findViewById(R.id.textViewProfileUserName);
        this.views.tweetCount = getView().findViewById(R.id.textViewUserTweets);
        this.views.bio = getView().findViewById(R.id.textViewUserBio);
        this.views.info = getView().findViewById(R.id.textViewUserInfo);
        this.views.relationship = getView().findViewById(R.id.textViewUserRelationship);
        this.views.menuCard = getView().findViewById(R.id.cardUserMenu);
        this.views.bioCard = getView().findViewById(R.id.cardUserBio);
        this.views.infoCard = getView().findViewById(R.id.cardUserInfo);
        this.views.relationshipCard = getView().findViewById(R.id.cardUserRelationship);
    }

    /**
     * Each call builds a new animation, so the start offsets set per card do not leak between
     * cards. Only Y moves: it starts 1.5 parent heights below the resting place and eases to it.
     * For example, in a 1000 px tall parent a card starts 1500 px lower.
     */
    private Animation createSlideAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());

        return anim;
    }

    /**
     * The three lower cards are hidden here so the show methods can slide them back in. The menu
     * card is hidden through the presenter in loadUser instead.
     */
    private void applyTheme() {
        this.views.bannerOverlay.setBackgroundColor(this.resources.resolveColor(
                R.color.banner_overlay_light));
        this.views.menuCard.setBackgroundResource(
                this.resources.resolveDrawable(R.drawable.card_profile_light));
        this.views.bioCard.setBackgroundResource(
                this.resources.resolveDrawable(R.drawable.card_profile_light));
        this.views.infoCard.setBackgroundResource(
                this.resources.resolveDrawable(R.drawable.card_profile_light));
        this.views.relationshipCard.setBackgroundResource(
                this.resources.resolveDrawable(R.drawable.card_profile_light));
        this.views.bioCard.setVisibility(View.GONE);
        this.views.infoCard.setVisibility(View.GONE);
        this.views.relationshipCard.setVisibility(View.GONE);
    }

    private void showRelationship(Relationship relationship) {
        // Covers a callback arriving after the fragment has left its activity, or an empty result.
        if (getActivity() == null || relationship == null) {
            return;
        }

        this.userActivity.setRelationship(relationship);
        this.presenter.updateRelationship(relationship);

        // When the two ids are equal the page is the user's own profile: the parent and presenter
        // still receive the relationship, but no text or card is shown.
        if (relationship.getSourceUserId() != relationship.getTargetUserId()) {
            this.views.relationship.setText(
                    relationship.isTargetFollowingSource() ?
                            ResourceHelper.getString(getActivity(), R.string.follows_you) :
                            ResourceHelper.getString(getActivity(), R.string.not_follows_you));
            showRelationshipCard();
        }
    }

    /**
     * May run again for the same views when loadUser repeats, so every badge and text is set on
     * both branches rather than only when present.
     */
    private void showUser(final User user) {
        if (getActivity() == null || user == null) {
            return;
        }

        StatusTextHelper statusTextHelper = new StatusTextHelper();
        TextRenderer renderer = new TextRenderer();

        this.userActivity.setUser(user);
        this.presenter.setUser(user);

        // Opens ImageViewerActivity with a one-element array holding the original-size icon URL,
        // plus the screen name, under the keys "image_urls" and "screen_name".
        this.views.profileIcon.setOnClickListener(v -> {
            Context context = getActivity();
            String[] urls = { TwitterImageUrls.getOriginalProfileImageUrl(user) };
            Bundle bundle = new Bundle();
            bundle.putStringArray("image_urls", urls);
            bundle.putString("screen_name", user.getScreenName());
            Intent intent = new Intent(context, ImageViewerActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
            // The fade transition is applied only when FeatureSupport.isSupported() returns true;
            // otherwise the default transition runs.
            if (FeatureSupport.isSupported()) {
                getActivity().overridePendingTransition(R.anim.fade_in_transition, R.anim.fade_out_transition);
            }
        });

        ImageLoader loader = ((SobaChaApplication) getActivity().getApplication()).getIconLoader();
        String profileImageUrl = TwitterImageUrls.getBiggerProfileImageUrl(user);

        // The URL is set as the view's tag before display. The recycled-bitmap listener reloads
        // the same item if the view's bitmap has been recycled. The icon passes true and the
        // banner false as the last display argument.
        if (profileImageUrl != null) {
            this.views.profileIcon.setTag(profileImageUrl);

            final MediaItem mediaItem = new MediaItem(profileImageUrl);
            this.views.profileIcon.setOnTryToUseRecycledBitmapListener(imageView -> {
                loader.display(imageView, mediaItem, false, true);
            });
            loader.display(this.views.profileIcon, mediaItem, false, true);
        }

        String profileBannerUrl = user.getProfileBannerURL();

        if (profileBannerUrl != null) {
            this.views.profileBanner.setTag(profileBannerUrl);

            final MediaItem mediaItem = new MediaItem(profileBannerUrl);
            this.views.profileBanner.setOnTryToUseRecycledBitmapListener(imageView -> {
                loader.display(imageView, mediaItem, false, false);
            });
            loader.display(this.views.profileBanner, mediaItem, false, false);
        }

        // On the false branch the drawable is cleared and the view hidden, so a previously shown
        // user's badge does not remain.
        if (user.isProtected()) {
            this.views.protectedIcon.setImageResource(
                    this.resources.resolveDrawable(R.drawable.protected_user_light));
            this.views.protectedIcon.setVisibility(View.VISIBLE);
        } else {
            this.views.protectedIcon.setImageDrawable(null);
            this.views.protectedIcon.setVisibility(View.GONE);
        }

        if (user.isVerified()) {
            this.views.verifiedIcon.setImageResource(
                    this.resources.resolveDrawable(R.drawable.verified_user_dark));
            this.views.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            this.views.verifiedIcon.setImageDrawable(null);
            this.views.verifiedIcon.setVisibility(View.GONE);
        }

        this.views.userName.setText(user.getName());
        // For example, 1234 statuses gives "1234 " followed by the tweets string.
        this.views.tweetCount.setText(user.getStatusesCount() + " " + ResourceHelper.getString(getActivity(), R.string.tweets));

        boolean showBioCard = false;

        // The bio card is shown only when the description has some non-whitespace text. Its URLs
        // are expanded from the description URL entities, and only those URL entities are passed
        // to the renderer.
        if (user.getDescription() != null && !user.getDescription().trim().equals("")) {
            String description = statusTextHelper.expandUrls(user.getDescription(), user.getDescriptionURLEntities());
            TweetEntities entities = new TweetEntities(
                    user.getDescriptionURLEntities(), null, null, null);
            this.views.bio.setOnTouchListener(new LinkTouchListener());
            this.views.bio.setText(renderer.render(getActivity(), description, -1, false, user.getScreenName(), entities));
            showBioCard = true;
        }

        // Built as blocks of label, newline, value and a blank line. Location and web appear only
        // when present; following, follower and likes counts always do, with no trailing blank
        // line after the last. With a location and no URL, the text starts with the location
        // label, then the location, then an empty line, then the following label and count.
        String info = "";

        if (!user.getLocation().equals("")) {
            info += ResourceHelper.getString(getActivity(), R.string.location) + "\n" +
                    user.getLocation() + "\n\n";
        }

        if (user.getURL() != null && !user.getURL().trim().equals("")) {
            info += ResourceHelper.getString(getActivity(), R.string.web) + "\n" +
                    user.getURLEntity().getDisplayURL() + "\n\n";
        }

        info += ResourceHelper.getString(getActivity(), R.string.following) + "\n" +
                user.getFriendsCount() + "\n\n" +
                ResourceHelper.getString(getActivity(), R.string.follower) + "\n" +
                user.getFollowersCount() + "\n\n" +
                ResourceHelper.getString(getActivity(), R.string.likes) + "\n" +
                user.getFavouritesCount();

        // Same URL test as for the web block. Only then is the info text expanded against the
        // single URL entity and rendered with link touch handling; otherwise it is set as plain
        // text.
        if (user.getURL() != null && !user.getURL().trim().equals("")) {
            String description = statusTextHelper.expandUrl(info, user.getURLEntity());
            TweetEntities entities = new TweetEntities(new URLEntity[]{ user.getURLEntity() }, null, null, null);
            this.views.info.setOnTouchListener(new LinkTouchListener());
            this.views.info.setText(renderer.render(getActivity(), description, -1, false, user.getScreenName(), entities));
        } else {
            this.views.info.setText(info);
        }

        // Runs after all content is set, so the cards slide in already filled.
        startMenuAnimation();
        showCards(showBioCard);
    }

    /**
     * May run more than once, e.g. again from onDataChanged, so the presenter is rebuilt and the
     * cards are hidden again each time. The menu stays hidden until showUser animates it in.
     */
    private void loadUser(Account account, User user, Relationship relationship, long userId) {
        // The host activity must be a PostCardActivity, whose status card the presenter takes.
        PostCardActivity activity = (PostCardActivity) getActivity();

        this.presenter = null;
        this.presenter = new UserCardPresenter(getActivity(), this, activity.getStatusCard(), account);
        applyTheme();
        // Keeps the menu hidden while a user is fetched; showUser makes it visible again with its
        // animation.
        this.presenter.setMenuVisible(false);

        if (user != null) {
            showUser(user);
        } else {
            // With no cached user, only the id is known, and this fragment becomes the listener
            // for the fetched user.
            new FriendshipManager(getActivity(), account).fetchUser(this, userId);
        }

        // Only a cached relationship is shown here; when the user is fetched, the relationship is
        // requested later from gotUserDetail.
        if (relationship != null) {
            showRelationship(relationship);
        }
    }

    /**
     * The page's views, which UserCardPresenter binds; null once they are destroyed.
     */
    public View getViews() {
        return getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sub layout is used only when rotation is allowed and dual timeline mode is on at the
        // same time.
        boolean shouldRotate = ScreenHelper.shouldAllowRotation(getActivity());
        boolean useDualTimeline = SettingsStore.getBoolean(
                getActivity(), PreferenceKey.DUAL_TIMELINE_MODE);

        return inflater.inflate(shouldRotate && useDualTimeline ?
                        R.layout.fragment_user_detail_sub : R.layout.fragment_user_detail,
                container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with addAccount in onActivityCreated, so account changes stop reaching this
        // fragment once it is detached.
        SobaChaApplication application = (SobaChaApplication) getActivity().getApplication();
        application.removeAccount(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onActivityCreated when the argument holds no positive id.
        outState.putLong("user_id", this.userId);
    }

    @Override
    public void onRelationshipUpdated(Relationship relationship) {
        showRelationship(relationship);
    }

    @Override
    public void gotUserDetail(User user) {
        if (user == null || getActivity() == null) {
            return;
        }

        showUser(user);

        SobaChaApplication application = (SobaChaApplication) getActivity().getApplication();
        // The relationship is requested between the session account's user and the shown user. On
        // the user's own profile both ids match, so showRelationship shows no card.
        Account account = application.getSessionManager();

        FriendshipManager friendshipManager = new FriendshipManager(getActivity(), account);
        friendshipManager.fetchRelationship(this, account.getUserId(), user.getId());
    }

    @Override
    public void onDataChanged(Account account) {
        // Passes no cached user or relationship, so both are fetched again under the new account
        // for the stored id.
        loadUser(account, null, null, this.userId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
        this.resources = new ThemeHelper(getActivity());

        this.userId = getArguments().getLong("user_id");

        // A zero or negative argument falls back to the id kept by onSaveInstanceState, when there
        // is one.
        if (this.userId <= 0 && savedInstanceState != null) {
            this.userId = savedInstanceState.getLong("user_id");
        }

        // The parent fragment must be a TabbedPagerFragment, or this cast throws.
        this.userActivity = (TabbedPagerFragment) getParentFragment();

        // Either value may be null; loadUser then fetches the user, and the relationship follows
        // from gotUserDetail.
        User user = this.userActivity.getUser();
        Relationship relationship = this.userActivity.getRelationship();

        SobaChaApplication application = (SobaChaApplication) getActivity().getApplication();
        // Registered before loading so account changes reach onDataChanged.
        application.addAccount(this);

        loadUser(application.getSessionManager(), user, relationship, this.userId);
    }
}
