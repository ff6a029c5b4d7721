package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry here serves: the activity's content with a menu
 * on its left, opened by a drag from the left edge or toggle(), closed by a drag left or toggle().
 */
public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;
	private static final int EDGE = 40;
	private View menu;
	private View content;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		menu = view;
		menu.setVisibility(GONE);
		addView(menu, 0, new LayoutParams(getResources().getDisplayMetrics().widthPixels * 3 / 4,
				LayoutParams.MATCH_PARENT));
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		parent.addView(this);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		boolean show = !isMenuShowing();
		menu.setVisibility(show ? VISIBLE : GONE);
		content.setTranslationX(show ? menu.getLayoutParams().width : 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = event.getX() - downX;
			if (isMenuShowing() ? dx < -EDGE : downX < EDGE && dx > EDGE) {
				toggle();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
