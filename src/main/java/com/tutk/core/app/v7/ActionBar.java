/*
 * Wraps the AppCompat support action bar with the custom layout R.layout.action_bar, which has
 * left, right and middle images, left and right texts, a title, a summary and two side menu icons.
 * The constructor must run first, since every other method uses the views it looks up. Clicks on
 * these views go through onClick, which either toggles a side drawer of a lazily created SlideMenu
 * or passes a FLAG to one registered listener. Each side has a default container and a custom
 * layout container, and exactly one of the two is shown at a time.
 */
package com.tutk.core.app.v7;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tutk.core.R;
import com.tutk.core.widget.SlideMenu;

public class ActionBar implements View.OnClickListener {

	/**
	 * Identifies the clicked slot; onClick only ever sends MIDDLE_IMAGE, RIGHT_IMAGE, LEFT_IMAGE,
	 * RIGHT_TEXT, LEFT_TEXT and TITLE_TEXT, because the menu icons toggle drawers and the summary
	 * has no click handler.
	 */
	public static enum FLAG {
		LEFT_IMAGE, LEFT_TEXT, MIDDLE_IMAGE, RIGHT_IMAGE, RIGHT_TEXT, LEFT_MENU, RIGHT_MENU, TITLE_TEXT, SUMMARY_TEXT
	}

	public static interface OnActionBarClickListener {
		void onClick(FLAG flag);
	}
	
	/**
	 * Throws when getSupportActionBar returns null, so the activity must already have a support
	 * action bar; the built-in title and home views are turned off and replaced by the custom
	 * view.
	 */
	public ActionBar(AppCompatActivity activity) throws Exception  {
		this.activity = activity;
		this.supportActionBar = this.activity.getSupportActionBar();
		if (this.supportActionBar == null) {
			throw new Exception("Action bar not find.");
		}
		this.supportActionBar.setDisplayShowCustomEnabled(true);
		this.supportActionBar.setDisplayShowTitleEnabled(false);
		this.supportActionBar.setDisplayShowHomeEnabled(false);
		this.supportActionBar.setCustomView(R.layout.action_bar);
		// getCustomView is read only after setCustomView, so the lookups below find the inflated
		// layout's views.
		View view = this.supportActionBar.getCustomView();
		this.leftContainer = (FrameLayout) view.findViewById(R.id.ll_left1);
		this.rightContainer = (FrameLayout) view.findViewById(R.id.ll_right1);
		this.leftLayoutContainer = (FrameLayout) view.findViewById(R.id.ll_left2);
		this.rightLayoutContainer = (FrameLayout) view.findViewById(R.id.ll_right2);
		this.leftImage = (ImageView) view.findViewById(R.id.iv_left);
		this.rightImage = (ImageView) view.findViewById(R.id.iv_right);
		this.middleImage = (ImageView) view.findViewById(R.id.iv_middle);
		this.leftMenuImage = (ImageView) view.findViewById(R.id.iv_left_menu);
		this.rightMenuImage = (ImageView) view.findViewById(R.id.iv_right_menu);
		this.leftText = (TextView) view.findViewById(R.id.tv_left);
		this.rightText = (TextView) view.findViewById(R.id.tv_right);
		this.titleText = (TextView) view.findViewById(R.id.tv_title);
		this.summaryText = (TextView) view.findViewById(R.id.tv_summary);
		// All clickable views share this one handler; the summary and the four containers get no
		// listener.
		this.middleImage.setOnClickListener(this);
		this.titleText.setOnClickListener(this);
		
		this.leftMenuImage.setOnClickListener(this);
		this.rightMenuImage.setOnClickListener(this);
		this.leftText.setOnClickListener(this);
		this.rightText.setOnClickListener(this);
		this.rightImage.setOnClickListener(this);
		this.leftImage.setOnClickListener(this);
		this.middleImage.setVisibility(View.GONE);
		this.leftImage.setVisibility(View.GONE);
		this.rightImage.setVisibility(View.GONE);
		this.leftText.setVisibility(View.GONE);
		this.rightText.setVisibility(View.GONE);
		this.titleText.setVisibility(View.VISIBLE);
		this.summaryText.setVisibility(View.GONE);
		this.leftMenuImage.setVisibility(View.GONE);
		this.rightMenuImage.setVisibility(View.GONE);
		this.leftLayoutContainer.setVisibility(View.GONE);
		this.rightLayoutContainer.setVisibility(View.GONE);
		// The layout containers were just hidden, so both default containers become visible;
		// setLeftLayout and setRightLayout apply the same either-or rule later.
		this.leftContainer.setVisibility(this.leftLayoutContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		this.rightContainer.setVisibility(this.rightLayoutContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		this.titleText.setText(this.activity.getTitle());
	}

	/**
	 * The four close methods do nothing until createLeftSlideMenu or createRightSlideMenu has
	 * created the slide menu.
	 */
	public void closeLeftSlidMenu() {
		if (this.slideMenu == null)
			return;
		this.slideMenu.closeLeftSide();
	}

	public void closeLeftSlidMenuSmooth() {
		if (this.slideMenu == null)
			return;
		this.slideMenu.closeLeftSideSmooth();
	}

	public void closeRightSlidMenu() {
		if (this.slideMenu == null)
			return;
		this.slideMenu.closeRightSide();
	}

	public void closeRightSlidMenuSmooth() {
		if (this.slideMenu == null)
			return;
		this.slideMenu.closeRightSideSmooth();
	}

	/**
	 * The icon's visibility depends only on the drawable, but the menu is built only when the
	 * drawable is non-null and menuRes is non-zero, otherwise this returns null. The SlideMenu is
	 * created on the first call from either side and then shared.
	 */
	public View createLeftSlideMenu(int menuRes, Drawable drawable) {
		this.leftMenuImage.setVisibility((drawable == null) ? View.GONE : View.VISIBLE);
		if ((drawable != null) && (menuRes != 0)) {
			this.leftMenuImage.setImageDrawable(drawable);
			if (this.slideMenu == null) {
				this.slideMenu = new SlideMenu(this.activity);
			}
			return this.slideMenu.setLeftBehindContentView(menuRes);
		}
		return null;
	}

	/**
	 * Mirrors createLeftSlideMenu for the right icon and uses the same shared SlideMenu instance.
	 */
	public View createRightSlideMenu(int menuRes, Drawable drawable) {
		this.rightMenuImage.setVisibility((drawable == null) ? View.GONE : View.VISIBLE);
		if ((drawable != null) && (menuRes != 0)) {
			this.rightMenuImage.setImageDrawable(drawable);
			if (this.slideMenu == null) {
				this.slideMenu = new SlideMenu(this.activity);
			}
			return this.slideMenu.setLeftBehindContentView(menuRes);
		}
		return null;
	}

	public CharSequence getSummary() {
		return this.summaryText.getText();
	}

	public CharSequence getTitle() {
		return this.titleText.getText();
	}

	public void hide() {
		this.supportActionBar.hide();
	}

	@Override
	public void onClick(View view) {
		// Ignored until a slide menu exists. The behind padding is the sum of the icon's global
		// left and right edges: an icon spanning x 10 to 58 gives 68.
		if (view == this.leftMenuImage) {
			if (this.slideMenu == null)
				return;
			Rect rect = new Rect();
			this.leftMenuImage.getGlobalVisibleRect(rect);
			slideMenu.setBehindPadding(rect.right + rect.left);
			this.slideMenu.toggleLeftDrawer();
		} else if (view == this.rightMenuImage) {
			if (this.slideMenu == null)
				return;
			Rect rect = new Rect();
			this.rightMenuImage.getGlobalVisibleRect(rect);
			slideMenu.setBehindPadding(rect.right + rect.left);
			this.slideMenu.toggleRightDrawer();
		} else if (view == this.middleImage) {
			if (this.clickListener != null)
				this.clickListener.onClick(FLAG.MIDDLE_IMAGE);
		} else if (view == this.rightImage) {
			if (this.clickListener != null)
				this.clickListener.onClick(FLAG.RIGHT_IMAGE);
		} else if (view == this.leftImage) {
			if (this.clickListener != null)
				this.clickListener.onClick(FLAG.LEFT_IMAGE);
		} else if (view == this.rightText) {
			if (this.clickListener != null)
				this.clickListener.onClick(FLAG.RIGHT_TEXT);
		} else if (view == this.leftText) {
			if (this.clickListener != null)
				this.clickListener.onClick(FLAG.LEFT_TEXT);
		} else if (view == this.titleText) {
			if (this.clickListener != null)
				this.clickListener.onClick(FLAG.TITLE_TEXT);
		}
	}

	public void setBackgroundDrawable(Drawable drawable) {
		this.supportActionBar.setBackgroundDrawable(drawable);
	}

	/**
	 * Applies to both left containers and both default left views, whichever of them is currently
	 * shown.
	 */
	public void setLeftEnabled(boolean enabled) {
		this.leftContainer.setEnabled(enabled);
		this.leftLayoutContainer.setEnabled(enabled);
		this.leftImage.setEnabled(enabled);
		this.leftText.setEnabled(enabled);
	}

	/**
	 * Null hides the image and leaves its old drawable in place; a non-null drawable shows the
	 * image and replaces it. The same null rule holds for the text and middle setters.
	 */
	public void setLeftImage(Drawable drawable) {
		this.leftImage.setVisibility((drawable == null) ? View.GONE : View.VISIBLE);
		if (drawable != null) {
			this.leftImage.setImageDrawable(drawable);
		}
	}

	/**
	 * A layoutRes of 0 passes null to setLeftLayout(View), which hides the custom container and
	 * shows the default left container again.
	 */
	public View setLeftLayout(int layoutRes) {
		View view = null;
		if (layoutRes != 0) {
			view = this.activity.getLayoutInflater().inflate(layoutRes, null);
		}
		this.setLeftLayout(view);
		return view;
	}

	public void setLeftText(String text) {
		this.leftText.setVisibility((text == null) ? View.GONE : View.VISIBLE);
		if (text != null) {
			this.leftText.setText(text);
		}
	}

	public void setMiddleImage(Drawable drawable) {
		this.middleImage.setVisibility((drawable == null) ? View.GONE : View.VISIBLE);
		if (drawable != null) {
			this.middleImage.setImageDrawable(drawable);
		}
	}

	public void setOnClickListener(ActionBar.OnActionBarClickListener listener) {
		this.clickListener = listener;
	}

	public void setRightEnabled(boolean enabled) {
		this.rightContainer.setEnabled(enabled);
		this.rightLayoutContainer.setEnabled(enabled);
		this.rightImage.setEnabled(enabled);
		this.rightText.setEnabled(enabled);
	}

	public void setRightImage(Drawable drawable) {
		this.rightImage.setVisibility((drawable == null) ? View.GONE : View.VISIBLE);
		if (drawable != null) {
			this.rightImage.setImageDrawable(drawable);
		}
	}

	/**
	 * Same as setLeftLayout(int) for the right side: 0 restores the default right container.
	 */
	public View setRightLayout(int layoutRes) {
		View view = null;
		if (layoutRes != 0) {
			view = this.activity.getLayoutInflater().inflate(layoutRes, null);
		}
		setRightLayout(view);
		return view;
	}

	public void setRightText(String text) {
		this.rightText.setVisibility((text == null) ? View.GONE : View.VISIBLE);
		if (text != null) {
			this.rightText.setText(text);
		}
	}

	/**
	 * When the title is not empty, adding a summary shrinks the title to 16 scaled pixels;
	 * clearing the summary with null does not restore the old size.
	 */
	public void setSummary(String text) {
		this.summaryText.setVisibility((text == null) ? View.GONE : View.VISIBLE);
		if (text != null)
			this.summaryText.setText(text);
		if ((this.titleText != null) && (this.titleText.length() > 0))
			this.titleText.setTextSize(16.0f);
	}

	/**
	 * Applies one style to all four text views through the Context overload of setTextAppearance.
	 */
	public void setTextAppearance(int textAppearance) {
		this.titleText.setTextAppearance(this.activity, textAppearance);
		this.summaryText.setTextAppearance(this.activity, textAppearance);
		this.leftText.setTextAppearance(this.activity, textAppearance);
		this.rightText.setTextAppearance(this.activity, textAppearance);
	}

	/**
	 * The text goes to the activity title first and is read back, so the bar shows what the
	 * activity stores. Null hides the title view but leaves the activity title unchanged.
	 */
	public void setTitle(String text) {
		this.titleText.setVisibility((text == null) ? View.GONE : View.VISIBLE);
		if (text != null) {
			this.activity.setTitle(text);
			this.titleText.setText(this.activity.getTitle());
		}
	}

	public void show() {
		this.supportActionBar.show();
	}

	/**
	 * Old children are removed first, so the container holds only the new view. Null hides the
	 * container but keeps its previous child.
	 */
	public void setLeftLayout(View view) {
		this.leftLayoutContainer.setVisibility((view == null) ? View.GONE : View.VISIBLE);
		this.leftContainer.setVisibility(this.leftLayoutContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		if (view != null) {
			this.leftLayoutContainer.removeAllViews();
			this.leftLayoutContainer.addView(view);
		}
	}

	public void setRightLayout(View view) {
		this.rightLayoutContainer.setVisibility((view == null) ? View.GONE : View.VISIBLE);
		this.rightContainer.setVisibility(this.rightLayoutContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		if (view != null) {
			this.rightLayoutContainer.removeAllViews();
			this.rightLayoutContainer.addView(view);
		}
	}

	/**
	 * slideMenu stays null until a slide menu is created, and clickListener may be null; both are
	 * checked before use.
	 */
	public AppCompatActivity activity;
	public androidx.appcompat.app.ActionBar supportActionBar;
	public SlideMenu slideMenu;
	public ActionBar.OnActionBarClickListener clickListener;
	public FrameLayout leftContainer;
	public FrameLayout rightContainer;
	public FrameLayout leftLayoutContainer;
	public FrameLayout rightLayoutContainer;
	public ImageView leftImage;
	public ImageView rightImage;
	public ImageView middleImage;
	public ImageView leftMenuImage;
	public ImageView rightMenuImage;
	public TextView leftText;
	public TextView rightText;
	public TextView titleText;
	public TextView summaryText;
}
