/*
 * Plays a splash video from the app's raw resources, full screen over a white background. It
 * finishes with REQUEST_VIDEO_SPLASH_FINISHED when the video completes, fails or is touched. The
 * variant is chosen from the high-quality camcorder profile's frame width. The view stays white
 * until the player is prepared, turns transparent so the video shows, and turns white again on
 * completion. onPause saves the playback position and onResume restarts playback and seeks back to
 * it.
 */
package com.belrelix.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.belrelix.lipaband.R;

public class VideoSplashActivity extends Activity {
	private static final String TAG = "Cocos2dxVideoSplash";
	public static final int REQUEST_VIDEO_SPLASH_FINISHED= 0x01;
	private MVideoView vv;
	private int videoPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		showFullScreen();


		vv = (MVideoView) findViewById(R.id.videoPlayer);
		vv.setMediaController(null);
		vv.setBackgroundColor(Color.WHITE);

		// pick the splash video variant matching the camera's high-quality frame width
		CamcorderProfile cp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		// Used when no profile is returned. Since 480 > 470, it selects "_mid".
		int width = 480;
		if (cp != null) width = cp.videoFrameWidth; 
		// Widths of 1271 and above give "_high", 471 to 1270 give "_mid", and the rest give
		// "_low". For example, 1920 gives "_high", 720 gives "_mid" and 320 gives "_low".
		String suffix="_low";
		if (width > 1270) {
			suffix="_high";
		} else {
			if (width > 470) {
				suffix="_mid";
			}
		}

		// For example, the "_mid" suffix plays the raw resource splashvideo_mid.
		String path = "android.resource://" + getPackageName() + "/raw/splashvideo"+suffix;
		vv.setVideoPath(path);
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Puts the white cover back before the activity finishes.
				VideoSplashActivity.this.vv.setBackgroundColor(Color.WHITE);
				VideoSplashActivity.this.setResult(REQUEST_VIDEO_SPLASH_FINISHED, getIntent());

				VideoSplashActivity.this.finish();
			}
		});
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Until the player is prepared the white background hides the view; clearing it
				// lets the video show.
				VideoSplashActivity.this.vv.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				setResult(REQUEST_VIDEO_SPLASH_FINISHED, getIntent());
				VideoSplashActivity.this.finish();	
				return false;
			}
		});
		vv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch, including the first down event, skips the splash with the same result
				// as completion.
				setResult(REQUEST_VIDEO_SPLASH_FINISHED, getIntent());
				VideoSplashActivity.this.finish();
				return false;
			}
		});
		vv.start();
		vv.requestFocus();
	}
	private void showFullScreen() {
		int mSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mSystemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hides navbar
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mSystemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hides status bar
		}

		getWindow().getDecorView().setSystemUiVisibility(mSystemUiVisibility);

	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the caller sees RESULT_CANCELED and can tell a
		// back press from completion or a skip.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);  
	}

	@Override
	protected void onPause() {
		if (vv != null) {
			videoPosition = vv.getCurrentPosition();
			vv.pause();
		}
		super.onPause();
	}
	@Override	
	protected void onResume() {
		// Restarts playback first, then seeks to the position saved in onPause, which is 0 on
		// first start.
		if (vv != null) {
			vv.start();
			vv.seekTo(videoPosition);
		}
		super.onResume();
	}
}
