/*
 * Wraps a list of IndexSearchResult objects so the whole list can travel through a Parcel, for
 * example inside a Bundle. writeToParcel writes the list as a typed list, and the private Parcel
 * constructor rebuilds it with IndexSearchResult.CREATOR. Both sides read and write the same
 * single field in the same order.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 *  インデックス一覧検索結果クラス( Parcel対応 )
 *
 */
public class AllIndexSearchResults implements Parcelable
{
	private ArrayList<IndexSearchResult> mIndexSearchResults;
	
	public int describeContents()
	{
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(this.mIndexSearchResults);
	}
	
	public static final Parcelable.Creator<AllIndexSearchResults> CREATOR = new Parcelable.Creator<AllIndexSearchResults>()
	{
		public AllIndexSearchResults createFromParcel(Parcel in)
		{
			return new AllIndexSearchResults(in);
		}
		
		public AllIndexSearchResults[] newArray(int size)
		{
			return new AllIndexSearchResults[size];
		}
		
	};
	
	private AllIndexSearchResults(Parcel in)
	{
		// Must mirror writeToParcel: one typed list, read back with the element type's CREATOR.
		this.mIndexSearchResults = in.createTypedArrayList(IndexSearchResult.CREATOR);
	}

	public AllIndexSearchResults(ArrayList<IndexSearchResult> mIndexSearchResults)
	{
		this.mIndexSearchResults = mIndexSearchResults;
	}
}
