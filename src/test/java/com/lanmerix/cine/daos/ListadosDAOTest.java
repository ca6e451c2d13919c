/*
 * Runs a full sync against CineServer through SyncUtilsTest.conServidor, then reads the movie,
 * showing and premiere DAOs back to check how they filter by date and order their results.
 * Expected dates are built at run time from today's date, so the assertions do not depend on the
 * day the test runs.
 */
package com.lanmerix.cine.daos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.sync.SyncUtilsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListadosDAOTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Today plus offset days as LocalDate.toString gives it, so dia(-1) is yesterday's ISO date.
     */
    private static String dia(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /**
     * Keeps the list order, so an assertion on the result checks both which showings came back and
     * their order.
     */
    private static List<Integer> ids(List<Funcion> funciones) {
        List<Integer> ids = new ArrayList<>();
        for (Funcion f : funciones)
            ids.add(f.getIdWeb());
        return ids;
    }

    @Test
    public void syncTodoFillsTheDaosAndTheirDateRulesHold() throws Exception {
        // Slot 0 must start null, because esperar keeps running the main looper until the callback
        // sets it.
        Object[] r = new Object[2];
        SyncUtilsTest.conServidor(context).syncTodo((ok, message) -> r[0] = ok);
        assertEquals(true, SyncUtilsTest.esperar(r)[0]);

        PeliculasDAO peliculas = PeliculasDAO.getInstance(context);
        FuncionesDAO funciones = FuncionesDAO.getInstance(context);
        // Three movies today but two nine days later shows that getPeliculas filters by the given
        // day, and an unknown id returns null.
        assertEquals(3, peliculas.getPeliculas(dia(0)).size());
        assertEquals(2, peliculas.getPeliculas(dia(9)).size());
        assertNull(peliculas.getPelicula(99));
        assertEquals(2, EstrenosDAO.getInstance(context).getEstrenos().size());

        assertEquals(Arrays.asList(dia(0), dia(1)), funciones.getFechasPelicula(dia(0), 1));
        // The order 101, 105, 102 shows the result is not sorted by id.
        assertEquals(Arrays.asList(101, 105, 102), ids(funciones.getFuncionesPorHoraDia(dia(0), "19:00", false)));
        assertEquals(Arrays.asList(104), ids(funciones.getFuncionesPorHoraDia(dia(-1), "01:00", true)));
        assertEquals("El Faro del Sur", funciones.getFuncion(101).getPelicula().getNombre());

        Pelicula enCartel = peliculas.getPelicula(1), preventa = peliculas.getPelicula(3);
        // setPreventa derives the flag from the dates passed in, so it has to run before
        // isPreventa is read.
        Pelicula.setPreventa(enCartel, funciones.getFechasFuncionesPelicula(1));
        Pelicula.setPreventa(preventa, funciones.getFechasFuncionesPelicula(3));
        assertFalse(enCartel.isPreventa());
        assertTrue(preventa.isPreventa());
    }
}
