/*
 * SurfaceView base for the game screen that turns touch, trackball and focus events into empty
 * hook methods for a subclass to override, and wraps drawing on its surface. A frame needs
 * beginFrame, paintFrame and endFrame in that order. beginFrame locks and clears the canvas and
 * gives it to graphics, paintFrame calls draw(graphics) while holding the holder's lock, and
 * endFrame posts the canvas. The active flag switches touch decoding from single-pointer to
 * multi-pointer. Key events are left to the activity, which calls the key hooks itself.
 */
package com.calvotor.mobile.framework.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvotor.mobile.framework.device.GameCore;

public class BaseGameView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Reused for every frame; beginFrame points it at the newly locked canvas.
	 */
	protected Graphics graphics = new Graphics();
	/**
	 * Result of the last lockCanvas; null when the surface could not be locked, and then endFrame
	 * posts nothing.
	 */
	private Canvas canvas;
	private boolean active = false;

	public SurfaceHolder holder;

	public BaseGameView(Context context)
	{
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		// A transparent format with the surface on top lets cleared pixels show what lies beneath
		// the view.
		holder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
		setFocusable(true);
	}

	/**
	 * Once set, touches are decoded per pointer; no method here clears the flag again.
	 */
	public final void activate()
	{
		active = true;
	}

	public void handleKeyPressed(int keyCode)
	{
	}

	public void pointerPressed(int id, int x, int y)
	{
	}

	public void draw(Graphics graphics)
	{
	}

	public void onFocusLost()
	{
	}

	public void handleKeyReleased(int keyCode)
	{
	}

	public void pointerReleased(int id, int x, int y)
	{
	}

	public void onFocusGained()
	{
	}

	public void handleKeyHeld(int keyCode)
	{
	}

	public void pointerDragged(int id, int x, int y)
	{
	}

	public final void beginFrame()
	{
		canvas = holder.lockCanvas();
		if (canvas != null)
		{
			// CLEAR mode ignores the colour value and sets every pixel to transparent before the
			// frame is drawn.
			canvas.drawColor(-2, PorterDuff.Mode.CLEAR);
			graphics.setCanvas(canvas);
		}
	}

	public final void endFrame()
	{
		if (canvas != null)
		{
			// Posts the canvas held by graphics, which beginFrame set to this same locked canvas.
			holder.unlockCanvasAndPost(graphics.getCanvas());
		}
	}

	public final void paintFrame()
	{
		synchronized (holder)
		{
			// graphics has no canvas until the first successful beginFrame, so nothing is drawn
			// before then.
			if (graphics.getCanvas() != null)
			{
				this.draw(graphics);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
	}

	// Keys are left to the activity, which hands each one to the game once.
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Ignores the layout's measure specs and always sizes the view to GameCore's screen size.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(GameCore.getScreenWidth(), GameCore.getScreenHeight());
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (active)
		{
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			// The pointer index sits above the low byte of the action. For example, action 0x0105
			// gives code 5 (POINTER_DOWN) for pointer index 1.
			int pointerIndex = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			switch (actionCode)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerPressed(event.getPointerId(pointerIndex), (int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				pointerReleased(event.getPointerId(pointerIndex), (int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
				break;
			case MotionEvent.ACTION_MOVE:
				// A move carries every pointer still down, so each one is reported as dragged.
				for (int i = 0; i < event.getPointerCount(); i++)
				{
					pointerDragged(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// On cancel every pointer still down is released, so no press stays stuck.
				for (int i = 0; i < event.getPointerCount(); i++)
				{
					pointerReleased(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
				}
				break;
			default:
				break;
			}
		}
		else
		{
			// Raw action values are compared here, so second-finger down and up events fall to
			// default and are dropped; every point is reported as pointer 0.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				pointerPressed(0, (int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				pointerReleased(0, (int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(0, (int) event.getX(), (int) event.getY());
				break;
			default:
				break;
			}
		}

		// Consumed, so the moves and the release come here too and the activity does not get a
		// second copy of the press.
		return true;
	}

	/**
	 * Maps the trackball to D-pad hooks: press and release go to centre, and a move gives one held
	 * direction with x checked before y. For example, x=0.5, y=-1 gives RIGHT. It returns false,
	 * so the system may also handle the event.
	 */
	public boolean onTrackballEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			handleKeyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
			break;
		case MotionEvent.ACTION_UP:
			handleKeyReleased(KeyEvent.KEYCODE_DPAD_CENTER);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getX() > 0)
			{
				handleKeyHeld(KeyEvent.KEYCODE_DPAD_RIGHT);
			}
			else if (event.getX() < 0)
			{
				handleKeyHeld(KeyEvent.KEYCODE_DPAD_LEFT);
			}
			else if (event.getY() > 0)
			{
				handleKeyHeld(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			else if (event.getY() < 0)
			{
				handleKeyHeld(KeyEvent.KEYCODE_DPAD_UP);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Gaining focus makes the view focusable again before calling the hook.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			setFocusable(true);
			onFocusGained();
		}
		else
		{
			onFocusLost();
		}
	}
}
