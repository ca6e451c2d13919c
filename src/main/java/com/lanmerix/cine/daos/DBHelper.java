/*
 * Keeps one SQLite database with three tables (peliculas, funciones, estrenos), where each row
 * holds an object serialized as JSON next to the columns that queries filter or sort on. The DAOs
 * share this helper through getInstance. They replace a whole table at once with reemplazar and
 * read a single column back through columna.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database: each row keeps the feed object as JSON plus the columns queried.
 */
class DBHelper extends SQLiteOpenHelper {

    /**
     * Shared by every DAO, and rebuilt when getInstance sees a different application context.
     */
    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "cine.db", null, 1);
        this.context = context;
    }

    static synchronized DBHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares application contexts, not the caller's own context, so the activities and
        // fragments of one process share one helper.
        if (instance == null || instance.context != app)
            instance = new DBHelper(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE peliculas (codigo INTEGER PRIMARY KEY, cartelera INTEGER, json TEXT)");
        // Each table's key is a primary key, so two rows with one key cannot both be stored.
        db.execSQL("CREATE TABLE funciones (id_web INTEGER PRIMARY KEY, codigo_pelicula INTEGER, fecha TEXT, hora TEXT, json TEXT)");
        db.execSQL("CREATE TABLE estrenos (codigo INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces every row of the table.
     */
    void reemplazar(String tabla, ArrayList<ContentValues> filas) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts share one transaction, so readers never see the table half
        // emptied. If an exception escapes, endTransaction runs without setTransactionSuccessful
        // and rolls everything back, leaving the old rows.
        db.beginTransaction();
        try {
            db.delete(tabla, null, null);
            for (ContentValues fila : filas)
                db.insert(tabla, null, fila);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The first column of every row of the query.
     */
    ArrayList<String> columna(String sql, String... args) {
        ArrayList<String> lista = new ArrayList<>();
        // The cursor closes even when reading throws. A query with no rows gives an empty list,
        // never null.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext())
                lista.add(c.getString(0));
        }
        return lista;
    }
}
