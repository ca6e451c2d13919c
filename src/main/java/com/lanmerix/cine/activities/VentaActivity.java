package com.lanmerix.cine.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Item;

public class VentaActivity extends AppCompatActivity {

    public void irVentaButacas(Compra compra) {
    }

    public void irVentaCandy(Compra compra) {
    }

    public void onGoToPreference(Compra compra, Item item, Fragment fragment) {
    }

    public void onBackCandy(Compra compra, Item item) {
    }
}
