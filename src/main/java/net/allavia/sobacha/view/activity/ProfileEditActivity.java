/*
 * Loads the signed-in user through showUser, fills a data-bound PostViewModel from that user, and
 * later sends the model's fields back with updateProfile. Picking an image uploads it with
 * updateProfileImage and shows the returned icon. Each network call goes through
 * TwitterRequest.run with a success handler, and failed as the error handler shows a toast with
 * the formatted error.
 */
package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import java.io.InputStream;

import net.allavia.matecha.R;
import net.allavia.sobacha.binding.EditBinding;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.client.TwitterRequest;
import net.allavia.sobacha.twitter.error.ErrorFormatter;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.util.TwitterImageUrls;
import net.allavia.sobacha.view.activity.callbacks.ActivityClickListener;
import net.allavia.sobacha.view.activity.model.PostViewModel;
import net.allavia.sobacha.view.activity.theme.LightThemeActivity;

import twitter4j.User;

/**
 * Edits the signed-in user's profile (profile_activity): name, location, web site and bio, saved by
 * the update button, and the icon, replaced by a picked image.
 */
public class ProfileEditActivity extends LightThemeActivity implements ActivityClickListener {
	private EditBinding binding;
	private Account account;
	private PostViewModel form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.profile_activity);
		binding.setListener(this);
		account = ((SobaChaApplication) getApplication()).getSessionManager();
		// The form stays null until this request succeeds.
		TwitterRequest.run(this, account, twitter -> twitter.showUser(account.getUserId()), this::showUser, this::failed);
	}

	private void showUser(User user) {
		// The form's fields: name (errorMessage), location (hint), web site (text) and bio (imageUrl).
		form = new PostViewModel(user.getURL(), user.getLocation(), user.getDescription(), user.getName());
		binding.setViewModel(form);
		showIcon(user);
	}

	private void failed(twitter4j.TwitterException e) {
		ToastHelper.showToastWithDetail(this, R.string.failed, ErrorFormatter.format(this, e));
	}

	@Override
	public void onUpdateButtonClick(View v) {
		// The arguments follow twitter4j's order of name, url, location and description, so the
		// getters supply name, web site, location and bio.
		TwitterRequest.run(this, account, twitter -> twitter.updateProfile(form.getErrorMessage(), form.getText(), form.getHint(), form.getImageUrl()),
				user -> {
					ToastHelper.showToast(this, R.string.saved);
					// The editor closes only after the save succeeds; on failure it stays open
					// with its edits.
					finish();
				}, this::failed);
	}

	@Override
	public void onIconClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 1 is the one onActivityResult matches.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no data, uploads nothing.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			final Uri image = data.getData();
			TwitterRequest.run(this, account, twitter -> {
				// Try-with-resources closes the stream after the upload.
				try (InputStream in = getContentResolver().openInputStream(image)) {
					return twitter.updateProfileImage(in);
				} catch (java.io.IOException e) {
					// Wrapped so that a read failure reaches failed in the same way as a network
					// error.
					throw new twitter4j.TwitterException(e);
				}
			}, this::showIcon, this::failed);
		}
	}

	private void showIcon(User user) {
		String icon = TwitterImageUrls.getProfileImageUrl(user);
		// The tag holds the URL of the icon being shown.
		binding.iconButton.setTag(icon);
		((SobaChaApplication) getApplication()).getIconLoader().display(binding.iconButton, new MediaItem(icon), false, false);
	}
}
