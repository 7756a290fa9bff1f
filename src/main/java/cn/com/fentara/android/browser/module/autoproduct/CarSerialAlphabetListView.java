/*
 * Draws the 26 letters A to Z in equal rows down its height and maps a touch's y to a row.
 * setAdapter must be called first: it stores the list and listener and gives the list its adapter.
 * Touches before that are consumed but ignored.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The letter bar beside the series list: touching a letter moves the list to the first group
 * that the listener gives for it.
 */
public class CarSerialAlphabetListView extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ExpandableListView list;
	private AlphabetPositionListener positionListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface AlphabetPositionListener {
		/** The group of the letter, or -1. */
		int getPosition(String target);
	}

	public CarSerialAlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x54, 0x54, 0x54));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ExpandableListView list, ExpandableListAdapter adapter,
			AlphabetPositionListener positionListener) {
		this.list = list;
		this.positionListener = positionListener;
		list.setAdapter(adapter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each row is height/26 tall; the text is 0.8 of that, with its baseline 0.2 of a row
		// above the row's bottom.
		float h = (float) getHeight() / LETTERS.length();
		paint.setTextSize(h * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a 520-pixel view a touch at y 130 gives 130*26/520 = 6, the letter G; the max keeps a
		// zero height from dividing by zero.
		int i = (int) (event.getY() * LETTERS.length() / Math.max(1, getHeight()));
		if (list != null && i >= 0 && i < LETTERS.length()) {
			int position = positionListener.getPosition(LETTERS.substring(i, i + 1));
			if (position >= 0) {
				list.setSelectedGroup(position);
			}
		}
		// Consumes every event, so a drag keeps sending moves here.
		return true;
	}
}
