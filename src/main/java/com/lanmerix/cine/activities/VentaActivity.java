/*
 * The sale wizard sets no layout of its own and shows nothing until the complex configuration
 * answers. After that it either starts a candy-only Compra in the candy store or opens tariffs for
 * the movie and showtime named in the extras. Most screens replace one another in
 * android.R.id.content through mostrar. The candy store is the exception: it is hidden while
 * category and preference screens are added over it, so the callbacks can show it again and update
 * its items. Back goes to the visible screen when that screen handles it itself.
 */
package com.lanmerix.cine.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.VentaButacasFragment;
import com.lanmerix.cine.fragments.VentaTarifasFragment;
import com.lanmerix.cine.fragments.candy.CandyFragment;
import com.lanmerix.cine.fragments.candy.CandyPreferenceFragment;
import com.lanmerix.cine.fragments.candy.CategoryFragment;
import com.lanmerix.cine.interfaces.ISyncComplexConfiguration;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.remote.pojos.ComplexConfigurationResponse;
import com.lanmerix.cine.sync.SyncUtils;

import java.util.ArrayList;

/**
 * The sale wizard: tariffs, seats, candy store, then the purchase detail. A complex that sells
 * only candy opens the candy store straight away.
 */
public class VentaActivity extends AppCompatActivity implements ISyncComplexConfiguration,
        CandyFragment.IGoTo, CandyFragment.IRefreshData, CategoryFragment.IGoTo, CategoryFragment.IUpdateData,
        CandyPreferenceFragment.ICandyOnlySell {

    private Complejo mComplejo;
    private ComplexConfiguration mComplexConfig;
    /**
     * Decides the first screen and whether the candy screens run in candy-only mode. It is false
     * when the configuration fails.
     */
    private boolean soloCandy;
    /**
     * Set by irVentaCandy. The category and preference callbacks show and update it, so that path
     * must run first.
     */
    private CandyFragment mCandyFragment;
    // The store or the category from which an item's preferences were opened.
    private Fragment mOrigen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mComplejo = new Gson().fromJson(ApplicationData.getComplejoActual(this), Complejo.class);
        // Nothing is added to the screen until this request answers.
        new SyncUtils(this).getComplexConfiguration(mComplejo.getIdUltracine(), this);
    }

    @Override
    public void onResponseComplexConfiguration(boolean success, ComplexConfigurationResponse response) {
        // On failure the configuration is null, and the sale goes to tariffs with that null
        // configuration.
        mComplexConfig = success ? response.getConfiguracion() : null;
        soloCandy = mComplexConfig != null && mComplexConfig.isCandyOnlySell();
        if (soloCandy) {
            // A candy-only sale carries just the complex id, the registration e-mail and the
            // candy-only flag.
            Compra compra = new Compra();
            compra.setIdComplejo(mComplejo.getIdUltracine());
            compra.setEmail(ApplicationData.getRegistrationEmail(this));
            compra.setCandyOnlySell(true);
            irVentaCandy(compra);
        } else {
            VentaTarifasFragment fragment = new VentaTarifasFragment();
            // Missing extras give -1 for both codes.
            fragment.setData(PeliculasDAO.getInstance(this).getPelicula(getIntent().getIntExtra("cod_pelicula", -1)),
                    FuncionesDAO.getInstance(this).getFuncion(getIntent().getIntExtra("cod_funcion", -1)));
            fragment.setComplexConfig(mComplexConfig);
            mostrar(fragment);
        }
    }

    private void mostrar(Fragment fragment) {
        // replace drops whatever is in the container, even a hidden store. Nothing is put on the
        // back stack, so back is handled in onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Returns the first visible fragment, or null when there is none, as before the configuration
     * answers. A hidden store is not visible, so the screen added over it is the one found.
     */
    private Fragment getFragmentVisible() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    public void irVentaButacas(Compra compra) {
        VentaButacasFragment fragment = new VentaButacasFragment();
        fragment.setData(compra);
        fragment.setComplexConfig(mComplexConfig);
        mostrar(fragment);
    }

    public void irVentaCandy(Compra compra) {
        mCandyFragment = new CandyFragment();
        mCandyFragment.setData(compra);
        mCandyFragment.setComplexConfig(mComplexConfig);
        mCandyFragment.setListenerGoTo(this);
        mCandyFragment.setRefreshData(this);
        if (soloCandy) {
            mCandyFragment.sellOnlyCandy();
        }
        mostrar(mCandyFragment);
    }

    @Override
    public void onGoToCategory(Compra compra, Category category) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.setData(compra, category);
        fragment.setListenerGoTo(this);
        fragment.setListenerUpdateItem(this);
        // The store is hidden, not removed, so it keeps its state under the category.
        getSupportFragmentManager().beginTransaction().hide(mCandyFragment).add(android.R.id.content, fragment).commit();
    }

    /**
     * The store stays hidden meanwhile, keeping its items and timer; a category is detached so
     * that it is drawn again with the item's new quantity.
     */
    @Override
    public void onGoToPreference(Compra compra, Item item, Fragment fragment) {
        // Kept so that onBackCandy knows whether to show the store or reattach a category.
        mOrigen = fragment;
        CandyPreferenceFragment preference = new CandyPreferenceFragment();
        preference.setData(compra, item);
        if (soloCandy) {
            preference.setBuyOnlyCandy(this);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        (fragment == mCandyFragment ? transaction.hide(fragment) : transaction.detach(fragment))
                .add(android.R.id.content, preference).commit();
    }

    @Override
    public void onBackCandy(Compra compra, Item item) {
        // Removes the preference screen, then either shows the store or reattaches the category,
        // which is then drawn again. The store gets the item in both cases, even while it stays
        // hidden under a category.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(getFragmentVisible());
        (mOrigen == mCandyFragment ? transaction.show(mOrigen) : transaction.attach(mOrigen)).commit();
        mCandyFragment.updateItem(item);
    }

    @Override
    public void onReturnCandyFragment(Compra compra, ArrayList<Item> listItem) {
        // Leaving a category removes it, shows the store again and applies all of its items.
        getSupportFragmentManager().beginTransaction().remove(getFragmentVisible()).show(mCandyFragment).commit();
        mCandyFragment.updateItem(listItem);
    }

    @Override
    public void onUpdateItem(Item newItem) {
        mCandyFragment.updateItem(newItem);
    }

    @Override
    public void onSynchronize() {
        // The store loads its own data again; nothing else here depends on it.
    }

    @Override
    public void onReturnItemMovie() {
        // Candy-only mode leaves the whole wizard from here.
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentVisible();
        // A null or plain fragment falls to the default, which finishes the activity, since
        // nothing was put on the back stack.
        if (fragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
