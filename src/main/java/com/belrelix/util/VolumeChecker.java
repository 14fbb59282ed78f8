/*
 * Broadcast receiver that, on each broadcast, moves to the activity's UI thread, tells native code
 * whether the music stream is muted, and then re-applies the activity's full-screen mode. The
 * static wait flag, together with the synchronized method, makes any check that arrives while
 * another is running return without doing anything.
 */
package com.belrelix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.belrelix.cocos2dx.Cocos2dxActivityExt;

public class VolumeChecker extends BroadcastReceiver {
	static	boolean wait = false;
	private int i = 0;
	private Cocos2dxActivityExt _activity = null;
	public VolumeChecker(Cocos2dxActivityExt cocos2dxActivityExt) {
		_activity = cocos2dxActivityExt;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		_activity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isMuteHWButton(_activity.getActivity());	
			}
		});

	}
	public synchronized void isMuteHWButton(Context context) {
		if (!wait) {
			wait = !wait;
			AudioManager audio = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			switch (audio.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				i = 1;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				i = 2;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				i = 0;
				break;
			default:
				break;
			}
			
			// The state sent to native code is 1 when the music stream volume is 0 and 0
			// otherwise. For example, volume 0 sends 1 and volume 7 sends 0.
			i = ((volume == 0)?1:0);

			volumeCallback(i);
			callback();
			wait = !wait;
		}
	}
	private void callback() {
		if (_activity != null)
			_activity.showFullScreen();
	}
	native void volumeCallback(int state);
}
