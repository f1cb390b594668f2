/*
 * Keeps the per-vertex arrays of a mesh: positions with a uniform scale and a translation,
 * normals, byte colors, and up to 16 texture coordinate sets, each with its own scale and bias. It
 * also keeps one packed ARGB color that is used when no color array is set. The setters check each
 * array against a shared vertex count, and that count is fixed by the first array added while the
 * buffer is empty. animate blends color and alpha animation tracks into the packed color. render
 * works only on pass 2: it binds each array's buffer object to OpenGL ES 1.1 client state, sets
 * the position and texture matrices, and tells the RenderState whether per-vertex colors are
 * active.
 */
package graphics3d;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class VertexBuffer extends Group
{
  /**
   * Every non-null array must match this count, and it is written only through setVertexCount, so
   * it can change only while no array is held.
   */
  private int vertexCount = 0;
    private VertexArray positions = null;
    /**
     * In render, scale and translation map each stored position v to v * scale + translation;
     * getPositions also reports them.
     */
    private float scale;
    private float translation[] = new float[3];
    /**
     * These four arrays are indexed by texture unit 0..15, but render and getReferences read only
     * units 0 and 1.
     */
    private VertexArray texCoords[] = new VertexArray[16];
    private int texCoordSizes[] = new int[16];
    private float texCoordScales[] = new float[16];
    /**
     * Each row holds three bias values; for a 2-component array the third is padded from
     * defaultBias.
     */
    private float texCoordBiases[][] = new float[16][3];
    private VertexArray normals = null;
    private VertexArray colors = null;
    /**
     * Float copy of the color array, built in setColors with scale 1 and zero bias.
     */
    private FloatBuffer colorBuffer;

    /**
     * The last RenderState alpha written into the color array's alpha bytes; it starts at 0.
     */
    private float appliedAlpha;

    private static float defaultScale = 1.0f;
    /**
     * Has four zero entries, so the bias indexes 0..2 used in setTexCoords are always in range.
     */
    private static float defaultBias[] = {0,0,0,0};
    /**
     * Packed as alpha in the top byte, then red, green and blue, which is how animate writes it;
     * the default has every channel at 255.
     */
    private int color = 0xFFFFFFFF;

    
    /**
     * Callers call this before storing the new array, so the first array added defines the count.
     * A count of 0 from a clearing setter only takes effect once no array is left.
     */
    private void setVertexCount(int count)
    {
    	if(hasArrays() == false)
    		this.vertexCount = count;
    }
    
    private boolean hasArrays()
    {      
        // All 16 texture slots are checked, not just the two that render uses.
        if (positions != null || normals != null || colors != null)
            return true;
        for (int i = 0; i < texCoords.length; i++) {
            if (texCoords[i] != null)
                return true;
        }
        return false;
    }
    
    private int getPositionCount()
    {
    	if(positions != null)
    		return positions.getVertexCount();
    	return 0;
    }
    
    @Override
    public final int getReferences(Group references[]) {
        // If references is null, only the count is returned, so a caller can size the array with a
        // first call. After the superclass entries come positions, normals, colors, then texture
        // units 0 and 1 only.
        int n = super.getReferences(references);
        if (positions != null) {
            if (references != null) {
                references[n] = positions;
            }
            n++;
        }

        if (normals != null) {
            if (references != null) {
                references[n] = normals;
            }
            n++;
        }
        if (colors != null) {
            if (references != null) {
                references[n] = colors;
            }
            n++;
        }
        for (int i = 0; i < 2; ++i)
        {
            if (texCoords[i] != null) {
                if (references != null) {
                    references[n] = texCoords[i];
                }
                n++;
            }
        }
        return n;
    }

    public final VertexArray getPositions(float scaleBias[])
    {
        // scaleBias needs at least 4 elements and receives scale followed by the three translation
        // values. It is left untouched when no positions are set.
        if (positions != null && scaleBias != null) {
            scaleBias[0] = scale;
            for (int i = 0; i < 3; ++i) {
                scaleBias[i + 1] = translation[i];
            }
        }
        return positions;
    }

    @Override
    public final Group duplicate()
    {
        return copyInto(null);
    }

    /**
     * Positions, normals and colors are shared with the copy; texture coordinate arrays and their
     * scales and biases are copied.
     */
    @Override
    public final Group copyInto(Group reuse)
    {
        // reuse must be null or a VertexBuffer, or the cast throws ClassCastException.
        VertexBuffer v = (VertexBuffer)reuse;
        if (v == null)
        	v = new VertexBuffer();

        super.copyInto(v);

        v.vertexCount = vertexCount;
        v.positions = positions;
        v.scale = scale;
        v.translation[0] = translation[0];
        v.translation[1] = translation[1];
        v.translation[2] = translation[2];

        if (normals != null) {
            v.normals = normals;
        }

        if (colors != null) {
            v.colors = colors;
            // java.nio duplicate gives a new view over the same float content, with its own
            // position and limit.
            v.colorBuffer = colorBuffer.duplicate();
        }

        // New arrays give the copy slots independent of this buffer. Sizes of empty slots stay 0.
        v.texCoords = new VertexArray[16];
        v.texCoordSizes = new int[16];
        v.texCoordBiases = new float[16][];
        for (int i = 0; i < 16; ++i)
        {
            // All 16 bias rows are cloned, including those of empty slots.
            v.texCoordBiases[i] = texCoordBiases[i].clone();
        	if (texCoords[i] != null){
                v.texCoords[i] = (VertexArray)texCoords[i].duplicate();
                v.texCoordSizes[i] = texCoordSizes[i];
            }
        }
        v.texCoordScales = texCoordScales.clone();

        v.color = color;

        return v;
    }

    public final void setColor(int c)
    {
        color = c;
    }
    
    /**
     * Checks run in this order: component count, vertex count against the other arrays, bias
     * length, and only then the index. An invalid array with a bad index therefore throws
     * IllegalArgumentException, not IndexOutOfBoundsException.
     */
    public final void setTexCoords(int i, VertexArray va, float a, float b[])
    {
        // exceptions
        if (va != null && 
        		(va.getComponentCount() != 2) && 
        		(va.getComponentCount() != 3))
        {
            throw new IllegalArgumentException("illegal texCoords");
        }
        else if (va!=null && (va.getVertexCount() != vertexCount) && hasArrays())
        {
            throw new IllegalArgumentException
            ("illegal texCoords vertex count");
        }
        else if (va!=null && (b != null) && (b.length < va.getComponentCount()))
        {
            throw new IllegalArgumentException("illegal bias");
        }
        if (i < 0 || i > 15)
        {
            throw new IndexOutOfBoundsException("index: " + i);
        }
        
        if(va != null)
        {
            texCoordSizes[i] = va.getComponentCount();
            texCoordScales[i] = a;

            for (int j = 0; j < 3; ++j)
            {
                // For example, a 2-component array with b = {0.5, 0.25} stores biases {0.5, 0.25,
                // 0}; with b null, all three are 0.
                texCoordBiases[i][j] = (b == null || j >= va.getComponentCount()) ? 
                		defaultBias[j] : b[j];
            }
            setVertexCount(va.getVertexCount());
            texCoords[i] = va;
        }
        else
        {
            // The slot is cleared before setVertexCount(0), so the count resets only if this was
            // the last array.
            texCoords[i] = null;
            setVertexCount(0);
        }
    }

    public final void setNormals(VertexArray va)
    {
        if (va != null && va.getComponentCount() != 3)
        {
            throw new IllegalArgumentException("illegal normals");
        }
        else if (va != null && (va.getVertexCount() != vertexCount) && hasArrays())
        {
            throw new IllegalArgumentException
            ("illegal normals vertex count");
        }
        else if(va != null)
        {
            setVertexCount(va.getVertexCount());
            normals = va;
        }
        else
        {
            normals = null;
            setVertexCount(0);
        }
    }

	/**
	 * Defines vertex positions for this VertexBuffer.
	 * 
	 * <p> The positions are computed as follows:
	 * 
	 * <pre>positions[i] * scale + bias</pre>
	 * 
     * @param positions
     *          The VertexArray to be used for this VertexBuffer or null to clear
     *          the positions. Positions need to have a component count of 3, 
     *          otherwise an IllegalArgumentException will be thrown. Further they need
     *          to have the same number of vertices as the other 
     *          VertexArrays.
     * @param scale
     * 			The scale to be used for this VertexBuffer's positions. 
     * @param bias
     * 			The bias to be used for this VertexBuffer's positions. It
     * has to contain at least 3 elements. 
     */
    public final void setPositions
    (VertexArray positions, float scale, float[] bias)
    {
    	// bias is required even when positions is null and the call only clears them.
    	if(bias == null)
    		throw new NullPointerException("Bias is NULL.");
    		
        if (positions != null && positions.getComponentCount() != 3)
        {
            throw new IllegalArgumentException("illegal position");
        }
        else if (positions != null && 
        		(positions.getVertexCount() != vertexCount) && 
        		(hasArrays()))
        {
            throw new IllegalArgumentException("illegal position vertex count");
        }
        else if (positions!= null && bias != null && bias.length < 3)
        {
            throw new IllegalArgumentException("illegal bias");
        }
        
        // Scale and translation are stored only with a non-null array; clearing leaves them and
        // vertexCount unchanged.
        if (positions != null)
        {
            this.scale = scale;
            translation[0] = bias[0];
            translation[1] = bias[1];
            translation[2] = bias[2];
            setVertexCount(positions.getVertexCount());
            this.positions = positions;
        }
        else
        {
            this.positions = null;
        }
    }

    // inherits JavaDoc comment
    @Override
    public final int animate(int time)
    {
        // The superclass is animated first, so track controllers reflect this time before they are
        // sampled.
        super.animate(time);

        // The sums start at zero and each track adds its value times its weight. For example, two
        // color tracks of weight 0.5 with red 1.0 and 0.6 give red 0.8.
        float rgb[] = {0,0,0};
        float alpha = 0;
        
        boolean colorDirty = false;
        boolean alphaDirty = false;

        // compute the new animated color by weighted sum of color tracks
        for (int i = 0; i < animationTracks.size(); ++i) {
            AnimationTrack track = getAnimationTrack(i);
            KeyframeSequence sequence = track.sequence;
            AnimationController controller = track.controller;
            // Tracks without a controller add nothing.
            if(controller == null)
            	continue;

            if (controller.isInRange(time))
            {
                float weight = controller.getWeight();
                // The controller maps world time to a position in the sequence, and that position
                // is what the keyframe sequence is evaluated at.
                float sample = controller.evaluate(time);
                switch(track.property)
                {
                // Property 258 supplies three color floats and property 256 a single opacity
                // float; other properties are ignored here.
                case 258:
                
                    float col[] = {1, 1, 1};
                    sequence.evaluate(sample, col);
                    rgb[0] += col[0] * weight;
                    rgb[1] += col[1] * weight;
                    rgb[2] += col[2] * weight;
                    colorDirty = true;
                    break;

                case 256:
                
                    float opacity[] = {1};
                    sequence.evaluate(sample, opacity);
                    alpha += opacity[0] * weight;
                    alphaDirty = true;
                    break;
                }
            }
        }

        if (colorDirty)
        {
            // Each channel goes through MathUtil.clamp with limit 1.0, is scaled to 0..255 and
            // truncated by the cast; 0.8 gives 204.
            int r = (int)(MathUtil.clamp(1.0f, rgb[0]) * 255);
            int g = (int)(MathUtil.clamp(1.0f, rgb[1]) * 255);
            int b = (int)(MathUtil.clamp(1.0f, rgb[2]) * 255);
            
            // The existing alpha byte is kept, so a color-only animation leaves opacity alone.
            color = (r << 16) | (g << 8) | (b << 0) | (color & 0xff000000);
        }

        if (alphaDirty)
        {
            int a = (int)(MathUtil.clamp(1.0f, alpha) * 255);
            
            // The RGB bytes are kept and only the top byte is replaced.
            color = (a<<24) | (color & 0x00ffffff);
        }
        // The result is 0 whatever the tracks did.
        return 0;
    }

    @Override
    public final void render(RenderState rs)
    {
    	// Only render pass 2 draws vertex data; all other passes return before any GL state
    	// changes.
    	if(rs.pass != 2)
    		return;
    	
        if (positions != null)
        {
            int size = positions.getComponentCount();
            int type = positions.getComponentType();
            IntBuffer positionBuffer = positions.getVboName();
            
            // GL post-multiplies, so translating then scaling transforms each vertex as v * scale
            // + translation.
            GLES11.glTranslatef(translation[0],	translation[1], translation[2]);
            GLES11.glScalef(scale, scale, scale);
            
            // array() requires the IntBuffer to be backed by an array; element 0 is the buffer
            // object name.
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, positionBuffer.array()[0]);
            GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
            // Stride 0 means tightly packed data, and offset 0 is relative to the buffer object
            // bound just above.
            GLES11.glVertexPointer(size, type, 0, 0);
        }
        else
        {
            GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
        }

        if (normals != null)
        {
            int type = normals.getComponentType();            
            IntBuffer normalBuffer = normals.getVboName();
            
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, normalBuffer.array()[0]);
            GLES11.glEnableClientState(GLES11.GL_NORMAL_ARRAY);
            // GL normal arrays always have three components, so only the type is passed.
            GLES11.glNormalPointer(type, 0, 0);
        }
        else
        {
            GLES11.glDisableClientState(GLES11.GL_NORMAL_ARRAY);	
        }

        if (colors != null)
        {
        	// The alpha rewrite runs only when the render alpha differs from the last one
        	// applied, so a buffer rendered repeatedly at the same alpha is processed once.
        	if(rs.alpha != appliedAlpha)
        	{
        		// scale the alpha components by the render state's alpha
        		int vertexCount = colors.getVertexCount();
        		int componentCount = colors.getComponentCount();
        		int size = vertexCount * componentCount;
        		
        		// Only 4-component colors have an alpha byte at offset 3 of each vertex; for other
        		// counts just the applied alpha is recorded.
        		if(componentCount == 4)
        		{
	        		byte vertices[] = new byte[size];
	        		colors.getByteVertices(vertexCount, vertices);
		        	for(int j=0;j<vertexCount;++j)
		        	{
		        		// With 4 components, vertex j = 2 has its alpha at index 11. An alpha of
		        		// 200 with rs.alpha 0.5 becomes 100.
		        		int index = j*componentCount + 3;
		        		// Only the GPU copy is scaled; the stored colors keep the alpha first
		        		// supplied, read as unsigned.
		        		vertices[index] = (byte)((vertices[index] & 0xFF) *  rs.alpha);
		        	}
		        	
		        	/* Update the whole new byte buffer with colors */
		        	colors.setVertexBuffer(ByteBuffer.wrap(vertices));
        		}
	        	// This is recorded even for non-4-component colors, so the check above is not
	        	// repeated at the same alpha.
	        	appliedAlpha = rs.alpha;
        	}
        	
	        int componentCount = colors.getComponentCount();
	        IntBuffer colorBuffer = colors.getVboName();
	        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, colorBuffer.array()[0]);
	        GLES11.glEnableClientState(GLES11.GL_COLOR_ARRAY);
	        
	        // setColors only accepts 1-byte components, which is why the type is always unsigned
	        // byte.
	        GLES11.glColorPointer
	        (componentCount, GLES11.GL_UNSIGNED_BYTE, 0, 0);
	        
	        // The color array is disabled right after its pointer is set, so it is not left
	        // enabled when this method returns; the renderer is told through vertexColors and a color of
	        // -1 that per-vertex colors are in use.
	        GLES11.glDisableClientState(GLES11.GL_COLOR_ARRAY);
	        rs.vertexColors = true;
	        rs.color = -1;
        }
        else
        {        	
            GLES11.glDisableClientState(GLES11.GL_COLOR_ARRAY);
            rs.vertexColors = false;
            // Without a color array, the single packed color from setColor or animate is passed on
            // through the render state's color.
            rs.color = color;
        }
        // The following glLoadIdentity, glTranslatef and glScalef calls act on the texture matrix
        // of the active unit.
        GLES11.glMatrixMode(GLES11.GL_TEXTURE);

        for (int i = 0; i < 2; ++i)
        {
            if (texCoords[i] != null)
            {
                // glActiveTexture picks the unit for the matrix and the enable;
                // glClientActiveTexture below picks the unit for the array pointer. Both are
                // needed because GL tracks them separately.
                GLES11.glActiveTexture(GLES11.GL_TEXTURE0 + i);
                GLES11.glEnable(GLES11.GL_TEXTURE_2D);

                // The matrix is reset first so bias and scale don't pile up over repeated renders.
                // Translating then scaling maps each coordinate t to t * scale + bias.
                GLES11.glLoadIdentity();
                GLES11.glTranslatef
                (texCoordBiases[i][0], texCoordBiases[i][1], texCoordBiases[i][2]);
                GLES11.glScalef
                (texCoordScales[i], texCoordScales[i], texCoordScales[i]);

                int size = texCoords[i].getComponentCount();
                int type = texCoords[i].getComponentType();

                IntBuffer texCoordBuffer = texCoords[i].getVboName();
                
                GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, texCoordBuffer.array()[0]);
                GLES11.glClientActiveTexture(GLES11.GL_TEXTURE0 + i);
                GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
                GLES11.glTexCoordPointer(size, type, 0, 0);
            }
            else
            {
                // Disabling the array on an empty unit keeps an array left enabled by an earlier
                // draw from being read.
                GLES11.glClientActiveTexture(GLES11.GL_TEXTURE0 + i);
                GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
            }
        }
        // The matrix mode goes back to modelview, but the active texture unit stays at the last
        // unit set in the loop.
        GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
        
        // Any pending GL error, including one raised before this method, turns into an
        // IllegalStateException.
        int err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
        {
            throw new IllegalStateException
            ("VertexBuffer Render Error!, err=" + err);
        }
        
    }   
    
    public final VertexArray getNormals()
    {
        return normals;
    }
    
    public final void setColors(VertexArray va)
    {
        // Colors must have 1-byte components. A count of 3 passes the count check and the
        // vertex-count check but is then rejected with its own message, so only 4-component colors
        // are stored.
        if (va != null && va.getComponentSize() != 1)
        {
            throw new IllegalArgumentException("illegal colors");
        }
        else if (va != null && 
        		(va.getComponentCount() != 3) && va.getComponentCount() != 4)
        {
            throw new IllegalArgumentException
            ("illegal colors component count");
        }
        else if(va != null && (va.getVertexCount() != vertexCount) && 
        		hasArrays() )
        {
            throw new IllegalArgumentException("illegal colors vertex count");
        }
        else if(va != null && (va.getComponentCount() == 3) )
        {
            throw new IllegalArgumentException(
            "OpenGL ES doesn't support 3 component counts as vertex color.");
        }
        else if(va != null)
        {
            setVertexCount(va.getVertexCount());
            colors = va;
            // A float copy with unit scale and zero bias is kept next to the array and cleared
            // along with it.
            colorBuffer = colors.toScaledFloatBuffer
            (defaultScale, defaultBias);
        }
        else
        {
            colors = null;
            colorBuffer = null;
            setVertexCount(0);
        }
    }
    
    public final VertexArray getNormalsView()
    {
    	// Returns the same reference as getNormals.
    	return normals;
    }
    
    public final VertexArray getColors()
    {
        return colors;
    }
    
    public final int getColor()
    {
        return color;
    }
        
	@Override
	/** 
	 * Tracks animating property 258 are always forced.
	 */
	public final void insertAnimationTrack(AnimationTrack track, boolean force) 
	{
		// Tracks for property 258 are always forced, whatever the caller passed.
		force = track.property == 258 ? true : force;
		super.insertAnimationTrack(track, force);
	}
}
