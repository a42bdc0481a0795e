/*
 * Draws a vertical column of letters centered in the view and turns a finger sliding over it into
 * letter picks. Each touch maps its y coordinate to a slot index. When that index changes and lies
 * inside the list, the listener gets the letter, the optional hint TextView shows it, and
 * selectedIndex stores it so onDraw can highlight it. Lifting the finger clears the selection and
 * hides the hint.
 */
package net.zaltatro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {

	/**
	 * Held per view. The constructor sets it to A–Z, and setLetters replaces it for this
	 * instance only.
	 */
	public List<String> letters = new ArrayList<>();
	public OnTouchingLetterChangedListener listener;
	/**
	 * Pixel height of one letter slot, used by both the hit test and the drawing.
	 */
	public int itemHeight = DisplayUtils.dpToPx(20.0F);

	public TextView letterHint;

	public int selectedIndex = -1;

	public Paint paint = new Paint();

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		letters = new ArrayList<>();
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add(String.valueOf(c));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// Subtracts the top of the centered column and divides by the slot height, truncating the
		// result. Example: height 600, itemHeight 20 and 26 letters give a top of 40, so y 85 maps
		// to 2.25, which is index 2, "C".
		final int newSelectedIndex = (int) ((y - (getHeight() - (itemHeight * letters.size())) / 2) / itemHeight);

		switch (action) {
			case MotionEvent.ACTION_UP:
				setBackgroundColor(Color.parseColor("#00000000"));
				selectedIndex = -1;
				invalidate();
				if (letterHint != null) {
					letterHint.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				if (oldSelectedIndex != newSelectedIndex) {
					// An out-of-range index leaves selectedIndex unchanged, so dragging past
					// either end keeps the last letter highlighted.
					if (newSelectedIndex >= 0 && newSelectedIndex < letters.size()) {
						if (listener != null) {
							listener.onLetterChanged(letters.get(newSelectedIndex));
						}
						if (letterHint != null) {
							letterHint.setText(letters.get(newSelectedIndex));
							letterHint.setVisibility(View.VISIBLE);
						}
						selectedIndex = newSelectedIndex;
						invalidate();
					}
				}
				break;
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		for (int i = 0; i < letters.size(); i++) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(DisplayUtils.spToPx(12.0F));
			paint.setColor(Color.parseColor("#a0a0a0"));
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float x = width / 2 - paint.measureText(letters.get(i)) / 2;
			// The baseline sits at the bottom of slot i, which is the column top plus (i + 1) slot
			// heights.
			float y = (height - (itemHeight * letters.size())) / 2 + itemHeight * i + itemHeight;
			canvas.drawText(letters.get(i), x, y, paint);
			// Resetting here keeps the highlight color and fake bold from carrying over to the
			// next letter.
			paint.reset();
		}
	}

	/**
	 * 向外公开的方法
	 *
	 * @param letters List<String>
	 */
	public void setLetters(List<String> letters) {
		this.letters = letters;
		invalidate();
	}

	/**
	 * 回调方法
	 *
	 * @param listener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 触摸事件回调接口
	 */
	public interface OnTouchingLetterChangedListener {
		public void onLetterChanged(String s);
	}

	public void setLetterHintView(TextView letterHint) {
		this.letterHint = letterHint;
	}
}
