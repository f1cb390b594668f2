package graphics3d;

/**
 * Rotation quaternion (x, y, z, w). Angles are in degrees and come before the axis.
 */
final class Quaternion {
	float x, y, z, w;

	/** The identity rotation. */
	Quaternion() {
		setIdentity();
	}

	/** The rotation by angle degrees about the axis; a zero axis gives the identity. */
	Quaternion(float angle, float ax, float ay, float az) {
		setAxisAngle(angle, ax, ay, az);
	}

	/** Sets the raw components. */
	void set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	void setAxisAngle(float angle, float ax, float ay, float az) {
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero axis cannot be normalised, so it gives the identity instead of dividing by zero.
		if (len == 0) {
			setIdentity();
			return;
		}
		double half = Math.toRadians(angle) / 2;
		// Dividing by len normalises the axis, giving a unit quaternion for any non-zero axis: 180
		// degrees about (0, 0, 2) gives about (0, 0, 1, 0).
		float s = (float) Math.sin(half) / len;
		set(ax * s, ay * s, az * s, (float) Math.cos(half));
	}

	void setIdentity() {
		set(0, 0, 0, 1);
	}

	void reset() {
		setIdentity();
	}

	/** Returns this * q. */
	Quaternion multiply(Quaternion q) {
		Quaternion r = new Quaternion();
		// Order matters: the product this * q rotates by q first, then by this.
		r.set(w * q.x + x * q.w + y * q.z - z * q.y,
				w * q.y - x * q.z + y * q.w + z * q.x,
				w * q.z + x * q.y - y * q.x + z * q.w,
				w * q.w - x * q.x - y * q.y - z * q.z);
		return r;
	}

	Quaternion add(Quaternion q) {
		Quaternion r = new Quaternion();
		r.set(x + q.x, y + q.y, z + q.z, w + q.w);
		return r;
	}

	Quaternion scale(float f) {
		Quaternion r = new Quaternion();
		r.set(x * f, y * f, z * f, w * f);
		return r;
	}

	Quaternion normalize() {
		float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
		// A zero quaternion normalises to the identity instead of dividing by zero.
		return len == 0 ? new Quaternion() : scale(1 / len);
	}

	/** Writes the rotation as { angle in degrees, axis x, y, z }. */
	void get(float[] angleAxis) {
		Quaternion q = normalize();
		// max(0, ...) stops rounding from passing a slightly negative value to sqrt.
		float s = (float) Math.sqrt(Math.max(0, 1 - q.w * q.w));
		// A near-zero rotation has no stable axis, so it is reported as 0 degrees about +z.
		if (s < 1e-6f) {
			angleAxis[0] = 0;
			angleAxis[1] = 0;
			angleAxis[2] = 0;
			angleAxis[3] = 1;
			return;
		}
		// Clamped because acos is NaN outside -1..1. w = 0 gives 180 degrees.
		angleAxis[0] = (float) Math.toDegrees(2 * Math.acos(Math.max(-1, Math.min(1, q.w))));
		angleAxis[1] = q.x / s;
		angleAxis[2] = q.y / s;
		angleAxis[3] = q.z / s;
	}
}
