import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the jobs rest on, on an applet instance that init() has not run on. */
public class RulesTest {
	final SunShineCheck a = new SunShineCheck();

	@Test
	public void getIndexYMCountsDaysFromTheFirstLoadedMonth() {
		a.ixY0 = 2011;
		a.ixM0 = 7;
		assertEquals(0, a.getIndexYM(2011, 7));
		assertEquals(62, a.getIndexYM(2011, 9));
		assertEquals(184, a.getIndexYM(2012, 1));
		assertEquals(0, a.getIndexYM(2011, 5));
		a.ixM0 = 12; // through the leap February of 2012 and the plain one of 2013
		assertEquals(91, a.getIndexYM(2012, 3));
		assertEquals(456, a.getIndexYM(2013, 3));
	}

	@Test
	public void getYMDSplitsAndRoundsTheDay() {
		assertArrayEquals(new int[] { 2012, 2, 29 }, a.getYMD(20120229));
		assertArrayEquals(new int[] { 2011, 12, 31 }, a.getYMD(20111230.9999));
	}

	@Test
	public void sunAtAnEquinox() {
		a.lat = 35;
		a.lon = 135;
		double jd = a.getJd(3, 21);
		assertEquals(79.5, jd, 0);
		a.calcB(jd);
		assertEquals(0, a.delta, 1);
		assertEquals(6, a.tsta, 0.3); // sunrise and sunset in standard time
		assertEquals(18, a.tend, 0.3);
		a.calc(jd, a.tmid);
		assertEquals(90 - 35, a.angH, 1);
		assertEquals(180, a.angA, 1);
		double max = -90;
		for (double[] h : a.calc(jd))
			max = Math.max(max, h[0]);
		assertEquals(55, max, 1);
	}

	/** Hiroshima on 15 January; hourly slot n holds the hour from 4 + n to 5 + n. */
	double erbs(String roof, int slot0, int slots, int model) {
		a.lat = 34.4;
		a.lon = 132.47;
		a.ixM = 1;
		a.labSangv.setText(roof);
		java.util.Arrays.fill(a.aah, 0);
		java.util.Arrays.fill(a.aas, 0);
		for (int n = slot0; n < slot0 + slots; n++) {
			a.aah[n] = 1.5;
			a.aas[n] = 0.8;
		}
		return a.calcErbs(14, model);
	}

	@Test
	public void calcErbsSplitsAndRecombinesTheIrradiance() {
		// A horizontal plane gets back the global irradiance, in both models.
		assertEquals(9 * 1.5, erbs("0, 0", 4, 9, 1), 1e-9);
		assertEquals(9 * 1.5, erbs("0, 0", 4, 9, 2), 1e-9);
		// A south-facing roof gets more on a clear winter day.
		assertTrue(erbs("28.8, 0", 4, 9, 1) > 9 * 1.5 * 1.1);
		assertTrue(erbs("28.8, 0", 4, 9, 2) > 9 * 1.5 * 1.1);
		// Before sunrise kT is clamped to 0: all diffuse, no beam.
		double c = cos(28.8 * PI / 180);
		assertEquals(1.5 * ((1 + c) / 2 + 0.2 * (1 - c) / 2), erbs("28.8, 25", 0, 1, 1), 1e-9);
	}

	@Test
	public void calcHdHIsClampedAndAddsTheMonthTerm() {
		assertEquals(0.9917 + 0.1878 * 0.5 - 1.1316 * 0.25 + 1.1880 * 0.125 + 0.0006 * 0.5 * 30
				- 0.0001 * 30, a.calcHdH(0.5, 0, 30, 1), 1e-12);
		assertEquals(0, a.calcHdH(0.1, 1.0, 10, 2), 0);
		assertEquals(1, a.calcHdH(1.0, 1.0, 10, 2), 0);
		// sunshine 0.2..0.5: 0.1 (alpha - 0.1) sin(2π (month - 3) / 12) - 0.01
		assertEquals(0.02, a.calcHdH(0.5, 0.3, 30, 6) - a.calcHdH(0.5, 0.3, 30, 3), 1e-12);
		// sunshine 0.6 and up: 0.04 sin(2π (month - 2) / 12) - 0.01
		assertEquals(0.04, a.calcHdH(0.5, 0.7, 30, 5) - a.calcHdH(0.5, 0.7, 30, 2), 1e-12);
	}

	@Test
	public void mapConversionsAreInverses() {
		int[] none = { 100, 100 };
		assertArrayEquals(new double[2], a.convS1toA(none), 0);
		a.pgw = 480;
		a.pgh = 500;
		for (int scale = 1; scale <= 2; scale++) {
			a.w = 480 / scale;
			a.h = 500 / scale;
			for (double[] ll : new double[][] { { 137.5, 37.5 }, { 131, 33 }, { 144, 44 } }) {
				int[] s = a.convAtoS1(ll[0] * PI / 180, ll[1] * PI / 180);
				double[] q = a.convS1toA(s);
				assertEquals(ll[0], q[0] * 180 / PI, 0.08 * scale);
				assertEquals(ll[1], q[1] * 180 / PI, 0.08 * scale);
			}
		}
		a.w = 480;
		a.h = 500;
		assertArrayEquals(new int[] { 227, 248 }, a.convAtoS1(137.5 * PI / 180, 37.5 * PI / 180));
	}

	@Test
	public void getShadowData2ParsesTheFirstNNumbers() {
		assertArrayEquals(new double[] { 28.8, 25 }, a.getShadowData2("28.8, 25", 2), 0);
		assertArrayEquals(new double[] { 30 }, a.getShadowData2("30, x", 1), 0);
		assertThrows(RuntimeException.class, () -> a.getShadowData2("28.8", 2));
		assertThrows(NumberFormatException.class, () -> a.getShadowData2("28.8, x", 2));
	}

	@Test
	public void convAngCarriesSecondsAndMinutes() {
		double d = PI / 180;
		assertArrayEquals(new String[] { "35", "30", "0" }, a.convAng(35.5 * d));
		assertArrayEquals(new String[] { "36", "0", "0" }, a.convAng(35.99999 * d));
		assertArrayEquals(new String[] { "10", "1", "0" }, a.convAng((10 + 0.99999 / 60) * d));
		assertArrayEquals(new String[] { "-0", "30", "0" }, a.convAng(-0.5 * d));
		assertArrayEquals(new String[] { "0", "0", "0" }, a.convAng(-0.000001 * d));
	}
}
