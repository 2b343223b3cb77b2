/*
 * Builds a popup from a vertical root layout whose first child is a horizontal row. addItem puts
 * an item into that row, and addItemV puts it below the row. Items from both methods share one
 * counter, so each reports its overall add position. show measures the content and places it so
 * its bottom right corner sits at the given point.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup of quick action items, laid out in a row (addItem) or a column (addItemV). A tap closes
 * the popup and reports the item's position, in the order the items were added.
 */
public class QuickActionWindow {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private Context context;
	/**
	 * The row is added to root first, so column items always appear below all the row items.
	 */
	private LinearLayout root, row;
	private PopupWindow popup;
	private OnActionItemClickListener listener;
	/**
	 * Only itemView increases this counter, so positions run 0, 1, 2… across both add methods.
	 */
	private int count = 0;

	public QuickActionWindow(Context context) {
		this.context = context;
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xEE333333);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(row);
		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable lets a touch outside the popup close it.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void addItem(QuickActionItem item) {
		row.addView(itemView(item));
	}

	public void addItemV(QuickActionItem item) {
		root.addView(itemView(item));
	}

	/** Shows the popup with its bottom right corner at x, y of the anchor's window. */
	public void show(View anchor, int x, int y) {
		// Measuring first gives the content size before the popup exists, so the offset can be
		// worked out.
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// For example, a 120x80 popup at x=300, y=200 opens at 180, 120; negative offsets are
		// clamped to 0.
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(x - root.getMeasuredWidth(), 0),
				Math.max(y - root.getMeasuredHeight(), 0));
	}

	private View itemView(QuickActionItem item) {
		// Each item keeps its own position in a final local, which its click listener reports.
		final int pos = count++;
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(12, 8, 12, 8);
		tv.setTextColor(Color.WHITE);
		tv.setText(item.getText());
		tv.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup closes before the listener runs.
				popup.dismiss();
				listener.onItemClick(pos);
			}
		});
		return tv;
	}
}
