package graphics3d;

/** Mutable scale factors of a Transformable. */
final class Scale {
	float x, y, z;

	/**
	 * No checks are made, so zero or negative factors are stored as given.
	 */
	Scale(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
