package graphics3d;

/** Depth offset of a CompositingMode, as passed to glPolygonOffset. */
final class PolygonOffset {
	float factor, units;

	/**
	 * Values are stored as given, and the fields remain writable.
	 */
	PolygonOffset(float factor, float units) {
		this.factor = factor;
		this.units = units;
	}
}
