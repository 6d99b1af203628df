/*
 Stand-in for an applet host (a browser's Java plug-in or appletviewer), which current JDKs no
 longer have. It does the host's part and no more: it answers the parameters param0, kW, loss1
 and loss2 (defaults 586, 3.01, 6, 5), gives the code base site/java/sunShineCheck/ and the
 document base site/ as file URLs, creates SunShineCheck as an applet, sets this stub, calls
 init() and start(), and shows it in a frame. Run it from the project root:
   java -cp target/classes stubs/AppletHost.java [param0 kW loss1 loss2]
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub {
	final String[] names = { "param0", "kW", "loss1", "loss2" };
	final String[] values = { "586", "3.01", "6", "5" };

	AppletHost(String[] args) {
		System.arraycopy(args, 0, values, 0, Math.min(args.length, values.length));
	}

	public static void main(String[] args) {
		SunShineCheck applet = new SunShineCheck();
		applet.setStub(new AppletHost(args));
		JFrame frame = new JFrame("SunShineCheck (applet)");
		frame.getContentPane().add(applet);
		applet.init();
		applet.start();
		frame.setSize(800, 630);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	static URL url(String path) {
		try {
			return new File(path).getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name) {
		int i = Arrays.asList(names).indexOf(name);
		return i < 0 ? null : values[i];
	}

	public URL getCodeBase() {
		return url("site/java/sunShineCheck/");
	}

	public URL getDocumentBase() {
		return url("site/");
	}

	public boolean isActive() {
		return true;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
