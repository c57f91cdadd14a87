/*
 * Stores each account's user name and password in one SQLite table keyed by user name, through one
 * helper per application context. update inserts or replaces a row by name, and getAllSessions
 * reads every row back as a Session, highest rowid first. Both methods are synchronized on the
 * helper instance.
 */
package cn.mj.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.mj.sdk.entry.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地账号库: 保存登录过的账号 (用户名, 密码), 供自动登录使用
 */
public class UserDataBase extends SQLiteOpenHelper {

    private static final String DB_NAME = "qianxi_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "sessions";
    private static final String COLUMN_USER_NAME = "user_name";
    private static final String COLUMN_PASSWORD = "password";

    /**
     * Shared helper; getInstance replaces it when called with a different application context.
     */
    private static UserDataBase instance;
    private final Context mContext;

    private UserDataBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public static synchronized UserDataBase getInstance(Context context) {
        // The application context is preferred so the helper does not keep an activity alive; the
        // passed context is used only when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.mContext != appContext) {
            instance = new UserDataBase(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_USER_NAME + " TEXT PRIMARY KEY, " + COLUMN_PASSWORD + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so every saved account is lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 所有账号, 最近使用的在前
     */
    public synchronized Session[] getAllSessions() {
        List<Session> sessions = new ArrayList<Session>();
        // rowid DESC puts the row written last first. A replaced row gets a new rowid, which is
        // what moves it to the front.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_USER_NAME, COLUMN_PASSWORD},
                null, null, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                Session session = new Session();
                session.userName = cursor.getString(0);
                session.password = cursor.getString(1);
                sessions.add(session);
            }
        } finally {
            cursor.close();
        }
        return sessions.toArray(new Session[sessions.size()]);
    }

    /**
     * 按用户名插入或替换, 替换后该账号成为最近使用的账号
     */
    public synchronized void update(Session session) {
        // Null or empty names are skipped, so update never writes a row with an empty key.
        if (TextUtils.isEmpty(session.userName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_NAME, session.userName);
        values.put(COLUMN_PASSWORD, session.password);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
