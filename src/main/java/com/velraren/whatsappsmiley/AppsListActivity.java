/*
 * Lists the installed apps in two swipeable tabs, downloaded apps and system apps, each with its
 * lock state taken from DatabaseHandler. onCreate wires the tabs and the ViewPager together and
 * starts LoadAppsTask. The task shows a progress dialog while loadApps fills and sorts the two
 * lists off the main thread. Only in onPostExecute is the pager adapter attached, and its getItem
 * hands those lists to the fragments. Attaching the adapter earlier would build the fragments from
 * null lists.
 */
package com.velraren.whatsappsmiley;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.velraren.whatsappsmiley.fragments.ListDownloadApps;
import com.velraren.whatsappsmiley.fragments.ListSystemApps;
import com.velraren.whatsappsmiley.model.AppInfo;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alnelia.R;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AppsListActivity extends SherlockFragmentActivity implements 
ActionBar.TabListener {
	
	ViewPager pager;
	SectionPagerAdapter pagerAdapter;
	/**
	 * Cached so that getItem creates each list fragment at most once per activity instance.
	 */
	ListSystemApps frSystemApps;
	ListDownloadApps frDownloadApps;
	
	/**
	 * Created by the LoadAppsTask constructor, shown in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	ProgressDialog dialog;
    DatabaseHandler db;
    PackageManager pm;

    /**
     * Written by loadApps on the background thread and read by getItem on the main thread, which
     * only happens after onPostExecute has set the adapter.
     */
    private List<AppInfo> installedSystemApps;
    private List<AppInfo> installedDownloadedApps;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The list fragments are built only from the lists that LoadAppsTask loads, so saved
		// fragments are not restored; the pager adapter builds them again once the lists are loaded.
		super.onCreate(null);
		setContentView(R.layout.activity_apps);
		
		
		pager = (ViewPager)findViewById(R.id.pager);
		
		
		db = new DatabaseHandler(AppsListActivity.this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		pm = getPackageManager();
		
		
		
		// Swiping selects the matching tab, and onTabSelected moves the pager to that tab's
		// position, so each side only ever asks for the page the other already shows.
		pager.setOnPageChangeListener(
				new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						
						super.onPageSelected(position);
						actionBar.setSelectedNavigationItem(position);
					}
				});
		
		
		new LoadAppsTask().execute();
		
		
		
		// Tab order must match getItem: tab 0 shows the downloaded apps and tab 1 the system apps.
		actionBar
		.addTab(actionBar.newTab().setText("Download")
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("System")
				.setTabListener(this));
		
	}
	
	
	/**
	 * Up returns to the screen that opened this one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		// Tab positions map one to one onto pager pages.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	


	class SectionPagerAdapter extends FragmentPagerAdapter
 {

	
	public SectionPagerAdapter(FragmentManager fm)
	 {
		super(fm);
		
		
		}

	
	
	/**
	 * Position 0 gives the downloaded-apps fragment and 1 the system-apps fragment; getCount is 2,
	 * so no other position is asked for.
	 */
	public Fragment getItem(int position)
	 {
		Fragment fragment = null;
		
		if(position==0)
		 {
			if(frDownloadApps==null)
			 {
				frDownloadApps = new ListDownloadApps(installedDownloadedApps);
				
				}
			fragment = frDownloadApps;
			}
		  else if(position==1)
		   {
			 if(frSystemApps==null)
			  {
				 frSystemApps = new ListSystemApps(installedSystemApps); 
				
				}
			 fragment = frSystemApps;
			  }
		
		return fragment;

		}
	
	@Override
	public int getCount()
	 {
		
		return 2;

		}

	
	}
	
	/**
	 * The List result type is not used: doInBackground fills the activity's fields and returns
	 * null.
	 */
	public class LoadAppsTask extends AsyncTask<String, String, List<AppInfo> > {

	    public LoadAppsTask() {

	        // The dialog is built here, on the thread that calls new, which is the main thread in
	        // onCreate.
	        dialog = new ProgressDialog(AppsListActivity.this);
	        dialog.setMessage("Loading...");
	    }

	    @Override
	    public void onPreExecute() {

	        super.onPreExecute();

	        if (!dialog.isShowing())
	            dialog.show();
	    }

	    @Override
	    public List<AppInfo> doInBackground(String... params) {
	    	// PackageManager and database lookups for every app run here, away from the main
	    	// thread.
	    	loadApps();
	        return null; 
	         }

	    @Override
	    public void onPostExecute(List<AppInfo> result) {

	        super.onPostExecute(result);

	        	dialog.dismiss();
	        	
	         
	        	// The adapter is created only now, so getItem sees both lists already filled and
	        	// sorted.
	        	pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
	        	pager.setAdapter(pagerAdapter);
	        
	        	}

	}
	
	/**
	 * Collator compares labels by the default locale's rules rather than by raw char codes.
	 */
	public static final Comparator<AppInfo> ALPHA_COMPARATOR = new Comparator<AppInfo>() {
        private final Collator	sCollator	= Collator.getInstance();
        @Override
        public int compare(AppInfo object1, AppInfo object2) {
                return sCollator.compare(object1.getName(), object2.getName());
        }
};
	
	
	public void loadApps() {
        installedSystemApps = new LinkedList<AppInfo>();
        installedDownloadedApps = new LinkedList<AppInfo>();

        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
        	// The app's own package is left out of both lists.
        	if(app.packageName.equals(getPackageName())){
        		continue;
        	}
            String name = pm.getApplicationLabel(app).toString();
            String pkg = app.packageName;
            
            // If any step for one package throws, for example getPackageInfo on a package removed
            // meanwhile, that app is skipped silently and the loop goes on.
            try{
                String version = pm.getPackageInfo(pkg, 0).versionName;
                Log.e("ListDownloadApps", "Download apps package" + version);
                AppInfo appInfo = new AppInfo(name, version, pkg, app.icon);
                // A package with no row in the database counts as unlocked.
                appInfo.setLocked(db.isLocked(pkg));
                // Apps with FLAG_SYSTEM set go to the system list, and every other app goes to the
                // downloaded list.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                	
                    installedSystemApps.add(appInfo);
                } else {
                    installedDownloadedApps.add(appInfo);
                }
            
            
            }catch(Exception e){
                
            }
            

        }

        // Sorting happens once, after both lists are complete.
        Collections.sort(installedDownloadedApps, ALPHA_COMPARATOR);
        Collections.sort(installedSystemApps, ALPHA_COMPARATOR);
	}


}
