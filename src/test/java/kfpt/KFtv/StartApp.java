/*
 * Launches the app through MainScreenTest.launch() and builds mainActivity from the intent the
 * splash started. It then prints the keyword box and the text of each row on screen in the two
 * lists.
 */
package kfpt.KFtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app here as a phone would (the manifest's launcher intent), lets the
 * splash pass and prints what the main screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent next = shadowOf(MainScreenTest.launch()).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(mainActivity.class, next).setup().get();
		System.out.println("Screen: " + main.getClass().getSimpleName() + ", keyword box: "
				+ ((TextView) main.findViewById(R.id.editTextKeyword)).getText());
		for (int list : new int[] {R.id.setting_list, R.id.setting_about}) {
			ListView rows = main.findViewById(list);
			// getChildCount counts only the row views laid out on screen, so rows below the
			// visible area are not printed.
			for (int i = 0; i < rows.getChildCount(); i++) {
				System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.setting_list_item_text)).getText());
			}
			System.out.println();
		}
	}
}
