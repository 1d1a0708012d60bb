/*
 * Shows one TweetItem in a card overlay and wires its reply, retweet, like, detail and close
 * buttons. showStatus stores the item, makes the card visible, rethemes every button from the
 * item's current state and rebinds the item layout; refresh repeats this only while the card is
 * visible. Like, unlike, retweet and message deletion go through a TweetActionConfirmer with the
 * shared progress bar, and their results come back here to hide the bar and redraw. Reply and
 * quote hand data to the ActionBarController from getStatusCard, and hideCard takes that data back
 * out before hiding the card.
 */
package net.allavia.sobacha.ui.card;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;

import net.allavia.matecha.R;
import net.allavia.sobacha.binding.ItemDetailBinding;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.m.action.TweetActionConfirmer;
import net.allavia.sobacha.twitter.text.StatusTextHelper;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.twitter.callback.TweetActionCallback;
import net.allavia.sobacha.twitter.callback.TweetCallback;
import net.allavia.sobacha.menu.StatusMenu;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.timeline.item.TweetKind;
import net.allavia.sobacha.timeline.item.TweetTextFormatter;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.util.FeatureSupport;
import net.allavia.sobacha.view.activity.PostCardActivity;

import twitter4j.DirectMessage;
import twitter4j.Status;

/**
 * Drives the status card overlay in PostCardActivity. It binds the selected TweetItem into the
 * included item layout and themes the action buttons. It also acts as the TweetActionCallback for the
 * actions it starts, so finishing one hides the progress bar.
 */
public class StatusCardController implements View.OnClickListener, View.OnLongClickListener, TweetActionCallback {

    private PostCardActivity activity;
    private Account columnContext;
    /**
     * The item on the card; null until the first showStatus, and replaced when onStatusUpdated
     * rebuilds it from the changed tweet.
     */
    private TweetItem status;
    /**
     * Shared formatter used for date text, for applying its settings to the binding, and for
     * building the item after an action.
     */
    private TweetTextFormatter itemFactory;
    private StatusTextHelper statusHelper;
    private ThemeHelper resourceHelper;

    /**
     * Set by showStatus and cleared by hideCard; refresh and the hide fade both check it.
     */
    private boolean cardVisible;

    public StatusCardController(PostCardActivity activity, Account column) {
        this.activity = activity;
        resourceHelper = new ThemeHelper(activity);
        statusHelper = new StatusTextHelper();
        itemFactory = new TweetTextFormatter(activity);

        cardVisible = false;

        // refresh does nothing here because cardVisible was just set false; the card first appears
        // through showStatus.
        setColumnContext(column);
        refresh();
    }

    /**
     * Every action result path calls this once the action has finished.
     */
    private void hideProgressBar() {
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before liking the card's tweet; the confirmer gets the progress bar
     * and reports back to the listener.
     */
    private void favorite(TweetActionCallback listener, Activity activity,
                                              Account column, ProgressBar progressBar) {
        Status status = this.status.getStatus();
        TweetActionConfirmer confirmer = new TweetActionConfirmer(activity, column, progressBar);
        confirmer.confirmLike(listener, status.getId(), statusHelper.getStatusText(status));
    }

    /**
     * Long-press variant that confirms liking and retweeting the tweet in one step.
     */
    private void favoriteLongPress(TweetActionCallback listener, Activity activity,
                                                       Account column, ProgressBar progressBar) {
        Status status = this.status.getStatus();
        TweetActionConfirmer confirmer = new TweetActionConfirmer(activity, column, progressBar);
        confirmer.confirmLikeAndRetweet(listener, status.getId(), statusHelper.getStatusText(status));
    }

    /**
     * Picks the light-theme icon for a card button from the item's state; bindButtons passes it
     * through ThemeHelper. Reply and favorite get a disabled icon when the item carries no Status,
     * retweet when isSensitive() is false, and favorite switches to the unlike icon once the tweet
     * is favorited. Ids not listed give 0.
     */
    private int getButtonIcon(View view) {
        int drawableId = 0;

        switch (view.getId()) {

            case R.id.buttonReply:
                if (status.getStatus() != null) {
                    drawableId = R.drawable.reply_light;
                } else {
                    drawableId = R.drawable.reply_disabled_light;
                }
                break;

            case R.id.buttonRetweet:
                if (status.isSensitive()) {
                    drawableId = R.drawable.retweet_light;
                } else {
                    drawableId = R.drawable.retweet_disabled_light;
                }
                break;

            case R.id.buttonFavorite:
                if (status.getStatus() != null) {
                    if (status.getStatus().isFavorited()) {
                        drawableId = R.drawable.unfavorite_light;
                    } else {
                        drawableId = R.drawable.favorite_light;
                    }
                } else {
                    drawableId = R.drawable.favorite_disabled_light;
                }
                break;

            case R.id.buttonDetail:
                drawableId = R.drawable.menu_light;
                break;

            case R.id.buttonClose:
                drawableId = R.drawable.cancel_light;
                break;
        }

        return drawableId;
    }

    /**
     * Rebinds the item in compact form, then fills the reply target on the action bar. A profile
     * item replies to its user by screen name; any other item replies to the tweet, and a retweet
     * is unwrapped first so the reply carries the original author, tweet id and mentions.
     */
    private void reply() {
        bindStatus(status);
        ActionBarController barController = activity.getStatusCard();
        if (status.getKind() == TweetKind.PROFILE) {
            barController.setReplyUser(status.getUser().getScreenName());
        } else {
            Status status = this.status.getStatus();
            if (status.isRetweet()) {
                status = status.getRetweetedStatus();
            }
            barController.setReplyStatus(status.getUser().getScreenName(), status.getId(),
                status.getUserMentionEntities());
        }
    }

    /**
     * Confirms a retweet of the card's tweet, with the result coming back to the listener.
     */
    private void retweet(TweetActionCallback listener, Activity activity,
                                             Account column, ProgressBar progressBar) {
        Status status = this.status.getStatus();
        TweetActionConfirmer confirmer = new TweetActionConfirmer(activity, column, progressBar);
        confirmer.confirmRetweet(listener, status.getId(), statusHelper.getStatusText(status));
    }

    /**
     * Only ImageButton children of the button row are themed and get both click and long-click
     * handlers; other children are left as they are. Runs on each showStatus, so the icons follow
     * the latest liked state.
     */
    private void bindButtons() {
        ViewGroup buttons =
            activity.findViewById(R.id.viewGroupCardStatus);

        for (int i = 0; i < buttons.getChildCount(); i++) {
            View view = buttons.getChildAt(i);
            if (view instanceof ImageButton) {
                ImageButton button = (ImageButton) view;
                button.setImageResource(resourceHelper.resolveDrawable(getButtonIcon(view)));
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
            }
        }
    }

    /**
     * Does nothing when FeatureSupport reports no support. The reveal starts at the top edge with
     * center x = width / 2, in the card's own coordinates, and grows its radius from 0 to the width
     * in 250 ms. Example: width 300 gives center (150, 0) and an end radius of 300.
     */
    private void animateIn(View cardView) {
        if (!FeatureSupport.isSupported()) {
            return;
        }

        // The slide-in view animation is attached alongside the circular reveal below.
        cardView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in));
        Animator anim = ViewAnimationUtils.createCircularReveal(cardView,
            cardView.getWidth() / 2, 0, 0, cardView.getWidth());
        anim.setDuration(250);
        anim.start();
    }

    /**
     * Binds the item in its compact form, with no extra padding.
     */
    private void bindStatus(TweetItem status) {
        showStatusItem(status, false);
    }

    /**
     * Shows the detailed form when the item's isVisible() is false; isVisible() true gives the
     * compact form with zero padding.
     */
    private void bindStatusItemFlags(TweetItem status) {
        showStatusItem(status, !status.isVisible());
    }

    /**
     * Binds the item built by createItem into the included detail layout. Its description gets the
     * created-at date and its label the updated-at date, and it is always shown unchecked.
     * executePendingBindings applies the values at once rather than on the next frame.
     */
    private void showStatusItem(TweetItem status, boolean showDetail) {
        ItemDetailBinding binding = (ItemDetailBinding) DataBindingUtil.bind(
            activity.findViewById(R.id.includeStatusItem));

        TweetTextFormatter itemFactory = new TweetTextFormatter(activity);
        TweetItem formattedStatus = itemFactory.createItem(columnContext, status, showDetail);
        formattedStatus.setDescription(this.itemFactory.formatDate(formattedStatus.getCreatedAt()));
        formattedStatus.setLabel(this.itemFactory.formatDate(formattedStatus.getUpdatedAt()));
        formattedStatus.setChecked(false);

        binding.setItem(formattedStatus);

        this.itemFactory.applyTo(binding);
        binding.executePendingBindings();

        View includeParent = activity.findViewById(R.id.frameLayoutStatusItemIncludeParent);
        // In the detailed form the parent gets the normal padding minus the single-line padding on
        // every side, e.g. 16 px and 4 px give 12 px. The compact form resets it to zero so an
        // earlier detailed bind leaves no padding behind.
        if (showDetail) {
            Resources resources = activity.getResources();
            int padding = resources.getDimensionPixelSize(R.dimen.status_item_padding_normal) -
                resources.getDimensionPixelSize(R.dimen.status_item_padding_single_line);
            includeParent.setPadding(padding, padding, padding, padding);
        } else {
            includeParent.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Confirms removing the like from the card's tweet.
     */
    private void unfavorite(TweetActionCallback listener, Activity activity,
                                                Account column, ProgressBar progressBar) {
        Status status = this.status.getStatus();
        TweetActionConfirmer confirmer = new TweetActionConfirmer(activity, column, progressBar);
        confirmer.confirmUnlike(listener, status.getId(), statusHelper.getStatusText(status));
    }

    /**
     * Clears the reply target and quote from the action bar before hiding, so neither outlives the
     * card. The reply user is removed by the original author's screen name when the tweet is a
     * retweet, matching what reply() set; this step is skipped when no item is shown or it has no
     * Status. The action bar is updated even if the card is already hidden.
     */
    public void hideCard() {
        ActionBarController barController = activity.getStatusCard();
        if (status != null && status.getStatus() != null) {
            Status status = this.status.getStatus();
            if (status.isRetweet()) {
                status = status.getRetweetedStatus();
            }
            barController.removeReplyUser(status.getUser().getScreenName());
        }
        barController.setQuote(null, null);
        barController.updateView();

        // Only a visible card is hidden, so repeated calls do not replay the fade.
        if (cardVisible) {
            cardVisible = false;

            View cardView = activity.findViewById(R.id.cardStatus);
            // INVISIBLE keeps the card's layout space, unlike GONE.
            cardView.setVisibility(View.INVISIBLE);
            if (FeatureSupport.isSupported()) {
                cardView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
            }
        }
    }

    @Override
    public void reset() {
        // Hides the progress bar and leaves the card as it is.
        hideProgressBar();
    }

    /**
     * Shows the liked or retweeted tweet as it now stands.
     */
    @Override
    public void onStatusUpdated(Status status) {
        hideProgressBar();
        // Going through showStatus also redraws the icons, so the favorite button switches between
        // like and unlike.
        showStatus(itemFactory.createStatusItem(columnContext, status));
    }

    public boolean isCardVisible() {
        return cardVisible;
    }

    public void quoteStatus() {
        ActionBarController barController = activity.getStatusCard();
        Status status = this.status.getStatus();
        if (status.isRetweet()) {
            status = status.getRetweetedStatus();
        }

        barController.setQuote("@" + status.getUser().getScreenName() + " " +
            statusHelper.getStatusText(status), statusHelper.getStatusUrl(status.getUser().getScreenName(), status.getId()));
        barController.showInput();
    }

    @Override
    public void onClick(final View view) {
        // Looked up once and handed to whichever action starts.
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);

        switch (view.getId()) {
            case R.id.buttonReply:
                // Each guard below matches the icon choice in getButtonIcon, so a button drawn as
                // disabled does nothing on tap.
                if (this.status.getStatus() != null) {
                    reply();
                }
                break;

            case R.id.buttonRetweet:
                if (this.status.isSensitive()) {
                    retweet(this, activity, columnContext, progressBar);
                }
                break;

            case R.id.buttonFavorite:
                if (this.status.getStatus() != null) {
                    // The current favorited flag picks unlike or like, matching the icon shown.
                    if (this.status.getStatus().isFavorited()) {
                        unfavorite(this, activity, columnContext, progressBar);
                    } else {
                        favorite(this, activity, columnContext, progressBar);
                    }
                }
                break;

            case R.id.buttonDetail:
                // A message has no tweet menu; its detail button deletes it.
                if (status.getDirectMessage() != null) {
                    deleteMessage(progressBar);
                    break;
                }
                // A tweet item opens the status menu anchored to the detail button, with the
                // screen names from statusHelper.
                StatusMenu menu = new StatusMenu(activity, status.getStatus(),
                    statusHelper.getScreenNames(status.getStatus()));
                menu.showMenu(activity.findViewById(R.id.buttonDetail));
                break;

            case R.id.buttonClose:
                hideCard();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        // Long-press on retweet quotes the tweet and on favorite likes and retweets at once. Both
        // return true even when their guard blocks the action, so the press counts as handled; any
        // other button returns false.
        switch (view.getId()) {
            case R.id.buttonRetweet:
                if (this.status.isSensitive()) {
                    quoteStatus();
                }
                return true;

            case R.id.buttonFavorite:
                // Needs both isSensitive() and a Status, the retweet and like conditions together.
                if (this.status.isSensitive() && this.status.getStatus() != null) {
                    favoriteLongPress(this, activity, columnContext, progressBar);
                }
                return true;
        }

        return false;
    }

    /**
     * Confirms deleting the message shown on the card. The callback always hides the progress bar;
     * only a positive id notifies the application and closes the card, so zero or a negative id
     * leaves the card showing.
     */
    private void deleteMessage(ProgressBar progressBar) {
        final DirectMessage message = status.getDirectMessage();
        new TweetActionConfirmer(activity, columnContext, progressBar).confirmDeleteMessage(new TweetCallback() {
            @Override
            public void onResult(long id) {
                hideProgressBar();
                if (id > 0) {
                    ((SobaChaApplication) activity.getApplication()).notifyUserIdChanged(id);
                    hideCard();
                }
            }
        }, message.getId(), message.getText());
    }

    public void setColumnContext(Account columnContext) {
        this.columnContext = columnContext;
    }

    /**
     * Order matters: the card is made visible and cardVisible set before the buttons and item are
     * bound, and the reveal runs last, only when AppSettings enables animation.
     */
    public void showStatus(TweetItem status) {
        this.status = status;

        cardVisible = true;

        View cardView = activity.findViewById(R.id.cardStatus);
        cardView.setVisibility(View.VISIBLE);
        bindButtons();

        bindStatusItemFlags(status);

        if (AppSettings.isAnimationEnabled()) {
            animateIn(cardView);
        }
    }

    /**
     * Rebinds the current item; a hidden card or no item means nothing happens.
     */
    public void refresh() {
        if (cardVisible && status != null) {
            showStatus(status);
        }
    }
}
