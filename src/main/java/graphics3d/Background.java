package graphics3d;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Описывает как будет очищаться фон
 */
@SuppressWarnings("UnusedAssignment")
public final class Background extends Group {
    // ********************** INSTANCE FIELDS ********************************************************************** //
    private boolean colorClearEnabled = true,
            depthClearEnabled = true;
    /**
     * Packed ARGB, with alpha in the top byte.
     */
    private int color = 0x00000000; // color attribute
    private Image2D image = null; // image attribute
    /**
     * A mode of 32 draws the image once on that axis. Any other value repeats it to cover the crop
     * rectangle.
     */
    private int imageModeX = 32, // image mode attributes
            imageModeY = 32, imageX = 0, // image crop attributes
            imageY = 0, imageWidth = 0, imageHeight = 0;

    //  GL object names
    private GlNameBuffers glNames = new GlNameBuffers(this);
    private float[] texCoords;
    /**
     * Uploaded as the vertex buffer and read as 3 shorts per vertex, giving the four corners of a
     * unit quad.
     */
    private short[] positions = {1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1, 0};
    /**
     * Triangle strip order for the four quad vertices.
     */
    private short[] triangleIndices = {0, 1, 2, 3};

    private IntBuffer skyTextureName; // sky texture name
    private Image2D skyImage;
    private int skyX, skyY, skyWidth, skyHeight; // image crop attributes

    public Background() {
        // Texture coordinates, 2 floats per vertex, matching the four vertices above.
        texCoords = new float[]{1, 1, 1, 0, 0, 1, 0, 0,};
        // generate OpenGL Names
        GLES11.glGenTextures(1, glNames.texture);
        int err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
            throw new IllegalStateException("Can't make texture object, err=" + err);

        skyTextureName = IntBuffer.wrap(new int[1]);
        GLES11.glGenTextures(1, skyTextureName);
        err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
            throw new IllegalStateException("Can't make texture skyTexObj, err=" + err);

        GLES11.glGenBuffers(1, glNames.positionBuffer);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glNames.positionBuffer.array()[0]);
        // Size in bytes: 12 shorts times 2 = 24.
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, positions.length * 2, ShortBuffer.wrap(positions), GLES11.GL_STATIC_DRAW);
        err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
            throw new IllegalStateException("Can't make vertex buffer object, err=" + err);

        GLES11.glGenBuffers(1, glNames.texCoordBuffer);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glNames.texCoordBuffer.array()[0]);
        // Size in bytes: 8 floats times 4 = 32.
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, texCoords.length * 4, FloatBuffer.wrap(texCoords), GLES11.GL_STATIC_DRAW);
        err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
            throw new IllegalStateException("Can't make vertex buffer object, err=" + err);

        GLES11.glGenBuffers(1, glNames.indexBuffer);
        GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, glNames.indexBuffer.array()[0]);
        GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, triangleIndices.length * 2, ShortBuffer.wrap(triangleIndices),
                GLES11.GL_STATIC_DRAW);
        err = GLES11.glGetError();
        if (err != GLES11.GL_NO_ERROR)
            throw new IllegalStateException("Can't make vertex buffer object, err=" + err);
    }

    @Override
    public final int getReferences(final Group[] references) {
        int n = super.getReferences(references);
        if (image != null) {
            if (references != null) references[n] = image;
            n++;
        }

        return n;
    }

    @Override
    public final Group duplicate() {
        return copyInto(null);
    }

    @Override
    @SuppressWarnings("ObjectEquality")
    public final Group copyInto(final Group object3D) {

        // A non-null target must be a Background, or this cast throws ClassCastException.
        Background bg = (Background) object3D;
        // A new Background allocates its own GL names, which are dropped when the names are
        // replaced below.
        if (bg == null) bg = new Background();
        super.copyInto(bg);
        bg.colorClearEnabled = colorClearEnabled;
        bg.depthClearEnabled = depthClearEnabled;
        bg.color = color;
        bg.imageModeX = imageModeX;
        bg.imageModeY = imageModeY;
        // The image is shared with the copy, not duplicated.
        bg.image = image; // the image is not duplicated
        bg.imageX = imageX;
        bg.imageY = imageY;
        bg.imageWidth = imageWidth;
        bg.imageHeight = imageHeight;
        bg.skyImage = skyImage;
        bg.skyX = skyX;
        bg.skyY = skyY;
        bg.skyWidth = skyWidth;
        bg.skyHeight = skyHeight;

        // The copy shares the GL names, so both draw from the same background and sky textures.
        bg.glNames = glNames; // same reference
        bg.skyTextureName = skyTextureName;
        return bg;
    }

    // Mutators :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    /**
     * Sets if a flag of this Background indicates that it should be used for clearing the corresponding buffer. The
     * default value (equivalent to a call with a parameter value of true) is that the clearing is enabled.
     *
     * @param colorClearEnabled enable color buffer clearing (true) or disable it (false)
     */
    public final void setColorClearEnabled(final boolean colorClearEnabled) {
        this.colorClearEnabled = colorClearEnabled;
    }

    /**
     * Sets if a flag of this Background indicates that it should be used for clearing the corresponding buffer. The
     * default value (equivalent to a call with a parameter value of true) is that the clearing is enabled.
     *
     * @param depthClearEnabled enable depth buffer clearing (true) or disable it (false)
     */
    public final void setDepthClearEnabled(final boolean depthClearEnabled) {
        this.depthClearEnabled = depthClearEnabled;
    }

    /**
     * Sets the color that will be used to clear the color buffer. The default value is 0 (black).
     *
     * @param ARGBcolor the color to use for clearing
     */
    public final void setColor(final int ARGBcolor) {
        color = ARGBcolor;
    }

    /**
     * Sets the mode of tiling the background image in the x and y directions.
     *
     * @param modeX the tiling mode for the x direction
     * @param modeY the tiling mode for the y direction
     */
    public final void setImageMode(final int modeX, final int modeY) {
        imageModeX = modeX;
        imageModeY = modeY;
    }

    /**
     * Sets the image to use for clearing the color buffer. If no image is desired, but a pixel color is to be used,
     * image should be set null. A null image is the default.
     *
     * @param image the level 2 Image to use for clearing
     * @throws IllegalArgumentException if the image is not of a supported format (RGB or RGBA)
     */
    public final void setImage(final Image2D image) {
        // The image field is set before validation, so a rejected image stays assigned after the
        // exception.
        this.image = image;
        if (this.image != null) {
            final int format = image.getFormat();
            // Only formats 99 and 100 are accepted.
            if ((format != 99) && (format != 100))
                throw new IllegalArgumentException("Image format is invalid, format=" + format);

            int width = this.image.width;
            int height = this.image.height;
            int tif = this.image.getGlFormat();

            final byte[] data = this.image.getPixels();
            // A new image resets the crop to cover the whole image.
            this.imageX = 0;
            this.imageY = 0;
            this.imageWidth = width;
            this.imageHeight = height;

            // Requires a current GL context; the texture is uploaded straight away.
            GLES11.glActiveTexture(GLES11.GL_TEXTURE0);

            // задаем параметры текстуры
            GLES11.glEnable(GLES11.GL_TEXTURE_2D);

            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.glNames.texture.array()[0]);

            // An alignment of 1 allows rows whose byte length is not a multiple of 4.
            GLES11.glPixelStorei(GLES11.GL_UNPACK_ALIGNMENT, 1);

            // Mipmaps are generated on upload, which the GL_LINEAR_MIPMAP_LINEAR minification
            // filter needs.
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER,
                    GLES11.GL_LINEAR_MIPMAP_LINEAR);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

            // The internal format is also passed as the pixel format, so the byte layout must
            // match it.
            GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, tif, width, height, 0, tif, GLES11.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(data));
        }
    }

    /**
     * Sets the image cropping parameters to use for clearing the color buffer. The starting point (x, y), as well
     * as the crop width and height are defined in pixels.
     *
     * @param crop_x      the x coordinate of the crop rectangle
     * @param crop_y      the y coordinate of the crop rectangle
     * @param crop_width  the width of the crop rectangle
     * @param crop_height the height of the crop rectangle
     * @throws IllegalArgumentException if either width or height is negative
     */
    public final void setImageCrop(final int crop_x, final int crop_y, final int crop_width, final int crop_height) {
        // Only the size is checked; a negative x or y is accepted.
        if ((crop_width < 0) || (crop_height < 0))
            throw new IllegalArgumentException("invalid width or height: " + crop_width + " " + crop_height);

        imageX = crop_x;
        imageY = crop_y;
        imageWidth = crop_width;
        imageHeight = crop_height;
    }

    /**
     * Sets the horizontal offset of the sky image and resets its vertical offset to 0.
     *
     * @param x the horizontal offset
     */
    public final void setScrollX(final int x) {
        // Only x can be set; y always returns to 0.
        skyX = x;
        skyY = 0;
    }

    /**
     * Sets the image drawn behind the background image. A null image disables it.
     *
     * @param skyImage the sky image
     * @throws IllegalArgumentException if the image is not of a supported format (RGB or RGBA)
     */
    public final void setSkyImage(final Image2D skyImage) {
        // Like setImage, the field is set before the format check and the upload.
        this.skyImage = skyImage;
        if (this.skyImage != null) {
            final int format = skyImage.getFormat();
            if ((format != 99) && (format != 100))
                throw new IllegalArgumentException("imageSky format is invalid, format=" + format);

            int width = this.skyImage.width;
            int height = this.skyImage.height;
            int tif = this.skyImage.getGlFormat();

            final byte[] data = this.skyImage.getPixels();
            // A new sky image resets its offset and crop to the full image.
            this.skyX = 0;
            this.skyY = 0;
            this.skyWidth = width;
            this.skyHeight = height;

            GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
            GLES11.glEnable(GLES11.GL_TEXTURE_2D);
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.skyTextureName.array()[0]);
            GLES11.glPixelStorei(GLES11.GL_UNPACK_ALIGNMENT, 1);

            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER,
                    GLES11.GL_LINEAR_MIPMAP_LINEAR);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

            GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, tif, width, height, 0, tif, GLES11.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(data));
            int err = GLES11.glGetError();
            if (err != GLES11.GL_NO_ERROR)
                throw new IllegalStateException("Sky image can't send to GPU! err: " + err);
        }
    }

    @Override
    public final void insertAnimationTrack(final AnimationTrack animationTrack, final boolean force) {
        // Track types 256, 258 and 259 are always forced; any other type follows the caller's flag.
        final int property = animationTrack.property;
        // alpha, color and crop tracks are always accepted
        super.insertAnimationTrack(animationTrack,
                (property == 256) || (property == 258)
                        || (property == 259) || force);
    }

    // Instance Methods ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    @Override
    public final void render(final RenderState rs) {
        float width, height, tx, ty, ww, hh;

        // Background only draws during the clear pass, pass 0.
        if (rs.pass == 0) {
            // >>> keeps alpha in 0..255, because the top byte fills the sign bit.
            final int a = (color & 0xff000000) >>> 24;
            final int r = (color & 0x00ff0000) >> 16;
            final int g = (color & 0x0000ff00) >> 8;
            final int b = (color & 0x000000ff) >> 0;

            // The masks are opened so that glClear writes to every channel and to depth.
            GLES11.glDepthMask(true);
            GLES11.glColorMask(true, true, true, true);

            GLES11.glClearColor(r / 255f, g / 255f, b / 255f, a / 255f);
            GLES11.glClearDepthf(1f);
            if (depthClearEnabled)
                GLES11.glClear(GLES11.GL_DEPTH_BUFFER_BIT);

            if (colorClearEnabled) {
                GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);

                // задний фон
                if (skyImage != null) {
                    width = (float) skyImage.width;
                    height = (float) skyImage.height;

                    // prepare quad
                    ww = width * ((skyX + skyWidth - 1) / width + 1);
                    hh = height * ((skyY + skyHeight - 1) / height + 1);

                    tx = (skyX + skyWidth - 1) / width + 1;
                    ty = (skyY + skyHeight - 1) / height + 1;

                    // activate texture and prepare texture matrix
                    GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
                    GLES11.glClientActiveTexture(GLES11.GL_TEXTURE0);
                    GLES11.glEnable(GLES11.GL_TEXTURE_2D);
                    GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.skyTextureName.array()[0]);
                    GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR_MIPMAP_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                    // Depth writes are off while the backdrop draws, so scene geometry is never
                    // hidden by it; they are turned back on after the draw.
                    GLES11.glDepthMask(false);
                    GLES11.glDisable(GLES11.GL_LIGHTING);
                    GLES11.glDisable(GLES11.GL_CULL_FACE);
                    // White vertex color, so MODULATE leaves texel colors unchanged.
                    GLES11.glColor4f(1, 1, 1, 1);
                    GLES11.glMatrixMode(GLES11.GL_PROJECTION);
                    GLES11.glPushMatrix();
                    GLES11.glLoadIdentity();
                    // Bottom and top are swapped so y grows downward, in image space.
                    GLES11.glOrthof(this.skyX, this.skyX + this.skyWidth, this.skyY + this.skyHeight, this.skyY, -1, 1);
                    GLES11.glMatrixMode(GLES11.GL_TEXTURE);
                    GLES11.glPushMatrix();
                    GLES11.glLoadIdentity();
                    // The negative t scale flips the texture vertically to match the flipped
                    // projection.
                    GLES11.glScalef(tx, -ty, 1);
                    GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
                    GLES11.glPushMatrix();
                    GLES11.glLoadIdentity();
                    GLES11.glScalef(ww, hh, 1);

                    GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
                    GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.glNames.positionBuffer.array()[0]);
                    GLES11.glVertexPointer(3, GLES11.GL_SHORT, 0, 0);
                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.glNames.texCoordBuffer.array()[0]);
                    GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, 0);
                    GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, this.glNames.indexBuffer.array()[0]);

                    GLES11.glDrawElements(GLES11.GL_TRIANGLE_STRIP, this.triangleIndices.length, GLES11.GL_UNSIGNED_SHORT,
                            0);

                    GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
                    GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

                    // Each matrix mode pops what it pushed, leaving the caller's matrices
                    // unchanged.
                    GLES11.glMatrixMode(GLES11.GL_PROJECTION);
                    GLES11.glPopMatrix();
                    GLES11.glMatrixMode(GLES11.GL_TEXTURE);
                    GLES11.glPopMatrix();
                    GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
                    GLES11.glPopMatrix();
                    GLES11.glDepthMask(true);
                    int err = GLES11.glGetError();
                    if (err != GLES11.GL_NO_ERROR)
                        throw new IllegalStateException("Sky image can't send to GPU! err: " + err);
                }
                // передний фон
                if (image != null) {
                    width = (float) this.image.width;
                    height = (float) this.image.height;
                    // prepare quad
                    ww = width * ((this.imageModeX == 32) ? 1 : ((this.imageX + this.imageWidth - 1) / width + 1));
                    hh = height * ((this.imageModeY == 32) ? 1
                            : ((this.imageY + this.imageHeight - 1) / height + 1));
                    tx = ((this.imageModeX == 32) ? 1 : (this.imageX + this.imageWidth - 1) / width + 1);
                    ty = ((this.imageModeY == 32) ? 1 : (this.imageY + this.imageHeight - 1) / height + 1);

                    // activate texture and prepare texture matrix
                    GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
                    GLES11.glClientActiveTexture(GLES11.GL_TEXTURE0);
                    GLES11.glEnable(GLES11.GL_TEXTURE_2D);
                    GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.glNames.texture.array()[0]);
                    GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR_MIPMAP_LINEAR);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                    GLES11.glDepthMask(false);
                    GLES11.glDisable(GLES11.GL_LIGHTING);
                    GLES11.glDisable(GLES11.GL_CULL_FACE);
                    GLES11.glColor4f(1, 1, 1, 1);
                    GLES11.glMatrixMode(GLES11.GL_PROJECTION);
                    GLES11.glPushMatrix();
                    GLES11.glLoadIdentity();
                    GLES11.glOrthof(this.imageX, this.imageX + this.imageWidth, this.imageY + this.imageHeight, this.imageY,
                            -1, 1);
                    GLES11.glMatrixMode(GLES11.GL_TEXTURE);
                    GLES11.glPushMatrix();
                    GLES11.glLoadIdentity();
                    GLES11.glScalef(tx, -ty, 1);
                    GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
                    GLES11.glPushMatrix();
                    GLES11.glLoadIdentity();
                    GLES11.glScalef(ww, hh, 1);

                    GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
                    GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.glNames.positionBuffer.array()[0]);
                    GLES11.glVertexPointer(3, GLES11.GL_SHORT, 0, 0);
                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.glNames.texCoordBuffer.array()[0]);
                    GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, 0);
                    GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, this.glNames.indexBuffer.array()[0]);

                    GLES11.glDrawElements(GLES11.GL_TRIANGLE_STRIP, this.triangleIndices.length, GLES11.GL_UNSIGNED_SHORT,
                            0);

                    GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
                    GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

                    GLES11.glMatrixMode(GLES11.GL_PROJECTION);
                    GLES11.glPopMatrix();
                    GLES11.glMatrixMode(GLES11.GL_TEXTURE);
                    GLES11.glPopMatrix();
                    GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
                    GLES11.glPopMatrix();
                    GLES11.glDepthMask(true);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("NumericCastThatLosesPrecision")
    public final int animate(final int worldTime) {

        AnimationController ac;
        AnimationTrack at;
        KeyframeSequence ks;
        float factor, weight, alpha = 0;
        // Each crop track adds its weighted components here; the sum replaces the crop afterwards.
        float tx = 0, ty = 0, tw = 0, th = 0; // crop accumulators
        float[] values, // decoded values
                color = {0, 0, 0}; // average
        boolean colorModified = false; // color animation was applied
        boolean alphaModified = false; // alpha animation was applied
        boolean cropModified = false; // crop animation was applied

        // process each animation track separately, storing the color and
        // alpha channel separately
        //
        // animate all of the tracks acting on this RGB components and the
        // alpha channel, and finally construct an actual color value from the
        // result
        //
        // set the alpha value separately
        super.animate(worldTime);

        for (int i = 0; i < this.animationTracks.size(); i++) {
            at = getAnimationTrack(i);
            ks = at.sequence;
            ac = at.controller;

            if (ac != null && ac.isInRange(worldTime)) {
                weight = ac.getWeight();
                factor = ac.evaluate(worldTime);

                switch (at.property) {
                    case 256: // alpha
                        // alpha is 1 by default
                        values = new float[]{1};
                        // A single-component sequence starts from 1 when it writes nothing.
                        ks.evaluate(factor, values);
                        alpha += values[0] * weight;
                        alphaModified = true;
                        // continue skips the color accumulation below.
                        continue;
                    case 258: // color
                        break;

                    case 259: // crop
                        values = new float[]{0, 0, 0, 0};
                        ks.evaluate(factor, values);
                        // A crop track with other than 4 components animates only x and y; width
                        // and height come from the current crop size.
                        if (ks.numComponents == 4) {
                            tx += weight * values[0];
                            ty += weight * values[1];
                            tw += weight * values[2];
                            th += weight * values[3];
                        } else {
                            tx += weight * values[0];
                            ty += weight * values[1];
                            tw += weight * imageWidth;
                            th += weight * imageHeight;
                        }
                        cropModified = true;
                        continue;

                    default:
// it is not for background
                        continue;
                }
                // color tracks
                values = new float[]{1, 1, 1};
                ks.evaluate(factor, values);
                color[0] += values[0] * weight;
                color[1] += values[1] * weight;
                color[2] += values[2] * weight;
                colorModified = true;
            }
        }

        if (cropModified) {
            // A negative size is clamped to 0 and cut to a whole pixel.
            tw = (int) (Math.max(0, tw));
            th = (int) (Math.max(0, th));
            this.imageX = (int) tx;
            this.imageY = (int) ty;
            this.imageWidth = (int) tw;
            this.imageHeight = (int) th;
        }

        if (colorModified) {
            // convert the RGB result to an packed color

            int r = (int) (MathUtil.min(1, color[0]) * 255),
                    g = (int) (MathUtil.min(1, color[1]) * 255),
                    b = (int) (MathUtil.min(1, color[2]) * 255);

            // Keeps the current alpha byte and replaces RGB.
            this.color = r << 16 | (this.color & 0xFF000000) | g << 8
                    | b << 0;
        }

        if (alphaModified) {
            final int a = (int) (MathUtil.min(1, alpha) * 255);
            // Replaces only the alpha byte; for example alpha 1 gives 255, which is 0xFF000000.
            this.color = ((a << 24) & 0xFF000000) | (this.color & 0x00FFFFFF);
        }
        // Always returns 0.
        return 0;
    }
}
