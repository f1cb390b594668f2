/*
 * Holds a fixed number of keyframes, each a time and a vector of numComponents floats, and
 * evaluates them at a time point with one of five interpolation codes. The constructor checks the
 * counts and the code, then fills the list with zero-time, zero-valued keyframes. duration and
 * repeatMode are package fields that start at 0, so evaluate rejects the sequence until a positive
 * duration is set. evaluate wraps or clamps the time, finds the bracketing pair of keyframes and
 * hands a fraction to the static Keyframe interpolators.
 */
package graphics3d;

import java.util.Vector;

public final class KeyframeSequence extends Group
{
    int repeatMode;
    int duration;
    int numKeyframes;
    int numComponents;
    private int interpolation;
    int firstKeyframe;
    int lastKeyframe;
    Vector keyframes;
    
    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation)
    {
        if((numKeyframes <= 0))
            throw new IllegalArgumentException("numKeyframes < 1 ");
    
        if((numComponents <= 0))
            throw new IllegalArgumentException("numComponents < 1 ");
            
        // 176 LINEAR, 177 SLERP, 178 SPLINE, 179 SQUAD, 180 STEP
        if((interpolation != 180) && (interpolation != 177) &&
           (interpolation != 176) && (interpolation != 178) &&
           (interpolation != 179) )
            throw new IllegalArgumentException("interpolation is not one of LINEAR, SLERP, SPLINE, SQUAD, STEP "); //NOI18N       
    
        this.numKeyframes  = numKeyframes;
        this.numComponents = numComponents;
        this.interpolation = interpolation;
        
        // The valid range starts as the whole list, from index 0 to numKeyframes - 1.
        this.firstKeyframe = 0;
        this.lastKeyframe  = this.numKeyframes - 1;
        
        keyframes = new Vector();
        for(int i=0; i<this.numKeyframes; i++)
        {
            float[] values = new float[this.numComponents];
            keyframes.add(new Keyframe(0, values));
        }
    }

    @Override
    public final Group duplicate()
    {
    	return copyInto(null);
    }

    @Override
    public final Group copyInto(Group p_grp)
    {
        // A given target must be a KeyframeSequence with at least as many keyframes and components
        // as this one, because times and values are copied index by index; a new target is built
        // with the same counts and interpolation.
        KeyframeSequence t = (KeyframeSequence)p_grp;
        if( t == null)
            t = new KeyframeSequence(this.numKeyframes, this.numComponents, this.interpolation);
        super.copyInto(t);
        
        t.repeatMode         = this.repeatMode;
        t.duration           = this.duration;
        t.firstKeyframe      = this.firstKeyframe;
        t.lastKeyframe       = this.lastKeyframe;
        
        for(int i=0; i<this.numKeyframes; i++)
        {
			((Keyframe) t.keyframes.elementAt(i)).time = ((Keyframe) this.keyframes.elementAt(i)).time;
			System.arraycopy(((Keyframe) this.keyframes.elementAt(i)).values, 0, ((Keyframe) t.keyframes.elementAt(i)).values, 0, this.numComponents);
        }
        
        return t;
    } 
    
    /* Evaluates the sequence at the given time.
     * If repeat mode is REPEAT, the time will actually be the remainder after dividing time by the duration of the sequence.
     * Outside the valid range the value at the upper or lower limit of the valid range is used.
     * 
     * @param time  An input time point is float
     * @param value  The computed value is returned in this array.
     */
    public final void evaluate(float time, float[] value)
    {
        if(value == null)
            throw new NullPointerException("Value is NULL.");
    
        if(!(firstKeyframe <= lastKeyframe))
            throw new IllegalArgumentException("Sorry, valid_range.(first > last) is not yet implemented, first="+firstKeyframe+", last="+lastKeyframe);
        if(!(duration > 0))
            throw new IllegalArgumentException("Duraion is invalid, duration="+duration);
        
    
        int first = firstKeyframe;
        int last  = lastKeyframe;
        float t = time;
        // Example: duration 1000 and time 2500 give 500. Float % keeps the sign, so a negative
        // time stays negative here.
        if(repeatMode == 193) // REPEAT
        {
            t = t % duration;
        }                    
            
        // Times at or before the first keyframe, or at or after the last one, copy that keyframe's
        // values unchanged.
        if( t <= ((Keyframe) keyframes.elementAt(first)).time )
        {
            for(int i=0; i<numComponents; i++)
                value[i] = ((Keyframe) keyframes.elementAt(first)).values[i];
    
            return;
        }
    
        if( t >= ((Keyframe) keyframes.elementAt(last)).time )
        {
            for(int i=0; i<numComponents; i++)
                value[i] = ((Keyframe) keyframes.elementAt(last)).values[i];
    
            return;
        }
            
        int prev = -1;
        int next = -1;
        // Past the two clamps, t lies strictly between the first and last times, so this scan
        // always stops at some i after first; prev is then at least first and next at most last.
        for(int i=first; i<=last; i++)
        {
            if(((Keyframe) keyframes.elementAt(i)).time > t)
            {
                prev = i-1;
                next = i;
                break;
            }
        }
    
        // prev's time is at most t and next's time is above t, so the divisor is positive and s
        // lies in [0, 1). Example: times 100 and 300 with t 150 give s = 0.25.
        float s = (t - ((Keyframe) keyframes.elementAt(prev)).time)/(((Keyframe) keyframes.elementAt(next)).time - ((Keyframe) keyframes.elementAt(prev)).time);
    
        // outer neighbours used by SPLINE and SQUAD; at the ends of the
        // range (REPEAT or CLAMP) a keyframe without values stands in
        Keyframe prevKey, currKey, nextKey, nextNextKey;
        {
        	// For repeat modes 193 and 192, a neighbour beyond the valid range is replaced by a
        	// keyframe with time -1 and null values instead of being read from the list.
        	if( (prev == first) && (repeatMode==193) )	prevKey = new Keyframe(-1, null);
        	else if( (prev == first) && (repeatMode==192) )	prevKey = new Keyframe(-1, null);
        	else															prevKey = ((Keyframe) keyframes.elementAt(prev - 1));
            currKey = ((Keyframe) keyframes.elementAt(prev));
            nextKey = ((Keyframe) keyframes.elementAt(next));
        	if( ((next == last) && (repeatMode==193)) )	nextNextKey = new Keyframe(-1, null);
        	else if((next == last) && (repeatMode==192) )	nextNextKey = new Keyframe(-1, null);
        	else																nextNextKey = ((Keyframe) keyframes.elementAt(next + 1));
        }
        
        // LINEAR, SLERP and STEP use only the bracketing pair; SPLINE and SQUAD also take the
        // outer neighbours.
        switch(interpolation)
        {
            case 176: // LINEAR
            {
                Keyframe.linear(s, currKey, nextKey, numComponents, value);
                return;
            }

            case 177: // SLERP
            {
                Keyframe.slerp(s, currKey, nextKey, numComponents, value);
                return;
            }

            case 178: // SPLINE
            {
                Keyframe.spline(s, prevKey, currKey, nextKey, nextNextKey, numComponents, value);
                return;
            }

            case 179: // SQUAD
            {
                Keyframe.squad(s, prevKey, currKey, nextKey, nextNextKey, numComponents, value);
                return;
            }
            
            case 180: // STEP
            {
                Keyframe.step(s, currKey, nextKey, numComponents, value);
                return;
            }

            default:
            {
                throw new IllegalStateException("Interpolation type is unknown, type="+interpolation);
            }
        }
    }  

    /** Get the duration of this KeyframeSequence. */
    public final int getDuration()
    {
    	return duration;
    }
}
