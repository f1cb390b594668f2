/*
 * Static front to the purchase SDK. init wires the SDK to the activity once and registers
 * ChargeListener, and the small query methods forward to it. A one-byte record keeps a level
 * count. A wall-clock timer with pause and resume measures a fixed limit of 120000 ms.
 */
package app.sdk;

import android.app.Activity;

import app.board.GameHost;

import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.purchase.Canvas;

public final class GameSdkFacade {
	
	public static void onResume() {
		System.out.println("CCCCC:onResumeInvoked");
	}
	
    private static final String[] labels = {
    	"激活完整版游戏",
    	"解锁司机:比·迪·乔伊",
    	"解锁司机:琪娜",
    	"解锁司机:格斯",
    	"延时2分钟",
    	"延时10分钟"
    };
	private static ChargeListener chargeListener = new ChargeListener();
	
    private static boolean initialized = false;
    /**
     * Runs only while not initialized, and release allows it to run again. The level comes from
     * byte 0 of a stored record, which is created as a single zero byte when absent.
     */
    public static void init(Activity activity, GameHost callback) {
        if (!initialized) {
            Canvas.attach(activity);
            Canvas.create();
            Canvas.enable();
            Canvas.register(chargeListener);
            initialized = true;
            GameSdkFacade.callback = callback;
           
            byte[] bytes = GameCore.readRecord("c_c_taxi_name");
            if (bytes == null) {
            	bytes = new byte[1];
            	GameCore.writeRecord("c_c_taxi_name", bytes);
            }
            taxiLevel = bytes[0];
        }
    }
    
    public static void setUserData (String var, String value) {
    	Canvas.setData(var, value);
    }
	
    public static boolean checkFlag(int i) {
    	return Canvas.isFlagSet(i);
    }
    
    private static int taxiLevel = 0;
    /**
     * Raises the level only while it is 0 or below and stores it, so 0 becomes 1 and later calls
     * do nothing.
     */
    public static void incrementLevel() {
    	if (taxiLevel <= 0) {
    		taxiLevel++;
    		GameCore.writeRecord("c_c_taxi_name", new byte[] {(byte) taxiLevel});
    	}
    }
    
    public static boolean isUnlocked(int i) {
    	return Canvas.isUnlocked(i);
    }
	
    public static void release() {
        if (initialized) {
            initialized = false;
        }
    }

    /**
     * Ignored before init and after release.
     */
    public static void reportEvent(int i) {
        if (initialized) {
            Canvas.report(i);
        }
    }

    public static boolean isReady() {
        return Canvas.isFlagSet(0);
    }
    
    /**
     * True while the level is below 1: 0 gives 1 - 0 = 1, so true, and 1 gives false.
     */
    public static boolean hasRemainingLevels () {
    	return 1 - taxiLevel > 0;
    }
	    
    private static GameHost callback = null; 
    private static long timeoutMs = 0L;
    private static long timerStart;
    private static boolean paused = false;
    private static boolean running = false;
    private static long lastCheck;
    private static long pauseStart;
    
    /**
     * Starts the 120000 ms limit only on the first call; later calls leave the timer alone because
     * timeoutMs is no longer 0.
     */
    public static void startTimer() {
    	if (timeoutMs == 0L) {
    		timeoutMs = 120000L;
        	resetTimer();
    	}
    }
    
    public static void resetTimer() {
        timerStart = System.currentTimeMillis();
        lastCheck = timerStart;
        running = true;
        paused = false;
    }
    
    /**
     * Stops the timer: isTimeUp returns false, and pause and resume do nothing, until resetTimer
     * runs.
     */
    public static void suspendTimer() {
        running = false;
        paused = true;
    }
    
    /**
     * Elapsed time runs from timerStart, which resumeTimer moves forward; lastCheck records this
     * check for getRemainingSeconds.
     */
    public static boolean isTimeUp() {
        if (!running) {
            return false;
        }
        long now = System.currentTimeMillis();
        lastCheck = now;
        return (now - timerStart) > timeoutMs;
    }
    
    public static void pauseTimer() {
    	String line = "[pauseTimer] pauseFlag = " + paused + "   fireFlag = " + running;
    	if (paused == false && running == true)
    		{
    			paused = true;
    			pauseStart = System.currentTimeMillis();
    		}
    }
 
    public static void resumeTimer() {
    	String line = "[resumeTimer] pauseFlag = " + paused + "   fireFlag = " + running;
    	if (paused == true && running == true) {
    			paused = false;
    			// Shifts the start by the pause length so paused time is not counted: a 5000 ms
    			// pause moves timerStart 5000 later.
    			long duration = System.currentTimeMillis() - pauseStart;
    			timerStart += duration;
    		}
    }
    
    /**
     * Uses the time of the last check, not the current time, and truncates: 120000 - 30500 = 89500
     * gives 89 seconds. After the limit, the result goes negative.
     */
    public static long getRemainingSeconds() {
        long remaining = timeoutMs - (lastCheck - timerStart);
        return remaining / 1000L;
    }
}
