/*
 * Builds a filter bar of tabs above a content area and shows one drop-down panel at a time. The
 * constructor lays out the tab bar, a 1-pixel line and the container. setDropDownMenu must run
 * before any tab is tapped, since it creates the mask and the panel host that switchMenu and
 * closeMenu use. Tapping a tab opens its panel over a dimming mask, tapping the same tab again or
 * the mask closes it, and current_tab_position records which tab is open.
 */
package com.jf.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉筛选菜单：上方一排标签（标签之间以分隔线隔开，故第i个标签在标签栏的位置为2*i），
 * 点击标签在内容上方展开对应的下拉视图，再点一次或点遮罩收起
 */
public class DropDownMenu extends LinearLayout {

	private static final int COLOR_TEXT_NORMAL = 0xFF333333;
	private static final int COLOR_TEXT_SELECTED = 0xFF2FA4E7;

	/** 标签栏 */
	private LinearLayout tabMenuView;
	/** 内容区：内容、遮罩、下拉视图 */
	private FrameLayout containerView;
	/**
	 * Holds one panel per tab: panel k belongs to the tab at bar position 2*k.
	 */
	private FrameLayout popupMenuViews;
	private View maskView;
	/** 当前展开的标签在标签栏中的位置，-1为未展开 */
	private int current_tab_position = -1;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		tabMenuView = new LinearLayout(context);
		tabMenuView.setOrientation(HORIZONTAL);
		tabMenuView.setBackgroundColor(Color.WHITE);
		addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

		View underLine = new View(context);
		underLine.setBackgroundColor(0xFFDDDDDD);
		addView(underLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		containerView = new FrameLayout(context);
		addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private int dp(float value) {
		// Converts dp to pixels and truncates: at density 3, dp(44) is 132.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 设置标签、各标签的下拉视图和内容视图
	 */
	public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
		tabMenuView.removeAllViews();
		for (int i = 0; i < tabTexts.size(); i++) {
			addTab(tabTexts, i);
		}
		containerView.removeAllViews();
		// Child order fixes the stacking: content at 0, the mask at 1 above it, and the panels at
		// 2 on top.
		containerView.addView(contentView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		maskView = new View(getContext());
		maskView.setBackgroundColor(0x88888888);
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		maskView.setVisibility(GONE);
		containerView.addView(maskView, 1, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		popupMenuViews = new FrameLayout(getContext());
		popupMenuViews.setVisibility(GONE);
		containerView.addView(popupMenuViews, 2, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < popupViews.size(); i++) {
			View popup = popupViews.get(i);
			// A view may have only one parent, so a panel still attached elsewhere is detached
			// first; otherwise addView would throw.
			if (popup.getParent() != null) {
				((ViewGroup) popup.getParent()).removeView(popup);
			}
			popup.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			popup.setVisibility(GONE);
			popupMenuViews.addView(popup, i);
		}
	}

	private void addTab(List<String> tabTexts, int i) {
		final TextView tab = new TextView(getContext());
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setTextColor(COLOR_TEXT_NORMAL);
		tab.setText(tabTexts.get(i));
		tab.setPadding(dp(5), dp(12), dp(5), dp(12));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMenu(tab);
			}
		});
		tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		// No divider follows the last tab, so three tabs give five children: tabs at 0, 2 and 4,
		// dividers at 1 and 3.
		if (i < tabTexts.size() - 1) {
			View divider = new View(getContext());
			divider.setBackgroundColor(0xFFDDDDDD);
			LayoutParams lp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
			lp.topMargin = dp(10);
			lp.bottomMargin = dp(10);
			tabMenuView.addView(divider, lp);
		}
	}

	/**
	 * 改变当前展开的标签的文字
	 */
	public void setTabText(String text) {
		// current_tab_position is always an even bar position, so the child there is a tab.
		if (current_tab_position != -1) {
			((TextView) tabMenuView.getChildAt(current_tab_position)).setText(text);
		}
	}

	/**
	 * 改变标签栏中index位置（第i个标签为2*i）的标签的文字
	 */
	public void setTabText(String text, int index) {
		View view = tabMenuView.getChildAt(index);
		// An odd index names a divider, which this check skips.
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	/**
	 * 改变第三个标签（班级）的文字
	 */
	public void setClassText(String text) {
		setTabText(text, 4);
	}

	public boolean isShowing() {
		return current_tab_position != -1;
	}

	/**
	 * 收起菜单
	 */
	public void closeMenu() {
		if (current_tab_position != -1) {
			((TextView) tabMenuView.getChildAt(current_tab_position)).setTextColor(COLOR_TEXT_NORMAL);
			// Only the panel host and the mask are hidden; the open panel stays VISIBLE inside,
			// and the next switchMenu hides the other panels.
			popupMenuViews.setVisibility(GONE);
			maskView.setVisibility(GONE);
			current_tab_position = -1;
		}
	}

	private void switchMenu(View target) {
		// Steps by 2 to visit only tabs, and the panel index is i / 2.
		for (int i = 0; i < tabMenuView.getChildCount(); i = i + 2) {
			if (target == tabMenuView.getChildAt(i)) {
				if (current_tab_position == i) {
					closeMenu();
				} else {
					// Opening another tab while one is open works in the same pass, because the
					// else branch resets the old tab's color and hides its panel.
					popupMenuViews.setVisibility(VISIBLE);
					maskView.setVisibility(VISIBLE);
					popupMenuViews.getChildAt(i / 2).setVisibility(VISIBLE);
					((TextView) tabMenuView.getChildAt(i)).setTextColor(COLOR_TEXT_SELECTED);
					current_tab_position = i;
				}
			} else {
				((TextView) tabMenuView.getChildAt(i)).setTextColor(COLOR_TEXT_NORMAL);
				if (popupMenuViews != null && popupMenuViews.getChildAt(i / 2) != null) {
					popupMenuViews.getChildAt(i / 2).setVisibility(GONE);
				}
			}
		}
	}
}
