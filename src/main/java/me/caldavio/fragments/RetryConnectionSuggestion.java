package me.caldavio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.caldavio.R;

/**
 * Dialog offering a retry after a failed connection step; the retry button runs the supplied
 * action and then closes the dialog.
 */
public class RetryConnectionSuggestion extends DialogFragment {
	
	private Runnable func;
	/**
	 * True until the first onResume, so the dialog survives its initial showing but closes itself
	 * on any later resume.
	 */
	private boolean isOpening = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.internet_offline, container);
		
		// объявляем элементы
        Button cancel = (Button) view.findViewById(R.id.retry_no);
        Button retry =  (Button) view.findViewById(R.id.retry_yes);
		
		// предустанавливаем заголовок и стиль
        getDialog().setTitle("Интернет сломался");	        
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
	        
        // вешаем листенер на кнопку выхода
        cancel.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {        
	        dismiss();		         
	      }
		});
        
	    // вешаем листенер на кнопку повтора
		retry.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {

		    		// setFunc must be called before the dialog is shown, otherwise this click
		    		// throws on a null action.
		    		func.run();	        
		    		dismiss();
			     
		      }
		});
		
				
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// при повторном возобновлении данного диалога его нужно закрывать
		if (isOpening)
			isOpening = false;
		else
			this.dismiss();
	}
	
	/**
	 * Sets the action run by the retry button.
	 */
	public void setFunc(Runnable func) {
		this.func = func;
	}	
}
