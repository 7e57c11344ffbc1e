/*
 * Binds ContentWordListData items to rows of one layout that holds two sibling panels, a summary
 * panel and an edit panel, and shows the one chosen by each item's view flag. The preview and
 * delete icons carry the row position as their tag and share the parent list as their click
 * listener, so taps are handled by the MultiButtonListView rather than by the adapter.
 */
package com.melraro.android.syrefen.lib.datamodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.userInterface.MultiButtonListView;

import java.util.List;

public class ContentWordListAdapter extends ArrayAdapter<ContentWordListData> {
	private LayoutInflater layoutInflater_;

	public ContentWordListAdapter(Context context, int textViewResourceId,
			List<ContentWordListData> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MultiButtonListView list = null;
		try {
			// If the parent is some other ViewGroup the cast throws, list stays null, and both
			// icons get a null listener, so their taps reach no handler.
			list = (MultiButtonListView) parent;
		} catch (Exception e) {
			// not from the multi button ListView
			// It's ok. Ignore this exception
			e.printStackTrace();
		}

		// Data
		ContentWordListData item = getItem(position);
		// A flag of 1 shows the summary panel and 2 the edit panel; any other value leaves both
		// panels hidden and the row blank.
		final int view_flg = item.getViewflg();

		if (null == convertView) {
			convertView = layoutInflater_.inflate(
					R.layout.listrow_content_word_list, null);
		}

		LinearLayout ContentWordListSummaryLayout = (LinearLayout)convertView.findViewById(R.id.content_word_list_summary_layout);
		// Both panels are hidden first because a recycled row may still show the panel from its
		// previous item.
		ContentWordListSummaryLayout.setVisibility(View.GONE);
		LinearLayout ContentWordListEditLayout = (LinearLayout)convertView.findViewById(R.id.content_word_list_edit_layout);
		ContentWordListEditLayout.setVisibility(View.GONE);
		
		ImageView imagePreview = (ImageView) ContentWordListSummaryLayout.findViewById(R.id.imagePreview);
			// The tag is the position boxed as an Integer, so the shared listener can tell which
			// row's icon was tapped.
			imagePreview.setTag(Integer.valueOf(position));
			imagePreview.setOnClickListener(list);
		ImageView imageDelete = (ImageView) ContentWordListEditLayout.findViewById(R.id.imageDelete);
			imageDelete.setTag(Integer.valueOf(position));
			imageDelete.setOnClickListener(list);

			switch (view_flg) {
				// 一覧表示
				case 1:
					TextView ContentJapanese = (TextView) convertView.findViewById(R.id.content_japanese);
					// Every bind sets each text, an empty one too, since row views are reused.
					ContentJapanese.setText(item.getContentJapanese());
					TextView ContentAlien = (TextView) convertView.findViewById(R.id.content_alien);
					ContentAlien.setText(item.getContentAlien());
					TextView ContentRuby = (TextView) convertView.findViewById(R.id.content_ruby);
					ContentRuby.setText(item.getContentRuby());
					ContentWordListSummaryLayout.setVisibility(View.VISIBLE);
					break;
				// 削除用表示
				case 2:
					TextView ContentJapaneseEdit = (TextView) convertView.findViewById(R.id.content_japanese_edit);
					ContentJapaneseEdit.setText(item.getContentJapanese());
					TextView ContentAlienEdit = (TextView) convertView.findViewById(R.id.content_alien_edit);
					ContentAlienEdit.setText(item.getContentAlien());
					TextView ContentRubyEdit = (TextView) convertView.findViewById(R.id.content_ruby_edit);
					ContentRubyEdit.setText(item.getContentRuby());
					ContentWordListEditLayout.setVisibility(View.VISIBLE);
					break;
			}
		return convertView;
	}
}
