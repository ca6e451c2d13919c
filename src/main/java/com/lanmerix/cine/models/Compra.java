package com.lanmerix.cine.models;

import android.util.Log;

import com.google.gson.Gson;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.remote.pojos.PromotionRequest;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.utils.enums.EnumTypeSell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Representa una compra del usuario. Que se va configurando conforme suceda el flujo
 * Autocontenida. Lista de tarifas elegidas, cantidades, total, datos de la pelicula (protecc, horario, etc)
 */
public class Compra implements Serializable {

    /*
     * Las tarifas elegidas con su respectiva cantidad
     * De esto se obtendrán los parametros arrayTarifas y arrayTarifasCantidad para hacer la petición del api
     * */
    private ArrayList<SeleccionTarifa> tarifasElegidas = new ArrayList<>();
    /*
     * Promociones por combos selecionadas
     * Se usa para realizar el calculo del total de promociones por combo en api con los calculos del cliente.
     * */
    private ArrayList<SeleccionTarifa> promoTarifasElegidas = new ArrayList<>();
    /*
     * Los datos de la función
     * */
    private int codigoPelicula = -1;
    /**
     * The film fields are plain values passed in by whoever sets up the purchase. Nothing here
     * derives them.
     */
    private String tituloPelicula;
    private String urlTrailerPelicula;
    private String imagenesPelicula;
    private String fechaHora;
    /**
     * Stays -1 until a function is assigned.
     */
    private int codigoFuncion = -1;
    /*
     * Los tipos de tarifas disponibles en la función de la compra
     * Se recibe del lugar que instancie esta clase para ser usado en el proceso de la compra
     * */
    private ArrayList<TipoButaca> tiposButacas;

    private boolean multipleType;

    private boolean subtitulada;
    /*
     * Las butacas seleccionadas del mapa de butacas
     * */
    private ArrayList<Butaca> butacasSeleccionadas = new ArrayList<>();
    /*
     * Este es el arreglo de los id's de los combos seleccionados(solamente los id's)
     * Se usa para preparar la petición al api donde se efectuara la compra
     * */
    private String arrayCombos;
    /*
     * Este es el arreglo de las cantidades de los combos, complementario a
     * los id's de los combos
     * Se usa para preparar la petición al api donde se efectuara la compra
     * */
    private String arrayCantidadCombos;

    private String jsonArrayPreferenciasCombos;

    private long idComplejo;
    private String email;
    private String arrayButacas;
    private ArrayList<String> arrayPromociones = new ArrayList<>();
    private ArrayList<String> arrayTarifas = new ArrayList<>();
    private ArrayList<String> arrayCantidadTarifas = new ArrayList<>();
    private Date fecha;


    /**
     * lista de combos seleccionados por el usuario
     */
    private ArrayList<SeleccionCombo> seleccionCombos;

    /**
     * Se obtiene el total de la compra con sus junciones de promociones y descuentos :)
     *
     * @return -> double total
     */
    public double getTotal() {
        // Only the tariff lists are summed here. Combos, totalCandy and discountValue are kept
        // apart and never enter this total.
        double total = 0;
        if (tarifasElegidas != null && !tarifasElegidas.isEmpty()) {
            for (SeleccionTarifa seleccionTarifa :
                    tarifasElegidas) {
                // A selection with no tariff adds nothing, instead of failing on the price lookup.
                if (seleccionTarifa.getTarifa() != null) {
                    total += (seleccionTarifa.getTarifa().getPrecio() * seleccionTarifa.getCantidad());
                }
            }
        }
        // The promotional tariffs are summed the same way as the regular ones, plus the coupon
        // discounts below.
        if (promoTarifasElegidas != null && !promoTarifasElegidas.isEmpty()) {
            for (SeleccionTarifa seleccionTarifa : promoTarifasElegidas) {
                if (seleccionTarifa.getTarifa() != null) {
                    // A promotional tariff first adds its full price times its quantity. Its
                    // coupons are then subtracted from that amount one by one.
                    total += (seleccionTarifa.getTarifa().getPrecio() * seleccionTarifa.getCantidad());
                    double price = seleccionTarifa.getTarifa().getPrecio();
                    if (!seleccionTarifa.getCoupons().isEmpty()) {
                        for (Cupon cupon : seleccionTarifa.getCoupons()) {
                            // Each coupon subtracts at most one unit price. With price 80, a 100
                            // coupon takes off 80 and a 30 coupon takes off 30. The cap is per
                            // coupon, so two 100 coupons on a price of 80 take off 160 in total.
                            if (cupon.getDiscount() > price) {
                                total -= price;
                            } else {
                                total -= cupon.getDiscount();
                            }
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Agregar una butaca de las selecionadas para la compra.
     * <p>
     * **********************************************************
     * En el caso de que el tipo de butaca sea NULL, se valida si hay espacios libres disponibles
     * **********************************************************
     *
     * @param butaca la butaca a agregar
     * @return true si la butaca se agregó
     */
    public boolean agregarButaca(Butaca butaca) {
        boolean added = false;
        // An unknown type id gives null here and sends the seat to the general count check in the
        // else branch.
        TipoButaca tipoButaca = getTipoButaca(butaca.getTipoButacaId());
        if (tipoButaca != null) {
            for (SeleccionTarifa seleccionTarifa :
                    tarifasElegidas) {
                if (seleccionTarifa.getTarifa().getTipoButacaId() == tipoButaca.getId()) {
                    // The limit counts the regular and promotional tariffs of the same seat type
                    // together. With 2 regular and 1 promo ticket of type 5 and 3 seats of type 5
                    // already chosen, 3 > 3 is false and the seat is rejected.
                    if (cantidadTotalPorTipoButaca(seleccionTarifa.getTarifa().getTipoButacaId()) > cantidadButacasSeleccionadasPorTipo(tipoButaca.getId())) {
                        // The seat is marked as taken before it is stored, so the map shows it as
                        // selected at once.
                        butaca.setSeleccionada(true);
                        butaca.setLibre(0);
                        butacasSeleccionadas.add(butaca);
                        added = true;
                        break;
                    }
                }
            }
            // Both loops compare against the same combined count. If a regular tariff of this type
            // is full, the promo loop is full too, so this loop only adds seats whose type appears
            // only among the promotions.
            if (!added) {
                // Busqueda también dentro de las promociones :)
                for (SeleccionTarifa seleccionTarifa :
                        promoTarifasElegidas) {
                    if (seleccionTarifa.getTarifa().getTipoButacaId() == tipoButaca.getId()) {
                        if (cantidadTotalPorTipoButaca(seleccionTarifa.getTarifa().getTipoButacaId()) > cantidadButacasSeleccionadasPorTipo(tipoButaca.getId())) {
                            butaca.setSeleccionada(true);
                            butaca.setLibre(0);
                            butacasSeleccionadas.add(butaca);
                            added = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // When the seat type is unknown, the limit is the total tickets of every type. Seats
            // of any type share one quota here.
            if (butacasSeleccionadas.size() < cantidadTotalEntradas()) {
                butaca.setSeleccionada(true);
                butaca.setLibre(0);
                butacasSeleccionadas.add(butaca);
                added = true;
            }
        }
        return added;
    }

    /**
     * Cantidad de butacas seleccionadas de determinado tipo.
     *
     * @param tipoButaca, el tipo de butaca, ej. tipoPlatino, tipo4DX, etc.
     * @return la cantidad de butacas seleccionadas con este tipo de butaca.
     */
    public int cantidadButacasSeleccionadasPorTipo(int tipoButaca) {
        int cantidad = 0;
        if (butacasSeleccionadas != null) {
            for (Butaca butaca :
                    butacasSeleccionadas) {
                if (butaca.getTipoButacaId() == tipoButaca) {
                    cantidad++;
                }
            }
        }
        return cantidad;
    }

    /**
     * Cantidad total de butacas por el tipo de la misma.
     *
     * @param tipoButaca , lo que estas buscando
     * @return la total de todas las entradas de todas las tarifas que contengan ese tipo de butaca.
     */
    public int cantidadTotalPorTipoButaca(int tipoButaca) {
        int cantidad = 0;
        if (tarifasElegidas != null) {
            for (SeleccionTarifa seleccionTarifa :
                    tarifasElegidas) {
                // Only tariffs whose seat type matches the given id add to the count. The
                // promotional tariffs below are checked the same way.
                if (seleccionTarifa.getTarifa().getTipoButacaId() == tipoButaca) {
                    cantidad += seleccionTarifa.getCantidad();
                }
            }
        }

        // Búsqueda de la cantidad total por tipo de butaca dentro de las promociones.
        if (promoTarifasElegidas != null) {
            for (SeleccionTarifa seleccionTarifa :
                    promoTarifasElegidas) {
                if (seleccionTarifa.getTarifa().getTipoButacaId() == tipoButaca) {
                    cantidad += seleccionTarifa.getCantidad();
                }
            }
        }

        return cantidad;
    }

    /**
     * Obtener la cantidad total de entradas disponiles.
     *
     * @return el total de entradas disponibles.
     */
    public int cantidadTotalEntradas() {
        int cantidad = 0;
        if (tarifasElegidas != null) {
            // Every tariff counts toward the total whatever its seat type. Promotions are added
            // below.
            for (SeleccionTarifa seleccionTarifa :
                    tarifasElegidas) {
                cantidad += seleccionTarifa.getCantidad();
            }
        }

        // Suma de las entradas de las promociones.
        if (promoTarifasElegidas != null) {
            for (SeleccionTarifa seleccionTarifa :
                    promoTarifasElegidas) {
                cantidad += seleccionTarifa.getCantidad();
            }
        }

        return cantidad;
    }

    /**
     * Elimina una butaca de la lista de las seleccionadas
     */
    public boolean eliminarButacaSeleccionada(Butaca butaca) {
        boolean deleted = false;
        if (butacasSeleccionadas != null) {
            for (Butaca bac : butacasSeleccionadas) {
                // Seats are matched by row and column, not by object identity. A different
                // instance at the same position counts as the selected one.
                if (bac.getFila() == butaca.getFila() && bac.getColumna() == butaca.getColumna()) {
                    butaca.setSeleccionada(false);
                    butaca.setLibre(1);
                    butacasSeleccionadas.remove(bac);
                    deleted = true;
                    break;
                }
            }
        }
        return deleted;
    }

    /**
     * Obtiene los arrays con las cantidades,promociones y los id de las tarfias
     * Se usa para la petición al api para la compra
     */
    public void calcularArraysCantidadYTarifas() {
        // arrayTarifas, arrayCantidadTarifas and arrayPromociones are parallel lists: index i of
        // each describes the same entry. They are rebuilt on each call, so calling it again does
        // not add the selections a second time.
        arrayCantidadTarifas.clear();
        arrayTarifas.clear();
        arrayPromociones.clear();
        for (SeleccionTarifa seleccionTarifa : tarifasElegidas) {
            arrayCantidadTarifas.add(String.valueOf(seleccionTarifa.getCantidad()));
            arrayTarifas.add(String.valueOf(seleccionTarifa.getTarifa().getId()));
            // An empty string keeps the promotions list the same length as the tariff lists when a
            // tariff carries no promotion.
            arrayPromociones.add("");
        }
    }

    /**
     * Promotional tariffs are appended after any regular ones, keeping the three lists parallel.
     */
    public void calcularArraysCantidadYPromoTarifas() {
        for (SeleccionTarifa seleccionTarifa : promoTarifasElegidas) {
            if (seleccionTarifa.getValidacionesRequestList().isEmpty()) {
                // A promotional tariff with no validations is sent with quantity "0" and no
                // promotion JSON.
                arrayCantidadTarifas.add("0");
                arrayTarifas.add(String.valueOf(seleccionTarifa.getTarifa().getId()));
                arrayPromociones.add("");
            } else {
                // A promotional tariff with validations adds one entry per validation instead of
                // one per tariff.
                promotionToJson(seleccionTarifa);
            }
        }
    }

    /**
     * One selection can hold several promotions, and each becomes its own entry in the three
     * parallel lists.
     */
    private void promotionToJson(SeleccionTarifa item) {
        //Hay item's que es posible que tengan mas de una
        //promoción dentro. Realizar esta conversación
        for (ValidacionesRequest promotion : item.getValidacionesRequestList()) {
            PromotionRequest promotionRequest = new PromotionRequest();
            promotionRequest.setComplejo_id(promotion.getComplejo_id());
            promotionRequest.setNombresCampos(promotion.getNombresCampos());
            promotionRequest.setDatosCampos(promotion.getDatosCampos());
            promotionRequest.setNombrePartner(promotion.getNombrePartner());
            promotionRequest.setIdPartner(promotion.getIdPartner());
            promotionRequest.setDescuento(promotion.getDescuento());
            promotionRequest.setIdPromocion(promotion.getIdPromocion());
            // The validation data is copied into a PromotionRequest and sent as a JSON string
            // inside the promotions list.
            String promo = new Gson().toJson(promotionRequest);
            // Each validation adds one triple whose quantity is the tariff's minimum quantity, not
            // the quantity the user chose. Two validations with a minimum of 2 add two entries of
            // "2".
            arrayCantidadTarifas.add(String.valueOf(item.getTarifa().getCantidadMinima()));
            arrayTarifas.add(String.valueOf(item.getTarifa().getId()));
            arrayPromociones.add(promo);//JSON de la validación de la promoción

            Log.e("Promo ========>", new Gson().toJson(promotionRequest));
        }
    }

    private String cutLastCharacter(final String string) {
        // Only one trailing comma is removed, so "1,2," becomes "1,2". A null or empty string is
        // returned unchanged.
        if (string != null && string.length() > 0 && string.charAt(string.length() - 1) == ',') {
            return string.substring(0, string.length() - 1);
        }
        return string;
    }
    /**
     * Obtiene 2 arrays de los combos seleccionados, los primero son los id's y el segundo las cantidades
     * así 1 id --> 1 cantidad
     * Se usa para la petición en el api para una compra
     */
    public void calcularArraysCandy() {
        String arrayIdCombos = "";
        String arrayCantidadCombos = "";
        JSONArray jArrayPreferenciasCombos = new JSONArray();
        // getSeleccionCombos never returns null, so this check always passes. An empty selection
        // yields "" for ids and quantities and "[]" for preferences.
        if (getSeleccionCombos() != null) {
            int index = 0;
            for (SeleccionCombo comb :
                    getSeleccionCombos()) {
                // A comma follows every combo but the last, so ids and quantities stay paired by
                // position. Ids 4 and 9 with quantities 1 and 3 give "4,9" and "1,3".
                if (index != getSeleccionCombos().size() - 1) {
                    arrayIdCombos = arrayIdCombos + String.valueOf(comb.getCombo().getId()) + ",";
                    arrayCantidadCombos = arrayCantidadCombos + String.valueOf(comb.getCantidad()) + ",";
                } else {
                    arrayIdCombos = arrayIdCombos + String.valueOf(comb.getCombo().getId());
                    arrayCantidadCombos = arrayCantidadCombos + String.valueOf(comb.getCantidad());
                }

                // Every combo adds exactly one preference array, empty when it has none or when
                // parsing fails. This keeps the preference positions aligned with the combo ids.
                JSONArray jArrayPreferencia = new JSONArray();
                try {
                    if (comb.preferenciasJsonArray() != null && !(comb.preferenciasJsonArray().isEmpty())) {
                        jArrayPreferencia = new JSONArray(comb.preferenciasJsonArray());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jArrayPreferenciasCombos.put(jArrayPreferencia);
                index = index + 1;
            }
        }
        // Unlike the tariff lists, the combo fields are overwritten on each call, so calling this
        // again rebuilds them without duplicating entries.
        this.arrayCombos = arrayIdCombos;
        this.arrayCantidadCombos = arrayCantidadCombos;
        jsonArrayPreferenciasCombos = jArrayPreferenciasCombos.toString();
    }

    public ArrayList<SeleccionTarifa> getTarifasElegidas() {
        return tarifasElegidas;
    }

    public void setTarifasElegidas(ArrayList<SeleccionTarifa> tarifasElegidas) {
        this.tarifasElegidas = tarifasElegidas;
    }

    public ArrayList<SeleccionTarifa> getPromoTarifasElegidas() {
        return promoTarifasElegidas;
    }

    public void setPromoTarifasElegidas(ArrayList<SeleccionTarifa> promoTarifasElegidas) {
        this.promoTarifasElegidas = promoTarifasElegidas;
    }

    public ArrayList<Butaca> getButacasSeleccionadas() {
        return butacasSeleccionadas;
    }

    public void setButacasSeleccionadas(ArrayList<Butaca> butacasSeleccionadas) {
        this.butacasSeleccionadas = butacasSeleccionadas;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCodigoPelicula() {
        return codigoPelicula;
    }

    public void setCodigoPelicula(int codigoPelicula) {
        this.codigoPelicula = codigoPelicula;
    }

    public String getTituloPelicula() {
        return tituloPelicula;
    }

    public void setTituloPelicula(String tituloPelicula) {
        this.tituloPelicula = tituloPelicula;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public int getCodigoFuncion() {
        return codigoFuncion;
    }

    public void setCodigoFuncion(int codigoFuncion) {
        this.codigoFuncion = codigoFuncion;
    }

    public ArrayList<TipoButaca> getTiposButacas() {
        return tiposButacas;
    }

    public void setTiposButacas(ArrayList<TipoButaca> tiposButacas) {
        this.tiposButacas = tiposButacas;
    }

    /**
     * Returns null when there is no type list or no matching id.
     */
    private TipoButaca getTipoButaca(int id) {
        if (getTiposButacas() != null) {
            for (TipoButaca tipoButaca :
                    getTiposButacas()) {
                if (tipoButaca.getId() == id) {
                    return tipoButaca;
                }
            }
        }
        return null;
    }


    public boolean isSubtitulada() {
        return subtitulada;
    }

    public void setSubtitulada(boolean subtitulada) {
        this.subtitulada = subtitulada;
    }


    public boolean vendeCombos() {
        return vendeCandy;
    }

    /**
     * Para controlar si se va a cargar los combos antes de empezar el proceso de compra de la función
     */
    private boolean vendeCandy = false;

    public void setVendeCandy(boolean vendeCandy) {
        this.vendeCandy = vendeCandy;
    }

    public ArrayList<SeleccionCombo> getSeleccionCombos() {
        // Created on first access, so callers never receive null.
        if (seleccionCombos == null) {
            seleccionCombos = new ArrayList<>();
        }
        return seleccionCombos;
    }

    public void setSeleccionCombos(ArrayList<SeleccionCombo> seleccionCombos) {
        this.seleccionCombos = seleccionCombos;
    }

    private double totalCandy = 0;

    public double getTotalCandy() {
        return totalCandy;
    }

    public void setTotalCandy(double totalCandy) {
        this.totalCandy = totalCandy;
    }

    public String getArrayButacas() {
        return arrayButacas;
    }

    public void setArrayButacas(String arrayButacas) {
        this.arrayButacas = arrayButacas;
    }

    public String getArrayCombos() {
        return arrayCombos;
    }

    public void setArrayCombos(String arrayCombos) {
        this.arrayCombos = arrayCombos;
    }

    public String getArrayCantidadCombos() {
        return arrayCantidadCombos;
    }

    public void setArrayCantidadCombos(String arrayCantidadCombos) {
        this.arrayCantidadCombos = arrayCantidadCombos;
    }

    public String getJsonArrayPreferenciasCombos() {
        return jsonArrayPreferenciasCombos;
    }

    public void setJsonArrayPreferenciasCombos(String jsonArrayPreferenciasCombos) {
        this.jsonArrayPreferenciasCombos = jsonArrayPreferenciasCombos;
    }

    /*
     * El dato del complejo necesario para la compra, para identificar en base de datos
     * en que complejo se efectúa la compra
     * */
    public long getIdComplejo() {
        return idComplejo;
    }

    public void setIdComplejo(long idComplejo) {
        this.idComplejo = idComplejo;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    private ArrayList<String> jsonPromociones = new ArrayList<String>();


    public ArrayList<String> getJsonPromociones() {
        return jsonPromociones;
    }

    public void setJsonPromociones(ArrayList<String> jsonPromociones) {
        this.jsonPromociones = jsonPromociones;
    }

    private ArrayList<String> jsonCoupones = new ArrayList<String>();

    public ArrayList<String> getJsonCoupones() {
        return jsonCoupones;
    }

    public void setJsonCoupones(ArrayList<String> jsonCoupones) {
        this.jsonCoupones = jsonCoupones;
    }

    private double descuentoTotal = 0;

    public double getDescuentoTotal() {
        return descuentoTotal;
    }

    public void setDescuentoTotal(double descuentoTotal) {
        this.descuentoTotal = descuentoTotal;
    }


    private double originalTotal;

    public double getOriginalTotal() {
        return originalTotal;
    }

    public void setOriginalTotal(double originalTotal) {
        this.originalTotal = originalTotal;
    }

    public ArrayList<String> getArrayPromociones() {
        return arrayPromociones;
    }

    public void setArrayPromociones(ArrayList<String> arrayPromociones) {
        this.arrayPromociones = arrayPromociones;
    }

    public ArrayList<String> getArrayTarifas() {
        return arrayTarifas;
    }

    public void setArrayTarifas(ArrayList<String> arrayTarifas) {
        this.arrayTarifas = arrayTarifas;
    }

    public ArrayList<String> getArrayCantidadTarifas() {
        return arrayCantidadTarifas;
    }

    public void setArrayCantidadTarifas(ArrayList<String> arrayCantidadTarifas) {
        this.arrayCantidadTarifas = arrayCantidadTarifas;
    }

    public String getUrlTrailerPelicula() {
        return urlTrailerPelicula;
    }

    public void setUrlTrailerPelicula(String urlTrailerPelicula) {
        this.urlTrailerPelicula = urlTrailerPelicula;
    }

    public String getImagenesPelicula() {
        return imagenesPelicula;
    }

    public void setImagenesPelicula(String imagenesPelicula) {
        this.imagenesPelicula = imagenesPelicula;
    }

    public boolean isMultipleType() {
        return multipleType;
    }

    public void setMultipleType(boolean multipleType) {
        this.multipleType = multipleType;
    }

    private boolean candyOnlySell = false;

    public boolean isCandyOnlySell() {
        return candyOnlySell;
    }

    public void setCandyOnlySell(boolean candyOnlySell) {
        this.candyOnlySell = candyOnlySell;
    }

    private double discountValue = 0.0;

    public double getDiscountValue() {
        return discountValue;
    }

    /**
     * The value accumulates across calls rather than being replaced.
     */
    public void setSumDiscountValue(double suma) {
        this.discountValue += suma;
    }

    /**
     * The value is lowered by the given amount and is not limited at zero.
     */
    public void setReduceDiscountValue(double suma) {
        this.discountValue -= suma;
    }

    /**
     * Sets the accumulated discount back to zero.
     */
    public void setRestarDiscountValue() {
        this.discountValue = 0.0;
    }

    private boolean isGeneralTariff = false;

    public boolean isGeneralTariff() {
        return isGeneralTariff;
    }

    public void setGeneralTariff(boolean generalTariff) {
        isGeneralTariff = generalTariff;
    }

    private Delivery delivery = null;

    public Delivery getDelivery() {
        return delivery;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    private boolean userAllowCash = false;

    public boolean isUserAllowCash() {
        return userAllowCash;
    }

    public void setUserAllowCash(boolean userAllowCash) {
        this.userAllowCash = userAllowCash;
    }

    private ArrayList<Item> listItemsCandy;

    public ArrayList<Item> getListItemsCandy() {
        // Created on first access, so callers never receive null.
        if (listItemsCandy == null) {
            listItemsCandy = new ArrayList<>();
        }
        return listItemsCandy;
    }

    public void setListItemsCandy(ArrayList<Item> listItemsCandy) {
        this.listItemsCandy = listItemsCandy;
    }

    private Autocine autocine = null;

    public Autocine getAutocine() {
        return autocine;
    }

    public void setAutocine(Autocine autocine) {
        this.autocine = autocine;
    }

    private EnumTypeSell typeSell = EnumTypeSell.local;

    public EnumTypeSell getTypeSell() {
        return typeSell;
    }

    public void setTypeSell(EnumTypeSell typeSell) {
        this.typeSell = typeSell;
    }
}
