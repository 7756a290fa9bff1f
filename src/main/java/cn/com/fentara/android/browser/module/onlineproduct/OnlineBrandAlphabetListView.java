/*
 * Index bar beside an ExpandableListView. setAdapter links the list, its adapter, the index
 * strings and a listener that maps an index to a group. onDraw spreads the strings evenly down the
 * height, and onTouchEvent turns the touch height into an index and selects that group.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

/**
 * 品牌列表右侧的字母索引条：触摸某个索引时列表跳到该组
 */
public class OnlineBrandAlphabetListView extends View {
	private ExpandableListView listView;
	private AlphabetPositionListener positionListener;
	private List<String> indexs;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface AlphabetPositionListener {
		int getPosition(String indexStr);
	}

	public OnlineBrandAlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ExpandableListView listView, BaseExpandableListAdapter adapter,
			AlphabetPositionListener positionListener, List<String> indexs) {
		this.listView = listView;
		this.positionListener = positionListener;
		this.indexs = indexs;
		listView.setAdapter(adapter);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (indexs == null || indexs.isEmpty()) {
			return;
		}
		// Each index gets an equal cell. With height 520 and 26 indexes a cell is 20, the text
		// size is 16 unless the width is smaller, and the third index's baseline sits at 56.
		float cell = (float) getHeight() / indexs.size();
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < indexs.size(); i++) {
			String index = indexs.get(i);
			canvas.drawText(index.length() > 1 ? index.substring(0, 1) : index, getWidth() / 2f, cell * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (indexs == null || indexs.isEmpty() || getHeight() == 0) {
			return true;
		}
		// A touch at y 105 on a height of 520 with 26 indexes gives 5. The clamp keeps touches
		// above or below the bar on the first or last index, and a result of -1 from the listener
		// leaves the selection alone.
		int i = (int) (event.getY() * indexs.size() / getHeight());
		i = Math.max(0, Math.min(indexs.size() - 1, i));
		int position = positionListener.getPosition(indexs.get(i));
		if (position != -1) {
			listView.setSelectedGroup(position);
		}
		return true;
	}
}
