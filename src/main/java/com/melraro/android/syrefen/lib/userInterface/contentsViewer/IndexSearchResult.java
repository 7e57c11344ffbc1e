/*
 * Holds one search hit (page, sound, japanese, alien, ruby and kana) as a Parcelable, so that a
 * list of hits can travel in a Bundle between fragments. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order. CREATOR is what Android uses to rebuild
 * instances and arrays.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexSearchResult implements Parcelable{
	
	private int page;
	public int getPage() {
		return page;
	}

	public String getSound() {
		return sound;
	}

	public String getJapanese() {
		return japanese;
	}

	public String getAlien() {
		return alien;
	}

	public String getRuby() {
		return ruby;
	}

	public String getKana() {
		return kana;
	}

	private String sound;
	private String japanese;
	private String alien;
	private String ruby;
	private String kana;
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 記述した順に Parcel へ格納されていきます
		dest.writeInt(page);
		dest.writeString(sound);
		dest.writeString(japanese);
		dest.writeString(alien);
		dest.writeString(ruby);
		dest.writeString(kana);
	}

	  /**
	   * Android's Parcelable mechanism finds this public static field by its name, CREATOR.
	   */
	  public static final Parcelable.Creator<IndexSearchResult> CREATOR
	          = new Parcelable.Creator<IndexSearchResult>() {
	      public IndexSearchResult createFromParcel(Parcel source) {
	          // Parcel 内の順番に読み込んでください
	          return new IndexSearchResult(source);
	      }

	      public IndexSearchResult[] newArray(int size) {
	          return new IndexSearchResult[size];
	      }
	  };

	  // コンストラクタ
	  private IndexSearchResult(Parcel in) {
		  // writeToParcel 内の順で取り出してください
	    page = in.readInt();
	    sound = in.readString();
	    japanese = in.readString();
	    alien = in.readString();
	    ruby = in.readString();
	    kana = in.readString();
	  }
	
	
	/**
	 * Creates an instance from a db_word row's fields.
	 */
	public IndexSearchResult( int page, String sound, String japanese, String alien, String ruby, String kana) {
		this.page = page;
		this.sound = sound;
		this.japanese = japanese;
		this.alien = alien;
		this.ruby = ruby;
		this.kana = kana;
	}

}
