/*
 * Holds a compressed book's last-modified date and length, which stay null and -1 until set.
 */
package com.melraro.android.syrefen.lib.datamodel;

import java.util.Date;

public class CompressBook {
	private Date _LastModify = null;
	private long _Length = -1;

	public Date getLastModify(){
		return _LastModify;
	}
	public void setLastModify(Date value){
		_LastModify = value;
	}
	public long getLength(){
		return _Length;
	}
	public void setLength(long value){
		_Length = value;
	}
}
