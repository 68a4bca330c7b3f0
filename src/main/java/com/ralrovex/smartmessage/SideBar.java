/*
 * Draws the index letters in equal slots down the view and turns touches into jumps in a ListView.
 * The touched slot picks a letter, the letter is shown in a separate TextView, and the list's
 * adapter, which must implement SectionIndexer, maps the letter to a row. setTextView and
 * setListView must both be called before the first touch.
 */
package com.ralrovex.smartmessage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：触摸字母时在中间显示该字母，并把列表移到该字母的第一个联系人
 */
public class SideBar extends View {
	/**
	 * Gives 28 slots; a letter's index in this array is both its drawing position and the value a
	 * touch maps to.
	 */
	private static final char[] LETTERS = "!ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
	private TextView mDialogText;
	private ListView list;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	public void setListView(ListView listView) {
		list = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Scales the touch height onto the slots. On a 560-pixel view, a touch at y 250 gives 250
		// * 28 / 560 = 12.5, truncated to 12, which is the slot of 'L'.
		int index = (int) (event.getY() * LETTERS.length / getHeight());
		// Dragging past either end gives an index below 0 or above 27, so the index is pinned to
		// the first or last letter.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			mDialogText.setText(String.valueOf(LETTERS[index]));
			mDialogText.setVisibility(View.VISIBLE);
			// The letter's char code is passed as the section number; a result of -1 means no row
			// matches, and the list then stays where it is.
			int position = ((SectionIndexer) list.getAdapter()).getPositionForSection(LETTERS[index]);
			if (position != -1) {
				list.setSelection(position);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		// Returning true claims the gesture, so the MOVE and UP events that follow keep arriving
		// here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(itemHeight * 0.8f);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline of letter i sits at the bottom of slot i, and the text is 80% of the
			// slot height.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 1), paint);
		}
	}
}
