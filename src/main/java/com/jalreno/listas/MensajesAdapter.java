/*
 * Binds every kind of chat message to its own row layout through AdaptadorMulti. Each rellenar
 * overload marked @AdapterView fills the holder class it names, and each nested holder binds its
 * views by id and is tied to one message class by @MultiHolder. Plain notices share info, which
 * sets both text and color, and exit, disconnect and kick rows add their reason through conRazon.
 * Image and location rows get remote pictures from the activity's image manager, using tags built
 * by imageTagFactory. The console, private and room adapters use all of this unchanged.
 */
package com.jalreno.listas;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.util.gui.annotations.AdapterView;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.MultiHolder;
import com.util.gui.common.AdaptadorMulti;
import com.util.gui.common.MultiHolderList;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.mensajes.Mensaje;
import com.jalreno.bean.mensajes.MensajeCambiaNick;
import com.jalreno.bean.mensajes.MensajeDesconectado;
import com.jalreno.bean.mensajes.MensajeEntrando;
import com.jalreno.bean.mensajes.MensajeExit;
import com.jalreno.bean.mensajes.MensajeExpulsado;
import com.jalreno.bean.mensajes.MensajeIgnore;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.bean.mensajes.MensajeJoin;
import com.jalreno.bean.mensajes.MensajeOP;
import com.jalreno.bean.mensajes.MensajePubli;
import com.jalreno.bean.mensajes.MensajeSalido;
import com.jalreno.bean.mensajes.MensajeTopic;
import com.jalreno.bean.mensajes.MensajeUbicacion;
import com.jalreno.helper.PrefHelper;

import java.util.List;

/**
 * Message list of a room, private or console. Each message class names its row and holder in its
 * @AdapterItem; the rows are filled by the @AdapterView methods below.
 */
public class MensajesAdapter extends AdaptadorMulti<IMensaje, MainActivity> {

	/**
	 * Built once per adapter with the download icon as placeholder; cargar uses it to tag image
	 * views for the loader.
	 */
	private ImageTagFactory imageTagFactory;

	public MensajesAdapter(MainActivity ctx, int resource, List<IMensaje> objects) {
		super(ctx, resource, objects);
		imageTagFactory = ImageTagFactory.newInstance(ctx, R.drawable.ic_action_download);
	}

	/**
	 * Removes the "entering the room" rows once the user list has arrived.
	 */
	public void clearEntrando() {
		// Walks backwards so a removal never shifts the rows still to be checked. Example: with
		// entrance rows at 1 and 2, removing 2 then 1 misses nothing, while a forward loop would
		// skip the row that slides into index 1.
		for (int i = getCount() - 1; i >= 0; i--) {
			if (getItem(i) instanceof MensajeEntrando) {
				remove(getItem(i));
			}
		}
		// Called once after the loop, even when nothing was removed.
		refrescar();
	}

	private void info(TextView txt, String texto, int color) {
		txt.setText(texto);
		// color is a resource id, turned into a color value through the activity's resources.
		txt.setTextColor(getC().getResources().getColor(color));
	}

	private static String conRazon(String texto, String razon) {
		// Example: texto "left" and razon "bye" give "left (bye)"; a null or empty razon leaves
		// texto as it is.
		return TextUtils.isEmpty(razon) ? texto : texto + " (" + razon + ")";
	}

	private void cargar(ImageView img, String url) {
		// Made visible first, since another bind of this recycled row may have hidden it.
		img.setVisibility(View.VISIBLE);
		// The tag carries the url, and the loader fetches into the view from it.
		img.setTag(imageTagFactory.build(url, getC()));
		getC().imageManager.getLoader().load(img);
	}

	@AdapterView(holder = MensajeSalaHolder.class)
	public void rellenar(Mensaje m, MensajeSalaHolder h, int pos) {
		h.txtNick.setText(m.getUsuario());
		// Own messages get a different nick color; it is set on every bind because rows are
		// recycled.
		h.txtNick.setTextColor(getC().getResources().getColor(m.mio ? R.color.nombreMio : R.color.nombre));
		// 24-hour hours and minutes, for example 14:05.
		h.txtHora.setText(DateFormat.format("HH:mm", m.timestamp));
		// Read from the preferences on every bind, so a changed size shows on the next redraw.
		h.txtMensaje.setTextSize(PrefHelper.getTxtSize());
		h.txtMensaje.setText(m.getMensaje());
	}

	@AdapterView(holder = MensajeJoinHolder.class)
	public void rellenar(MensajeJoin m, MensajeJoinHolder h, int pos) {
		info(h.txtMensaje, m.getMensaje(), R.color.join);
	}

	@AdapterView(holder = MensajeExitHolder.class)
	public void rellenar(MensajeExit m, MensajeExitHolder h, int pos) {
		// Same color as the other info rows; only the reason in brackets is added.
		info(h.txtMensaje, conRazon(m.getMensaje(), m.razon), R.color.info);
	}

	@AdapterView(holder = MensajeSalidoHolder.class)
	public void rellenar(MensajeSalido m, MensajeSalidoHolder h, int pos) {
		info(h.txtMensaje, m.getMensaje(), R.color.info);
	}

	@AdapterView(holder = MensajeDesconectadoHolder.class)
	public void rellenar(MensajeDesconectado m, MensajeDesconectadoHolder h, int pos) {
		info(h.txtMensaje, conRazon(m.getMensaje(), m.razon), R.color.info);
	}

	@AdapterView(holder = MensajeCambiaNickHolder.class)
	public void rellenar(MensajeCambiaNick m, MensajeCambiaNickHolder h, int pos) {
		info(h.txtMensaje, m.getMensaje(), R.color.cambioNick);
	}

	@AdapterView(holder = MensajeTopicHolder.class)
	public void rellenar(MensajeTopic m, MensajeTopicHolder h, int pos) {
		info(h.txtMensaje, m.getMensaje(), R.color.info);
	}

	@AdapterView(holder = MensajeExpulsadoHolder.class)
	public void rellenar(MensajeExpulsado m, MensajeExpulsadoHolder h, int pos) {
		info(h.txtMensaje, m.getMensaje(), R.color.expulsado);
		// The nick line shows getUsuario, with motivo in brackets when there is one.
		h.txtNick.setText(conRazon(m.getUsuario(), m.motivo));
	}

	@AdapterView(holder = MensajeOPHolder.class)
	public void rellenar(MensajeOP m, MensajeOPHolder h, int pos) {
		info(h.txtMensaje, m.getMensaje(), R.color.info);
		h.txtNick.setText(m.getUsuario());
	}

	@AdapterView(holder = MensajeIgnoradoHolder.class)
	public void rellenar(MensajeIgnore m, MensajeIgnoradoHolder h, int pos) {
		info(h.txtMensaje, m.getMensaje(), R.color.info);
		h.txtNick.setText(m.getUsuario());
	}

	@AdapterView(holder = MensajeEntrandoHolder.class)
	public void rellenar(MensajeEntrando m, MensajeEntrandoHolder h, int pos) {
		h.txtMensaje.setText(m.getMensaje());
	}

	/**
	 * While uploading: the local bitmap and the progress. On error: the error text. Otherwise the
	 * image at url.
	 */
	@AdapterView(holder = MensajeImagenHolder.class)
	public void rellenar(MensajeImagen m, MensajeImagenHolder h, int pos) {
		h.txtNick.setText(m.getNombre());
		h.txtNick.setTextColor(getC().getResources().getColor(m.mio ? R.color.nombreMio : R.color.nombre));
		h.txtEstado.setText(m.getMensaje());
		// The three states exclude each other. On error, the image and bar are hidden and
		// txtEstado is shown. While uploading, the local bitmap and the bar are shown. Otherwise,
		// the status is hidden and the image is loaded from url.
		h.txtEstado.setVisibility(m.isError() ? View.VISIBLE : View.GONE);
		h.progreso.setVisibility(!m.isError() && m.isNoCargado() ? View.VISIBLE : View.GONE);
		if (m.isError()) {
			h.img.setVisibility(View.GONE);
		} else if (m.isNoCargado()) {
			h.img.setVisibility(View.VISIBLE);
			// No url tag here: the view shows a local bitmap, not a loaded one.
			h.img.setTag(null);
			h.img.setImageBitmap(m.getBitmapLocal());
			// Percent sent, for example progreso 300000 of size 1200000 gives 300000*100/1200000 =
			// 25.
			h.progreso.setProgress((int) (m.progreso * 100 / m.size));
		} else {
			cargar(h.img, m.url);
		}
	}

	@AdapterView(holder = MensajeUbicacionHolder.class)
	public void rellenar(MensajeUbicacion m, MensajeUbicacionHolder h, int pos) {
		h.txtNick.setText(m.getNombre());
		h.txtNick.setTextColor(getC().getResources().getColor(m.mio ? R.color.nombreMio : R.color.nombre));
		h.txtEstado.setText(m.getMensaje());
		// The bar shows until the map is loaded; only a loaded message fetches its map picture,
		// otherwise the image stays hidden.
		h.progreso.setVisibility(m.isNoCargado() ? View.VISIBLE : View.GONE);
		if (m.isCargado()) {
			cargar(h.img, m.mapa);
		} else {
			h.img.setVisibility(View.GONE);
		}
	}

	/**
	 * The row's banner is loaded once per row; the message is then marked cargado.
	 */
	@AdapterView(holder = MensajePubliHolder.class)
	public void rellenar(MensajePubli m, MensajePubliHolder h, int pos) {
		// h.cargado belongs to the recycled row view, so an ad is requested only the first time
		// that view is bound, not on each scroll.
		if (!h.cargado) {
			h.ad.loadAd(new AdRequest());
			h.cargado = true;
		}
		// Set on the message whether or not this bind requested an ad.
		m.cargado = true;
	}

	@MultiHolder(ref = Mensaje.class)
	public static class MensajeSalaHolder extends MultiHolderList {
		@Holder(id = R.id.txtNick)
		public TextView txtNick;
		@Holder(id = R.id.txtHora)
		public TextView txtHora;
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;

		/**
		 * Links in the text open on tap; the row itself keeps the list's long press (copy).
		 */
		@Override
		public void postLoad(View vista) {
			txtMensaje.setMovementMethod(LinkMovementMethod.getInstance());
			// setMovementMethod turns focusable, clickable and long-clickable on, so these calls
			// must come after it to leave clicks to the list row.
			txtMensaje.setFocusable(false);
			txtMensaje.setClickable(false);
			txtMensaje.setLongClickable(false);
		}
	}

	@MultiHolder(ref = MensajeJoin.class)
	public static class MensajeJoinHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
	}

	@MultiHolder(ref = MensajeExit.class)
	public static class MensajeExitHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
	}

	@MultiHolder(ref = MensajeSalido.class)
	public static class MensajeSalidoHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
	}

	@MultiHolder(ref = MensajeDesconectado.class)
	public static class MensajeDesconectadoHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
	}

	@MultiHolder(ref = MensajeCambiaNick.class)
	public static class MensajeCambiaNickHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
	}

	@MultiHolder(ref = MensajeTopic.class)
	public static class MensajeTopicHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
	}

	@MultiHolder(ref = MensajeExpulsado.class)
	public static class MensajeExpulsadoHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
		@Holder(id = R.id.txtNick)
		public TextView txtNick;
	}

	@MultiHolder(ref = MensajeOP.class)
	public static class MensajeOPHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
		@Holder(id = R.id.txtNick)
		public TextView txtNick;
	}

	@MultiHolder(ref = MensajeIgnore.class)
	public static class MensajeIgnoradoHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
		@Holder(id = R.id.txtNick)
		public TextView txtNick;
	}

	@MultiHolder(ref = MensajeEntrando.class)
	public static class MensajeEntrandoHolder extends MultiHolderList {
		@Holder(id = R.id.txtMensaje)
		public TextView txtMensaje;
	}

	/**
	 * Also used to switch among the error, uploading and loaded views in the image binding.
	 */
	@MultiHolder(ref = MensajeImagen.class)
	public static class MensajeImagenHolder extends MultiHolderList {
		@Holder(id = R.id.txtNick)
		public TextView txtNick;
		@Holder(id = R.id.img)
		public ImageView img;
		@Holder(id = R.id.progreso)
		public ProgressBar progreso;
		@Holder(id = R.id.txtEstado)
		public TextView txtEstado;
	}

	@MultiHolder(ref = MensajeUbicacion.class)
	public static class MensajeUbicacionHolder extends MultiHolderList {
		@Holder(id = R.id.txtNick)
		public TextView txtNick;
		@Holder(id = R.id.img)
		public ImageView img;
		@Holder(id = R.id.progreso)
		public ProgressBar progreso;
		@Holder(id = R.id.txtEstado)
		public TextView txtEstado;
	}

	@MultiHolder(ref = MensajePubli.class)
	public static class MensajePubliHolder extends MultiHolderList {
		@Holder(id = R.id.adPubli)
		public AdView ad;
		/**
		 * Not a view: it marks that this row view has already requested its ad.
		 */
		public boolean cargado;
	}

}
