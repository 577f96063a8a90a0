/*
 * Shows a tabbed grid of images and starts MessengerShortcutService as soon as the screen is
 * created. onCreate finds the grid, switches the action bar to tab navigation and adds seven tabs.
 * Each tab selection gives the grid a new ImageAdapter built from the tab's position, so the grid
 * holds one category at a time. The options menu adds one Settings item, which opens
 * SettingPreferenceActivity.
 */
package com.velraren.whatsappsmiley;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alnelia.R;
import com.alnelia.service.MessengerShortcutService;

/**
 * Main screen: one tab per sticker category over a grid whose adapter is replaced on each tab
 * selection. Tab positions are ImageAdapter's indexes.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Menu item id, used both when the item is added and when a click is matched; SettingsTest
	 * clicks item 1 to reach the settings screen.
	 */
	private static final int MENU_SETTINGS = 1;

	GridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be set before the tabs are added: the first tab added in tab mode becomes selected,
		// which calls onTabSelected, and that dereferences gridView.
		gridView = (GridView) findViewById(R.id.gridView);

		startService(new Intent(this, MessengerShortcutService.class));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText("Smileys").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Stickers").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Memes").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Text").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Animated").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Love").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Faces").setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// A fresh adapter on every selection; onTabReselected is empty, so tapping the current tab
		// keeps the existing adapter.
		gridView.setAdapter(new ImageAdapter(this, tab.getPosition(), gridView));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SETTINGS) {
			startActivity(new Intent(this, SettingPreferenceActivity.class));
			return true;
		}
		// Any other item, such as home, is left to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
