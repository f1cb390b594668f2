/*
 * Holds per-pixel compositing settings and pushes every one of them to the fixed-function GL state
 * on render, so each render fully overwrites whatever the previous mode left.
 */
package graphics3d;

import android.opengl.GLES11;

/**
 * Per-pixel compositing: depth test and writes, colour and alpha writes, alpha test, blending
 * (64 ALPHA, 65 ALPHA_ADD, 66 MODULATE, 67 MODULATE_X2, 68 REPLACE) and depth offset.
 */
public final class CompositingMode extends Group {
	float alphaThreshold = 0;
	boolean alphaWriteEnabled = true;
	boolean depthTestEnabled = true;
	boolean colorWriteEnabled = true;
	boolean depthWriteEnabled = true;
	/**
	 * 68 (REPLACE) is the default, and it falls to the default case, which disables blending, as
	 * any unlisted value does.
	 */
	int blendMode = 68;
	PolygonOffset polygonOffset = new PolygonOffset(0, 0);

	public CompositingMode() {
	}

	@Override
	public final Group duplicate() {
		return copyInto(null);
	}

	@Override
	public final Group copyInto(Group target) {
		CompositingMode t = (CompositingMode) target;
		if (t == null) t = new CompositingMode();
		super.copyInto(t);
		t.alphaThreshold = alphaThreshold;
		t.alphaWriteEnabled = alphaWriteEnabled;
		t.depthTestEnabled = depthTestEnabled;
		t.colorWriteEnabled = colorWriteEnabled;
		t.depthWriteEnabled = depthWriteEnabled;
		t.blendMode = blendMode;
		// The PolygonOffset object is shared with the copy, not cloned.
		t.polygonOffset = polygonOffset;
		return t;
	}

	@Override
	public final void render(RenderState rs) {
		if (depthTestEnabled)
			GLES11.glEnable(GLES11.GL_DEPTH_TEST);
		else
			GLES11.glDisable(GLES11.GL_DEPTH_TEST);
		GLES11.glDepthMask(depthWriteEnabled);
		// The three RGB channels share one flag; alpha has its own.
		GLES11.glColorMask(colorWriteEnabled, colorWriteEnabled, colorWriteEnabled, alphaWriteEnabled);
		// A threshold of 0 or less turns the alpha test off; above 0, only fragments whose alpha
		// is at or above it pass.
		if (alphaThreshold > 0) {
			GLES11.glEnable(GLES11.GL_ALPHA_TEST);
			GLES11.glAlphaFunc(GLES11.GL_GEQUAL, alphaThreshold);
		} else {
			GLES11.glDisable(GLES11.GL_ALPHA_TEST);
		}
		switch (blendMode) {
		case 64:
			GLES11.glEnable(GLES11.GL_BLEND);
			GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case 65:
			GLES11.glEnable(GLES11.GL_BLEND);
			GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE);
			break;
		case 66:
			GLES11.glEnable(GLES11.GL_BLEND);
			GLES11.glBlendFunc(GLES11.GL_DST_COLOR, GLES11.GL_ZERO);
			break;
		case 67:
			GLES11.glEnable(GLES11.GL_BLEND);
			// Gives src*dst + dst*src, twice the product: source 0.5 over destination 0.5 gives
			// 0.5.
			GLES11.glBlendFunc(GLES11.GL_DST_COLOR, GLES11.GL_SRC_COLOR);
			break;
		default:
			GLES11.glDisable(GLES11.GL_BLEND);
		}
		// Offset is enabled only when factor or units is non-zero, so the default (0, 0) draws
		// without it.
		if (polygonOffset.factor != 0 || polygonOffset.units != 0) {
			GLES11.glEnable(GLES11.GL_POLYGON_OFFSET_FILL);
			GLES11.glPolygonOffset(polygonOffset.factor, polygonOffset.units);
		} else {
			GLES11.glDisable(GLES11.GL_POLYGON_OFFSET_FILL);
		}
	}

	/** No compositing mode: depth test and all writes on, no alpha test, no blending. */
	static void setDefaults() {
		// render does not use its argument, so null is accepted here.
		new CompositingMode().render(null);
	}
}
