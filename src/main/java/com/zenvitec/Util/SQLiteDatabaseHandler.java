package com.zenvitec.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvitec.Bean.AgendaData.Agenda;

import java.util.ArrayList;

/**
 * The local store: server replies cached for offline use (event data, listings, adverts), and the
 * agendas of each event with their welcome text, which an earlier sync puts here.
 */
public class SQLiteDatabaseHandler extends SQLiteOpenHelper {
    private static final String HOME = "home_event", LISTING = "listing", ADVERTS = "adverts";
    private static final String AGENDA = "agenda", WELCOME = "agenda_welcome";

    public SQLiteDatabaseHandler(Context context) {
        super(context, "zenvitec.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + HOME + " (event_key TEXT, home_EventDatas TEXT)");
        db.execSQL("CREATE TABLE " + LISTING + " (event_id TEXT, user_type TEXT, listing_key TEXT, ListingData TEXT)");
        db.execSQL("CREATE TABLE " + ADVERTS + " (event_id TEXT, menu_id TEXT, adverties_Data TEXT)");
        db.execSQL("CREATE TABLE " + AGENDA + " (agenda_id TEXT, event_id TEXT, event_type TEXT, agenda_date TEXT,"
                + " start_time TEXT, end_time TEXT, agenda_name TEXT, location TEXT, sort_order TEXT,"
                + " user_id TEXT, is_saved TEXT DEFAULT '0')");
        db.execSQL("CREATE TABLE " + WELCOME + " (event_id TEXT, event_type TEXT, welcome_text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private boolean exists(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args) > 0;
    }

    private static ContentValues values(String... namesAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < namesAndValues.length; i += 2)
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        return values;
    }

    // ── Cached event data, keyed as the caller keys it ──

    public Cursor getHomeEventData(String key) {
        return getReadableDatabase().rawQuery("SELECT home_EventDatas FROM " + HOME + " WHERE event_key=?", new String[]{key});
    }

    public boolean hasHomeEventData(String key) {
        return exists(HOME, "event_key=?", key);
    }

    public void insertHomeEventData(String key, String data) {
        getWritableDatabase().insert(HOME, null, values("event_key", key, "home_EventDatas", data));
    }

    public void updateHomeEventData(String key, String data) {
        getWritableDatabase().update(HOME, values("home_EventDatas", data), "event_key=?", new String[]{key});
    }

    // ── Cached listings ──

    public Cursor getListingData(String eventId, String userType, String key) {
        return getReadableDatabase().rawQuery("SELECT ListingData FROM " + LISTING + " WHERE event_id=? AND user_type=? AND listing_key=?",
                new String[]{eventId, userType, key});
    }

    public boolean isListingDataExists(String eventId, String userType, String key) {
        return exists(LISTING, "event_id=? AND user_type=? AND listing_key=?", eventId, userType, key);
    }

    public void deleteListingData(String eventId, String key, String userType) {
        getWritableDatabase().delete(LISTING, "event_id=? AND user_type=? AND listing_key=?", new String[]{eventId, userType, key});
    }

    public void insertListingData(String eventId, String userType, String data, String key) {
        getWritableDatabase().insert(LISTING, null, values("event_id", eventId, "user_type", userType, "listing_key", key, "ListingData", data));
    }

    // ── Cached adverts ──

    public Cursor getAdvertisementCursor(String eventId, String menuId) {
        return getReadableDatabase().rawQuery("SELECT adverties_Data FROM " + ADVERTS + " WHERE event_id=? AND menu_id=?", new String[]{eventId, menuId});
    }

    public boolean hasAdvertisementData(String eventId, String menuId) {
        return exists(ADVERTS, "event_id=? AND menu_id=?", eventId, menuId);
    }

    public void deleteAdvertisementData(String eventId, String menuId) {
        getWritableDatabase().delete(ADVERTS, "event_id=? AND menu_id=?", new String[]{eventId, menuId});
    }

    public void insertAdvertisementData(String eventId, String menuId, String data) {
        getWritableDatabase().insert(ADVERTS, null, values("event_id", eventId, "menu_id", menuId, "adverties_Data", data));
    }

    // ── Agendas ──

    public String getAgendaWelcomeText(String eventId, String eventType) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT welcome_text FROM " + WELCOME + " WHERE event_id=? AND event_type=?",
                new String[]{eventId, eventType});
        String text = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return text == null ? "" : text;
    }

    /** The event's agenda dates, earliest first. */
    public ArrayList<String> getAgendaDates(String eventId, String eventType) {
        ArrayList<String> dates = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT agenda_date FROM " + AGENDA
                + " WHERE event_id=? AND event_type=? ORDER BY agenda_date", new String[]{eventId, eventType});
        while (cursor.moveToNext())
            dates.add(cursor.getString(0));
        cursor.close();
        return dates;
    }

    public ArrayList<Agenda> getAgendaByTime(String eventId, String date, String eventType) {
        return getAgendas(eventId, date, eventType, "start_time");
    }

    /** In stored order; the caller sorts them by their sort order. */
    public ArrayList<Agenda> getAgendaByOrder(String eventId, String date, String eventType) {
        return getAgendas(eventId, date, eventType, "rowid");
    }

    private ArrayList<Agenda> getAgendas(String eventId, String date, String eventType, String orderBy) {
        ArrayList<Agenda> agendas = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT agenda_name, start_time, end_time, location, sort_order, is_saved FROM " + AGENDA + " WHERE event_id=? AND agenda_date=? AND event_type=? ORDER BY " + orderBy,
                new String[]{eventId, date, eventType});
        while (cursor.moveToNext())
            agendas.add(new Agenda(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5)));
        cursor.close();
        return agendas;
    }

    public void updateAgendaUserId(String eventId, String userId) {
        getWritableDatabase().update(AGENDA, values("user_id", userId), "event_id=?", new String[]{eventId});
    }

    /** Marks exactly the given agendas of the event as saved by the user. */
    public void updateSavedAgendas(String eventId, String userId, ArrayList<String> savedIds) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            clearSavedAgendas(eventId, userId);
            for (String id : savedIds)
                db.update(AGENDA, values("is_saved", "1"), "event_id=? AND user_id=? AND agenda_id=?", new String[]{eventId, userId, id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearSavedAgendas(String eventId, String userId) {
        getWritableDatabase().update(AGENDA, values("is_saved", "0"), "event_id=? AND user_id=?", new String[]{eventId, userId});
    }
}
