/*
 * Drives SunShineCheck end to end through the Gui helper. Each test writes data files with
 * Gui.data and starts the program with Gui.start, which waits for the first paint's load and any
 * background run() thread. It then clicks controls on the event thread and compares labels, arrays
 * and written files with values recomputed from Gui.irr and Gui.gen. Dialog texts collect in
 * Gui.messages. Network fetches reach JmaStub, or a proxy built in the test, through the
 * http.proxyHost and http.proxyPort system properties.
 */
import static java.lang.Math.PI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

/** The application's jobs, started as main() starts it, in a copy of site/java/sunShineCheck. */
public class AppTest {
	/**
	 * July 31 + August 31 + September 30 + October 31 + November 30 = 153 days, so the same index
	 * also feeds Gui.irr and Gui.gen for the first of December.
	 */
	static final int DEC1 = 153; // aa0 row of 2011-12-01 for data from 2011-07-01

	@After
	public void close() {
		// Deletes every file under data/ and clears messages and answer, so no test sees another's
		// files or dialog texts.
		Gui.close("");
	}

	/**
	 * Uses the application's own formatter so expected strings match label text digit for digit.
	 */
	static String df2(SunShineCheck app, double v) {
		return app.df2.format(v);
	}

	@Test
	public void startShowsTheDefaultStation() throws Exception {
		Gui.start(); // without a data file the first paint still ends
		// Only closes the window; the data files for the second start are written after it.
		Gui.dispose();
		Gui.data("", "2011-12-31", true);
		SunShineCheck app = Gui.start();
		// Gui.start resets param0 to 586, so the station with number 586 sits at index 585 of the
		// 801 entries.
		assertEquals(801, app.cbPos.getItemCount());
		assertEquals(585, app.cbPos.getSelectedIndex());
		assertEquals("586:  広島県広島", app.cbPos.getSelectedItem());
		assertEquals("34°24.0'", app.labLatv.getText());
		assertEquals("132°28.0'", app.labLonv.getText());
		assertEquals("3.6 m", app.labHeiv.getText());
		assertEquals(47, java.util.Arrays.stream(app.ken).sum());
	}

	static boolean is(BufferedImage im, int x, int y, Color c) {
		// Masks off the alpha byte so a pixel from the TYPE_INT_RGB image compares equal to an
		// opaque Color.
		return (im.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff);
	}

	static int count(BufferedImage im, Color c) {
		int n = 0;
		for (int x = 0; x < im.getWidth(); x++)
			for (int y = 0; y < im.getHeight(); y++)
				if (is(im, x, y, c))
					n++;
		return n;
	}

	@Test
	public void mapShowsTheStationsOfEachSetAndTheCursorPosition() throws Exception {
		Gui.data("", "2011-12-31", true);
		Robot robot = new Robot();
		// Keeps the cursor off the panel so the coordinate strip starts empty, as checked below.
		robot.mouseMove(1000, 700); // away from the map
		SunShineCheck app = Gui.start();
		BufferedImage im = new BufferedImage(app.pS.getWidth(), app.pS.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		// convAtoS1 takes longitude then latitude in radians and returns panel x and y; the red
		// ring around the selected station must cover more than 10 pixels of the 13 by 13 box
		// centred on it.
		int[] sel = app.convAtoS1(app.Lon[585] * PI / 180, app.Lat[585] * PI / 180);
		int[][] p = new int[801][];
		for (int i = 0; i < 801; i++)
			p[i] = app.convAtoS1(app.Lon[i] * PI / 180, app.Lat[i] * PI / 180);
		// One pass per btnN mode: k = 0 shows all stations, k = 1 those whose posNo / 1000 is 47,
		// k = 2 those with ken 1; each pass ends with a click that moves to the next mode, and the
		// third click returns to the all-stations label.
		for (int k = 0; k < 3; k++) {
			SwingUtilities.invokeAndWait(() -> app.pS.paint(im.getGraphics()));
			assertTrue(count(im.getSubimage(sel[0] - 6, sel[1] - 6, 13, 13), Color.RED) > 10);
			int shown = 0;
			for (int i = 0; i < 801; i++) {
				boolean on = k == 0 || k == 1 && app.posNo[i] / 1000 == 47 || k == 2
						&& app.ken[i] == 1;
				// A shown station's dot must cover the pixel one up and one left of its converted
				// point.
				boolean blue = is(im, p[i][0] - 1, p[i][1] - 1, Color.BLUE);
				boolean near = false; // another shown dot, or the red ring, may cover this one
				for (int j = 0; j < 801; j++)
					near |= j != i && Math.abs(p[j][0] - p[i][0]) < 3
							&& Math.abs(p[j][1] - p[i][1]) < 3;
				// The 8-pixel margin covers the ring, whose check box already reaches 6 pixels
				// from the selected point.
				near |= Math.abs(sel[0] - p[i][0]) < 8 && Math.abs(sel[1] - p[i][1]) < 8;
				if (on && !near)
					assertTrue("station " + i, blue);
				if (!on && !near)
					assertFalse("station " + i, blue);
				if (on)
					shown++;
			}
			assertEquals(app.k47n[k], shown);
			Gui.click(app, app.btnN);
		}
		assertEquals("全国801地点", app.btnN.getText());

		// A move over the map writes θ and φ in the strip at its foot.
		Point o = app.pS.getLocationOnScreen();
		// The strip is the bottom 15 pixels of pS, measured with the panel size kept in app.w and
		// app.h.
		Rectangle strip = new Rectangle(o.x + 2, o.y + app.h - 15, app.w - 5, 13);
		assertEquals(0, count(robot.createScreenCapture(strip), Color.BLUE));
		robot.mouseMove(o.x + sel[0], o.y + sel[1]);
		// Repainting after the move is asynchronous, so the capture is polled every 50 ms for up
		// to 20 s.
		Gui.waitFor(() -> count(robot.createScreenCapture(strip), Color.BLUE) > 20);
	}

	@Test
	public void fileInLoadsSubtotalsAndTheLastMonth() throws Exception {
		Gui.data("", "2011-12-31", true);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Loading prints a subtotal line per month; System.out is captured during start and
		// restored in finally, even if the start fails.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		SunShineCheck app;
		try {
			app = Gui.start();
		} finally {
			System.setOut(out);
		}
		double s1 = 0, s2 = 0, d1 = 0, d2 = 0;
		// Days 0..30 are July and DEC1..DEC1+30 are December; dividing by 3.6 turns MJ/m2 into
		// kWh/m2, e.g. day 0's 10 MJ gives 2.78 kWh.
		for (int i = 0; i < 31; i++) {
			s1 += Gui.irr(i) / 3.6;
			s2 += Gui.gen(i);
			d1 += Gui.irr(DEC1 + i) / 3.6;
			d2 += Gui.gen(DEC1 + i);
		}
		assertTrue(log.toString("UTF-8").contains(
				"m=7 日射=" + df2(app, s1) + " 実発=" + df2(app, s2) + " 理発="));
		assertEquals("12", app.cbM.getSelectedItem());
		// Row 32 holds the month's daily mean and row 33 its totals, with irradiance in column 1
		// and generation in column 2.
		assertEquals(df2(app, d1 / 31), app.lab[32][1].getText());
		assertEquals(df2(app, d1), app.lab[33][1].getText());
		assertEquals(df2(app, d2), app.lab[33][2].getText());
		// The "*" that Gui.data puts on 2011-12-05 shows as an "x" after the day number; unmarked
		// days get a space.
		assertEquals("5x", app.lab[5][0].getText());
		assertEquals("6 ", app.lab[6][0].getText());
		assertTrue(app.btnT.isEnabled());

		Gui.close("");
		Gui.data("", "2011-12-31", false);
		// Without the slope file the theory button stays disabled.
		assertFalse(Gui.start().btnT.isEnabled());
	}

	@Test
	public void monthNavigationStaysInTheLoadedRange() throws Exception {
		Gui.data("", "2011-12-31", false);
		SunShineCheck app = Gui.start();
		Gui.click(app, app.btnPrv);
		assertEquals("11", app.cbM.getSelectedItem());
		// DEC1 - 30 is 2011-11-01, since November has 30 days.
		assertEquals(df2(app, Gui.irr(DEC1 - 30) / 3.6), app.lab[1][1].getText());
		Gui.click(app, app.btnNxt);
		assertEquals("12", app.cbM.getSelectedItem());
		assertEquals(df2(app, Gui.irr(DEC1) / 3.6), app.lab[1][1].getText());
		assertTrue(Gui.messages.isEmpty());
		// The data start at 2011/7, so 2010 lies outside the loaded range and btnD1 reports the
		// bad year and month.
		app.cbY.setSelectedItem("2010");
		Gui.click(app, app.btnD1);
		assertEquals("[年月指定不正]", Gui.messages.toString());
	}

	@Test
	public void fetchFillsTheMonthAfterTheLastLoadedOne() throws Exception {
		double[] irr = { 0.2, 0.8, 1.4, 1.9, 2.2, 2.3, 2.1, 1.7, 1.1, 0.4 }; // hours 8..17
		double[] sun = { 0.2, 1.0, 1.0, 1.0, 0.8, 1.0, 1.0, 0.9, 0.6, 0.1 };
		StringBuilder csv = new StringBuilder();
		double sum = 0;
		for (int d = 1; d <= 3; d++)
			for (int k = 0; k < 10; k++) {
				// Day 2, hour 12 (k = 4) carries a non-number, giving the missing-value message
				// for 1/2; only day 1 feeds the expected sum.
				String v = d == 2 && k == 4 ? "×" : irr[k] + "";
				csv.append("47765,2012-01-0" + d + "," + (k + 8) + "," + sun[k] + "," + v + "\n");
				sum += d == 1 ? irr[k] : 0;
			}
		// The file ends at 12/15, so start asks for 12/16, which the stub has no row for and
		// answers with 404.
		Gui.data("", "2011-12-15", true);
		Gui.write("data/jma.csv", csv.toString());
		int port;
		// Binding port 0 yields a free port number; the socket is closed so JmaStub can bind that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		JmaStub.main(new String[] { "" + port, "data/jma.csv" });
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);

		SunShineCheck app = Gui.start();
		assertEquals("[12/16 日射量データ 取得不可]", Gui.messages.toString());
		Gui.click(app, app.btnNxt);
		assertEquals("2012", app.cbY.getSelectedItem());
		assertEquals("1", app.cbM.getSelectedItem());
		assertEquals("[12/16 日射量データ 取得不可, 1/2 日射量 or 日照時間データ 欠測あり, "
				+ "1/4 日射量データ 取得不可]", Gui.messages.toString());
		// aa keeps the fetched day in MJ/m2, the sum of day 1's ten hourly values; day 4 has no
		// page and stays 0.
		assertEquals(sum, app.aa[0][0], 1e-9);
		assertEquals(df2(app, sum / 3.6), app.lab[1][1].getText());
		assertEquals("2x", app.lab[2][0].getText());
		assertEquals("3 ", app.lab[3][0].getText());
		assertEquals(0, app.aa[3][0], 0);
		double erbs = app.aa[0][4], metpv = app.aa[0][5];
		// Refills the hourly arrays with day 1's hours so calcErbs(0, model) can be recomputed:
		// hour 8 goes to slot 3 and hour 17 to slot 12.
		for (int n = 0; n < 16; n++) { // slot n holds hour n + 5
			app.aah[n] = n >= 3 && n < 13 ? irr[n - 3] : 0;
			app.aas[n] = n >= 3 && n < 13 ? sun[n - 3] : 0;
		}
		assertEquals(app.calcErbs(0, 1), erbs, 1e-9);
		assertEquals(app.calcErbs(0, 2), metpv, 1e-9);
		assertTrue(erbs > sum && metpv > sum);

		Gui.click(app, app.btnFout);
		// The fetched day is written with its irradiance sum and 0.00 generation.
		assertTrue(Gui.read("data/586_発電量.dat").contains(
				"\n2012-01-01," + df2(app, sum) + ",0.00\n"));
	}

	@Test
	public void fileInReloadsWhileRunReadsItsPage() throws Exception {
		Gui.data("", "2011-12-15", true);
		Gui.write("data/586N_発電実績.dat", "見出し\n");
		// Hours 12 and 13 of 12/16 give 1.5 + 1.25 = 2.75 MJ/m2, checked later at aa[15][0], the
		// sixteenth day of December.
		Gui.write("data/jma.csv", "47765,2011-12-16,12,1.0,1.5\n47765,2011-12-16,13,1.0,1.25\n");
		int stub;
		try (ServerSocket s = new ServerSocket(0)) {
			stub = s.getLocalPort();
		}
		JmaStub.main(new String[] { "" + stub, "data/jma.csv" });
		// A proxy to the stand-in: it answers 404 until hold is set, then sends the first line of
		// a page and the rest when hold opens.
		CountDownLatch[] hold = { null };
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			URI u = ex.getRequestURI();
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + stub
					+ u.getRawPath() + "?" + u.getRawQuery()).openConnection(Proxy.NO_PROXY);
			// While hold is unset, during start, each request gets 404, which records 12/16 as not
			// available.
			if (hold[0] == null || c.getResponseCode() != 200) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			byte[] page = c.getInputStream().readAllBytes();
			// The first line from JmaStub is ASCII, so its char offset equals its byte offset.
			int n = new String(page, StandardCharsets.UTF_8).indexOf('\n') + 1;
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(page, 0, n);
				os.flush();
				// Blocks this handler thread with the page half sent, so run() sits in readLine
				// until the latch opens.
				hold[0].await();
				os.write(page, n, page.length - n);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		proxy.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
		SunShineCheck app = Gui.start();

		// File 入力: fileInN opens its file while run() is in the middle of the 12/16 page.
		hold[0] = new CountDownLatch(1);
		PrintStream out = System.out;
		// When fileInN prints its file name, the wrapper waits until a thread shows readLine
		// inside SunShineCheck.run, then queues the latch release behind the current event, so the
		// reload finishes before run() reads the rest of the page.
		System.setOut(new PrintStream(out, true, "UTF-8") {
			public void println(String x) {
				if (x.endsWith("586N_発電実績.dat")) {
					Gui.waitFor(() -> Thread.getAllStackTraces().values().stream()
							.anyMatch(t -> Arrays.stream(t).anyMatch(e -> e.getMethodName()
									.equals("readLine"))
									&& Arrays.stream(t).anyMatch(e -> e.getClassName()
											.equals("SunShineCheck")
											&& e.getMethodName().equals("run"))));
					SwingUtilities.invokeLater(hold[0]::countDown);
				}
				super.println(x);
			}
		});
		try {
			Gui.click(app, app.btnFin);
		} finally {
			System.setOut(out);
			proxy.stop(0);
		}
		assertEquals("[12/16 日射量データ 取得不可, 12/17 日射量データ 取得不可]",
				Gui.messages.toString());
		// run()'s value for 12/16 survives the reload, and its next request, 12/17, gets 404.
		assertEquals(2.75, app.aa[15][0], 1e-9);
	}

	@Test
	public void unitSwitchesTheIrradianceColumnBetweenKWhAndMJ() throws Exception {
		Gui.data("", "2011-12-31", false);
		SunShineCheck app = Gui.start();
		// Before the switch the cell shows kWh, the MJ value over 3.6; afterwards it shows the MJ
		// value itself.
		assertEquals(df2(app, Gui.irr(DEC1) / 3.6), app.lab[1][1].getText());
		Gui.click(app, app.btnU);
		assertEquals("MJ/m2/日", app.btnU.getText());
		assertEquals(df2(app, Gui.irr(DEC1)), app.lab[1][1].getText());
	}

	@Test
	public void theoryUsesTheMatchingIrradianceColumn() throws Exception {
		Gui.data("", "2011-12-31", true);
		SunShineCheck app = Gui.start();
		double f = app.kW / 3.6 * 0.9 * app.ef1 * app.ef2; // December's temperature loss is 10%
		// Theory 0 scales the horizontal value by ss1 over ss0 for December, index 11; theory 1
		// uses the Erbs column (1.2 times) and theory 2 the METPV column (1.1 times). Day DEC1 has
		// 10 + 153 % 7 = 16 MJ/m2.
		double[] col = { Gui.irr(DEC1) * app.ss1[11] / app.ss0[11], Gui.irr(DEC1) * 1.2,
				Gui.irr(DEC1) * 1.1 };
		// From theory 0, the clicks step to 1, 2 and back to 0; column 3 holds the theoretical
		// output and column 4 actual output divided by it.
		for (int t : new int[] { 1, 2, 0 }) {
			Gui.click(app, app.btnT);
			assertEquals(app.strTheory[t], app.btnT.getText());
			assertEquals(df2(app, col[t] * f), app.lab[1][3].getText());
			assertEquals(df2(app, Gui.gen(DEC1) / (col[t] * f)), app.lab[1][4].getText());
		}

		// A station number over 1000 reads the "m" files and opens at the first month, 2011/7.
		Gui.close("");
		Gui.data("", "2011-12-31", true);
		for (String fn : new String[] { "_発電量.dat", "_斜面日射Erbs.dat" })
			new File("data/586" + fn).renameTo(new File("data/586m" + fn));
		app = Gui.start("1586", "3.01", "6", "5");
		assertEquals("7", app.cbM.getSelectedItem());
		Gui.click(app, app.btnT);
		f = app.kW / 3.6 * 0.8 * app.ef1 * app.ef2; // July's temperature loss is 20%
		// One click selects theory 1, so day 0's 10 MJ/m2 becomes 12 on the slope.
		assertEquals(df2(app, Gui.irr(0) * 1.2 * f), app.lab[1][3].getText());
	}

	@Test
	public void rightClickEditFillsConsecutiveDays() throws Exception {
		Gui.data("", "2011-12-31", false);
		SunShineCheck app = Gui.start();
		// The answer fills day 5 with 12.5 and day 6 with 10; "abc" leaves day 7 unchanged, and
		// day 8's 9 is not checked.
		Gui.answer = "12.5,10,abc,9";
		// A right click (BUTTON3) on day 5's generation cell opens the input dialog.
		MouseEvent e = new MouseEvent(app.lab[5][2], MouseEvent.MOUSE_CLICKED, 0,
				MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(() -> app.lab[5][2].dispatchEvent(e));
		assertEquals("[5日の実発電量（kWh）は？]", Gui.messages.toString());
		assertEquals(12.5, app.aa0[DEC1 + 4][2], 0);
		assertEquals(10, app.aa0[DEC1 + 5][2], 0);
		assertEquals(Gui.gen(DEC1 + 6), app.aa0[DEC1 + 6][2], 0);
		assertEquals("12.50", app.lab[5][2].getText());
		assertEquals(df2(app, 12.5 / app.aa[4][2]), app.lab[5][4].getText());
		double s = 0;
		for (int i = 0; i < 31; i++)
			s += app.aa0[DEC1 + i][2];
		assertEquals(df2(app, s), app.lab[33][2].getText());
	}

	@Test
	public void fileOutRewritesTheDataAndKeepsTheOldFile() throws Exception {
		String orig = Gui.data("", "2011-12-31", true);
		String slope = Gui.read("data/586_斜面日射Erbs.dat");
		SunShineCheck app = Gui.start();
		Gui.click(app, app.btnFout);
		assertEquals("[日射量・発電量データ出力： data/586_発電量.dat, "
				+ "斜面日射量データ出力： data/586_斜面日射Erbs.dat, "
				+ "JavaScript対応データ出力： data/sscd.dat]", Gui.messages.toString());
		assertEquals(orig, Gui.read("data/586_発電量.dat"));
		assertEquals(orig, Gui.read("data/586_発電量0.dat"));
		assertEquals(slope, Gui.read("data/586_斜面日射Erbs.dat"));
		assertEquals(slope, Gui.read("data/586_斜面日射Erbs0.dat"));
		String js = Gui.read("data/sscd.dat");
		// Each row is date, irradiance, generation, Erbs and METPV; 2011-07-01 is day 0: 10, 8, 12
		// and 11.
		assertTrue(js.startsWith("var dat =[\n  [20110701,10.00,8.00,12.00,11.00],\n"));
		// 2011-12-31 is day 183: 10 + 183 % 7 = 11 MJ/m2, 8 + 183 % 5 = 11 kWh, then 13.2 and
		// 12.1; a row of zeros closes the list.
		assertTrue(js.endsWith("  [20111231,11.00,11.00,13.20,12.10],\n  [0,0,0,0,0]\n];\n"));
	}

	@Test
	public void signsOfTheStartArgumentsAreSwitches() throws Exception {
		Gui.data("", "2011-12-31", true);
		// Gui.start resets the static switches before each start, and Gui.dispose only closes
		// windows, so the data files stay between starts.
		SunShineCheck app = Gui.start("-586", "3.01", "6", "5");
		assertEquals(586, SunShineCheck.param0);
		assertEquals(1, SunShineCheck.param0i);
		assertEquals(585, app.cbPos.getSelectedIndex());
		Gui.dispose();
		Gui.start("586", "-3.01", "6", "5");
		assertEquals(3.01, SunShineCheck.kW, 0);
		assertEquals(1, SunShineCheck.paramN);
		Gui.dispose();
		app = Gui.start("586", "3.01", "-6", "5");
		assertEquals(2, SunShineCheck.paramFr);
		assertEquals(4, SunShineCheck.param0i);
		// A loss of 6 becomes the factor 1 - 0.06.
		assertEquals(0.94, SunShineCheck.ef1, 1e-12);
		assertEquals(1, app.theory);
		assertFalse(app.btnT.isEnabled());
		assertEquals("斜面(Erbs)/日 ", app.lab[0][3].getText());
		Gui.dispose();
		Gui.start("586", "3.01", "6", "-5");
		assertEquals(1, SunShineCheck.paramFr);
		assertEquals(-1, SunShineCheck.param0i);
		assertEquals(0.95, SunShineCheck.ef2, 1e-12);
	}
}
