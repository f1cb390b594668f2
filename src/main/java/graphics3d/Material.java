/*
 * Keeps a surface's lighting colours as packed ARGB ints and shininess. The setters only store
 * values. render converts them to float RGBA and loads them into GL material state for front and
 * back faces, with lighting on. setDefaults switches lighting and colour tracking off.
 */
package graphics3d;

import android.opengl.GLES11;

import java.nio.FloatBuffer;

/**
 * Lighting material: ambient, diffuse, emissive and specular colours, shininess and vertex colour
 * tracking. An Appearance without one is drawn unlit.
 */
public final class Material extends Group {
	/**
	 * Ambient 0x00333333 is drawn as 0.2 grey with alpha 1, because only the diffuse colour keeps
	 * its alpha byte.
	 */
	private int ambient = 0x00333333;
	private int diffuse = 0xFFCCCCCC;
	private int emissive = 0;
	private int specular = 0;
	private float shininess = 0;
	private boolean vertexColorTracking = false;

	public Material() {
	}

	/** Sets the colours named by target: 1024 ambient, 2048 diffuse, 4096 emissive, 8192 specular. */
	public final void setColor(int target, int argb) {
		// Each bit is tested on its own, so one call can set several colours: target 3072 (1024 |
		// 2048) sets ambient and diffuse to the same value.
		if ((target & 1024) != 0) ambient = argb;
		if ((target & 2048) != 0) diffuse = argb;
		if ((target & 4096) != 0) emissive = argb;
		if ((target & 8192) != 0) specular = argb;
	}

	public final void setShininess(float value) {
		// Both ends, 0 and 128, are accepted; on failure the old value stays.
		if (value < 0 || value > 128)
			throw new IllegalArgumentException("Shininess is invalid, shininess=" + value);
		shininess = value;
	}

	public final void setVertexColorTracking(boolean enable) {
		vertexColorTracking = enable;
	}

	@Override
	public final Group duplicate() {
		return copyInto(null);
	}

	@Override
	public final Group copyInto(Group target) {
		Material t = (Material) target;
		if (t == null) t = new Material();
		super.copyInto(t);
		t.ambient = ambient;
		t.diffuse = diffuse;
		t.emissive = emissive;
		t.specular = specular;
		t.shininess = shininess;
		t.vertexColorTracking = vertexColorTracking;
		return t;
	}

	/**
	 * Alpha uses an unsigned shift, so a high byte of 0x80 gives 128/255, about 0.5, rather than a
	 * negative value; when alpha is false the fourth component is 1.
	 */
	private static FloatBuffer rgba(int argb, boolean alpha) {
		return FloatBuffer.wrap(new float[] { ((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f,
				(argb & 0xff) / 255f, alpha ? (argb >>> 24) / 255f : 1 });
	}

	@Override
	public final void render(RenderState rs) {
		GLES11.glEnable(GLES11.GL_LIGHTING);
		GLES11.glMaterialfv(GLES11.GL_FRONT_AND_BACK, GLES11.GL_AMBIENT, rgba(ambient, false));
		GLES11.glMaterialfv(GLES11.GL_FRONT_AND_BACK, GLES11.GL_DIFFUSE, rgba(diffuse, true));
		GLES11.glMaterialfv(GLES11.GL_FRONT_AND_BACK, GLES11.GL_EMISSION, rgba(emissive, false));
		GLES11.glMaterialfv(GLES11.GL_FRONT_AND_BACK, GLES11.GL_SPECULAR, rgba(specular, false));
		GLES11.glMaterialf(GLES11.GL_FRONT_AND_BACK, GLES11.GL_SHININESS, shininess);
		if (vertexColorTracking)
			GLES11.glEnable(GLES11.GL_COLOR_MATERIAL);
		else
			GLES11.glDisable(GLES11.GL_COLOR_MATERIAL);
	}

	/** No material: lighting is off. */
	static void setDefaults() {
		GLES11.glDisable(GLES11.GL_LIGHTING);
		GLES11.glDisable(GLES11.GL_COLOR_MATERIAL);
	}
}
