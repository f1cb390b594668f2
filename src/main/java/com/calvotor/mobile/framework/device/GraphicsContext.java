package com.calvotor.mobile.framework.device;

import com.calvotor.mobile.framework.graphics.Graphics;
import com.calvotor.mobile.framework.graphics.FontSpec;
import com.calvotor.mobile.framework.util.MathUtils;

/**
 * 2D graphics wrapper that adds translation, clipping, color tinting,
 * alpha compositing, and font/paint management on top of the raw
 * {@link Graphics} target.
 *
 * <p>Clipping is maintained in screen coordinates (accounting for
 * translation). In software mode, fills are clipped manually before
 * the pixel tiles are drawn.</p>
 */
@SuppressWarnings("unused")
public final class GraphicsContext {
	/** When true, the clip is set to the whole screen instead of being
	 * clamped to the canvas. */
	private boolean clipSuspended = false;

	protected Graphics target;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	private int translateX;
	private int translateY;
	private int width;
	private int height;

	/** When true, pixel rendering is done by writing to an in-memory
	 * buffer instead of drawing directly on the target. */
	private boolean softwareMode;
	private int[] pixelBuffer;

	/** Tile buffer used by fillRect in software mode. */
	private int[] pixelScratch = new int[100];

	/** Per-channel color adjustments applied by applyTint. A value of 0
	 * leaves the channel unchanged. */
	private int redAdjust;
	private int greenAdjust;
	private int blueAdjust;
	private int brightness;

	/** Alpha scale (0-255) applied in software mode; 0 skips drawing. */
	private int alpha;

	/** Adjusts a color channel by a signed factor:
	 * value + ((value + 1) * factor &gt;&gt; 8), clamped to 0-255. */
	private static int scaleChannel(int value, int multiple) {
		if (multiple != 0) {
			// Example: value 100 with factor 128 gives 100 + (101 * 128 >> 8) = 150. A factor of
			// -256 always reaches 0 after clamping.
			value += ((value + 1) * multiple) >> 8;
			if (value > 255) {
				value = 255;
			}
			if (value < 0) {
				value = 0;
			}
		}
		return value;
	}

	/** Current active font. */
	private static FontSpec currentFont;
	/** Predefined fonts cached for the three font sizes. */
	private static FontSpec smallFont;
	private static FontSpec mediumFont;
	private static FontSpec largeFont;

	/** Cached font ID to detect when a font switch is needed. */
	private static int currentFontId;

	/** Anchor offset computed by {@link #computeAnchorOffset} and applied
	 * by {@link #drawImage}, {@link #drawImageRegion}, and
	 * {@link #drawString}. */
	private static int offsetX = 0;
	private static int offsetY = 0;

	/**
	 * Returns the width of a string in pixels for the currently
	 * active font.
	 */
	public static int stringWidth(final String s) {
		final int fontId = GraphicsContext.currentFontId;
		return GraphicsContext.currentFontId == fontId ? GraphicsContext.currentFont
				.measureText(s) : getFont(fontId).measureText(s);
	}

	/** Creates a new GraphicsContext wrapping the given drawing target.
	 * Resets it, sets the default font, and puts the context in direct
	 * (non-software) rendering mode. */
	public static final GraphicsContext create(final Graphics target,
			final int width, final int height) {
		final GraphicsContext g = new GraphicsContext();
		g.width = width;
		initFonts();
		g.height = height;
		g.reset();
		g.target = target;
		g.target.setFont(FontSpec.create(8));
		g.softwareMode = false;
		g.target.resetAlpha();
		return g;
	}

	/**
	 * Lazily creates the shared fonts and selects the default one.
	 */
	protected static final void initFonts() {
		if (GraphicsContext.smallFont == null) {
			GraphicsContext.smallFont = FontSpec.create(8);
			GraphicsContext.mediumFont = FontSpec.create(0);
			GraphicsContext.largeFont = FontSpec.create(16);
			GraphicsContext.currentFontId = 8;
			GraphicsContext.currentFont = GraphicsContext.smallFont;
		}
	}

	/**
	 * Computes the x/y offset needed to apply the given anchor to a
	 * drawable of the given dimensions. The result is stored in the
	 * static fields offsetX and offsetY. The anchor bits
	 * (HCENTER/VCENTER/RIGHT/BOTTOM) determine how far to shift the
	 * top-left corner when computing the draw position.
	 */
	private static void computeAnchorOffset(final int width,
			final int height, final int anchor) {
		// Bits 1 and 8 set the horizontal anchor, and 2 and 0x20 the vertical one; a centre bit
		// wins over the edge bit. Example: width 50 with anchor 1 gives offsetX -25. The offsets
		// are static and hold only the last computed value, so each draw computes them right
		// before use.
		GraphicsContext.offsetX = GraphicsContext.offsetY = 0;
		if ((anchor & 1) != 0) {
			GraphicsContext.offsetX -= width >> 1;
		} else if ((anchor & 8) != 0) {
			GraphicsContext.offsetX -= width;
		}
		if ((anchor & 2) != 0) {
			GraphicsContext.offsetY -= height >> 1;
		} else if ((anchor & 0x20) != 0) {
			GraphicsContext.offsetY -= height;
		}
	}

	/**
	 * Renders a pixel buffer to the target with one of eight transformation
	 * modes.
	 *
	 * <p>Each source row is drawn on its own. Transforms 0-3 draw rows
	 * (1 and 3 in reverse row order, 2 and 3 with each row mirrored).
	 * Transforms 4-7 draw each source row as a column (5 and 7 in
	 * reverse order, 6 and 7 with each row mirrored).</p>
	 *
	 * @param buf the source pixel buffer (srcW * srcH ARGB ints)
	 * @param destX destination x coordinate
	 * @param destY destination y coordinate
	 * @param srcW source image width
	 * @param srcH source image height
	 * @param transform one of 8 integer constants (0-7)
	 */
	private final void drawTransformedRows(final int[] buf, final int destX,
			final int destY, final int srcW, final int srcH,
			final int transform) {
		// One row array is reused for every source row. Transforms 4-7 draw it as a column one
		// pixel wide and srcW high, so the output is srcH wide.
		final int[] row = new int[srcW];
		switch (transform) {
		case 0:
			for (int y = 0; y < srcH; ++y) {
				System.arraycopy(buf, y * srcW, row, 0, srcW);
				this.target.drawPixels(row, srcW, destX, destY + y, srcW, 1);
			}
			return;
		case 1:
			for (int y = 0; y < srcH; ++y) {
				System.arraycopy(buf, y * srcW, row, 0, srcW);
				this.target.drawPixels(row, srcW, destX, destY + srcH - 1 - y, srcW, 1);
			}
			return;
		case 2:
			for (int y = 0; y < srcH; ++y) {
				System.arraycopy(buf, y * srcW, row, 0, srcW);
				MathUtils.reverse(row);
				this.target.drawPixels(row, srcW, destX, destY + y, srcW, 1);
			}
			return;
		case 3:
			for (int y = 0; y < srcH; ++y) {
				System.arraycopy(buf, y * srcW, row, 0, srcW);
				MathUtils.reverse(row);
				this.target.drawPixels(row, srcW, destX, destY + srcH - 1 - y, srcW, 1);
			}
			return;
		case 4:
			for (int y = 0; y < srcH; ++y) {
				System.arraycopy(buf, y * srcW, row, 0, srcW);
				this.target.drawPixels(row, 1, destX + y, destY, 1, srcW);
			}
			return;
		case 5:
			for (int y = 0; y < srcH; ++y) {
				System.arraycopy(buf, y * srcW, row, 0, srcW);
				this.target.drawPixels(row, 1, destX + srcH - 1 - y, destY, 1, srcW);
			}
			return;
		case 6:
			for (int y = 0; y < srcH; ++y) {
				System.arraycopy(buf, y * srcW, row, 0, srcW);
				MathUtils.reverse(row);
				this.target.drawPixels(row, 1, destX + y, destY, 1, srcW);
			}
			return;
		case 7:
			for (int y = 0; y < srcH; ++y) {
				System.arraycopy(buf, y * srcW, row, 0, srcW);
				MathUtils.reverse(row);
				this.target.drawPixels(row, 1, destX + srcH - 1 - y, destY, 1, srcW);
			}
			return;
		default:
		}
	}

	/**
	 * Maps a font ID constant to the corresponding cached FontSpec object.
	 * Handles the -1/-2/-3 special IDs and otherwise asks {@link FontSpec}
	 * for the ID.
	 */
	private static final FontSpec getFont(final int fontId) {
		FontSpec font = null;
		switch (fontId) {
		case -1:
			font = GraphicsContext.smallFont;
			break;
		case -2:
			font = GraphicsContext.mediumFont;
			break;
		case -3:
			font = GraphicsContext.largeFont;
			break;
		default:
			font = FontSpec.forSize(fontId);
			break;
		}
		return font;
	}

	/**
	 * Applies color scaling (RGB tint) to a single ARGB pixel value.
	 * Alpha channel is preserved unchanged.
	 *
	 * <p>Formula per channel: c' = c + ((c + 1) * factor &gt;&gt; 8),
	 * clamped to [0, 255]. A factor of 0 leaves the channel unchanged.</p>
	 *
	 * @param argb source pixel in 0xAARRGGBB format
	 * @return new pixel with RGB channels scaled
	 */
	private final int applyTint(final int argb) {
		// Alpha bits are carried over unchanged through the mask on the return line.
		final int r = scaleChannel((argb & 0xFF0000) >>> 16, this.redAdjust);
		final int g = scaleChannel((argb & 0xFF00) >>> 8, this.greenAdjust);
		final int b = scaleChannel((argb & 0xFF), this.blueAdjust);
		return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Applies brightness scaling to a single ARGB pixel value.
	 * Computes the maximum RGB channel, scales it by the brightness
	 * factor, and sets all three RGB channels to that scaled value.
	 *
	 * <p>A brightness of 0 is ignored (the caller checks before calling).</p>
	 *
	 * @param argb source pixel in 0xAARRGGBB format
	 * @return new pixel with RGB channels set to scaled max brightness
	 */
	private final int applyBrightness(final int argb) {
		int maxChannel = 0;
		final int r = (argb & 0xFF0000) >>> 16;
		final int g = (argb & 0x00FF00) >>> 8;
		final int b = (argb & 0x0000FF) >>> 0;
		if (r > maxChannel) {
			maxChannel = r;
		}
		if (g > maxChannel) {
			maxChannel = g;
		}
		if (b > maxChannel) {
			maxChannel = b;
		}
		// A brightness of 256 keeps the brightest channel and 128 halves it. Example: RGB (200,
		// 50, 10) at 128 becomes grey (100, 100, 100).
		maxChannel = maxChannel * this.brightness >> 8;
		if (maxChannel > 255) {
			maxChannel = 255;
		} else if (maxChannel < 0) {
			maxChannel = 0;
		}
		return (argb & 0xFF000000) | (maxChannel << 16) | (maxChannel << 8)
				| (maxChannel << 0);
	}

	/**
	 * Applies the alpha scale to a single ARGB pixel.
	 *
	 * <p>Scales the existing alpha: a' = a * alpha &gt;&gt; 8.
	 * RGB channels are preserved unchanged.</p>
	 *
	 * @param argb source pixel in 0xAARRGGBB format
	 * @return new pixel with alpha channel scaled
	 */
	private final int applyAlpha(final int argb) {
		// Example: alpha 255 at scale 128 gives 255 * 128 >> 8 = 127. A scale of 255 would still
		// give 254, so callers skip this step at 255.
		return (argb & 0x00FFFFFF)
				| ((((argb & 0xFF000000) >>> 24) * this.alpha) >> 8 << 24);
	}

	/**
	 * Returns the pixel font size corresponding to the current font ID.
	 * Maps the 3 special font IDs to their sizes (24, 26, and 30
	 * pixels respectively for IDs -1, -2, and -3). For other IDs,
	 * returns the ID itself. Used by drawString to compute the anchor
	 * offset.
	 */
	public static int getFontSize() {
		int fontSize = GraphicsContext.currentFontId;
		switch (GraphicsContext.currentFontId) {
		case -1:
			fontSize = 24;
			break;
		case -2:
			fontSize = 26;
			break;
		case -3:
			fontSize = 30;
			break;
		}
		return fontSize;
	}

	/** Left edge of the viewport in game-coordinate space.
	 * Equal to the negated horizontal margin (GameCore.marginX). */
	public static final int getLeftMargin() {
		return -GameCore.marginX;
	}

	/** Top edge of the viewport in game-coordinate space. */
	public static final int getTopMargin() {
		return -GameCore.marginY;
	}

	/** Screen width minus the horizontal margin. */
	public static final int getViewWidth() {
		return GameCore.screenWidth - GameCore.marginX;
	}

	/** Screen height minus the vertical margin. */
	public static final int getViewHeight() {
		return GameCore.screenHeight - GameCore.marginY;
	}

	/** Screen width. */
	public static final int getRight() {
		return GameCore.screenWidth;
	}

	/** Screen height. */
	public static final int getBottom() {
		return GameCore.screenHeight;
	}

	/** Private constructor. Use {@link #create} instead. */
	private GraphicsContext() {
	}

	// -- Rendering methods --

	/**
	 * Scales the target graphics by (x, y).
	 */
	public final void scale(final float x, final float y) {
		this.target.scale(x, y);
	}

	/**
	 * Passes the given value to the target graphics' setColor.
	 */
	public final void setColor(final int color) {
		this.target.setColor(color);
	}

	/**
	 * Sets the rectangle to which subsequent drawing is confined.
	 * The clip coordinates are adjusted by the current translation so
	 * that clip values remain in the caller's coordinate space.
	 */
	public final void setClip(final int x, final int y, final int w,
			final int h) {
		this.clipX = this.translateX + x;
		this.clipY = this.translateY + y;
		this.clipWidth = w;
		this.clipHeight = h;
		if (!this.clipSuspended) {
			// The stored clip stays unclamped. Only the rectangle passed to the target is cut to
			// the canvas, so getClipX/Y/Width/Height return what the caller set.
			int clipLeft = (this.clipX < 0) ? 0 : this.clipX;
			int clipTop = (this.clipY < 0) ? 0 : this.clipY;
			int clipRight = (this.clipX + this.clipWidth > GameCore.getLogicalWidth()) ? GameCore
					.getLogicalWidth() : (this.clipX + this.clipWidth);
			int clipBottom = (this.clipY + this.clipHeight > GameCore.getLogicalHeight()) ? GameCore
					.getLogicalHeight() : (this.clipY + this.clipHeight);
			this.target.clipRect(clipLeft, clipTop, clipRight - clipLeft,
					clipBottom - clipTop);
		} else {
			this.target.clipRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}
	}

	/**
	 * Draws a complete image at the specified position.
	 */
	public final void drawImage(final Image image, final int x, final int y,
			final int anchor) {
		computeAnchorOffset(image.getWidth(), image.getHeight(), anchor);
		final int drawX = x + GraphicsContext.offsetX;
		final int drawY = y + GraphicsContext.offsetY;
		if (this.softwareMode) {
			this.pixelBuffer = null;
			this.pixelBuffer = new int[image.getWidth() * image.getHeight()];
			image.copyPixels(this.pixelBuffer, image.getWidth(), 0, 0,
					image.getWidth(), image.getHeight());
			// The tint and brightness passes run only when alpha is nonzero, because nothing is
			// drawn at alpha 0.
			if (this.alpha != 0
					&& (this.redAdjust != 0 || this.greenAdjust != 0
					|| this.blueAdjust != 0)) {
				for (int i = 0; i < this.pixelBuffer.length; ++i) {
					this.pixelBuffer[i] = this.applyTint(this.pixelBuffer[i]);
				}
			}
			if (this.alpha != 0 && this.brightness != 0) {
				for (int j = 0; j < this.pixelBuffer.length; ++j) {
					this.pixelBuffer[j] = this
							.applyBrightness(this.pixelBuffer[j]);
				}
			}
			if (this.alpha != 255 && this.alpha != 0) {
				for (int k = 0; k < this.pixelBuffer.length; ++k) {
					this.pixelBuffer[k] = this
							.applyAlpha(this.pixelBuffer[k]);
				}
			}
			if (this.alpha != 0) {
				this.drawTransformedRows(this.pixelBuffer, drawX
						+ this.translateX, drawY + this.translateY, image
						.getWidth(), image.getHeight(), 0);
			}
		} else {
			this.target.drawImage(image.target, this.translateX + drawX,
					this.translateY + drawY);
		}
	}

	/**
	 * Draws a rectangular region of the image with the specified
	 * transform applied.
	 */
	public final void drawImageRegion(final Image image, final int srcX,
			final int srcY, final int srcW, final int srcH,
			final int transform, final int destX, final int destY,
			final int anchor) {
		// Transforms 4-7 swap the drawn width and height, so the anchor is computed on the swapped
		// size.
		if (transform <= 3) {
			computeAnchorOffset(srcW, srcH, anchor);
		} else {
			computeAnchorOffset(srcH, srcW, anchor);
		}
		final int drawX = destX	+ GraphicsContext.offsetX;
		final int drawY = destY + GraphicsContext.offsetY;
		if (!this.softwareMode) {
			this.target.drawImageRegion(image.target, srcX, srcY, srcW, srcH, transform,
					this.translateX + drawX, this.translateY + drawY);
		} else {
			if (this.alpha == 0) {
				return;
			}
			// A fresh buffer of exactly srcW * srcH is made per call and dropped after drawing.
			this.pixelBuffer = new int[srcW * srcH];
			image.copyPixels(this.pixelBuffer, srcW, srcX, srcY, srcW, srcH);
			if (this.redAdjust != 0 || this.greenAdjust != 0
					|| this.blueAdjust != 0) {
				for (int i = 0; i < this.pixelBuffer.length; ++i) {
					this.pixelBuffer[i] = this.applyTint(this.pixelBuffer[i]);
				}
			}
			if (this.brightness != 0) {
				for (int j = 0; j < this.pixelBuffer.length; ++j) {
					this.pixelBuffer[j] = this
							.applyBrightness(this.pixelBuffer[j]);
				}
			}
			if (this.alpha != 255) {
				for (int k = 0; k < this.pixelBuffer.length; ++k) {
					this.pixelBuffer[k] = this
							.applyAlpha(this.pixelBuffer[k]);
				}
			}
			this.drawTransformedRows(this.pixelBuffer, drawX
							+ this.translateX, drawY + this.translateY,
							srcW, srcH, transform);
			this.pixelBuffer = null;
		}
	}

	/**
	 * Draws the string starting at the specified position using the font
	 * object.
	 */
	public final void drawString(final String text, final int x, final int y,
			final int anchor) {
		computeAnchorOffset(stringWidth(text), getFontSize(), anchor);
		this.target.drawText(text, GraphicsContext.offsetX + x + this.translateX,
				GraphicsContext.offsetY + y + this.translateY);
	}

	/**
	 * Forwards to the target graphics' save.
	 */
	public final void save() {
		this.target.save();
	}

	/**
	 * Draws only the first N characters of the string, anchored with
	 * HCENTER | TOP.
	 */
	public final void drawStringPrefix(final String string,
			final int length, final int x, final int y) {
		// A length greater than the string's length makes substring throw.
		final String prefix = string.substring(0, length);
		// Anchor 17 sets bit 1, the horizontal centre, and no vertical bit that
		// computeAnchorOffset reads, so y is the top.
		this.drawString(prefix, x, y, 17);
	}

	/**
	 * Changes the active font.
	 */
	public final void setFontId(final int fontId) {
		// The font switch on the target is skipped when the ID is unchanged or has no font.
		final FontSpec font;
		if (GraphicsContext.currentFontId != fontId
				&& (font = getFont(fontId)) != null) {
			GraphicsContext.currentFont = font;
			GraphicsContext.currentFontId = fontId;
			this.target.setFont(font);
		}
	}

	/**
	 * Draws the outline of a rectangle. The rectangle's edges are one
	 * pixel wide and drawn in the current color.
	 *
	 * @param x the left x coordinate
	 * @param y the top y coordinate
	 * @param w the rectangle width
	 * @param h the rectangle height
	 */
	public final void drawRect(final int x, final int y, final int w,
			final int h) {
		// A negative width or height draws nothing, while zero still draws a line.
		if (w < 0 || h < 0) {
			return;
		}
		if (this.softwareMode) {
			this.fillRect(x, y, w, 1);
			this.fillRect(x, y, 1, h);
			// The right and bottom edges sit at x + w and y + h, so the outline covers w + 1 by h
			// + 1 pixels.
			this.fillRect(x + w, y, 1, h);
			this.fillRect(x, y + h, w, 1);
		} else {
			this.target.strokeRect(this.translateX + x, this.translateY + y, w, h);
		}
	}

	/**
	 * Forwards to the target graphics' restore.
	 */
	public final void restore() {
		this.target.restore();
	}

	/**
	 * Fills a rectangle at the specified position with the target's
	 * current color. In software rendering mode, the color is tinted,
	 * brightened and alpha-scaled, then drawn as 10x10 pixel tiles inside
	 * a temporary clip. Otherwise delegates to the target's fillRect.
	 */
	public final void fillRect(final int x, final int y, final int w,
			final int h) {
		if (this.softwareMode) {
			// Alpha is forced to opaque before the tint, brightness and alpha scale are applied to
			// the target colour.
			this.pixelScratch[0] = this.target.getColor() | 0xFF000000;
			if (this.alpha != 0
					&& (this.redAdjust != 0 || this.greenAdjust != 0
					|| this.blueAdjust != 0)) {
				this.pixelScratch[0] = this
						.applyTint(this.pixelScratch[0]);
			}
			if (this.alpha != 0 && this.brightness != 0) {
				this.pixelScratch[0] = this
						.applyBrightness(this.pixelScratch[0]);
			}
			if (this.alpha != 255 && this.alpha != 0) {
				this.pixelScratch[0] = this
						.applyAlpha(this.pixelScratch[0]);
			}
			if (this.alpha != 0) {
				// The computed colour is copied over the whole 100-entry scratch array to form one
				// 10x10 tile.
				for (int i = 0; i < this.pixelScratch.length; ++i) {
					this.pixelScratch[i] = this.pixelScratch[0];
				}
				// The temporary clip is the rectangle limited to the stored clip on every side. The
				// target's clip is saved first, so it can be put back as it was.
				final int clipLeft = (this.translateX + x < this.clipX) ? this.clipX
						: (this.translateX + x);
				final int clipTop = (this.translateY + y < this.clipY) ? this.clipY
						: (this.translateY + y);
				final int clipRight = (this.translateX + x + w > this.clipX + this.clipWidth)
						? (this.clipX + this.clipWidth) : (this.translateX + x + w);
				final int clipBottom = (this.translateY + y + h > this.clipY + this.clipHeight)
						? (this.clipY + this.clipHeight) : (this.translateY + y + h);
				this.target.save();
				this.target.clipRect(clipLeft, clipTop, clipRight - clipLeft,
						clipBottom - clipTop);
				// Rounding the tile count up covers the rectangle, and the temporary clip trims
				// the overhang. Example: w = 25 gives 3 tiles, 30 pixels, cut back to 25.
				for (int j = 0; j < w / 10 + 1; ++j) {
					for (int k = 0; k < h / 10 + 1; ++k) {
						this.target.drawPixels(this.pixelScratch,
								10,
								this.translateX + x
										+ j
										* 10,
								this.translateY + y
										+ k
										* 10,
								10,
								10);
					}
				}
				// The caller's clip, suspended or not, is restored after tiling, because the temporary
				// clip above replaced it.
				this.target.restore();
			}
		} else {
			this.target.fillRect(this.translateX + x, this.translateY + y, w, h);
		}
	}

	// -- Transform management --

	/**
	 * Resets translation to (0, 0) and the clip to the full canvas. When
	 * the target is ready, sets its color to 0, clears it with the clip
	 * on the whole screen and reapplies the clip.
	 */
	public final void reset() {
		this.translateX = 0;
		this.translateY = 0;
		this.clipX = 0;
		this.clipY = 0;
		this.clipWidth = GameCore.getLogicalWidth();
		this.clipHeight = GameCore.getLogicalHeight();
		if (this.target != null && this.target.getCanvas() != null) {
			this.target.setColor(0);
			// The suspension state is saved first because clipToScreen sets it. A clip that was
			// already suspended stays suspended after the clear.
			final boolean suspended = this.clipSuspended;
			this.clipToScreen();
			this.target.clear();
			if (!suspended) {
				this.restoreClip();
			}
			// This final call sets the full-canvas clip on the target, overriding whichever clip
			// was applied above.
			this.target.clipRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}
	}

	/**
	 * Resets the translation to zero by adding its negation.
	 */
	public final void invertTranslation() {
		final int translationX = 0 - this.translateX;
		final int translationY = 0 - this.translateY;
		this.translateX += translationX;
		this.translateY += translationY;
	}

	// -- Clipping methods --

	/** Current clip rectangle x in caller's coordinate space
	 * (translation-subtracted). */
	public final int getClipX() {
		return this.clipX - this.translateX;
	}
	/** Current clip rectangle y in caller's coordinate space. */
	public final int getClipY() {
		return this.clipY - this.translateY;
	}
	/** Current clip rectangle width in pixels. */
	public final int getClipWidth() {
		return this.clipWidth;
	}
	/** Current clip rectangle height in pixels. */
	public final int getClipHeight() {
		return this.clipHeight;
	}

	/** Returns the target's current color. */
	public final int getColor() {
		return this.target.getColor();
	}

	/**
	 * Sets the clip to the whole screen including margins until
	 * {@link #restoreClip} is called.
	 */
	public final void clipToScreen() {
		this.clipSuspended = true;
		this.target.clipRect(-GameCore.marginX, -GameCore.marginY, GameCore.screenWidth,
				GameCore.screenHeight);
	}

	/** Returns true if the clip is currently set to the whole screen. */
	public final boolean isClipSuspended() {
		return this.clipSuspended;
	}

	/**
	 * Restores the clip to the area inside the margins after
	 * {@link #clipToScreen}.
	 */
	public final void restoreClip() {
		this.clipSuspended = false;
		// The inner area is the screen minus a margin on each side, hence the doubled margins.
		this.target.clipRect(0, 0, GameCore.screenWidth - (GameCore.marginX << 1),
				GameCore.screenHeight - (GameCore.marginY << 1));
	}
}
