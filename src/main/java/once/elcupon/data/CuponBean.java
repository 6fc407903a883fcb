/*
 * Holds one draw result as string fields and turns it into the forms the app shows, speaks and
 * shares. Callers fill it through setters, which clean their input through CuponUtil.
 * setFechaParser also parses the date with a Spanish locale to derive the id and the short, audio
 * and weekday labels. The id offset depends on the type, so setTipo or setTipoParser must run
 * before setFechaParser. Getters then branch on the type string, by substring or by exact
 * uppercase match, to choose number formatting, parsing of the additional numbers, and the wording
 * of speech or shared text.
 */
package once.elcupon.data;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import once.elcupon.util.CuponUtil;

public class CuponBean {

    private static final String TAG = "CuponBean";

    /**
     * Each display name has an uppercase twin. Branches compare these uppercase forms with the
     * uppercased tipo, some with equals and some with contains, so the same tipo can match a
     * substring check here and fail an exact check elsewhere.
     */
    public static final String CUPON_DIARIO = "Cupón Diario";
    public static final String CUPON_DIARIO_UP = "CUPÓN DIARIO";
    public static final String CUPON_DIARIO_PAGA = "Cupón Diario con La Paga";
    public static final String CUPON_DIARIO_PAGA_UP = "CUPÓN DIARIO CON LA PAGA";

    public static final String CUPON_EXTRA = "Cupón Extraordinario";
    public static final String CUPON_EXTRA_UP = "CUPÓN EXTRAORDINARIO";
    public static final String CUPON_EXTRA4 = "Extra";
    public static final String CUPON_EXTRA4_UP = "EXTRA";
    public static final String CUPON_EXTRA2 = "Cupón Extra";
    public static final String CUPON_EXTRA2_UP = "CUPÓN EXTRA";
    public static final String CUPON_EXTRA3 = "Extraordinario";
    /**
     * CUPON_EXTRA3_UP and CUPON_EXTRA_PADREMADRE_UP are matched as substrings of the uppercased
     * tipo in setFechaParser, so a tipo containing either fragment selects the extraordinary id
     * offset.
     */
    public static final String CUPON_EXTRA3_UP = "11/11";
    public static final String CUPON_EXTRA_NAVIDAD_UP = "NAVIDAD";
    public static final String CUPON_EXTRA_PADREMADRE_UP = "ADRE";

    public static final String CUPONAZO = "Cuponazo";
    public static final String CUPONAZO_UP = "CUPONAZO";
    /**
     * Has no letters, so the same value serves for both display and uppercase comparisons.
     */
    public static final String CUPON_7_39 = "7/39";

    public static final String CUPON_FINDE = "Fin de Semana";
    public static final String CUPON_FINDE_UP = "FIN DE SEMANA";

    public static final String CUPON_MIDIA = "Mi Día";
    public static final String CUPON_MIDIA_UP = "MI DÍA";

    public static final String CUPON_EUROJACKPOT = "Eurojackpot";
    public static final String CUPON_EUROJACKPOT_UP = "EUROJACKPOT";

    public static final String CUPON_TRIPLEX = "Triplex";
    public static final String CUPON_TRIPLEX_UP = "TRIPLEX";
    public static final String CUPON_TRIPLEXONCE = "Triplex de la ONCE";
    public static final String CUPON_TRIPLEXONCE_UP = "TRIPLEX DE LA ONCE";

    public static final String CUPON_SUPERONCE = "Super Once";
    public static final String CUPON_SUPERONCE_UP = "SUPER ONCE";
    public static final String CUPON_SUPER11 = "Super 11";
    public static final String CUPON_SUPER11_UP = "SUPER 11";

    public static final String TIPO_NATIVE_EXPRESS_ABMOB_AD = "NATIVE_EXPRESS_ABMOB_AD";
    public static final String TIPO_NATIVE_EXPRESS_VIDEO_ABMOB_AD = "NATIVE_EXPRESS_VIDEO_ABMOB_AD";
    public static final String TIPO_NATIVE_FCBK_AD = "NATIVE_FCBK_AD";
    public static final String TIPO_NATIVE_FCBK_MANAGER_AD = "NATIVE_FCBK_MANAGER_AD";

    /**
     * Draw type as stored by setTipo or setTipoParser; the formatting methods below branch on it.
     * It stays null in a bean from getCuponEmpty until a setter fills it.
     */
    public String tipo;
    /**
     * Parse pattern for fecha: the full weekday name, a comma, then day/month/year. setFecha,
     * setFechaParser and getFechaEscrutinioPDFFormat read it with a Spanish locale.
     */
    public final String ONCE_FORMAT = "EEEEEE',' dd/MM/yyyy";
    private final String ONCE_FORMAT_DIAMES = "EEEEEE',' dd/MM";
    /**
     * Main number. For the types matched in getNumeroView and getDigitos it holds comma-separated
     * values rather than a single number.
     */
    public String numero;
    public String serie;
    /**
     * After setAdic, holds dash-separated tokens with no whitespace. Each token is read as a
     * five-character number followed by its series.
     */
    public String adic;
    public String diaMes;
    public String dia;
    public String diaMesAudio;
    /**
     * Identifier in milliseconds. It is either the parsed draw date plus a small per-type offset
     * from setFechaParser, or the creation time from getCuponEmpty.
     */
    public long id;
    public String fecha;
    public String escrutinio;


    /************** FACTORY **************/

    public static CuponBean getCuponEmpty() {
        CuponBean cuponBean = new CuponBean();
        // The current time fills the id so the bean has one before any date is parsed; tipo,
        // fecha, diaMesAudio and escrutinio are left null.
        cuponBean.setId(System.currentTimeMillis());
        cuponBean.setNumero("");    //Cadena vacía para que no salte NullPointerException al rellenar parte de los datos
        cuponBean.setAdic("");
        cuponBean.setDiaMes("");
        cuponBean.setDia("");
        cuponBean.setSerie("");
        return cuponBean;
    }

    /************** [ GETTER / SETTER ] **************/

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTipoUpperCase() {
        // Returns an empty string for a null tipo, so callers can chain contains or equals without
        // a null check.
        return tipo != null ? tipo.toUpperCase(Locale.getDefault()) : "";
    }

    public String getTipoYNumSorteo() {
        // Appends the suffix of the first CuponUtil draw check that matches fecha; if none
        // matches, tipo comes back unchanged.
        String tipoYNumSorteo = tipo;
        if (CuponUtil.isSorteo1(fecha)) {
            tipoYNumSorteo = tipoYNumSorteo.concat(" S.1");
        } else if (CuponUtil.isSorteo2(fecha)) {
            tipoYNumSorteo = tipoYNumSorteo.concat(" S.2");
        } else if (CuponUtil.isSorteo3(fecha)) {
            tipoYNumSorteo = tipoYNumSorteo.concat(" S.3");
        }
        return tipoYNumSorteo;
    }

    public void setTipo(String tipo) {
        this.tipo = CuponUtil.normaliza(tipo);
    }

    public String getFecha() {
        return fecha;
    }

    /**
     * Setea la fecha transformando también:
     * - El id del cupón
     * - El día y mes
     * - El dia de la semana
     */
    public void setFechaParser(String fecha) {
        try {
            Log.v(TAG, "fecha: " + fecha);
            // Stores the normalised text, while the parse below works on the argument as passed.
            this.fecha = CuponUtil.normaliza(fecha);
            SimpleDateFormat df = new SimpleDateFormat(ONCE_FORMAT, new Locale("es", "ES"));
            // SimpleDateFormat.parse reads from the start of the text and ignores anything after
            // the matched pattern.
            Date date = df.parse(fecha);

            // El millis se utiliza como identificador del cupón.
            if (getTipoUpperCase().contains(CUPON_SUPERONCE_UP) || getTipoUpperCase().equals(CUPON_SUPER11_UP)) {
                if (CuponUtil.isSorteo1(fecha)) {
                    setId(date.getTime() + 65);
                } else if (CuponUtil.isSorteo2(fecha)) {
                    setId(date.getTime() + 70);
                } else if (CuponUtil.isSorteo3(fecha)) {
                    setId(date.getTime() + 74);
                } else if (CuponUtil.isSorteo4(fecha)) {
                    setId(date.getTime() + 77);
                } else if (CuponUtil.isSorteo5(fecha)) {
                    setId(date.getTime() + 79);
                }
            } else if (getTipoUpperCase().contains(CUPON_TRIPLEX_UP)) {
                if (CuponUtil.isSorteo1(fecha)) {
                    setId(date.getTime() + 67);
                }
                if (CuponUtil.isSorteo2(fecha)) {
                    setId(date.getTime() + 72);
                } else if (CuponUtil.isSorteo3(fecha)) {
                    setId(date.getTime() + 75);
                } else if (CuponUtil.isSorteo4(fecha)) {
                    setId(date.getTime() + 76);
                } else if (CuponUtil.isSorteo5(fecha)) {
                    setId(date.getTime() + 78);
                }
            } else if (getTipoUpperCase().contains(CUPON_MIDIA_UP)) {
                setId(date.getTime() + 80);
            } else if (getTipoUpperCase().contains(CUPON_7_39) || getTipoUpperCase().contains(CUPON_EUROJACKPOT_UP)) {
                setId(date.getTime() + 85);
            } else if (getTipoUpperCase().contains(CUPON_EXTRA4_UP)
                    || getTipoUpperCase().contains(CUPON_EXTRA3_UP)
                    || getTipoUpperCase().contains(CUPON_EXTRA_NAVIDAD_UP)
                    || getTipoUpperCase().contains(CUPON_EXTRA_PADREMADRE_UP)) {
                setId(date.getTime() + 90);
            } else {
                setId(date.getTime() + 100);
            }


            // diaMes
            SimpleDateFormat dfMes = new SimpleDateFormat("dd MMM", new Locale("es", "ES"));
            // setDiaMes is called twice. The first call fills diaMes so it can be uppercased and
            // stripped, and the second stores that result. With pattern dd MMM the day keeps its
            // leading zero here.
            setDiaMes(dfMes.format(date));
            setDiaMes(CuponUtil.quitarPuntos(diaMes.toUpperCase()));

            // diaMesAudio
            SimpleDateFormat dfMesAudio = new SimpleDateFormat(" EEEE dd 'de' MMMM", new Locale("es", "ES"));
            setDiaMesAudio(dfMesAudio.format(date));

            // dia
            SimpleDateFormat dfDia = new SimpleDateFormat("   E", new Locale("es", "ES"));
            setDia(CuponUtil.quitarPuntos(dfDia.format(date)));

        } catch (ParseException e) {
            // On a parse failure fecha becomes empty, while id, diaMes, diaMesAudio and dia keep
            // the values they already had.
            this.fecha = "";
            Log.e(TAG, "Exception: " + fecha, e);
        }
    }

    /**
     * Collapses any type containing TRIPLEX to exactly CUPON_TRIPLEX, which getNumeroDecimal
     * compares with equals to pick three-digit formatting. Exceptions are logged and leave
     * this.tipo as it was.
     */
    public void setTipoParser(String tipo) {
        try {
            Log.v(TAG, "### setTipoParser: " + tipo);
            tipo = CuponUtil.normaliza(tipo);
            if (tipo.toUpperCase().contains(CUPON_TRIPLEX_UP)) {
                this.tipo = CUPON_TRIPLEX;
            } else {
                this.tipo = tipo;
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + tipo, e);
        }
    }

    /**
     * Derives diaMes, diaMesAudio and dia the same way setFechaParser does, but leaves id
     * untouched.
     */
    public void setFecha(String fecha) {
        try {
            this.fecha = CuponUtil.normaliza(fecha);
            SimpleDateFormat df = new SimpleDateFormat(ONCE_FORMAT, new Locale("es", "ES"));
            Date date = df.parse(fecha);

            // diaMes
            SimpleDateFormat dfMes = new SimpleDateFormat("dd MMM", new Locale("es", "ES"));
            setDiaMes(dfMes.format(date));
            setDiaMes(CuponUtil.quitarPuntos(diaMes.toUpperCase()));

            // diaMesAudio
            SimpleDateFormat dfMesAudio = new SimpleDateFormat(" EEEE dd 'de' MMMM", new Locale("es", "ES"));
            setDiaMesAudio(dfMesAudio.format(date));

            // dia
            SimpleDateFormat dfDia = new SimpleDateFormat("   E", new Locale("es", "ES"));
            setDia(CuponUtil.quitarPuntos(dfDia.format(date)));

        } catch (ParseException e) {
            this.fecha = "";
            Log.e(TAG, "Exception", e);
        }
    }

    public String getFechaDiaMes() {
        try {
            // Cuts the text from the last slash onward, leaving the weekday and day/month. If
            // fecha is null or has no slash, the exception is caught and fecha is returned as it
            // is.
            return getFecha().substring(0, fecha.lastIndexOf("/"));
        } catch (Exception e) {
            return fecha;
        }
    }

    public String getNumero() {
        return numero;
    }

    public String getNumeroView() {
        String tipoUpperCase = "";
        if (getTipo() != null) {
            tipoUpperCase = getTipo().toUpperCase();
        }
        // For multi-value types the comma list is widened for display, e.g. "4,15,23" becomes "4
        // 15  23".
        if (tipoUpperCase.contains(CUPON_EUROJACKPOT_UP)
                || tipoUpperCase.contains(CUPON_7_39)
                || tipoUpperCase.contains(CUPON_SUPERONCE_UP)
                || tipoUpperCase.contains(CUPON_SUPER11_UP)) {
            return numero.replaceAll(",", "  ");
        } else {
            return numero;
        }
    }

    /**
     * Según el tipo de número, éste se formatea para que tenga 3 ó 5 dígitos.
     * Esto es correcto para el número principal (sin incluir números adicionales).
     */
    public String getNumeroDecimal() {
        // Exact equality, so only a tipo equal to CUPON_TRIPLEX itself, as setTipoParser produces,
        // gets three digits.
        if (CUPON_TRIPLEX.equals(getTipo())) {
            return CuponUtil.formatDecimal3Digitos(numero);
        }
        return CuponUtil.formatDecimal5Digitos(numero);
    }

    public void setNumero(String numero) {
        this.numero = CuponUtil.normaliza(numero);
    }

    public String getDigitos() {
        String tipoUpperCase = "";
        if (getTipo() != null) {
            tipoUpperCase = getTipo().toUpperCase();
        }
        // Builds a spoken digit list that starts with ". ". Multi-value types get their comma
        // list, after quitarCerosIzquierda, with ". " between values. Other types spell out each
        // character, e.g. "123" yields ". 1, 2, 3, ".
        String resultado = ". ";
        if (tipoUpperCase.contains(CUPON_EUROJACKPOT_UP)
                || tipoUpperCase.contains(CUPON_7_39)
                || tipoUpperCase.contains(CUPON_SUPERONCE_UP)
                || tipoUpperCase.contains(CUPON_SUPER11_UP)) {
            resultado += CuponUtil.quitarCerosIzquierda(numero).replaceAll(",", ". ");

        } else {
            int length = numero.length();
            String splitCharacter = ", ";
            for (int i = 0; i < length; i++) {
                resultado += String.valueOf(numero.charAt(i)).concat(splitCharacter);
            }
        }

        return resultado;
    }

    public String getSerie() {
        return serie;
    }

    /**
     * Para Eurojackpot y 7/39 la serie se devuelve sin ceros a la izquierda y con " y " entre valores;
     * para el resto se formatea con 3 dígitos.
     */
    public String getSerieDecimal() {
        String tipoUpperCase = "";
        if (getTipo() != null) {
            tipoUpperCase = getTipo().toUpperCase();
        }
        // Unlike the contains checks in getDigitos, this uses exact equality, so a tipo that only
        // contains EUROJACKPOT takes the three-digit path. A matching serie "3,7" first becomes "3
        // y 7" before quitarCerosIzquierda runs.
        if (tipoUpperCase.equals(CUPON_EUROJACKPOT_UP)
                || tipoUpperCase.equals(CUPON_7_39)) {
            return CuponUtil.quitarCerosIzquierda(serie.replaceAll(",", " y "));
        }
        return CuponUtil.formatDecimal3Digitos(serie);
    }

    public void setSerie(String serie) {
        this.serie = CuponUtil.normaliza(serie);
    }

    public String getAdic() {
        return adic;
    }

    public void setAdic(String adic) {
        // Every comma and every lowercase y becomes a dash, and then all whitespace is removed.
        // For example, "12345678, 23456789 y 34567890" ends up as dash-separated tokens with no
        // spaces.
        if (null != adic && adic.contains(",")) {
            adic = adic.replaceAll(",", "-");
        }

        this.adic = CuponUtil.normaliza(null != adic && adic.contains("y") ? adic.replaceAll("y", "-") : adic);
        this.adic = this.adic.replaceAll("\\s", "");
    }

    public String getDiaMes() {
        return diaMes;
    }

    public void setDiaMes(String diaMes) {
        // Every stored diaMes passes through quitarPuntos, including values that callers set
        // directly.
        this.diaMes = CuponUtil.quitarPuntos(diaMes);
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = CuponUtil.quitarPuntos(dia);
    }

    public String getDiaMesAudio() {
        // Normalised when read rather than when stored.
        return CuponUtil.normaliza(diaMesAudio);
    }

    public void setDiaMesAudio(String diaMesAudio) {
        this.diaMesAudio = CuponUtil.quitarCerosIzquierda(diaMesAudio);
    }

    public String getEscrutinio() {
        return escrutinio;
    }

    public void setEscrutinio(String escrutinio) {
        this.escrutinio = escrutinio;
    }

    /**
     * Crea el link del escrutinio de EURO YACKPOT o 7/39
     */
    public String getLinkEscrutinio() {
        // This default is returned if building the date text throws.
        String ls_Return = "https://www.juegosonce.es/resultados-7-39-once-";
        try {
            // Formatting id as a date gives the draw day because the per-type offsets from
            // setFechaParser are under a tenth of a second. A tipo equal to exactly CUPON_7_39
            // gets the first page; any other tipo gets the second.
            SimpleDateFormat _dp = new SimpleDateFormat("dd-MMMM-yyyy", new Locale("es", "ES"));
            String lsDate = _dp.format(new Date(id));
            if (CUPON_7_39.equals(tipo)) {
                ls_Return = "https://www.juegosonce.es/resultados-7-39-once-".concat(lsDate);
            } else {
                ls_Return = "https://www.juegosonce.es/resultados-eurojackpot-".concat(lsDate);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return ls_Return;
    }

    /**
     * Transforma la cadena "Adic" para mostrarla en la UI con " - " entre números y " s" antes de cada serie.
     *
     * @return Cadena de números adicionales para mostrar en la UI con los formatos correctos.
     */
    public String getAdicionalesView() {
        // Each dash token is split after its fifth character and rejoined with " s", e.g.
        // "12345678-23456789" becomes "12345 s678 - 23456 s789". A token shorter than five
        // characters throws, and the normalised input is then returned instead of a partial
        // result.
        String adicionales = CuponUtil.normaliza(getAdic());
        try {
            StringTokenizer st = new StringTokenizer(adicionales, "-");
            String resultado = "";
            while (st.hasMoreElements()) {
                if (resultado.length() > 0) {
                    resultado = resultado.concat(" - ");
                }
                String sNumeroAdic = st.nextToken();
                resultado = resultado.concat(sNumeroAdic.substring(0, 5)).concat(" s").concat(sNumeroAdic.substring(5));
            }
            adicionales = resultado;
        } catch (Exception e) {

        }
        return adicionales;
    }

    public ArrayList<CuponBean> getAdicionalesCBList() {
        ArrayList<CuponBean> adicionalesCBList;

        // CUPON_EUROJACKPOT_UP and CUPON_7_39 types always get an empty list; other types are
        // parsed into one bean per dash token.
        if (CUPON_EUROJACKPOT_UP.equals(tipo.toUpperCase(Locale.getDefault())) || CUPON_7_39.equals(tipo.toUpperCase(Locale.getDefault()))) {
            adicionalesCBList = new ArrayList<>();
        } else {
            try {
                String numerosAdic = CuponUtil.normaliza(getAdic());
                // Se eliminan las "Serie" si vienen por ahí.
                if (numerosAdic.toUpperCase().contains("SERIE")) {
                    numerosAdic = numerosAdic.toUpperCase().replaceAll("SERIE", "");
                }
                StringTokenizer st = new StringTokenizer(numerosAdic, "-");
                adicionalesCBList = new ArrayList<>();
                while (st.hasMoreElements()) {
                    // Each temporary bean gets only numero, from the first five characters, and
                    // serie, from the rest. Any exception discards the partial list and yields an
                    // empty one.
                    CuponBean cuponBeanTemp = new CuponBean();
                    String sNumeroAdic = st.nextToken();
                    cuponBeanTemp.setNumero(sNumeroAdic.substring(0, 5));
                    cuponBeanTemp.setSerie(sNumeroAdic.substring(5));
                    adicionalesCBList.add(cuponBeanTemp);
                }
            } catch (Exception e) {
                adicionalesCBList = new ArrayList<>(0);

            }
        }
        return adicionalesCBList;
    }

    public String getAdicionalesAudio() {
        String adicionales = CuponUtil.normaliza(getAdic());

        try {
            StringTokenizer st = new StringTokenizer(adicionales, "-");
            String resultado = "";
            while (st.hasMoreElements()) {
                String sNumeroAdic = st.nextToken();
                // The last token is joined with " y " and earlier ones with ". ", so two tokens a
                // and b give ". a, serie … y b, serie …". On an exception the normalised adic is
                // returned without formatting.
                if (st.hasMoreTokens()) {
                    resultado = resultado.concat(". ").concat(CuponUtil.formatDecimal5Digitos(sNumeroAdic.substring(0, 5))).concat(", serie ").concat(CuponUtil.formatDecimal3Digitos(sNumeroAdic.substring(5)));
                } else {
                    resultado = resultado.concat(" y ").concat(CuponUtil.formatDecimal5Digitos(sNumeroAdic.substring(0, 5))).concat(", serie ").concat(CuponUtil.formatDecimal3Digitos(sNumeroAdic.substring(5)));
                }
            }
            adicionales = resultado;
        } catch (Exception e) {

        }

        return adicionales;
    }

    /************** [ Functions ] **************/

    public String getFechaEscrutinioPDFFormat() {
        // Returns null when fecha cannot be parsed; otherwise the date as dd-MMMM-yyyy with
        // Spanish month names in lowercase.
        SimpleDateFormat df = new SimpleDateFormat(ONCE_FORMAT, new Locale("es", "ES"));
        Date _date;
        String lsFecha = null;
        try {
            _date = df.parse(fecha);
            SimpleDateFormat dp = new SimpleDateFormat("dd-MMMM-yyyy", new Locale("es", "ES"));
            lsFecha = dp.format(_date).toLowerCase();
        } catch (ParseException e) {
        }
        return lsFecha;
    }

    public String getTextToShare() {
        StringBuffer sbText = new StringBuffer();

        // Branches compare the whole uppercased tipo with equals, so only exact type names get
        // their own wording. Anything else gets the generic sentence with number and series.
        if (CuponBean.CUPONAZO_UP.equals(getTipoUpperCase())) {
            sbText.append("El número premiado del cuponazo de la ONCE del ").append(getFecha()).append(" es el:\n ").append(getNumero()).append(" serie ").append(getSerie());
        } else if (CuponBean.CUPON_EUROJACKPOT_UP.equals(getTipoUpperCase())) {
            sbText.append("La combinación ganadora del eurojackpot del ").append(getFecha()).append(" es:\n ").append(getNumeroView()).append("\nSoles: ").append(getSerie());
        } else if (CuponBean.CUPON_7_39.equals(getTipoUpperCase())) {
            sbText.append("La combinación ganadora del 7/39 del ").append(getFecha()).append(" es:\n ").append(getNumeroView()).append("\nReintegro: ").append(getSerie());
        } else if (CuponBean.CUPON_SUPERONCE_UP.equals(getTipoUpperCase())
                || CuponBean.CUPON_SUPER11_UP.equals(getTipoUpperCase())) {
            sbText.append("La combinación ganadora del Super Once del ").append(getFecha()).append(" es:\n ").append(getNumeroView());
        } else if (CuponBean.CUPON_TRIPLEX_UP.equals(getTipoUpperCase())) {
            sbText.append("El número premiado del Triplex del ").append(getFecha()).append(" es el:\n ").append(getNumeroView());
        } else if (CuponBean.CUPON_MIDIA_UP.equals(getTipoUpperCase())) {
            sbText.append("La combinación ganadora del sorteo ").append(getTipo()).append(" del ").append(getFecha()).append(" es :\n ").append(getNumero()).append(", número de la suerte ").append(getSerie());
        } else {
            sbText.append("El número premiado en el sorteo ").append(getTipo()).append(" de la ONCE del ").append(getFecha()).append(" es el:\n ").append(getNumero()).append(", serie ").append(getSerie());
        }
        // Every shared text ends with the app's store link.
        sbText.append("\n\nhttps://play.google.com/store/apps/details?id=once.elcupon");
        return sbText.toString();
    }

    public String getTextToSpeak(boolean isIncludeAdicionales) {
        StringBuffer sbText = new StringBuffer();

        // Without a number nothing is spoken; the empty string returns before any formatting runs.
        if (numero == null || numero.isEmpty()) {
            return sbText.toString();
        }

        // Only the exact CUPON_DIARIO_PAGA_UP gets this sentence; a plain CUPON_DIARIO_UP tipo
        // falls through to the generic branch at the end.
        if (CuponBean.CUPON_DIARIO_PAGA_UP.equals(getTipoUpperCase())) {
            sbText.append("El número premiado del Cupón Diario en el sorteo de la ONCE del ").append(getDiaMesAudio()).append(" ha sido el, ").append(getNumeroDecimal()).append(getDigitos()).append(" serie ").append(getSerieDecimal());
        } else if (CuponBean.CUPON_SUPERONCE_UP.equals(getTipoUpperCase())) {
            // Super Once speaks the draw ordinal taken from fecha and the digit list from
            // getDigitos, without the number in decimal form.
            sbText.append("La combinación ganadora del ").append(CuponUtil.getNumSorteoToSpeak(fecha)).append(" Super Once del ").append(getDiaMesAudio()).append(" ha sido: ").append(getDigitos());
        } else if (CuponBean.CUPON_TRIPLEX_UP.equals(getTipoUpperCase())) {
            sbText.append("El número premiado del").append(CuponUtil.getNumSorteoToSpeak(fecha)).append(" Triplex de la once del ").append(getDiaMesAudio()).append(" es el :\n ").append(getNumeroDecimal());
        } else if (CuponBean.CUPON_7_39.equals(getTipoUpperCase())) {
            sbText.append("La combinación ganadora del siete treinta y nueve del ").append(getDiaMesAudio()).append(" ha sido: ").append(getDigitos()).append(" . Reintegro el ").append(getSerieDecimal());
        } else if (CuponBean.CUPONAZO_UP.equals(getTipoUpperCase())) {
            sbText.append("El número premiado del cuponazo de la ONCE del ").append(getDiaMesAudio()).append(" ha sido el, ").append(getNumeroDecimal()).append(getDigitos()).append(" de la serie ").append(getSerieDecimal());
            // Additional numbers are spoken only for the cuponazo and weekend types, and only when
            // the caller asks for them.
            if (isIncludeAdicionales) {
                sbText.append(". Los números adicionales han sido ").append(getAdicionalesAudio());
            }
        } else if (CuponBean.CUPON_FINDE_UP.equals(getTipoUpperCase())) {
            sbText.append("El número premiado del Fin de Semana del ").append(getDiaMesAudio()).append("  ha sido el, ").append(getNumeroDecimal()).append(getDigitos()).append(" serie ").append(getSerieDecimal());
            if (isIncludeAdicionales) {
                sbText.append(". Los números adicionales han sido ").append(getAdicionalesAudio());
            }
        } else if (CuponBean.CUPON_EUROJACKPOT_UP.equals(getTipoUpperCase())) {
            sbText.append("La combinación ganadora del sorteo euro yackpot del ").append(getDiaMesAudio()).append(" ha sido ").append(getDigitos()).append(" . Soles ").append(getSerieDecimal());
        } else if (CuponBean.CUPON_MIDIA_UP.equals(getTipoUpperCase())) {
            // Mi Día uses the raw fecha, numero and serie rather than the audio-formatted forms.
            sbText.append("La combinación ganadora del sorteo ").append(getTipo()).append(" del ").append(getFecha()).append(" es :\n ").append(getNumero()).append(", número de la suerte ").append(getSerie());
        } else {
            sbText.append("El número premiado del ").append(getTipo()).append(" de la ONCE del ").append(getDiaMesAudio()).append(" ha sido el, ").append(getNumeroDecimal()).append(getDigitos()).append(" serie ").append(getSerieDecimal());
        }

        return sbText.toString();
    }

}
