/*
 * Stand-in for the outside news feeds and the video list the app reads, not those services. It builds
 * RSS 2.0 for the feed URLs the news screen names (www.moneycontrol.com/rss/<topic>.xml and
 * economictimes.indiatimes.com/<...>/<id>.cms) from the small made-up data set stubs/data/news.txt,
 * picking each feed's stories by the sections that file gives the feed's name, and the tutorial video
 * list (stockapp.example/investar_video.xml) from stubs/data/videos.txt. A feed name the data set
 * does not list gets 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NewsServer {

    private static final Path DATA = Paths.get("stubs", "data");
    private static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");

    public static void register() {
        StubServer.route("www.moneycontrol.com", "/rss/", NewsServer::feed);
        StubServer.route("economictimes.indiatimes.com", "/", NewsServer::feed);
        StubServer.route("stockapp.example", "/investar_video.xml", NewsServer::videos);
    }

    /** The RSS feed named by the last path segment (without extension). */
    public static void feed(HttpExchange ex) throws IOException {
        String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
                : ex.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[a-z]+$", "");

        List<String> sections = null;
        List<String[]> stories = new ArrayList<>();
        for (String line : lines("news.txt")) {
            if (line.startsWith("@")) {
                String[] f = line.substring(1).split("\\|");
                if (f[0].equals(name))
                    sections = Arrays.asList(f[1].split(","));
            } else {
                stories.add(line.split("\\|", 4));
            }
        }
        if (sections == null) {
            StubServer.reply(ex, 404, "");
            return;
        }
        List<String[]> picked = new ArrayList<>();
        for (String[] s : stories)
            if (sections.contains("*") || sections.contains(s[0]))
                picked.add(s);
        picked.sort((a, b) -> b[1].compareTo(a[1]));

        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        in.setTimeZone(IST);
        out.setTimeZone(IST);
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n<title>")
                .append(esc(host + " " + name)).append("</title><link>http://").append(host).append(path)
                .append("</link><description>").append(esc(String.join(", ", sections))).append("</description>\n");
        for (String[] s : picked.subList(0, Math.min(6, picked.size()))) {
            String pubDate;
            try {
                pubDate = out.format(in.parse(s[1]));
            } catch (java.text.ParseException e) {
                throw new IllegalStateException("bad date in news.txt: " + s[1]);
            }
            String slug = s[2].toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
            // Item links here are built from the story title on the feed's own host, unlike a real
            // RSS feed, whose item links open the article. No route serves /news/ on the
            // moneycontrol host, so those links get 404 from the dispatcher. On the other host,
            // the catch-all feed route treats the slug as a feed name, and it also answers 404
            // unless the data set lists that name.
            String link = "http://" + host + "/news/" + s[0] + "/" + slug + (host.startsWith("www.") ? ".html" : ".cms");
            rss.append("<item><title>").append(esc(s[2])).append("</title><link>").append(esc(link))
                    .append("</link><description>").append(esc(s[3])).append("</description><pubDate>")
                    .append(pubDate).append("</pubDate></item>\n");
        }
        rss.append("</channel></rss>\n");
        ex.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
        StubServer.reply(ex, 200, rss.toString());
    }

    /** The video list: one item with name, time and url per line of videos.txt. */
    public static void videos(HttpExchange ex) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<videos>\n");
        for (String line : lines("videos.txt")) {
            String[] f = line.split("\\|", 3);
            xml.append("<item><name>").append(esc(f[0])).append("</name><time>").append(esc(f[1]))
                    .append("</time><url>").append(esc(f[2])).append("</url></item>\n");
        }
        xml.append("</videos>\n");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        StubServer.reply(ex, 200, xml.toString());
    }

    private static List<String> lines(String file) throws IOException {
        List<String> l = new ArrayList<>();
        for (String s : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8))
            if (!s.isBlank() && !s.startsWith("#"))
                l.add(s);
        return l;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
