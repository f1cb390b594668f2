package graphics3d;

/**
 * Per-renderer cache of blend, depth and stencil state.
 */
final class NodeData {
	boolean colorWrite = true;
	boolean depthWrite = true;
	int alphaThreshold = 255;
	long sortKey = -1;
	boolean blendEnabled = false;
	int blendSrc = 0x0;
	int blendDst = 0x0;
	long blendEquation = 0;
	long stencilMask = 0;
	
	public NodeData() {}
}
