/*
 * Holds the views of one list row. After an adapter sets layout, onCreated binds @Holder fields to
 * views and turns @OnClick methods into no-argument click handlers. It then always calls postLoad,
 * the hook that subclasses override.
 */
package com.util.gui.common;

import android.util.Log;
import android.view.View;

import com.util.gui.annotations.Holder;
import com.util.gui.annotations.OnClick;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class HolderList {
	public View layout;
	
	public View getLayout(){
		return this.layout;
	}
	
	public void postLoad(View vista){};
	
	public void onCreated(View vista){Annotation aDebug=null;
	try{
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field field : fields) {
			Holder holder = null;
			Annotation[] annotations = field.getAnnotations();
			for (Annotation annotation : annotations) {
				aDebug=annotation;
				if (annotation.annotationType().getName()
						.equals(Holder.class.getName())) {
					holder = (Holder) annotation;
					field.setAccessible(true);
					field.set(this, vista.findViewById(holder.id()));
				}

			}
		}
		
		aDebug=null;
		Method[] methods =  this.getClass().getDeclaredMethods();
		for (final Method method : methods) {
			Annotation[] annotations = method.getAnnotations();
			for (Annotation annotation : annotations) {
				if (annotation.annotationType().getName()
						.equals(OnClick.class.getName())) {
					vista.findViewById(
							((OnClick) annotation).id()).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0)
								{
									try
									{
										method.invoke(HolderList.this,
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
    	if(aDebug!=null){
    		if(aDebug.annotationType().getName()
					.equals(Holder.class.getName())){
    			Log.e(getClass().getName(),"**********************************Error anotacion: "+((Holder)aDebug).id());
    		}
    	}
    	
		e.printStackTrace();
	}
	// Runs even when binding failed partway.
	postLoad(vista);}
	
}
