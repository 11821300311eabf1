/*
 * Sets orientation and full screen before the layout is set, makes both the end of the video and
 * an error close the screen, then starts the video with the stock media controls.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lansavio.android.R;

/**
 * Plays the video at the "videoUrl" extra full screen and closes when it ends or fails. The
 * "screenStyle" extra picks the orientation: 1 is upright, any other value across the screen.
 */
public class VideoPlayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, so the default is landscape.
		setRequestedOrientation(getIntent().getIntExtra("screenStyle", 0) == 1
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_play);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own and the screen just closes.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
		// VideoView holds this start until the video is prepared, so calling it right after
		// setVideoURI is enough.
		videoView.start();
	}
}
