import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The graph dialog that グラフ描画 opens over the loaded data. */
public class GraphTest {
	@After
	public void close() {
		Gui.close("");
	}

	static SunShineCheck.MyDialogG open(SunShineCheck app) {
		SwingUtilities.invokeLater(app.btnG::doClick); // modal: blocks the event thread's click
		SunShineCheck.MyDialogG[] d = new SunShineCheck.MyDialogG[1];
		Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof SunShineCheck.MyDialogG && w.isShowing())
					d[0] = (SunShineCheck.MyDialogG) w;
			return d[0] != null && d[0].w > 0;
		});
		return d[0];
	}

	static void mouse(SunShineCheck.MyDialogG d, int id, int x, int y) throws Exception {
		MouseEvent e = new MouseEvent(d.pPlot, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> d.pPlot.dispatchEvent(e));
	}

	@Test
	public void graphDialogComputesTotalsRangesAndFitsAndMarksTheNearestDay() throws Exception {
		Gui.data("", "2011-12-31", true);
		SunShineCheck app = Gui.start();
		SunShineCheck.MyDialogG d = open(app);
		assertEquals(" 広島県広島： 2011年12月の全天日射量（kWh/m2/日）と発電量", d.getTitle());

		// calc(): theoretical output and ratio per day, column totals in the last row
		double th = app.kW * Gui.irr(0) / 3.6 * 0.8 * app.ef1 * app.ef2 * app.ss1[6] / app.ss0[6];
		assertEquals(th, app.aa0[0][3], 1e-9);
		assertEquals(Gui.gen(0) / th, app.aa0[0][4], 1e-9);
		double[] sum = new double[4];
		for (int i = 0; i < 184; i++)
			for (int j = 1; j < 4; j++)
				sum[j] += app.aa0[i][j];
		double[] last = app.aa0[app.aa0.length - 1];
		assertEquals(sum[1], last[1], 1e-6);
		assertEquals(sum[2], last[2], 1e-6);
		assertEquals(sum[3], last[3], 1e-6);
		assertEquals(sum[2] / sum[3], last[4], 1e-9);

		// setFromTo: from 2011/12 for 1, 2, 3, 6, 12 months (2012 is a leap year), then all data
		int[] to = { 184, 215, 244, 336, 519, 184 }, lastMonth = { 12, 1, 2, 5, 11, 12 };
		for (int k : new int[] { 1, 2, 3, 4, 5, 0 }) {
			SwingUtilities.invokeAndWait(() -> d.cbR.setSelectedIndex(k));
			assertEquals(k < 5 ? 153 : 0, d.ixfr);
			assertEquals(to[k], d.ixto);
			assertEquals(lastMonth[k], d.ixM2);
		}

		// The top-right cell switches to the scatter plot; a move marks the nearest day.
		assertTrue(Arrays.stream(d.pPlot.getMouseMotionListeners())
				.anyMatch(l -> l instanceof NearPointMotionAdapter));
		mouse(d, MouseEvent.MOUSE_PRESSED, d.w - 2, 2);
		assertEquals(1, SunShineCheck.param0i);
		Gui.waitFor(() -> d.nxy == 31);
		mouse(d, MouseEvent.MOUSE_MOVED, d.xyp[4][0] + 1, d.xyp[4][1]);
		assertEquals(4, d.jxy);
		assertEquals(0, d.nearP);
		mouse(d, MouseEvent.MOUSE_DRAGGED, d.xyp[9][0], d.xyp[9][1]);
		assertEquals(4, d.jxy);

		// calcCor: correlation, slope and intercept of the least-squares line
		double[] c = new double[3];
		d.calcCor(4, new double[][] { { 0, 0 }, { 1, 1 }, { 2, 1 }, { 3, 3 } }, c);
		assertArrayEquals(new double[] { 4.5 / Math.sqrt(5 * 4.75), 0.9, -0.1 }, c, 1e-12);
		SwingUtilities.invokeAndWait(d::dispose);
	}
}
