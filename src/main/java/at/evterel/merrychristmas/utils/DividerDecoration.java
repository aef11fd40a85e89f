/*
 * Draws a thin divider under a settings row whose holder type is 0, but only when the next visible
 * row is also type 0. Separators therefore appear only inside runs of such rows.
 */
package at.evterel.merrychristmas.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import at.evterel.merrychristmas.R;
import at.evterel.merrychristmas.adapter.SettingsAdapter;

public class DividerDecoration extends RecyclerView.ItemDecoration {
	private Paint dividerPaint;
	private Context context;
	public DividerDecoration(Context context) {
		this.context = context;
		dividerPaint = new Paint();
		dividerPaint.setStrokeWidth(Prefs.dpToPixels(context, 1));
		dividerPaint.setColor(ContextCompat.getColor(context, R.color.color_divider));
	}
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Lines start 100 dp from the left edge, converted by Prefs.dpToPixels, and run to the
		// row's width.
		int left = Prefs.dpToPixels(context, 100);
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			// Every child's holder must be a SettingsAdapter.BaseHolder, or this cast throws
			// ClassCastException.
			SettingsAdapter.BaseHolder viewHolder = (SettingsAdapter.BaseHolder) parent.getChildViewHolder(view);
			if (viewHolder.getType() == 0) {
				// Only adjacent visible children are compared, so the last visible child never
				// gets a line below it.
				if (i + 1 < parent.getChildCount() && ((SettingsAdapter.BaseHolder) parent.getChildViewHolder(parent.getChildAt(i + 1))).getType() == 0) {
					// getY includes translation, so the line follows a row that is being moved or
					// animated.
					float y = view.getY() + view.getMeasuredHeight();
					c.drawLine(left, y, view.getWidth(), y, dividerPaint);
				}
			}

		}
	}
}
