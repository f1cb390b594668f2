package graphics3d;

/**
 * Alignment of a node on one axis: the owning node, a target starting at 144 (none), and a
 * reference node that starts as null.
 */
final class Alignment
{
	/**
	 * The owning node is set once here and never reassigned in this class.
	 */
	private SceneNode owner;
	int target;
	SceneNode reference;

	Alignment(SceneNode node)
	{
		this.owner = node;
		this.target = 144;
		this.reference = null;
	}
}
