package com.calvotor.mobile.framework.device;

/**
 * Runnable loop that drives the game's per-frame tick at a fixed
 * frame rate.
 *
 * <p>It calls {@link GameCore#init()} once, then calls the tick of
 * {@link GameCore#surface} whenever more than 1000 / frameRate milliseconds
 * have passed and the game is not paused, sleeping 1 ms between checks.</p>
 *
 * <p>The loop exits once {@link GameCore#exitRequested} is true.</p>
 */
final class GameLoop implements Runnable {
	/** Whether GameCore's start-up has been run. */
	private boolean started;
	/** Target frame rate (fixed at 60 FPS). */
	private int frameRate = 60;
	/** Timestamp of the last update tick for frame-pacing. */
	private long lastFrameTime = 0L;

	/**
	 * Main game loop.
	 *
	 * <p>Calls GameCore.init() once on first entry, then ticks the game
	 * at the target frame rate until the exit flag is set.</p>
	 */
	@Override
	public final void run() {
		// Initialisation runs once even if run is entered again on the same instance.
		if (!this.started) {
			GameCore.init();
			this.started = true;
		}
		while (!GameCore.exitRequested) {
			// At 60 FPS the period is about 16.67 ms. Because lastFrameTime starts at 0, the first
			// tick runs at once.
			if (System.currentTimeMillis() - this.lastFrameTime > 1000.0f / this.frameRate
					&& !GameCore.loopPaused) {
				// The timestamp is reset to now rather than advanced by one period, so late frames
				// are not made up.
				this.lastFrameTime = System.currentTimeMillis();
				GameCore.surface.tick();
			}
			try {
				// Sleeping keeps the loop from spinning. An interrupt is logged and does not stop
				// the loop.
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
