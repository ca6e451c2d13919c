/*
 * Lists the registered user's purchases in the stored current complex, one text line each.
 * onCreate reads the complex from ApplicationData and starts the request. onResponseComprasCliente
 * hides the progress, fills the list and shows the empty view when nothing came back.
 */
package com.lanmerix.cine.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ISyncComprasCliente;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.remote.pojos.ComprasClienteResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.MathTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases of the registered user in the current complex.
 */
public class ComprasActivity extends AppCompatActivity implements ISyncComprasCliente {

    private ListView lvCompras;
    private View tvSinCompras;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras);
        lvCompras = findViewById(R.id.lv_compras);
        tvSinCompras = findViewById(R.id.tv_sin_compras);
        progress = findViewById(R.id.progress_compras);
        // The current complex is stored as JSON. Its id and the registration e-mail select the
        // purchases.
        Complejo complejo = new Gson().fromJson(ApplicationData.getComplejoActual(this), Complejo.class);
        new SyncUtils(this).getComprasCliente(complejo.getIdUltracine(), ApplicationData.getRegistrationEmail(this), this);
    }

    @Override
    public void onResponseComprasCliente(boolean success, ComprasClienteResponse response) {
        // Hidden on success and on failure alike.
        progress.setVisibility(View.GONE);
        List<String> compras = new ArrayList<>();
        // A failure or a null list leaves the list empty, so the empty view is shown.
        if (success && response.getCompras() != null) {
            for (ComprasClienteResponse.CompraCliente compra : response.getCompras()) {
                // Each line holds the movie, then a line break, then the date, three spaces, "$"
                // and the total from MathTools.format2f.
                compras.add(compra.getPelicula() + "\n" + compra.getFecha() + "   $" + MathTools.format2f(compra.getTotal()));
            }
        }
        lvCompras.setAdapter(new ArrayAdapter<>(this, R.layout.item_compra, compras));
        tvSinCompras.setVisibility(compras.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
