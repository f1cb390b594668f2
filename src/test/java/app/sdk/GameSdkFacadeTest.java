package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import app.board.GameHost;
import app.board.TaxiGame;
import app.board.TouchUi;

import com.calvotor.mobile.purchase.CanvasTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class GameSdkFacadeTest {

	@Test
	public void timeExtensionEndsUnpaidWithTheFailureMessage() throws Exception {
		GameSdkFacade.release();
		GameSdkFacade.init(CanvasTest.Host.start(), null);
		// The game as GameHost makes it on its first frame; its dialog box needs the touch UI.
		new TouchUi(null);
		GameHost.gameState = ReflectionHelpers.callConstructor(TaxiGame.class, ClassParameter.from(GameHost.class, null));
		assertFalse(GameSdkFacade.isUnlocked(4));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否激活游戏?", shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The payment runs on its own thread; unpaid, it asks again.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == prompt; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(prompt, again);
		assertEquals("未定义错误", ShadowToast.getTextOfLatestToast());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GameSdkFacade.checkFlag(4));
	}
}
