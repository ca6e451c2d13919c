/*
 * The launcher makes sure a current complex is stored, titles the toolbar with it and requests
 * that complex's configuration. When online, it runs a full sync and builds the tabs only once
 * onResponse reports the result. When offline, it builds them at once from whatever the DAOs
 * already hold. setupTabs reads today's movies and showtimes at the moment it runs.
 * onAttachFragment gives the pager's restored fragments the same refresh listener that setupTabs
 * sets on new ones.
 */
package com.lanmerix.cine.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.fragments.AnunciosFragment;
import com.lanmerix.cine.fragments.CarteleraFragment;
import com.lanmerix.cine.fragments.CuponesFragment;
import com.lanmerix.cine.fragments.EstrenosFragment;
import com.lanmerix.cine.fragments.FragmentUserBarCode;
import com.lanmerix.cine.fragments.ListaNotificacionesFragment;
import com.lanmerix.cine.fragments.PeliculasFragment;
import com.lanmerix.cine.fragments.ProximasFuncionesFragment;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.interfaces.ISyncComplexConfiguration;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.remote.pojos.ComplexConfigurationResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The launcher: syncs the listings of the current complex, then shows the main sections in tabs.
 */
public class MainActivity extends AppCompatActivity implements PeliculasFragment.IRefreshData,
        ProximasFuncionesFragment.IRefreshData, IRespuestaAsincrona, ISyncComplexConfiguration {

    private Complejo mComplejo;
    /**
     * Set only when the configuration request succeeds, and null otherwise.
     */
    private ComplexConfiguration mComplexConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // First start: the complex of the settings becomes the current one.
        if (ApplicationData.getComplejoActual(this).isEmpty()) {
            // The same JSON that Gson reads back into Complejo a few lines below.
            JsonObject complejo = new JsonObject();
            complejo.addProperty("id_ultracine", getResources().getInteger(R.integer.complejo_id));
            complejo.addProperty("nombre", getString(R.string.complejo_nombre));
            ApplicationData.setComplejoActual(this, complejo.toString());
        }
        mComplejo = new Gson().fromJson(ApplicationData.getComplejoActual(this), Complejo.class);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(mComplejo.getNombre());
        setSupportActionBar(toolbar);

        SyncUtils sync = new SyncUtils(this);
        // This request runs on its own, and its answer may come before or after the tabs are
        // built.
        sync.getComplexConfiguration(mComplejo.getIdUltracine(), this);
        if (InternetUtils.connected(this))
            sync.syncTodo(this);
        else
            setupTabs();
    }

    @Override
    public void onResponse(boolean ok, String message) {
        // Records whether the last sync succeeded. The tabs are built in either case.
        ApplicationData.setDataUpToDate(this, ok);
        setupTabs();
    }

    @Override
    public void onResponseComplexConfiguration(boolean ok, ComplexConfigurationResponse response) {
        if (ok)
            mComplexConfiguration = response.getConfiguracion();
    }

    /**
     * Each fragment gets its data and listener here, before the pager runs it.
     */
    private void setupTabs() {
        // Today's movies, keyed by date in the API's short format and shared by the coupons and
        // notifications tabs.
        ArrayList<Pelicula> peliculas = PeliculasDAO.getInstance(this).getPeliculas(DateUtils.calendarToStringApiShort(Calendar.getInstance()));

        PeliculasFragment peliculasFragment = new PeliculasFragment();
        peliculasFragment.setRefreshListener(this);
        ProximasFuncionesFragment proximasFragment = new ProximasFuncionesFragment();
        proximasFragment.setRefreshListener(this);
        CuponesFragment cuponesFragment = new CuponesFragment();
        // Today's showtimes from "00:00" on, given to the coupons tab together with the complex.
        cuponesFragment.setData(mComplejo, peliculas, FuncionesDAO.getInstance(this)
                .getFuncionesPorHoraDia(DateUtils.calendarToStringApiShort(Calendar.getInstance()), "00:00", false));
        ListaNotificacionesFragment notificacionesFragment = new ListaNotificacionesFragment();
        notificacionesFragment.setData(PushMessage.fromJson(ApplicationData.getPushMessages(this)), peliculas);

        // The tabs appear in the order they are added, seven in all.
        CarteleraFragment.Adapter adapter = new CarteleraFragment.Adapter(getSupportFragmentManager());
        adapter.addFragment(peliculasFragment, getString(R.string.tab_peliculas));
        adapter.addFragment(proximasFragment, getString(R.string.tab_hoy));
        adapter.addFragment(new EstrenosFragment(), getString(R.string.tab_estrenos));
        adapter.addFragment(cuponesFragment, getString(R.string.tab_cupones));
        adapter.addFragment(new AnunciosFragment(), getString(R.string.tab_anuncios));
        adapter.addFragment(notificacionesFragment, getString(R.string.tab_notificaciones));
        adapter.addFragment(new FragmentUserBarCode(), getString(R.string.tab_tarjeta));

        ViewPager viewPager = findViewById(R.id.main_viewpager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs_main)).setupWithViewPager(viewPager);
    }

    /**
     * The pager keeps the fragments that come back when the activity is recreated, not the ones
     * setupTabs makes, so those get their listener here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Restored fragments are not the ones setupTabs configured, so without this they would
        // have no refresh listener.
        if (fragment instanceof PeliculasFragment)
            ((PeliculasFragment) fragment).setRefreshListener(this);
        else if (fragment instanceof ProximasFuncionesFragment)
            ((ProximasFuncionesFragment) fragment).setRefreshListener(this);
    }

    /**
     * The fragments sync by themselves; nothing shown here depends on that sync.
     */
    @Override
    public void onSynchronize() {
    }
}
