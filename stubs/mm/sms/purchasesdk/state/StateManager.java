// Stand-in for the purchase SDK's state manager (outside code): only the members the SDK calls.
package mm.sms.purchasesdk.state;

import java.util.concurrent.locks.ReentrantLock;

public final class StateManager {
	/** 1 while initialising, 2 while authenticating. */
	public static int state;

	private static final ReentrantLock lock = new ReentrantLock();

	public static void lock() {
		lock.lock();
	}

	public static void unlock() {
		lock.unlock();
	}

	/** The stand-in keeps no other state to reset. */
	public static void reset() {
	}
}
