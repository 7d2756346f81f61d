/*
 * Supplies the app's SQLite database by copying a prebuilt file of the same name from the assets
 * into the databases folder. The constructor records that name and folder, then runs
 * createDataBase, which copies the asset only when a probe of the existing file fails or finds no
 * LIVRO rows. onCreate and onUpgrade do nothing, so the copied file's tables are the whole schema,
 * and onOpen turns off write-ahead logging on each connection.
 */
package io.fenvovan.n.espanhol.audiobook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so each helper that is constructed overwrites this folder, kept with a trailing
     * slash, for every instance.
     */
    private static String DB_PATH = "";

    private static String db_name_dest;

    private boolean dataBaseCriada = false;

    private final Context myContext;

    public DataBaseHelper(Context context, String nome_banco_destino) {
        super(context, nome_banco_destino, null, 2);
        this.db_name_dest = nome_banco_destino;
        this.myContext = context;
        DB_PATH = context.getDatabasePath(nome_banco_destino).getParent() + "/";
        this.createDataBase();
    }

    public void createDataBase() {
        boolean dbExist = checkDataBase();
        if(!dbExist) {
            this.copyDataBase();
        }
    }

    // The database counts as present when its LIVRO table has at least one row
    private boolean checkDataBase(){
        File file = this.myContext.getDatabasePath(DB_PATH + db_name_dest);

        try {
            // Any failure here or in the query below, such as a missing file or a missing LIVRO
            // table, reaches the catch and counts as absent, which leads to the copy.
            SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            String sql = "SELECT COUNT(*) as count FROM LIVRO";
            Cursor c = checkDB.rawQuery(sql, null);
            c.moveToNext();
            int indexCount = c.getColumnIndex("count");
            Integer count = c.getInt(indexCount);
            Log.d("sqlite","count livros : " + count);
            c.close();
            checkDB.close();

            if (count != null && count > 0) {
                dataBaseCriada = true;
            }

        } catch (Exception e) {
            Log.d("sqlite","Banco nao existe : " + e.toString());
            return dataBaseCriada;
        }


        return dataBaseCriada;
    }

    // Copies the bundled database from the assets into the app's databases folder
    private void copyDataBase() {
        // Opening through the helper first creates the databases folder and a file in it, so the
        // FileOutputStream has a folder to write into; the asset's bytes then overwrite that file.
        this.getReadableDatabase();

        try {
            Log.d("sqlite","Copiando banco.");
            InputStream myInput = this.myContext.getAssets().open(db_name_dest);
            String outFileName = DB_PATH + db_name_dest;
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];

            int length;
            // read returns -1 at end of stream; a 3000-byte asset is copied in chunks of 1024,
            // 1024 and 952 bytes.
            while((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
            this.dataBaseCriada = true;
        } catch (Exception e) {
            Log.d("sqlite","Erro ao copiar o banco. " + e.toString());
        }
    }

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }


    public void onCreate(SQLiteDatabase db) {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
