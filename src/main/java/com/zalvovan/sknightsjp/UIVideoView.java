package com.zalvovan.sknightsjp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view of the main layout; MainActivity sizes it to the game surface.
 */
public class UIVideoView extends VideoView
{
	public UIVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
