/*
 * Turns chat text into a Spannable where web links become tappable spans that open a VIEW intent
 * and emoticon codes become image spans. A static initializer fills a map from code text to
 * Emoticono, with several codes sharing one drawable, and a separate list holding one entry per
 * image. getSmiledText scans the text once, left to right, checking each position first for a link
 * and then for an emoticon.
 */
package com.jalreno.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.jalreno.R;
import com.jalreno.bean.Emoticono;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileHelper
{
  /**
   * No key is a prefix of another, so the unordered HashMap walk can never find two different
   * matches at the same position.
   */
  private static final HashMap<String, Emoticono> emoticons = new HashMap<String, Emoticono>();
  private static List<Emoticono> lista;
    
  static
  {
    emoticons.put(":-)", new Emoticono(":-)",R.drawable.s1));
    emoticons.put(":)", new Emoticono(":)",R.drawable.s1));
    emoticons.put(":(", new Emoticono(":(",R.drawable.s3));
    emoticons.put(":-(", new Emoticono(":-(",R.drawable.s3));
    emoticons.put(":'(", new Emoticono(":'(",R.drawable.s4));
    emoticons.put(";)", new Emoticono(";)",R.drawable.s6));
    emoticons.put(";-)", new Emoticono(";-)",R.drawable.s6));
    emoticons.put(":-D", new Emoticono(":-D",R.drawable.s7));
    emoticons.put(":D", new Emoticono(":D",R.drawable.s7));
    emoticons.put(":-O", new Emoticono(":-O",R.drawable.s8));
    emoticons.put(":O", new Emoticono(":O",R.drawable.s8));
    emoticons.put("(L)", new Emoticono("(L)",R.drawable.s9));
    
    // getLista returns this same list object, so a change made by one caller is seen by every
    // later caller.
    lista = new ArrayList<Emoticono>();
    lista.add(emoticons.get(":)"));
    lista.add(emoticons.get(":D"));
    lista.add(emoticons.get(";)"));
    lista.add(emoticons.get(":("));
    lista.add(emoticons.get(":'("));
    lista.add(emoticons.get(":O"));
    lista.add(emoticons.get("(L)"));
    
  }

  public static List<Emoticono> getLista()
  {
    return lista;
  }

  public static Spannable getSmiledText(final Context context, String text)
  {
    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    
    for (int i = 0; i < builder.length(); i++)
    {
      boolean existeEnlace = false;
      
      try
      {        
        if(i < builder.length()-3 && builder.subSequence(i, i+4).toString().equals("http"))
        {
          int j = i + 4;
          // Only a space ends a link; a newline or tab stays inside the URL.
          while(j < builder.length() && !builder.subSequence(j, j+1).toString().equals(" "))
          {
            j++;
          }
          final String url = builder.subSequence(i, j).toString();
          builder.setSpan(new ClickableSpan() 
          {
            @Override
            public void onClick(View widget)
            {
              Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
              // Activity.
              i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(i);
            }
          }, i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          // Setting i to j and the loop's i++ move past the space after the link, and emoticon
          // codes inside the link are never replaced.
          i = j;
          existeEnlace = true;
        }
      }catch(Exception e)
       {
        // After a failure the same position is still checked for emoticons.
        e.printStackTrace();
       }
      
      
      if(!existeEnlace)
      {
        for (Map.Entry<String, Emoticono> entry : emoticons.entrySet())
        {
          int length = entry.getKey().length();
          // Skips codes that would run past the end of the text, so subSequence stays in range.
          if(i + length <= builder.length())
          {
            String subSequence = builder.subSequence(i, i + length).toString();
            if (subSequence.equals(entry.getKey()))
            {
              builder.setSpan(new ImageSpan(context, entry.getValue().drawable),i, i + length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              // Minus one because the outer loop adds one, leaving i on the first character after
              // the code.
              i += length - 1;
              break;
            }
          }
        }
      }
    }
    return builder;
  }
}
