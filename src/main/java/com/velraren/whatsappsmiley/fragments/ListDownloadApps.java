/*
 * Lists the apps passed to the constructor, one row each with name, icon and a checkbox for the
 * app's locked flag. The inner adapter reads the fragment's list directly for its count and rows,
 * and a checkbox tap writes the new flag both into that AppInfo and into DatabaseHandler under the
 * app's package name.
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

public class ListDownloadApps extends Fragment {

    ListView listViewApps;
    DatabaseHandler db;
    PackageManager pm;
    AppAdapter adapter;

    /**
     * Held by reference; rows read it at every bind and clicks change its elements in place.
     */
    private List<AppInfo> installedDownloadedApps;

    public ListDownloadApps(List<AppInfo> downloadApps){
        this.installedDownloadedApps = downloadApps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_apps, container, false);

        listViewApps = (ListView) rootView.findViewById(R.id.listViewApps);
        // Created in onCreateView because getActivity() returns null until the fragment is
        // attached; row clicks and icon loading use these later.
        db = new DatabaseHandler(getActivity());
        pm = getActivity().getPackageManager();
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
            return installedDownloadedApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holds a row's child views, kept as the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            protected TextView txtAppName;
            protected ImageView imgIcon;
            protected CheckBox btnCheck;
        }

        /**
         * The listener is attached once per inflated row, so it reads the position from the
         * checkbox tag rather than capturing it.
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
                        int pos = (int) v.getTag();
                        boolean checked = ((CheckBox) v).isChecked();
                        // Example: checking row 3 reads tag 3, sets that AppInfo's locked to true
                        // and stores 1 for its package.
                        int locked = checked ? 1 : 0;
                        Log.d("AppList", "item clicked:" + pos + " is check:" + checked);
                        // The model must be updated too, since each bind resets the checkbox from
                        // isLocked() and a recycled row would otherwise lose the tick.
                        installedDownloadedApps.get(pos).setLocked(checked);
                        if (db.isPackageExist(installedDownloadedApps.get(pos).getPackageName())) {
                            db.updatePackage(installedDownloadedApps.get(pos).getPackageName(), locked);
                        }
                        db.insertPackage(installedDownloadedApps.get(pos).getPackageName(), locked);
                    }
                });

                view.setTag(holder);
            }
            else{
                holder = (ViewHolder) view.getTag();
            }

            holder.txtAppName.setText(installedDownloadedApps.get(position).getName());
            // Reset at every bind, as a recycled checkbox still carries its previous row's
            // position.
            holder.btnCheck.setTag(position);
            holder.btnCheck.setChecked(installedDownloadedApps.get(position).isLocked());

            Log.e("AppAdapter", "Icon path:"+installedDownloadedApps.get(position).getIcon());
            // loadIcon stores the drawable it resolves on the AppInfo, so later binds of the same
            // app take this branch.
            if(installedDownloadedApps.get(position).getIcon() != null) {
                holder.imgIcon.setImageDrawable(installedDownloadedApps.get(position).getIcon());
            }
            else{
                holder.imgIcon.setImageDrawable(installedDownloadedApps.get(position).loadIcon(pm));
            }


            return view;
        }



    }

}
