/*
 * Resettable surface callback whose surface events do nothing. reset is its only behaviour, and
 * each reset calls GameCore.tick once.
 */
package com.calvotor.mobile.framework.graphics;

import android.view.SurfaceHolder;

import com.calvotor.mobile.framework.device.GameCore;
import graphics3d.Resettable;

public final class SurfaceCallback implements SurfaceHolder.Callback, Resettable
{
	@Override
	public final void reset()
	{
		GameCore.tick();
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public final void surfaceCreated(SurfaceHolder holder)
	{
	}

	public final void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
