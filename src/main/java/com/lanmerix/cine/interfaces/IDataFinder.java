/*
 * Looks up a movie or a showing by its numeric id.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;

public interface IDataFinder {
    Pelicula findPelicula(int id);

    Funcion findFuncion(int id);
}
