/*
 * Serves the web layer a paged list of songs from the musica table and the full record of one
 * song. listar reads up to 100 songs per page in numero order, starting at the row given by
 * offset; detalharMusica reads every column of the song whose codigo matches. Both build a
 * JSObject per cursor row and close the cursor through fecharCursor.
 */
package io.fenvovan.n.espanhol.audiobook.plugins;

import android.database.Cursor;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import io.fenvovan.n.espanhol.audiobook.DataBaseHelper;
import io.fenvovan.n.espanhol.audiobook.MyApplication;

@NativePlugin
public class HarpaNativePlugin extends Plugin {

    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void listar(PluginCall call) {
        Integer offset = call.getInt("offset");


        JSArray ret = new JSArray();

        DataBaseHelper dbHelper = this.app.getDbHelper();
        // Pages hold 100 rows: offset 0 returns the first hundred songs by number, offset 100 the
        // next hundred, so the caller advances offset by 100 per page.
        String sql = "select codigo, numero, titulo from musica order by numero asc limit 100 offset " + offset;
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
        try {
            // A page past the end has no rows and is answered with an empty dados; a caught
            // exception, such as a missing offset, rejects the call.
            if (c.moveToFirst()) {
                do {
                    //preparar o array de dados
                    JSObject dados = new JSObject();
                    dados.put("codigo", c.getInt(c.getColumnIndex("codigo")));
                    dados.put("numero", c.getInt(c.getColumnIndex("numero")));
                    dados.put("titulo", c.getString(c.getColumnIndex("titulo")));
                    ret.put(dados);
                } while (c.moveToNext());
            }


            JSObject dados = new JSObject();
            dados.put("dados", ret);
            call.success(dados);
        } catch (Exception ex) {
            Log.e("erro", ex.toString());
            // The exception text becomes the rejection message, so the caller sees the cause.
            call.reject(ex.toString());
        } finally {
            app.fecharCursor(c);
        }
    }

    @PluginMethod
    public void detalharMusica(PluginCall call) {
        Integer codigoMusica = call.getInt("codigoMusica");
        JSArray ret = new JSArray();

        // codigoMusica is concatenated into the SQL; every row that matches is added to the array,
        // and each also carries texto and url, which listar omits.
        String sql = "select * from musica where codigo = " + codigoMusica;
        Cursor c = app.getDbHelper().getReadableDatabase().rawQuery(sql, null);
        try {
            // The reply is sent only inside this branch, so an unknown codigo gets neither success
            // nor reject, and neither does a caught exception, which is only logged.
            if (c.moveToFirst()) {
                do {
                    //preparar o array de dados
                    JSObject dados = new JSObject();
                    dados.put("codigo", c.getInt(c.getColumnIndex("codigo")));
                    dados.put("numero", c.getInt(c.getColumnIndex("numero")));
                    dados.put("titulo", c.getString(c.getColumnIndex("titulo")));
                    dados.put("texto", c.getString(c.getColumnIndex("texto")));
                    dados.put("url", c.getString(c.getColumnIndex("url")));
                    ret.put(dados);
                } while (c.moveToNext());


                JSObject dados = new JSObject();
                dados.put("dados", ret);
                call.success(dados);
            }
        } catch (Exception ex) {
            Log.e("erro", ex.toString());
        } finally {
            app.fecharCursor(c);
        }
    }

}
