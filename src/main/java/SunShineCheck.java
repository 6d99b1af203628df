import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 Java Applet:  発電量チェック：気象庁 日射量 と 実発電量 の対比
 */
public class SunShineCheck extends JApplet implements MouseMotionListener,
		Runnable {
	static String version = "[Ver 1.11b]";

	/**
	 * 1 when run as an applet. main sets it to 0, which switches file access from URLs to local
	 * files and enables web fetching, file saving and console output.
	 */
	static int appletMode = 1;
	/**
	 * Site number and file selector. param0 % 1000 - 1 is the site combo index; a value over 1000
	 * adds "m" to data file names, and one over 2000000 also appends param0 / 1000. init turns a
	 * negative value positive and sets param0i to 1.
	 */
	static int param0 = 586;
	/**
	 * Graph type in MyDialogG: 0 time series, 1 to 4 scatter plots with different x axes (4 plots
	 * the slope-to-horizontal ratio), and -1 together with paramFr 1 for the histogram.
	 */
	static int param0i = 0;
	/**
	 * 1 draws day numbers beside scatter points; the graph window toggles it.
	 */
	static int param0d = 0;
	/**
	 * System capacity in kW, a factor of every theoretical output. A negative value is made
	 * positive and sets paramN to 1.
	 */
	static double kW = 3.01;
	/**
	 * ef1 and ef2 are efficiency factors 1 - loss/100 taken from two loss percentages, e.g. 6%
	 * gives 0.94. A value above 1, from a negative loss, is mirrored by init to 2 - value and
	 * switches the display mode.
	 */
	static double ef1 = 0.94;
	static double ef2 = 0.95;
	/**
	 * Above 0, adds the series read by fileInN to the monthly graph when the month is in range;
	 * the graph window cycles it to hide series.
	 */
	static int paramN = 0;
	/**
	 * Display mode: 0 normal, 1 histogram of ratios, 2 horizontal against slope irradiation
	 * without output columns.
	 */
	static int paramFr = 0;

	/**
	 * Runnable handed to the fetch thread and owner of the input and message dialogs.
	 */
	SunShineCheck applet = this;
	/**
	 * errMes shows its dialog over this component and then resets it to the applet, so a caller
	 * that wants a message over the graph window sets it just before.
	 */
	Component parent = applet; // Dialog の親
	MyDialogG dialog; // グラフ
	int wDialog = 700, hDialog = 600; // dialogSize
	/**
	 * Frame that is never shown and serves as the owner of the modal graph dialog.
	 */
	JFrame jfr = new JFrame();
	Thread th = null;
	/**
	 * 0 until the first map paint, which then loads the map image and the data file and sets it to
	 * 1.
	 */
	int startFlag = 0;
	/**
	 * Set to 1 by every button action and to 2 by the graph button; run() includes it in the test
	 * that decides whether a day is fetched.
	 */
	int runFlag = 0;

	/**
	 メイン - Application用.
	 */
	public static void main(String[] args) {
		// Arguments, when present, are site number, kW and two loss percentages; all four are
		// read, so a shorter list throws. A loss of 5 gives an efficiency factor of 0.95.
		appletMode = 0;
		if (args.length > 0) {
			param0 = Integer.parseInt(args[0]);
			kW = Double.parseDouble(args[1]);
			ef1 = 1 - Double.parseDouble(args[2]) / 100;
			ef2 = 1 - Double.parseDouble(args[3]) / 100;
		}
		JFrame frame = new JFrame(
				"SunShineCheck: 発電量チェック（気象庁日射量と対比） "
						+ version);
		// A host calls init on an applet itself; an application has no host, so this constructor
		// calls it.
		frame.getContentPane().add(new SunShineCheck("Win"));
		frame.setSize(800, 630);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	public SunShineCheck() {
	}

	public SunShineCheck(String str) {
		init();
	}

	/**
	 * pW is the left column with pN over pS; pN holds pN1 (captions) and pN2 (values) side by
	 * side.
	 */
	JPanel pW = new JPanel(), pN = new JPanel(), pN1 = new JPanel(), pN2 = new JPanel();
	JLabel labPos = new JLabel("地点", JLabel.CENTER);
	JComboBox cbPos = new JComboBox();

	JLabel labLath = new JLabel("北緯", JLabel.CENTER), labLatv = new JLabel("",
			JLabel.CENTER);
	JLabel labLonh = new JLabel("東経", JLabel.CENTER), labLonv = new JLabel("",
			JLabel.CENTER);
	JLabel labHeih = new JLabel("標高", JLabel.CENTER), labHeiv = new JLabel("",
			JLabel.CENTER);

	JLabel labY = new JLabel("年", JLabel.CENTER);
	JComboBox cbY = new JComboBox();
	JLabel labM = new JLabel("月", JLabel.CENTER);
	JComboBox cbM = new JComboBox();

	JLabel labS = new JLabel("日射量単位", JLabel.CENTER);
	JButton btnU = new JButton("kWh/m2/日");

	JLabel labNum = new JLabel("地図表示点", JLabel.CENTER);
	String[] strNum = { "全国801地点", "気象官署150地点", "都道府県庁47地点" };
	JButton btnN = new JButton(strNum[0]);

	JLabel labDmy1 = new JLabel();
	JButton btnD1 = new JButton("日射量・発電量表示");
	JLabel labDmy2 = new JLabel();
	JButton btnFin = new JButton("File 入力");
	JLabel labDmy3 = new JLabel();
	JButton btnFout = new JButton("File 出力");

	JLabel labKWh = new JLabel("ｼｽﾃﾑ容量", JLabel.CENTER), labKWv = new JLabel(kW
			+ " kW", JLabel.CENTER);
	JLabel labL1h = new JLabel("ﾊﾟﾜｺﾝ 損失", JLabel.CENTER), labL1v = new JLabel("",
			JLabel.CENTER);
	JLabel labL2h = new JLabel("その他損失", JLabel.CENTER), labL2v = new JLabel("",
			JLabel.CENTER);
	JLabel labSangh = new JLabel("屋根傾斜,方位", JLabel.CENTER), labSangv = new JLabel(
			"28.8, 25", JLabel.CENTER);
	JLabel labTheory = new JLabel("理論発電量", JLabel.CENTER);
	/**
	 * Indexed by theory. The first five characters also head grid column 1 and the value popup, so
	 * every entry needs at least five.
	 */
	String[] strTheory = { "全天日射量", "斜面日射量（Erbs）", "斜面日射量(METPV)" };
	JButton btnT = new JButton(strTheory[0]);

	JPanel pS = new JPanel(); // 地図
	JPanel pC0 = new JPanel(), pB = new JPanel(); // 一覧
	JButton btnPrv = new JButton("前　月");
	JButton btnNxt = new JButton("翌　月");
	JButton btnG = new JButton("グラフ描画"); // グラフ
	JPanel pC = new JPanel();
	/**
	 * Rows: 0 titles, 1..31 days, 32 average, 33 sum. Columns: 0 date, then irradiation, actual
	 * output, theoretical output and actual/theoretical ratio, or four irradiation kinds when
	 * paramFr is 2.
	 */
	JLabel[][] lab = new JLabel[34][5]; // 一覧
	int w1, h1, x0, y0, dx, dy;
	/**
	 * February has 28 here; each user sets 29 when the year is divisible by 4.
	 */
	int[] MD = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }; // 月あたり日数
	/**
	 * Monthly temperature loss in percent; theoretical output is multiplied by 1 - te/100, e.g.
	 * 0.8 for July.
	 */
	int[] te = { 10, 10, 15, 15, 15, 20, 20, 20, 15, 15, 15, 10 }; // 月別温度損失％
	/**
	 * Read only by disp, for the gray note in the sum row.
	 */
	int[] tem = { 9, 10, 12, 14, 16, 17, 20, 23, 19, 16, 13, 11 };
	/**
	 * With theory 0 the month's horizontal irradiation is scaled by ss1/ss0, which the code labels
	 * the monthly slope-to-horizontal ratio; for January that is 3.12 / 2.28 ≈ 1.37.
	 */
	double[] ss0 = { 2.28, 2.84, 3.72, 4.71, 5.43, 5.08, 5.20, 5.36, 3.88,
			3.36, 2.52, 2.13 };
	double[] ss1 = { 3.12, 3.53, 4.16, 4.81, 5.15, 4.68, 4.85, 5.28, 4.12,
			4.07, 3.38, 3.04 };
	/**
	 * Number of months run() loops over; readData1 sets it to 1.
	 */
	int nMonth = 1, nY = 1;
	/**
	 * Index into unitS and uf. Irradiation is kept in MJ and divided by uf[unit] for display, so
	 * 18 MJ shows as 5.00 when unit is 1.
	 */
	int unit = 1;
	String[] unitS = { "MJ/m2/日", "kWh/m2/日" };
	double[] uf = { 1, 3.6 };

	/**
	 * setPos reads exactly NP lines, and every per-site array has this length.
	 */
	int NP = 801;
	/**
	 * irecNo inverts recNo, so record numbers in the site file must lie in 1..NP.
	 */
	int[] recNo = new int[NP];
	int[] irecNo = new int[NP];
	/**
	 * Station number: it goes into the fetch query, and posNo / 1000 == 47 marks the points of the
	 * 150-point map set.
	 */
	int[] posNo = new int[NP];
	String[] nam = new String[NP];
	Font font = new Font("Monospaced", Font.PLAIN, 12);

	BufferedReader br;
	int ixP, ixY, ixM = 1, ixD = 1, day;
	int md = 31;
	String nnam = "";
	/**
	 * Rows 0..30 are days, 31 the month average, 32 the month sum. Columns: 0 irradiation in
	 * MJ/m2, 1 actual kWh, 2 theoretical kWh, 3 ratio, 4 and 5 slope irradiation, 6 a missing-data
	 * flag.
	 */
	double[][] aa = new double[33][7]; // 日, 月平均, 月計
	/**
	 * One row per day counted from the first loaded day (ixY0/ixM0), so getIndexYM gives a month's
	 * first row. Columns: 0 date as yyyymmdd, 1 irradiation, 2 actual, 3 theoretical, 4 ratio, 5
	 * and 6 slope irradiation, 7 missing flag. MyDialogG.calc writes column totals into the last
	 * row.
	 */
	double[][] aa0 = new double[366 * 20][8]; // 日射量・発電量
	/**
	 * Filled by fileInN and indexed by days from July 1: column 0 holds the scaled daily value,
	 * column 1 its ratio to the theoretical output.
	 */
	double[][] aaN = new double[366][2];
	/**
	 * yyyymm range in which paint1 plots aaN as a fourth series.
	 */
	int ymN0 = 201107, ymN1 = 201112;
	/**
	 * ii0 is the number of aa0 rows in use; ii1 is the row of day 1 of the last loaded month.
	 */
	int ii0 = 0, ii1 = 0;
	/**
	 * First loaded date. All zero until fileIn succeeds, and zeroed again when the site changes.
	 */
	int ixY0, ixM0, ixD0;
	/**
	 * Last loaded date, which ends the range that readData1 and dispNext accept.
	 */
	int ixY1, ixM1, ixD1;
	int[] today = new int[3]; // YMD
	/**
	 * yyyymmdd limit: graphs stop at the first day on or after it.
	 */
	int tod; // today ymd
	int theory = 0;
	/**
	 * In applet mode, btnT presses count this down before theory can change; init sets it to 0 in
	 * mode paramFr 2.
	 */
	int theoryN = 1;
	/**
	 * Set to 1 once fileInA has read slope data; fileOut then also writes the slope and script
	 * files.
	 */
	int fileA = 0;
	double albedo = 0.2;
	/**
	 * NT samples of 0.1 h cover 4.0 to 20.0 h standard time.
	 */
	int NT = 161, nt = 0;
	/**
	 * delta is in degrees and ee in hours; distES enters calcErbs as the factor 1 / distES².
	 */
	double delta, ee, distES; // 太陽赤緯 delta, 均時差 ee, 地球⇔太陽 distES
	double T, Ts, t, tt, angH, angA;
	/**
	 * ha holds altitude and azimuth in degrees per sample; tsta and tend are sunrise and sunset in
	 * standard time; avv is the incidence factor per sample, and avv0 and avv1 keep the mid-hour
	 * factors for horizontal and tilted surfaces. run() fills aah with the hourly values it sums
	 * into daily irradiation, and aas with the other hourly column, which calcHdH uses.
	 */
	double ha[][] = new double[NT][2], tsta, tend, tmid, avv[] = new double[NT], avv1[] = new double[17], avv0[] = new double[17], aah[] = new double[17], aas[] = new double[17];
	/**
	 * sang[0] is the tilt and sang[1] the azimuth offset in degrees, parsed from labSangv; calc()
	 * zeroes both for the horizontal pass.
	 */
	double[] sang = new double[2]; // 屋根傾斜角と方位角
	double[] Lat = new double[NP], Lon = new double[NP], Hei = new double[NP];
	double lat, lon, hei;
	int[] ken = new int[NP];
	/**
	 * Selects which points the map draws and which mouseP picks from; changeNum cycles it.
	 */
	int k47 = 0; // 0: 全国, 1: 気象官署, 2: 都道府県庁
	int[] k47n = { 801, 150, 47 };
	int[] k3n = { 155, 642, 783, 801 };
	int k3n0 = k3n[0];
	double r = 6370.;

	/**
	 * convAtoS1 and convS1toA compute only when this is not 1; otherwise they return zeros.
	 */
	int mapN = 0;
	/**
	 * Map extent in degrees; ddeg widens the longitude range in which paintS draws the click
	 * cross.
	 */
	int lon1 = 130, lon2 = 145, lat1 = 30, lat2 = 45, ddeg = 5;
	int w, h, rs;
	int pgw, pgh;
	Image img = null, imgJ = null;

	int zm = 100, zmx, zmy;
	int zmLon = 133, zmLat = 34;
	/**
	 * m1..m4 are the map corners in image pixels; the conversions scale them by panel size over
	 * image size.
	 */
	int m1x = 46, m1y = 469; // 地図左下 (pixel)
	int m2x = 422, m2y = 469; // 地図右下
	int m3x = 383, m3y = 28; // 地図右上
	int m4x = 59, m4y = 28; // 地図左上

	/**
	 * tc and fc are the last clicked longitude and latitude in radians. sc keeps the click pixel,
	 * and sc[0] > 0 makes paintS draw a cross there.
	 */
	double tc, fc, qc[] = new double[3]; // 地図カーソル点
	int[] sc = new int[2];
	/**
	 * longitude0 is the meridian of standard time used by calc and calcB.
	 */
	double alpha0 = 23.433333333333334, longitude0 = 135.;

	int nightMode = 0;
	int dtime;
	double a, dt, t1, f, vx, vy, vz, vx0, vy0, vz0, vx1, vy1, vz1, vx2, vy2, vz2;
	double[] ex = new double[3], ey = new double[3], ez = new double[3];
	double[] bx = new double[3], by = new double[3], bz = new double[3];

	/**
	 * init fills colB0 with a grid label's default background, which is used to clear hover
	 * highlights.
	 */
	Color colB0, colB1 = new Color(0xffccff), colB2 = new Color(0xccffcc), colCu = new Color(
			0x00ff00);
	DecimalFormat df1 = new DecimalFormat("0.0");
	DecimalFormat df2 = new DecimalFormat("0.00");
	DecimalFormat df3 = new DecimalFormat("0.000");
	Border border1 = BorderFactory.createLineBorder(Color.GREEN, 1);
	Border border2 = BorderFactory.createLineBorder(Color.ORANGE, 1);

	/**
	 初期設定
	 */
	public void init() {
		// An applet reads the four parameters from its page; the loss values are percentages.
		if (appletMode == 1) {
			param0 = Integer.parseInt(getParameter("param0"));
			kW = Double.parseDouble(getParameter("kW"));
			ef1 = 1 - Double.parseDouble(getParameter("loss1")) / 100;
			ef2 = 1 - Double.parseDouble(getParameter("loss2")) / 100;
		}
		// Sign conventions pick modes. A negative param0 starts with the irradiation scatter, and
		// a negative kW adds the fileInN series.
		param0i = 0;
		if (param0 < 0) {
			param0 = -param0;
			param0i = 1;
		}
		if (kW < 0) {
			kW = -kW;
			paramN = 1;
		}
		// A negative loss1 gives ef1 above 1. This selects mode paramFr 2 with slope theory, and
		// ef1 is mirrored back, so loss1 -6 yields ef1 0.94, the same as loss1 6.
		if (ef1 > 1) {
			paramFr = 2;
			param0i = 4;
			ef1 = 2 - ef1;
			theory = 1;
			theoryN = 0;
		}
		// A negative loss2 selects the histogram. This check runs after the ef1 one, so with both
		// negative paramFr ends as 1 and param0i as -1.
		if (ef2 > 1) {
			paramFr = 1;
			param0i = -1;
			ef2 = 2 - ef2;
		}

		// pW takes column 0 of the content pane, and the list pC0 takes columns 1..3.
		Container c = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		c.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbl.setConstraints(pW, gbc);
		// pW: (pN,pS)
		pW.setLayout(new GridLayout(2, 1));
		GridBagLayout gbl1 = new GridBagLayout();
		pN.setLayout(gbl1);
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.fill = GridBagConstraints.BOTH;
		gbc1.weightx = 0.5;
		gbc1.weighty = 0.5;
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.gridheight = 1;
		gbc1.gridwidth = 1;
		gbl1.setConstraints(pN1, gbc1);
		// pN1: 項目名
		pN1.setLayout(new GridLayout(16, 1));
		// These 16 caption rows pair by position with the 16 value components added to pN2 below,
		// so both lists must keep the same order and count.
		pN1.add(labPos);
		labPos.setOpaque(true);
		labPos.setBackground(colB2);
		pN1.add(labLath);
		labLath.setOpaque(true);
		labLath.setBackground(colB2);
		pN1.add(labLonh);
		labLonh.setOpaque(true);
		labLonh.setBackground(colB2);
		pN1.add(labHeih);
		labHeih.setOpaque(true);
		labHeih.setBackground(colB2);
		pN1.add(labY);
		labY.setOpaque(true);
		labY.setBackground(colB2);
		pN1.add(labM);
		labM.setOpaque(true);
		labM.setBackground(colB2);
		pN1.add(labS);
		labS.setOpaque(true);
		labS.setBackground(colB2);
		pN1.add(labNum);
		labNum.setOpaque(true);
		labNum.setBackground(colB2);
		pN1.add(labDmy1);
		labDmy1.setOpaque(true);
		labDmy1.setBackground(colB2);
		pN1.add(labDmy2);
		labDmy2.setOpaque(true);
		labDmy2.setBackground(colB2);
		pN1.add(labDmy3);
		labDmy3.setOpaque(true);
		labDmy3.setBackground(colB2);
		pN1.add(labKWh);
		labKWh.setOpaque(true);
		labKWh.setBackground(colB2);
		pN1.add(labL1h);
		labL1h.setOpaque(true);
		labL1h.setBackground(colB2);
		pN1.add(labL2h);
		labL2h.setOpaque(true);
		labL2h.setBackground(colB2);
		pN1.add(labSangh);
		labSangh.setOpaque(true);
		labSangh.setBackground(colB2);
		pN1.add(labTheory);
		labTheory.setOpaque(true);
		labTheory.setBackground(colB2);
		pN.add(pN1);

		gbc1.weightx = 0.5;
		gbc1.weighty = 0.5;
		gbc1.gridx = 1;
		gbc1.gridy = 0;
		gbc1.gridheight = 1;
		gbc1.gridwidth = 2;
		gbl1.setConstraints(pN2, gbc1);
		// pN2: 値
		pN2.setLayout(new GridLayout(16, 1));
		pN2.add(cbPos); // 地点
		// setPos adds the items before the item listener exists, so filling the combo triggers no
		// disp.
		setPos();
		cbPos.setMaximumRowCount(30);
		pN2.add(labLatv);
		setBF1(labLatv, Color.BLUE);
		pN2.add(labLonv);
		setBF1(labLonv, Color.BLUE);
		pN2.add(labHeiv);
		setBF1(labHeiv, Color.BLUE);
		// Years run from 2031 down to 1981; setSelectedItem with a year outside this list leaves
		// the selection unchanged.
		for (int i = 0; i < 51; i++)
			cbY.addItem("" + (2031 - i)); // 年
		pN2.add(cbY);
		cbY.setMaximumRowCount(20);
		for (int i = 0; i < 12; i++)
			cbM.addItem("" + (i + 1)); // 月
		pN2.add(cbM);
		cbM.setMaximumRowCount(12);
		pN2.add(btnU);
		pN2.add(btnN);
		pN2.add(btnD1);
		btnD1.setBackground(Color.GREEN);
		pN2.add(btnFin);
		pN2.add(btnFout);
		btnFout.setBackground(Color.ORANGE);
		pN2.add(labKWv);
		labKWv.setText(kW + " kW");
		setBF1(labKWv, Color.BLUE); // kW
		pN2.add(labL1v);
		// Shows the loss back as a percentage: ef1 0.94 gives 6.0%.
		labL1v.setText(df1.format((1 - ef1) * 100) + "%");
		setBF1(labL1v, Color.BLUE); // Loss
		pN2.add(labL2v);
		labL2v.setText(df1.format((1 - ef2) * 100) + "%");
		setBF1(labL2v, Color.BLUE); // Loss
		pN2.add(labSangv);
		setBF1(labSangv, Color.BLUE);
		pN2.add(btnT);
		// In mode paramFr 2 btnT is disabled, and below it also gets no listener.
		if (paramFr == 2)
			btnT.setEnabled(false);
		pN.add(pN2);

		pW.add(pN);
		// The map panel stores its size in w and h before paintS runs, because the pixel
		// conversions read them.
		pS = new JPanel() { // 日本地図
			public void paint(Graphics g) {
				super.paint(g);
				w = getWidth();
				h = getHeight();
				paintS(g);
			}
		};
		pW.add(pS);
		c.add(pW);

		pC0.setLayout(new BorderLayout());
		pB.setLayout(new GridLayout(1, 3));
		pB.add(btnPrv);
		pB.add(btnNxt);
		pB.add(btnG);
		btnG.setBackground(Color.CYAN);
		pC0.add(pB, BorderLayout.NORTH);

		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 3;
		gbl.setConstraints(pC, gbc);
		pC.setLayout(new GridLayout(34, 5));

		// Each grid label forwards motion to mouseMoved for row highlighting.
		for (int i = 0; i < 34; i++)
			for (int j = 0; j < 5; j++) {
				lab[i][j] = new JLabel("", JLabel.RIGHT);
				lab[i][j].setFont(font);
				pC.add(lab[i][j]);
				if (i < 32)
					setBF1(lab[i][j], Color.BLACK);
				if (i == 32)
					setBF1(lab[i][j], Color.BLUE);
				if (i == 33)
					setBF1(lab[i][j], Color.RED);
				lab[i][j].setOpaque(true);
				lab[i][j].addMouseMotionListener(this);
			}
		// Read before any grid background is set, so it is the look-and-feel default.
		colB0 = lab[1][1].getBackground();
		setTitleUpper(0);
		setTitleLeft(0);
		for (int j = 0; j < 5; j++)
			lab[0][j].setBackground(colB2); // title
		for (int j = 0; j < 5; j++)
			lab[32][j].setBackground(colB1);
		for (int j = 0; j < 5; j++)
			lab[33][j].setBackground(colB2);
		for (int i = 1; i < 32; i++)
			lab[i][0].setBackground(colB1); // 日付
		pC0.add(pC);
		c.add(pC0);

		// DESELECTED events are skipped, so each change runs once. A new site zeroes the loaded
		// date range, and until fileIn reads that site's file, readData1 rejects every month. A
		// year or month change only clears the grid; the display button then loads it.
		ItemListener iL = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED)
					return;
				Object source = e.getSource();
				if (source == cbPos) {
					ixM1 = ixY1 = ixM0 = ixY0 = 0;
					disp(0);
				}
				if (source == cbY) {
					disp(0);
				}
				if (source == cbM) {
					disp(0);
				}
				repaint();
			}
		};
		cbPos.addItemListener(iL);
		cbY.addItemListener(iL);
		cbM.addItemListener(iL);

		// Every button sets runFlag to 1 before dispatching.
		ActionListener aL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runFlag = 1;
				Object source = e.getSource();
				if (source == btnU)
					changeUnit();
				if (source == btnN)
					changeNum();
				if (source == btnT)
					changeTheory();
				if (source == btnD1)
					readData1();
				if (source == btnFin)
					fileIn();
				if (source == btnFout)
					fileOut();
				if (source == btnPrv)
					dispNext(-1);
				if (source == btnNxt)
					dispNext(1);
				// The dialog is modal, so its constructor returns only after the dialog closes;
				// the return skips the extra repaint.
				if (source == btnG) {
					runFlag = 2;
					String str1 = (String) cbPos.getSelectedItem();
					// The dialog title uses the site item's text after its first space.
					int k = str1.indexOf(" ");
					String str01 = str1.substring(k + 1);
					String str02 = strTheory[theory];
					dialog = new MyDialogG(str01, str02, ixY, ixM);
					return;
				}
				repaint();
			}
		};
		btnU.addActionListener(aL);
		btnN.addActionListener(aL);
		// With no listener, btnT does nothing in mode paramFr 2.
		if (paramFr != 2)
			btnT.addActionListener(aL);
		btnD1.addActionListener(aL);
		btnG.addActionListener(aL);
		btnFin.addActionListener(aL);
		btnFout.addActionListener(aL);
		btnPrv.addActionListener(aL);
		btnNxt.addActionListener(aL);

		// A press picks the nearest site; motion shows the cursor's coordinates.
		pS.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				mouseP(e, 1);
			}
		});
		pS.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				mouseP(e, 0);
			}
		});

		// Only the actual-output cells of the day rows accept edits.
		for (int i = 1; i < 32; i++)
			lab[i][2].addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					changeData(e);
				}
			});

		pN.setBorder(border2);
		pS.setBorder(border2);
		pC0.setBorder(border2);
		setBR(btnU);
		setBR(btnD1);
		setBR(btnFin);
		setBR(btnFout);
		setBR(btnPrv);
		setBR(btnNxt);
		setBR(btnG);

		// Fires the item listener, which calls disp(0) and sets ixP, the site that fileIn uses;
		// param0 586 selects index 585.
		cbPos.setSelectedIndex(param0 % 1000 - 1);
		// With cbPos disabled, mouseP ignores map clicks.
		cbPos.setEnabled(false);
		// An applet leaves only the unit and graph buttons active and loads the data at once; the
		// first map paint calls fileIn again.
		if (appletMode == 1) {
			setEnable(false);
			btnU.setEnabled(true);
			btnG.setEnabled(true);
			btnT.setForeground(Color.GRAY);
			if (param0i == 1)
				btnT.setEnabled(false);
			fileIn();
		}
		repaint();
	}

	/**
	 実発電量の修正（右クリック）
	 */
	public void changeData(MouseEvent e) {
		// Right click only. The clicked label is found by comparing against column 2 of each day
		// row, and rows past the month's length are ignored.
		if (e.getButton() == MouseEvent.BUTTON3) {
			int ix = 1;
			while (ix < 32 && e.getSource() != lab[ix][2])
				ix++;
			if (ix > md)
				return;
			// The blue border marks the cell while the input dialog is open.
			setBF3(lab[ix][2]);
			String dataAsk = ix + "日の実発電量（kWh）は？";
			String str = JOptionPane.showInputDialog(applet, dataAsk,
					lab[ix][2].getText());
			// Cancel or empty input changes nothing.
			if (str != null && !str.equals("")) {
				// The appended comma lets the loop treat every value alike. Values fill
				// consecutive days from the clicked one: "3.2,4.1" on day 30 of a 31-day month
				// sets days 30 and 31. Values past the month end, or after the first unparsable
				// one, are dropped.
				str += ","; // カンマ区切りで複数日一括変更可
				int kStart0 = -1;
				for (int i = ix; i <= md; i++) {
					int kStart1 = str.indexOf(",", kStart0 + 1);
					if (kStart1 < 0)
						break;
					double dataX;
					try {
						dataX = Double.parseDouble(str.substring(kStart0 + 1,
								kStart1));
					} catch (Exception ef) {
						break;
					}
					kStart0 = kStart1;
					// The value goes into both aa, for display, and aa0, which fileOut saves;
					// getIndexYM needs a loaded file here.
					int jj = getIndexYM(ixY, ixM);
					aa[i - 1][1] = dataX;
					aa0[jj + i - 1][2] = dataX;
				}
			}
			setBF1(lab[ix][2], Color.BLACK);
			// Recomputes theoretical output, ratios and totals with the new value.
			disp(1);
		}
	}

	/**
	 地図表示点数： {"全国801地点","気象官署150地点","都道府県庁47地点"};
	 */
	public void changeNum() {
		// Cycles 0, 1, 2; paintS and mouseP filter points by k47.
		k47 = (k47 + 1) % 3;
		btnN.setText(strNum[k47]);
		repaint();
	}

	/**
	 理論発電量: {"全天日射量","斜面日射量（Erbs）","斜面日射量(METPV)"};
	 */
	public void changeTheory() {
		// In applet mode the first press only unlocks the button: theoryN drops from 1 to 0, and
		// theory is set to 2 so the step below wraps it to 0. Later presses make theoryN negative
		// and cycle theory normally, starting with 1.
		if (appletMode == 1) {
			theoryN--;
			if (theoryN > 0)
				return;
			if (theoryN == 0) {
				btnT.setForeground(Color.BLACK);
				theory = 2;
			}
		}
		theory = (theory + 1) % 3;
		if (paramFr != 2)
			btnT.setText(strTheory[theory]);
		// disp with a nonzero argument recomputes the theoretical output for the new theory.
		disp(nMonth);
		repaint();
	}

	/**
	 日射量単位： {"MJ/m2/日","kWh/m2/日"};
	 */
	public void changeUnit() {
		// Toggles between 0 and 1; disp redraws the irradiation column in the new unit.
		unit = 1 - unit;
		btnU.setText(unitS[unit]);
		disp(nMonth);
		repaint();
	}

	/**
	 * Reads the site and month from the combos on every call. ia 0 clears the month table and
	 * grid; any other value computes totals, ratios and grid text from aa.
	 */
	public void disp(int ia) {
		ixP = cbPos.getSelectedIndex();
		ixY = Integer.parseInt((String) cbY.getSelectedItem());
		ixM = Integer.parseInt((String) cbM.getSelectedItem());
		lat = Lat[ixP];
		lon = Lon[ixP];
		hei = Hei[ixP];
		// Every year divisible by 4 gets a 29-day February.
		md = MD[ixM - 1];
		if (ixM == 2 && ixY % 4 == 0)
			md = 29;
		// Degrees become degrees and decimal minutes: 34.395 shows as 34°23.7'.
		labLatv.setText((int) lat + "°" + df1.format((lat - (int) lat) * 60)
				+ "'");
		labLonv.setText((int) lon + "°" + df1.format((lon - (int) lon) * 60)
				+ "'");
		labHeiv.setText(df1.format(hei) + " m");
		setTitleUpper(0);
		setTitleLeft(0);

		// Clears aa columns 0..6 for rows 0..32 and grid columns 1..4 for rows 1..33.
		if (ia == 0) { // 一覧を空白に
			for (int i = 0; i < 33; i++) {
				for (int j = 0; j < 4; j++) {
					aa[i][j] = 0.;
					lab[i + 1][j + 1].setText("");
				}
				aa[i][6] = aa[i][5] = aa[i][4] = 0.;
			}
		} else { // 月平均・月計の計算と表示
			// jd counts days with positive irradiation during the j == 0 pass and then divides
			// every column's sum, so 28 measured days of 30 give sums / 28. When jd is 0, the
			// average row is left unchanged.
			int jd = 0;
			for (int j = 0; j < 6; j++) {
				double s = 0;
				for (int i = 0; i < md; i++) {
					s += aa[i][j];
					if (j == 0 && aa[i][j] > 0)
						jd++;
				}
				if (jd > 0)
					aa[31][j] = s / jd;
				aa[32][j] = s;
			}
			int jj = getIndexYM(ixY, ixM);
			// The column shown as irradiation: theory 0 uses 0, theory 1 uses 4 (Erbs), and theory
			// 2 uses min(8, 5) = 5.
			int j_s = Math.min(4 * theory, 5); // 日射量の列 index
			for (int i = 0; i < 33; i++) {
				// Covers the day rows of the month plus the average and sum rows; rows md..30 are
				// skipped.
				if (i < md || i >= 31) {
					// Marks today's date cell with a red border.
					if (today[0] == ixY && today[1] == ixM && today[2] == i + 1)
						setBF2(lab[i + 1][0]);
					// Theoretical output = kW × irradiation/3.6 (kWh/m2) × temperature factor ×
					// ef1 × ef2, times ss1/ss0 for theory 0. For July, 18 MJ and 3.01 kW: 3.01 × 5
					// × 0.8 × 0.94 × 0.95 × 4.85/5.20 ≈ 10.03 kWh. On rows 31 and 32 this gives
					// the output of the average and summed irradiation.
					if (theory == 0)
						aa[i][2] = kW * aa[i][0] / 3.6 * (1 - te[ixM - 1] / 100.)
								* ef1 * ef2 * ss1[ixM - 1] / ss0[ixM - 1]; // 理論
					else
						aa[i][2] = kW * aa[i][3 + theory] / 3.6
								* (1 - te[ixM - 1] / 100.) * ef1 * ef2;
					if (paramFr != 2) {
						// On the average and sum rows this is total actual over total theoretical
						// output.
						aa[i][3] = aa[i][1] / aa[i][2]; // 実際/理論 比
						lab[i + 1][1].setText(df2.format(aa[i][j_s] / uf[unit]));
						lab[i + 1][2].setText(df2.format(aa[i][1])); // 実発
						lab[i + 1][3].setText(df2.format(aa[i][2])); // 理発
						lab[i + 1][4].setText(df2.format(aa[i][3]));
					} else {
						lab[i + 1][1]
								.setText(df2.format(aa[i][0] / uf[unit]));
						lab[i + 1][2].setText(df2.format(aa[i][0]
								* ss1[ixM - 1] / ss0[ixM - 1] / uf[unit]));
						lab[i + 1][3].setText(df2.format(aa[i][4] / uf[unit]));
						lab[i + 1][4].setText(df2.format(aa[i][5] / uf[unit]));
					}
					// Days with neither actual nor theoretical output show blank.
					if (aa[i][1] + aa[i][2] == 0)
						for (int j = 1; j <= 4; j++)
							lab[i + 1][j].setText("");
					// Day rows are written back to aa0, so edits and fetched days reach fileOut
					// and the graphs; aa0 columns 3 and 4 come from MyDialogG.calc instead.
					if (i < md) {
						aa0[jj + i][0] = ixY * 10000 + ixM * 100 + (i + 1);
						aa0[jj + i][1] = aa[i][0]; // 日射量
						aa0[jj + i][2] = aa[i][1]; // 実発電量
						aa0[jj + i][5] = aa[i][4];
						aa0[jj + i][6] = aa[i][5];
						aa0[jj + i][7] = aa[i][6];
					}
				}
			}
			// The gray note shows the summed daily ratio plus (tem - te)/100 for the month.
			if (paramFr != 2)
				if (aa[32][2] > 0) {
					lab[33][4].setForeground(Color.GRAY);
					lab[33][4]
							.setText("月別温度ﾛｽ: "
									+ df2.format(aa[32][3]
											+ (tem[ixM - 1] - te[ixM - 1])
											/ 100.));
				} else
					lab[33][4].setText("");
			// Extends ii0 to a full month after ii1 when it falls more than 10 rows short, so rows
			// written above count as loaded.
			if (ii1 + md > ii0 + 10)
				ii0 = ii1 + md;
		}
	}

	/**
	 前月・翌月表示
	 */
	public void dispNext(int id) {
		int ixYx = ixY, ixMx = ixM;
		// The allowed range runs from the first loaded month up to the month after the last one;
		// after December of a year, that is January of the next.
		int ymAS0 = ixY0 * 100 + ixM0, ymAS1 = ixY1 * 100 + ixM1 + 1;
		if (ixM1 == 12)
			ymAS1 = (ixY1 + 1) * 100 + 1;

		// Steps one month, carrying into the year.
		if (id < 0) {
			ixMx--;
			if (ixMx == 0) {
				ixMx = 12;
				ixYx--;
			}
		} else {
			ixMx++;
			if (ixMx > 12) {
				ixMx = 1;
				ixYx++;
			}
		}
		int ymT = ixYx * 100 + ixMx;
		if (appletMode == 0)
			System.out.println("ym=" + ymT);
		// The month after the last loaded one is reachable only outside applet mode and not beyond
		// the current month; && binds before ||.
		if (ymT >= ymAS0 && ymT <= ymAS1
				&& (ymT != ymAS1 || appletMode != 1
						&& ymT <= today[0] * 100 + today[1])) {
			cbY.setSelectedItem("" + ixYx);
			cbM.setSelectedItem("" + ixMx);

			// readData1 loads the month from aa0 or by fetching.
			readData1();
		}
	}

	/**
	 破線
	 */
	public void drawLineD(Graphics g, int d, int x1, int y1, int x2, int y2) {
		if (d == 0)
			g.drawLine(x1, y1, x2, y2);
		else {
			int n = 7;
			int xx0 = x1, yy0 = y1;
			for (int i = 1; i <= n; i++) {
				int xx1 = x1 + (x2 - x1) * i / n;
				int yy1 = y1 + (y2 - y1) * i / n;
				if (i % 2 == 1)
					g.drawLine(xx0, yy0, xx1, yy1);
				xx0 = xx1;
				yy0 = yy1;
			}
		}
	}

	/**
	 文字表示（中央）
	 */
	public void drawStringCenter(Graphics g, String s, int x, int y) {
		FontMetrics fm = getFontMetrics(g.getFont());
		g.drawString(s, x - fm.stringWidth(s) / 2, y);
	}

	public void drawStringRight(Graphics g, String s, int x, int y) {
		FontMetrics fm = getFontMetrics(g.getFont());
		g.drawString(s, x - fm.stringWidth(s), y);
	}

	/**
	 エラーメッセージ
	 */
	public void errMes(String mes) {
		// The dialog is modal, so the calling thread waits here until it is closed; run() waits
		// this way on each missing-data message.
		JOptionPane
				.showMessageDialog(parent, mes, "message",
						JOptionPane.PLAIN_MESSAGE);
		parent = applet;
	}

	/**
	 日射量・発電量 ファイル入力
	 */
	public void fileIn() {
		// Daily lines read "yyyy-mm-dd,irradiation,output", optionally followed by "*" for missing
		// data, which is the format fileOut writes.
		String inLine = "";
		int year = 0, month = 0, day = 0, ymd0 = 0;
		double s = 0, s1 = 0, s2 = 0, s2N = 0, s1N = 0, sN = 0; // s1,s2,s1N: 月計, s,s2N,sN: 合計
		String fn = "";
		// All per-site loaders and writers use the same name rule: param0 586 reads
		// data/586_発電量.dat, and 1586 reads data/586m_発電量.dat.
		if (param0 > 1000)
			fn = "m";
		if (param0 > 2000000)
			fn += (param0 / 1000);
		try {
			fn = "data/" + (ixP + 1) + fn + "_発電量" + ".dat";
			// Application mode reads a local file; an applet reads relative to its code base.
			if (appletMode == 0) {
				System.out.println("fn : " + fn);
				File file_a = new File(fn);
				FileReader fr = new FileReader(file_a);
				br = new BufferedReader(fr);
			} else { // Applet
				URL url = new URL(getCodeBase(), fn);
				InputStreamReader isR = new InputStreamReader(url.openStream());
				br = new BufferedReader(isR);
			}
			// Reads at most 7320 rows; the first empty line or the end of file sets ii0 to the row
			// count.
			for (int i = 0; i < 366 * 20; i++) {
				inLine = br.readLine();
				if (inLine == null || inLine.equals("")) {
					ii0 = i;
					break;
				}
				int k = inLine.indexOf(",");
				int k1 = inLine.indexOf(",", k + 1);
				// Fixed positions: the year is characters 0..3, the month 5..6, and the day runs
				// up to the first comma.
				year = Integer.parseInt(inLine.substring(0, 4));
				month = Integer.parseInt(inLine.substring(5, 7));
				day = Integer.parseInt(inLine.substring(8, k));
				aa0[i][0] = year * 10000 + month * 100 + day;
				double num = Double.parseDouble(inLine.substring(k + 1, k1)); // 日射量
				aa0[i][1] = num;
				// An applet remembers the first date with zero irradiation as the graph cutoff.
				if (appletMode == 1 && ymd0 == 0 && num == 0)
					ymd0 = (int) aa0[i][0];
				int kk = inLine.length();
				aa0[i][7] = 0;
				// A "*" anywhere after the second comma flags the day; the last character is then
				// dropped before the output is parsed.
				if (inLine.indexOf("*", k1 + 1) >= 0) { // 欠測印
					aa0[i][7] = 1;
					kk--;
				}
				aa0[i][2] = Double.parseDouble(inLine.substring(k1 + 1, kk)); // 発電量
				// The monthly and total sums only go to the console; s1N repeats disp's
				// theoretical formula for theory 0.
				s1 += aa0[i][1] / 3.6;
				s2 += aa0[i][2];
				s1N += kW * aa0[i][1] / 3.6 * (1 - te[month - 1] / 100.) * ef1
						* ef2 * ss1[month - 1] / ss0[month - 1]; // 理論
				md = MD[month - 1];
				if (month == 2 && year % 4 == 0)
					md = 29;
				// A month's sums are flushed on its last day, so a month without that row merges
				// into the next.
				if (day == md) {
					System.out.println("m=" + month + " 日射="
							+ df2.format(s1) + " 実発=" + df2.format(s2)
							+ " 理発=" + df2.format(s1N));
					s += s1;
					s2N += s2;
					sN += s1N;
					s1N = 0;
					s2 = 0;
					s1 = 0;
				}
				// The first row fixes the origin that getIndexYM counts from.
				if (i == 0) {
					ixY0 = year;
					ixM0 = month;
					ixD0 = day;
				}
			}
			System.out.println("total 日射=" + df2.format(s) + " 実発="
					+ df2.format(s2N) + " 理発=" + df2.format(sN));
			// The last row read sets the end of the loaded range. ii1 = ii0 - day is the row of
			// that month's day 1; 100 rows ending on the 9th give 91.
			ixY1 = year;
			ixM1 = month;
			ixD1 = day;
			ii1 = ii0 - day;
			// Plain site numbers open on the last loaded month, others on the first; each
			// selection fires disp(0).
			if (param0 < 1000) {
				cbY.setSelectedItem("" + ixY1);
				cbM.setSelectedItem("" + ixM1);
			} else {
				cbY.setSelectedItem("" + ixY0);
				cbM.setSelectedItem("" + ixM0);
			}
			br.close();
			// The slope columns go into aa0 before readData1 copies the opening month from it.
			fileInA();
			readData1();
		} catch (Exception e) {
			// Any read or parse error ends up here. Rows read so far stay in aa0, but the range
			// fields and the opening month are not updated.
			e.printStackTrace();
		}
		// today comes from the system clock.
		GregorianCalendar cal = new GregorianCalendar();
		today[0] = cal.get(Calendar.YEAR);
		today[1] = cal.get(Calendar.MONTH) + 1;
		today[2] = cal.get(Calendar.DATE);
		// tod is today in application mode. In an applet it is the first zero-irradiation date, or
		// else the day after the last row, such as the 32nd of that month, which still sorts after
		// every day of it.
		if (appletMode == 0)
			tod = today[0] * 10000 + today[1] * 100 + today[2];
		else if (ymd0 > 0)
			tod = ymd0;
		else
			tod = year * 10000 + month * 100 + day + 1;
		System.out.println(today[0] + "/" + today[1] + "/" + today[2]);
		// fileInN indexes aa0 rows, so it must run after the main file has filled aa0 and set
		// ixY0/ixM0.
		if (paramN == 1 || appletMode == 0)
			fileInN();
	}

	/**
	 斜面日射量 ファイル入力
	 */
	public void fileInA() {
		// Reads "date,Erbs,METPV" lines into aa0 columns 5 and 6 by row position, so row i must be
		// the same day as row i of the main file; the date field is not checked.
		String inLine = "";
		String fn = "";
		if (param0 > 1000)
			fn = "m";
		if (param0 > 2000000)
			fn += (param0 / 1000);
		try {
			fn = "data/" + (ixP + 1) + fn + "_斜面日射Erbs" + ".dat";
			if (appletMode == 0) {
				System.out.println("fn : " + fn);
				File file_a = new File(fn);
				FileReader fr = new FileReader(file_a);
				br = new BufferedReader(fr);
			} else { // Applet
				URL url = new URL(getCodeBase(), fn);
				InputStreamReader isR = new InputStreamReader(url.openStream());
				br = new BufferedReader(isR);
			}
			// This loop also sets ii0 to its own row count.
			for (int i = 0; i < 366 * 20; i++) {
				inLine = br.readLine();
				if (inLine == null || inLine.equals("")) {
					ii0 = i;
					break;
				}
				int k = inLine.indexOf(",");
				int k1 = inLine.indexOf(",", k + 1);
				aa0[i][5] = Double.parseDouble(inLine.substring(k + 1, k1)); // Erbs
				aa0[i][6] = Double.parseDouble(inLine.substring(k1 + 1)); // METPV
			}
			br.close();
			fileA = 1;
		} catch (Exception e) {
			// Without slope data the theory button is disabled and fileA stays 0, so fileOut
			// writes only the main file.
			btnT.setEnabled(false);
		}
	}

	/**
	 発電実績 ファイル入力
	 */
	public void fileInN() {
		// Reads one fixed file: a header, then up to 31 day rows, each with a leading field and
		// six monthly columns for July to December.
		String fn = "", nmx = "586N_発電実績";
		String inLine = "";
		int[] ymi = new int[6], ymi0 = new int[6];
		int i = 0;
		double fs = 1.3006060606060608;
		try {
			// These are the aa0 rows of day 1 of July..December of year ymN0 / 100. ymi0 turns
			// them into offsets from July 1, e.g. 31 for August. Before a main file has loaded,
			// ixM0 is 0 and getIndexYM throws here, so this file is not read.
			for (i = 0; i < 6; i++)
				ymi[i] = getIndexYM(ymN0 / 100, i + 7);
			for (i = 0; i < 6; i++)
				ymi0[i] = ymi[i] - ymi[0];
			fn = "data/" + nmx + ".dat";
			if (appletMode == 0) {
				System.out.println("fn : " + fn);
				File file_a = new File(fn);
				FileReader fr = new FileReader(file_a);
				br = new BufferedReader(fr);
			} else { // Applet
				URL url = new URL(getCodeBase(), fn);
				InputStreamReader isR = new InputStreamReader(url.openStream());
				br = new BufferedReader(isR);
			}
			inLine = br.readLine(); // 見出し行
			for (int j = 1; j <= 31; j++) {
				inLine = br.readLine();
				if (inLine == null || inLine.equals(""))
					break;
				int k = inLine.indexOf(",");
				int k1 = 0;
				for (i = 0; i < 6; i++) { // 7-12月
					int mo = i + 7;
					k1 = inLine.indexOf(",", k + 1);
					// Fields for days a month lacks are skipped. February is not among these
					// months, so MD needs no leap check.
					if (j > MD[(mo - 1)])
						k = k1;
					else {
						String ss = inLine.substring(k + 1, k1).trim();
						// Stores the scaled value at the day's offset from July 1, so August 3
						// goes to 31 + 2 = 33, together with its ratio to the theory-0 output
						// computed from the main file's irradiation.
						aaN[ymi0[i] + j - 1][0] = fs * Double.parseDouble(ss);
						double s1N = kW * aa0[ymi[i] + j - 1][1] / 3.6
								* (1 - te[mo - 1] / 100.) * ef1 * ef2 * ss1[mo
								- 1] / ss0[mo - 1]; // 理論
						aaN[ymi0[i] + j - 1][1] = aaN[ymi0[i] + j - 1][0]
								/ s1N;
						k = k1;
					}
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 日射量・発電量 ファイル出力
	 */
	public void fileOut() {
		String fn = "";
		String fn1 = "";
		if (param0 > 1000)
			fn1 = "m";
		if (param0 > 2000000)
			fn1 += (param0 / 1000);
		try {
			// Only an application writes. The return still reaches the fileA check below, whose
			// writers return in the same way.
			if (appletMode != 0)
				return;
			fn = "data/" + (ixP + 1) + fn1 + "_発電量" + ".dat";
			File file = new File(fn);
			// The previous file is kept as the "0" backup: the older backup is deleted and the
			// current file renamed before writing.
			String fn0 = "data/" + (ixP + 1) + fn1 + "_発電量0" + ".dat"; // 旧ファイル
			new File(fn0).delete();
			file.renameTo(new File(fn0));
			File file2 = new File(fn);
			FileWriter fw = new FileWriter(file2);
			PrintWriter pw = new PrintWriter(fw);
			// Writes rows until the first one with no date, in the format fileIn reads.
			for (int i = 0; i < 366 * 20; i++) {
				int nn = (int) (aa0[i][0] / 10000.);
				if (nn == 0)
					break;
				int mm = (int) (aa0[i][0] - 10000 * nn) / 100;
				int dd = (int) (aa0[i][0] - 10000 * nn - 100 * mm);
				String ss = setYMD(nn, mm, dd) + "," + df2.format(aa0[i][1])
						+ "," + df2.format(aa0[i][2]);
				if (aa0[i][7] == 1)
					ss += "*";
				pw.println(ss);
			}
			pw.close();
			errMes("日射量・発電量データ出力： " + fn);
		} catch (Exception e) {
			e.printStackTrace();
			errMes("日射量・発電量データ出力 不可： " + fn);
		}
		// The slope and script files are written only when slope data was loaded.
		if (fileA == 1) {
			fileOutA();
			fileOutB();
		}
	}

	/**
	 斜面日射量 ファイル出力
	 */
	public void fileOutA() {
		String fn = "";
		String fn1 = "";
		if (param0 > 1000)
			fn1 = "m";
		if (param0 > 2000000)
			fn1 += (param0 / 1000);
		try {
			if (appletMode != 0)
				return;
			// Writes "date,Erbs,METPV" lines, which fileInA reads back by position.
			fn = "data/" + (ixP + 1) + fn1 + "_斜面日射Erbs" + ".dat";
			File file = new File(fn);
			String fn0 = "data/" + (ixP + 1) + fn1 + "_斜面日射Erbs0" + ".dat"; // 旧ファイル
			new File(fn0).delete();
			file.renameTo(new File(fn0));
			File file2 = new File(fn);
			FileWriter fw = new FileWriter(file2);
			PrintWriter pw = new PrintWriter(fw);
			for (int i = 0; i < 366 * 20; i++) {
				int nn = (int) (aa0[i][0] / 10000.);
				if (nn == 0)
					break;
				int mm = (int) (aa0[i][0] - 10000 * nn) / 100;
				int dd = (int) (aa0[i][0] - 10000 * nn - 100 * mm);
				String ss = setYMD(nn, mm, dd) + "," + df2.format(aa0[i][5])
						+ "," + df2.format(aa0[i][6]);
				pw.println(ss);
			}
			pw.close();
			errMes("斜面日射量データ出力： " + fn);
		} catch (Exception e) {
			e.printStackTrace();
			errMes("斜面日射量データ出力 不可： " + fn);
		}
	}

	/**
	 JavaScript 用データ出力
	 */
	public void fileOutB() {
		String fn = "";
		try {
			if (appletMode != 0)
				return;
			// Keeps the former sscd.dat as dd0.js, then writes a script array of [yyyymmdd,
			// irradiation, output, Erbs, METPV] rows.
			fn = "data/sscd.dat";
			File file = new File(fn);
			String fn0 = "data/dd0.js";
			new File(fn0).delete();
			file.renameTo(new File(fn0));
			File file2 = new File(fn);
			FileWriter fw = new FileWriter(file2);
			PrintWriter pw = new PrintWriter(fw);
			pw.println("var dat =[");
			for (int i = 0; i < 366 * 20; i++) {
				int nn = (int) (aa0[i][0] / 10000.);
				if (nn == 0)
					break;
				int mm = (int) (aa0[i][0] - 10000 * nn) / 100;
				int dd = (int) (aa0[i][0] - 10000 * nn - 100 * mm);
				String ss = nn * 10000 + mm * 100 + dd + ","
						+ df2.format(aa0[i][1]) + "," + df2.format(aa0[i][2])
						+ "," + df2.format(aa0[i][5]) + ","
						+ df2.format(aa0[i][6]);
				pw.println("  [" + ss + "],");
			}
			// A closing zero row follows the trailing comma of the last data row.
			pw.println("  [0,0,0,0,0]");
			pw.println("];");
			pw.close();
			errMes("JavaScript対応データ出力： " + fn);
		} catch (Exception e) {
			e.printStackTrace();
			errMes("JavaScript対応データ出力 不可： " + fn);
		}
	}

	/**
	 データ先頭から year/month 1日までの日数
	 */
	public int getIndexYM(int year, int month) {
		// Sums month lengths from ixY0/ixM0 up to the month before the requested one. Starting in
		// July, February of the next year gives 184 for July to December plus 31, which is 215.
		// Earlier dates give 0, and ixM0 must be at least 1.
		int jj = 0;
		int ymD = 12;
		int mmD = ixM0;
		for (int yy = ixY0; yy <= year; yy++) {
			if (yy == year)
				ymD = month - 1;
			for (int mm = mmD; mm <= ymD; mm++) {
				int md1 = MD[mm - 1];
				if (mm == 2 && yy % 4 == 0)
					md1 = 29;
				jj += md1;
			}
			// Later years start counting at January.
			mmD = 1;
		}
		return jj;
	}

	/**
	 * Splits a yyyymmdd value: one ending in 0215 gives month 2 and day 15. The day is rounded to
	 * absorb floating-point error.
	 */
	public int[] getYMD(double y_m_d) {
		int[] ymd = new int[3];
		ymd[0] = (int) (y_m_d / 10000);
		double s = y_m_d - ymd[0] * 10000;
		ymd[1] = (int) (s / 100);
		ymd[2] = (int) (s - ymd[1] * 100 + 0.5);
		return ymd;
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Finds the hovered label, paints its day row green and resets every other day row; hovering
	 * the title, average or sum row resets them all.
	 */
	public void mouseMoved(MouseEvent e) {
		for (int i = 0; i < 34; i++) {
			for (int j = 0; j < 5; j++) {
				if (e.getSource() == lab[i][j]) {
					for (int i2 = 1; i2 <= md; i2++) {
						if (i2 == i)
							lab[i2][0].setBackground(colCu);
						else
							lab[i2][0].setBackground(colB1); // 日付
						for (int j2 = 1; j2 < 5; j2++)
							if (i2 == i)
								lab[i2][j2].setBackground(colCu);
							else
								lab[i2][j2].setBackground(colB0);
					}
					return;
				}
			}
		}
	}

	/**
	 地図 描画
	 */
	public void paintS(Graphics g) {
		// The first paint loads the map image and then the data file, so in application mode
		// loading starts here.
		if (startFlag == 0) {
			setInit();
			fileIn();
			startFlag = 1;
		}
		if (img != null) {
			g.drawImage(img, 0, 0, w, h, this);
			g.setColor(Color.ORANGE);
			g.drawRect(0, 0, w - 1, h - 1);
		}
		// Longitude bounds in radians for the click cross.
		double lon1_0 = (lon1 - ddeg) * PI / 180;
		double lon2_0 = (lon2 + ddeg) * PI / 180;
		for (int i = 0; i < NP; i++) {
			int[] scl = convAtoS1(Lon[i] * PI / 180, Lat[i] * PI / 180);
			int scl1 = scl[0];
			int scl2 = scl[1];
			// The selected site gets a red dot and circle whether or not it is in the shown set.
			if (i == ixP) { // 選択地点
				g.setColor(Color.RED);
				g.fillRect(scl1 - 1, scl2 - 1, 2, 2);
				g.drawOval(scl1 - 2 - 3, scl2 - 2 - 3, 5 * 2, 5 * 2);
			}
			// Blue dots show all sites for k47 0, sites with posNo / 1000 == 47 for 1, and for 2
			// the site that starts each new 3-character name prefix in setPos.
			if ((k47 != 1 || posNo[i] / 1000 == 47)
					&& (k47 != 2 || ken[i] != 0)) {
				g.setColor(Color.BLUE);
				g.fillRect(scl1 - 1, scl2 - 1, 2, 2);
			}
		}
		// The cross and coordinates appear only after a map click inside the longitude range.
		if (sc[0] > 0) {
			if (tc > lon1_0 && tc < lon2_0) { // 範囲内
				int[] scl_f = convAtoS1(tc, fc);
				g.setColor(Color.GRAY);
				g.drawLine(scl_f[0] - 3, scl_f[1], scl_f[0] + 3, scl_f[1]);
				g.drawLine(scl_f[0], scl_f[1] - 3, scl_f[0], scl_f[1] + 3);
				drawCLL(g, new double[] { tc, fc }); // θ, φ (rad)
			}
		}
	}

	/**
	 選択年月の１画面分を読込
	 */
	public void readData1() {
		int ymC = ixY * 100 + ixM;
		// ymAS1x is the month after the last loaded one, with December rolling into January.
		int ymAS0 = ixY0 * 100 + ixM0, ymAS1 = ixY1 * 100 + ixM1, ymAS1x = ymAS1 + 1;
		if (ixM1 == 12)
			ymAS1x = (ixY1 + 1) * 100 + 1;
		// Months outside the span from the first loaded month to the one after the last get an
		// error message.
		if (ymC >= ymAS0 && ymC <= ymAS1x) {
			nMonth = 1;
			// Clears the grid before new values arrive.
			disp(0);
			// Months before the last loaded one are copied from aa0. The last month and the month
			// after it go to run() on a new thread, which fills aa and calls disp(1) itself.
			if (ymC >= ymAS0 && ymC < ymAS1) {
				int jj = getIndexYM(ixY, ixM);
				for (int i = 0; i < md; i++) {
					aa[i][0] = aa0[jj + i][1];
					aa[i][1] = aa0[jj + i][2]; // 日射量 ,実発電量
					aa[i][4] = aa0[jj + i][5]; // Erbs
					aa[i][5] = aa0[jj + i][6]; // METPV
					aa[i][6] = aa0[jj + i][7];
				}
				disp(1);
			} else {
				if (ymC > ymAS1 && ixM <= 12) {
				}
				// Starts a new fetch thread each time, and readData1 returns at once.
				th = new Thread(applet);
				th.start();
			}
		} else
			errMes("年月指定不正");
	}

	/**
	 気象庁 時別値の読込
	 */
	public void run() {
		// Fills aa day by day for the selected month, from the web or from aa0, and ends with
		// disp(1); k keeps the current day for the error message.
		int k = 0;
		BufferedReader br = null; // web stream, not shared with the file loads
		// The site's station number goes into the query.
		int ik = posNo[ixP];
		// In application mode the controls stay disabled until the month is done.
		if (appletMode == 0)
			setEnable(false);
		for (int ka = 0; ka < nMonth; ka++) {
			md = MD[ixM - 1];
			if (ixM == 2 && ixY % 4 == 0)
				md = 29;
			setTitleUpper(0);
			setTitleLeft(0);
			int i = 0;
			try {
				for (i = 0; i < md; i++) {
					int errF = 0;
					k = i + 1;

					// Fetches a day when not in applet mode and either the month is not the last
					// loaded one or aa0 holds no positive irradiation for that day. The
					// month/runFlag term is true whenever readData1 starts this thread, because it
					// does so only for the last loaded month or later.
					if ((ixY != ixY1 || ixM != ixM1 || !(aa0[ii1 + i][1] > 0.))
							&& (ixY * 100 + ixM >= ixY1 * 100 + ixM1
									|| runFlag <= 0) && appletMode != 1) {
						// The query parameters carry the station number, year, month and day.
						String URL1 = "http://www.data.jma.go.jp/obd/stats/etrn/view/hourly_s1.php?"
								+ "prec_no=67&prec_ch=%E5%BA%83%E5%B3%B6%E7%9C%8C&block_no="
								+ ik
								+ "&block_ch=%E5%BA%83%E5%B3%B6&"
								+ "year="
								+ ixY
								+ "&month="
								+ ixM
								+ "&day="
								+ (i + 1)
								+ "&elm=hourly";
						URL url = new URL(URL1);

						// A blue border marks the day being fetched.
						setBF3(lab[i + 1][0]);
						InputStreamReader isR = new InputStreamReader(
								url.openStream());
						br = new BufferedReader(isR);
						String line;
						int jS = 0;
						// Skips to the line containing "MJ/" plus one more line; the hourly table
						// rows follow.
						while ((line = br.readLine()) != null) {
							if (line.indexOf("MJ/") > 0) {
								br.readLine();
								break;
							}
							jS++;
						}
						double s1 = 0;
						// Of 20 rows, the first 4 are skipped. That leaves 16 hourly rows, which
						// match aah/aas and the 16 mid-hour samples calcErbs reads, from 4.5 h to
						// 19.5 h.
						for (int j = 0; j < 20; j++) {
							int p1 = -1, p2 = 0;
							String line1 = br.readLine();
							if (j < 4)
								continue;
							// The value is the text after the tenth "/td", between the next ">"
							// and "<".
							for (int k1 = 0; k1 < 10; k1++) { // 10列目の td
								p2 = line1.indexOf("/td", p1 + 1);
								p1 = p2;
							}
							int k12 = line1.indexOf(">", p2 + 5);
							int k21 = line1.indexOf("<", k12 + 1);
							// A trailing "]" or ")" shortens the text by two characters before
							// parsing.
							if (line1.substring(k21 - 1, k21).equals("]"))
								k21 -= 2;
							if (line1.substring(k21 - 1, k21).equals(")"))
								k21 -= 2; // 記号
							double sMJs;
							// An empty cell counts as 0; unparsable text gives a tiny negative
							// value and sets errF.
							if (k21 - k12 > 1)
								try {
									sMJs = Double.parseDouble(line1.substring(
											k12 + 1, k21));
								} catch (Exception ef) {
									sMJs = -0.000001;
									errF = 1;
								}
							else
								sMJs = 0;
							// This column is stored per hour in aas for calcHdH.
							aas[j - 4] = sMJs;
							// The next cell is parsed the same way and summed into the day's
							// irradiation.
							k12 = line1.indexOf(">",
									line1.indexOf("/td", k12 + 1) + 5);
							k21 = line1.indexOf("<", k12 + 1);
							if (line1.substring(k21 - 1, k21).equals("]"))
								k21 -= 2;
							if (line1.substring(k21 - 1, k21).equals(")"))
								k21 -= 2; // 記号
							double sHrs;
							if (k21 - k12 > 1)
								try {
									sHrs = Double.parseDouble(line1.substring(
											k12 + 1, k21));
								} catch (Exception ef) {
									sHrs = -0.000001;
									errF = 1;
								}
							else
								sHrs = 0;
							aah[j - 4] = sHrs;
							s1 += sHrs;
						}
						// A fetched day starts with no actual output; the missing flag goes to
						// column 6.
						aa[i][0] = s1;
						aa[i][1] = 0;
						// calcErbs reads aah and aas, so it must come after this day's parse.
						aa[i][4] = calcErbs(i, 1);
						aa[i][5] = calcErbs(i, 2);
						aa[i][6] = errF;

						br.close();
						// Each day with missing cells shows a modal message, which holds this
						// thread until it is closed.
						if (errF == 1) {
							errMes(ixM + "/" + k
									+ " 日射量 or 日照時間データ 欠測あり");
						}
						try {
							// Short pause between page requests.
							Thread.sleep(10);
						} catch (InterruptedException ex) {
						}
					} else { // 読込済みデータを使用
						// Copies from rows starting at ii1, the last loaded month.
						aa[i][0] = aa0[ii1 + i][1];
						aa[i][1] = aa0[ii1 + i][2]; // 日射量 ,実発電量
						aa[i][4] = aa0[ii1 + i][5]; // Erbs
						aa[i][5] = aa0[ii1 + i][6]; // METPV
						aa[i][6] = aa0[ii1 + i][7];
					}
				}
			} catch (Exception ef) {
				// Any failure stops the month at day k; days already filled remain, and disp(1)
				// still runs.
				try {
					if (br != null)
						br.close();
				} catch (IOException ec) {
				}
				Toolkit.getDefaultToolkit().beep();
				errMes(ixM + "/" + k + " 日射量データ 取得不可");
			}
			disp(1);
		}
		if (appletMode == 0)
			setEnable(true);
	}

	/**
	 * Gray border with the given text color, the normal cell look.
	 */
	public void setBF1(JLabel lab, Color col) {
		lab.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		lab.setForeground(col);
	}

	/**
	 * Red border marking today's date.
	 */
	public void setBF2(JLabel lab) {
		lab.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
	}

	/**
	 * Blue border marking a cell in use, either being fetched or being edited.
	 */
	public void setBF3(JLabel lab) {
		lab.setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
	}

	public void setBR(JComponent B) {
		B.setBorder(BorderFactory.createRaisedBevelBorder());
	}

	/**
	 * cbPos is not in this list; init keeps it disabled.
	 */
	public void setEnable(Boolean a1) { // 操作部品の ON/OFF
		cbY.setEnabled(a1);
		cbM.setEnabled(a1);
		btnU.setEnabled(a1);
		btnN.setEnabled(a1);
		btnD1.setEnabled(a1);
		btnG.setEnabled(a1);
		btnFin.setEnabled(a1);
		btnFout.setEnabled(a1);
		pS.setEnabled(a1);
	}

	/**
	 * Each of the NP lines holds record number, station number, name, latitude degrees and a
	 * second latitude value at 600 per degree, the same pair for longitude, and height at 10 per
	 * metre; "34, 237" gives 34.395°.
	 */
	public void setPos() { // 地点表 読込
		String fkx = "";
		try {
			BufferedReader br1;
			if (appletMode == 0) {
				File fi = new File("../sunShine2/data/kishouP2.dat");
				FileReader fr1 = new FileReader(fi);
				br1 = new BufferedReader(fr1);
			} else {
				URL url = new URL(getCodeBase(), "../sunShine2/data/kishouP2.dat");
				InputStreamReader isR = new InputStreamReader(url.openStream());
				br1 = new BufferedReader(isR);
			}
			for (int i = 0; i < NP; i++) {
				String inLine = br1.readLine();
				int ix = inLine.indexOf(",");
				int iy = inLine.indexOf(",", ix + 1);
				int iz = inLine.indexOf(",", iy + 1);
				// irecNo maps a record number back to its row.
				int ieg = Integer.parseInt(inLine.substring(0, ix).trim());
				recNo[i] = ieg;
				irecNo[ieg - 1] = i;
				posNo[i] = Integer.parseInt(inLine.substring(ix + 1, iy).trim());
				String namD = inLine.substring(iy + 1, iz).trim();
				nam[i] = namD;
				// Items read "n:  name". init selects by index, so row order defines the site
				// numbers.
				cbPos.addItem((i + 1) + ":  " + namD);
				// A change in the first three characters of the name from the previous line marks
				// ken; names need at least three characters.
				String fk = namD.substring(0, 3);
				if (!fk.equals(fkx))
					ken[i] = 1; // 都道府県の先頭地点
				fkx = fk;
				int ii = inLine.indexOf(",", iz + 1);
				int ij = inLine.indexOf(",", ii + 1);
				lat = Integer.parseInt(inLine.substring(iz + 1, ii).trim())
						+ Integer.parseInt(inLine.substring(ii + 1, ij).trim())
						/ 600.;
				Lat[i] = lat;
				int ik = inLine.indexOf(",", ij + 1);
				int il = inLine.indexOf(",", ik + 1);
				lon = Integer.parseInt(inLine.substring(ij + 1, ik).trim())
						+ Integer.parseInt(inLine.substring(ik + 1, il).trim())
						/ 600.;
				Lon[i] = lon;
				// A height value of 295 gives 29.5 m.
				hei = Integer.parseInt(inLine.substring(il + 1).trim()) / 10.;
				Hei[i] = hei;
			}
			br1.close();
		} catch (Exception e) {
			// A short or malformed file stops reading; the remaining sites keep zero coordinates
			// and get no combo item.
			e.printStackTrace();
		}
	}

	public void setTitleLeft(int ia) { // 日付列
		// Writes day labels with an "x" for days flagged missing in aa column 6 and blanks past
		// the month end; only ia 0 rewrites them.
		if (ia == 0) {
			if (aa[0][6] == 0)
				lab[1][0].setText(ixM + "/ 1 ");
			else
				lab[1][0].setText(ixM + "/ 1x");
			for (int i = 1; i < 31; i++) {
				setBF1(lab[i + 1][0], Color.BLACK);
				if (i < md) {
					if (aa[i][6] == 0)
						lab[i + 1][0].setText((i + 1) + " ");
					else
						lab[i + 1][0].setText((i + 1) + "x");
				} else
					lab[i + 1][0].setText("");
			}
		}
		lab[32][0].setText("平均");
		lab[33][0].setText("Σ");
	}

	public void setTitleUpper(int ia) {
		// Column headers follow the mode: output comparison, or four irradiation kinds in mode
		// paramFr 2.
		if (paramFr != 2) {
			lab[0][0].setText(ixY + "　");
			lab[0][1].setText(strTheory[theory].substring(0, 5) + "/日 ");
			lab[0][2].setText("実発電量（kWh）");
			lab[0][3].setText("理論発電量（kWh）");
			lab[0][4].setText("実際/理論 比 ");

		} else {
			lab[0][0].setText(ixY + "　");
			lab[0][1].setText("全天日射量/日 ");
			lab[0][2].setText("斜面(全天)/日 ");
			lab[0][3].setText("斜面(Erbs)/日 ");
			lab[0][4].setText("斜面(METPV)/日 ");
		}
	}

	public void setToolTipText(int i) {
	}

	/**
	 * Zero-pads month and day, so (y, 3, 5) gives y-03-05, the form fileIn parses by position.
	 */
	public String setYMD(int nn, int mm, int dd) { // yyyy-mm-dd
		String s = mm + "";
		if (mm < 10)
			s = "0" + mm;
		String s1 = dd + "";
		if (dd < 10)
			s1 = "0" + dd;
		return nn + "-" + s + "-" + s1;
	}

	/**
	 日ごとの太陽位置と斜面への入射係数
	 */
	public void calc() {
		// day is the zero-based day index that calcErbs sets.
		this.ixD = day + 1;
		double jd = getJd(ixM, ixD);

		// The first pass, with tilt and azimuth 0, gives the horizontal factors; getShadowData
		// then loads the roof angles for the tilted pass. A parse failure leaves sang at 0, so the
		// slope values equal the horizontal ones.
		sang[1] = sang[0] = 0;
		ha = calc(jd);
		avv0 = calcCos(); // 水平面
		getShadowData(); // 屋根傾斜・方位の読込
		ha = calc(jd);
		avv1 = calcCos(); // 斜面
	}

	/**
	 0.1時刻ごと 太陽高度・方位
	 */
	public double[][] calc(double jd) {
		// The local aa shadows the month table. calcB must run first, because each sample uses its
		// declination and equation of time.
		double[][] aa = new double[NT][2];
		calcB(jd);
		for (int n = 0; n < NT; n++) {
			double ts1 = 4 + n * 0.1;
			calc(jd, ts1);
			aa[n][0] = angH;
			aa[n][1] = angA;
		}
		return aa;
	}

	/**
	 時刻ごと 太陽高度・方位
	 */
	public void calc(double jd, double ts1) {
		Ts = ts1;
		// Converts standard time to apparent solar time in hours: 15° of longitude per hour away
		// from longitude0, plus the equation of time.
		T = Ts + (lon - longitude0) / 15 + ee;
		// Hour angle in degrees, 0 at solar noon.
		tt = 15 * T - 180; // 時角
		double phi = lat * PI / 180;
		double lam = delta * PI / 180;
		double omg = tt * PI / 180;
		angH = asin(sin(phi) * sin(lam) + cos(phi) * cos(lam) * cos(omg)); // 高度
		// Adding PI gives a compass bearing from north: 90° at an equinox sunrise, and 180° at
		// solar noon for a site north of the sun.
		angA = atan2(cos(lam) * sin(omg) / cos(angH), (sin(angH) * sin(phi) - sin(lam))
				/ cos(angH) / cos(phi)) + PI; // 方位
		angH *= 180 / PI;
		angA *= 180 / PI;
	}

	public void calcB(double jd) { // 赤緯, 均時差, 日の出・日の入
		// d1 is the day angle in radians over a 365-day year.
		double d2pi = 2 * PI / 365;
		double d1 = d2pi * jd;
		delta = 0.33281 - 22.984 * cos(d1) - 0.3499 * cos(2 * d1)
				- 0.1398 * cos(3 * d1) + 3.7872 * sin(d1)
				+ 0.03250 * sin(2 * d1) + 0.07187 * sin(3 * d1);
		ee = 0.0072 * cos(d1) - 0.0528 * cos(2 * d1)
				- 0.0012 * cos(3 * d1) - 0.1229 * sin(d1)
				- 0.1565 * sin(2 * d1) - 0.0041 * sin(3 * d1);
		distES = 1. / sqrt(1.00011 + 0.034221 * cos(d1) + 0.00128
				* sin(d1) + 0.000719 * cos(2 * d1) + 0.000077
				* sin(2 * d1));

		double phi = lat * PI / 180.;
		double lam = delta * PI / 180.;
		// The half-day angle comes from -tan δ tan φ. Sunrise and sunset sit at hour angles -eps
		// and +eps, which are converted back to standard time.
		double omg = acos(-tan(lam) * tan(phi));
		double eps = omg * 180 / PI;

		T = (-eps + 180) / 15;
		tsta = T - (lon - longitude0) / 15 - ee;
		T = (eps + 180) / 15;
		tend = T - (lon - longitude0) / 15 - ee;
		tmid = (tsta + tend) / 2;
	}

	public double[] calcCos() { // 毎時の入射係数 [0..15], 合計 [16]
		double[] avvS = new double[17];
		double avvd = 0.;
		// az1 and az2 are the sine and cosine of the tilt.
		double az1 = sin(sang[0] * PI / 180);
		double az2 = cos(sang[0] * PI / 180);
		avvS[16] = 0.;
		for (int n = 0; n < NT; n++) {
			double hh = ha[n][0] * PI / 180;
			// Angle between the sun's azimuth and the roof direction. The factor
			// cos(tilt)·sin(alt) + sin(tilt)·cos(alt)·cos(this) peaks when the azimuth is 180 +
			// sang[1], e.g. 205° for 25.
			double aa = (180 - ha[n][1] + sang[1]) * PI / 180;
			double ss = -(avvd * (cos(hh) * sin(aa)) + az1 * (-cos(hh) * cos(aa))
					+ az2 * -sin(hh));
			double ts1 = 4. + n * 0.1;
			// Samples before sunrise, after sunset or with the sun behind the plane count as 0.
			if (ts1 <= tsta || ts1 >= tend || ss < 0)
				ss = 0.;
			avv[n] = ss;
			// Samples 5, 15, ..., 155 are the mid-hour times 4.5 to 19.5 h, giving entries 0..15;
			// entry 16 is their sum.
			if (n % 10 == 5) {
				avvS[n / 10] = ss;
				avvS[16] += ss;
			}
		}
		return avvS;
	}

	public double calcErbs(int i, int i0) { // 斜面日射量 (i0=1: Erbs, 2: 日照時間補正)
		// Sets day and runs calc, which recomputes the sun positions and both factor sets for that
		// day of the current month.
		day = i;
		calc();
		double sum = 0;
		for (int n = 0; n < 16; n++) {
			// Converts the hourly value from MJ/m2 to kWh/m2.
			double Gh = aah[n] / 3.6 * 1.0;
			// Extraterrestrial irradiance on a horizontal plane at mid-hour, with the distance
			// factor 1/distES².
			double Gon = 1.367 / distES / distES * sin(ha[n * 10 + 5][0] * PI
					/ 180);
			// A kT below 0, as when the sun is under the horizon, is set to 0.
			double kT = Gh / Gon; // 晴天指数
			if (kT < 0)
				kT = 0;
			double HdH = 1;
			// For i0 1 the diffuse fraction depends on kT alone: 1 - 0.09·kT up to 0.22, a quartic
			// up to 0.80, and 0.165 above. For i0 2, calcHdH also uses the hour's aas value and
			// the sun altitude.
			if (i0 == 1) {
				HdH = 1. - 0.09 * kT; // 散乱比
				if (kT > 0.22)
					HdH = 0.9511 - (0.1604 * kT) + (4.388 * kT * kT)
							- (16.638 * kT * kT * kT) + (12.366 * kT * kT * kT * kT);
				if (kT > 0.80)
					HdH = 0.165;
			} else
				HdH = calcHdH(kT, aas[n], ha[n * 10 + 5][0], ixM);
			double Gdf = Gh * HdH;
			double Gbn = Gh - Gdf;
			double Gbt = 0;
			// Beam on the tilt is the horizontal beam times the ratio of incidence factors. It
			// applies only when the horizontal factor exceeds 0.01 and is capped at 10 times, so a
			// low sun cannot inflate it.
			if (avv0[n] > 0.01)
				Gbt = Gbn * avv1[n] / avv0[n];
			if (Gbt > Gbn * 10)
				Gbt = Gbn * 10;
			// Isotropic sky diffuse and ground reflection: for a 28.8° tilt the view factors are
			// 0.938 and 0.2 × 0.062 ≈ 0.012.
			double Gd = Gdf * (1 + cos(sang[0] * PI / 180)) / 2;
			double Gr = Gh * albedo * (1 - cos(sang[0] * PI / 180)) / 2;
			sum += Gbt + Gr + Gd;
		}
		// Converts back to MJ/m2 per day, the unit of aa column 0.
		return sum * 3.6;
	}

	public double calcHdH(double kT, double alpha, double omg, int nMd) {
		double[][] g = { { 0.9917, 0.1878, -1.1316, 1.1880, 0.0006, -0.0001 },
				{ 0.9387, -0.6614, 3.1938, -4.0201, 0.0011, -0.0003 },
				{ 0.8207, -0.6043, 3.7338, -4.7505, 0.0055, -0.0022 },
				{ 0.9639, -1.6321, 5.3320, -5.4563, 0.0117, -0.0053 },
				{ 0.3480, 3.2402, -7.8567, 5.8618, 0.0123, -0.0060 },
				{ -0.2016, 7.0225, -16.8540, 12.6807, 0.0063, -0.0037 },
				{ 0.2791, 4.3946, -12.3914, 9.9132, -0.0004, -0.0001 },
				{ -1.0221, 12.2643, -28.2430, 20.1753, -0.0088, 0.0046 },
				{ -1.2422, 13.0772, -28.7819, 19.4876, -0.0128, 0.0075 },
				{ -1.9463, 16.1448, -32.8474, 20.7344, -0.0160, 0.0101 },
				{ -2.9693, 20.8558, -40.0329, 23.9266, -0.0189, 0.0132 } };
		// alpha × 10, rounded, picks the coefficient row; 0.46 gives row 5. alpha must round into
		// 0..10, that is, lie from -0.05 up to below 1.05.
		int i1 = (int) (alpha * 10. + 0.5); // 日照時間の区分
		double a = 0;
		// Rows 2 and up get a month-dependent correction from nMd, scaled by alpha for rows 2..5.
		if (i1 >= 2) {
			if (i1 < 6)
				a = sin(2 * PI * (nMd - 3) / 12.) * 0.1 * (alpha - 0.1) - 0.01;
			else
				a = sin(2 * PI * (nMd - 2) / 12.) * 0.04 - 0.01;
		}
		// A cubic in kT plus terms in kT·omg and omg, where calcErbs passes the sun altitude in
		// degrees as omg.
		double HdH = g[i1][0] + (g[i1][1] * kT) + (g[i1][2] * kT * kT)
				+ (g[i1][3] * kT * kT * kT) + (g[i1][4] * kT * omg)
				+ (g[i1][5] * omg) + a;
		// Clamped to 0..1, since the result is a fraction.
		if (HdH < 0)
			HdH = 0;
		if (HdH > 1.0)
			HdH = 1.;
		return HdH;
	}

	/**
	 * Day of year plus 0.5, ignoring leap days: March 1 gives 0.5 + 59 = 59.5.
	 */
	public double getJd(int month, int day) { // 年初からの通日
		double jd = 0.5;
		for (int i = 0; i < month - 1; i++)
			jd += MD[i];
		return jd + day - 1;
	}

	/**
	 屋根傾斜・方位 読込
	 */
	public int getShadowData() {
		// Returns -1 and leaves sang unchanged when the label does not hold two numbers.
		int fP = 0;
		try {
			sang = getShadowData1(labSangv, 2);
		} catch (Exception ef) {
			System.out.println("illegal data");
			fP = -1;
		}
		return fP;
	}

	public double[] getShadowData1(JLabel lab1, int n) {
		String str = lab1.getText();
		return getShadowData2(str, n);
	}

	/**
	 * The appended comma closes the last field, so "28.8, 25" gives {28.8, 25.0}; fewer fields or
	 * bad numbers throw.
	 */
	public double[] getShadowData2(String str, int n) {
		double[] s4 = new double[n];
		int ix0 = -1;
		str += ",";
		for (int i = 0; i < n; i++) {
			int ix1 = str.indexOf(",", ix0 + 1);
			s4[i] = Double.parseDouble(str.substring(ix0 + 1, ix1).trim());
			ix0 = ix1;
		}
		return s4;
	}

	// ********************** util ************************
	public String[] convAng(double ang) { // rad ⇒ 度分秒
		// Converts radians to degree, minute and second strings of the absolute value, carrying a
		// rounded 60, so 34.99999° gives 35, 0, 0. A minus goes on the degrees only when some part
		// is nonzero.
		int[] ang1 = new int[3];
		String[] ang1S = new String[3];
		double ang0 = ang;
		ang = Math.abs(ang) * 180 / PI;
		ang1[0] = (int) ang;
		ang1[1] = (int) ((ang - ang1[0]) * 60);
		ang1[2] = (int) (Math.round(((ang - ang1[0]) * 60 - ang1[1]) * 60));
		if (ang1[2] == 60) {
			ang1[1]++;
			ang1[2] = 0;
		}
		if (ang1[1] == 60) {
			ang1[0]++;
			ang1[1] = 0;
		}
		for (int i = 0; i < 3; i++) {
			ang1S[i] = ang1[i] + "";
		}
		if (ang1[0] + ang1[1] + ang1[2] > 0 && ang0 < 0)
			ang1S[0] = "-" + ang1S[0];
		return ang1S;
	}

	public int[] convAtoS1(double lon, double lat) { // 経緯度(rad) ⇒ 画面
		int[] scl = new int[2];
		// Corner pixels m1..m4 are in image pixels and are scaled by w / pgw and h / pgh. Latitude
		// lat1..lat2 maps linearly from the bottom edge to the top edge. Longitude lon1..lon2 maps
		// between the left and right edges as interpolated at that height. At image size, 37.5°N
		// 137.5°E gives y 248 and x 227. Returns zeros until the map image size is known.
		if (pgw * pgh == 0)
			return scl;
		int m1x1 = m1x * w / this.pgw;
		int m1y1 = m1y * h / this.pgh;
		int m2x1 = m2x * w / this.pgw;
		int m3x1 = m3x * w / this.pgw;
		int m3y1 = m3y * h / this.pgh;
		int m4x1 = m4x * w / this.pgw;
		if (mapN != 1) {
			double b2 = (lat * 180 / PI - lat1) / (lat2 - lat1);
			scl[1] = (int) (m1y1 + (m3y1 - m1y1) * b2);
			double xp1 = m1x1 + (m4x1 - m1x1) * b2;
			double xp2 = m2x1 + (m3x1 - m2x1) * b2;
			double b = (xp1 + (xp2 - xp1) * ((lon * 180 / PI - lon1) / (lon2 - lon1)));
			scl[0] = (int) (b);
		}
		return scl;
	}

	/**
	 * Inverse of convAtoS1: latitude comes from the height between the bottom and top edges, then
	 * longitude from the x fraction between the left and right edges at that height. Returns zeros
	 * before the image size is known.
	 */
	public double[] convS1toA(int[] s) { // 画面 ⇒ 経緯度(rad)
		double[] qc1 = new double[2];
		if (pgw * pgh == 0)
			return qc1;
		int m1x1 = m1x * w / this.pgw;
		int m1y1 = m1y * h / this.pgh;
		int m2x1 = m2x * w / this.pgw;
		int m3x1 = m3x * w / this.pgw;
		int m3y1 = m3y * h / this.pgh;
		int m4x1 = m4x * w / this.pgw;
		if (mapN != 1) {
			qc1[1] = (lat1 + (lat2 - lat1) * (s[1] - m1y1) * 1. / (m3y1 - m1y1))
					* PI / 180;
			double b2 = (s[1] - m1y1) * 1. / (m3y1 - m1y1);
			double xp1 = m1x1 + (m4x1 - m1x1) * b2;
			double xp2 = m2x1 + (m3x1 - m2x1) * b2;
			double b = (s[0] - xp1) / (xp2 - xp1);
			qc1[0] = (lon1 + (lon2 - lon1) * b) * PI / 180;
		}
		return qc1;
	}

	/**
	 * Clears the strip at the panel bottom, then prints θ (longitude) and φ (latitude); null only
	 * clears.
	 */
	public void drawCLL(Graphics g, double qq[]) { // カーソル位置の経緯度表示
		String[] latS1 = new String[3];
		g.setColor(pS.getBackground());
		g.fillRect(2, h - 15, w - 5, 13);
		if (qq == null)
			return;
		g.setColor(Color.BLUE);
		latS1 = convAng(qq[0]);
		g.drawString("θ=" + latS1[0] + "°" + latS1[1] + "'" + latS1[2] + "\"",
				2, h - 3);
		latS1 = convAng(qq[1]);
		g.drawString("φ=" + latS1[0] + "°" + latS1[1] + "'" + latS1[2] + "\"",
				w / 2, h - 3);
	}

	/**
	 * n 0 is motion, which shows coordinates; n 1 is a press, which selects a site.
	 */
	public void mouseP(MouseEvent e1, int n) {
		int[] s = new int[2];

		s[0] = e1.getX();
		s[1] = e1.getY();
		double[] qc1 = convS1toA(s); // θ,φ(rad)
		if (n == 0) {
			Graphics g = pS.getGraphics();
			// Outside a 2-pixel inner margin the readout is cleared.
			if (s[0] > 1 && s[0] < w - 2 && s[1] > 1 && s[1] < h - 2)
				drawCLL(g, qc1);
			else
				drawCLL(g, null);
		} else {
			// A press does nothing while cbPos is disabled.
			if (!cbPos.isEnabled())
				return;

			tc = qc1[0];
			fc = qc1[1];
			double tc0 = tc * 180 / PI, fc0 = fc * 180 / PI;
			double dmn = 10000;
			int ip = 0;
			// Finds the nearest site by squared degree distance within the shown set, starting
			// from a bound of 10000. Selecting it fires the item listener, which resets the loaded
			// range.
			for (int j = 0; j < NP; j++) { // 最寄りの地点
				if (k47 == 1 && posNo[j] / 1000 != 47)
					continue;
				if (k47 == 2 && ken[j] == 0)
					continue;
				double d1 = (Lon[j] - tc0) * (Lon[j] - tc0) + (Lat[j] - fc0)
						* (Lat[j] - fc0);
				if (d1 < dmn) {
					ip = j;
					dmn = d1;
				}
			}
			cbPos.setSelectedIndex(ip);
			for (int i = 0; i < 2; i++)
				sc[i] = s[i];
			repaint();
		}
	}

	public void setInit() { // 地図画像の読込
		// An applet reads the image from its document base, an application from a relative file.
		// On failure pgw and pgh stay 0, so the conversions return (0, 0).
		try {
			if (appletMode == 1)
				imgJ = ImageIO.read(new URL(getDocumentBase(),
						"img/map_japan1a.gif"));
			else
				imgJ = ImageIO.read(new File(
						"../../img/map_japan1a.gif"));
			img = imgJ;
			pgw = img.getWidth(this);
			pgh = img.getHeight(this);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	// ********************** グラフ ************************

	class MyDialogG extends JDialog {
		/**
		 * Lets the inner listeners reach the dialog.
		 */
		MyDialogG self = this;
		JPanel pTop = new JPanel(), pPlot = new JPanel();
		JButton btnTd = new JButton("全天日射量"), btnPrv = new JButton("前　へ"),
				btnNxt = new JButton("次　へ");
		Object[] itemR = { "1か月毎", "2か月毎", "3か月毎", "6か月毎", "1年毎",
				"全データ" };
		/**
		 * Months per range choice; index 5, all data, uses rows 0..ii0 instead.
		 */
		int[] nM = { 1, 2, 3, 6, 12, 120 }; // 表示月数
		JComboBox cbR = new JComboBox(itemR);
		/**
		 * Plot geometry, recomputed on each paint. Inside the dialog these shadow the applet's own
		 * w, h, x0, y0, dx and dy.
		 */
		int w, h, h1, h2, x0, y0, dx, dy;
		int xpos = 0, ypos = 0, nearP = 0;
		int nxy, jxy = -1; // 点数, 選択点
		/**
		 * Pixel positions of the points last plotted, which nearPoint searches; jxy is the chosen
		 * index, -1 for none.
		 */
		int[][] xyp = new int[366 * 20][2];
		String str01, str02;
		int ixR = 0, nMon = 1;
		String strw = "";
		int ixfr = 0, ixto = 0, ixY2 = 0, ixM2 = 0, maFlag = 0;
		/**
		 * Top of the kWh axis; 40 for systems of 5 kW or more.
		 */
		int mkWh = 25;
		int mX = 10;
		/**
		 * mS indexes mSS, the irradiation scale: with 5 the irradiation axis reads like the kWh
		 * axis, and with 2 or 1 it is stretched.
		 */
		int mS = 0, mSS[] = { 5, 2, 1 };
		/**
		 * Ratio axis ticks on a log scale from r[0] = 0.2 to 5; ratio 1 sits halfway, since
		 * ln(1/0.2) = ln 25 / 2.
		 */
		double r[] = { 0.200, 0.300, 0.400, 0.500, 0.600, 0.700, 0.800, 0.900,
				1, 1.100, 1.200, 1.300, 1.400, 1.500, 2, 3, 4, 5 }; // 比の目盛 0.2～5
		int LSMflag = 0;
		/**
		 * calcCor fills corr with the correlation coefficient, slope and intercept.
		 */
		double[] corr = new double[3];
		/**
		 * Series colors: irradiation, actual, theoretical, the fourth series, ratio.
		 */
		Color[] c = { Color.RED, Color.BLUE, Color.GREEN, Color.CYAN, Color.BLUE };

		public MyDialogG(String str01x, String str02x, int year, int month) {
			super(jfr, str01x + "： " + year + "年" + month + "月の" + str02x
					+ "（kWh/m2/日）と発電量", true);
			btnTd.setText(str02x);
			str01 = str01x;
			str02 = str02x;
			this.setSize(wDialog, hDialog);
			this.setLocationRelativeTo(applet);

			setLayout(new BorderLayout());
			if (kW >= 5)
				mkWh = 40;
			pTop.setLayout(new GridLayout(1, 4));
			pTop.add(btnTd);
			// The theory button follows btnT, except in mode paramFr 2, where btnT is disabled but
			// this one works.
			if (!btnT.isEnabled() && paramFr != 2)
				btnTd.setEnabled(false);
			if (paramFr == 2 && theory == 0)
				btnTd.setText("斜面日射量(全天)");
			pTop.add(btnPrv);
			pTop.add(btnNxt);
			pTop.add(cbR);
			add(pTop, BorderLayout.NORTH);
			// Each paint sets a 1/20 margin, puts the ratio plot above and the value plot below,
			// and picks the drawing by mode: histogram, slope regression, time series or scatter,
			// for one month (ixR 0) or for a range.
			pPlot = new JPanel() {
				public void paint(Graphics g) {
					super.paint(g);
					w = getWidth();
					h = getHeight();
					dx = w / 20;
					dy = h / 20;
					x0 = dx;
					y0 = h - dy;
					h1 = h / 2;
					h2 = h / 2;
					if (paramFr == 1)
						paintFr(g);
					else if (paramFr == 2) {
						LSMflag = 1;
						paintFr2(g, 10);
					} else {
						if (param0i == 0) {
							if (ixR == 0)
								paint1(g);
							else
								paint1All(g);
						} else {
							// Scatter x axis: 10 for irradiation in kWh/m2, mkWh for the kWh axes,
							// 15 for the slope ratio plot.
							if (param0i == 1)
								mX = 10;
							else if (param0i < 4)
								mX = mkWh;
							else
								mX = 15;
							if (ixR == 0)
								paint2(g);
							else
								paint2All(g);
						}
					}
				}
			};
			add(pPlot);

			ActionListener aL0 = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object source = e.getSource();
					if (source == btnTd) {
						changeTheory();
						// This calc is the dialog's own, which recomputes aa0's theoretical output
						// and ratios for the new theory; changeTheory has already updated the
						// month table.
						calc();
						str02 = strTheory[theory];
						if (paramFr == 2 && theory == 0)
							str02 = "斜面日射量(全天)";
						btnTd.setText(str02);
						if (appletMode == 0)
							System.out.println("str02=" + str02);
					}
					// Month stepping works for ranges but not for all data. parent is set so that
					// errors show over the dialog.
					if (ixR < 5) {
						parent = self;
						if (source == btnPrv)
							dispNext(-1);
						if (source == btnNxt)
							dispNext(1);
					}
					int ixYx = ixY, ixMx = ixM;
					self.setTitle(str01 + "： " + ixYx + "年" + ixMx + "月"
							+ strw + "の" + str02 + "（kWh/m2/日）と発電量");
					setFromTo();
					repaint();
				}
			};
			btnTd.addActionListener(aL0);
			btnPrv.addActionListener(aL0);
			btnNxt.addActionListener(aL0);

			ItemListener iL0 = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.DESELECTED)
						return;
					if (e.getSource() == cbR) {
						ixR = cbR.getSelectedIndex();
						if (ixR == 0)
							strw = "";
						else
							strw = "～";
					}
					int ixYx = ixY, ixMx = ixM;
					// All data starts at the first loaded month.
					if (ixR == 5) { // 全データ
						ixYx = ixY0;
						ixMx = ixM0;
					}
					self.setTitle(str01 + "： " + ixYx + "年" + ixMx + "月"
							+ strw + "の" + str02 + "（kWh/m2/日）と発電量");
					setFromTo();
					repaint();
				}
			};
			cbR.addItemListener(iL0);

			pPlot.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int sX = e.getX(), sY = e.getY();
					// In application mode, the bottom-right corner asks for a new dialog size.
					if (appletMode == 0 && sX > w - dx && sY > h - dy) { // 大きさ変更
						String s2 = JOptionPane.showInputDialog(self, "w =",
								wDialog + "");
						if (s2 == null) // 取消
							return;
						wDialog = Integer.parseInt(s2);
						s2 = JOptionPane.showInputDialog(self, "h =",
								hDialog + "");
						if (s2 == null)
							return;
						hDialog = Integer.parseInt(s2);
						self.setSize(wDialog, hDialog);
						return;
					}
					// In mode paramFr 2, only the top two right-hand boxes act, and they toggle
					// day numbers.
					if (paramFr == 2) {
						if (sX > w - dx && sY < dy * 4 / 3)
							param0d = 1 - param0d;
						return;
					}
					// The second top-left box cycles maFlag: 0 draws the ratio only, 1 the ratio
					// and the 3-day average, 2 the average only.
					if (sX > w / 4 && sX < w / 4 + w / 6 && sY < dy * 2 / 3
							&& param0i == 0)
						maFlag = (maFlag + 1) % 3;
					else if (sX > w - dx && sY < dy * 2 / 3) { // グラフ種類の切替
						// The top-right box cycles the graph type. An applet whose theory button
						// is still locked cycles 0..3; otherwise it cycles 0..5, where 5 becomes
						// the histogram (paramFr 1, param0i -1) and the next press returns to 0.
						if (appletMode != 0 && theoryN > 0)
							param0i = (param0i + 1) % 4;
						else {
							param0i = (param0i + 1) % 6;
							paramFr = 0;
							if (param0i == 5) {
								paramFr = 1;
								param0i = -1;
							}
						}
					} else if (sX > w - dx && sY < dy * 4 / 3) {
						if (param0i > 0)
							param0d = 1 - param0d; // 日付表示
						if (!(paramN <= 0 && appletMode != 0)) {
							if (appletMode == 1)
								paramN = paramN % 3 + 1;
							else
								paramN = (paramN + 1) % 4;
						}
					} else if (sX > w - dx && sY < dy * 6 / 3) {
						if (ixR == 0 && param0i == 4)
							LSMflag = 1 - LSMflag;
					} else if (sX > w * 5 / 6 && sY > h2 + dy
							&& sY < h2 + dy * 5 / 3 && param0i == 0)
						mS = (mS + 1) % 3; // 日射量の目盛
					else
						nearPoint(e, 1);
					// Of other clicks, the legend box under the ratio plot cycles mS, and the rest
					// select the nearest point.
					repaint();
				}
			});
			pPlot.addMouseMotionListener(new NearPointMotionAdapter(this));

			// Mode paramFr 2 draws only one month, so the range choice is disabled.
			if (paramFr == 2)
				cbR.setEnabled(false);
			// aa0's theoretical columns must be filled before the first paint; setVisible then
			// blocks until the dialog closes.
			calc();
			this.setVisible(true);
		}

		public void calc() { // 全データの理論発電量と比, 最終行に合計
			// Recomputes aa0 columns 3 and 4 for rows below ii0, each with its own month. It then
			// stores the totals of columns 1..3 and their ratio in the last row, which paint1All
			// reads for all data.
			int mA = aa0.length;
			for (int i = 0; i < ii0; i++) {
				int[] ymd = getYMD(aa0[i][0]);
				int mm = ymd[1];
				if (theory == 0)
					aa0[i][3] = kW * aa0[i][1] / 3.6 * (1 - te[mm - 1] / 100.)
							* ef1 * ef2 * ss1[mm - 1] / ss0[mm - 1]; // 理論
				else
					aa0[i][3] = kW * aa0[i][theory + 4] / 3.6
							* (1 - te[mm - 1] / 100.) * ef1 * ef2;
				aa0[i][4] = aa0[i][2] / aa0[i][3]; // 実際/理論 比
			}
			for (int j = 0; j < 3; j++) {
				double sum = 0.;
				for (int i = 0; i < ii0; i++) {
					sum += aa0[i][j + 1];
				}
				aa0[mA - 1][j + 1] = sum;
			}
			aa0[mA - 1][4] = aa0[mA - 1][2] / aa0[mA - 1][3];
		}

		public void calcCor(int nxy, double[][] xy, double[] c) { // 相関係数と一次回帰
			// Pearson correlation from centred sums, and slope and intercept of the least-squares
			// line y = c[1]·x + c[2] from raw sums; the points (0,1), (1,3), (2,5) give 2 and 1.
			double xx = 0, yy = 0, xx2 = 0, yy2 = 0, xy2 = 0;
			for (int i = 0; i < nxy; i++) {
				xx += xy[i][0];
				yy += xy[i][1];
				xx2 += xy[i][0] * xy[i][0];
				yy2 += xy[i][1] * xy[i][1];
				xy2 += xy[i][0] * xy[i][1];
			}
			double xx3 = xx / nxy, yy3 = yy / nxy, xxa = 0, yya = 0, xya = 0;
			for (int i = 0; i < nxy; i++) {
				double x = xy[i][0];
				double y = xy[i][1];
				xxa += (x - xx3) * (x - xx3);
				yya += (y - yy3) * (y - yy3);
				xya += (x - xx3) * (y - yy3);
			}
			c[0] = xya / sqrt(xxa) / sqrt(yya);
			c[1] = (nxy * xy2 - xx * yy) / (nxy * xx2 - xx * xx);
			c[2] = (xx2 * yy - xy2 * xx) / (nxy * xx2 - xx * xx);
		}

		/**
		 * Console output only, skipped in applets. Gives the mean and population standard
		 * deviation of column j over 1-based rows ix1..ix2, counting rows whose column j - 3 is
		 * nonzero; callers pass the ratio column, so the test is on irradiation.
		 */
		public void calcSTD(double[][] aa, int j, int ix1, int ix2) { // 平均と標準偏差
			int n = 0;
			double ave = 0, sd = 0;
			if (appletMode == 1)
				return;
			for (int i = ix1; i <= ix2; i++) {
				if (aa[i - 1][j - 3] != 0) {
					n++;
					ave += aa[i - 1][j];
					sd += aa[i - 1][j] * aa[i - 1][j];
				}
			}
			if (n > 0) {
				ave /= n;
				sd = sqrt(sd / n - ave * ave);
				System.out.println(" theory=" + theory + " j1=" + ix1 + " j2="
						+ ix2 + " ave=" + df3.format(ave) + "  std="
						+ df3.format(sd));
			}
		}

		public void nearPoint(MouseEvent e, int n) { // マウスに最も近い点
			// Not used by time series or the histogram. The first repaint clears an old selection,
			// and a pointer outside the plot frame leaves jxy at -1; the nearest point is found by
			// squared pixel distance.
			if (param0i == 0)
				return;
			if (paramFr == 1)
				return;
			double dmn = w * w;
			jxy = -1;
			nearP = n;
			repaint();
			xpos = e.getX();
			ypos = e.getY();
			if (xpos < dx || xpos > w - dx || ypos < dy || ypos > h - dy)
				return;
			for (int i = 0; i < nxy; i++) {
				double d = (xpos - xyp[i][0]) * (xpos - xyp[i][0])
						+ (ypos - xyp[i][1]) * (ypos - xyp[i][1]);
				if (d < dmn) {
					jxy = i;
					dmn = d;
				}
			}
			repaint();
		}

		public void paint1(Graphics g) { // 1か月の推移
			int x1 = 0, y1 = 0;
			// Recomputes md here, since the dialog can move to another month.
			md = MD[ixM - 1];
			if (ixM == 2 && ixY % 4 == 0)
				md = 29;
			paint1F1(g, aa[31][3]);
			// 33 vertical lines bound 32 slots, and day j sits at x0 + plotWidth·j/32 in both
			// halves; days flagged missing get an "x".
			for (int j = 0; j <= 32; j++) {
				int j1 = x0 + (w - 2 * dx) * j / 32;
				g.setColor(new Color(0xcccccc));
				if (j % 10 == 1)
					g.setColor(Color.GRAY);
				g.drawLine(j1, y0, j1, h2 + dy);
				g.drawLine(j1, h2, j1, dy);
				if (j > 0 && j <= md) {
					g.setColor(Color.BLACK);
					x1 = j1 - 2;
					if (j > 9)
						x1 = j1 - 5;
					if (aa[j - 1][6] == 1)
						g.drawString("x", j1 - 2, h - 2); // 欠測印
					g.drawString("" + j, x1, h - dy / 2);
					g.drawString("" + j, x1, h2 + dy / 2);
				}
			}
			// A fourth series, aaN, joins when paramN is on and the month lies in ymN0..ymN1; nj0
			// is its offset from July 1.
			int nj = 3, nj0 = 0;
			if (paramN > 0) {
				int ymC = ixY * 100 + ixM;
				if (ymC >= ymN0 && ymC <= ymN1) {
					nj = 4;
					nj0 = getIndexYM(ixY, ixM) - getIndexYM(ixY, 7);
				}
			}
			for (int j = 0; j < nj; j++) {
				// paramN 2 hides irradiation; paramN 3 hides irradiation and theoretical output.
				if (paramN == 2 && j == 0 || paramN == 3 && j * (j - 2) == 0)
					continue;
				g.setColor(c[j]);
				// Series 0 reads the irradiation column of the current theory.
				int j_s = Math.min(4 * theory, 5);
				int j1 = j;
				if (j == 0)
					j1 = j_s;
				double ys = 0;
				for (int i = 1; i <= md; i++) {
					// Stops at the tod cutoff.
					if (ixY * 10000 + ixM * 100 + i >= tod)
						break;
					double yy;
					if (j < 3)
						yy = aa[i - 1][j1];
					else
						yy = aaN[nj0 + i - 1][0];
					ys += yy;
					int xn = x0 + (w - 2 * dx) * i / 32;
					int yn;
					// Irradiation in MJ becomes kWh/m2 and is then scaled by 5/mSS[mS], matching
					// the right-hand labels that paint1F1 draws.
					if (j == 0)
						yn = y0 - (int) ((h1 - 2 * dy) * yy / 3.6 / mkWh
								* 5.0 / mSS[mS] + 0.5);
					else
						yn = y0 - (int) ((h1 - 2 * dy) * yy / mkWh + 0.5);
					g.drawRect(xn - 1, yn - 1, 3, 3);
					if (i > 1)
						g.drawLine(x1, y1, xn, yn);
					x1 = xn;
					y1 = yn;
				}
				if (nj == 4 && j == 1)
					System.out.print("2011/" + ixM + " : I = "
							+ df1.format(ys));
				if (nj == 4 && j == 3)
					System.out.println("  O = " + df1.format(ys));
			}
			g.setColor(c[4]);
			// The ratio plot goes in the top half, clipped to it.
			g.setClip(0, dy, w, h2 - dy);
			calcSTD(aa, 3, 1, md);
			if (maFlag < 2)
				for (int i = 1; i <= md; i++) {
					if (ixY * 10000 + ixM * 100 + i >= tod)
						break;
					int xn = x0 + (w - 2 * dx) * i / 32;
					int yn;
					// A ratio not above 0 is placed at 0.1, below the axis; the square is skipped,
					// but the line still runs there.
					if (aa[i - 1][3] <= 0)
						yn = h2 - (int) ((h2 - dy)
								* (log(0.1) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
					else
						yn = h2 - (int) ((h2 - dy)
								* (log(aa[i - 1][3]) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
					if (yn < h2 && yn > dy)
						g.drawRect(xn - 1, yn - 1, 3, 3);
					if (i > 1)
						g.drawLine(x1, y1, xn, yn);
					x1 = xn;
					y1 = yn;
				}
			if (maFlag > 0) { // 3日移動平均
				g.setColor(Color.MAGENTA);
				g.setClip(0, dy, w, h2 - dy);
				int nmv = 3;
				for (int i = nmv; i <= md; i++) {
					if (ixY * 10000 + ixM * 100 + i >= tod)
						break;
					int xn = x0 + (w - 2 * dx) * i / 32;
					// The 3-day moving ratio is the sum of actual over the sum of theoretical
					// output for days i-2..i, not an average of daily ratios.
					double ys0 = (aa[i - nmv][1] + aa[i - nmv + 1][1] + aa[i - nmv
							+ 2][1])
							/ (aa[i - nmv][2] + aa[i - nmv + 1][2] + aa[i - nmv
									+ 2][2]);
					int yn;
					if (ys0 <= 0)
						yn = h2 - (int) ((h2 - dy)
								* (log(.1) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
					else
						yn = h2 - (int) ((h2 - dy)
								* (log(ys0) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
					if (yn < h2 && yn > dy)
						g.drawRect(xn - 1, yn - 1, 3, 3);
					if (i > nmv)
						g.drawLine(x1, y1, xn, yn);
					x1 = xn;
					y1 = yn;
				}
			}
			g.setClip(null);
			g.setColor(Color.BLUE);
			g.drawString("日", w - dx * 3 / 2, h - 2);
			g.setColor(Color.BLACK);
			g.drawString(ixY + " / " + ixM, w * 5 / 11, dy - 3);
			paint1F2(g);
		}

		public void paint1All(Graphics g) { // 複数月の推移
			int x1 = 0, y1 = 0;
			int[] ymd = new int[3];
			// All data takes its totals from the last aa0 row; ranges sum rows ixfr..ixto-1.
			double s1 = aa0[aa0.length - 1][1];
			double s2 = aa0[aa0.length - 1][2];
			double s3 = aa0[aa0.length - 1][3];
			double rt = aa0[aa0.length - 1][4];
			if (ixR < 5) {
				s1 = s2 = s3 = 0;
				for (int i = ixfr; i < ixto; i++) {
					s1 += aa0[i][1];
					s2 += aa0[i][2];
					s3 += aa0[i][3];
				}
				rt = s2 / s3;
			}
			if (appletMode == 0)
				System.out.println(" " + cbR.getSelectedItem() + ": 日射="
						+ df2.format(s1 / 3.6) + " 実発=" + df2.format(s2)
						+ " 理発=" + df2.format(s3) + " 実理比=" + df2.format(rt));
			paint1F1(g, rt);
			// Slot positions divide the plot by ixto - ixfr + 1. Day 1 of each month and the last
			// loaded row are labelled with month/day, and days 11 and 21 in gray.
			for (int i = ixfr; i <= ixto + 1; i++) {
				if (i > ixfr && i <= ixto)
					ymd = getYMD(aa0[i - 1][0]);
				int j1 = x0 + (w - 2 * dx) * (i - ixfr) / (ixto - ixfr + 1);
				g.setColor(new Color(0xcccccc));
				if (ymd[2] == 11 || ymd[2] == 21) {
					g.setColor(Color.GRAY);
					g.drawString("" + ymd[2], j1 - 5, h - dy / 2);
					g.drawString("" + ymd[2], j1 - 5, h2 + dy / 2);
				}
				if (ymd[2] == 1 || i == ii0) {
					g.setColor(Color.BLACK);
					g.drawString(ymd[1] + "/" + ymd[2], j1 - 5, h - dy / 2);
					g.drawString(ymd[1] + "/" + ymd[2], j1 - 5, h2 + dy / 2);
				}
				g.drawLine(j1, y0, j1, h2 + dy);
				g.drawLine(j1, h2, j1, dy);
			}
			for (int j = 0; j < 3; j++) {
				g.setColor(c[j]);
				int j_s = Math.min(4 * theory, 5);
				int j1 = j;
				if (j == 0)
					j1 = j_s;
				for (int i = ixfr + 1; i <= Math.min(ixto, ii0); i++) {
					ymd = getYMD(aa0[i - 1][0]);
					if (ymd[0] * 10000 + ymd[1] * 100 + ymd[2] >= tod)
						break;
					// aa0 columns sit one to the right of aa's, because column 0 holds the date.
					double xx = aa0[i - 1][j1 + 1];
					int xn = x0 + (w - 2 * dx) * (i - ixfr) / (ixto - ixfr + 1);
					int yn;
					if (j == 0)
						yn = y0 - (int) ((h1 - 2 * dy) * xx / 3.6 / mkWh * 5.0
								/ mSS[mS] + 0.5);
					else
						yn = y0 - (int) ((h1 - 2 * dy) * xx / mkWh + 0.5);
					g.drawRect(xn - 1, yn - 1, 3, 3);
					if (i > ixfr + 1)
						g.drawLine(x1, y1, xn, yn);
					x1 = xn;
					y1 = yn;
				}
			}
			g.setColor(c[4]);
			g.setClip(0, dy, w, h2 - dy);
			calcSTD(aa0, 4, ixfr + 1, Math.min(ixto, ii0));
			if (maFlag < 2)
				for (int i = ixfr + 1; i <= Math.min(ixto, ii0); i++) {
					ymd = getYMD(aa0[i - 1][0]);
					if (ymd[0] * 10000 + ymd[1] * 100 + ymd[2] >= tod)
						break;
					int xn = x0 + (w - 2 * dx) * (i - ixfr) / (ixto - ixfr + 1);
					int yn;
					if (aa0[i - 1][4] <= 0)
						yn = h2 - (int) ((h2 - dy)
								* (log(0.1) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
					else
						yn = h2 - (int) ((h2 - dy)
								* (log(aa0[i - 1][4]) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
					if (yn < h2 && yn > dy)
						g.drawRect(xn - 1, yn - 1, 3, 3);
					if (i > ixfr + 1)
						g.drawLine(x1, y1, xn, yn);
					x1 = xn;
					y1 = yn;
				}
			if (maFlag > 0) { // 3日移動平均
				g.setColor(Color.MAGENTA);
				g.setClip(0, dy, w, h2 - dy);
				for (int i = ixfr + 3; i <= Math.min(ixto, ii0); i++) {
					ymd = getYMD(aa0[i - 1][0]);
					if (ymd[0] * 10000 + ymd[1] * 100 + ymd[2] >= tod)
						break;
					int xn = x0 + (w - 2 * dx) * (i - ixfr) / (ixto - ixfr + 1);
					// The same 3-day ratio as in paint1, over aa0 rows.
					double wW = (aa0[i - 3][2] + aa0[i - 2][2] + aa0[i - 1][2])
							/ (aa0[i - 3][3] + aa0[i - 2][3] + aa0[i - 1][3]);
					int yn;
					if (wW <= 0)
						yn = h2 - (int) ((h2 - dy)
								* (log(.1) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
					else
						yn = h2 - (int) ((h2 - dy)
								* (log(wW) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
					if (yn < h2 && yn > dy)
						g.drawRect(xn - 1, yn - 1, 3, 3);
					if (i > ixfr + 3)
						g.drawLine(x1, y1, xn, yn);
					x1 = xn;
					y1 = yn;
				}
			}
			g.setClip(null);
			g.setColor(Color.BLUE);
			g.drawString("月/日", w / 2, h - 2);
			g.setColor(Color.BLACK);
			int ixYx = ixY;
			if (ixR == 5)
				ixYx = ixY0;
			int ixMx = ixM;
			if (ixR == 5)
				ixMx = ixM0;
			String ss = "";
			// The end year is shown only when it differs from the start year.
			if (ixY2 != ixYx)
				ss = ixY2 + " / ";
			g.drawString(ixYx + " / " + ixMx + "～" + ss + ixM2, w * 5 / 11,
					dy - 3);
			paint1F2(g);
		}

		public void paint1F1(Graphics g, double rt) { // 目盛線と平均比
			int yy;
			for (int i = 0; i < mkWh; i++) {
				yy = y0 - (h1 - 2 * dy) * i / mkWh;
				g.setColor(new Color(0xcccccc));
				g.drawLine(x0, yy, w - dx, yy);
				if (i % 5 == 0) {
					g.setColor(Color.GRAY);
					g.drawLine(x0, yy, w - dx, yy);
					g.setColor(Color.BLACK);
					drawStringRight(g, "" + i, dx * 4 / 5, yy + 5);
					g.setColor(c[0]);
					int xx = i * mSS[mS] / 5; // 日射量の目盛
					if (xx <= 10)
						g.drawString("" + xx, w - dx + 5, yy + 5);
				}
			}
			for (int j = 0; j < r.length; j++) {
				yy = h2 - (int) ((h2 - dy) * (log(r[j]) - log(r[0]))
						/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
				g.setColor(new Color(0xcccccc));
				g.drawLine(x0, yy, w - dx, yy);
				// Labels the ticks 0.2, 0.5, 1.0, 1.5, 2 and 5; the 1.0 line is drawn twice for
				// weight.
				if (j * (j - 3) * (j - 8) * (j - 13) * (j - 14) * (j - 17) == 0) {
					g.setColor(Color.GRAY);
					g.drawLine(x0, yy, w - dx, yy);
					g.setColor(Color.BLACK);
					g.drawString("" + df1.format(r[j]), dx / 3, yy + 5);
					if (j == 8)
						g.drawLine(x0, yy, w - dx, yy);
				}
			}
			// Red line at the average ratio rt.
			yy = h2 - (int) ((h2 - dy) * (log(rt) - log(r[0]))
					/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
			int xy = w - dx;
			g.setColor(Color.RED);
			g.drawLine(dx, yy, xy, yy);
			g.drawString(df2.format(rt), xy + 3, yy);
		}

		public void paint1F2(Graphics g) { // 枠と凡例
			// Frames, legends and the outlines of the click zones that the dialog's mouse handler
			// tests.
			g.setColor(Color.BLUE);
			g.drawRect(dx, h2 + dy, w - 2 * dx, h1 - 2 * dy);
			g.drawRect(dx, dy, w - 2 * dx, h2 - dy);
			g.clearRect(2, h2 + dy / 2, w / 6, h1 / 8);
			g.drawRect(2, h2 + dy / 2, w / 6, h1 / 8);
			g.clearRect(w * 5 / 6 - 2, h2 + dy, w / 6, dy * 2 / 3);
			g.drawRect(w * 5 / 6 - 2, h2 + dy, w / 6, dy * 2 / 3);
			g.clearRect(2, 1, w / 4, dy * 2 / 3);
			g.drawRect(2, 1, w / 4, dy * 2 / 3);
			g.drawRect(2 + w / 4, 1, w / 6, dy * 2 / 3);
			g.setColor(new Color(0xeeffee));
			g.drawRect(w - dx + 1, 1, dx, dy * 2 / 3);
			if (paramN > 0 || appletMode == 0)
				g.drawRect(w - dx + 1, 1 + dy * 2 / 3, dx, dy * 2 / 3);
			g.setColor(c[0]);
			g.drawString("日射量 (kWh/m2/日)", w * 5 / 6, h2 + dy * 3 / 2);
			g.setColor(c[1]);
			g.drawString("実発電量 (kWh/日)", dx / 5, h2 + dy);
			g.setColor(c[2]);
			g.drawString("理論発電量", dx / 5, h2 + dy * 3 / 2 + 2);
			g.setColor(c[4]);
			g.drawString("実発電量／理論発電量 比", dx / 5, dy / 2 + 1);
			g.setColor(Color.MAGENTA);
			g.drawString("3日移動平均 on/off", dx / 5 + w / 4, dy / 2 + 1);
		}

		public void paint2(Graphics g) { // 1か月の散布図
			// The one-month slope ratio plot with regression turned on goes to paintFr2.
			if (ixR == 0 && param0i == 4 && LSMflag == 1) {
				paintFr2(g, mX);
				return;
			}
			paint2F1(g);
			nxy = 0;
			g.setClip(0, dy, w, h - 2 * dy);
			int j_s = Math.min(4 * theory, 5);
			for (int i = 1; i <= md; i++) {
				int xx;
				if (ixY * 10000 + ixM * 100 + i >= tod)
					break;
				// x depends on the graph type: 1 irradiation of the current theory in kWh/m2, 2
				// theoretical output, 3 actual output, otherwise horizontal irradiation.
				if (param0i == 1)
					xx = dx + (int) ((w - 2 * dx) * aa[i - 1][j_s] / 3.6 / mX);
				else if (param0i == 2)
					xx = dx + (int) ((w - 2 * dx) * aa[i - 1][2] / mX);
				else if (param0i == 3)
					xx = dx + (int) ((w - 2 * dx) * aa[i - 1][1] / mX);
				else
					xx = dx + (int) ((w - 2 * dx) * aa[i - 1][0] / 3.6 / mX);
				int yy = 0;
				if (aa[i - 1][3] <= 0)
					yy = y0 - (int) ((h - 2 * dy) * (log(0.1) - log(r[0]))
							/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
				else {
					double yy0 = aa[i - 1][3];
					// Type 4 plots slope over horizontal irradiation: the monthly ratio for theory
					// 0, the day's own ratio otherwise.
					if (param0i == 4) { // 斜面／全天 比
						if (theory == 0)
							yy0 = ss1[ixM - 1] / ss0[ixM - 1];
						else
							yy0 = aa[i - 1][j_s] / aa[i - 1][0];
					}
					yy = y0 - (int) ((h - 2 * dy) * (log(yy0) - log(r[0]))
							/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
				}
				// Every day is recorded for nearPoint, even points drawn outside the frame; the
				// index equals day - 1.
				xyp[nxy][0] = xx;
				xyp[nxy][1] = yy;
				nxy++;
				g.setColor(c[4]);
				if (yy < y0 && yy > dy) {
					g.drawRect(xx - 1, yy - 1, 3, 3);
					if (param0d == 1) {
						g.setColor(Color.BLACK);
						g.drawString("" + i, xx - 1, yy - 2);
					}
				}
				if (i - 1 == jxy)
					paint2F3(g);
			}
			g.setClip(null);
			g.setColor(Color.BLACK);
			g.drawString(ixY + " / " + ixM, w * 5 / 11, dy - 3);
			paint2F2(g);
			// Green reference line at the month's ss1/ss0 ratio.
			if (param0i == 4) { // 月別 斜面／全天比
				double t0 = ss1[ixM - 1] / ss0[ixM - 1];
				int yy = y0 - (int) ((h - 2 * dy) * (log(t0) - log(r[0]))
						/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
				int xy = w - dx;
				g.setColor(Color.GREEN);
				g.drawLine(dx, yy, xy, yy);
				g.drawString("月別 斜面／全天比：", w - dx - (w - 2 * dx) * 3 / mX,
						yy - 2);
				g.drawString(df3.format(t0), xy + 3, yy);
			}
		}

		public void paint2All(Graphics g) { // 複数月の散布図
			int[] ymd = new int[3];
			paint2F1(g);
			nxy = 0;
			g.setClip(0, dy, w, h - 2 * dy);
			int j_s = Math.min(4 * theory, 5);
			// Works like paint2, over aa0 rows ixfr..ixto-1; point indexes count from ixfr.
			for (int i = ixfr + 1; i <= ixto; i++) {
				ymd = getYMD(aa0[i - 1][0]);
				if (ymd[0] * 10000 + ymd[1] * 100 + ymd[2] >= tod)
					break;
				int xx2, yy2;
				if (param0i == 1)
					xx2 = dx + (int) ((w - 2 * dx) * aa0[i - 1][j_s + 1] / 3.6
							/ mX);
				else if (param0i == 2)
					xx2 = dx + (int) ((w - 2 * dx) * aa0[i - 1][3] / mX);
				else if (param0i == 3)
					xx2 = dx + (int) ((w - 2 * dx) * aa0[i - 1][2] / mX);
				else
					xx2 = dx + (int) ((w - 2 * dx) * aa0[i - 1][1] / 3.6 / mX);
				if (aa0[i - 1][4] <= 0)
					yy2 = y0 - (int) ((h - 2 * dy)
							* (log(0.1) - log(r[0]))
							/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
				else {
					double yy20 = aa0[i - 1][4];
					if (param0i == 4) { // 斜面／全天 比
						if (theory == 0)
							yy20 = ss1[ymd[1] - 1] / ss0[ymd[1] - 1];
						else
							yy20 = aa0[i - 1][j_s + 1] / aa0[i - 1][1];
					}
					yy2 = y0
							- (int) ((h - 2 * dy)
									* (log(yy20) - log(r[0]))
									/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
				}
				xyp[nxy][0] = xx2;
				xyp[nxy][1] = yy2;
				nxy++;
				g.setColor(c[4]);
				if (yy2 < y0 && yy2 > dy)
					g.drawRect(xx2 - 1, yy2 - 1, 3, 3);

				if (i - ixfr - 1 == jxy)
					paint2F3(g);
			}
			g.setClip(null);
			g.setColor(Color.BLACK);
			int ixYx = ixY;
			if (ixR == 5)
				ixYx = ixY0;
			int ixMx = ixM;
			if (ixR == 5)
				ixMx = ixM0;
			String ss = "";
			if (ixY2 != ixYx)
				ss = ixY2 + " / ";
			g.drawString(ixYx + " / " + ixMx + "～" + ss + ixM2, w * 5 / 11,
					dy - 3);
			paint2F2(g);
		}

		public void paint2F1(Graphics g) { // 目盛線
			int yy;
			// x grid 0..mX, with labels colored like the series on that axis; y is the log ratio
			// axis over the full height.
			for (int j = 0; j <= mX; j++) {
				int j1 = dx + (w - 2 * dx) * j / mX;
				int i1 = h - dy;
				g.setColor(new Color(0xcccccc));
				g.drawLine(j1, i1, j1, dy);
				if (j % 5 == 0) {
					g.setColor(Color.GRAY);
					g.drawLine(j1, i1, j1, dy);
				}
				if (param0i == 1)
					g.setColor(c[0]);
				else if (param0i == 2)
					g.setColor(c[2]);
				else if (param0i == 3)
					g.setColor(c[1]);
				else
					g.setColor(c[0]);
				g.drawString("" + j, j1 - 3, h - dy / 2);
			}
			for (int j = 0; j < r.length; j++) {
				yy = h - dy
						- (int) ((h - 2 * dy) * (log(r[j]) - log(r[0]))
								/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
				g.setColor(new Color(0xcccccc));
				g.drawLine(x0, yy, w - dx, yy);
				if (j * (j - 3) * (j - 8) * (j - 13) * (j - 14) * (j - 17) == 0) {
					g.setColor(Color.GRAY);
					g.drawLine(x0, yy, w - dx, yy);
					g.setColor(Color.BLACK);
					g.drawString("" + df1.format(r[j]), dx / 3, yy + 5);
					if (j == 8)
						g.drawLine(x0, yy, w - dx, yy);
				}
			}
		}

		public void paint2F2(Graphics g) { // 枠と凡例
			g.setColor(Color.BLUE);
			g.drawRect(dx, dy, w - 2 * dx, h - 2 * dy);
			g.clearRect(w * 5 / 6 - 2, h - dy * 5 / 3 - 3, w / 6, dy * 2 / 3);
			g.drawRect(w * 5 / 6 - 2, h - dy * 5 / 3 - 3, w / 6, dy * 2 / 3);
			g.clearRect(2, 1, w / 4, dy * 2 / 3);
			g.drawRect(2, 1, w / 4, dy * 2 / 3);
			g.setColor(new Color(0xeeffee));
			if (appletMode == 0)
				g.setColor(Color.GREEN);
			g.drawRect(w - dx + 1, 1, dx, dy * 2 / 3);
			g.drawRect(w - dx + 1, 1 + dy * 2 / 3, dx, dy * 2 / 3);
			if (ixR == 0 && param0i == 4) {
				g.drawRect(w - dx + 1, 1 + dy * 4 / 3, dx, dy * 2 / 3);
				if (appletMode == 0) {
					g.drawString("LSM", w - dx + 3, dy * 2 - 5);
				}
			}
			if (param0i < 4) {
				if (param0i == 1) {
					g.setColor(c[0]);
					g.drawString("日射量 (kWh/m2/日)", w * 5 / 6, h - dy * 6 / 5);
				} else if (param0i == 2) {
					g.setColor(c[2]);
					g.drawString("理論発電量 (kWh/日)", w * 5 / 6, h - dy * 6 / 5);
				} else {
					g.setColor(c[1]);
					g.drawString("実際発電量 (kWh/日)", w * 5 / 6, h - dy * 6 / 5);
				}
				g.setColor(c[4]);
				g.drawString("実際発電量／理論発電量 比", dx / 5, dy / 2 + 1);
			} else {
				g.setColor(c[0]);
				g.drawString("全天日射量 (kWh/m2/日)", w * 5 / 6, h - dy * 6 / 5);
				g.setColor(c[4]);
				g.drawString("斜面日射量／全天日射量 比", dx / 5, dy / 2 + 1);
			}
		}

		public void paint2F3(Graphics g) { // 選択点の値表示
			// Slope ratio plots use paint2F3A.
			if (param0i >= 4) {
				paint2F3A(g);
				return;
			}
			int xx = xyp[jxy][0];
			int yy = xyp[jxy][1];
			int yd = dy / 2; // 行間
			g.setColor(Color.RED);
			g.fillRect(xx - 1, yy - 1, 3, 3);
			String str = "";
			int j_s = Math.min(4 * theory, 5);
			double t1, t2, t3, t4;
			// One month reads aa by day. Ranges map the point back to aa0 as the month's first row
			// plus jxy, and all data uses jxy alone, since ixfr is 0.
			if (ixR == 0) {
				str = ixY + "/" + ixM + "/" + (jxy + 1);
				t1 = aa[jxy][j_s] / 3.6;
				t2 = aa[jxy][1];
				t3 = aa[jxy][2];
				t4 = aa[jxy][3];
			} else {
				int jxy1 = jxy;
				if (ixR < 5)
					jxy1 = getIndexYM(ixY, ixM) + jxy;
				int[] ymd = getYMD(aa0[jxy1][0]);
				str = ymd[0] + "/" + ymd[1] + "/" + ymd[2];
				t1 = aa0[jxy1][j_s + 1] / 3.6;
				t2 = aa0[jxy1][2];
				t3 = aa0[jxy1][3];
				t4 = aa0[jxy1][4];
			}
			int xs, ys;
			// Motion shows the values beside the pointer; a click shows them in a fixed box below
			// the title.
			if (nearP == 0) {
				xs = xpos;
				ys = ypos;
			} else {
				xs = w / 4;
				ys = 2 * dy;
				g.clearRect(xs - dx / 2, ys + yd / 2, w / 4, 6 * yd);
			}
			g.setColor(new Color(0x990000));
			g.drawString(str, xs - dx / 4, ys + yd * 3 / 2);
			g.drawString(strTheory[theory].substring(0, 5) + "： "
					+ df2.format(t1) + " kWh/m2", xs, ys + yd * 3);
			g.drawString("実際発電量： " + df2.format(t2) + " kWh", xs, ys + yd * 4);
			g.drawString("理論発電量： " + df2.format(t3) + " kWh", xs, ys + yd * 5);
			g.drawString("実／理　比： " + df2.format(t4), xs, ys + yd * 6);
		}

		public void paint2F3A(Graphics g) { // 選択点の値表示（斜面／全天）
			int xx = xyp[jxy][0];
			int yy = xyp[jxy][1];
			String str = "";

			int yd = dy / 2; // 行間

			int j_s = Math.min(4 * theory, 5);
			g.setColor(Color.RED);
			g.fillRect(xx - 1, yy - 1, 3, 3);

			double t1, t2;
			// The slope value is horizontal times the month's ratio for theory 0, otherwise the
			// theory's own column.
			if (ixR == 0) {
				str = ixY + "/" + ixM + "/" + (jxy + 1);
				t1 = aa[jxy][0] / 3.6;
				if (theory == 0)
					t2 = t1 * ss1[ixM - 1] / ss0[ixM - 1];
				else
					t2 = aa[jxy][j_s] / 3.6;
			} else {
				int jxy1 = jxy;
				if (ixR < 5)
					jxy1 = getIndexYM(ixY, ixM) + jxy;
				int[] ymd = getYMD(aa0[jxy1][0]);
				str = ymd[0] + "/" + ymd[1] + "/" + ymd[2];
				t1 = aa0[jxy1][1] / 3.6;
				if (theory == 0)
					t2 = t1 * ss1[ymd[1] - 1] / ss0[ymd[1] - 1];
				else
					t2 = aa0[jxy1][j_s + 1] / 3.6;
			}
			int xs, ys;
			if (nearP == 0) {
				xs = xpos;
				ys = ypos;
			} else {
				xs = w / 4;
				ys = 2 * dy;
				g.clearRect(xs - dx / 2, ys + yd / 2, w / 4, 6 * yd);
			}
			g.setColor(new Color(0x990000));
			g.drawString(str, xs - dx / 4, ys + yd * 3 / 2);
			g.drawString("全天日射量： " + df2.format(t1) + " kWh/m2", xs, ys + yd
					* 3);
			g.drawString("斜面日射量： " + df2.format(t2) + " kWh/m2", xs, ys + yd
					* 4);
			g.drawString("斜面／全天比： " + df3.format(t2 / t1), xs, ys + yd
					* 5);
		}

		public void paintFr(Graphics g) { // 実際/理論 比 の度数分布
			// 21 bins of width 0.1; ratios of 2.0 and above go into the last bin, and 0.93 goes
			// into bin 9.
			mX = 21;
			int[] hist = new int[mX];
			int x0 = dx, y1 = 0, ny = 20;
			int hi = 0;
			double ra = 0, r2 = 0, rm, sd;
			g.setColor(Color.BLACK);
			if (ixR != 0) {
				for (int i = ixfr + 1; i <= ixto; i++) {
					int[] ymd = getYMD(aa0[i - 1][0]);
					if (ymd[0] * 10000 + ymd[1] * 100 + ymd[2] >= tod)
						break;
					double wx = aa0[i - 1][4];
					ra += wx;
					r2 += wx * wx;
					int ix1 = (int) (wx / 0.1);
					if (ix1 >= mX - 1) {
						ix1 = mX - 1;
					}
					hist[ix1]++;
					hi++;
				}

				int ixYx = ixY;
				if (ixR == 5)
					ixYx = ixY0;
				int ixMx = ixM;
				if (ixR == 5)
					ixMx = ixM0;
				String ss = "";
				if (ixY2 != ixYx)
					ss = ixY2 + " / ";
				g.drawString(ixYx + " / " + ixMx + " ～ " + ss + ixM2,
						w * 5 / 11, dy - 3);
			} else {
				for (int i = 1; i <= md; i++) {
					if (ixY * 10000 + ixM * 100 + i >= tod)
						break;
					double wx = aa[i - 1][3];
					ra += wx;
					r2 += wx * wx;
					int ix1 = (int) (wx / 0.1);
					if (ix1 >= mX - 1) {
						ix1 = mX - 1;
					}
					hist[ix1]++;
					hi++;
				}
				g.drawString(ixY + " / " + ixM, w * 5 / 11, dy - 3);
			}
			// With no days, mean and deviation are 0 and no bars are drawn.
			if (hi == 0)
				rm = sd = 0;
			else {
				rm = ra / hi;
				sd = sqrt(r2 / hi - rm * rm); // 標準偏差
			}
			for (int i = 0; i <= mX; i++) {
				int xx = dx + (w - 2 * dx) * i / mX;
				int yy1 = h - dy;
				g.setColor(new Color(0xcccccc));
				if (i % 5 == 0)
					g.setColor(Color.GRAY);
				g.drawLine(xx, yy1, xx, dy);
				g.setColor(Color.BLACK);
				if (i < mX)
					g.drawString("" + df1.format(i * 0.1), xx - 6, h - dy / 2);
			}
			// y is the percent of days: the full height is 100%, labelled every 10%.
			for (int j = 0; j <= ny; j++) {
				int xx = w - dx;
				int yy = h - dy - (h - 2 * dy) * j / ny;
				g.setColor(new Color(0xdddddd));
				g.drawLine(dx, yy, xx, yy);
				if (j % 2 == 0) {
					g.setColor(new Color(0xcccccc));
					if (j % 10 == 0)
						g.setColor(Color.GRAY);
					g.drawLine(dx, yy, xx, yy);
					g.setColor(Color.BLACK);
					g.drawString("" + j * 5, dx / 3, yy + 5);
				}
			}
			if (hi > 0) {
				for (int i = 0; i < mX; i++) { // 柱状図
					int xx = dx + (w - 2 * dx) * (i + 1) / mX;
					int yy = h - dy - (h - 2 * dy) * hist[i] / hi;
					g.setColor(Color.BLUE);
					g.drawString("" + hist[i], (2 * x0 + xx) / 3, dy + (h - 2
							* dy) * 1 / 20);
					g.drawString("" + (int) (hist[i] * 100. / hi + 0.5),
							(2 * x0 + xx) / 3, dy + (h - 2 * dy) * 2 / 20);

					g.setColor(Color.GREEN);
					g.fillRect(x0, yy, xx - x0, h - dy - yy);
					g.setColor(Color.RED);
					g.drawRect(x0, yy, xx - x0, h - dy - yy);
					x0 = xx;
				}
				g.setColor(Color.GRAY);
				// Normal density with the sample mean and deviation over 0 to 2.1 in 0.01 steps.
				// Density × 0.1, the bin width, is the expected share per bin, which the division
				// by 10 matches to the bar scale.
				for (int i = 0; i < mX * 10; i++) { // 正規分布
					double xx1 = (i / 100. - rm) / sd;
					double yy0 = 1 / sqrt(2 * PI) / sd * exp(-xx1
							* xx1 / 2);
					int xx = dx + (w - 2 * dx) * (i + 1) / (mX * 10);
					int yy = h - dy - (int) ((h - 2 * dy) * yy0 / 10.);
					if (i > 0)
						g.drawLine(x0, y1, xx, yy);
					x0 = xx;
					y1 = yy;
				}
			}
			g.setColor(Color.BLACK);
			g.drawRect(dx, dy, w - 2 * dx, h - 2 * dy);
			g.setColor(new Color(0xeeffee));
			g.drawRect(w - dx + 1, 1, dx, dy * 2 / 3);
			g.setColor(Color.BLUE);
			g.drawString("実際／理論 比", w / 2, h - 2);
			g.drawString("度数分布（％）", 5, dy / 2);
			int xs = dx + (w - 2 * dx) * 15 / 21;
			g.drawString(" データ数： " + hi, xs, dy + (h - 2 * dy) * 4 / 20);
			g.drawString(" 平　　均： " + df2.format(rm), xs, dy + (h - 2 * dy) * 5 / 20);
			g.drawString(" 標準偏差： " + df2.format(sd), xs, dy + (h - 2 * dy) * 6 / 20);
			g.drawString("n", w - dx + 5, dy + (h - 2 * dy) * 1 / 20);
			g.drawString("%", w - dx + 5, dy + (h - 2 * dy) * 2 / 20);
		}

		public void paintFr2(Graphics g, int mx) { // 斜面／全天比 と回帰式
			double[][] aa2 = new double[31][2];
			mX = mx;
			paint2F1(g);
			nxy = 0;
			g.setClip(0, dy, w, h - 2 * dy);
			int j_s = Math.min(4 * theory, 5);
			// Points are kept in pixel coordinates in aa2 for the regression, with y being the
			// log-scaled ratio.
			for (int i = 1; i <= md; i++) {
				if (ixY * 10000 + ixM * 100 + i >= tod)
					break;
				double xx2 = dx + (w - 2 * dx) * aa[i - 1][0] / 3.6 / mX;
				int x1 = (int) (xx2 + 0.5);
				double yy20;
				if (theory == 0)
					yy20 = ss1[ixM - 1] / ss0[ixM - 1];
				else
					yy20 = aa[i - 1][j_s] / aa[i - 1][0];
				double yy2 = y0 - (h - 2 * dy) * (log(yy20) - log(r[0]))
						/ (log(r[r.length - 1]) - log(r[0]));
				int y1 = (int) (yy2 + 0.5);
				aa2[nxy][0] = xx2;
				aa2[nxy][1] = yy2;
				xyp[nxy][0] = x1;
				xyp[nxy][1] = y1;
				nxy++;
				g.setColor(c[4]);
				if (y1 < y0 && y1 > dy) {
					g.drawRect(x1 - 1, y1 - 1, 3, 3);
					if (param0d == 1) {
						g.setColor(Color.BLACK);
						g.drawString("" + i, x1 - 1, y1 - 2);
					}
				}
				if (i - 1 == jxy)
					paint2F3(g);
			}
			// The regression needs theory above 0, where the day ratios vary, and more than 5
			// points.
			if (theory > 0 && nxy > 5) {
				calcCor(nxy, aa2, corr);
				double a = corr[1];
				double b = corr[2];
				// zx is a tenth of the plot width in pixels, and zy is pixels per natural-log
				// unit, since the axis spans ln 25. With pixel y = a·x + b and x = dx + zx·z, the
				// ratio 0.2·exp((y0 - y)/zy) becomes 0.2·exp(zz - czz·z).
				double zx = (w - 2 * dx) / 10.;
				double zy = (h - 2 * dy) / log(25.0);
				double zz = ((y0 - a * dx - b) / zy);
				double czz = a * zx / zy;
				g.setColor(Color.RED);
				g.drawLine(dx, (int) (corr[1] * dx + corr[2]), w - dx,
						(int) (corr[1] * (w - dx) + corr[2]));
				DecimalFormat df = new DecimalFormat("0.000000");
				String cs = "";
				// The sign is written out so the formula never shows "+ -".
				if (czz >= 0)
					cs = "r = 0.2 exp [ " + df.format(zz) + " - "
							+ df.format(czz) + " z ]";
				else
					cs = "r = 0.2 exp [ " + df.format(zz) + " + "
							+ df.format(-czz) + " z ]";
				g.drawString(cs, 2 * dx, 2 * dy);
			}
			g.setClip(null);
			g.setColor(Color.BLACK);
			g.drawString(ixY + " / " + ixM, w * 5 / 11, dy - 3);
			paint2F2(g);
			if (param0i == 4) { // 月別 斜面／全天比
				double t0 = ss1[ixM - 1] / ss0[ixM - 1];
				int yy = y0 - (int) ((h - 2 * dy) * (log(t0) - log(r[0]))
						/ (log(r[r.length - 1]) - log(r[0])) + 0.5);
				int xy = w - dx;
				g.setColor(Color.GREEN);
				g.drawLine(dx, yy, xy, yy);
				g.drawString("月別 斜面／全天比：", w - dx - (w - 2 * dx) * 3 / mX,
						yy - 2);
				g.drawString(df3.format(t0), xy + 3, yy);
			}
		}

		public void setFromTo() { // 表示範囲の index
			// Ranges run from day 1 of the shown month to day 1 of the month nM later, exclusive:
			// November with 3 months ends before February, with January of the next year as the
			// last month. All data spans rows 0..ii0. The local ixY1 and ixM1 shadow the
			// loaded-range fields, which stay untouched.
			if (ixR < 5) {
				ixfr = getIndexYM(ixY, ixM);
				int ixY1 = ixY, ixM1 = ixM + nM[ixR];
				if (ixM1 > 12) {
					ixM1 -= 12;
					ixY1++;
				}
				ixto = getIndexYM(ixY1, ixM1);
				ixY2 = ixY;
				ixM2 = ixM + nM[ixR] - 1;
				if (ixM2 > 12) {
					ixM2 -= 12;
					ixY2++;
				}
			} else { // 全データ
				ixfr = 0;
				ixto = ii0;
				ixY2 = ixY1;
				ixM2 = ixM1;
			}
		}
	}

}
