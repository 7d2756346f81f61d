/*
 * Checks each native plugin end to end, from a web-layer call to the database row. Before each
 * test, MainActivity starts under Robolectric, which brings up MyApplication and its database, and
 * is wrapped in a WebLayer. Tests send calls through data, which insists on a successful reply and
 * returns its payload, then check that payload or read rows directly through db and coluna.
 * Sharing calls are checked through the activity that the application shadow records as started.
 * The expected numbers rest on the bundled sample: Génesis with two chapters, and a Juan chapter
 * with code 3 that holds verse codes 6 and 7.
 */
package io.fenvovan.n.espanhol.audiobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each job as the web layer reaches it: MainActivity starts (and MyApplication with the bundled
 * sample database), and every call goes through the bridge's androidBridge message.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePluginsTest {
    /**
     * Text of verse code 3, the third verse of chapter 1, as stored; searches that must leave it
     * unmarked compare against this.
     */
    private static final String VERSO_LUZ = "Y dijo Dios: Sea la luz: y fué la luz.";
    /**
     * Text of verse code 6, shown as Juan 3:16 in shared text.
     */
    private static final String JUAN_3_16 = "Porque de tal manera amó Dios al mundo, que haya dado á su Hijo unigénito, para que todo aquel que en él cree, no se pierda, mas tenga vida eterna.";
    /**
     * Text of verse code 7, the verse after JUAN_3_16 in the same chapter.
     */
    private static final String JUAN_3_17 = "Porque no envió Dios á su Hijo al mundo, para que condene al mundo, mas para que el mundo sea salvo por él.";
    /**
     * Suffix that both sharing methods append after the reference.
     */
    private static final String DOWNLOAD = "Download Biblia NVI - https://play.google.com/store/apps/details?id=io.fenvovan.n.espanhol.audiobook";

    /**
     * Rebuilt by start before every test, so no test reuses another's activity or callback
     * counter.
     */
    private MainActivity activity;
    private WebLayer webLayer;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webLayer = new WebLayer(activity);
    }

    /**
     * Fails, naming the call and its options, when WebLayer got no reply within its two-second
     * wait or the reply has success false. Otherwise returns only the reply's data object.
     */
    private JSONObject data(String pluginId, String methodName, String options) throws Exception {
        JSONObject reply = webLayer.call(pluginId, methodName, options);
        assertNotNull(pluginId + "." + methodName + " " + options + " gave no reply", reply);
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.getJSONObject("data");
    }

    /**
     * Goes through the same helper the plugins use, so writes made by a call are visible here.
     */
    private SQLiteDatabase db() {
        return MyApplication.getInstance().getDbHelper().getReadableDatabase();
    }

    /**
     * The column name is pasted into the query text while the verse code is bound. getString
     * renders an integer 1 as "1" and a NULL as null, which the assertions below rely on.
     */
    private String coluna(String coluna, int codigoVersiculo) {
        try (Cursor c = db().rawQuery("select " + coluna + " from versiculo where codigo = ?",
                new String[]{String.valueOf(codigoVersiculo)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Takes the next activity started on the application shadow and requires it to be a plain-text
     * ACTION_SEND, then returns the text that would be shared.
     */
    private String textoCompartilhado() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void startRegistersTheNinePluginsOverTheCopiedDatabase() {
        for (String plugin : new String[]{"LivroNativePlugin", "CapituloNativePlugin", "VersiculoNativePlugin",
                "AnotacaoNativePlugin", "BuscaNativePlugin", "DestaqueNativePlugin", "FavoritoNativePlugin",
                "HarpaNativePlugin", "CompartilhamentoNativePlugin"}) {
            assertNotNull(plugin, activity.getBridge().getPlugin(plugin));
        }
        // The open database lives at the app's database path for NOME_BANCO, so the bundled file
        // was placed there at start.
        assertEquals(activity.getDatabasePath(MyApplication.NOME_BANCO).getPath(), db().getPath());
        assertEquals(2L, DatabaseUtils.queryNumEntries(db(), "livro"));
    }

    @Test
    public void bundledDatabaseIsKeptWithLivroRowsAndCopiedAgainWithout() throws Exception {
        data("AnotacaoNativePlugin", "salvar", "{\"anotacao\": \"mantida\", \"codigoVersiculo\": 1}");
        new DataBaseHelper(activity.getApplication(), MyApplication.NOME_BANCO);
        assertEquals("mantida", coluna("anotacao", 1));

        MyApplication.getInstance().getDbHelper().getWritableDatabase().execSQL("delete from livro");
        new DataBaseHelper(activity.getApplication(), MyApplication.NOME_BANCO);
        assertEquals(2L, DatabaseUtils.queryNumEntries(db(), "livro"));
        assertEquals(null, coluna("anotacao", 1));
    }

    @Test
    public void getLivrosListsTheBooksByNumero() throws Exception {
        JSONArray livros = data("LivroNativePlugin", "getLivros", "{}").getJSONArray("dados");
        assertEquals(2, livros.length());
        assertEquals("Génesis", livros.getJSONObject(0).getString("titulo"));
        assertEquals(43, livros.getJSONObject(1).getInt("numero"));
        MyApplication.getInstance().getDbHelper().getWritableDatabase().execSQL("delete from livro");
        assertEquals(0, data("LivroNativePlugin", "getLivros", "{}").getJSONArray("dados").length());
    }

    @Test
    public void getCapituloListsABooksChaptersWithItsTitle() throws Exception {
        JSONObject capitulos = data("CapituloNativePlugin", "getCapitulo", "{\"codigoLivro\": 1}");
        assertEquals("Génesis", capitulos.getString("titulo_livro"));
        assertEquals(2, capitulos.getJSONArray("dados").length());
        assertEquals("Génesis 2", capitulos.getJSONArray("dados").getJSONObject(1).getString("titulo"));
    }

    @Test
    public void getVersiculosGivesVersesFlagsTitlesAndBoldSearchText() throws Exception {
        JSONObject capitulo = data("VersiculoNativePlugin", "getVersiculos", "{\"codigoCapitulo\": 1, \"textoBusca\": \"luz\"}");
        assertEquals("Génesis 1", capitulo.getString("titulo"));
        assertEquals("La creación", capitulo.getJSONArray("titulos").getJSONObject(0).getString("texto"));
        JSONArray versiculos = capitulo.getJSONArray("dados");
        assertEquals(3, versiculos.length());
        assertFalse(versiculos.getJSONObject(0).getBoolean("destaque"));
        assertFalse(versiculos.getJSONObject(0).getBoolean("favorito"));
        assertEquals("Y dijo Dios: Sea la <b>luz</b>: y fué la <b>luz</b>.", versiculos.getJSONObject(2).getString("texto"));
        assertEquals(0, data("VersiculoNativePlugin", "getVersiculos", "{\"codigoCapitulo\": 99}").getJSONArray("dados").length());
    }

    @Test
    public void getVersiculosSearchIgnoresCaseTakesCharactersLiterallyAndIsOptional() throws Exception {
        assertEquals("Y dijo Dios: Sea la luz: y fué la <b>luz.</b>", data("VersiculoNativePlugin", "getVersiculos",
                "{\"codigoCapitulo\": 1, \"textoBusca\": \"LUZ.\"}").getJSONArray("dados").getJSONObject(2).getString("texto"));
        for (String opcoes : new String[]{"\"textoBusca\": \"(\"", "\"textoBusca\": \"\"", "\"outro\": 0"}) {
            assertEquals(VERSO_LUZ, data("VersiculoNativePlugin", "getVersiculos", "{\"codigoCapitulo\": 1, " + opcoes + "}")
                    .getJSONArray("dados").getJSONObject(2).getString("texto"));
        }
    }

    @Test
    public void detalharVersiculoGivesItsNote() throws Exception {
        MyApplication.getInstance().getDbHelper().getWritableDatabase()
                .execSQL("update versiculo set anotacao = ? where codigo = ?", new Object[]{"nota", 3});
        assertEquals("nota", data("VersiculoNativePlugin", "detalharVersiculo", "{\"codigoVersiculo\": 3}").getString("anotacao"));
    }

    @Test
    public void salvarStoresTheNoteAsGiven() throws Exception {
        data("AnotacaoNativePlugin", "salvar", "{\"anotacao\": \"La 'luz' del día\", \"codigoVersiculo\": 3}");
        assertEquals("La 'luz' del día", coluna("anotacao", 3));
    }

    @Test
    public void buscarGroupsChaptersByBook() throws Exception {
        JSONObject busca = data("BuscaNativePlugin", "buscar", "{\"textoBusca\": \"Dios\"}");
        assertEquals(3, busca.getInt("count"));
        JSONArray livros = busca.getJSONArray("dados");
        assertEquals(2, livros.length());
        assertEquals(2, livros.getJSONObject(0).getJSONArray("capitulos").length());
        assertEquals("Juan", livros.getJSONObject(1).getString("tituloLivro"));
        assertEquals(3, livros.getJSONObject(1).getJSONArray("capitulos").getJSONObject(0).getInt("codigoCapitulo"));
    }

    @Test
    public void buscarDropsSingleQuotes() throws Exception {
        JSONObject busca = data("BuscaNativePlugin", "buscar", "{\"textoBusca\": \"l'uz\"}");
        assertEquals(1, busca.getInt("count"));
        assertEquals("Génesis 1", busca.getJSONArray("dados").getJSONObject(0).getJSONArray("capitulos")
                .getJSONObject(0).getString("tituloCapitulo"));
    }

    @Test
    public void destaqueIncluirSetsAndExcluirClears() throws Exception {
        data("DestaqueNativePlugin", "incluir", "{\"codigoVersiculo\": 1}");
        assertEquals("1", coluna("destaque", 1));
        data("DestaqueNativePlugin", "excluir", "{\"codigoVersiculo\": 1}");
        assertEquals("0", coluna("destaque", 1));
    }

    @Test
    public void favoritoIncluirSetsAndExcluirClears() throws Exception {
        data("FavoritoNativePlugin", "incluir", "{\"codigoVersiculo\": 1}");
        assertEquals("1", coluna("favorito", 1));
        data("FavoritoNativePlugin", "excluir", "{\"codigoVersiculo\": 1}");
        assertEquals("0", coluna("favorito", 1));
    }

    @Test
    public void incluirTwiceGivesBackTheFirstValueAndExcluirNeverSets() throws Exception {
        for (String[] marca : new String[][]{{"DestaqueNativePlugin", "destaque"}, {"FavoritoNativePlugin", "favorito"}}) {
            data(marca[0], "incluir", "{\"codigoVersiculo\": 2}");
            data(marca[0], "incluir", "{\"codigoVersiculo\": 2}");
            assertEquals(marca[1], "0", coluna(marca[1], 2));
            data(marca[0], "excluir", "{\"codigoVersiculo\": 2}");
            assertEquals(marca[1], "0", coluna(marca[1], 2));
        }
    }

    @Test
    public void favoritoListarGroupsChaptersWithFavorites() throws Exception {
        data("FavoritoNativePlugin", "incluir", "{\"codigoVersiculo\": 6}");
        JSONObject favoritos = data("FavoritoNativePlugin", "listar", "{}");
        assertEquals(1, favoritos.getInt("count"));
        assertEquals("Juan", favoritos.getJSONArray("dados").getJSONObject(0).getString("tituloLivro"));
        assertEquals("Juan 3", favoritos.getJSONArray("dados").getJSONObject(0).getJSONArray("capitulos")
                .getJSONObject(0).getString("tituloCapitulo"));
    }

    @Test
    public void favoritoListarWithNoneAnswersEmpty() throws Exception {
        JSONObject favoritos = data("FavoritoNativePlugin", "listar", "{}");
        assertEquals(0, favoritos.getInt("count"));
        assertEquals(0, favoritos.getJSONArray("dados").length());
    }

    @Test
    public void favoritoListarCapituloGivesTheChaptersFavoriteVerses() throws Exception {
        data("FavoritoNativePlugin", "incluir", "{\"codigoVersiculo\": 7}");
        JSONObject capitulo = data("FavoritoNativePlugin", "listarCapitulo", "{\"codigoCapitulo\": 3}");
        assertEquals("Juan 3", capitulo.getString("titulo"));
        assertEquals(1, capitulo.getJSONArray("dados").length());
        assertEquals(JUAN_3_17, capitulo.getJSONArray("dados").getJSONObject(0).getString("texto"));
        data("FavoritoNativePlugin", "excluir", "{\"codigoVersiculo\": 7}");
        assertEquals(0, data("FavoritoNativePlugin", "listarCapitulo", "{\"codigoCapitulo\": 3}").getJSONArray("dados").length());
    }

    @Test
    public void harpaListarPagesByOffset() throws Exception {
        JSONArray musicas = data("HarpaNativePlugin", "listar", "{\"offset\": 0}").getJSONArray("dados");
        assertEquals(3, musicas.length());
        assertEquals("Himno de muestra uno", musicas.getJSONObject(0).getString("titulo"));
        JSONArray segundaPagina = data("HarpaNativePlugin", "listar", "{\"offset\": 1}").getJSONArray("dados");
        assertEquals(2, segundaPagina.length());
        assertEquals(2, segundaPagina.getJSONObject(0).getInt("numero"));
        assertEquals(0, data("HarpaNativePlugin", "listar", "{\"offset\": 200}").getJSONArray("dados").length());
    }

    @Test
    public void harpaDetalharMusicaGivesTextAndUrl() throws Exception {
        JSONObject musica = data("HarpaNativePlugin", "detalharMusica", "{\"codigoMusica\": 2}").getJSONArray("dados").getJSONObject(0);
        assertEquals("Texto de muestra del segundo himno.", musica.getString("texto"));
        assertEquals("https://example.org/harpa/2.mp3", musica.getString("url"));
    }

    @Test
    public void compartilharSharesTheVerse() throws Exception {
        // The shared text is the verse in double quotes, then " - ", the book, chapter and verse
        // number, then " - " and DOWNLOAD.
        data("CompartilhamentoNativePlugin", "compartilhar", "{\"codigoVersiculo\": 6}");
        assertEquals("\"" + JUAN_3_16 + "\" - Juan 3:16 - " + DOWNLOAD, textoCompartilhado());
    }

    @Test
    public void compartilharTodoCapituloSharesTheVersesInOrderWithinOneQuote() throws Exception {
        data("CompartilhamentoNativePlugin", "compartilharTodoCapitulo", "{\"codigoVersiculo\": 7}");
        assertEquals("\" 16 " + JUAN_3_16 + " 17 " + JUAN_3_17 + " \" - Juan 3 - " + DOWNLOAD, textoCompartilhado());
    }
}
