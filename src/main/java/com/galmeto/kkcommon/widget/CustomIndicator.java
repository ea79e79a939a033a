/*
 * Row of dot ImageViews that marks one selected position. setCount rebuilds the dots, and
 * setCurrentPosition gives the selected dot the selected drawable and every other dot the normal
 * one. Sizes, spacing and both drawables come from the two-argument constructor's attributes.
 */
package com.galmeto.kkcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义小圆点格式的Indicator
 *
 */
public class CustomIndicator extends LinearLayout {

	private int margin;	// 圆点间距
	private int dotWidth;	// 圆点宽度
	private int dotHeight;	// 圆点高度
	private int count = 0;  // 圆点数量
	/**
	 * Kept one-to-one with the child views; rebuildDots clears and refills the list and the
	 * children together.
	 */
	private List<ImageView> dots = new ArrayList<ImageView>();
	private Drawable normalDrawable, selectedDrawable;
	private Context context;
	private int currentPosition = 0; // 当前选中圆点序号

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.CustomIndicator);
		// a.getXxxx就能获得自定义属性的值
		margin = (int) a.getDimension(R.styleable.CustomIndicator_margin, 0);
		dotWidth = (int) a.getDimension(R.styleable.CustomIndicator_width, 0);
		dotHeight = (int) a.getDimension(R.styleable.CustomIndicator_height, 0);
		count = a.getInteger(R.styleable.CustomIndicator_count, 0);
		normalDrawable = a.getDrawable(R.styleable.CustomIndicator_normal_icon);
		selectedDrawable = a.getDrawable(R.styleable.CustomIndicator_selected_icon);
		a.recycle(); // 用完一定要回收
	}

	/**
	 * This constructor reads no attributes: sizes and count stay 0, and both drawables stay null.
	 */
	@SuppressLint("NewApi")
	public CustomIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	// 圆点列表重建
	private void rebuildDots() {
		dots.clear();
		removeAllViews();

		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dots.add(dot);
			// A width or height of 0 falls back to WRAP_CONTENT, which sizes the dot by its
			// drawable.
			LayoutParams layoutParams = new LayoutParams(
					dotWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dotWidth,
					dotHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dotHeight);
			// With count 3, only dots 0 and 1 get the right margin, so the row has no trailing
			// gap.
			if (i != count - 1) { // 不是最后一个圆点，要设置右 margin
				layoutParams.rightMargin = margin;
			}
			dot.setLayoutParams(layoutParams);
			dot.setBackgroundDrawable(normalDrawable);
			addView(dot);
		}
		setCurrentPosition(0); // 重建后默认选择第一个
	}

	public int getCount() {
		return count;
	}

	/**
	 * @return 当前选中的圆点序号
	 */
	public int getCurrentCount() {
		return currentPosition;
	}

	/**
	 * 设置圆点个数
	 */
	public void setCount(int count) {
		this.count = count;
		// A count of 0 removes every dot, and setCurrentPosition then returns without doing
		// anything.
		currentPosition = 0;
		rebuildDots();
	}

	/**
	 * 选中指定圆点
	 *
	 * @param current 选中圆点索引
	 */
	public void setCurrentPosition(int current) {
		// Before the first setCount the list is empty, so the call is ignored and the position
		// keeps its old value.
		if (count == 0 || dots.isEmpty()) {
			return;
		}

		this.currentPosition = current;

		// Out-of-range values are clamped: with count 3, setCurrentPosition(5) selects dot 2 and
		// -1 selects dot 0.
		if (currentPosition < 0) { // 不合法
			currentPosition = 0;
		}

		if (currentPosition > (count - 1)) { // 不合法
			currentPosition = count - 1;
		}

		// Every dot is reset first so that only one dot shows the selected drawable.
		for (int i = 0; i < count; i++) {
			dots.get(i).setBackgroundDrawable(normalDrawable);
		}

		dots.get(currentPosition).setBackgroundDrawable(selectedDrawable);
	}
}
