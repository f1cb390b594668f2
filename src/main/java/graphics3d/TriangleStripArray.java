package graphics3d;

public final class TriangleStripArray extends IndexBuffer
{
	public TriangleStripArray(int start, int count, int[] values)
	{
		super(start, count, values);
	}
	
	public TriangleStripArray(int propertyNames_len, int[] propertyNames, 
			int propertyValues_len, int[] propertyValues)
	{
		// The 8 is passed to the superclass as its first argument, and the name and value arrays
		// follow it.
		super(8, propertyNames_len, propertyNames, propertyValues_len, propertyValues);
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
	    int  names_len = this.names.length;
	    int[] names     = new int[names_len];
	    int  values_len = this.values.length;
	    int[] values    = new int[values_len];
        for(int i=0; i<names_len; i++)
            names[i] = this.names[i];
        for(int i=0; i<values_len; i++)
            values[i] = this.values[i];
        
        if( t == null)
            t = new TriangleStripArray(names_len, names, values_len, values);
        super.copyInto(t);
        
	    return t;
	}
}
