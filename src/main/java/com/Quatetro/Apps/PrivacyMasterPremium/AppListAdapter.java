/*
 * Backs the app list with one checkbox row per AppInfo. The adapter keeps the caller's list, so
 * the row listeners change the same AppInfo objects the caller holds. getView inflates or recycles
 * a row, rebinds its checkbox listener, then fills in the label, category and icon.
 * getSelectedPackages reads the selected flags back into one delimited string.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends ArrayAdapter {

    private String appTitle = "PRIVACY MASTER";

    /**
     * Replaced by the constructor's list, so this empty initial list is never read.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private final Context context;

    /**
     * Mirrors each row's checked state by position. It is sized once in the constructor, so adding
     * apps later would make AppRowCheckedListener.set go out of range.
     */
    ArrayList<Boolean> checkedStates;

    public AppListAdapter(final Context context, final ArrayList<AppInfo> values) {
        super(context, R.layout.applist_row_layout, values);
        this.context = context;
        // Keeps the same list passed to ArrayAdapter. getCount and getItem depend on this field,
        // so it has to be set before the loop below calls getCount.
        apps = values;

        checkedStates = new ArrayList<Boolean>();

        // Copies each app's starting selected flag, so checkedStates.get(i) agrees with
        // apps.get(i).selected from the outset.
        for (int i = 0; i < getCount(); i++) {
            final AppInfo info = getAppInfo(i);
            checkedStates.add(i, info.selected);
        }
    }

    private AppInfo getAppInfo(final int position) {
        return apps.get(position);
    }

    /**
     * Concatenates the package name of every selected app, each followed by ';'. For example,
     * selected "a.b" and "c.d" give "a.b;c.d;", and nothing selected gives an empty string.
     */
    public final String getSelectedPackages() {
        String selectedPackages = "";
        for (int i = 0; i < getCount(); i++) {
            final AppInfo info = getAppInfo(i);
            if (info.selected)
                selectedPackages += info.packageName + ";";
        }
        return selectedPackages;
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getAppInfo(position);
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        AppRowViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.applist_row_layout, parent,
                    false);
            holder = new AppRowViewHolder();
            holder.label = (TextView) rowView.findViewById(R.id.app_label);
            holder.category = (TextView) rowView
                    .findViewById(R.id.app_category);
            holder.icon = (ImageView) rowView.findViewById(R.id.app_icon);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.app_check);
            rowView.setTag(holder);
        } else {
            holder = (AppRowViewHolder) rowView.getTag();
        }

        final AppInfo info = getAppInfo(position);

        // The new listener is attached before setChecked on purpose. On a recycled row, setChecked
        // would otherwise fire the previous row's listener and write this row's state into another
        // AppInfo. With the order shown, the listener only writes the unchanged value back to
        // info.
        holder.checkBox
                .setOnCheckedChangeListener(new AppRowCheckedListener(
                        this, position, info));

        if (info.selected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A leading apostrophe is dropped only for display, so the label "'Maps" shows as "Maps"
        // while info.label keeps the apostrophe.
        if (info.label.startsWith("'")) {
            holder.label.setText(info.label.substring(1, info.label.length()));
        } else {
            holder.label.setText(info.label);
        }
        holder.category.setText(info.category);
        holder.icon.setImageDrawable(info.icon);

        return rowView;
    }
}
