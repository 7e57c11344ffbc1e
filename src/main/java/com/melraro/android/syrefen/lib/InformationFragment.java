/*
 * Web page fragment that loads the server start page when online and the offline start page
 * otherwise. On resume it sets a single "dummy" action bar item and a title from MainActivity.
 */
package com.melraro.android.syrefen.lib;

import android.os.Bundle;

import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.settings.ServerUrl;

public class InformationFragment extends WebViewFragment {
	
	/**
	 * Index into getMPlanetTitles, so that array needs at least five entries.
	 */
	private static final int MENU_INDEX = 4;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!AppUtility.isNetWork(mContext)){
			mWebView.loadUrl(ServerUrl.getUrlOfflineStart());
		} else {
			mWebView.loadUrl(ServerUrl.getUrlStart());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		final String[] item_list = { "dummy" };
		((MainActivity)getActivity()).setActionbarMenuItems(item_list);
		
		String[] mPlanetTitles = ((MainActivity)getActivity()).getMPlanetTitles();
		getActivity().setTitle(mPlanetTitles[MENU_INDEX]);
	}
}
