package com.calvotor.mobile.framework.device;

import com.calvotor.mobile.framework.graphics.GameImage;

import java.io.IOException;
import java.io.InputStream;

public final class Image {
	
	  protected GameImage target = null;

	    /** Graphics context of a blank image, or null for a loaded
	     * image. */
	    private GraphicsContext context = null;

	    /** Whether this image was created blank with its own context. */
	    private boolean ready;

	    /** Unused; initialized to -1. */
	    private int currentFrame = -1;

	    public static final Image createBlank(final int width, final int height) {
	        final Image image = new Image();
	        image.target = GameImage.create(width, height);
	        // Only blank images own a GraphicsContext; loaded images keep it null.
	        image.context = GraphicsContext.create(image.target.getGraphics(), width, height);
	        image.ready = true;
	        return image;
	    }
	    public static final Image load(InputStream inputStream) {
	        Image image;
	        // A null stream returns null without trying to decode.
	        if (inputStream == null) {
	        	image = null;
	        } else {
	        	try {
	        		final GameImage nativeImage = GameImage.fromStream(inputStream);
	        		image = new Image();
	        		image.target = nativeImage;
	        	} catch (Exception e) {
	        		image = null;
	        	}
	        	
	        	try{
	        		inputStream.close();
	        	}catch(IOException e){
	        		e.printStackTrace();
	        	}
	        }
	        
	        return image;
	    }
	    private Image(){
	    
	    }
	    
	    
	    /** Returns the GraphicsContext of a blank image, or null for an
	     * image loaded from a stream. */
	    public final GraphicsContext getContext() {
	        return this.context;
	    }

	    /** Copies a rectangular region of pixels from this image
	     * into the target buffer. */
	    public final void copyPixels(final int[] pixels, final int stride, final int x,
	            final int y, final int width, final int height) {
	        // Arguments are passed to GameImage.readPixels in the same order.
	        this.target.readPixels(pixels, stride, x, y, width, height);
	    }

	    /** Returns the width of this image in pixels. */
	    public final int getWidth() {
	        return this.target.getWidth();
	    }

	    /** Returns the height of this image in pixels. */
	    public final int getHeight() {
	        return this.target.getHeight();
	    }

}
