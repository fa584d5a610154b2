/*
 * Binds item rows from a cursor into list_item_category views: a network thumbnail or a drawable
 * named after the item, the name, the teaser and a third line. The third line is the cursor's
 * distance column when the query has one. Otherwise it is built from the distance to the last
 * known device location and a reformatted date, each added only when its data is present. Empty
 * values hide their view.
 */
package com.galviza.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galviza.android.R;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.GoogleApiClientHelper;
import com.galviza.android.util.VolleyHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter used to display a list of items from a cursor.
 */
public class ItemListAdapter extends ResourceCursorAdapter {
    /**
     * Parses the stored yyyy-MM-dd text; mLongDateFormat then prints it in the device's default
     * date style.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private DateFormat mLongDateFormat = DateFormat.getDateInstance();

    public ItemListAdapter(Context context, Cursor cursor) {
        // false turns off automatic requery, so the caller manages the cursor.
        super(context, R.layout.list_item_category, cursor, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NetworkImageView icon = (NetworkImageView) view.findViewById(android.R.id.icon);
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        TextView teaser = (TextView) view.findViewById(android.R.id.text2);
        TextView extra = (TextView) view.findViewById(R.id.text3);

        // get data from cursor
        String itemName = ChannelDatabase.getItemName(cursor);
        String itemTeaser = ChannelDatabase.getItemTeaser(cursor);
        String itemThumb = ChannelDatabase.getItemThumbnailUrl(cursor);

        // set image view
        if (!TextUtils.isEmpty(itemThumb)) {
            icon.setImageUrl(itemThumb, VolleyHelper.getInstance(context).getImageLoader());
        } else {
            // Fallback icon name: lower-case the name, turn spaces into underscores, drop every
            // character outside [a-z0-9_], and add the "sc_" prefix. For example, "Café Bar 2"
            // becomes "sc_caf_bar_2". getIdentifier returns 0 when no drawable has that name.
            String iconName = itemName != null ? itemName : "";
            iconName = iconName.toLowerCase();
            iconName = iconName.replaceAll(" ", "_");
            iconName = iconName.replaceAll("[^a-z0-9_]", "");
            iconName = String.format("sc_%s", iconName);
            int resourceId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            icon.setDefaultImageResId(resourceId);
            icon.setImageResource(resourceId);
        }

        // set item name
        if (!TextUtils.isEmpty(itemName)) {
            name.setText(itemName);
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }

        // set item teaser
        if (!TextUtils.isEmpty(itemTeaser)) {
            teaser.setText(itemTeaser);
            teaser.setVisibility(View.VISIBLE);
        } else {
            teaser.setVisibility(View.GONE);
        }

        // use the distance column if present, otherwise compute distance/date
        if (cursor.getColumnIndex("distance") != -1) {
            // A precomputed distance is shown as stored text, and neither the location nor the
            // date is read.
            extra.setText(cursor.getString(cursor.getColumnIndex("distance")));
        } else {
            GoogleApiClientHelper.getInstance(context);
            Location userLocation = GoogleApiClientHelper.getLastLocation();
            Location itemLocation = ChannelDatabase.getItemLocation(cursor);
            ArrayList<String> extraItems = new ArrayList<>();

            if (userLocation != null && itemLocation != null) {
                float distance = userLocation.distanceTo(itemLocation);
                // Miles are used only when the default locale equals Locale.US exactly; at
                // 0.000621 miles per metre, 1609 m prints "1.0 miles". Elsewhere metres are
                // divided by 1000, so 2500 m prints "2.5 km" with the locale's decimal separator.
                if (Locale.getDefault().equals(Locale.US)) {
                    extraItems.add(String.format(Locale.US, "%.1f miles", (distance * 0.000621)));
                } else {
                    extraItems.add(String.format(Locale.getDefault(), "%.1f km", (distance / 1000)));
                }
            }

            int dateColumnIndex = cursor.getColumnIndex("date");
            // A missing column and a null value are both skipped. Text that fails to parse is
            // logged and left out.
            if (dateColumnIndex > -1 && !cursor.isNull(dateColumnIndex)) {
                try {
                    String date = cursor.getString(dateColumnIndex);
                    date = mLongDateFormat.format(mDateFormat.parse(date));
                    extraItems.add(date);
                } catch (ParseException e) {
                    Log.d("GLA", "date parsing error", e);
                }
            }

            // Distance and date go on separate lines, and any compound drawables on the view are
            // cleared.
            if (!extraItems.isEmpty()) {
                extra.setCompoundDrawables(null, null, null, null);
                extra.setText(TextUtils.join("\n", extraItems));
                extra.setVisibility(View.VISIBLE);
            } else {
                extra.setVisibility(View.GONE);
            }
        }
    }
}
