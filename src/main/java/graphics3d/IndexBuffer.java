package graphics3d;

import android.opengl.GLES11;

import java.nio.ShortBuffer;

/**
 * Triangle strips given by their vertex indices and strip lengths.
 */
public abstract class IndexBuffer extends Group {
	int[] indices;
	int[] stripLengths;
	private ShortBuffer indexBuffer;

	/** Implicit indices: the strips run over the consecutive vertices from first on. */
	IndexBuffer(int first, int count, int[] lengths) {
		stripLengths = new int[count];
		// count must not exceed lengths.length, or arraycopy throws.
		System.arraycopy(lengths, 0, stripLengths, 0, count);
		int total = 0;
		for (int i = 0; i < count; i++)
			total += stripLengths[i];
		indices = new int[total];
		// For example, first 5 with lengths {3, 4} gives the indices 5 to 11.
		for (int i = 0; i < total; i++)
			indices[i] = first + i;
		prepare();
	}

	/** Explicit indices; the first argument is not used. */
	IndexBuffer(int type, int nIdx, int[] idx, int nLen, int[] lengths) {
		indices = new int[nIdx];
		System.arraycopy(idx, 0, indices, 0, nIdx);
		stripLengths = new int[nLen];
		System.arraycopy(lengths, 0, stripLengths, 0, nLen);
		prepare();
	}

	private void prepare() {
		short[] s = new short[indices.length];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) indices[i];
		indexBuffer = ShortBuffer.wrap(s);
	}

	/** Draws each strip from client memory. */
	@Override
	public void render(RenderState rs) {
		// Unbinding the element buffer makes GL read the indices from client memory.
		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
		int offset = 0;
		for (int i = 0; i < stripLengths.length; i++) {
			indexBuffer.position(offset);
			// slice() starts at the current position, so each strip begins at its running offset.
			GLES11.glDrawElements(GLES11.GL_TRIANGLE_STRIP, stripLengths[i], GLES11.GL_UNSIGNED_SHORT, indexBuffer.slice());
			offset += stripLengths[i];
		}
	}
}
