/*
 * Wraps an antialiased Paint with a fixed text size for measuring text. create maps a font type
 * code to a size: 0 gives 26, 16 gives 30, and any other code gives 24. forSize uses the given
 * size directly.
 */
package com.calvotor.mobile.framework.graphics;

import android.graphics.Paint;

public final class FontSpec
{
	private Paint paint;
	private int size;

	private FontSpec(int size)
	{
		paint = new Paint();
		this.size = size;
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	public static FontSpec create(int fontType)
	{
		FontSpec spec = null;
		switch (fontType)
		{
		case 0:
			spec = new FontSpec(26);
			break;
		case 16:
			spec = new FontSpec(30);
			break;

		default:
			spec = new FontSpec(24);
			break;
		}

		return spec;
	}

	public static FontSpec forSize(int fontSize)
	{
		return new FontSpec(fontSize);
	}

	public final int getSize()
	{
		return size;
	}

	public final int measureText(String string)
	{
		return (int) paint.measureText(string);
	}

	/**
	 * Android reports the ascent as a negative offset above the baseline.
	 */
	public final int getAscent()
	{
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return fm.ascent;
	}
}
