/*
 * Lets the web layer share one verse or a whole chapter as plain text through the Android share
 * sheet. Each call looks the text up with a query joining versiculo, capitulo and livro, formats
 * it with the book title and chapter number, and appends a fixed download line plus the app's
 * package name. The string goes to the private compartilhar, which starts an ACTION_SEND activity
 * from the application context, and the call then answers dados "ok".
 */
package io.fenvovan.n.espanhol.audiobook.plugins;

import android.content.Intent;
import android.database.Cursor;
import android.text.Html;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import io.fenvovan.n.espanhol.audiobook.DataBaseHelper;
import io.fenvovan.n.espanhol.audiobook.MyApplication;

@NativePlugin
public class CompartilhamentoNativePlugin extends Plugin {
    /**
     * Fixed text placed at the end of every shared message, followed directly by the application's
     * package name.
     */
    public static final String BAIXE_A_BIBLIA="Download Biblia NVI - https://play.google.com/store/apps/details?id=";

    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void compartilhar(PluginCall call) {
        Integer codigoVersiculo = call.getInt("codigoVersiculo");

        DataBaseHelper dbHelper = this.app.getDbHelper();
        StringBuffer sb = new StringBuffer();
        String sql = sb.append("select v.*, c.numero as numeroCapitulo, l.titulo as tituloLivro")
                .append(" from versiculo v")
                .append(" inner join capitulo c on (v.codigo_capitulo=c.codigo)")
                .append(" inner join livro l on (c.codigo_livro=l.codigo)")
                .append(" where v.codigo = " + codigoVersiculo)
                .toString();


        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
        String textoVersiculo = null;
        try {
            if (c.moveToFirst()) {

                // numero is read first, so the reference still has a value when numero_str cannot
                // be read; for a missing column getColumnIndex returns -1, the getString after it
                // throws, and the empty catch keeps the numero value.
                String numeroVersiculo = c.getString(c.getColumnIndex("numero"));
                // numero_str is preferred when the table provides it
                try {
                    numeroVersiculo = c.getString(c.getColumnIndex("numero_str"));
                } catch (Exception ex) {
                }

                // Only the verse text goes through Html.fromHtml, which removes markup; text Ama a
                // tu <b>prójimo</b> in book Lucas, chapter 10, verse 27 becomes "Ama a tu prójimo"
                // - Lucas 10:27 - followed by the download line.
                String textoVersiculoCompartilhar =
                        Html.fromHtml(
                                "\"" + c.getString(c.getColumnIndex("texto"))
                        ).toString() + "\" - " +
                                c.getString(c.getColumnIndex("tituloLivro"))+ " "
                                +c.getString(c.getColumnIndex("numeroCapitulo"))
                                +":"+numeroVersiculo +" - ";
                textoVersiculo = textoVersiculoCompartilhar + BAIXE_A_BIBLIA + this.app.getPackageName();
            }
        } finally {
            this.app.fecharCursor(c);
        }

        // When no verse matches, nothing is shared and the call is rejected.
        if (textoVersiculo == null) {
            call.reject("Versiculo nao encontrado");
            return;
        }
        compartilhar(textoVersiculo);



        JSObject ret = new JSObject();
        ret.put("dados", "ok");

        call.success(ret);
    }


    private void compartilhar(String versiculoCompartilhar){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // A new task is needed because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, versiculoCompartilhar );
        intent.setType("text/plain");
        app.startActivity(intent);
    }

    @PluginMethod
    public void compartilharTodoCapitulo(PluginCall call) {
        Integer codigoVersiculo = call.getInt("codigoVersiculo");

        DataBaseHelper dbHelper = this.app.getDbHelper();
        StringBuffer sb = new StringBuffer();
        // The subquery finds the chapter of the given verse, so every verse of that chapter is
        // shared, ordered by codigo.
        String sql = sb.append("select v.*, c.numero as numeroCapitulo, l.titulo as tituloLivro")
                .append(" from versiculo v")
                .append(" inner join capitulo c on (v.codigo_capitulo=c.codigo)")
                .append("inner join livro l on (c.codigo_livro=l.codigo)")
                .append("where v.codigo_capitulo = (select codigo_capitulo from versiculo " +
                        "where codigo = " + codigoVersiculo + ")")
                .append("order by v.codigo asc")
                .toString();


        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
        StringBuffer sbCapitulo = new StringBuffer();
        try {
            if (c.moveToFirst()) {
                String tituloLivro = c.getString(c.getColumnIndex("tituloLivro"));
                String numeroCapitulo = c.getString(c.getColumnIndex("numeroCapitulo"));

                // All verses sit inside one pair of quotes, each as its number and text after
                // spaces; verses 1 A and 2 B of chapter 3 of book T give " 1 A 2 B " - T 3 -
                // followed by the download line.
                sbCapitulo.append("\"");
                do {
                    String numeroVersiculo = c.getString(c.getColumnIndex("numero"));
                    String textoVersiculo = c.getString(c.getColumnIndex("texto"));
                    sbCapitulo.append(" "+numeroVersiculo);
                    sbCapitulo.append(" "+textoVersiculo);
                }while (c.moveToNext());

                sbCapitulo.append(" \" - ");
                sbCapitulo.append(tituloLivro +" "+ numeroCapitulo);

            }
            // Appended even when no verse is found, so an unknown codigo still opens the share
            // sheet with only the download line.
            sbCapitulo.append(" - " + BAIXE_A_BIBLIA + this.app.getPackageName());
        } finally {
            this.app.fecharCursor(c);
        }

        compartilhar(sbCapitulo.toString());


        JSObject ret = new JSObject();
        ret.put("dados", "ok");

        call.success(ret);
    }



}
