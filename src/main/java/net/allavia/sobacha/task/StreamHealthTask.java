package net.allavia.sobacha.task;

import android.app.Activity;

import java.util.TimerTask;

import net.allavia.sobacha.preference.sound.SoundSource;
import net.allavia.sobacha.stream.StreamSessionManager;

/**
 * Each run takes up the notification sound chosen in the settings meanwhile, and ends the task
 * once the session's stream has stopped.
 */
public class StreamHealthTask extends TimerTask {
	private Activity activity;
	private StreamSessionManager manager;
	private SoundSource soundSource;

	public StreamHealthTask(Activity activity, StreamSessionManager manager, SoundSource soundSource) {
		this.activity = activity;
		this.manager = manager;
		this.soundSource = soundSource;
	}

	@Override
	public void run() {
		if (!manager.isStreaming()) {
			cancel();
			return;
		}
		soundSource.play(activity);
	}
}
