/*
 * Draws through Mesh but swaps in a private copy of the base vertex buffer. In pass 2 that copy's
 * positions are rewritten from the base and target positions using the weights. The base positions
 * are never written, so every blend starts from the original shape.
 */
package graphics3d;

import java.util.Vector;

/**
 * Mesh whose positions are blended from the base VertexBuffer towards morph target buffers by
 * per-target weights.
 */
public final class MorphingMesh extends Mesh {
	private Vector targets;
	private Vector weights = new Vector();
	private VertexBuffer morphed;

	public MorphingMesh(VertexBuffer base, int targetCount, Vector targets, IndexBuffer[] submeshes,
			Appearance[] appearances) {
		super(base, submeshes, appearances);
		this.targets = targets;
		for (int i = 0; i < targetCount; i++)
			weights.add(Float.valueOf(0));
		// The positions get their own duplicated array, set with the base's scale (scaleBias[0])
		// and bias (scaleBias[1..3]), so blending writes there and not into the base.
		morphed = (VertexBuffer) base.duplicate();
		float[] scaleBias = new float[4];
		VertexArray positions = base.getPositions(scaleBias);
		if (positions != null)
			morphed.setPositions((VertexArray) positions.duplicate(), scaleBias[0],
					new float[] { scaleBias[1], scaleBias[2], scaleBias[3] });
	}

	public final void setWeights(int count, float[] values) {
		for (int i = 0; i < count; i++)
			weights.setElementAt(Float.valueOf(values[i]), i);
	}

	@Override
	public final Group copyInto(Group target) {
		MorphingMesh t = (MorphingMesh) target;
		if (t == null) t = new MorphingMesh(vertices, weights.size(), targets, indexBuffers.clone(), appearances.clone());
		super.copyInto(t);
		// The weights get a new Vector, so setWeights on the copy does not change this mesh; the
		// targets Vector is shared.
		t.weights = new Vector(weights);
		return t;
	}

	/** Blends the target positions into the private copy and draws with it. */
	@Override
	public final void render(RenderState rs) {
		VertexArray out = morphed.getPositions(null);
		if (rs.pass == 2 && out != null) {
			Vector positions = new Vector();
			for (int i = 0; i < targets.size(); i++)
				positions.add(((VertexBuffer) targets.elementAt(i)).getPositions(null));
			out.blendTargets(vertices.getPositions(null), positions, weights);
		}
		VertexBuffer base = vertices;
		vertices = morphed;
		super.render(rs);
		vertices = base;
	}
}
