/*
 * Shows the apps handed to the constructor in a ListView with each app's name, icon and a lock
 * checkbox. The fragment's list is the adapter's only data, read at each count and bind; toggling
 * a checkbox sets the flag on that AppInfo and saves it through DatabaseHandler keyed by package
 * name, stored as 1 when checked and 0 when not.
 */
package com.velraren.whatsappsmiley.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velraren.whatsappsmiley.DatabaseHandler;
import com.velraren.whatsappsmiley.model.AppInfo;
import com.alnelia.R;

import java.util.List;

public class ListSystemApps extends Fragment{

    ListView listViewApps;
    PackageManager pm;
    DatabaseHandler db;
    AppAdapter adapter;

    /**
     * Same list object the caller passed in; not copied, so its elements carry the lock state the
     * rows display.
     */
    private List<AppInfo> installedSystemApps;

    public ListSystemApps(List<AppInfo> systemApps){
        this.installedSystemApps = systemApps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_apps, container, false);
        listViewApps = (ListView) rootView.findViewById(R.id.listViewApps);
        // Set up here and not in the constructor since getActivity() is null before attachment;
        // both serve clicks and icon loads later.
        pm = getActivity().getPackageManager();
        db = new DatabaseHandler(getActivity());
        adapter = new AppAdapter(getActivity());
        listViewApps.setAdapter(adapter);

        return rootView;
    }

    public class AppAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public AppAdapter(Context context) {
            super();
            inflater = (LayoutInflater)
                    context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list given to the constructor makes this throw on the first layout.
            return installedSystemApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            protected TextView txtAppName;
            protected ImageView imgIcon;
            protected CheckBox btnCheck;
        }

        /**
         * Rows are recycled; views are looked up and the listener attached only when a new row is
         * inflated, and later binds reuse the holder from the tag.
         */
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_app_item, null);
                holder = new ViewHolder();
                holder.txtAppName = (TextView) view.findViewById(R.id.txtAppName);
                holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                holder.btnCheck = (CheckBox) view.findViewById(R.id.btnCheckbox);

                holder.btnCheck.setOnClickListener(new CheckBox.OnClickListener() {
                    public void onClick(View v) {
                        // Position comes from the tag set during the latest bind, so one listener
                        // stays correct as the row is reused for different items.
                        int pos = (int) v.getTag();
                        boolean checked = ((CheckBox) v).isChecked();
                        int locked = checked ? 1 : 0;
                        Log.d("AppList", "item clicked:" + pos + " is check:" + checked);
                        // Keeps the model in step with the checkbox; the setChecked below would
                        // otherwise restore the old state after scrolling.
                        installedSystemApps.get(pos).setLocked(checked);
                        if (db.isPackageExist(installedSystemApps.get(pos).getPackageName())) {
                            db.updatePackage(installedSystemApps.get(pos).getPackageName(), locked);
                        }
                        db.insertPackage(installedSystemApps.get(pos).getPackageName(), locked);
                    }
                });

                view.setTag(holder);
            }
            else{
                holder = (ViewHolder) view.getTag();
            }

            holder.txtAppName.setText(installedSystemApps.get(position).getName());
            // Overwrites the position left from whatever item this row showed last.
            holder.btnCheck.setTag(position);
            holder.btnCheck.setChecked(installedSystemApps.get(position).isLocked());


            Log.e("AppAdapter", "Icon path:"+installedSystemApps.get(position).getIcon());
            // A null icon means not resolved yet; loadIcon caches its result on the AppInfo, so
            // the PackageManager is asked once per app.
            if(installedSystemApps.get(position).getIcon() != null) {
                holder.imgIcon.setImageDrawable(installedSystemApps.get(position).getIcon());
            }
            else{
                holder.imgIcon.setImageDrawable(installedSystemApps.get(position).loadIcon(pm));
            }



            return view;
        }



    }
}
