package com.google.android.apps.dashclock.ui;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for DashClock's swipe-to-dismiss list listener, with the callbacks the drawers implement.
 * A row whose canDismiss is true follows a horizontal swipe; past half its width, or on a fling, it
 * slides out and onDismiss gets its position; otherwise it slides back and cancel() is called. Every
 * true from canDismiss ends in one of the two.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
	public interface DismissCallbacks {
		boolean canDismiss(int position, Object item);

		void onDismiss(ListView listView, int[] reverseSortedPositions);

		void cancel();
	}

	private final ListView lista;
	private final DismissCallbacks callbacks;
	private final int slop, minFling, maxFling;
	private boolean pausado, deslizando;
	private VelocityTracker vt;
	private View fila;
	private int posicion;
	private float inicioX, inicioY;

	public SwipeDismissListViewTouchListener(ListView lista, DismissCallbacks callbacks) {
		this.lista = lista;
		this.callbacks = callbacks;
		ViewConfiguration vc = ViewConfiguration.get(lista.getContext());
		slop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity() * 8;
		maxFling = vc.getScaledMaximumFlingVelocity();
	}

	/** Pauses swiping while the list scrolls under the finger. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				pausado = state == SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibles, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (vt != null) terminar(false);
			if (pausado) return false;
			int pos = lista.pointToPosition((int) e.getX(), (int) e.getY());
			if (pos != ListView.INVALID_POSITION && callbacks.canDismiss(pos, lista.getItemAtPosition(pos))) {
				posicion = pos;
				fila = lista.getChildAt(pos - lista.getFirstVisiblePosition());
				inicioX = e.getRawX();
				inicioY = e.getRawY();
				vt = VelocityTracker.obtain();
				vt.addMovement(e);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (vt == null) return false;
			vt.addMovement(e);
			float dx = e.getRawX() - inicioX;
			if (!deslizando && !pausado && Math.abs(dx) > slop && Math.abs(e.getRawY() - inicioY) < Math.abs(dx) / 2) {
				deslizando = true;
				lista.requestDisallowInterceptTouchEvent(true);
				MotionEvent cancelar = MotionEvent.obtain(e);
				cancelar.setAction(MotionEvent.ACTION_CANCEL);
				lista.onTouchEvent(cancelar);
				cancelar.recycle();
			}
			if (!deslizando) return false;
			fila.setTranslationX(dx);
			fila.setAlpha(Math.max(0f, 1f - Math.abs(dx) / fila.getWidth()));
			return true;
		case MotionEvent.ACTION_UP:
			if (vt == null) return false;
			vt.addMovement(e);
			vt.computeCurrentVelocity(1000);
			float despX = e.getRawX() - inicioX, vx = vt.getXVelocity(), vy = vt.getYVelocity();
			boolean fling = Math.abs(vx) >= minFling && Math.abs(vx) <= maxFling && Math.abs(vy) < Math.abs(vx) && (vx > 0) == (despX > 0);
			boolean antes = deslizando;
			terminar(deslizando && (Math.abs(despX) > fila.getWidth() / 2 || fling));
			return antes;
		case MotionEvent.ACTION_CANCEL:
			if (vt != null) terminar(false);
			return false;
		}
		return false;
	}

	/** Ends the gesture: slides the row out and reports it, or slides it back and cancels. */
	private void terminar(boolean descartar) {
		final View f = fila;
		final int pos = posicion;
		vt.recycle();
		vt = null;
		fila = null;
		deslizando = false;
		if (descartar) {
			float fin = f.getTranslationX() >= 0 ? f.getWidth() : -f.getWidth();
			// DashClock's listener collapses the dismissed row's height before calling onDismiss.
			// This one only slides and fades the row out, then restores it in place.
			f.animate().translationX(fin).alpha(0).setDuration(200).withEndAction(new Runnable() {
				@Override
				public void run() {
					callbacks.onDismiss(lista, new int[] { pos });
					f.setTranslationX(0);
					f.setAlpha(1);
				}
			});
		} else {
			f.animate().translationX(0).alpha(1).setDuration(200);
			callbacks.cancel();
		}
	}
}
