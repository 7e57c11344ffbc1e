/*
 * Parcelable wrapper that lets a whole list of ContentWordListData travel as one value.
 * writeTypedList has each item write itself, and createTypedArrayList rebuilds the items with
 * ContentWordListData.CREATOR into a new ArrayList.
 */
package com.melraro.android.syrefen.lib.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ContentWordListDatas implements Parcelable {

	public ContentWordListDatas(List<ContentWordListData> list) {
		// Holds the caller's list itself rather than a copy, so later changes to it show through
		// getList.
		mItems = list;
	}

	public void setList(List<ContentWordListData> list) {
		mItems = list;
	}

	public List<ContentWordListData> getList() {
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

	public static final Parcelable.Creator<ContentWordListDatas> CREATOR = new Parcelable.Creator<ContentWordListDatas>() {
		@Override
		public ContentWordListDatas createFromParcel(Parcel source) {
			return new ContentWordListDatas(source);
		}

		@Override
		public ContentWordListDatas[] newArray(int size) {
			return new ContentWordListDatas[size];
		}
	};

	private ContentWordListDatas(Parcel in) {
		mItems = in.createTypedArrayList(ContentWordListData.CREATOR);
	}

	private List<ContentWordListData> mItems;	
}
