/*
 * A ListView that also acts as a click listener and turns clicks on views inside its rows into
 * ordinary item clicks.
 */
package com.melraro.android.syrefen.lib.userInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MultiButtonListView extends ListView implements View.OnClickListener {
	
	public MultiButtonListView(Context context) {
		super(context);
	}
	
	public MultiButtonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold its row position as an Integer, and its view id becomes
		// the item id.
		int pos = (Integer) v.getTag();   
		performItemClick(v, pos, v.getId());
	}
	
}
