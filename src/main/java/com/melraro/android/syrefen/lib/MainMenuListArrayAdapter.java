/*
 * Menu list adapter that uses three row layouts, chosen by position and title. Position 0 always
 * uses the top layout, showing only its icon and revealing the second text view. Items titled
 * "dummy" use the dummy layout with no data bound. All other items use the text layout with their
 * icon and title.
 */
package com.melraro.android.syrefen.lib;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MainMenuListArrayAdapter extends ArrayAdapter<MainMenuListArrayItem> {

	private LayoutInflater inflater;
	private int textViewResourceId;
	private int topViewResourceId;
	private int dummyViewResourceId;
	private List<MainMenuListArrayItem> items;
	/**
	 * Overwritten on every getView call, so it only holds the layout used for the most recent row.
	 */
	private int useResourceId ; 

	@SuppressWarnings("unused")
	private Context mContext;

	public MainMenuListArrayAdapter(Context context, int textViewResourceId,
			List<MainMenuListArrayItem> items,int textTopViewResourceId,int textDummyViewResourceId) {
		super(context, textViewResourceId, items);
		
		this.mContext = context;
		this.textViewResourceId = textViewResourceId;
		this.items = items;
		this.topViewResourceId = textTopViewResourceId;
		this.useResourceId = textViewResourceId;
		this.dummyViewResourceId = textDummyViewResourceId;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new view instead of reusing convertView, and passing a null parent
		// means the root layout parameters from the XML are not applied.
		View v;
		MainMenuListArrayItem item = items.get(position);
		
		if(position != 0){
			// The title "dummy" marks a row as a spacer.
			if(item.getTitle().equals("dummy")){
				useResourceId = dummyViewResourceId;
				v = inflater.inflate(useResourceId,null);
			} else {
				useResourceId = textViewResourceId;
				v = inflater.inflate(useResourceId,null);
				ImageView imgvManuImg = (ImageView)v.findViewById(R.id.imgv_menu_icon);
				imgvManuImg.setBackgroundResource(item.getImg());
				TextView tvManuText = (TextView)v.findViewById(R.id.tx_menu_text);
				Log.d("TAG",item.getTitle());
				tvManuText.setText(item.getTitle());
			}
			
		} else {
			useResourceId = topViewResourceId;
			v = inflater.inflate(useResourceId,null);
			ImageView imgvManuImg = (ImageView)v.findViewById(R.id.imgv_menu_top_icon);
			imgvManuImg.setBackgroundResource(item.getImg());

			TextView tvManuBText = (TextView) v.findViewById(R.id.tx_menu_top_text2);
			tvManuBText.setVisibility(View.VISIBLE);
		}

		return v;

	}

	@Override
	public boolean isEnabled(int position) {
		// Only the top row is disabled; "dummy" rows remain enabled and clickable.
		return position==0 ? false : true;
	}
}
