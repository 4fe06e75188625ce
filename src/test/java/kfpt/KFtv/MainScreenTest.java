/*
 * Robolectric tests for loginActivity and mainActivity. launch() starts the activity that the
 * manifest's launcher intent names and waits until it has started the next screen and is
 * finishing. Each test gets a fresh mainActivity, built through setup() in a field initializer.
 * Taps go through performItemClick followed by a main-looper idle, and the outcome is read from
 * the started intent, the latest AlertDialog or isFinishing.
 */
package kfpt.KFtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash, the main screen's lists, its options menu and its back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** Starts the manifest's launcher activity and waits, in real time, until the splash is done. */
	static Activity launch() throws Exception {
		// The launcher is found by package name, so the test follows the manifest instead of
		// naming the splash class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kfpt.KFtv");
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Uses DramaSiteTest's real-time poll, because the splash waits in real time. The wait
		// ends only once an activity has been started and the splash is finishing.
		DramaSiteTest.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
		return splash;
	}

	/**
	 * JUnit makes a new instance for each test method, so every test starts from a fresh screen.
	 */
	private final mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();

	private Intent clickRow(int list, int position) {
		((ListView) main.findViewById(list)).performItemClick(null, position, position);
		// Runs work the click posted, such as showing a dialog, before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, and gives null when nothing was started.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void assertSms(Intent sms, String to, String body) {
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + to, sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));
	}

	@Test
	public void splashOpensTheMainScreenAfterTwoSecondsAndCloses() throws Exception {
		long start = System.currentTimeMillis();
		Activity splash = launch();
		// At least 2000 ms of wall time shows that the splash delay runs in real time, not in
		// looper time.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertTrue(splash instanceof loginActivity);
		assertEquals(mainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void categoryRowsOpenTheCategoryScreenWithTheirLabel() {
		assertEquals(main.getString(R.string.TextDomain), ((TextView) main.findViewById(R.id.editTextKeyword)).getText().toString());
		ListView list = main.findViewById(R.id.setting_list);
		String[] labels = {"类型分类", "年份分类", "地区分类"};
		int[] icons = {R.drawable.img_delicious, R.drawable.img_date, R.drawable.img_process};
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			assertEquals(labels[i], row.get("text"));
			assertEquals(icons[i], row.get("img"));
			Intent opened = clickRow(R.id.setting_list, i);
			assertEquals(list_type_Activity.class.getName(), opened.getComponent().getClassName());
			assertEquals(labels[i], opened.getStringExtra("title"));
		}
	}

	@Test
	public void aboutRowsShareSendFeedbackShowAboutAndExit() {
		// Row 0 sends an SMS with no recipient and the share text resource as its body.
		assertSms(clickRow(R.id.setting_about, 0), "", main.getString(R.string.sysFxnr));
		// Row 1 sends feedback by SMS to a fixed number.
		assertSms(clickRow(R.id.setting_about, 1), "13800000000", "电视剧资料库反馈意见：");
		// Row 2 starts nothing and shows the about dialog instead.
		assertNull(clickRow(R.id.setting_about, 2));
		String about = latestDialogMessage();
		assertTrue(about.contains("软件版本：" + main.getString(R.string.sysVersion)));
		assertTrue(about.contains("内部版本：" + main.getString(R.string.sysFbDate)));
		assertTrue(about.contains("软件说明：" + main.getString(R.string.sysSoftDescript)));
		assertFalse(main.isFinishing());
		// Row 3 finishes the main screen.
		clickRow(R.id.setting_about, 3);
		assertTrue(main.isFinishing());
	}

	@Test
	public void optionsMenuShowsAboutSharesAndExits() {
		// RoboMenu is a plain Menu for tests. The item order it ends up with (about, share, exit)
		// is asserted below.
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals("关于", menu.getItem(0).getTitle().toString());
		main.onOptionsItemSelected(menu.getItem(0));
		assertTrue(latestDialogMessage().startsWith("软件版本："));
		main.onOptionsItemSelected(menu.getItem(1));
		assertSms(shadowOf(main).getNextStartedActivity(), "", main.getString(R.string.sysFxnr));
		assertFalse(main.isFinishing());
		main.onOptionsItemSelected(menu.getItem(2));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyAsksFirstAndClosesOnlyOnOk() {
		// Back returns true, which consumes the key, and only shows the question dialog.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", latestDialogMessage());
		// The negative button leaves the screen open. idle runs the work the click posted.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the positive button finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
