package com.jalreno.chat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.jalreno.MainActivity;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.IMensajeDestino;
import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.bean.Usuario;
import com.jalreno.bean.mensajes.Mensaje;
import com.jalreno.bean.mensajes.MensajeCambiaNick;
import com.jalreno.bean.mensajes.MensajeDesconectado;
import com.jalreno.bean.mensajes.MensajeExit;
import com.jalreno.bean.mensajes.MensajeExpulsado;
import com.jalreno.bean.mensajes.MensajeIgnore;
import com.jalreno.bean.mensajes.MensajeJoin;
import com.jalreno.bean.mensajes.MensajeOP;
import com.jalreno.bean.mensajes.MensajeSalido;
import com.jalreno.bean.mensajes.MensajeTopic;
import com.jalreno.chat.pirc.User;
import com.jalreno.dao.JalreNoBD;
import com.jalreno.dao.tablas.Ignorar;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.helper.BanderasHelper;
import com.jalreno.helper.NotificacionHelper;
import com.jalreno.helper.PrefHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatService extends Service implements Runnable, IChatListener
{
	private final IBinder mBinder = new ChatBinder();
	private HashMap<String, Chat> chats = new HashMap<String,Chat>();
	private MainActivity c;
	private Thread thd;
	private boolean run = true;
	/**
	 * Filled by run(Runnable) from any thread and drained by the worker thread in run().
	 */
	protected final List<Runnable> runs = Collections.synchronizedList(new ArrayList<Runnable>()); //alternativa a list<Runnable>
	private HashMap<String, Sala> salasJoined = new HashMap<String,Sala>();
	private Map<String, Privado> privados = new ConcurrentHashMap<String, Privado>();
	/**
	 * Privates closed with mantener, kept so that a later message can reopen them.
	 */
	private Map<String, Privado> privadosCerrados = new ConcurrentHashMap<String, Privado>();
	private int notifCount = 0;
	private String lastPrivado;
	private String lastSala;
	private List<Sala> salasTemp = new ArrayList<Sala>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.e("LocalService", "---------------->Start "+c);
		new JalreNoBD(getApplicationContext()); //para inicializar la base de datos si aun no se ha creado de forma sincr
		//inicializamos también la gestion de banderas
		BanderasHelper.iniciar(getApplicationContext());
		// START_STICKY asks the system to restart the service after it kills it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public class ChatBinder extends Binder
	{
		public ChatService getService()
		{
			return ChatService.this;
		}

		/**
		 * A non-null activity means the user is looking again, so the unseen count, the last
		 * targets and the message notification are cleared. Null only detaches.
		 */
		public void setActivity(MainActivity activi)
		{
		if (activi != null){
		notifCount = 0;
		lastPrivado = null;
		lastSala = null;
		NotificacionHelper.eliminarNotificacionMsg(ChatService.this);
		}
			c = activi;
			Log.e("LocalService", "---------------->setActivity "+c);
		}
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.e("LocalService", "---------------->unbind "+c);
		// Cleared so that later callbacks through runOnUI are dropped instead of reaching an
		// unbound activity.
		c = null;
		return super.onUnbind(intent);
	}

	public void onDestroy()
	{
		run = false;
		super.onDestroy();
	}

	/**
	 * Updates are dropped, not queued, while no activity is bound. Each Run reads c again when it
	 * executes on the UI thread.
	 */
	private void runOnUI(Run r)
	{
		if (c !=null)
		 c.runOnUiThread(r);
	}

	@Override
	public void run()
	{
		Log.e("","------------>iniciamos Thread");
		while( run ){
			try{
				 // synchronizedList locks on the list itself, so run(r) from another thread waits
				 // here until the whole batch has run and been cleared.
				 synchronized(runs){
					if ( runs.size()>0 ){
						for(Runnable r:runs){
							try{
							// Each task gets its own catch so one failing task does not stop the
							// rest of the batch. The batch is still cleared afterwards.
							r.run();
							}catch(Exception e){e.printStackTrace();}
						}
						runs.clear();
					}
				}
				// Polls every 100 ms, so a queued task can wait up to that long. After run turns
				// false the loop ends within one more pass.
				Thread.sleep(100);
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	public void run(Runnable r){
		runs.add(r);
	}

	/**
	 * Conecta con un servidor
	 * @param servidor
	 */
	public void conectar(final Servidor servidor)
	{
		if ( thd==null ){
			Log.e(getClass().getName(),"---------------->Iniciamos chat Thread"+c);
			run = true;
			thd = new Thread(this);
			thd.start();
		}
		run(new Runnable(){
		public void run(){
			Server s = new Server(servidor);
			Chat c = new Chat(ChatService.this,PrefHelper.getCharset(getApplicationContext()),s);
			// Chats are keyed by server name, so connecting again replaces the Chat held for that
			// name.
			chats.remove(s.getNombre());
			chats.put(s.getNombre(), c);
			c.conectar(PrefHelper.getNick(getApplicationContext()),PrefHelper.getSexo(getApplicationContext()),s);
		}});
	}

	/**
	 * Conecta con una lista de servidores
	 * @param servidores
	 */
	public void conectar(final List<Servidor> servidores)
	{
		if ( thd==null ){
			Log.e(getClass().getName(),"---------------->Iniciamos chat Thread"+c);
			run = true;
			thd = new Thread(this);
			thd.start();
		}
		run(new Runnable(){
		public void run(){
			int conectados = 0;
			for(Servidor serv:servidores){			
				Server s = new Server(serv);
				// Only servers marked for auto-connect that are not already held are connected.
				if ( s.autoconectar && !chats.containsKey(s.getNombre()) ) {
					Log.d(getClass().getName(),"Conectamos a "+s.getNombre());
					Chat c = new Chat(ChatService.this,PrefHelper.getCharset(getApplicationContext()),s);
					chats.remove(s.getNombre());
					chats.put(s.getNombre(), c);
					c.conectar(PrefHelper.getNick(getApplicationContext()),PrefHelper.getSexo(getApplicationContext()),s);
					conectados++;
				}
			}
			// Nothing new was connected but some chats exist, so the activity is told with a null
			// chat to show the connected state.
			if ( conectados==0 && chats.size()>0 ){
				runOnUI(new Run(){
					public void runUI(){
						c.onConectado(null);
				}});
			}
		}});
	}

	/**
	 * Nos desconectamos de los servide
	 */
	public void desconectar()
	{
		//Nos desconectaremos de todos los chats	
		HashMap<String, Chat> copy = new HashMap<String,Chat>(chats);	
		// Iterates a copy so the loop is not affected when chats are removed from the map while it
		// runs.
		for( Map.Entry<String,Chat> c:copy.entrySet() )
			salirServer(chats.get(c.getKey()).getServidor());
	}
	
	/**
	 * Stops only when no chat is left. thd is cleared so the next conectar starts a fresh thread.
	 */
	public boolean parar(){
	  boolean stop=false;
		if ( chats.size()==0 ){
			run = false;
			thd = null;
			stop=true;
		}
		return stop;
	}

	public boolean isConectado()
	{
		return chats.size() > 0;
	}

	public void onConectado(final Chat chat)
	{
		runOnUI(new Run(){
		public void runUI(){
			c.onConectado(chat);
		}});
		actualizarConectadoNo();
	}

	public void onConectando(final Chat chat)
	{
		runOnUI(new Run(){
		public void runUI(){
			c.onConectando(chat);
		}});
		actualizarConectadoNo();
	}

	public void onError(final Chat chat)
	{
		runOnUI(new Run(){
		public void runUI(){
			c.onError(chat);
		}});
		onStatus(chat, chat.getServidor().error);
		actualizarConectadoNo();
	}
	
	
	/**
	 * Rooms are buffered and sent to the activity in batches once more than 20 have gathered.
	 * Rooms already in the activity's adapter are skipped. With no activity, every room is
	 * buffered.
	 */
	public void onSalaInfo(final Sala sala, Chat chat){
		if ( salasTemp.size()>20 ){
			final List<Sala> salas = new ArrayList<Sala>(salasTemp);
			salasTemp.clear();
			runOnUI(new Run(){
			public void runUI(){
				c.onSalaInfo(salas);
			}});
		}
		  if ( c==null ){
			salasTemp.add(sala);
		  }else if ( !c.salasAdapter.contains(sala) )
				salasTemp.add(sala);
	}
	
	/**
	 * Flushes the rooms left over after the last full batch. An empty buffer is sent too, so the
	 * activity ends the refresh when no room is new.
	 */
	public void onFinListaSalas(Chat chat){
			Log.d(getClass().getName(),"Fin lista canales "+salasTemp.size());
			final List<Sala> salas = new ArrayList<Sala>(salasTemp);
			salasTemp.clear();
			runOnUI(new Run(){
			public void runUI(){
				c.onSalaInfo(salas);
			}});
	}

	/// Salas
	/** Joining a sala hace que envie el user y nos envie los usuarios **/
	public void joinSala(final Sala s)
	{
		if ( !salasJoined.containsKey(s.getId()) ){
			salasJoined.put(s.getId(),s);
			s.chat.joinChannel(s.getNombre());
			s.chat.getUsers(s.getNombre());
		}else if ( c!=null ){
			c.onUsuariosSala(s);
		}
	}

	public List<Chat> getChats()
	{
		return new ArrayList<Chat>(this.chats.values());
	}


	public List<Privado> getPrivados()
	{
		return new ArrayList<Privado>(privados.values());
	}


	public List<Sala> getSalas()
	{
		return new ArrayList<Sala>(salasJoined.values());
	}


	public Sala getSala(String id)
	{
		return salasJoined.get(id);
	}

	/** Mensaje directo en una sala **/
	public void onMensaje(String sala, com.jalreno.bean.IMensaje m)
	{
		onMensaje(salasJoined.get(sala),m);
	}

	public void onMensaje(final Sala s, final IMensaje m)
	{
		if ( s!= null ){
			if ( m instanceof IMensajeDestino ) //puede ser que desconozcamos el destino si viene del privado
				((IMensajeDestino)m).setDestino(s);
			s.mensajes.addMensaje(m);
			runOnUI(new Run(){
				public void runUI(){
					c.onMensajeSala(s, m);
			}});
			lastSala = s.getId();
		}else{
			Log.e(getClass().getName(),"Atención mensaje de una sala en la q no estás join: "+m.getMensaje());
		}
	}



	/**
	 * Counts unseen messages while the activity is not visible, and resets the count once it is.
	 * lastSala and lastPrivado give the notification its target.
	 */
	private void notificacionesMsg(Privado p)
	{
		boolean n = !(c !=null && c.isVisible() ); //Si la activity no está visible notificamos
		if ( n ){ //¿ Si la activity no está corriendo mostramos la notificación?
			notifCount++;
			if (PrefHelper.isNotificacionPrivado(getApplicationContext())){
				NotificacionHelper.addNotificacionMsg(this, notifCount, lastSala,lastPrivado);
			}
		}else{
			notifCount=0;
			if ( c!=null )
				c.onNotificacion(p);
		}
	}

	/**
	 * The user list can arrive in several replies, so each call appends to the list. The first
	 * call creates it, sized to that batch.
	 */
	public void onListaUsuarios(String sala, User[] users)
	{
		Sala s = salasJoined.get(sala);
		if ( s!=null ){
			if ( s.usuariosList == null )
				s.usuariosList = new ArrayList<Usuario>(users.length);
			for(User u:users)
				s.usuariosList.add(s.chat.getUsuario(u));
			runOnUI(new Run(){
				public void runUI(){
					c.onUsuariosSala(s);
			}});
		}else{
			Log.e(getClass().getName(),"Atención lista de usuarios de una sala en la q no estás join: "+sala);
		}
	}

	public boolean hasPrivados()
	{
		return privados.size() > 0;
	}


	public boolean hasSalasJoined()
	{
		return salasJoined.size() > 0;
	}

	/**
	 * Clears the buffer first so rooms from an earlier listing are not mixed in.
	 */
	public void getListaSalas()
	{
		salasTemp.clear();
		int min = PrefHelper.getMinUsers(getApplicationContext());
		for(Map.Entry<String, Chat> e:chats.entrySet())
		{
			Log.d(getClass().getName(),"Obteniendo lista de salas..."+min);
			// For example, min 5 sends ">5", which asks the server for rooms with more than 5
			// users.
			e.getValue().listChannels(">"+min);
		}
	}

	public void onJoin(String sala, String usuario)
	{
		final Sala s = this.salasJoined.get(sala);
		if ( s!=null ){
			final Usuario user = s.chat.getUsuario(usuario); //lo marcamos como que está realmente en la sala
			if ( s.usuariosList!=null && !usuario.equals(s.chat.getNick()) ) s.usuariosList.add(user); //el nuestro llega con la lista (366)
			runOnUI(new Run(){
			public void runUI(){
				c.onJoin(s, user);
			}});
			if ( PrefHelper.isMsgInfo(getContext()) ){
				MensajeJoin mJoin = new MensajeJoin(usuario,getApplicationContext());
				onMensaje(sala, mJoin);
			}
		}else
			Log.e(getClass().getName(),"Atención lista de usuarios de una sala en la q no estás join: "+sala);
	}


	public void onExit(String sala, String usuario, String razon)
	{
		Sala s = salasJoined.get(sala);
		 // Our own nick leaving means we left the room, so the whole room is torn down instead of
		 // one user being removed.
		 if(usuario.equals(s.chat.getNick())){ //somos nosotros
			 onSalgoSala(s, false);
		}else
			onExit(s, usuario, razon, new MensajeExit(usuario,razon,getApplicationContext()));
	}

	
	/**
	 * Exact, case-sensitive name match. Returns null when absent, or while the room has no list
	 * (its join not answered yet, or refused: invite only, full, with a key).
	 */
	private Usuario getUsuarioFromSala(Sala s, String usuario){
		Usuario user = null;
		if ( s.usuariosList==null ) return null;
		for( int i = 0; i< s.usuariosList.size();i++){
			user = s.usuariosList.get(i);
					if ( user.getNombre().equals(usuario) )
						return user;
		}
		return null;
	}
	public void onExit(Sala s,String usuario, String razon, IMensaje m){
		if ( s!=null ){
			Usuario user = getUsuarioFromSala(s,usuario);
			if ( user !=null ){
				s.usuariosList.remove(user);
				final Usuario u = user;
				final Sala sa = s;
				runOnUI(new Run(){
				public void runUI(){
					c.onExit(sa, u);
				}});
				if ( PrefHelper.isMsgInfo(getContext()) ){					
					onMensaje(s, m);
				}
			}else{
				Log.e(getClass().getName(),"No se ha encontrado el usuario en onExit: "+s.getNombre()+" "+usuario);
			}
		}else
			Log.e(getClass().getName(),"Atención lista de usuarios de una sala en la q no estás join: "+usuario);
	}

	public Chat getChat(String id)
	{
		return chats.get(id);
	}


	/**
	 * Every joined room that contains the user gets an exit message. A private with the user, even
	 * a closed one, is reopened and told.
	 */
	public void onQuit(String usuario, String razon, Chat c)
	{
		//TODO recordemos que el usuario se puede quedar en una sala y obtenemos una desconexion si solo que quiere cerrar aquella sala
		///Avisamos a los q estén en la misma sala
		for( Map.Entry<String,Sala> s: salasJoined.entrySet() ){
			Usuario u = getUsuarioFromSala(s.getValue(),usuario);
			if  ( u!=null ){
				onExit(s.getValue(), usuario, razon, new MensajeDesconectado(usuario,razon,getApplicationContext()));
			}
		}
		//Y al Privado
		Privado p = getPrivado(Privado.getId(c,usuario));
		if ( p!=null ){
			onPrivado(usuario,new MensajeDesconectado(usuario,razon,getApplicationContext()),c);
		}
	}

	public String getS(int id){
		return getApplicationContext().getString(id);	
	}
	public void onKick(String sala, final String quien, final String usuario, final String razon)
	{
		final Sala s = salasJoined.get(sala);
		if ( s!=null ){
			// Our own nick being kicked closes the room first. The activity is told afterwards,
			// with the kicker and the reason.
			if(usuario.equals(s.chat.getNick())){ //te han kickeado
				onSalgoSala(s, false);
				runOnUI(new Run(){
					public void runUI(){
						c.onKick(s, quien, razon);
					}});
			}else
				onExit(s, usuario, razon, new MensajeExpulsado(quien,usuario,razon,getApplicationContext()));
		}else
			Log.e(getClass().getName(),"Atención kick una sala en la q no estás join: "+sala);
	}

	public void onPrivado(final String usuario, IMensaje m, Chat chat)
	{
		// This lookup can reopen a closed private even when new privates are not allowed. The
		// preference only blocks creating a new one.
		Privado privi = getPrivado(Privado.getId(chat,usuario));
		if ( privi==null ){
			if ( !PrefHelper.isPermitirPrivi(getApplicationContext()) ){
				Log.d(getClass().getName(),"Privado bloqueado: "+usuario+"->"+m.getMensaje());
				return;
			}
			privi = new Privado(chat.getUsuario(usuario),chat);
			this.privados.put(privi.getId(),privi);
		}
		privi.mensajes.addMensaje(m);
		final Privado p = privi;
		if ( m instanceof IMensajeDestino ) //puede ser que desconozcamos el destino si viene del privado
			((IMensajeDestino)m).setDestino(p);
		runOnUI(new Run(){
			public void runUI(){
		c.onPrivado(p, m);
		}});
		lastPrivado = privi.getId();
		notificacionesMsg(privi); //la activiti ya lo hace / no problem al quitar una notificación que no hay
	}

	/** Obtiene un privado en concreto
	 * @param p
	 * **/
	public Privado getPrivadoById(String p)
	{
		return getPrivado(p);
	}


	/**
	 * Unlike onPrivado, this always creates the private, whatever the preference says.
	 */
	public Privado getPrivado(String usuario, Chat chat)
	{
		Privado privi = getPrivado(Privado.getId(chat,usuario));
		if ( privi==null ){
			privi = new Privado(chat.getUsuario(usuario),chat);
			this.privados.put(privi.getId(),privi);
		}
		return privi;
	}
	
	/** Salimos de una sala expresamente porque el usuario lo ha creido conveniente */
	public void salirSala(Sala s)
	{
		s.chat.partChannel(s.getNombre());
	}


	/**
	 * The user count is saved before the list is cleared, so the room can still show how many
	 * users it had.
	 */
	public void onSalgoSala(Sala s,boolean forzarDrawer)
	{
		salasJoined.remove(s.getId());	
		s.mensajes.clear();
		if ( s.usuariosList!=null ){
			s.usuarios = s.usuariosList.size();
			s.usuariosList.clear();
		}
		runOnUI(new Run(){
		public void runUI(){
			c.onSalgoSala(s, forzarDrawer);
		}});
	}

	
	/**
	 * With mantener the private moves to privadosCerrados and keeps its messages, so a later
	 * message from that user reopens it. Otherwise its history is cleared.
	 */
	public void cerrarPrivado(final Privado p, final boolean forzarDrawer,final boolean mantener){
		privados.remove(p.getId());
		if ( mantener ) //si mantenemos la conversacion nos permitira poder recibir msgs pero mantener el nick libre si queremos entrar en un privado
			privadosCerrados.put(p.getId(), p); 
		else
			p.mensajes.clear();
		if ( c!=null )
			c.onCerrarPrivado(p, forzarDrawer);
		
	}
	/**
	 * The cleanup runs on the worker thread. Privates are closed inside runOnUI because
	 * cerrarPrivado calls the activity directly. With no activity bound they stay open.
	 */
	public void salirServer(final Server s)
	{ //Al cerra un servidor
		//cerramos privados
		run(new Runnable(){
		public void run(){
		List<Privado> privis = new ArrayList<Privado>();
		for( Map.Entry<String,Privado> p:privados.entrySet() ){
			// Servers are matched by identity, so only privates whose chat holds this very Server
			// object are closed.
			if ( p.getValue().chat.getServidor() == s )
				privis.add(p.getValue());
		}
		runOnUI(new Run(){
			public void runUI(){
				for( Privado p:privis ){
					cerrarPrivado(p, true, false);
				}
			}
		});
		List<Privado> privisCerrados = new ArrayList<Privado>();
		for( Map.Entry<String,Privado> p:privadosCerrados.entrySet() ){
			if ( p.getValue().chat.getServidor() == s )
				privisCerrados.add(p.getValue());
		}
		for( Privado p:privisCerrados ){	
			// Closed privates of this server are dropped even if they were kept, since the server
			// connection is going away.
			privadosCerrados.remove(p.getId()); //eliminamos por completo aunq mantener peticion sea true puesto que ya no existe el server
		}
		//Salas del server
		List<Sala> salas = new ArrayList<Sala>();
		for( Map.Entry<String,Sala> p:salasJoined.entrySet() ){
			if ( p.getValue().chat.getServidor() == s ){
				salas.add(p.getValue());
			}
		}
		for(Sala sala: salas  ){
			onSalgoSala(sala, true);
		}
		//desconectamos del  servidor
		Chat chat = chats.remove(s.getId());
		s.mensajes.clear();
		// A chat that is not connected gets onDesconectar directly, so the activity and the
		// connected count still update.
		if ( chat.isConnected() )
			chat.disconnect("JalreNo IRC Android APP");
		else
			onDesconectar(chat);
		
			Log.d(getClass().getName(),"Saliendo del server "+s.getNombre());
		runOnUI(new Run(){
			public void runUI(){
				c.onSalgoServer(s); //<- para que desconecte si no hay mas conexiones
			}});
		
		}});		
	}


	/// Al cambiar tu el topic o que te lo mandan
	public void onTopic(String sala, final String topic)
	{
		final Sala s = this.salasJoined.get(sala);
		if ( s !=null ){
			s.topic = topic;
			onMensaje(s, new MensajeTopic(topic));
			runOnUI(new Run(){
			public void runUI(){
				c.onTopic(s);
			}});
		}else
			Log.e(getClass().getName(),"OnTopic una sala en la q no estás join: "+sala);
	}

	/**
	 * Usando un privado o sala donde estenos ya... el usuario sale del server
	 * @param usuario
	 * @param c
	 */
	public void onUsuarioExit(final String usuario, Chat c)
	{
		onPrivado(usuario, new MensajeSalido(usuario,getApplicationContext()),c);
	}



	/**
	 * Baneado del canal
	 **/
	public void onEstasBaneado(final String sala)
	{
		final Sala s = salasJoined.get(sala);
		onSalgoSala(s, false);
		runOnUI(new Run(){
		public void runUI(){
			c.estasBaneado(s);
		}});
	}



	public void onNotice(final Chat chat,String nick, String notice)
	{
		IMensaje m = new Mensaje(this,chat.getUsuario(nick),notice,true);
		chat.getServidor().mensajes.addMensaje(m);
		final IMensaje msg = m;
		runOnUI(new Run(){
		public void runUI(){
			c.onConsola(chat.getServidor(), msg);
			}});
	}

	/**
	 * Server output goes to the console. A rate-limit reply is also shown as a toast.
	 */
	public void onStatus(final Chat chat, final String response){
		IMensaje m = new Mensaje(this,new Usuario(chat.getServidor().getNombre()),response,false);
		chat.getServidor().mensajes.addMensaje(m);
		runOnUI(new Run(){
		public void runUI(){
			c.onConsola(chat.getServidor(), m);
			if  ( response.indexOf("too fast. Please wait")>-1 )
				Toast.makeText(c, response, Toast.LENGTH_LONG).show();
			}});
	}

	/***
	 * Un usuario ha cambiado de nick
	 * @param chat El chat que me envia el cambio (el nuestro o de los que estamos en una sala )
	 * @param nickViejo el viejo nick
	 * @param nickNuevo el nuevo
	 */
	public void onCambioNick(Chat chat,final String nickViejo, final String nickNuevo)
	{
			MensajeCambiaNick msg = new MensajeCambiaNick(nickViejo,nickNuevo,getApplicationContext());
			Privado privi = null;
				Iterator<Map.Entry<String, Sala>> iterator = salasJoined.entrySet().iterator();
				while ( iterator.hasNext() )
				{
					Map.Entry<String, Sala> s = iterator.next();
					Usuario u = getUsuarioFromSala(s.getValue(),nickViejo);
					if ( u !=null ){
						u.setNick(nickNuevo);
						s.getValue().mensajes.addMensaje(msg); //mesaje
						final Sala sala = s.getValue();
						 runOnUI(new Run(){
							public void runUI(){
								c.onMensajeSala(sala, msg);
						}});
					}
				}
				// The private's key is built from the nick, so it is removed under the old nick
				// and stored again under the id for the new nick.
				privi = privados.remove(Privado.getId(chat,nickViejo));
				if ( privi !=null ){
					privi.mensajes.addMensaje(msg);
					privi.setNick(nickNuevo);
					privados.put(privi.getId(),privi);
				}
			
			final Privado o = privi;
			final MensajeCambiaNick m = msg;
			runOnUI(new Run(){
			public void runUI(){
				c.onCambioNick(nickViejo,nickNuevo,o,m);
				
			}});
	}
	
	/**
	 * The message goes to every joined room that contains the user, and to the user's private if
	 * there is one, which reopens a closed private.
	 */
	public void onMensajeSalaPrivado( IMensaje msg,Usuario usuario,Chat chat)
	{
		Usuario u = null;
		Iterator<Map.Entry<String, Sala>> iterator = salasJoined.entrySet().iterator();
		while(  iterator.hasNext()  )
		{
			Map.Entry<String, Sala> s = iterator.next();
			u = getUsuarioFromSala(s.getValue(),usuario.getNombre());
			if ( u !=null ){
				s.getValue().mensajes.addMensaje(msg); //mesaje
				final Sala sala = s.getValue();
				runOnUI(new Run(){
					public void runUI(){
						c.onMensajeSala(sala, msg);
				}});
			}
		}
		Privado privi = getPrivado(Privado.getId(chat,usuario.getNombre()));
		if ( privi != null ){
			privi.mensajes.addMensaje(msg);
			final Privado p = privi;
			runOnUI(new Run(){
				public void runUI(){
					c.onPrivado(p, msg);
			}});
		}
	}
	
	
	public void onOP(final Chat chat,final String nick,final String nickOrigen,final String canal, final boolean op){
		final Sala s = salasJoined.get(Sala.getId(chat,canal));
		if ( s!=null ){			
			MensajeOP msg = new MensajeOP(nickOrigen,nick,op,getApplicationContext());
			final Usuario u = getUsuarioFromSala(s,nick);
			s.mensajes.addMensaje(msg); //mesaje
			if ( u!=null ) u.op =op; //not in the list yet: it brings the flag when it arrives
			 runOnUI(new Run(){
				public void runUI(){
					if ( u!=null ) c.onOP(u, s, op);
					// The room message is pushed too so the open window refreshes after the op
					// change.
					c.onMensajeSala(s, msg); //necesario para actualizar la ventana!
			}});
		}else
			Log.e(getClass().getName(),"onOP una sala en la q no estás join: "+canal);
	}
	
	public void setTopic( Sala s, String topic ){
		 s.chat.setTopic(s.getNombre(), topic);
	}
	
	public void expulsar(Sala s,Usuario u,boolean ban,String motivo){
		if ( ban )
			s.chat.ban(s.getNombre(), u.getNombre());
		s.chat.kick(s.getNombre(),u.getNombre(),motivo);
	}
	
	
	public void ignorar(final Usuario u,final Chat chat){
		// The ignore is stored at once. The notice to rooms and the private is posted on the
		// worker thread.
		Ignorar.addIgnore(u);
		run(new Runnable(){
		public void run(){
			onMensajeSalaPrivado(new MensajeIgnore(u.getNombre(),getApplicationContext(),true),u,chat);
	}});
	}
	
	public void desIgnorar(final Usuario u,final Chat chat){
		Ignorar.removeIgnore(u);
		run(new Runnable(){
		public void run(){
			onMensajeSalaPrivado(new MensajeIgnore(u.getNombre(),getApplicationContext(),false),u,chat);
		}});
	}
	
	/** Un usuario tiene privado con nosotros? **/
	public boolean hasPrivado(Usuario u, Chat c)
	{
		// Passes false so that only checking for a private does not reopen a closed one.
		return getPrivado(Privado.getId(c,u.getNombre()),false ) != null;
	}
	
	/** Salas de un chat, o de todos si es null **/
	public List<Sala> getListaSalas(Chat c){
		List<Sala> salas;
		if ( c!=null ){
			salas = new ArrayList<Sala>(c.getSalas().values());
		}else{
			salas = new ArrayList<Sala>();
			for(Map.Entry<String, Chat> e:chats.entrySet()){
				salas.addAll(new ArrayList<Sala>(e.getValue().getSalas().values()));
			}
		}
		return salas;
	}
	
	/* Conexión y desconexion */

	@Override
	public void onDesconectar(final Chat chat)
	{
			//si se ha caido la conexion (el chat sigue en chats) salimos del server como al cerrarlo, para poder volver a sus salas;
			//si no, ya lo quito salirServer y lo que haya en chats es una conexion nueva
			if ( chats.get(chat.getId())==chat ){ salirServer(chat.getServidor()); return; }
			runOnUI(new Run(){
				public void runUI(){
					c.onDesconectado(chat);
				}});
	    actualizarConectadoNo();
	}
	
	/**
	 * Counts over a copy of the values, so a change to the map during the count does not break the
	 * loop.
	 */
	public int conectados(){
		List<Chat> cList = new ArrayList(chats.values());
		int conectados = 0;
		for(Chat chat:cList){
			if ( chat.isConnected() )
				conectados++;
		}
		return conectados;
	}
	
	/**
	 * The ongoing notification shows how many chats are connected and is removed when none are.
	 */
	public void actualizarConectadoNo(){
		int conectados = conectados();
		if ( conectados>0 ){
				NotificacionHelper.addNotificacionRun(this,conectados);				
                runOnUI(new Run(){
					public void runUI(){
						c.actualizarConectadoNo(true);
					}});
		}else{
			NotificacionHelper.eliminarNotificacionRun(this);	
			runOnUI(new Run(){
				public void runUI(){
					c.actualizarConectadoNo(false);
			}});
		}
	}


	@Override
	public Context getContext()
	{ //metodo obligatorio out de la interfaz IChatListener
		return this;
	}
	
	private Privado getPrivado(String id){
		return getPrivado(id,true);
	}
	
	/**
	 * When the flag is true, a closed private found in privadosCerrados is moved back into
	 * privados, so a lookup can reopen a conversation with its kept messages.
	 */
	private Privado getPrivado(String id, boolean reabrir){
		Privado p = privados.get(id);
		if ( p==null && reabrir ){
			p = privadosCerrados.remove(id);
			if ( p!=null )
				privados.put(p.getId(), p);
		}
		return p;
	
	}
	
	
	public void onUserLogin(Chat chat, String nick, final String login){
		final Usuario u = chat.getUsuario(nick);
		if ( u != null ){
			u.setLogin(login);
			runOnUI(new Run(){
				public void runUI(){
					u.loadPerfil(c);
				}});
		}
	}
	
		/**
	 * Obtiene el chat a traves de un usuario
	 */
	public Chat getChatByUser(Usuario usuario)
	{
		for(Map.Entry<String,Chat> e:this.chats.entrySet())
		{
			if ( e.getValue().hasUsuario(usuario) )
			{
				return e.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Chats are found by server name. An unknown server sends nothing.
	 */
	public void enviarComando(Server s, String comando){
		Chat c = chats.get(s.getNombre());
		if ( c !=null )
			c.sendRawLineViaQueue(comando);
	}

	
	/**
	 * Wraps runUI in a catch so an exception in an activity callback is logged instead of reaching
	 * the UI thread's looper.
	 */
	abstract static class Run implements Runnable{
		public void run(){
			try{
			runUI();}
			catch(Exception e){e.printStackTrace();}
		}
		public abstract void runUI();
	}
	
}
