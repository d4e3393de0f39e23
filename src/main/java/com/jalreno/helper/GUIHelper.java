/*
 * Static UI helpers for MainActivity: wiring its drawers and ActionBar toggle into the activity's
 * fields, formatting the distance between two coordinates, and configuring a rating prompt.
 */
package com.jalreno.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.tjeannin.apprate.AppRate;
import com.util.gui.drawer.ExpandableDrawer;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.drawers.DrawerDerecha;
import com.jalreno.drawers.DrawerIzquierda;

import java.text.DecimalFormat;

public class GUIHelper {

	/**
	 * One decimal at most and no trailing zero, so 111.19 prints as "111.2" and 59.998 as "60".
	 */
	private static DecimalFormat formateador = new DecimalFormat("0.#");

	/**
	 * Stores the layout, both drawer wrappers and the toggle in the activity's fields. It must
	 * therefore run once the activity's view contains these ids. The open and close callbacks
	 * invalidate the options menu so it is rebuilt.
	 */
	public static void setupDrawers(final MainActivity c) {
		c.mDrawerLayout = (DrawerLayout) c.findViewById(R.id.drawer_layout);
		c.drawerLeft = new DrawerIzquierda((ExpandableDrawer) c.findViewById(R.id.left_drawer), c);
		c.drawerRight = new DrawerDerecha(c.findViewById(R.id.right_drawer),
				(ExpandableDrawer) c.findViewById(R.id.right_drawer_lst), c);

		c.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		c.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, GravityCompat.END);

		// Enable ActionBar app icon to behave as action to toggle nav drawer
		c.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		c.getSupportActionBar().setHomeButtonEnabled(true);
		c.mDrawerToggle = new ActionBarDrawerToggle(c, c.mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				c.supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				c.supportInvalidateOptionsMenu();
			}
		};
		// Set the drawer toggle as the DrawerListener
		c.mDrawerLayout.setDrawerListener(c.mDrawerToggle);
	}

	/**
	 * Uses the spherical law of cosines; degrees of arc times 60 times 1.1515 give statute miles,
	 * and then K or N rescales the value, while any other unit stays in miles. Any coordinate
	 * exactly 0 yields "". Example: (10,20) to (11,20) gives 1 degree, 69.09 mi, so K returns
	 * "111.2km" and N returns "60nmi".
	 */
	public static String distance(double lat1, double lon1, double lat2,
			double lon2, char unit) {
		String distancia="";
		if (lat1!=0 && lon1!=0 && lat2!=0 && lon2!=0){
			double theta = lon1 - lon2;
			double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
					+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
					* Math.cos(deg2rad(theta));
			dist = Math.acos(Math.min(dist, 1)); // rounding can take equal points just above 1
			dist = rad2deg(dist);
			dist = dist * 60 * 1.1515;
			if (unit == 'K') {
				dist = dist * 1.609344;
			} else if (unit == 'N') {
				dist = dist * 0.8684;
			}
			return formateador.format(dist) + (unit == 'K' ? "km" : unit == 'N' ? "nmi" : "mi");
		}
		return distancia;
		
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
	/**
	 * The dialog buttons get no listeners here; AppRate receives the dialog along with minimums of
	 * one day and three launches, and init() starts it.
	 */
	public static void rate(Activity c){
		AlertDialog.Builder builder = new AlertDialog.Builder(c)
        .setTitle(R.string.rateTitulo)  
        .setMessage(R.string.rateTxt)  
        .setPositiveButton(R.string.rateSi, null)  
        .setNegativeButton(R.string.rateNo, null)  
        .setNeutralButton(R.string.rateLuego, null); 

		AppRate rate = new AppRate(c)
			.setMinDaysUntilPrompt(1)
			.setMinLaunchesUntilPrompt(3)
			.setCustomDialog(builder);

		rate.init();
	}
}
