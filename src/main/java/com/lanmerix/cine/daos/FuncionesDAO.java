/*
 * Stores showings (Funcion) as JSON rows, with the id, movie code, date and time copied into
 * columns for querying, and reads them back joined with their movie. setFunciones replaces the
 * whole table through DBHelper.reemplazar. Every query that returns showings goes through
 * funciones, which adds the LEFT JOIN to peliculas and the shared ORDEN clause. The date lists
 * come straight from DBHelper.columna.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;

/**
 * Showings by listing day (fecha, yyyy-MM-dd) and hora (HH:mm). A hora before 06:00 is an
 * after-midnight showing of its listing day; it is listed after that day's other showings.
 */
public class FuncionesDAO {

    private static final String TRASNOCHE = "06:00";
    /**
     * Sorts by date, then by the 0/1 result of f.hora < '06:00', then by time. Example: for one
     * fecha, 22:30 gives 0 and 01:15 gives 1, so 22:30 is listed first.
     */
    private static final String ORDEN = " ORDER BY f.fecha, f.hora < '" + TRASNOCHE + "', f.hora";

    private static FuncionesDAO instance;
    private final DBHelper helper;
    private final Gson gson = new Gson();

    private FuncionesDAO(DBHelper helper) {
        this.helper = helper;
    }

    public static synchronized FuncionesDAO getInstance(Context context) {
        DBHelper helper = DBHelper.getInstance(context);
        if (instance == null || instance.helper != helper)
            instance = new FuncionesDAO(helper);
        return instance;
    }

    public void setFunciones(ArrayList<Funcion> funciones) {
        ArrayList<ContentValues> filas = new ArrayList<>();
        for (Funcion f : funciones) {
            ContentValues v = new ContentValues();
            v.put("id_web", f.getIdWeb());
            v.put("codigo_pelicula", f.getCodigoPelicula());
            // The queries compare fecha and hora as text, so these strings must keep the
            // yyyy-MM-dd and HH:mm forms.
            v.put("fecha", f.getFechaString());
            v.put("hora", f.getHora());
            v.put("json", gson.toJson(f));
            filas.add(v);
        }
        helper.reemplazar("funciones", filas);
    }

    /**
     * Not late night: the day's showings from hora on plus its after-midnight ones. Late night
     * (fecha is the day before, hora before 06:00): that day's after-midnight showings from hora on.
     */
    public ArrayList<Funcion> getFuncionesPorHoraDia(String fecha, String hora, boolean isLateNight) {
        // Example: with fecha D and hora 01:00, only D's showings from 01:00 up to 05:59 come
        // back.
        if (isLateNight)
            return funciones("f.fecha = ? AND f.hora < ? AND f.hora >= ?", fecha, TRASNOCHE, hora);
        // Example: with hora 20:00, a 21:30 and a 00:45 showing are returned but a 15:00 one is
        // not.
        return funciones("f.fecha = ? AND (f.hora >= ? OR f.hora < ?)", fecha, hora, TRASNOCHE);
    }

    public ArrayList<String> getFechasPelicula(String fromDate, int codPelicula) {
        // yyyy-MM-dd text sorts and compares in date order, and DISTINCT gives one entry per day
        // that has showings.
        return helper.columna("SELECT DISTINCT fecha FROM funciones WHERE codigo_pelicula = ? AND fecha >= ? ORDER BY fecha",
                String.valueOf(codPelicula), fromDate);
    }

    public ArrayList<String> getFechasFuncionesPelicula(int codPelicula) {
        return helper.columna("SELECT DISTINCT fecha FROM funciones WHERE codigo_pelicula = ? ORDER BY fecha",
                String.valueOf(codPelicula));
    }

    public ArrayList<Funcion> getFuncionesAMotrarPorFecha(String fecha, int codPelicula) {
        return funciones("f.fecha = ? AND f.codigo_pelicula = ?", fecha, String.valueOf(codPelicula));
    }

    /**
     * @return null when the showing is unknown
     */
    public Funcion getFuncion(int idWeb) {
        // id_web is the primary key, so the list holds at most one showing.
        ArrayList<Funcion> funciones = funciones("f.id_web = ?", String.valueOf(idWeb));
        return funciones.isEmpty() ? null : funciones.get(0);
    }

    private ArrayList<Funcion> funciones(String where, String... args) {
        ArrayList<Funcion> funciones = new ArrayList<>();
        // The where clause is appended as written, and its ? placeholders are bound to args in
        // order. The LEFT JOIN keeps showings whose movie is missing from peliculas; for those,
        // p.json is NULL.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT f.json, p.json FROM funciones f "
                + "LEFT JOIN peliculas p ON p.codigo = f.codigo_pelicula WHERE " + where + ORDEN, args)) {
            while (c.moveToNext()) {
                Funcion funcion = gson.fromJson(c.getString(0), Funcion.class);
                // Showings with no stored movie keep a null pelicula.
                funcion.setPelicula(c.isNull(1) ? null : gson.fromJson(c.getString(1), Pelicula.class));
                funciones.add(funcion);
            }
        }
        return funciones;
    }
}
