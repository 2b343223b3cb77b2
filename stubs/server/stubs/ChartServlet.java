/*
 * Stand-in for the app server's chart servlet (stockapp.example/MobileApplicationServlet/ChartServlet), not
 * that server. It answers ChartServlet?scrip=&src=&ld=&mode= from the candles of stubs.MarketData, in the
 * form the chart reads: records "date:volume:open:close:high:low[:oi]:" (prices x100, oi for F&O scrips,
 * whose names hold '-'; intraday dates "yyyy-MM-dd HH,mm,ss") joined by '#', then
 * "#SBD$<minutes until the chart expires>CN<scrip>". mode e = daily candles; i and 1 = the intraday candles
 * as shipped (every account here is on the free plan); ld = only intraday candles after that time.
 * A scrip without candles gets "NA".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ChartServlet {

    public static void register() {
        StubServer.route("stockapp.example", "/MobileApplicationServlet/ChartServlet", ChartServlet::chart);
    }

    public static void chart(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String scrip = p.getOrDefault("scrip", "");
        boolean eod = "e".equals(p.get("mode"));
        String ld = eod ? "" : p.getOrDefault("ld", "");
        List<MarketData.Candle> all = eod ? MarketData.daily(scrip) : MarketData.intraday(scrip);
        if (all == null || all.isEmpty()) {
            StubServer.reply(ex, 200, "NA");
            return;
        }
        boolean fo = scrip.contains("-");
        StringBuilder sb = new StringBuilder();
        for (MarketData.Candle c : all) {
            // "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd HH,mm,00"; ld comes as "yyyy-MM-dd HH:mm:ss"
            String d = eod ? c.date : c.date.replace(':', ',') + ",00";
            if (ld.length() > 0 && d.replace(',', ':').compareTo(ld) <= 0)
                continue;
            sb.append(d).append(':').append(Math.min(c.volume, Integer.MAX_VALUE)).append(':')
                    .append(x100(c.open)).append(':').append(x100(c.close)).append(':')
                    .append(x100(c.high)).append(':').append(x100(c.low)).append(':');
            if (fo)
                sb.append(Math.min(c.oi, Integer.MAX_VALUE)).append(':');
            sb.append('#');
        }
        // SBD (marks drawn on every chart whatever the buy/sell switch says, a letter and a text per
        // date, e.g. a split, bonus or dividend) stays empty: the data set holds no such events.
        sb.append("SBD");
        sb.append('$').append(eod ? 720 : "1".equals(p.get("mode")) ? 1 : 5).append("CN").append(scrip);
        StubServer.reply(ex, 200, sb.toString());
    }

    private static long x100(double price) {
        return Math.round(price * 100);
    }
}
