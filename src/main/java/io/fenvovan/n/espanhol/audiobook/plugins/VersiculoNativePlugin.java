/*
 * Answers two Capacitor calls from the application's SQLite database. getVersiculos reads a
 * chapter's headings by position, then reads its non-empty verses joined with their chapter and
 * book. It can bold a search term in each verse, and it returns the verses, the headings and the
 * chapter data in one object. detalharVersiculo looks up a single verse by code and returns only
 * its annotation. Both methods build their SQL by concatenating the code taken from the call, and
 * they close their cursors through the application.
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

import io.fenvovan.n.espanhol.audiobook.DataBaseHelper;
import io.fenvovan.n.espanhol.audiobook.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NativePlugin
public class VersiculoNativePlugin extends Plugin {
    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void getVersiculos(PluginCall call) {
        DataBaseHelper dbHelper = app.getDbHelper();

        // If the call lacks codigoCapitulo, the SQL gets the text "= null", which matches no row
        // in SQLite, so both lists come back empty.
        Integer codigoCapitulo = call.getInt("codigoCapitulo");
        String textoBusca = call.getString("textoBusca");

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        JSArray titulos = new JSArray();

        String SQLTitulos = "select * from titulo where codigo_capitulo = " + codigoCapitulo + " order by posicao";
        Cursor cursorTitulos = db.rawQuery(SQLTitulos, null);

        // A failure while reading the headings is only logged; the method goes on with whatever
        // headings were collected before the error.
        try {
            if (cursorTitulos.moveToFirst()) {
                do {
                    JSObject o = new JSObject();

                    o.put("posicao", cursorTitulos.getInt(cursorTitulos.getColumnIndex("posicao")));
                    o.put("texto", cursorTitulos.getString(cursorTitulos.getColumnIndex("texto")));

                    titulos.put(o);
                } while (cursorTitulos.moveToNext());
            }
        } catch (Exception e) {
            Log.e("erro", e.toString());
        }

        String SQL = "select v.*, c.numero as numeroCapitulo, l.titulo as tituloLivro, l.codigo as codigoLivro, l.sigla as siglaLivro from versiculo v inner join capitulo c on (v.codigo_capitulo=c.codigo) inner join livro l on (c.codigo_livro=l.codigo)";
        // SQLite treats a NULL texto as failing != '' as well, so verses with NULL text are also
        // left out.
        SQL += " where codigo_capitulo = " + codigoCapitulo + " and v.texto != ''";
        SQL += " order by v.ordem asc";

        Cursor cursor = db.rawQuery(SQL, null);

        JSArray versiculos = new JSArray();
        JSObject info = new JSObject();

        try {
            // With no matching verses, the call is answered with empty dados and no chapter data.
            if (cursor.moveToFirst()) {
                String numeroCapitulo = null;
                String tituloLivro = null;
                String codigoLivro = null;
                String siglaLivro = null;

                do {
                    JSObject o = new JSObject();
                    o.put("codigo", cursor.getInt(cursor.getColumnIndex("codigo")));
                    o.put("numero", cursor.getString(cursor.getColumnIndex("numero")));
                    String textoVersiculo = cursor.getString(cursor.getColumnIndex("texto"));

                    // A null or empty textoBusca leaves the text untouched. Pattern.quote makes
                    // the term literal, so "a.b" matches only those three characters and not
                    // "axb". The pattern is compiled again for every row.
                    if (textoBusca != null && !textoBusca.isEmpty()) {
                        Pattern pattern = Pattern.compile(Pattern.quote(textoBusca), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(textoVersiculo);
                        if (matcher.find()) {
                            // Every match is wrapped in its own casing: searching "dios" in
                            // "Dios y dios" bolds both.
                            textoVersiculo = matcher.replaceAll("<b>$0</b>");
                        }
                    }

                    o.put("texto", textoVersiculo);

                    o.put("anotacao", cursor.getString(cursor.getColumnIndex("anotacao")));
                    // Only a stored 1 becomes true; 0 or any other value gives false.
                    o.put("destaque", cursor.getInt(cursor.getColumnIndex("destaque")) == 1);
                    o.put("favorito", cursor.getInt(cursor.getColumnIndex("favorito")) == 1);
                    o.put("codigo_capitulo", cursor.getInt(cursor.getColumnIndex("codigo_capitulo")));

                    // The chapter and book values repeat on every row of the chapter; each is
                    // taken from the first row where it is not null, and the lookup is skipped
                    // after that.
                    if (numeroCapitulo == null) numeroCapitulo = cursor.getString(cursor.getColumnIndex("numeroCapitulo"));
                    if (tituloLivro == null) tituloLivro = cursor.getString(cursor.getColumnIndex("tituloLivro"));
                    if (codigoLivro == null) codigoLivro = cursor.getString(cursor.getColumnIndex("codigoLivro"));
                    if (siglaLivro == null) siglaLivro = cursor.getString(cursor.getColumnIndex("siglaLivro"));

                    versiculos.put(o);
                } while (cursor.moveToNext());

                // MontaInfoCapitulo
                info.put("codigoLivro", codigoLivro);
                info.put("siglaLivro", siglaLivro);
                info.put("numeroCapitulo", numeroCapitulo);
                // The title joins the book title and the chapter number with a space: book "T" and
                // chapter "3" give "T 3".
                info.put("titulo", tituloLivro + " " + numeroCapitulo);
            }

            // dados and titulos are set even when no verse matched, so a successful answer always
            // carries both arrays.
            info.put("dados", versiculos);
            info.put("titulos", titulos);

            call.success(info);
        } catch (Exception e) {
            // An error in the verse loop leaves the call unanswered; it is only logged.
            Log.e("erro", e.toString());
        } finally {
            // Closing cursor
            app.fecharCursor(cursor);
            // The headings cursor is closed here too, because its own try had no finally.
            app.fecharCursor(cursorTitulos);
        }
    }

    @PluginMethod
    public void detalharVersiculo(PluginCall call) {
        DataBaseHelper dbHelper = app.getDbHelper();

        Integer codigoVersiculo = call.getInt("codigoVersiculo");

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String SQL = "select v.*, c.numero as numeroCapitulo, l.titulo as tituloLivro, l.codigo as codigoLivro, l.sigla as siglaLivro from versiculo v inner join capitulo c on (v.codigo_capitulo=c.codigo) inner join livro l on (c.codigo_livro=l.codigo)";
        // A missing codigoVersiculo becomes "= null", which matches nothing, so an empty object is
        // returned.
        SQL += " where v.codigo = " + codigoVersiculo;

        Cursor cursor = db.rawQuery(SQL, null);

        JSObject o = new JSObject();

        try {
            // Each row overwrites anotacao, so if several rows came back, the last row's
            // annotation would remain.
            if (cursor.moveToFirst()) {
                do {
                    o.put("anotacao", cursor.getString(cursor.getColumnIndex("anotacao")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("erro", e.toString());
        } finally {
            // Closing cursor
            app.fecharCursor(cursor);
        }

        // Success is sent after the finally, unlike in getVersiculos, so the caller gets an object
        // even after a logged read error; that object may be empty or partly filled.
        call.success(o);
    }
}
