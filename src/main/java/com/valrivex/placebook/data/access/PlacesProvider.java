/*
 * Stores places, user lists, list memberships and search results in a local SQLite database and
 * serves them to the app through URI codes matched by a UriMatcher. query hands each recognised
 * code to rawQuery, which builds one hand-written SQL statement, often a UNION that mixes header
 * rows with item rows. insert, bulkInsert, update and delete route to helper methods that fill
 * column defaults, write, and notify observers of the affected URIs. Sync runs in order: remote
 * lists, places and server timestamps are first staged in temp tables, then an insert on the
 * transfer URI merges them into the real tables and clears the staging tables.
 */
package com.valrivex.placebook.data.access;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valrivex.placebook.constants.Intent_List;
import com.valrivex.placebook.constants.Places;
import com.valrivex.placebook.constants.Tab_Menu_Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class PlacesProvider extends ContentProvider {

    // Logging
    private static final String TAG = "PlacesProvider";

    // Database info
    private static final String DATABASE_NAME = "places.db";
    /**
     * Table names handed to db.insert, db.update and db.delete; the SQL strings in rawQuery and
     * the helper methods spell the same names out literally, so renaming a table means changing
     * both.
     */
    private static final String PLACES_TABLE_NAME = "places";
    /**
     * Staging copy of remote lists, filled by insertTempList and read by the three list passes of
     * transferFromTempToRealTables; its columns mirror list so the same column names can be copied
     * across.
     */
    private static final String TEMP_LIST_TABLE_NAME = "temp_list";
    /**
     * Holds one row per remote list with the server's folder and last-updated value, inserted by
     * insertTempListUpdates and joined to list on list_storage_id by the
     * REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES query.
     */
    private static final String TEMP_LIST_GUID_STORAGE_TABLE_NAME = "temp_synched_list_updates";
    /**
     * Staging copy of remote places; besides the places columns each row carries list_storage_id,
     * which ties it to a remote list or is an empty string for a place that belongs to no list.
     */
    private static final String TEMP_PLACE_TABLE_NAME = "temp_place";
    private static final String LIST_TABLE_NAME = "list";
    /**
     * Membership table linking a place (column id) to a list (list_id) with a per-list sort_order;
     * it has no key or unique constraint, so the same pair can be stored twice.
     */
    private static final String LISTPLACE_TABLE_NAME = "list_place";
    private static final String SEARCHRESULTS_TABLE_NAME = "search_results";
    private static final String SEARCHSOURCE_TABLE_NAME = "search_source";

    // Database version number
    private static final int DATABASE_VERSION = 5;

    // Column projection map for the URI parameters
    private static HashMap<String, String> sPlaceProjectionMap;

    // Sort order
    private static final String DEFAULT_SORT_ORDER = "name ASC";

    /**
     * Default source_id for places written by insertPlace and insertTempPlace; it equals the _id
     * of the first search_source row seeded in onCreate, the row whose display_status the SEARCH
     * query reads for its local places header.
     */
    private static final int MY_PLACES_SOURCE_ID = 1; // My Places source

    // Place Table (for Db lookup)
    private static final int PLACE = 1;
    /**
     * Match codes returned by sUriMatcher and switched on in query, insert, bulkInsert, update and
     * delete. Only their distinctness matters; each method accepts its own subset and throws
     * IllegalArgumentException for any other code.
     */
    private static final int PLACE_ID = 2;
    private static final int PLACE_ID_GUID = 19;
    private static final int PLACES_TO_BACKUP = 21;
    private static final int REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES = 22;

    /**
     * Used by query only: selectionArgs carries the place ids to fetch, with null entries skipped.
     */
    private static final int ORPHANED_PLACES = 18;

    /**
     * The same list-id URI reads a list's places in query, removes one place from the list in
     * delete (place id in whereArgs[0]) and rewrites one place's sort_order in update.
     */
    private static final int PLACES_FOR_LIST_ID = 8;
    private static final int PLACES_FOR_LIST_ID_EDIT = 9;
    private static final int LISTS_PLACES = 6;
    private static final int LISTS_FOR_PLACE_ID = 7;
    private static final int SEARCH = 10;
    private static final int SEARCH_RECORD = 11;
    private static final int SEARCH_PLACE_ID = 27;
    private static final int SEARCH_RESULT_UPDATED_INFO = 13;
    private static final int SEARCH_MAPS_LOCATIONS = 14;
    private static final int MAPLIST = 12;
    /**
     * Sync codes: the first two stage rows in temp_list and temp_place, while
     * REMOTE_TRANSER_FROM_TEMP_TABLES runs the merge on insert and empties both staging tables on
     * delete.
     */
    private static final int REMOTE_LISTS_STORED_IN_TEMP_TABLES = 15;
    private static final int REMOTE_PLACES_STORED_IN_TEMP_TABLES = 16;
    private static final int REMOTE_TRANSER_FROM_TEMP_TABLES = 17;

    // List Table (for Db lookup)
    private static final int LIST = 3;
    private static final int LIST_ID = 4;
    private static final int LIST_ID_GUID = 20;
    /**
     * Used by update to flip the display_status of a list or of a search source, see
     * updateListDisplay.
     */
    private static final int LIST_DISPLAY_STATUS = 5;

    // Map pin display_status update (within map tab)
    private static final int MAP_PIN_SHOW = 23;
    /**
     * Pin codes map to map_show values: the show codes write 0 and the hide codes write 1, and the
     * MAPLIST query keeps only places whose map_show is 0 or null.
     */
    private static final int MAP_PIN_HIDE = 24;
    private static final int MAP_PINS_SHOW = 25;
    private static final int MAP_PINS_HIDE = 26;

    /**
     * Matched by update only; rewrites every place row unchanged so observers of the places URI
     * are told to reload.
     */
    private static final int UPDATE_PLACE_DATA_FOR_DISTANCE = 28;

    // a matcher to match the passed in Uri against list of
    // uris we can handle
    private static final UriMatcher sUriMatcher;

    static {

        // NO_MATCH is the value match returns for an unrecognised URI, and no code below equals
        // it, so such a URI falls to the throwing default of every switch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "place", PLACE);
        // In UriMatcher a # segment matches only digits, so for these patterns
        // getPathSegments().get(1) is a numeric string; the query, update and delete helpers
        // concatenate that string directly into their SQL.
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "place/#", PLACE_ID);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "placeorphans", ORPHANED_PLACES);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "placeguid/#", PLACE_ID_GUID);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "list", LIST);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "list/#", LIST_ID);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "listguid/#", LIST_ID_GUID);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "placesforlist/#", PLACES_FOR_LIST_ID);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "placesforlistedit/#", PLACES_FOR_LIST_ID_EDIT);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "listdisplayupdate/#", LIST_DISPLAY_STATUS);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "memberlist", LISTS_PLACES);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "memberlist/#", LISTS_FOR_PLACE_ID);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "search", SEARCH);
        // Has no id segment, so reaching it through query would leave the id empty;
        // insertSearchByPlaceId instead calls rawQuery with the extref1 value and this code
        // directly.
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "searchplaceid", SEARCH_PLACE_ID);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "search/#", SEARCH_RECORD);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "searchmaplocations/", SEARCH_MAPS_LOCATIONS);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "maplist", MAPLIST);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "mappintoshow/#", MAP_PIN_SHOW);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "mappintohide/#", MAP_PIN_HIDE);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "mappinstoshow/#", MAP_PINS_SHOW);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "mappinstohide/#", MAP_PINS_HIDE);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "searchresultupdatedinfo/#", SEARCH_RESULT_UPDATED_INFO);
        // The staging URIs are written through bulkInsert or insert; remotedatatransfer then
        // merges whatever was staged, so it has to be used after them.
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "remotedatalists", REMOTE_LISTS_STORED_IN_TEMP_TABLES);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "remotedataplaces", REMOTE_PLACES_STORED_IN_TEMP_TABLES);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "remotedatatransfer", REMOTE_TRANSER_FROM_TEMP_TABLES);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "remotesummarydatatransfer", REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES);
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "placestobackup", PLACES_TO_BACKUP);
        // Matched by update only; see updateDummyPlaceData.
        sUriMatcher.addURI("com.valrivex.placebook.provider.places", "dummyplaceupdate", UPDATE_PLACE_DATA_FOR_DISTANCE);

        sPlaceProjectionMap = new HashMap<String, String>();
        sPlaceProjectionMap.put("_id", "_id");
        sPlaceProjectionMap.put("name", "name");
        sPlaceProjectionMap.put("list_id", "list_id");
        sPlaceProjectionMap.put("priority", "priority");
        sPlaceProjectionMap.put("list_name", "list_name");
        sPlaceProjectionMap.put("sort_order", "sort_order");
        sPlaceProjectionMap.put("description", "description");
        sPlaceProjectionMap.put("address", "address");
        sPlaceProjectionMap.put("phone", "phone");
        sPlaceProjectionMap.put("latitude", "latitude");
        sPlaceProjectionMap.put("longitude", "longitude");
        sPlaceProjectionMap.put("classification", "classification");
        sPlaceProjectionMap.put("created", "created");
        sPlaceProjectionMap.put("modified", "modified");

    }

    /**
     * By using SQLiteOpenHelper, we can abstract away the complex task of
     * managing the database lifecycle, migration, and so on.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Creates the places database on first use and adds missing columns
     * and temp tables on upgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new file and
         * onUpgrade when the stored version is lower, on the first getReadableDatabase or
         * getWritableDatabase call.
         */
        DatabaseHelper(Context context) {

            // calls the super constructor, requesting the default cursor
            // factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates the underlying database tables and populates the search sources.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Main place table. latitude and longitude are INTEGER columns, which
            // setPlaceContentValues reads with getInt; map_show and pin_color are read by the
            // MAPLIST, PLACE and PLACE_ID queries.
            db.execSQL("CREATE TABLE places (_id INTEGER PRIMARY KEY,storage_id TEXT,visibility INTEGER,name TEXT,description TEXT,address TEXT,city TEXT,state TEXT,zip TEXT,country TEXT,phone TEXT,internationalphone TEXT,latitude INTEGER,longitude INTEGER,classification INTEGER,created INTEGER,modified INTEGER,priority INTEGER,source_id INTEGER,status INTEGER,distance NUMERIC,extref1 TEXT,url1 TEXT,extref2 TEXT,url2 TEXT,extref3 TEXT,url3 TEXT,website TEXT,unique_id TEXT,ratingurl1 TEXT,ratingurl2 TEXT,ratingurl3 TEXT,specialcount1 INTEGER,specialcount2 INTEGER,specialcount3 INTEGER,checkins1 INTEGER,checkins2 INTEGER,checkins3 INTEGER,place_types TEXT,map_show INTEGER,pin_color TEXT);");

            // Same columns as places plus list_storage_id, so transferFromTempToRealTables can
            // read staged rows with the column names setPlaceContentValues expects.
            db.execSQL("CREATE TABLE temp_place (_id INTEGER PRIMARY KEY,storage_id TEXT,visibility INTEGER,list_storage_id TEXT,name TEXT,description TEXT,address TEXT,city TEXT,state TEXT,zip TEXT,country TEXT,phone TEXT,internationalphone TEXT,latitude INTEGER,longitude INTEGER,classification INTEGER,created INTEGER,modified INTEGER,priority INTEGER,source_id INTEGER,status INTEGER,distance NUMERIC,extref1 TEXT,url1 TEXT,extref2 TEXT,url2 TEXT,extref3 TEXT,url3 TEXT,website TEXT,unique_id TEXT,ratingurl1 TEXT,ratingurl2 TEXT,ratingurl3 TEXT,specialcount1 INTEGER,specialcount2 INTEGER,specialcount3 INTEGER,checkins1 INTEGER,checkins2 INTEGER,checkins3 INTEGER,place_types TEXT,map_show INTEGER,pin_color TEXT);");

            // list_id is the INTEGER PRIMARY KEY, so the row id db.insert returns is the list_id
            // that insertList appends to its URI and that transferFromTempToRealTables parses back
            // out.
            db.execSQL("CREATE TABLE list (list_id INTEGER PRIMARY KEY, list_name TEXT, list_description TEXT, list_owner_message TEXT, display_status INTEGER, priority INTEGER, list_visibility INTEGER, list_storage_id TEXT, pb_list_URL TEXT, list_URL TEXT, list_server_unique_folder TEXT, list_server_folder TEXT, list_server_origin_owner INTEGER, list_server_synch_status INTEGER, list_server_origin_url TEXT, list_server_last_updated TEXT);");

            // Rows are addressed by the (id, list_id) pair in every query and delete that touches
            // them.
            db.execSQL("CREATE TABLE list_place (id INTEGER, list_id INTEGER, sort_order INTEGER);");

            // display_status here is tested with > 0 by the SEARCH query to decide whether a
            // source's result rows are returned.
            db.execSQL("CREATE TABLE search_source(_id INTEGER PRIMARY KEY, display_status INTEGER, source_name TEXT, source_description TEXT);");

            // Holds results from every search source, told apart by source_id; it has no map_show
            // or pin_color columns, so the queries over it select null under those names.
            db.execSQL("CREATE TABLE search_results(_id INTEGER PRIMARY KEY, storage_id TEXT, visibility INTEGER, source_id INTEGER, status INTEGER, name TEXT, description TEXT, address TEXT, city TEXT, state TEXT, zip TEXT, country TEXT, phone TEXT, internationalphone TEXT, latitude INTEGER, longitude INTEGER, classification INTEGER, created INTEGER, modified INTEGER, priority INTEGER, extref1 TEXT, url1 TEXT, extref2 TEXT, extref3 TEXT, url2 TEXT, url3 TEXT, website TEXT, unique_id TEXT, distance numeric, ratingurl1 TEXT, ratingurl2 TEXT, ratingurl3 TEXT, specialcount1 INTEGER, specialcount2 INTEGER, specialcount3 INTEGER, checkins1 INTEGER, checkins2 INTEGER, checkins3 INTEGER, place_types TEXT);");

            db.execSQL("CREATE TABLE place_reference (_id INTEGER PRIMARY KEY, place_id INT, place_type INT, extref TEXT, url1 TEXT, url2 TEXT);");

            db.execSQL("CREATE TABLE place_categories (_id INTEGER PRIMARY KEY, source_id INTEGER, place_id INTEGER, category_ref TEXT);");

            // Same columns as list, which lets setListContentValues read a temp_list row and a
            // list row alike.
            db.execSQL("CREATE TABLE temp_list (list_id INTEGER PRIMARY KEY, list_name TEXT, list_description TEXT, list_owner_message TEXT, display_status INTEGER, priority INTEGER, list_visibility INTEGER, list_storage_id TEXT, pb_list_URL TEXT, list_URL TEXT, list_server_unique_folder TEXT, list_server_folder TEXT, list_server_origin_owner INTEGER, list_server_synch_status INTEGER, list_server_origin_url TEXT, list_server_last_updated TEXT);");

            // list_server_last_updated here is the server's value, selected as server_last_updated
            // next to the local list's own value.
            db.execSQL("CREATE TABLE temp_synched_list_updates (_id INTEGER PRIMARY KEY, list_storage_id TEXT, list_name TEXT, list_server_unique_folder TEXT, list_server_folder TEXT, list_server_origin_owner INTEGER, list_server_last_updated TEXT);");

            // Create two indexes for ListPlace table.
            db.execSQL("CREATE INDEX list_place_id_index ON list_place(id ASC);");
            // Both columns of list_place are indexed because nearly every query filters or joins
            // it either by place id (select id from list_place) or by list_id.
            db.execSQL("CREATE INDEX list_place_list_id_index ON list_place(list_id ASC);");

            // Populate initial SearchSource table.
            db.execSQL("INSERT INTO search_source VALUES("
                            + "1,"
                            + "1,"
                            + "'My Places',"
                            + "'My Places SQLite Database');");

            // Seeded sources keep fixed ids that the code relies on: 1 is MY_PLACES_SOURCE_ID and
            // the local header of the SEARCH query, and 3 is insertSearch's default source_id and
            // the only source the SEARCH_MAPS_LOCATIONS query returns. Each starts with
            // display_status 1, so all are shown.
            db.execSQL("INSERT INTO search_source VALUES("
                            + "2,"
                            + "1,"
                            + "'Google Places',"
                            + "'Google Places API v1.0');");

            db.execSQL("INSERT INTO search_source VALUES("
                            + "3,"
                            + "1,"
                            + "'Google Maps',"
                            + "'Google Maps API v3.2');");

            db.execSQL("INSERT INTO search_source VALUES("
                            + "4,"
                            + "1,"
                            + "'Yelp',"
                            + "'Yelp API for places');");

            db.execSQL("INSERT INTO search_source VALUES("
                            + "5,"
                            + "1,"
                            + "'Foursquare',"
                            + "'Foursquare API for places');");

            db.execSQL("INSERT INTO search_source VALUES("
                            + "6,"
                            + "1,"
                            + "'Geocoder',"
                            + "'Default Android Geocoder');");
        }

        /**
         * Upgrades the database in place. Each change is attempted on its own,
         * so columns that already exist are skipped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {

            // Every change below is attempted whatever oldVersion is; there is no branching by
            // version.
            Log.w(TAG, "Upgrading database from version " + oldVersion
                    + " to " + newVersion
                    + ", which will not destroy any data");

            // Each statement sits in its own try so that one failing, for example ALTER TABLE on a
            // column the table already has, is printed and skipped without stopping the rest.
            try {
                db.execSQL("ALTER TABLE places ADD storage_id TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE search_results ADD storage_id TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE list ADD list_storage_id TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD list_URL TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD pb_list_URL TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD list_visibility INTEGER NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD list_server_unique_folder TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD list_server_folder TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD list_server_origin_owner INTEGER NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD list_server_synch_status INTEGER NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD list_server_origin_url TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE list ADD list_server_last_updated TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                // Dropping and recreating empties this table; its rows come only from
                // insertTempListUpdates, which refills it.
                db.execSQL("DROP TABLE temp_synched_list_updates;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("CREATE TABLE temp_synched_list_updates (_id INTEGER PRIMARY KEY, list_storage_id TEXT, list_name TEXT, list_server_unique_folder TEXT, list_server_folder TEXT, list_server_origin_owner INTEGER, list_server_last_updated TEXT);");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                // Add a column for place_types
                db.execSQL("ALTER TABLE places ADD place_types TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                // Add a column for place_types
                db.execSQL("ALTER TABLE temp_place ADD place_types TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                // Add a column for place_types
                db.execSQL("ALTER TABLE search_results ADD place_types TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                // Add a column for map_show
                db.execSQL("ALTER TABLE places ADD map_show INTEGER NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                // Add a column for map_show to temp_place
                db.execSQL("ALTER TABLE temp_place ADD map_show INTEGER NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                // Add a column for pin_color
                db.execSQL("ALTER TABLE places ADD pin_color TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                // Add a column for pin_color to temp_place
                db.execSQL("ALTER TABLE temp_place ADD pin_color TEXT NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                // Add a column for visibility to places
                db.execSQL("ALTER TABLE places ADD visibility INTEGER NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            try {
                // Add a column for visibility to search_results
                db.execSQL("ALTER TABLE search_results ADD visibility INTEGER NULL;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            // temp_list is likewise dropped and rebuilt with the current list columns, losing any
            // staged lists.
            try {
                db.execSQL("DROP TABLE temp_list;");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                db.execSQL("CREATE TABLE temp_list (list_id INTEGER PRIMARY KEY, list_name TEXT, list_description TEXT, list_owner_message TEXT, display_status INTEGER, priority INTEGER, list_visibility INTEGER, list_storage_id TEXT, pb_list_URL TEXT, list_URL TEXT, list_server_unique_folder TEXT, list_server_folder TEXT, list_server_origin_owner INTEGER, list_server_synch_status INTEGER, list_server_origin_url TEXT, list_server_last_updated TEXT);");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                // Succeeds only when temp_place does not exist yet; on a database that already has
                // it, the CREATE throws and the catch prints it.
                db.execSQL("CREATE TABLE temp_place (_id INTEGER PRIMARY KEY,storage_id TEXT,visibility INTEGER,list_storage_id TEXT,name TEXT,description TEXT,address TEXT,city TEXT,state TEXT,zip TEXT,country TEXT,phone TEXT,internationalphone TEXT,latitude INTEGER,longitude INTEGER,classification INTEGER,created INTEGER,modified INTEGER,priority INTEGER,source_id INTEGER,status INTEGER,distance NUMERIC,extref1 TEXT,url1 TEXT,extref2 TEXT,url2 TEXT,extref3 TEXT,url3 TEXT,website TEXT,unique_id TEXT,ratingurl1 TEXT,ratingurl2 TEXT,ratingurl3 TEXT,specialcount1 INTEGER,specialcount2 INTEGER,specialcount3 INTEGER,checkins1 INTEGER,checkins2 INTEGER,checkins3 INTEGER,place_types TEXT);");
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the database file later, on
        // the first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     *
     * Queries the underlying database with the uri and sortOrder. The id in
     * the uri path (where present) and the selectionArgs select which raw
     * query is run; projection and selection are not used.
     *
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Receives the numeric path segment for URIs with an id and stays empty for the others;
        // rawQuery concatenates it into the SQL for the id-based codes.
        String ListId = "";
        int QueryType = sUriMatcher.match(uri);
        String orderBy;

        // Validates the code before any SQL is built; codes handled only by insert, update or
        // delete, such as LISTS_PLACES or MAP_PIN_SHOW, reach the throwing default here.
        switch (QueryType) {
        case PLACE:
        case LIST:
        case SEARCH:
        case MAPLIST:
        case SEARCH_MAPS_LOCATIONS:
        case ORPHANED_PLACES:
        case PLACES_TO_BACKUP:
        case REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES:
            break;
        case PLACE_ID:
            // Segment 0 is the path word such as place, so segment 1 is the id; for place/12
            // ListId becomes "12".
            ListId = uri.getPathSegments().get(1);
            break;
        case LIST_ID:
            ListId = uri.getPathSegments().get(1);
            break;
        case LIST_DISPLAY_STATUS:
            ListId = uri.getPathSegments().get(1);
            break;
        case LISTS_FOR_PLACE_ID:
            ListId = uri.getPathSegments().get(1);
            break;
        case PLACES_FOR_LIST_ID:
            ListId = uri.getPathSegments().get(1);
            break;
        case PLACES_FOR_LIST_ID_EDIT:
            ListId = uri.getPathSegments().get(1);
            break;
        case SEARCH_RECORD:
            ListId = uri.getPathSegments().get(1);
            break;
        case PLACE_ID_GUID:
            ListId = uri.getPathSegments().get(1);
            break;
        case LIST_ID_GUID:
            ListId = uri.getPathSegments().get(1);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Use the default sort order if none is given
        if (TextUtils.isEmpty(sortOrder)) {
            // DEFAULT_SORT_ORDER is not one of the keywords rawQuery checks (sort_manual,
            // sort_alpha, sort_rating), so an empty sortOrder selects each branch's default
            // ordering; the string itself never reaches the SQL.
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // rawQuery only reads, so a readable handle is enough here.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = this.rawQuery(uri, db, QueryType, ListId, selectionArgs,
                orderBy);

        // Tells the Cursor what URI to watch, so it knows when its source data
        // changes
        if (c != null) {
            // Skipped when rawQuery returns null, which happens when the statement threw or a LIST
            // or ORPHANED_PLACES request named no ids; the caller then receives null instead of an
            // empty cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;

    }

    private Cursor rawQuery(Uri uri, SQLiteDatabase db, int QueryType,
            String ListId, String[] selectionArgs, String orderBy) {
        // An empty sQuery after the branches means nothing is run and null is returned;
        // whereClauseValues stays null for branches whose SQL has no placeholders.
        String sQuery = "";
        String[] whereClauseValues = null;

        // QUERY: Lists by id (3)
        if (QueryType == LIST) {
            StringBuilder listPlaceholders = new StringBuilder();
            ArrayList<String> listIds = new ArrayList<String>();
            // Builds one ? per non-null id so the ids are bound rather than concatenated. With
            // selectionArgs {"4", null, "7"} the clause becomes in(?,?) bound to 4 and 7;
            // selectionArgs.length is read, so the array itself must be supplied.
            for (int i = 0; i <= (selectionArgs.length - 1); i++) {
                if (selectionArgs[i] != null) {
                    if (listPlaceholders.length() > 0) {
                        listPlaceholders.append(",");
                    }
                    listPlaceholders.append("?");
                    listIds.add(selectionArgs[i]);
                }
            }
            // No list ids given, so nothing is queried.
            if (!listIds.isEmpty()) {
                // Sizing the array from the list keeps the bound values equal in number to the
                // placeholders.
                whereClauseValues = listIds.toArray(new String[listIds.size()]);
                String whereClause = " where l.list_id in(" + listPlaceholders + ")";
                sQuery = "select distinct l.list_id, l.priority, l.list_visibility, l.list_name, l.list_description, l.list_storage_id, l.list_owner_message, l.display_status, l.pb_list_URL, l.list_URL, l.list_server_unique_folder, l.list_server_folder, l.list_server_origin_owner, l.list_server_synch_status, l.list_server_origin_url from list l"
                        + whereClause
                        + " order by l.list_name";
            }

        // QUERY: Orphaned Places (18)
        } else if (QueryType == ORPHANED_PLACES) {
            StringBuilder placePlaceholders = new StringBuilder();
            ArrayList<String> placeIds = new ArrayList<String>();
            // Same placeholder building as the LIST branch, over place ids instead of list ids.
            for (int i = 0; i <= (selectionArgs.length - 1); i++) {
                if (selectionArgs[i] != null) {
                    if (placePlaceholders.length() > 0) {
                        placePlaceholders.append(",");
                    }
                    placePlaceholders.append("?");
                    placeIds.add(selectionArgs[i]);
                }
            }
            // No place ids given, so nothing is queried.
            if (!placeIds.isEmpty()) {
                whereClauseValues = placeIds.toArray(new String[placeIds.size()]);
                String whereClause = " where p._id in(" + placePlaceholders + ")";
                sQuery = "select p._id, p.name, p.description, p.address, p.phone, p.internationalphone, p.created, p.modified, p.latitude, p.longitude, p.visibility, p.classification, p.url1, p.extref1, p.url2, p.url3, p.extref2, p.extref3, p.website, p.unique_id, p.storage_id, p.source_id, p.ratingurl1, p.ratingurl2, p.specialcount3, p.checkins3, p.status from places p "
                        + whereClause
                        + " order by p._id";
            }

        // QUERY: All places for for backup (21)
        } else if (QueryType == PLACES_TO_BACKUP) {

            // First part: each place in no list, its name reported under list_name with null
            // counts. Second part: each list with at least one member and its member count.
            // Ordering by list_count puts the null-count places first in SQLite, then lists from
            // fewest to most members.
            sQuery = "select p._id as id, "
                    + "null as list_id, "
                    + "p.name as list_name, "
                    + "null as list_count "
                    + "from places p "
                    + "where _id not in (select id from list_place) "
                    + "union " // Add place and list information together
                    + "select null as id, "
                    + "l.list_id as list_id, "
                    + "l.list_name as list_name, "
                    + "count(lp.list_id) as list_count "
                    + "from list l left join list_place lp "
                    + "on l.list_id = lp.list_id "
                    + "left join places p on p._id = lp.id "
                    + "GROUP BY l.list_id, l.list_name "
                    + "having count(lp.list_id)>0 "
                    + "order by list_count, list_name";

        // QUERY: Map list query (12)
        } else if (QueryType == MAPLIST) {

            // Places whose pin is not hidden (map_show 0 or null) joined to their lists, one row
            // per membership, plus every search result with null list_id and pin_color. Both parts
            // report distance 0, and rows come back by classification, highest first.
            sQuery = "select p._id as _id, "
                    + "p.name as name, "
                    + "p.latitude as latitude, "
                    + "p.longitude as longitude, "
                    + "p.classification as classification, "
                    + "l.list_id as list_id, "
                    + "p.address as address, "
                    + "p.ratingurl1 as ratingurl1, "
                    + "0 as distance, "
                    + "p.pin_color "
                    + "from places p "
                    + "left join list_place lp on p._id = lp.id "
                    + "left join list l on l.list_id = lp.list_id "
                    + "where (p.map_show=0 or p.map_show is null) "
                    + "union " // Add place and list information together
                    + "select sr._id as _id, "
                    + "sr.name as name, "
                    + "sr.latitude as latitude, "
                    + "sr.longitude as longitude, "
                    + "sr.classification as classification, "
                    + "null as list_id, "
                    + "sr.address as address, "
                    + "sr.ratingurl1 as ratingurl1, "
                    + "0 as distance, "
                    + "null as pin_color "
                    + "from search_results sr "
                    + "order by classification desc";

        // QUERY: List for a given list (4)
        } else if (QueryType == LIST_ID) {

            // A list id with no matching row yields an empty cursor rather than null.
            sQuery = "select l.list_id, l.priority, l.list_visibility, l.list_name, l.list_description, l.list_storage_id, l.list_owner_message, l.display_status, l.pb_list_URL, l.list_URL, l.list_server_unique_folder, l.list_server_folder, l.list_server_origin_owner, l.list_server_synch_status, l.list_server_origin_url, l.list_server_last_updated from list l where l.list_id="
                    + ListId;

        // QUERY: Place for lists (1)
        // Returns list id as a main column, this allows us to process it elsewhere
        } else if (QueryType == PLACE) {

            // Places without a list, places in displayed lists, and the lists themselves.
            sQuery = "select p._id as _id, null as list_priority, p.priority as place_priority, null as list_id, null as display_status, p.name as name, p.address as address, p.ratingurl1 as ratingurl1, p.latitude as latitude, p.longitude as longitude, null as list_count, p.classification as classification, p.description as description, null as sort_order, p.modified as modified, p.pin_color as pin_color from places p where p._id not in (select id from list_place) "
                    + "union select p._id as _id, l.priority as list_priority, null as place_priority, lp.list_id as list_id, l.display_status, p.name as name, p.address as address, p.ratingurl1 as ratingurl1, p.latitude as latitude, p.longitude as longitude, null as list_count, null as classification, p.description as description, lp.sort_order as sort_order, p.modified as modified, p.pin_color as pin_color from places p join list_place lp on p._id = lp.id join list l on l.list_id = lp.list_id where l.display_status=1 "
                    + "union select distinct null as _id, l.priority as list_priority, null as place_priority, l.list_id as list_id, l.display_status as display_status, l.list_name as name, null as address, null as ratingurl1, null as latitude, null as longitude, count(lp.list_id) as list_count, null as classification, l.list_description as description, null as sort_order, null as modified, null as pin_color from list l left join list_place lp on l.list_id = lp.list_id left join places p on p._id = lp.id GROUP BY l.list_id, l.list_name";

            // Default order: SQLite sorts NULL first ascending, so listless places lead, by name.
            // Within a list, list_count desc puts the header row (a count) ahead of members (null
            // count), which follow by name. Only lists with display_status 1 contribute members,
            // but every list contributes a header, with list_count 0 when empty.
            String sDefaulSort = " order by list_priority asc, list_id, list_count desc, name asc";
            if (orderBy != null) {
                // sort_manual puts listless places first, ordered by their own priority; within
                // each list the header's null sort_order sorts ahead of the members, which follow
                // by sort_order.
                if (orderBy.equalsIgnoreCase("sort_manual")) {
                    sQuery = sQuery + " order by list_priority asc, place_priority asc, list_id, sort_order asc";
                } else {
                    sQuery = sQuery + sDefaulSort;
                }
            } else {
                sQuery = sQuery + sDefaulSort;
            }

        // QUERY: A single place with its lists (2)
        } else if (QueryType == PLACE_ID) {

            // Left joins keep a place that is in no list: it returns one row with null list
            // columns, while a place in three lists returns three rows ordered by list name.
            sQuery = "select p._id, p.name, l.list_name, l.list_server_unique_folder, lp.list_id, lp.sort_order, p.description, p.address, p.phone, p.internationalphone, p.created, p.modified, p.latitude, p.longitude, p.visibility, p.classification, p.url1, p.extref1, p.url2, p.url3, p.extref2, p.extref3, p.website, p.unique_id, p.storage_id, p.source_id, p.ratingurl1, p.ratingurl2, p.specialcount3, p.checkins3, p.status, p.place_types, p.map_show, p.pin_color from places p left join list_place lp on p._id = lp.id left join list l on l.list_id = lp.list_id where p._id ="
                    + ListId
                    + " order by l.list_name, lp.sort_order";

        // QUERY: List for a given place (places in other lists) (7)
        } else if (QueryType == LISTS_FOR_PLACE_ID) {

            // First part returns every list once with null _id; second part adds a row with the
            // place's _id and sort_order for each list containing it. Ordering by _id desc puts
            // that non-null row ahead of the null one in SQLite, so the first row of each list
            // shows whether the place belongs to it.
            sQuery = "select distinct l.list_id as list_id, l.list_name as list_name, l.list_server_unique_folder as list_server_unique_folder, null as sort_order, null as _id from list l left join list_place lp on l.list_id = lp.list_id "
                    + "union select distinct lp.list_id as list_id, l.list_name as list_name, l.list_server_unique_folder as list_server_unique_folder, lp.sort_order as sort_order, p._id as _id from places p inner join list_place lp on p._id = lp.id inner join list l on lp.list_id=l.list_id where lp.id="
                    + ListId
                    + " order by list_name, _id desc";

        // QUERY: Places for a given list (8)
        } else if (QueryType == PLACES_FOR_LIST_ID) {

            // checked is a constant 1 here, matching the checked column of the edit query below,
            // where non-members get 0.
            sQuery = "select 1 as checked, p._id, p.name, lp.list_id,  l.list_name, lp.sort_order, p.latitude, p.longitude, p.address, lp.sort_order, p.description, p.phone, p.internationalphone, p.created, p.modified, p.visibility, p.classification, p.url1, p.extref1, p.url2, p.url3, p.extref2, p.extref3, p.website, p.unique_id, p.storage_id, p.source_id, p.ratingurl1, p.ratingurl2, p.specialcount3, p.checkins3, p.status, p.place_types from places p join list_place lp on p._id = lp.id join list l on l.list_id = lp.list_id where lp.list_id="
                    + ListId;

            // Any orderBy other than sort_manual, including the DEFAULT_SORT_ORDER passed by
            // query, orders by place name.
            String sDefaulSort = " order by p.name";
            if (orderBy != null) {
                if (orderBy.equalsIgnoreCase("sort_manual")) {
                    sQuery = sQuery + " order by lp.sort_order";
                } else {
                    sQuery = sQuery + sDefaulSort;
                }
            } else {
                sQuery = sQuery + sDefaulSort;
            }

        // QUERY: Places for list (for an edit screen) (9)
        } else if (QueryType == PLACES_FOR_LIST_ID_EDIT) {

            // Members of the list return with checked 1 and their sort_order; every other place,
            // including places that sit in other lists, returns with checked 0 and null list
            // fields, and checked desc puts the members first.
            sQuery = "select 1 as checked, p._id as _id, p.name as name, lp.list_id as list_id,  l.list_name as list_name, lp.sort_order as sort_order, p.latitude as latitude, p.longitude as longitude, p.address as address, p.visibility as visibility from places p join list_place lp on p._id = lp.id join list l on l.list_id = lp.list_id where lp.list_id="
                    + ListId
                    + " union select 0 as checked, p._id as _id, p.name as name, null as list_id,  null as list_name, null as sort_order, p.latitude as latitude, p.longitude as longitude, p.address as address, p.visibility as visibility from places p where p._id not in (select id from list_place where list_id="
                    + ListId
                    + ") order by checked desc, lp.sort_order asc, p.name asc";

        // QUERY: Search results sources (10)
        } else if (QueryType == SEARCH) {

            // The term is read from selectionArgs[0], so a SEARCH query needs at least one
            // selection argument; trimming makes a term of only spaces count as empty.
            String searchTerm = selectionArgs[0];
            searchTerm = searchTerm.trim();

            // Header rows carry this text as ratingurl1, so under sort_rating (ratingurl1 DESC) a
            // source's header comes before those of its results whose ratingurl1 compares lower as
            // text.
            String superHighRatingForSortingReasons = "999";
            if (!searchTerm.equals("")) {
                // Four copies because the local SQL below has four ? placeholders, name and
                // description in each of its two parts; the % wildcards let LIKE match anywhere,
                // so "cafe" becomes %cafe%.
                whereClauseValues = new String[] {
                        "%" + searchTerm + "%",
                        "%" + searchTerm + "%",
                        "%" + searchTerm + "%",
                        "%" + searchTerm + "%"
                };

                // Local places part, added only for a non-empty term: a header row with source_id
                // 1 and the count of matching places, then each matching place. The place rows
                // pass only while search_source row 1 has display_status above 0, while the header
                // row is returned either way and carries that status.
                sQuery = "select null as _id, "
                        + "(select display_status from search_source where _id=1) as display_status, "
                        + "1 as source_id, "
                        + "'" + Tab_Menu_Constants.PLACES_TAB_TAG + "' as source_name, "
                        + "count(p._id) as source_count, "
                        + "null as priority, "
                        + "null as name, "
                        + "null as latitude, "
                        + "null as longitude, "
                        + "null as classification, "
                        + "null as description, "
                        + "null as address, "
                        + "null as phone, "
                        + "null as internationalphone, "
                        + "null as distance, "
                        + "'" + superHighRatingForSortingReasons + "' as ratingurl1 "
                        + "from places p where p.name like ? or p.description like ? "
                        + "group by source_id "
                        + "union select p._id as _id, "
                        + "(select display_status from search_source where _id=1) as display_status, "
                        + "1 as source_id, "
                        + "'" + Tab_Menu_Constants.PLACES_TAB_TAG + "' as source_name, "
                        + "null as source_count, "
                        + "p.priority as priority, "
                        + "p.name as name, "
                        + "p.latitude as latitude, "
                        + "p.longitude as longitude, "
                        + "p.classification as classification, "
                        + "p.description as description, "
                        + "p.address as address, "
                        + "p.phone as phone, "
                        + "p.internationalphone as internationalphone, "
                        + "null as distance, "
                        + "p.ratingurl1 as ratingurl1 "
                        + "from places p where (p.name like ? or p.description like ?) and display_status>0 "
                        + "union ";
            }
            // search_results part, present for every term: one header row per source with its
            // result count, then each result of a source whose display_status is above 0. Because
            // of the inner join, only sources with at least one stored result get a header.
            sQuery = sQuery
                    + "select null as _id, "
                    + "ss.display_status as display_status, "
                    + "ss._id as source_id, "
                    + "ss.source_name as source_name, "
                    + "count(ss.source_name) as source_count, "
                    + "null as priority, "
                    + "null as name, "
                    + "null as latitude, "
                    + "null as longitude, "
                    + "null as classification, "
                    + "ss.source_description as description, "
                    + "null as address, "
                    + "null as phone, "
                    + "null as internationalphone, "
                    + "null as distance, "
                    + "'" + superHighRatingForSortingReasons + "' as ratingurl1 "
                    + "from search_results sr inner join search_source ss on sr.source_id = ss._id "
                    + "group by source_id union "
                    + "select sr._id as _id, "
                    + "ss.display_status as display_status, "
                    + "ss._id as source_id, "
                    + "ss.source_name as source_name, "
                    + "null as source_count, "
                    + "sr.priority as priority, "
                    + "sr.name as name, "
                    + "sr.latitude as latitude, "
                    + "sr.longitude as longitude, "
                    + "sr.classification as classification, "
                    + "sr.description as description, "
                    + "sr.address as address, "
                    + "sr.phone as phone, "
                    + "sr.internationalphone as internationalphone, "
                    + "sr.distance as distance, "
                    + "sr.ratingurl1 as ratingurl1 "
                    + "from search_results sr inner join search_source ss on sr.source_id = ss._id "
                    + "where ss.display_status>0";

            // Header rows have null name and distance, and SQLite sorts NULL first ascending, so
            // in the default and sort_alpha orders each source's header comes right before its
            // results; ordering by source_id first keeps local places (1) ahead of the other
            // sources.
            String sDefaulSort = " order by source_id, distance ASC";
            if (orderBy != null) {
                if (orderBy.equalsIgnoreCase("sort_alpha")) {
                    sQuery = sQuery
                            + " order by source_id, "
                            + "name ASC";
                } else if (orderBy.equalsIgnoreCase("sort_rating")) {
                    sQuery = sQuery
                            + " order by source_id, "
                            + "ratingurl1 DESC, "
                            + "name ASC";
                } else {
                    sQuery = sQuery + sDefaulSort;
                }
            } else {
                sQuery = sQuery + sDefaulSort;
            }

        // QUERY: Search result record by _id (11)
        } else if (QueryType == SEARCH_RECORD) {
            // The inner join drops a result whose source_id has no search_source row, so such a
            // record yields an empty cursor. The null columns stand in for list and pin fields
            // that search_results does not have.
            sQuery = "select p._id, p.name, p.description, p.storage_id, p.address, p.phone, p.internationalphone, p.source_id, p.created, p.modified, p.latitude, p.longitude, p.visibility, p.classification, p.extref1, p.url1, p.url2, p.url3, p.extref2, p.extref3, p.website, null as list_name, null as list_id, p.unique_id, p.ratingurl1, p.ratingurl2, p.specialcount3, p.checkins3, p.status, p.place_types, null as map_show, null as pin_color from search_results p inner join search_source l on l._id = p.source_id where p._id="
                    + ListId;

        // QUERY: Search result record by external place id (27)
        } else if (QueryType == SEARCH_PLACE_ID) {
            // Bound as a parameter, since the value is an external reference string rather than a
            // numeric path segment.
            whereClauseValues = new String[] { String.valueOf(ListId) };
            sQuery = "select p._id, p.name, p.description, p.storage_id, p.address, p.phone, p.internationalphone, p.source_id, p.created, p.modified, p.latitude, p.longitude, p.visibility, p.classification, p.extref1, p.url1, p.url2, p.url3, p.extref2, p.extref3, p.website, null as list_name, null as list_id, p.unique_id, p.ratingurl1, p.ratingurl2, p.specialcount3, p.checkins3, p.status, p.place_types, null as map_show, null as pin_color from search_results p inner join search_source l on l._id = p.source_id where p.extref1=?";

        // QUERY: Lists with their server update times (22)
        } else if (QueryType == REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES) {
            // The inner join keeps only lists present both locally and in the staged summary,
            // pairing the local list_server_last_updated with the server's value as
            // server_last_updated.
            sQuery = "select l.list_id, l.list_name, l.list_storage_id, l.list_server_unique_folder, l.list_server_folder, l.list_server_last_updated, "
                    + "t.list_server_last_updated as server_last_updated"
                    + " from list l inner join temp_synched_list_updates t on t.list_storage_id = l.list_storage_id";

        } else {
            // LIST_DISPLAY_STATUS, PLACE_ID_GUID and LIST_ID_GUID pass the check in query but,
            // being handled by update, are rejected here.
            if (QueryType != SEARCH_MAPS_LOCATIONS) {
                throw new IllegalArgumentException("Unknown URI");
            }
            // QUERY: Maps locations (14)
            sQuery = "select _id, source_id, latitude, longitude, name, address, classification"
                    + " from search_results"
                    + " where source_id=3 "
                    + "order by priority";
        }

        Cursor mCursor = null;
        // Exceptions from SQLite, such as a malformed statement, are printed and turn into a null
        // return instead of reaching the caller.
        if (!sQuery.equalsIgnoreCase("")) {
            try {
                mCursor = db.rawQuery(sQuery, whereClauseValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mCursor != null) {
                // getCount forces the statement to run now rather than on the caller's first read;
                // its value is not used.
                mCursor.getCount();
            }
        }
        return mCursor;
    }

    /**
     *
     * Handles requests for the MIME type of the data at the given URI.
     *
     */
    @Override
    public String getType(Uri uri) {
        // Only the all-places and single-place URIs have MIME types; any other code, even one that
        // query accepts, throws.
        switch (sUriMatcher.match(uri)) {
        case PLACE:
            return "vnd.example.cursor.dir/vnd.example.place";

        case PLACE_ID:
            return "vnd.example.cursor.item/vnd.example.place";

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // Inserts all rows within a single transaction; rows that fail are skipped.
    @Override
    public int bulkInsert(Uri uri, ContentValues[] bulkinsertvalues) {
        // Each row goes through the same helper as a single insert, so defaults and URI checks
        // match insert; the helper re-matches the URI and throws unless it is the code of that
        // branch.
        int QueryType = sUriMatcher.match(uri);
        int returnValue = 0;
        // The insert helpers call getWritableDatabase themselves and get back the same open
        // database the helper caches, so their writes fall inside the transaction begun on this
        // handle.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (QueryType) {
        case SEARCH:
            // One transaction means one commit for the whole batch; a row whose helper throws is
            // printed and skipped, and the remaining rows still commit because the exception never
            // leaves the loop.
            db.beginTransaction();
            for (int i = 0; i < bulkinsertvalues.length; i++) {
                ContentValues values = bulkinsertvalues[i];
                try {
                    insertSearch(uri, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Marked successful only after every row has been tried, so endTransaction commits all
            // rows that did insert together.
            db.setTransactionSuccessful();
            db.endTransaction();
            break;
        case REMOTE_LISTS_STORED_IN_TEMP_TABLES:
            db.beginTransaction();
            for (int i = 0; i < bulkinsertvalues.length; i++) {
                ContentValues values = bulkinsertvalues[i];
                try {
                    insertTempList(uri, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            break;
        case REMOTE_PLACES_STORED_IN_TEMP_TABLES:
            db.beginTransaction();
            for (int i = 0; i < bulkinsertvalues.length; i++) {
                ContentValues values = bulkinsertvalues[i];
                try {
                    insertTempPlace(uri, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            break;
        case REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES:
            db.beginTransaction();
            for (int i = 0; i < bulkinsertvalues.length; i++) {
                ContentValues values = bulkinsertvalues[i];
                try {
                    insertTempListUpdates(uri, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return returnValue;
    }

    /**
     *
     * Handles requests to insert a new row of parameters.
     *
     * Takes a URI and a hash set of values, loads defaults where appropriate,
     * adds the object to the underlying database, and returns a URI to the new
     * inserted object
     *
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        Uri uriItem;
        // Copying keeps the defaults the helpers add out of the caller's ContentValues; a null
        // argument becomes an empty set so the helpers can still fill every column.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // SEARCH_PLACE_ID inserts or updates by external reference, and
        // REMOTE_TRANSER_FROM_TEMP_TABLES runs the sync merge, whose null result insert returns as
        // is.
        switch (sUriMatcher.match(uri)) {
        // Insert a place
        case PLACE:
            uriItem = insertPlace(uri, values);
            break;
        // Insert a list
        case LIST:
            uriItem = insertList(uri, values);
            break;
        // Insert a search
        case SEARCH:
            uriItem = insertSearch(uri, values);
            break;
        // Insert a search for a place ID
        case SEARCH_PLACE_ID:
            uriItem = insertSearchByPlaceId(uri, values);
            break;
        // Insert Place Id and List Id
        case LISTS_PLACES:
            uriItem = insertListPlace(uri, values);
            break;
        case REMOTE_LISTS_STORED_IN_TEMP_TABLES:
            uriItem = insertTempList(uri, values);
            break;
        case REMOTE_TRANSER_FROM_TEMP_TABLES:
            uriItem = transferFromTempToRealTables(uri, values);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return uriItem; // Returns the URI to the record that was added.
    }

    /**
     * Adds one place after giving every missing column a default, then notifies observers of the
     * new place's URI. Throws IllegalArgumentException unless the URI is PLACE, and SQLException
     * when db.insert returns -1.
     */
    private Uri insertPlace(Uri uri, ContentValues values) {
        int QueryType = sUriMatcher.match(uri);

        Uri placeUri;

        if (QueryType != PLACE) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // One timestamp for both created and modified, so a new place starts with equal values.
        Long now = Long.valueOf(System.currentTimeMillis());

        // A random UUID string gives each local place a storage_id; the sync merge compares places
        // by this value to decide whether a remote place is already on the device.
        if (values.containsKey("storage_id") == false) {
            UUID uuid = UUID.randomUUID();
            String storageId = uuid.toString();
            values.put("storage_id", storageId);
        }
        if (values.containsKey("created") == false) {
            values.put("created", now);
        }
        if (values.containsKey("modified") == false) {
            values.put("modified", now);
        }
        if (values.containsKey("name") == false) {
            values.put("name", "");
        }
        if (values.containsKey("status") == false) {
            values.put("status", 0);
        }
        if (values.containsKey("description") == false) {
            values.put("description", "");
        }
        if (values.containsKey("address") == false) {
            values.put("address", "");
        }
        if (values.containsKey("city") == false) {
            values.put("city", "");
        }
        if (values.containsKey("state") == false) {
            values.put("state", "");
        }
        if (values.containsKey("zip") == false) {
            values.put("zip", "");
        }
        if (values.containsKey("country") == false) {
            values.put("country", "");
        }
        if (values.containsKey("phone") == false) {
            values.put("phone", "");
        }
        if (values.containsKey("internationalphone") == false) {
            values.put("internationalphone", "");
        }
        if (values.containsKey("url1") == false) {
            values.put("url1", "");
        }
        if (values.containsKey("url2") == false) {
            values.put("url2", "");
        }
        if (values.containsKey("url3") == false) {
            values.put("url3", "");
        }
        if (values.containsKey("website") == false) {
            values.put("website", "");
        }
        if (values.containsKey("classification") == false) {
            values.put("classification", "");
        }
        if (values.containsKey("priority") == false) {
            // Stored as the text "3"; the column has INTEGER affinity, so SQLite keeps it as the
            // integer 3.
            values.put("priority", Integer.toString(3));
        }
        if (values.containsKey("source_id") == false) {
            // Marks the place as local unless the caller names another source.
            values.put("source_id", MY_PLACES_SOURCE_ID);
        }
        if (values.containsKey("extref1") == false) {
            values.put("extref1", "");
        }
        if (values.containsKey("extref2") == false) {
            values.put("extref2", "");
        }
        if (values.containsKey("extref3") == false) {
            values.put("extref3", "");
        }

        if (values.containsKey("checkins3") == false) {
            values.put("checkins3", 0);
        }
        if (values.containsKey("specialcount3") == false) {
            values.put("specialcount3", 0);
        }

        if (values.containsKey("unique_id") == false) {
            values.put("unique_id", "");
        }
        if (values.containsKey("ratingurl1") == false) {
            values.put("ratingurl1", "");
        }
        if (values.containsKey("ratingurl2") == false) {
            values.put("ratingurl2", "");
        }
        if (values.containsKey("distance") == false) {
            values.put("distance", 0);
        }
        if (values.containsKey("visibility") == false) {
            values.put("visibility", 0);
        }
        if (values.containsKey("place_types") == false) {
            values.put("place_types", "");
        }

        // Opens the database object in "write" mode.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Performs the insert and returns the ID of the new place.
        long rowId = db.insert(PLACES_TABLE_NAME, // The table to insert into.
                null, // A hack, SQLite sets this column value to null
                // if values is empty.
                values // A map of column names, and the values to insert
                // into the columns.
                );

        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {

            // Creates a URI with the place ID pattern and the new row ID
            // appended to it.
            placeUri = ContentUris.withAppendedId(Places.Place.CONTENT_URI, rowId);

            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(placeUri, null);
        } else {
            // If the insert didn't succeed, then the rowID is <= 0. Throws
            // an exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
        return placeUri;

    }

    /**
     * Stages one remote place in temp_place with the same defaults as insertPlace, except that
     * storage_id and list_storage_id default to empty strings instead of a generated id. Accepts
     * only the REMOTE_PLACES_STORED_IN_TEMP_TABLES code.
     */
    private Uri insertTempPlace(Uri uri, ContentValues values) {
        int QueryType = sUriMatcher.match(uri);

        Uri placeUri;

        if (QueryType != REMOTE_PLACES_STORED_IN_TEMP_TABLES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Long now = Long.valueOf(System.currentTimeMillis());

        // An empty list_storage_id is what the merge's final step selects as a place that belongs
        // to no list.
        if (values.containsKey("list_storage_id") == false) {
            values.put("list_storage_id", "");
        }
        // Left empty rather than generated, so a staged place without one cannot match a local
        // place by storage_id, because the merge leaves empty storage ids out of its comparisons.
        if (values.containsKey("storage_id") == false) {
            values.put("storage_id", "");
        }
        if (values.containsKey("created") == false) {
            values.put("created", now);
        }
        if (values.containsKey("modified") == false) {
            values.put("modified", now);
        }
        if (values.containsKey("name") == false) {
            values.put("name", "");
        }
        if (values.containsKey("status") == false) {
            values.put("status", 0);
        }
        if (values.containsKey("description") == false) {
            values.put("description", "");
        }
        if (values.containsKey("address") == false) {
            values.put("address", "");
        }
        if (values.containsKey("city") == false) {
            values.put("city", "");
        }
        if (values.containsKey("state") == false) {
            values.put("state", "");
        }
        if (values.containsKey("zip") == false) {
            values.put("zip", "");
        }
        if (values.containsKey("country") == false) {
            values.put("country", "");
        }
        if (values.containsKey("phone") == false) {
            values.put("phone", "");
        }
        if (values.containsKey("internationalphone") == false) {
            values.put("internationalphone", "");
        }
        if (values.containsKey("url1") == false) {
            values.put("url1", "");
        }
        if (values.containsKey("url2") == false) {
            values.put("url2", "");
        }
        if (values.containsKey("url3") == false) {
            values.put("url3", "");
        }
        if (values.containsKey("website") == false) {
            values.put("website", "");
        }
        if (values.containsKey("classification") == false) {
            values.put("classification", "");
        }
        if (values.containsKey("priority") == false) {
            values.put("priority", Integer.toString(3));
        }
        if (values.containsKey("source_id") == false) {
            values.put("source_id", MY_PLACES_SOURCE_ID);
        }
        if (values.containsKey("extref1") == false) {
            values.put("extref1", "");
        }
        if (values.containsKey("extref2") == false) {
            values.put("extref2", "");
        }
        if (values.containsKey("extref3") == false) {
            values.put("extref3", "");
        }

        if (values.containsKey("checkins3") == false) {
            values.put("checkins3", 0);
        }
        if (values.containsKey("specialcount3") == false) {
            values.put("specialcount3", 0);
        }

        if (values.containsKey("unique_id") == false) {
            values.put("unique_id", "");
        }
        if (values.containsKey("ratingurl1") == false) {
            values.put("ratingurl1", "");
        }
        if (values.containsKey("ratingurl2") == false) {
            values.put("ratingurl2", "");
        }
        if (values.containsKey("distance") == false) {
            values.put("distance", 0);
        }
        if (values.containsKey("visibility") == false) {
            values.put("visibility", 0);
        }
        if (values.containsKey("place_types") == false) {
            values.put("place_types", "");
        }

        // Opens the database object in "write" mode.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Performs the insert and returns the ID of the new place.
        long rowId = db.insert(TEMP_PLACE_TABLE_NAME, // The table to insert into.
                null, // A hack, SQLite sets this column value to null
                // if values is empty.
                values // A map of column names, and the values to insert
                // into the columns.
                );

        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {

            // Creates a URI with the place ID pattern and the new row ID
            // appended to it.
            placeUri = ContentUris.withAppendedId(Places.Place.CONTENT_REMOTE_DATA_TEMP_PLACES_URI, rowId);

            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(placeUri, null);
        } else {
            // If the insert didn't succeed, then the rowID is <= 0. Throws
            // an exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
        return placeUri;

    }

    /**
     * Adds one list with defaults for every missing column and notifies both the list URI and the
     * places URI. Throws IllegalArgumentException unless the URI is LIST, and SQLException when
     * the insert fails.
     */
    private Uri insertList(Uri uri, ContentValues values) {
        int QueryType = sUriMatcher.match(uri);

        Uri listUri;

        if (QueryType != LIST) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (values.containsKey("list_name") == false) {
            values.put("list_name", "");
        }
        if (values.containsKey("list_owner_message") == false) {
            values.put("list_owner_message", "");
        }
        if (values.containsKey("priority") == false) {
            values.put("priority", Integer.toString(3));
        }
        if (values.containsKey("display_status") == false) {
            // A new list starts displayed, so the PLACE query, which joins members only for
            // display_status=1, shows its places at once.
            values.put("display_status", Integer.toString(1));
        }

        // The generated UUID is the key the sync merge uses to recognise this list in remote data.
        if (values.containsKey("list_storage_id") == false) {
            UUID uuid = UUID.randomUUID();
            String storageId = uuid.toString();
            values.put("list_storage_id", storageId);
        }
        if (values.containsKey("list_URL") == false) {
            values.put("list_URL", "");
        }
        if (values.containsKey("pb_list_URL") == false) {
            values.put("pb_list_URL", "");
        }
        if (values.containsKey("list_visibility") == false) {
            values.put("list_visibility", 0);
        }
        if (values.containsKey("list_server_unique_folder") == false) {
            values.put("list_server_unique_folder", "");
        }
        if (values.containsKey("list_server_folder") == false) {
            values.put("list_server_folder", "");
        }
        if (values.containsKey("list_server_synch_status") == false) {
            values.put("list_server_synch_status", 0);
        }
        if (values.containsKey("list_server_origin_owner") == false) {
            values.put("list_server_origin_owner", 0);
        }
        if (values.containsKey("list_server_origin_url") == false) {
            values.put("list_server_origin_url", "");
        }
        if (values.containsKey("list_server_last_updated") == false) {
            values.put("list_server_last_updated", "");
        }

        // Opens the database object in "write" mode.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Performs the insert and returns the ID of the new list.
        long rowId = db.insert(LIST_TABLE_NAME, // The table to insert into.
                null, // A hack, SQLite sets this column value to null
                // if values is empty.
                values // A map of column names, and the values to insert
                // into the columns.
                );

        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {

            // Creates a URI with the list ID pattern and the new row ID
            // appended to it.
            listUri = ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, rowId);

            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(listUri, null);
            // The PLACE query returns list header rows alongside places, so a new list changes
            // that result too.
            Uri placeUri = Places.Place.CONTENT_URI;
            getContext().getContentResolver().notifyChange(placeUri, null);
        } else {
            // If the insert didn't succeed, then the rowID is <= 0. Throws
            // an exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
        return listUri;
    }

    /**
     * Stages one remote list in temp_list; unlike insertList it does not generate a
     * list_storage_id, leaving it empty when absent, and it notifies only the staging URI.
     */
    private Uri insertTempList(Uri uri, ContentValues values) {
        int QueryType = sUriMatcher.match(uri);

        Uri listUri;

        if (QueryType != REMOTE_LISTS_STORED_IN_TEMP_TABLES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (values.containsKey("list_name") == false) {
            values.put("list_name", "");
        }
        if (values.containsKey("list_owner_message") == false) {
            values.put("list_owner_message", "");
        }
        if (values.containsKey("priority") == false) {
            values.put("priority", Integer.toString(3));
        }
        if (values.containsKey("display_status") == false) {
            values.put("display_status", Integer.toString(1));
        }

        if (values.containsKey("list_storage_id") == false) {
            values.put("list_storage_id", "");
        }
        if (values.containsKey("list_URL") == false) {
            values.put("list_URL", "");
        }
        if (values.containsKey("pb_list_URL") == false) {
            values.put("pb_list_URL", "");
        }
        if (values.containsKey("list_visibility") == false) {
            values.put("list_visibility", 0);
        }
        if (values.containsKey("list_server_unique_folder") == false) {
            values.put("list_server_unique_folder", "");
        }
        if (values.containsKey("list_server_folder") == false) {
            values.put("list_server_folder", "");
        }
        if (values.containsKey("list_server_synch_status") == false) {
            values.put("list_server_synch_status", 0);
        }
        if (values.containsKey("list_server_origin_owner") == false) {
            values.put("list_server_origin_owner", 0);
        }
        if (values.containsKey("list_server_origin_url") == false) {
            values.put("list_server_origin_url", "");
        }
        if (values.containsKey("list_server_last_updated") == false) {
            values.put("list_server_last_updated", "");
        }

        // Opens the database object in "write" mode.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Performs the insert and returns the ID of the new list.
        long rowId = db.insert(TEMP_LIST_TABLE_NAME, // The table to insert into.
                null, // A hack, SQLite sets this column value to null
                // if values is empty.
                values // A map of column names, and the values to insert
                // into the columns.
                );

        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {

            // Creates a URI with the list ID pattern and the new row ID
            // appended to it.
            listUri = ContentUris.withAppendedId(Places.Place.CONTENT_REMOTE_DATA_TEMP_LISTS_URI, rowId);

            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(listUri, null);
        } else {
            // If the insert didn't succeed, then the rowID is <= 0. Throws
            // an exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
        return listUri;
    }

    /**
     * Stages one row of server list metadata; only these four columns get defaults, so list_name
     * is stored only when the caller supplies it.
     */
    private Uri insertTempListUpdates(Uri uri, ContentValues values) {

        int QueryType = sUriMatcher.match(uri);

        Uri listUri;

        if (QueryType != REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (values.containsKey("list_storage_id") == false) {
            values.put("list_storage_id", "");
        }
        if (values.containsKey("list_server_unique_folder") == false) {
            values.put("list_server_unique_folder", "");
        }
        if (values.containsKey("list_server_folder") == false) {
            values.put("list_server_folder", "");
        }
        if (values.containsKey("list_server_last_updated") == false) {
            values.put("list_server_last_updated", "");
        }

        // Opens the database object in "write" mode.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Performs the insert and returns the ID of the new row.
        long rowId = db.insert(TEMP_LIST_GUID_STORAGE_TABLE_NAME, // The table to insert into.
                null, // A hack, SQLite sets this column value to null
                // if values is empty.
                values // A map of column names, and the values to insert
                // into the columns.
                );

        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {

            // Creates a URI with the new row ID appended to it.
            listUri = ContentUris.withAppendedId(Places.Place.CONTENT_REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES, rowId);

            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(listUri, null);
        } else {
            // If the insert didn't succeed, then the rowID is <= 0. Throws
            // an exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
        return listUri;
    }

    private Uri insertListPlace(Uri uri, ContentValues values) {
        // Used as sort_order when the caller gives none, stored as text in an INTEGER column.
        Integer DefaultSortOrder = 3;
        int QueryType = sUriMatcher.match(uri);
        Uri listQuery;
        Uri listUri;
        if (QueryType != LISTS_PLACES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Both ends of the membership are required; duplicates are not checked, so inserting the
        // same pair twice stores two rows.
        if (values.containsKey("id") == false) {
            throw new IllegalArgumentException("no place_id associated " + uri);
        }

        if (values.containsKey("list_id") == false) {
            throw new IllegalArgumentException("no list_id associated " + uri);
        }

        if (values.containsKey("sort_order") == false) {
            values.put("sort_order", DefaultSortOrder.toString());
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = db.insert(LISTPLACE_TABLE_NAME, // The table to insert into.
                null, // A hack, SQLite sets this column value to null
                // if values is empty.
                values // A map of column names, and the values to insert
                // into the columns.
                );

        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {

            // Creates URIs with the new row ID appended to them.
            listUri = ContentUris.withAppendedId(Places.Place.CONTENT_MEMBER_LISTS_URI, rowId);
            listQuery = Places.Place.CONTENT_PLACES_FOR_LIST_EDIT_URI;
            // The check on "id" above means the key is present, so the place URI can be built from
            // it.
            Uri placeUri = ContentUris.withAppendedId(Places.Place.CONTENT_URI, values.getAsLong("id"));
            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(placeUri, null);
            getContext().getContentResolver().notifyChange(listUri, null);
            getContext().getContentResolver().notifyChange(listQuery, null);
        } else {
            // If the insert didn't succeed, then the rowID is <= 0. Throws
            // an exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
        return listUri;
    }

    /**
     * Adds one search result with defaults for missing columns and notifies observers of the new
     * row's URI. Throws IllegalArgumentException unless the URI is SEARCH, and SQLException when
     * the insert fails.
     */
    private Uri insertSearch(Uri uri, ContentValues values) {
        // Validate the requested uri
        int QueryType = sUriMatcher.match(uri);

        Uri searchUri;

        if (QueryType != SEARCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Long now = Long.valueOf(System.currentTimeMillis());

        if (values.containsKey("created") == false) {
            values.put("created", now);
        }
        if (values.containsKey("modified") == false) {
            values.put("modified", now);
        }
        if (values.containsKey("status") == false) {
            values.put("status", 0);
        }
        if (values.containsKey("name") == false) {
            values.put("name", "");
        }
        if (values.containsKey("description") == false) {
            values.put("description", "");
        }
        if (values.containsKey("address") == false) {
            values.put("address", "");
        }
        if (values.containsKey("city") == false) {
            values.put("city", "");
        }
        if (values.containsKey("state") == false) {
            values.put("state", "");
        }
        if (values.containsKey("zip") == false) {
            values.put("zip", "");
        }
        if (values.containsKey("country") == false) {
            values.put("country", "");
        }
        if (values.containsKey("phone") == false) {
            values.put("phone", "");
        }
        if (values.containsKey("internationalphone") == false) {
            values.put("internationalphone", "");
        }
        if (values.containsKey("classification") == false) {
            // Search results default to classification 1, whereas places default to an empty
            // string.
            values.put("classification", 1);
        }
        if (values.containsKey("priority") == false) {
            values.put("priority", Integer.toString(3));
        }
        if (values.containsKey("source_id") == false) {
            // source_id defaults to 3, the seeded source whose rows the SEARCH_MAPS_LOCATIONS
            // query returns.
            values.put("source_id", 3);
        }
        if (values.containsKey("extref1") == false) {
            values.put("extref1", "");
        }
        if (values.containsKey("extref2") == false) {
            values.put("extref2", "");
        }
        if (values.containsKey("extref3") == false) {
            values.put("extref3", "");
        }
        if (values.containsKey("checkins3") == false) {
            values.put("checkins3", 0);
        }
        if (values.containsKey("specialcount3") == false) {
            values.put("specialcount3", 0);
        }
        if (values.containsKey("unique_id") == false) {
            values.put("unique_id", "");
        }
        if (values.containsKey("distance") == false) {
            values.put("distance", 0);
        }
        if (values.containsKey("website") == false) {
            values.put("website", "");
        }
        if (values.containsKey("ratingurl1") == false) {
            values.put("ratingurl1", "");
        }
        if (values.containsKey("ratingurl2") == false) {
            values.put("ratingurl2", "");
        }
        if (values.containsKey("url1") == false) {
            values.put("url1", "");
        }
        if (values.containsKey("url2") == false) {
            values.put("url2", "");
        }
        if (values.containsKey("url3") == false) {
            values.put("url3", "");
        }
        if (values.containsKey("storage_id") == false) {
            values.put("storage_id", "");
        }
        if (values.containsKey("visibility") == false) {
            values.put("visibility", 0);
        }
        if (values.containsKey("place_types") == false) {
            values.put("place_types", "");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = db.insert(SEARCHRESULTS_TABLE_NAME, // The table to insert into.
                null, // A hack, SQLite sets this column value to null
                // if values is empty.
                values // A map of column names, and the values to insert
                // into the columns.
                );

        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {

            // Creates a URI with the search result ID pattern and the new row ID
            // appended to it.
            searchUri = ContentUris.withAppendedId(Places.Place.SEARCH_RESULTS_URI, rowId);

            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(searchUri, null);
        } else {
            // If the insert didn't succeed, then the rowID is <= 0. Throws
            // an exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
        return searchUri;
    }

    // Inserts the search result, or updates the existing one with the same external place id.
    private Uri insertSearchByPlaceId(Uri uri, ContentValues values) {
        Cursor mCursor;
        // tableUri is returned unchanged when the lookup yields no cursor, in which case nothing
        // is inserted or updated.
        Uri tableUri = Places.Place.SEARCH_RESULTS_URI;
        Uri searchUri = tableUri;
        Integer SearchResultDatabaseId = 0;
        // The external reference in extref1 is the key that decides between insert and update.
        String PlaceId = values.getAsString("extref1");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        try {
            // Calls rawQuery directly with SEARCH_PLACE_ID, since query rejects that code and the
            // value must be bound from extref1 rather than taken from a path segment.
            mCursor = rawQuery(uri, db, SEARCH_PLACE_ID, PlaceId, null,
                    null);

            if (mCursor != null) {
                if (mCursor.getCount() == 0) {
                    // No row with this extref1 yet, so a new search result is inserted and its URI
                    // returned.
                    searchUri = insertSearch(tableUri, values);
                } else {
                    // When several rows share the extref1, only the first one returned is updated.
                    mCursor.moveToFirst();
                    SearchResultDatabaseId = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
                    searchUri = ContentUris.withAppendedId(Places.Place.SEARCH_RESULTS_URI, SearchResultDatabaseId);

                    if (SearchResultDatabaseId > 0) {
                        // Only the columns present in values are rewritten; the row's other
                        // columns keep their stored values.
                        update(searchUri, values, null, null);
                    }
                }
                mCursor.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returns the new row's URI, the existing row's URI, or the plain table URI; an
        // IllegalArgumentException from the insert or update is printed and leaves the value
        // reached so far.
        return searchUri;
    }

    /**
     * Merges staged remote data into the real tables in fixed steps: three passes over the lists,
     * removal of list members missing from the staged places, insertion of staged places that
     * belong to no list, then clearing the staging tables. Each step catches its own exceptions,
     * so a failure ends that step but not the later ones. The uri and values arguments are not
     * read; uri is reused as a local.
     */
    private Uri transferFromTempToRealTables(Uri uri, ContentValues values) {

        // Set up select cursor for getting data out of temp tables.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor mListCursor = null;
        ContentValues listValues;
        Cursor mPlaceCursor = null;
        ContentValues placeValues;
        String sListQuery = "";

        String splaceQuery;

        Uri listUri;
        Uri returnUri;
        int i;
        Long listId = null;
        // Pass numbers for the loop below; each pass picks its own list query and its own way of
        // obtaining the local listId.
        int insertPlacesWithinListsAlreadyOnDevice = 1;
        int insertPlacesWithinListsThatDontExistOnDevice = 2;
        int updateListOnDevice = 3;
        int numRows;
        int numPlaceRows;
        Long serverDateUpdated;
        Long localDateUpdated;

        String listUniqueId;
        // Passes run 1, 2, 3. Lists created in pass 2 do not exist yet when pass 1 runs, and pass
        // 3 sees them but leaves them alone, because pass 2 copied their server timestamp and the
        // newer-than check then fails.
        for (i = 1; i <= 3; i++) {
            if (i == insertPlacesWithinListsAlreadyOnDevice) {
                // Pass 1: local lists whose list_storage_id also appears among the staged lists;
                // only their places are merged.
                sListQuery = "select l.list_id, l.list_name, l.list_description, l.display_status, l.list_visibility, l.priority, l.list_storage_id, l.pb_list_URL, l.list_owner_message, l.list_URL, l.list_server_unique_folder, l.list_server_folder, l.list_server_origin_owner, l.list_server_synch_status, l.list_server_origin_url, l.list_server_last_updated"
                        + " from list l"
                        + " where l.list_storage_id in (select t.list_storage_id"
                        + " from temp_list t"
                        + " where t.list_storage_id is not null"
                        + ");";

            } else if (i == insertPlacesWithinListsThatDontExistOnDevice) {
                // Pass 2: staged lists with no local list of the same list_storage_id; each is
                // created locally before its places are merged. Excluding nulls from the subquery
                // matters, since a single NULL there would make NOT IN return no rows.
                sListQuery = "select t.list_name, t.list_description, t.display_status, t.list_visibility, t.priority, t.list_storage_id, t.pb_list_URL, t.list_URL, t.list_owner_message, t.list_server_unique_folder, t.list_server_folder, t.list_server_origin_owner, t.list_server_synch_status, t.list_server_origin_url, t.list_server_last_updated"
                        + " from temp_list t"
                        + " where t.list_storage_id not in (select l.list_storage_id"
                        + " from list l"
                        + " where l.list_storage_id is not null"
                        + ");";

            } else if (i == updateListOnDevice) {
                // Pass 3: every staged list paired with its local counterpart, carrying the local
                // list_server_last_updated as local_last_updated for the newer-than comparison.
                sListQuery = "select l.list_id, t.list_name, t.list_description, t.display_status, t.list_visibility, t.priority, t.list_storage_id, t.pb_list_URL, t.list_URL, t.list_owner_message, t.list_server_unique_folder, t.list_server_folder, t.list_server_origin_owner, t.list_server_synch_status, t.list_server_origin_url, t.list_server_last_updated"
                        + ", l.list_server_last_updated as local_last_updated"
                        + " from temp_list t"
                        + " inner join list l on t.list_storage_id = l.list_storage_id"
                        + ";";
            }

            try {
                // The cursor of the pass before is closed before it is replaced.
                if (mListCursor != null) mListCursor.close();
                // The list cursor is replaced each pass; the previous pass's cursor was closed
                // just above.
                mListCursor = db.rawQuery(sListQuery, null);
                numRows = mListCursor.getCount();
                if (numRows > 0) {
                    mListCursor.moveToFirst();
                    while (mListCursor.isAfterLast() == false) {
                        listUniqueId = mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_storage_id"));
                        if (i == insertPlacesWithinListsAlreadyOnDevice) {
                            listId = mListCursor.getLong(mListCursor.getColumnIndexOrThrow("list_id"));
                        } else if (i == insertPlacesWithinListsThatDontExistOnDevice) {
                            // setListContentValues copies the staged columns but not list_id, so
                            // insertList assigns a new one; the staged list_storage_id is kept,
                            // which lets pass 1 find this list in the next sync.
                            listValues = setListContentValues(mListCursor, listUniqueId);
                            listUri = Places.Place.CONTENT_LIST_URI;
                            returnUri = insertList(listUri, listValues);
                            // insertList returns list/<rowid>, so path segment 1 is the new
                            // list_id; for list/42 listId becomes 42.
                            listId = Long.parseLong(returnUri.getPathSegments().get(1));
                        } else if (i == updateListOnDevice) {
                            listId = mListCursor.getLong(mListCursor.getColumnIndexOrThrow("list_id"));
                            // Both timestamps are parsed from TEXT columns as longs; a null or
                            // empty value, which insertTempList stores when none is given, throws
                            // NumberFormatException, and the catch around the pass prints it,
                            // ending the rest of that pass.
                            serverDateUpdated = Long.parseLong(mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_server_last_updated")));
                            localDateUpdated = Long.parseLong(mListCursor.getString(mListCursor.getColumnIndexOrThrow("local_last_updated")));
                            // Only take the remote list when it is newer than the local one.
                            if (serverDateUpdated != null && localDateUpdated != null) {
                                // Example: server 1700 against local 1600 rewrites the local list
                                // with the staged columns; an equal or older server value leaves
                                // it as it is.
                                if (serverDateUpdated > localDateUpdated) {
                                    listValues = setListContentValues(mListCursor, listUniqueId);
                                    listUri = ContentUris.withAppendedId(Places.Place.CONTENT_LIST_URI, listId);
                                    update(listUri, listValues, null, null);
                                }
                            }
                        }
                        // listId keeps the previous row's or pass's value until reassigned, so the
                        // place merge below is confined to passes 1 and 2 by the pass check rather
                        // than by the null test.
                        if (listId != null) {
                            if (i == insertPlacesWithinListsAlreadyOnDevice || i == insertPlacesWithinListsThatDontExistOnDevice) {
                                // Pick up the local list id from the remote guid, then associate places with that list.
                                String selectListId = listId.toString();
                                // Three values for the three ? below: the list's storage id
                                // selects its staged places, and the local list id, twice, limits
                                // both exclusion subqueries to places already in that list.
                                String[] whereClauseValues = new String[3];
                                whereClauseValues[0] = listUniqueId;
                                whereClauseValues[1] = selectListId;
                                whereClauseValues[2] = selectListId;
                                // A staged place is added unless this list already holds a place
                                // with the same non-empty storage_id or unique_id. Example: a
                                // staged place with storage_id S is skipped when the list already
                                // holds S, but when S sits only in another list it is inserted
                                // again as a new place.
                                splaceQuery = "select p.storage_id, p.name, p.description, p.address, p.phone, p.internationalphone, p.created, p.modified, p.latitude, p.longitude, p.visibility, p.priority, p.classification, p.url1, p.extref1, p.url2, p.url3, p.extref2, p.extref3, p.website, p.list_storage_id, p.source_id, p.ratingurl1, p.ratingurl2, p.specialcount3, p.checkins3, p.status, p.unique_id"
                                        + " from temp_place p"
                                        + " where p.list_storage_id=?"
                                        + " and p.storage_id not in (select p1.storage_id from places p1"
                                        + " inner join list_place lp1 on p1._id=lp1.id"
                                        + " inner join list l1 on l1.list_id=lp1.list_id"
                                        + " where l1.list_id=?"
                                        + " and p1.storage_id is not null"
                                        + " and p1.storage_id <>''"
                                        + ")"
                                        + " and p.unique_id not in (select p2.unique_id from places p2"
                                        + " inner join list_place lp2 on p2._id=lp2.id"
                                        + " inner join list l2 on l2.list_id=lp2.list_id"
                                        + " where l2.list_id=?"
                                        + " and p2.unique_id is not null"
                                        + " and p2.unique_id <>''"
                                        + ")";
                                // A failure while merging one list's places is printed, and the
                                // loop moves on to the next list.
                                try {
                                    // The place cursor of the list before is closed before it is replaced.
                                    if (mPlaceCursor != null) mPlaceCursor.close();
                                    // Closing the previous list's place cursor first keeps at most
                                    // one place cursor open.
                                    mPlaceCursor = db.rawQuery(splaceQuery, whereClauseValues);
                                    numPlaceRows = mPlaceCursor.getCount();
                                    if (numPlaceRows > 0) {
                                        mPlaceCursor.moveToFirst();
                                        while (mPlaceCursor.isAfterLast() == false) {
                                            // Each staged place becomes a new local place through
                                            // insertPlace, keeping its storage_id so a later sync
                                            // recognises it.
                                            placeValues = setPlaceContentValues(mPlaceCursor);
                                            uri = Places.Place.CONTENT_URI;
                                            returnUri = insertPlace(uri, placeValues);
                                            // Path segment 1 of the returned place/<rowid> URI is
                                            // the new place's _id.
                                            Integer placeId = Integer.parseInt(returnUri.getPathSegments().get(1));
                                            if (placeId != null) {
                                                uri = Places.Place.CONTENT_MEMBER_LISTS_URI;
                                                ContentValues listPlaceValues = new ContentValues();
                                                listPlaceValues.put("id", placeId);
                                                listPlaceValues.put("list_id", listId);
                                                // The place's priority doubles as its sort_order
                                                // within the list.
                                                listPlaceValues.put("sort_order", placeValues.getAsInteger("priority"));
                                                insertListPlace(uri, listPlaceValues);
                                            }
                                            mPlaceCursor.moveToNext();
                                        }
                                        mPlaceCursor.deactivate();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        mListCursor.moveToNext();
                    }
                    mListCursor.deactivate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Remove local places from synched lists when they are no longer in the remote data.
        splaceQuery = "select p._id, l.list_id, l.list_storage_id, p.name"
                + " from temp_list tl"
                + " inner join list l on tl.list_storage_id=l.list_storage_id"
                + " inner join list_place lp on lp.list_id=l.list_id"
                + " inner join places p on p._id = lp.id"
                + " where p.storage_id not in (select storage_id from temp_place where storage_id is not null);";
        // Removes members of synced lists that are gone remotely: for each local list that also
        // appears in temp_list, a member whose storage_id matches no staged place is taken out of
        // the list while its place row remains. The test is against all staged places, not only
        // those staged for the same list.
        try {
            if (mPlaceCursor != null) mPlaceCursor.close();
            mPlaceCursor = db.rawQuery(splaceQuery, null);
            numPlaceRows = mPlaceCursor.getCount();
            if (numPlaceRows > 0) {
                Long placeIdToRemove;
                mPlaceCursor.moveToFirst();
                while (mPlaceCursor.isAfterLast() == false) {
                    listId = mPlaceCursor.getLong(mPlaceCursor.getColumnIndexOrThrow("list_id"));
                    placeIdToRemove = mPlaceCursor.getLong(mPlaceCursor.getColumnIndexOrThrow("_id"));
                    // removePlaceFromList deletes only the (place, list) membership row.
                    removePlaceFromList(db, listId.toString(), placeIdToRemove.toString());
                    mPlaceCursor.moveToNext();
                }
                mPlaceCursor.deactivate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Insert remote places without a list that aren't already stored locally
        // (compared by guid, unique id and address).
        splaceQuery = "select p.storage_id, p.name, p.description, p.address, p.phone, p.internationalphone, p.created, p.modified, p.latitude, p.longitude, p.visibility, p.priority, p.classification, p.url1, p.extref1, p.url2, p.url3, p.extref2, p.extref3, p.website, p.list_storage_id, p.source_id, p.ratingurl1, p.ratingurl2, p.specialcount3, p.checkins3, p.status, p.unique_id"
                + " from temp_place p"
                + " where p.list_storage_id=''"
                + " and p.storage_id not in (select p1.storage_id from places p1"
                + " where p1.storage_id is not null"
                + " and p1.storage_id <>''"
                + " and p1._id not in (select id from list_place)"
                + ")"
                + " and p.unique_id not in (select p2.unique_id from places p2"
                + " where p2.unique_id is not null"
                + " and p2.unique_id <>''"
                + " and p2._id not in (select id from list_place)"
                + ")"
                + " and p.address not in (select p3.address from places p3"
                + " where p3.address is not null"
                + " and p3.address <>''"
                + " and p3._id not in (select id from list_place)"
                + ")";
        // Inserts staged places with an empty list_storage_id unless a local place in no list
        // already has the same non-empty storage_id, unique_id or address; places inside lists do
        // not count as matches.
        try {
            if (mPlaceCursor != null) mPlaceCursor.close();
            mPlaceCursor = db.rawQuery(splaceQuery, null);
            numPlaceRows = mPlaceCursor.getCount();
            if (numPlaceRows > 0) {
                mPlaceCursor.moveToFirst();
                while (mPlaceCursor.isAfterLast() == false) {
                    placeValues = setPlaceContentValues(mPlaceCursor);
                    uri = Places.Place.CONTENT_URI;
                    // The new place joins no list, so it appears among the listless places.
                    insertPlace(uri, placeValues);
                    mPlaceCursor.moveToNext();
                }
                mPlaceCursor.deactivate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Delete the temp tables remote dump, whether it completely, partially or not worked.
        delete(Places.Place.CONTENT_REMOTE_DATA_TRANSFER_FROM_TEMP_TO_REAL_URI, null, null);

        // Close the cursors
        try {
            // Either cursor can still be null when no step got far enough to open it; the empty
            // catches absorb that.
            mListCursor.close();
        } catch (Exception e1) {
            // do nothing
        }
        try {
            mPlaceCursor.close();
        } catch (Exception e1) {
            // do nothing
        }

        // Callers of insert receive null for the transfer URI.
        return null;
    }

    /**
     * Builds list values from a row of pass 2 or 3; both queries select every column read here
     * under the same names, and list_id is left out so it is never reused on insert or overwritten
     * on update.
     */
    private ContentValues setListContentValues(Cursor mListCursor, String listUniqueId) {

        ContentValues listValues = new ContentValues();

        // The storage id comes from the caller, which has already read it from the same row.
        listValues.put("list_storage_id", listUniqueId);
        listValues.put("list_server_last_updated", mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_server_last_updated")));
        listValues.put("list_name", mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_name")));
        listValues.put("list_description", mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_description")));
        listValues.put("display_status", mListCursor.getInt(mListCursor.getColumnIndexOrThrow("display_status")));
        listValues.put("list_visibility", mListCursor.getInt(mListCursor.getColumnIndexOrThrow("list_visibility")));
        listValues.put("priority", mListCursor.getInt(mListCursor.getColumnIndexOrThrow("priority")));
        listValues.put("list_owner_message", mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_owner_message")));
        listValues.put("list_URL", mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_URL")));
        listValues.put("pb_list_URL", mListCursor.getString(mListCursor.getColumnIndexOrThrow("pb_list_URL")));
        listValues.put("list_server_unique_folder", mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_server_unique_folder")));
        listValues.put("list_server_folder", mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_server_folder")));
        listValues.put("list_server_origin_owner", mListCursor.getInt(mListCursor.getColumnIndexOrThrow("list_server_origin_owner")));
        listValues.put("list_server_synch_status", mListCursor.getInt(mListCursor.getColumnIndexOrThrow("list_server_synch_status")));
        listValues.put("list_server_origin_url", mListCursor.getString(mListCursor.getColumnIndexOrThrow("list_server_origin_url")));

        return listValues;
    }

    /**
     * Builds place values from a staged place row for insertPlace. Columns not copied here,
     * including classification, created, modified and place_types, receive insertPlace's defaults,
     * so an imported place gets the import time as its created and modified values.
     */
    private ContentValues setPlaceContentValues(Cursor mPlaceCursor) {

        ContentValues placeValues = new ContentValues();
        // Read with getInt to match the INTEGER columns they are stored in.
        int iLatitude = mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("latitude"));
        int iLongitude = mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("longitude"));
        placeValues.put("latitude", iLatitude);
        placeValues.put("longitude", iLongitude);
        placeValues.put("storage_id", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("storage_id")));
        placeValues.put("visibility", mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("visibility")));
        placeValues.put("name", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("name")));
        placeValues.put("description", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("description")));
        placeValues.put("address", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("address")));
        placeValues.put("phone", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("phone")));
        placeValues.put("internationalphone", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("internationalphone")));
        placeValues.put("url1", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("url1")));
        placeValues.put("url2", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("url2")));
        placeValues.put("url3", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("url3")));
        placeValues.put("extref1", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("extref1")));
        placeValues.put("extref2", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("extref2")));
        placeValues.put("extref3", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("extref3")));
        placeValues.put("checkins3", mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("checkins3")));
        placeValues.put("specialcount3", mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("specialcount3")));
        placeValues.put("ratingurl1", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("ratingurl1")));
        placeValues.put("ratingurl2", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("ratingurl2")));
        placeValues.put("website", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("website")));
        placeValues.put("unique_id", mPlaceCursor.getString(mPlaceCursor.getColumnIndexOrThrow("unique_id")));
        placeValues.put("source_id", mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("source_id")));
        placeValues.put("status", mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("status")));
        // The caller also uses priority as the place's sort_order in its list.
        placeValues.put("priority", mPlaceCursor.getInt(mPlaceCursor.getColumnIndexOrThrow("priority")));

        return placeValues;
    }

    /**
     *
     * Deletes records at the given URI
     *
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Every branch ends by notifying observers of the request URI; some branches also notify
        // the places URI because the PLACE query reads lists and memberships.
        int count;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String PlaceId;
        String ListId;
        Uri uriForContentProviderChange;

        switch (sUriMatcher.match(uri)) {
        // Delete places
        case PLACE:
            // Only the places table is touched here; list_place rows are not removed.
            count = db.delete(PLACES_TABLE_NAME, where, whereArgs);
            break;

        // Remove place from all lists and delete it
        case PLACE_ID:
            PlaceId = uri.getPathSegments().get(1);
            // Membership rows go first, then the place, inside one transaction, see
            // deleteListPlace.
            count = deleteListPlace(db, PlaceId, true);
            break;

        // Remove a list, optionally with its places
        case LIST_ID:
            ListId = uri.getPathSegments().get(1);
            // whereArgs[0] equal to "yes" in any case also deletes the list's places; a null
            // whereArgs keeps them.
            String deletePlacesWithinList = "";
            if (whereArgs != null) {
                deletePlacesWithinList = whereArgs[0];
            }
            count = removeAllPlacesFromList(db, ListId, deletePlacesWithinList);
            // Notified because the PLACE query shows list header rows and the members of displayed
            // lists.
            uriForContentProviderChange = Places.Place.CONTENT_URI;
            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(uriForContentProviderChange, null);
            break;

        // Remove a place from this list
        case PLACES_FOR_LIST_ID:
            ListId = uri.getPathSegments().get(1);
            // The place id comes from whereArgs[0]; the where string is not used, so whereArgs
            // must be supplied.
            PlaceId = whereArgs[0];
            count = removePlaceFromList(db, ListId, PlaceId);
            break;

        // Remove a place from all of its lists
        case LISTS_FOR_PLACE_ID:
            PlaceId = uri.getPathSegments().get(1);
            // Same helper with false: the place's memberships in every list are deleted and the
            // place stays, ending up among the listless places.
            count = deleteListPlace(db, PlaceId, false);
            uriForContentProviderChange = Places.Place.CONTENT_URI;
            // Notifies observers registered against this provider that
            // the data changed.
            getContext().getContentResolver().notifyChange(uriForContentProviderChange, null);
            break;

        // Delete records from search results
        case SEARCH:
            count = db.delete(SEARCHRESULTS_TABLE_NAME, where, whereArgs);
            break;

        // Delete an individual record from search results
        case SEARCH_RECORD:
            PlaceId = uri.getPathSegments().get(1);
            // A caller's where clause is ANDed to the id test, so it can only narrow this
            // single-record delete.
            count = db.delete(SEARCHRESULTS_TABLE_NAME, "_id=" + PlaceId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

        // Clears the temp list and temp place tables.
        case REMOTE_TRANSER_FROM_TEMP_TABLES:
            // Both staging tables are emptied with the same where; count reports only the
            // temp_place rows removed.
            db.delete(TEMP_LIST_TABLE_NAME, where, whereArgs);
            count = db.delete(TEMP_PLACE_TABLE_NAME, where, whereArgs);
            break;
        // This table holds the server time stamps of the lists.
        case REMOTE_SUMMARY_TRANSER_TO_TEMP_TABLES:
            // Cleared by its own URI, since the transfer step's delete empties only temp_list and
            // temp_place.
            count = db.delete(TEMP_LIST_GUID_STORAGE_TABLE_NAME, where, whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies observers registered against this provider that the data
        // changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     *
     * Updates a record in the database. The column names specified by the keys
     * of the values map are updated with new data specified by the values in
     * the map.
     *
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        Uri uriForContentProviderChange;
        String PlaceId;
        String ListId;
        int count = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
        // Update one place
        case PLACE_ID:
            PlaceId = uri.getPathSegments().get(1);
            // Id-based branches combine the path id with any caller where clause using AND.
            count = db.update(PLACES_TABLE_NAME, values, "_id=" + PlaceId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

        // Update places
        case PLACE:
            count = db.update(PLACES_TABLE_NAME, values, where, whereArgs);
            break;

        // Update one list
        case LIST_ID:
            ListId = uri.getPathSegments().get(1);
            count = db.update(LIST_TABLE_NAME, values, "list_id=" + ListId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            // List changes also notify the places URI because the PLACE query shows list names,
            // priorities and display status.
            uriForContentProviderChange = Places.Place.CONTENT_URI;
            getContext().getContentResolver().notifyChange(uriForContentProviderChange, null);
            break;

        // Update search results
        case SEARCH:
            count = db.update(SEARCHRESULTS_TABLE_NAME, values, where, whereArgs);
            break;

        // Update one place in search results.
        case SEARCH_RECORD:
            PlaceId = uri.getPathSegments().get(1);
            count = db.update(SEARCHRESULTS_TABLE_NAME, values, "_id=" + PlaceId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

        case SEARCH_RESULT_UPDATED_INFO:
            PlaceId = uri.getPathSegments().get(1);
            // Marks the search result with status 1; the path id selects it.
            count = updateSearchResultPlace(db, PlaceId);
            break;

        case LIST_DISPLAY_STATUS:
            ListId = uri.getPathSegments().get(1);
            // values must contain display_status and listType; see updateListDisplay.
            count = updateListDisplay(db, ListId, values);
            break;

        case PLACE_ID_GUID:
            PlaceId = uri.getPathSegments().get(1);
            // The guid and pin branches do not assign count, so update returns 0 for them even
            // when a row changed.
            updatePlaceGuid(db, PlaceId, values);
            break;

        case LIST_ID_GUID:
            ListId = uri.getPathSegments().get(1);
            updateListGuid(db, ListId, values);
            break;

        case MAP_PIN_SHOW:
            PlaceId = uri.getPathSegments().get(1);
            // map_show 0 shows the pin; MAPLIST selects places with map_show 0 or null.
            updateMapPlacePin(db, PlaceId, 0);
            break;

        case MAP_PIN_HIDE:
            PlaceId = uri.getPathSegments().get(1);
            updateMapPlacePin(db, PlaceId, 1);
            break;

        case MAP_PINS_SHOW:
            ListId = uri.getPathSegments().get(1);
            // Applies to every place in the list, including places that are in other lists as
            // well.
            updateMapListPins(db, ListId, 0);
            break;

        case MAP_PINS_HIDE:
            ListId = uri.getPathSegments().get(1);
            updateMapListPins(db, ListId, 1);
            break;

        case PLACES_FOR_LIST_ID:
            ListId = uri.getPathSegments().get(1);
            // count is the number of matching list_place rows after the update, so 0 means the
            // place is not in this list and only the request URI is notified.
            count = updateSortOrderForPlace(db, ListId, values);
            if (count > 0) {
                uriForContentProviderChange = Places.Place.CONTENT_PLACES_FOR_LIST_EDIT_URI;
                // Notifies observers registered against this provider that
                // the data changed.
                getContext().getContentResolver().notifyChange(uriForContentProviderChange, null);
            }
            break;

        case UPDATE_PLACE_DATA_FOR_DISTANCE:
            updateDummyPlaceData(db);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Final notification for the request URI, in addition to any branch-specific ones.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    // Touches every place so that observers of the places uri get notified.
    private void updateDummyPlaceData(SQLiteDatabase db) {
        String sQuery;

        // Assigning distance to itself leaves every value unchanged; update then reports a count
        // of 0 for this URI.
        sQuery = "update places set distance = distance";
        db.execSQL(sQuery);
        Uri placeUri = Places.Place.CONTENT_URI;
        getContext().getContentResolver().notifyChange(placeUri, null);
    }

    /**
     * Sets map_show on one place, called with 0 to show and 1 to hide, then notifies the places
     * URI.
     */
    private void updateMapPlacePin(SQLiteDatabase db, String placeId, int showOnMapValue) {
        String sQuery;

        sQuery = "update places set map_show = " + showOnMapValue + " where _id = " + placeId + ";";
        db.execSQL(sQuery);
        Uri placeUri = Places.Place.CONTENT_URI;
        getContext().getContentResolver().notifyChange(placeUri, null);
    }

    private void updateMapListPins(SQLiteDatabase db, String listId, int showOnMapValue) {
        String sQuery;

        // The subquery reads only memberships of this list, so places in no list are never
        // touched.
        sQuery = "update places set map_show = " + showOnMapValue + " where _id in (select id from list_place where list_id = " + listId + ");";
        db.execSQL(sQuery);
        Uri placeUri = Places.Place.CONTENT_URI;
        getContext().getContentResolver().notifyChange(placeUri, null);
    }

    /**
     * Overwrites a place's storage_id with the storage_id in values, bound as a parameter; a
     * missing key binds null. The numeric place id from the path is concatenated.
     */
    private void updatePlaceGuid(SQLiteDatabase db, String placeId, ContentValues values) {
        String storageId = values.getAsString("storage_id");
        String sQuery;

        sQuery = "update places set storage_id = ? where _id = " + placeId + ";";
        db.execSQL(sQuery, new Object[] { storageId });
    }

    /**
     * Same as updatePlaceGuid for a list's list_storage_id; neither notifies beyond update's
     * notification of the request URI.
     */
    private void updateListGuid(SQLiteDatabase db, String listId, ContentValues values) {
        String storageId = values.getAsString("list_storage_id");
        String sQuery;

        sQuery = "update list set list_storage_id = ? where list_id = " + listId + ";";
        db.execSQL(sQuery, new Object[] { storageId });
    }

    // Toggles the display status of a list, or of a search source.
    private int updateListDisplay(SQLiteDatabase db, String listId, ContentValues values) {
        // values carries the status as currently shown, and the method writes its opposite. Lists
        // and search sources share this path because both tables have a display_status column.
        int numberOfrecordsUpdated = 0;

        Integer currentDisplayStatus = values.getAsInteger("display_status");
        // Unboxed straight to int, so values must contain listType.
        int listType = values.getAsInteger("listType");
        Integer newDisplayStatus;
        String sQuery;

        // 0 becomes 1 and any other value becomes 0; for example a list shown with status 1 is
        // hidden by writing 0.
        if (currentDisplayStatus == 0) {
            newDisplayStatus = 1;
        } else {
            newDisplayStatus = 0;
        }
        if (newDisplayStatus != null) {
            // listType picks the table: the matching type updates list by list_id, any other type
            // updates search_source by _id, which the SEARCH query reads through display_status>0.
            if (listType == Intent_List.PLACE_TYPE_MY_PLACE) {
                // Updating LIST
                sQuery = "update list"
                        + " set display_status"
                        + " = " + newDisplayStatus.toString()
                        + " where list_id = " + listId
                        + ";";
            } else {
                // Updating SEARCH SOURCE LIST
                sQuery = "update search_source"
                        + " set display_status"
                        + " = " + newDisplayStatus.toString()
                        + " where _id = " + listId
                        + ";";
            }
            db.execSQL(sQuery);
            numberOfrecordsUpdated = 1;
        }
        return numberOfrecordsUpdated;
    }

    /**
     * Sets the sort_order of one place in one list, then counts the matching membership rows to
     * report how many exist.
     */
    private int updateSortOrderForPlace(SQLiteDatabase db, String ListId, ContentValues values) {
        Integer placeId = values.getAsInteger("id");
        Integer sort_order = values.getAsInteger("sort_order");
        String sQuery;

        // values needs id and sort_order; a missing sort_order throws on toString.
        sQuery = "update list_place set sort_order = " + sort_order.toString() + " where list_id = " + ListId + " and id = " + placeId + ";";
        db.execSQL(sQuery);

        int numberOfrecordsUpdated;
        // Counting after the update gives 0 when the pair is absent and 2 when it was stored
        // twice.
        sQuery = "select list_id from list_place where list_id = " + ListId + " and id = " + placeId + ";";
        Cursor mCursor = db.rawQuery(sQuery, null);
        numberOfrecordsUpdated = mCursor.getCount();
        mCursor.close();
        return numberOfrecordsUpdated;
    }

    /**
     * Sets status 1 on one search result and reports 1 without reading the row back.
     */
    private int updateSearchResultPlace(SQLiteDatabase db, String PlaceId) {
        int numberOfrecordsUpdated = 1;
        String sQuery;

        sQuery = "update search_results set status = 1 where _id = " + PlaceId + ";";
        db.execSQL(sQuery);

        sQuery = "select _id, status from search_results where _id = " + PlaceId + ";";
        return numberOfrecordsUpdated;
    }

    /**
     * Removes all memberships of a place and, when alsoDeletePlace is true, the place as well,
     * inside one SQL transaction begun with execSQL. Returns 1 whatever was deleted.
     */
    private int deleteListPlace(SQLiteDatabase db, String PlaceId, boolean alsoDeletePlace) {
        int numberOfrecordsDeleted = 1;
        db.execSQL("BEGIN TRANSACTION;");
        String sQuery;

        // Deletes the place's rows from every list it belongs to.
        sQuery = "delete from list_place where id = " + PlaceId + ";";
        db.execSQL(sQuery);
        if (alsoDeletePlace) {
            // Delete place after (and only after) we've deleted it from list place.
            sQuery = "delete from places where _id = " + PlaceId + ";";
            db.execSQL(sQuery);
        }
        db.execSQL("COMMIT;");

        if (alsoDeletePlace) {
            sQuery = "select p._id as _id, lp.list_id as list_id from places p left join list_place lp on p._id = lp.id where p._id="
                    + PlaceId + ";";
        } else {
            sQuery = "select lp.list_id as list_id from list_place lp where lp.id=" + PlaceId + ";";
        }
        return numberOfrecordsDeleted;
    }

    /**
     * Deletes one membership row; the place id is bound and the list id concatenated. Returns 1
     * whatever matched.
     */
    private int removePlaceFromList(SQLiteDatabase db, String ListId, String PlaceId) {
        int numberOfrecordsDeleted = 1;
        String sQuery;

        sQuery = "delete from list_place where id = ? and list_id = " + ListId + ";";
        db.execSQL(sQuery, new Object[] { PlaceId });
        return numberOfrecordsDeleted;
    }

    // Manages its own transaction, so it should not be called within another one.
    private int removeAllPlacesFromList(SQLiteDatabase db, String ListId, String deletePlacesWithinList) {
        // Deletes a list and its memberships in one transaction; with "yes" it first deletes the
        // list's places too. Example: place 9 in lists 5 and 6; removing list 5 with "yes" deletes
        // place 9 and both its memberships, otherwise only the (9, 5) row and list 5 go.
        int numberOfrecordsDeleted = 1;
        String sQuery;
        db.execSQL("BEGIN TRANSACTION;");
        if (deletePlacesWithinList != null && deletePlacesWithinList.equalsIgnoreCase("yes")) {
            // Delete the places within this list from the places table.
            sQuery = "delete from places where _id in (select id from list_place where list_id = " + ListId + ");";
            db.execSQL(sQuery);
            // Their memberships in every list go with them.
            sQuery = "delete from list_place where id in (select id from list_place where list_id = " + ListId + ");";
            db.execSQL(sQuery);
        } else {
            // Only this list's memberships go; its places stay in their other lists.
            db.execSQL("delete from list_place where list_id = ?;", new Object[] { ListId });
        }

        // Delete the list itself.
        sQuery = "delete from list where list_id = " + ListId + ";";
        // The list row goes last, after its memberships, in both branches.
        db.execSQL(sQuery);
        db.execSQL("COMMIT;");

        return numberOfrecordsDeleted;
    }

}
