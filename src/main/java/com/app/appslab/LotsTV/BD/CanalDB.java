/*
 * Stores favourite channels in one SQLite table, reached through the private DBHelper. Each public
 * method opens the database, runs one insert, delete or query, and closes it again, so no
 * connection stays open between calls. The db field is simply reassigned on every open.
 */
package com.app.appslab.LotsTV.BD;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.appslab.LotsTV.Canal_Modelo;

import java.util.ArrayList;

public class CanalDB  {

    private SQLiteDatabase db;
    private DBHelper dbHelper;       // SQLiteOpenHelper Class

    public CanalDB(Context context) {
        dbHelper = new DBHelper(context);
    }

    private void openReadableDB() {
        db = dbHelper.getReadableDatabase();
    }

    private void openWriteableDB() {
        db = dbHelper.getWritableDatabase();
    }

    private void closeDB() {
        if (db != null)
            db.close();
    }

    // Insert a favourite channel into the database
    public long insertCanal(Canal_Modelo canal) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, for example when the _id
        // already exists, since that column is UNIQUE.
        long result = 0;
        openWriteableDB();

        result = db.insert(
                ConstansDB.TABLA_FAVORITOS,
                null,
                canalMapperContentValues(canal));

        closeDB();
        return result;
    }

    // Return a ContentValues based on a Canal_Modelo
// Used with insert Sql
    private ContentValues canalMapperContentValues(Canal_Modelo canal) {
        // The pk column is left out so that AUTOINCREMENT assigns it. All four columns here are
        // NOT NULL, so a null field makes the insert fail with -1.
        ContentValues values = new ContentValues();
        values.put(ConstansDB.CLI_NOMBRE, canal.getNombre());
        values.put(ConstansDB.CLI_ID  , canal.getId());
        values.put(ConstansDB.CLI_GENERO  , canal.getIdGenero());
        values.put(ConstansDB.CLI_IMG  , canal.getImg());

        return values;
    }

    public void deleteCanal(String id)   {
        openWriteableDB();

        // Uses a bound argument rather than string concatenation, and removes every row whose _id
        // matches.
        db.delete(ConstansDB.TABLA_FAVORITOS,
                ConstansDB.CLI_ID + "= ?",
                new String[] {String.valueOf(id)});


        closeDB();
    }

    public ArrayList loadFavoritos() {
        ArrayList<Canal_Modelo> canales = new ArrayList<>();
        openReadableDB();

        // The order of columns in this projection fixes the getString indices below: 0 is id, 1 is
        // name, 2 is image and 3 is genre.
        Cursor cursor = db.query(
                ConstansDB.TABLA_FAVORITOS,
                new String[]{ConstansDB.CLI_ID,ConstansDB.CLI_NOMBRE,ConstansDB.CLI_IMG,ConstansDB.CLI_GENERO},
                null, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                Canal_Modelo aux = new Canal_Modelo();
                aux.setId(cursor.getString(0));
                aux.setNombre(cursor.getString(1));
                aux.setImg(cursor.getString(2));
                aux.setIdGenero(cursor.getString(3));
                canales.add(aux);
            }
        }

        finally {
            // The finally block closes the cursor even if mapping a row throws; the database
            // itself is closed afterwards.
            cursor.close();
        }
        closeDB();
        return canales;
    }

    /**
     * Same query as loadFavoritos, but only the _id column, returned as strings.
     */
    public ArrayList<String> loadIDFavoritos() {
        ArrayList<String> canales = new ArrayList<>();
        openReadableDB();

        Cursor cursor = db.query(
                ConstansDB.TABLA_FAVORITOS,
                new String[]{ConstansDB.CLI_ID},
                null, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                String aux=(cursor.getString(0));
                canales.add(aux);
            }
        }

        finally {
            cursor.close();
        }
        closeDB();
        for (int i=0;i<canales.size();i++) System.out.println("Favorito: "+canales.get(i));
        return canales;
    }

    /**
     * True when at least one favourite has this _id. The cursor is closed on both paths.
     */
    public boolean buscarCanal(String canal) {

        openReadableDB();
        String []aux={canal};
        Cursor cur= db.query(ConstansDB.TABLA_FAVORITOS, null, ConstansDB.CLI_ID + "= ?", aux, null, null, null);

        // A null cursor and an empty result both count as not found, and the database is closed on
        // this path too.
        if (cur == null || cur.getCount() <= 0) {
            if (cur != null) cur.close();
            closeDB();
            return false;

        } else {
            cur.moveToFirst();
            cur.close();
            closeDB();
            return true;

        }


    }

    /**
     * onCreate runs only when the database file does not exist yet, and creates the favourites
     * table.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, ConstansDB.DB_NAME, null, ConstansDB.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ConstansDB.TABLA_FAVORITOS_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
