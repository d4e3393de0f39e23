/*
 * Runs the chat screen. Each time it resumes it binds to ChatService. Once bound, it copies the
 * service's rooms, private chats and server consoles into message adapters keyed by id, which the
 * fragments and side drawers show. The service calls back into the activity through the public on*
 * methods to push connection changes, messages, joins and nick changes. User actions such as
 * connecting, leaving, ignoring and sending images or locations go back through getService().
 * Screens are swapped in R.id.content_frame by showFrament and found by class name in the
 * inherited fragments map. Most service calls need binder to be set, so they only work after
 * onServiceConnected.
 */
package com.jalreno;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.util.Utils;
import com.util.gui.common.BaseActivityFragment;
import com.util.gui.common.BaseFragment;
import com.jalreno.bean.IDestino;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.bean.Usuario;
import com.jalreno.bean.mensajes.MensajeCambiaNick;
import com.jalreno.bean.mensajes.MensajeEntrando;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.bean.mensajes.MensajeUbicacion;
import com.jalreno.chat.Chat;
import com.jalreno.chat.ChatService;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.dialogos.IrADlg;
import com.jalreno.dialogos.LicenciaImagenes;
import com.jalreno.drawers.DrawerDerecha;
import com.jalreno.drawers.DrawerIzquierda;
import com.jalreno.fragments.ConsolasFragment;
import com.jalreno.fragments.ListaSalasFragment;
import com.jalreno.fragments.ListaServersFragment;
import com.jalreno.fragments.PrivadosFragment;
import com.jalreno.fragments.SalasFragment;
import com.jalreno.helper.GUIHelper;
import com.jalreno.helper.PrefHelper;
import com.jalreno.helper.PubliHelper;
import com.jalreno.helper.WhatsNewHelper;
import com.jalreno.listas.MensajesAdapter;
import com.jalreno.listas.SalasAdapter;
import com.jalreno.listas.mensajes.MsgConsolaAdapter;
import com.jalreno.listas.mensajes.MsgPrivadoAdapter;
import com.jalreno.listas.mensajes.MsgSalaAdapter;
import com.jalreno.media.GPSActions;
import com.jalreno.media.ImgActions;
import com.jalreno.profile.TareaGetPerfilExt;
import com.jalreno.profile.TareaLocationUpdate;
import com.jalreno.profile.update.TareaUpdatePerfilV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class MainActivity extends BaseActivityFragment implements ServiceConnection
{
	/**
	 * Set in onServiceConnected and null until then; isBinded and getService test it to decide
	 * whether the service can be reached.
	 */
	public ChatService.ChatBinder binder;
	public  DrawerLayout mDrawerLayout;
	public  ActionBarDrawerToggle mDrawerToggle;	
	
    public PullToRefreshAttacher pullRefresh;
    public DrawerIzquierda drawerLeft;
    public DrawerDerecha drawerRight;
    
    public SalasAdapter salasAdapter;
	
    public ActionBar action;
    /**
     * Room message adapters keyed by Sala id, created by onResumir or showSalas and dropped by
     * onSalgoSala; kept across rebinds so a reconnecting service does not rebuild them.
     */
    public HashMap<String,MsgSalaAdapter > msgSalasAdapter=new HashMap<String, MsgSalaAdapter>();
    /**
     * Private-chat adapters keyed by Privado id, the same string Privado.getId(chat, nick) builds,
     * which onCambioNick, ignorar and desIgnorar rely on.
     */
    public HashMap<String,MsgPrivadoAdapter > msgPrivadosAdapter=new HashMap<String, MsgPrivadoAdapter>();
    /**
     * onConsola, showConsolas and onSalgoServer use Server ids as keys here.
     */
    public HashMap<String,MsgConsolaAdapter > msgConsolaAdapter=new HashMap<String, MsgConsolaAdapter>();
    
    /**
     * Built in onCreate from the notification-sound preference and played by onNotificacion.
     */
    public Ringtone notificacion;
    
    /**
     * Assigned in onCreateOptionsMenu; actualizarMenuConectadoNo dereferences both, so it needs
     * the options menu to exist first.
     */
    private MenuItem mnuConectar,mnuDesConectar;

	/**
	 * True between onResumeFragments and onPause; exposed through isVisible.
	 */
	private boolean visible;
	/**
	 * Set by desconectar when no service is bound yet; onServiceConnected clears it and performs
	 * the disconnect after the bind.
	 */
	private boolean desconectar=false;

	public ImgActions imgActions;

	/**
	 * Holds the saved state from onCreate, or the extras of the latest onNewIntent; onConectado
	 * reads lastSala and lastMsg from it to reopen the last conversation.
	 */
	private Bundle instancia;
	
    public ImageManager imageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		instancia=savedInstanceState;
		super.onCreate(savedInstanceState);
		// At this point no service is bound and salasAdapter is still null, so a "desconectar"
		// action only sets the desconectar flag, which onServiceConnected honours later.
		buscarIntent(getIntent());
		PrefHelper.init(this);
		
		// The ringtone is resolved once per activity, so a sound changed in preferences takes
		// effect on the next creation.
		notificacion = RingtoneManager.getRingtone(getApplicationContext(), PrefHelper.getSonidoNotificacion(this));
	    // Without a stored configuration the screen is not built; the user is sent to
	    // ConfigActivity and this activity backs out.
	    if (PrefHelper.isConfig(this))
		{
	    	LoaderSettings settings = new LoaderSettings.SettingsBuilder()
	    	.withDisconnectOnEveryCall(true)
	    	.build(this);
	    	imageManager = new ImageManager(this, settings);
			setContentView(R.layout.main);
	        
	        pullRefresh = PullToRefreshAttacher.get(this);
	        // mDrawerToggle is used without a null check in onPostCreate and
	        // onConfigurationChanged, and nothing in this class assigns it, so the drawer setup
	        // must provide it.
	        GUIHelper.setupDrawers(this);
	        
	        AdView adView=(AdView)findViewById(R.id.ad);
	        adView.loadAd(new AdRequest());
	        
	        // Starts empty; onSalaInfo fills it, onSalgoServer prunes it and setListaSalasTimeout
	        // checks its count.
	        salasAdapter=new SalasAdapter(this,R.layout.lista_salas,new ArrayList<Sala>());
	        // The service is started as well as bound, so it keeps running after the activity
	        // unbinds; onDestroy stops it only when parar() returns true.
	        startService(new Intent(this,ChatService.class));
	        PubliHelper.init(this);
	        new WhatsNewHelper(this).show();
	        
	        // The location update runs only for a stored profile id above zero with both location
	        // preferences enabled.
	        if (PrefHelper.getProfileId(this) > 0)
	        {
	        	if(PrefHelper.isUpdateLocation(this) && PrefHelper.isUbicacionAuto(this))
	        	{
	        		new TareaLocationUpdate(this);
	        	}
	        }
	        GUIHelper.rate(this);
	        if(!PrefHelper.isProfileV2(this))new TareaUpdatePerfilV2(this).execute(PrefHelper.getProfileId(this));
	        
	        // When this preference is set, an alert is shown whose button disconnects and closes
	        // the activity.
	        if (PrefHelper.isHijoPuta(this))
			{
				Utils.mostrarAlertSiOnClick(MainActivity.this, getString(R.string.hijoPuta), false, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						desconectar();
						finish();
					}
				});
				
			}
		}else{
			// Sets the V2 flag, so the TareaUpdatePerfilV2 check in the configured branch does not
			// run on a later start.
			PrefHelper.setProfileV2(this);
			startActivity(new Intent(this, ConfigActivity.class));
			// On this path no layout or drawers exist; onBackPressed copes because
			// isFragmentVisible returns false for absent fragments and mDrawerLayout is
			// null-checked.
			onBackPressed();
		}
	}	
	@Override
	protected void onDestroy()
	{
		// Only a bound activity has anything to release.
		if (binder != null)
		{
			// Asks the service whether it should stop, before unbinding; stopService is called
			// only when it answers true.
			boolean parar=getService().parar();
			getApplicationContext().unbindService(this);
			// Clears the activity reference that onServiceConnected gave the binder.
			binder.setActivity(null);
			if (parar)stopService(new Intent(this,ChatService.class));
			
		}
		super.onDestroy();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	  	 Intent intent=new Intent(this,ChatService.class);  	     
	     // The bind happens on every resume while unbinding happens only in onDestroy, so
	     // onServiceConnected can run several times for one activity. That is why onResumir merges
	     // into existing adapters instead of replacing them.
	     getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		visible=true;
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		visible=false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Image picker and camera results go to ImgActions first; it exists only after
		// enviarImagen or sacarFoto ran.
		if (imgActions!=null)imgActions.onResultado(requestCode, resultCode, data);
		
		
		// OpcionesActivity is also launched with ProfileActivity.INTENT_CODE, so returning from
		// either screen with RESULT_OK or RECONECTAR drops the connection and reconnects.
		if (ProfileActivity.INTENT_CODE ==requestCode)
		{
			if (resultCode==RESULT_OK || resultCode==OpcionesActivity.RECONECTAR)
			{
				desconectar();
				// The reconnect runs 500 ms after the disconnect rather than in the same call.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						conectar();
					}
				}, 500);
				
			}
		}
	}
	public boolean isVisible()
	{
		return visible;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) 
	{
		this.binder=(ChatService.ChatBinder)binder;
		this.binder.setActivity(this);
		Log.e("","BIND----------------->"+this.binder.getService());
		
		
		// Autoconnect servers are read from the stored Servidor table and handed to the service
		// below.
		List<Servidor> servidores=Servidor.getAutoconectar();
	
		// Adapters and drawer entries for conversations the service already holds are rebuilt
		// before new connections start.
		onResumir();
		getService().conectar(servidores);

		// The room list is shown only when it does not exist yet, so a later bind keeps the
		// screen the user was on.
		if (getListaSalasFrag()==null)showFrament(ListaSalasFragment.instantiate(this, ListaSalasFragment.class.getName()),false);
		
		drawerRight.showListaSalas();
		
		// A disconnect requested before the bind runs after conectar, so the user's request still
		// wins.
		if (desconectar)
		{
			desconectar=false;
			desconectar();
		}
		
		// Opens the profile screen once; the preference is cleared first so later binds do not
		// reopen it.
		if (PrefHelper.isShowProfileConfig(this))
		{
			PrefHelper.setShowProfileConfig(this, false);
			Intent i=new Intent(this,ProfileActivity.class);
			i.putExtra("fOpciones", true);
			startActivityForResult(i, ProfileActivity.INTENT_CODE);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves the ids of the open room and private chat. When both exist, onConectado restores
		// the private chat (lastMsg) in preference to the room.
		SalasFragment f=getSalasFrag();
		if (f!=null)
		{
		Sala s=f.getCurrent();
		if (s!=null)outState.putString("lastSala", s.getId());
		}
		PrivadosFragment fp=getPrivadosFrag();
		if (fp!=null)
		{
			Privado p=fp.getCurrent();
			if (p!=null)outState.putString("lastMsg", p.getId());
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Adapters that already exist receive the stored messages they do not hold yet. New adapters
	 * get a copy of the stored list. Consoles are keyed here by the Chat id.
	 */
	public void onResumir()
	{
		// Each room gets an adapter, is refreshed and is added to the left drawer.
		for (Sala s:getService().getSalas())
		{
			MsgSalaAdapter adapter=msgSalasAdapter.get(s.getId()) ;
			if (adapter==null)
			{
				adapter=new MsgSalaAdapter(this, R.layout.mensaje, s,new ArrayList<IMensaje>(s.mensajes.getMensajes())); 
				msgSalasAdapter.put(s.getId(),adapter);
			}else
			{
				for (IMensaje m:s.mensajes.getMensajes())
				{
					// getPosition below zero means the adapter lacks the message. Example: the
					// adapter holds 3 messages and the service list holds those 3 plus 2 newer
					// ones, so only the 2 are appended.
					if (adapter.getPosition(m)<0)adapter.add(m);
				}
			}
			adapter.refrescar();
			drawerLeft.addSala(s);
		}
		
		for (Privado s:getService().getPrivados())
		{
			MsgPrivadoAdapter adapter=msgPrivadosAdapter.get(s.getId()) ;
			if (adapter==null)
			{
				adapter=new MsgPrivadoAdapter(this, R.layout.mensaje, s,new ArrayList<IMensaje>(s.mensajes.getMensajes())); 
				msgPrivadosAdapter.put(s.getId(),adapter);
			}else
			{
				for (IMensaje m:s.mensajes.getMensajes())
				{
					if (adapter.getPosition(m)<0)adapter.add(m);
				}
			}
			adapter.refrescar();
			drawerLeft.addPrivado(s);
		}
		
		// Consoles follow the same merge, using each Chat's server message list.
		for (Chat s:getService().getChats())
		{
			MsgConsolaAdapter adapter=msgConsolaAdapter.get(s.getId()) ;
			if (adapter==null)
			{
				adapter=new MsgConsolaAdapter(this, R.layout.mensaje,s.getServidor(),new ArrayList<IMensaje>(s.getServidor().mensajes.getMensajes())); 
				msgConsolaAdapter.put(s.getId(),adapter);
			}else
			{
				for (IMensaje m:s.getServidor().mensajes.getMensajes())
				{
					if (adapter.getPosition(m)<0)adapter.add(m);
				}
			}
			adapter.refrescar();
			drawerLeft.addServidor(s.getServidor());
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		
	}
	
	public boolean isBinded()
	{
		return binder!=null;
	}
	
	public ChatService getService()
	{
		// Returns null before the bind; conectar, ignorar, salirSala and similar methods call
		// through it without checking.
		return binder!=null?binder.getService():null;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    getMenuInflater().inflate(R.menu.main, menu);
	    // Starts in the disconnected state, with only the connect item showing;
	    // actualizarMenuConectadoNo switches the two items.
	    mnuDesConectar=menu.findItem(R.id.desconectar).setVisible(false);
	    mnuConectar=menu.findItem(R.id.conectar);
	    return true;
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the drawer indicator match whether a drawer was left open.
		mDrawerToggle.syncState();
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
		try
		{
			// A configuration change empties the whole back stack; any exception from the pops is
			// printed and ignored.
			vaciarStack();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		if (item!=null)
		{
			switch (item.getItemId())
			{
			case R.id.irA :irA(); return true;	
			// Uses ProfileActivity.INTENT_CODE so onActivityResult can react to the RECONECTAR
			// result from options.
			case R.id.opciones :startActivityForResult(new Intent(this,OpcionesActivity.class),ProfileActivity.INTENT_CODE);return true;
			case R.id.desconectar:desconectar(); return true;	
			case R.id.conectar:conectar(); return true;
			case android.R.id.home :
				// Home first closes the right drawer if it is open, then lets the toggle handle
				// the left one; if the toggle does not consume the click, the superclass gets it.
				if (drawerRight.isDrawer()&& mDrawerLayout.isDrawerOpen(drawerRight.layout))
				{
					mDrawerLayout.closeDrawer(drawerRight.layout);
				}
				if (mDrawerToggle.onOptionsItemSelected(item))
	            {
	                return true;
	            }
				break;
			}
		
		}
		
		
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// When unbound, the menu is forced to the disconnected state; when bound, the service
		// decides.
		if (isBinded())getService().actualizarConectadoNo();
		else actualizarConectadoNo(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * Replaces the content frame with f. Only stacked screens can be left with the back button;
     * the room list is always shown unstacked as the root.
     */
    private void showFrament(Fragment f,boolean stack)
    {
        
    	FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
     
    	
    	// The tag is the class name, the same key getFragment and isFragmentVisible use for the
    	// fragments map.
    	trans.replace(R.id.content_frame, f,f.getClass().getName());
    	trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    	
		
    	if (stack)
    	{
    		trans.addToBackStack(null);
    	}
    	
    	trans.commit();
    	// Applies the commit before returning, so callers see the new fragment right away rather
    	// than on a later main-loop pass.
    	getSupportFragmentManager().executePendingTransactions();       
       
    }
    private boolean isFragmentVisible(Class<? extends BaseFragment> c)
    {
    	Fragment f=fragments.get(c.getName());    
    	// A missing fragment counts as not visible.
    	return f!=null?f.isVisible():false;
    }
    private Fragment getFragment(Class<? extends BaseFragment> c)
    {
    	return fragments.get(c.getName());
    }
    public void onConectado(Chat c)
    {
		// Saved state takes precedence; intent extras are used only when nothing was saved or
		// passed through onNewIntent.
		Bundle params=instancia;
		
		drawerLeft.adapter.refrescar();
		if (getListaServersFrag()!=null)getListaServersFrag().refrescar();
		if (params==null)params=getIntent().getExtras();
		if (isBinded() && params!=null)
		{
			// The newly connected chat's room list goes through onSalaInfo, which may switch to
			// the room list screen.
			List<Sala> salas=getService().getListaSalas(c);
			onSalaInfo(salas);
			if (params.containsKey("lastMsg"))
			{
				showPrivados(getService().getPrivadoById(params.getString("lastMsg")));
			}else if (params.containsKey("lastSala"))
			{
				showSalas(getService().getSala(params.getString("lastSala")));
			}
		}
    }
    
    public void onDesconectado(Chat c)
    {
    	if (getListaServersFrag()!=null)getListaServersFrag().refrescar();
    	// A disconnected server disappears from the left drawer, while its entry in the server
    	// list fragment is only refreshed.
    	drawerLeft.adapter.remove(c.getServidor());
    	drawerLeft.adapter.refrescar();
    }
    
    public void onConectando(Chat c)
    {
    	// The drawer entry is added when connecting starts, so the server shows before the
    	// connection completes.
    	if (c!=null)drawerLeft.addServidor(c.getServidor());
    	if (getListaServersFrag()!=null)getListaServersFrag().refrescar();

    }
    
    public void onError(Chat c)
    {
    	drawerLeft.adapter.refrescar();
    	if (getListaServersFrag()!=null)getListaServersFrag().refrescar();
    }
    
    /**
     * Pops immediately, one entry at a time, until the back stack is empty; used before showing
     * the unstacked room list.
     */
    public void vaciarStack()
    {
    	while(getSupportFragmentManager().getBackStackEntryCount()>0)getSupportFragmentManager().popBackStackImmediate();
    }
    
    @Override
    public void onBackPressed(){
    


    	super.onBackPressed();
        // After the pop, the right drawer is resynced to the screen now showing: the room list, or
        // the users of the selected room.
        if (isFragmentVisible(ListaSalasFragment.class))
        {
        	drawerRight.showListaSalas();
        }else if (isFragmentVisible(SalasFragment.class))
        {
        	SalasFragment f=(SalasFragment)getFragment(SalasFragment.class);
        	if (f.getCurrent()!=null)drawerRight.showUsuariosSala(f.getCurrent());
		}
        if (mDrawerLayout!=null)mDrawerLayout.closeDrawers();
    }
	
	public void actualizarConectadoNo(boolean v)
	{
		
		if (v){
			
			actualizarMenuConectadoNo(true);
		}else{
			actualizarMenuConectadoNo(false);
		}  		
    }
	
	public void conectar()
	{
		// Needs a bound service; it connects the same autoconnect servers used on bind.
		getService().conectar(Servidor.getAutoconectar());
	}
	public void desconectar()
	{
		// Any active filter on the room list is dropped before disconnecting.
		if (salasAdapter!=null)salasAdapter.cancelarFiltro();
		// Without a service, the request is stored in the desconectar flag instead.
		if (getService()!=null)
			getService().desconectar();
		else
			desconectar=true;
	}
	public void irA()
	{
		new IrADlg(this).show();
	}
	public void actualizarMenuConectadoNo(boolean valor)
    {
    	// true means connected: the disconnect item shows and the room list fragment is told to
    	// show its connected state.
    	if (valor)
    	{
    		mnuDesConectar.setVisible(true);
    		mnuConectar.setVisible(false);
    		refrescarListaSalasMenu(true);
    	}
    	else
    	{

    		mnuConectar.setVisible(true);
    		mnuDesConectar.setVisible(false);
    		refrescarListaSalasMenu(false);
    	}  
    }
 	
	public void refrescarListaSalasMenu(boolean mostrar)
 	{
 		ListaSalasFragment f=getListaSalasFrag();
 		if (f!=null)
 		{
 			f.actualizarConectado(mostrar);
 		}
 	}
    
 	public void mostrarListaSalas()
 	{
 		// If the room list is already visible, only the drawers are closed.
 		if (!isFragmentVisible(ListaSalasFragment.class))
	    {
	  		vaciarStack();
	   		showFrament( ListaSalasFragment.instantiate(this, ListaSalasFragment.class.getName()),false);
	   		drawerRight.showListaSalas();
	    }
	    mDrawerLayout.closeDrawers();
 	}
 	
 	public void onSalaInfo(List<Sala> salas)
    {
    	// Ends a pull-to-refresh that requested this room list.
    	if (pullRefresh.isRefreshing())pullRefresh.setRefreshComplete();
    	// The screen switches only when the list is hidden and still empty. Example: the first
    	// server returns 10 rooms while a chat is open, so the list is shown; rooms from a second
    	// server are then appended without switching.
    	if (!isFragmentVisible(ListaSalasFragment.class) &&salasAdapter.getCount()==0)
	    {
	  		vaciarStack();
	   		showFrament( ListaSalasFragment.instantiate(this, ListaSalasFragment.class.getName()),false);
	   		drawerRight.showListaSalas();
	    }
        
    	for (Sala s:salas)
		{
			salasAdapter.add(s);
		}
    	// Rooms are sorted after each batch, so rooms from several servers end up in one ordered
    	// list.
    	salasAdapter.sort();
    	salasAdapter.refrescar();
    	drawerRight.showListaSalas();
    }
    public SalasFragment showSalas(Sala s)
    {
    	if (s!=null)
    	{
    		
    		
    		// A new room adapter gets a MensajeEntrando placeholder; onUsuariosSala removes it
    		// with clearEntrando once the user list arrives.
    		if (!msgSalasAdapter.containsKey(s.getId()))
    		{
    			MsgSalaAdapter adapter=new MsgSalaAdapter(this,R.layout.mensaje,s,new ArrayList<IMensaje>(s.mensajes.getMensajes()));
        		msgSalasAdapter.put(s.getId(), adapter);
        		adapter.add(new MensajeEntrando(this));
    		}
    		    		
    		drawerLeft.addSala(s);
    		
	        // Opening a room marks its messages read, which clears its badge in the drawers.
	        s.mensajes.marcarLeidos();
	        drawerRight.showUsuariosSala(s);
    	}
    	
	
    	//si no esta en la tab de salas y tengo mas de un fragment apilado, entonces los saco
		if (!isFragmentVisible(SalasFragment.class))
		{
			// Stops with one entry left, or sooner if a pop uncovers SalasFragment. Example: with
			// 3 entries and the fragment buried, two pops leave 1.
			while (getSupportFragmentManager().getBackStackEntryCount()>1 && !isFragmentVisible(SalasFragment.class))
			{
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
    	
    	SalasFragment f=null;
    	// When the tab is hidden, the existing SalasFragment is reused if present and pushed onto
    	// the stack. When it is visible, the room is added to its pager and selected, and views
    	// are notified only if add reported a new entry.
    	if (!isFragmentVisible(SalasFragment.class))
    	{
        	f=getSalasFrag();
        	if (f==null)f=SalasFragment.instanciar(this);
        	
        	if ( s!=null)f.setSelected(s);
        	showFrament(f,true);
    	}else if (s!=null)
    	{
    		f=(SalasFragment)getFragment(SalasFragment.class);
    		if (f.salas.add(s))
			{
				f.salas.notifyDataSetChanged();
				f.indicator.notifyDataSetChanged();
			}
    		f.seleccionar(s);
    	}

    	// Returns null when the tab was already visible and s is null.
    	return f;
    }
    
    public void onShowSala(String sala)
    {
    	  Log.e("","show sala"+sala);
    }
    
    public void onMensajeSala(Sala s,IMensaje m)
    {
    	
    	// Precondition: an adapter for this room already exists, created by showSalas or
    	// onResumir. It may hold the message already when it was made after the message arrived.
    	MensajesAdapter adapter=msgSalasAdapter.get(s.getId());
    	if (adapter.getPosition(m)<0)adapter.add(m);
    	adapter.refrescar();
		    	

        	if (isFragmentVisible(SalasFragment.class))
        	{
        		SalasFragment f=(SalasFragment)getFragment(SalasFragment.class);
        		// Identity comparison: only the room open on screen is marked read.
        		if (f.getCurrent()==s)
        		{
        			s.mensajes.marcarLeidos();
        		}
        		f.indicator.refreshBadgers();
        	}

        drawerLeft.adapter.refrescar();       
    }
    
    public void onUsuariosSala(Sala s)
    {
    	drawerRight.showUsuariosSala(s);
    	SalasFragment f=getSalasFrag();
    	if (f!=null && f.getCurrent()==s)f.updateSetTopic(s.soyOp());
    	
    	MensajesAdapter adapter=msgSalasAdapter.get(s.getId());
    	// The "entering" placeholder is removed once this room's users are known.
    	adapter.clearEntrando();
    }
    
    public void onJoin(Sala s,Usuario u)
    {
    	drawerRight.onJoin(s, u);
    }
    
    public void onExit(Sala s,Usuario u)
    {
    	drawerRight.onExit(s, u);
    }
    
    public void mostrarTodasSalas()
    {
    	// With no room adapters there is nothing to show, so only a toast appears.
    	if (msgSalasAdapter.size()>0)
    	{
    		// showSalas(null) brings up the rooms tab without changing the selection.
    		SalasFragment f=showSalas(null);
    		if (f!=null)
    		{
    			if (f.getCurrent()!=null)drawerRight.showUsuariosSala(f.getCurrent());
    			else
    			{
    				List<Sala> salas = getService().getSalas();
    				// Without a selected room, the right drawer shows the users of the service's
    				// first room.
    				if (salas.size()>0)drawerRight.showUsuariosSala(salas.get(0));
    			}
    			
    		}
    		mDrawerLayout.closeDrawers();
    	}else
    	{
    		Toast.makeText(this, getString(R.string.noSalas), Toast.LENGTH_SHORT).show();
    	}
    }
    
    public void onSalgoSala(Sala s,boolean interno)
    {
    	// The room's adapter is discarded, so rejoining builds a fresh one with a new placeholder.
    	msgSalasAdapter.remove(s.getId());
    	SalasFragment f=(SalasFragment)getFragment(SalasFragment.class);
    	if (f!=null)
    	{
    		// When the fragment's remove returns true, the activity steps back one screen.
    		if(f.remove(s))
    		{
    			onBackPressed();
    		}
    	}
    	// Only when interno is true is the room also taken out of the left drawer.
    	if (interno)
    	{
    		drawerLeft.adapter.remove(s);
    	        drawerLeft.adapter.refrescar();
    	}    	
    }
    public void onKick(Sala s,String quien,String motivo)
    {
    	// The alert text is the kicker's name, a fixed phrase and the reason, joined by single
    	// spaces.
    	Utils.mostrarAlert(this, getString(R.string.hasSidoExpulsado), quien+" "+getString(R.string.teHaExpulsado)+" "+motivo);
    	drawerLeft.adapter.remove(s);
        drawerLeft.adapter.refrescar();
    }
    public void estasBaneado(Sala s)
    {
    	Toast.makeText(this, getString(R.string.baneado)+" "+s.getNombre(),Toast.LENGTH_SHORT).show();    	
    	drawerLeft.adapter.remove(s);
    	drawerLeft.adapter.refrescar();
    }
    public SalasFragment getSalasFrag()
    {
    	return (SalasFragment)getFragment(SalasFragment.class);
    }
    
    public ListaSalasFragment getListaSalasFrag()
    {
    	return (ListaSalasFragment)getFragment(ListaSalasFragment.class);
    }
    
    public void setListaSalasTimeout()
    {
    	// If no rooms have arrived 5000 ms after the call, the room list fragment is told to show
    	// its error.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				if (salasAdapter.getCount()==0)
				{
					ListaSalasFragment f=getListaSalasFrag();
					if (f!=null)f.onError();
				}
			}
		}, 5000);
    }
    public void onPrivado(Privado p,IMensaje m)
    {
    	// A first message creates the adapter from p's stored list without adding m separately. An
    	// existing adapter gets m appended, with no duplicate check.
    	if (!msgPrivadosAdapter.containsKey(p.getId()))
		{
    		MsgPrivadoAdapter adapter=new MsgPrivadoAdapter(this,R.layout.mensaje,p,new ArrayList<IMensaje>(p.mensajes.getMensajes()));
    		msgPrivadosAdapter.put(p.getId(), adapter);
    		
		}else
		{
			MsgPrivadoAdapter adapter=msgPrivadosAdapter.get(p.getId());
			adapter.add(m);
			adapter.refrescar();
		}
	
    	drawerLeft.addPrivado(p);
        drawerLeft.adapter.refrescar();
        if (isFragmentVisible(PrivadosFragment.class))
	    {
	    	PrivadosFragment f=(PrivadosFragment)getFragment(PrivadosFragment.class);
	        if (f.getCurrent()==p)
	        {
	        	 p.mensajes.marcarLeidos();
	        }
	        f.indicator.refreshBadgers();
	        
	        // The pager and indicator are notified only when p was not already in the fragment's
	        // list.
	        if(f.privados.add(p))
			{
				f.privados.notifyDataSetChanged();
				f.indicator.notifyDataSetChanged();
			}
	    }
        
    }
    
    
    public void showPrivados(Privado p)
    {
    	if (p!=null)
    	{
    		// Unlike rooms, a new private adapter gets no placeholder message.
    		if(!msgPrivadosAdapter.containsKey(p.getId()))
        	{
        		msgPrivadosAdapter.put(p.getId(),new MsgPrivadoAdapter(this, R.layout.mensaje, p,new ArrayList<IMensaje>(p.mensajes.getMensajes())));
        		
        	}
			drawerLeft.addPrivado(p);
			p.mensajes.marcarLeidos();
    	}
    	
    	
    	if (!isFragmentVisible(PrivadosFragment.class))
		{
			while (getSupportFragmentManager().getBackStackEntryCount()>1 && !isFragmentVisible(PrivadosFragment.class))
			{
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
    	
    	// A hidden private tab is always built as a new PrivadosFragment, while showSalas reuses
    	// an existing SalasFragment.
    	if (!isFragmentVisible(PrivadosFragment.class))
    	{
    		
    		PrivadosFragment f=PrivadosFragment.instanciar(this);
    		
    		if (p!=null)f.setSelected(p);
    		showFrament(f,true);
    	}
    	else if (p!=null)
    	{
    		PrivadosFragment f=(PrivadosFragment)getFragment(PrivadosFragment.class);
    		
    		if(f.privados.add(p))
    		{
    			f.privados.notifyDataSetChanged();
    			f.indicator.notifyDataSetChanged();
    				
    		}
    		f.seleccionar(p);
    	}	
    	
    }
    
    public void mostrarTodosPrivados()
    {
    	if (msgPrivadosAdapter.size()>0)
    	{
    		showPrivados(null);
    		mDrawerLayout.closeDrawers();
    	}else
    	{
    		Toast.makeText(this, getString(R.string.noPrivados), Toast.LENGTH_SHORT).show();
    	}
    }
    public boolean showPrivado(String usuario,Chat chat)
    {
    	// Opens the conversation for usuario on chat; the method returns false whatever happens.
    	Privado p=getService().getPrivado(usuario,chat);
    	showPrivados(p);
    	return false;
    }
    
    public void onCerrarPrivado(Privado p,boolean drawer)
    {
    	// Mirrors onSalgoSala: the adapter is dropped, a true result from remove steps back, and
    	// drawer controls the left drawer update.
    	msgPrivadosAdapter.remove(p.getId());	
    	PrivadosFragment f=(PrivadosFragment)getFragment(PrivadosFragment.class);
    	if (f!=null)
    	{
    		 if (f.remove(p))
    		 {
    			 onBackPressed();
    		 }
    	}
    	if (drawer)
    	{
    		drawerLeft.adapter.remove(p);
            drawerLeft.adapter.refrescar();
    	}
    }
    
    public PrivadosFragment getPrivadosFrag()
    {
    	return (PrivadosFragment)getFragment(PrivadosFragment.class);
    }
    
    public boolean isPrivadosVisible()
    {
    	return isFragmentVisible(PrivadosFragment.class);
    }
    
    public void onTopic(Sala s)
    {
    	salasAdapter.refrescar();
    	
    }
    public void onConsola(Server s,IMensaje m)
    {
    	// The first console message builds the adapter from the server's stored messages; later
    	// ones are appended.
    	if (!msgConsolaAdapter.containsKey(s.getId()))
		{
    		MsgConsolaAdapter adapter=new MsgConsolaAdapter(this,R.layout.mensaje,s,new ArrayList<IMensaje>(s.mensajes.getMensajes()));
    		msgConsolaAdapter.put(s.getId(), adapter);
		}else
		{
			MsgConsolaAdapter adapter=msgConsolaAdapter.get(s.getId());
			adapter.add(m);
			adapter.refrescar();
		}
    }
    
    public void showConsolas(Server s)
    {
    	if (s!=null)
    	{
    		if(!msgConsolaAdapter.containsKey(s.getId()))
        	{
        		msgConsolaAdapter.put(s.getId(),new MsgConsolaAdapter(this, R.layout.mensaje, s,new ArrayList<IMensaje>(s.mensajes.getMensajes())));
        		
        	}
    	}
    		  	  	
    	// s may be null here and is passed to setSelected as is.
    	if (!isFragmentVisible(ConsolasFragment.class))
    	{
    		
    		ConsolasFragment f=new ConsolasFragment();
    		f.setSelected(s);
    		showFrament(f,true);
    	}
    	else 
    	{
    		ConsolasFragment f=(ConsolasFragment)getFragment(ConsolasFragment.class);
    		
    		if(f.consolas.add(s))
    		{
    			f.consolas.notifyDataSetChanged();
    			f.indicator.notifyDataSetChanged();
    				
    		}
    		f.seleccionar(s);
    	}	
    	
    }

    public void onSalgoServer(Server s)
    {
    	msgConsolaAdapter.remove(s.getId());
    	
    	ConsolasFragment f=(ConsolasFragment)getFragment(ConsolasFragment.class);
    	if (f!=null)
    	{
    		 if (f.remove(s))
    		 {
    			 onBackPressed();
    		 }
    	}
    	
    	// The counter steps back after each removal so the item shifted into slot i is checked.
    	// Example: rooms A and B of server s at 0 and 1; A is removed at i=0, i returns to 0, and
    	// B, now at 0, is checked next.
    	for (int i=0;i<salasAdapter.getCount();i++)
		{    		
    		Sala sala =salasAdapter.getItem(i);
    		// Rooms are matched by identity of the server object, not by id.
    		if (sala.chat.getServidor()==s)
    		{
    			salasAdapter.remove(sala);
    			i--;
    		}
		}
    	salasAdapter.notifyDataSetChanged();    	
    	
    }
    public void mostrarListaServers()
    {
    	if (!isFragmentVisible(ListaServersFragment.class))
	    {
	   		// The server list is stacked, so back returns to the previous screen.
	   		showFrament( ListaServersFragment.instantiate(this, ListaServersFragment.class.getName()),true);
	    }
	    mDrawerLayout.closeDrawers();
    }
    public ListaServersFragment getListaServersFrag()
    {
    	return (ListaServersFragment)getFragment(ListaServersFragment.class);
    }
    public void onCambioNick(String nickViejo,String nickNuevo,Privado privi, MensajeCambiaNick msg)
    {
    	if (privi!=null)
    	{	
    		// Moves the adapter from the old-nick key to privi's current id, so onPrivado finds it
    		// and appends the nick-change message to the same history.
    		MsgPrivadoAdapter adapter=msgPrivadosAdapter.remove(Privado.getId(privi.chat,nickViejo));
    		msgPrivadosAdapter.put(privi.getId(),adapter);
    		onPrivado(privi, msg);
    		PrivadosFragment f=getPrivadosFrag();
    		if (f!=null)
    		{
    			f.privados.notifyDataSetChanged();
    			f.indicator.notifyDataSetChanged();
    		}
    	}
    	// The right drawer user list is renamed whether or not a private chat existed.
    	drawerRight.adapterUsuarios.onCambioNick(nickViejo, nickNuevo);
    	drawerRight.adapterUsuarios.refrescar();
    }
    
    
    public void onOP(Usuario u,Sala s,boolean op)
    {		
		// This only applies when the right drawer shows room s; the user is removed and added
		// again so the list reflects the new operator status.
		if (drawerRight.adapterUsuarios.sala==s)
		{
			drawerRight.adapterUsuarios.removeUsuario(u,!op);
			drawerRight.adapterUsuarios.addUsuario(u);
			drawerRight.adapterUsuarios.refrescar();
		}
		SalasFragment f=getSalasFrag();
		// The topic control of the open room follows the user's new op state.
		if (f!=null && f.getCurrent()==s)f.updateSetTopic(op);
	
    }
    
    public void ignorar(Usuario u,Chat chat)
    {
    	getService().ignorar(u,chat);
    	// Only the private tab matching Privado.getId(chat, nick) is refreshed to reflect the
    	// ignore state.
    	if (getPrivadosFrag()!=null) getPrivadosFrag().refrescarIgnorar(Privado.getId(chat,u.getNombre()));
   
    }
    public void desIgnorar(Usuario u,Chat chat)
    {
    	getService().desIgnorar(u,chat);
    	if (getPrivadosFrag()!=null)getPrivadosFrag().refrescarIgnorar(Privado.getId(chat,u.getNombre()));
    }
    
    public void cerrarPrivado(Usuario u,Chat chat)
    {
    	// Nothing happens when no private chat exists for that nick on chat.
    	Privado p=getService().getPrivado(u.getNombre(), chat);
    	if (p!=null)cerrarPrivado(p);
    }
    public void cerrarPrivado(Privado p)
    {
    	getService().cerrarPrivado(p, true, true);
    }
    public void salirSala(Sala s)
    {
    	getService().salirSala(s);
    	drawerLeft.adapter.remove(s);
    	drawerLeft.adapter.refrescar();
    }
    public void salirServer(Server s)
    {
    	getService().salirServer(s);
    	drawerLeft.adapter.remove(s);
    	drawerLeft.adapter.refrescar();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	// The new extras replace the saved state, so the next onConectado restores the
    	// conversation this intent names.
    	instancia=intent.getExtras();
    	super.onNewIntent(intent);
    	buscarIntent(intent);
    }
    public void enviarUbicacion(final IDestino s)
    {
    	GPSActions actions=new GPSActions();
    	// getGPS may return null, and then nothing is sent.
    	final MensajeUbicacion msg=actions.getGPS(this, s);
    	
    	// Delivery runs through the service's run; a Sala destination goes to onMensaje, and any
    	// other destination is treated as a Privado.
    	if (msg!=null)
    	getService().run(new Runnable() {
			@Override
			public void run() 
			{
				if (s instanceof Sala)
				{
					getService().onMensaje((Sala)s, msg);
				}else
				{
					Privado p=(Privado)s;
					getService().onPrivado(p.getNombre(), msg, p.chat);
					
				}
				
			}
		});
    }
    
    public void enviarImagen(IDestino d)
    {
    	// Until the image licence is accepted, a dialog is shown whose callback calls enviarImagen
    	// again, and the gallery opens once the check passes.
    	if(PrefHelper.isLicenciaImagenes(this))
    	{
			if (imgActions==null)imgActions=new ImgActions(this);
	    	imgActions.abrirGaleria(d);
    	}
    	else
    	{
    		new LicenciaImagenes(this, new LicenciaImagenes.RunPostLicencia() {
				
				@Override
				public void onRun(IDestino destino) {
					enviarImagen(destino);
					
				}
			}, d).show();
    	}
    	
    
    }
    public void sacarFoto(IDestino d)
    {
    	// Same licence gate as enviarImagen, with the camera instead of the gallery.
    	if(PrefHelper.isLicenciaImagenes(this))
    	{
			if (imgActions==null)imgActions=new ImgActions(this);
			imgActions.sacarFoto(d);
    	}
    	else
    	{
    		new LicenciaImagenes(this, new LicenciaImagenes.RunPostLicencia() {
				
				@Override
				public void onRun(IDestino destino) {
					sacarFoto(destino);
					
				}
			}, d).show();
    	}
    }
    public void onImagen(final MensajeImagen msg)
	{
    	// A picked or taken image is delivered like a location: rooms through onMensaje, anything
    	// else as a Privado.
    	if (msg!=null)
    	getService().run(new Runnable() {
			@Override
			public void run() 
			{
				if (msg.destino instanceof Sala)
				{
					getService().onMensaje((Sala)msg.destino, msg);
				}else
				{
					Privado p=(Privado)msg.destino;
					getService().onPrivado(p.getNombre(), msg, p.chat);
					
				}
				
			}
		});
		
	}
	
	public MensajesAdapter getAdapterDestino(IDestino destino)
	{
		MensajesAdapter adapter=null;
    	// Any destination that is not a Sala is looked up among private adapters; the result is
    	// null when none exists.
    	if (destino instanceof Sala)
    	{
    		adapter=msgSalasAdapter.get(destino.getId());
    	}else
    	{
    		adapter=msgPrivadosAdapter.get(destino.getId());
    	}
    	return adapter;
	}
	
	
	public void refrescarAdapterDestino(IDestino destino)
	{
		if (destino instanceof Sala)
    	{
    		
    		MensajesAdapter adapter=msgSalasAdapter.get(destino.getId());
    		if (adapter!=null)adapter.refrescar();
    	}else{
    		MensajesAdapter adapter=msgPrivadosAdapter.get(destino.getId());
    		if (adapter!=null)adapter.refrescar();
    	}
	}
	public void onNotificacion(Privado p)
	{
		PrivadosFragment f=getPrivadosFrag();
		if (f!=null)
		{
			// The sound plays when no private fragment exists, or when it shows a different chat.
			// It stays silent when the open chat is p or none is selected.
			if (f.getCurrent()!=null && f.getCurrent()!=p)
			{
				 notificacion.play();
			}
		}else
		{
			 notificacion.play();
		}
	}
	
	public void buscarIntent(Intent intent)
	{
		 // A search query is only logged; a "desconectar" action disconnects, or defers the
		 // disconnect if unbound.
		 if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		 {
		      String query = intent.getStringExtra(SearchManager.QUERY);
		      Log.e("",query);
		    
		 }else if ("desconectar".equals(intent.getAction()))
		 {
			 desconectar();
		 }
	}

	public void onPostGetPerfil(Usuario usuario)
	{
		drawerRight.adapterUsuarios.notifyDataSetChanged();
		if (isPrivadosVisible())
		{
			Chat c=getService().getChatByUser(usuario);
			if (c!=null)
			{
				// The key is built by hand as the server, "#" and the nick; only an existing
				// adapter is refreshed.
				MensajesAdapter adapter=msgPrivadosAdapter.get(c.getServer()+"#"+usuario.getNombre());
				if (adapter!=null)adapter.refrescar();
			}
		}
	}
	
	public void verPerfil(Usuario usuario)
	{
		
			// The extended profile is fetched by TareaGetPerfilExt when missing; otherwise the
			// profile is shown at once.
			if (usuario.perfilExt==null)
			{
				 new TareaGetPerfilExt(this).execute(usuario);
			}else
			{
				showPerfil(usuario);
			}
	}
	
	public void showPerfil(Usuario usuario)
	{
		Intent i = new Intent(this,ViewProfileActivity.class);
		// The basic profile, the extended profile and the nick go to ViewProfileActivity as
		// extras.
		i.putExtra("profile", usuario.perfil);
		i.putExtra("profileExt", usuario.perfilExt);
		i.putExtra("nick",usuario.getNick());
		startActivity(i);
	}
}
