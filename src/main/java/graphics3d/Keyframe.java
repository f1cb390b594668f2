package graphics3d;

/**
 * One keyframe of a KeyframeSequence, and the interpolations between keyframes. A keyframe with
 * null values stands for a missing neighbour at either end of the range and is treated as the
 * nearer of the two inner keyframes.
 */
final class Keyframe {
	int time;
	float[] values;

	Keyframe(int time, float[] values) {
		this.time = time;
		this.values = values;
	}

	static void linear(float s, Keyframe k0, Keyframe k1, int n, float[] out) {
		for (int i = 0; i < n; i++)
			out[i] = k0.values[i] + s * (k1.values[i] - k0.values[i]);
	}

	static void step(float s, Keyframe k0, Keyframe k1, int n, float[] out) {
		// Step ignores s and k1 and always yields the values of k0.
		System.arraycopy(k0.values, 0, out, 0, n);
	}

	/** Spherical interpolation of quaternions (x, y, z, w); other sizes are interpolated linearly. */
	static void slerp(float s, Keyframe k0, Keyframe k1, int n, float[] out) {
		if (n != 4) {
			linear(s, k0, k1, n, out);
			return;
		}
		slerp(s, k0.values, k1.values, out);
	}

	private static void slerp(float s, float[] q0, float[] q1, float[] out) {
		float dot = q0[0] * q1[0] + q0[1] * q1[1] + q0[2] * q1[2] + q0[3] * q1[3];
		// A negative dot flips q1 so that the path takes the shorter arc, since q and -q are the
		// same rotation.
		float sign = dot < 0 ? -1 : 1;
		dot *= sign;
		float a = 1 - s, b = s * sign;
		// Nearly equal quaternions keep the linear weights, which avoids dividing by a sine near
		// zero. The cutoff 0.9995 is an angle of about 0.032 radians.
		if (dot < 0.9995f) {
			double theta = Math.acos(dot), sin = Math.sin(theta);
			a = (float) (Math.sin((1 - s) * theta) / sin);
			b = (float) (Math.sin(s * theta) / sin) * sign;
		}
		for (int i = 0; i < 4; i++)
			out[i] = a * q0[i] + b * q1[i];
	}

	/** Catmull-Rom spline through k0 and k1, with tangents from the neighbouring keyframes. */
	static void spline(float s, Keyframe kPrev, Keyframe k0, Keyframe k1, Keyframe kNext, int n, float[] out) {
		// With a missing neighbour the tangent at that end falls back to half of (k1 - k0).
		float[] p = (kPrev.values != null ? kPrev : k0).values;
		float[] q = (kNext.values != null ? kNext : k1).values;
		float s2 = s * s, s3 = s2 * s;
		// These are the Hermite bases. At s = 0.5, h0 = h1 = 0.5, t0 = 0.125 and t1 = -0.125.
		float h0 = 2 * s3 - 3 * s2 + 1, h1 = -2 * s3 + 3 * s2, t0 = s3 - 2 * s2 + s, t1 = s3 - s2;
		for (int i = 0; i < n; i++)
			out[i] = h0 * k0.values[i] + h1 * k1.values[i]
					+ t0 * 0.5f * (k1.values[i] - p[i]) + t1 * 0.5f * (q[i] - k0.values[i]);
	}

	/**
	 * Squad of quaternions: slerp between k0 and k1, and between their inner control points, blended
	 * by 2s(1-s).
	 */
	static void squad(float s, Keyframe kPrev, Keyframe k0, Keyframe k1, Keyframe kNext, int n, float[] out) {
		if (n != 4) {
			spline(s, kPrev, k0, k1, kNext, n, out);
			return;
		}
		Quaternion a = control((kPrev.values != null ? kPrev : k0).values, k0.values, k1.values);
		Quaternion b = control(k0.values, k1.values, (kNext.values != null ? kNext : k1).values);
		float[] c = new float[4], d = new float[4];
		slerp(s, k0.values, k1.values, c);
		slerp(s, new float[] { a.x, a.y, a.z, a.w }, new float[] { b.x, b.y, b.z, b.w }, d);
		// 2s(1-s) is 0 at both ends, so the result passes exactly through k0 and k1.
		slerp(2 * s * (1 - s), c, d, out);
	}

	/** The squad control point q * exp(-(log(q^-1 prev) + log(q^-1 next)) / 4). */
	private static Quaternion control(float[] prev, float[] cur, float[] next) {
		// Normalizing the conjugate gives the inverse of the normalized cur.
		Quaternion q = quat(cur), inv = quat(new float[] { -cur[0], -cur[1], -cur[2], cur[3] });
		Quaternion l0 = log(inv.multiply(quat(prev))), l1 = log(inv.multiply(quat(next)));
		return q.multiply(exp(l0.add(l1).scale(-0.25f)));
	}

	private static Quaternion quat(float[] v) {
		Quaternion q = new Quaternion();
		q.set(v[0], v[1], v[2], v[3]);
		return q.normalize();
	}

	private static Quaternion log(Quaternion q) {
		float len = (float) Math.sqrt(q.x * q.x + q.y * q.y + q.z * q.z);
		// Below 1e-6 the vector part is treated as zero to avoid 0/0, so the log of the identity
		// is 0.
		float f = len < 1e-6f ? 0 : (float) Math.atan2(len, q.w) / len;
		Quaternion r = new Quaternion();
		r.set(q.x * f, q.y * f, q.z * f, 0);
		return r;
	}

	private static Quaternion exp(Quaternion q) {
		float len = (float) Math.sqrt(q.x * q.x + q.y * q.y + q.z * q.z);
		// sin(len)/len tends to 1, so 1 is used directly for a tiny len.
		float f = len < 1e-6f ? 1 : (float) Math.sin(len) / len;
		Quaternion r = new Quaternion();
		r.set(q.x * f, q.y * f, q.z * f, (float) Math.cos(len));
		return r;
	}
}
