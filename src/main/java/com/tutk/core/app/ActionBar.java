/*
 * Wraps the activity's platform action bar in a custom layout and offers setters for side images,
 * side texts, a middle image, title, summary, custom side layouts and drawer menus. The
 * constructor binds every view, registers this object for clicks on eight of them and hides all
 * but the title. A null argument hides the matching view and leaves its old content. onClick
 * reports taps through one OnActionBarClickListener as FLAG values, while the two menu icons
 * toggle a SlideMenu created on first use. Each side has a standard and a custom container, and
 * the setters keep exactly one of them visible.
 */
package com.tutk.core.app;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.core.R;
import com.tutk.core.widget.SlideMenu;

/**
 * 
 * <h1>ActionBar Class</h1>
 * Android ActionBar封装类
 * <h2>该类实现了</h2>
 * <li>左边图标</li>
 * <li>右边图标</li>
 * <li>中间图标</li>
 * <li>主标题</li>
 * <li>副标题</li>
 * <li>左侧菜单</li>
 * <li>右侧菜单</li>
 * <li>文字背景</li>
 * <li>自定义背景</li>
 * <li>左侧自定义布局</li>
 * <li>右侧自定义布局</li>
 * <li>左侧文字</li>
 * <li>右侧文字</li>
 * 
 */
public class ActionBar implements View.OnClickListener {
	/**
	 * Null until setOnClickListener; while null, taps on images, texts and title do nothing.
	 */
	public OnActionBarClickListener clickListener;
	/**
	 * hide, show and setBackgroundDrawable act on this bar directly.
	 */
	public android.app.ActionBar actionBar;
	public ImageView leftImage;
	public ImageView rightImage;
	public ImageView middleImage;
	public ImageView leftMenuImage;
	public ImageView rightMenuImage;
	public TextView leftText;
	public TextView rightText;
	public TextView titleText;
	public TextView summaryText;
	public FrameLayout leftContainer;
	public FrameLayout rightContainer;
	/**
	 * Holds the view from setLeftLayout and is shown in place of leftContainer.
	 */
	public FrameLayout leftCustomContainer;
	public FrameLayout rightCustomContainer;
	public Activity activity;
	/**
	 * Created by the first createLeftSlideMenu or createRightSlideMenu call with a non-null
	 * drawable and non-zero id, then shared by both sides; the close methods and the menu taps do
	 * nothing while it is null.
	 */
	public SlideMenu slideMenu;

	/**
	 * 构造函数
	 * @param activity Activity对象实例
	 * @throws Exception 找不到Activity对应的ActionBar异常
	 */
	public ActionBar(Activity activity) throws Exception {
		this.activity = activity;
		actionBar = this.activity.getActionBar();
		// getActionBar returns null when the activity has no action bar, so construction fails
		// with an Exception the caller must handle.
		if (actionBar == null) {
			throw new Exception("Action bar not find.");
		}
		// Turning off the built-in title and home area leaves only the custom view on the bar.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.action_bar);
		View customView = actionBar.getCustomView();

		leftContainer = (FrameLayout) customView.findViewById(R.id.ll_left1);
		rightContainer = (FrameLayout) customView.findViewById(R.id.ll_right1);

		leftCustomContainer = (FrameLayout) customView
				.findViewById(R.id.ll_left2);
		rightCustomContainer = (FrameLayout) customView
				.findViewById(R.id.ll_right2);

		leftImage = (ImageView) customView.findViewById(R.id.iv_left);
		rightImage = (ImageView) customView.findViewById(R.id.iv_right);
		middleImage = (ImageView) customView.findViewById(R.id.iv_middle);

		leftMenuImage = (ImageView) customView.findViewById(R.id.iv_left_menu);
		rightMenuImage = (ImageView) customView.findViewById(R.id.iv_right_menu);

		leftText = (TextView) customView.findViewById(R.id.tv_left);
		rightText = (TextView) customView.findViewById(R.id.tv_right);

		titleText = (TextView) customView.findViewById(R.id.tv_title);
		summaryText = (TextView) customView.findViewById(R.id.tv_summary);

		// summaryText gets no listener, so taps on it produce no callback.
		titleText.setOnClickListener(this);
		middleImage.setOnClickListener(this);
		leftMenuImage.setOnClickListener(this);
		rightMenuImage.setOnClickListener(this);
		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		leftImage.setOnClickListener(this);

		// Each optional view starts hidden and appears once its setter gets a non-null value.
		leftImage.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		middleImage.setVisibility(View.GONE);
		leftText.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		summaryText.setVisibility(View.GONE);
		leftMenuImage.setVisibility(View.GONE);
		rightMenuImage.setVisibility(View.GONE);
		leftCustomContainer.setVisibility(View.GONE);
		rightCustomContainer.setVisibility(View.GONE);
		// The custom container was just hidden, so this makes the standard container visible;
		// setLeftLayout uses the same expression.
		leftContainer
				.setVisibility(leftCustomContainer.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
		rightContainer
				.setVisibility(rightCustomContainer.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
		
		// The title starts as the activity's current title.
		titleText.setText(this.activity.getTitle());
	}

	/**
	 * 创建左侧菜单
	 * @param id 布局id
	 * @param toggleDrawer 点击左侧图标显示抽屉时，抽屉需要显示的图标
	 * @return 如果创建成功则返回布局View对象，否则返回null
	 */
	public View createLeftSlideMenu(int id, Drawable toggleDrawer) {
		// Visibility is set before the id check, so a non-null drawable with id 0 shows the icon
		// but creates no menu and returns null.
		leftMenuImage.setVisibility(toggleDrawer == null ? View.GONE
				: View.VISIBLE);
		if (toggleDrawer == null || id == 0) {
			return null;
		}
		leftMenuImage.setImageDrawable(toggleDrawer);
		if (slideMenu == null) {
			// Created lazily, so no SlideMenu exists until a side menu is actually requested.
			slideMenu = new SlideMenu(activity);
		}
		return slideMenu.setLeftBehindContentView(id);
	}

	/**
	 * 创建右侧菜单
	 * @param id 布局id
	 * @param toggleDrawer 点击右侧图标显示抽屉时，抽屉需要显示的图标
	 * @return 如果创建成功则返回布局View对象，否则返回null
	 */
	public View createRightSlideMenu(int id, Drawable toggleDrawer) {
		rightMenuImage.setVisibility(toggleDrawer == null ? View.GONE
				: View.VISIBLE);
		if (toggleDrawer == null || id == 0) {
			return null;
		}
		rightMenuImage.setImageDrawable(toggleDrawer);
		// Reuses the SlideMenu from createLeftSlideMenu when it already exists.
		if (slideMenu == null) {
			slideMenu = new SlideMenu(activity);
		}
		return slideMenu.setLeftBehindContentView(id);
	}

	/**
	 * 关闭左侧菜单
	 */
	public void closeLeftSlidMenu() {
		// No-op before any side menu was created.
		if (slideMenu == null) {
			return;
		}
		slideMenu.closeLeftSide();
	}

	/**
	 * 平滑动画关闭左侧菜单
	 */
	public void closeLeftSlidMenuSmooth(){
		if(slideMenu == null){
			return;
		}
		slideMenu.closeLeftSideSmooth();
	}
	
	/**
	 * 关闭右侧菜单
	 */
	public void closeRightSlidMenu() {
		if (slideMenu == null) {
			return;
		}
		slideMenu.closeRightSide();
	}
	
	/**
	 * 平滑动画关闭右侧菜单
	 */
	public void closeRightSlidMenuSmooth(){
		if(slideMenu == null){
			return;
		}
		slideMenu.closeRightSideSmooth();
	}

	public CharSequence getSummary() {
		return summaryText.getText();
	}

	public CharSequence getTitle() {
		return titleText.getText();
	}

	public void hide() {
		this.actionBar.hide();
	}

	/**
	 * 当左侧和右侧的图标被点时会回调触发onClick事件。源码会自动处理，用户无需关注该事件
	 */
	@Override
	public void onClick(View v) {
		// Menu icons are handled here and never reach clickListener.
		if (v == leftMenuImage) {
			if (slideMenu == null) {
				return;
			}
			Rect rect = new Rect();
			leftMenuImage.getGlobalVisibleRect(rect);
			// Padding is the icon's left plus right edge on screen; an icon spanning x 10 to 58
			// gives 68.
			slideMenu.setBehindPadding(rect.right + rect.left);
			slideMenu.toggleLeftDrawer();
		} else if (v == rightMenuImage) {
			if (slideMenu == null) {
				return;
			}
			Rect rect = new Rect();
			rightMenuImage.getGlobalVisibleRect(rect);
			slideMenu.setBehindPadding(rect.right + rect.left);
			slideMenu.toggleRightDrawer();
		} else if (v == middleImage) {
			// Plain views forward their FLAG only when a listener is set.
			if (clickListener != null) {
				clickListener.onClick(FLAG.MIDDLE_IMAGE);
			}
		} else if (v == rightImage) {
			if (clickListener != null) {
				clickListener.onClick(FLAG.RIGHT_IMAGE);
			}
		} else if (v == leftImage) {
			if (clickListener != null) {
				clickListener.onClick(FLAG.LEFT_IMAGE);
			}
		} else if (v == rightText) {
			if (clickListener != null) {
				clickListener.onClick(FLAG.RIGHT_TEXT);
			}
		} else if (v == leftText) {
			if (clickListener != null) {
				clickListener.onClick(FLAG.LEFT_TEXT);
			}
		} else if (v == titleText) {
			if (clickListener != null) {
				clickListener.onClick(FLAG.TITLE_TEXT);
			}
		}
	}

	/**
	 * 设置ActionBar 背景
	 * @param background Drawable对象实例
	 */
	public void setBackgroundDrawable(Drawable background) {
		this.actionBar.setBackgroundDrawable(background);
	}

	/**
	 * 设置左侧图标是否可用
	 * @param enable true 可用 false 不可用
	 */
	public void setLeftEnabled(boolean enable) {
		// All four left views change together, whichever of them is visible.
		leftContainer.setEnabled(enable);
		leftCustomContainer.setEnabled(enable);
		leftImage.setEnabled(enable);
		leftText.setEnabled(enable);
	}

	/**
	 * 设置左侧图标
	 * @param leftDrawable Drawable对象实例
	 */
	public void setLeftImage(Drawable leftDrawable) {
		leftImage
				.setVisibility(leftDrawable == null ? View.GONE : View.VISIBLE);
		if (leftDrawable == null) {
			return;
		}
		leftImage.setImageDrawable(leftDrawable);
	}

	/**
	 * 设置左侧布局，该方法实质还是调用setLeftLayout(View view)
	 * @param layoutId 布局id
	 * @return 布局View实例
	 */
	public View setLeftLayout(int layoutId) {
		View view = null;
		// Id 0 yields a null view, which hides the custom container, shows the standard one and
		// returns null.
		if (layoutId != 0) {
			// Inflated without a parent; setLeftLayout(View) then adds it to the custom container.
			view = activity.getLayoutInflater().inflate(layoutId, null);
		}
		setLeftLayout(view);
		return view;
	}

	/**
	 * 设置左侧文字
	 * @param text 左侧文字字符串实例
	 */
	public void setLeftText(String text) {
		// Only null hides the text; an empty string keeps it visible.
		leftText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		if (text == null) {
			return;
		}
		leftText.setText(text);
	}

	/**
	 * 设置中间图标
	 * @param m_Drawable Drawable对象实例
	 */
	public void setMiddleImage(Drawable m_Drawable) {
		middleImage.setVisibility(m_Drawable == null ? View.GONE
				: View.VISIBLE);
		if (m_Drawable == null) {
			return;
		}
		middleImage.setImageDrawable(m_Drawable);
	}

	public void setOnClickListener(OnActionBarClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 设置右侧图标是否可用
	 * @param enable true 可用 false 不可用
	 */
	public void setRightEnabled(boolean enable) {
		rightContainer.setEnabled(enable);
		rightCustomContainer.setEnabled(enable);
		rightImage.setEnabled(enable);
		rightText.setEnabled(enable);
	}

	/**
	 * 设置右侧图标
	 * @param rightDrawable Drawable对象实例
	 */
	public void setRightImage(Drawable rightDrawable) {
		rightImage.setVisibility(rightDrawable == null ? View.GONE
				: View.VISIBLE);
		if (rightDrawable == null) {
			return;
		}
		rightImage.setImageDrawable(rightDrawable);
	}

	/**
	 * 设置右侧布局，该方法实质还是调用setRightLayout(View view)
	 * @param layoutId 布局id
	 * @return 布局View实例
	 */
	public View setRightLayout(int layoutId) {
		View view = null;
		if (layoutId != 0) {
			view = activity.getLayoutInflater().inflate(layoutId, null);
		}
		setRightLayout(view);
		return view;
	}

	/**
	 * 设置右侧文字
	 * @param text 右侧文字字符串实例
	 */
	public void setRightText(String text) {
		rightText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		if (text == null) {
			return;
		}
		rightText.setText(text);
	}

	/**
	 * 设置副标题
	 * @param summary  副标题字符串对象实例
	 */
	public void setSummary(String summary) {
		summaryText.setVisibility(summary == null ? View.GONE : View.VISIBLE);
		if (summary != null) {
			summaryText.setText(summary);
		}
		if (titleText != null) {
			// The title drops to size 16 whenever it has text, even when summary is null and
			// hidden.
			if (titleText.getText().length() > 0) {
				titleText.setTextSize(16);
			}
		}
	}

	public void setTextAppearance(int resId) {
		// One style resource is applied to all four text views.
		titleText.setTextAppearance(activity, resId);
		summaryText.setTextAppearance(activity, resId);
		leftText.setTextAppearance(activity, resId);
		rightText.setTextAppearance(activity, resId);
	}

	/**
	 * 设置标题
	 * @param title 标题字符串实例
	 */
	public void setTitle(String title) {
		titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
		// A null title hides the view and leaves the activity title unchanged.
		if (title == null) {
			return;
		}
		// The activity title is set first and read back, so bar and activity show the same text.
		activity.setTitle(title);
		titleText.setText(activity.getTitle());
	}

	public void show() {
		this.actionBar.show();
	}

	/**
	 * Identifies the tapped view in OnActionBarClickListener.onClick; onClick sends one value per
	 * tapped plain view.
	 */
	public enum FLAG {
		LEFT_IMAGE, LEFT_TEXT, MIDDLE_IMAGE, RIGHT_IMAGE, RIGHT_TEXT, LEFT_MENU, RIGHT_MENU, TITLE_TEXT, SUMMARY_TEXT
	}

	/**
	 * 设置左侧布局view
	 * @param view 布局view实例
	 */
	public void setLeftLayout(View view) {
		leftCustomContainer.setVisibility(view == null ? View.GONE
				: View.VISIBLE);
		// Derived from the custom container so the two swap: a view shows the custom side, null
		// restores the standard side.
		leftContainer
				.setVisibility(leftCustomContainer.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);

		if (view == null) {
			return;
		}
		// Old content is removed so the container holds only the newest view.
		leftCustomContainer.removeAllViews();
		leftCustomContainer.addView(view);
	}

	/**
	 * 设置右侧布局view
	 * @param view 布局view实例
	 */
	public void setRightLayout(View view) {
		rightCustomContainer.setVisibility(view == null ? View.GONE
				: View.VISIBLE);
		rightContainer
				.setVisibility(rightCustomContainer.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);

		if (view == null) {
			return;
		}
		// Replaces any earlier custom view; a view that already has a parent cannot be added here.
		rightCustomContainer.removeAllViews();
		rightCustomContainer.addView(view);
	}

	/**
	 * Receives taps on the plain bar views, one FLAG per tap.
	 */
	public interface OnActionBarClickListener {
		void onClick(FLAG flag);
	}
}
