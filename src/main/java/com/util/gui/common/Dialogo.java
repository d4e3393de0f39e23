/*
 * Wraps an AlertDialog built from an inflated layout and a title. In the constructor, after the
 * dialog is created, fields marked @Holder are bound to views and methods marked @OnClick become
 * view click listeners. Methods marked @DlgPositivo or @DlgNegativo become the dialog's positive
 * and negative buttons, labelled from a string resource, and then onLoad runs. show only displays
 * the dialog already built.
 */
package com.util.gui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.util.gui.annotations.DlgNegativo;
import com.util.gui.annotations.DlgPositivo;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.OnClick;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class Dialogo<A extends Activity>
{	
	protected A c;
	protected View v;
	protected AlertDialog d;

	
	public Dialogo(A activity,int res, String titulo)
	{
		this.c=activity;
		AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(activity);
		this.v=activity.getLayoutInflater().inflate(res, null);
		
		alertDialogBuilder.setView(this.v);
		alertDialogBuilder.setTitle(titulo);
		// The dialog must exist before rellenar runs, because rellenar adds buttons to it.
		d = alertDialogBuilder.create();
		rellenar(this.v);
		// onLoad runs inside this constructor, before any subclass field initializers, so a
		// subclass field given an initial value in its declaration is overwritten after binding
		// and after onLoad.
		onLoad(v);
	}

	
	public void show(){
		d.show();
	}
	
	public abstract void onLoad(View vista);
	
	public A getC()
	{

		return this.c;
	}
	
	
	/**
	 * Scans only members declared on the concrete class; the first exception ends the scan and is
	 * only printed.
	 */
	private void rellenar(View layout){
		try{
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				Holder holder = null;
				Annotation[] annotations = field.getAnnotations();
				for (Annotation annotation : annotations) {
					if (annotation.annotationType().getName()
							.equals(Holder.class.getName())) {
						holder = (Holder) annotation;
						field.setAccessible(true);
						field.set(this, layout.findViewById(holder.id()));
					}

				}
			}

			Method[] methods =  this.getClass().getDeclaredMethods();
			for (final Method method : methods) {
				Annotation[] annotations = method.getAnnotations();
				for (Annotation annotation : annotations) {
					if (annotation.annotationType().getName()
							.equals(OnClick.class.getName())) {

						layout.findViewById(
								((OnClick) annotation).id()).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0)
									{
										try
										{
											method.invoke(Dialogo.this,
													null);
										} catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								});
					}else if(annotation.annotationType().getName()
							.equals(DlgPositivo.class.getName())){
						// Button handlers, like the @OnClick ones, are invoked with no arguments.
						this.d.setButton(
								DialogInterface.BUTTON_POSITIVE,
								this.c.getString(((DlgPositivo)annotation).txt()),
								new DialogInterface.OnClickListener()
								{
									
									@Override
									public void onClick(DialogInterface arg0,
											int arg1)
									{
										try
										{
											method.invoke(Dialogo.this,
													null);
										} catch (Exception e)
										{
											e.printStackTrace();
										}
										
									}
								});
					}else if(annotation.annotationType().getName()
							.equals(DlgNegativo.class.getName())){
						d.setButton(
								DialogInterface.BUTTON_NEGATIVE,
								c.getString(((DlgNegativo)annotation).txt()),
								new DialogInterface.OnClickListener()
								{
									
									@Override
									public void onClick(DialogInterface arg0,
											int arg1)
									{
										try
										{
											method.invoke(Dialogo.this,
													null);
										} catch (Exception e)
										{
											e.printStackTrace();
										}
										
									}
								});
					}

				}
			}
	    }catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
}
