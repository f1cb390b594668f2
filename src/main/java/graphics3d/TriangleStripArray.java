package graphics3d;

public final class TriangleStripArray extends IndexBuffer
{
	public TriangleStripArray(int start, int count, int[] stripLengths)
	{
		super(start, count, stripLengths);
	}
	
	public TriangleStripArray(int indexCount, int[] indices, 
			int stripLengthCount, int[] stripLengths)
	{
		// The 8 is passed to the superclass as its first argument, and the index and strip length arrays
		// follow it.
		super(8, indexCount, indices, stripLengthCount, stripLengths);
	}
	
	@Override
	public final Group duplicate()
	{
		return copyInto(null);
	}

	@Override
	public final Group copyInto(Group p_grp)
	{
	    // A non-null target must already be a TriangleStripArray, or the cast fails. The copied
	    // arrays are used only when a new object is created, while an existing target keeps its
	    // own arrays.
	    TriangleStripArray t = (TriangleStripArray)p_grp;
	    // Both arrays are copied element by element, so a new object built from them shares no
	    // array with this one.
	    int  indexCount = this.indices.length;
	    int[] indices     = new int[indexCount];
	    int  stripLengthCount = this.stripLengths.length;
	    int[] stripLengths    = new int[stripLengthCount];
        for(int i=0; i<indexCount; i++)
            indices[i] = this.indices[i];
        for(int i=0; i<stripLengthCount; i++)
            stripLengths[i] = this.stripLengths[i];
        
        if( t == null)
            t = new TriangleStripArray(indexCount, indices, stripLengthCount, stripLengths);
        // This runs after construction, so the superclass fields are copied into the new target or
        // the given one alike.
        super.copyInto(t);
        
	    return t;
	}
}
