/*
 * Stand-in server for the sites the app reads: the results site www.juegosonce.es (HTTPS on 443,
 * the same pages over HTTP on 80) and the file hosts (goo.gl, docs.google.com, onedrive.live.com,
 * www.dropbox.com, bitbucket.org), all on 127.0.0.1. It is not part of the app: the app's JVM
 * reaches it by its real host names through -Djdk.net.hosts.file=stubs/server/hosts and trusts
 * its certificate through -Djavax.net.ssl.trustStore=stubs/server/keystore.p12. Start it with
 * stubs/server/ensure.sh (or: java stubs/server/StandInServer.java [dir of keystore.p12 and
 * settings.xml, default stubs/server]).
 *
 * Every result is drawn from a seed of (game, date, draw number), so the same draw always gives
 * the same result, for the draws of the last WEEKS weeks up to today on each game's days (GAMES).
 * The extraordinary draw is the one settings.xml names (sorteoExtra "label-yyyyMMdd").
 * Draw codes (fechaSorteo) as CuponUtil documents them: "ORD" + yyyyMMdd, optional "EXT",
 * optional "-n" (n = draw number of the day).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    enum Kind { CUPON, MIDIA, EJ, L739, SUPER, TRIPLEX }

    /**
     * A game: its key (part of the seed), the type name the feed gives, the CSS class of its block on
     * the latest-results page (null: not shown there), the days it is drawn (1 = Monday .. 7 =
     * Sunday), draws per day, additional numbers, and the slug of its pages (/comprobar-slug and
     * /resultados-comprobar-slug).
     */
    record Game(String key, String tipo, String css, Kind kind, String days, int perDay, int adic, String slug) {}

    /** The one table of games and days. */
    static final List<Game> GAMES = List.of(
            new Game("diario", "Cupón Diario con La Paga", "cupon", Kind.CUPON, "1234", 1, 0, "cupon-diario"),
            new Game("cuponazo", "Cuponazo", "cuponazo", Kind.CUPON, "5", 1, 6, "cuponazo"),
            new Game("finde", "Fin de Semana", "sueldazo", Kind.CUPON, "67", 1, 4, "sueldazo-fin-de-semana"),
            new Game("midia", "Mi Día", null, Kind.MIDIA, "1234567", 1, 0, "mi-dia-once"),
            new Game("ej", "Eurojackpot", "ej", Kind.EJ, "25", 1, 0, "eurojackpot"),
            new Game("739", "7/39", "s39", Kind.L739, "14", 1, 0, "7-39-once"),
            new Game("superonce", "Super Once", "s11", Kind.SUPER, "1234567", 5, 0, "superonce"),
            new Game("triplex", "Triplex de la ONCE", "Triplex", Kind.TRIPLEX, "1234567", 5, 0, "triplex"));

    /** The draw-form pages served over HTTP under their old addresses. */
    static final Map<String, String> CFM = Map.of(
            "/wmx/dicadi/pub/premEstadistic/compruebaSuper.cfm", "superonce",
            "/wmx/dicadi/pub/premEstadistic/compruebaeurojackpot.cfm", "ej",
            "/wmx/dicadi/pub/premEstadistic/compruebaloto.cfm", "739");

    /** Files on the file hosts, by Drive id, OneDrive resid, Dropbox / Bitbucket file name. */
    static final Map<String, String> FILES = Map.ofEntries(
            Map.entry("DRIVE_FILE_ID_1", "feed"), Map.entry("0BxzShgRS8sOccGpKN1VwMS1jdW8", "feed"),
            Map.entry("DRIVE_FILE_ID_2", "historic"), Map.entry("DRIVE_FILE_ID_3", "historic"),
            Map.entry("0BzwhudzwJzI5XzcxejRvMnBjOUU", "historic"),
            Map.entry("0BzwhudzwJzI5REsyT0M4amI5MGc", "settings"),
            Map.entry("ONEDRIVE_RESID_1", "feed"), Map.entry("dabcfd848236262d!1091", "feed"),
            Map.entry("ONEDRIVE_RESID_2", "historic"), Map.entry("dabcfd848236262d!1079", "historic"),
            Map.entry("dabcfd848236262d!1080", "settings"),
            Map.entry("sorteos2.xml", "feed"), Map.entry("sorteos2txt.txt", "feed"),
            Map.entry("historicoSorteos.xml", "historic"), Map.entry("versionOnceElCupon.xml", "settings"));

    static final int WEEKS = 5;
    static final int HISTORIC_DAYS = 93;
    static final String[] DIAS = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};
    static final String[] MESES = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto",
            "septiembre", "octubre", "noviembre", "diciembre"};
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static byte[] settings;
    static Game extraGame;
    static String extraLabel;
    static LocalDate extraDate;
    static String extraCheck;

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs/server");
        settings = Files.readAllBytes(dir.resolve("settings.xml"));
        String s = new String(settings, StandardCharsets.UTF_8);
        String extra = tag(s, "sorteoExtra");
        int dash = extra.lastIndexOf('-');
        extraLabel = extra.substring(0, dash);
        extraGame = new Game("extra", "Cupón Extraordinario", "extra", Kind.CUPON, "", 1, 0, null);
        extraDate = LocalDate.parse(extra.substring(dash + 1), YMD);
        extraCheck = tag(s, "sorteoExtraCheck");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("keystore.p12").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("StandInServer listening on 127.0.0.1:443 and :80");
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    /* ------------------------------------------------------------------ routing */

    static void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI());
            if (!host.equals("www.juegosonce.es")) {
                file(ex, host, path, q);
                return;
            }
            if (path.equals("/rss/sorteos2.xml")) {
                send(ex, 200, "text/xml; charset=UTF-8", feed(0, WEEKS * 7 - 1));
            } else if (path.equals("/resultados-ultimos-sorteos-once")) {
                html(ex, 200, ultimos());
            } else if (path.startsWith("/resultados-comprobar-") || path.equals("/resultados-" + extraCheck)) {
                html(ex, 200, check(gameOf(path.replaceFirst("^/resultados-(comprobar-)?", "")), q));
            } else if (path.startsWith("/comprobar-")) {
                html(ex, 200, form(gameOf(path.substring("/comprobar-".length()))));
            } else if (CFM.containsKey(path)) {
                html(ex, 200, form(game(CFM.get(path))));
            } else if (path.startsWith("/resultados-7-39-once-") || path.startsWith("/resultados-eurojackpot-")) {
                html(ex, 200, escrutinio(path));
            } else {
                html(ex, 404, page("<p>P&aacute;gina no encontrada.</p>"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                html(ex, 500, page("<p>Error</p>"));
            } catch (Exception ignored) {
            }
        }
    }

    static void file(HttpExchange ex, String host, String path, Map<String, String> q) throws Exception {
        // Every goo.gl path and query gets the same 301 to one fixed Dropbox address here, unlike
        // the real shortener, which sends each short code to its own target.
        if (host.equals("goo.gl")) {
            ex.getResponseHeaders().add("Location", "https://www.dropbox.com/s/339s75xjq33mcav/versionOnceElCupon.xml?dl=1");
            send(ex, 301, "text/html", "");
            return;
        }
        String id = switch (host) {
            case "docs.google.com" -> q.get("id");
            case "onedrive.live.com" -> q.get("resid");
            default -> path.substring(path.lastIndexOf('/') + 1);
        };
        // Contents come from the generated feeds or the local settings.xml, not from files stored
        // on the real hosts, and an id that FILES does not list gets 404.
        String kind = FILES.get(String.valueOf(id));
        if ("feed".equals(kind)) {
            send(ex, 200, "application/octet-stream", feed(0, WEEKS * 7 - 1));
        } else if ("historic".equals(kind)) {
            send(ex, 200, "application/octet-stream", feed(WEEKS * 7, HISTORIC_DAYS));
        } else if ("settings".equals(kind)) {
            send(ex, 200, "application/octet-stream", new String(settings, StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                m.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)).trim());
            }
        }
        return m;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    }

    static void html(HttpExchange ex, int status, String body) throws Exception {
        // Non-ASCII characters go out as entities, so any reader charset gets them right.
        StringBuilder sb = new StringBuilder();
        body.codePoints().forEach(c -> sb.append(c < 128 ? Character.toString(c) : "&#" + c + ";"));
        send(ex, status, "text/html; charset=UTF-8", sb.toString());
    }

    static void send(HttpExchange ex, int status, String type, String body) throws Exception {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static String page(String main) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Juegos ONCE</title></head><body>\n"
                + "<div class=\"mainone\">\n" + main + "\n</div>\n</body></html>\n";
    }

    /* ------------------------------------------------------------------ draws */

    static Game game(String key) {
        return GAMES.stream().filter(g -> g.key.equals(key)).findFirst().orElseThrow();
    }

    /** The game of a page slug; any other slug is an extraordinary draw's page. */
    static Game gameOf(String slug) {
        return GAMES.stream().filter(g -> g.slug.equals(slug)).findFirst().orElse(extraGame);
    }

    /** Whether game g held draw n on date d (today included). */
    static boolean held(Game g, LocalDate d, int n) {
        if (d.isAfter(LocalDate.now()) || n < 1 || n > g.perDay) {
            return false;
        }
        return g == extraGame ? d.equals(extraDate) : g.days.contains(String.valueOf(d.getDayOfWeek().getValue()));
    }

    static int ago(LocalDate d) {
        return (int) (LocalDate.now().toEpochDay() - d.toEpochDay());
    }

    /** The draws of a game held from daysFrom to daysTo days ago, newest first. */
    static List<Draw> draws(Game g, int daysFrom, int daysTo) {
        List<Draw> list = new ArrayList<>();
        for (int back = daysFrom; back <= daysTo; back++) {
            LocalDate d = LocalDate.now().minusDays(back);
            for (int n = g.perDay; n >= 1; n--) {
                if (held(g, d, n)) {
                    list.add(new Draw(g, d, n));
                }
            }
        }
        return list;
    }

    /** The recent draws of a game; the extraordinary draw whenever it was held. */
    static List<Draw> recent(Game g) {
        return g == extraGame ? draws(g, ago(extraDate), ago(extraDate)) : draws(g, 0, WEEKS * 7 - 1);
    }

    /** The draw a code names, or null when that game held no such draw (the historic ones included). */
    static Draw find(Game g, String code) {
        Matcher m = Pattern.compile("ORD(\\d{8})(?:EXT)?(?:-(\\d))?").matcher(code == null ? "" : code.trim());
        if (!m.matches()) {
            return null;
        }
        try {
            LocalDate d = LocalDate.parse(m.group(1), YMD);
            int n = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
            return held(g, d, n) && (g == extraGame || ago(d) <= HISTORIC_DAYS) ? new Draw(g, d, n) : null;
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }

    static final class Draw {
        final Game g;
        final LocalDate date;
        final int n;
        final int[] nums;   // CUPON {numero}, EJ 5, L739 7, SUPER 20, TRIPLEX 3 digits, MIDIA {d, m, y}
        final int[] extra;  // CUPON {serie}, EJ 2 soles, L739 {reintegro}, MIDIA {suerte}
        final int[][] adic; // CUPON additional {numero, serie}
        final long bote;    // EJ / L739 jackpot, euros
        final long[] prize; // EJ / L739 prize per category, cents
        final long[] winners, winnersEu;

        Draw(Game g, LocalDate date, int n) {
            this.g = g;
            this.date = date;
            this.n = n;
            // The seed hashes only the game key, date and draw number, so numbers, jackpots,
            // prizes and winner counts repeat for the same draw but match none of the real site's
            // actual results.
            long seed = 1125899906842597L;
            for (char c : (g.key + "|" + date + "|" + n).toCharArray()) {
                seed = 31 * seed + c;
            }
            seed = (seed ^ (seed >>> 33)) * 0xff51afd7ed558ccdL; // mixed, so that near seeds give unrelated draws
            Random r = new Random((seed ^ (seed >>> 33)) * 0xc4ceb9fe1a85ec53L);
            int[] none = {};
            adic = new int[g.adic][];
            for (int i = 0; i < g.adic; i++) {
                adic[i] = new int[]{r.nextInt(100000), r.nextInt(1000)};
            }
            switch (g.kind) {
                case CUPON -> { nums = new int[]{r.nextInt(100000)}; extra = new int[]{r.nextInt(1000)}; }
                case EJ -> { nums = pick(r, 5, 50); extra = pick(r, 2, 12); }
                case L739 -> { nums = pick(r, 7, 39); extra = new int[]{r.nextInt(10)}; }
                case SUPER -> { nums = pick(r, 20, 80); extra = none; }
                case TRIPLEX -> { nums = new int[]{r.nextInt(10), r.nextInt(10), r.nextInt(10)}; extra = none; }
                default -> {
                    LocalDate d = LocalDate.of(1930, 1, 1).plusDays(r.nextInt(365 * 80));
                    nums = new int[]{d.getDayOfMonth(), d.getMonthValue(), d.getYear()};
                    extra = new int[]{1 + r.nextInt(11)};
                }
            }
            long[][] table = g.kind == Kind.EJ ? EJ_TABLE : g.kind == Kind.L739 ? L739_TABLE : new long[0][];
            bote = g.kind == Kind.EJ ? (10 + r.nextInt(110)) * 1_000_000L
                    : g.kind == Kind.L739 ? (500 + r.nextInt(3500)) * 1_000L : 0;
            prize = new long[table.length];
            winners = new long[table.length];
            winnersEu = new long[table.length];
            for (int i = 0; i < table.length; i++) {
                long[] t = table[i]; // {min prize €, max prize €, max winners in Europe}
                prize[i] = i == 0 ? bote * 100 : (t[0] * 100 + (long) (r.nextDouble() * (t[1] - t[0]) * 100));
                winnersEu[i] = i == 0 ? (r.nextInt(5) == 0 ? 1 : 0) : (long) ((1 + r.nextDouble()) * t[2] / 2);
                winners[i] = g.kind == Kind.EJ ? winnersEu[i] * r.nextInt(20) / 100 : winnersEu[i];
            }
        }

        String code() {
            return "ORD" + date.format(YMD) + (g == extraGame ? "EXT" : "") + (g.perDay > 1 ? "-" + n : "");
        }

        /** The date as the feed writes it (CuponBean.ONCE_FORMAT), with the draw number when there are several. */
        String fecha() {
            return fechaOf(date) + (g.perDay > 1 ? " - Sorteo " + n : "");
        }

        /** The label of the draw-form option. */
        String label() {
            return g == extraGame ? extraLabel : fecha();
        }

        String numero() {
            return switch (g.kind) {
                case CUPON -> String.format("%05d", nums[0]);
                case TRIPLEX -> "" + nums[0] + nums[1] + nums[2];
                case MIDIA -> String.format("%02d/%02d/%d %02d", nums[0], nums[1], nums[2], extra[0]);
                default -> join(nums, "%02d", ",");
            };
        }

        String serie() {
            return switch (g.kind) {
                case CUPON -> String.format("%03d", extra[0]);
                case MIDIA -> String.format("%02d", extra[0]);
                default -> join(extra, "%d", ",");
            };
        }

        String adic() {
            return Arrays.stream(adic).map(a -> String.format("%05d %03d", a[0], a[1])).collect(Collectors.joining(", "));
        }
    }

    /** Eurojackpot categories (numbers + soles), best first, with {min €, max €, max winners in Europe}. */
    static final String[] EJ_CAT = {"5 + 2", "5 + 1", "5 + 0", "4 + 2", "4 + 1", "4 + 0", "3 + 2", "2 + 2", "3 + 1", "3 + 0", "1 + 2", "2 + 1"};
    static final long[][] EJ_TABLE = {{0, 0, 0}, {300000, 900000, 4}, {60000, 200000, 10}, {2000, 8000, 60},
            {150, 400, 1500}, {70, 150, 3000}, {40, 70, 5000}, {18, 40, 60000}, {14, 18, 150000},
            {11, 14, 300000}, {8, 11, 400000}, {6, 8, 900000}};
    static final String[] L739_CAT = {"7 aciertos", "6 aciertos", "5 aciertos", "4 aciertos", "3 aciertos", "Reintegro"};
    static final long[][] L739_TABLE = {{0, 0, 0}, {5000, 20000, 5}, {200, 600, 150}, {15, 40, 3000}, {3, 6, 30000}, {1, 1, 300000}};

    static int[] pick(Random r, int count, int max) {
        List<Integer> all = IntStream.rangeClosed(1, max).boxed().collect(Collectors.toList());
        java.util.Collections.shuffle(all, r);
        return all.subList(0, count).stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    static String join(int[] v, String fmt, String sep) {
        return Arrays.stream(v).mapToObj(i -> String.format(fmt, i)).collect(Collectors.joining(sep));
    }

    static String fechaOf(LocalDate d) {
        return DIAS[d.getDayOfWeek().getValue() - 1] + ", " + d.format(DMY);
    }

    /** Spanish amount: "1.234,50 €", without decimals when whole. */
    static String eur(long cents) {
        String s = String.format(java.util.Locale.GERMANY, cents % 100 == 0 ? "%,.0f" : "%,.2f", cents / 100.0);
        return s + " €";
    }

    /* ------------------------------------------------------------------ feed and latest results */

    static String feed(int daysFrom, int daysTo) {
        List<Draw> all = new ArrayList<>();
        for (Game g : GAMES) {
            all.addAll(draws(g, daysFrom, daysTo));
        }
        if (daysFrom == 0) {
            all.addAll(recent(extraGame));
        }
        all.sort(java.util.Comparator.comparing((Draw d) -> d.date).reversed()); // newest first, stable
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        for (Draw d : all) {
            sb.append("<item><tipo>").append(d.g.tipo).append("</tipo><fecha>").append(d.fecha())
                    .append("</fecha><numero>").append(d.numero()).append("</numero><serie>").append(d.serie())
                    .append("</serie><adic>").append(d.adic()).append("</adic>");
            if (d.bote > 0) {
                sb.append("<importebote>").append(d.bote).append("</importebote>");
            }
            sb.append("</item>\n");
        }
        return sb.append("</items>\n").toString();
    }

    /** One block per game with a CSS class: its latest draw. */
    static String ultimos() {
        StringBuilder sb = new StringBuilder();
        List<Game> games = new ArrayList<>(GAMES);
        games.add(extraGame);
        for (Game g : games) {
            if (g.css == null) {
                continue;
            }
            List<Draw> list = recent(g);
            if (list.isEmpty()) {
                continue;
            }
            Draw d = list.get(0);
            sb.append("<div class=\"").append(g.css).append("\">\n<h3>").append(ultimosFecha(d)).append("</h3>\n");
            switch (g.kind) {
                case CUPON, TRIPLEX -> {
                    sb.append("<p class=\"num\">").append(d.numero()).append("</p>\n");
                    if (g.kind == Kind.CUPON) {
                        sb.append("<p class=\"sequence\">").append(d.serie()).append("</p>\n");
                    }
                }
                default -> {
                    sb.append(ul(d.nums, "%02d"));
                    if (d.extra.length > 0) {
                        sb.append(ul(d.extra, "%d"));
                    }
                }
            }
            sb.append("</div>\n");
        }
        return page(sb.toString());
    }

    /** The date heading of a latest-results block: "Jueves 17 de diciembre de 2026", plus " - Sorteo n". */
    static String ultimosFecha(Draw d) {
        LocalDate x = d.date;
        return DIAS[x.getDayOfWeek().getValue() - 1] + " " + x.getDayOfMonth() + " de " + MESES[x.getMonthValue() - 1]
                + " de " + x.getYear() + (d.g.perDay > 1 ? " - Sorteo " + d.n : "");
    }

    static String ul(int[] v, String fmt) {
        return "<ul>" + Arrays.stream(v).mapToObj(i -> "<li>" + String.format(fmt, i) + "</li>").collect(Collectors.joining(" ")) + "</ul>\n";
    }

    /* ------------------------------------------------------------------ draw forms and scrutiny */

    static String form(Game g) {
        StringBuilder sb = new StringBuilder("<form method=\"get\" action=\"/resultados-")
                .append(g.slug == null ? extraCheck : "comprobar-" + g.slug).append("\">\n")
                .append("<input type=\"hidden\" name=\"csrf-param\" value=\"").append(UUID.randomUUID()).append("\">\n")
                .append("<select id=\"fechas\" name=\"fechaSorteo\">\n");
        for (Draw d : recent(g)) {
            sb.append("<option value=\"").append(d.code()).append("\">").append(d.label()).append("</option>\n");
        }
        return page(sb.append("</select>\n</form>").toString());
    }

    static String escrutinio(String path) {
        boolean ej = path.startsWith("/resultados-eurojackpot-");
        Matcher m = Pattern.compile("-(\\d{1,2})-([a-z]+)-(\\d{4})$").matcher(path.toLowerCase());
        Draw d = null;
        if (m.find()) {
            int month = Arrays.asList(MESES).indexOf(m.group(2).replace("setiembre", "septiembre")) + 1;
            if (month > 0) {
                LocalDate date = LocalDate.of(Integer.parseInt(m.group(3)), month, Integer.parseInt(m.group(1)));
                d = find(game(ej ? "ej" : "739"), "ORD" + date.format(YMD));
            }
        }
        if (d == null) {
            return page("<div><p>No hay escrutinio para la fecha indicada.</p></div>");
        }
        StringBuilder sb = new StringBuilder("<div class=\"tablaEscrutinio\">\n<table>\n<tr><th>")
                .append(ej ? "Categorías (Nº+Soles)</th><th>Apuestas premiadas Europa" : "Categorías")
                .append("</th><th>Apuestas premiadas</th><th>Premio por apuesta</th></tr>\n");
        String[] cat = ej ? EJ_CAT : L739_CAT;
        for (int i = 0; i < cat.length; i++) {
            sb.append("<tr><td>").append(i + 1).append("ª (").append(cat[i]).append(")</td>");
            if (ej) {
                sb.append("<td>").append(d.winnersEu[i]).append("</td>");
            }
            sb.append("<td>").append(d.winners[i]).append("</td><td>")
                    .append(d.winnersEu[i] == 0 ? "No han aparecido acertantes de esta categoría" : eur(d.prize[i]))
                    .append("</td></tr>\n");
        }
        return page(sb.append("</table>\n</div>").toString());
    }

    /* ------------------------------------------------------------------ checks */

    static final String SIN_SORTEO = "<div><p>No hay resultados del sorteo indicado. Compruebe la fecha: solo pueden "
            + "comprobarse los sorteos ya celebrados de las &uacute;ltimas semanas.</p></div>";

    static String check(Game g, Map<String, String> q) {
        Draw d = find(g, q.get("fechaSorteo"));
        if (d == null) {
            return page(SIN_SORTEO);
        }
        String r;
        try {
            r = switch (g.kind) {
                case CUPON -> checkCupon(d, q);
                case MIDIA -> checkMiDia(d, q);
                case EJ -> checkEj(d, q);
                case L739 -> check739(d, q);
                case SUPER -> checkSuper(d, q);
                default -> checkTriplex(d, q);
            };
        } catch (IllegalArgumentException e) {
            return page("<div><p>Los datos introducidos no son v&aacute;lidos: " + e.getMessage() + "</p></div>");
        }
        return page(r);
    }

    static String premio(String text) {
        return "<div class=\"premio\">\n" + text + "\n</div>";
    }

    static String nopremio(String text) {
        return "<div class=\"nopremio\">\n" + text + "\n</div>";
    }

    /** The numbers filled in among name0..name(count-1), each within 1..max (0..max if zero). */
    static List<Integer> numbers(Map<String, String> q, String name, int count, int min, int max) {
        List<Integer> v = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String s = q.getOrDefault(name + "[" + i + "]", "");
            if (!s.isEmpty()) {
                int x = integer(s, min, max, "el valor " + s + " no est&aacute; entre " + min + " y " + max);
                if (v.contains(x)) {
                    throw new IllegalArgumentException("el n&uacute;mero " + x + " est&aacute; repetido.");
                }
                v.add(x);
            }
        }
        return v;
    }

    static int integer(String s, int min, int max, String error) {
        try {
            int x = Integer.parseInt(s.trim());
            if (x >= min && x <= max) {
                return x;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new IllegalArgumentException(error);
    }

    static void count(List<Integer> v, int min, int max, String what) {
        if (v.size() < min || v.size() > max) {
            throw new IllegalArgumentException("debe indicar de " + min + " a " + max + " " + what + ".");
        }
    }

    static long hits(List<Integer> v, int[] drawn) {
        return v.stream().filter(x -> Arrays.stream(drawn).anyMatch(y -> y == x)).count();
    }

    static String nums(List<Integer> v) {
        return v.stream().map(String::valueOf).collect(Collectors.joining(" "));
    }

    /**
     * Coupons, with the categories and amounts CheckCuponTask.comprobarPremio uses: Cupón Diario
     * (La Paga with checkCompraExtra "1"), Cuponazo (checkCompraExtra "2" XXL, "3"), Fin de Semana,
     * and the extraordinary draw.
     */
    static String checkCupon(Draw d, Map<String, String> q) {
        String numero = q.getOrDefault("numero", "");
        String serie = q.getOrDefault("serie", "");
        if (!numero.matches("\\d{5}") || !serie.matches("\\d{0,3}")) {
            throw new IllegalArgumentException("el n&uacute;mero debe tener 5 cifras y la serie hasta 3.");
        }
        serie = serie.isEmpty() ? "" : String.format("%03d", Integer.parseInt(serie));
        String gan = d.numero();
        boolean conSerie = serie.equals(d.serie());
        String extra = q.getOrDefault("checkCompraExtra", "0");
        String sorteo = d.g.key.equals("diario") ? "Cupón Diario" : d.g.key.equals("finde") ? "Sueldazo" : d.g.tipo;
        String cabecera = "¡ENHORABUENA! En el sorteo del " + sorteo + " del " + fechaOf(d.date) + ": El número " + numero
                + (serie.isEmpty() ? "" : " serie " + serie) + ". ha obtenido un premio de ";
        String[] amounts; // 5 cifras y serie, 5 cifras, 4, 3, 2, 1 últimas, adicional con serie, adicional
        switch (d.g.key) {
            case "diario" -> amounts = new String[]{"35.000 €", "35.000 €", "200 €", "20 €", "6 €", "1,50 €", null, null};
            case "cuponazo" -> amounts = extra.equals("2")
                    ? new String[]{"12.000.000 €", "40.000 €", "600 €", "60 €", "8 €", "4 €", "150.000 €", "800 €"}
                    : extra.equals("3")
                    ? new String[]{"15.000.000 €", "45.000 €", "800 €", "100 €", "10 €", "5 €", "200.000 €", "1.000 €"}
                    : new String[]{"9.000.000 €", "30.000 €", "500 €", "50 €", "6 €", "3 €", "100.000 €", "600 €"};
            case "finde" -> amounts = new String[]{"300.000 € más 60.000 € durante 20 años", "20.000 €", "200 €", "30 €",
                    "4 €", "2 €", "24.000 € al año durante 10 años", "400 €"};
            default -> amounts = new String[]{"9.000.000 €", "35.000 €", "300 €", "30 €", "6 €", "3 €", null, null};
        }
        String paga = "";
        if (d.g.key.equals("diario") && extra.equals("1") && conSerie) {
            paga = numero.equals(gan) ? " La Paga ha obtenido un premio adicional de 36.000 € al año durante 25 años a las 5 cifras y serie."
                    : numero.charAt(4) == gan.charAt(4) || numero.charAt(0) == gan.charAt(0)
                    ? " La Paga ha obtenido un premio adicional de 0,50 €. Tu premio total es de: 2,00 €" : "";
        }
        for (int[] a : d.adic) {
            if (numero.equals(String.format("%05d", a[0]))) {
                boolean s = serie.equals(String.format("%03d", a[1]));
                return premio(cabecera + (s ? amounts[6] + " a las 5 cifras y serie" : amounts[7] + " a las 5 cifras")
                        + " de los segundos premios.");
            }
        }
        int iNum = Integer.parseInt(numero);
        int iGan = Integer.parseInt(gan);
        String cat;
        if (numero.equals(gan)) {
            cat = conSerie ? amounts[0] + " a las 5 cifras y serie." : amounts[1] + " a las 5 cifras.";
        } else if (d.g.key.equals("diario") && iNum == iGan - 1) {
            cat = "500 € al número anterior.";
        } else if (d.g.key.equals("diario") && iNum == iGan + 1) {
            cat = "500 € al número posterior.";
        } else if (numero.substring(1).equals(gan.substring(1))) {
            cat = amounts[2] + " a las 4 últimas cifras.";
        } else if (numero.substring(2).equals(gan.substring(2))) {
            cat = amounts[3] + " a las 3 últimas cifras.";
        } else if (numero.substring(3).equals(gan.substring(3))) {
            cat = amounts[4] + " a las 2 últimas cifras.";
        } else if (numero.substring(4).equals(gan.substring(4))) {
            cat = amounts[5] + " a la última cifra.";
        } else if (d.g.key.equals("diario") && numero.charAt(0) == gan.charAt(0)) {
            cat = "1,50 € a la decena de millar.";
        } else {
            return nopremio("Lo sentimos en el sorteo del " + sorteo + " del " + fechaOf(d.date) + ": El número " + numero
                    + (serie.isEmpty() ? "" : " serie " + serie) + " no ha resultado premiado.");
        }
        return premio(cabecera + cat + paga);
    }

    static String checkMiDia(Draw d, Map<String, String> q) {
        int dia = integer(q.getOrDefault("columnas[0].valores[0]", ""), 1, 31, "el d&iacute;a no es v&aacute;lido.");
        int mes = integer(q.getOrDefault("columnas[0].valores[1]", ""), 1, 12, "el mes no es v&aacute;lido.");
        int anio = integer(q.getOrDefault("columnas[0].valores[2]", ""), 1, 9999, "el a&ntilde;o no es v&aacute;lido.");
        try {
            LocalDate.of(anio, mes, dia);
        } catch (java.time.DateTimeException e) {
            throw new IllegalArgumentException("la fecha no existe.");
        }
        int suerte = integer(q.getOrDefault("columnas[0].reintegro", ""), 1, 11, "el n&uacute;mero de la suerte debe estar entre 1 y 11.");
        boolean diaMes = dia == d.nums[0] && mes == d.nums[1];
        boolean fecha = diaMes && anio == d.nums[2];
        boolean s = suerte == d.extra[0];
        String cat = fecha && s ? "20.000 € al mes durante 20 años a la fecha completa y el número de la suerte"
                : fecha ? "20.000 € a la fecha completa"
                : diaMes && s ? "200 € al día, el mes y el número de la suerte"
                : diaMes ? "20 € al día y el mes"
                : s ? "2 € al número de la suerte" : null;
        String jugada = "El boleto con la fecha " + String.format("%02d/%02d/%d", dia, mes, anio) + " y el número de la suerte " + suerte;
        String sorteo = " en el sorteo Mi Día del " + fechaOf(d.date) + ".";
        return cat != null ? premio("¡Enhorabuena! " + jugada + " ha obtenido un premio de " + cat + sorteo)
                : nopremio("Lo sentimos. " + jugada + " no ha resultado premiado" + sorteo);
    }

    static String checkEj(Draw d, Map<String, String> q) {
        List<Integer> v = numbers(q, "columnas[0].valores", 10, 1, 50);
        List<Integer> s = numbers(q, "columnas[0].soles", 5, 1, 12);
        count(v, 5, 10, "números");
        count(s, 2, 5, "soles");
        String cat = Math.min(hits(v, d.nums), 5) + " + " + Math.min(hits(s, d.extra), 2);
        int i = Arrays.asList(EJ_CAT).indexOf(cat);
        String jugada = "El boleto " + nums(v) + " con los soles " + nums(s);
        String sorteo = " en el sorteo de Eurojackpot del " + fechaOf(d.date) + ".";
        return i >= 0 ? premio("¡Enhorabuena! " + jugada + " ha obtenido un premio de " + eur(d.prize[i])
                + " en la categoría " + (i + 1) + "ª (" + cat + ")" + sorteo)
                : nopremio("Lo sentimos. " + jugada + " no ha resultado premiado" + sorteo);
    }

    static String check739(Draw d, Map<String, String> q) {
        List<Integer> v = numbers(q, "columnas[0].valores", 10, 1, 39);
        count(v, 7, 10, "números");
        String re = q.getOrDefault("columnas[0].reintegros[0]", "");
        int reintegro = re.isEmpty() ? -1 : integer(re, 0, 9, "el reintegro debe estar entre 0 y 9.");
        long h = Math.min(hits(v, d.nums), 7);
        int i = h >= 3 ? (int) (7 - h) : reintegro == d.extra[0] ? 5 : -1;
        String jugada = "El boleto " + nums(v) + (reintegro < 0 ? "" : " con el reintegro " + reintegro);
        String sorteo = " en el sorteo 7/39 del " + fechaOf(d.date) + ".";
        return i >= 0 ? premio("¡Enhorabuena! " + jugada + " ha obtenido un premio de " + eur(d.prize[i])
                + " en la categoría " + (i + 1) + "ª (" + L739_CAT[i] + ")" + sorteo)
                : nopremio("Lo sentimos. " + jugada + " no ha resultado premiado" + sorteo);
    }

    /** Super Once: k numbers played (5 to 11), a prize from half of them hit, times the stake. */
    static String checkSuper(Draw d, Map<String, String> q) {
        List<Integer> v = numbers(q, "columna.valores", 11, 1, 80);
        count(v, 5, 11, "números");
        long importe;
        try {
            importe = Math.round(Double.parseDouble(q.getOrDefault("importeJugado", "").replace(',', '.').trim()) * 100);
        } catch (NumberFormatException e) {
            importe = 0;
        }
        if (importe <= 0) {
            throw new IllegalArgumentException("el importe jugado no es v&aacute;lido.");
        }
        int k = v.size();
        int h = (int) hits(v, d.nums);
        int min = (k + 1) / 2;
        long[] mult = {1, 4, 20, 200, 2000, 50000};
        String jugada = "El boleto " + nums(v) + " de " + eur(importe);
        String sorteo = " en el " + d.n + "º sorteo del Super Once del " + fechaOf(d.date) + ".";
        return h >= min ? premio("¡Enhorabuena! " + jugada + " ha obtenido un premio de " + eur(importe * mult[h - min])
                + " con " + h + " aciertos de " + k + " números jugados" + sorteo)
                : nopremio("Lo sentimos. " + jugada + " no ha resultado premiado, con " + h + " aciertos de " + k + sorteo);
    }

    static String checkTriplex(Draw d, Map<String, String> q) {
        int[] t = new int[3];
        for (int i = 0; i < 3; i++) {
            t[i] = integer(q.getOrDefault("columnas[0].valores[" + i + "]", ""), 0, 9, "indique las tres cifras, de 0 a 9.");
        }
        int[] w = d.nums;
        String cat = Arrays.equals(t, w) ? "500 € a las tres cifras en el orden exacto"
                : Arrays.equals(Arrays.stream(t).sorted().toArray(), Arrays.stream(w).sorted().toArray())
                ? "80 € a las tres cifras en cualquier orden"
                : t[0] == w[0] && t[1] == w[1] ? "10 € a las dos primeras cifras en orden"
                : t[1] == w[1] && t[2] == w[2] ? "10 € a las dos últimas cifras en orden" : null;
        String jugada = "El número " + t[0] + t[1] + t[2];
        String sorteo = " en el " + d.n + "º sorteo del Triplex de la ONCE del " + fechaOf(d.date) + ".";
        return cat != null ? premio("¡Enhorabuena! " + jugada + " ha obtenido un premio de " + cat + sorteo)
                : nopremio("Lo sentimos. " + jugada + " no ha resultado premiado" + sorteo);
    }
}
