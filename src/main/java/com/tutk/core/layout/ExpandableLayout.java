package com.tutk.core.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header: a click on the header opens or closes the
 * layout, showing or hiding the other children. Each change is reported to the status listener
 * (an ExpandableLayoutGroup hides the open one when another opens).
 */
public class ExpandableLayout extends LinearLayout implements View.OnClickListener {

	public interface OnStatusChangedListener {
		void onOpened(ExpandableLayout layout);

		void onClosed(ExpandableLayout layout);
	}

	public boolean opened;
	public OnStatusChangedListener listener;

	public ExpandableLayout(Context context) {
		this(context, null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (indexOfChild(child) == 0) {
			child.setOnClickListener(this);
		} else if (!opened) {
			child.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (opened) {
			hide();
		} else {
			show();
		}
	}

	public void show() {
		if (opened)
			return;
		opened = true;
		setContentVisibility(View.VISIBLE);
		if (listener != null)
			listener.onOpened(this);
	}

	public void hide() {
		if (!opened)
			return;
		opened = false;
		setContentVisibility(View.GONE);
		if (listener != null)
			listener.onClosed(this);
	}

	public void setContentVisibility(int visibility) {
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.listener = listener;
	}
}
