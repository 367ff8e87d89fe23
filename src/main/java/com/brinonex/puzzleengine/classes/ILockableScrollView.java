/*
 * Common contract so horizontal and vertical lockable scroll views can be sized, laid out and
 * locked interchangeably.
 */
package com.brinonex.puzzleengine.classes;

import android.widget.LinearLayout;

public interface ILockableScrollView {

	int getScrollWidth();

	int getScrollHeight();

	void setScrollingEnabled(boolean enabled);

	void setLayoutParams(LinearLayout.LayoutParams params);

	boolean isScrollable();

}
