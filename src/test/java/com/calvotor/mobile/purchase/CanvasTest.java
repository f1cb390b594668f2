/*
 * Checks the purchase code's Canvas unlock flags, its billing callback and parts of the SMS
 * purchase SDK, with an MFMain host that runs no game. Host.start() sets MFMain's static instance
 * and initialized fields before the activity's lifecycle runs. Canvas.attach then binds Canvas to
 * that host, and Canvas.create reads the save records through GameCore. The last two tests call
 * the SDK's LogProxy and BitmapCache directly.
 */
package com.calvotor.mobile.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvotor.mobile.framework.GameScene;
import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;

import android.os.Environment;

import billing.sms.purchasesdk.PurchaseListener;
import mm.sms.purchasesdk.ui.BitmapCache;
import mm.sms.purchasesdk.util.LogProxy;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CanvasTest {
	/** An MFMain that holds the save records and shows the dialogs, with no game running. */
	public static class Host extends MFMain {
		@Override
		public GameScene createScene() {
			// No scene: the host only has to carry save records and dialogs.
			return null;
		}

		public static Host start() {
			ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
			// Both static fields are set before setup() drives the lifecycle, so MFMain finds them
			// already set when onCreate runs.
			ReflectionHelpers.setStaticField(MFMain.class, "instance", controller.get());
			ReflectionHelpers.setStaticField(MFMain.class, "initialized", true);
			return controller.setup().get();
		}
	}

	@Test
	public void paidFlagInSaveRecordUnlocksAfterRestart() {
		Canvas.attach(Host.start());
		Canvas.create();
		assertFalse(Canvas.isFlagSet(3));
		// Only byte 3 of the record is non-zero, the index of the flag checked below; create()
		// must run again to read it.
		GameCore.writeRecord("charge_paid", new byte[] {0, 0, 0, 1, 0, 0});
		Canvas.create();
		assertTrue(Canvas.isUnlocked(3));
		// Unlocking from the record shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onlyPaidBillingResultSetsTheFlag() {
		Canvas.attach(Host.start());
		Canvas.create();
		Canvas.selectedIndex = 2;
		// The billing listener is taken from the SmsPayment provider that create() installed.
		PurchaseListener callback = ((SmsPayment) Canvas.provider).callback;
		// Result 1201 leaves flag 2 (selectedIndex) clear; only 1001 sets it.
		callback.onBillingResult(1201, null);
		assertFalse(Canvas.isFlagSet(2));
		callback.onBillingResult(1001, null);
		assertTrue(Canvas.isFlagSet(2));
	}

	@Test
	public void sdkStartsWithEmptyLogConfigAndNoNativeLibrary() throws Exception {
		File config = new File(Environment.getExternalStorageDirectory(), "InAppBillingLibrary/IAPConfig");
		config.getParentFile().mkdirs();
		// An empty IAPConfig file must leave logLevel at 1 when loadLogLevel reads it.
		config.createNewFile();
		LogProxy.loadLogLevel();
		assertEquals(1, (int) ReflectionHelpers.getStaticField(LogProxy.class, "logLevel"));
		// Passes if loading and initializing IdentifyApp does not throw.
		Class.forName("mm.sms.purchasesdk.fingerprint.IdentifyApp");
	}

	@Test
	public void bitmapCacheClearedTwiceAndReadBeforeLoad() {
		// Clearing an empty cache twice in a row must not throw, and a lookup before any load
		// returns null.
		BitmapCache.clearCache();
		BitmapCache.clearCache();
		assertNull(BitmapCache.getCachedBitmap("mmiap/smsimage/vertical/logo2.png"));
	}
}
