/*
 * Holds the thjp package's permission names as string constants inside a nested permission class.
 */
package com.melraro.android.syrefen.thjp;

/**
 * <B>Manifest.java</B><br>
 * Manifestで定義したパーミッション名<br>
 */
public final class Manifest
{
	public static final class permission
	{
		public static final String MAPS_RECEIVE="com.melraro.android.syrefen.thjp.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE = "com.melraro.android.syrefen.thjp.permission.C2D_MESSAGE";
	}
}
