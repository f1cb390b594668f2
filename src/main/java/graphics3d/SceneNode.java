/*
 * Adds scene-graph state on top of Transformable: a parent link, visibility, pickability, an alpha
 * factor, a picking id and two alignment references. Ancestors are reached only by following
 * parent links upward, which is how accumulated alpha, renderability, the root and the transform
 * to an ancestor are found. animate blends alpha, pickability and visibility tracks into those
 * fields. render draws only when the node and every ancestor are visible, checking the OpenGL
 * error state before and after.
 */
package graphics3d;

import android.opengl.GLES11;
import android.opengl.Matrix;

public class SceneNode extends Transformable { 
	
	private float[] localMatrix = new float[16];
	
	private float[] inverseMatrix = new float[16];

	private float[] translationVector = new float[4];

	private float[] scaleVector = new float[4];

	private float[] rotationVector = new float[4];

	private Transform localTransform = new Transform();	  

	private float[] tempMatrix = new float[16];
	private float[] tempVector = new float[4];
	private float[] xAxis = {0, 0, 1, 1};
	private float[] yAxis = {0, 1, 0, 1};

	/** Scratch variables for accumulation */
	private float[] tmpMatrix = new float[16];
	private float[] accumMatrix = new float[16];
	private Transform scratchTransform = new Transform();

	private float[] scaleMatrix = new float[16];
	private float[] rotationMatrix = new float[16];
	private float[] compositeMatrix = new float[16];

	/** Parent node reference */
	private SceneNode parent = null;

	/** Visibility flag */
	private boolean visible = true;
	/**
	 * Unlike visibility, pickability is not combined with ancestors: isPickable returns this
	 * node's own flag.
	 */
	private boolean pickable = true;

	/** Opacity level */
	private float alpha = 1.0F;
	private int pickingId = -1;

	/** Alignments on the z and y axes */
	private Alignment zAlignment = new Alignment(this);
	/**
	 * Both alignments are bound to this node; setReferences fills in their reference node and
	 * target.
	 */
	private Alignment yAlignment = new Alignment(this);

	/** Record of latest duplicate */
	private SceneNode lastCopy = null;


	/* Get accumulated temporal data */

	private float getAccumulatedAlpha()
	{
		// Multiplies the alpha values from this node up to the root: a node at 0.5 under a parent
		// at 0.8 gives 0.4.
		float alpha = 1.0f;
		SceneNode node = this;

		do {
			alpha *= node.alpha;
			node = node.parent;
		} while (node != null);

		return alpha;
	}

	/* core functions */

	@Override
	public Group duplicate() { 
		return copyInto(null);
	}

	@Override
	public Group copyInto(Group group) { 

		// A non-null group must be a SceneNode, or the cast throws.
		SceneNode node = (SceneNode) (group);

		if (node == null) {
			node = new SceneNode();
		}

		super.copyInto(node);		

		// The copy starts detached, while its alignments point at the same reference nodes as the
		// source's. setReferences throws if either reference is the copy itself.
		node.parent = null;
		node.visible = this.visible;
		node.pickable = this.pickable;
		node.alpha = this.alpha;
		node.pickingId = this.pickingId;
		node.setReferences(zAlignment.reference, zAlignment.target, yAlignment.reference, yAlignment.target);
		lastCopy = node;

		return node;
	}

	public final void setParent(SceneNode parentNode) {
		this.parent = parentNode;
	}

	public final void setReferences(
			SceneNode zNode, int zTarget, SceneNode yNode, int yTarget) 
	{

		// Validate input
		if (zNode == this || yNode == this) {
			// Null references are accepted; only a reference to this node is rejected.
			throw new IllegalArgumentException(
					"Reference is invalid, z_ref=" + zNode + ", y_ref=" + yNode + ", this=" + this);
		}

		// Update z reference state
		zAlignment.target = zTarget;
		zAlignment.reference = zNode;

		// Update y reference state
		yAlignment.target = yTarget;
		yAlignment.reference = yNode;
	}

	/**
	 * Walks from this node up through its parents, folding each node's own transform into matrix
	 * through MathUtil.multiply, and stops on reaching target, whose transform is not included. If
	 * target is not an ancestor, the walk throws once it passes the root. A null target is the
	 * exception: the walk simply ends at the root. matrix needs 16 floats and is overwritten, and
	 * the scratch arrays belong to the node, so calls on the same node share them.
	 */
	public final void getTransformTo(SceneNode target, float[] matrix) {

		// Reset output to identity
		Matrix.setIdentityM(matrix, 0);

		// Early exit for same object
		if (this == target) {
			return;
		}

		SceneNode currentNode = this;

		// Transverse up the subtree
		do {
			if (currentNode == null) {
				throw new IllegalArgumentException("Parent node is NULL, but not found target node.");
			}

			Matrix.setIdentityM(accumMatrix, 0);			

			scratchTransform.setIdentity();

			// Write the node's transform into the scratch transform
			currentNode.applyTo(scratchTransform);

			// apply the current matrix to the result
			scratchTransform.getMatrix(tmpMatrix);
			MathUtil.multiply(
					accumMatrix,
					tmpMatrix,
					matrix);        							

			System.arraycopy(accumMatrix, 0, matrix, 0, 16);						

			/* Move up to the parent node */			
			currentNode = currentNode.parent;

		} while (currentNode != target);
	}

	@Override
	public void insertAnimationTrack(AnimationTrack track, boolean force) { 

		int property = track.property;
		boolean forced = force;

		// Alpha, pickability and visibility tracks are always forced
		if (property == 256 ||
				property == 269 ||
				property == 276)  {
			forced = true;
		}

		// These three property codes are the ones animate handles; every other track passes force
		// through unchanged.
		super.insertAnimationTrack(track, forced);
	}

	@Override
	public void render(RenderState state) { 		
		// verify
		int error = GLES11.glGetError();
		if (error != GLES11.GL_NO_ERROR)
		{
			throw new IllegalStateException("1Node Render Error!, err=" + error);
		}
		if (isRenderable()) 
		{		
			super.render(state); 		
			// state.alpha is written after super.render returns, using the product of alphas up to
			// the root.
			state.alpha = getAccumulatedAlpha();
			// verify
			error = GLES11.glGetError();
			if (error != GLES11.GL_NO_ERROR)
			{
				throw new IllegalStateException("2Node Render Error!, err=" + error);
			}
		}
	}

	/* basic setting and reading funcs */

	public final void setPickable(boolean pickable) { 
		this.pickable = pickable;
	}

	public final void setVisible(boolean visible) { 
		this.visible = visible;
	}


	@Override
	public int animate(int worldTime) {

		// Call parent animation implementation
		super.animate(worldTime);

		// Initialize accumulation variables
		float finalOpacity = 0.0f;
		int needOpacityUpdate = 0;
		int needVisibility = 0;
		boolean visibilityResult = false;
		boolean isPickable = false;
		int needRenderabilityUpdate = 0;

		// Process all animation tracks
		int trackIndex = 0;
		// Only tracks whose controller exists and is in range at worldTime count. Each of the
		// three fields changes only if at least one of its tracks counted.
		while (trackIndex < animationTracks.size()) {
			AnimationTrack track = getAnimationTrack(trackIndex);
			KeyframeSequence sequence = track.sequence;
			AnimationController controller = track.controller;

			// Skip inactive controllers
			if (controller != null && controller.isInRange(worldTime) == true) {
				float opacity = controller.getWeight();
				float contentTime = controller.evaluate(worldTime);

				switch (track.property) {

				case 256:
					needOpacityUpdate = 1;  
					float[] tempBuffer = {1};
					sequence.evaluate(contentTime, tempBuffer); 
					float newOpacity = tempBuffer[0];				
					// Alpha is the weighted sum over tracks: weights 0.5 and 0.5 with values 1.0
					// and 0.6 give 0.8.
					finalOpacity = finalOpacity + (newOpacity * (opacity));
					break;

				case 269:
					needRenderabilityUpdate = 1;
					float[] tempBuffer2 = {1};    				
					sequence.evaluate(contentTime, tempBuffer2);
					float value = tempBuffer2[0];    					
					// Once any track yields a nonzero value the result stays true: values 0, 0.5
					// and 0 end as true, and only all-zero values give false.
					if (!isPickable && value == 0) {
						isPickable = false;
					} else {
						isPickable = true;
					}
					break;

				case 276:
					needVisibility = 1;
					float[] tempBuffer3 = {1};    				
					sequence.evaluate(contentTime, tempBuffer3);
					float value2 = tempBuffer3[0];    					
					// Same rule as pickability: any nonzero value from a counted track makes the
					// node visible.
					if (!visibilityResult && value2 == 0) {
						visibilityResult = false;
					} else {
						visibilityResult = true;
					}
					break;

				default:
					break;
				}				
			}			
			trackIndex++;
		}				
		if (needOpacityUpdate == 1) {
			alpha = MathUtil.multiply(1.0f, finalOpacity);
		}		
		if (needRenderabilityUpdate == 1) {
			pickable = isPickable;
		}		
		if (needVisibility == 1) {
			visible = visibilityResult;
		}		
		return 0;
	}

	public final void setAlpha(float arg) { 
		// Accepts 0 to 1 inclusive; animate assigns alpha without going through this method.
		if (arg < 0.0f || arg > 1.0) {
			throw new IllegalArgumentException(
					"Alpha is invalid, alph=" + arg);
		} else {
			alpha = arg;
		}
	}

	public final void setPickingId(int pickId) { 
		pickingId = pickId;
	}

	public final SceneNode getParent() { 
		return parent;
	}

	public final SceneNode getRoot() {  
		SceneNode currentNode = this;

		// Follows parent links until it reaches a node without a parent.
		while (currentNode.parent != null) {
			currentNode = currentNode.parent;
		}
		return currentNode;
	}

	public final boolean isRenderable() { 
		SceneNode currentNode = this;

		// Returns false as soon as this node or any ancestor is hidden, and true only when the
		// walk reaches the root with every node visible.
		while (true) {
			if ((currentNode.visible) == false) {
				return false;
			} 
			currentNode = currentNode.parent;			
			if (currentNode == null) {
				return true;
			}
		}		
	}

	public final boolean isPickable() { 
		return pickable;
	}

	public final boolean isVisible() { 
		return visible;
	}

	public final SceneNode getLastCopy() { 
		return lastCopy;
	}
}
