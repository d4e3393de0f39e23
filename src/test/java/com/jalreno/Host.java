package com.jalreno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.jalreno.chat.ChatService;
import com.jalreno.dao.JalreNoBD;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.helper.PrefHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The host's part that Android plays for the app: the local IRC server (stubs/inspircd) and the
 * stand-in web server running, the ChatService bound when an activity asks for it, and the
 * main looper turned while the app's threads work.
 */
public class Host {
	public static final String IRC = "127.0.0.1:6667";
	private static StandInServer standIn;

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

	/** Binds ChatService as Android would when the activity asks for it. */
	public static ChatService servicio() {
		ChatService s = Robolectric.buildService(ChatService.class).create().startCommand(0, 1).get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), s.onBind(null));
		return s;
	}

	/** A set-up installation, as the first-run wizard leaves it, with the local server to connect. */
	public static void configurado(String nick) {
		Application app = RuntimeEnvironment.getApplication();
		PrefHelper.setNick(nick, app);
		PrefHelper.setSexo(0, app);
		PrefHelper.setConfig(app);
		PrefHelper.setProfileV2(app);
		new JalreNoBD(app);
		Servidor s = new Servidor();
		s.host = IRC;
		s.nombre = "Local";
		s.pais = "ES";
		s.conectar = true;
		s.insert();
	}

	/** Launches MainActivity; as Android does, an activity finished in onCreate goes no further. */
	public static ActivityController<MainActivity> lanzar() {
		servicio();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		if (!c.get().isFinishing())
			c.start().postCreate(null).resume().visible();
		return c;
	}

	/** Turns the main looper until the condition holds, at most the given seconds. */
	public static boolean hasta(double segundos, Callable<Boolean> cond) throws Exception {
		long fin = System.currentTimeMillis() + (long) (segundos * 1000);
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call()))
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
