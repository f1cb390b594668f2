/*
 * Drawing takes two passes. Pass -1 gathers the sort keys of the appearances into rs.layers. Pass
 * 2 draws only the submeshes whose key equals rs.layer, so the caller can draw the scene layer by
 * layer. For each layer the vertex buffer is set up once, then each matching submesh applies its
 * appearance and draws its index buffer.
 */
package graphics3d;

import android.opengl.GLES11;

/**
 * Scene graph node drawn from a VertexBuffer and one IndexBuffer and Appearance per submesh.
 */
public class Mesh extends SceneNode {
	VertexBuffer vertices;
	/**
	 * These are parallel arrays: indexBuffers[i] is drawn with appearances[i]. An appearance may
	 * be null, and that submesh is then never drawn nor counted as a reference.
	 */
	IndexBuffer[] indexBuffers;
	Appearance[] appearances;

	public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
		this.vertices = vertices;
		this.indexBuffers = submeshes;
		this.appearances = appearances;
	}

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		this(vertices, new IndexBuffer[] { submesh }, new Appearance[] { appearance });
	}

	public final VertexBuffer getVertices() {
		return vertices;
	}

	public final IndexBuffer getIndices() {
		return indexBuffers[0];
	}

	public final Appearance getAppearance() {
		return appearances[0];
	}

	public final void setAppearance(Appearance appearance) {
		appearances[0] = appearance;
	}

	@Override
	public int getReferences(Group[] references) {
		// Call with null to get the count, then again with an array of that size; with two
		// submeshes, one null appearance and super returning 0, the count is 0 + 1 + 2 + 1 = 4.
		int n = super.getReferences(references);
		if (references != null) references[n] = vertices;
		n++;
		for (int i = 0; i < indexBuffers.length; i++) {
			if (references != null) references[n] = indexBuffers[i];
			n++;
			if (appearances[i] != null) {
				if (references != null) references[n] = appearances[i];
				n++;
			}
		}
		return n;
	}

	@Override
	public Group duplicate() {
		return copyInto(null);
	}

	@Override
	public Group copyInto(Group target) {
		Mesh t = (Mesh) target;
		// The clones are shallow: the copy gets its own arrays, so setAppearance on it leaves this
		// mesh alone, but the buffers and appearances themselves are shared.
		if (t == null) t = new Mesh(vertices, indexBuffers.clone(), appearances.clone());
		super.copyInto(t);
		return t;
	}

	@Override
	public int animate(int worldTime) {
		super.animate(worldTime);
		vertices.animate(worldTime);
		for (int i = 0; i < appearances.length; i++) {
			if (appearances[i] != null) appearances[i].animate(worldTime);
		}
		return 0;
	}

	/**
	 * Pass -1 reports the sort key of each submesh; pass 2 draws the submeshes whose key is the
	 * layer being drawn (rs.layer).
	 */
	@Override
	public void render(RenderState rs) {
		if (rs.pass == -1) {
			for (int i = 0; i < appearances.length; i++) {
				if (appearances[i] != null) rs.layers.add(Integer.valueOf(appearances[i].getSortKey()));
			}
			return;
		}
		if (rs.pass != 2 || !isRenderable()) return;
		// Checked first so that a mesh with nothing in this layer skips the node and vertex setup
		// entirely.
		boolean inLayer = false;
		for (int i = 0; i < appearances.length; i++)
			inLayer |= appearances[i] != null && appearances[i].getSortKey() == rs.layer;
		if (!inLayer) return;

		super.render(rs);
		vertices.render(rs);
		for (int i = 0; i < appearances.length; i++) {
			if (appearances[i] == null || appearances[i].getSortKey() != rs.layer) continue;
			appearances[i].render(rs);
			if (!rs.vertexColors) {
				// no colour array: the buffer's single colour, faded by the node alpha
				GLES11.glColor4f(((rs.color >> 16) & 0xff) / 255f, ((rs.color >> 8) & 0xff) / 255f,
						(rs.color & 0xff) / 255f, ((rs.color >>> 24) / 255f) * rs.alpha);
			}
			indexBuffers[i].render(rs);
		}
	}
}
