/*
 * Shows the screening dates of one movie as ViewPager tabs, one FuncionesFragment per date. The
 * dates are read from the local FuncionesDAO by the LoadFechas background task, starting from
 * today, or from yesterday between midnight and 06:00. Pull-to-refresh runs a full sync through
 * SyncUtils; its result arrives in onResponse, which reloads the dates. LoadFechas then builds the
 * whole UI when no refresh is in progress, or after a refresh only rebuilds the pager and stops
 * the spinner. onStop cancels a running load and onStart starts a cancelled one again.
 */
package com.lanmerix.cine.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 *
 * Fragmento Cartelera
 */

public class CarteleraFragment extends Fragment implements IRespuestaAsincrona {

    /**
     * Variables
     */

    private TabLayout tabLayout;
    public ViewPager viewPager;
    private Context mContext;

    private AsyncTask mCurrentTask = null;
    private View mParentLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Dates returned by the last LoadFechas run; each one becomes one tab.
     */
    private ArrayList<String> mFechas = null;
    /**
     * Movie whose dates are shown; -1 until setCodPelicula is called.
     */
    private int codPelicula= -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        boolean darkTheme = ApplicationData.getThemeDark(mContext);

        if (darkTheme) {
            LayoutInflater _inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme));
            return _inflater.inflate(R.layout.cartelera, container, false);
        } else {
            LayoutInflater _inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme));
            return _inflater.inflate(R.layout.cartelera, container, false);
        }
    }


    /**
     * Must be called before onActivityCreated, because the value is copied into LoadFechas when
     * the load starts.
     */
    public void setCodPelicula(int codPelicula){
        this.codPelicula=codPelicula ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setEnabled(false);

        // Before 06:00 the previous day, in yyyy-MM-dd form, is used as the starting date.
        if(isLateNigth()){
            mCurrentTask = new LoadFechas(this.codPelicula, getFechaAyer()).execute();
        }else {
            mCurrentTask = new LoadFechas(this.codPelicula, getFechaActual()).execute();
        }
    }

    private void setupUI(){

        // Called from LoadFechas.onPostExecute, which can run after the fragment has lost its view
        // or activity.
        if ( getView() == null || getActivity() == null || !isAdded() ) {
            return;
        }


        mParentLayout = getView().findViewById(R.id.cartelera_parent_layout);

        // The pager gets its adapter before setupWithViewPager, so the tabs are created from the
        // adapter's page titles.
        viewPager= initSetupViewPager();
        tabLayout = getView().findViewById(R.id.tabs_cartelera);
        tabLayout.setupWithViewPager(viewPager);

        // Needs the tabs that setupWithViewPager has just created.
        setCustomFontTabs();

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshFunciones();
                    }
                }
        );
    }

    /**
     * Gives each tab a TextView with a font from the app's assets. The selected tab uses the bold
     * font and the others the regular one, all in the same white color.
     */
    public void setCustomFontTabs(){
        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                TextView view = new TextView(getContext());
                // Typeface.createFromAsset reads the font file on each call: here once per tab,
                // and again on every selection change.
                Typeface type = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
                view.setTypeface(type);

                tab.setCustomView(view);
                view.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setText(tab.getText());

                // Only tab 0 starts in bold, matching the pager's initial position.
                if (i == 0) {
                    // the first tab starts selected
                    Typeface type1 = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Bold.ttf");
                    view.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                    view.setTypeface(type1);
                }
            }
        }


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The cast relies on every tab having the TextView set above as its custom view.
                TextView text = (TextView)tab.getCustomView();
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                Typeface type1= Typeface.createFromAsset(getContext().getAssets(),"Product Sans Bold.ttf");
                text.setTypeface(type1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView text = (TextView)tab.getCustomView();

                text.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                Typeface type1= Typeface.createFromAsset(getContext().getAssets(),"Product Sans Regular.ttf");
                text.setTypeface(type1);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Returns null when the layout has no pager, and the adapter is set only when the pager
     * exists.
     */
    private ViewPager initSetupViewPager(){

        final ViewPager viewPager = getView().findViewById(R.id.cartelera_viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        return viewPager;
    }
    
    /**
     * Starts a full sync whose outcome comes back through onResponse, which reloads the dates.
     */
    private void refreshFunciones() {
        boolean connected = InternetUtils.connected( getActivity() );

        if (connected) {
            SyncUtils sync = new SyncUtils(getActivity());
            sync.syncTodo(this);
        } else {
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion,getActivity(),getView(),mContext)
                    .showFragmentMultipleBarTop( 2 );
            // Without a connection no callback will arrive, so the spinner is stopped here.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A null or empty date list leaves the adapter with zero pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        // set pager
        Adapter adapter = new Adapter(getChildFragmentManager());


        if (mFechas != null && !mFechas.isEmpty()) {

            for (String fecha : mFechas) {
                FuncionesFragment fragment = new FuncionesFragment();
                fragment.setData(this.codPelicula,fecha);

                // The tab title is the formatted date, or the raw date when formatting returns
                // null. It is then upper-cased and stripped of dots, so a title like "ab. cd"
                // becomes "AB CD".
                String fechaViewPager = DateUtils.formatoApiShortToFormatoFuncion(fecha);

                if (fechaViewPager == null)
                    fechaViewPager = fecha;

                fechaViewPager = fechaViewPager.toUpperCase().replace(".","");
                adapter.addFragment(fragment, fechaViewPager);
            }

        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Between 00:00 and 05:59 the previous day's listings are shown.
     */

    private boolean isLateNigth(){

        // The hour is the part before ':' in "HH:mm" on a 24-hour clock: "05:59" gives 5 and
        // returns true, while "06:00" gives 6 and returns false.
        String horaActual= this.getHoraActual();

        String hora[] = horaActual.split(":");

        return Integer.parseInt(hora[0]) >= 0 && 6 > Integer.parseInt(hora[0]);


    }

    private String getHoraActual() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        Date currentDate = new Date(cal.getTimeInMillis());
        SimpleDateFormat formatoFecha = new SimpleDateFormat("HH:mm");
        String fechaActual = formatoFecha.format(currentDate);
        return fechaActual;
    }

    /**
     * Calendar.add rolls across month and year limits, so on the first of a month this gives the
     * last day of the previous month.
     */
    private String getFechaAyer() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.add(Calendar.DATE, -1 );
        Date currentDate = new Date(cal.getTimeInMillis());
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
        String fechaActual = formatoFecha.format(currentDate);
        return fechaActual;
    }

    /**
     * Today's date as yyyy-MM-dd in the device's default time zone.
     */
    private String getFechaActual() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        Date currentDate = new Date(cal.getTimeInMillis());
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
        String fechaActual = formatoFecha.format(currentDate);
        return fechaActual;
    }

    /**
     * Obtener las funciones de una pelicula
     */

    private class LoadFechas extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the background thread and read in onPostExecute on the main thread.
         */
        ArrayList<String> fechas = null;
        int codPelicula=-1;
        String mDate;

        public LoadFechas(int codPelicula,String date){
            this.codPelicula = codPelicula;
            this.mDate = date;
        }

        @Override
        protected Void doInBackground(Void... params) {

            FuncionesDAO dao = FuncionesDAO.getInstance( getActivity() );

            // The DAO query runs on the background thread, off the UI thread.
            fechas = dao.getFechasPelicula(mDate,codPelicula);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Replaces the fragment's date list on the main thread.
            mFechas = fechas;

            if(mFechas!=null)
                Log.i("CANT FECHAS",String.valueOf(mFechas.size()));

            // With no refresh in progress (the first load, a restart, or a sync result), the whole
            // UI is built. After a pull-to-refresh, only the pager gets a new adapter and the
            // spinner stops.
            if(!mSwipeRefreshLayout.isRefreshing())
                setupUI();
            else{
                initSetupViewPager();
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    }


    /**
     * Adapter para el ViewPager de Fechas
     *
     */

    public static class Adapter extends FragmentPagerAdapter {
        /**
         * Two parallel lists kept in step by addFragment: index i holds both a page and its title.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Agregar Fragmentos al viewPager
         * @param fragment
         * @param title
         */

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions come from the pager and stay below getCount.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

    }


    /**
     * INTERFACE LISTENER SYNCRONIZACION
     */

    @Override
    public void onResponse(boolean status , String message ) {

        // A failed sync still goes on to reload the dates, so the pager shows what is stored
        // locally.
        if(!status)
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_error_al_sincronizar,getActivity(),getView(),mContext )
                    .showFragmentMultipleBarTop( 2 );

        if(isLateNigth()){
            mCurrentTask = new LoadFechas(this.codPelicula, getFechaAyer()).execute();
        }else {
            mCurrentTask = new LoadFechas(this.codPelicula, getFechaActual()).execute();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Cancelamos cualquier task
        if(mCurrentTask!=null && mCurrentTask.getStatus()== AsyncTask.Status.RUNNING){
            // cancel(true) can interrupt the background DAO query; onStart starts it again.
            mCurrentTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A load that onStop cancelled runs again.
        if(mCurrentTask!=null && mCurrentTask.isCancelled()){
            // Uses the same before-06:00 rule as the first load.
            mCurrentTask = new LoadFechas(this.codPelicula, isLateNigth() ? getFechaAyer() : getFechaActual()).execute();
        }
    }
}
