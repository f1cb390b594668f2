/*
 * Plays and draws a sprite cut from one image: either the whole image (when frameData is null) or
 * tiles of it described by FrameData, optionally stepping through timed frame sequences.
 * setAnimation and advance change frameIndex and tileIndex, then refresh the bounds, the
 * anchor-placed collision rectangle and the flip bits in that order, and draw reads those cached
 * values. A sequenceIndex of -1 means a single tile is shown, with frameIndex used as the tile
 * index. drawFlags bits mirror horizontally (2) and vertically (1), reverse playback (4) and hide
 * the sprite (8).
 */
package app.board;

import com.calvotor.mobile.framework.device.Image;

public final class Animation
{
    private FrameData frameData;
    private Image image;
    /**
     * Time base that advance subtracts from the time it is given; setAnimation resets it to 0.
     */
    private int startTime;
    private int x;
    private int y;
    private int frameDuration;
    /**
     * Last time passed to advance; setAnimation replays it so a new sequence starts at the frame
     * matching that time.
     */
    private int elapsedTime;
    /**
     * -1 means no sequence; otherwise it indexes FrameData's per-sequence arrays.
     */
    private int sequenceIndex;
    /**
     * Frame within the sequence, or the tile itself when sequenceIndex is -1.
     */
    private int frameIndex;
    private int tileIndex;
    /**
     * Bit 31 is set for a horizontal flip and bit 30 for a vertical one; 0 selects the unflipped
     * draw calls.
     */
    private int flipFlags;
    private int drawFlags;
    /**
     * Scratch rectangle rebuilt on every draw so collisionRect is never altered by drawing.
     */
    private Rect screenRect;
    /**
     * Overall sprite extent, read by getWidth and getHeight.
     */
    private Rect bounds;
    /**
     * Current tile placed with its anchor at (x, y); draw starts from a copy of it.
     */
    private Rect collisionRect;

    public Animation(Image image, FrameData frameData)
    {
    	screenRect = new Rect();
        bounds = new Rect();
        collisionRect = new Rect();
        this.image = image;
        this.frameData = frameData;
        // Starting with no sequence makes the first layout use tile 0, since frameIndex and
        // tileIndex default to 0.
        this.sequenceIndex = -1;
        this.updateBounds();
        this.updateCollisionRect();
        this.updateFlags();
    }

    /**
     * Places the current tile so its anchor lands on (px, py). The anchor's offset from the tile's
     * left and top edges is mirrored by the frame flags (bit 2 horizontal, bit 1 vertical),
     * shifted by the frame's own offset, then mirrored again by drawFlags. Example: anchorX 10,
     * tileX 2 and width 16 give an offset of 8; with drawFlags bit 2 set it becomes 16-1-8 = 7, so
     * rect.x = px - 7.
     */
    private void layoutRect(Rect rect, int px, int py)
    {
        if(this.frameData == null)
        {
            rect.set(px,py,this.image.getWidth(),this.image.getHeight());
            return;
        }
        else
        {
        	int offsetX = this.frameData.anchorX[this.tileIndex] - this.frameData.tileX[this.tileIndex];
            int offsetY = this.frameData.anchorY[this.tileIndex] - this.frameData.tileY[this.tileIndex];
            short spriteWidth = this.frameData.tileWidth[this.tileIndex];
            short spriteHeight = this.frameData.tileHeight[this.tileIndex];
            
            if(this.sequenceIndex != -1)
            {
            	int frameFlags = this.frameData.frameFlags[this.sequenceIndex][this.frameIndex];
            	
            	if((frameFlags & 2) != 0) {
                    offsetX = spriteWidth - 1 - offsetX;
                }
                if((frameFlags & 1) != 0)
                {
                	offsetY = spriteHeight - 1 - offsetY;
                }
                
                // The per-frame offset is applied after the frame flip but before the drawFlags
                // flip, so reordering these steps moves flipped frames.
                offsetX -= this.frameData.frameOffsetX[this.sequenceIndex][this.frameIndex];
                offsetY -= this.frameData.frameOffsetY[this.sequenceIndex][this.frameIndex];
            }
            
            int flags = this.drawFlags;
            
            if((flags & 2) != 0)
            {
            	offsetX = spriteWidth - 1 - offsetX;
            }
            
            if((this.drawFlags & 1) != 0)
            {
            	offsetY = spriteHeight - 1 - offsetY;
            }
            
            rect.set(px - offsetX, py - offsetY, spriteWidth, spriteHeight);
            return;
        }
    }


    /**
     * Works like layoutRect but for the whole sprite extent. With a sequence it uses the
     * sequence's anchor and size; otherwise it uses the tile's anchor with its bounds size. Only
     * drawFlags mirror the result; frame flags do not.
     */
    private void updateBounds()
    {
        Rect rect = this.bounds;
        int px = this.x;
        int py = this.y;
        int offsetX;
        int offsetY;
        int spriteWidth;
        int spriteHeight;
        
        if(this.frameData == null)
        {
            rect.set(px, py, this.image.getWidth(), this.image.getHeight());
            return;
        }
        else
        {
        	if (this.sequenceIndex == -1) {
                offsetX = this.frameData.anchorX[this.tileIndex];
                offsetY = this.frameData.anchorY[this.tileIndex];
                spriteWidth = this.frameData.boundsWidth[this.tileIndex];
                spriteHeight = this.frameData.boundsHeight[this.tileIndex];
            } else {
                offsetX = this.frameData.seqAnchorX[this.sequenceIndex];
                offsetY = this.frameData.seqAnchorY[this.sequenceIndex];
                spriteWidth = this.frameData.seqWidth[this.sequenceIndex];
                spriteHeight = this.frameData.seqHeight[this.sequenceIndex];
            }
        	
	        int flags = this.drawFlags;
	        
	        if((flags & 2) != 0) {
	        	offsetX = spriteWidth - 1 - offsetX;
	        }
	        if((this.drawFlags & 1) != 0) {
	        	offsetY = spriteHeight - 1 - offsetY;
	        }
	        rect.set(px - offsetX, py - offsetY, spriteWidth, spriteHeight);
            return;
        }
    }

    private void updateCollisionRect()
    {
      layoutRect(this.collisionRect, this.x, this.y);
    }
    
    /**
     * Must run after frameIndex changes and before updateBounds and updateCollisionRect, because
     * both read tileIndex.
     */
    private void updateFrame() {
        if (this.sequenceIndex == -1)
          this.tileIndex = this.frameIndex;
        else
          this.tileIndex = this.frameData.frameTiles[this.sequenceIndex][this.frameIndex];
      }
    
    /**
     * Without a sequence, only drawFlags count. With one, each axis flips when exactly one of
     * drawFlags and the frame's flags has that axis bit, so two flips cancel. Example: drawFlags 2
     * with frame flags 2 gives no horizontal flip.
     */
    private void updateFlags()
    {
        this.flipFlags = 0;
        if((this.frameData == null) || (this.sequenceIndex == -1))
        {
            if((this.drawFlags & 2) != 0) {
                this.flipFlags = (0x80000000 | this.flipFlags);
            }
            if((this.drawFlags & 1) != 0)
            {
                this.flipFlags = (0x40000000 | this.flipFlags);
                return;
            }
        }
        else
        {
        	byte frameFlags = this.frameData.frameFlags[this.sequenceIndex][this.frameIndex];
        	
        	if(((1 & this.drawFlags >> 1) ^ (frameFlags & 2) >> 1) != 0)
        	{
        		this.flipFlags = (1 << 31 | this.flipFlags);
        	}
                                                                                                    
        	if(((frameFlags & 1) ^ (this.drawFlags & 1)) != 0) {
                this.flipFlags |= (1 << 30);
            }
        }
    }

    /**
     * Width of the overall bounds from updateBounds, not of the current tile.
     */
    public final int getWidth()
    {
        return this.bounds.width;
    }

    /**
     * Sequence numbers out of range fall back to -1. frameData must be non-null, since
     * sequenceCount is read first.
     */
    public final void setAnimation(int sequence)
    {
    	
    	int divisor;
    	
        if(sequence < 0 || sequence >= this.frameData.sequenceCount) {
        	sequence = -1;
        }
        
        if(sequence == -1)
        {
        	this.sequenceIndex = sequence;
            // Keeps the tile that was on screen: its tile index becomes the static frame index.
            this.frameIndex = this.tileIndex;
            this.startTime = 0;
            this.frameDuration = 0;
            this.updateBounds();
            this.updateCollisionRect();
            this.updateFlags();
            return;
        }
        else
        {
            this.frameIndex = 0;
            this.startTime = 0;
            divisor = this.frameData.speedFlags[sequence];
        	// Sequence length in ms is frames * 1000 / frames-per-second, where frames-per-second
        	// is the low six speed bits; for example, 8 frames at 16 gives 500. Those bits must be
        	// non-zero, or the division throws ArithmeticException.
        	this.frameDuration = 0 + this.frameData.frameCounts[sequence] * 1000 / (divisor & 0x3F);
        	this.sequenceIndex = sequence;
            // Replays the last time seen by advance against startTime 0, so the new sequence
            // starts at the matching frame; the updates below run even if advance already ran
            // them.
            this.advance(this.elapsedTime);
            this.updateFrame();
            this.updateBounds();
            this.updateCollisionRect();
            this.updateFlags();
        	return;
        }
    }

    /**
     * Draws at (px, py), reusing the cached collision rectangle when (px, py) matches the stored
     * position and laying it out again otherwise. Returns false when the sprite is hidden by
     * drawFlags bit 8 or the current frame's bit 4; otherwise it returns the painter's result.
     */
    public final boolean draw(ClipPainter painter, int px, int py)
    {
        boolean drawn;
        if ((this.drawFlags & 0x8) != 0) drawn = false;
        else {
        this.screenRect.copyFrom(this.collisionRect);
        if ((px != this.x) || (py != this.y)) {
          layoutRect(this.screenRect, px, py);
        }
        if (this.frameData == null)
        {
          if (this.flipFlags == 0)
            drawn = painter.drawImage(this.image, this.screenRect.x, this.screenRect.y);
          else
            drawn = painter.drawImageFlipped(this.image, this.screenRect.x, this.screenRect.y, this.flipFlags);
        }
        else
        {
          if ((this.sequenceIndex != -1) && ((this.frameData.frameFlags[this.sequenceIndex][this.frameIndex] & 0x4) != 0)) drawn = false;
          else	
          {
          if (this.sequenceIndex != -1) {
            // The sequence anchor is subtracted here on top of the placement that layoutRect
            // already made.
            this.screenRect.x -= this.frameData.seqAnchorX[this.sequenceIndex];
            this.screenRect.y -= this.frameData.seqAnchorY[this.sequenceIndex];
          }
          // srcX and srcY give the tile's position inside the image; a non-zero flipFlags selects
          // the flipped call.
          if (this.flipFlags == 0)
            drawn = painter.drawImageClipped(this.image, this.screenRect.x, this.screenRect.y, this.screenRect.width, this.screenRect.height, this.frameData.srcX[this.tileIndex], this.frameData.srcY[this.tileIndex]);
          else
        	  drawn = painter.drawImageClippedFlipped(this.image, this.screenRect.x, this.screenRect.y, this.screenRect.width, this.screenRect.height, this.frameData.srcX[this.tileIndex], this.frameData.srcY[this.tileIndex], this.flipFlags);
	        }
          }
        }
        return drawn;
      }

    public final int getHeight()
    {
      return this.bounds.height;
    }
    
    /**
     * Maps an absolute time to a frame. Frames elapsed = (time - startTime) * fps / 1000, with fps
     * the low six speed bits; for example, 750 ms at 8 gives 6. Returns true only when the frame
     * changed, after refreshing the tile, bounds, collision rectangle and flips. Without a
     * sequence it returns false and does not record the time.
     */
    public final boolean advance(int time) {
    	
        if(this.sequenceIndex == -1) {
        	return false;
        }
        else
        {
        	int frameIdx = this.frameIndex;
        	int ms = time - this.startTime;
            this.elapsedTime = time;

            int speedFlags = this.frameData.speedFlags[this.sequenceIndex];
            
            int frameOffset = (ms * (speedFlags & 0x3F)) / 1000;
            int nextIndex;
            
            // Reverse playback counts down from the last frame: count - offset - 1.
            if((this.drawFlags & 0x4) != 0) {
            	frameOffset = this.frameData.frameCounts[this.sequenceIndex] - frameOffset - 1;
            }
            
            // Bit 0x40 loops with a modulo, and a reversed offset below zero wraps from the end.
            // Example: 4 frames and offset -2 give 4 + (-1 % 4) - 1 = 2.
            if((speedFlags & 0x40) != 0)
            {
            	byte length = this.frameData.frameCounts[this.sequenceIndex];
            	if(frameOffset < 0)
                {
            		frameOffset += 1;
            		nextIndex = length + frameOffset % length - 1;
                    this.frameIndex = nextIndex;
                }
            	else
                {
                	this.frameIndex = frameOffset % length;
                }
            }
            else if(frameOffset < 0)
            {
            	this.frameIndex = 0;
            }
            else if(frameOffset >= this.frameData.frameCounts[this.sequenceIndex])
            {
            	this.frameIndex = this.frameData.frameCounts[this.sequenceIndex] - 1;
            }
            else
            {
            	this.frameIndex = frameOffset;
            }

            if(frameIdx != this.frameIndex)
            {
	            this.updateFrame();
	            this.updateBounds();
	            this.updateCollisionRect();
	            this.updateFlags();
	            return true;
            }
            else
            {
            	return false;
            }
        }
    }
}
