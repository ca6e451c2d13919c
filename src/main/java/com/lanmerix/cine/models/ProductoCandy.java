package com.lanmerix.cine.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product of a selected combo with the preferences chosen for its units. Preferences fall in
 * two groups, stock-linked (descuentaStock 1) and free (0); every unit takes one of each group
 * the product offers.
 */
public class ProductoCandy implements Serializable {

    private long id;
    private String nombre;
    private int cantidad;
    /**
     * Must be set before any preference is added: at the default 0, addPreferencia always refuses.
     */
    private int cantidadTotal;
    private ArrayList<PreferenciaProducto> preferencias;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Units per combo.
     */
    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * Units over all combos chosen.
     */
    public void setCantidadTotal(int cantidadTotal) {
        this.cantidadTotal = cantidadTotal;
    }

    /**
     * Created lazily, so a fresh or deserialized instance never hands out null.
     */
    public ArrayList<PreferenciaProducto> getPreferencias() {
        if (preferencias == null) {
            preferencias = new ArrayList<>();
        }
        return preferencias;
    }

    /**
     * @return false when the preference's group already covers every unit
     */
    public boolean addPreferencia(PreferenciaCombo preferencia) {
        // Caps each group at cantidadTotal. For example, with 3 units per combo and 2 combos the
        // total is 6, so the 7th choice in a group is refused.
        if (cantidadGrupo(preferencia.getDescuentaStock()) >= cantidadTotal) {
            return false;
        }
        // Repeated picks of the same preference raise its count instead of adding a duplicate
        // entry.
        PreferenciaProducto elegida = buscar(preferencia.getId());
        if (elegida == null) {
            elegida = new PreferenciaProducto(preferencia);
            getPreferencias().add(elegida);
        }
        elegida.setCantidadSeleccionada(elegida.getCantidadSeleccionada() + 1);
        return true;
    }

    /**
     * Unknown preferences are ignored. An entry leaves the list when its count drops below 1,
     * which keeps group sums equal to the remaining picks.
     */
    public void removePreferencia(PreferenciaCombo preferencia) {
        PreferenciaProducto elegida = buscar(preferencia.getId());
        if (elegida != null) {
            elegida.setCantidadSeleccionada(elegida.getCantidadSeleccionada() - 1);
            if (elegida.getCantidadSeleccionada() < 1) {
                getPreferencias().remove(elegida);
            }
        }
    }

    /**
     * @param preferenciasCombo every preference of the combo
     * @return true when each group this product offers has a choice for every unit
     */
    public boolean preferenciasOk(ArrayList<PreferenciaCombo> preferenciasCombo) {
        // Only groups this product offers are checked, so a group it lacks may stay empty. An
        // empty combo list passes.
        for (PreferenciaCombo preferencia : preferenciasCombo) {
            if (preferencia.getProductoId() == id
                    && cantidadGrupo(preferencia.getDescuentaStock()) != cantidadTotal) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sum of counts within one group; for example, entries with counts 2 and 1 in the same group
     * give 3.
     */
    private int cantidadGrupo(int descuentaStock) {
        int cantidad = 0;
        for (PreferenciaProducto elegida : getPreferencias()) {
            if (elegida.getDescuentaStock() == descuentaStock) {
                cantidad += elegida.getCantidadSeleccionada();
            }
        }
        return cantidad;
    }

    /**
     * Returns the first match by id. addPreferencia never adds a second entry with an id already
     * present.
     */
    private PreferenciaProducto buscar(long preferenciaId) {
        for (PreferenciaProducto elegida : getPreferencias()) {
            if (elegida.getId() == preferenciaId) {
                return elegida;
            }
        }
        return null;
    }
}
