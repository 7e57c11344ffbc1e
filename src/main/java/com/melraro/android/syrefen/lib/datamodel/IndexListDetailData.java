/*
 * Parcelable value object for one index entry. It holds a page number, a sound name, and Japanese,
 * alien, ruby and kana strings, with getters and setters and no checks on any value.
 */
package com.melraro.android.syrefen.lib.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexListDetailData  implements Parcelable {
	private int mPage;
	private String mSound;
	private String mJapanese;
	private String mAlien;
	private String mRuby;
	private String mKana;

	/**
	 * Leaves the strings null and the page 0 until they are set.
	 */
	public IndexListDetailData() {
	}
	
	public IndexListDetailData(
			int Page,
			String Sound,
			String Japanese,
			String Alien,
			String Ruby,
			String Kana) {
		mPage = Page;
		mSound = Sound;
		mJapanese = Japanese;
		mAlien = Alien;
		mRuby = Ruby;
		mKana = Kana;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public String getSound() {
		return mSound;
	}

	public void setSound(String sound) {
		mSound = sound;
	}
	
	public String getJapanese() {
		return mJapanese;
	}

	public void setJapanese(String japanese) {
		mJapanese = japanese;
	}

	public String getAlien() {
		return mAlien;
	}

	public void setAlien(String alien) {
		mAlien = alien;
	}

	public String getRuby() {
		return mRuby;
	}

	public void setRuby(String ruby) {
		mRuby = ruby;
	}

	public String getKana() {
		return mKana;
	}

	public void setKana(String kana) {
		mKana = kana;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All six fields go into the parcel, and the private Parcel constructor must read them in
		// this same order: page, sound, Japanese, alien, ruby, kana. Reordering one side shifts
		// every later field.
		dest.writeInt(mPage);
		dest.writeString(mSound);
		dest.writeString(mJapanese);
		dest.writeString(mAlien);
		dest.writeString(mRuby);
		dest.writeString(mKana);
	}

	/**
	 * Parcelable requires this under the name CREATOR; IndexListDetailDatas hands it to
	 * createTypedArrayList to rebuild each entry.
	 */
	public static final Parcelable.Creator<IndexListDetailData> CREATOR = new Parcelable.Creator<IndexListDetailData>() {
		@Override
		public IndexListDetailData createFromParcel(Parcel source) {
			return new IndexListDetailData(source);
		}

		@Override
		public IndexListDetailData[] newArray(int size) {
			return new IndexListDetailData[size];
		}
	};

	private IndexListDetailData(Parcel source) {
		mPage = source.readInt();
		mSound = source.readString();
		mJapanese = source.readString();
		mAlien = source.readString();
		mRuby = source.readString();
		mKana = source.readString();
	}

}
