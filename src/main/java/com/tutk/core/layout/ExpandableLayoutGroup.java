/*
 * Links ExpandableLayout instances so that opening one hides the one opened before it, and passes
 * every open and close event to an optional outer listener.
 */
package com.tutk.core.layout;

public class ExpandableLayoutGroup implements ExpandableLayout.OnStatusChangedListener {

	public ExpandableLayoutGroup()
	{
		
	}
	
	/**
	 * Replaces any status listener the layout already had with this group.
	 */
	public void addToGroup(ExpandableLayout layout)
	{
		layout.setOnStatusChangedListener(this);
	}
	
	public ExpandableLayout currentLayout;
	public ExpandableLayout.OnStatusChangedListener listener;
	@Override
	public void onClosed(ExpandableLayout layout) {
		if(this.listener != null)
		{
			this.listener.onClosed(layout);
		}
		if(this.currentLayout == layout)
			this.currentLayout = null;
	}

	@Override
	public void onOpened(ExpandableLayout layout) {
		if(this.listener != null)
		{
			this.listener.onOpened(layout);
		}
		// The previously current layout is hidden before the newly opened one is recorded as
		// current.
		if(this.currentLayout != null)
			this.currentLayout.hide();
		this.currentLayout = layout;
	}
	
	public void setOnStatusChangedListener(ExpandableLayout.OnStatusChangedListener listener)
	{
		this.listener = listener;
	}

}
