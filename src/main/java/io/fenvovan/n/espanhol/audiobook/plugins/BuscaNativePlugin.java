/*
 * Searches verse text for the web layer and returns the matching chapters grouped by book. buscar
 * runs one query joining versiculo, capitulo and livro, walks the cursor once, and nests each
 * chapter under a book object that opens whenever the book title changes from the previous row.
 * The reply also echoes the search text and a count, and the cursor is closed through
 * fecharCursor.
 */
package io.fenvovan.n.espanhol.audiobook.plugins;

import android.database.Cursor;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import io.fenvovan.n.espanhol.audiobook.DataBaseHelper;
import io.fenvovan.n.espanhol.audiobook.MyApplication;

@NativePlugin
public class BuscaNativePlugin extends Plugin {

    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void buscar(PluginCall call) {
        String textoBusca = call.getString("textoBusca");

        DataBaseHelper dbHelper = this.app.getDbHelper();
        // Single quotes are stripped before the text is placed in the LIKE literal, so a search
        // for don't looks for dont; a null textoBusca throws here before any query runs. Rows come
        // sorted by book, chapter and verse, with at most 101 returned.
        String sql = "SELECT distinct l.titulo as tituloLivro, c.titulo as tituloCapitulo, c.codigo as codigoCapitulo " +
                "FROM versiculo v, capitulo c, livro l " +
                "WHERE v.codigo_capitulo = c.codigo " +
                "and c.codigo_livro = l.codigo " +
                "and v.texto like '%" + textoBusca.replaceAll("'", "") + "%' " +
                "order by l.numero, c.numero, v.numero limit 101";


        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
        int count = 0;
        try {
            JSArray ret = new JSArray();
            String tituloLivroAnterior = "";

            JSArray capitulos = new JSArray();
            JSObject livro;

            if (c.moveToFirst()) {
                do {
                    //preparar o array de dados
                    int indexTituloLivro = c.getColumnIndex("tituloLivro");
                    String tituloLivro = c.getString(indexTituloLivro);


                    // Grouping depends on that sort order: a new book is appended only when its
                    // title differs from the previous row's, and later rows keep filling the
                    // capitulos array it holds. Rows (A, ch1), (A, ch2), (B, ch1) give book A with
                    // two chapters and book B with one.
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
                    // count is the number of chapter rows, not books, so it never exceeds the
                    // 101-row limit.
                    count++;

                    tituloLivroAnterior = tituloLivro;
                } while (c.moveToNext());
            }


            JSObject dados = new JSObject();
            dados.put("textoBusca", textoBusca);
            dados.put("count", count);
            dados.put("dados", ret);
            call.success(dados);
        } finally {
            app.fecharCursor(c);
        }

    }

}
