/*
 * Web page fragment with built-in zoom controls. It loads the offline emergency URL when there is
 * no network and the server's "emergency" page otherwise. On resume it sets a single "dummy"
 * action bar item and takes its title from MainActivity's title list. The hosting activity must be
 * a MainActivity.
 */
package com.melraro.android.syrefen.lib;

import android.os.Bundle;

import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.settings.ServerUrl;

public class EmergencyFragment extends WebViewFragment {

	private static final String PAGE = "emergency";
	
	/**
	 * Index into getMPlanetTitles, so that array needs at least seven entries.
	 */
	private static final int MENU_INDEX = 6;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		if(!AppUtility.isNetWork(mContext)){
			mWebView.loadUrl(ServerUrl.getOfflineUrlEmergency());
		} else {
			mWebView.loadUrl(ServerUrl.getUrlWith(PAGE));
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
