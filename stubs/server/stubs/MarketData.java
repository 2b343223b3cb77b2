/*
 * Stand-in market data for the stub servers (not the product's data, not real prices): the scrips listed in
 * stubs/data/market.txt, each with about a year of daily candles and one session of 1-minute candles, generated
 * from its seed price by a random walk seeded with the symbol, so every run sees the same numbers. A future
 * or an option follows its underlying scrip. Scan membership is computed from the daily candles.
 */
package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

public class MarketData {

    public static class Candle {
        public String date;
        public double open, high, low, close;
        public long volume, oi;
    }

    private static final int DAYS = 250, MINUTES = 376; // 09:15 .. 15:30
    private static final Map<String, String[]> info = new LinkedHashMap<>();
    private static final Map<String, List<Candle>> dailyMap = new HashMap<>(), intradayMap = new HashMap<>();
    private static LocalDate session;

    private static synchronized void load() {
        if (session != null)
            return;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data", "stubs/data"), "market.txt"))) {
                if (line.startsWith("session="))
                    session = LocalDate.parse(line.substring(8).trim());
                else if (!line.isBlank() && !line.startsWith("#"))
                    info.put(line.split("\\|")[0], line.split("\\|"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String sym : info.keySet())
            generate(sym);
    }

    public static List<String> symbols() {
        load();
        return new ArrayList<>(info.keySet());
    }

    /** The index scrips (the Indices watchlist). */
    public static List<String> indices() {
        List<String> l = new ArrayList<>();
        for (String s : symbols())
            if (info.get(s)[1].equals("I"))
                l.add(s);
        return l;
    }

    /** I index, S stock, F future, O option; "" for an unknown scrip. */
    public static String type(String sym) {
        load();
        return info.containsKey(sym) ? info.get(sym)[1] : "";
    }

    public static String company(String sym) {
        load();
        return info.containsKey(sym) ? info.get(sym)[2] : null;
    }

    /** Shares in crore (market cap = close x shares), 0 for indices and futures. */
    public static double shares(String sym) {
        load();
        return Double.parseDouble(info.get(sym)[5]);
    }

    public static List<Candle> daily(String sym) {
        load();
        return dailyMap.get(sym);
    }

    public static List<Candle> intraday(String sym) {
        load();
        return intradayMap.get(sym);
    }

    private static double tick(double x) {
        return Math.round(x * 20) / 20.0;
    }

    private static Candle candle(String date, double open, double close, double spread, Random rnd) {
        Candle c = new Candle();
        c.date = date;
        c.open = tick(open);
        c.close = tick(close);
        c.high = tick(Math.max(c.open, c.close) * (1 + Math.abs(rnd.nextGaussian()) * spread));
        c.low = tick(Math.min(c.open, c.close) * (1 - Math.abs(rnd.nextGaussian()) * spread));
        return c;
    }

    private static void generate(String sym) {
        if (dailyMap.containsKey(sym))
            return;
        String[] f = info.get(sym);
        Random rnd = new Random(sym.hashCode());
        double seed = Double.parseDouble(f[3]);
        long avgVol = Long.parseLong(f[4]);
        List<Candle> daily = new ArrayList<>(), intraday = new ArrayList<>();
        String base = sym.contains("-") ? sym.substring(0, sym.indexOf('-')) : "";
        if ((f[1].equals("F") || f[1].equals("O")) && info.containsKey(base)) {
            generate(base);
            DoubleUnaryOperator price = price(sym, seed, Double.parseDouble(info.get(base)[3]));
            long oi = avgVol * 3;
            for (Candle b : dailyMap.get(base)) {
                Candle c = derived(b, price, (long) (avgVol * (0.5 + rnd.nextDouble())));
                oi = Math.max(1, (long) (oi * (1 + rnd.nextGaussian() * 0.02)));
                c.oi = oi;
                daily.add(c);
            }
            for (Candle b : intradayMap.get(base)) {
                Candle c = derived(b, price, (long) (avgVol / MINUTES * (0.3 + 1.4 * rnd.nextDouble())));
                c.oi = oi;
                intraday.add(c);
            }
        } else {
            List<LocalDate> days = new ArrayList<>();
            // Only Saturdays and Sundays are skipped, so exchange holidays count as sessions here.
            for (LocalDate d = session; days.size() < DAYS; d = d.minusDays(1))
                if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
                    days.add(d);
            Collections.reverse(days);
            double p = seed;
            for (int i = 0; i < DAYS - 1; i++) {
                double open = p * (1 + rnd.nextGaussian() * 0.004);
                Candle c = candle(days.get(i).toString(), open, open * (1 + rnd.nextGaussian() * 0.015), 0.005, rnd);
                c.volume = avgVol == 0 ? 0 : (long) (avgVol * (0.5 + rnd.nextDouble()));
                daily.add(c);
                p = c.close;
            }
            double q = p * (1 + rnd.nextGaussian() * 0.004);
            for (int m = 0; m < MINUTES; m++) {
                int min = 9 * 60 + 15 + m;
                Candle c = candle(String.format("%s %02d:%02d", session, min / 60, min % 60), q,
                        q * (1 + rnd.nextGaussian() * 0.0009), 0.0003, rnd);
                c.volume = avgVol == 0 ? 0 : (long) (avgVol / MINUTES * (0.3 + 1.4 * rnd.nextDouble()));
                intraday.add(c);
                q = c.close;
            }
            // the session's daily candle is made of its minutes
            Candle last = new Candle();
            last.date = session.toString();
            last.open = intraday.get(0).open;
            last.close = q;
            last.high = intraday.stream().mapToDouble(c -> c.high).max().getAsDouble();
            last.low = intraday.stream().mapToDouble(c -> c.low).min().getAsDouble();
            last.volume = intraday.stream().mapToLong(c -> c.volume).sum();
            daily.add(last);
        }
        dailyMap.put(sym, daily);
        intradayMap.put(sym, intraday);
    }

    /**
     * A future's price is its underlying's scaled to its own seed. An option's (SYM-yyMMMdd-strike-CE|PE) is its
     * intrinsic value smoothed by a time value: its seed at the strike, shrinking away from it.
     */
    private static DoubleUnaryOperator price(String sym, double seed, double baseSeed) {
        double k = seed / baseSeed;
        if (info.get(sym)[1].equals("F"))
            return u -> u * k;
        String[] p = sym.split("-");
        double strike = Double.parseDouble(p[2]), side = p[3].equals("PE") ? -1 : 1;
        // The price depends only on the underlying, not on the date, so the time value never
        // decays toward expiry as a traded option's does.
        return u -> {
            double x = side * (u - strike);
            return Math.max(0.05, (x + Math.sqrt(x * x + 4 * seed * seed)) / 2);
        };
    }

    /** The underlying's candle priced by price; a put's high comes from the underlying's low. */
    private static Candle derived(Candle b, DoubleUnaryOperator price, long volume) {
        Candle c = new Candle();
        c.date = b.date;
        c.open = tick(price.applyAsDouble(b.open));
        c.close = tick(price.applyAsDouble(b.close));
        double h = tick(price.applyAsDouble(b.high)), l = tick(price.applyAsDouble(b.low));
        c.high = Math.max(h, l);
        c.low = Math.min(h, l);
        c.volume = volume;
        return c;
    }

    // ---- scans ----

    private static double[] ema(double[] x, int p) {
        double[] e = new double[x.length];
        e[0] = x[0];
        for (int i = 1; i < x.length; i++)
            e[i] = x[i] * 2 / (p + 1) + e[i - 1] * (1 - 2.0 / (p + 1));
        return e;
    }

    private static double[] sma(double[] x, int p) {
        double[] s = new double[x.length];
        for (int i = p - 1; i < x.length; i++) {
            for (int j = i - p + 1; j <= i; j++)
                s[i] += x[j] / p;
        }
        return s;
    }

    private static boolean crossUp(double[] a, double[] b, int i) {
        return a[i - 1] <= b[i - 1] && a[i] > b[i];
    }

    private static double rsi(double[] c, int i) {
        double gain = 0, loss = 0;
        for (int j = i - 13; j <= i; j++) {
            gain += Math.max(0, c[j] - c[j - 1]);
            loss += Math.max(0, c[j - 1] - c[j]);
        }
        return loss == 0 ? 100 : 100 - 100 / (1 + gain / loss);
    }

    /** %K(14) smoothed over 3 days. */
    private static double stoch(List<Candle> d, int i) {
        double k = 0;
        for (int j = i - 2; j <= i; j++) {
            double hi = 0, lo = Double.MAX_VALUE;
            for (int m = j - 13; m <= j; m++) {
                hi = Math.max(hi, d.get(m).high);
                lo = Math.min(lo, d.get(m).low);
            }
            k += (hi == lo ? 50 : (d.get(j).close - lo) * 100 / (hi - lo)) / 3;
        }
        return k;
    }

    private static boolean isMember(String sym, int scanId) {
        List<Candle> d = daily(sym);
        int n = d.size(), i = n - 1;
        double[] c = new double[n];
        for (int j = 0; j < n; j++)
            c[j] = d.get(j).close;
        double avgVol = 0, hi = 0, lo = Double.MAX_VALUE;
        for (int j = i - 10; j < i; j++)
            avgVol += d.get(j).volume / 10.0;
        for (Candle x : d) {
            hi = Math.max(hi, x.high);
            lo = Math.min(lo, x.low);
        }
        switch (scanId) {
        case 138: return c[i] > c[i - 1];
        case 139: return c[i] < c[i - 1];
        case 50: return d.get(i).high >= hi;
        case 55: return d.get(i).low <= lo;
        case 65: return d.get(i).volume > avgVol;
        case 60: return d.get(i).volume < avgVol;
        case 77: return rsi(c, i) < 30 && rsi(c, i) > rsi(c, i - 1);
        case 76: return rsi(c, i) > 70 && rsi(c, i) < rsi(c, i - 1);
        case 90: return crossUp(ema(c, 5), ema(c, 20), i);
        case 91: return crossUp(ema(c, 20), ema(c, 5), i);
        case 92: return crossUp(sma(c, 5), sma(c, 20), i);
        case 93: return crossUp(sma(c, 20), sma(c, 5), i);
        case 72:
        case 73: {
            double[] e12 = ema(c, 12), e26 = ema(c, 26), macd = new double[n];
            for (int j = 0; j < n; j++)
                macd[j] = e12[j] - e26[j];
            double[] signal = ema(macd, 9);
            return scanId == 72 ? crossUp(macd, signal, i) : crossUp(signal, macd, i);
        }
        case 112:
        case 113: {
            double mean = sma(c, 20)[i], var = 0;
            for (int j = i - 19; j <= i; j++)
                var += (c[j] - mean) * (c[j] - mean) / 20;
            return scanId == 112 ? c[i] > mean + 2 * Math.sqrt(var) : c[i] < mean - 2 * Math.sqrt(var);
        }
        case 80: return stoch(d, i) > 80 && stoch(d, i) < stoch(d, i - 1);
        case 81: return stoch(d, i) < 20 && stoch(d, i) > stoch(d, i - 1);
        default: return false;
        }
    }

    /** The scrips (stocks and futures, not indices) that the scan finds on the session day. */
    public static List<String> scanMembers(int scanId) {
        List<String> l = new ArrayList<>();
        for (String s : symbols())
            if (!info.get(s)[1].equals("I") && isMember(s, scanId))
                l.add(s);
        return l;
    }
}
