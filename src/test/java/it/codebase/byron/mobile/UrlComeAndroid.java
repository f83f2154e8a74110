package it.codebase.byron.mobile;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/** Host side: as a device's HttpURLConnection (OkHttp), the JVM's http URLs percent-encode what a path may not carry raw. */
final class UrlComeAndroid {

    private static URL base;

    private UrlComeAndroid() {
    }

    static synchronized void installa() throws MalformedURLException {
        if (base != null) {
            return;
        }
        // new URLs with this one as context inherit the JVM's own handler
        base = new URL("http://localhost/");
        try {
            URL.setURLStreamHandlerFactory(p -> !p.equals("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL(base, u.getProtocol() + "://" + u.getAuthority() + codifica(u.getFile())).openConnection();
                }
            });
        } catch (Error giaImpostata) {
            // another test class of this JVM set it already
        }
    }

    private static String codifica(String s) {
        StringBuilder b = new StringBuilder();
        int query = s.indexOf('?');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String vietati = query >= 0 && i > query ? " \"'<>" : " \"<>^`{}|";
            boolean escape = c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0;
            if (c < 0x21 || c > 0x7e || vietati.indexOf(c) >= 0 || (c == '%' && !escape)) {
                for (byte x : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
                    b.append('%').append(String.format("%02X", x & 0xff));
                }
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
