/*
 * Stand-in for the news API, whose server is gone: a small HTTP server on 127.0.0.1 that the app
 * reaches through the JVM's HTTP proxy setting (http.proxyHost / http.proxyPort), so requests
 * arrive in absolute form for the API's own host. It serves the articles of the JSON file it is
 * given and the comments posted to it:
 *   GET  /articles/latest/        the articles, newest first
 *   GET  /articles/read/{id}      one article, 404 when unknown
 *   GET  /comments/webview/{id}   an HTML page listing the article's comments
 *   POST /comments/post/          postid, name and comment as a form; stored
 *   GET  any .png or .jpg         the placeholder image stubs/data/placeholder.png
 */
package newsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NewsApiServer {

    private static final String COMMENTS = "comment_list";

    private final TreeMap<Integer, JSONObject> articles = new TreeMap<>();
    private final byte[] placeholder;
    private HttpServer server;

    /** Articles from the JSON array file; images from the placeholder PNG beside it. */
    public NewsApiServer(File articlesFile) throws IOException, JSONException {
        placeholder = Files.readAllBytes(new File(articlesFile.getParentFile(), "placeholder.png").toPath());
        addArticles(new String(Files.readAllBytes(articlesFile.toPath()), StandardCharsets.UTF_8));
    }

    /** Adds the articles of a JSON array, as newly published. */
    public synchronized void addArticles(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject article = array.getJSONObject(i);
            if (!article.has(COMMENTS)) {
                article.put(COMMENTS, new JSONArray());
            }
            articles.put(Integer.valueOf(article.getString("news_id")), article);
        }
    }

    /** Starts on 127.0.0.1 at the given port, 0 for any free one; returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith(".png") || path.endsWith(".jpg")) {
                send(exchange, 200, "image/png", placeholder);
            } else if (path.startsWith("/articles/latest")) {
                send(exchange, 200, "application/json", latest().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/articles/read/")) {
                JSONObject article = find(path.substring("/articles/read/".length()));
                if (article == null) {
                    send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", forApp(article).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/comments/webview/")) {
                JSONObject article = find(path.substring("/comments/webview/".length()));
                int status = article == null ? 404 : 200;
                send(exchange, status, "text/html; charset=utf-8", commentsPage(article).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/comments/post") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                boolean stored = addComment(form.get("postid"), form.get("name"), form.get("comment"));
                send(exchange, stored ? 200 : 400, "application/json",
                        ("{\"status\":\"" + (stored ? "ok" : "refused") + "\"}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String latest() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject article : articles.descendingMap().values()) {
            list.put(forApp(article));
        }
        return list.toString();
    }

    private synchronized JSONObject find(String id) {
        try {
            return articles.get(Integer.valueOf(id.replaceAll("/", "")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The article as the app reads it: the stored comments counted in "comments". */
    private synchronized JSONObject forApp(JSONObject article) throws JSONException {
        JSONObject copy = new JSONObject(article.toString());
        copy.remove(COMMENTS);
        copy.put("comments", String.valueOf(article.getJSONArray(COMMENTS).length()));
        return copy;
    }

    private synchronized boolean addComment(String postid, String name, String comment) throws JSONException {
        JSONObject article = postid == null ? null : find(postid);
        if (article == null || comment == null || comment.trim().isEmpty()
                || !"1".equals(article.optString("commentable"))) {
            return false;
        }
        article.getJSONArray(COMMENTS).put(new JSONObject().put("name", name).put("comment", comment));
        return true;
    }

    private synchronized String commentsPage(JSONObject article) throws JSONException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\">");
        if (article == null) {
            html.append("<p>No such article</p>");
        } else {
            JSONArray comments = article.getJSONArray(COMMENTS);
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                html.append("<div class=\"comment\"><b>").append(escape(comment.optString("name")))
                        .append("</b><p>").append(escape(comment.optString("comment"))).append("</p></div>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
