import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: writes data files, starts the program as main() or the applet host does, waits for
 * its loads and fetches, and answers every JOptionPane it opens (recording the message).
 */
class Gui {
	static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/** Typed into input dialogs. */
	static volatile String answer = "";
	static final Set<JOptionPane> seen = Collections.newSetFromMap(new WeakHashMap<>());

	static {
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane p = find(w, JOptionPane.class);
						if (p == null)
							continue;
						if (seen.add(p))
							messages.add(String.valueOf(p.getMessage()));
						SwingUtilities.invokeLater(() -> {
							if (p.getWantsInput())
								p.setInputValue(answer);
							p.setValue(JOptionPane.OK_OPTION);
						});
					}
				pause(50);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static double irr(int i) { // MJ/m2 of day i from 2011-07-01
		return 10 + i % 7;
	}

	static double gen(int i) { // kWh
		return 8 + i % 5;
	}

	/**
	 * Writes dir/data/586_発電量.dat from 2011-07-01 through last, with 2011-12-05 marked "*", and
	 * the slope file (Erbs 1.2, METPV 1.1 times the irradiance) or deletes it.
	 */
	static String data(String dir, String last, boolean slope) throws IOException {
		new File(dir + "data").mkdirs();
		StringBuilder a = new StringBuilder(), b = new StringBuilder();
		int i = 0;
		for (LocalDate d = LocalDate.of(2011, 7, 1); !d.isAfter(LocalDate.parse(last)); d = d
				.plusDays(1), i++) {
			a.append(String.format(Locale.ROOT, "%s,%.2f,%.2f%s\n", d, irr(i), gen(i),
					d.toString().equals("2011-12-05") ? "*" : ""));
			b.append(String.format(Locale.ROOT, "%s,%.2f,%.2f\n", d, irr(i) * 1.2, irr(i) * 1.1));
		}
		write(dir + "data/586_発電量.dat", a.toString());
		File f = new File(dir + "data/586_斜面日射Erbs.dat");
		if (slope)
			write(f.getPath(), b.toString());
		else
			f.delete();
		return a.toString();
	}

	static void write(String fn, String s) throws IOException {
		Files.write(new File(fn).toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String fn) throws IOException {
		return new String(Files.readAllBytes(new File(fn).toPath()), StandardCharsets.UTF_8);
	}

	/** Starts the application as main() does, after resetting its switches. */
	static SunShineCheck start(String... args) throws Exception {
		SunShineCheck.param0 = 586;
		SunShineCheck.kW = 3.01;
		SunShineCheck.ef1 = 0.94;
		SunShineCheck.ef2 = 0.95;
		SunShineCheck.paramN = SunShineCheck.paramFr = SunShineCheck.param0i = 0;
		SunShineCheck.main(args);
		return started();
	}

	/** The shown SunShineCheck, once its first paint has loaded the data. */
	static SunShineCheck started() throws Exception {
		SunShineCheck[] app = new SunShineCheck[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing())
					app[0] = find(w, SunShineCheck.class);
			return app[0] != null && app[0].startFlag == 1;
		});
		idle(app[0]);
		return app[0];
	}

	/** Waits until run() has ended and the event queue is empty. */
	static void idle(SunShineCheck app) throws Exception {
		Thread th = app.th;
		if (th != null)
			th.join(30000);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Clicks on the event thread, as a user does, and waits for what the click started. */
	static void click(SunShineCheck app, AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(() -> b.doClick(0));
		idle(app);
	}

	static void waitFor(BooleanSupplier ok) {
		for (int i = 0; i < 400; i++) {
			if (ok.getAsBoolean())
				return;
			pause(50);
		}
		fail("timed out");
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type);
				if (t != null)
					return t;
			}
		return null;
	}

	static void dispose() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Closes every window and removes the data files. */
	static void close(String dir) {
		dispose();
		File[] fs = new File(dir + "data").listFiles();
		if (fs != null)
			for (File f : fs)
				f.delete();
		messages.clear();
		answer = "";
	}
}
