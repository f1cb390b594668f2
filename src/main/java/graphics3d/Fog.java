/*
 * Stores fog colour, mode, density and linear range, with the setters checking mode and density,
 * and on render enables GL fog and uploads all of them whichever mode is chosen.
 */
package graphics3d;

import android.opengl.GLES11;

import java.nio.FloatBuffer;

/**
 * Fog of an Appearance: colour and mode 80 (exponential, by density) or 81 (linear, near to far).
 */
public final class Fog extends Group {
	private int color = 0;
	private int mode = 81;
	private float density = 1;
	private float near = 0;
	private float far = 1;

	public Fog() {
	}

	public final void setColor(int rgb) {
		// The top byte is dropped; render always sends alpha 1.
		color = rgb & 0x00ffffff;
	}

	public final void setMode(int mode) {
		if (mode != 80 && mode != 81)
			throw new IllegalArgumentException("Fog mode is invalid, mode=" + mode);
		this.mode = mode;
	}

	public final void setDensity(float density) {
		// Zero density is allowed; only negatives are rejected.
		if (density < 0)
			throw new IllegalArgumentException("Fog density is invalid, density=" + density);
		this.density = density;
	}

	public final void setLinear(float near, float far) {
		this.near = near;
		this.far = far;
	}

	@Override
	public final Group duplicate() {
		return copyInto(null);
	}

	@Override
	public final Group copyInto(Group target) {
		Fog t = (Fog) target;
		if (t == null) t = new Fog();
		super.copyInto(t);
		t.color = color;
		t.mode = mode;
		t.density = density;
		t.near = near;
		t.far = far;
		return t;
	}

	@Override
	public final void render(RenderState rs) {
		GLES11.glEnable(GLES11.GL_FOG);
		// Mode 80 maps to GL_EXP and anything else to GL_LINEAR; setMode admits only 80 or 81.
		GLES11.glFogf(GLES11.GL_FOG_MODE, mode == 80 ? GLES11.GL_EXP : GLES11.GL_LINEAR);
		GLES11.glFogf(GLES11.GL_FOG_DENSITY, density);
		GLES11.glFogf(GLES11.GL_FOG_START, near);
		GLES11.glFogf(GLES11.GL_FOG_END, far);
		// Splits the 0xRRGGBB colour into channels scaled to 0..1: 0x8000ff gives (128/255 ≈
		// 0.502, 0, 1, 1).
		GLES11.glFogfv(GLES11.GL_FOG_COLOR, FloatBuffer.wrap(new float[] {
				((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f, 1 }));
	}
}
