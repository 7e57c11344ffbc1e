/*
 * Host-activity callbacks for fragments: selected page, action bar menu items and drawer lock
 * mode.
 */
package com.melraro.android.syrefen.lib.userInterface;

public interface IMainActivity {
	public int getContentSelectPage();
	public void setActionbarMenuItems(String [] strings);
	public void setContentSelectPage(int contentSelectPage);
	public void setDrawerLockModeForFragment(int lockMode);
}
