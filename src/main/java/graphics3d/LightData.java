package graphics3d;

/**
 * Light record: attenuation factors, colour, mode, intensity and spot parameters.
 */
final class LightData {
	/**
	 * Defaults 1, 0, 0 keep only the constant attenuation term.
	 */
	float constantAttenuation = 1;
	float linearAttenuation = 0;
	float quadraticAttenuation = 0;
	int color = 0;
	int mode = 0;
	float intensity = 1;
	float spotAngle = 45;
	float spotExponent = 0;

	public LightData() {}
}
