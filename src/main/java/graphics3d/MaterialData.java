package graphics3d;

/**
 * Material record: ambient, diffuse (ARGB), emissive and specular colours, shininess and vertex
 * colour tracking.
 */
final class MaterialData {
	/**
	 * Defaults are all zero, unlike Material's grey ambient and diffuse.
	 */
	int ambientColor = 0;
	int diffuseColor = 0;
	int emissiveColor = 0;
	int specularColor = 0;
	float shininess = 0;
	boolean vertexColorTracking = false;

	public MaterialData() {}
}
