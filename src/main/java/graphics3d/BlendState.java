package graphics3d;

/**
 * Default blend settings: source 160, destination 165, equation 168, and all writes enabled.
 */
final class BlendState
{
	int sourceMode = 160;
	int destMode = 165;
	int equation = 168;
	boolean colorWrite = true;
	boolean alphaWrite = true;
	boolean depthWrite = true;

	public BlendState() {}
}
