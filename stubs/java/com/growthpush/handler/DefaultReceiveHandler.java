/*
 * Stand-in for GrowthPush's default push handler (push): holds the callback that
 * runs when a notification is opened.
 */
package com.growthpush.handler;

import android.content.Context;
import android.content.Intent;

public class DefaultReceiveHandler {

	public interface Callback {
		void onOpen(Context context, Intent intent);
	}

	public Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
