/*
 * Single-method callback for back presses that returns a boolean to its caller.
 */
package com.melraro.android.syrefen.lib;

public interface BackPressedListener { 
	  public boolean onBackPressed(); 
	}
