/*
 * Holds one vertex attribute of 2 to 4 components per vertex, stored as bytes, shorts or floats in
 * a Java array, and mirrors it into a GL array buffer whose name sits in vboName. The constructor
 * validates the sizes, allocates the array and reserves an empty GL buffer of the same byte size.
 * The setters copy caller data into the array and then upload that range. convertComponentSize
 * swaps the array type and recreates the buffer. blendTargets and skinVertices compute positions
 * from another VertexArray into this one's array and re-upload it. Every GL step binds
 * GL_ARRAY_BUFFER itself and checks glGetError, so these methods need a current GL context.
 */
package graphics3d;

import android.opengl.GLES11;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

public final class VertexArray extends Group {
	/**
	 * Cached NIO wrappers over the current data array, used by the three setters. Each is
	 * rewrapped when its array identity changes, so convertComponentSize does not need to reset
	 * them.
	 */
	private ByteBuffer byteView = null;
	private ShortBuffer shortView = null;
	private FloatBuffer floatView = null;
	/**
	 * Separate wrappers used only by skinVertices when it re-uploads the whole array.
	 */
	private ByteBuffer byteSubView = null;
	private ShortBuffer shortSubView = null;
	private FloatBuffer floatSubView = null;
	
	/**
	 * Fixed at construction. vertexCount is 1..65535 and componentCount is 2..4, and neither
	 * changes afterwards.
	 */
	private int vertexCount;
	private int componentCount;
	/**
	 * Bytes per component. It also selects which one of byteData, shortData and floatData is
	 * non-null. The GL buffer is vertexCount*componentCount*componentSize bytes; for example, 100
	 * vertices of 3 shorts take 600 bytes.
	 */
	private int componentSize;
	/**
	 * One-element wrapper around the GL buffer name. glGenBuffers writes the name into its backing
	 * array, which every other call reads through array()[0].
	 */
	private IntBuffer vboName;
	
	private byte[] byteData;
	private short[] shortData;
	private float[] floatData;

	
	/**
	 * Sizes are checked before any GL call, so a bad argument never allocates a buffer.
	 * componentSize is 1, 2 or 4 (float).
	 */
	public VertexArray(int vertexCount, int componentCount, int componentSize) {
		if ((vertexCount <= 0) || (vertexCount > 65535)) {
			throw (new IllegalArgumentException("numVertices must in range [1,65535]"));
		}
		
		if ((componentCount < 2) || (componentCount > 4)) {
			throw (new IllegalArgumentException("numComponents must in range [2,4]"));
		}
		
		if ((componentSize != 1) && (componentSize != 2) && (componentSize != 4)) {
			throw (new IllegalArgumentException("componentSize must be 1, 2 or 4"));
		}
		
		this.vertexCount = vertexCount;
		this.componentCount = componentCount;
		this.componentSize = componentSize;
		
		vboName = IntBuffer.wrap(new int[1]);
		
		// Exactly one data array is allocated, sized per component rather than per byte. The
		// default branch cannot be reached after the check above.
		switch (this.componentSize) {
		case 1:
			this.byteData = new byte[vertexCount * componentCount];
			break;
		case 2:
			this.shortData = new short[vertexCount * componentCount];
			break;
		case 4:
			this.floatData = new float[vertexCount * componentCount];
			break;
		default:
			// do nothing.
		}
		
		GLES11.glGenBuffers(1, vboName);
		
		String s = "============VertexArray Gen VBO = " + vboName.array()[0];
		// The buffer is bound first because glBufferData acts on whatever is bound to
		// GL_ARRAY_BUFFER. Passing null reserves the storage without filling it, so its contents
		// stay undefined until a setter uploads data.
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboName.array()[0]);
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertexCount * componentCount * componentSize,
				null, GLES11.GL_STATIC_DRAW);
		// glGetError returns any error recorded since the previous check, so an earlier unchecked
		// GL failure also surfaces here.
		int err = GLES11.glGetError();
		if (err != GLES11.GL_NO_ERROR) {
			throw(new IllegalStateException("Can't make vertex buffer object, err=" + err));
		}
	}
	
	
	/**
	 * Expands the integer data to 4 floats per vertex, padding missing components with 0. Example:
	 * componentCount 3 writes x, y, z, 0 per vertex. Each component takes its own offset, so offset
	 * needs componentCount entries.
	 */
	final protected FloatBuffer toScaledFloatBuffer(float scale, float[] offset)
	{
		// The buffer always takes 4 floats of 4 bytes each per vertex, whatever the component
		// size; 10 vertices take 160 bytes. It is direct and in native byte order so GL can read
		// the floats in place.
		ByteBuffer buf = ByteBuffer.allocateDirect((vertexCount * 4) * 4);
		buf.order(ByteOrder.nativeOrder());
		FloatBuffer fBuf = buf.asFloatBuffer();
		
		// Each raw component is scaled before its offset is added. For example, a byte of -64 with
		// scale 0.5 and offset 1 becomes -31.
		for (int i = 0; i < vertexCount * componentCount; i++) {
			if (componentSize == 1) {
				fBuf.put((float)byteData[i] * scale + offset[i % componentCount]);
			} else if (componentSize == 2) {
				fBuf.put((float)shortData[i] * scale + offset[i % componentCount]);
			} else {
				fBuf.put(floatData[i] * scale + offset[i % componentCount]);
			}
			
			// Padding zeros go in only after a vertex's last component, which keeps each vertex at
			// exactly 4 floats.
			if (i % componentCount == componentCount - 1) {
				for (int j = 0; j < (4 - componentCount); j++) {
					fBuf.put(0.0f);
				}
			}
		}
		
		// Rewinds the buffer, otherwise a reader would start at its end and see no data.
		fBuf.position(0);
		
		return fBuf;
	}
	

	@Override
	public final Group duplicate()
	{
		// Passing null makes copyInto build a fresh VertexArray with its own GL buffer.
		return (this.copyInto(null));
	}
	
	
	@Override
	public final Group copyInto(Group rhs)
	{
		// A non-null rhs that is not a VertexArray throws ClassCastException here.
		VertexArray rhsArray = (VertexArray)rhs;
		
		if (rhsArray == null) {
			rhsArray = new VertexArray(this.vertexCount, this.componentCount, this.componentSize);
		}
		
		// Group state is copied before the vertex data. The matching setter then copies this data
		// into rhs's own array and GPU buffer, so the two objects share no storage.
		super.copyInto(rhsArray);
		
		switch (this.componentSize) {
		case 1:
			rhsArray.setByteVertices(this.vertexCount, this.byteData);
			break;
		case 2:
			rhsArray.setShortVertices(this.vertexCount, this.shortData);
			break;
		case 4:
			rhsArray.setFloatVertices(this.vertexCount, this.floatData);
			break;
		default:
			throw (new IllegalStateException("This never happen. comp_size=" + this.componentSize));
		}
		
		return (rhsArray);
	}
	
	
	public final void convertComponentSize(int component_size)
	{
		// If the size is unchanged, the method returns before any allocation or GL call.
		if (this.componentSize == component_size) {
			return;
		}
		
		int size_old = this.componentSize;
		int comp_data = this.vertexCount * this.componentCount;
		byte byte_data[] = null;
		short short_data[] = null;
		float float_data[] = null;
		
		// An invalid target size throws here, before any field or GL state has changed.
		switch (component_size) {
		case 1:
			byte_data = new byte[comp_data];
			break;
		case 2:
			short_data = new short[comp_data];
			break;
		case 4:
			float_data = new float[comp_data];
			break;
		default:
			throw (new IllegalStateException("Target component type is invalid, type=" + component_size));
		}
		
		// The source array is chosen by the old size and cast element by element. Narrowing keeps
		// only the low bits of the integer part: short 300 becomes byte 44, and float -2.7 becomes
		// -2.
		switch (size_old) {
		case 1:		// Now type is 1 byte
			switch (component_size) {
			case 1:
				for (int i = 0; i < comp_data; i++) {
					byte_data[i] = this.byteData[i];
				}
				break;
			case 2:
				for (int i = 0; i < comp_data; i++) {
					short_data[i] = (short)this.byteData[i];
				}
				break;
			case 4:
				for (int i = 0; i < comp_data; i++) {
					float_data[i] = (float)this.byteData[i];
				}
				break;
			default:
				// do nothing
			}
			break;
		case 2:		// Now type is 2 bytes
			switch (component_size) {
			case 1:
				for (int i = 0; i < comp_data; i++) {
					byte_data[i] = (byte)this.shortData[i];
				}
				break;
			case 2:
				for (int i = 0; i < comp_data; i++) {
					short_data[i] = this.shortData[i];
				}
				break;
			case 4:
				for (int i = 0; i < comp_data; i++) {
					float_data[i] =(float)this.shortData[i];
				}
				break;
			default:
				// do nothing
			}
			break;
		case 4:		// Now type is 4 bytes
			switch (component_size) {
			case 1:
				for (int i = 0; i < comp_data; i++) {
					byte_data[i] = (byte)this.floatData[i];
				}
				break;
			case 2:
				for (int i = 0; i < comp_data; i++) {
					short_data[i] = (short)this.floatData[i];
				}
				break;
			case 4:
				for (int i = 0; i < comp_data; i++) {
					float_data[i] = this.floatData[i];
				}
				break;
			default:
				// do nothing
			}
			break;
		default:
			throw (new IllegalStateException("Source component type is invalid, type=" + size_old));
		}
		
		// componentSize is updated only after the new array is filled, because the switch above
		// had to read the old array using the old size.
		this.componentSize = component_size;
		Buffer b = null;
		
		// All three references are cleared so that only the freshly filled array remains, which
		// keeps the one-non-null-array rule.
		switch (this.componentSize) {
		case 1:
			this.byteData = null;
			this.shortData = null;
			this.floatData = null;
			this.byteData = byte_data;
			b = ByteBuffer.wrap(this.byteData);
			break;
		case 2:
			this.byteData = null;
			this.shortData = null;
			this.floatData = null;
			this.shortData = short_data;
			b = ShortBuffer.wrap(this.shortData);
			break;
		case 4:
			this.byteData = null;
			this.shortData = null;
			this.floatData = null;
			this.floatData = float_data;
			b = FloatBuffer.wrap(this.floatData);
			break;
		default:
			throw(new IllegalStateException("Unable to create buffer!!!"));
		}
		
		// The old buffer is deleted only if its name is still a live buffer. The new name is
		// written into the same IntBuffer, so callers holding getVboName see it.
		if (GLES11.glIsBuffer(vboName.array()[0])) {
			GLES11.glDeleteBuffers(1, vboName);
		}
		
		comp_data = vertexCount * componentCount;
		GLES11.glGenBuffers(1, vboName);
		String s = "============Covert Gen VBO = " + vboName.array()[0];
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboName.array()[0]);
		// Unlike the constructor, this glBufferData passes the converted data, so the new buffer
		// is filled at once and no setter call is needed.
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, comp_data * componentSize, b, GLES11.GL_STATIC_DRAW);
		int err = GLES11.glGetError();
		if (err != GLES11.GL_NO_ERROR) {
			throw(new IllegalStateException("Can't make vertex buffer object, err=" + err));
		}
	}
	
	
	/**
	 * Writes vertices starting at vertex 0. For componentCount 3 and verticesCount 4, 12 bytes are
	 * copied into byteData and the same 12 bytes are uploaded at offset 0.
	 */
	public final void setByteVertices(int verticesCount, byte[] values)
	{
		if (values == null) {
			throw (new NullPointerException("values is null"));
		}
		
		if (this.componentSize == 2) {
			throw (new IllegalStateException("this is not an 8-bit VertexArray"));
		} else if (verticesCount < 0) {
			throw (new IllegalArgumentException("numVertices is less than 0"));
		} else if (values.length < this.componentCount * verticesCount) {
			throw (new IllegalArgumentException("illegal array size of values: " + values.length));
		} else if (0 + verticesCount > this.vertexCount) {
			throw (new IndexOutOfBoundsException("firstVertex + numVertices is more than verticesCount " +
						(0 + verticesCount)));
		} else {
			// The copy happens before the upload because GL receives byteData through byteView,
			// not the caller's array.
			System.arraycopy(values, 0, this.byteData, this.componentCount * 0, this.componentCount * verticesCount);
			
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vboName.array()[0]);
			// The view is rewrapped whenever a conversion replaced the backing array.
			if ((this.byteView == null) || (this.byteView.array() != this.byteData)) {
				this.byteView = ByteBuffer.wrap(this.byteData);
			}
			
			// The offset and length are in bytes, equal to component counts times componentSize.
			// Both offset terms are 0, so the write always starts at the first vertex.
			GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, this.componentCount * 0 * this.componentSize,
					this.componentCount * verticesCount * this.componentSize, this.byteView.position(this.componentCount * 0));
			int err = GLES11.glGetError();
			if (err != GLES11.GL_NO_ERROR) {
				throw (new IllegalStateException("Can't send to GPU, err=" + err));
			}
		}
	}
	
	
	/**
	 * Needs a 4-byte array. values.length is not checked here, so a values array shorter than
	 * componentCount*verticesCount makes System.arraycopy throw IndexOutOfBoundsException.
	 */
	public final void setFloatVertices(int verticesCount, float[] values)
	{
		if (values == null) {
			throw (new NullPointerException("Values is NULL."));
		} else if (verticesCount < 0) {
			throw (new IllegalArgumentException("Number of vertices is invalid, num_vertices=" + verticesCount));
		} else if (0 + verticesCount > this.vertexCount) {
			throw (new IndexOutOfBoundsException("Vertex is out of bounds, [0," + (0 + verticesCount) + ") in [0," +
						this.vertexCount + ")."));
		} else if (this.componentSize != 4) {
			throw (new IllegalStateException("Component size of this vertex array is not 4 byte, component_size=" +
						this.componentSize));
		} else {
			System.arraycopy(values, 0, this.floatData, this.componentCount * 0, this.componentCount * verticesCount);
			
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vboName.array()[0]);
			if ((this.floatView == null) || (this.floatView.array() != this.floatData)) {
				this.floatView = FloatBuffer.wrap(this.floatData);
			}
			
			// For example, componentCount 3 and verticesCount 10 upload 120 bytes starting at byte
			// 0.
			GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, this.componentCount * 0 * this.componentSize,
					this.componentCount * verticesCount * this.componentSize, this.floatView.position(this.componentCount * 0));
			int err = GLES11.glGetError();
			if (err != GLES11.GL_NO_ERROR) {
				throw (new IllegalStateException("Can't send to GPU, err=" + err));
			}
		}
	}
	
	
	/**
	 * Works like setByteVertices but for 16-bit data. The upload length doubles: 4 vertices of 3
	 * components take 24 bytes.
	 */
	public final void setShortVertices(int verticesCount, short[] values)
	{
		if (values == null) {
			throw (new NullPointerException("values is null"));
		}
		
		if (this.componentSize == 1) {
			throw (new IllegalStateException("this is not an 16-bit VertexArray"));
		} else if (verticesCount < 0) {
			throw (new IllegalArgumentException("numVertices is less than 0"));
		} else if (values.length < this.componentCount * verticesCount) {
			throw (new IllegalArgumentException("illegal array size of values: " + values.length));
		} else if (0 + verticesCount > this.vertexCount) {
			throw (new IndexOutOfBoundsException("firstVertex + numVertices is more than verticesCount " +
					(0 + verticesCount)));
		} else {
			System.arraycopy(values, 0, this.shortData, this.componentCount * 0, this.componentCount * verticesCount);
			
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vboName.array()[0]);
			if ((this.shortView == null) || (this.shortView.array() != this.shortData)) {
				this.shortView = ShortBuffer.wrap(this.shortData);
			}
			
			GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, this.componentCount * 0 * this.componentSize,
					this.componentCount * verticesCount * this.componentSize, this.shortView.position(this.componentCount * 0));
			int err = GLES11.glGetError();
			if (err != GLES11.GL_NO_ERROR) {
				throw (new IllegalStateException("Can't send to GPU, err=" + err));
			}
		}
	}
	
	
	/**
	 * Uploads buf over the whole GL buffer without touching the Java arrays, so getByteVertices,
	 * copyInto and convertComponentSize still see the earlier array contents. GL reads
	 * vertexCount*componentCount*componentSize bytes from buf.
	 */
	public final void setVertexBuffer(Buffer buf)
	{
		if (buf == null) {
			throw (new NullPointerException("Values is NULL."));
		} else if (this.vboName == null) {
			throw (new IllegalArgumentException("Vertex Buffre Object is not ready."));
		} else {
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vboName.array()[0]);
			GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0,
					this.vertexCount * this.componentCount * this.componentSize, buf);
			int err = GLES11.glGetError();
			if (err != GLES11.GL_NO_ERROR) {
				throw (new IllegalArgumentException("Can't send to GPU, err=" + err));
			}
		}
	}
	
	
	/**
	 * Morph blend: each result is base + sum of w_j*(target_j - base). For example, base x=10 and
	 * a single target x=14 with weight 0.5 give 12. Three components per vertex are read at index
	 * i*3 from base and each target, and three are written into this array. targets holds
	 * VertexArrays and weights holds Floats, in matching order.
	 */
	public final void blendTargets(VertexArray base, Vector targets, Vector weights)
	{
		if (base == null) {
			throw (new NullPointerException("Base vertex array is NULL."));
		} else if (targets.size() != weights.size()) {
			throw (new IllegalArgumentException("Size of targes and weight must be same, " + targets.size() +
					", " + weights.size()));
		} else if (this.vboName == null) {
			throw (new NullPointerException("Vertex Buffre Object is not ready."));
		} else {
			for (int i = 0; i < this.vertexCount; i++) {
				float v0[] = null;
				float v1[] = null;
				float v2[] = null;
				switch (base.componentSize) {
				case 1:
					// v1 accumulates on its own copy, so every target is measured against the base v0.
					v0 = new float[] { base.byteData[i * 3], base.byteData[i * 3 + 1], base.byteData[i * 3 + 2], 1.0f };
					v1 = v0.clone();
					break;
				case 2:
					// The short and float cases build v1 first and then clone it into v0, which
					// has the same effect as the byte case.
					v1 = new float[] { base.shortData[i * 3], base.shortData[i * 3 + 1], base.shortData[i * 3 + 2], 1.0f };
					v0 = v1.clone();
					break;
				case 4:
					v1 = new float[] { base.floatData[i * 3], base.floatData[i * 3 + 1], base.floatData[i * 3 + 2], 1.0f };
					v0 = v1.clone();
					break;
				default:
					v0 = null;
					v1 = null;
				}
				
				for (int j = 0; j < targets.size(); j++) {
					switch (((VertexArray)targets.elementAt(j)).componentSize) {
					case 1:
						v2 = new float[] { ((VertexArray)targets.elementAt(j)).byteData[i * 3],
								((VertexArray)targets.elementAt(j)).byteData[i * 3 + 1],
								((VertexArray)targets.elementAt(j)).byteData[i * 3 + 2], 1.0f };
						break;
					case 2:
						v2 = new float[] { ((VertexArray)targets.elementAt(j)).shortData[i * 3],
								((VertexArray)targets.elementAt(j)).shortData[i * 3 + 1],
								((VertexArray)targets.elementAt(j)).shortData[i * 3 + 2], 1.0f };
						break;
					case 4:
						v2 = new float[] { ((VertexArray)targets.elementAt(j)).floatData[i * 3],
								((VertexArray)targets.elementAt(j)).floatData[i * 3 + 1],
								((VertexArray)targets.elementAt(j)).floatData[i * 3 + 2], 1.0f };
						break;
					default:
						v2 = null;
					}
					
					// Unknown component sizes are caught here, and only when at least one target
					// exists. With an empty targets list, the base positions are copied unchanged.
					if ((v2 == null) || (v1 == null) || (v0 == null)) {
						throw (new IllegalStateException("Component_size must be 1 2 4 , v0 v1 v2 are null"));
					}
					
					// accumulate weight * (target - base)
					v2 = MathUtil.subtract(v2, v0);
					// Any weights element that is not a Float throws ClassCastException.
					float w = ((Float)weights.elementAt(j)).floatValue();
					
					for (int k = 0; k < v2.length; k++) {
						v2[k] *= w;
					}
					
					v2 = MathUtil.add(v1, v2);
					
					// The sum is copied element by element back into v1, so v1 carries the running
					// total into the next target.
					for (int k = 0; k < v2.length; k++) {
						v1[k] = v2[k];
					}
				}
				
				// Only x, y and z are stored; the trailing 1.0 is dropped. Integer arrays
				// truncate, so 12.9 becomes 12.
				for (int j = 0; j < 3; j++) {
					switch (this.componentSize) {
					case 1:
						this.byteData[i * 3 + j] = (byte)v1[j];
						break;
					case 2:
						this.shortData[i * 3 + j] = (short)v1[j];
						break;
					case 4:
						this.floatData[i * 3 + j] = v1[j];
						break;
					default:
						// do nothing
					}
				}
			}
			
			// The whole array is re-uploaded, not just the changed range.
			Buffer b;
			switch (this.componentSize) {
			case 1:
				b = ByteBuffer.wrap(this.byteData);
				break;
			case 2:
				b = ShortBuffer.wrap(this.shortData);
				break;
			case 4:
				b = FloatBuffer.wrap(this.floatData);
				break;
			default:
				throw (new IllegalStateException("Unable to create buffer!!!"));
			}
			
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vboName.array()[0]);
			GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, 
					this.vertexCount * this.componentCount * this.componentSize, b);
			int err = GLES11.glGetError();
			if (err != GLES11.GL_NO_ERROR) {
				throw (new IllegalArgumentException("Can't send to GPU, err= " + err));
			}
		}
	}
	
	
	/**
	 * Skinning. vertices_bones holds one Vector of IntPair entries per vertex, and each entry's
	 * index selects a matrix in bones_mat. Each weight is divided by the vertex's total weight, so
	 * weights of 1 and 3 act as 0.25 and 0.75.
	 */
	public final void skinVertices(VertexArray base, Vector vertices_bones, float[][] bones_mat)
	{
		if (base == null) {
			throw (new NullPointerException("Base vertex array is NULL."));
		} else if (this.vboName.array()[0] == 0) {
			throw (new IllegalArgumentException("Vertex Buffre Object is not ready."));
		} else {
			for (int i = 0; i < this.vertexCount; i++) {
				float v0[] = null;
				float v1[] = null;
				switch (base.componentSize) {
				case 1:
					v0 = new float[] { base.byteData[i * 3], base.byteData[i * 3 + 1], base.byteData[i * 3 + 2], 1.0f };
					break;
				case 2:
					v0 = new float[] { base.shortData[i * 3], base.shortData[i * 3 + 1], base.shortData[i * 3 + 2], 1.0f };
					break;
				case 4:
					v0 = new float[] { base.floatData[i * 3], base.floatData[i * 3 + 1], base.floatData[i * 3 + 2], 1.0f };
					break;
				default:
					throw (new IllegalStateException("Component size is invalid, size=" + base.componentSize));
				}

				// The accumulator starts at the origin, and each bone's transformed position is
				// added in scaled by its normalized weight.
				v1 = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
				int vb_size = ((Vector)vertices_bones.elementAt(i)).size();
				float b_weight = 0.0f;
				
				for (int j = 0; j < vb_size; j++) {
					b_weight += ((IntPair)((Vector)vertices_bones.elementAt(i)).elementAt(j)).weight;
				}
				
				// weighted sum of the vertex transformed by each bone
				for (int j = 0; j < vb_size; j++) {
					int b = ((IntPair)((Vector)vertices_bones.elementAt(i)).elementAt(j)).index;
					float t[] = new float[4];
					float w = ((IntPair)((Vector)vertices_bones.elementAt(i)).elementAt(j)).weight / b_weight;
					
					// MathUtil.transform writes into t the result for bone matrix b and the base
					// position v0.
					MathUtil.transform(t, bones_mat[b], v0);
					for (int k = 0; k < t.length; k++) {
						v1[k] += t[k] * w;
					}
				}
				
				// A vertex with no bone entries, or a total weight that is not positive, keeps its
				// previous data.
				if (b_weight > 0.0f) {
					for (int j = 0; j < 3; j++) {
						switch (this.componentSize) {
						case 1:
							this.byteData[i * 3 + j] = (byte)v1[j];
							break;
						case 2:
							this.shortData[i * 3 + j] = (short)v1[j];
							break;
						case 4:
							this.floatData[i * 3 + j] = v1[j];
							break;
						default:
							// do nothing;
						}
					}
				}
			}
			
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.vboName.array()[0]);
			
			// The whole array is uploaded through a cached sub view, which is rewrapped if the
			// data array was replaced.
			switch (this.componentSize) {
			case 1:
				if ((this.byteSubView == null) ||
						(this.byteSubView.array() != this.byteData)) {
					this.byteSubView = ByteBuffer.wrap(this.byteData).order(ByteOrder.nativeOrder());
				}
				GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, 
						this.vertexCount * this.componentCount * this.componentSize, this.byteSubView);
				break;
			case 2:
				if ((this.shortSubView == null) ||
						(this.shortSubView.array() != this.shortData)) {
					this.shortSubView = ShortBuffer.wrap(this.shortData);
				}
				GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, 
						this.vertexCount * this.componentCount * this.componentSize, this.shortSubView);
				break;
			case 4:
				if ((this.floatSubView == null)	||
						(this.floatSubView.array() != this.floatData)) {
					this.floatSubView = FloatBuffer.wrap(this.floatData);
				}
				GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, 
						this.vertexCount * this.componentCount * this.componentSize, this.floatSubView);
				break;
			default:
				throw(new IllegalStateException("Unable to create buffer!!!"));
			}
			
			int err = GLES11.glGetError();
			if (err != GLES11.GL_NO_ERROR) {
				throw (new IllegalArgumentException("Can't send to GPU, err=" + err));
			}
		}
	}
	
	
	public final int getComponentCount()
	{
		return (this.componentCount);
	}
	
	
	/**
	 * Copies the first verticesCount vertices out into values, starting at index 0 of both arrays.
	 * For componentCount 2 and verticesCount 5, 10 bytes are copied.
	 */
	public final void getByteVertices(int verticesCount, byte[] values)
	{
		if (values == null) {
			throw (new NullPointerException("values is null"));
		}
		
		if (this.componentSize == 2) {
			throw (new IllegalStateException("this is not an 8-bit VertexArray"));
		} else if (verticesCount < 0) {
			throw (new IllegalArgumentException("numVertices is less than 0"));
		} else if (values.length < this.componentCount * verticesCount) {
			throw (new IllegalArgumentException("illegal array size of values: " + values.length));
		} else if (0 + verticesCount > this.vertexCount) {
			throw (new IndexOutOfBoundsException("firstVertex + numVertices is more than verticesCount " +
					(0 + verticesCount)));
		} else {
			System.arraycopy(this.byteData, 0, values, this.componentCount * 0, this.componentCount * verticesCount);
		}
	}
	
	
	public final int getComponentSize()
	{
		return this.componentSize;
	}
	
	
	public final int getVertexCount()
	{
		return (this.vertexCount);
	}
	
	
	/**
	 * Maps componentSize to the GL type constant: 1 gives GL_BYTE, 2 gives GL_SHORT and 4 gives
	 * GL_FLOAT.
	 */
	public final int getComponentType()
	{
		int component_type = 0;
		
		switch (this.componentSize) {
		case 1:
			component_type = GLES11.GL_BYTE;
			break;
		case 2:
			component_type = GLES11.GL_SHORT;
			break;
		case 4:
			component_type = GLES11.GL_FLOAT;
			break;
		default:
			throw (new IllegalStateException("Component type is invalid, type=" + this.componentSize));
		}
		
		return component_type;
	}
	
	
	/**
	 * Returns the same IntBuffer the class writes into, so after convertComponentSize its element
	 * holds the new buffer name.
	 */
	public final IntBuffer getVboName()
	{
		return (this.vboName);
	}
}
