package graphics3d;

/**
 * Holds the owning node, a state code starting at 144, and a cached node that starts as null.
 */
final class Alignment
{
	private SceneNode owner;
	int state;
	SceneNode cachedValue;

	Alignment(SceneNode node)
	{
		this.owner = node;
		this.state = 144;
		this.cachedValue = null;
	}
}
