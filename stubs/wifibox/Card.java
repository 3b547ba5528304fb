package wifibox;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The card side of the stand-in box: path rules (device-protocol.md §0.3), the port-81 pages
 * (§1 root page, §2 directory listing, §3 files with ranges), the {@code ls -lR} text of get_list
 * (§7) and the df figures of get_df (§6). Everything is read from the card folder when asked.
 */
final class Card {
    /** The card's web directory name; the app hard-codes it. */
    static final String NAME = "TF_Card";
    /** Mount prefix of the ls -lR folder headers: the app cuts exactly these 12 characters. */
    static final String MOUNT = "/media/card/";

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};
    private static final Map<String, String> MIME = new HashMap<String, String>();

    static {
        String[] pairs = {
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
            "bmp", "image/bmp", "webp", "image/webp",
            "mp4", "video/mp4", "m4v", "video/mp4", "mkv", "video/x-matroska", "avi", "video/x-msvideo",
            "mov", "video/quicktime", "3gp", "video/3gpp", "flv", "video/x-flv", "f4v", "video/x-f4v",
            "wmv", "video/x-ms-wmv", "asf", "video/x-ms-asf", "mpg", "video/mpeg", "mpeg", "video/mpeg",
            "ts", "video/mp2t", "webm", "video/webm", "vob", "video/mpeg", "rm", "video/x-pn-realvideo",
            "rmvb", "application/vnd.rn-realmedia-vbr", "m3u8", "application/vnd.apple.mpegurl",
            "mp3", "audio/mpeg", "flac", "audio/flac", "wav", "audio/x-wav", "aac", "audio/aac",
            "m4a", "audio/mp4", "ogg", "audio/ogg", "wma", "audio/x-ms-wma", "amr", "audio/amr",
            "mid", "audio/midi", "midi", "audio/midi", "aiff", "audio/x-aiff", "caf", "audio/x-caf",
            "txt", "text/plain", "csv", "text/csv", "htm", "text/html", "html", "text/html",
            "xml", "text/xml", "pdf", "application/pdf", "doc", "application/msword",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xls", "application/vnd.ms-excel",
            "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "ppt", "application/vnd.ms-powerpoint", "pps", "application/vnd.ms-powerpoint",
            "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "zip", "application/zip", "apk", "application/vnd.android.package-archive",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            MIME.put(pairs[i], pairs[i + 1]);
        }
    }

    private Card() {
    }

    // ---------------------------------------------------------------------------------------------
    // Paths (§0.3)

    /**
     * The card-relative components of a decoded device path such as {@code TF_Card/DCIM},
     * {@code '/TF_Card/DCIM/a b.jpg'}, {@code "x.bin"} or {@code /TF_Card//DCIM/}: one pair of
     * surrounding quotes and leading slashes are dropped, repeated slashes collapse, the first
     * component must be TF_Card. Returns null for anything else, and for {@code ..}.
     */
    static List<String> components(String path) {
        if (path == null) {
            return null;
        }
        String p = path.trim();
        if (p.length() >= 2 && (p.startsWith("'") && p.endsWith("'") || p.startsWith("\"") && p.endsWith("\""))) {
            p = p.substring(1, p.length() - 1);
        }
        List<String> parts = new ArrayList<String>();
        for (String s : p.split("/")) {
            if (s.isEmpty() || s.equals(".")) {
                continue;
            }
            if (s.equals("..") || s.indexOf('\0') >= 0 || s.indexOf('\\') >= 0) {
                return null;
            }
            parts.add(s);
        }
        if (parts.isEmpty() || !parts.get(0).equals(NAME)) {
            return null;
        }
        return parts.subList(1, parts.size());
    }

    /** The file a decoded device path names inside the card folder, or null if it is not inside. */
    static File resolve(File card, String path) {
        List<String> parts = components(path);
        if (parts == null) {
            return null;
        }
        File f = card;
        for (String s : parts) {
            f = new File(f, s);
        }
        try {
            String root = card.getCanonicalPath();
            String c = f.getCanonicalPath();
            if (!c.equals(root) && !c.startsWith(root + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    /** The normal device spelling of a path: {@code TF_Card/a/b}. */
    static String normal(String path) {
        StringBuilder sb = new StringBuilder(NAME);
        for (String s : components(path)) {
            sb.append('/').append(s);
        }
        return sb.toString();
    }

    /** Plain percent-decoding of a URL path ({@code +} stays literal); null if malformed. */
    static String percentDecode(String raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%') {
                if (i + 2 >= raw.length()) {
                    return null;
                }
                int h = Character.digit(raw.charAt(i + 1), 16);
                int l = Character.digit(raw.charAt(i + 2), 16);
                if (h < 0 || l < 0) {
                    return null;
                }
                out.write(h * 16 + l);
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Percent-encodes a file name for an href (UTF-8; only unreserved characters stay). */
    static String percentEncode(String name) {
        StringBuilder sb = new StringBuilder();
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
                    || c == '-' || c == '.' || c == '_' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return sb.toString();
    }

    /** The entries a listing shows: no dot files, no symbolic links; sorted by name. */
    static File[] visible(File dir) {
        File[] all = dir.listFiles();
        if (all == null) {
            return new File[0];
        }
        List<File> out = new ArrayList<File>();
        for (File f : all) {
            if (!f.getName().startsWith(".") && !java.nio.file.Files.isSymbolicLink(f.toPath())) {
                out.add(f);
            }
        }
        File[] arr = out.toArray(new File[0]);
        Arrays.sort(arr);
        return arr;
    }

    // ---------------------------------------------------------------------------------------------
    // Port 81 pages (§1, §2)

    static String mime(String name) {
        int dot = name.lastIndexOf('.');
        String t = dot < 0 ? null : MIME.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (t == null) {
            t = URLConnection.guessContentTypeFromName(name);
        }
        return t == null ? "application/octet-stream" : t;
    }

    /** lighttpd size column: 1024-based, K/M/G, one decimal below 10. */
    static String listingSize(long bytes) {
        double v = scaled(bytes);
        String unit = unit(bytes);
        if (v < 10) {
            return String.format(Locale.ROOT, "%.1f%s", Math.ceil(v * 10) / 10, unit);
        }
        return String.format(Locale.ROOT, "%d%s", (long) Math.ceil(v), unit);
    }

    /** The size in K, M or G (1024-based), whichever keeps it under 1024 (G at most). */
    private static double scaled(long bytes) {
        double v = Math.max(0, bytes) / 1024.0;
        for (int i = 0; i < 2 && v >= 1024; i++) {
            v /= 1024;
        }
        return v;
    }

    private static String unit(long bytes) {
        long k = Math.max(0, bytes) / 1024;
        return k < 1024 ? "K" : k < 1024 * 1024 ? "M" : "G";
    }

    static String xml(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default:
                    // XML 1.0 forbids most control characters, and the pull parser would fail.
                    sb.append(c < 0x20 && c != '\t' ? '?' : c);
            }
        }
        return sb.toString();
    }

    private static String row(String href, String text, String when, String size, String type, boolean dir) {
        return "<tr><td class=\"n\"><a href=\"" + xml(href) + "\">" + xml(text) + "</a>" + (dir ? "/" : "")
                + "</td><td class=\"m\">" + when + "</td><td class=\"s\">" + size
                + "</td><td class=\"t\">" + xml(type) + "</td></tr>\n";
    }

    private static String page(String title, StringBuilder rows) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">\n"
                + "<head><title>Index of " + xml(title) + "</title></head>\n"
                + "<body><h2>Index of " + xml(title) + "</h2><div class=\"list\">\n"
                + "<table summary=\"Directory Listing\" cellpadding=\"0\" cellspacing=\"0\">\n"
                + "<thead><tr><th class=\"n\">Name</th><th class=\"m\">Last Modified</th>"
                + "<th class=\"s\">Size</th><th class=\"t\">Type</th></tr></thead>\n"
                + "<tbody>\n" + rows + "</tbody></table></div></body></html>\n";
    }

    private static String when(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US);
        return f.format(new Date(millis));
    }

    /** §1: the web root, with the card row only while a card is in. */
    static String rootPage(File card, boolean present) {
        StringBuilder rows = new StringBuilder();
        rows.append(row("../", "Parent Directory", "&#160;", "-", "Directory", true));
        if (present) {
            rows.append(row(NAME + "/", NAME, when(card.lastModified()), "-", "Directory", true));
        }
        return page("/", rows);
    }

    /** §2: one directory of the card; {@code rel} is its normal path, e.g. TF_Card/DCIM. */
    static String dirPage(File dir, String rel) {
        StringBuilder rows = new StringBuilder();
        rows.append(row("../", "Parent Directory", "&#160;", "-", "Directory", true));
        File[] kids = visible(dir);
        for (File f : kids) {
            if (f.isDirectory()) {
                rows.append(row(percentEncode(f.getName()) + "/", f.getName(), when(f.lastModified()), "-",
                        "Directory", true));
            }
        }
        for (File f : kids) {
            if (!f.isDirectory()) {
                rows.append(row(percentEncode(f.getName()), f.getName(), when(f.lastModified()),
                        listingSize(f.length()), mime(f.getName()), false));
            }
        }
        return page("/" + rel + "/", rows);
    }

    // ---------------------------------------------------------------------------------------------
    // get_list (§7): BusyBox ls -lR

    static void lsR(File dir, String header, StringBuilder out, long now) {
        File[] kids = visible(dir);
        long total = 0;
        for (File f : kids) {
            // The total is derived from file length rounded up to whole KiB, with directories
            // counted as 4. ls sums the blocks actually allocated. A 1500-byte file counts 2 here,
            // while ls counts however many blocks the card's filesystem has allocated to it.
            total += f.isDirectory() ? 4 : (f.length() + 1023) / 1024;
        }
        out.append(header).append(":\n").append("total ").append(total).append('\n');
        for (File f : kids) {
            boolean d = f.isDirectory();
            // The link count is computed, not read: files get 1 and a directory gets 2 plus its
            // visible subdirectories. ls prints the count the filesystem stores, so dot-named
            // subdirectories would count there but not here.
            int links = 1;
            if (d) {
                links = 2;
                for (File g : visible(f)) {
                    links += g.isDirectory() ? 1 : 0;
                }
            }
            // Mode, owner, group and a directory's 4096 size are fixed strings here, whereas ls
            // prints each entry's own values.
            out.append(String.format(Locale.ROOT, "%s %4d %-8s %-8s %9d %s %s\n",
                    d ? "drwxr-xr-x" : "-rw-r--r--", links, "root", "root", d ? 4096 : f.length(),
                    lsDate(f.lastModified(), now), lsName(f.getName())));
        }
        for (File f : kids) {
            if (f.isDirectory()) {
                out.append('\n');
                lsR(f, header + "/" + lsName(f.getName()), out, now);
            }
        }
    }

    private static String lsName(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(c < 0x20 || c == 0x7f ? '?' : c);
        }
        return sb.toString();
    }

    /** {@code Mar  5 12:30} within six months, else {@code Jan 12  2015}. */
    private static String lsDate(long millis, long now) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        c.setTimeInMillis(millis);
        String md = MONTHS[c.get(Calendar.MONTH)] + " " + String.format(Locale.ROOT, "%2d", c.get(Calendar.DAY_OF_MONTH));
        boolean recent = millis <= now + 3600000L && now - millis < 182L * 24 * 3600000L;
        if (recent) {
            return md + String.format(Locale.ROOT, " %02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        return md + String.format(Locale.ROOT, " %5d", c.get(Calendar.YEAR));
    }

    // ---------------------------------------------------------------------------------------------
    // get_df (§6)

    static long used(File dir) {
        long sum = 0;
        File[] all = dir.listFiles();
        if (all != null) {
            for (File f : all) {
                if (java.nio.file.Files.isSymbolicLink(f.toPath())) {
                    continue;
                }
                // df reports the blocks in use on the whole mount. Here only the byte lengths of
                // files under the folder are summed, skipping symbolic links, so cluster slack and
                // filesystem metadata are left out.
                sum += f.isDirectory() ? used(f) : f.length();
            }
        }
        return sum;
    }

    /** df -h style, but never past G (the app converts only G, M and K); rounded down. */
    static String dfSize(long bytes) {
        return String.format(Locale.ROOT, "%.1f%s", Math.floor(scaled(bytes) * 10) / 10, unit(bytes));
    }

    // ---------------------------------------------------------------------------------------------
    // File bodies (§3)

    static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /** Sends a file with Content-Length, Accept-Ranges and single-range support (206/416). */
    static void sendFile(HttpExchange ex, File f) throws IOException {
        long len = f.length();
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", mime(f.getName()));
        h.set("Accept-Ranges", "bytes");
        h.set("Last-Modified", httpDate(f.lastModified()));
        long start = 0;
        long end = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        // A Range with several parts (it contains a comma) is not answered with
        // multipart/byteranges. The whole file goes out with 200 instead, which HTTP allows a
        // server to do.
        if (range != null && range.trim().startsWith("bytes=") && range.indexOf(',') < 0) {
            String spec = range.trim().substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash < 0) {
                    throw new NumberFormatException(spec);
                }
                String a = spec.substring(0, dash).trim();
                String b = spec.substring(dash + 1).trim();
                boolean ok = true;
                if (a.isEmpty()) {
                    long n = Long.parseLong(b);
                    ok = n > 0 && len > 0;
                    start = Math.max(0, len - n);
                } else {
                    start = Long.parseLong(a);
                    if (!b.isEmpty()) {
                        long e = Long.parseLong(b);
                        if (e < start) {
                            throw new NumberFormatException(spec);
                        }
                        end = Math.min(e, len - 1);
                    }
                    ok = start < len;
                }
                if (!ok) {
                    h.set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            } catch (NumberFormatException e) {
                // A range that does not parse is ignored: the whole file follows.
                start = 0;
                end = len - 1;
            }
        }
        long count = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            h.set("Content-Length", Long.toString(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        RandomAccessFile in = new RandomAccessFile(f, "r");
        try {
            in.seek(start);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[65536];
            long left = count;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
            out.close();
        } finally {
            in.close();
        }
    }
}
