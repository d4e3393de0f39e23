/*
 * Base for support fragments whose view comes from the @Fragments annotation, either a fixed
 * layout or one picked at runtime by a chooser class. After inflation, fields marked @Holder are
 * bound to their views and methods marked @OnClick become click listeners. The subclass's onLoad
 * then runs with the view and the saved state. Attaching and detaching register the fragment with
 * its activity, which must be a BaseActivityFragment.
 */
package com.util.gui.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.OnClick;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseFragment<T extends Activity> extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
			
		Fragments an=this.getClass().getAnnotation(Fragments.class);
		View v=null;
		// A chooser class with no superclass, such as an interface type, means the fixed layout is
		// used; any other class is instantiated and given the saved state to pick a layout.
		if(an.chooser().getSuperclass()==null){
			v=inflater.inflate(an.layout(), container,false);
		}else{
			try {
				v=inflater.inflate(an.chooser().newInstance().getLayout(savedInstanceState), container,false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			} 
			
		}
		
		rellenar(v);
		onLoad(v, savedInstanceState);
		return v;
	}

	

	
	@SuppressWarnings("unchecked")
	public T getC(){
		return (T) this.getActivity();
	}
	
	public abstract void onLoad(View v,Bundle bundle);
	
	/**
	 * Only members declared on the concrete class are scanned, not inherited ones; any exception
	 * stops the binding where it happened and is only printed.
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
											// A null argument array invokes the method with no
											// arguments, so @OnClick methods must take none.
											method.invoke(BaseFragment.this,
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
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseActivityFragment)activity).onAttach(this);
	}
	 @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	  public void onDetach() {
		 ((BaseActivityFragment)getActivity()).onDettach(this);
		super.onDetach();
		Log.e("","dettach "+this.getClass().getName());
	  }
	
	
}
