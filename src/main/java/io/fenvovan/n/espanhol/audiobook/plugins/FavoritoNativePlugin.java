/*
 * Manages favorite verses for the web layer. incluir and excluir change the favorito flag of one
 * verse; listar returns every chapter holding a favorite, grouped by book; listarCapitulo returns
 * the favorite verses of one chapter along with its book details. The two listing calls read the
 * flag the two update calls write, every cursor is closed through fecharCursor, and each reply
 * puts its content under dados.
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
public class FavoritoNativePlugin extends Plugin {

    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void incluir(PluginCall call) {
        Integer codigoVersiculo = call.getInt("codigoVersiculo");

        DataBaseHelper dbHelper = this.app.getDbHelper();
        // This toggles rather than sets: calling it on a verse already marked 1 makes it 0 and so
        // removes the favorite; a NULL favorito stays NULL.
        String sql = "update versiculo set favorito = not favorito " +
                "where codigo = " + codigoVersiculo;

        dbHelper.getWritableDatabase().execSQL(sql);

        JSObject ret = new JSObject();
        ret.put("dados", "ok");

        call.success(ret);
    }

    @PluginMethod
    public void excluir(PluginCall call) {
        Integer codigoVersiculo = call.getInt("codigoVersiculo");

        DataBaseHelper dbHelper = this.app.getDbHelper();
        // Clears the flag whatever it held before.
        String sql = "update versiculo set favorito = 0 " +
                "where codigo = " + codigoVersiculo;

        dbHelper.getWritableDatabase().execSQL(sql);

        JSObject ret = new JSObject();
        ret.put("dados", "ok");

        call.success(ret);
    }

    @PluginMethod
    public void listar(PluginCall call) {
        DataBaseHelper dbHelper = this.app.getDbHelper();
        // distinct folds several favorite verses of one chapter into a single row; unlike the
        // search, no row limit applies.
        String sql = "SELECT distinct l.titulo as tituloLivro, c.titulo as tituloCapitulo, c.codigo as codigoCapitulo " +
                "FROM versiculo v, capitulo c, livro l " +
                "WHERE v.codigo_capitulo = c.codigo " +
                "and c.codigo_livro = l.codigo " +
                "and v.favorito = 1 " +
                "order by l.numero, c.numero, v.numero";


        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
        int count = 0;
        JSArray ret = new JSArray();
        try {
            String tituloLivroAnterior = "";

            JSArray capitulos = new JSArray();
            JSObject livro;

            if (c.moveToFirst()) {
                do {
                    //preparar o array de dados
                    int indexTituloLivro = c.getColumnIndex("tituloLivro");
                    String tituloLivro = c.getString(indexTituloLivro);


                    // Rows are sorted by book number, so a book's chapters arrive together; a new
                    // book opens when the title differs from the previous row and later chapters
                    // keep filling its capitulos array. Rows (A, ch1), (A, ch2), (B, ch1) give
                    // book A with two chapters and book B with one.
                    if (!tituloLivroAnterior.equals(tituloLivro)) {
                        capitulos = new JSArray(); //zera os capitulos para encher novamente no proximo livro
                        livro = new JSObject();
                        livro.put("tituloLivro", tituloLivro);
                        livro.put("capitulos", capitulos);

                        ret.put(livro);
                    }

                    JSObject capitulo = new JSObject();
                    capitulo.put("codigoCapitulo", c.getInt(c.getColumnIndex("codigoCapitulo")));
                    capitulo.put("tituloCapitulo", c.getString(c.getColumnIndex("tituloCapitulo")));
                    capitulos.put(capitulo);
                    // Counts chapter rows, not books or verses; the three rows above give count 3.
                    count++;

                    tituloLivroAnterior = tituloLivro;
                } while (c.moveToNext());
            }
        } finally {
            app.fecharCursor(c);
        }

        // The reply is built after the finally, so the cursor is already closed when it is sent;
        // with no favorites it holds count 0 and an empty dados.
        JSObject dados = new JSObject();
        dados.put("count", count);
        dados.put("dados", ret);
        call.success(dados);
    }


    @PluginMethod
    public void listarCapitulo(PluginCall call) {
        Integer codigoCapitulo = call.getInt("codigoCapitulo");

        DataBaseHelper dbHelper = this.app.getDbHelper();
        StringBuffer sb = new StringBuffer();
        // codigoCapitulo is concatenated into the SQL; verses come back in their ordem column
        // order, not by numero.
        String sql = sb.append("select v.*, c.numero as numeroCapitulo, l.titulo as tituloLivro, l.codigo as codigoLivro, l.sigla as siglaLivro from versiculo v ")
                .append("inner join capitulo c on (v.codigo_capitulo=c.codigo) ")
                .append("inner join livro l on (c.codigo_livro=l.codigo) ")
                .append("where codigo_capitulo = " + codigoCapitulo + " and v.favorito = 1 order by v.ordem asc")
                .toString();


        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
        JSObject ret = new JSObject();
        JSArray versiculos = new JSArray();
        try {
            // A chapter with no favorite verses is answered with an empty dados; a caught exception
            // leaves the call without a reply.
            if (c.moveToFirst()) {
                String numeroCapitulo = null;
                String tituloLivro = null;
                String codigoLivro = null;
                String siglaLivro = null;

                do {
                    //preparar o array de dados
                    JSObject dados = new JSObject();
                    dados.put("codigo", c.getInt(c.getColumnIndex("codigo")));
                    // Verse numbers are read as text here, while the codigo fields are read as
                    // integers.
                    dados.put("numero", c.getString(c.getColumnIndex("numero")));
                    dados.put("texto", c.getString(c.getColumnIndex("texto")));

                    dados.put("codigo_capitulo", c.getInt(c.getColumnIndex("codigo_capitulo")));

                    // The join repeats the chapter and book details on every row, so each one is
                    // taken from the first row and kept unless it was null there.
                    if (numeroCapitulo == null) {
                        numeroCapitulo = c.getString(c.getColumnIndex("numeroCapitulo"));
                    }
                    if (tituloLivro == null) {
                        tituloLivro = c.getString(c.getColumnIndex("tituloLivro"));
                    }
                    if (codigoLivro == null) {
                        codigoLivro = c.getString(c.getColumnIndex("codigoLivro"));
                    }
                    if (siglaLivro == null) {
                        siglaLivro = c.getString(c.getColumnIndex("siglaLivro"));
                    }
                    versiculos.put(dados);
                } while (c.moveToNext());

                ret.put("codigoLivro", codigoLivro);
                ret.put("siglaLivro", siglaLivro);
                ret.put("numeroCapitulo", numeroCapitulo);
                // Chapter 3 of book Juan gives titulo Juan 3; these four fields stay absent when
                // the chapter has no favorite verse.
                ret.put("titulo", tituloLivro + " " + numeroCapitulo);
            }
            ret.put("dados", versiculos);
            call.success(ret);
        } catch (Exception ex) {
            Log.e("erro", ex.toString());
        } finally {
            app.fecharCursor(c);
        }
    }

}
