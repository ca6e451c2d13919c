/*
 * Records one combo chosen by the user, how many of it, and the candy products picked as its
 * options, then renders those options two ways: a readable summary of every product preference and
 * a JSON array for sending the selection. Both renderings walk the same product list through
 * getProductos, which creates it lazily, so neither sees a null list even before any product is
 * added.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Java serialization of an instance also needs Combo and ProductoCandy to be serializable, since
 * both are held in non-transient fields.
 */
public class SeleccionCombo implements Serializable
{
    private Combo combo;
    private int cantidad;
    private ArrayList<ProductoCandy> productos; // opciones del combo

    public SeleccionCombo(){}

    public SeleccionCombo(Combo combo, int cantidad)
    {
        this.combo = combo;
        this.cantidad = cantidad;
    }

    public Combo getCombo()
    {
        return combo;
    }

    public void setCombo(Combo combo)
    {
        this.combo = combo;
    }

    public void setCantidad(int cantidad)
    {
        this.cantidad = cantidad;
    }

    public int getCantidad()
    {
        return cantidad;
    }

    /**
     * Creates an empty list on first access, so callers and the methods below can iterate without
     * null checks; setProductos(null) just puts it back into that lazy state.
     */
    public ArrayList<ProductoCandy> getProductos()
    {
        if(this.productos == null)
            this.productos = new ArrayList<>();

        return productos;
    }

    public void setProductos(ArrayList<ProductoCandy> productos)
    {
        this.productos = productos;
    }

    public void addProducto(ProductoCandy producto){
        this.getProductos().add(producto);
    }

    /**
     * Flattens the preferences of all products into one list, skipping products whose preference
     * list is null, then joins them as "quantity name" pairs separated by commas. Preferences
     * Picante with 1 and Sin Alga with 1 give "1 Picante, 1 Sin Alga"; no products or no
     * preferences give an empty string.
     */
    public String getPreferenciasAgrupadas()
    {
        ArrayList<PreferenciaProducto> preferenciaProductoArrayList = new ArrayList<>();
        String preferenciasAgrupadas = "";

        if(!this.getProductos().isEmpty()){
            // Agrupamos todas las preferencias de los productos en una sola lista
            for(ProductoCandy productoCandy: this.getProductos()){
                if(productoCandy.getPreferencias() != null)
                    preferenciaProductoArrayList.addAll(productoCandy.getPreferencias());
            }
        }

        if(!preferenciaProductoArrayList.isEmpty()){
            // Concatenamos la cantidad y el nombre de cada preferencia
            Iterator<PreferenciaProducto> preferenciaProductoIterator = preferenciaProductoArrayList.iterator();

            while(preferenciaProductoIterator.hasNext()){
                PreferenciaProducto preferenciaProducto = preferenciaProductoIterator.next();

                preferenciasAgrupadas +=  String.valueOf(preferenciaProducto.getCantidadSeleccionada()) + " " +
                                          preferenciaProducto.getNombre();

                // separador de comas
                if(preferenciaProductoIterator.hasNext())
                    preferenciasAgrupadas += ", ";
            }
        }

        return preferenciasAgrupadas;
    }

    /*
        [
            {
                "id" : "1",
                "nombre" : "Ramen",
                "cantidad" : "2",
                "preferencias" : [
                    {
                        "id" : "3",
                        "nombre" : "Picante",
                        "cantidad_seleccionada" : "1"
                    },
                    {
                        "id" : "5",
                        "nombre" : "Sin Alga",
                        "cantidad_seleccionada" : "1"
                    }
                ]
            }
        ]
     */
    public String preferenciasJsonArray() {

        // Emits one object per product with id, name and quantity written as strings, in the shape
        // shown in the block above; the preferencias key is added only when the product has at
        // least one preference. An empty product list skips building entirely and returns an empty
        // string.
        if(!this.getProductos().isEmpty()){
            try {
                Iterator<ProductoCandy> productoCandyIterator = this.getProductos().iterator();

                JSONArray productosSeleccionadosJsonArray = new JSONArray();

                while (productoCandyIterator.hasNext()){
                    ProductoCandy productoCandy = productoCandyIterator.next();

                    JSONObject productoSeleccionadoJsonObject = new JSONObject();

                    productoSeleccionadoJsonObject.put("id", String.valueOf(productoCandy.getId()));
                    productoSeleccionadoJsonObject.put("nombre", productoCandy.getNombre());
                    productoSeleccionadoJsonObject.put("cantidad", String.valueOf(productoCandy.getCantidad()));

                    if(!productoCandy.getPreferencias().isEmpty()) {
                        Iterator<PreferenciaProducto> preferenciaProductoIterator = productoCandy.getPreferencias().iterator();
                        JSONArray preferenciasJsonArray = new JSONArray();

                        while (preferenciaProductoIterator.hasNext()) {
                            PreferenciaProducto preferenciaProducto = preferenciaProductoIterator.next();
                            JSONObject preferenciaJsonObject = new JSONObject();

                            preferenciaJsonObject.put("id", String.valueOf(preferenciaProducto.getId()));
                            preferenciaJsonObject.put("nombre", preferenciaProducto.getNombre());
                            preferenciaJsonObject.put("cantidad_seleccionada",
                                                       String.valueOf(preferenciaProducto.getCantidadSeleccionada()));

                            preferenciasJsonArray.put(preferenciaJsonObject);
                        }

                        productoSeleccionadoJsonObject.put("preferencias", preferenciasJsonArray);
                    }

                    productosSeleccionadosJsonArray.put(productoSeleccionadoJsonObject);
                }

                return productosSeleccionadosJsonArray.toString();

            } catch (Exception e) {
                // Any exception raised while reading products or building the JSON, including one
                // from a product whose preference list is null, is only printed; control then
                // falls through to the empty-string return, so callers see the same result as for
                // an empty selection.
                e.printStackTrace();
            }
        }

        return "";
    }

}
