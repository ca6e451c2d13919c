/*
 * Lists the upcoming showtimes of the current day, read from local storage and kept only when they
 * have a film. Between 00:00 and 05:59 it uses yesterday's date. When ApplicationData says the
 * data is up to date, it loads at once. Otherwise it turns the spinner on and syncs first through
 * SyncUtils, and onResponse then starts the load. The shared trasnoche flag is set beside each
 * load and picks the day label and the empty message. LoadFunciones' onPostExecute either builds
 * the list or swaps the adapter's data, chosen by the spinner state and isFuncionSyncronize.
 * showError hides the list after an offline or failed sync, and showEmpty shows it again.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.adapters.ProximasFuncionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class ProximasFuncionesFragment extends Fragment implements IRespuestaAsincrona
{
    private ProximasFuncionesAdapter mAdapter;

    private RecyclerView mRvFunciones = null;

    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private RelativeLayout mRlNoFunciones;

    private CustomTextView tvDia;

    private CustomTextViewBold tvNoFunciones;

    /**
     * True while the last load used yesterday's date. It selects the day label and the empty
     * message.
     */
    private boolean trasnoche = false;

    private View mSeparator;

    private Context mContext = null;

    private AsyncTask mCurrentTask = null;

    private ArrayList<Funcion> mFunciones = null;

    /**
     * Set from the application object in onActivityCreated; setupUI uses it to report the weekday
     * number.
     */
    private CinexoCorpActivity mCinexoCorpActivity;

    /**
     * Set when the screen opens with a sync instead of a load. onPostExecute then builds the UI
     * even though the spinner is still on; setupUI clears it.
     */
    private boolean isFuncionSyncronize = false;

    private IRefreshData mListenerRefreshData;

    public void setRefreshListener(IRefreshData listener)
    {
        this.mListenerRefreshData = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        if (ApplicationData.getThemeDark(mContext))
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.proximas_funciones, container, false);
        else
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.proximas_funciones, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        //SWIPE TO REFRESH
        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Enabled later by setupUI, or by showError when the first sync fails before any list
        // exists.
        mSwipeRefreshLayout.setEnabled(false);
        // Looks up the views before any load or sync, so showError and showEmpty can use them even
        // when setupUI has not run yet.
        init();

        if (ApplicationData.isDataUpToDate(mContext))
        {
            // At 02:30 on a Tuesday, for example, this loads Monday's date with the hour "02:30"
            // and the late-night flag true.
            if (isLateNigth())
            {
                mCurrentTask = new LoadFunciones(getFechaAyer(), getHoraActual(), true).execute();
                // Set right after execute: onPostExecute is posted later to the main thread, so
                // setupUI and showEmpty see the matching value.
                trasnoche = true;
            }
            else
            {
                mCurrentTask = new LoadFunciones(getFechaActual(), getHoraActual(), false).execute();
                trasnoche = false;
            }
        }
        else
        {
            mSwipeRefreshLayout.setRefreshing(true);
            isFuncionSyncronize = true;
            // Offline, this ends in showError(false) without starting a load.
            refreshFunciones();
        }
    }

    private void init()
    {
        if (getView() != null && getActivity() != null && isAdded())
        {
            mRvFunciones = getView().findViewById(R.id.rv_funciones);
            mRlNoFunciones = getView().findViewById(R.id.layout_no_hay_funciones);
            tvNoFunciones = getView().findViewById(R.id.tv_no_funciones);
            mSeparator = getView().findViewById(R.id.divider);
            tvDia = getView().findViewById(R.id.tv_day);
        }
    }


    private void setupUI()
    {
        if (getView() != null && getActivity() != null && isAdded())
        {
            if (trasnoche)
                tvDia.setText(getDiaAyer());
            else
                tvDia.setText(getDiaActual());

            mRvFunciones.setItemAnimator(new SlideInUpAnimator());
            mRvFunciones.setHasFixedSize(true);
            // Called on each setupUI run, so every build adds one more divider decoration to the
            // view.
            DividerItemDecoration devider = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL, R.drawable.divider);
            mRvFunciones.addItemDecoration(devider);
            mRvFunciones.setItemViewCacheSize(150);
            mRvFunciones.setDrawingCacheEnabled(true);
            mRvFunciones.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The adapter holds the list object that mFunciones has now; later refreshes pass new
            // lists through swap.
            mAdapter = new ProximasFuncionesAdapter(mContext, mFunciones);
            mRvFunciones.setAdapter(mAdapter);
            // The adapter exists from now on, so later refreshes swap the data.
            isFuncionSyncronize = false;

            // SETUP REFRESH LISTENER
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    mListenerRefreshData.onSynchronize();
                    refreshFunciones();
                }
            });
            mRvFunciones.setLayoutManager(new LinearLayoutManager(getActivity()));

            if (mFunciones.isEmpty())
                showEmpty(true);
            else
                showEmpty(false);

            // Always reports today's weekday number, also when the list shows yesterday's date.
            mCinexoCorpActivity.eventFuntionsToday(getDiaActualNumero());
        }
    }

    /**
     * syncError true means the sync failed, and false means there was no connection. Both cases
     * stop the spinner and install a refresh listener, so the user can retry even when setupUI
     * never ran.
     */
    private void showError(boolean syncError)
    {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                mListenerRefreshData.onSynchronize();
                refreshFunciones();
            }
        });

        if (!syncError)
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), mContext).showFragmentMultipleBarTop(2);
        else
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_al_sincronizar, getActivity(), getView(), mContext).showFragmentMultipleBarTop(2);

        // The panel always shows the sync-error text; only the snack bar tells the two cases
        // apart.
        tvNoFunciones.setText(getString(R.string.msg_error_al_sincronizar));
        mSeparator.setVisibility(View.GONE);
        mRvFunciones.setVisibility(View.GONE);
        tvDia.setVisibility(View.GONE);
        mRlNoFunciones.setVisibility(View.VISIBLE);
    }

    private void showEmpty(boolean isEmpty)
    {
        // Every load outcome goes through here, so the spinner always stops, and the day label
        // and separator that showError hid come back.
        mSwipeRefreshLayout.setRefreshing(false);
        tvDia.setVisibility(View.VISIBLE);
        mSeparator.setVisibility(View.VISIBLE);

        // A non-empty result shows the list; an empty one shows the late-night or same-day
        // message, chosen by trasnoche.
        if (!isEmpty)
        {
            mRvFunciones.setVisibility(View.VISIBLE);
            mRlNoFunciones.setVisibility(View.GONE);
        }
        else if (trasnoche)
        {
            tvNoFunciones.setText(getString(R.string.trans_tariff_no_function_trasnoche));
            mRvFunciones.setVisibility(View.GONE);
            mRlNoFunciones.setVisibility(View.VISIBLE);
        }
        else
        {
            tvNoFunciones.setText(getString(R.string.trans_tariff_no_function_day));
            mRvFunciones.setVisibility(View.GONE);
            mRlNoFunciones.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the present moment in the default time zone as "yyyy-MM-dd", the date string passed
     * to the showtime query.
     */
    private String getFechaActual()
    {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        cal.setTimeZone(tz);
        Date date = new Date(cal.getTimeInMillis());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    /**
     * Twenty-four-hour, zero-padded time: 9:05 pm gives "21:05".
     */
    private String getHoraActual()
    {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        cal.setTimeZone(timeZone);
        Date date = new Date(cal.getTimeInMillis());
        DateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(date);
    }

    /**
     * Calendar.add moves back one calendar day and carries across a month or year boundary.
     */
    private String getFechaAyer()
    {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        cal.setTimeZone(timeZone);
        cal.add(Calendar.DATE, -1);
        Date date = new Date(cal.getTimeInMillis());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    /**
     * All seven weekdays are covered, so the empty start value is never returned.
     */
    private String getDiaActual()
    {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        cal.setTimeZone(timeZone);
        String dia = "";

        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:
                dia = "LUNES";
                break;
            case Calendar.TUESDAY:
                dia = "MARTES";
                break;
            case Calendar.WEDNESDAY:
                dia = "MIÉRCOLES";
                break;
            case Calendar.THURSDAY:
                dia = "JUEVES";
                break;
            case Calendar.FRIDAY:
                dia = "VIERNES";
                break;
            case Calendar.SATURDAY:
                dia = "SÁBADO";
                break;
            case Calendar.SUNDAY:
                dia = "DOMINGO";
                break;
        }

        return dia;
    }

    /**
     * Same mapping as getDiaActual, applied one day earlier, for the late-night label.
     */
    private String getDiaAyer()
    {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        cal.setTimeZone(timeZone);
        cal.add(Calendar.DATE, -1);
        String dia = "";

        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:
                dia = "LUNES";
                break;
            case Calendar.TUESDAY:
                dia = "MARTES";
                break;
            case Calendar.WEDNESDAY:
                dia = "MIÉRCOLES";
                break;
            case Calendar.THURSDAY:
                dia = "JUEVES";
                break;
            case Calendar.FRIDAY:
                dia = "VIERNES";
                break;
            case Calendar.SATURDAY:
                dia = "SÁBADO";
                break;
            case Calendar.SUNDAY:
                dia = "DOMINGO";
                break;
        }

        return dia;
    }

    /**
     * Parses the hour from getHoraActual: "05:59" gives 5 and true, and "06:00" gives 6 and false.
     */
    private boolean isLateNigth()
    {
        String[] parts = getHoraActual().split(":");
        int hora = Integer.parseInt(parts[0]);
        return hora >= 0 && 6 > hora;
    }

    /**
     * Monday counts as 1 and Sunday as 7, unlike Calendar's own numbering, which starts with
     * Sunday as 1.
     */
    private int getDiaActualNumero()
    {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        cal.setTimeZone(timeZone);
        int dia = 0;

        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:
                dia = 1;
                break;
            case Calendar.TUESDAY:
                dia = 2;
                break;
            case Calendar.WEDNESDAY:
                dia = 3;
                break;
            case Calendar.THURSDAY:
                dia = 4;
                break;
            case Calendar.FRIDAY:
                dia = 5;
                break;
            case Calendar.SATURDAY:
                dia = 6;
                break;
            case Calendar.SUNDAY:
                dia = 7;
                break;
        }

        return dia;
    }

    /**
     * Offline, there is no sync callback, so the error view is shown straight away.
     */
    private void refreshFunciones()
    {
        boolean connected = InternetUtils.connected(getActivity());
        if (connected)
            new SyncUtils(getActivity()).syncFunciones(this);
        else
        {
            mSwipeRefreshLayout.setRefreshing(false);
            showError(false);
        }
    }

    @Override
    public void onResponse(boolean success, String errorMessage)
    {
        if (getView() != null && getActivity() != null && isAdded())
        {
            // A failed sync starts no load, so the list stays hidden behind the error panel until
            // a pull succeeds.
            if (!success)
            {
                ApplicationData.setDataUpToDate(mContext, false);
                showError(true);
            }
            else
            {
                ApplicationData.setDataUpToDate(mContext, true);
                // The late-night choice is made again when the response arrives, not when the sync
                // started.
                if (isLateNigth())
                {
                    mCurrentTask = new LoadFunciones(getFechaAyer(), getHoraActual(), true).execute();
                    trasnoche = true;
                }
                else
                {
                    mCurrentTask = new LoadFunciones(getFechaActual(), getHoraActual(), false).execute();
                    trasnoche = false;
                }
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A load that onStop cancelled runs again, for the day and hour of the return.
        if (mCurrentTask != null && mCurrentTask.isCancelled())
        {
            trasnoche = isLateNigth();
            mCurrentTask = new LoadFunciones(trasnoche ? getFechaAyer() : getFechaActual(), getHoraActual(), trasnoche).execute();
        }
    }

    public interface IRefreshData
    {
        void onSynchronize();
    }

    /**
     * The date, the hour and the flag are fixed when the task is built, so the query uses the
     * moment at which it was started.
     */
    private class LoadFunciones extends AsyncTask<Void, Void, Void>
    {
        ArrayList<Funcion> funciones = null;
        String mFecha = null;
        String mHora = null;
        boolean isLateNigth;

        public LoadFunciones(String mFecha, String mHora, boolean isLateNigth)
        {
            this.mFecha = mFecha;
            this.mHora = mHora;
            this.isLateNigth = isLateNigth;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            funciones = FuncionesDAO.getInstance(getActivity()).getFuncionesPorHoraDia(mFecha, mHora, isLateNigth);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Each run builds a new list, so the adapter's old list is not changed in place.
            mFunciones = new ArrayList<>();

            for (Funcion funcion : funciones)
            {
                // Showtimes whose film did not resolve are left out of the list.
                if (funcion.getPelicula() != null)
                    mFunciones.add(funcion);
            }

            if (mFunciones != null)
                 Log.e("CANT FUNCIONES", String.valueOf(mFunciones.size()));


            // Three cases. With the spinner off, no pull or sync is pending, so the list is built.
            // With the spinner on after the list exists, the data is swapped. With the spinner on
            // during a start-up sync, the list is built. After a failed start-up sync, a later
            // pull still finds the flag set, so the list is built then too.
            if (!mSwipeRefreshLayout.isRefreshing())
                setupUI();
            else if (!isFuncionSyncronize)
            {
                mAdapter.swap(mFunciones);
                mSwipeRefreshLayout.setRefreshing(false);
                if (mFunciones.isEmpty())
                    showEmpty(true);
                else
                    showEmpty(false);
            }
            else
                setupUI();
        }
    }
}
