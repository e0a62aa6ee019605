// Working replacement of the video API server behind http://video.example/api/, which can't be had here:
// a JDK HTTP server that answers SearchVideos and SearchVideoDetail from catalogue.tsv beside it and serves
// the thumbnails it names (thumbs/). The app's URLs stay as they are: it answers as the HTTP proxy that
// http.proxyHost/http.proxyPort point the app at, for http://video.example/ only.
package videoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class VideoApiServer implements HttpHandler
{
    private static final String HOST = "video.example";
    // VideoHref, Title, Duration, ImgUrl, Quality=VideoUrl,...
    private final List<String[]> videos = new ArrayList<String[]>();

    VideoApiServer() throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("catalogue.tsv"), "UTF-8"));
        for (String line; (line = in.readLine()) != null; )
            if (!line.startsWith("#") && !line.isEmpty())
                videos.add(line.split("\t"));
        in.close();
    }

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new VideoApiServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        int port = start(Integer.parseInt(args[0])).getAddress().getPort();
        System.out.println("Video API stand-in: HTTP proxy on 127.0.0.1:" + port + " for http://" + HOST + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath(), key = param(uri, "key"), url = param(uri, "url");
        if (uri.getHost() != null && !uri.getHost().equals(HOST)) {
            send(exchange, 502, "text/plain", ("only http://" + HOST + "/ is served").getBytes("UTF-8"));
            return;
        }
        StringBuilder items = new StringBuilder();
        boolean search = path.equals("/api/SearchVideos"), found = search;
        for (String[] video : videos) {
            if (search && key != null && matches(video[1], key)) {
                item(items, "Title", video[1], "Duration", video[2], "ImgUrl", video[3], "VideoHref", video[0]);
            } else if (path.equals("/api/SearchVideoDetail") && video[0].equals(url)) {
                found = true;
                for (String quality : video[4].split(",")) {
                    String[] pair = quality.split("=", 2);
                    item(items, "VideoUrl", pair[1], "Quality", pair[0]);
                }
            } else if (video[3].equals("http://" + HOST + path)) {
                send(exchange, 200, "image/png", getClass().getResourceAsStream(path.substring(1)).readAllBytes());
                return;
            }
        }
        if (found)
            send(exchange, 200, "application/json", ("{\"Items\":[" + items + "]}").getBytes("UTF-8"));
        else
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
    }

    // The query's first value of name, decoded; null without one.
    private static String param(URI uri, String name) throws IOException
    {
        for (String pair : String.valueOf(uri.getRawQuery()).split("&"))
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        return null;
    }

    // Every word of the key, case-insensitive.
    private static boolean matches(String title, String key)
    {
        for (String word : key.toLowerCase().trim().split("\\s+"))
            if (!title.toLowerCase().contains(word))
                return false;
        return true;
    }

    private static void item(StringBuilder items, String... fields)
    {
        items.append(items.length() == 0 ? "{" : ",{");
        for (int i = 0; i < fields.length; i += 2)
            items.append(i == 0 ? "\"" : ",\"").append(fields[i]).append("\":\"")
                    .append(fields[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        items.append('}');
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
