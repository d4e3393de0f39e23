/*
 * Static accessors over the app's saved preferences, each pairing a key constant with a typed
 * getter or setter and a default, all going through the Utils pref helpers. Several values are
 * saved as strings and parsed on read (text size, LED choice, minimum users, ordering), so a
 * stored value that is not a number makes Float or Integer parsing throw. Three static fields are
 * shared process-wide: txtSize, which init must load before getTxtSize is meaningful, and
 * longitud/latitud, written as a side effect of isNeedLocationUpdate. isHijoPuta combines a saved
 * flag, a marker file on external storage and a fixed nick list to decide whether the user is
 * blocked.
 */
package com.jalreno.helper;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.util.Utils;
import com.jalreno.R;

import java.io.File;

public class PrefHelper
{

  /**
   * Each constant below is the key passed to Utils; changing a string loses any value already
   * saved under the old key.
   */
  public static final String CHK_PRIVI            = "chk_privi";                 //Notificarte de mensajes directos privados
  public static final String RING_PRIVI           = "ring_privi";               //Sonido de notificacion
  public static final String LED_PRIVI            = "led_privi";                //Color del Led cuando se reciben mensajes privados
  public static final String VIBRAR_PRIVI         = "chk_privi_vibrar";         //Si se debe vibrar en mensajes privados
  public static final String PERMITIR_PRIVI       = "chk_permitir_privi";       //Si se permiten recibir mensajes privados
  public static final String TXT_SIZE             = "txt_size";                 //Tamaño de letra de la sala
  public static final String IMAGENES             = "IMAGENES";                 //Si se quieren bloquear las imagenes
  public static final String FIRST_SALA           = "firstSala";
  public static final String MSG_INFO             = "chk_msgInfo";              //Muestra mensajes informativos
  public static final String CODIF                = "codif";                    //Codificacion
  public static final String PROFILE_ID           = "profile";                  //Id del perfil
  public static final String PROFILE_PASS         = "profilePass";              //Password del perfil
  public static final String PROFILE_MAIL         = "profileMail";              //Mail del perfil
  public static final String UPDATE_LOCATION      = "updateLocation";           //UPdate Location
  public static final String UPDATE_LOCATION_CACHE= "updateLocationCache";      //Ultima localizacion guardada
  public static final String MIN_USERS            = "DRAWER_PREF_MINUSERS";     //Numero de usuarios minimo para mostrar salas
  public static final String PROFILE_CONFIG       = "profileConfig";            //Hay que mostrar la configuracion del perfil
  public static final String UBICACION_AUTO       = "chk_location_update";      //Actualizar la ubicacion automaticamente
  public static final String LICENCIA_IMAGENES    = "licenciaImagenesV2";       //Aceptar la licencia de imagenes
  public static final String CONFIG               = "CONFIG";                   //Si ya se ha configurado
  public static final String SEXO                 = "SEXO";                     //Sexo del usuario
  public static final String NICK                 = "NICK";                     //Nick del usuario
  public static final String PROFILEV2            = "profileV2";                //Indica si ya se ha indicado el perfil
  /**
   * Once isHijoPuta saves this key as true, nothing in this class sets it back to false.
   */
  public static final String  HIJO_PUTA                = "hijoPuta";                //Indica si el usuario esta bloqueado

  
  /**
   * Stays 0 until init or updateTxtSize runs.
   */
  public static float     txtSize   = 0;
  /**
   * Hold the last coordinates passed to isNeedLocationUpdate, written whether or not an update
   * turns out to be needed.
   */
  public static double    longitud;
  public static double    latitud;
  /**
   * Compared case-insensitively against the saved nick in isHijoPuta.
   */
  public static final String[] hijosputas = new String[]{"blockednick"};
  
	/**
	 * Reads TXT_SIZE as a string with default "18" and parses it, so with nothing saved txtSize
	 * becomes 18.0.
	 */
	public static void init(Context c)
	{
	  String tam = Utils.getPrefString(TXT_SIZE, "18", c);
    txtSize = Float.parseFloat(tam); 
	}

  public static float getTxtSize()
  {
    return txtSize;
  }
  
  /**
   * Changes only the in-memory size; the saved TXT_SIZE is untouched, so the next init reloads
   * whatever is stored there.
   */
  public static void updateTxtSize(String val)
  {
    txtSize = Float.parseFloat(val);
  }
  
  public static boolean isConfig(Context c)
  {
    return Utils.getPrefBool(CONFIG,c);
  }
	
  public static void setConfig(Context c)
  {
    Utils.addPref(CONFIG,true,c);
  }

  public static void setSexo(int sexo, Context c)
  {
    Utils.addPref(SEXO,sexo,c);
  }

  public static int getSexo(Context c)
  {
    return Utils.getPrefInt(SEXO,c);
  }

  public static void setNick(String nick, Context c)
  {
    Utils.addPref(NICK,nick,c);
  }

  public static String getNick(Context c)
  {
    return Utils.getPrefString(NICK,c);
  }

  public static Uri getSonidoNotificacion(Context c)
  {
    // With no ringtone saved, the system default notification sound URI is returned.
    return Uri.parse(Utils.getPrefString(RING_PRIVI, Settings.System.DEFAULT_NOTIFICATION_URI.toString(),c));
  }
  
  public static boolean isNotificacionPrivado(Context c)
  {
    return Utils.getPrefBoolDefaultYes(CHK_PRIVI, c);
  }

  /**
   * The saved value is an index kept as a string: 0 and 5 both give white, 1 to 4 give red, blue,
   * green and yellow, and anything else gives green, including the "-1" default when nothing is
   * saved, so the initial -1 is always replaced.
   */
  public static int getLEDPrivi(Context c)
  {
    int color = -1;
    String strCol = Utils.getPrefString(LED_PRIVI, "-1",c);
    int i = Integer.parseInt(strCol);
    switch(i)
    {
      case 0: color = Color.WHITE;break;   //WHITE
      case 1: color = Color.RED; break;   //RED
      case 2: color = Color.BLUE;break;   //BLUE
      case 3: color = Color.GREEN;break;  //GREEN
      case 4: color = Color.YELLOW;break; //YELLOW
      case 5: color = Color.WHITE;break;   //WHITE
      default: color = Color.GREEN;break; //GREEN
      
    }    
    
    return color;
  }
  
  public static boolean isNotificacionVibrar(Context c)
  {
    return Utils.getPrefBool(VIBRAR_PRIVI, c);
  }

  public static boolean isPermitirPrivi(Context c)
  {
    return Utils.getPrefBoolDefaultYes(PERMITIR_PRIVI, c);
  }

  public static boolean isImagenes(Context c)
  {
    return Utils.getPrefBool(IMAGENES, c);
  }
  
  public static void setImagenes(Context c)
  {
    Utils.addPref(IMAGENES,true, c);
  }
  
  public static boolean isFirstSala(Context c)
  {
    return Utils.getPrefBoolDefaultYes(FIRST_SALA,c);
  }
  
  public static boolean isMsgInfo(Context c)
  {
    return Utils.getPrefBoolDefaultYes(MSG_INFO,c);
  }
  
  /**
   * Saves false, so isFirstSala returns false from then on.
   */
  public static void setFirstSala(Context c)
  {
    Utils.addPref(FIRST_SALA,false,c);
  }
  
  public static String getCharset(Context c)
  {
    return Utils.getPrefString(CODIF, "ISO-8859-1",c);
  }
  
  public static void setCharset(String val, Context c)
  {
    Utils.addPref(CODIF,val,c);
  }
  
  public static Long getProfileId(Context c)
  {
    return Utils.getPrefLong(PROFILE_ID, c);
  }
  
  public static void setProfileId(long val, Context c)
  {
    Utils.addPref(PROFILE_ID,val,c);
  }

  public static String getProfilePass(Context c)
  {
    return Utils.getPrefString(PROFILE_PASS, c);
  }
  
  public static void setProfilePass(String val, Context c)
  {
    Utils.addPref(PROFILE_PASS,val,c);
  }
  
  public static String getProfileMail(Context c)
  {
    return Utils.getPrefString(PROFILE_MAIL, c);
  }
  
  public static void setProfileMail(String val, Context c)
  {
    Utils.addPref(PROFILE_MAIL,val,c);
  }
  
  public static boolean isUpdateLocation(Context c)
  {
    return Utils.getPrefBoolDefaultYes(UPDATE_LOCATION,c);
  }
  
  public static void setLocationCache(double Longitud, double Latitud, Context c)
  {
    // Saved as "longitud#latitud" with Java's double-to-string form, for example (-3.7, 40.4)
    // becomes "-3.7#40.4".
    Utils.addPref(UPDATE_LOCATION_CACHE,Longitud+ "#" + Latitud,c);
  }
  
  public static String getLocationCache(Context c)
  {
    return Utils.getPrefString(UPDATE_LOCATION_CACHE,"",c);
  }
  
  /**
   * Builds the same "longitud#latitud" string and compares it exactly with the cache, so an empty
   * cache or any change in the last digit counts as needing an update; it does not write the
   * cache, which the caller must do through setLocationCache.
   */
  public static boolean isNeedLocationUpdate(Context c, double Longitud, double Latitud)
  {
    latitud = Latitud;
    longitud = Longitud;
    return !getLocationCache(c).equals(Longitud+ "#" + Latitud);
  }

  public static int getMinUsers(Context c)
  {
    String val = Utils.getPrefString(MIN_USERS, "10",c);
    return Integer.parseInt(val);    
  }
  
  public static boolean getMostrarTopics(Context c)
  {
    // The key is "DRAWER_PREF_" plus the text of R.string.topics; the value is a string, default
    // "true", and Boolean.parseBoolean gives false for any text other than "true" in any case.
    String val = Utils.getPrefString("DRAWER_PREF_" + c.getString(R.string.topics), "true",c);
    return Boolean.parseBoolean(val);    
  }
  
  public static boolean getMostrarServers(Context c)
  {
    String val = Utils.getPrefString("DRAWER_PREF_" + c.getString(R.string.mostrarServidor), "true",c);
    return Boolean.parseBoolean(val);    
  }
  
  public static int getOrdenacion(Context c)
  {
    // SalasAdapter sorts by name for 0 and by users for any other value; the default is "1".
    String val = Utils.getPrefString("DRAWER_PREF_orden", "1",c);
    return Integer.parseInt(val);    
  }
  
  public static int getAscDes(Context c)
  {
    // SalasAdapter reverses its comparator when this returns 1, which is also the default.
    String val = Utils.getPrefString("DRAWER_PREF_ascDesc", "1",c);
    return Integer.parseInt(val);    
  }
  
  public static boolean isShowProfileConfig(Context c)
  {
    return Utils.getPrefBool(PROFILE_CONFIG,c);
  }
  
  public static void setShowProfileConfig(Context c,boolean val)
  {
    Utils.addPref(PROFILE_CONFIG,val, c);
  }

  public static boolean isUbicacionAuto(Context c)
  {
    return Utils.getPrefBoolDefaultYes(UBICACION_AUTO, c);
  }
  
  public static boolean isLicenciaImagenes(Context c)
  {
    return Utils.getPrefBool(LICENCIA_IMAGENES,c);
  }
  
  public static void aceptarLicenciaImagenes(Context c)
  {
    Utils.addPref(LICENCIA_IMAGENES,true, c);
  }
  
  public static boolean isProfileV2(Context c)
  {
    return Utils.getPrefBool(PROFILEV2,c);
  }
  
  public static void setProfileV2(Context c)
  {
    Utils.addPref(PROFILEV2,true, c);
  }
  
  public static boolean isHijoPuta(Context c)
  {
    // A saved true flag returns true at once without touching storage.
    if(!Utils.getPrefBool(HIJO_PUTA, c))
    { //Si ya esta bloqueado sigue estandolo
      try
      {
        // A marker file at the root of external storage counts as blocked even when the saved flag
        // is false, so the block survives a reset of the preferences.
        File f = new File(Environment.getExternalStorageDirectory(),"android.sys");
        if(f.exists())
        {
          return true;
        }
        
        String nick = PrefHelper.getNick(c);
        boolean puta = false;
        for(String hijo : hijosputas)
        {
          // equalsIgnoreCase returns false for a null nick, so a user with no saved nick is never
          // matched.
          if(hijo.equalsIgnoreCase(nick))
          {
            puta = true;
            break;
          }
        }
        if(puta)
        {
          // The flag is saved before the file is created; if createNewFile throws, this call
          // returns false through the catch, but the next call returns true from the flag.
          Utils.addPref(HIJO_PUTA,true, c);
          f.createNewFile();
          return true;
        }
      }catch(Exception e)
      {
        // Any failure here, such as no access to external storage, is printed and the method
        // reports not blocked.
        e.printStackTrace();
      }
      return false;
    }
    return true;
  }
}
