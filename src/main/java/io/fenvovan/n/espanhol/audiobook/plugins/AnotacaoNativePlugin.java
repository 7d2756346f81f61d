/*
 * Gives the web layer one call that stores a note on a verse: it writes anotacao into the
 * versiculo row whose codigo equals codigoVersiculo and answers dados "ok".
 */
package io.fenvovan.n.espanhol.audiobook.plugins;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import io.fenvovan.n.espanhol.audiobook.DataBaseHelper;
import io.fenvovan.n.espanhol.audiobook.MyApplication;

@NativePlugin
public class AnotacaoNativePlugin extends Plugin {
    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void salvar(PluginCall call) {
        String anotacao = call.getString("anotacao");
        Integer codigoVersiculo = call.getInt("codigoVersiculo");

        DataBaseHelper dbHelper = this.app.getDbHelper();
        String sql = "update versiculo set anotacao = ? " +
                "where codigo = ?";

        // Both values are bound as parameters, so quotes in the note reach the column unchanged;
        // when no row matches, nothing changes and the reply is still ok.
        dbHelper.getWritableDatabase().execSQL(sql, new Object[]{anotacao, codigoVersiculo});

        JSObject ret = new JSObject();
        ret.put("dados", "ok");

        call.success(ret);
    }


}
