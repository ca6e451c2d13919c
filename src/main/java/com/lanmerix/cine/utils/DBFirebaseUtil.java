/*
 * Keeps one pre-sale node per complex and user in Firebase Realtime Database under
 * preventas/complex/user. createPreventa overwrites the node with the purchase summary,
 * updatePreventa merges the same fields plus an estado code, and deletePreventa removes the node.
 * The path is fixed when the object is built, so one instance always writes to the same node.
 */
package com.lanmerix.cine.utils;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;

import java.util.HashMap;
import java.util.Map;

/**
 * The pre-sale record of the sale wizard in Firebase's realtime database, at
 * preventas/complex/user, the user being the FCM id or else the e-mail.
 */
public class DBFirebaseUtil {

    private final DatabaseReference mReference;

    public DBFirebaseUtil(Context context) {
        // Reads the complex name from the stored current-complex JSON, which must parse to a
        // Complejo for this constructor to work.
        this(context, new Gson().fromJson(ApplicationData.getComplejoActual(context), Complejo.class).getNombre());
    }

    public DBFirebaseUtil(Context context, String complejo) {
        String usuario = ApplicationData.getFcmUserId(context);
        // Falls back to the registration e-mail when no FCM user id is stored; the dots of either
        // become commas, so "x.y" is stored under "x,y".
        if (usuario.isEmpty()) {
            usuario = ApplicationData.getRegistrationEmail(context);
        }
        // Firebase keys cannot hold '.'
        mReference = FirebaseDatabase.getInstance().getReference("preventas").child(complejo)
                .child(usuario.replace('.', ','));
    }

    private Map<String, Object> getDatos(Compra compra) {
        Map<String, Object> datos = new HashMap<>();
        datos.put("email", compra.getEmail());
        datos.put("pelicula", compra.getTituloPelicula());
        datos.put("funcion", compra.getCodigoFuncion());
        datos.put("butacas", compra.getArrayButacas());
        // Stores the sum of ticket and candy totals, e.g. 500 and 120 give 620.
        datos.put("total", compra.getTotal() + compra.getTotalCandy());
        return datos;
    }

    public void createPreventa(Compra compra) {
        // setValue replaces the whole node, dropping any estado an earlier updatePreventa wrote.
        mReference.setValue(getDatos(compra));
    }

    public void updatePreventa(int estado, Compra compra) {
        Map<String, Object> datos = getDatos(compra);
        datos.put("estado", estado);
        // updateChildren merges these keys into the node, so children not listed here stay as they
        // are.
        mReference.updateChildren(datos);
    }

    public void deletePreventa() {
        mReference.removeValue();
    }
}
