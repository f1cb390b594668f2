package graphics3d;

import android.opengl.GLES11;

public final class Graphics3D {
	private static Graphics3D instance = null;
	private int viewportX = 0, viewportY = 0, viewportWidth = 0, viewportHeight= 0;
	@SuppressWarnings("unused")
	private boolean depthTest = true;
	@SuppressWarnings("unused")
	private int renderFlags = 0;
	
	private static Transform stateA = new Transform();
	private static Transform stateB = new Transform();
	private RenderState renderState = new RenderState();
	
	
	private Graphics3D(){}
	
	
	/**
	 * Lazily created singleton; the check is not synchronized, so it must be called from one
	 * thread such as the GL thread.
	 */
	public static final Graphics3D getInstance()
	{
		if (instance == null) {
			instance = new Graphics3D();
		}
		return (instance);
	}
	
	
	public final void setViewport(int x, int y, int width, int height)
	{
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
		
		GLES11.glViewport(x, y, width, height);
	}
	
	
	/**
	 * The active camera must be attached under the given world. All three matrix stacks are reset
	 * before drawing.
	 */
	public final void render(World world)
	{
		if (world == null) {
			throw (new NullPointerException("World is NULL."));
		}
		
		Camera camera = world.getCamera();
		if (camera == null) {
			throw (new IllegalStateException("Active camera is NULL."));
		} else if (camera.getRoot() != world) {
			throw (new IllegalStateException("Activated camera must be under the World."));
		}
		
		if (depthTest) {
			GLES11.glEnable(GLES11.GL_DEPTH_TEST);
		} else {
			GLES11.glDisable(GLES11.GL_DEPTH_TEST);
		}
		
		// Rescales normals after modelview scaling so lighting stays correct.
		GLES11.glEnable(GLES11.GL_NORMALIZE);
		
		GLES11.glMatrixMode(GLES11.GL_TEXTURE);
		GLES11.glLoadIdentity();
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		
		// Any GL error left pending from earlier calls is reported here as a render error.
		int err = GLES11.glGetError();
		if (err != GLES11.GL_NO_ERROR) {
			throw (new IllegalStateException("Graphic3D Render Error!, err=" + err));
		}
		
		// Clears the shared render state so values from the previous frame do not carry into this one.
		renderState.pass = 0;
		renderState.lightCount = 0;
		renderState.layer = -999;
		renderState.alpha = 1.0f;
		renderState.vertexColors = false;
		renderState.color = -1;
		renderState.layers.clear();
		renderState.camera = null;
		
		// render passes -1 through 2
		for (int i = -1; i < 3; i++) {
			// The world is traversed once per pass, with the pass number in renderState.pass. A GL error is
			// checked after each pass so the failing pass can be named.
			renderState.pass = i;
			world.render(renderState);
			err = GLES11.glGetError();
			if (err != GLES11.GL_NO_ERROR) {
				throw (new IllegalStateException("Graphic3D Render Error Step:" + i + "!, err=" + err));
			}
		}
	}
}
