package graphics3d;

import java.util.Vector;

public class Group extends Object3D
{
	int userID = 0;
	Object userObject = null;
	/**
	 * Holds animation tracks (see getAnimationTrack), and getReferences also returns them as child
	 * groups.
	 */
	Vector animationTracks = new Vector();
	
	
    /**
     * Retrieves the references from this <code>Group</code>.
     * 
     * @param references An array to populate with references or null to indicate only the size of the reference list is requested
     * @return Indicating the total size of the reference list
     */
    public int getReferences(Group[]references)
    {
    	int result = 0;

    	result = animationTracks.size();
		// With null only the count is returned; otherwise the array must hold at least
		// animationTracks.size() entries.
		if(references != null)
		{
			for(int i=0; i < animationTracks.size(); i++)
			{
				references[i] = (Group) animationTracks.elementAt(i);
			}
		}
		return result;
    }	
	
	
    public Group duplicate()
    {
        return copyInto(null);
    }
    
    public Group copyInto(Group p_grp)
    {
        Group t;
        if( p_grp == null)
            t = new Group();
        else
            t = p_grp;
        t.userID = this.userID;
        t.userObject = this.userObject;
        // The copy gets its own list of the same tracks, so adding a track changes one group only.
        t.animationTracks = new Vector(this.animationTracks);
        return t;
    }
    
    
    /** Adds an animation track to this group. */	 
    public final void addAnimationTrack(AnimationTrack trk)
    {
        if(trk==null)
            throw new NullPointerException("Animation track is Null.");
        this.insertAnimationTrack(trk, false);
    }

    
    public void insertAnimationTrack(AnimationTrack p_trk, boolean p_force)
    {
        // The base class accepts a track only when it is forced; subclasses decide which
        // properties force it.
        if(!p_force)
        {
            throw new IllegalArgumentException("AnimationTrack property is invalid, pro="+p_trk.property);
        }
        
        if(p_force)
        {
            animationTracks.add(p_trk);
        }
    }

    
	/* Does nothing here; subclasses apply their own render state. */
    public void render(RenderState ri)
    {
    }

    
    public int animate(int world_time)
    {
        int valid_until = 0;

        return valid_until;
    }
    
    
    /**
     * Search the reference tree and find the given user ID.  
     * <p>
     * The method searches through the reference tree by traversing the 
     * reference graph of this node and returning the first node that matches 
     * the given user ID, or null if none does.
     * </p>
     * @param id
     * @return 
     */
	public final Group findById(int id)
    {
        Group result = null;
        // Depth-first search: this group is checked first, then each reference in order, and the
        // first match wins.
        if(id == this.userID)
        {
            result = this;
        } 
        else 
        {     
            // The array is sized from a first counting pass, so subclasses must return the same
            // count on both passes.
            int group_count = this.getReferences(null);
            Group[] group_array = new Group[group_count];

            this.getReferences(group_array);
        
            for(int i=0; i<group_count; i++)
            {
                result = group_array[i].findById(id);
                if(result != null)
                    return result;
            }
        }
        return result;
    }

    
    
	/** Returns nth AnimationTrack in the list of references. */
	public final AnimationTrack getAnimationTrack(int index)
    {
        AnimationTrack result = null;
        // Valid indexes run from 0 to size minus 1; anything outside that range throws before the
        // cast.
        if( (index < 0) || (index >= animationTracks.size()) )
            throw new IndexOutOfBoundsException("Index is invalid, index="+index+", max="+animationTracks.size());
        result = (AnimationTrack)animationTracks.elementAt(index);
        return result;
    }
    
	/** Returns userID for this Group. */
	public final int getUserID()
	{
		return userID;
	}
	
	/**
	 * Sets userID for this Group, which findById() searches for.
	 * @param userID the new user ID
	 */
	public final void setUserID(int userID)
	{
		this.userID = userID;
	}
	
	/** Returns userObject for this Group. */
	public final Object getUserObject()
	{
		return userObject;
	}

}
