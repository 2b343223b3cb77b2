/*
 * Stand-in for the app's own server, http://stockapp.example:8080/MobileApplicationServlet/... (not the product's
 * server). It keeps the accounts it registered and their watchlists in memory, and computes
 * searches, quotes, pivot levels and scan hits from the shipped data set (MarketData), in the formats the app's
 * parsers read. As a licence server it always refuses: every account is on the free plan (add-on 0), no trial is
 * granted, no desktop scan subscription is held, and a purchase code (aao) grants nothing.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class AppServer {

    static final String HOST = "stockapp.example", BASE = "/MobileApplicationServlet/";

    /** While set, every servlet answers 503 (a server that is down). */
    public static volatile boolean down;

    static class Account {
        String pwd, email, mobile;
        final Map<String, LinkedHashSet<String>> groups = new LinkedHashMap<>();
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();

    public static void register() {
        route("WidgetRegistrationServlet", AppServer::registration);
        route("AndroidLoginServlet", AppServer::login);
        route("SearchFOServlet", AppServer::searchFO);
        route("DataUpdateServlet", p -> quotes(p, 1));
        route("WidgetServlet", p -> quotes(p, 5));
        route("ScripServlet", AppServer::scrip);
        route("CallBackServlet", AppServer::callBack);
        route("FavSyncServlet", AppServer::favSync);
    }

    private static void route(String servlet, Function<Map<String, String>, String> answer) {
        StubServer.route(HOST, BASE + servlet, (HttpExchange ex) -> {
            if (down)
                StubServer.reply(ex, 503, "");
            else
                StubServer.reply(ex, 200, answer.apply(StubServer.params(ex)));
        });
    }

    private static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String fmt(double d, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", d);
    }

    // ---- accounts ----

    /** GET ?scr= : stock search; POST: registration, "a" when the id or e-mail is taken. */
    private static String registration(Map<String, String> p) {
        if (p.containsKey("scr"))
            return search(p(p, "scr"));
        String uid = p(p, "uid");
        if (uid.isEmpty() || p(p, "pwd").isEmpty())
            return "n";
        synchronized (accounts) {
            for (Map.Entry<String, Account> e : accounts.entrySet())
                if (e.getKey().equalsIgnoreCase(uid) || (!p(p, "email").isEmpty() && p(p, "email").equalsIgnoreCase(e.getValue().email)))
                    return "a";
            Account a = new Account();
            a.pwd = p(p, "pwd");
            a.email = p(p, "email");
            a.mobile = p(p, "mob");
            accounts.put(uid, a);
        }
        // a trial request (uuid) is answered "n": not granted
        return p.containsKey("uuid") ? "s:n" : "s";
    }

    /** "n" for a wrong id/password, else "addons:0:trial:tool addons" = free, no trial, no scans. */
    private static String login(Map<String, String> p) {
        Account a = accounts.get(p(p, "uid"));
        if (a == null || !a.pwd.equals(p(p, "pwd")))
            return "n";
        return "0:0:n:0";
    }

    private static String callBack(Map<String, String> p) {
        String mob = p(p, "mobile");
        return mob.matches("\\d{10}|\\d{12}") ? "sent" : "n";
    }

    /** ScripServlet: group add (GA), rename "old,new" (R), delete (GD), scrip delete (""); P for a problem. */
    private static String scrip(Map<String, String> p) {
        Account a = accounts.get(p(p, "user"));
        String grp = p(p, "grp"), scrip = p(p, "scrip"), action = p(p, "a");
        if (a == null || grp.isEmpty())
            return "P";
        synchronized (a) {
            if (action.equals("a") && scrip.isEmpty()) {
                return a.groups.putIfAbsent(grp, new LinkedHashSet<>()) == null ? "GA" : "P";
            } else if (action.equals("r")) {
                String[] names = grp.split(",");
                if (names.length != 2 || !a.groups.containsKey(names[0]) || a.groups.containsKey(names[1]))
                    return "P";
                Map<String, LinkedHashSet<String>> renamed = new LinkedHashMap<>();
                a.groups.forEach((k, v) -> renamed.put(k.equals(names[0]) ? names[1] : k, v));
                a.groups.clear();
                a.groups.putAll(renamed);
                return "R";
            } else if (action.equals("d") && scrip.isEmpty()) {
                return a.groups.remove(grp) != null ? "GD" : "P";
            } else if (action.equals("d")) {
                if (a.groups.containsKey(grp))
                    a.groups.get(grp).removeIf(s -> s.equalsIgnoreCase(scrip));
                return "";
            }
        }
        return "P";
    }

    /**
     * Watchlist sync: favdata "G1:ABB,SBIN,!G2:RIIL,!" is merged into the user's watchlists, which are
     * sent back in the same form ("#" when there are none); "" for an unknown user.
     */
    private static String favSync(Map<String, String> p) {
        Account a = accounts.get(p(p, "user"));
        if (a == null)
            return "";
        StringBuilder sb = new StringBuilder();
        synchronized (a) {
            for (String entry : p(p, "favdata").split("!")) {
                int i = entry.indexOf(':');
                if (i < 1 || entry.substring(0, i).equalsIgnoreCase("Indices"))
                    continue;
                LinkedHashSet<String> scrips = a.groups.computeIfAbsent(entry.substring(0, i), k -> new LinkedHashSet<>());
                for (String s : entry.substring(i + 1).split(","))
                    if (!s.isEmpty())
                        scrips.add(s);
            }
            a.groups.forEach((g, s) -> sb.append(g).append(':').append(String.join(",", s)).append(",!"));
        }
        return sb.length() == 0 ? "#" : sb.toString();
    }

    // ---- market data ----

    /** "SCRIP,Company:" for each stock or index whose symbol or name starts with the prefix. */
    private static String search(String prefix) {
        StringBuilder sb = new StringBuilder();
        for (String s : MarketData.symbols())
            if (!s.contains("-") && (startsWith(s, prefix) || startsWith(MarketData.company(s), prefix)))
                sb.append(s).append(',').append(MarketData.company(s)).append(':');
        return sb.toString();
    }

    private static boolean startsWith(String s, String prefix) {
        return s.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }

    /** Futures (type fo) or options (type op) starting with the prefix, as a JSON object. */
    private static String searchFO(Map<String, String> p) {
        StringBuilder sb = new StringBuilder("{");
        String type = p(p, "type").equals("fo") ? "F" : p(p, "type").equals("op") ? "O" : "";
        int k = 0;
        for (String s : MarketData.symbols())
            if (MarketData.type(s).equals(type) && startsWith(s, p(p, "scrip")))
                sb.append(k > 0 ? "," : "").append('"').append(k++).append("\":\"").append(s).append('"');
        return sb.append('}').toString();
    }

    private static String find(String sym) {
        for (String s : MarketData.symbols())
            if (s.equalsIgnoreCase(sym))
                return s;
        return null;
    }

    /**
     * Quotes of the scrips in scr, or of the scan scn ("IND" = indices): records '$'-separated, then the trailer
     * "asof!expiry minutes[E]unknown scrips" and, when alerts (al = "scrip:scanId:tfId!...") are sent, "#" and
     * those the scan data holds. "[E]..." alone when no scrip is known. With a=a, uid and grp the scrips are also
     * added to that watchlist of the user. freq: data frequency in minutes (the expiry).
     */
    private static String quotes(Map<String, String> p, int freq) {
        List<String> scrips = new ArrayList<>(), unknown = new ArrayList<>();
        String scn = p(p, "scn");
        List<String> asked = scn.isEmpty() ? List.of(p(p, "scr").split(","))
                : scn.equals("IND") ? MarketData.indices() : MarketData.scanMembers(Integer.parseInt(scn));
        for (String s : asked) {
            if (s.isEmpty())
                continue;
            String sym = find(s);
            if (sym == null)
                unknown.add(s);
            else
                scrips.add(sym);
        }
        if (scrips.isEmpty() && scn.isEmpty())
            return "[E]" + String.join(",", unknown);
        Account a = accounts.get(p(p, "uid"));
        if (p(p, "a").equals("a") && a != null && !p(p, "grp").isEmpty())
            synchronized (a) {
                a.groups.computeIfAbsent(p(p, "grp"), k -> new LinkedHashSet<>()).addAll(scrips);
            }
        StringBuilder sb = new StringBuilder();
        for (String s : scrips)
            sb.append(record(s)).append('$');
        List<MarketData.Candle> day = MarketData.intraday(MarketData.symbols().get(0));
        int minute = java.time.LocalTime.now().getMinute();
        sb.append(day.get(day.size() - 1).date).append(":00!").append(freq - minute % freq)
                .append("[E]").append(String.join(",", unknown));
        if (!p(p, "al").isEmpty()) {
            sb.append('#');
            for (String alert : p(p, "al").split("!")) {
                String[] f = alert.split(":");
                String sym = f.length == 3 && f[1].matches("\\d+") ? find(f[0]) : null;
                if (sym != null && MarketData.scanMembers(Integer.parseInt(f[1])).contains(sym))
                    sb.append(alert).append('!');
            }
        }
        return sb.toString();
    }

    /**
     * scrip!close!chg%!vol%!PP!R1!S1!R2!S2!R3!S3!open!high!low!prev close!volume!avg volume!52wH!52wL!name!mcap!oi
     * (pivot levels from the previous day, average volume of the 10 days before; for F&O, whose pane shows
     * "Open Int:" there, the mcap field holds the open interest).
     */
    private static String record(String sym) {
        List<MarketData.Candle> d = MarketData.daily(sym);
        MarketData.Candle c = d.get(d.size() - 1), prev = d.get(d.size() - 2);
        double avgVol = 0, hi = 0, lo = Double.MAX_VALUE;
        for (int i = d.size() - 11; i < d.size() - 1; i++)
            avgVol += d.get(i).volume / 10.0;
        for (MarketData.Candle x : d) {
            hi = Math.max(hi, x.high);
            lo = Math.min(lo, x.low);
        }
        double pp = (prev.high + prev.low + prev.close) / 3;
        double[] levels = { pp, 2 * pp - prev.low, 2 * pp - prev.high, pp + prev.high - prev.low, pp - prev.high + prev.low,
                prev.high + 2 * (pp - prev.low), prev.low - 2 * (prev.high - pp) };
        StringBuilder sb = new StringBuilder(sym).append('!').append(fmt(c.close, 2)).append('!')
                .append(fmt((c.close - prev.close) * 100 / prev.close, 2)).append('!')
                .append(avgVol == 0 ? "" : fmt((c.volume - avgVol) * 100 / avgVol, 1));
        for (double l : levels)
            sb.append('!').append(fmt(l, 2));
        double shares = MarketData.shares(sym);
        return sb.append('!').append(fmt(c.open, 2)).append('!').append(fmt(c.high, 2)).append('!').append(fmt(c.low, 2))
                .append('!').append(fmt(prev.close, 2)).append('!').append(c.volume).append('!').append(Math.round(avgVol))
                .append('!').append(fmt(hi, 2)).append('!').append(fmt(lo, 2)).append('!').append(MarketData.company(sym))
                .append('!').append(sym.contains("-") ? c.oi : shares == 0 ? "" : Math.round(c.close * shares))
                .append('!').append(c.oi).toString();
    }
}
