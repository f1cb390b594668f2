/*
 * A texture uploads its image to GL the first time it is rendered; after that it only binds the
 * texture and sets filtering, wrapping and environment mode from its stored codes. The setters
 * keep those codes within their allowed ranges, so render can map them straight to GL enums. By
 * default it uses modulate blending, base-level nearest filtering and repeat wrapping.
 */
package graphics3d;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Texture image with its blending, filtering, wrapping and its own texture-coordinate transform.
 */
public final class Texture2D extends Transformable {
	private Image2D image;
	private int blendColor = 0;
	private int blending = 227;		// 224 ADD, 225 BLEND, 226 DECAL, 227 MODULATE, 228 REPLACE
	private int levelFilter = 208;	// 208 BASE_LEVEL, 209 LINEAR, 210 NEAREST
	private int imageFilter = 210;
	private int wrappingS = 241;	// 240 CLAMP, 241 REPEAT
	private int wrappingT = 241;
	/**
	 * Holds the GL texture name; 0 means the image has not been uploaded yet. copyInto hands the
	 * same buffer to the copy, so both share one upload.
	 */
	private IntBuffer name = IntBuffer.wrap(new int[1]);

	public Texture2D(Image2D image) {
		if (image == null)
			throw new NullPointerException("Image is NULL.");
		this.image = image;
	}

	public final void setBlendColor(int rgb) {
		blendColor = rgb;
	}

	public final void setBlending(int func) {
		if (func < 224 || func > 228)
			throw new IllegalArgumentException("Blending is invalid, func=" + func);
		blending = func;
	}

	public final void setFiltering(int level, int image) {
		if (level < 208 || level > 210 || (image != 209 && image != 210))
			throw new IllegalArgumentException("Filter is invalid, level=" + level + ", image=" + image);
		levelFilter = level;
		imageFilter = image;
	}

	/**
	 * Both values are checked before either is stored, so a bad t leaves s unchanged as well.
	 */
	public final void setWrapping(int s, int t) {
		if (s < 240 || s > 241 || t < 240 || t > 241)
			throw new IllegalArgumentException("Wrapping is invalid, s=" + s + ", t=" + t);
		wrappingS = s;
		wrappingT = t;
	}

	@Override
	public final int getReferences(Group[] references) {
		int n = super.getReferences(references);
		if (references != null) references[n] = image;
		return n + 1;
	}

	@Override
	public final Group duplicate() {
		return copyInto(null);
	}

	@Override
	public final Group copyInto(Group target) {
		Texture2D t = (Texture2D) target;
		if (t == null) t = new Texture2D(image);
		super.copyInto(t);
		t.blendColor = blendColor;
		t.blending = blending;
		t.levelFilter = levelFilter;
		t.imageFilter = imageFilter;
		t.wrappingS = wrappingS;
		t.wrappingT = wrappingT;
		t.name = name;
		return t;
	}

	/**
	 * Called by Appearance with this unit active and the texture matrix selected: uploads the image
	 * on first use, binds it, sets its state and multiplies the texture matrix by this transform.
	 */
	@Override
	public final void render(RenderState rs) {
		boolean mipmap = levelFilter != 208;
		if (name.get(0) == 0) {
			GLES11.glGenTextures(1, name);
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, name.get(0));
			// Rows are read with no padding, so images whose row length is not a multiple of 4
			// bytes, such as 3-byte RGB at width 5, upload correctly.
			GLES11.glPixelStorei(GLES11.GL_UNPACK_ALIGNMENT, 1);
			// Mipmap generation must be switched on before glTexImage2D so that GL builds the
			// levels from this upload.
			if (mipmap)
				GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);
			int format = image.getGlFormat();
			GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, format, image.width, image.height, 0, format,
					GLES11.GL_UNSIGNED_BYTE, ByteBuffer.wrap(image.getPixels()));
		}
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, name.get(0));

		boolean linear = imageFilter == 209;
		// levelFilter picks how mip levels are mixed and imageFilter how texels are mixed: level
		// 210 with image 209 gives GL_LINEAR_MIPMAP_NEAREST, and level 208 ignores mipmaps.
		int min = !mipmap ? (linear ? GLES11.GL_LINEAR : GLES11.GL_NEAREST)
				: levelFilter == 209 ? (linear ? GLES11.GL_LINEAR_MIPMAP_LINEAR : GLES11.GL_NEAREST_MIPMAP_LINEAR)
				: (linear ? GLES11.GL_LINEAR_MIPMAP_NEAREST : GLES11.GL_NEAREST_MIPMAP_NEAREST);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, min);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, linear ? GLES11.GL_LINEAR : GLES11.GL_NEAREST);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, wrappingS == 240 ? GLES11.GL_CLAMP_TO_EDGE : GLES11.GL_REPEAT);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, wrappingT == 240 ? GLES11.GL_CLAMP_TO_EDGE : GLES11.GL_REPEAT);

		int[] modes = { GLES11.GL_ADD, GLES11.GL_BLEND, GLES11.GL_DECAL, GLES11.GL_MODULATE, GLES11.GL_REPLACE };
		// The setter keeps blending within 224..228, so blending - 224 indexes modes; 226 DECAL
		// picks GL_DECAL.
		GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, modes[blending - 224]);
		// Only the RGB bytes of the blend colour are used; its alpha is always 1.
		float[] color = { ((blendColor >> 16) & 0xff) / 255f, ((blendColor >> 8) & 0xff) / 255f, (blendColor & 0xff) / 255f, 1 };
		GLES11.glTexEnvfv(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_COLOR, FloatBuffer.wrap(color));

		super.render(rs);
	}
}
