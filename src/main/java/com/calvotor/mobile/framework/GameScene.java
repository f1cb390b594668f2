package com.calvotor.mobile.framework;

import com.calvotor.mobile.framework.device.GraphicsContext;

/**
 * Lifecycle callbacks for a scene from MFMain.createScene; onUpdate advances and onPaint draws one frame.
 */
public interface GameScene
{
	void onInit();

	void onUpdate();

	void onPaint(GraphicsContext graphicsContext);

	void onPause();

	void onResume();

	void onDestroy();

	void onVolumeUp();

	void onVolumeDown();
}
