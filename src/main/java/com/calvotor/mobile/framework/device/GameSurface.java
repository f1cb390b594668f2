package com.calvotor.mobile.framework.device;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.calvotor.mobile.framework.graphics.SurfaceCallback;

import graphics3d.EglConfigChooser;
import graphics3d.GlContextFactory;
import graphics3d.Resettable;
import graphics3d.WindowSurfaceFactory;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view under the 2D view. GameLoop's tick asks for a frame, and each frame runs
 * GameCore.tick on the GL thread through SurfaceCallback.
 */
public final class GameSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
	private final Resettable frameCallback = new SurfaceCallback();

	GameSurface(Context context) {
		super(context);
		setEGLConfigChooser(new EglConfigChooser(this));
		setEGLContextFactory(new GlContextFactory(1));
		setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
		setRenderer(this);
		// Draws only when requestRender is called from tick, so the loop, not the display, sets
		// the frame rate.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	final void tick() {
		requestRender();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onDrawFrame(GL10 gl) {
		// Each GL frame runs the callback on the GL thread, which is where GameCore.tick must run.
		this.frameCallback.reset();
	}
}
