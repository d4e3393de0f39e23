package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalreno.bean.IDestino;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Sala;
import com.jalreno.chat.Chat;
import com.jalreno.chat.ChatService;
import com.jalreno.dao.JalreNoBD;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.helper.PrefHelper;
import com.jalreno.listas.MensajesAdapter;
import com.util.bd.BD;
import com.util.gui.WizardActivity;

import org.jibble.pircbot.PircBot;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The host's part that Android plays for the app: the local IRC server (stubs/inspircd) and the
 * stand-in web server running, the ChatService bound when an activity asks for it, the main looper
 * turned (its clock following) while the app's threads work, and after each test (cerrar) the app
 * closed as Android closes it, so that nothing of it reaches the next test. Also the user's steps
 * the tests share.
 */
public abstract class Host {
	/**
	 * Host and port of the local IRC server. configurado saves it first under the name "Local",
	 * and tests use it to look up its Chat.
	 */
	public static final String IRC = "127.0.0.1:6667";
	/**
	 * Created on the first servidores call and kept running for the rest of the JVM.
	 */
	private static StandInServer standIn;
	/**
	 * The single bound ChatService. servicio() creates it when null, and cerrar sets it back to
	 * null so the next test builds a new one.
	 */
	private static ServiceController<ChatService> servicio;
	/**
	 * Every controller from lanzar or abrir, closed and then cleared by cerrar.
	 */
	private static final List<ActivityController<?>> actividades = new ArrayList<>();
	/** The other users (OtroUsuario) of the test. */
	static final List<PircBot> bots = new ArrayList<>();

	ActivityController<MainActivity> ctl;
	MainActivity a;

	/** Starts the local IRC server and the stand-in server once per JVM. */
	public static synchronized void servidores() throws Exception {
		Process p = new ProcessBuilder("bash", new File("stubs/inspircd/run.sh").getAbsolutePath(), "start")
				.inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("no arranca el servidor IRC local");
		if (standIn == null) {
			standIn = new StandInServer(0);
			standIn.start();
		}
	}

	/** Binds ChatService as Android would when an activity asks for it: one instance while it runs. */
	public static ChatService servicio() {
		if (servicio == null) {
			// create followed by startCommand brings the service up as a started service. The
			// shadow application then hands its onBind binder to every bindService for
			// ChatService, so all activities reach this same instance.
			servicio = Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), servicio.get().onBind(null));
		}
		return servicio.get();
	}

	/** An installation as the first-run wizard leaves it, with no server saved. */
	public static void instalado(String nick) {
		Application app = RuntimeEnvironment.getApplication();
		PrefHelper.setNick(nick, app);
		PrefHelper.setSexo(0, app);
		PrefHelper.setConfig(app);
		PrefHelper.setProfileV2(app);
	}

	/** A set-up installation with the local server, and these other hosts, saved and marked to connect. */
	public static void configurado(String nick, String... hosts) {
		instalado(nick);
		// The database object is built before any Servidor.insert. BD keeps the first one in a
		// static, which bdNueva resets between tests.
		new JalreNoBD(RuntimeEnvironment.getApplication());
		for (int i = -1; i < hosts.length; i++) {
			Servidor s = new Servidor();
			s.host = i < 0 ? IRC : hosts[i];
			s.nombre = i < 0 ? "Local" : s.host;
			s.pais = "ES";
			s.conectar = true;
			s.insert();
		}
	}

	/** Launches MainActivity; as Android does, an activity finished in onCreate goes no further. */
	public static ActivityController<MainActivity> lanzar() {
		return lanzar(null);
	}

	/** Launches MainActivity with the intent (a notification's, say). */
	static ActivityController<MainActivity> lanzar(Intent i) {
		servicio();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).create();
		actividades.add(c);
		// An activity that finished in onCreate is left only created, but its controller is still
		// listed so cerrar closes it.
		if (!c.get().isFinishing())
			c.start().postCreate(null).resume().visible();
		return c;
	}

	/** Opens another screen of the app with the intent it was started with (null: as the launcher would). */
	static <T extends Activity> T abrir(Class<T> tipo, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(tipo, i);
		actividades.add(c);
		// setup() runs the whole create, start, postCreate, resume and visible sequence.
		return c.setup().get();
	}

	/** Turns the main looper, its clock following, until the condition holds, at most the given seconds. */
	public static boolean hasta(double segundos, Callable<Boolean> cond) throws Exception {
		// The deadline is wall-clock time. Each round advances the looper clock by 50 ms, checks
		// the condition, then sleeps 50 ms of real time for the app's threads, so 10 seconds allow
		// at most about 100 rounds.
		long fin = System.currentTimeMillis() + (long) (segundos * 1000);
		while (System.currentTimeMillis() < fin) {
			pasar(50);
			if (Boolean.TRUE.equals(cond.call()))
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	static void esperar(Callable<Boolean> cond) throws Exception {
		// Fails the test if the condition is still false after 10 seconds.
		assertTrue(hasta(10, cond));
	}

	/** Lets the main looper's clock go on by ms, running what falls due: posts, layout, animations. */
	static void pasar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Closes what the test left open as Android would: the other users gone, the app's connections
	 * closed and its tasks and image loads done (the looper turning, its clock still), its screens
	 * destroyed, ChatService destroyed (its thread ends), and the database closed, so that no thread
	 * of this test posts into the next one.
	 */
	@After
	public void cerrar() throws Exception {
		// The other users' bots are disconnected and disposed, and the list is emptied for the
		// next test.
		for (PircBot b : bots) {
			b.disconnect();
			b.dispose();
		}
		bots.clear();
		// The static is cleared first, so the next test binds a new service even if a later step
		// throws. The chats are captured before desconectar can empty the list.
		ServiceController<ChatService> s = servicio;
		servicio = null;
		List<Chat> chats = s == null ? new ArrayList<>() : s.get().getChats();
		try {
			if (s != null)
				s.get().desconectar();
			// Turns the looper, with its clock still, while the service drops its chats and the
			// app's threads finish. ChatService's own waiting loop is not counted here because the
			// service is still alive.
			aguardar(10, true, () -> (s == null || s.get().getChats().isEmpty()) && hilos(true).isEmpty());
			// Runs anything already due before the screens are destroyed.
			pasar(0);
			for (ActivityController<?> c : actividades)
				c.close();
		} finally {
			actividades.clear();
			// Only chats whose server has no error are disposed; failed ones are skipped.
			for (Chat c : chats)
				if (c.getServidor().error == null)
					c.dispose();
			// Destroying the service lets its thread end, which the wait below checks without
			// turning the looper.
			if (s != null)
				s.destroy();
			aguardar(5, false, () -> hilos(false).isEmpty());
			// Runs even when an earlier step failed, so the next test starts with no database
			// object.
			bdNueva();
		}
		// The surviving threads appear in the failure message, and "[]" means none.
		assertEquals("hilos de la app tras la prueba", "[]", hilos(false).toString());
	}

	/** Waits until the condition holds, at most the given seconds, the looper turning (its clock still) if asked. */
	static void aguardar(int segundos, boolean turnar, Callable<Boolean> cond) throws Exception {
		// The condition is checked before each sleep, so a condition that is already true returns
		// at once. With turnar set, idle() runs only tasks already due and never moves the clock.
		// A timeout returns silently, and the caller checks afterwards.
		for (long fin = System.currentTimeMillis() + segundos * 1000; !cond.call() && System.currentTimeMillis() < fin; Thread.sleep(50))
			if (turnar)
				shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The threads, but this one, at work for the app (its code, a task, a connection); with
	 * servicio, ChatService's own loop waiting for work is left out.
	 */
	static List<String> hilos(boolean servicio) {
		List<String> res = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : e.getKey() == Thread.currentThread() ? new StackTraceElement[0] : e.getValue())
				if (f.getClassName().matches("com\\.(jalreno|util|novoda)\\..*|android\\.os\\.AsyncTask.*|org\\.jibble\\.pircbot\\.InputThread")) {
					// With servicio true, a thread whose matching frame is ChatService.run is
					// skipped.
					if (!servicio || !(f.getClassName().equals(ChatService.class.getName()) && f.getMethodName().equals("run")))
						res.add(e.getKey().getName() + " en " + f);
					break;
				}
		return res;
	}

	/** A new database object (BD keeps the first in a static): a fresh install, or a restart if its file is there. */
	static void bdNueva() throws Exception {
		// Closes the current database if there is one, then clears BD's private static me by
		// reflection, so the next BD built becomes the one kept.
		if (BD.get() != null)
			BD.get().close();
		Field me = BD.class.getDeclaredField("me");
		me.setAccessible(true);
		me.set(null, null);
	}

	/** The device's position, as its GPS gives it. */
	static void posicion(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Set as the GPS provider's last known location on the shadow LocationManager.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The device's media provider, which Android asks for the camera's output file: it keeps the file's own Uri. */
	public static class Medios extends ContentProvider {
		/**
		 * Every call gets back a Bundle holding, under EXTRA_STREAM, a file Uri built from the
		 * ruta argument. The method name and extras are ignored.
		 */
		public Bundle call(String metodo, String ruta, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
			return b;
		}
		public boolean onCreate() { return true; }
		/**
		 * The other provider operations return nothing.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

		static void instalar() {
			// Registered under MediaStore's authority, so resolution for that authority reaches
			// Medios.
			Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
		}
	}

	// The user's steps.

	/** An installation set up with the nick (and these other hosts), launched; every server connected or failed. */
	MainActivity conectar(String nick, String... hosts) throws Exception {
		// The order is servers up, then preferences and server rows saved, then launch.
		servidores();
		configurado(nick, hosts);
		ctl = lanzar();
		a = ctl.get();
		// Done when every chat is either connected or has a server error, there is one chat per
		// saved server (the local one plus the hosts), and conectado agrees. A chat for an
		// unreachable host counts once its error is set.
		esperar(() -> {
			List<Chat> c = a.getService().getChats();
			for (Chat ch : c)
				if (!ch.isConnected() && ch.getServidor().error == null)
					return false;
			return c.size() == 1 + hosts.length && conectado(true);
		});
		return a;
	}

	/** Connected to some server or to none, as the service counts it and the menu shows it. */
	boolean conectado(boolean si) {
		// Three things must agree: the service's count, its flag, and the visible menu item
		// (desconectar when connected, conectar when not).
		return (a.getService().conectados() > 0) == si && a.getService().isConectado() == si
				&& menu(a).findItem(si ? R.id.desconectar : R.id.conectar).isVisible();
	}

	/** Another user, in the given rooms. */
	static OtroUsuario otro(String nick, String... salas) throws Exception {
		servidores();
		OtroUsuario o = new OtroUsuario(nick);
		for (String s : salas)
			o.joinChannel(s);
		// Returns only once the server has put the bot in every room.
		esperar(() -> o.getChannels().length == salas.length);
		return o;
	}

	/** The action bar's menu as it stands. */
	static Menu menu(Activity a) {
		// Runs posted work first, so a pending menu rebuild is reflected.
		pasar(100);
		return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	static AlertDialog dialogo() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog has already been closed.
		assertTrue(d.isShowing());
		return (AlertDialog) d;
	}

	/** Taps the button of the dialog shown. */
	static void pulsar(int boton) {
		dialogo().getButton(boton).performClick();
		pasar(0);
	}

	/** Next in a wizard, which must let the user on. */
	static void siguiente(WizardActivity<?> w) {
		Button next = (Button) w.findViewById(R.id.next_button);
		assertTrue(w.getTitle() + ": Siguiente bloqueado", next.isEnabled());
		next.performClick();
		pasar(0);
	}

	/** Next up to the wizard's review, then Finish, confirmed. */
	static void finalizar(WizardActivity<?> w) {
		// At most nine Next presses, stopping at the page titled with the review string. The Next
		// after them is the review's Finish, and its confirmation dialog is then accepted.
		for (int i = 0; i < 9 && !w.getTitle().toString().equals(w.getString(R.string.review)); i++)
			siguiente(w);
		siguiente(w);
		pulsar(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Joins the room with the "ir a" dialog, on the server chosen in it (null: the only one, no
	 * choice shown); the room as the service holds it.
	 */
	Sala irA(String sala, String servidor) {
		shadowOf(a).clickMenuItem(R.id.irA);
		AlertDialog d = dialogo();
		((EditText) d.findViewById(R.id.txtSala)).setText(sala);
		Spinner s = (Spinner) d.findViewById(R.id.spnServidor);
		// The server spinner must be gone when servidor is null and visible otherwise.
		assertEquals(servidor == null ? View.GONE : View.VISIBLE, s.getVisibility());
		// Selects every item equal to servidor. If none is equal, the spinner keeps its default.
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(servidor))
				s.setSelection(i);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The room gets a "#" added when missing, so "listas" is looked up as "#listas" on the
		// chosen chat, or on IRC when servidor is null.
		String id = Sala.getId(a.getService().getChat(servidor == null ? IRC : servidor), sala.startsWith("#") ? sala : "#" + sala);
		// the looper's tasks one by one, up to the click's: none of the server's answers yet
		while (a.getService().getSala(id) == null && !shadowOf(Looper.getMainLooper()).isIdle())
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Null if the looper went idle before the room was created.
		return a.getService().getSala(id);
	}

	/** Joins the room with the "ir a" dialog and waits for its user list. */
	Sala entrar(String sala) throws Exception {
		Sala s = irA(sala, null);
		// usuariosList being set marks the arrival of the user list.
		esperar(() -> s.usuariosList != null);
		return s;
	}

	/** Types the text in the screen's box and taps send. */
	void escribir(String texto) {
		((EditText) a.findViewById(R.id.txtEnviar)).setText(texto);
		a.findViewById(R.id.btnEnviar).performClick();
	}

	/** The rows of the room on screen. */
	String sala() {
		// Runs pending posts so the list reflects the latest messages.
		pasar(20);
		return filas(a.getSalasFrag().getCurrentFragment().lstMsg);
	}

	/** The rows of the private on screen. */
	String privado() {
		pasar(20);
		return filas(a.getPrivadosFrag().getCurrentFragment().lstMsg);
	}

	/** The first server's console messages, a line each. */
	String avisos() {
		String t = "";
		// Iterates over a copy of the first chat's server messages.
		for (IMensaje m : new ArrayList<IMensaje>(a.getService().getChats().get(0).getServidor().mensajes.getMensajes()))
			t += m.getMensaje() + "\n";
		return t;
	}

	/** The destination's messages of that type, in their list's order. */
	<T extends IMensaje> List<T> mensajes(IDestino d, Class<T> tipo) {
		List<T> res = new ArrayList<>();
		MensajesAdapter ad = a.getAdapterDestino(d);
		// A destination with no adapter yields an empty list.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			if (tipo.isInstance(ad.getItem(i)))
				res.add(tipo.cast(ad.getItem(i)));
		return res;
	}

	<T extends IMensaje> T ultimo(IDestino d, Class<T> tipo) {
		List<T> l = mensajes(d, tipo);
		// Null when the destination has no message of that type.
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The row the message list draws for the destination's last message of that type. */
	View vista(IDestino d, Class<? extends IMensaje> tipo) {
		MensajesAdapter ad = a.getAdapterDestino(d);
		// Searches from the end so the latest message wins. The row is drawn fresh into a new
		// FrameLayout, not taken from the screen.
		for (int i = ad.getCount() - 1; i >= 0; i--)
			if (tipo.isInstance(ad.getItem(i)))
				return ad.getView(i, null, new FrameLayout(a));
		return null;
	}

	/** What a view shows: its visible texts, "[img]" for an image and "[...]" for a progress bar, each followed by "|". */
	static String texto(View v) {
		// A hidden view gives nothing, and neither does its whole subtree. TextView is checked
		// first, so buttons show their text. Other groups join their children in order: an image,
		// "#sala" and a badge "1" give "[img]|#sala|1|".
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		if (v instanceof ImageView)
			return "[img]|";
		if (v instanceof ProgressBar)
			return "[...]|";
		String t = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t += texto(((ViewGroup) v).getChildAt(i));
		return t;
	}

	/** The rows of the list as its adapter draws them, a line each. */
	static String filas(ListView l) {
		pasar(20);
		String t = "";
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			t += texto(l.getAdapter().getView(i, null, l)) + "\n";
		return t;
	}

	/** Position in the list of the item, or of the one with that name; -1 if none. */
	static int pos(ListView l, Object item) {
		pasar(20);
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			// A string matches any item whose getNombre returns it; any other item matches only by
			// identity.
			if (o == item || item instanceof String && item.equals(nombre(o)))
				return i;
		}
		return -1;
	}

	private static Object nombre(Object o) {
		try {
			return o.getClass().getMethod("getNombre").invoke(o);
		} catch (Exception e) {
			// Items without a getNombre method give null and so never match a string.
			return null;
		}
	}

	/** The row that shows the item (or the one with that name), scrolled into view; null if the list has none. */
	static View fila(ListView l, Object item) {
		int i = pos(l, item);
		if (i < 0)
			return null;
		// Off-screen rows are brought in with setSelection and a layout pass, since getChildAt
		// only reaches visible rows.
		if (i < l.getFirstVisiblePosition() || i > l.getLastVisiblePosition()) {
			l.setSelection(i);
			pasar(20);
		}
		// The child index counts from the first visible position.
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	static void tocar(ListView l, Object item) {
		View v = fila(l, item);
		// Goes through the list's item click with the row's position, then lets posted work run.
		l.performItemClick(v, l.getPositionForView(v), 0);
		pasar(20);
	}

	static boolean pulsarLargo(ListView l, Object item) {
		View v = fila(l, item);
		// Calls the long-click listener directly and returns whether it handled the press.
		return l.getOnItemLongClickListener().onItemLongClick(l, v, l.getPositionForView(v), 0);
	}

	/** A finger swiping the row to the right across its width. */
	static void deslizar(ListView l, Object item) {
		View v = fila(l, item);
		long t = SystemClock.uptimeMillis();
		float y = v.getTop() + v.getHeight() / 2f;
		// Seven events 50 ms apart along the row's vertical middle: DOWN at x 10, five MOVEs each
		// a fifth of the width further, and UP at the last MOVE's x. With a width of 500 that
		// gives 10, 110, 210, 310, 410, 510 and 510.
		for (int i = 0; i <= 6; i++)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					10 + Math.min(i, 5) * v.getWidth() / 5f, y, 0));
		// Half a second of looper time lets whatever the swipe posted run.
		pasar(500);
	}

	/** The list of the popup menu last shown. */
	static ListView popup() {
		pasar(20);
		// The content view of the popup is read as its list.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A long press on the item (or the one with that name), then the popup menu's item with that id. */
	static void popup(ListView l, Object item, int id) {
		pulsarLargo(l, item);
		ListView p = popup();
		// Clicks every item with that id, not only the first.
		for (int i = 0; i < p.getCount(); i++)
			if (((MenuItem) p.getItemAtPosition(i)).getItemId() == id)
				p.performItemClick(null, i, 0);
		pasar(20);
	}

	/** The popup list's items, each followed by ";". */
	static String items(ListView l) {
		String t = "";
		for (int i = 0; i < l.getCount(); i++)
			t += l.getItemAtPosition(i) + ";";
		return t;
	}
}
