/*
 * Application-wide holder that onCreate fills with a shared OkHttp client, the Account session, a
 * user store, a sound notifier and an icon loader, all handed out through getters. Screens
 * register TweetAdapter, DataListener and ActionBarController instances in three lists so that
 * logout, notifyUserIdChanged and setObserverFlag can push changes to them. applyLoadMode loads
 * the session for the user id saved in settings, and logout stores a new id and reloads through
 * it. Every field is null until onCreate has run.
 */
package net.allavia.sobacha.core;

import android.app.Application;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.image.ImageLoader;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.data.account.DataListener;
import net.allavia.sobacha.preference.sound.SoundSource;
import net.allavia.sobacha.data.store.UserStore;
import net.allavia.sobacha.stream.StreamSessionManager;
import net.allavia.sobacha.timeline.item.FilterTask;
import net.allavia.sobacha.ui.card.ActionBarController;

public class SobaChaApplication extends Application {

	private List<TweetAdapter> listeners;
	private List<DataListener> accounts;
	private List<ActionBarController> observers;
	private Account session;
	private ImageLoader iconLoader;
	private UserStore userStore;
	private SoundSource notifier;
	private OkHttpClient httpClient;

	public OkHttpClient getHttpClient() {
		return httpClient;
	}
	
	public void addAccount(DataListener account) {
		accounts.add(account);
	}

	public void addListener(TweetAdapter listener) {
		listeners.add(listener);
	}

	public void addObserver(ActionBarController observer) {
		observers.add(observer);
	}

	/**
	 * Does nothing unless a positive last user id is stored. ONLY_TOKEN and ONLY_MUTE reload one
	 * part, and ONLY_MUTE then refilters the adapters. ONLY_STREAM just plays the notifier sound,
	 * and FORCE_ALL resets the session and recurses once with LOAD_ONCE.
	 */
	public void applyLoadMode(LoadMode mode) {
		if (getLastUserId() > 0) {
			switch (mode) {
			case ONLY_TOKEN:
				session.loadToken(this, getLastUserId());
				break;
			case ONLY_MUTE:
				session.loadMutes(this);
				runTasks();
				break;
			case LOAD_ONCE:
				session.loadToken(this, getLastUserId());
				session.loadMutes(this);
				// The full load runs only when the session is not logged in yet and a token was
				// found; otherwise the method returns without playing the sound.
				if (!session.isLoggedIn() && session.getToken(this) != null) {
					session.loadCache(this);
					session.startStreams();
					userStore.load(this);
				} else {
					return;
				}
			// LOAD_ONCE has no break, so after a full load it falls through to here and plays the
			// notifier sound.
			case ONLY_STREAM:
				notifier.play(this);
				break;
			case FORCE_ALL:
				session.reset();
				// The session is reset before reusing the LOAD_ONCE path, which only loads when
				// isLoggedIn is false.
				applyLoadMode(LoadMode.LOAD_ONCE);
				break;
			}
		}
	}

	/**
	 * Uses a pool with no core threads and up to 128 non-daemon threads that are dropped after 60
	 * idle seconds; with a SynchronousQueue nothing waits in the pool, so each call needs a free
	 * or new thread.
	 */
	private OkHttpClient createHttpClient() {
		ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, 128, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
		Dispatcher dispatcher = new Dispatcher(threadPool);
		// dispatcher limits
		dispatcher.setMaxRequests(64);
		// The caps of 64 running calls, and 10 per host, keep async calls below the pool's 128
		// threads.
		dispatcher.setMaxRequestsPerHost(10);
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Connect and read each time out after 10 seconds; the write timeout keeps OkHttp's
		// default.
		builder.connectTimeout(10L, TimeUnit.SECONDS)
				.readTimeout(10L, TimeUnit.SECONDS)
				.dispatcher(dispatcher);
		return builder.build();
	}

	public UserStore getUserStore() {
		return userStore;
	}
	
	public ImageLoader getIconLoader() {
		return iconLoader;
	}

	public SoundSource getNotifier() {
		return notifier;
	}

	public Account getSessionManager() {
		return session;
	}

	/**
	 * Reads LAST_USER_ID from settings on every call; applyLoadMode treats any value of 0 or below
	 * as no user.
	 */
	public long getLastUserId() {
		return SettingsStore.getLong(this, PreferenceKey.LAST_USER_ID);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		httpClient = createHttpClient();
		listeners = new ArrayList<TweetAdapter>();
		accounts = new ArrayList<DataListener>();
		observers = new ArrayList<ActionBarController>();
		session = new Account();
		userStore = new UserStore();
		notifier = new SoundSource();
		// ImageLoader is given the session, so the session must be created before this line.
		iconLoader = new ImageLoader(this, session);
	}

	/**
	 * Saves the given id as the last user id and stops any running streams. FORCE_ALL then reloads
	 * the session for that id, and only after that are the adapters cleared and the DataListeners
	 * given the new session.
	 */
	public void logout(long userId) {
		SettingsStore.putValue(this, PreferenceKey.LAST_USER_ID, userId);

		StreamSessionManager streamManager = getSessionManager().getStreamManager();
		if (streamManager != null && streamManager.isStreaming()) {
			streamManager.stopAll();
		}

		applyLoadMode(LoadMode.FORCE_ALL);

		for (int i = 0; i < listeners.size(); i++) {
			TweetAdapter listener = listeners.get(i);
			if (listener == null) {
				listeners.remove(i);
			} else {
				listener.clear();
			}
		}
		for (int i = 0; i < accounts.size(); i++) {
			DataListener account = accounts.get(i);
			if (account == null) {
				accounts.remove(i);
			} else {
				account.onDataChanged(session);
			}
		}
	}

	/**
	 * Removes the tweet or message of this id from every registered adapter.
	 */
	public void notifyUserIdChanged(long userId) {
		for (int i = 0; i < listeners.size(); i++) {
			TweetAdapter listener = listeners.get(i);
			if (listener == null) {
				listeners.remove(i);
			} else {
				listener.removeById(userId);
			}
		}
	}

	public void removeAccount(DataListener account) {
		accounts.remove(account);
	}

	public void removeListener(TweetAdapter listener) {
		listeners.remove(listener);
	}

	public void removeObserver(ActionBarController observer) {
		observers.remove(observer);
	}

	/**
	 * toArray copies the current adapters, so later add or remove calls do not change what this
	 * FilterTask works on.
	 */
	private void runTasks() {
		new FilterTask(session).execute(listeners.toArray(new TweetAdapter[listeners.size()]));
	}

	/**
	 * Passes the flag to setEnabled on the registered ActionBarControllers.
	 */
	public void setObserverFlag(boolean flag) {
		for (int i = 0; i < observers.size(); i++) {
			ActionBarController observer = observers.get(i);
			if (observer == null) {
				observers.remove(i);
			} else {
				observer.setEnabled(flag);
			}
		}
	}
}
