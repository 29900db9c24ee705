/* Stand-in for the outside library android-viewbadger BadgeView (not served by any registry): only the members this app calls. */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A small red label shown over the top-right corner of a target view. */
public class BadgeView extends TextView {
	private final View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float dp = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * dp);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int pad = (int) (5 * dp);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
	}

	/** Wraps the target in a badge container (once) and puts this badge in its top-right corner. */
	public void show() {
		ViewParent parent = target.getParent();
		FrameLayout container;
		if (parent instanceof Container) {
			container = (Container) parent;
			for (int i = container.getChildCount() - 1; i >= 0; i--) {
				View child = container.getChildAt(i);
				if (child instanceof BadgeView && child != this) container.removeViewAt(i);
			}
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			group.removeViewAt(index);
			container = new Container(getContext());
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			group.addView(container, index, lp);
		} else {
			throw new IllegalStateException("badge target has no parent view group");
		}
		if (getParent() != container) {
			if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(View.VISIBLE);
	}

	/** Hides the badge; show() brings it back. */
	public void hide() {
		setVisibility(View.GONE);
	}

	/** The frame that holds a target and its badge. */
	private static class Container extends FrameLayout {
		Container(Context context) {
			super(context);
		}
	}
}
