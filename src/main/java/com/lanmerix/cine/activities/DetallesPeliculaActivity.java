/*
 * Shows one movie by placing two fragments in one transaction. The detail fragment gets the movie
 * that PeliculasDAO finds for the code, and the listing fragment gets only the code.
 */
package com.lanmerix.cine.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.fragments.CarteleraFragment;
import com.lanmerix.cine.fragments.DetallePeliculaFragment;

/**
 * One movie (extra "cod_pelicula"): its details above, its showtimes by date below.
 */
public class DetallesPeliculaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_pelicula);
        // This is -1 when the extra is absent, and it is passed on unchanged to the DAO and the
        // listing.
        int codPelicula = getIntent().getIntExtra("cod_pelicula", -1);

        DetallePeliculaFragment detalleFragment = new DetallePeliculaFragment();
        detalleFragment.setData(PeliculasDAO.getInstance(this).getPelicula(codPelicula));
        CarteleraFragment carteleraFragment = new CarteleraFragment();
        carteleraFragment.setCodPelicula(codPelicula);
        // A single commit, so both panes appear together.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.detalle_container, detalleFragment)
                .add(R.id.cartelera_container, carteleraFragment)
                .commit();
    }
}
