package graphics3d;

import android.opengl.Matrix;

/**
 * Vector and 4x4 matrix helpers. Matrices are row-major: element [row * 4 + col], translation in
 * [3], [7] and [11]; translate, scale and rotate post-multiply.
 */
final class MathUtil {
	/**
	 * These scratch buffers are shared by every call, so calls must not overlap, whether on
	 * threads or nested.
	 */
	private static final float[] tmp = new float[16];
	private static final float[] factor = new float[16];

	private MathUtil() {}

	static void setIdentity(float[] m) {
		Matrix.setIdentityM(m, 0);
	}

	/** out = a * b; out must not be a or b. */
	static void multiply(float[] out, float[] a, float[] b) {
		// Later elements read a and b again after earlier elements of out are written, so aliasing
		// corrupts them.
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				out[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c]
						+ a[r * 4 + 2] * b[8 + c] + a[r * 4 + 3] * b[12 + c];
	}

	static float multiply(float a, float b) {
		return a * b;
	}

	/** Inverts m in place (the inverse of the transpose is the transpose of the inverse). */
	static void invert(float[] m) {
		// If m is singular, invertM returns false and m is left unchanged.
		if (Matrix.invertM(tmp, 0, m, 0))
			System.arraycopy(tmp, 0, m, 0, 16);
	}

	static void transpose(float[] m) {
		Matrix.transposeM(tmp, 0, m, 0);
		System.arraycopy(tmp, 0, m, 0, 16);
	}

	private static void postMultiply(float[] m) {
		multiply(tmp, m, factor);
		System.arraycopy(tmp, 0, m, 0, 16);
	}

	static void translate(float[] m, float x, float y, float z) {
		setIdentity(factor);
		// Row-major, so translation goes in the last column: translate(I, 1, 2, 3) gives m[3]=1,
		// m[7]=2, m[11]=3.
		factor[3] = x;
		factor[7] = y;
		factor[11] = z;
		// Post-multiplying means the new transform acts on points before those already in m.
		postMultiply(m);
	}

	static void scale(float[] m, float x, float y, float z) {
		setIdentity(factor);
		factor[0] = x;
		factor[5] = y;
		factor[10] = z;
		postMultiply(m);
	}

	/** Post-multiplies the rotation by angle degrees about (x, y, z); a zero axis does nothing. */
	static void rotate(float[] m, float angle, float x, float y, float z) {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero angle is skipped as well. The axis is normalised so that its length does not
		// scale the rotation.
		if (len == 0 || angle == 0)
			return;
		x /= len;
		y /= len;
		z /= len;
		double rad = Math.toRadians(angle);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
		setIdentity(factor);
		// Rodrigues matrix for a unit axis, row-major. 90 degrees about z gives factor[1] = -1 and
		// factor[4] = 1.
		factor[0] = t * x * x + c;     factor[1] = t * x * y - s * z; factor[2] = t * x * z + s * y;
		factor[4] = t * x * y + s * z; factor[5] = t * y * y + c;     factor[6] = t * y * z - s * x;
		factor[8] = t * x * z - s * y; factor[9] = t * y * z + s * x; factor[10] = t * z * z + c;
		postMultiply(m);
	}

	static float min(float a, float b) {
		return Math.min(a, b);
	}

	/** Clamps v to 0..max. */
	static float clamp(float max, float v) {
		// The lower bound is always 0: clamp(1, 1.5) is 1 and clamp(1, -2) is 0.
		return Math.min(max, Math.max(0, v));
	}

	static float[] add(float[] a, float[] b) {
		// The result length follows a, so b must be at least as long.
		float[] r = new float[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] + b[i];
		return r;
	}

	static float[] subtract(float[] a, float[] b) {
		float[] r = new float[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] - b[i];
		return r;
	}

	/** out = m * v for a 4-component column vector. */
	static void transform(float[] out, float[] m, float[] v) {
		// out must not be v, because v is read again for every row.
		for (int r = 0; r < 4; r++)
			out[r] = m[r * 4] * v[0] + m[r * 4 + 1] * v[1] + m[r * 4 + 2] * v[2] + m[r * 4 + 3] * v[3];
	}
}
