/*
 * Adapts the tariff rows to promotions. A tariff with no entities counts up like a plain row. A
 * tariff with entities hands the + tap to a listener and grows only through addPromotion. Each
 * added promotion appends a validation and, optionally, a coupon, steps the quantity, and reports
 * the amount to the promo listener. restar undoes the newest one in reverse order.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;

import com.google.gson.Gson;
import com.lanmerix.cine.interfaces.IPromoTarifasClick;
import com.lanmerix.cine.interfaces.ITarifasClick;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotional tariff rows. A row of a promotion with an entity (partner or coupon) grows only by
 * validated promotions: each one adds the tariff's step of tickets, less the coupon's discount.
 */
public class PromotionalTarifasAdapter extends TarifasAdapter {

    private ITouchAddPromotionListener mAddListener;
    private IGoBackCouponToList mGoBackListener;

    public interface ITouchAddPromotionListener {
        void onTouchAddPromotionCouponRequest(SeleccionTarifa seleccionTarifa, int posicion);
    }

    public interface IGoBackCouponToList {
        void onGoBackCouponToList(Cupon cupon);
    }

    public interface INotifyAvailableTickets extends TarifasAdapter.INotifyAvailableTickets {
    }

    /**
     * listener and promoListener change places when passed up, so they match the order of the base
     * constructor.
     */
    public PromotionalTarifasAdapter(Context context, ArrayList<SeleccionTarifa> seleccionTarifas, int cantidadTotalButacas,
                                     IPromoTarifasClick promoListener, ITarifasClick listener,
                                     ITouchAddPromotionListener addListener, IGoBackCouponToList goBackListener,
                                     INotifyAvailableTickets notifyListener, boolean multipleType) {
        super(context, seleccionTarifas, cantidadTotalButacas, listener, promoListener, notifyListener, multipleType);
        mAddListener = addListener;
        mGoBackListener = goBackListener;
    }

    public void addPromotion(int position, Cupon cupon, String jsonPromo, long idPromotion) {
        SeleccionTarifa seleccion = mSeleccionTarifas.get(position);
        // The promotion's JSON becomes a validation record tagged with the promotion id and
        // appended to the row in the order added.
        ValidacionesRequest validacion = new Gson().fromJson(jsonPromo, ValidacionesRequest.class);
        validacion.setIdPromocion(idPromotion);
        seleccion.getValidacionesRequestList().add(validacion);
        double precio = seleccion.getTarifa().getPrecio();
        int paso = getPaso(seleccion.getTarifa());
        double monto = precio * paso;
        if (cupon != null) {
            // A tariff-percentage coupon becomes that share of the ticket price; any other unit
            // uses its discount value as it is. The result is stored on the coupon, so restar
            // later subtracts the same figure.
            cupon.setDiscount(cupon.getCouponUnity() == Cupon.Unity.PORCENTAJE_TARIFA
                    ? precio * cupon.getDescuento() / 100 : cupon.getDescuento());
            seleccion.getCoupons().add(cupon);
            // The discount is capped at one ticket's price. With price 500 and step 2 the amount
            // is 1000; a 20% coupon takes off 100, leaving 900, while an 800 fixed coupon takes
            // off only 500.
            monto -= Math.min(cupon.getDiscount(), precio);
        }
        cambiarCantidad(seleccion, paso);
        mPromoListener.onClickModificarCantidadPromo(true, monto);
    }

    @Override
    protected void sumar(SeleccionTarifa seleccion, int posicion) {
        if (seleccion.getTarifa().getEntidades().isEmpty()) {
            super.sumar(seleccion, posicion);
        } else {
            mAddListener.onTouchAddPromotionCouponRequest(seleccion, posicion);
        }
    }

    /**
     * Takes back the last validated promotion, and its coupon, which returns to the coupon list.
     */
    @Override
    protected void restar(SeleccionTarifa seleccion) {
        List<ValidacionesRequest> validaciones = seleccion.getValidacionesRequestList();
        // A row with no validations holds only plain quantity, so the base class lowers it and
        // tells mListener rather than the promo listener.
        if (validaciones.isEmpty()) {
            super.restar(seleccion);
            return;
        }
        validaciones.remove(validaciones.size() - 1);
        double precio = seleccion.getTarifa().getPrecio();
        int paso = getPaso(seleccion.getTarifa());
        double monto = precio * paso;
        if (!seleccion.getCoupons().isEmpty()) {
            Cupon cupon = seleccion.getCoupons().remove(seleccion.getCoupons().size() - 1);
            // Subtracts the discount stored on the coupon when it was added, with the same
            // one-ticket cap, so the amount reported matches the amount that was added.
            monto -= Math.min(cupon.getDiscount(), precio);
            mGoBackListener.onGoBackCouponToList(cupon);
        }
        cambiarCantidad(seleccion, -paso);
        mPromoListener.onClickModificarCantidadPromo(false, monto);
    }
}
