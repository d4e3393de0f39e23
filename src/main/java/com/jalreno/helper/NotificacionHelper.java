/*
 * Posts and removes the app's two status-bar notifications through NotificationManager. One is an
 * ongoing notice with a server count and a disconnect action; the other is a chat-message notice
 * whose sound, LED colour and vibration come from PrefHelper. Each add/eliminar pair uses the same
 * id, so posting again replaces the notice and cancelling removes it. Tapping either notice opens
 * MainActivity with a TaskStackBuilder back stack, and the message notice also carries the last
 * room and message as extras.
 */
package com.jalreno.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.jalreno.MainActivity;
import com.jalreno.R;

public class NotificacionHelper {
	/**
	 * These serve as notification ids and request codes; ID_DISC is only the request code of the
	 * disconnect action, which keeps that action apart from both content intents.
	 */
	public static final int ID_RUN=0;
	public static final int ID_MSG=1;
	public static final int ID_DISC=2;
	/**
	 * Action set on the disconnect intent, followed by the extra keys for the last room and
	 * message.
	 */
	public static final String ACTION_DESCONECTAR="desconectar";
	public static final String LAST_SALA="lastSala";
	public static final String LAST_MSG="lastMsg";

	/**
	 * setOngoing(true) keeps the notice from being swiped away, so it stays until
	 * eliminarNotificacionRun cancels ID_RUN. Calling this again re-posts under ID_RUN, which
	 * replaces the text with the new count.
	 */
	public static void addNotificacionRun(Context c,int servidores){
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(c)
		.setSmallIcon(R.drawable.notif)
		.setContentTitle(c.getString(R.string.app_name))
		.setContentText(c.getString(R.string.notifServer1) + " "
				+servidores+" "+
				c.getString(R.string.notifServer2))
				.setOngoing(true);
		Intent intent = new Intent(c, MainActivity.class);
		intent.setAction(ACTION_DESCONECTAR);
		// FLAG_UPDATE_CURRENT makes repeated calls reuse the single PendingIntent for request code
		// ID_DISC.
		PendingIntent pIntent = PendingIntent.getActivity(c, ID_DISC, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.addAction(R.drawable.ic_action_flash_off, c.getString(R.string.desconectar), pIntent);

		Intent resultIntent = new Intent(c, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// The content intents use request codes 0 (ID_RUN) and ID_MSG, so the two resolve to
		// separate PendingIntents and FLAG_UPDATE_CURRENT never replaces the other's extras.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						ID_RUN,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(ID_RUN, mBuilder.build());
	}
	public static void eliminarNotificacionRun(Context c){
		NotificationManager mNotificationManager =(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ID_RUN);
	}
	/**
	 * lastSala and lastMsg are attached only when non-null. Since every call builds its content
	 * PendingIntent with ID_MSG and FLAG_UPDATE_CURRENT, the one shared intent is updated, and a
	 * tap delivers the latest call's values.
	 */
	public static void addNotificacionMsg(Context c,int msg,String lastSala,String lastMsg){
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(c)
		.setSmallIcon(R.drawable.ic_action_chat_light)
		.setContentTitle(c.getString(R.string.app_name))
		.setContentText(getMsgString(c,msg))
		.setSound(PrefHelper.getSonidoNotificacion(c));
		int color=PrefHelper.getLEDPrivi(c);
		// Every choice is a colour (-1 is Color.WHITE). The LED blinks 500 ms on and 500 ms off.
		//parpadeo de 1 segundo
		mBuilder.setLights(color, 500, 500);
		//Si tiene que vibrar o no
		if(PrefHelper.isNotificacionVibrar(c))
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		Intent resultIntent = new Intent(c, MainActivity.class);

		/*adjuntamos el ultimo mensaje y sala*/
		if(lastSala!=null)
			resultIntent.putExtra(LAST_SALA, lastSala);
		if(lastMsg!=null)
			resultIntent.putExtra(LAST_MSG, lastMsg);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						ID_MSG,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(ID_MSG, mBuilder.build());
	}
	public static void eliminarNotificacionMsg(Context c){
		NotificationManager mNotificationManager =(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ID_MSG);
	}
	/**
	 * Uses notifMsg2 only when msg is exactly 1 and notifMsg3 for every other value, 0 and
	 * negatives included. For example, msg 3 gives notifMsg1 + " 3 " + notifMsg3.
	 */
	private static String getMsgString(Context c,int msg){
		if(msg==1)
			return c.getString(R.string.notifMsg1)+ " "
					+msg+" "+
					c.getString(R.string.notifMsg2);
		else
			return c.getString(R.string.notifMsg1)+ " "
					+msg+" "+
					c.getString(R.string.notifMsg3);
	}
}
