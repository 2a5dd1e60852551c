// Stand-in for the company's API server, which is outside this project: it answers, on a free
// loopback port, the apis-app/…php calls and webviews-az/…php pages that the screens use under
// /prospeccion-autovend/. Its state is kept in memory, loaded from a data file (stubs/datos.json, or
// the one a run names), and every answer is computed from that state and the request.
package com.example.prospeccionautovend.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ServidorApi {

    public static final String DATOS = "stubs/datos.json";
    static final String[] TIPOS_CITA = {"", "REUNION VIRTUAL", "LLAMADA", "CORREO", "VISITA"};
    static final String[] FASES = {"", "CARTERA PROSPECTOS", "PRESENTACION NEGOCIO", "PROPUESTA ADHOC", "ACEPTACION",
            "CONTRATO", "INSTALACION MAQUINA", "ALTA", "LLENADO MAQUINA", "VENTA", "SEGUIMIENTO", "CERRADO", "RECHAZADOS"};
    static final String[] MAQUINAS = {"Bebidas", "Alimentos", "Combo", "Hogar", "Mixta", "Snack"};

    private final HttpServer http;
    private final JSONObject datos;
    private final JSONArray clientes, citas, seguimientos;
    private int siguienteCliente = 1, siguienteCita = 1;

    public ServidorApi(String archivoDatos) throws IOException, JSONException {
        datos = new JSONObject(new String(Files.readAllBytes(Paths.get(archivoDatos)), StandardCharsets.UTF_8));
        clientes = datos.getJSONArray("clientes");
        citas = arreglo("citas");
        seguimientos = arreglo("seguimientos");
        for (JSONObject c : lista(clientes)) {
            siguienteCliente = Math.max(siguienteCliente, Integer.parseInt(c.getString("idCliente")) + 1);
        }
        for (JSONObject c : lista(citas)) {
            siguienteCita = Math.max(siguienteCita, Integer.parseInt(c.getString("id")) + 1);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/prospeccion-autovend/", this::atiende);
    }

    /** Starts serving and returns the scheme and host to give prospeccion.servidor. */
    public String inicia() {
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The id and correo of the data file's first prospector, to sign in with. */
    public String[] primerProspectador() throws JSONException {
        JSONObject u = datos.getJSONArray("prospectadores").getJSONObject(0);
        return new String[]{u.getString("id"), u.getString("correo")};
    }

    public void detiene() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ServidorApi servidor = new ServidorApi(args.length > 0 ? args[0] : DATOS);
        System.out.println("prospeccion.servidor=" + servidor.inicia());
    }

    private JSONArray arreglo(String nombre) throws JSONException {
        if (!datos.has(nombre)) {
            datos.put(nombre, new JSONArray());
        }
        return datos.getJSONArray(nombre);
    }

    private void atiende(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        lee(ex.getRequestURI().getRawQuery(), p);
        lee(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String ruta = ex.getRequestURI().getPath().substring("/prospeccion-autovend/".length());
        byte[] respuesta;
        int codigo = 200;
        synchronized (this) {
            String texto;
            try {
                texto = responde(ruta, ex.getRequestMethod(), p);
            } catch (JSONException | RuntimeException e) {
                texto = "Error: " + e;
                codigo = 500;
            }
            if (texto == null) {
                texto = "No existe: " + ruta;
                codigo = 404;
            }
            respuesta = texto.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", (ruta.startsWith("webviews-az/") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(codigo, respuesta.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(respuesta);
        }
    }

    private static void lee(String formulario, Map<String, String> p) {
        if (formulario == null || formulario.isEmpty()) {
            return;
        }
        for (String par : formulario.split("&")) {
            int i = par.indexOf('=');
            String clave = i < 0 ? par : par.substring(0, i);
            String valor = i < 0 ? "" : par.substring(i + 1);
            p.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
    }

    private String responde(String ruta, String metodo, Map<String, String> p) throws JSONException {
        String idP = p.get("idProspectador");
        JSONArray r = new JSONArray();
        switch (ruta) {
            case "apis-app/read/codigo-postal.php": {
                JSONObject cps = datos.getJSONObject("codigosPostales");
                if (cps.has(p.get("cp"))) {
                    r.put(cps.getJSONObject(p.get("cp")));
                }
                return r.toString();
            }
            case "apis-app/read/servicio-duplicados.php": {
                String buscado = p.get("nombre").trim().toUpperCase();
                List<String> iguales = new ArrayList<>();
                for (JSONObject c : lista(clientes)) {
                    if (!buscado.isEmpty() && c.getString("nombre").toUpperCase().contains(buscado)) {
                        iguales.add(c.getString("nombre") + " (ID " + c.getString("idCliente") + ", fase " + FASES[c.getInt("fase")] + ")");
                    }
                }
                return iguales.isEmpty() ? "null"
                        : "Ya existen clientes con ese nombre: " + String.join(", ", iguales) + ". ¿Desea registrarlo?";
            }
            case "apis-app/create/crear-registro.php": {
                JSONObject c = new JSONObject();
                c.put("idCliente", String.valueOf(siguienteCliente++));
                c.put("idProspectador", idP);
                c.put("nombre", p.get("razonSocial"));
                c.put("potencial", JSONObject.NULL);
                c.put("fase", 1);
                String[] campos = {"correo", "direccion", "estado", "municipio", "localidad", "cp", "nombCont", "telUno",
                        "telDos", "email", "giro", "tipo", "status"};
                for (String campo : campos) {
                    c.put(campo, p.get(campo));
                }
                clientes.put(c);
                return r.put(fila("idCliente", c.getString("idCliente"))).toString();
            }
            case "apis-app/read/clientes-prospeccion.php":
                for (JSONObject c : delProspectador(p.get("prospectador"), 0)) {
                    r.put(fila("nombre", c.getString("nombre"), "potencial", c.opt("potencial"), "estatus", String.valueOf(c.getInt("fase")),
                            "giro", c.getString("giro"), "idCliente", c.getString("idCliente"), "direccion", c.getString("direccion"),
                            "nombreFase", FASES[c.getInt("fase")]));
                }
                return r.toString();
            case "apis-app/read/botones-fases.php":
            case "apis-app/read/resumen-seguimiento.php": {
                Map<Integer, Integer> porFase = new TreeMap<>();
                for (JSONObject c : delProspectador(idP, 0)) {
                    porFase.merge(c.getInt("fase"), 1, Integer::sum);
                }
                for (Map.Entry<Integer, Integer> e : porFase.entrySet()) {
                    if (ruta.contains("resumen")) {
                        r.put(fila("fase", String.valueOf(e.getKey()), "clientes", String.valueOf(e.getValue())));
                    } else if (e.getKey() >= 2 && e.getKey() <= 10) {
                        r.put(fila("ID_FASE", String.valueOf(e.getKey())));
                    }
                }
                return r.toString();
            }
            case "apis-app/read/datos-usuario.php":
                for (JSONObject u : lista(datos.getJSONArray("prospectadores"))) {
                    if (u.getString("id").equals(idP)) {
                        r.put(fila("nombre", u.get("nombre"), "empleado", u.get("empleado"), "estado", u.get("estado"),
                                "nombreCeve", u.get("nombreCeve"), "genero", u.get("genero"), "edad", u.get("edad")));
                    }
                }
                return r.toString();
            case "apis-app/fases/fase-dos.php": {
                JSONObject c = suCliente(p, 1, 1);
                if (c != null) {
                    c.put("fase", 2);
                    nuevaCita(p, c, 2, tipoCita(p.get("tipoReunionFin")), p.get("hora"));
                }
                return bandera(c);
            }
            case "apis-app/read/clientes-fase-dos.php":
                for (JSONObject c : delProspectador(idP, 2)) {
                    JSONObject cita = ultimaCita(c, 2);
                    r.put(fila("RAZON_SOCIAL", c.get("nombre"), "NOMBRE_CONTACTO", c.optString("nombCont"), "DIRECCION", c.get("direccion"),
                            "DIA_REUNION", cita.optString("dia"), "HORA_REUNION", cita.optString("hora"),
                            "OBSERVACIONES", cita.optString("observaciones"), "ID_CLIENTE", c.get("idCliente")));
                }
                return r.toString();
            case "apis-app/read/calculadora.php": {
                JSONObject regiones = datos.getJSONObject("regiones");
                if (regiones.has(p.get("regionSelect"))) {
                    r.put(regiones.getJSONObject(p.get("regionSelect")));
                }
                return r.toString();
            }
            case "apis-app/fases/fase-tres.php":
            case "apis-app/update/actualiza-maquina-fase-tres.php": {
                JSONObject c = ruta.startsWith("apis-app/fases/") ? suCliente(p, 2, 2) : suCliente(p, 3, 3);
                if (c != null) {
                    c.put("fase", 3);
                    c.put("TIPO_CONTRATO", p.get("tipoContrato"));
                    c.put("LISTA_PRECIOS", p.get("listaPrecios"));
                    c.put("COMISION", p.get("comisionDato"));
                    c.put("OBSERVACIONES", p.getOrDefault("observaciones", ""));
                    List<String> maquinas = new ArrayList<>();
                    for (String m : MAQUINAS) {
                        if (Integer.parseInt(p.get("v" + m)) > 0) {
                            maquinas.add(m.toUpperCase() + ": " + p.get("v" + m));
                        }
                    }
                    c.put("TIPO_MAQUINA", String.join(", ", maquinas));
                    c.put("ULTIMA_MODIFICACION", ahora());
                }
                return bandera(c);
            }
            case "apis-app/read/clientes-fase-tres.php":
                for (JSONObject c : delProspectador(idP, 3)) {
                    r.put(fila("RAZON_SOCIAL", c.get("nombre"), "TIPO_MAQUINA", c.optString("TIPO_MAQUINA"),
                            "TIPO_CONTRATO", c.optString("TIPO_CONTRATO"), "LISTA_PRECIOS", c.optString("LISTA_PRECIOS"),
                            "OBSERVACIONES", c.optString("OBSERVACIONES"), "ULTIMA_MODIFICACION", c.optString("ULTIMA_MODIFICACION"),
                            "ID", c.get("idCliente")));
                }
                return r.toString();
            case "apis-app/fases/fase-cuatro.php": {
                JSONObject c = suCliente(p, 3, 3);
                if (c != null) {
                    c.put("fase", 4);
                    c.put("FECHA_MODIFICACION", ahora());
                }
                return bandera(c);
            }
            case "apis-app/read/clientes-fase-cuatro.php":
                for (JSONObject c : delProspectador(idP, 4)) {
                    JSONObject cita = ultimaCita(c, 0);
                    r.put(fila("RAZON_SOCIAL", c.get("nombre"), "DIA_REUNION", cita.optString("dia"), "HORA_REUNION", cita.optString("hora"),
                            "TIPO_REUNION", cita.has("tipo") ? TIPOS_CITA[cita.getInt("tipo")] : "",
                            "FECHA_MODIFICACION", c.optString("FECHA_MODIFICACION"), "ID_CLIENTE", c.get("idCliente")));
                }
                return r.toString();
            case "apis-app/fases/fase-cinco.php": {
                JSONObject c = suCliente(p, 4, 4);
                if (c != null) {
                    c.put("fase", 5);
                    c.put("CONSIDERACION_ESPECIAL", p.get("consideracion"));
                    c.put("FECHA_CREACION", LocalDate.now().toString());
                }
                return bandera(c);
            }
            case "apis-app/read/clientes-fase-cinco.php":
                for (JSONObject c : delProspectador(idP, 5)) {
                    r.put(fila("RAZON_SOCIAL", c.get("nombre"), "TIPO_CONTRATO", c.optString("TIPO_CONTRATO"),
                            "CONSIDERACION_ESPECIAL", c.optString("CONSIDERACION_ESPECIAL"), "FECHA_CREACION", c.optString("FECHA_CREACION"),
                            "ID_CLIENTE", c.get("idCliente")));
                }
                return r.toString();
            case "apis-app/read/clientes-fase-seis.php":
                return deFase(idP, 6, "FMA", "FECHA_PROGRAMADA", "FECHA_CONSUMACION");
            case "apis-app/read/clientes-fase-siete.php":
                return deFase(idP, 7, "FMA", "ID_INSTANCIA", "FECHA_ALTA", "CEVE");
            case "apis-app/read/clientes-fase-ocho.php":
                for (JSONObject c : delProspectador(idP, 8)) {
                    c.put("DIAS_TRANSCURIDOS", String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(c.getString("FECHA_PRIMER_CARGA")), LocalDate.now())));
                }
                return deFase(idP, 8, "FMA", "FECHA_PRIMER_CARGA", "DIAS_TRANSCURIDOS");
            case "apis-app/read/clientes-fase-nueve.php":
                return deFase(idP, 9, "FMA", "FECHA_PRIMER_CARGA", "FECHA_ULTIMA_VENTA", "VENTA_PROM_SEM", "VENTA_ACUM");
            case "apis-app/read/clientes-fase-diez.php":
                for (JSONObject c : delProspectador(idP, 10)) {
                    JSONObject ultimo = new JSONObject();
                    int numero = 0;
                    for (JSONObject s : lista(seguimientos)) {
                        if (s.getString("idCliente").equals(c.getString("idCliente"))) {
                            ultimo = s;
                            numero++;
                        }
                    }
                    r.put(fila("ID_CLIENTE", c.get("idCliente"), "RAZON_SOCIAL", c.get("nombre"), "NUM_SEGUIMIENTO", String.valueOf(numero),
                            "FECHA", ultimo.optString("fecha"), "HORA", ultimo.optString("hora"),
                            "FECHA_SEGUIMIENTO", ultimo.optString("registro"), "OBSERVACIONES", ultimo.optString("observaciones")));
                }
                return r.toString();
            case "apis-app/fases/fase-diez.php": {
                JSONObject c = suCliente(p, 9, 10);
                if (c != null) {
                    c.put("fase", 10);
                    seguimientos.put(fila("idCliente", c.get("idCliente"), "fecha", p.get("fecha"), "hora", p.get("horaS"),
                            "observaciones", p.get("observacionesS"), "registro", LocalDate.now().toString()));
                }
                return bandera(c);
            }
            case "apis-app/update/cierra-cliente.php": {
                JSONObject c = suCliente(p, 10, 10);
                if (c != null) {
                    c.put("fase", 11);
                }
                return bandera(c);
            }
            case "apis-app/read/count-citas.php":
            case "apis-app/read/citas-cliente.php": {
                int fase = "1".equals(p.get("citasFaseDos")) ? 2 : "1".equals(p.get("citasFaseTres")) ? 3 : 4;
                int contar = 0;
                for (JSONObject cita : lista(citas)) {
                    if (cita.getString("idCliente").equals(p.get("idCliente")) && cita.getInt("fase") == fase) {
                        contar++;
                        r.put(fila("id", cita.get("id"), "nombre", TIPOS_CITA[cita.getInt("tipo")], "dia_cita", cita.get("dia"),
                                "hora_cita", cita.get("hora"), "observaciones", cita.get("observaciones")));
                    }
                }
                return ruta.contains("count") ? new JSONArray().put(fila("contar", contar)).toString() : r.toString();
            }
            case "apis-app/read/valida-citas.php":
                for (JSONObject cita : lista(citas)) {
                    if (cita.getString("idProspectador").equals(idP) && cita.getString("dia").equals(p.get("fecha"))
                            && cita.getString("hora").equals(p.get("horaS"))) {
                        r.put(fila("RAZON_SOCIAL", cliente(cita.getString("idCliente")).get("nombre"), "nombre", TIPOS_CITA[cita.getInt("tipo")]));
                    }
                }
                return r.toString();
            case "apis-app/create/crea-citas.php": {
                String[] llaves = {"insertaFaseDos", "insertaFaseTres", "insertaFaseCuatro"};
                for (int i = 0; i < llaves.length; i++) {
                    if ("1".equals(p.get(llaves[i]))) {
                        JSONObject c = suCliente(p, i + 2, i + 2);
                        if (c != null) {
                            nuevaCita(p, c, i + 2, Integer.parseInt(p.get("idTipoCita")), p.get("horaS"));
                        }
                        return bandera(c);
                    } else if ("0".equals(p.get(llaves[i]))) {
                        for (JSONObject cita : lista(citas)) {
                            if (cita.getString("id").equals(p.get("idCita")) && cita.getString("idProspectador").equals(idP)) {
                                cita.put("dia", p.get("fecha"));
                                cita.put("hora", p.get("horaS"));
                                cita.put("observaciones", p.get("observacionesS"));
                                cita.put("tipo", Integer.parseInt(p.get("idTipoCita")));
                                return bandera(cita);
                            }
                        }
                        return bandera(null);
                    }
                }
                return bandera(null);
            }
            case "webviews-az/cita-general.php": {
                StringBuilder html = new StringBuilder("<html><body><h3>Citas</h3><table>");
                html.append("<tr><th>Cliente</th><th>Fase</th><th>Tipo</th><th>Día</th><th>Hora</th><th>Observaciones</th></tr>");
                for (JSONObject cita : lista(citas)) {
                    if (cita.getString("idProspectador").equals(idP)) {
                        html.append("<tr><td>").append(html(cliente(cita.getString("idCliente")).getString("nombre")))
                                .append("</td><td>").append(FASES[cita.getInt("fase")]).append("</td><td>").append(TIPOS_CITA[cita.getInt("tipo")])
                                .append("</td><td>").append(cita.get("dia")).append("</td><td>").append(cita.get("hora"))
                                .append("</td><td>").append(html(cita.getString("observaciones"))).append("</td></tr>");
                    }
                }
                return html.append("</table></body></html>").toString();
            }
            case "webviews-az/causas-rechazo.php": {
                JSONObject c = cliente(p.get("idCliente"));
                if (c == null) {
                    return "<html><body>Cliente no encontrado</body></html>";
                }
                if (metodo.equals("POST")) {
                    c.put("CAUSA_RECHAZO", p.get("causa"));
                    c.put("fase", 12);
                    return "<html><body>Cliente " + html(c.getString("nombre")) + " rechazado: " + html(p.get("causa")) + "</body></html>";
                }
                StringBuilder html = new StringBuilder("<html><body><h3>Causa de rechazo de ").append(html(c.getString("nombre")))
                        .append("</h3><form method=\"post\" action=\"causas-rechazo.php?idCliente=").append(c.get("idCliente"))
                        .append("\"><select name=\"causa\">");
                for (int i = 0; i < datos.getJSONArray("causasRechazo").length(); i++) {
                    String causa = html(datos.getJSONArray("causasRechazo").getString(i));
                    html.append("<option value=\"").append(causa).append("\">").append(causa).append("</option>");
                }
                return html.append("</select><input type=\"submit\" value=\"Rechazar\"></form></body></html>").toString();
            }
            case "webviews-az/ubicacion-cliente.php": {
                JSONObject c = cliente(p.get("idCliente"));
                if (c == null) {
                    return "<html><body>Cliente no encontrado</body></html>";
                }
                return "<html><body><h3>" + html(c.getString("nombre")) + "</h3><p>" + html(c.getString("direccion")) + ", "
                        + html(c.optString("localidad")) + ", " + html(c.optString("municipio")) + ", " + html(c.optString("estado"))
                        + ", CP " + html(c.optString("cp")) + "</p></body></html>";
            }
            default:
                return null;
        }
    }

    private static List<JSONObject> lista(JSONArray arreglo) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < arreglo.length(); i++) {
            l.add(arreglo.getJSONObject(i));
        }
        return l;
    }

    private static JSONObject fila(Object... claveValor) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < claveValor.length; i += 2) {
            o.put((String) claveValor[i], claveValor[i + 1] == null ? JSONObject.NULL : claveValor[i + 1]);
        }
        return o;
    }

    private JSONObject cliente(String idCliente) throws JSONException {
        for (JSONObject c : lista(clientes)) {
            if (c.getString("idCliente").equals(idCliente)) {
                return c;
            }
        }
        return null;
    }

    /** The prospector's clients, of one phase, or of every phase when fase is 0. */
    private List<JSONObject> delProspectador(String idP, int fase) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : lista(clientes)) {
            if (c.getString("idProspectador").equals(idP) && (fase == 0 || c.getInt("fase") == fase)) {
                l.add(c);
            }
        }
        return l;
    }

    /** The client named by the request when it is the prospector's and its phase lies in desde..hasta. */
    private JSONObject suCliente(Map<String, String> p, int desde, int hasta) throws JSONException {
        JSONObject c = cliente(p.get("idCliente"));
        if (c == null || !c.getString("idProspectador").equals(p.get("idProspectador")) || c.getInt("fase") < desde || c.getInt("fase") > hasta) {
            return null;
        }
        return c;
    }

    private String deFase(String idP, int fase, String... campos) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject c : delProspectador(idP, fase)) {
            JSONObject o = fila("ID_CLIENTE", c.get("idCliente"), "RAZON_SOCIAL", c.get("nombre"));
            for (String campo : campos) {
                o.put(campo, c.optString(campo));
            }
            r.put(o);
        }
        return r.toString();
    }

    /** The client's latest appointment, of one phase, or of any when fase is 0; empty when none. */
    private JSONObject ultimaCita(JSONObject c, int fase) throws JSONException {
        JSONObject ultima = new JSONObject();
        for (JSONObject cita : lista(citas)) {
            if (cita.getString("idCliente").equals(c.getString("idCliente")) && (fase == 0 || cita.getInt("fase") == fase)) {
                ultima = cita;
            }
        }
        return ultima;
    }

    private void nuevaCita(Map<String, String> p, JSONObject c, int fase, int tipo, String hora) throws JSONException {
        citas.put(fila("id", String.valueOf(siguienteCita++), "idCliente", c.get("idCliente"), "idProspectador", c.get("idProspectador"),
                "fase", fase, "tipo", tipo, "dia", p.get("fecha"), "hora", hora, "observaciones", p.get("observacionesS")));
    }

    private static int tipoCita(String nombre) {
        for (int i = 1; i < TIPOS_CITA.length; i++) {
            if (TIPOS_CITA[i].equals(nombre)) {
                return i;
            }
        }
        return 0;
    }

    private static String bandera(JSONObject hecho) throws JSONException {
        return new JSONArray().put(fila("bandera", hecho == null ? "0" : "1")).toString();
    }

    private static String ahora() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static String html(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
