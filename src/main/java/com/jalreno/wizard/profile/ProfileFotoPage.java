/*
 * Wizard page for choosing the profile photo. Its fragment loads the stored photo URL through the
 * activity's image loader. A tap offers a chooser between the gallery and a camera capture written
 * to a temp file. onActivityResult draws the chosen bitmap and marks the ImageView with a tag
 * under R.id.action_bar. onNext uploads the drawn bitmap only while that mark is set, and onLoad
 * clears it. isCompleted is always true, so the photo is optional.
 */
package com.jalreno.wizard.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.util.gui.annotations.wizard.AWizardFragment;
import com.util.gui.annotations.wizard.AWizardHolder;
import com.util.gui.annotations.wizard.AWizardPage;
import com.util.gui.wizard.WizardFragment;
import com.util.gui.wizard.WizardHolder;
import com.util.gui.wizard.WizardPage;
import com.jalreno.ProfileActivity;
import com.jalreno.R;
import com.jalreno.media.ImgActions;
import com.jalreno.profile.TareaSubirImagen;

@AWizardPage(titulo = R.string.profileFoto)
public class ProfileFotoPage extends WizardPage<ProfileFotoPage.HolderProfileFoto, ProfileActivity>
{
    public ProfileFotoPage(ModelCallbacks callbacks, ProfileActivity c)
    {
        super(callbacks, c);
    }

    /**
     * ProfileInfoPage.onResultados fills KEY_FOTO from pExt.foto and KEY_FOTO_MINI from
     * perfil.fotoMini.
     */
    public static final String KEY_FOTO = "k_foto";
    public static final String KEY_FOTO_MINI = "k_foto_mini";


    public static class HolderProfileFoto extends WizardHolder
    {
        @AWizardHolder(id = R.id.imgFoto,resumen = false,key = KEY_FOTO)
        public ImageView imgPerfil;

    }

    @AWizardFragment(holder = HolderProfileFoto.class,layout = R.layout.wizard_profile_foto)
    public static class ProfileFragment extends WizardFragment<ProfileFotoPage,HolderProfileFoto,ProfileActivity>
    {
        private ImageTagFactory imageTagFactory;

        @Override
        public void onView(View v,HolderProfileFoto holder)
        {
            if(imageTagFactory==null)
            {
                // initialization only required once
                imageTagFactory = ImageTagFactory.newInstance(getActivity(), R.drawable.mapa);
                // KEY_FOTO is read only on this first bind of the fragment. With an empty or
                // missing URL, no tag is set and the loader is not called.
                String img = mPage.mData.getString(KEY_FOTO);

                if(!TextUtils.isEmpty(img))
                {
                    // The tag carries the URL and R.drawable.mapa as the factory's default image,
                    // and the loader reads it from the view.
                    ImageTag tag = imageTagFactory.build(img, getActivity());
                    holder.imgPerfil.setTag(tag);
                    ((ProfileActivity)getActivity()).imageManager.getLoader().load(holder.imgPerfil);
                }
            }

            holder.imgPerfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Determine Uri of camera image to  save.
                    Intent gallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    // The camera saves its picture to the temp file from ImgActions.getTempFile.
                    // onActivityResult reads that same file back when no Uri is returned.
                    Intent camIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImgActions.getTempFile(getActivity())));

                    String  pickTitle = getString(com.jalreno.R.string.sacaFoto);
                    Intent chooserIntent = Intent.createChooser(gallery, pickTitle);

                    // EXTRA_INITIAL_INTENTS adds the camera capture as an extra entry beside the
                    // gallery apps in the chooser.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ camIntent });

                    // Request code 1 is not compared in onActivityResult, which handles any OK
                    // result as a photo.
                    startActivityForResult(chooserIntent, 1);
                }
            });
        }
    }

    @Override public boolean isCompleted() {
        return true;
    }

    @Override
    public void onLoad()
    {
        // Removes the new-photo mark, so onNext uploads nothing until onActivityResult sets it
        // again.
        holder.imgPerfil.setTag(R.id.action_bar,null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        try
        {
            // A cancelled or failed pick leaves the image and the mark as they were.
            if (resultCode == Activity.RESULT_OK)
            {
                // Gallery picks return the image Uri in the intent; a camera capture saved through
                // EXTRA_OUTPUT may return no intent, or one without data, so the temp file is read
                // instead.
                if(imageReturnedIntent!=null && imageReturnedIntent.getData()!=null)
                {
                    Uri selectedImage = imageReturnedIntent.getData();
                    Bitmap photo = MediaStore.Images.Media.getBitmap(c.getContentResolver(), selectedImage);
                    holder.imgPerfil.setImageBitmap(photo);
                    // The mark tells onNext that the view now holds a freshly chosen bitmap, not
                    // one loaded from KEY_FOTO.
                    holder.imgPerfil.setTag(R.id.action_bar,true);
                }
                else
                {
                    Bitmap photo = MediaStore.Images.Media.getBitmap(c.getContentResolver(), Uri.fromFile(ImgActions.getTempFile(c)));
                    holder.imgPerfil.setImageBitmap(photo);
                    // Same mark as the gallery branch, set only after the bitmap is drawn.
                    holder.imgPerfil.setTag(R.id.action_bar,true);
                }
            }
        }
        catch (Exception e)
        {
            // A failure while reading the bitmap is only logged. Because getBitmap runs first,
            // neither the image nor the mark has changed.
            e.printStackTrace();
        }
    }

    @Override
    public void onNext()
    {
       if(holder.imgPerfil.getTag(R.id.action_bar)!=null)
       {
           // The cast holds because the mark is set only after setImageBitmap, and ImageView wraps
           // that bitmap in a BitmapDrawable.
           Bitmap bm = ((BitmapDrawable)holder.imgPerfil.getDrawable()).getBitmap();
           // The upload runs as an AsyncTask with this page's data, and onNext returns without
           // waiting for it.
           new TareaSubirImagen(c, mData,false).execute(bm);
       }
    }
}
