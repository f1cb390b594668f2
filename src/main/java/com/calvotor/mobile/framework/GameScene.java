package com.calvotor.mobile.framework;

import com.calvotor.mobile.framework.device.GraphicsContext;

/**
 * Lifecycle callbacks for a scene from MFMain.createScene; render draws one frame.
 */
public interface GameScene
{
	void onShow();

	void render(GraphicsContext graphicsContext);

	void onHide();

	void onResume();

	void onPause();

	void onRelease();

	void onInit();

	void onReset();
}
