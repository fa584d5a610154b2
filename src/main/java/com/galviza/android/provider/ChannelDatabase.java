/*
 * Read-only query layer over the SQLite database "gla.db", which holds a channel, its categories,
 * subcategories, subcategory values and items. Static methods take a Context and reach one lazily
 * created shared helper. Each one either returns an open Cursor that the caller must close, or
 * reads a single value and closes its own cursor. The getters that take a Cursor read one column
 * from that cursor's current row, so the cursor must already be positioned on a row and must
 * include that column. Channel settings come through one cached cursor that is kept open on the
 * shared instance and reused. onCreate and onUpgrade are empty, so this helper neither creates nor
 * migrates any table.
 */
package com.galviza.android.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.location.Location;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galviza.android.R;
import com.galviza.android.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class ChannelDatabase extends SQLiteOpenHelper {

    public static final String ABOUT_CATEGORY_SLUG = "about";

    private static final String TAG = "gla_" + ChannelDatabase.class.getSimpleName();

    public static final String DATABASE_NAME = "gla.db";
    public static final String MAPPING_CATEGORY_SLUG = "mapping";
    public static final String MESSAGES_CATEGORY_SLUG = "messages";

    /**
     * Set on the first getInstance call and then reused by every static query in this class.
     */
    private static ChannelDatabase sSharedInstance;

    /**
     * Cached cursor over the channel table, shared by all channel accessors; none of them closes
     * it, and getChannelCursor requeries once it is null or closed.
     */
    private Cursor mChannelCursor;

    /**
     * Holds the application context rather than the caller's, because the instance outlives any
     * single caller; the schema version is fixed at 1.
     */
    private ChannelDatabase(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, 1);
    }

    /**
     * Keeps only categories whose is_visible equals 1; rows where it is NULL or 0 are left out,
     * which is the reverse of the test in isMapIconVisible. The caller closes the returned cursor.
     */
    public static final Cursor getCategoriesCursor(Context context) {
        final String selection = String.format("%s = ?", CategoryColumns.IS_VISIBLE);
        final String[] selectionArgs = { "1" };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        return database.query(Tables.CATEGORIES, null, selection, selectionArgs, null, null, null);
    }

    public static final String[] getCategoriesIds(Context context) {
        Cursor cursor = getCategoriesCursor(context);
        // Stays null, not an empty array, when no category is visible, so callers must check for
        // null.
        String[] ids = null;

        if (cursor.moveToFirst()) {
            ids = new String[cursor.getCount()];

            do {
                // getPosition is the zero-based row index, so the array is filled in cursor order
                // with no gaps.
                ids[cursor.getPosition()] =
                        cursor.getString(cursor.getColumnIndex(CategoryColumns._ID));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return ids;
    }

    /**
     * The limit of "1" returns at most one row even if an id were repeated.
     */
    public static final Cursor getCategoryCursor(Context context, String categoryId) {
        final String selection = String.format("%s = ?", CategoryColumns._ID);
        final String[] selectionArgs = { categoryId };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        return database.query(Tables.CATEGORIES, null, selection, selectionArgs, null, null, null, "1");
    }

    /**
     * These single-column getters expect a cursor from getCategoryCursor or getCategoriesCursor,
     * both of which select every column.
     */
    public static final String getCategoryDefaultSubcategory(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(CategoryColumns.DEFAULT_SUBCATEGORY));
    }

    public static final String getCategoryIconURL(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(CategoryColumns.ICON_URL));
    }

    public static final String getCategoryName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(CategoryColumns.NAME));
    }

    /**
     * Returns an item id only when the category holds exactly one item; with zero items or with
     * two or more it returns null.
     */
    @Nullable
    public static final String getCategoryOnlyItemId(@NonNull Context context,
                                                     @NonNull String categoryId) {
        final String[] projection = { ItemColumns._ID };
        final String selection = String.format("%s = ?", ItemColumns.CATEGORY);
        final String[] selectionArgs = { categoryId };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();
        final Cursor cursor = database.query(Tables.ITEM, projection, selection, selectionArgs, null, null, null);
        String result = null;

        // moveToFirst fails on an empty result, and the count check rejects a category with
        // several items.
        if (cursor.moveToFirst() && cursor.getCount() == 1) {
            result = cursor.getString(cursor.getColumnIndex(ItemColumns._ID));
        }

        cursor.close();

        return result;
    }

    public static final String getCategorySlug(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(CategoryColumns.SLUG));
    }

    public static final String getCategoryType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(CategoryColumns.TYPE));
    }

    /**
     * Returns the id of the first row whose slug matches, or null when no category has that slug.
     */
    public static final String getCategoryIdBySlug(Context context, String slug) {
        final String[] projection = { CategoryColumns._ID };
        final String selection = String.format("%s = ?", CategoryColumns.SLUG);
        final String[] selectionArgs = { slug };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();
        final Cursor cursor =
                database.query(Tables.CATEGORIES, projection, selection, selectionArgs, null, null, null);
        String categoryId = null;

        if (cursor.moveToFirst()) {
            categoryId = cursor.getString(cursor.getColumnIndex(CategoryColumns._ID));
        }

        cursor.close();

        return categoryId;
    }

    /**
     * Reads the column count from the first row of the cached channel cursor, which stays open
     * afterwards.
     */
    public static final int getChannelColumnsCount(Context context) {
        final Cursor cursor = getInstance(context).getChannelCursor();
        int numColumns = 1;

        if (cursor.moveToFirst()) {
            numColumns = cursor.getInt(cursor.getColumnIndex(ChannelColumns.NUM_COLUMNS));
        }

        // Clamps the value to at least 1: an empty channel table keeps the default of 1, and a
        // stored 0, a negative number or a NULL (which getInt reads as 0) also yields 1.
        return Math.max(numColumns, 1);
    }

    public static final String getChannelBackgroundURL(Context context) {
        return getChannelString(context, ChannelColumns.BACKGROUND_URL);
    }

    public static final String getChannelCss(Context context) {
        return getChannelString(context, ChannelColumns.CSS);
    }

    /**
     * Queries again only when no cursor is cached or the cached one has been closed, so a caller
     * that closes it just forces a fresh query on the next call. The projection must list every
     * column that getChannelString is asked for.
     */
    public Cursor getChannelCursor() {
        if (mChannelCursor == null || mChannelCursor.isClosed()) {
            String[] projection = {
                    ChannelColumns._ID,
                    ChannelColumns.BACKGROUND_URL,
                    ChannelColumns.CSS,
                    ChannelColumns.HEADER_URL,
                    ChannelColumns.NAVIGATION_BACKGROUND_COLOR,
                    ChannelColumns.NUM_COLUMNS,
                    ChannelColumns.SHORT_DESCRIPTION,
                    ChannelColumns.TITLE
            };

            mChannelCursor =
                    getReadableDatabase().query(Tables.CHANNELS, projection, null, null, null, null, null);
        }

        return mChannelCursor;
    }

    public static final String getChannelHeaderURL(Context context) {
        return getChannelString(context, ChannelColumns.HEADER_URL);
    }

    public static final String getChannelId(Context context) {
        return getChannelString(context, ChannelColumns._ID);
    }

    /**
     * Returns Color.TRANSPARENT when the stored value is null or empty.
     */
    public static final int getChannelNavigationBackgroundColor(Context context) {
        String color = getChannelString(context, ChannelColumns.NAVIGATION_BACKGROUND_COLOR);
        int navBackgroundColor = Color.TRANSPARENT;

        if (!TextUtils.isEmpty(color)) {
            // An eight-character value has its last two characters moved to the front, so
            // "11223380" becomes "80112233"; this turns RRGGBBAA into the AARRGGBB order that
            // Color.parseColor expects.
            if (color.length() == 8) {
                color = color.substring(6) + color.substring(0, 6);
            }

            // The stored value carries no '#', so one is added here. A six-digit value parses as
            // opaque, and any text that parseColor rejects throws IllegalArgumentException.
            navBackgroundColor = Color.parseColor("#" + color);
        }

        return navBackgroundColor;
    }

    public static final String getChannelShortDescription(Context context) {
        return getChannelString(context, ChannelColumns.SHORT_DESCRIPTION);
    }

    /**
     * Reads the first channel row from the cached cursor and returns null when the channel table
     * is empty; columnName must be in the projection of getChannelCursor.
     */
    private static final String getChannelString(Context context, String columnName) {
        final Cursor cursor = getInstance(context).getChannelCursor();

        if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex(columnName));
        }

        return null;
    }

    public static final String getChannelTitle(Context context) {
        return getChannelString(context, ChannelColumns.TITLE);
    }

    /**
     * Returns the id of the first subcategory of the category whose drilldown flag equals 1, or
     * null when there is none.
     */
    public static final String getDrilldownSubcategoryId(Context context, String categoryId) {
        final String[] projection = { SubcategoryColumns._ID };
        final String selection =
                String.format("%s = ? AND %s = 1", SubcategoryColumns.CATEGORY, SubcategoryColumns.DRILLDOWN);
        final String[] selectionArgs = { categoryId };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();
        final Cursor cursor =
                database.query(Tables.SUBCATEGORY, projection, selection, selectionArgs, null, null, null, "1");

        String drilldownSubcategoryId = null;

        if (cursor.moveToFirst()) {
            drilldownSubcategoryId = cursor.getString(cursor.getColumnIndex(SubcategoryColumns._ID));
        }

        cursor.close();

        return drilldownSubcategoryId;
    }

    /**
     * Returns null, not an empty cursor, when there are no saved favourites; the rows come back
     * sorted by item name.
     */
    public static final Cursor getFavoriteItemsCursor(Context context) {
        Cursor cursor = null;
        Set<String> favoriteIds = PrefUtils.getFavorites(context);

        if (favoriteIds != null && favoriteIds.size() != 0) {
            StringBuilder builder = new StringBuilder(favoriteIds.size() - 1);

            // Appends one "?," for every id except the last, and the format below adds the closing
            // "?". With three ids this gives "_id IN (?,?,?)", so the placeholders always match
            // the number of arguments.
            for (int i = 0; i < favoriteIds.size() - 1; i++) {
                builder.append("?,");
            }

            String selection = String.format("%s IN (%s?)", ItemColumns._ID, builder.toString());
            String[] selectionArgs = favoriteIds.toArray(new String[favoriteIds.size()]);
            final SQLiteDatabase database = getInstance(context).getReadableDatabase();
            cursor = database.query(Tables.ITEM, null, selection, selectionArgs, null, null, ItemColumns.NAME);
        }

        return cursor;
    }

    /**
     * Lazily creates the single shared helper on first use; every later call returns the same
     * instance regardless of the Context passed in.
     */
    private static final ChannelDatabase getInstance(Context context) {
        if (sSharedInstance == null) {
            sSharedInstance = new ChannelDatabase(context);
        }

        return sSharedInstance;
    }

    /**
     * The projection fixes which item getters can be used on this cursor; thumbnail_url is not
     * among its columns.
     */
    public static final Cursor getItemCursor(Context context, String itemId) {
        final String[] projection = {
                ItemColumns._ID,
                ItemColumns.CATEGORY,
                ItemColumns.CHECK_IN_DISTANCE,
                ItemColumns.CHECKIN_FACEBOOK_PLACE,
                ItemColumns.CONTENT_URL,
                ItemColumns.DETAIL,
                ItemColumns.LATITUDE,
                ItemColumns.LINK,
                ItemColumns.LONGITUDE,
                ItemColumns.NAME,
                ItemColumns.PHONE,
                ItemColumns.SHARED_URL,
                ItemColumns.TEASER,
                ItemColumns.VIDEO_URL
        };
        final String selection = String.format("%s = ?", ItemColumns._ID);
        final String[] selectionArgs = { itemId };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        return database.query(Tables.ITEM, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * SQLite's getFloat reads a NULL value as 0.
     */
    public static final float getItemCheckInDistance(Cursor cursor) {
        return cursor.getFloat(cursor.getColumnIndex(ItemColumns.CHECK_IN_DISTANCE));
    }

    public static final String getItemContentUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.CONTENT_URL));
    }

    public static final String getItemDetail(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.DETAIL));
    }

    public static final String getItemId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns._ID));
    }

    /**
     * Returns null when either coordinate reads as 0, which includes NULL columns. For example,
     * latitude 0 with longitude 12.5 gives null. Values pass through float, so they lose precision
     * beyond about seven significant digits.
     */
    public static final Location getItemLocation(Cursor cursor) {
        Location location = null;
        float latitude = cursor.getFloat(cursor.getColumnIndex(ItemColumns.LATITUDE));
        float longitude = cursor.getFloat(cursor.getColumnIndex(ItemColumns.LONGITUDE));

        if (latitude != 0 && longitude != 0) {
            location = new Location(ChannelDatabase.class.getSimpleName());
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }

        return location;
    }

    public static final String getItemName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.NAME));
    }

    public static final String getItemPhoneNumber(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.PHONE));
    }

    public static final String getItemShareUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.SHARED_URL));
    }

    public static final String getItemTeaser(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.TEASER));
    }

    public static final String getItemThumbnailUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.THUMBNAIL_URL));
    }

    public static final String getItemVideoUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.VIDEO_URL));
    }

    public static final String getItemWebsiteUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ItemColumns.LINK));
    }

    /**
     * Returns every column of the category's items, ordered by name.
     */
    public static final Cursor getItemsByAlpha(Context context, String categoryId) {
        final String selection = String.format("%s = ?", ItemColumns.CATEGORY);
        final String[] selectionArgs = { categoryId };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        return database.query(Tables.ITEM, null, selection, selectionArgs, null, null, ItemColumns.NAME);
    }

    public static final Cursor getItemsByDistance(Context context, String categoryId, Location location) {
        Cursor cursor;

        // Without a location there is nothing to measure from, so this falls back to alphabetical
        // order.
        if (location == null) {
            cursor = getItemsByAlpha(context, categoryId);
        } else {
            final String lat = Double.toString(location.getLatitude());
            final String lng = Double.toString(location.getLongitude());
            final String distance = "dist";
            // dist is the squared difference in degrees and only ranks rows. An item at (1, 2)
            // seen from (0, 0) scores 1 + 4 = 5.
            final String[] projection = {
                    "*",
                    String.format("(%s - ?) * (%s - ?) + (%s - ?) * (%s - ?) AS %s",
                            ItemColumns.LATITUDE, ItemColumns.LATITUDE, ItemColumns.LONGITUDE,
                            ItemColumns.LONGITUDE, distance)
            };
            final String selection =
                    String.format("%s = ?", ItemColumns.CATEGORY);
            // The projection's placeholders come before the selection's in the generated SQL, so
            // the arguments run lat, lat, lng, lng and then categoryId.
            final String[] selectionArgs = { lat, lat, lng, lng, categoryId };
            // Rows with a NULL dist, meaning items missing a coordinate, sort after all others;
            // the rest sort by ascending dist.
            final String orderBy = String.format("CASE WHEN %s IS NULL THEN 1 ELSE 0 END, %s",
                    distance, distance);
            final SQLiteDatabase database = getInstance(context).getReadableDatabase();

            cursor = database.query(Tables.ITEM, projection, selection, selectionArgs,
                    null, null, orderBy);
        }

        return cursor;
    }

    public static final Cursor getItemsByEventDates(Context context,
                                                    String categoryId,
                                                    Date startDate) {
        // Formats the date as yyyy-MM-dd with Locale.US, so the text comparison date.date >= ?
        // follows calendar order as long as stored dates use the same format.
        String startDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startDate);

        // An item joined to several qualifying dates appears once per date, ordered by date.
        final String selectQuery = "SELECT item.*, date.date AS date FROM item JOIN date "
                + "WHERE date.item = item._id AND date.category = ? AND date.date >= ? "
                + "ORDER BY date.date";
        final String[] selectionArgs = { categoryId, startDateString };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        return database.rawQuery(selectQuery, selectionArgs);
    }

    /**
     * Joins items to their subcategory values and keeps items of the category that have the given
     * value under the given subcategory.
     */
    public static final Cursor getItemsBySubcategories(Context context, String categoryId,
                                                       String subcategory, String subcategoryTag) {
        final String selectTable =
                String.format("%1$s JOIN %2$s", Tables.ITEM, Tables.SUBCATEGORY_VALUE);
        final String[] projection = { Tables.ITEM + ".*" };
        final String[] selections = {
                String.format("%s.%s = %s.%s",
                        Tables.ITEM, ItemColumns._ID, Tables.SUBCATEGORY_VALUE, SubcategoryValueColumns.ITEM),
                String.format("%s.%s = ?",
                        Tables.ITEM, ItemColumns.CATEGORY),
                String.format("%s.%s = ?",
                        Tables.SUBCATEGORY_VALUE, SubcategoryValueColumns.SUBCATEGORY),
                String.format("%s.%s = ?",
                        Tables.SUBCATEGORY_VALUE, SubcategoryValueColumns.NAME)
        };
        final String selection = TextUtils.join(" AND ", selections);
        // The three arguments bind, in order, to the three "?" of the joined selection; the first
        // selection term is a join condition and takes none.
        final String[] selectionArgs = { categoryId, subcategory, subcategoryTag };
        final String orderBy = String.format("%s.%s", Tables.ITEM, ItemColumns.NAME);
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        // DISTINCT returns an item only once even when several subcategory_value rows match it.
        return database.query(true, selectTable, projection, selection, selectionArgs,
                null, null, orderBy, null);
    }

    /**
     * Averages the coordinates of all items; AVG skips NULL values.
     */
    public static final Location getItemsCenter(Context context) {
        Location location = null;
        String xColumn = "x";
        String yColumn = "y";
        String[] projection = {
                String.format("AVG(%s) AS %s", ItemColumns.LATITUDE, xColumn),
                String.format("AVG(%s) AS %s", ItemColumns.LONGITUDE, yColumn)
        };

        Cursor cursor = getInstance(context).getReadableDatabase()
                .query(Tables.ITEM, projection, null, null, null, null, null);

        // An aggregate query always yields one row, so on an empty item table both averages are
        // NULL, getDouble reads them as 0, and the result is a location at (0, 0) rather than
        // null.
        if (cursor.moveToFirst()) {
            location = new Location(TAG);
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex(xColumn)));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex(yColumn)));
        }

        cursor.close();

        return location;
    }

    public static final Cursor getItemsNearbyCursor(Context context, Location location, int limit) {
        // location must not be null, because its coordinates are read directly into the SQL text.
        final String distance = "distance";
        // Numbers go into the SQL text, so they must use a dot as decimal separator.
        final String[] projection = {
                "*",
                String.format(Locale.US, "(%s - %f) * (%s - %f) + (%s - %f) * (%s - %f) AS %s",
                        ItemColumns.LATITUDE, location.getLatitude(), ItemColumns.LATITUDE,
                        location.getLatitude(), ItemColumns.LONGITUDE, location.getLongitude(),
                        ItemColumns.LONGITUDE, location.getLongitude(), distance)
        };
        String selection = String.format("%s AND %s",
                String.format("%s IS NOT NULL", ItemColumns.LATITUDE),
                String.format("%s IS NOT NULL", ItemColumns.LONGITUDE));
        // Category ids come from the nearby_categories resource array and also serve as the bound
        // arguments.
        String[] selectionArgs = context.getResources().getStringArray(R.array.nearby_categories);

        // Each id gets its own "category = ?" term, joined with OR. Two ids give "latitude IS NOT
        // NULL AND longitude IS NOT NULL AND (category = ? OR category = ?)". An empty array
        // leaves only the coordinate filter.
        if (selectionArgs != null && selectionArgs.length > 0) {
            String categoryExpression = String.format("%s = ?", ItemColumns.CATEGORY);
            String[] categoryExpressions = new String[selectionArgs.length];

            for (int i = 0; i < selectionArgs.length; i++) {
                categoryExpressions[i] = categoryExpression;
            }

            selection = String.format("%s AND (%s)",
                    selection, TextUtils.join(" OR ", categoryExpressions));
        }

        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        // Ordered by ascending squared distance and cut to limit rows.
        return database.query(true, Tables.ITEM, projection, selection,
                selectionArgs, null, null, distance, Integer.toString(limit));
    }

    public static final Cursor getItemsSearchCursor(Context context, String searchText) {
        final String selection = String.format("%s LIKE ?", ItemColumns.NAME);
        // "%%" yields a literal %, so "cafe" becomes "%cafe%" and matches any name containing it.
        // SQLite's LIKE ignores ASCII case, and a % or _ inside searchText acts as a wildcard.
        final String[] selectionArgs = { String.format("%%%s%%", searchText) };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        return database.query(Tables.ITEM, null, selection, selectionArgs, null, null, null);
    }

    /**
     * Counts the items whose category has the "messages" slug by running the join and reading the
     * cursor's row count.
     */
    public static final int getMessagesCount(Context context) {
        final String table = String.format("%s JOIN %s", Tables.ITEM, Tables.CATEGORIES);
        final String selection =
                String.format("%1$s.%2$s = %3$s.%4$s AND %3$s.%5$s = ?", Tables.ITEM, ItemColumns.CATEGORY,
                        Tables.CATEGORIES, CategoryColumns._ID, CategoryColumns.SLUG);
        final String[] selectionArgs = { MESSAGES_CATEGORY_SLUG };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();
        final Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);
        final int count = cursor.getCount();

        cursor.close();

        return count;
    }

    /**
     * Returns every subcategory of the category, with all columns.
     */
    public static final Cursor getSubcategoriesCursor(Context context, String categoryId) {
        final String selection = String.format("%s = ?", SubcategoryColumns.CATEGORY);
        final String[] selectionArgs = { categoryId };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        return database.query(Tables.SUBCATEGORY, null, selection, selectionArgs, null, null, null);
    }

    /**
     * Only the name column is selected, so getSubcategoryName works on this cursor but
     * getSubcategoryId does not.
     */
    public static final Cursor getSubcategoryCursor(Context context, String subcategoryId) {
        final String[] projection = { SubcategoryColumns.NAME };
        final String selection = String.format("%s = ?", SubcategoryColumns._ID);
        final String[] selectionArgs = { subcategoryId };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        return database.query(Tables.SUBCATEGORY, projection, selection, selectionArgs, null, null, null, "1");
    }

    public static final String getSubcategoryId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(SubcategoryColumns._ID));
    }

    /**
     * An instance method, so it runs on whichever helper it is called on; it returns the id of the
     * first subcategory with that name, or null.
     */
    public String getSubcategoryIdByName(String subcategoryName) {
        final String[] projection = { SubcategoryColumns._ID };
        final String selection = String.format("%s = ?", SubcategoryColumns.NAME);
        final String[] selectionArgs = { subcategoryName };
        final SQLiteDatabase database = getReadableDatabase();
        final Cursor cursor =
                database.query(Tables.SUBCATEGORY, projection, selection, selectionArgs, null, null, null);

        String id = null;

        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex(SubcategoryColumns._ID));
        }

        cursor.close();

        return id;
    }

    public static final String getSubcategoryName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(SubcategoryColumns.NAME));
    }

    /**
     * Reads _ID, which SubcategoryColumns.SLUG also names.
     */
    public static final String getSubcategorySlug(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(SubcategoryColumns._ID));
    }

    public static final String getSubcategoryValueName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(SubcategoryValueColumns.NAME));
    }

    /**
     * Shapes subcategory values as item-like rows: each row gets _id -1, the value's name as name,
     * and NULL teaser, thumbnail and coordinates, so code that reads those item columns can list
     * them.
     */
    public static final Cursor getSubcategoryValues(Context context, String subcategoryId) {
        final int ITEM_ID_SUBCATEGORY = -1;
        final String[] projection = {
                ITEM_ID_SUBCATEGORY + " AS " + ItemColumns._ID,
                SubcategoryValueColumns.NAME + " AS " + ItemColumns.NAME,
                "NULL AS " + ItemColumns.TEASER,
                "NULL AS " + ItemColumns.THUMBNAIL_URL,
                "NULL AS " + ItemColumns.LATITUDE,
                "NULL AS " + ItemColumns.LONGITUDE
        };
        final String selection = String.format("%s = ?", SubcategoryValueColumns.SUBCATEGORY);
        final String[] selectionArgs = { subcategoryId };
        final String orderBy = SubcategoryValueColumns.NAME;
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();

        // Every column except name is constant, so DISTINCT merges values that share a name; two
        // values called "Red" give one row.
        return database.query(true, Tables.SUBCATEGORY_VALUE, projection, selection, selectionArgs,
                null, null, orderBy, null);
    }

    /**
     * True only when the mapping category exists with is_visible NULL or 0, which means it is left
     * out of getCategoriesCursor.
     */
    public static final boolean isMapIconVisible(Context context) {
        final String selection = String.format("(%s OR %s) AND %s",
                String.format("%s IS NULL", CategoryColumns.IS_VISIBLE),
                String.format("%s = 0", CategoryColumns.IS_VISIBLE),
                String.format("%s = ?", CategoryColumns.SLUG));
        final String[] selectionArgs = { MAPPING_CATEGORY_SLUG };
        final SQLiteDatabase database = getInstance(context).getReadableDatabase();
        final Cursor cursor = database.query(Tables.CATEGORIES, null, selection, selectionArgs, null, null, null, null);
        boolean visible = cursor.moveToFirst();

        cursor.close();

        return visible;
    }

    /**
     * True when at least one item belongs to the "messages" category.
     */
    public static final boolean isMessagesIconVisible(Context context) {
        return getMessagesCount(context) != 0;
    }

    /**
     * Empty: no schema is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Empty: a version change leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Table names shared by every query in this class.
     */
    public interface Tables {
        String CATEGORIES = "category";
        String CHANNELS = "channel";
        String ITEM = "item";
        String SUBCATEGORY = "subcategory";
        String SUBCATEGORY_VALUE = "subcategory_value";
    }

    /**
     * TYPE and CATEGORY_TYPE name the same column.
     */
    public interface CategoryColumns extends BaseColumns {
        String CATEGORY_TYPE = "category_type";
        String DEFAULT_SUBCATEGORY = "default_subcategory";
        String ICON_URL = "icondata_640";
        String IS_VISIBLE = "is_visible";
        String NAME = "name";
        String SLUG = "slug";
        String TYPE ="category_type";
    }

    public interface ChannelColumns extends BaseColumns {
        String BACKGROUND_URL = "body_image";
        String CSS = "css";
        String HEADER_URL = "header_image";
        /**
         * Holds a hex colour without a leading '#', which getChannelNavigationBackgroundColor
         * parses.
         */
        String NAVIGATION_BACKGROUND_COLOR = "navigation_background";
        String NUM_COLUMNS = "num_columns";
        String SHORT_DESCRIPTION = "short_description";
        String TITLE = "title";
    }

    public interface ItemColumns extends BaseColumns {
        String CATEGORY = "category";
        String CHECKIN_FACEBOOK_PLACE = "checkin_facebook_place";
        String CHECK_IN_DISTANCE = "checkin_distance";
        String CONTENT_URL = "content_url";
        String DETAIL = "detail";
        String LATITUDE = "latitude";
        String LINK = "link";
        String LONGITUDE = "longitude";
        String NAME = "name";
        String PHONE = "phone";
        String SHARED_URL = "shared_url";
        String TEASER = "teaser";
        String THUMBNAIL_URL = "thumbnail_url";
        String VIDEO_URL = "video_url";
    }

    public interface SubcategoryColumns extends BaseColumns {
        String CATEGORY = "category";
        String DRILLDOWN = "drilldown";
        String NAME = "name";
        /**
         * An alias for _ID, so a subcategory's slug is its id.
         */
        String SLUG = _ID;
    }

    public interface SubcategoryValueColumns extends BaseColumns {
        String ITEM = "item";
        String NAME = "name";
        String SUBCATEGORY = "subcategory";
    }
}
