/*
 * Resizes the activity's video frame to match the aspect ratio the player reports, then hides the
 * shutter overlay. Every other player event is ignored: most handlers have empty bodies, and a few
 * hand off to the interface's default body. The views are looked up again on each size report, so
 * both ids must exist in the activity's current layout when the player sends one.
 */
package net.allavia.sobacha.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;


import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.List;

import net.allavia.matecha.R;

/**
 * Keeps the activity so onVideoSizeChanged can find the video frame and shutter views.
 */
class PlayerViewListener implements Player.Listener
{
	/**
	 * The lookups in onVideoSizeChanged run through this activity on each call, so it must have
	 * its content view set before video sizes arrive.
	 */
	private final Activity activity;

	public PlayerViewListener(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Playback errors cause no action in this listener.
	 */
	@Override
	public void onPlayerError(ExoPlaybackException error) {

	}

	@Override
	public void onAvailableCommandsChanged(Player.Commands availableCommands)
	{

	}

	@Override
	public void onCues(List<Cue> cues)
	{

	}

	@Override
	public void onTimelineChanged(Timeline timeline, int reason)
	{

	}

	@Override
	public void onPlaybackStateChanged(int playbackState)
	{

	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
	{

	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
	{

	}

	@Override
	public void onMediaMetadataChanged(MediaMetadata mediaMetadata)
	{

	}

	@Override
	public void onSurfaceSizeChanged(int width, int height)
	{

	}

	@Override
	public void onMetadata(Metadata metadata)
	{

	}

	@Override
	public void onIsLoadingChanged(boolean isLoading)
	{

	}

	@Override
	public void onRepeatModeChanged(int repeatMode)
	{

	}

	@Override
	public void onEvents(Player player, Player.Events events)
	{

	}

	@Override
	public void onVideoSizeChanged(VideoSize videoSize)
	{
		AspectRatioFrameLayout playerFrame = activity.findViewById(R.id.videoViewFrame);
		FrameLayout shutter = activity.findViewById(R.id.videoViewShutter);
		// Multiplying by 1f forces float division, since 1920 / 1080 in ints is 1, while 1920f /
		// 1080 gives about 1.778. A zero height falls back to 1 instead of dividing by zero.
		float videoAspectRatio = videoSize.height == 0 ? 1 : (videoSize.width * 1f) / videoSize.height;
		playerFrame.setAspectRatio(videoAspectRatio);
		// GONE also removes the shutter from layout, so the frame alone takes the space. Repeated
		// size reports leave it hidden.
		shutter.setVisibility(View.GONE);
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters parameters)
	{

	}

	@Override
	public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
	{

	}

	@Override
	public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason)
	{

	}

	/**
	 * Overloads that only call super keep the interface's default behavior for these callbacks.
	 */
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
	{
		Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
	}

	@Override
	public void onDeviceInfoChanged(DeviceInfo deviceInfo)
	{

	}

	@Override
	public void onDeviceVolumeChanged(int volume, boolean muted)
	{

	}

	@Override
	public void onLoadingChanged(boolean isLoading)
	{
		Player.Listener.super.onLoadingChanged(isLoading);
	}

	@Override
	public void onPositionDiscontinuity(int reason)
	{
		Player.Listener.super.onPositionDiscontinuity(reason);
	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying)
	{

	}

	/**
	 * This four-argument form does no resizing; only the VideoSize overload changes the frame.
	 */
	@Override
	public void onVideoSizeChanged(int width, int height, int rotation, float ratio)
	{
		Player.Listener.super.onVideoSizeChanged(width, height, rotation, ratio);
	}

	@Override
	public void onStaticMetadataChanged(List<Metadata> metadataList)
	{
		Player.Listener.super.onStaticMetadataChanged(metadataList);
	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
	{

	}

	@Override
	public void onRenderedFirstFrame()
	{

	}

	@Override
	public void onSeekProcessed()
	{
		Player.Listener.super.onSeekProcessed();
	}

	@Override
	public void onMediaItemTransition(MediaItem mediaItem, int reason)
	{

	}
}
