/*
 * Lists announcements in a RecyclerView with pull-to-refresh, fetching them through SyncUtils and
 * receiving the result in onResponseAnuncios. Each onResume calls setupUI, which builds a fresh
 * adapter around the current list and starts a sync when online. The firstTime flag decides what a
 * sync result does: the first response after onResume calls setupUI again, which starts one more
 * sync, and later responses swap the new list into the existing adapter. onStop sets firstTime
 * back to true, so the next resume repeats this sequence.
 */
package com.lanmerix.cine.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ISyncAnuncios;
import com.lanmerix.cine.models.Anuncio;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.AnunciosAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class AnunciosFragment extends Fragment implements ISyncAnuncios {
    private Context mContext;
    private AsyncTask mCurrentTask = null;
    /**
     * Kept across syncs; null until setupUI or a response fills it.
     */
    private ArrayList<Anuncio> mAnuncios = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRvAnuncios=null;
    private View mLayoutEmpty=null;
    /**
     * True from creation or onStop until the first sync response arrives.
     */
    private boolean firstTime=true;
    private AnunciosAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Application context, later used for the theme flag and for snackbars.
        mContext = getActivity().getApplicationContext();
        boolean darkTheme = ApplicationData.getThemeDark(mContext);

        // Wrapping the inflater in a ContextThemeWrapper makes the layout's theme attributes
        // resolve from DarkTheme or LightTheme.
        if (darkTheme) {
            LayoutInflater _inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme));
            return _inflater.inflate(R.layout.anuncios, container, false);
        } else {
            LayoutInflater _inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme));
            return _inflater.inflate(R.layout.anuncios, container, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Pull-to-refresh stays off until setupUI has attached the adapter; a drag of 300 is then
        // needed to trigger it.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        syncAnuncios();
                    }
                }
        );
    }

    private void setupUI(){

        // setupUI is also reached from the async sync callback, so it returns early when the
        // fragment has no view or is no longer attached.
        if ( getView() == null || getActivity() == null || !isAdded() ) {
            return;
        }
        // An existing list is kept, so the new adapter shows the last loaded items at once.
        if(mAnuncios==null){
            mAnuncios = new ArrayList<Anuncio>();

        }

        mLayoutEmpty = getView().findViewById( R.id.layout_empty );
        mRvAnuncios=getView().findViewById(R.id.anuncios_recycler_view);
        mRvAnuncios.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager =  new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvAnuncios.setLayoutManager(mLayoutManager);
        mAdapter = new AnunciosAdapter(mAnuncios, getActivity(),(MainActivity)getActivity());
        mRvAnuncios.setAdapter(mAdapter);
        mSwipeRefreshLayout.setEnabled(true);

        if ( InternetUtils.connected( getActivity() ) ) {
            // Posted to the view's queue so the spinner is switched on after the current layout
            // pass.
            mSwipeRefreshLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing( true );
                        }
                    }
            );
            syncAnuncios();
        }
        else{
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion,getActivity(),getView(),mContext )
                    .showFragmentMultipleBarTop( 2 );
        }
        // Reflects the list as it was before the sync just started; the response updates it later.
        if(mAnuncios.isEmpty()){
            showEmpty(true);
        }else{
            showEmpty(false);
        }
    }

    private void showEmpty(boolean showEmpty){
        if(showEmpty) {
            mRvAnuncios.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }else{
            mRvAnuncios.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * SINCRONIZACION
     */

    private void syncAnuncios(){

        if (InternetUtils.connected(getActivity())) {
            SyncUtils sync = new SyncUtils(getActivity());
            sync.getAnuncios(this);
        } else {
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion,getActivity(),getView(),mContext )
                    .showFragmentMultipleBarTop( 2 );
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * INTERFACE SYNC ANUNCIOS
     */

    @Override
    public void onResponseAnuncios(boolean status, AnunciosResponse response) {
        // The spinner is stopped first, even when the fragment is detached and nothing else gets
        // updated.
        mSwipeRefreshLayout.setRefreshing(false);
        if ( getView() != null && getActivity() != null && isAdded() ) {

            // A failed sync or a null response only shows the sync-error snackbar and keeps the
            // current list.
            if( status && response != null ){

                // The list reference is replaced rather than filled, and a null result becomes an
                // empty list, so the adapter and showEmpty never receive null.
                mAnuncios = response.getAnuncios(getActivity());
                if(mAnuncios == null)
                    mAnuncios = new ArrayList<Anuncio>();
                // The received order is reversed, e.g. [a, b, c] becomes [c, b, a].
                Collections.reverse(mAnuncios);

                if(firstTime){
                    // setupUI builds a new adapter around this list and starts another sync.
                    setupUI();
                }else {

                    if(mAdapter!=null) {
                        // Later responses hand the new list to the existing adapter instead of
                        // rebuilding it.
                        mAdapter.swap(mAnuncios);
                        if(mAnuncios.isEmpty()){
                            showEmpty(true);
                        }else{
                            showEmpty(false);
                        }
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                }
            }
            else
                CustomSnackBarUtils.Builder.getInstance()
                        .buildFragment(R.string.msg_error_al_sincronizar,getActivity(),getView(),mContext )
                        .showFragmentMultipleBarTop( 2 );
        }

        // Cleared even when the response failed or the view was gone, so the next response takes
        // the swap branch.
        if(firstTime)
            firstTime=false;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Reset so that the first response after the next resume rebuilds the UI.
        firstTime=true;

        // Cancelamos cualquier task
        if(mCurrentTask!=null && mCurrentTask.getStatus()== AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, recreating the adapter and starting a sync.
        setupUI();
    }
}
