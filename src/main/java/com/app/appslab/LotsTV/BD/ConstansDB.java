/*
 * Holds the database file name, the schema version, the column names and the CREATE TABLE
 * statement for the favourites table that CanalDB uses.
 */
package com.app.appslab.LotsTV.BD;

public class ConstansDB {

    public static final String DB_NAME = "favoritos.db";
    /**
     * Passed to SQLiteOpenHelper; a higher value than the stored one triggers DBHelper.onUpgrade.
     */
    public static final int DB_VERSION = 3;

    //tabla favoritos
    public static final String TABLA_FAVORITOS = "favoritos";
    /**
     * Surrogate key filled by AUTOINCREMENT; CanalDB never writes or reads it.
     */
    public static final String CLI_PK = "pk";
    /**
     * Declared UNIQUE NOT NULL, so each channel can be saved as a favourite only once.
     */
    public static final String CLI_ID = "_id";
    public static final String CLI_NOMBRE = "nombre";
    public static final String CLI_IMG = "imagen";
    public static final String CLI_GENERO="genero";

    //<-- Sql Create Table --
    public static final String TABLA_FAVORITOS_SQL="CREATE TABLE  "+ TABLA_FAVORITOS +"("
            +CLI_PK + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            +CLI_ID + " INTEGER NOT NULL UNIQUE,"
            +CLI_NOMBRE + " TEXT NOT NULL,"
            +CLI_GENERO + " TEXT NOT NULL,"
            +CLI_IMG + " TEXT NOT NULL);";
}
