package com.calvotor.mobile.framework.device;

import com.calvotor.mobile.framework.util.MathUtils;

/**
 * A touch rectangle that holds the first pointer pressed inside it until that pointer goes up.
 */
public class TouchArea implements TouchListener {
	private int x;
	private int y;
	private int width;
	private int height;
	/** Id of the held pointer, or -1 when none is held. */
	private int pointerId = -1;

	public TouchArea(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void onReset() {
		// Called on pause, so a pointer whose up never arrived does not stay held.
		this.pointerId = -1;
	}

	public void onPointerDown(int id, int x, int y) {
		// Only a free area takes a pointer that lands inside; later fingers are ignored until it
		// lifts.
		if (this.pointerId == -1 && MathUtils.isInsideRect(x, y, this.x, this.y, this.width, this.height)) {
			this.pointerId = id;
		}
	}

	public void onPointerUp(int id, int x, int y) {
		// Moving outside does not release the area; only the held pointer's up does.
		if (id == this.pointerId) {
			this.pointerId = -1;
		}
	}

	public void onPointerMove(int id, int x, int y) {
	}

	public void onFrame() {
	}

	public final int getPointerId() {
		return this.pointerId;
	}

	public final boolean isPressed() {
		return this.pointerId != -1;
	}
}
