package graphics3d;

import android.opengl.GLES11;

import java.util.Vector;

/**
 * Scene graph node that holds child nodes; World is one. The children are kept apart from the
 * animation tracks, which Group keeps in its animationTracks list.
 */
public class Group2 extends SceneNode {
	private Vector nodes = new Vector();

	public Group2() {
	}

	public void addChild(SceneNode child) {
		if (child == null)
			throw new NullPointerException("Child is NULL.");
		child.setParent(this);
		// The list does not reject a child that is already present.
		nodes.add(child);
	}

	public void removeChild(SceneNode child) {
		// Vector.remove drops only the first occurrence, and the parent is cleared only if the
		// child was found.
		if (nodes.remove(child))
			child.setParent(null);
	}

	public SceneNode getChild(int index) {
		// An index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
		return (SceneNode) nodes.elementAt(index);
	}

	public int getChildCount() {
		return nodes.size();
	}

	/** True when node is this group or lies below it. */
	public boolean isDescendant(SceneNode node) {
		// Walks the parent links up from node; a null node returns false, and node == this counts
		// as true.
		for (SceneNode n = node; n != null; n = n.getParent()) {
			if (n == this) return true;
		}
		return false;
	}

	/** Makes this group the skeleton of mesh, so bone transforms are taken up to the mesh. */
	final void setSkeleton(SkinnedMesh mesh) {
		setParent(mesh);
	}

	@Override
	public int getReferences(Group[] references) {
		int n = super.getReferences(references);
		for (int i = 0; i < nodes.size(); i++) {
			// Children follow the base references, so the array needs room for both.
			if (references != null) references[n] = (Group) nodes.elementAt(i);
			n++;
		}
		return n;
	}

	@Override
	public Group duplicate() {
		return copyInto(null);
	}

	@Override
	public Group copyInto(Group target) {
		Group2 t = (Group2) target;
		if (t == null) t = new Group2();
		super.copyInto(t);
		for (int i = 0; i < nodes.size(); i++)
			t.addChild((SceneNode) getChild(i).duplicate());
		return t;
	}

	/** Pass -1 collects the children's layers; passes 1 and 2 apply this node, then each child. */
	@Override
	public void render(RenderState rs) {
		if (rs.pass != -1) super.render(rs);
		for (int i = 0; i < nodes.size(); i++) {
			// Each child gets its own push and pop so that its transform does not carry over to
			// its siblings.
			GLES11.glPushMatrix();
			getChild(i).render(rs);
			GLES11.glPopMatrix();
		}
	}

	@Override
	public int animate(int worldTime) {
		super.animate(worldTime);
		for (int i = 0; i < nodes.size(); i++)
			getChild(i).animate(worldTime);
		return 0;
	}
}
