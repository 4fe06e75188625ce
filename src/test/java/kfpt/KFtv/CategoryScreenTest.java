/*
 * Robolectric tests for list_type_Activity and CornerListView. One opens the category screen once
 * per grouping and checks the row count and the intent fired by the last row. The other presses
 * rows of the main screen's about list and reads back which drawable resource the selector was
 * made from.
 */
package kfpt.KFtv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The category screen, and the rounded-corner list that it and the main screen show. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {

	@Test
	public void eachGroupingShowsItsLabelsAndOpensTheListOfTheTappedOne() {
		String[] groupings = {"类型分类", "年份分类", "地区分类"};
		// counts and lastUrls are indexed like groupings. Each URL is the url extra that the last
		// row of that grouping must send.
		int[] counts = {32, 13, 7};
		String[] lastUrls = {"http://list.iqiyi.com/www/2/-141-----------{pxfs}-2-{1}-1---.html",
				"http://list.iqiyi.com/www/2/-----------20000-{pxfs}-2-{1}-1---.html",
				"http://list.iqiyi.com/www/2/19------------{pxfs}-2-{1}-1---.html"};
		for (int g = 0; g < 3; g++) {
			Intent intent = new Intent().putExtra("title", groupings[g]);
			list_type_Activity screen = Robolectric.buildActivity(list_type_Activity.class, intent).setup().get();
			assertEquals("电视剧资料库-" + groupings[g], screen.getTitle().toString());
			ListView list = screen.findViewById(R.id.setting_list);
			assertEquals(counts[g], list.getCount());
			int last = counts[g] - 1;
			// With a null view, only the position and id reach the screen's click listener.
			list.performItemClick(null, last, last);
			Intent opened = shadowOf(screen).getNextStartedActivity();
			assertEquals(list_info_Activity.class.getName(), opened.getComponent().getClassName());
			assertEquals(lastUrls[g], opened.getStringExtra("url"));
			assertEquals(((Map<?, ?>) list.getItemAtPosition(last)).get("text"), opened.getStringExtra("title"));
		}
	}

	/**
	 * Sends a touch-down at the centre of the row, which CornerListView intercepts, and returns
	 * the resource id of the new selector. getChildAt counts visible children, so the row must be
	 * on screen.
	 */
	private static int pressedSelector(ListView list, int position) {
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, y, 0));
		return shadowOf(list.getSelector()).getCreatedFromResId();
	}

	@Test
	public void pressedRowGetsTheCornerDrawableOfItsPlace() {
		mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.setting_about);
		assertEquals(R.drawable.app_list_corner_round_top, pressedSelector(list, 0));
		assertEquals(R.drawable.app_list_corner_shape, pressedSelector(list, 1));
		// Position 3 is the last of the about list's four rows.
		assertEquals(R.drawable.app_list_corner_round_bottom, pressedSelector(list, 3));
		// A one-row adapter, measured and laid out at the old size, puts its single row on screen
		// so the fully rounded case can be pressed.
		list.setAdapter(new ArrayAdapter<>(main, android.R.layout.simple_list_item_1, new String[] {"分享朋友"}));
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertEquals(R.drawable.app_list_corner_round, pressedSelector(list, 0));
	}
}
