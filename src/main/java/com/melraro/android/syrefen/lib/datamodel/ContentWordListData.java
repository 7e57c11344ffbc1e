/*
 * Parcelable value object for one word-list row. It holds a sound name, Japanese, alien and ruby
 * texts, a page number, and the view flag that ContentWordListAdapter switches on (1 summary, 2
 * edit).
 */
package com.melraro.android.syrefen.lib.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentWordListData  implements Parcelable {
	private String mSound;
	private String mContentJapanese;
	private String mContentAlien;
	private String mContentRuby;
	private int mPage;
	private int mViewflg;

	/**
	 * Leaves all strings null and the page and view flag 0 until setters fill them.
	 */
	public ContentWordListData() {
	}

	public ContentWordListData(String Sound,
			String ContentJapanese,
			String ContentAlien,
			String ContentRuby,
			int Page,
			int ViewFlg) {
		mSound = Sound;
		mContentJapanese  = ContentJapanese;
		mContentAlien  = ContentAlien;
		mContentRuby  = ContentRuby;
		mPage = Page;
		mViewflg = ViewFlg;
	}

	public void setSound(String Sound) {
		mSound = Sound;
	}

	public String getSound() {
		return mSound;
	}

	public void setContentJapanese(String ContentJapanese) {
		mContentJapanese = ContentJapanese;
	}

	public String getContentJapanese() {
		return mContentJapanese;
	}

	public void setContentAlien(String ContentAlien) {
		mContentAlien = ContentAlien;
	}

	public String getContentAlien() {
		return mContentAlien;
	}

	public void setContentRuby(String ContentRuby) {
		mContentRuby = ContentRuby;
	}

	public String getContentRuby() {
		return mContentRuby;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public int getPage() {
		return mPage;
	}

	public void setViewflg(int viewflg) {
		mViewflg = viewflg;
	}

	public int getViewflg() {
		return mViewflg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the order the Parcel constructor reads them: sound, the three
		// texts, then the view flag. mPage is not written, so a copy rebuilt from a parcel has
		// page 0.
		dest.writeString(mSound);
		dest.writeString(mContentJapanese);
		dest.writeString(mContentAlien);
		dest.writeString(mContentRuby);
		dest.writeInt(mViewflg);
	}

	/**
	 * Parcelable requires this under the name CREATOR; ContentWordListDatas passes it to
	 * createTypedArrayList to rebuild each item.
	 */
	public static final Parcelable.Creator<ContentWordListData> CREATOR = new Parcelable.Creator<ContentWordListData>() {
		@Override
		public ContentWordListData createFromParcel(Parcel source) {
			return new ContentWordListData(source);
		}

		@Override
		public ContentWordListData[] newArray(int size) {
			return new ContentWordListData[size];
		}
	};

	private ContentWordListData(Parcel source) {
		mSound = source.readString();
		mContentJapanese = source.readString();
		mContentAlien = source.readString();
		mContentRuby = source.readString();
		mViewflg = source.readInt();
	}
}
