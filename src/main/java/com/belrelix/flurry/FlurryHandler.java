package com.belrelix.flurry;

import android.os.Handler;

/**
 * Flurry Handler thread
 */
public class FlurryHandler extends Handler
{
}
