/*
 * Defines the app's SQLite database: the file name and version passed to BD, and the Servidor and
 * Ignorar table classes it handles. The creation and upgrade hooks are empty, so nothing beyond
 * the tables listed in getTablas is set up here.
 */
package com.jalreno.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.util.bd.BD;
import com.jalreno.dao.tablas.Ignorar;
import com.jalreno.dao.tablas.Servidor;

import java.util.List;

/**
 * The app's database: the saved servers and the ignored nicks. It starts with no servers: the user
 * adds them.
 */
public class JalreNoBD extends BD {

	public JalreNoBD(Context context) {
		super(context, "jalreno.db", 1);
	}

	@Override
	public void getTablas(List<Class> tablas) {
		tablas.add(Servidor.class);
		tablas.add(Ignorar.class);
	}

	@Override
	public void onCrearBD(SQLiteDatabase db) {
	}

	@Override
	public void onUpdateBD(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
