package com.belrelix.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video player of layout/video.xml, inflated by VideoActivity and VideoSplashActivity.
 */
public class MVideoView extends VideoView {

	public MVideoView(Context context) {
		super(context);
	}

	public MVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
