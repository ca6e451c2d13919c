/*
 * Checks the messaging service CinexoCorpIDService. A new token is kept in ApplicationData as
 * pending. Received data messages become entries in MainActivity's notifications list. Clicking an
 * entry either opens the movie's details or shows a not-found text. Messages are fed through
 * onMessageReceived first, and only then is the activity built and paged to the list.
 */
package com.lanmerix.cine.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmerix.cine.R;
import com.lanmerix.cine.TestUtils;
import com.lanmerix.cine.activities.DetallesPeliculaActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.server.CineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a data-only message of tipo 1 that carries a movie id, a title and a fixed text.
     */
    private static RemoteMessage mensaje(String peliculaId, String titulo) {
        Map<String, String> data = new HashMap<>();
        data.put("tipo", "1");
        data.put("pelicula_id", peliculaId);
        data.put("titulo", titulo);
        data.put("texto", "Ya en cartelera");
        return new RemoteMessage(data);
    }

    /**
     * Walks the view tree depth first and stops at the first TextView whose text equals texto
     * exactly. It is needed because the not-found text has no known view id to look up.
     */
    private static boolean muestra(View view, String texto) {
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (muestra(((ViewGroup) view).getChildAt(i), texto))
                    return true;
        return false;
    }

    @Test
    public void unTokenNuevoQuedaPendiente() {
        Robolectric.buildService(CinexoCorpIDService.class).create().get().onNewToken("nuevo");
        // The pending token is expected to equal the one FirebaseInstanceId reports, not the
        // "nuevo" argument.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), ApplicationData.getPendingFcmToken(context));
    }

    @Test
    public void unMensajeRecibidoSeListaYAbreSuPelicula() throws Exception {
        // The server is reset so its data is fresh: movie 1 exists there and movie 99 does not.
        CineServer.start();
        CineServer.reset();
        CinexoCorpIDService service = Robolectric.buildService(CinexoCorpIDService.class).create().get();
        service.onMessageReceived(mensaje("1", "El Faro del Sur"));
        service.onMessageReceived(mensaje("99", "Perdida"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertTrue(TestUtils.waitFor(() -> pager.getAdapter() != null));
        // Page index 5 holds the notifications list. waitFor polls because the adapter and the
        // rows appear asynchronously.
        pager.setCurrentItem(5);
        assertTrue(TestUtils.waitFor(() -> main.findViewById(R.id.rv_notificaciones) != null
                && ((RecyclerView) main.findViewById(R.id.rv_notificaciones)).getChildCount() == 2));
        RecyclerView lista = main.findViewById(R.id.rv_notificaciones);

        // Row 0 comes from the first message received, so the list keeps arrival order. Its click
        // starts DetallesPeliculaActivity with cod_pelicula 1.
        lista.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetallesPeliculaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("cod_pelicula", 0));

        // Movie 99 is unknown, so clicking its row shows text_pelicula_inexistente somewhere in
        // the window.
        lista.getChildAt(1).performClick();
        String inexistente = context.getString(R.string.text_pelicula_inexistente);
        assertTrue(TestUtils.waitFor(() -> muestra(main.getWindow().getDecorView(), inexistente)));
    }
}
