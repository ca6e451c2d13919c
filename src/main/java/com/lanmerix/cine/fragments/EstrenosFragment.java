package com.lanmerix.cine.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.EstrenosAdapter;
import com.lanmerix.cine.views.decorators.ItemOffsetDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Grid of new releases read from the local database; pulling down syncs with the server and then
 * reloads from the database.
 */
public class EstrenosFragment extends Fragment implements IRespuestaAsincrona{

    private Context mContext;
    /**
     * Static, so every instance shares the last value read from resources; it is set again in each
     * onActivityCreated before it is used.
     */
    private static int NUM_COLUMNS;

    private AsyncTask mCurrentTask = null;
    private ArrayList<Estreno> mEstrenos = null;
    private EstrenosAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRvEstrenos = null;
    private View mLayoutEmpty = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();

        View view;
        //CARGAMOS EL LAYOUT DE ESTRENOS DE ACUERDO AL TEMA
        if(ApplicationData.getThemeDark(mContext)){
            LayoutInflater mDarkLayoutInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme));
            view = mDarkLayoutInflater.inflate(R.layout.estrenos, container, false);
        }else{
            LayoutInflater mLightLayoutInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme));
            view = mLightLayoutInflater.inflate(R.layout.estrenos, container, false);
        }

        //RETORNAMOS LA VISTA
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NUM_COLUMNS = getResources().getInteger(R.integer.cantidad_columnas);

        //SWIPE REFRESH
        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Refresh stays off until the first load finishes and setupUI enables it, so no refresh
        // can swap data into an adapter that does not exist yet.
        mSwipeRefreshLayout.setEnabled(false);

        // The task is kept so onStop can cancel it while it is still running.
        mCurrentTask = new LoadEstrenos().execute();

    }


    //CONFIGURAMOS LA INTERFAZ DE USUARIO
    private void setupUI() {

        // Called from onPostExecute, which may run after the fragment has been detached.
        if (getView() != null && getActivity() != null && isAdded()) {

            mRvEstrenos = getView().findViewById(R.id.estrenos_recycler_view);
            mRvEstrenos.setItemAnimator(new SlideInUpAnimator());
            mRvEstrenos.setHasFixedSize(true);

            //INDICAMOS QUE SERA POR GRID
            mRvEstrenos.setLayoutManager(new GridLayoutManager(getActivity(), NUM_COLUMNS));

            //DARLE MARGEN DE SEPARACION A LOS ELEMENTOS - DECORADOR
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.grid_item_offset);
            mRvEstrenos.addItemDecoration(itemDecoration);

            //GUARDAR LAS VISTAS EN CACHE (flinging)
            mRvEstrenos.setItemViewCacheSize(150);
            mRvEstrenos.setDrawingCacheEnabled(true);
            mRvEstrenos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            //SETEAMOS EL ADAPTER
            mAdapter = new EstrenosAdapter(getActivity(), mEstrenos);
            mRvEstrenos.setAdapter(mAdapter);

            //SWIPE
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

                @Override
                public void onRefresh() {

                    //CARGAR NUEVOS ESTRENOS
                    refreshEstrenos();
                }

            });


            //EMPTY
            mLayoutEmpty = getView().findViewById(R.id.tvEmpty);
            // mEstrenos is empty when the DAO query threw an exception.
            if(mEstrenos.isEmpty()){
                showEmpty(true);
            }

        }

    }


    //MOSTRAR EL EMPTY LAYOUT
    private void showEmpty(boolean show) {

        if(show){
            mRvEstrenos.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }else{
            mRvEstrenos.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }

    }

    //ACTUALIZAR LOS DATOS DE ESTRENOS
    private void refreshEstrenos(){

        //HAY CONEXION A INTERNET?
        if(InternetUtils.connected(getActivity())){

            //SINCRONIZAR LOS NUEVOS ESTRENOS
            new SyncUtils(getActivity()).syncEstrenos(this);

        }else{
            //INFORMACION DE ERROR CON SNACKBAR
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion,
                    getActivity(), getView(), mContext).showFragmentMultipleBarTop(2);

            //DETENER EL EFECTO DE CARGA DE SWIPE REFRESH
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }



    @Override
    public void onResponse(boolean result, String msg) {

        //AL RETORNAR EL CALL BACK REVISAMOS SI EL FRAGMENT SIGUE "VIVO"
        if(getView() != null && getActivity() != null && isAdded() ){

            // After a failed sync the list is still reloaded from the database, so the rows
            // already stored stay on screen and the refresh spinner is stopped.
            if(!result){
                //INFORMACION DE ERROR
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_al_sincronizar,
                        getActivity(), getView(), mContext).showFragmentMultipleBarTop(2);
            }

            //RECARGAMOS NUEVOS ESTRENOS EN NUESTRA APP
            mCurrentTask = new LoadEstrenos().execute();

        }

    }


    //TAREA ASINCRONA
    private class LoadEstrenos extends AsyncTask<Void, Void, Void> {

        /**
         * Stays empty when the query throws; onPostExecute passes it on to mEstrenos.
         */
        ArrayList<Estreno> estrenos = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {

            //CONSULTAR LOS ESTRENOS A LA BASE DE DATOS
            try{

                estrenos = EstrenosDAO.getInstance(getActivity()).getEstrenos();

            }catch (Exception e){
                e.printStackTrace();
            }


            return null;
        }

        /**
         * The isRefreshing flag separates the first load, which builds the whole UI, from a reload
         * after a swipe, which only swaps the data in the adapter.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

            //ASIGNAR LOS ESTRENOS
            mEstrenos = estrenos;

            //DEBUG
            if(mEstrenos!= null)
                Log.i("CANT ESTRENOS", String.valueOf(mEstrenos.size()));

            //SETEAR LOS ESTRENOS EN LA VISTA
            if(!mSwipeRefreshLayout.isRefreshing()){

                //CONFIGURAMOS LA INTERFAZ DE USUARIO
                setupUI();

            }else{

                //INIDICAMOS AL ADAPTER QUE HAY NUEVOS DATOS
                mAdapter.swap(mEstrenos);

                //DETENER EL EFECTO DE CARGA DE SWIPE REFRESH
                mSwipeRefreshLayout.setRefreshing(false);

                //EMPTY
                if(mEstrenos.isEmpty()){
                    showEmpty(true);
                }else{
                    showEmpty(false);
                }
            }


        }
    }


    /**
     * cancel(true) can interrupt the background query; a cancelled AsyncTask does not call
     * onPostExecute, so onStart runs the load again.
     */
    @Override
    public void onStop() {
        super.onStop();

        //CANCELAR LA TAREA EN EJECUCION SOLO SI ESTA CORRIENDO
        if( mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING ){
            mCurrentTask.cancel(true);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // A load that onStop cancelled runs again.
        if( mCurrentTask != null && mCurrentTask.isCancelled() ){
            mCurrentTask = new LoadEstrenos().execute();
        }

    }


}
