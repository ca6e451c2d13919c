/*
 * Shows the showings of one film on one date, together with that film's duration, genre and
 * classification. setData must run before the hosting activity is created, because
 * onActivityCreated starts a LoadData task with the code and date stored at that moment; without
 * setData the task gets code -1 and an empty date. LoadData reads from FuncionesDAO and
 * PeliculasDAO on a background thread, and onPostExecute puts the results into mFunciones and
 * mPelicula and then calls setupUI. setupUI builds the list and the header from those fields.
 * onStop cancels a load that is still running, and onStart launches a new one in its place.
 */
package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.views.adapters.FuncionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class FuncionesFragment extends Fragment {
    private RecyclerView mRvFunciones;
    private ArrayList<Funcion> mFunciones;
    private Pelicula mPelicula;
    private TextView mTvDuracion, mTvGenero, mTvClasificacion;
    private ImageView mIcDuracion, mIcGenero, mIcClasificacion;

    /**
     * If setData is never called, LoadData receives these defaults unchanged: -1 as the film code
     * and an empty date.
     */
    private int mCodPelicula = -1;
    private boolean isToday;
    private String mFecha = "";

    private AsyncTask mCurrentTask = null;
    private FuncionesAdapter mAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (ApplicationData.getThemeDark(getActivity().getApplicationContext())) {
            // Both branches inflate the same layout through a ContextThemeWrapper, so the views
            // take the attributes of the dark or light style chosen by the stored preference.
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.funciones, container, false);
        } else {
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.funciones, container, false);
        }
    }


    public void setData(int codPelicula, String fecha) {
        this.mCodPelicula = codPelicula;
        this.mFecha = fecha;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The reference is kept so that onStop can check whether the task is running and onStart
        // can tell that it was cancelled.
        mCurrentTask = new LoadData(mCodPelicula, mFecha).execute();
    }


    private void setupUI() {
        // setupUI is called from onPostExecute, which can arrive after the fragment has lost its
        // view or activity. In that case nothing is built, and the loaded data stays only in the
        // fields.
        if (getView() != null && getActivity() != null && isAdded()) {
            mRvFunciones = getView().findViewById(R.id.rv_funciones);
            mRvFunciones.setItemAnimator(new SlideInUpAnimator());
            mRvFunciones.setHasFixedSize(true);
            // The adapter receives whatever the DAOs returned, and either the list or the film may
            // be null here.
            mAdapter = new FuncionesAdapter(getActivity(), mFunciones, mPelicula);
            mRvFunciones.setAdapter(mAdapter);

            DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL, R.drawable.divider);
            mRvFunciones.addItemDecoration(itemDecorator);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            mRvFunciones.setLayoutManager(llm);

            mTvDuracion = getView().findViewById(R.id.tv_duracion);
            mTvGenero = getView().findViewById(R.id.tv_genero);
            mTvClasificacion = getView().findViewById(R.id.tv_clasificacion);

            mIcDuracion = getView().findViewById(R.id.ic_duracion);
            mIcClasificacion = getView().findViewById(R.id.ic_clasificacion);
            mIcGenero = getView().findViewById(R.id.ic_genero);

            changeIconColor(mIcDuracion);
            changeIconColor(mIcClasificacion);
            changeIconColor(mIcGenero);

            if (mPelicula != null) {
                // A duration of 0 or -1 hides the row. Any other value is turned into text by
                // Utils.minutosToHorasString with the activity as context.
                if (mPelicula.getDuracion() == 0 || mPelicula.getDuracion() == -1)
                    mTvDuracion.setVisibility(View.GONE);
                else {
                    String duracion = Utils.minutosToHorasString(getActivity(), mPelicula.getDuracion());
                    mTvDuracion.setText(duracion);
                }

                // A null genre or classification hides its text view instead of showing an empty
                // label.
                if (mPelicula.getGenero() != null)
                    mTvGenero.setText(mPelicula.getGenero());
                else
                    mTvGenero.setVisibility(View.GONE);

                if (mPelicula.getClasificacion() != null)
                    mTvClasificacion.setText(mPelicula.getClasificacion());
                else
                    mTvClasificacion.setVisibility(View.GONE);
            }
        }
    }

    private void changeIconColor(ImageView view) {
        view.setColorFilter(ContextCompat.getColor(getActivity(), R.color.icons_generic));
    }


    @Override
    public void onStop() {
        super.onStop();

        // AsyncTasks
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so setupUI is
            // skipped for that load.
            mCurrentTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A load that onStop cancelled runs again.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            mCurrentTask = new LoadData(mCodPelicula, mFecha).execute();
        }
    }


    /* Clase que contiene el hilo de ejecución para consultar las funciones de la película en la fecha
     * indicada y los datos de la película. */

    private class LoadData extends AsyncTask<Void, Void, Void> {
        /**
         * These fields carry the results from doInBackground to onPostExecute. The constructor
         * copies the code and date, so a later setData does not change a task that has already
         * started.
         */
        ArrayList<Funcion> funciones = null;
        Pelicula pelicula = null;
        int codPelicula = -1;
        String fecha = "";

        public LoadData(int codPelicula, String fecha) {
            this.codPelicula = codPelicula;
            this.fecha = fecha;
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Both reads use the activity as the context for the DAO singletons: first the
            // showings for the date and code, then the film itself.
            funciones = FuncionesDAO.getInstance(getActivity()).getFuncionesAMotrarPorFecha(fecha, codPelicula);
            pelicula = PeliculasDAO.getInstance(getActivity()).getPelicula(codPelicula);
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            // onPostExecute runs on the main thread, so the fields that setupUI reads are assigned
            // on the same thread that builds the views.
            mPelicula = pelicula;
            mFunciones = funciones;

            // The count is logged only for a non-null list. A null list still reaches setupUI.
            if (mFunciones != null)
                Log.i("CANT FUNCIONES", String.valueOf(mFunciones.size()));

            setupUI();
        }
    }
}
