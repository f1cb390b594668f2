/*
 * Holds a Bitmap for the game, either blank in ARGB_8888 or decoded from a stream, and exposes its
 * size, its pixels and a Graphics that draws into it. alpha starts at 0xFFFFFFFF, the value
 * Graphics treats as "keep the Paint's alpha", and nothing in this class changes it.
 */
package com.calvotor.mobile.framework.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class GameImage
{
	private Bitmap bitmap;
	private int alpha = 0xFFFFFFFF;

	public static GameImage create(int width, int height)
	{
		GameImage gm = new GameImage();
		gm.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return gm;
	}

	public static GameImage fromStream(InputStream stream)
	{
		GameImage gm = new GameImage();
		// decodeStream gives null for data it cannot decode, and bitmap then stays null.
		gm.bitmap = BitmapFactory.decodeStream(stream);
		return gm;
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	public final void readPixels(int[] rgbData, int stride, int x, int y, int width, int height)
	{
		bitmap.getPixels(rgbData, 0, stride, x, y, width, height);
	}

	/**
	 * Each call makes a new Graphics on a new Canvas over the same bitmap.
	 */
	public final Graphics getGraphics()
	{
		return Graphics.fromBitmap(bitmap);
	}

	public final int getHeight()
	{
		return bitmap.getHeight();
	}

	public final int getWidth()
	{
		return bitmap.getWidth();
	}

	public final int getAlpha()
	{
		return alpha;
	}
}
