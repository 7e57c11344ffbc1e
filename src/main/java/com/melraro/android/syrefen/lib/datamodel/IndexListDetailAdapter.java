/*
 * Binds IndexListDetailData items to index rows showing Japanese, alien and ruby texts, and makes
 * a tap on a row's preview image count as a click on that row.
 */
package com.melraro.android.syrefen.lib.datamodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.android.syrefen.lib.R;

import java.util.List;

/**
 * インデックスリスト詳細用のListAdapter
 */
public class IndexListDetailAdapter extends ArrayAdapter<IndexListDetailData> {
	private LayoutInflater layoutInflater_;

	public IndexListDetailAdapter(Context context, int textViewResourceId,
		List<IndexListDetailData> data) {
		super(context, textViewResourceId, data);
		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// Data
		final IndexListDetailData item = getItem(position);
		if (null == convertView) {
			convertView = layoutInflater_.inflate(
					R.layout.listrow_content_index_list, null);			
		}

		// All three texts are set on every bind, so a recycled row never keeps the previous item's
		// words.
		TextView ContentJapanese = (TextView) convertView.findViewById(R.id.content_japanese);
			ContentJapanese.setText(item.getJapanese());
		TextView ContentAlien = (TextView) convertView.findViewById(R.id.content_alien);
			ContentAlien.setText(item.getAlien());
		TextView ContentRuby = (TextView) convertView.findViewById(R.id.content_ruby);
			ContentRuby.setText(item.getRuby());
		
		ImageView imagePreview = (ImageView) convertView.findViewById(R.id.imagePreview);
			// A fresh listener replaces the old one on each bind and captures this call's
			// position. parent must be a ListView or the click throws a ClassCastException, and
			// the item listener receives the image view and an id of 0.
			imagePreview.setOnClickListener(new View.OnClickListener() {
				// プレビュー画像のタップを行のクリックとして通知する
				@Override
				public void onClick(View v) {
					((ListView) parent).performItemClick(v, position, 0);
			}
		});

		return convertView;
	}
}
