/*
 * A Capacitor activity whose only job is to start the bridge with nine native plugins. Each call
 * from the web layer names one of these plugins and reaches it through the bridge.
 */
package io.fenvovan.n.espanhol.audiobook;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;

import java.util.ArrayList;

import io.fenvovan.n.espanhol.audiobook.plugins.AnotacaoNativePlugin;
import io.fenvovan.n.espanhol.audiobook.plugins.BuscaNativePlugin;
import io.fenvovan.n.espanhol.audiobook.plugins.CapituloNativePlugin;
import io.fenvovan.n.espanhol.audiobook.plugins.CompartilhamentoNativePlugin;
import io.fenvovan.n.espanhol.audiobook.plugins.DestaqueNativePlugin;
import io.fenvovan.n.espanhol.audiobook.plugins.FavoritoNativePlugin;
import io.fenvovan.n.espanhol.audiobook.plugins.HarpaNativePlugin;
import io.fenvovan.n.espanhol.audiobook.plugins.LivroNativePlugin;
import io.fenvovan.n.espanhol.audiobook.plugins.VersiculoNativePlugin;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes the Bridge with the app's plugins
        this.init(savedInstanceState, new ArrayList<Class<? extends Plugin>>() {{
            // Double-brace initialization: the list is an anonymous ArrayList subclass, filled in
            // its instance initializer. init receives the list after super.onCreate has run, and
            // NativePluginsTest looks up all nine plugins on the bridge after start.
            add(LivroNativePlugin.class);
            add(CapituloNativePlugin.class);
            add(VersiculoNativePlugin.class);
            add(AnotacaoNativePlugin.class);
            add(BuscaNativePlugin.class);
            add(DestaqueNativePlugin.class);
            add(FavoritoNativePlugin.class);
            add(HarpaNativePlugin.class);
            add(CompartilhamentoNativePlugin.class);
        }});
    }
}
