/*
 * One row of a language picker: it inflates a radio-button row into itself, stores the language
 * name and code, and checks the button when both match the OCR language held in MainScreen.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.photomyne.albumscanner.R;

public class LanguagesMenu extends LinearLayout {
	
	public View itemView;
	
	public static View languageItemView;
	
	public String languageName;
	public String languageCode;
	
	public LanguagesMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateItem(context);
	}

	public LanguagesMenu(Context context) {
		super(context);
		inflateItem(context);
	}
	
	private void inflateItem(Context c) {
		LayoutInflater linflater = LayoutInflater.from(c);
		View v = linflater.inflate(R.layout.languagelistelement, null, false);
		addView(v);
		itemView = v;
		
	}
	
	/**
	 * Checks the button only when both the code and the name match MainScreen, so a matching code
	 * with a different name stays unchecked; nothing here ever unchecks it.
	 */
	public void setLanguage(String languageName, String languageCode) {
		this.languageName = languageName;
		((RadioButton)this.findViewById(R.id.language)).setText(languageName);
		this.languageCode = languageCode;
		if (this.languageCode.contentEquals(MainScreen.ocrLanguageCode))
			if (languageName.contentEquals(MainScreen.ocrLanguageName))
				((RadioButton)this.findViewById(R.id.language)).setChecked(true);
	}
	
	/**
	 * Returns the inflated row, not this wrapper layout.
	 */
	public View getView() {
		return itemView;
	}
}
