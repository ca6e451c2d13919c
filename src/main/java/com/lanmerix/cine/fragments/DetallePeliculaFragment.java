/*
 * Shows the details of one Pelicula that the caller hands over through setData, which must happen
 * before onActivityCreated runs. onCreateView inflates the detail layout through an inflater
 * cloned with the dark or light theme, picked by ApplicationData. onActivityCreated builds the
 * AQuery loader and then either fills the views through setupUI or, with no movie, shows an error
 * snackbar at the top. setupUI fills each text row or hides it when its value is missing, and
 * loads the poster from the first entry of a JSON array of images.
 */
package com.lanmerix.cine.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class DetallePeliculaFragment extends Fragment{

    /**
     * Application context, set in both onCreateView and onActivityCreated, used for the theme
     * lookup and the snackbar builder.
     */
    private Context mContext;
    private View mParentLayout;
    private View mLayoutTitulo, mLayoutSinopsis, mLayoutDuracion,
            mLayoutGenero, mLayoutClasificacion, mLayoutImagen;
    private TextView mTvTitulo, mTvSinopsis, mTvDuracion, mTvGenero,
            mTvClasificacion;
    private ImageView mImgPoster;

    /**
     * Assigned only by setData; it stays null if setData was never called, which leads to the
     * error snackbar instead of the details.
     */
    private Pelicula mPelicula;


    //BIBLIOTECA PARA CARGAR IMAGENES DE INTERNET
    private AQuery mAq = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();

        View view;
        //CARGAMOS EL LAYOUT DE LA PELICULA DE ACUERDO AL TEMA
        if(ApplicationData.getThemeDark(mContext)){
            // Cloning the inflater with a ContextThemeWrapper makes the inflated views resolve
            // their theme attributes from DarkTheme, whatever theme the activity itself uses.
            LayoutInflater mDarkLayoutInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme));
            view = mDarkLayoutInflater.inflate(R.layout.detalle_pelicula, container, false);
        }else{
            LayoutInflater mLightLayoutInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme));
            view = mLightLayoutInflater.inflate(R.layout.detalle_pelicula, container, false);
        }

        //RETORNAMOS LA VISTA
        return view;
    }

    /**
     * Only stores the movie; the views are filled once, from onActivityCreated, so a call after
     * that point does not change what is shown.
     */
    public void setData(Pelicula pelicula) {
        this.mPelicula = pelicula;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        //REFERENCIA AL LAYOUT PRINCIPAL
        mParentLayout = getView().findViewById(R.id.detalle_parent_layout);

        // Created before setupUI runs, because setupUI uses mAq to load the poster.
        mAq = new AQuery(getActivity());


        //HAY PELICULA?
        if(mPelicula != null){
            setupUI();
        }else{

            //SIN PELICULA
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_cargar_peli,
                    getActivity(), getView(), mContext).showFragmentTop();

        }
    }


    //CONFIGURAMOS LA INTERFAZ DE USUARIO
    private void setupUI() {

        // Binds nothing unless the fragment is attached and its view exists, since every lookup
        // below goes through getView().
        if (isAdded() && getActivity()!=null && getView()!=null ){

            //LAYOUTS
            mLayoutTitulo = getView().findViewById(R.id.layout_titulo);
            mLayoutSinopsis = getView().findViewById(R.id.layout_sinopsis);
            mLayoutDuracion = getView().findViewById(R.id.layout_duracion);
            mLayoutGenero = getView().findViewById(R.id.layout_genero);
            mLayoutClasificacion = getView().findViewById(R.id.layout_clasif);
            mLayoutImagen = getView().findViewById(R.id.layout_imagen);


            //TEXTVIEWS
            mTvTitulo = getView().findViewById(R.id.tv_titulo);
            mTvSinopsis = getView().findViewById(R.id.tv_sinopsis);
            mTvDuracion = getView().findViewById(R.id.tv_duracion);
            mTvGenero = getView().findViewById(R.id.tv_genero);
            mTvClasificacion = getView().findViewById(R.id.tv_clasificacion);

            //IMAGEN
            mImgPoster = getView().findViewById(R.id.img_poster);

            //HAY DATOS?
            if(mPelicula !=null){

                //NOMBRE
                if(mPelicula.getNombre()!=null)
                    mTvTitulo.setText(mPelicula.getNombre().trim());
                else
                    mLayoutTitulo.setVisibility(View.GONE);

                //SINPOSIS
                if(mPelicula.getSinopsis()!=null)
                    mTvSinopsis.setText(mPelicula.getSinopsis().trim());
                else
                    mLayoutSinopsis.setVisibility(View.GONE);


                //DURACION
                if(mPelicula.getDuracion()!=0 && mPelicula.getDuracion()!=-1){
                    //CONVERTIMOS LOS MINUTOS A HORAS
                    String duracionStringFormat = Utils.minutosToHorasString(getActivity(), mPelicula.getDuracion());
                    // Reached only when the duration is neither 0 nor -1; both of those count as
                    // no duration and hide the row instead.
                    mTvDuracion.setText(duracionStringFormat);
                }else
                    mLayoutDuracion.setVisibility(View.GONE);


                //GENERO
                if(mPelicula.getGenero()!=null)
                    mTvGenero.setText(mPelicula.getGenero());
                else
                    mLayoutGenero.setVisibility(View.GONE);

                //CLASIFICACION
                if(mPelicula.getClasificacion()!=null)
                    mTvClasificacion.setText(mPelicula.getClasificacion());
                else
                    mLayoutClasificacion.setVisibility(View.GONE);

                //CARGAMOS LA IMAGEN DE LA PELICULA
                String imageUrl = "";
                // imagenes holds a JSON array as text and only element 0's url is used, so in a
                // two-element array the second entry is ignored. An empty array, malformed text or
                // a first object without url throws JSONException.
                try{

                    if(mPelicula.getImagenes()!=null && !mPelicula.getImagenes().isEmpty())
                        imageUrl = new JSONArray(mPelicula.getImagenes()).getJSONObject(0).getString("url");


                }catch (JSONException e){
                    e.printStackTrace();
                    // imageUrl is still empty at this point, so the check below hides the same row
                    // as well.
                    mLayoutImagen.setVisibility(View.GONE);
                }

                //EL STRING DE LA IMAGEN ES CORRECTO?
                if(!imageUrl.isEmpty()){

                    //CARGAMOS LA IMAGEN
                    mImgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Shows the progress drawable while loading and passes R.drawable.placeholder
                    // as the fallback image.
                    try{

                        //CON CACHE EN MEMORIA Y ARCHIVO, ANCHO OBJETIVO DE 200
                        mAq.id(mImgPoster).progress(R.drawable.progress_drawable)
                                .image(imageUrl, true, true, 200,
                                        R.drawable.placeholder);


                    }catch(Exception e){
                        e.printStackTrace();
                        // Only exceptions thrown by the call itself land here; they hide the
                        // poster row instead of leaving an empty image.
                        mLayoutImagen.setVisibility(View.GONE);
                    }

                }else
                    mLayoutImagen.setVisibility(View.GONE);


            }
        }
    }

}
