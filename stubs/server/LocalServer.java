// Local replacement for the servers the app talks to, which can't be had here: the forecast and
// parameter API (gridpoint-api.example, forecast-portal.example), reverse geocoding
// (maps.googleapis.com), past lightning strikes (lightning-data.example) and the live strike feed
// (TCP 7091). Answers are computed from each request and from the data files beside this one.
// Run alone: java stubs/server/LocalServer.java [httpPort] [feedPort]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class LocalServer {
    private static final long STEP = 3 * 3600 * 1000L;

    /** One grid series: a point, a model, a level, a parameter and its 3-hourly values. */
    static final class Series {
        double lat;
        double lon;
        String model;
        String level;
        String name;
        String description;
        String unit;
        double[] values;
    }

    private final List<Series> grid = new ArrayList<Series>();
    private final List<String[]> places = new ArrayList<String[]>();
    private final List<double[]> strikes = new ArrayList<double[]>();
    private HttpServer http;
    private ServerSocket feed;

    public LocalServer(Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("grid.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";");
            Series s = new Series();
            s.lat = Double.parseDouble(f[0]);
            s.lon = Double.parseDouble(f[1]);
            s.model = f[2];
            s.level = f[3];
            s.name = f[4];
            s.description = f[5];
            s.unit = f[6];
            String[] v = f[7].trim().split(" ");
            s.values = new double[v.length];
            for (int i = 0; i < v.length; i++) {
                s.values[i] = Double.parseDouble(v[i]);
            }
            grid.add(s);
        }
        for (String line : Files.readAllLines(dataDir.resolve("places.csv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split(","));
            }
        }
        for (String line : Files.readAllLines(dataDir.resolve("strikes.csv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] f = line.split(",");
                strikes.add(new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]),
                        Double.parseDouble(f[2]), Double.parseDouble(f[3]) });
            }
        }
    }

    /** Starts HTTP on httpPort and the strike feed on feedPort, both on 127.0.0.1. */
    public LocalServer start(int httpPort, int feedPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        feed = new ServerSocket(feedPort, 50, loopback);
        Thread acceptor = new Thread(this::acceptFeedClients, "strike-feed");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            feed.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String body;
        String type = "text/plain; charset=utf-8";
        try {
            if (path.equals("/pointquery.php")) {
                body = pointQuery(query);
            } else if (path.equals("/widgets/for-devparam")) {
                body = parameterList(query.get("model"), query.get("level"));
            } else if (path.equals("/newweather/android-search")) {
                body = search(new String(Base64.getMimeDecoder().decode(query.getOrDefault("query", "")), StandardCharsets.UTF_8));
            } else if (path.equals("/newweather/last-replicationdate")) {
                body = utc().format(new Date(System.currentTimeMillis() / (2 * STEP) * (2 * STEP)));
            } else if (path.equals("/maps/api/geocode/json")) {
                String[] latLng = query.getOrDefault("latlng", "0,0").split(",");
                body = geocode(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
                type = "application/json; charset=utf-8";
            } else if (path.equals("/wapi/adm-strikes")) {
                body = pastStrikes(URLDecoder.decode(query.getOrDefault("start_date", ""), "UTF-8"));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (RuntimeException | ParseException e) {
            body = "err " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private String pointQuery(Map<String, String> q) throws ParseException {
        String action = q.get("action");
        if ("getdatasources".equals(action)) {
            Set<String> models = new LinkedHashSet<String>();
            for (Series s : grid) {
                models.add(s.model);
            }
            return String.join(";", models);
        }
        if ("getlevels".equals(action)) {
            Set<String> levels = new LinkedHashSet<String>();
            for (Series s : grid) {
                if (s.model.equals(q.get("datasource"))) {
                    levels.add(s.level);
                }
            }
            return levels.isEmpty() ? "err unknown datasource" : String.join(";", levels);
        }
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        long from = utc().parse(q.get("from")).getTime();
        long to = utc().parse(q.get("to")).getTime();
        double nearest = Double.MAX_VALUE;
        for (Series s : grid) {
            nearest = Math.min(nearest, distance(lat, lon, s.lat, s.lon));
        }
        StringBuilder out = new StringBuilder();
        long first = (from + STEP - 1) / STEP * STEP;
        for (String name : q.getOrDefault("params", "").split(",")) {
            Series found = null;
            for (Series s : grid) {
                if (s.name.equals(name) && s.model.equals(q.get("model")) && s.level.equals(q.get("level"))
                        && distance(lat, lon, s.lat, s.lon) == nearest) {
                    found = s;
                }
            }
            if (found == null) {
                return "err no " + name + " for " + q.get("model") + " at " + q.get("level");
            }
            for (long t = first, i = 0; t <= to; t += STEP, i++) {
                out.append(utc().format(new Date(t))).append(';').append(name).append(';')
                        .append(found.values[(int) (i % found.values.length)]).append(';');
            }
        }
        return out.toString();
    }

    private String parameterList(String model, String level) {
        List<String> entries = new ArrayList<String>();
        for (Series s : grid) {
            String entry = s.name + "," + s.description + "," + s.unit;
            if (s.model.equals(model) && s.level.equals(level) && !entries.contains(entry)) {
                entries.add(entry);
            }
        }
        return entries.isEmpty() ? "err unknown model or level" : String.join(";", entries);
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('ł', 'l')
                .replace('Ł', 'L').toLowerCase(Locale.ROOT).trim();
    }

    private String search(String text) {
        List<String> found = new ArrayList<String>();
        for (String[] p : places) {
            if (!text.trim().isEmpty() && fold(p[0]).startsWith(fold(text))) {
                found.add(String.join(",", p));
            }
        }
        return found.isEmpty() ? "empty" : String.join(";", found);
    }

    private String geocode(double lat, double lon) {
        String[] best = places.get(0);
        for (String[] p : places) {
            if (distance(lat, lon, Double.parseDouble(p[3]), Double.parseDouble(p[4]))
                    < distance(lat, lon, Double.parseDouble(best[3]), Double.parseDouble(best[4]))) {
                best = p;
            }
        }
        // The answer always holds exactly one result, the nearest place, with status OK and only
        // locality, region and country components, the last two without short_name. Google's
        // geocoding answer can list several results, each with formatted_address and geometry. It
        // gives ZERO_RESULTS when nothing matches and INVALID_REQUEST when latlng is missing; here
        // a missing latlng becomes 0,0.
        return "{\"results\":[{\"types\":[\"locality\",\"political\"],\"address_components\":["
                + "{\"long_name\":\"" + best[0] + "\",\"short_name\":\"" + best[0] + "\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"" + best[1] + "\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
                + "{\"long_name\":\"" + best[2] + "\",\"types\":[\"country\",\"political\"]}]}],\"status\":\"OK\"}";
    }

    /** Strikes of the data file, each at its offset in minutes before now, later than start. */
    private String pastStrikes(String start) throws ParseException {
        long since = utc().parse(start).getTime();
        long now = System.currentTimeMillis();
        StringBuilder out = new StringBuilder();
        for (double[] s : strikes) {
            long time = now - (long) (s[0] * 60000);
            if (time > since) {
                out.append(utc().format(new Date(time))).append(';').append(s[1]).append(';').append(s[2])
                        .append(';').append(s[3]).append(';');
            }
        }
        return out.toString();
    }

    private void acceptFeedClients() {
        while (!feed.isClosed()) {
            try {
                Socket client = feed.accept();
                Thread sender = new Thread(() -> sendStrikes(client), "strike-feed-client");
                sender.setDaemon(true);
                sender.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A header line, then one strike a line (time, index, latitude, longitude, current) every 500 ms. */
    private void sendStrikes(Socket client) {
        try (Socket socket = client; PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            out.println("time,index,latitude,longitude,current");
            for (int i = 0; !out.checkError(); i++) {
                double[] s = strikes.get(i % strikes.size());
                out.println(utc().format(new Date()) + "," + i + "," + s[1] + "," + s[2] + "," + s[3]);
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = lat1 - lat2;
        double dLon = (lon1 - lon2) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return Math.sqrt(dLat * dLat + dLon * dLon);
    }

    public static void main(String[] args) throws Exception {
        new LocalServer(Paths.get("stubs/server")).start(args.length > 0 ? Integer.parseInt(args[0]) : 80,
                args.length > 1 ? Integer.parseInt(args[1]) : 7091);
        System.out.println("Local server on 127.0.0.1 (HTTP and strike feed). Ctrl-C stops it.");
        Thread.currentThread().join();
    }
}
