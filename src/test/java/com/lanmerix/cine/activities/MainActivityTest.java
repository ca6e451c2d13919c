/*
 * Drives the main screen's tabs, the movie detail, coupons, notifications and the card tab through
 * Robolectric. It checks row texts, the extras of opened screens and drawn images against the stub
 * server's data. Each test starts and resets the server. Clock-dependent tests first shift the
 * default time zone with horaLocal so that local time is a known hour, and tearDown restores the
 * original zone. Helpers open the app on a tab (abrir), wait for a list to fill (lista), read one
 * text per attached row (textos) and consume the next started activity (abierta).
 */
package com.lanmerix.cine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Frame;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.TestUtils;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.fragments.CuponesFragment;
import com.lanmerix.cine.fragments.EstrenosFragment;
import com.lanmerix.cine.fragments.FragmentCouponBarCode;
import com.lanmerix.cine.fragments.ListaNotificacionesFragment;
import com.lanmerix.cine.fragments.PeliculasFragment;
import com.lanmerix.cine.server.CineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The main sections against the server replacement (cine-data.json). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before any test shifts the zone. JUnit builds a new
     * instance per test, so this is the zone each test began with.
     */
    private final TimeZone zona = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that every test talks to a started server that has just been
        // reset.
        CineServer.start();
        CineServer.reset();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zona);
    }

    /** Makes the local time `hora`:00 by moving the default time zone; the server's days follow it. */
    private static void horaLocal(int hora) throws Exception {
        // System.currentTimeMillis()/60000 % 1440 is the current UTC minute of the day, so minutos
        // is the offset that turns it into hora:00. For example, hora 21 at 14:10 UTC gives 1260 −
        // 850 = 410; at 23:00 UTC, 1260 − 1380 floors to 1320.
        long minutos = Math.floorMod(hora * 60 - System.currentTimeMillis() / 60000 % 1440, 1440);
        // Folds offsets past 12 hours onto the negative side, keeping them between −11:59 and
        // +12:00; 1320 becomes −120.
        if (minutos > 720)
            minutos -= 1440;
        // Builds a custom GMT±hh:mm ID from the absolute value, with the sign chosen separately:
        // 410 gives GMT+06:50 and −120 gives GMT-02:00. Seconds are left alone, so the local clock
        // reads hora:00 plus the current seconds.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutos < 0 ? "-" : "+", Math.abs(minutos) / 60, Math.abs(minutos) % 60)));
        // Comes after setDefault, so the reset runs with the new zone already in place.
        CineServer.reset();
    }

    /** Starts the app, waits for the first sync and shows the tab. */
    private static MainActivity abrir(int tab) throws Exception {
        // setup() creates, starts and resumes the activity and makes its window visible; the sync
        // then runs during the looper idles inside waitFor.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.main_viewpager);
        // assertTrue turns a 10 s timeout into a failure instead of going on with a pager that has
        // no adapter.
        assertTrue(TestUtils.waitFor(() -> pager.getAdapter() != null));
        pager.setCurrentItem(tab);
        return a;
    }

    private static RecyclerView lista(Activity a, int id) throws Exception {
        // Looks the view up again on each poll because it may not exist yet. It passes once at
        // least one row is attached, which is not the same as every adapter item being bound.
        assertTrue(TestUtils.waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getChildCount() > 0));
        return a.findViewById(id);
    }

    /**
     * Reads only attached children in layout order, so the result has one entry per laid-out row,
     * not per adapter item.
     */
    private static List<String> textos(RecyclerView rv, int id) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            textos.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return textos;
    }

    private static Intent abierta(Activity a, Class<?> clase) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // see successive started screens.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void peliculasMuestraLasSincronizadasYAbreElDetalle() throws Exception {
        MainActivity a = abrir(0);
        RecyclerView rv = lista(a, R.id.peliculas_recycler_view);
        // Order and count come from the stub's movies. The first row hides its presale badge and
        // the third shows it.
        assertEquals(Arrays.asList("El Faro del Sur", "Robots en Marte", "La Última Función"), textos(rv, R.id.tv_nombre_pelicula));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.tv_preventa).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.tv_preventa).getVisibility());

        // The second row is the movie with code 2, which the detail intent must carry as
        // cod_pelicula.
        rv.getChildAt(1).performClick();
        assertEquals(2, abierta(a, DetallesPeliculaActivity.class).getIntExtra("cod_pelicula", 0));
    }

    @Test
    public void funcionesDeHoyDesdeLaHora() throws Exception {
        // At local 21:00, the 20:30 showing is already past and the 22:00 one is still ahead.
        horaLocal(21);
        MainActivity a = abrir(1);
        RecyclerView rv = lista(a, R.id.rv_funciones);
        // 20:30 has gone; 01:30 is today's after-midnight showing.
        assertEquals(Arrays.asList("22:00", "01:30"), textos(rv, R.id.tv_hora));

        // Opens the sale for the first remaining showing, 22:00, which is showing 105 of movie 2.
        rv.getChildAt(0).performClick();
        Intent venta = abierta(a, VentaActivity.class);
        assertEquals(2, venta.getIntExtra("cod_pelicula", 0));
        assertEquals(105, venta.getIntExtra("cod_funcion", 0));
    }

    @Test
    public void funcionesDeUnaPeliculaPorFecha() throws Exception {
        horaLocal(21);
        // Opening the main screen and waiting for its movie rows lets the first sync finish before
        // the detail screen reads its data.
        lista(abrir(0), R.id.peliculas_recycler_view);
        DetallesPeliculaActivity d = Robolectric.buildActivity(DetallesPeliculaActivity.class,
                new Intent(context, DetallesPeliculaActivity.class).putExtra("cod_pelicula", 1)).setup().get();
        RecyclerView rv = lista(d, R.id.rv_funciones);
        assertEquals("El Faro del Sur", ((TextView) d.findViewById(R.id.tv_titulo)).getText().toString());
        // Today and tomorrow; the days before are gone.
        assertEquals(2, ((TabLayout) d.findViewById(R.id.tabs_cartelera)).getTabCount());
        // Unlike today's tab, the detail still lists 20:30 at local 21:00.
        assertEquals(Arrays.asList("20:30", "01:30"), textos(rv, R.id.tv_hora));

        rv.getChildAt(0).performClick();
        // The first row, 20:30, is showing 101.
        assertEquals(101, abierta(d, VentaActivity.class).getIntExtra("cod_funcion", 0));
    }

    /** Loads wait here until correr() runs them, so the screen can be left while they are pending. */
    private final List<Runnable> cargas = new ArrayList<>();

    private void correr() {
        // Loops until the list is empty rather than over a snapshot, so a load queued while
        // another runs is run too; order is first in, first out.
        while (!cargas.isEmpty())
            cargas.remove(0).run();
    }

    /** The user leaves the screen with its loads pending, then comes back to it. */
    private void salirYVolver(ActivityController<?> c) {
        // Loads run while the screen is stopped, so their results reach a screen that is not
        // shown. The second correr then runs whatever restarting and resuming queued.
        c.pause().stop();
        correr();
        c.restart().resume();
        correr();
    }

    @Test
    public void cargasCortadasAlSalirSeRepitenAlVolver() throws Exception {
        horaLocal(21);
        // From here on, AsyncTask work is added to cargas instead of running, so the test decides
        // when each load executes.
        ShadowPausedAsyncTask.overrideExecutor(cargas::add);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = c.get().findViewById(R.id.main_viewpager);
        assertTrue(TestUtils.waitFor(() -> pager.getAdapter() != null));
        pager.setCurrentItem(1);
        // Switching to the showings tab leaves three loads queued, and the leave-and-return starts
        // from exactly that state.
        assertTrue(TestUtils.waitFor(() -> cargas.size() == 3));
        salirYVolver(c);
        // After returning, the movie list has 3 rows, today's showings at 21:00 are 22:00 and
        // 01:30, and the releases list has 2 rows.
        assertEquals(3, lista(c.get(), R.id.peliculas_recycler_view).getChildCount());
        assertEquals(Arrays.asList("22:00", "01:30"), textos(lista(c.get(), R.id.rv_funciones), R.id.tv_hora));
        assertEquals(2, lista(c.get(), R.id.estrenos_recycler_view).getChildCount());

        // The movie's detail: its dates, then the showings of one date.
        shadowOf(red()).setActiveNetworkInfo(null);
        // The network is cleared before the detail opens, yet after two leave-and-return rounds
        // the detail must still list its showings.
        ActivityController<DetallesPeliculaActivity> d = Robolectric.buildActivity(DetallesPeliculaActivity.class,
                new Intent(context, DetallesPeliculaActivity.class).putExtra("cod_pelicula", 1)).setup();
        salirYVolver(d);
        // Waits until the first round has queued another load, so the second round leaves the
        // screen with that load pending.
        assertTrue(TestUtils.waitFor(() -> !cargas.isEmpty()));
        salirYVolver(d);
        assertEquals(Arrays.asList("20:30", "01:30"), textos(lista(d.get(), R.id.rv_funciones), R.id.tv_hora));
    }

    private ConnectivityManager red() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Pulls the screen down: the spinner turns on and the screen's refresh listener runs, as at the end of a swipe. */
    private static void tirar(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private in SwipeRefreshLayout, so it is read by reflection; this ties the
        // helper to the library's field name.
        Field escucha = SwipeRefreshLayout.class.getDeclaredField("mListener");
        escucha.setAccessible(true);
        // Fails unless the layout is enabled and has a listener, as a real pull would require.
        assertTrue(swipe.isEnabled() && escucha.get(swipe) != null);
        // setRefreshing(true) only shows the spinner and does not call the listener, so onRefresh
        // is called by hand afterwards.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) escucha.get(swipe)).onRefresh();
    }

    @Test
    public void funcionesDeHoyAbiertasSinConexionSeCarganAlTirar() throws Exception {
        horaLocal(21);
        lista(abrir(0), R.id.peliculas_recycler_view);
        // After the first sync, marking the data stale and clearing the network must make the
        // showings tab open on its empty layout.
        ApplicationData.setDataUpToDate(context, false);
        // Kept so the same network can be restored after the offline open.
        NetworkInfo conectada = red().getActiveNetworkInfo();
        shadowOf(red()).setActiveNetworkInfo(null);
        MainActivity a = abrir(1);
        assertTrue(TestUtils.waitFor(() -> a.findViewById(R.id.layout_no_hay_funciones).isShown()));
        shadowOf(red()).setActiveNetworkInfo(conectada);
        // The refresh layout is two parents above the day label.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.tv_day).getParent().getParent();
        tirar(swipe);
        RecyclerView rv = lista(a, R.id.rv_funciones);
        assertEquals(Arrays.asList("22:00", "01:30"), textos(rv, R.id.tv_hora));
        // A second pull on the filled list must end with the spinner off and still only one
        // decoration on the list, so repeated refreshes do not stack dividers.
        tirar(swipe);
        assertTrue(TestUtils.waitFor(() -> !swipe.isRefreshing()));
        assertEquals(1, rv.getItemDecorationCount());
    }

    @Test
    public void peliculasSeRefrescanTrasRecrearLaPantalla() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        lista(c.get(), R.id.peliculas_recycler_view);
        // recreate builds a new activity and c.get() returns it from then on, so the swipe is
        // taken from the new screen's list.
        c.recreate();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) lista(c.get(), R.id.peliculas_recycler_view).getParent().getParent();
        // The pull must finish on the recreated screen by turning the spinner off.
        tirar(swipe);
        assertTrue(TestUtils.waitFor(() -> !swipe.isRefreshing()));
    }

    @Test
    public void listasConLecturaLocalFallidaQuedanVacias() throws Exception {
        MainActivity a = abrir(0);
        lista(a, R.id.peliculas_recycler_view);
        // Opens the app's local database by name and drops both tables after the first sync, so
        // later reads of movies and releases fail.
        SQLiteDatabase db = context.openOrCreateDatabase("cine.db", 0, null);
        db.execSQL("DROP TABLE peliculas");
        db.execSQL("DROP TABLE estrenos");
        // New fragments are added over the content root so they load after the tables are gone;
        // commitNow attaches them before the wait starts.
        PeliculasFragment peliculas = new PeliculasFragment();
        EstrenosFragment estrenos = new EstrenosFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, peliculas)
                .add(android.R.id.content, estrenos).commitNow();
        // Both fragments must end up showing their empty layouts.
        assertTrue(TestUtils.waitFor(() -> peliculas.getView().findViewById(R.id.layout_empty).isShown()
                && estrenos.getView().findViewById(R.id.tvEmpty).isShown()));
    }

    @Test
    public void estrenosAbrenSuDetalle() throws Exception {
        MainActivity a = abrir(2);
        RecyclerView rv = lista(a, R.id.estrenos_recycler_view);
        // The rows and the detail screen expect different capitalization of the same title.
        assertEquals(Arrays.asList("Viaje Al Glaciar", "Noche De Tango"), textos(rv, R.id.tv_nombre_estreno));

        rv.getChildAt(1).performClick();
        // The intent taken from the click builds the release screen, so that screen gets exactly
        // the extras the list sent.
        EstrenoActivity e = Robolectric.buildActivity(EstrenoActivity.class, abierta(a, EstrenoActivity.class)).setup().get();
        assertEquals("Noche de Tango", ((TextView) e.findViewById(R.id.tv_estreno_nombre)).getText().toString());
    }

    @Test
    public void anunciosListados() throws Exception {
        // Tab index 4 is the announcements list; the titles follow the stub's order.
        RecyclerView rv = lista(abrir(4), R.id.anuncios_recycler_view);
        assertEquals(Arrays.asList("Nuevo combo pareja", "Martes a mitad de precio"), textos(rv, R.id.tv_titulo));
    }

    private static ViewPager cupones(MainActivity a) throws Exception {
        ViewPager pager = a.findViewById(R.id.rv_cupones);
        assertTrue(TestUtils.waitFor(() -> pager.getAdapter() != null));
        // The stub starts with exactly one coupon, so adding one makes the count 2.
        assertEquals(1, pager.getAdapter().getCount());
        return pager;
    }

    @Test
    public void cuponesListaMuestraYAgregaPorCodigo() throws Exception {
        // The registration email is stored before the app opens.
        ApplicationData.setRegistrationEmail(context, "ana@example.com");
        MainActivity a = abrir(3);
        ViewPager pager = cupones(a);
        // Tapping the coupon page opens its barcode screen over the content root once the looper
        // runs the transaction.
        pager.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentCouponBarCode);

        a.findViewById(R.id.fabCode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the code field empty shows the empty-field error and keeps the dialog
        // open.
        dialog.findViewById(R.id.tvOk).performClick();
        assertEquals(context.getString(R.string.empty_field), ((TextInputLayout) dialog.findViewById(R.id.tiCode)).getError().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.etCode)).setText("222222");
        dialog.findViewById(R.id.tvOk).performClick();
        // A valid code adds a second page once the server answers.
        assertTrue(TestUtils.waitFor(() -> pager.getAdapter().getCount() == 2));
    }

    @Test
    public void cuponAbiertoSigueTrasRecrearLaPantalla() throws Exception {
        ApplicationData.setRegistrationEmail(context, "ana@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.main_viewpager);
        assertTrue(TestUtils.waitFor(() -> pager.getAdapter() != null));
        pager.setCurrentItem(3);
        // The first coupon is opened before recreating, so the barcode fragment is the one the
        // FragmentManager restores.
        cupones(controller.get()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        Fragment cupon = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(cupon instanceof FragmentCouponBarCode);
        // The restored fragment must draw its barcode again, so the test waits for the image to
        // get a drawable.
        assertTrue(TestUtils.waitFor(() -> ((ImageView) cupon.getView().findViewById(R.id.ivCodeBar)).getDrawable() != null));
    }

    private static Frame frame(String codigo) throws Exception {
        // A 200×200 white frame. With a null code it stays blank, leaving the detector nothing to
        // find.
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        if (codigo != null) {
            // The QR matrix has the bitmap's size, so each set cell maps to one black pixel.
            BitMatrix m = new QRCodeWriter().encode(codigo, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++)
                for (int y = 0; y < 200; y++)
                    if (m.get(x, y))
                        bmp.setPixel(x, y, Color.BLACK);
        }
        return new Frame.Builder().setBitmap(bmp).build();
    }

    @Test
    public void cuponesAgregaPorQr() throws Exception {
        ApplicationData.setRegistrationEmail(context, "ana@example.com");
        // The camera permission is granted on the application before the app opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity a = abrir(3);
        ViewPager pager = cupones(a);
        a.findViewById(R.id.fabScan).performClick();
        // Keeps the last CuponesFragment found among the attached fragments.
        Fragment cuponesFragment = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof CuponesFragment)
                cuponesFragment = f;
        // cameraSource is a private field, read by reflection to reach the detector the scan uses.
        Field camara = CuponesFragment.class.getDeclaredField("cameraSource");
        camara.setAccessible(true);
        CameraSource cameraSource = (CameraSource) camara.get(cuponesFragment);

        // A blank frame is fed on the test thread; with no code in it, the scan layout must stay
        // visible.
        cameraSource.getDetector().receiveFrame(frame(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lyScan).getVisibility());

        // The QR frame goes through detectar on its own thread. Success adds the coupon and hides
        // the scan layout.
        TestUtils.detectar(cameraSource, frame("444444"));
        assertTrue(TestUtils.waitFor(() -> pager.getAdapter().getCount() == 2));
        assertEquals(View.GONE, a.findViewById(R.id.lyScan).getVisibility());
    }

    /** Drags the row sideways across the list. */
    private static void deslizar(RecyclerView rv, View fila) {
        // The row's vertical centre in the list's coordinates; every event uses this y.
        float y = fila.getTop() + fila.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share down time t, and event time grows by 5 ms per pixel, so each 40-pixel
        // step takes 200 ms. In a list 320 px wide, the moves fall at x = 25, 65, …, 305 and the
        // up comes at x = 320, t + 1600.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 25; x < rv.getWidth(); x += 40)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + x * 5, MotionEvent.ACTION_MOVE, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + rv.getWidth() * 5, MotionEvent.ACTION_UP, rv.getWidth(), y, 0));
        // Lets two seconds of looper time pass so the swipe animation and the row's removal
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void notificacionesSeFiltranYSeDescartan() throws Exception {
        MainActivity a = abrir(0);
        Gson gson = new Gson();
        // Gson reads these single-quoted strings because fromJson parses leniently.
        ArrayList<PushMessage> mensajes = new ArrayList<>(Arrays.asList(
                gson.fromJson("{'tipo':1,'pelicula_id':1,'titulo':'Hoy','texto':'El Faro del Sur'}", PushMessage.class),
                gson.fromJson("{'tipo':3,'titulo':'Tu compra','texto':'Confirmada'}", PushMessage.class)));
        ListaNotificacionesFragment fragment = new ListaNotificacionesFragment();
        // The data is set before the fragment is attached.
        fragment.setData(mensajes, new ArrayList<>());
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView rv = lista(a, R.id.rv_notificaciones);

        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.action_search).getActionView();
        // FARO matches only the first message, through its text rather than its title, and despite
        // the different case.
        search.setQuery("FARO", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Hoy"), textos(rv, R.id.tv_titulo));
        // A blank query brings both rows back.
        search.setQuery(" ", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rv.getChildCount());

        // Swiping the first row away leaves only the second; swiping that one too empties the list
        // and shows the empty label.
        deslizar(rv, rv.getChildAt(0));
        assertEquals(Arrays.asList("Tu compra"), textos(rv, R.id.tv_titulo));
        deslizar(rv, rv.getChildAt(0));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void tarjetaDibujaElDni() throws Exception {
        // The DNI is stored before the app opens; tab 6 shows its barcode.
        ApplicationData.setUserDni(context, 30111222);
        MainActivity a = abrir(6);
        assertTrue(TestUtils.waitFor(() -> a.findViewById(R.id.ivCodeBar) != null));
        Bitmap bmp = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivCodeBar)).getDrawable()).getBitmap();
        // Reads every pixel so zxing can binarize the bitmap and decode it; the decoded text must
        // equal the stored digits.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        assertEquals("30111222", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText());
    }
}
