/*
 * Reads every row of the livro table from the application's SQLite helper, ordered by numero, and
 * answers a Capacitor call with them as an array of objects under "dados". The cursor is opened
 * before the try and is handed to the application's fecharCursor in finally, whether the read
 * succeeds or fails.
 */
package io.fenvovan.n.espanhol.audiobook.plugins;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import io.fenvovan.n.espanhol.audiobook.MyApplication;

@NativePlugin
public class LivroNativePlugin extends Plugin {
    /**
     * The application singleton is fetched once when the plugin is built, and it supplies both the
     * database helper and the cursor closing used by each call.
     */
    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void getLivros(PluginCall call) {
        SQLiteDatabase db = app.getDbHelper().getReadableDatabase();
        String SQL = "select * from livro order by numero asc";
        Cursor cursor = db.rawQuery(SQL, null);

        JSArray livros = new JSArray();

        try {
            // An empty table is answered with an empty dados; a thrown read leaves the call neither
            // resolved nor rejected, and only logs.
            if (cursor.moveToFirst()) {
                do {
                    JSObject o = new JSObject();
                    // Columns are looked up by name on every row; a missing column gives index -1,
                    // which makes the getter fail and sends control to the catch.
                    o.put("codigo", cursor.getInt(cursor.getColumnIndex("codigo")));
                    o.put("numero", cursor.getInt(cursor.getColumnIndex("numero")));
                    o.put("titulo", cursor.getString(cursor.getColumnIndex("titulo")));

                    livros.put(o);
                } while (cursor.moveToNext());
            }

            JSObject json = new JSObject();
            json.put("dados", livros);
            call.success(json);
        } catch (Exception e) {
            Log.e("erro", e.toString());
        } finally {
            // Closing cursor
            app.fecharCursor(cursor);
        }
    }
}
