package me.caldavio.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.caldavio.R;

/**
 * Information dialog whose text gets tappable web, email and phone links; the button closes it.
 */
public class CaldavioPres extends DialogFragment {

	private Button btn;
	private TextView text;
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.caldavio_presentation, container);
		
		// объявляем элементы
        text = (TextView) view.findViewById(R.id.presentation_text);
        btn = (Button) view.findViewById(R.id.presentation_ok_button);
		
        // предустанавливаем заголовок и стиль
        getDialog().setTitle("Caldavio - Информация");	        
        // Style set inside onCreateView, after the dialog already exists.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog);	        
        
        // предустанавливаем ссылки в textview
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
        		| Linkify.PHONE_NUMBERS);
        
        // вешаем листенер на кнопку выхода
        btn.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {        
	        dismiss();		         
	      }
		});
	        
		
		return view;        
    }

}
