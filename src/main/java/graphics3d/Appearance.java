package graphics3d;

import android.opengl.GLES11;

public final class Appearance extends Group
{
    private int layer = 0;
    private Fog fog = null;
    private PolygonMode polygonMode = null;
    private CompositingMode compositingMode = null;
    private Texture2D[] textures = new Texture2D[16];
    private Material material = null;

    @Override
    public final int getReferences(Group[] references)
    {
        // Counting continues from the base count, so the array passed in must fit the animation
        // tracks plus the extra references. The order is polygonMode, compositingMode, material,
        // textures in slot order, then fog.
        int counter = super.getReferences(references);
        //calculating the references to allocate and to note
        
        if(polygonMode != null)
        {
            if(references != null)
            {
                references[counter] = polygonMode;
            }
            counter += 1;
        }
        
        if(compositingMode != null)
        {
            if(references != null)
            {
                references[counter] = compositingMode;
            }
            counter += 1;
        }
        
        if(material != null)
        {
            if(references != null)
            {
                references[counter] = material;
            }
            counter += 1;
        }
        
        for(int i = 0; i < 16; i++)
        {
            if(textures[i] != null)
            {
                if(references != null)
                {
                    references[counter] = textures[i];
                }
                counter += 1;
            }
        }
        
        if(fog != null)
        {
            if(references != null)
            {
                references[counter] = fog;
            }
            counter += 1;
        }
        
        return counter;
    }
    

    @Override
   	public final Group duplicate()
    {
    	return copyInto(null);
    }

    @Override
    public final Group copyInto(Group p_grp)
    {
        Appearance t = (Appearance)p_grp;
        if( t == null)
            t = new Appearance();
        super.copyInto(t);
        
        t.layer = this.layer;
        t.fog = this.fog; 
        t.polygonMode = this.polygonMode;
        t.compositingMode = this.compositingMode;
        // A fresh texture array is made so that later setTexture calls on either copy do not
        // affect the other; the textures themselves are still shared.
        t.textures = new Texture2D[16];
        for(int i=0; i<16; i++)
        	t.textures[i] = this.textures[i];
        t.material = this.material;
        
        return t;
    }
    
    public final void setLayer(int p_layer)
    {
        // The accepted range is -63 to 64 inclusive.
        if( (p_layer < -63) || (p_layer > 64) )
            throw new IndexOutOfBoundsException("invalid layer value: "+p_layer); //NOI18N
        this.layer = p_layer;
    }

    public final void setTexture(int index, Texture2D tex)
    {
        if( (index > 15) || (index < 0) )
            throw new IndexOutOfBoundsException("invalid index: "+index); //NOI18N
        
        this.textures[index] = tex;
    }

    public final void setMaterial(Material m)
    {

        this.material = m;
    }

    public final void setCompositingMode(CompositingMode c)
    {
        this.compositingMode = c;
    }

    public final void setPolygonMode(PolygonMode p)
    {
        this.polygonMode = p;
    }

    public final void setFog(Fog f)
    {
        this.fog = f;
    }
    
    @Override
    public final void render(RenderState ri)
    {
        // Only render pass 2 sets appearance state; all other passes return at once.
        if(ri.pass != 2)
        	return;
        int i;
        
        if( this.fog != null )
            this.fog.render(ri);
        else
        {
            // When no fog object is set, GL fog is disabled.
            GLES11.glDisable(GLES11.GL_FOG); 
        }
        
        
        if(material != null)
        	material.render(ri);
        else
        	Material.setDefaults();

        
        if(compositingMode != null)
        	compositingMode.render(ri);
        else
        	CompositingMode.setDefaults();


        if(polygonMode != null)
        {
            polygonMode.render(ri);
        }
        else
        {
            // These GL defaults stand in for a missing polygonMode: counter-clockwise front faces,
            // back-face culling, smooth shading and one-sided lighting.
            GLES11.glFrontFace(GLES11.GL_CCW);
            GLES11.glCullFace(GLES11.GL_BACK);
            GLES11.glEnable(GLES11.GL_CULL_FACE);
            GLES11.glShadeModel(GLES11.GL_SMOOTH);
            GLES11.glLightModelf(GLES11.GL_LIGHT_MODEL_TWO_SIDE, 0.0f);
            GLES11.glHint(GLES11.GL_PERSPECTIVE_CORRECTION_HINT, GLES11.GL_NICEST);
        }

        
        // Errors are checked before texture setup so a failure is tied to the state calls above.
        i = GLES11.glGetError();
        if(i !=0)
            throw new IllegalStateException("Appearance Render Error!, err="+i);

        // Texture setup runs with the texture matrix mode selected, and the modelview mode is
        // restored afterwards. Each unit the GL has without a texture here is turned off.
        GLES11.glMatrixMode(GLES11.GL_TEXTURE);        
        GLES11.glEnable(GLES11.GL_TEXTURE_2D);
        int[] units = new int[1];
        GLES11.glGetIntegerv(GLES11.GL_MAX_TEXTURE_UNITS, units, 0);
        
        for(i=0; i<textures.length; i++)
        {
            if(textures[i] != null)
            {
            	//update
            	GLES11.glActiveTexture(GLES11.GL_TEXTURE0+i);
                GLES11.glEnable(GLES11.GL_TEXTURE_2D);
                // the texture multiplies its own transform onto the unit's matrix
                GLES11.glLoadIdentity();
            	textures[i].render(ri);
            }
            else if(i < units[0])
            {
            	GLES11.glActiveTexture(GLES11.GL_TEXTURE0+i);
            	GLES11.glDisable(GLES11.GL_TEXTURE_2D);
                    
            	//default values 
                GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
            }
        }
        
        GLES11.glMatrixMode(GLES11.GL_MODELVIEW);

        i = GLES11.glGetError();
        if(i !=0)
            throw new IllegalStateException("Appearance Render Error!, err="+i);
    }
    

    /** Returns the sort key used to determin rendering order between
     *  adjacent objects with the same layer value; this value is constructed
     *  by shifting the layer value left by one bit (*2) and then adding one
     *  if a compositing mode is set whose blending value is not 68.
     * 
     * @return the sort key
     */
    public final int getSortKey()
    {
        // Example: layer 3 gives 6; if compositingMode is set and its blending is not 68, the key
        // is 7, so those objects sort after same-layer ones.
        int key = this.layer;
        key *= 2;
        if(this.compositingMode != null)
        {
            int blending = this.compositingMode.blendMode;
            if(blending != 68)
                key++;
        }
        return key;
    }
    
    @Override
    public final int animate(int world_time)
    {
        int valid_until = super.animate(world_time);
        if(polygonMode != null)
            polygonMode.animate(world_time);
        if(compositingMode != null)
            compositingMode.animate(world_time);
        for(int i=0; i<textures.length; i++)
        {
            if(textures[i]!=null)
              textures[i].animate(world_time);
        }
        if(material != null)
            material.animate(world_time);
        if(fog != null)
            fog.animate(world_time);
        
        return valid_until;
    }
    

    
    /** Used to Get the polygon mode. */    
    public final PolygonMode getPolygonMode()
    {
        return polygonMode;
    }

    /** Used to Get the first texture. */    
    public final Texture2D getTexture()
    {
        return textures[0];
    }
}
