package graphics3d;

import android.opengl.GLES11;

import java.nio.FloatBuffer;

/**
 * Holds scale, rotation and translation plus an extra transform, and composes them for rendering
 * and animation.
 */
public class Transformable extends Group
{
	/**
	 * Scratch quaternions reused by every call; whatever one holds is overwritten by the next
	 * rotation or animation step.
	 */
	private Quaternion tmpQuatA = new Quaternion();
	private Quaternion tmpQuatB = new Quaternion();
	
	/**
	 * Backed by an array so getMatrix and transpose can write through array() before the buffer
	 * goes to GL; its position stays at 0.
	 */
	private FloatBuffer matrixBuffer = FloatBuffer.wrap(new float[16]);

	/** Scratch transform used by render() to get the matrix. */
	private Transform tmpTransform = new Transform();
	
	/**
	 * The defaults are the identity: unit scale, no translation and the quaternion (0,0,0,1).
	 */
	private Scale scale = new Scale(1, 1, 1);
	private Translation translation = new Translation(0, 0, 0);
	private Quaternion orientation = new Quaternion(0, 0, 0, 1);
	/**
	 * Package-visible extra transform, composed last in applyTo so that it acts on points before
	 * scale.
	 */
	Transform transform = new Transform();

	
	@Override
    public Group duplicate()
    {
        // A null target makes copyInto create a new Transformable.
        return copyInto(null);
    }
    
    
    /**
     * The copy gets its own scale, translation and extra transform, so in-place setters such as
     * setScale change one node only; the orientation, which is replaced and never changed in
     * place, is shared.
     */
    @Override
    public Group copyInto(Group p_grp)
    {
        Transformable t;
        // A non-null target must be a Transformable, or the cast throws ClassCastException.
        if( p_grp == null)
            t = new Transformable();
        else
            t = (Transformable)p_grp;
        super.copyInto(t);
        t.scale = new Scale(scale.x, scale.y, scale.z);
        t.translation = new Translation(translation.x, translation.y, translation.z);
        t.orientation = orientation;
        t.transform.setTransform(transform);
        return t;
    }

    /**
     * Resets the given transform and composes this node's transformation
     * components and its extra transform into it.
     * 
     * @param t the transform that receives the result.
     */
    public final void applyTo(Transform t)
    {
        if(t == null)
            throw new NullPointerException("Tranform is NULL.");
        
        // Order matters because each call post-multiplies: T * R * S * M.
        t.setIdentity();
        // For a point p the result is T(R(S(M p))): the extra transform acts first and the
        // translation last.
        t.translate(translation.x, translation.y, translation.z);
        t.rotate(orientation.x, orientation.y, orientation.z, orientation.w);
        t.scale(scale.x, scale.y, scale.z);
        t.compose(transform);
    }
    
    
    @Override
    public void insertAnimationTrack(AnimationTrack p_trk, boolean force)
    {
        // Tracks for properties 268, 270 and 275 are always accepted; any other property keeps the
        // caller's flag, and Group rejects it when that flag is false.
        boolean forced = force;
        switch(p_trk.property)
        {
        case 268: // orientation
        case 270: // scale
        case 275: // translation
            forced = true;
            break;
        }
        super.insertAnimationTrack(p_trk, forced);
    }
    
    
    /* Multiplies the current GL matrix by this node's transform. */
    @Override
    public void render(RenderState state_t)
    {
        int i;
		// A pending GL error is checked first so that an earlier error is not blamed on this node.
		i = GLES11.glGetError();
        if(i !=0)
            throw new IllegalStateException("1Transformable Render Error!, err=" + i);
		applyTo(tmpTransform);
		// The row-major matrix is transposed into GL's column-major order.
		tmpTransform.getMatrix(matrixBuffer.array());
		MathUtil.transpose(matrixBuffer.array());
		// The current GL matrix is multiplied on the right, so this node's transform acts inside
		// whatever the caller has already set.
		GLES11.glMultMatrixf(matrixBuffer);

        // This second check catches an error raised by glMultMatrixf itself.
        i = GLES11.glGetError();
        if(i !=0)
            throw new IllegalStateException("2Transformable Render Error!, err=" + i);
	
    }

    public final void moveDown()
    {
        // Shifts the translation by -2 along y in place; x and z are unchanged, and a copy made by
        // copyInto has its own Translation, so it does not move.
        translation.x +=  0.0f;
        translation.y +=  -2.0f;
        translation.z +=  0.0f;
    }
    
    public final void rotateHorizontal(float angle, float ax, float az)
    {        
        // The axis lies in the horizontal plane: its y component is 0.
        tmpQuatA.setAxisAngle(angle, ax, 0.0f, az);
        // The new rotation is on the right, so it acts before the existing orientation, the
        // opposite of rotateBy.
        orientation = orientation.multiply(tmpQuatA);        
    }
    
    
    public final void getOrientation(float[] angle_axis)
    {        
        if(angle_axis == null)
            throw new NullPointerException("Angle_axis is NULL.");
        // Writes the orientation as angle and axis; the array needs room for four values.
        orientation.get(angle_axis);
    }
    
    @Override
    public int animate(int world_time)
    {
      // The value Group returns is ignored; this method returns 0 below.
      super.animate(world_time);

      // The accumulators start at zero, and the flags below keep a property with no track in range
      // at its current value.
      Scale scaleValue = new Scale(0, 0, 0);
      Translation translationValue = new Translation(0, 0, 0);
      Quaternion orientationValue = new Quaternion();
      orientationValue.set(0, 0, 0, 0);
      
      boolean translationUpdated = false;
      boolean orientationUpdated = false;
      boolean scaleUpdated = false;

      int size = this.animationTracks.size();
      for(int trackIndex=0 ; trackIndex<size; trackIndex++)
      {
    	  
	      AnimationTrack trk = getAnimationTrack(trackIndex);
	
	      KeyframeSequence keySeq = trk.sequence;
	      AnimationController ctrl = trk.controller;
	
	      if(ctrl != null)
	      {
	    	  // Tracks without a controller, and inactive ones, add nothing to the result.
	    	  if(ctrl.isInRange(world_time) == false)
	    		  continue;
	    	  
		      float weight = ctrl.getWeight();
		      float sequenceTime = ctrl.evaluate(world_time);
		  	
		      switch(trk.property)
		      {
		          case 268: // orientation
		          {
		              // The four values the sequence writes become the quaternion's components in
		              // the same order.
		              float[] angle_axis = new float[]{0,0,0,0};
		              keySeq.evaluate(sequenceTime, angle_axis);
		              tmpQuatB.set(angle_axis[0], angle_axis[1], angle_axis[2], angle_axis[3]);
		              
		              // Orientation contributions are weighted and summed, then normalized after
		              // the loop; for example two tracks at weight 0.5 each add half of their
		              // quaternions.
		              orientationValue = orientationValue.add(tmpQuatB.scale(weight));
		              orientationUpdated = true;
		              break;
		          }
		      	  
		          case 270: // scale
		          {
		              // Sized for three components; a one-component sequence fills only the first.
		              float [] scale_factor = new float[]{0, 0, 0}; 
		              keySeq.evaluate(sequenceTime, scale_factor);
		              if(keySeq.numComponents == 3) {
			              // Scale and translation are not summed: a later track of the same
			              // property replaces an earlier one, and the result is scaled by weight.
			              // For example, scale 2 at weight 0.5 becomes 1.
			              scaleValue = new Scale(scale_factor[0] * weight, scale_factor[1] * weight, scale_factor[2] * weight);
		              } else {
			              // A one-component sequence supplies a uniform scale, for example 3
			              // becomes (3,3,3) before weighting.
			              scaleValue = new Scale(scale_factor[0] * weight, scale_factor[0] * weight, scale_factor[0] * weight);
		              }
		              
		              scaleUpdated = true;
		              break;
		          }
		
		          case 275: // translation
		          {
		        	  float [] translation = new float[]{0, 0, 0}; 
		              keySeq.evaluate(sequenceTime, translation);
		
		              translationValue = new Translation(translation[0] * weight, translation[1] * weight, translation[2] * weight);
		              translationUpdated = true;
		              break;
		          }
		
		          default:
		              break;
		      }
	      }
      }
      

      if(orientationUpdated)
      {
          // A weighted sum of quaternions is generally not unit length, so it is normalized before
          // it is used as the rotation.
          this.orientation = orientationValue.normalize();
      }
      
      if(scaleUpdated) {
          this.scale = scaleValue;
      }
      
      if(translationUpdated) {
          this.translation = translationValue;
      }
      
      // Always reports 0 as the validity time.
      return 0;
    }
    

    /** Resets translation, orientation and scale, and the extra transform, to identity. */
    public final void resetTransform()
    {
        // Translation and scale are written in place, but the orientation gets a new quaternion,
        // because copies may share the old one.
        setTranslation(0, 0, 0);
        orientation = new Quaternion();
        setScale(1, 1, 1);
        transform.setIdentity();
    }

    /**
     * Sets the scale factors of this node.
     * 
     * @param  xScale  an X scaling factor to be used.
     * @param  yScale  an Y scaling factor to be used.
     * @param  zScale  an Z scaling factor to be used.
     */
    public final void setScale(float xScale, float yScale, float zScale)
    {
        // There is no range check: zero or negative factors are stored as given.
        this.scale.x = xScale;
    	this.scale.y = yScale;
    	this.scale.z = zScale;
    }
    
    /**
     * Pre-multiplies this node's existing orientation by the rotation built
     * from the given values.
     */
    public final void rotateBy(float angle, float ax, float ay, float az)
    {
    	      
        tmpQuatA.setAxisAngle(angle, ax, ay, az);
        // The new rotation goes on the left, so it is applied after the existing orientation.
        orientation = tmpQuatA.multiply(orientation); 
    }
    
    
    /**
     * Retrieves the current translation.  
     * @param  xyz  an array of three floating point values to contain the copied translation vector from the source.
     */
    public final void getTranslation(float[]xyz)
    {
        if(xyz == null)
            throw new NullPointerException("Xyz is NULL.");
        
        // An array shorter than three throws ArrayIndexOutOfBoundsException, after the elements
        // that fit have been written.
        xyz[0] = translation.x;
        xyz[1] = translation.y;
        xyz[2] = translation.z;
    }

    
    /**
     * Sets the translation of this node in terms of the X, Y, and Z components.  
     * 
     * @param  xTranslate  a distance to translate in X.
     * @param  yTranslate  a distance to translate in Y.
     * @param  zTranslate  a distance to translate in Z.
     */
    public final void setTranslation(float xTranslate, float yTranslate, float zTranslate)
    {
    	this.translation.x = xTranslate;
    	this.translation.y = yTranslate;
    	this.translation.z = zTranslate;
    }
    

    /**
     * Replaces the orientation of this node with a quaternion built from the
     * given values.
     */
    public final void setOrientation(float angle, float ax, float ay, float az)
    {
    	// This throws only when the angle is nonzero and the axis is zero; an all-zero input
    	// passes.
    	if(angle!=0.0f && ax==0.0f && ay==0.0f && az==0.0f)
    		throw new IllegalArgumentException("Rotation axis is 0,0,0.");
    	
        // The orientation is replaced, not multiplied, so any earlier rotation is discarded.
        this.orientation = new Quaternion(angle, ax, ay, az);
    }
}
