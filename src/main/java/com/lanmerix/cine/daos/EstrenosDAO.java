/*
 * Stores releases (Estreno) through the shared DBHelper, turning each one into a JSON row keyed by
 * its codigo with Gson and back again. setEstrenos replaces the whole estrenos table. getEstrenos
 * returns every release in codigo order, and getEstreno looks one up by key.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.lanmerix.cine.models.Estreno;

import java.util.ArrayList;

public class EstrenosDAO {

    private static EstrenosDAO instance;
    private final DBHelper helper;
    private final Gson gson = new Gson();

    private EstrenosDAO(DBHelper helper) {
        this.helper = helper;
    }

    public static synchronized EstrenosDAO getInstance(Context context) {
        DBHelper helper = DBHelper.getInstance(context);
        // Rebuilt whenever DBHelper hands back a different helper, so the DAO never keeps an
        // outdated one.
        if (instance == null || instance.helper != helper)
            instance = new EstrenosDAO(helper);
        return instance;
    }

    public void setEstrenos(ArrayList<Estreno> estrenos) {
        ArrayList<ContentValues> filas = new ArrayList<>();
        for (Estreno e : estrenos) {
            ContentValues v = new ContentValues();
            v.put("codigo", e.getCodigo());
            // The whole object goes into json; codigo is kept as its own column only for ordering
            // and lookup.
            v.put("json", gson.toJson(e));
            filas.add(v);
        }
        helper.reemplazar("estrenos", filas);
    }

    public ArrayList<Estreno> getEstrenos() {
        ArrayList<Estreno> estrenos = new ArrayList<>();
        for (String json : helper.columna("SELECT json FROM estrenos ORDER BY codigo"))
            estrenos.add(gson.fromJson(json, Estreno.class));
        return estrenos;
    }

    /**
     * @return null when the release is unknown
     */
    public Estreno getEstreno(int codigo) {
        ArrayList<String> json = helper.columna("SELECT json FROM estrenos WHERE codigo = ?", String.valueOf(codigo));
        // codigo is the primary key, so the query returns at most one row.
        return json.isEmpty() ? null : gson.fromJson(json.get(0), Estreno.class);
    }
}
