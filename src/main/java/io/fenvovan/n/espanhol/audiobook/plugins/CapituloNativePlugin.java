/*
 * Returns the chapters of one book to the web layer, in chapter-number order, together with the
 * book's title. getCapitulo queries capitulo joined to livro for the given codigoLivro, turns each
 * row into an object holding codigo, numero, titulo and codigo_livro, and closes the cursor
 * through fecharCursor.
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
public class CapituloNativePlugin extends Plugin {

    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void getCapitulo(PluginCall call) {
        DataBaseHelper dbHelper = app.getDbHelper();
        // codigoLivro is concatenated into the SQL text; a missing value becomes the word null,
        // the comparison then matches no row, and the reply carries an empty dados and no
        // titulo_livro.
        String sql = "select c.*, l.titulo as titulo_livro from capitulo c " +
                "inner join livro l on (c.codigo_livro=l.codigo) " +
                "where c.codigo_livro = " + call.getInt("codigoLivro") + " order by c.numero asc";

        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
        JSObject ret = new JSObject();
        JSArray capitulos = new JSArray();
        try {
            // With no chapters the call is answered with an empty dados. When an exception is caught
            // and logged, it gets no reply.
            if (c.moveToFirst()) {
                String titulo_livro = null;
                do {
                    //preparar o array de dados
                    JSObject dados = new JSObject();
                    dados.put("codigo", c.getInt(c.getColumnIndex("codigo")));
                    dados.put("numero", c.getInt(c.getColumnIndex("numero")));
                    dados.put("titulo", c.getString(c.getColumnIndex("titulo")));
                    dados.put("codigo_livro", c.getInt(c.getColumnIndex("codigo_livro")));

                    // The join repeats the same book title on every row, so it is read from the
                    // first row and kept.
                    if (titulo_livro == null) {
                        titulo_livro = c.getString(c.getColumnIndex("titulo_livro"));
                    }
                    capitulos.put(dados);
                } while (c.moveToNext());

                ret.put("titulo_livro", titulo_livro);
            }
            ret.put("dados", capitulos);
            call.success(ret);
        } catch (Exception ex) {
            Log.e("erro", ex.toString());
        } finally {
            app.fecharCursor(c);
        }
    }
}
