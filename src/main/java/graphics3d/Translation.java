package graphics3d;

/** Mutable translation of a Transformable. */
final class Translation {
	/**
	 * These fields are written in place by setTranslation and moveDown.
	 */
	float x, y, z;

	Translation(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
