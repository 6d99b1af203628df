/*
 Stand-in for the Japan Meteorological Agency's hourly-observation pages (hourly_s1.php), which
 these machines cannot reach. It is not the agency's server: it renders only the table rows that
 SunShineCheck.run() reads, from observations in a CSV file.
   java stubs/JmaStub.java PORT OBSERVATIONS.csv
 The program keeps its URL and reaches this server through the JVM's proxy settings:
   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT ...
 CSV lines: block_no,yyyy-mm-dd,hour,sunshine hours,irradiance MJ/m2 (hours 1..24).
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class JmaStub {
	public static void main(String[] args) throws IOException {
		// key "block_no,yyyy-mm-dd" -> [hour 1..24][sunshine, irradiance]
		Map<String, String[][]> obs = new HashMap<>();
		for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
			String[] f = line.split(",", -1);
			if (f.length < 5)
				continue;
			String[][] day = obs.computeIfAbsent(f[0].trim() + "," + f[1].trim(),
					k -> new String[25][]);
			day[Integer.parseInt(f[2].trim())] = new String[] { f[3].trim(), f[4].trim() };
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/obd/stats/etrn/view/hourly_s1.php", ex -> {
			Map<String, Integer> q = new HashMap<>();
			for (String p : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = p.split("=", 2);
				if (kv.length == 2 && kv[1].matches("\\d+"))
					q.put(kv[0], Integer.parseInt(kv[1]));
			}
			String[][] day = obs.get(q.get("block_no") + ","
					+ String.format("%04d-%02d-%02d", q.get("year"), q.get("month"), q.get("day")));
			StringBuilder page = new StringBuilder();
			if (day == null)
				page.append("no observations\n");
			else {
				page.append("<table class=\"data2_s\">\n<tr><th>時</th><th>気圧</th><th>降水量</th>"
						+ "<th>気温</th><th>露点温度</th><th>蒸気圧</th><th>湿度</th><th>風速</th>"
						+ "<th>風向</th><th>日照時間(h)</th><th>全天日射量(MJ/㎡)</th></tr>\n");
				page.append("<tr><th></th><th>(hPa)</th><th>(mm)</th><th>(℃)</th><th>(℃)</th>"
						+ "<th>(hPa)</th><th>(%)</th><th>(m/s)</th><th></th><th></th><th></th></tr>\n");
				for (int h = 1; h <= 24; h++) {
					page.append("<tr class=\"mtx\"><td>").append(h).append("</td>");
					for (int c = 2; c <= 10; c++)
						page.append("<td class=\"data_0_0\"></td>");
					String[] v = day[h] == null ? new String[] { "", "" } : day[h];
					page.append("<td class=\"data_0_0\">").append(v[0]).append("</td>");
					page.append("<td class=\"data_0_0\">").append(v[1]).append("</td></tr>\n");
				}
				page.append("</table>\n");
			}
			byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(day == null ? 404 : 200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		System.out.println("JmaStub: " + obs.size() + " station-days on 127.0.0.1:"
				+ server.getAddress().getPort());
	}
}
