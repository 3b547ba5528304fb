package wifibox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the WiFi storage box the app manages (a TF card served over HTTP), and for the cloud
 * server the app asks for new firmware. It is not the device: it answers the requests the app
 * sends, as the app's code expects them, computing every answer from a
 * card folder on this machine and from the in-memory state below.
 *
 * <p>Ports, as the app's {@code Api} builds its URLs:
 * <ul>
 * <li>81: {@code /} the root page with the {@code TF_Card/} link; {@code /TF_Card/...} directory
 *     listings and files (Content-Length, Range, HEAD) from the card folder;</li>
 * <li>8082: {@code /cgi-bin/luci.lua/api/} get_config, get_battery, get_df, get_list, iw_scan,
 *     get_sta_config, set_sta, set_ap, mk_dir, de_dir, de_file, update;</li>
 * <li>8081: {@code /cgi-bin/luci/api/} set_upload_dir, upload (multipart; the file appears in
 *     the upload dir only once its request has been received whole);</li>
 * <li>80 (only with a firmware folder): {@code /device/wifi_storage/update} answers the newest
 *     {@code wifidisk_<ver>.bin} of that folder, served under {@code /firmware/<name>}.</li>
 * </ul>
 *
 * <p>Command line: {@code java -cp target/classes wifibox.WifiBox <cardFolder> [firmwareFolder]},
 * bound to the system property {@code wifibox.host} (default 127.0.0.1), until killed.
 *
 * <p>In a test (same JVM as the app):
 * <pre>
 * WifiBox box = new WifiBox(cardDir, firmwareDir);   // firmwareDir may be null: no port 80
 * box.batteryMv = 4000; box.networks.add(new WifiBox.Network("HomeNet", "WPA2PSK/AES", 81, "secret99"));
 * box.start();  ...  box.stop();  box.start();      // same ports again
 * </pre>
 * Public state, read and set freely (all of it may change while serving):
 * <ul>
 * <li>{@code cardPresent}: false gives a root page without the card link (the app's "no TF card"),
 *     404 on {@code /TF_Card/...} and 503 on the card calls of 8082/8081;</li>
 * <li>{@code usbConnected}: get_df {@code usb_sta} "on" (the app then disconnects); uploads refused;</li>
 * <li>{@code capacityBytes}: 0 takes Size/Available from the card folder's file system; above 0
 *     the card is that big, Used is the sum of its file sizes;</li>
 * <li>{@code batteryMv}, {@code batteryStatus} (the app accepts ON, IDLE, DONE, OFF);</li>
 * <li>{@code apSsid}, {@code apKey}; {@code staSsid}, {@code staKey}, {@code staConnected};
 *     {@code lastSetOk} (get_sta_config {@code set});</li>
 * <li>{@code networks}: what iw_scan reports, and what set_sta can join (key must match,
 *     Security "NONE" is open);</li>
 * <li>{@code version}: firmware version in get_config; update sets it from the uploaded bin;</li>
 * <li>{@code uploadDir}: where uploads land, e.g. "TF_Card/Photo" (set_upload_dir sets it);</li>
 * <li>{@code uploadsInProgress()}: uploads being received now (get_config {@code upload_sta}).</li>
 * </ul>
 * Initial values come from system properties: wifibox.host, wifibox.version (V1.0.0),
 * wifibox.apSsid (WiFiBox), wifibox.apKey (12345678), wifibox.batteryMv (4350),
 * wifibox.batteryStatus (IDLE), wifibox.networks ("ssid,security,signal,key;..."; by default two:
 * HomeNet WPA2PSK/AES key secret99, CafeFree NONE).
 */
public class WifiBox {
    public static final int CARD_PORT = 81;
    public static final int API_PORT = 8082;
    public static final int UPLOAD_PORT = 8081;
    public static final int FIRMWARE_PORT = 80;

    private static final Pattern BIN = Pattern.compile("wifidisk_(.+)\\.bin");

    /** One network iw_scan reports. BSSID and channel are derived from the name unless set. */
    public static class Network {
        public volatile String ssid;
        /** As the app shows it; "NONE" means open. */
        public volatile String security;
        /** Percent, 0..100. */
        public volatile int signal;
        /** The password set_sta must send (ignored for "NONE"). */
        public volatile String key;
        public volatile String bssid;
        public volatile int channel;

        public Network(String ssid, String security, int signal, String key) {
            this.ssid = ssid;
            this.security = security;
            this.signal = signal;
            this.key = key == null ? "" : key;
            int h = ssid.hashCode();
            this.bssid = String.format(Locale.ROOT, "02:%02x:%02x:%02x:%02x:%02x", h >>> 24 & 255, h >>> 16 & 255,
                    h >>> 8 & 255, h & 255, ssid.length() & 255);
            this.channel = 1 + Math.abs(h % 13);
        }

        boolean open() {
            return "NONE".equals(security);
        }
    }

    public final File card;
    public final File firmwareDir;
    public final String host;

    public volatile boolean cardPresent = true;
    public volatile boolean usbConnected = false;
    public volatile long capacityBytes = 0;
    public volatile int batteryMv;
    public volatile String batteryStatus;
    public volatile String apSsid;
    public volatile String apKey;
    public volatile String staSsid = "";
    public volatile String staKey = "";
    public volatile boolean staConnected = false;
    public volatile boolean lastSetOk = false;
    public volatile String version;
    public volatile String uploadDir = Card.NAME;
    public final List<Network> networks = new CopyOnWriteArrayList<Network>();

    private final AtomicInteger uploading = new AtomicInteger();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private ExecutorService pool;

    public WifiBox(File card, File firmwareDir) {
        this.card = card;
        this.firmwareDir = firmwareDir;
        this.host = System.getProperty("wifibox.host", "127.0.0.1");
        this.version = System.getProperty("wifibox.version", "V1.0.0");
        this.apSsid = System.getProperty("wifibox.apSsid", "WiFiBox");
        this.apKey = System.getProperty("wifibox.apKey", "12345678");
        this.batteryMv = Integer.parseInt(System.getProperty("wifibox.batteryMv", "4350"));
        this.batteryStatus = System.getProperty("wifibox.batteryStatus", "IDLE");
        String nets = System.getProperty("wifibox.networks", "HomeNet,WPA2PSK/AES,81,secret99;CafeFree,NONE,40,");
        for (String n : nets.split(";")) {
            String[] f = n.split(",", -1);
            if (f.length >= 3 && !f[0].isEmpty()) {
                networks.add(new Network(f[0], f[1], Integer.parseInt(f[2].trim()), f.length > 3 ? f[3] : ""));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2 || !new File(args[0]).isDirectory()) {
            System.err.println("usage: java [-Dwifibox.host=127.0.0.1] wifibox.WifiBox <cardFolder> [firmwareFolder]");
            System.exit(2);
        }
        WifiBox box = new WifiBox(new File(args[0]), args.length > 1 ? new File(args[1]) : null);
        box.start();
        System.out.println("wifibox: stand-in WiFi storage box on " + box.host + ": card " + box.card.getAbsolutePath()
                + " on :" + CARD_PORT + ", api :" + API_PORT + ", upload :" + UPLOAD_PORT
                + (box.firmwareDir != null ? ", firmware check :" + FIRMWARE_PORT + " from "
                + box.firmwareDir.getAbsolutePath() : ""));
        Thread.currentThread().join();
    }

    /** Binds every port (address reuse is on, so a stop/start in one JVM rebinds at once). */
    public synchronized void start() throws IOException {
        if (pool != null) {
            return;
        }
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger n = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "wifibox-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        try {
            serve(CARD_PORT, "/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    card(ex);
                }
            });
            serve(API_PORT, "/cgi-bin/luci.lua/api/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    api(ex);
                }
            });
            serve(UPLOAD_PORT, "/cgi-bin/luci/api/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    uploadApi(ex);
                }
            });
            if (firmwareDir != null) {
                serve(FIRMWARE_PORT, "/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange ex) throws IOException {
                        firmware(ex);
                    }
                });
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** Closes every port and connection; {@link #start()} may follow. */
    public synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    public synchronized boolean isRunning() {
        return pool != null;
    }

    /** Uploads being received at this moment. */
    public int uploadsInProgress() {
        return uploading.get();
    }

    private void serve(int port, String context, final HttpHandler h) throws IOException {
        HttpServer s = null;
        // a port closed by stop() may be released a moment later: try again for a few seconds
        for (int tries = 0; s == null; tries++) {
            try {
                s = HttpServer.create(new InetSocketAddress(host, port), 64);
            } catch (java.net.BindException e) {
                if (tries == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        s.createContext(context, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    h.handle(ex);
                } catch (Exception e) {
                    try {
                        send(ex, 500, json("failure", e.toString()));
                    } catch (Exception ignored) {
                        // The response had already started or the peer is gone.
                    }
                } finally {
                    ex.close();
                }
            }
        });
        s.setExecutor(pool);
        s.start();
        servers.add(s);
    }

    // ---------------------------------------------------------------------------------------------
    // Port 81

    private void card(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(ex, 405, "text/plain; charset=utf-8", "method not allowed\n");
            return;
        }
        String raw = ex.getRequestURI().getRawPath();
        String path = Card.percentDecode(raw);
        if (path == null) {
            send(ex, 400, "text/plain; charset=utf-8", "bad path\n");
            return;
        }
        if (path.equals("/")) {
            send(ex, 200, "text/html; charset=utf-8", Card.rootPage(card, cardPresent && card.isDirectory()));
            return;
        }
        File f = cardPresent ? Card.resolve(card, path) : null;
        boolean hidden = false;
        for (String c : f == null ? new ArrayList<String>() : Card.components(path)) {
            hidden |= c.startsWith(".");
        }
        if (f == null || hidden || !f.exists()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found\n");
            return;
        }
        if (f.isDirectory()) {
            if (!raw.endsWith("/")) {
                ex.getResponseHeaders().set("Location", raw + "/");
                send(ex, 301, "text/plain; charset=utf-8", "moved\n");
                return;
            }
            send(ex, 200, "text/html; charset=utf-8", Card.dirPage(f, Card.normal(path)));
            return;
        }
        Card.sendFile(ex, f);
    }

    // ---------------------------------------------------------------------------------------------
    // Port 8082

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/cgi-bin/luci.lua/api/".length());
        Map<String, String> p = params(ex);
        if (p == null) {
            send(ex, 400, json("failure", "bad parameters"));
            return;
        }
        if (name.equals("get_config")) {
            send(ex, 200, "{\"version\":" + q(version) + ",\"ap_ssid\":" + q(apSsid) + ",\"ap_key\":" + q(apKey)
                    + ",\"sta_ssid\":" + q(staSsid) + ",\"sta_key\":" + q(staKey)
                    + ",\"sta_status\":" + q(staConnected ? "open" : "off")
                    + ",\"upload_dir\":" + q(uploadDir) + ",\"upload_sta\":" + q(uploading.get() > 0 ? "on" : "off") + "}");
        } else if (name.equals("get_battery")) {
            send(ex, 200, "[{\"batt_mv\":" + q(Integer.toString(batteryMv)) + "},{\"batt_sta\":" + q(batteryStatus) + "}]");
        } else if (name.equals("iw_scan")) {
            StringBuilder sb = new StringBuilder("{\"wifi_info\":[");
            for (Network n : networks) {
                sb.append("{\"Ch\":").append(q(Integer.toString(n.channel))).append(",\"SSID\":").append(q(n.ssid))
                        .append(",\"BSSID\":").append(q(n.bssid)).append(",\"Security\":").append(q(n.security))
                        .append(",\"Siganl(%)\":").append(q(Integer.toString(n.signal))).append("},");
            }
            // The app never reads the last element.
            send(ex, 200, sb.append("{}]}").toString());
        } else if (name.equals("get_sta_config")) {
            send(ex, 200, "{\"ret\":" + q(staConnected ? "on" : "off") + ",\"set\":" + q(lastSetOk ? "on" : "off")
                    + ",\"sta_ssid\":" + q(staSsid) + ",\"sta_status\":" + q(staConnected ? "open" : "off") + "}");
        } else if (name.equals("set_sta")) {
            setSta(ex, p);
        } else if (name.equals("set_ap")) {
            setAp(ex, p);
        } else if (!cardPresent || !card.isDirectory()) {
            send(ex, 503, json("failure", "no TF card"));
        } else if (name.equals("get_df")) {
            df(ex);
        } else if (name.equals("get_list")) {
            String dir = p.containsKey("dir") ? p.get("dir") : Card.NAME;
            File d = Card.resolve(card, dir);
            if (d == null || !d.isDirectory()) {
                send(ex, 404, json("failure", "No such directory"));
                return;
            }
            StringBuilder out = new StringBuilder();
            Card.lsR(d, Card.MOUNT + Card.normal(dir), out, System.currentTimeMillis());
            send(ex, 200, "text/plain; charset=utf-8", out.toString());
        } else if (name.equals("mk_dir")) {
            File d = Card.resolve(card, p.get("dir"));
            if (d == null || !(d.isDirectory() || d.mkdirs())) {
                send(ex, 500, json("failure", "cannot create directory"));
            } else {
                send(ex, 200, json("success", null));
            }
        } else if (name.equals("de_dir") || name.equals("de_file")) {
            delete(ex, name.equals("de_dir") ? "dir" : "file", p);
        } else if (name.equals("update")) {
            File f = Card.resolve(card, p.get("dir"));
            Matcher m = BIN.matcher(f == null ? "" : f.getName());
            if (f == null || !f.isFile() || !m.matches()) {
                send(ex, 404, json("failure", "no firmware file"));
            } else {
                version = m.group(1);
                send(ex, 200, json("success", null));
            }
        } else {
            send(ex, 404, json("failure", "unknown call"));
        }
    }

    private void df(HttpExchange ex) throws IOException {
        long size;
        long avail;
        long used;
        if (capacityBytes > 0) {
            size = capacityBytes;
            used = Card.used(card);
            avail = Math.max(0, Math.min(size - used, card.getUsableSpace()));
        } else {
            size = card.getTotalSpace();
            used = size - card.getFreeSpace();
            avail = card.getUsableSpace();
        }
        long pct = used + avail == 0 ? 0 : (used * 100 + used + avail - 1) / (used + avail);
        String fs;
        try {
            fs = Files.getFileStore(card.toPath()).name();
        } catch (IOException e) {
            fs = "unknown";
        }
        send(ex, 200, "{\"Filesystem\":" + q(fs) + ",\"Size\":" + q(Card.dfSize(size)) + ",\"Used\":" + q(Card.dfSize(used))
                + ",\"Available\":" + q(Card.dfSize(avail)) + ",\"Use%\":" + q(pct + "%")
                + ",\"Mounted\":" + q(Card.MOUNT + Card.NAME) + ",\"usb_sta\":" + q(usbConnected ? "on" : "off") + "}");
    }

    private long available() {
        if (capacityBytes > 0) {
            return Math.max(0, Math.min(capacityBytes - Card.used(card), card.getUsableSpace()));
        }
        return card.getUsableSpace();
    }

    private void delete(HttpExchange ex, String key, Map<String, String> p) throws IOException {
        String given = p.get(key);
        File f = Card.resolve(card, given);
        String shown = f == null ? String.valueOf(given) : "/" + Card.normal(given);
        String err = null;
        if (f == null) {
            err = "Invalid path";
        } else if (Card.components(given).isEmpty()) {
            err = "Refusing to remove the card";
        } else if (!f.exists()) {
            err = "No such file or directory";
        } else if (key.equals("file") && f.isDirectory()) {
            err = "Is a directory";
        } else if (!removeAll(f)) {
            err = "Cannot remove";
        }
        send(ex, 200, "[{" + q(key) + ":" + q(shown) + "}," + (err == null ? json("success", null) : json("failure", err)) + "]");
    }

    private static boolean removeAll(File f) {
        if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            File[] kids = f.listFiles();
            if (kids != null) {
                for (File k : kids) {
                    removeAll(k);
                }
            }
        }
        return f.delete();
    }

    private void setSta(HttpExchange ex, Map<String, String> p) throws IOException {
        String ssid = p.get("ssid");
        String key = p.containsKey("key") ? p.get("key") : "";
        Network found = null;
        for (Network n : networks) {
            if (n.ssid.equals(ssid)) {
                found = n;
            }
        }
        boolean ok = found != null && (found.open() ? key.isEmpty() || key.equals("none") : key.equals(found.key));
        if (ssid != null) {
            staSsid = ssid;
            staKey = key;
        }
        staConnected = ok;
        lastSetOk = ok;
        if (ok) {
            send(ex, 200, json("success", null));
        } else {
            send(ex, 500, json("failure", found == null ? "network not found" : "wrong key"));
        }
    }

    private void setAp(HttpExchange ex, Map<String, String> p) throws IOException {
        String ssid = p.get("ssid");
        String key = p.containsKey("key") ? p.get("key") : p.get("password");
        if (key == null || key.equals("none")) {
            key = "";
        }
        int len = ssid == null ? 0 : ssid.getBytes(StandardCharsets.UTF_8).length;
        String err = len < 1 || len > 32 ? "bad ssid" : !key.isEmpty() && (key.length() < 8 || key.length() > 63) ? "bad key" : null;
        lastSetOk = err == null;
        if (err == null) {
            apSsid = ssid;
            apKey = key;
            send(ex, 200, json("success", null));
        } else {
            send(ex, 400, json("failure", err));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Port 8081

    private void uploadApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/cgi-bin/luci/api/".length());
        if (name.equals("set_upload_dir")) {
            Map<String, String> p = params(ex);
            File d = p == null || !cardPresent ? null : Card.resolve(card, p.get("dir"));
            if (d == null || !(d.isDirectory() || d.mkdirs())) {
                send(ex, cardPresent ? 500 : 503, json("failure", null));
                return;
            }
            uploadDir = Card.normal(p.get("dir"));
            send(ex, 200, json("success", null));
        } else if (name.equals("upload")) {
            upload(ex);
        } else {
            send(ex, 404, json("failure", "unknown call"));
        }
    }

    /** Thrown when an upload would not fit on the card. */
    private static class NoSpace extends IOException {
        private static final long serialVersionUID = 1L;

        NoSpace() {
            super("not enough space");
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, json("failure", "POST only"));
            return;
        }
        File dir = cardPresent && !usbConnected ? Card.resolve(card, uploadDir) : null;
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            send(ex, 503, json("failure", "card not available"));
            return;
        }
        String boundary = Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        if (boundary == null) {
            send(ex, 400, json("failure", "multipart/form-data expected"));
            return;
        }
        final long avail = available();
        String cl = ex.getRequestHeaders().getFirst("Content-Length");
        if (cl != null && Long.parseLong(cl.trim()) > avail + 65536) {
            send(ex, 507, json("failure", "not enough space"));
            return;
        }
        List<File> temps = new ArrayList<File>();
        List<File> targets = new ArrayList<File>();
        uploading.incrementAndGet();
        try {
            Multipart mp = new Multipart(ex.getRequestBody(), boundary);
            final long[] written = {0};
            while (mp.next()) {
                Map<String, String> d = Multipart.disposition(mp.headers().get("content-disposition"));
                String fn = d.get("filename");
                if (fn == null) {
                    continue;
                }
                if (fn.isEmpty() && d.get("name") != null) {
                    fn = d.get("name");
                }
                fn = fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1);
                if (fn.isEmpty() || fn.equals(".") || fn.equals("..")) {
                    continue;
                }
                File tmp = File.createTempFile(".wifibox-upload-", ".part", dir);
                temps.add(tmp);
                targets.add(new File(dir, fn));
                OutputStream part = new FilterOutputStream(new FileOutputStream(tmp)) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        written[0] += len;
                        if (written[0] > avail) {
                            throw new NoSpace();
                        }
                        out.write(b, off, len);
                    }
                };
                try {
                    mp.copyPart(part);
                } finally {
                    part.close();
                }
            }
            if (temps.isEmpty()) {
                send(ex, 400, json("failure", "no file in the upload"));
                return;
            }
            // The whole body has arrived: only now do the files appear.
            StringBuilder files = new StringBuilder();
            for (int i = 0; i < temps.size(); i++) {
                File t = targets.get(i);
                Files.move(temps.get(i).toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
                files.append(i == 0 ? "" : ",").append("{\"name\":").append(q(t.getName()))
                        .append(",\"size\":").append(t.length()).append('}');
            }
            temps.clear();
            send(ex, 200, "{\"ret\":\"success\",\"files\":[" + files + "]}");
        } catch (NoSpace e) {
            for (File t : temps) {
                t.delete();
            }
            send(ex, 507, json("failure", "not enough space"));
        } finally {
            for (File t : temps) {
                t.delete();
            }
            uploading.decrementAndGet();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Port 80: the firmware-check server

    private void firmware(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File newest = null;
        String newestVersion = "";
        File[] all = firmwareDir.listFiles();
        for (File f : all == null ? new File[0] : all) {
            Matcher m = BIN.matcher(f.getName());
            if (f.isFile() && m.matches() && (newest == null || compareVersions(m.group(1), newestVersion) > 0)) {
                newest = f;
                newestVersion = m.group(1);
            }
        }
        if (path.equals("/device/wifi_storage/update")) {
            String url = "";
            if (newest != null) {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null || host.isEmpty()) {
                    InetSocketAddress a = ex.getLocalAddress();
                    host = a.getAddress().getHostAddress() + ":" + a.getPort();
                }
                url = "http://" + host + "/firmware/" + Card.percentEncode(newest.getName());
            }
            send(ex, 200, "{\"version\":" + q(newestVersion) + ",\"firmware_url\":" + q(url) + "}");
            return;
        }
        String name = path.startsWith("/firmware/") ? path.substring("/firmware/".length()) : "";
        File f = new File(firmwareDir, name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found\n");
            return;
        }
        Card.sendFile(ex, f);
    }

    /** Compares versions part by part, numbers as numbers: V1.10 is newer than V1.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        String[] y = b.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c;
            if (x[i].matches("\\d+") && y[i].matches("\\d+")) {
                c = new java.math.BigInteger(x[i]).compareTo(new java.math.BigInteger(y[i]));
            } else {
                c = x[i].compareToIgnoreCase(y[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        return x.length - y.length;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP helpers

    /** Query and form-body parameters, form-decoded as UTF-8; null when malformed. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String body = "";
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                b.write(buf, 0, n);
                if (b.size() > 1 << 20) {
                    return null;
                }
            }
            body = new String(b.toByteArray(), StandardCharsets.UTF_8);
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String s : ((query == null ? "" : query) + "&" + body.trim()).split("&")) {
            if (s.isEmpty()) {
                continue;
            }
            int eq = s.indexOf('=');
            try {
                p.put(URLDecoder.decode(eq < 0 ? s : s.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(s.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException e) {
                return null;
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    private static String json(String ret, String msg) {
        return "{\"ret\":" + q(ret) + (msg == null ? "" : ",\"msg\":" + q(msg)) + "}";
    }

    /** A JSON string literal. */
    static String q(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(b.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
