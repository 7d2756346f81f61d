/*
 * Changes the highlight flag of one verse for the web layer. incluir flips destaque, so two calls
 * in a row bring the verse back to where it started, while excluir sets it to 0 whatever it held.
 * Both answer dados "ok" whether or not a row matched.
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
public class DestaqueNativePlugin extends Plugin {

    private MyApplication app = MyApplication.getInstance();

    @PluginMethod
    public void incluir(PluginCall call) {
        Integer codigoVersiculo = call.getInt("codigoVersiculo");

        DataBaseHelper dbHelper = this.app.getDbHelper();
        // NOT turns 0 into 1 and any nonzero value into 0; a NULL destaque stays NULL.
        String sql = "update versiculo set destaque = not destaque " +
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
        String sql = "update versiculo set destaque = 0 " +
                "where codigo = " + codigoVersiculo;

        dbHelper.getWritableDatabase().execSQL(sql);

        JSObject ret = new JSObject();
        ret.put("dados", "ok");

        call.success(ret);
    }


}
