package net.allavia.sobacha.notification;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import net.allavia.sobacha.preference.sound.SoundSource;

import java.io.IOException;

/**
 * Plays the notification sound.
 */
class SoundPlayer {
    private Context context;
    private SoundSource source;

    /**
     * Initialize the player.
     * @param context Application context.
     * @param source Source of the playing sound.
     */
    SoundPlayer(Context context, SoundSource source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Returns whether the ringer is in silent or vibrate mode.
     * @param manager AudioManager instance.
     * @return Whether the ringer mode is silent or vibrate.
     */
    private boolean isSilent(AudioManager manager) {
        // Vibrate mode counts as silent, so no sound plays in it.
        return (manager.getRingerMode() ==  AudioManager.RINGER_MODE_SILENT)
                || (manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
    }

    /**
     * Plays the notification sound.
     * Nothing is played if the volume of STREAM_MUSIC is zero or the ringer is silent or vibrating.
     */
    void playNotificationSound() {
        // Return if the sound source URI is null.
        Uri notificationUri = this.source.getUri();
        if (notificationUri == null) {
            return;
        }

        // Don't play notification sound if the sound volume is zero or stream is silent.
        AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // STREAM_MUSIC is checked because it is the stream used below. Ringer mode still mutes the
        // sound even when music volume is up.
        if ((am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
                || this.isSilent(am)) {
            return;
        }

        // Play the sound.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(this.context, notificationUri);
            // The stream type must be set before prepare() to take effect.
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setLooping(false);
            // Each sound has its own player, released when it ends or fails to prepare.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
        }
    }
}
