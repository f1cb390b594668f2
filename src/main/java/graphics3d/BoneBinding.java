package graphics3d;

/** Pairs a bone node with its inverse bind matrix. */
final class BoneBinding
{
/** Inverse of the bone's transform to the mesh when it was bound. */
float[] inverseBindMatrix;

/** Bone node. */
SceneNode bone;

// ********************** PACKAGE INTERFACE ************************************************************************* //

// ======================================================= Constructors/Instance Control =========================== //
/** Creates a new BoneBinding object with specified bone and inverse bind matrix. */
public BoneBinding(final SceneNode bone, final float[] inverseBindMatrix)
{
	// Keeps both references as given; the array is not copied, so later changes to it show
	// through.
	this.bone = bone;
	// Neither argument is checked for null here, so a null bone or matrix is stored as given.
	this.inverseBindMatrix = inverseBindMatrix;
}
}
