/*
 * Stores movies (Pelicula) as JSON rows through the shared DBHelper, with codigo and cartelera as
 * query columns. setPeliculas replaces the table. getPeliculas picks the movies to list by also
 * checking showing dates in funciones, and getPelicula looks one up by codigo.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;

public class PeliculasDAO {

    private static PeliculasDAO instance;
    private final DBHelper helper;
    private final Gson gson = new Gson();

    private PeliculasDAO(DBHelper helper) {
        this.helper = helper;
    }

    public static synchronized PeliculasDAO getInstance(Context context) {
        DBHelper helper = DBHelper.getInstance(context);
        // Rebuilt whenever DBHelper hands back a different helper.
        if (instance == null || instance.helper != helper)
            instance = new PeliculasDAO(helper);
        return instance;
    }

    public void setPeliculas(ArrayList<Pelicula> peliculas) {
        ArrayList<ContentValues> filas = new ArrayList<>();
        for (Pelicula p : peliculas) {
            ContentValues v = new ContentValues();
            v.put("codigo", p.getCodigo());
            // getPeliculas tests this column with cartelera = 1.
            v.put("cartelera", p.getCartelera());
            v.put("json", gson.toJson(p));
            filas.add(v);
        }
        helper.reemplazar("peliculas", filas);
    }

    /**
     * The movies in cartelera or with a showing on or after the date (yyyy-MM-dd).
     */
    public ArrayList<Pelicula> getPeliculas(String fecha) {
        ArrayList<Pelicula> peliculas = new ArrayList<>();
        // IN only tests membership, so a movie with many matching showings still appears once.
        // Example: with fecha D, a movie whose cartelera is 0 is listed only if it has a showing
        // on D or later.
        for (String json : helper.columna("SELECT json FROM peliculas WHERE cartelera = 1 OR codigo IN "
                + "(SELECT codigo_pelicula FROM funciones WHERE fecha >= ?) ORDER BY codigo", fecha))
            peliculas.add(gson.fromJson(json, Pelicula.class));
        return peliculas;
    }

    /**
     * @return null when the movie is unknown
     */
    public Pelicula getPelicula(int codigo) {
        ArrayList<String> json = helper.columna("SELECT json FROM peliculas WHERE codigo = ?", String.valueOf(codigo));
        // codigo is the primary key, so the query returns at most one row.
        return json.isEmpty() ? null : gson.fromJson(json.get(0), Pelicula.class);
    }
}
