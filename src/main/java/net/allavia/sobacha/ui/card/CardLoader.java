package net.allavia.sobacha.ui.card;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.DataListener;
import net.allavia.sobacha.view.activity.PostCardActivity;

/**
 * Hands the cards of a PostCardActivity the current session, and lays them out as the soft
 * keyboard opens and closes.
 */
public class CardLoader {
	private Context context;
	private DataListener listener;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(DataListener listener) {
		this.listener = listener;
	}

	public void load() {
		listener.onDataChanged(((SobaChaApplication) context.getApplicationContext()).getSessionManager());
	}

	/** The menu gives way to the keyboard. */
	public void onImeOpening(Activity activity) {
		if (activity instanceof PostCardActivity) {
			((PostCardActivity) activity).getStatusCard().setMenuShown(false);
		}
	}

	public void onImeClosing(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}
	}

	public void onImeClosed(Activity activity) {
		activity.getWindow().getDecorView().requestLayout();
	}
}
