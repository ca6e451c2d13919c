/*
 * Replacement of the cinema API server (CinexoAPI, ProcesarVentaAPI) and of the payment server
 * (DalbeAPI), which cannot be reached here: an in-process HTTP server on 127.0.0.1 that answers
 * every call of the app from its data file (system property cine.server.data, default
 * stubs/server/cine-data.json) and the request. Its payment step is a billing stand-in: it
 * rejects unless a test calls setPaymentApproved(true).
 */
package com.lanmerix.cine.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.remote.DalbeAPI;
import com.lanmerix.cine.remote.ProcesarVentaAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by its path, after folding api/complejo/<id>/<name> into a complejo_id
 * parameter, to a handler in RUTAS that reads the Pedido (query and form parameters, raw body,
 * Authorization header) and answers an {exito, mensaje} JSON object; a thrown Fallo becomes an
 * {exito: false} body with its status. All handlers work on one static JSON tree loaded by reset,
 * which also turns each showing's and coupon's day offset into a date counted from today. Requests
 * run one at a time under the class lock, as do start, reset and setPaymentApproved. A sale needs
 * three calls in order: reservar stores an unconfirmed purchase with a random reference and bearer
 * token, pagar marks it paid or not, and confirmar, given the same token, either confirms it, so
 * its seats count as taken, or deletes it.
 */
public final class CineServer {

    private interface Ruta {
        JsonObject responder(Pedido p);
    }

    /** An error answered with its HTTP status and an {exito: false} body. */
    private static final class Fallo extends RuntimeException {
        final int status;

        Fallo(int status, String mensaje) {
            super(mensaje);
            this.status = status;
        }
    }

    private static final class Pedido {
        final Map<String, String> p = new HashMap<>();
        String body;
        String token;

        String get(String key) {
            return p.get(key);
        }
    }

    private static final JsonParser PARSER = new JsonParser();
    private static final Pattern COMPLEJO = Pattern.compile("api/complejo/(\\d+)/(\\w+)");
    private static final Map<String, Ruta> RUTAS = new HashMap<>();
    private static HttpServer server;
    private static String base;
    private static JsonObject data;
    private static boolean aprobado;
    private static int pagos;

    static {
        RUTAS.put("api/pelicula/obtenerPorComplejo", p -> lista(p, "peliculas"));
        RUTAS.put("api/funcion/obtenerPorComplejo", p -> lista(p, "funciones"));
        RUTAS.put("api/estreno/obtenerPorComplejo", p -> lista(p, "estrenos"));
        RUTAS.put("api/anuncio/obtenerPorComplejo", p -> lista(p, "anuncios"));
        RUTAS.put("api/cupon/obtenerPorComplejo", CineServer::cupones);
        RUTAS.put("api/cupon/agregarAlUsuario", CineServer::agregarCupon);
        RUTAS.put("api/promocion/validar", CineServer::validar);
        RUTAS.put("api/butaca/obtenerDisponiblesPorFuncion", p -> ok("butacas", butacas(funcion(p))));
        RUTAS.put("api/funcion/obtenerDatosPorId", CineServer::tarifas);
        RUTAS.put("api/complejo/candy", CineServer::candy);
        RUTAS.put("api/combo/obtenerPreferenciasPorCombo", CineServer::preferencias);
        RUTAS.put("api/complejo/configuration", p -> ok("configuracion", complejo(p).get("configuracion")));
        RUTAS.put("api/client/getclient", p -> complejo(p) != null && cliente(p.get("email_client")) != null
                ? ok(null, null) : no("No es cliente"));
        RUTAS.put("api/client/updateClient", CineServer::guardarCliente);
        RUTAS.put("api/cliente/obtenerClientePorEmailIdODni", CineServer::datosCliente);
        RUTAS.put("api/cliente/obtenerComprasCliente", CineServer::comprasCliente);
        RUTAS.put("api/v2/compra/reservar", CineServer::reservar);
        RUTAS.put("dalbe/payments/payment", CineServer::pagar);
        RUTAS.put("api/compra/confirmar", CineServer::confirmar);
    }

    private CineServer() {
    }

    /** Starts the one server of this JVM (once) and points the app's API settings at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", CineServer::atender);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            reset();
        }
        System.setProperty("cine.api.url", base + "api/");
        System.setProperty("cine.dalbe.url", base + "dalbe/");
        CinexoAPI.Factory.resetInstance(null);
        DalbeAPI.Factory.resetInstance(null);
        ProcesarVentaAPI.Factory.resetInstance(null);
    }

    /** Reloads the data file and rejects payments again. */
    public static synchronized void reset() throws IOException {
        String path = System.getProperty("cine.server.data", "stubs/server/cine-data.json");
        data = PARSER.parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement f : data.getAsJsonArray("funciones")) {
            JsonObject o = f.getAsJsonObject();
            o.addProperty("funciones_fecha", dia(o.remove("dia").getAsInt(), "yyyy-MM-dd"));
        }
        for (JsonElement c : data.getAsJsonArray("cupones")) {
            JsonObject o = c.getAsJsonObject();
            o.addProperty("fecha_desde", dia(o.remove("desde").getAsInt(), "dd/MM/yyyy"));
            o.addProperty("fecha_hasta", dia(o.remove("hasta").getAsInt(), "dd/MM/yyyy"));
        }
        data.getAsJsonObject("complejo").getAsJsonObject("configuracion").addProperty("url", base + "sitio");
        aprobado = false;
    }

    public static synchronized void setPaymentApproved(boolean approved) {
        aprobado = approved;
    }

    private static synchronized void atender(HttpExchange ex) throws IOException {
        Pedido p = new Pedido();
        String path = ex.getRequestURI().getPath().substring(1);
        Matcher m = COMPLEJO.matcher(path);
        if (m.matches()) {
            p.p.put("complejo_id", m.group(1));
            path = "api/complejo/" + m.group(2);
        }
        p.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        p.token = ex.getRequestHeaders().getFirst("Authorization");
        parametros(p, ex.getRequestURI().getRawQuery());
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded"))
            parametros(p, p.body);

        int status = 200;
        String respuesta;
        Ruta ruta = RUTAS.get(path);
        try {
            if (path.equals("sitio/Terminos.php"))
                respuesta = "<html><body>" + data.getAsJsonObject("complejo").get("terminos").getAsString() + "</body></html>";
            else if (ruta == null)
                throw new Fallo(404, "Ruta desconocida: " + path);
            else
                respuesta = ruta.responder(p).toString();
        } catch (Fallo f) {
            status = f.status;
            respuesta = no(f.getMessage()).toString();
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", respuesta.startsWith("<") ? "text/html" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parametros(Pedido p, String query) {
        if (query == null || query.isEmpty())
            return;
        for (String par : query.split("&")) {
            String[] kv = par.split("=", 2);
            p.p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    //region Listings, coupons, promotions

    private static JsonObject lista(Pedido p, String key) {
        complejo(p);
        return ok(key, data.get(key));
    }

    private static JsonObject cupones(Pedido p) {
        complejo(p);
        JsonObject cliente = cliente(p.get("email_cliente"));
        JsonArray cupones = new JsonArray();
        if (cliente != null)
            for (JsonElement id : cliente.getAsJsonArray("cupones"))
                cupones.add(buscar("cupones", "id", id.getAsString()));
        return ok("cupones", cupones);
    }

    private static JsonObject agregarCupon(Pedido p) {
        JsonObject datos = PARSER.parse(p.get("datos")).getAsJsonObject();
        complejo(datos.get("complejo_id").getAsString());
        JsonObject cupon = buscar("cupones", "codigo", datos.get("codigo").getAsString());
        JsonObject cliente = cliente(datos.get("email").getAsString());
        if (cupon == null)
            return no("El cupón no existe");
        if (cupon.get("canjeado").getAsBoolean())
            return no("El cupón ya fue canjeado");
        if (cliente == null)
            return no("Cliente desconocido");
        if (cliente.getAsJsonArray("cupones").contains(cupon.get("id")))
            return no("El cupón ya es tuyo");
        cliente.getAsJsonArray("cupones").add(cupon.get("id"));
        return ok("cupon", cupon);
    }

    /** A partner's inputs against their rules, or (the "CUPON" entity) a ticket coupon for a showing. */
    private static JsonObject validar(Pedido p) {
        JsonObject v = PARSER.parse(p.get("datos_promocion")).getAsJsonObject();
        complejo(v.get("complejo_id").getAsString());
        Map<String, String> campos = campos(v);

        if (esCupon(v)) {
            JsonObject cupon = buscar("cupones", "codigo", campos.get("codigo"));
            if (cupon == null || cupon.get("canjeado").getAsBoolean())
                return no("Cupón inválido");
            JsonObject funcion = buscar("funciones", "funciones_id_web", campos.get("funcion_id"));
            if (funcion == null || !aplica(cupon, "funcion_id", funcion.get("funciones_id_web"))
                    || !aplica(cupon, "pelicula_id", funcion.get("funciones_codigo_pelicula")))
                return no("El cupón no aplica a esta función");
            return ok("cupon", cupon);
        }
        JsonObject entidad = null;
        for (JsonElement t : data.getAsJsonArray("tarifas"))
            for (JsonElement e : t.getAsJsonObject().getAsJsonArray("entidades"))
                if (e.getAsJsonObject().get("id").getAsLong() == v.get("id_partner").getAsLong())
                    entidad = e.getAsJsonObject();
        if (entidad == null)
            return no("Promoción inexistente");
        for (JsonElement i : PARSER.parse(entidad.get("inputs").getAsString()).getAsJsonArray()) {
            JsonObject input = i.getAsJsonObject();
            JsonObject reglas = input.getAsJsonObject("validaciones");
            String valor = campos.getOrDefault(input.get("nombre").getAsString(), "");
            if ((reglas.has("min") && valor.length() < reglas.get("min").getAsInt())
                    || (reglas.has("max") && valor.length() > reglas.get("max").getAsInt())
                    || (input.get("tipo").getAsString().equals("NUMBER") && !valor.matches("\\d+")))
                return no("El dato " + input.get("nombre").getAsString() + " no es válido");
        }
        return ok(null, null);
    }

    /** A validated promotion's fields, datos_campos by nombres_campos. */
    private static Map<String, String> campos(JsonObject promocion) {
        Map<String, String> campos = new HashMap<>();
        JsonArray nombres = promocion.getAsJsonArray("nombres_campos");
        for (int i = 0; i < nombres.size(); i++)
            campos.put(nombres.get(i).getAsString(), promocion.getAsJsonArray("datos_campos").get(i).getAsString());
        return campos;
    }

    private static boolean esCupon(JsonObject promocion) {
        return promocion.get("nombre_partner").getAsString().toUpperCase().matches("CUP[OÓ]N");
    }

    private static boolean aplica(JsonObject cupon, String key, JsonElement valor) {
        return cupon.get(key).getAsInt() == 0 || cupon.get(key).equals(valor);
    }

    //endregion

    //region Seats, tariffs, candy

    /** The seat grid of the showing's room: a header row, then each row's label and its seats. */
    private static JsonArray butacas(JsonObject funcion) {
        JsonObject sala = buscar("salas", "codigo", funcion.get("funciones_codigo_sala").getAsString());
        Set<String> tomadas = tomadas(funcion);
        JsonArray butacas = new JsonArray();
        String filas = sala.get("filas").getAsString();
        int columnas = sala.get("columnas").getAsInt();
        for (int f = 0; f <= filas.length(); f++) {
            for (int c = 0; c <= columnas; c++) {
                String fila = f == 0 ? "" : filas.substring(f - 1, f);
                String label = f == 0 ? (c == 0 ? "" : String.valueOf(c)) : c == 0 ? fila : fila + c;
                JsonObject b = new JsonObject();
                b.addProperty("fila", f);
                b.addProperty("columna", c);
                b.addProperty("label", label);
                b.addProperty("es_fila", f > 0 && c == 0);
                b.addProperty("es_columna", f == 0);
                b.addProperty("tipo_butaca_id", sala.getAsJsonObject("tipos").has(fila) ? sala.getAsJsonObject("tipos").get(fila).getAsInt() : 1);
                b.addProperty("inactiva", sala.getAsJsonArray("inactivas").contains(b.get("label")));
                b.addProperty("libre", f > 0 && c > 0 && !tomadas.contains(label) ? 1 : 0);
                butacas.add(b);
            }
        }
        return butacas;
    }

    private static Set<String> tomadas(JsonObject funcion) {
        Set<String> tomadas = new HashSet<>();
        for (JsonElement c : data.getAsJsonArray("compras")) {
            JsonObject compra = c.getAsJsonObject();
            if (compra.get("confirmada").getAsBoolean() && compra.get("funcion_id").equals(funcion.get("funciones_id_web")))
                for (JsonElement t : compra.getAsJsonArray("tickets"))
                    tomadas.add(t.getAsJsonObject().get("selected_seat").getAsString());
        }
        return tomadas;
    }

    /** The tariffs with their seat type's seats (totales) and taken seats (vendidas), and the showing's sale data. */
    private static JsonObject tarifas(Pedido p) {
        JsonObject funcion = funcion(p);
        Map<Integer, int[]> porTipo = new HashMap<>();
        int libres = 0;
        for (JsonElement e : butacas(funcion)) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("es_fila").getAsBoolean() || b.get("es_columna").getAsBoolean() || b.get("inactiva").getAsBoolean())
                continue;
            int[] n = porTipo.computeIfAbsent(b.get("tipo_butaca_id").getAsInt(), k -> new int[2]);
            n[0]++;
            if (b.get("libre").getAsInt() == 1)
                libres++;
            else
                n[1]++;
        }
        JsonArray tarifas = data.getAsJsonArray("tarifas").deepCopy();
        for (JsonElement t : tarifas) {
            int[] n = porTipo.getOrDefault(t.getAsJsonObject().get("tipo_butaca_id").getAsInt(), new int[2]);
            t.getAsJsonObject().addProperty("totales", n[0]);
            t.getAsJsonObject().addProperty("vendidas", n[1]);
            t.getAsJsonObject().addProperty("vendidas_temporales", 0);
        }
        LocalDate dia = LocalDate.parse(funcion.get("funciones_fecha").getAsString());
        String hora = funcion.get("funciones_hora").getAsString();
        JsonObject dato = new JsonObject();
        dato.addProperty("entradas_disponibles", libres);
        dato.addProperty("vende_numeradas", true);
        dato.addProperty("vende_candy", complejo(p).getAsJsonObject("configuracion").get("onlineCandySale").getAsString().equals("1"));
        dato.addProperty("fecha", (hora.compareTo("06:00") < 0 ? dia.plusDays(1) : dia) + " " + hora + ":00");
        JsonArray datos = new JsonArray();
        datos.add(dato);
        JsonObject r = ok("tarifas", tarifas);
        r.add("datos", datos);
        r.add("tipos_butacas", data.get("tipos_butacas"));
        return r;
    }

    /** The candy store, and its items as the older store's combos. */
    private static JsonObject candy(Pedido p) {
        complejo(p);
        JsonArray combos = new JsonArray();
        for (JsonObject item : items()) {
            JsonObject combo = new JsonObject();
            for (String k : new String[]{"id", "nombre", "imagen", "color"})
                combo.add(k, item.get(k));
            combo.addProperty("precio", item.get("precio").getAsString());
            combos.add(combo);
        }
        JsonObject r = ok("empresas", data.get("empresas"));
        r.add("combos", combos);
        return r;
    }

    private static JsonObject preferencias(Pedido p) {
        complejo(p);
        JsonArray preferencias = new JsonArray();
        for (JsonObject item : items())
            if (item.get("id").getAsString().equals(p.get("idCombo")))
                for (JsonElement pr : item.getAsJsonArray("productos"))
                    for (JsonElement pf : pr.getAsJsonObject().getAsJsonArray("preferencias")) {
                        JsonObject pref = pf.getAsJsonObject().deepCopy();
                        pref.add("producto_nombre", pr.getAsJsonObject().get("nombre"));
                        pref.add("cantidad", pr.getAsJsonObject().get("cantidad"));
                        preferencias.add(pref);
                    }
        return ok("preferencias", preferencias);
    }

    private static Iterable<JsonObject> items() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("empresas"))
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("categorias"))
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items"))
                    items.add(i.getAsJsonObject());
        return items;
    }

    //endregion

    //region Clients

    private static JsonObject guardarCliente(Pedido p) {
        complejo(p);
        JsonObject cliente = cliente(p.get("email_client"));
        if (cliente == null) {
            cliente = new JsonObject();
            cliente.addProperty("email", p.get("email_client"));
            cliente.add("cupones", new JsonArray());
            data.getAsJsonArray("clientes").add(cliente);
        }
        String dni = p.get("dni_client");
        cliente.addProperty("dni", dni != null && dni.matches("\\d+") ? Long.parseLong(dni) : 0);
        cliente.addProperty("nombre", p.get("name_client"));
        cliente.addProperty("apellido", p.get("lastname_client"));
        cliente.addProperty("avatar", p.get("url_avatar_client"));
        cliente.addProperty("telefono", p.get("te_client"));
        return ok(null, null);
    }

    private static JsonObject datosCliente(Pedido p) {
        complejo(p);
        JsonObject cliente = cliente(p.get("dato_cliente"));
        if (cliente == null)
            return no("Cliente inexistente");
        JsonObject datos = new JsonObject();
        datos.add("email", cliente.get("email"));
        datos.add("dni", cliente.get("dni"));
        return ok("cliente", datos);
    }

    private static JsonObject comprasCliente(Pedido p) {
        complejo(p);
        JsonObject cliente = cliente(p.get("dato_cliente"));
        if (cliente == null)
            return no("Cliente inexistente");
        JsonArray compras = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("compras")) {
            JsonObject compra = e.getAsJsonObject();
            if (!compra.get("confirmada").getAsBoolean() || !compra.get("email").equals(cliente.get("email")))
                continue;
            JsonObject funcion = buscar("funciones", "funciones_id_web", compra.get("funcion_id").getAsString());
            JsonObject item = new JsonObject();
            if (funcion == null) {
                // A candy-only purchase: no movie, the day it was bought.
                item.addProperty("pelicula", "Candy");
                item.add("fecha", compra.get("fecha"));
            } else {
                item.add("pelicula", buscar("peliculas", "peliculas_codigo", funcion.get("funciones_codigo_pelicula").getAsString()).get("peliculas_nombre"));
                item.addProperty("fecha", funcion.get("funciones_fecha").getAsString() + " " + funcion.get("funciones_hora").getAsString());
            }
            item.add("total", compra.get("total"));
            compras.add(item);
        }
        return ok("compras", compras);
    }

    //endregion

    //region Sale: reservation, payment, confirmation

    /** A reservation of free seats: its amounts come from the data's tariffs and candy items. */
    private static JsonObject reservar(Pedido p) {
        JsonObject r = PARSER.parse(p.body).getAsJsonObject();
        JsonObject complejo = complejo(r.get("complex_code").getAsString());
        JsonObject funcion = buscar("funciones", "funciones_id_web", r.get("function_code").getAsString());
        // A candy-only sale names no showing (function_code -1).
        boolean soloCandy = r.get("function_code").getAsInt() == -1;
        if (funcion == null && !soloCandy)
            throw new Fallo(400, "Función inexistente");
        Set<String> tomadas = soloCandy ? new HashSet<>() : tomadas(funcion);
        double entradas = 0, candy = 0;
        for (JsonElement e : r.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject tarifa = buscar("tarifas", "id", t.get("tariff_code").getAsString());
            if (tarifa == null)
                throw new Fallo(400, "Tarifa inexistente");
            String butaca = t.has("selected_seat") ? t.get("selected_seat").getAsString() : "";
            if (!butaca.isEmpty() && !tomadas.add(butaca))
                throw new Fallo(409, "Butaca ocupada: " + butaca);
            entradas += tarifa.get("precio").getAsDouble() - descuentoCupon(t, tarifa.get("precio").getAsDouble());
        }
        if (r.has("candies"))
            for (JsonElement c : r.getAsJsonArray("candies"))
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject pedido = i.getAsJsonObject();
                    JsonObject item = null;
                    for (JsonObject it : items())
                        if (it.get("id").equals(pedido.get("id")))
                            item = it;
                    if (item == null)
                        throw new Fallo(400, "Producto inexistente");
                    candy += item.get("precio").getAsDouble() * pedido.get("quantity").getAsInt();
                }
        double descuento = r.getAsJsonObject("amount").get("sale_discount").getAsDouble();
        String referencia = UUID.randomUUID().toString();
        String token = "Bearer " + UUID.randomUUID();

        JsonObject compra = new JsonObject();
        compra.addProperty("reference_id", referencia);
        compra.add("email", r.get("customer_email"));
        compra.add("funcion_id", r.get("function_code"));
        if (soloCandy)
            compra.addProperty("fecha", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        compra.addProperty("total", Math.max(0, entradas + candy - descuento));
        compra.add("pasarela", r.get("gateway"));
        compra.addProperty("confirmada", false);
        compra.addProperty("pagada", false);
        compra.addProperty("token", token);
        compra.add("tickets", r.get("tickets"));
        data.getAsJsonArray("compras").add(compra);

        JsonObject claves = complejo.getAsJsonObject("claves_publicas");
        JsonObject mp = new JsonObject();
        mp.add("public_key", claves.get("mercado_pago"));
        JsonObject pais = new JsonObject();
        pais.add("nombre", complejo.get("pais"));
        mp.add("parametros_pais", pais);
        JsonObject decidir = new JsonObject();
        decidir.add("public_key", claves.get("decidir"));
        JsonArray steps = new JsonArray();
        steps.add(step("dalbe", base + "dalbe/payments/payment", token));
        steps.add(step("confirmar", base + "api/compra/confirmar", token));

        JsonObject reserva = new JsonObject();
        reserva.add("pasarela_pago", r.get("gateway"));
        reserva.add("transaction_amount", compra.get("total"));
        reserva.add("payer_email", r.get("payer_email"));
        reserva.addProperty("reference_id", referencia);
        reserva.addProperty("observation", soloCandy ? "Candy" : "Entradas " + buscar("peliculas", "peliculas_codigo",
                funcion.get("funciones_codigo_pelicula").getAsString()).get("peliculas_nombre").getAsString());
        reserva.add("complejo_id", complejo.get("id_ultracine"));
        reserva.add("mercado_pago_gateway", mp);
        reserva.add("decidir_gateway", decidir);
        reserva.add("steps", steps);
        return reserva;
    }

    /**
     * What a ticket coupon (a promotion of the CUPON partner, its code in datos_campos) takes off
     * the ticket: a percent or an amount of the tariff, never more than its price.
     */
    private static double descuentoCupon(JsonObject ticket, double precio) {
        JsonObject promocion = ticket.has("promotion") ? ticket.getAsJsonObject("promotion") : null;
        if (promocion == null || !esCupon(promocion))
            return 0;
        JsonObject cupon = buscar("cupones", "codigo", campos(promocion).get("codigo"));
        if (cupon == null)
            return 0;
        double descuento = cupon.get("descuento").getAsDouble();
        return Math.min(cupon.get("unidad").getAsString().equals("PORCENTAJE_TARIFA") ? precio * descuento / 100 : descuento, precio);
    }

    private static JsonObject step(String name, String url, String token) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("url", url);
        s.addProperty("token", token);
        return s;
    }

    /** The billing stand-in: approves only when a test has set it. */
    private static JsonObject pagar(Pedido p) {
        JsonObject pago = PARSER.parse(p.body).getAsJsonObject().getAsJsonObject("payment");
        JsonObject compra = compra(pago.get("reference_id").getAsString(), p.token);
        compra.addProperty("pagada", aprobado);
        JsonObject r = new JsonObject();
        r.addProperty("id", "PAY-" + (++pagos));
        r.addProperty("approved", aprobado);
        return r;
    }

    /** Closes a reservation: a paid one becomes a purchase (its seats taken), an unpaid one is released. */
    private static JsonObject confirmar(Pedido p) {
        complejo(p);
        JsonObject compra = compra(p.get("reference_id"), p.token);
        if (!compra.get("pagada").getAsBoolean()) {
            data.getAsJsonArray("compras").remove(compra);
            return ok(null, null, "Reserva anulada: el pago no fue aprobado");
        }
        compra.addProperty("confirmada", true);
        return ok(null, null, "Compra confirmada");
    }

    private static JsonObject compra(String referencia, String token) {
        JsonObject compra = buscar("compras", "reference_id", referencia);
        if (compra == null)
            throw new Fallo(404, "Reserva inexistente");
        if (!compra.get("token").getAsString().equals(token))
            throw new Fallo(401, "No autorizado");
        return compra;
    }

    //endregion

    //region Helpers

    /** The complex named by complejo_id; an unknown one fails the call. */
    private static JsonObject complejo(Pedido p) {
        return complejo(p.get("complejo_id"));
    }

    private static JsonObject complejo(String id) {
        JsonObject complejo = data.getAsJsonObject("complejo");
        if (!complejo.get("id_ultracine").getAsString().equals(id))
            throw new Fallo(200, "Complejo desconocido");
        return complejo;
    }

    private static JsonObject funcion(Pedido p) {
        complejo(p);
        JsonObject funcion = buscar("funciones", "funciones_id_web", p.get("funcion_id"));
        if (funcion == null)
            throw new Fallo(200, "Función inexistente");
        return funcion;
    }

    /** A client by e-mail or DNI. */
    private static JsonObject cliente(String dato) {
        JsonObject cliente = buscar("clientes", "email", dato);
        return cliente != null ? cliente : buscar("clientes", "dni", dato);
    }

    private static JsonObject buscar(String lista, String key, String valor) {
        for (JsonElement e : data.getAsJsonArray(lista))
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(valor))
                return e.getAsJsonObject();
        return null;
    }

    private static String dia(int offset, String formato) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(formato));
    }

    private static JsonObject ok(String key, JsonElement valor) {
        return ok(key, valor, "OK");
    }

    private static JsonObject ok(String key, JsonElement valor, String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("exito", true);
        r.addProperty("mensaje", mensaje);
        if (key != null)
            r.add(key, valor);
        return r;
    }

    private static JsonObject no(String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("exito", false);
        r.addProperty("mensaje", mensaje);
        return r;
    }

    //endregion
}
