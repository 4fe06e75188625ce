/*
 * Swaps the list's selector drawable on each touch-down, which reaches onInterceptTouchEvent
 * before the list handles the press. The drawable is chosen by where the touched row sits in the
 * adapter.
 */
package kfpt.KFtv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list with rounded corners (its background in the layouts). The pressed row gets the corner
 * drawable that fits its place, so the highlight keeps the list's rounded outline.
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// pointToPosition gives INVALID_POSITION for a touch outside every row, for example on
			// a divider, and then the selector is left unchanged.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				int last = getAdapter().getCount() - 1;
				// A one-row list is tested first because its row is both first and last. With a
				// count of 1, last is 0.
				if (last == 0) {
					setSelector(R.drawable.app_list_corner_round);
				} else if (position == 0) {
					setSelector(R.drawable.app_list_corner_round_top);
				} else if (position == last) {
					setSelector(R.drawable.app_list_corner_round_bottom);
				} else {
					setSelector(R.drawable.app_list_corner_shape);
				}
			}
		}
		// Only the selector changes here; the super result keeps ListView's own interception.
		return super.onInterceptTouchEvent(ev);
	}
}
