// Stand-in for the online wallpaper library, which can't be reached here: a small HTTP server on
// 127.0.0.1 (a free port) that makes its pages from the pictures in a folder. /index1.html links one
// /indexT_NAME.html page per picture; such a page holds the <img src="..." width="..."> line that
// More looks for; /pics/NAME is the picture, whole or, for "Range: bytes=a-b", just those bytes (206).
// A page of a picture the folder lacks, or any other path, answers 404. A test starts and stops it.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class LibraryServer {
    private final File folder;
    private HttpServer server;

    public LibraryServer(File folder) {
        this.folder = folder;
    }

    /** Starts on a free port of 127.0.0.1 and returns the base url, e.g. http://127.0.0.1:PORT */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return base();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private File picture(String name) {
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile() && f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/") || path.equals("/index1.html")) {
                StringBuilder page = new StringBuilder("<html><body>\n");
                String[] names = folder.list();
                Arrays.sort(names);
                for (String name : names) {
                    page.append("<a href=\"/indexT_").append(name).append(".html\">").append(name)
                            .append("</a><br>\n");
                }
                send(exchange, 200, page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/indexT_") && path.endsWith(".html")
                    && picture(path.substring(8, path.length() - 5)) != null) {
                File pic = picture(path.substring(8, path.length() - 5));
                String page = "<html><body>\n<img src=\"" + base() + "/pics/" + pic.getName()
                        + "\" width=\"" + ImageIO.read(pic).getWidth() + "\">\n</body></html>\n";
                send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pics/") && picture(path.substring(6)) != null) {
                sendPicture(exchange, Files.readAllBytes(picture(path.substring(6)).toPath()));
            } else {
                send(exchange, 404, "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away before the answer was written
        } finally {
            exchange.close();
        }
    }

    private static void sendPicture(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, bytes);
            return;
        }
        String[] ends = range.substring(6).split("-", 2);
        int from = Integer.parseInt(ends[0].trim());
        int to = ends[1].trim().isEmpty() ? bytes.length - 1
                : Math.min(Integer.parseInt(ends[1].trim()), bytes.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        send(exchange, 206, Arrays.copyOfRange(bytes, from, to + 1));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
