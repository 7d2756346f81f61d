package io.fenvovan.n.espanhol.audiobook;

import android.app.Application;
import android.database.Cursor;

/**
 * Holds the one DataBaseHelper of the app, over the database bundled in the assets, for the
 * plugins.
 */
public class MyApplication extends Application {
    public static final String NOME_BANCO = "biblia.db";

    private static MyApplication instance;

    private DataBaseHelper dbHelper;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new DataBaseHelper(this, NOME_BANCO);
    }

    public DataBaseHelper getDbHelper() {
        return dbHelper;
    }

    public void fecharCursor(Cursor cursor) {
        cursor.close();
    }
}
