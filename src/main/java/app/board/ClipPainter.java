/*
 * Wraps a device GraphicsContext with a clip rectangle kept in software, a translation offset and
 * a cached drawing color. Each image and region draw shifts its coordinates by the summed offset
 * when one is set. It then intersects the target area with the current clip in a shared scratch
 * rectangle, and returns false without drawing when that test fails. The clip starts at the screen
 * bounds and can be replaced, narrowed, or saved and restored on a 16-slot stack. Every
 * clip-changing path except pushClip and resetClip also passes the new clip to the canvas.
 */
package app.board;

public final class ClipPainter {
    public com.calvotor.mobile.framework.device.GraphicsContext canvas;
    /**
     * Last color sent through setColor, so repeated requests for the same value skip the canvas
     * call. The text methods call canvas.setColor directly and leave this out of step, which
     * refreshColor corrects.
     */
    private int color;
    private int screenX;
    private int screenY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Summed translation from translate; added to incoming coordinates only while offsetActive is
     * true.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Count of saved clips in clipStack. pushClip and popClip must nest, and at most 16 may be
     * outstanding because the slots are allocated once and never grown.
     */
    private int clipDepth;
    private boolean offsetActive;
    /**
     * Current clip used for every intersection test; it starts at the screen rectangle.
     */
    private Rect clip;
    /**
     * Scratch rectangle shared by the draw methods and setRect, so each call overwrites what the
     * previous one left there.
     */
    private Rect tempRect;
    private Rect[] clipStack;
    
    public ClipPainter(com.calvotor.mobile.framework.device.GraphicsContext canvas) {
        this.clip = new Rect();
        this.tempRect = new Rect();
        this.clipStack = new Rect[16];
        this.canvas = canvas;
        this.color = canvas.getColor();
        // Screen bounds come from static GraphicsContext queries, with the right and bottom values
        // stored as width and height from the margin origin.
        final int width = com.calvotor.mobile.framework.device.GraphicsContext.getRight();
        final int height = com.calvotor.mobile.framework.device.GraphicsContext.getBottom();
        this.screenX = com.calvotor.mobile.framework.device.GraphicsContext.getLeftMargin();
        this.screenY = com.calvotor.mobile.framework.device.GraphicsContext.getTopMargin();
        this.screenWidth = width;
        this.screenHeight = height;
        this.clip.set(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
        // Stack slots are created up front so pushClip only copies into an existing Rect.
        for (int i = 0; i < 16; ++i) {
            this.clipStack[i] = new Rect();
        }
        this.canvas.setFontId(-1);
    }
    
    private void setColor(final int color) {
        if (this.color != color) {
            this.canvas.setColor(color);
            this.color = color;
        }
    }
    
    /**
     * Outlines an area in a fixed color and returns whether it overlaps the clip. The outline is
     * drawn before that test, with width and height passed one less than the area's. With a null
     * rect it uses the clipped screen area and first takes one more off the height.
     */
    private boolean drawClipped(final Rect rect2) {
        if (rect2 != null) {
            if (this.offsetActive) {
                this.tempRect.set(rect2.x + this.offsetX, rect2.y + this.offsetY, rect2.width, rect2.height);
            }
            else {
                this.tempRect.set(rect2.x, rect2.y, rect2.width, rect2.height);
            }
        }
        else {
            this.tempRect.set(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
            this.tempRect.intersect(this.clip);
            --this.tempRect.height;
        }
        this.setColor(-6291456);
        this.canvas.drawRect(this.tempRect.x, this.tempRect.y, this.tempRect.width - 1, this.tempRect.height - 1);
        return this.tempRect.intersect(this.clip);
    }
    
    /**
     * Copies the current clip onto the stack; the canvas clip is left as it is. Pair each call
     * with popClip.
     */
    public final void pushClip() {
        this.clipStack[this.clipDepth++].copyFrom(this.clip);
    }
    
    /**
     * Offsets add up, so translate(5, 0) twice shifts later draws by 10, and translate(-10, 0)
     * undoes both. offsetActive turns false again once the sum is back to zero.
     */
    public final void translate(final int n, final int n2) {
        this.offsetX += n;
        this.offsetY += n2;
        this.offsetActive = (this.offsetX != 0 || this.offsetY != 0);
    }
    
    /**
     * Sets the clip to the screen intersected with the given bounds, passing them through
     * tempRect.
     */
    public final void setRect(final int n, final int n2, final int n3, final int n4) {
        this.tempRect.set(n, n2, n3, n4);
        this.applyClip(this.tempRect);
    }
    
    /**
     * Sets the canvas color directly, bypassing the color cache.
     */
    public final void drawRedText(final String s, int n, int n2) {
        if (this.offsetActive) {
            n += this.offsetX;
            n2 += this.offsetY;
        }
        this.canvas.setColor(16711680);
        this.canvas.drawString(s, n, n2, 3);
    }
    
    public final void drawText(final String s, final int n, int n2, int n3) {
        if (this.offsetActive) {
            n2 += this.offsetX;
            n3 += this.offsetY;
        }
        this.canvas.setColor(0);
        this.canvas.drawStringPrefix(s, n, n2, n3);
    }
    
    /**
     * Fills the area (the whole screen when null) with color value -1, then outlines it through
     * drawClipped. The outline is drawn only if the fill passed the clip test, and the return
     * value reports that.
     */
    public final boolean drawRegion(final Rect rect2) {
        if (rect2 == null) {
            this.tempRect.set(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
            if (this.fillRegion(this.tempRect, -1)) {
                this.drawClipped(this.tempRect);
                return true;
            }
        }
        else if (this.fillRegion(rect2, -1)) {
            this.drawClipped(rect2);
            return true;
        }
        return false;
    }
    
    /**
     * Fills the offset area, or the screen when rect2 is null, in color n after the clip test;
     * returns false and draws nothing when the test fails.
     */
    public final boolean fillRegion(final Rect rect2, final int n) {
        if (rect2 != null) {
            if (this.offsetActive) {
                this.tempRect.set(rect2.x + this.offsetX, rect2.y + this.offsetY, rect2.width, rect2.height);
            }
            else {
                this.tempRect.set(rect2.x, rect2.y, rect2.width, rect2.height);
            }
        }
        else {
            this.tempRect.set(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
        }
        if (!this.tempRect.intersect(this.clip)) {
            return false;
        }
        this.setColor(n);
        this.canvas.fillRect(this.tempRect.x, this.tempRect.y, this.tempRect.width, this.tempRect.height);
        return true;
    }
    
    public final boolean drawImage(final com.calvotor.mobile.framework.device.Image image, int n, int n2) {
        if (this.offsetActive) {
            n += this.offsetX;
            n2 += this.offsetY;
        }
        // The source offset is how far the clip moved the area's corner. An image placed at x 10
        // whose area starts at x 25 after clipping is drawn from source x 15.
        this.tempRect.set(n, n2, image.getWidth(), image.getHeight());
        if (!this.tempRect.intersect(this.clip)) {
            return false;
        }
        this.canvas.drawImageRegion(image, this.tempRect.x - n, this.tempRect.y - n2, this.tempRect.width, this.tempRect.height, 0, this.tempRect.x, this.tempRect.y, 20);
        return true;
    }
    
    public final boolean drawImageFlipped(final com.calvotor.mobile.framework.device.Image image, int n, int n2, final int n3) {
        if (this.offsetActive) {
            n += this.offsetX;
            n2 += this.offsetY;
        }
        this.tempRect.set(n, n2, image.getWidth(), image.getHeight());
        if (!this.tempRect.intersect(this.clip)) {
            return false;
        }
        // the two high bits of the flags select the mirroring transform
        int n4;
        if ((n3 & Integer.MIN_VALUE) != 0x0) {
            if ((n3 & 0x40000000) != 0x0) {
                n4 = 3;
            }
            else {
                n4 = 2;
            }
        }
        else if ((n3 & 0x40000000) != 0x0) {
            n4 = 1;
        }
        else {
            n4 = 0;
        }
        this.canvas.drawImageRegion(image, this.tempRect.x - n, this.tempRect.y - n2, this.tempRect.width, this.tempRect.height, n4, this.tempRect.x, this.tempRect.y, 20);
        return true;
    }
    
    public final boolean drawImageClipped(final com.calvotor.mobile.framework.device.Image image, int n, int n2, final int n3, final int n4, final int srcX, final int srcY) {
        if (this.offsetActive) {
            n += this.offsetX;
            n2 += this.offsetY;
        }
        // The drawn size is capped to what is left of the image past the source corner. For
        // example, with an image 100 wide, srcX 80 and n3 30, only 20 columns are drawn.
        final int maxWidth = image.getWidth() - srcX;
        final int width = n3 <= maxWidth ? n3 : maxWidth;
        final int maxHeight = image.getHeight() - srcY;
        final int height = n4 <= maxHeight ? n4 : maxHeight;
        this.tempRect.set(n, n2, width, height);
        if (!this.tempRect.intersect(this.clip)) {
            return false;
        }
        this.canvas.drawImageRegion(image, this.tempRect.x + srcX - n, this.tempRect.y + srcY - n2, this.tempRect.width, this.tempRect.height, 0, this.tempRect.x, this.tempRect.y, 20);
        return true;
    }
    
    public final boolean drawImageClippedFlipped(final com.calvotor.mobile.framework.device.Image image, int n, int n2, final int n3, final int n4, final int srcX, final int srcY, final int flags) {
        if (this.offsetActive) {
            n += this.offsetX;
            n2 += this.offsetY;
        }
        int width = image.getWidth() - srcX;
        if (n3 <= width) {
            width = n3;
        }
        int height = image.getHeight() - srcY;
        if (n4 <= height) {
            height = n4;
        }
        this.tempRect.set(n, n2, width, height);
        if (!this.tempRect.intersect(this.clip)) {
            return false;
        }
        // mirrored axes take their source offset from the far edge of the region
        int transform;
        int srcLeft;
        int srcTop;
        // When an axis is mirrored, the source offset is measured from the far edge. Take n 0,
        // srcX 0, width 40 and a clip that moves the left edge to 10, leaving 30. Mirrored,
        // srcLeft is 0 - 10 - 30 + 40 = 0; unmirrored, it is 10.
        if ((flags & Integer.MIN_VALUE) != 0x0) {
            if ((flags & 0x40000000) != 0x0) {
                srcLeft = n + (srcX - this.tempRect.x - this.tempRect.width) + width;
                srcTop = n2 + (srcY - this.tempRect.y - this.tempRect.height) + height;
                transform = 3;
            }
            else {
                srcLeft = n + (srcX - this.tempRect.x - this.tempRect.width) + width;
                srcTop = this.tempRect.y + srcY - n2;
                transform = 2;
            }
        }
        else if ((flags & 0x40000000) != 0x0) {
            srcLeft = this.tempRect.x + srcX - n;
            srcTop = n2 + (srcY - this.tempRect.y - this.tempRect.height) + height;
            transform = 1;
        }
        else {
            srcLeft = this.tempRect.x + srcX - n;
            srcTop = this.tempRect.y + srcY - n2;
            transform = 0;
        }
        this.canvas.drawImageRegion(image, srcLeft, srcTop, this.tempRect.width, this.tempRect.height, transform, this.tempRect.x, this.tempRect.y, 20);
        return true;
    }
    
    /**
     * Restores the most recently pushed clip and hands it to the canvas. A call with no
     * outstanding pushClip reads below index 0 of the stack.
     */
    public final void popClip() {
        this.clip.copyFrom(this.clipStack[--this.clipDepth]);
        this.canvas.setClip(this.clip.x, this.clip.y, this.clip.width, this.clip.height);
    }
    
    public final void drawTextRightAligned(final String s, int n, int n2) {
        if (this.offsetActive) {
            n = this.offsetX + 632;
            n2 += this.offsetY;
        }
        this.canvas.setColor(0);
        this.canvas.drawString(s, n, n2, 24);
    }
    
    /**
     * Draws four one-pixel shifted copies in color 0 behind the text when n3 is 16776960, and two
     * shifted copies in 16777215 when n3 is 1, then draws the text itself on top.
     */
    public final void drawOutlinedText(final String s, int n, int n2, final int n3) {
        if (this.offsetActive) {
            n += this.offsetX;
            n2 += this.offsetY;
        }
        if (n3 == 16776960) {
            this.canvas.setColor(0);
            this.canvas.drawString(s, n - 1, n2, 20);
            this.canvas.drawString(s, n + 1, n2, 20);
            this.canvas.drawString(s, n, n2 - 1, 20);
            this.canvas.drawString(s, n, n2 + 1, 20);
        }
        if (n3 == 1) {
            this.canvas.setColor(16777215);
            this.canvas.drawString(s, n + 1, n2, 20);
            this.canvas.drawString(s, n, n2 + 1, 20);
        }
        int n4;
        // The == test compares references, so the override color applies only when s is the very
        // String object returned by Engine.getString(18).
        if (s == Engine.getString(18)) {
            n4 = 16711680;
        }
        else {
            n4 = n3;
        }
        this.canvas.setColor(n4);
        this.canvas.drawString(s, n, n2, 20);
    }
    
    public final void setClip(final Rect rect2) {
        this.clip.copyFrom(rect2);
        this.canvas.setClip(this.clip.x, this.clip.y, this.clip.width, this.clip.height);
    }
    
    /**
     * Changes only the stored clip. The canvas keeps its old clip until setClip, applyClip,
     * popClip or intersectClip runs.
     */
    public final void resetClip() {
        this.clip.set(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
    }
    
    /**
     * Saves the current clip, then replaces it with the screen intersected with rect2, so a later
     * popClip brings the saved clip back.
     */
    public final void restoreClip(final Rect rect2) {
        this.pushClip();
        this.applyClip(rect2);
    }
    
    public final int getScreenWidth() {
        return this.screenWidth;
    }
    
    /**
     * Starts from the full screen, not the current clip, so successive calls do not narrow each
     * other. A null rect2 means the whole screen.
     */
    public final void applyClip(final Rect rect2) {
        this.clip.set(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
        if (rect2 != null) {
            this.clip.intersect(rect2);
        }
        this.canvas.setClip(this.clip.x, this.clip.y, this.clip.width, this.clip.height);
    }
    
    /**
     * Reloads the cached color from the canvas after code that set the canvas color directly.
     */
    public final void refreshColor() {
        this.color = this.canvas.getColor();
    }
    
    /**
     * Unlike applyClip, this narrows the current clip, so repeated calls only shrink it. The
     * canvas receives the result whatever the intersect call returned.
     */
    public final boolean intersectClip(final Rect rect2) {
        final boolean intersect = this.clip.intersect(rect2);
        this.canvas.setClip(this.clip.x, this.clip.y, this.clip.width, this.clip.height);
        return intersect;
    }
}
