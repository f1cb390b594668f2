package graphics3d;

/** Pairs a node with a float array. */
final class BoneBinding
{
/** Coefficient array. */
float[] coefficients;

/** Associated node. */
SceneNode source;

// ********************** PACKAGE INTERFACE ************************************************************************* //

// ======================================================= Constructors/Instance Control =========================== //
/** Creates a new BoneBinding object with specified source object and coefficient array. */
public BoneBinding(final SceneNode value, final float[] coefficients)
{
	// Keeps both references as given; the array is not copied, so later changes to it show
	// through.
	this.source = value;
	this.coefficients = coefficients;
}
}
