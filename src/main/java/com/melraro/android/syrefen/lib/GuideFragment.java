/*
 * Web page fragment with zoom controls that loads the server's "guide" page when online. Offline,
 * it falls back to the general offline start page.
 */
package com.melraro.android.syrefen.lib;

import android.os.Bundle;

import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.settings.ServerUrl;

public class GuideFragment extends WebViewFragment {

	private static final String PAGE = "guide";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWebView.getSettings().setBuiltInZoomControls(true);
		if(!AppUtility.isNetWork(mContext)){
			mWebView.loadUrl(ServerUrl.getUrlOfflineStart());
		} else {
			mWebView.loadUrl(ServerUrl.getUrlWith(PAGE));
		}
		
	}

}
