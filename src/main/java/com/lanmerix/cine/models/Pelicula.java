/*
 * Holds one movie as delivered by the API, with Gson mapping each exposed field to its peliculas_*
 * JSON key, plus a presale flag that is derived on the client instead. The static setPreventa
 * takes a movie and its showtime strings, finds the current or next Thursday from the device clock
 * through currentOrNextDayOfWeek, and marks the movie as presale only when no parsed showtime
 * falls before that Thursday. getType turns the free-text tipo into the Type enum.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class Pelicula
{
    public enum Type { TYPE_2D, TYPE_3D, TYPE_4D }

    /**
     * Carries no Gson annotations, so it keeps false until a setter changes it; the static
     * setPreventa below is where it is derived from showtimes.
     */
    private boolean preventa = false;

    @Expose
    @SerializedName("peliculas_codigo")
    private int codigo;

    @Expose
    @SerializedName("peliculas_nombre")
    private String nombre;

    @Expose
    @SerializedName("peliculas_duracion")
    private int duracion;

    @Expose
    @SerializedName("peliculas_genero")
    private String genero;

    @Expose
    @SerializedName("peliculas_clasificacion")
    private String clasificacion;

    @Expose
    @SerializedName("peliculas_cartelera")
    private boolean cartelera;

    @Expose
    @SerializedName("peliculas_trailer")
    private String urlTrailer;

    @Expose
    @SerializedName("peliculas_sinopsis")
    private String sinopsis;

    @Expose
    @SerializedName("peliculas_tipo")
    private String tipo;

    @Expose
    @SerializedName("peliculas_imagenes")
    private String imagenes;

    @Expose
    @SerializedName("peliculas_codigo_Ultracine")
    private int codigoUltraCine;

    public Pelicula(){}

    /**
     * Leaves codigoUltraCine at 0; the eleven-argument overload is the one that sets it.
     */
    public Pelicula(int codigo, String nombre, int duracion, String genero,
                    String clasificacion, boolean cartelera, String urlTrailer,
                    String sinopsis, String tipo, String imagenes)
    {
        this.codigo = codigo;
        this.nombre = nombre;
        this.duracion = duracion;
        this.genero = genero;
        this.clasificacion = clasificacion;
        this.cartelera = cartelera;
        this.urlTrailer = urlTrailer;
        this.sinopsis = sinopsis;
        this.tipo = tipo;
        this.imagenes = imagenes;
    }

    public Pelicula(int codigo, String nombre, int duracion, String genero,
                    String clasificacion, boolean cartelera, String urlTrailer,
                    String sinopsis, String tipo, String imagenes,
                    int codigoUltraCine)
    {
        this.codigo = codigo;
        this.nombre = nombre;
        this.duracion = duracion;
        this.genero = genero;
        this.clasificacion = clasificacion;
        this.cartelera = cartelera;
        this.urlTrailer = urlTrailer;
        this.sinopsis = sinopsis;
        this.tipo = tipo;
        this.imagenes = imagenes;
        this.codigoUltraCine = codigoUltraCine;
    }

    public int getCodigo()
    {
        return codigo;
    }

    public void setCodigo(int codigo)
    {
        this.codigo = codigo;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }

    public int getDuracion()
    {
        return duracion;
    }

    public void setDuracion(int duracion)
    {
        this.duracion = duracion;
    }

    public String getGenero()
    {
        return genero;
    }

    public void setGenero(String genero)
    {
        this.genero = genero;
    }

    public String getClasificacion()
    {
        return clasificacion;
    }

    public void setClasificacion(String clasificacion)
    {
        this.clasificacion = clasificacion;
    }

    public boolean getCartelera()
    {
        return cartelera;
    }

    public void setCartelera(boolean enCartelera)
    {
        this.cartelera = enCartelera;
    }

    public String getUrlTrailer()
    {
        return urlTrailer;
    }

    public void setUrlTrailer(String urlTrailer)
    {
        this.urlTrailer = urlTrailer;
    }

    public String getSinopsis()
    {
        return sinopsis;
    }

    public void setSinopsis(String sinopsis)
    {
        this.sinopsis = sinopsis;
    }

    public String getTipo()
    {
        return tipo;
    }

    public void setTipo(String tipo)
    {
        this.tipo = tipo;
    }

    public String getImagenes()
    {
        return imagenes;
    }

    public void setImagenes(String imagenes)
    {
        this.imagenes = imagenes;
    }

    public int getCodigoUltraCine()
    {
        return codigoUltraCine;
    }

    public void setCodigoUltraCine(int codigoUltraCine)
    {
        this.codigoUltraCine = codigoUltraCine;
    }

    public boolean isPreventa()
    {
        return preventa;
    }

    public void setPreventa(boolean preventa)
    {
        this.preventa = preventa;
    }

    /**
     * A null movie, null list or empty list returns at once and leaves the current flag untouched.
     * Otherwise the flag starts true and any single showtime before the coming Thursday turns it
     * false, so every showtime must pass; showtimes that fail to parse or normalize are skipped,
     * and if all are skipped the movie stays marked as presale.
     */
    public static void setPreventa(Pelicula pelicula, ArrayList<String> dateTimeFuncionArrayList)
    {
        if (pelicula == null || dateTimeFuncionArrayList == null || dateTimeFuncionArrayList.isEmpty())
            return;

        // Calendar.getInstance() keeps the current clock time, so the Thursday reached also
        // carries that time of day; on Monday at 10:00 it becomes Thursday at 10:00.
        Calendar thursdayDateCalendar = Pelicula.currentOrNextDayOfWeek(Calendar.THURSDAY, Calendar.getInstance()); // Jueves de proximo estreno
        DateUtils.calendarToString(thursdayDateCalendar);

        boolean isPreventa = true;

        // With the coming Thursday as reference, showtimes on Friday and Saturday keep presale
        // true, while one Wednesday showtime makes it false for the whole movie. If a showtime
        // normalizes to 00:00 on that same Thursday, the reference still holds the current time of
        // day and compares later, so that showtime also clears presale.
        for(String dateTimeFuncionStr: dateTimeFuncionArrayList){
            Calendar dateTimeFuncionCalendar = DateUtils.stringApiShortToCalendar(dateTimeFuncionStr);
            Calendar dateTimeFuncionCalendarNewTime = DateUtils.calendarToZeroTime(dateTimeFuncionCalendar);

            // A null here means the string gave no date, so it neither confirms nor cancels
            // presale.
            if(dateTimeFuncionCalendarNewTime == null)
                continue;

            // si el jueves de proximo estreno es posterior a la fecha de funcion (00:00)
            // no es preventa
            if(thursdayDateCalendar.compareTo(dateTimeFuncionCalendarNewTime) > 0)
                isPreventa = false;
        }

        pelicula.setPreventa(isPreventa);
    }

    /**
     * Mutates and returns the calendar it is given, adding one day at a time until DAY_OF_WEEK
     * equals desiredDay; when today already matches, no day is added. From Saturday the loop runs
     * five times: Sunday, Monday, Tuesday, Wednesday, Thursday.
     */
    private static Calendar currentOrNextDayOfWeek(int desiredDay, Calendar currentCal) {

        int currentDay = currentCal.get(Calendar.DAY_OF_WEEK);

        while(currentDay != desiredDay) {
            currentCal.add(Calendar.DAY_OF_WEEK, 1);
            currentDay = currentCal.get(Calendar.DAY_OF_WEEK);
        }

        return currentCal;
    }

    /**
     * Upper-cases tipo first, so "3d" and "3D" both give TYPE_3D; any other text, such as "IMAX",
     * gives null. tipo must be non-null before this is called.
     */
    public Type getType()
    {
        switch (tipo.toUpperCase()){
            case "2D":
                return Type.TYPE_2D;
            case "3D":
                return Type.TYPE_3D;
            case "4D":
                return Type.TYPE_4D;
            default:
                return null;
        }
    }

}
