/*
 * Filter.performFiltering queries the contacts provider on the filter's worker thread and builds a
 * fresh list. publishResults then swaps that list in on the UI thread and asks the list view to
 * redraw. getCount, getItem and getView all read whichever list was published last. Subclasses
 * only choose the row layout and the photo shown on every row.
 */
package com.garsaza.superdupermms.ex.chips;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests recipients for the typed text: its filter looks the text up in the contacts' phone
 * numbers (queryMode 1, the phone query, is the only one the app makes) and keeps at most the
 * preferred count. Each row shows the name, the number and the default photo.
 */
public abstract class BaseRecipientAdapter extends BaseAdapter implements Filterable {
    /**
     * The column order sets the indices that performFiltering reads: 0 is the name and 1 is the
     * number.
     */
    private static final String[] PROJECTION = {Phone.DISPLAY_NAME, Phone.NUMBER};

    private final Context mContext;
    /**
     * Passed to the provider as its limit parameter, so the cap is applied by the query rather
     * than by trimming afterwards.
     */
    private final int mPreferredMaxResultCount;
    // Each entry is {display name, number}.
    private List<String[]> mEntries = new ArrayList<>();

    public BaseRecipientAdapter(Context context, int preferredMaxResultCount, int queryMode) {
        mContext = context;
        mPreferredMaxResultCount = preferredMaxResultCount;
    }

    /**
     * The layout must contain views with the ids android.R.id.title, text1 and icon, because
     * getView looks each of them up and casts it.
     */
    protected abstract int getItemLayout();

    protected abstract int getDefaultPhotoResource();

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public String[] getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across filter results.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, which assumes it came from the same layout as
        // getItemLayout.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false);
        String[] entry = mEntries.get(position);
        ((TextView) view.findViewById(android.R.id.title)).setText(entry[0]);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry[1]);
        ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(getDefaultPhotoResource());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String[]> entries = new ArrayList<>();
                // Null or empty text skips the query and publishes an empty list, which clears the
                // suggestions.
                if (!TextUtils.isEmpty(constraint)) {
                    // The typed text becomes one path segment, so the Uri builder encodes it. With
                    // "555" and a count of 5, the URI is the phone filter URI plus "/555?limit=5".
                    Uri uri = Phone.CONTENT_FILTER_URI.buildUpon()
                            .appendPath(constraint.toString())
                            .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY,
                                    String.valueOf(mPreferredMaxResultCount))
                            .build();
                    Cursor cursor = mContext.getContentResolver().query(uri, PROJECTION, null,
                            null, null);
                    // The cursor is closed even when reading a row throws.
                    try {
                        while (cursor.moveToNext()) {
                            entries.add(new String[] {cursor.getString(0), cursor.getString(1)});
                        }
                    } finally {
                        cursor.close();
                    }
                }
                FilterResults results = new FilterResults();
                results.values = entries;
                // The count is taken from the same list that publishResults installs.
                results.count = entries.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The field gets a new list instead of having the old one changed in place, so
                // getView never sees a list that is half filled.
                mEntries = (List<String[]>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
