/*
 * Wires the compose card's views to the account. Each text change recomputes the remaining count
 * and enables the post button only while that count is not negative. Reply, quote and image state
 * stay in fields until a post. Posting goes through TweetActionConfirmer with this object as the
 * callback, so updatedStatus or onMessageSent later either empties the card or re-enables the
 * button. Whether the context is an activity changes the photo button, the account menu and the
 * progress bar.
 */
package net.allavia.sobacha.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.allavia.matecha.R;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.image.BitmapLoader;
import net.allavia.sobacha.keyboard.SoftKeyboardHelper;
import net.allavia.sobacha.m.action.TweetActionConfirmer;
import net.allavia.sobacha.m.action.TweetPoster;
import net.allavia.sobacha.menu.PhotoMenu;
import net.allavia.sobacha.menu.UserMenu;
import net.allavia.sobacha.twitter.callback.MessageCallback;
import net.allavia.sobacha.twitter.callback.PostCallback;
import net.allavia.sobacha.ui.fragment.pager.TabbedPagerFragment;
import net.allavia.sobacha.view.activity.AppPreferenceActivity;
import net.allavia.sobacha.view.activity.DialogWrapperActivity;
import net.allavia.sobacha.view.activity.PostCardActivity;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.UserMentionEntity;

/**
 * The compose card (card_post) and its menu bar: the text with its remaining count, the reply,
 * quote and attached images, and posting, as a tweet or, with a user id set, as a direct message.
 */
public class ActionBarController implements View.OnClickListener, TextWatcher, PostCallback, MessageCallback {
	private final Context context;
	private final View root;
	private final UploadImageList imageList;
	private final EditText editText;
	private final Button postButton;
	private final TextView countText;
	private final TextView infoText;
	private final TweetLengthCounter counter = new TweetLengthCounter();
	private Account account;
	/**
	 * A value of -1 means the post is not a reply; it is reset after a successful post and when a
	 * reply user is removed.
	 */
	private long inReplyToStatusId = -1;
	private String quoteText;
	private String quoteUrl;
	/**
	 * Zero or less posts a tweet; a positive id sends a direct message to that user instead.
	 */
	private long userId;

	public ActionBarController(Context context, View root, Account account, UploadImageList imageList) {
		this.context = context;
		this.root = root;
		this.account = account;
		this.imageList = imageList;
		editText = root.findViewById(R.id.editTextTweet);
		postButton = root.findViewById(R.id.buttonPost);
		countText = root.findViewById(R.id.textViewCharCount);
		infoText = root.findViewById(R.id.textViewPostInfo);
		editText.addTextChangedListener(this);
		for (int id : new int[]{R.id.buttonPost, R.id.buttonMenu, R.id.buttonMenuPhoto, R.id.buttonMenuAccount, R.id.buttonMenuUser, R.id.buttonMenuSettings}) {
			root.findViewById(id).setOnClickListener(this);
		}
		// The photo button shows only in PostCardActivity, because its click handler casts the
		// context to that class.
		root.findViewById(R.id.buttonMenuPhoto).setVisibility(context instanceof PostCardActivity ? View.VISIBLE : View.GONE);
		// Sets the count and the post button before any text is typed.
		updateView();
	}

	/** Marks the menu button while a stream runs. */
	public void setEnabled(boolean streaming) {
		root.findViewById(R.id.buttonMenu).setActivated(streaming);
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public void refresh() {
		updateView();
	}

	public String getPostText() {
		return editText.getText().toString();
	}

	public void setPostText(String text) {
		editText.setText(text);
	}

	public void setText(String text) {
		setPostText(text);
	}

	public void focusText() {
		editText.requestFocus();
		editText.setSelection(editText.length());
	}

	public void showInput() {
		new SoftKeyboardHelper().showKeyboard(context, editText);
	}

	public void setInReplyToStatusId(long statusId) {
		inReplyToStatusId = statusId;
		updateView();
	}

	public void setReplyUser(String screenName) {
		addReplyName(screenName);
		showInput();
	}

	/** Replies to a tweet: its author and the users it mentions are put at the head of the text. */
	public void setReplyStatus(String screenName, long statusId, UserMentionEntity[] mentions) {
		// Names are prepended one by one, so going backwards over the mentions and ending with the
		// author yields "@author @m1 @m2 " for mentions m1, m2.
		for (int i = mentions.length - 1; i >= 0; i--) {
			addReplyName(mentions[i].getScreenName());
		}
		addReplyName(screenName);
		setInReplyToStatusId(statusId);
		showInput();
	}

	private void addReplyName(String screenName) {
		String mention = "@" + screenName + " ";
		// A name already present as "@name " with its trailing space is not added twice.
		if (!getPostText().contains(mention)) {
			editText.setText(mention + getPostText());
		}
	}

	public void removeReplyUser(String screenName) {
		// Removes every occurrence and drops the reply target even if other names remain.
		editText.setText(getPostText().replace("@" + screenName + " ", ""));
		inReplyToStatusId = -1;
	}

	/** The tweet to quote: its text is shown on the card and its URL goes with the post. */
	public void setQuote(String text, String url) {
		quoteText = text;
		quoteUrl = url;
		updateView();
	}

	public void updateView() {
		String text = getPostText();
		int remaining = counter.getRemainingCharCount(text);
		countText.setText(String.valueOf(remaining));
		// A negative remaining count disables posting; zero still allows it.
		postButton.setEnabled(remaining >= 0);
		infoText.setText(quoteText);
		infoText.setVisibility(quoteText == null ? View.GONE : View.VISIBLE);
	}

	public void addImage(Uri uri) {
		// Nothing happens without an image list or a uri, or when the bitmap cannot be loaded.
		if (imageList == null || uri == null) {
			return;
		}
		Bitmap bitmap = new BitmapLoader().loadBitmap(context, uri);
		if (bitmap != null) {
			imageList.addImage(uri, bitmap);
			updateView();
		}
	}

	public boolean isMenuShown() {
		return root.findViewById(R.id.viewGroupMenu).getVisibility() == View.VISIBLE;
	}

	public void setMenuShown(boolean shown) {
		root.findViewById(R.id.viewGroupMenu).setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/** With a user id the card sends direct messages to that user. */
	public void setUserId(long userId) {
		this.userId = userId;
		updateView();
	}

	public void setVisible(boolean visible) {
		root.findViewById(R.id.cardPost).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Empties the card after a post. */
	public void onPostSucceeded() {
		editText.setText("");
		inReplyToStatusId = -1;
		// setQuote also calls updateView, which hides the quote text.
		setQuote(null, null);
		if (imageList != null) {
			imageList.clear();
		}
		updateView();
	}

	private void post() {
		// The button stays disabled until postFinished re-enables it after a failure, or
		// updateView does after a success.
		postButton.setEnabled(false);
		TweetActionConfirmer confirmer = new TweetActionConfirmer(context, account, progressBar());
		// A positive user id sends the text as a direct message; quote, reply target and images
		// are passed only for tweets.
		if (userId > 0) {
			confirmer.confirmSendMessage(this, userId, getPostText(), postButton);
		} else {
			confirmer.confirmPostTweet(this, getPostText(), quoteUrl, inReplyToStatusId, images(), postButton);
		}
	}

	/** Posts the card's tweet without asking, once the post was confirmed elsewhere. */
	public void sendPost() {
		// Unlike post, this neither disables the button nor passes a progress bar, and it posts a
		// tweet even when a user id is set.
		new TweetPoster(context, account).postTweet(this, getPostText(), quoteUrl, inReplyToStatusId, images());
	}

	private Uri[] images() {
		return imageList == null ? new Uri[0] : imageList.getImageUris();
	}

	private ProgressBar progressBar() {
		// Null outside an activity, so postFinished skips the progress bar there.
		return context instanceof Activity ? ((Activity) context).findViewById(R.id.progressBar) : null;
	}

	private void postFinished(boolean succeeded) {
		ProgressBar progressBar = progressBar();
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (succeeded) {
			onPostSucceeded();
		} else {
			postButton.setEnabled(true);
		}
	}

	@Override
	public void updatedStatus(Status status) {
		// A null status marks a failed post, which re-enables the button.
		postFinished(status != null);
	}

	/** A sent message shows in the conversation of this screen, which is loaded again. */
	@Override
	public void onMessageSent(DirectMessage message) {
		postFinished(message != null);
		if (message != null && context instanceof FragmentActivity) {
			for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
				// Only the first page of each TabbedPagerFragment is refreshed, and only when that
				// page exists.
				if (fragment instanceof TabbedPagerFragment && ((TabbedPagerFragment) fragment).getPageFragment(0) != null) {
					((TabbedPagerFragment) fragment).getPageFragment(0).onDataChanged(account);
				}
			}
		}
	}

	/** DialogWrapperActivity's screen-name prompt (1) or account menu (2). */
	private void showDialog(int type) {
		Intent intent = new Intent(context, DialogWrapperActivity.class);
		intent.putExtra("dialog_type", type);
		// NEW_TASK lets an activity be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonPost:
				post();
				break;
			case R.id.buttonMenu:
				setMenuShown(!isMenuShown());
				break;
			case R.id.buttonMenuPhoto:
				// The cast holds because the constructor hides this button in any other context.
				new PhotoMenu((PostCardActivity) context).showMenu(view);
				break;
			case R.id.buttonMenuAccount:
				if (context instanceof Activity) {
					new UserMenu(context, account.getUserId()).showMenu(view);
				} else {
					// The overlay card has no window for a menu; DialogWrapperActivity shows it.
					showDialog(2);
				}
				break;
			case R.id.buttonMenuUser:
				showDialog(1);
				break;
			case R.id.buttonMenuSettings:
				// Opens AppPreferenceActivity through a view intent with its own scheme; NEW_TASK
				// again allows a non-activity context.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sobacha-pref://0"), context, AppPreferenceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit refreshes the remaining count and the post button; the other two watcher
		// callbacks do nothing.
		updateView();
	}
}
