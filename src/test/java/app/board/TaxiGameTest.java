package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.sdk.GameSdkFacade;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.framework.graphics.BaseGameView;
import com.calvotor.mobile.framework.device.Image;
import com.calvotor.mobile.framework.graphics.Graphics;
import com.ct.Launcher;
import com.ct.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The taxi game as MainActivity starts it, driven by keys, touch and frames. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = {graphics3d.ShadowGLES11.class, graphics3d.ShadowGLES11.ShadowGLES10.class})
public class TaxiGameTest {
	private MainActivity activity;
	private GLSurfaceView.Renderer frames;
	private long clock;

	@Before
	public void start() throws Exception {
		set(Engine.class, "lastTime", 0);
		frames = Launcher.start();
		activity = (MainActivity) MFMain.getContext();
		// clock holds game time from here on, and frames() advances it in fixed 120 ms steps.
		clock = Engine.elapsedMillis();
		// Two frames run before any test input.
		frames(2);
	}

	@After
	public void stop() {
		// GameHost makes its game and its touch controls once per process.
		GameHost.gameState = null;
		GameHost.uiManager = null;
	}

	// Sets a static field, hence the null owner, past its private access.
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	// Looks only at fields declared on the owner's own class; inherited fields throw
	// NoSuchFieldException.
	private static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Runs n frames, each 120 ms of game time later than the last. */
	private void frames(int n) throws Exception {
		Field start = Engine.class.getDeclaredField("startTime");
		start.setAccessible(true);
		for (int i = 0; i < n; i++) {
			clock += 120;
			// startTime is moved back so that the engine's elapsed time equals clock, however much
			// real time has passed.
			start.setLong(null, System.currentTimeMillis() - clock);
			frames.onDrawFrame(null);
		}
	}

	private void key(int code) throws Exception {
		// A full press and release, then one frame so that the game handles the key.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	private void touch(int x, int y) throws Exception {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point and time make a tap; the meta state is 0.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		frames(1);
	}

	private TaxiGame game() {
		return GameHost.gameState;
	}

	/** Title, then arcade, the first driver and the first time limit, all with the centre key. */
	private TaxiRideController startRide() throws Exception {
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertEquals(7, TaxiGame.getGameState());
		return game().session;
	}

	/** Runs frames, at most 60, until the ride is in the given state. */
	private void framesUntilRideState(int rideState) throws Exception {
		// Bounded at 60 frames, so a state that is never reached fails the caller's assertion
		// instead of hanging the test.
		for (int i = 0; i < 60 && game().session.getState() != rideState; i++) {
			frames(1);
		}
	}

	/**
	 * Moves the targeted vehicle of this kind, or else the first, off the map's diagonal, puts the
	 * stopped taxi on it and runs frames.
	 */
	private void driveTo(int kind, int frameCount) throws Exception {
		RaceWorld world = game().getWorld();
		Vehicle chosen = null;
		for (int i = 0; i < world.spriteCount(); i++) {
			Vehicle v = world.spriteAt(i);
			// A later match replaces the first only when it is the session's target.
			if (v.getKind() == kind && (chosen == null || v.getVehicleId() == game().session.getTargetId())) {
				chosen = v;
			}
		}
		// 0x30000 is three cells, since positions map to cells with >> 16, as in
		// distancesSpreadOverTheBoardAndSettle.
		chosen.setPosition(chosen.getPosX(), chosen.getPosY() + 0x30000);
		// 16384 is a quarter of a cell, so the camera car stops just beside the vehicle, not on
		// it.
		world.getCamera().setPosition(chosen.getPosX(), chosen.getPosY() + 16384);
		// Stopped so that the taxi does not drive away from the vehicle during the frames.
		world.getCamera().stop();
		frames(frameCount);
	}

	/** A board of 128 by 128 cells with these flags: those in the given column, or all for -1. */
	private static SearchBoard board(int flags, int column) {
		// The cell data take bytes 16 to 32783: 16 header bytes plus two bytes for each of the
		// 16384 cells.
		byte[] data = new byte[32788];
		for (int i = 0; i < 16384; i++) {
			// (i & 127) is the column of cell i, since a row holds 128 cells.
			if (column < 0 || (i & 127) == column) {
				// Each cell's flags are stored low byte first.
				data[16 + 2 * i] = (byte) flags;
				data[17 + 2 * i] = (byte) (flags >> 8);
			}
		}
		SearchBoard board = new SearchBoard();
		board.load(data);
		return board;
	}

	@Test
	public void mainMenuMovesAndSelectsWithKeysAndTouch() throws Exception {
		assertEquals(1, TaxiGame.getGameState());
		// (320, 180) is the centre of the 640 by 360 screen that the Config qualifiers set.
		touch(320, 180);
		assertEquals(3, TaxiGame.getGameState());
		assertEquals(0, game().getMenuId());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		touch(190, 264);
		assertEquals(1, game().menu.getSelectedIndex());
		// The centre button selects the second item, timed mode, which opens the driver select.
		touch(319, 264);
		assertEquals(1, game().getMenuId());
		assertEquals(1, game().session.getMode());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2, game().getMenuId());
	}

	@Test
	public void outOfTouchModeADpadKeyThroughTheWindowMovesTheMenuOnce() throws Exception {
		touch(320, 180);
		// The first D-pad press on a device leaves touch mode, and the game view has the focus.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl"),
				"ensureTouchMode", ClassParameter.from(boolean.class, false));
		assertTrue(activity.getWindow().getDecorView().findFocus() instanceof BaseGameView);
		// dispatchKeyEvent goes through the view hierarchy, unlike key(), which calls onKeyDown
		// directly.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		frames(1);
		// Exactly one step right: the press is handled once, not by both the view and the
		// activity.
		assertEquals(1, game().menu.getSelectedIndex());
	}

	@Test
	public void rideCarriesAPassengerAndPaysTheFare() throws Exception {
		TaxiRideController ride = startRide();
		assertEquals(2, ride.getState());
		driveTo(1, 30);
		assertTrue(ride.hasFare());
		assertTrue(ride.getCountdown() > 0);
		driveTo(2, 60);
		assertEquals(2, ride.getState());
		assertEquals(1, ride.getHits());
		assertTrue(ride.getDistance() > 0);
		// The drop-off saved the game; game over deletes it.
		assertNotNull(Engine.readCached("crazytaxi_savegame.dat"));
		// Forcing state 7 ends the ride without waiting out the clock, and the centre key then
		// leaves it.
		ride.setState(7);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(Engine.readCached("crazytaxi_savegame.dat"));
	}

	@Test
	public void fareClockRunningOutFailsTheRide() throws Exception {
		TaxiRideController ride = startRide();
		driveTo(1, 30);
		int countdown = ride.getCountdown();
		assertTrue(countdown > 0);
		// countdown / 120 frames use up the fare clock at 120 ms a frame, and 20 more leave a
		// margin.
		frames(countdown / 120 + 20);
		assertEquals(-1, ride.getCountdown());
		assertEquals(0, ride.getHits());
		assertTrue(!ride.hasFare());
	}

	@Test
	public void timeExtensionAtTheEndOfTheClockEndsUnpaid() throws Exception {
		TaxiRideController ride = startRide();
		// 100 ms is less than one frame, so the next two frames run the clock out.
		ride.setRemainingTime(100);
		frames(2);
		// Dialogs are posted to the main looper, so it is idled before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("收费功能:延长限定时间", shadowOf(offer).getTitle());
		// 2 more minutes: the buy prompt of charge point 4.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否激活游戏?", shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The payment runs on its own thread; unpaid, it tells why and asks again.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == prompt; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("未定义错误", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(prompt, again);
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		frames(1);
		// Charge point 4 stays unset because the payment did not go through.
		assertFalse(GameSdkFacade.checkFlag(4));
		assertEquals(7, ride.getState());
	}

	@Test
	public void aHopCountsForTheHopQuest() throws Exception {
		TaxiRideController ride = startRide();
		ride.startLevel(1);
		// The centre key at a standstill hops: VehicleController's event 1.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game().isFlagSet());
	}

	@Test
	public void gameOverWithAScoreLeadsToNameEntryAndTheRankings() throws Exception {
		TaxiRideController ride = startRide();
		// A distance of 5000 is enough of a score to lead to name entry.
		ride.setDistance(5000);
		ride.setState(7);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, TaxiGame.getGameState());
		assertEquals(7, game().getMenuId());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(8, TaxiGame.getGameState());
		// Letters: B in the first slot, then Z in the second; letters step at most every 130 ms.
		Thread.sleep(150);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Slept again so that the second letter change is not within 130 ms of the first.
		Thread.sleep(150);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(101, TaxiGame.getGameState());
		// The third slot is never changed and keeps its A.
		assertEquals("BZA", game().rankNames[0]);
	}

	@Test
	public void soundLevelFromTheOptionsSurvivesARestart() throws Exception {
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		game().handleMenuCommand(1, 4, -1);
		assertEquals(3, game().getMenuId());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, game().settingValues[2]);
		// A restart in the same process: the cleared fields make start() build a new game, which
		// must read the stored settings back.
		stop();
		start();
		assertEquals(2, game().settingValues[2]);
	}

	@Test
	public void touchingBackInTheDriverSelectReachesTheMainMenu() throws Exception {
		touch(320, 180);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, game().getMenuId());
		// The right soft key, 返回.
		touch(540, 333);
		assertEquals(0, game().getMenuId());
	}

	@Test
	public void quitDialogNoReturnsToThePauseMenuAndYesToTheMainMenu() throws Exception {
		startRide();
		key(KeyEvent.KEYCODE_X);
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// After the slide-in, a touch on 否 selects it and a second confirms it.
		frames(5);
		touch(320, 80);
		touch(320, 80);
		assertEquals(4, game().getMenuId());
		assertFalse(game().isHudVisible());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		frames(5);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, TaxiGame.getGameState());
		assertEquals(0, game().getMenuId());
	}

	@Test
	public void backInTheMainMenuOpensTheExitDialogAndCancelGoesOn() throws Exception {
		touch(320, 180);
		// Only the down event is sent, and the dialog opens on it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏？", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, game().getMenuId());
	}

	@Test
	public void focusLossPausesAtThePauseMenuBehindAPromptThatWaitsForATouch() throws Exception {
		TaxiRideController ride = startRide();
		int time = ride.getRemainingTime();
		View window = activity.getWindow().getDecorView();
		// Losing and then regaining window focus pauses the game, as switching away would.
		window.dispatchWindowFocusChanged(false);
		window.dispatchWindowFocusChanged(true);
		frames(5);
		// The continue prompt is still up, so the game stays paused.
		assertTrue(GameCore.isPaused);
		touch(320, 180);
		assertFalse(GameCore.isPaused);
		assertEquals(4, game().getMenuId());
		assertFalse(game().isHudVisible());
		// The remaining time has not moved, although frames ran while the game was paused.
		assertEquals(time, ride.getRemainingTime());
	}

	@Test
	public void reachingAQuestCheckpointShowsItsStageAndTargetsTheNext() throws Exception {
		// Quest mode opens from licence rank A: a best score above 299999 in the stored rankings.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 5; i++) {
			out.writeUTF("AAA");
			out.writeInt(300000);
		}
		Engine.saveData("taxi_ranking.dat", bytes.toByteArray());
		// The restart makes the game read the new rankings.
		stop();
		start();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2, game().session.getMode());
		// A passenger picked up on the way and delivered: checkpoint 0 is the target again.
		driveTo(1, 30);
		assertTrue(game().session.hasFare());
		// No frames here: framesUntilRideState runs the drop-off.
		driveTo(2, 0);
		// State 5 while the passenger gets out, then back to state 2.
		framesUntilRideState(5);
		framesUntilRideState(2);
		assertEquals(0, game().session.getTargetId());
		driveTo(12, 10);
		// Stage 0 reached: stage 1 is the target and message 151 + 8 is up.
		assertEquals(1, game().session.getTargetId());
		Field messages = TaxiRenderer.class.getDeclaredField("messages");
		messages.setAccessible(true);
		// Message 151 + 8 is Engine string 159, shown in the fourth message slot.
		assertEquals(Engine.getString(159), ((String[]) messages.get(game().renderer))[3]);
		// On through stages 1 and 2 to stage 4, which starts the drift quest: 3 drifts.
		driveTo(12, 10);
		driveTo(12, 10);
		driveTo(12, 10);
		assertEquals(Engine.getString(138) + ": 0/3", game().session.statusText);
		// Stages 5 to 10; stage 10 sets the waiting passenger in checkpoint 11's place.
		for (int i = 0; i < 6; i++) {
			driveTo(12, 10);
		}
		driveTo(1, 30);
		driveTo(2, 0);
		framesUntilRideState(5);
		framesUntilRideState(2);
		// Delivered: checkpoint 11 is the target again, and reaching it shows stage 21.
		assertEquals(11, game().session.getTargetId());
		driveTo(12, 10);
		assertEquals(Engine.getString(151 + 21), ((String[]) messages.get(game().renderer))[3]);
	}

	@Test
	public void aSavedRideContinuesFromTheMainMenuAfterARestart() throws Exception {
		TaxiRideController ride = startRide();
		driveTo(1, 30);
		driveTo(2, 0);
		// The drop-off saves the ride and holds the clock while the passenger gets out.
		framesUntilRideState(5);
		int money = ride.getDistance();
		int remaining = ride.getRemainingTime();
		stop();
		start();
		// Title, then continue, the first main-menu item while the save is there.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(7, TaxiGame.getGameState());
		assertEquals(money, game().session.getDistance());
		// One frame of driving has run since.
		assertEquals(remaining, game().session.getRemainingTime(), 120);
	}

	@Test
	public void aDialogWithoutItemsKeepsItsCursorOnTheArrowKeys() throws Exception {
		DialogBox dialog = (DialogBox) get(game(), "dialog");
		// A blank 640 by 360 image gives the dialog something to draw on.
		ClipPainter painter = new ClipPainter(Image.createBlank(640, 360).getContext());
		dialog.titleText = "a";
		dialog.bodyText = "b";
		dialog.layoutMode = 0;
		dialog.layout();
		dialog.advanceAnimation(500);
		dialog.handleInput(1);
		dialog.draw(painter);
		// Even with wrapping on, a dialog without items must keep the cursor at 0.
		dialog.wrapCursor = true;
		dialog.handleInput(2);
		dialog.draw(painter);
		assertEquals(0, dialog.cursor);
	}

	@Test
	public void nameEntryKeepsWhatIsTyped() throws Exception {
		NameEntry entry = new NameEntry(game(), "AAA", new Rect(216, 144, 208, 72));
		// With stateCode 0, key 13 takes one letter off: AAA becomes AA.
		TaxiGame.stateCode = 0;
		entry.handleKey(13);
		assertEquals("AA", TaxiGame.playerName);
		// A lower-case 'b' is stored upper-case: AA becomes AAB.
		TaxiGame.stateCode = 'b';
		entry.handleKey(0);
		assertEquals("AAB", entry.getValue());
	}

	@Test
	public void distancesSpreadOverTheBoardAndSettle() throws Exception {
		// A column of flat cells: its bottom end as the target reaches its top end.
		SearchBoard board = board(1, 5);
		// 127 << 7 | 5 is cell 16261, row 127 column 5; row 0 of the same column is 127 steps
		// away.
		board.updateDistances(127 << 7 | 5, -1);
		assertEquals(127, board.getCost(5, 0));
		// A board of flat cells settles, what lies past its left and right edges not counting.
		board = board(1, -1);
		// 64 << 7 is cell 8192, the first cell of row 64.
		board.updateDistances(64 << 7, 1000);
		assertFalse(board.isDirty());
		// Target -1 after a reset: the cells of all passengers.
		board = game().getWorld().getTileMap();
		board.reset();
		board.updateDistances(-1, -1);
		for (int i = 0; i < board.getUnitCount(); i++) {
			Unit unit = board.getUnit(i);
			if (unit.kind == 1) {
				// >> 16 takes a position to its cell.
				assertEquals(0, board.getCost(unit.x >> 16, unit.y >> 16));
			}
		}
	}

	@Test
	public void pathStepsKeepToTheirCell() {
		// Shape 9 turned a quarter leaves its cell on the -x side, as shiftByDirection steps.
		assertEquals(8192 << 16 | 32768, board(9 | 1 << 7, -1).takeStep(new int[] {500, -1}, 0));
		// Shape 80 holds the cursor for its two positions.
		SearchBoard curve = board(80, -1);
		int[] cursor = {500, -1};
		curve.takeStep(cursor, 0);
		curve.takeStep(cursor, 0);
		// Two steps leave the first value at 500 and move the second from -1 to 1.
		assertEquals(500, cursor[0]);
		assertEquals(1, cursor[1]);
	}

	@Test
	public void aScrollingMenuKeepsItsHeightWhenLaidOutAgain() throws Exception {
		// A 60-pixel height limit is small enough that menu 4 has to scroll.
		game().menu.setMaxSize(640, 60);
		game().setMenu(4);
		Object height = get(game().menu, "viewHeight");
		game().setMenu(4);
		assertEquals(height, get(game().menu, "viewHeight"));
	}

	@Test
	public void aDriftRequestLetGoOfEarlyStartsNoDriftOnALaterTurn() throws Exception {
		startRide();
		VehicleController car = game().getWorld().getCamera();
		car.setDriveInput(1);
		frames(10);
		// The speed check makes sure that a missing drift is not down to standing still.
		assertTrue(car.getSpeed() > 600);
		car.setSteer(2);
		frames(1);
		// The steer is released before the turn, so the request made with steer 2 is let go early.
		car.setSteer(0);
		car.setSteer(1);
		frames(5);
		assertFalse(car.isDrifting());
	}

	@Test
	public void textWrapsAtSpacesPagesOnAndPlacesItsLines() throws Exception {
		TextMeasurer font = (TextMeasurer) get(game(), "font");
		WrappedTextCursor text = new WrappedTextCursor(font, "aaaa bbbb cccc", new Rect(0, 0, 130, 96), 0);
		// The three words take two lines in a width of 130 pixels.
		assertEquals(2 * font.lineHeight, text.getTargetArea().height);
		// Forty one-line pages.
		new WrappedTextCursor(font, "a|".repeat(40), new Rect(0, 0, 100, font.lineHeight), 0).measure();
		// Centred: two wide letters, 48 pixels, start 296 pixels into a 640-pixel line.
		Image image = Image.createBlank(640, 48);
		// Alignment 1 centres the text: (640 - 48) / 2 = 296.
		new WrappedTextCursor(font, "WW", new Rect(0, 24, 640, 24), 1).draw(new ClipPainter(image.getContext()));
		Canvas canvas = ((Graphics) get(image.getContext(), "target")).getCanvas();
		// Within 1 pixel, to allow for rounding.
		assertEquals(296, shadowOf(canvas).getDrawnTextEvent(0).x, 1);
		// Shown a step at a time, the text tells its end once its last page is all shown.
		text = new WrappedTextCursor(font, "a", new Rect(0, 0, 100, 24), 16);
		// A single letter makes one line, so after nextLine the cursor is on the last.
		text.nextLine();
		assertTrue(text.isLastLine());
	}
}
