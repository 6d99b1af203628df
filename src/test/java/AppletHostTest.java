/*
 * Starts SunShineCheck through AppletHost.main, which gives default parameters and the code base
 * site/java/sunShineCheck/, and checks that the applet reads its data there, opens on station 586
 * in December 2011, and disables the file, year and month controls. Gui.data and Gui.close take
 * DIR, so files are written and removed under the code base, and Gui.started finds the shown
 * frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Test;

/** The applet start through the applet host stand-in, run from the folder above site/. */
public class AppletHostTest {
	static final String DIR = "site/java/sunShineCheck/";

	@After
	public void close() {
		Gui.close(DIR);
	}

	@Test
	public void appletLoadsThroughItsCodeBaseAndLocksItsControls() throws Exception {
		Gui.data(DIR, "2011-12-31", true);
		AppletHost.main(new String[0]);
		SunShineCheck app = Gui.started();
		assertEquals(1, SunShineCheck.appletMode);
		assertEquals(585, app.cbPos.getSelectedIndex());
		assertEquals("12", app.cbM.getSelectedItem());
		double s = 0;
		for (int i = 0; i < 31; i++)
			s += Gui.gen(AppTest.DEC1 + i);
		assertEquals(app.df2.format(s), app.lab[33][2].getText());
		assertEquals("5x", app.lab[5][0].getText());
		for (AbstractButton b : new AbstractButton[] { app.btnD1, app.btnFin, app.btnFout })
			assertFalse(b.getText(), b.isEnabled());
		assertFalse(app.cbY.isEnabled() || app.cbM.isEnabled());
		assertTrue(app.btnU.isEnabled() && app.btnG.isEnabled() && app.btnT.isEnabled());

		// The theory button stays grey and unchanged until its first click unlocks it.
		assertEquals(Color.GRAY, app.btnT.getForeground());
		Gui.click(app, app.btnT);
		assertEquals(Color.BLACK, app.btnT.getForeground());
		assertEquals(0, app.theory);
		Gui.click(app, app.btnT);
		assertEquals(1, app.theory);

		// GraphTest.open clicks btnG with invokeLater because the modal dialog blocks the event
		// thread.
		assertTrue(GraphTest.open(app).getTitle().startsWith(" 広島県広島： 2011年12月の"));
		assertTrue(Gui.messages.isEmpty());
	}
}
