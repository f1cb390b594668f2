package graphics3d;

import android.opengl.Matrix;

/**
 * 3D transformation matrix.
 */
public final class Transform extends Object3D
{
	/**
	 * Scratch vector shared by every Transform instance; it is not read or written by any method
	 * shown here.
	 */
	private static float[] tmpVector = new float[4];
	
	/**
	 * Scratch matrices shared by the operations below. This is a trade off between 
	 * memory and performance. 
	 */
	private static float[] tmpMatrix = new float[16];
	/**
	 * Each operation builds its factor in its own scratch array and multiplies into tmpMatrix, so
	 * the factor and the product never alias. Being static, these arrays are shared by all
	 * instances, so calls must not overlap across threads.
	 */
	private static float[] tmpMatrix2 = new float[16];
	private static float[] tmpMatrix3 = new float[16];
	private static float[] tmpMatrix4 = new float[16];
	private Quaternion orientation = new Quaternion();
	private float[] quatComponents = new float[4];
	private float[] matrix = new float[16];
	
    /** Construct this object and set its matrix to the 4x4 identity matrix. */
    public Transform()
    {
    	Matrix.setIdentityM(matrix, 0);
    }

    
    /**
     * Post-multiplies this transform with a new transform constructed from the given translation amounts.  
     * @param tx
     * @param ty
     * @param tz
     */
    public final void translate(
        float tx,
        float ty,
        float tz)
    {    	
    	// Product is built in tmpMatrix and then copied back because multiply reads matrix while
    	// writing the result; writing straight into matrix would corrupt the inputs midway.
    	Matrix.setIdentityM(tmpMatrix3, 0);
    	MathUtil.translate(tmpMatrix3, tx, ty, tz);
    	Matrix.setIdentityM(tmpMatrix, 0);
    	MathUtil.multiply(tmpMatrix, matrix, tmpMatrix3);
    	System.arraycopy(tmpMatrix, 0, matrix, 0, matrix.length);

    }


    /**
     * Post-multiplies this transform with the rotation built from the given
     * quaternion components.
     */
    public final void rotate(
        float qx,
        float qy,
        float qz,
        float qw)
    {
    	// Only the case where all four values are zero is rejected; any other combination is
    	// passed on to the quaternion.
    	if(qx == 0 && qy == 0 && qz == 0 && qw == 0)
    		throw new IllegalArgumentException("all quaternion components are zero");
    	
    	orientation.reset();
    	orientation.set(qx, qy, qz, qw);
    	// read back the quaternion components
    	orientation.get(quatComponents);
    	
    	Matrix.setIdentityM(tmpMatrix2, 0);
    	MathUtil.rotate(tmpMatrix2,
    			quatComponents[0], quatComponents[1],
    			quatComponents[2], quatComponents[3]);
    	
    	Matrix.setIdentityM(tmpMatrix, 0);
    	MathUtil.multiply(tmpMatrix, matrix, tmpMatrix2);
    	System.arraycopy(tmpMatrix, 0, matrix, 0, matrix.length);
    }


    /**
     * Composes this transform with another transform.  
     * That is, set this transform matrix to T * T'.  
     * 
     * @param t_prime
     */
    public final void compose(Transform t_prime)
    {
    	Matrix.setIdentityM(tmpMatrix, 0);
    	MathUtil.multiply(tmpMatrix, matrix, t_prime.matrix);
    	System.arraycopy(tmpMatrix, 0, matrix, 0, matrix.length);
    }


	public final void getMatrix(float[] p_matrix)
	{
	    if (p_matrix == null)
	      throw new NullPointerException("Matrix is null."); //NOI18N
	    System.arraycopy(matrix, 0, p_matrix, 0, matrix.length);
	}
	
	/**
	 * Returns the live backing array, not a copy, so writes by the caller change this transform
	 * directly.
	 */
	public final float[] getMatrix() {
		return matrix;
	}
	

    /**
     * Set the matrix of this Transform to the identity matrix
     */
	public final void setIdentity()
    {
    	Matrix.setIdentityM(matrix, 0);
    }


    public final void scale(
        float sx,
        float sy,
        float sz)
    {
  	  
    	Matrix.setIdentityM(tmpMatrix4, 0);
    	MathUtil.scale(tmpMatrix4, sx, sy, sz);
    	Matrix.setIdentityM(tmpMatrix, 0);
    	MathUtil.multiply(tmpMatrix, matrix, tmpMatrix4);
    	System.arraycopy(tmpMatrix, 0, matrix, 0, matrix.length);
    }


    /**
     * Set the elements of this Transform to the same values as another Transform object.
     * @param p_trf
     */
    public final void setTransform(Transform p_trf)
    {
      if (p_trf == null)
        throw new NullPointerException("Transform is null."); //NOI18N
      setMatrix(p_trf.matrix);
    }


	public final void setMatrix(float[] p_matrix)
    {
      if (p_matrix == null)
        throw new NullPointerException("Matrix is null."); //NOI18N
      // A wrong length throws NullPointerException, not IllegalArgumentException, so callers
      // catching by type must expect that.
      if (p_matrix.length != 16)
          throw new NullPointerException("Matrix must be 4 * 4"); //NOI18N
      System.arraycopy(p_matrix, 0, matrix, 0, p_matrix.length);
    }


    /**
     * Inverts this transform in place.
     */
	public final void invert()
    {
    	// Inverts in place, so the previous contents of the matrix are lost.
    	MathUtil.invert(matrix);
    }


}
