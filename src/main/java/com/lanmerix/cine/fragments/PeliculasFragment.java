/*
 * Shows a grid of the movies stored locally for today's date, with each movie's presale state set
 * from its show dates. A LoadPeliculas task reads the data off the main thread. Its onPostExecute
 * builds the grid the first time and afterwards only swaps the adapter's data. Pull-to-refresh
 * stays disabled until the grid exists. A pull notifies the IRefreshData listener and, when
 * online, syncs through SyncUtils with this fragment as the callback; onResponse records the
 * outcome in ApplicationData and reloads. onStop cancels a running load and onStart restarts it.
 */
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
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.PeliculasAdapter;
import com.lanmerix.cine.views.decorators.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class PeliculasFragment extends Fragment implements IRespuestaAsincrona
{
    private static final String PELICULAS = "PELICULAS";

    /**
     * Last load started; onStop and onStart check it to cancel and restart.
     */
    private AsyncTask mCurrentTask = null;

    /**
     * Static, so every instance shares it; it is read from an integer resource in
     * onActivityCreated before setupUI uses it as the grid's span count.
     */
    private static int NUM_COLUMNS;

    /**
     * Null until the first load finishes; setupUI and onPostExecute call methods on it.
     */
    private ArrayList<Pelicula> mPeliculas = null;

    private PeliculasAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private RecyclerView mRvPeliculas = null;

    private View mLayoutEmpty = null;

    /**
     * Application context, kept for ApplicationData and the snack bars so they do not hold the
     * activity.
     */
    private Context mContext = null;

    /**
     * Called on every pull before the sync starts; it must be set before the user can pull,
     * because the refresh listener calls it without a null check.
     */
    private IRefreshData mListenerRefreshData;

    public void setRefreshListener(IRefreshData listener)
    {
        this.mListenerRefreshData = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        if (ApplicationData.getThemeDark(mContext))
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.peliculas, container, false);
        else
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.peliculas, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        NUM_COLUMNS = getResources().getInteger(R.integer.cantidad_columnas);

        //SWIPE TO REFRESH
        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Kept off until setupUI, so the spinner can only be on after a pull once the grid exists;
        // onPostExecute relies on this to tell the first load from a refresh.
        mSwipeRefreshLayout.setEnabled(false);
        mCurrentTask = new LoadPeliculas().execute();
    }

    private void setupUI()
    {
        // Runs from an AsyncTask callback, when the fragment may already be detached or have no
        // view.
        if (getView() != null && getActivity() != null && isAdded())
        {
            mRvPeliculas = getView().findViewById(R.id.peliculas_recycler_view);
            mRvPeliculas.setItemAnimator(new SlideInUpAnimator());
            mRvPeliculas.setHasFixedSize(true);
            mRvPeliculas.setLayoutManager(new GridLayoutManager(getActivity(), NUM_COLUMNS));
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.grid_item_offset);
            mRvPeliculas.addItemDecoration(itemDecoration);
            mRvPeliculas.setItemViewCacheSize(150);
            mRvPeliculas.setDrawingCacheEnabled(true);
            mRvPeliculas.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The adapter gets the same list object that mPeliculas holds.
            mAdapter = new PeliculasAdapter(getActivity(), mPeliculas);
            mRvPeliculas.setAdapter(mAdapter);

            // SETUP REFRESH LISTENER
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    mListenerRefreshData.onSynchronize();
                    refreshPeliculas();
                }
            });

            mLayoutEmpty = getView().findViewById(R.id.layout_empty);
            // Only the empty case is set here; otherwise the visibility comes from the layout.
            if (mPeliculas.isEmpty())
                showEmpty(true);

        }
    }

    private void showEmpty(boolean isEmpty)
    {
        if (isEmpty)
        {
            mRvPeliculas.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            mRvPeliculas.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    private void refreshPeliculas()
    {
        // Offline, no onResponse will come, so the spinner is stopped here.
        boolean conected = InternetUtils.connected(getActivity());
        if (conected)
            new SyncUtils(getActivity()).syncPeliculas(this);
        else
        {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), mContext).showFragmentMultipleBarTop(2);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponse(boolean success, String errorMessage)
    {
        // The sync callback can arrive after the fragment has left its activity.
        if (getView() != null && getActivity() != null && isAdded())
        {
            if (!success)
            {
                // ProximasFuncionesFragment reads this flag when it opens, to choose a sync over a
                // plain load.
                ApplicationData.setDataUpToDate(mContext, false);
                //SnackBar de Error al Sincronizar Info
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_al_sincronizar, getActivity(), getView(), mContext).showFragmentMultipleBarTop(2);
            }
            else
                ApplicationData.setDataUpToDate(mContext, true);

            // Reloads on success and on failure, so the grid shows whatever local data now holds;
            // the spinner is still on, so onPostExecute takes the swap branch and turns it off.
            mCurrentTask = new LoadPeliculas().execute();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no UI work happens
        // after the stop; onStart runs the load again.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Only a load cancelled by onStop is run again; a finished load is not repeated.
        if (mCurrentTask != null && mCurrentTask.isCancelled())
            mCurrentTask = new LoadPeliculas().execute();
    }

    public interface IRefreshData
    {
        void onSynchronize();
    }


    private class LoadPeliculas extends AsyncTask<Void, Void, Void>
    {
        // Stays empty when the local read throws.
        ArrayList<Pelicula> peliculas = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // Queries the movies for today's date, formatted by DateUtils for the API.
                peliculas = PeliculasDAO.getInstance(getActivity()).getPeliculas(DateUtils.calendarToStringApiShort(Calendar.getInstance()));
                FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(getActivity());

                // Runs one show-date query per movie, so the cost grows with the number of movies.
                if (peliculas != null)
                    for (Pelicula pelicula : peliculas)
                        Pelicula.setPreventa(pelicula, funcionesDAO.getFechasFuncionesPelicula(pelicula.getCodigo()));

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            mPeliculas = peliculas;
            Log.i("CANT PELIS", String.valueOf(mPeliculas.size()));
            // A spinner that is off means no pull is pending, so the grid is built through
            // setupUI; a spinner that is on means the adapter already exists, so only its data
            // changes.
            if (!mSwipeRefreshLayout.isRefreshing())
                setupUI();
            else
            {
                mAdapter.swap(mPeliculas);
                mSwipeRefreshLayout.setRefreshing(false);
                if (mPeliculas.isEmpty())
                    showEmpty(true);
                else
                    showEmpty(false);
            }
        }
    }
}
