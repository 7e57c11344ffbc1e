/*
 * Binds a list of NotesListTextArrayItem rows to a list view, showing each item's title and
 * modified text in the row's notes_list_title and notes_list_modified views. The layout resource
 * passed to the constructor must contain both views, because getView looks them up in every row,
 * whether the row is reused or newly inflated.
 */
package com.melraro.android.syrefen.lib.memo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melraro.android.syrefen.lib.R;

import java.util.List;

/**
 * NOTE一覧表示用カスタムアダプタ
 */
public class NotesListTextArrayAdapter extends ArrayAdapter<NotesListTextArrayItem> {

	private int textViewResourceId;
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 */
	public NotesListTextArrayAdapter(Context context, int textViewResourceId, List<NotesListTextArrayItem> items) {
		super(context, textViewResourceId, items);
		this.textViewResourceId = textViewResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * リスト表示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			// Inflated with attachToRoot false so the list view attaches the row itself; a
			// recycled convertView already has this layout and skips inflation.
			view = inflater.inflate(this.textViewResourceId, parent, false);
		}
		// 現在の要素(remove後も正しい行を取るためgetItemで取得)
		NotesListTextArrayItem item = getItem(position);

		// タイトルの設定
		TextView title = (TextView)view.findViewById(R.id.notes_list_title);
		title.setText(item.getTitle());
		// 更新日時の設定
		TextView modified = (TextView)view.findViewById(R.id.notes_list_modified);
		modified.setText(item.getModified());

		return view;
	}
}
