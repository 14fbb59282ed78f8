package com.belrelix.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.belrelix.lipaband.R;

public class VideoActivity extends Activity {
	private static final String TAG = "Cocos2dxVideo";
	/**
	 * Passed to setResult as the result code, so the caller checks it in onActivityResult.
	 */
	public static final int REQUEST_VIDEO_FINISHED= 0x100;
	private MVideoView vv;
	private int videoPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		showFullScreen();


		// The launching intent must carry extras with a "name" string; otherwise this line or the
		// startsWith call below throws.
		String name = getIntent().getExtras().getString("name");
		vv = (MVideoView) findViewById(R.id.videoPlayer);
		vv.setMediaController(null);
		String path = null;
		if (name.startsWith("file://")) {
			path = name.substring(7);
			if (!path.endsWith(".mp4"))
				path = path+".mp4";
		} else {
			path = "android.resource://" + getPackageName() + "/raw/"+ name;
		}
		vv.setVideoPath(path);
		vv.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						setResult(REQUEST_VIDEO_FINISHED, getIntent());
						VideoActivity.this.finish();
					}
				}
				);
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				setResult(REQUEST_VIDEO_FINISHED, getIntent());
				VideoActivity.this.finish();	
				return false;
			}
		});
		vv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Re-hides the system bars 100 ms after the touch. Returning false leaves the
				// touch unconsumed.
				new Handler().postDelayed(new Runnable(){
		            @Override
		            public void run() {
		            	showFullScreen();
		            }
		        }, 100);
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
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller gets RESULT_CANCELED rather than
		// REQUEST_VIDEO_FINISHED.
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
		if (vv != null) {
			vv.start();
			vv.seekTo(videoPosition);
		}
		super.onResume();
	}
}
