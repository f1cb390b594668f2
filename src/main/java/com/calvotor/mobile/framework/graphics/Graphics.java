/*
 * Draws onto an Android Canvas through one shared Paint that carries the current colour, text size
 * and alpha. The canvas comes from setCanvas, the view's locked frame, or from fromBitmap, an
 * off-screen image, and must be set before any drawing call. Image draws apply the image's alpha
 * for that call only and then put back the Paint's previous alpha.
 */
package com.calvotor.mobile.framework.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;

public final class Graphics
{
	private Paint paint;
	private FontSpec font;
	private Canvas canvas;
	private Matrix matrix;
	private Path path;

	public Graphics()
	{
		path = new Path();
		paint = new Paint();
		// Type code 8 falls to FontSpec's default size of 24.
		font = FontSpec.create(8);
		matrix = new Matrix();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setTextSize(font.getSize());
	}

	public static Graphics fromBitmap(Bitmap bitmap)
	{
		Graphics g = new Graphics();
		g.canvas = new Canvas(bitmap);
		return g;
	}

	public final void resetAlpha()
	{
		paint.setAlpha(255);
	}

	public final void scale(float sx, float sy)
	{
		canvas.scale(sx, sy);
	}

	public final void setColor(int color)
	{
		// Forces full opacity, so 0x3366CC becomes 0xFF3366CC. This also overwrites any alpha set
		// on the Paint earlier.
		paint.setColor(color | 0xFF000000);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.FILL);
		// Width and height are turned into the right and bottom edges that Canvas expects.
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public final void setCanvas(Canvas canvas)
	{
		this.canvas = canvas;
	}

	public final void setFont(FontSpec font)
	{
		this.font = font;
		paint.setTextSize(font.getSize());
	}

	public final void drawImage(GameImage gm, int x, int y)
	{
		int oldAlpha = paint.getAlpha();
		int targetAlpha = gm.getAlpha();
		// 0xFFFFFFFF means keep the Paint's current alpha.
		if (targetAlpha != 0xFFFFFFFF)
		{
			paint.setAlpha(targetAlpha);
		}
		canvas.drawBitmap(gm.getBitmap(), x, y, paint);
		paint.setAlpha(oldAlpha);
	}

	/**
	 * Draws the region at (sx,sy) of size width x height at (x,y) with one of eight transforms.
	 * The clip box swaps its sides for codes 4 to 7, and the whole bitmap is transformed by
	 * matrix, then translated so the region lands in that box. For code 0 with region (16,8) drawn
	 * at (100,50), the translation is (84,42), so point (16,8) lands at (100,50). For code 2 the
	 * mirror sends x to -x, and adding width+sx puts column sx at x+width.
	 */
	public final void drawImageRegion(GameImage gm, int sx, int sy, int width, int height, int transform, int x, int y)
	{
		matrix.reset();
		int canvasWidth = width;
		int canvasHeight = height;
		int dx = 0;
		int dy = 0;
		switch (transform)
		{
		case 0:
			dx = -sx;
			dy = -sy;
			break;

		case 1:
			matrix.preScale(-1f, 1f);
			matrix.preRotate(-180f);
			dx = -sx;
			dy = height + sy;
			break;
		case 2:
			matrix.preScale(-1f, 1f);
			dx = width + sx;
			dy = -sy;
			break;
		case 3:
			matrix.preRotate(180f);
			dx = width + sx;
			dy = height + sy;
			break;
		case 4:
			matrix.preScale(-1f, 1f);
			matrix.preRotate(-270f);
			canvasWidth = height;
			canvasHeight = width;
			dx = -sy;
			dy = -sx;
			break;
		case 5:
			canvasWidth = height;
			canvasHeight = width;
			matrix.preRotate(90f);
			dx = height + sy;
			dy = -sx;
			break;
		case 6:
			matrix.preRotate(270f);
			dx = -sy;
			dy = width + sx;
			canvasWidth = height;
			canvasHeight = width;
			break;
		case 7:
			matrix.preScale(-1f, 1f);
			matrix.preRotate(-90f);
			dx = height + sy;
			dy = width + sx;
			canvasWidth = height;
			canvasHeight = width;
			break;
		}

		// save and restore keep the clip and translation from reaching later draws.
		canvas.save();
		canvas.clipRect(x, y, x + canvasWidth, y + canvasHeight);
		canvas.translate(dx + x, dy + y);

		int oldAlpha = paint.getAlpha();
		int targetAlpha = gm.getAlpha();
		if (targetAlpha != 0xFFFFFFFF)
		{
			paint.setAlpha(targetAlpha);
		}
		canvas.drawBitmap(gm.getBitmap(), matrix, paint);
		paint.setAlpha(oldAlpha);
		canvas.restore();
	}

	public final void drawImage(GameImage gm, Rect rect)
	{
		// Stretches the whole bitmap over rect with the Paint's current alpha.
		canvas.drawBitmap(gm.getBitmap(), null, rect, paint);
	}

	public final void drawText(String str, int x, int y)
	{
		// y is the top of the text. Subtracting the negative ascent moves the baseline down, so
		// ascent -20 at y=10 draws on baseline 30.
		canvas.drawText(str, x, y - font.getAscent(), paint);
	}

	public final void drawPixels(int[] pixels, int stride, int x, int y, int width, int height)
	{
		// Draws raw colour ints from offset 0 with their alpha kept, since hasAlpha is true.
		canvas.drawBitmap(pixels, 0, stride, x, y, width, height, true, paint);
	}

	public final Canvas getCanvas()
	{
		return canvas;
	}

	public final void clipRect(int x, int y, int width, int height)
	{
		// REPLACE drops the current clip instead of intersecting with it, so the new rect may be
		// larger than the old clip.
		canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
	}

	public final void save()
	{
		canvas.save();
	}

	public final void strokeRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public final void restore()
	{
		canvas.restore();
	}

	public final int getColor()
	{
		return paint.getColor();
	}

	public final void clear()
	{
		// Sets every pixel inside the current clip to fully transparent.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
	}
}
