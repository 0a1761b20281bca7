// Stand-in for the lookup service behind https://downloader.example, which can't be had here, and for
// the sites that links point to. It serves HTTPS on 127.0.0.1:443 with the JVM's default SSL context:
// the pom points javax.net.ssl.keyStore and trustStore at the certificate the build makes, and
// stubs/hosts maps downloader.example and media.example to 127.0.0.1.
package example.downloader;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public final class LookupServer {
    private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+");

    /**
     * /mobile/android_app_abc.php?url=L answers with the first media link in L's page; every other
     * path answers with the file of that name in site, or 404.
     */
    public static HttpsServer start(Path site) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        // The lookup fetches pages from this same server, so requests must not wait on each other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            Path file = site.resolve(uri.getPath().substring(1));
            byte[] body = new byte[0];
            int status = 200;
            if (uri.getPath().equals("/mobile/android_app_abc.php")) {
                String page = URLDecoder.decode(uri.getRawQuery().replaceFirst("^url=", ""), "UTF-8");
                body = mediaLink(page).getBytes(StandardCharsets.UTF_8);
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The first absolute http(s) link in the page whose path ends in .mp4 or .mp3, or "" when none. */
    static String mediaLink(String page) {
        try (InputStream in = new URL(page).openStream()) {
            Matcher link = LINK.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (link.find()) {
                if (new URL(link.group()).getPath().matches(".*\\.mp[34]")) {
                    return link.group();
                }
            }
        } catch (IOException e) {
            // A page that can't be fetched has no media link.
        }
        return "";
    }
}
