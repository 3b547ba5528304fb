package wifibox;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Streaming reader of a multipart/form-data body (the upload of device-protocol.md §11). Part
 * bodies are copied straight to an output stream; a body that ends before its closing delimiter
 * throws {@link EOFException}, so a dropped upload is noticed.
 */
final class Multipart {
    private final InputStream in;
    private final byte[] delim;
    private final byte[] buf = new byte[65536];
    private int pos;
    private int lim;
    /** True right after a delimiter has been consumed. */
    private boolean atDelimiter;

    Multipart(InputStream in, String boundary) {
        this.in = in;
        this.delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it; pretend it has.
        buf[0] = '\r';
        buf[1] = '\n';
        lim = 2;
    }

    /** The boundary parameter of a multipart Content-Type, or null. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring(9).trim();
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b.isEmpty() || b.length() > 200 ? null : b;
            }
        }
        return null;
    }

    /**
     * Moves past the next delimiter. Returns true when a part follows, false after the closing
     * delimiter. The first call skips the preamble; later calls skip whatever of the current
     * part's body was not read.
     */
    boolean next() throws IOException {
        if (!atDelimiter) {
            copyPart(null);
        }
        atDelimiter = false;
        int a = read();
        int b = read();
        if (a == '-' && b == '-') {
            return false;
        }
        // Transport padding (spaces, tabs) may stand before the CRLF.
        while (a == ' ' || a == '\t') {
            a = b;
            b = read();
        }
        if (a != '\r' || b != '\n') {
            throw new IOException("malformed multipart delimiter line");
        }
        return true;
    }

    /** The headers of the current part, names lower-cased. */
    Map<String, String> headers() throws IOException {
        Map<String, String> h = new HashMap<String, String>();
        int total = 0;
        while (true) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = read()) != '\n') {
                if (++total > 16384) {
                    throw new IOException("multipart headers too long");
                }
                line.write(c);
            }
            String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
            if (s.endsWith("\r")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.isEmpty()) {
                return h;
            }
            int colon = s.indexOf(':');
            if (colon > 0) {
                h.put(s.substring(0, colon).trim().toLowerCase(Locale.ROOT), s.substring(colon + 1).trim());
            }
        }
    }

    /** Copies the current part's body up to the next delimiter (null: discard). */
    void copyPart(OutputStream out) throws IOException {
        while (true) {
            int i = indexOf();
            if (i >= 0) {
                if (out != null) {
                    out.write(buf, pos, i - pos);
                }
                pos = i + delim.length;
                atDelimiter = true;
                return;
            }
            int safe = lim - (delim.length - 1);
            if (safe > pos) {
                if (out != null) {
                    out.write(buf, pos, safe - pos);
                }
                pos = safe;
            }
            fill();
        }
    }

    /** Parameters of a Content-Disposition value ({@code name}, {@code filename}); quotes undone. */
    static Map<String, String> disposition(String v) {
        Map<String, String> m = new HashMap<String, String>();
        if (v == null) {
            return m;
        }
        int n = v.length();
        int i = v.indexOf(';');
        while (i >= 0 && i < n) {
            i++;
            while (i < n && v.charAt(i) == ' ') {
                i++;
            }
            int eq = i;
            while (eq < n && v.charAt(eq) != '=' && v.charAt(eq) != ';') {
                eq++;
            }
            String key = v.substring(i, eq).trim().toLowerCase(Locale.ROOT);
            if (eq >= n || v.charAt(eq) == ';') {
                i = eq;
                continue;
            }
            i = eq + 1;
            while (i < n && v.charAt(i) == ' ') {
                i++;
            }
            StringBuilder val = new StringBuilder();
            if (i < n && v.charAt(i) == '"') {
                i++;
                while (i < n && v.charAt(i) != '"') {
                    char c = v.charAt(i);
                    if (c == '\\' && i + 1 < n && (v.charAt(i + 1) == '"' || v.charAt(i + 1) == '\\')) {
                        c = v.charAt(++i);
                    }
                    val.append(c);
                    i++;
                }
                i = v.indexOf(';', i);
            } else {
                int semi = v.indexOf(';', i);
                val.append(v.substring(i, semi < 0 ? n : semi).trim());
                i = semi;
            }
            m.put(key, val.toString());
        }
        return m;
    }

    private int read() throws IOException {
        if (pos >= lim) {
            fill();
        }
        return buf[pos++] & 0xff;
    }

    private void fill() throws IOException {
        System.arraycopy(buf, pos, buf, 0, lim - pos);
        lim -= pos;
        pos = 0;
        int n = in.read(buf, lim, buf.length - lim);
        if (n < 0) {
            throw new EOFException("upload body ended before its closing boundary");
        }
        lim += n;
    }

    private int indexOf() {
        outer:
        for (int i = pos; i <= lim - delim.length; i++) {
            for (int j = 0; j < delim.length; j++) {
                if (buf[i + j] != delim[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
