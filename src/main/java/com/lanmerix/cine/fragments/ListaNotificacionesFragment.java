/*
 * Lists PushMessage notifications and opens a different screen depending on which one the user
 * taps. The caller passes the messages and the films through setData before onActivityCreated,
 * which turns on the options menu and calls setupUI. An empty or null message list shows the empty
 * text instead of the list. NotificacionesAdapter reports taps through onNotificationClick and
 * reports a list emptied by dismissals through onEmptyList. The search field in the options menu
 * passes the typed text on to the adapter's filter.
 */
package com.lanmerix.cine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.activities.DetallesPeliculaActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.interfaces.IDismissibleCollectionHost;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.views.adapters.NotificacionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class ListaNotificacionesFragment extends Fragment implements IDismissibleCollectionHost, NotificacionesAdapter.INotificationClick {
    private RecyclerView mRvNotificaciones = null;
    private TextView mTvEmpty;

    private NotificacionesAdapter mAdapter;
    private ArrayList<PushMessage> mPushMessages;
    private ArrayList<Pelicula> mPeliculas;
    private View parentLayout;

    /**
     * The framework needs a public no-argument constructor to re-create a fragment, so any data
     * has to come from setData afterwards.
     */
    public ListaNotificacionesFragment() {

    }

    /**
     * The lists are kept as given. mPeliculas must be non-null by the time a type 1 notification
     * is tapped, because findPelicula iterates over it.
     */
    public void setData(ArrayList<PushMessage> pushMessages, ArrayList<Pelicula> peliculas) {
        this.mPushMessages = pushMessages;
        this.mPeliculas = peliculas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (ApplicationData.getThemeDark(getActivity().getApplicationContext())) {
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.lista_notificaciones, container, false);
        } else {
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.lista_notificaciones, container, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This call is needed for the framework to invoke onCreateOptionsMenu and show the search
        // item.
        setHasOptionsMenu(true);

        setupUI();
    }

    private void setupUI() {
        if (getView() != null && getActivity() != null && isAdded()) {
            parentLayout = getView().findViewById(R.id.parent_layout);
            mRvNotificaciones = getView().findViewById(R.id.rv_notificaciones);
            mTvEmpty = getView().findViewById(R.id.tv_empty);

            // The RecyclerView is set up only for a non-empty list. Otherwise mAdapter stays null,
            // and the query listener then does nothing.
            if (mPushMessages != null && !mPushMessages.isEmpty()) {
                mRvNotificaciones.setItemAnimator(new SlideInUpAnimator());
                mRvNotificaciones.setHasFixedSize(true);
                mRvNotificaciones.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                // The fragment passes itself as the click callback, so taps come back to
                // onNotificationClick.
                mAdapter = new NotificacionesAdapter(getActivity(), mPushMessages, mPeliculas, this);
                mRvNotificaciones.setAdapter(mAdapter);

                DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL, R.drawable.divider);
                mRvNotificaciones.addItemDecoration(itemDecorator);
            } else
                hideList(true);
        }
    }


    @Override
    public void onNotificationClick(PushMessage message) {

        // Type 1 opens the film details, 2 opens MainActivity and 3 opens ComprasActivity. Any
        // other type falls through the switch and does nothing.
        switch (message.getTipo()) {
            case 1:
                /* Codigo para abrir DetallesPeliculaActivity con la pelicula obtenida de la notificación (PushMessage). */
                Pelicula pelicula = this.findPelicula(String.valueOf(message.getPeliculaId()));

                if (pelicula != null) {
                    Intent intent = new Intent(getActivity(), DetallesPeliculaActivity.class);
                    intent.putExtra("cod_pelicula", pelicula.getCodigo());
                    startActivity(intent);
                } else {
                    // When no film matches, a snackbar is shown on the parent_layout view that
                    // setupUI looked up.
                    Snackbar.make(parentLayout, getResources().getString(R.string.text_pelicula_inexistente), Snackbar.LENGTH_LONG).show();
                }

                break;
            case 2:
                Intent intent_comercio = new Intent(getActivity(), MainActivity.class);
                startActivity(intent_comercio);
                break;
            case 3:
                Intent intent_comprar = new Intent(getActivity(), ComprasActivity.class);
                startActivity(intent_comprar);
                break;
        }
    }

    /**
     * Shows either the empty message or the list, never both at once.
     */
    private void hideList(boolean hide) {
        if (hide) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvNotificaciones.setVisibility(View.GONE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
            mRvNotificaciones.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A linear search that returns the first film whose code, as a string, equals the given id. It
     * returns null if no film matches.
     */
    private Pelicula findPelicula(String pelicula_id) {

        for (Pelicula now : mPeliculas) {
            String nowIdPelicula = String.valueOf(now.getCodigo());
            if (nowIdPelicula.equals(pelicula_id)) {
                return now;
            }
        }

        return null;
    }

    @Override
    public void onEmptyList() {
        hideList(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_lista_notificaciones, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The action view from the menu resource is cast to the AppCompat SearchView, and it may
        // be null, which the later check handles.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        // With COLLAPSE_ACTION_VIEW, the item stays as an icon until it is tapped and then expands
        // into the search field.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItemCompat.setActionView(item, searchView);
        if (searchView != null) {
            searchView.setOnQueryTextListener(queryListener);
        }
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (mAdapter != null)
                mAdapter.applyFilter(query.toLowerCase());
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mAdapter != null) {
                // Text that is blank or only whitespace clears the filter instead of filtering on
                // spaces.
                if (newText.trim().isEmpty())
                    mAdapter.deleteFilter();
                else
                    mAdapter.applyFilter(newText.toLowerCase());
            }

            return false;
        }
    };
}
