/*
 * Parcelable wrapper that sends a list of IndexListDetailData as one value. It writes the list
 * with writeTypedList and rebuilds it through IndexListDetailData.CREATOR into a new ArrayList.
 */
package com.melraro.android.syrefen.lib.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class IndexListDetailDatas implements Parcelable {
	public IndexListDetailDatas(List<IndexListDetailData> list) {
		// Keeps a reference to the given list rather than copying it, so the caller's later edits
		// show through getList.
		mItems = list;
	}

	public void setList(List<IndexListDetailData> list) {
		mItems = list;
	}

	public List<IndexListDetailData> getList() {
		return mItems;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(mItems);
	}

	public static final Parcelable.Creator<IndexListDetailDatas> CREATOR = new Parcelable.Creator<IndexListDetailDatas>() {
		@Override
		public IndexListDetailDatas createFromParcel(Parcel source) {
			return new IndexListDetailDatas(source);
		}

		@Override
		public IndexListDetailDatas[] newArray(int size) {
			return new IndexListDetailDatas[size];
		}
	};

	private IndexListDetailDatas(Parcel in) {
		mItems = in.createTypedArrayList(IndexListDetailData.CREATOR);
	}

	private List<IndexListDetailData> mItems;
}
