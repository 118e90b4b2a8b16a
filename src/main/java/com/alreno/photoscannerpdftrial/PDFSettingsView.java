/*
 * Builds the settings screen by inflating a layout, sizing its text and separators from the screen
 * metrics and requested orientation, and filling each option's value label from static state held
 * in MainScreen, GalleryView and Dimensions. Each option row gets a click listener that receives
 * this view, and many views plus a progress dialog are kept in static fields so those listeners
 * and the static toggleDefaultCamera can reach them. These static fields point at whichever
 * instance ran initViews last, so toggleDefaultCamera depends on a view having been built first.
 * The OCR part lists language data files found in a folder on external storage, and offers a
 * download list built from LanguageDownloadInfo.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

import java.io.File;

/**
 * Both constructors run initViews, so a view is complete, and its static references are set, as
 * soon as it is constructed.
 */
public class PDFSettingsView extends RelativeLayout {
	/**
	 * Option rows found in initViews; every construction overwrites these static references with
	 * the new instance's rows.
	 */
	public static LinearLayout pageOrientationLayout, pageSizeLayout, passwordLayout, marginLayout, qualityLayout,
	deleteFastLayout, cameraBatchLayout, openPdfModeLayout, ocrLanguageOption, autoFilterLayout, autoCorrPerspLayout, pathToSdLayout, pathToSavePdfLayout;
	/**
	 * Back area of the screen; initViews attaches a PDFSettingsTouchListener to it.
	 */
	public static RelativeLayout back_option_layout;
	/**
	 * The two path labels show the current PDF and image save paths, and stateOfCustomCamera is
	 * the label that toggleDefaultCamera reads and rewrites.
	 */
	public static TextView tvPathToSDForPDF, tvPathToSDForImage, stateOfCustomCamera;
	/**
	 * Spinner dialog created in initViews with the OCR "adding new language" message; this class
	 * does not show it itself.
	 */
	public static ProgressDialog progress;
	public static LinearLayout defaultCameraLayout;
	/**
	 * Localized "On" text, cached in initViews so the static toggleDefaultCamera can compare it
	 * with the label without a Context.
	 */
	private static String onString;
	
	/**
	 * Row height in pixels; the 150 default is replaced in initViews with the computed
	 * pageHeightTag when the orientation is landscape or portrait.
	 */
	private int optionHeightTag = 150;
	
	/**
	 * Portrait row height as a fraction of the screen's long side: a 1920 px side gives (int)(1920
	 * * 0.088) = 168 px.
	 */
	private float pageTagSize = 0.088f;
	/**
	 * Landscape row height as a fraction of the short side: a 1080 px side gives (int)(1080 *
	 * 0.15) = 162 px.
	 */
	private float baseTagSize = 0.15f;
	/**
	 * Title text size as a fraction of the row height: 0.3 of a 168 px row gives (int)50.4 = 50
	 * px.
	 */
	private float titleTagSize_pract = 0.3f;
	/**
	 * Option text size as a fraction of the row height in portrait: 0.27 of 168 gives (int)45.36 =
	 * 45 px; landscape overwrites it with defaultText1Pract.
	 */
	private float optionTagSize_pract = 0.27f;
	// text ratios used in landscape orientation
	private float defaultTitle1Pract = 0.3f;
	/**
	 * Copied into optionTagSize_pract in landscape, so option text there is 0.3 of the row, e.g.
	 * (int)(0.3 * 162) = 48 px.
	 */
	private float defaultText1Pract = 0.3f;

	public PDFSettingsView(Context context) {
		super(context);
		initViews(context);
	}

	public PDFSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Opens a list dialog of MainScreen.FILTER_NAMES; the chosen index goes to an
	 * AutoFilterChoiceListener built with this view.
	 */
	void showFilterChoice(View v) {
		AlertDialog.Builder builderHelp = new AlertDialog.Builder(getContext());
		builderHelp.setTitle(R.string.chooseFilterDialogTitle).setItems(
				MainScreen.FILTER_NAMES, new AutoFilterChoiceListener(this));
		AlertDialog alertDialogHelpDialog;
		alertDialogHelpDialog = builderHelp.create();
		alertDialogHelpDialog.show();
	}
	
	/**
	 * Works depth first: for a directory, each child is deleted and then recursed into, and the
	 * file or directory itself is deleted last, once its children have been handled.
	 */
	void deleteRecursively(File file) {
		if (file.isDirectory())
			for (File child : file.listFiles()) {
				child.delete();
				deleteRecursively(child);
			}
		 
		file.delete();
	} 

	/**
	 * Picks the new state from the label rather than from MainScreen.useDefaultCamera: if the
	 * label equals onString it switches to Off and stores DefaultCamera = 0, otherwise it switches
	 * to On and stores 1. It needs initViews to have set stateOfCustomCamera and onString, and
	 * apply() writes the preference asynchronously while the in-memory flag changes at once.
	 */
	public static void toggleDefaultCamera() {
		final SharedPreferences.Editor editor = MainScreen.preferences.edit();
		if (((String)stateOfCustomCamera.getText()).contentEquals(onString)) {
			stateOfCustomCamera.setText(R.string.Off);
			editor.putInt("DefaultCamera", 0);
			MainScreen.useDefaultCamera = false;
		}
		else {
			stateOfCustomCamera.setText(R.string.On);
			editor.putInt("DefaultCamera", 1);
			MainScreen.useDefaultCamera = true;
		}
		editor.apply();
	}
	
	/**
	 * Runs once per construction: inflates the layout, computes sizes, sets every text size and
	 * value label, then wires a listener to each option row. The size fields must be final before
	 * the text-size calls, and the LayoutParams for rows use optionHeightTag, so the order of
	 * these steps matters.
	 */
	private void initViews(Context context) {
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with no parent and attached by addView below, so the layout's root params are
		// not applied from a parent here.
		final View view = layoutInflater.inflate(R.layout.textfields, null, false);

		addView(view);
		
		final DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();

		// Created before any listener is attached, so the static progress reference exists before
		// a row can be tapped.
		progress = new ProgressDialog(getContext());
    	progress.setMessage(getContext().getString(R.string.OCRAddingNewLanguage)); 
    	progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// Must come after addView, because findViewById searches only the views already attached
		// to this layout.
		back_option_layout = (RelativeLayout) findViewById(R.id.backOptionsView);
		back_option_layout.setOnTouchListener(new PDFSettingsTouchListener(this));

        // Both values stay 0 if MainScreen.screenOrientation is neither landscape nor portrait, in
        // which case optionHeightTag keeps its 150 default.
        int pageWidthTag = 0, pageHeightTag = 0;
        // Landscape uses the larger metric for width and the smaller for height, so if the metrics
        // still report a portrait shape the else branch swaps them: on 1920x1080, width =
        // (int)(0.7 * 1920) = 1344 and height = (int)(1080 * 0.15) = 162.
        if(MainScreen.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        	if(displaymetrics.heightPixels < displaymetrics.widthPixels) {
        		pageWidthTag = (int) (0.7f*displaymetrics.widthPixels);
        		pageHeightTag = (int) (displaymetrics.heightPixels*baseTagSize);
    		}
        	else {
        		pageWidthTag = (int) (0.7f*displaymetrics.heightPixels);
        		pageHeightTag = (int) (displaymetrics.widthPixels*baseTagSize);
        	}
        }
		
		// Portrait takes the short side as width and the long side times pageTagSize as row
		// height, swapping when the metrics report a landscape shape: on 1080x1920, width = 1080
		// and height = (int)(1920 * 0.088) = 168.
		if(MainScreen.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        	if(displaymetrics.heightPixels > displaymetrics.widthPixels) {
        		pageWidthTag = displaymetrics.widthPixels;
        		pageHeightTag = (int) (displaymetrics.heightPixels*pageTagSize);
    		}
        	else {
        		pageWidthTag = displaymetrics.heightPixels;
        		pageHeightTag = (int) (displaymetrics.widthPixels*pageTagSize);
        	}
        }

		
        // Landscape also swaps in the landscape text ratios; portrait keeps the field defaults, so
        // only the row height is set there.
        if(MainScreen.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)  {
        	optionHeightTag = (int)(pageHeightTag);
        	optionTagSize_pract = defaultText1Pract;
        	titleTagSize_pract = defaultTitle1Pract;
        }
        if(MainScreen.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        	optionHeightTag = (int)(pageHeightTag);
        }
        
        // onString is read right after stateOfCustomCamera is found, and toggleDefaultCamera needs
        // both.
        stateOfCustomCamera = (TextView) findViewById(R.id.stateOfCustomCamera);
		onString = getResources().getString(R.string.On);

        ((TextView) findViewById(R.id.optionsInterfaceTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleTagSize_pract * optionHeightTag));
        ((TextView) findViewById(R.id.optionsOutputPdfTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleTagSize_pract * optionHeightTag));
        ((TextView) findViewById(R.id.optionsOCR)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleTagSize_pract * optionHeightTag));
        ((TextView) findViewById(R.id.AutofilterTitleTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleTagSize_pract * optionHeightTag));
        ((TextView) findViewById(R.id.PathToSaveSDTitleTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleTagSize_pract * optionHeightTag));
        ((TextView) findViewById(R.id.cameraSettingsTitleTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleTagSize_pract * optionHeightTag));
        ((TextView) findViewById(R.id.optionsInterfaceTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView) findViewById(R.id.optionsOutputPdfTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView) findViewById(R.id.optionsOCR)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView) findViewById(R.id.AutofilterTitleTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView) findViewById(R.id.PathToSaveSDTitleTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView) findViewById(R.id.cameraSettingsTitleTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        
		((TextView) findViewById(R.id.optionsPathToSavePDFtoSD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		((TextView) findViewById(R.id.PathToSaveSDOptionsTAG)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));

		((TextView) findViewById(R.id.AutoFilterOptionsTAG)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		((TextView) findViewById(R.id.AutoCorrPerspOptionsTAG)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.optionsCameraBatchMode)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.optionsOpenPdfMode)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.optionsHideDeleteAlert)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.optionsPageOrientation)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.optionsPageSize)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.optionsDocumentPassword)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.optionsMargins)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		((TextView) findViewById(R.id.optionsImageQuality)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		
		((TextView) findViewById(R.id.ocrChooseLanguage)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		((TextView) findViewById(R.id.ocrChooseLanguageTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		
		((TextView) findViewById(R.id.defaultCameraOptionsTAG)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	
		// These labels show the static save paths from GalleryView as they are when the view is
		// built; later changes need a new setText.
		tvPathToSDForPDF = ((TextView) findViewById(R.id.pathToSavePDFtoSD));
		tvPathToSDForImage = ((TextView) findViewById(R.id.pathToSDForImage));
		tvPathToSDForPDF.setText(GalleryView.pdfSavePath);
		tvPathToSDForImage.setText(GalleryView.imageSavePath);

		((TextView) findViewById(R.id.pathToSavePDFtoSD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		((TextView) findViewById(R.id.pathToSDForImage)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));

		((TextView) findViewById(R.id.stateOfAutoFilterConnected)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		((TextView) findViewById(R.id.stateOfAutoCorrPerspConnected)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
        ((TextView) findViewById(R.id.cameraBatchModeTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.openPdfModeTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.deleteFastTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.pdfPageOrientationTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.pdfPageSizeTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.pdfPasswordTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
    	((TextView) findViewById(R.id.pdfMarginTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		((TextView) findViewById(R.id.pdfQualityTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
		((TextView) findViewById(R.id.stateOfCustomCamera)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (optionTagSize_pract * optionHeightTag));
        
        // divider lines: full-width section separators and centered item separators
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
        // Item separators are 1 px high and 95% of pageWidthTag wide, centered: with a 1344 px
        // width that is (int)1276.8 = 1276 px. Section separators use params, which is full width
        // and 3 px high.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (pageWidthTag*0.95f), 1);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        
        // The two camera-section lines are item separators.
        findViewById(R.id.gallerylistitemBottomLinech).setLayoutParams(params1);
        findViewById(R.id.gallerylistitemBottomLinech2).setLayoutParams(params1);

        // These five lines separate whole sections, so they span the full width.
        findViewById(R.id.gallerylistitemBottomLine101).setLayoutParams(params);
        findViewById(R.id.gallerylistitemBottomLine100).setLayoutParams(params);
        findViewById(R.id.gallerylistitemBottomLine2).setLayoutParams(params);
        findViewById(R.id.gallerylistitemBottomLine3).setLayoutParams(params);
        findViewById(R.id.gallerylistitemBottomLineOCR).setLayoutParams(params);

        // Separators between items within a section, each sharing the single params1 object.
        findViewById(R.id.gallerylistitemBottomLine102).setLayoutParams(params1);
        findViewById(R.id.gallerylistitemBottomLine4).setLayoutParams(params1);
        findViewById(R.id.gallerylistitemBottomLine5).setLayoutParams(params1);
        findViewById(R.id.gallerylistitemBottomLine6).setLayoutParams(params1);
        findViewById(R.id.gallerylistitemBottomLine7).setLayoutParams(params1);
        findViewById(R.id.gallerylistitemBottomLine8).setLayoutParams(params1);
        findViewById(R.id.gallerylistitemBottomLine103).setLayoutParams(params1);
        // This one is a full-width section separator, unlike its neighbours.
        findViewById(R.id.gallerylistitemBottomLine201).setLayoutParams(params);

		// Before Honeycomb each separator's background is made translucent with alpha 160 of 255,
		// about 63% opacity.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			findViewById(R.id.gallerylistitemBottomLinech).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLinech2).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine100).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine101).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine102).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine2).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine3).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine4).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine5).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine6).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine7).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine8).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLineOCR).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine103).getBackground().setAlpha(160);
			findViewById(R.id.gallerylistitemBottomLine201).getBackground().setAlpha(160);
		}
        
        // The camera label mirrors MainScreen.useDefaultCamera here, and toggleDefaultCamera then
        // keeps label, flag and preference in step.
        if(MainScreen.useDefaultCamera)
			((TextView) findViewById(R.id.stateOfCustomCamera)).setText(R.string.On);
		else 
			((TextView) findViewById(R.id.stateOfCustomCamera)).setText(R.string.Off);
		
		 // Only 0 and 1 are mapped; any other deleteMode leaves the label with the text from the
		 // layout.
		 switch(GalleryView.deleteMode) {
		 case 0:
			((TextView) findViewById(R.id.deleteFastTextView)).setText(R.string.Off);
			break;
		 case 1:
			((TextView) findViewById(R.id.deleteFastTextView)).setText(R.string.On);
			break;
		 }
		
		 // Same 0/1 mapping for moveMode on the open-PDF label; other values leave the layout
		 // text.
		 switch(GalleryView.moveMode) {
		 case 0:
			((TextView) findViewById(R.id.openPdfModeTextView)).setText(R.string.Off);
			break;
		 case 1:
			((TextView) findViewById(R.id.openPdfModeTextView)).setText(R.string.On);
			break;
		 }
		 
		// Same 0/1 mapping for MainScreen.batchMode on the batch-mode label.
		switch (MainScreen.batchMode) {
		case 0:
			((TextView) findViewById(R.id.cameraBatchModeTextView)).setText(R.string.Off);
			break;
		case 1:
			((TextView) findViewById(R.id.cameraBatchModeTextView)).setText(R.string.On);
			break;
		}
    	
		(((TextView) findViewById(R.id.stateOfAutoFilterConnected))).setText(MainScreen.FILTER_NAMES[MainScreen.toFilterMode(MainScreen.autoFilterMode)]);
		// The perspective-correction label follows the static Dimensions.autoCorrectEnabled flag.
		if (Dimensions.autoCorrectEnabled)
			((TextView) findViewById(R.id.stateOfAutoCorrPerspConnected))
					.setText(R.string.On);
		else
			((TextView) findViewById(R.id.stateOfAutoCorrPerspConnected))
					.setText(R.string.Off);

		// pageSizeMode values 1 to 10 select a fixed page-size name; 0 or any other value leaves
		// the layout's text in place.
		switch (GalleryView.pageSizeMode) {
		case 1:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("A3");
			break;
		case 2:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("A4");
			break;
		case 3:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("A5");
			break;
		case 4:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("B4");
			break;
		case 5:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("B5");
			break;
		case 6:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("Letter");
			break;
		case 7:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("Postcard");
			break;
		case 8:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("Executive");
			break;
		case 9:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("Legal");
			break;
		case 10:
			((TextView) findViewById(R.id.pdfPageSizeTextView)).setText("Tabloid");
			break;
		}

		// marginMode chooses the margin label here: 0 is none, 1 is 10%, and 2 is 20%.
		switch (GalleryView.marginMode) {
		// Values outside 0 to 2 leave the layout's text unchanged.
		case 0:
			((TextView) findViewById(R.id.pdfMarginTextView)).setText(R.string.helpNone);
			break;
		case 1:
			((TextView) findViewById(R.id.pdfMarginTextView)).setText("10%");
			break;
		case 2:
			((TextView) findViewById(R.id.pdfMarginTextView)).setText("20%");
			break;
		}
		
		// saveQuality 0, 1 and 2 map to the minimal, optimal and best labels; other values leave
		// the layout's text.
		switch (GalleryView.saveQuality) {
		case 0:
			((TextView) findViewById(R.id.pdfQualityTextView)).setText(R.string.helpMinimalSize);
			break;
		case 1:
			((TextView) findViewById(R.id.pdfQualityTextView)).setText(R.string.helpOptimal);
			break;
		case 2:
			((TextView) findViewById(R.id.pdfQualityTextView)).setText(R.string.helpTheBest);
			break;
		}

		// When pageSize is 1 the label gets the helpAR text appended, and only pageFormat 2 reads
		// as landscape, so pageFormat 0 shows portrait. Otherwise only pageFormat 1 reads as
		// portrait, so pageFormat 0 there shows landscape.
		if (GalleryView.pageSize == 1) {
			if (GalleryView.pageFormat == 2) {
				((TextView) findViewById(R.id.pdfPageOrientationTextView))
						.setText(getContext().getString(R.string.helpScreenOrientationLandscape)
								+ getContext().getString(R.string.helpAR));
			} else {
				((TextView) findViewById(R.id.pdfPageOrientationTextView))
				.setText(getContext().getString(R.string.helpScreenOrientationPortrait)
								+ getContext().getString(R.string.helpAR));
			}
		} else {
			if (GalleryView.pageFormat == 1) {
				((TextView) findViewById(R.id.pdfPageOrientationTextView)).setText(R.string.helpScreenOrientationPortrait);
			} else {
				((TextView) findViewById(R.id.pdfPageOrientationTextView)).setText(R.string.helpScreenOrientationLandscape);
			}
		}
		
		// One LayoutParams object with height optionHeightTag, e.g. 168 px in portrait, is shared
		// by every option row below, so changing it later would change all of them.
		params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, optionHeightTag);

		// The OCR row shows the current MainScreen.ocrLanguageName and hands clicks to a
		// PdfSettingsActionListener built with this view.
		ocrLanguageOption = (LinearLayout) findViewById(R.id.ocrLanguage);
		ocrLanguageOption.setLayoutParams(params);
		((TextView) ocrLanguageOption.findViewById(R.id.ocrChooseLanguageTextView)).setText(MainScreen.ocrLanguageName);
		ocrLanguageOption.setOnClickListener(new PdfSettingsActionListener(this));
		
		// The default-camera row hands clicks to a StaticActionListener built with this view.
		defaultCameraLayout = (LinearLayout) findViewById(R.id.defaultCameraOptions);
		defaultCameraLayout.setLayoutParams(params);
		defaultCameraLayout.setOnClickListener(new StaticActionListener(this));
		
		// Each remaining row gets the shared height and a listener that receives this view, which
		// gives the listener access to this view's methods and fields.
		pathToSavePdfLayout = (LinearLayout) findViewById(R.id.pathToSavePDFtoSDLayout);
		pathToSavePdfLayout.setLayoutParams(params);
		pathToSavePdfLayout.setOnClickListener(new ChoosePdfPathListener(this));
		pathToSdLayout = (LinearLayout) findViewById(R.id.PathToSaveSDOptions);
		pathToSdLayout.setLayoutParams(params);
		pathToSdLayout.setOnClickListener(new ChooseSavePathListener(this));
		// Perspective correction and auto filter get separate listeners, even though their labels
		// were filled from different static sources above.
		autoCorrPerspLayout = (LinearLayout) findViewById(R.id.AutoCorrPerspOptions);
		autoCorrPerspLayout.setLayoutParams(params);
		autoCorrPerspLayout.setOnClickListener(new AutoCorrectToggleListener(this));
		autoFilterLayout = (LinearLayout) findViewById(R.id.AutoFilterOptions);
		autoFilterLayout.setLayoutParams(params);
		autoFilterLayout.setOnClickListener(new DelegatingClickListener(this));
		
		cameraBatchLayout = (LinearLayout) findViewById(R.id.cameraBatchMode);
		cameraBatchLayout.setLayoutParams(params);
		cameraBatchLayout.setOnClickListener(new BatchModeToggleListener(this));
		
		openPdfModeLayout = (LinearLayout) findViewById(R.id.openPDFMode);
		openPdfModeLayout.setLayoutParams(params);
		openPdfModeLayout.setOnClickListener(new OpenPdfToggleListener(this));
		
		deleteFastLayout = (LinearLayout) findViewById(R.id.deleteFast);
		deleteFastLayout.setLayoutParams(params);
		deleteFastLayout.setOnClickListener(new DeleteFastClickListener(this));
		
		// The page orientation, size, password, margin and quality rows follow the same pattern
		// with their own listeners.
		pageOrientationLayout = (LinearLayout) findViewById(R.id.pdfPageOrientation);
		pageOrientationLayout.setLayoutParams(params);
		pageOrientationLayout.setOnClickListener(new PageOrientationClickListener(this));
		
		pageSizeLayout = (LinearLayout) findViewById(R.id.pdfPageSize);
		pageSizeLayout.setLayoutParams(params);
		pageSizeLayout.setOnClickListener(new PageSizeClickListener(this));
		
		passwordLayout = (LinearLayout) findViewById(R.id.pdfPassword);
		passwordLayout.setLayoutParams(params);
		passwordLayout.setOnClickListener(new PasswordClickListener(this));
		
		marginLayout = (LinearLayout) findViewById(R.id.pdfMargin);
		marginLayout.setLayoutParams(params);
		marginLayout.setOnClickListener(new MarginClickListener(this));
		
		qualityLayout = (LinearLayout) findViewById(R.id.pdfQuality);
		qualityLayout.setLayoutParams(params);
		qualityLayout.setOnClickListener(new ShowQualityDialogListener(this));
	}
	
	/**
	 * Set through setOnFinishLanguageSelectionListener; a later call replaces the earlier
	 * callback.
	 */
	OcrLanguageCallback languageCallback;
	/**
	 * Holds the dialog from the latest showLanguageSelector call, so listeners given this view can
	 * reach the open selector.
	 */
	AlertDialog languageDialog;
	LanguageInstallTask installTask;

	/**
	 * Uses this view's own Context to open the installed-language selector.
	 */
	public void openLanguageSelector() {
		showLanguageSelector(getContext());
	}

	/**
	 * Rebuilds the selector from scratch on each call: it scans the language data folder, adds one
	 * row per recognized file, appends an "add language" entry and shows the dialog. The result
	 * replaces languageDialog.
	 */
	public void showLanguageSelector(final Context context) {
		AlertDialog.Builder builder;
		
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		final View scroll_view = layoutInflater.inflate(R.layout.languageselector, null);
		
		builder = new AlertDialog.Builder(context);
		// The dialog is created before its content exists; setView below supplies the scrolling
		// list just before show.
		languageDialog = builder.create();

		languageDialog.setTitle(R.string.OCRSelectLanguage);

		final ScrollView scrollView = new ScrollView(context);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Language files are expected in a tessdata folder nested under the hidden app folder on
		// the storage root from GalleryView.
		final File path = new File(
				GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName + "/tessdata" + "/" + "tesseract-ocr" + "/"
						+ "tessdata" + "/");

		// listFiles returns null when the path is not a readable directory, which the check below
		// treats like an empty folder.
		final File[] directoryList = path.listFiles();

		if (directoryList != null && directoryList.length > 0) {

			for (int i = 0; i < directoryList.length; i++) {
				String fileName = directoryList[i].getName();
				boolean bPass = false;
				// only installed, unpacked language data files are listed
				if (!fileName.contains(".gz")) {
					// A name must contain .traineddata and no .gz, so a file such as
					// deu.traineddata.gz is skipped while deu.traineddata is considered.
					if (fileName.contains(".traineddata")) {
						// A row is built for every candidate file, but it is added to the list
						// only when one of the exact names below matches.
						final LanguagesMenu itemView = new LanguagesMenu(context);
						LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						itemView.setLayoutParams(itemParams);
						
						// English is listed with its delete button hidden, and its row is stored
						// in LanguagesMenu.languageItemView.
						if("eng.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Englishlanguage), "eng");
							itemView.itemView.findViewById(R.id.deleteLanguageBtn).setVisibility(View.INVISIBLE);
							LanguagesMenu.languageItemView = itemView.itemView;
							bPass = true;
						}
						
						// Each check compares the whole file name, so at most one of them can
						// match and bPass is set at most once per file; a name not in this list,
						// such as xyz.traineddata, is left out.
						if("ukr.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Ukranianlanguage), "ukr");
							bPass = true;
						}
						
						if("tur.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Turkishlanguage), "tur");
							bPass = true;
						}
						
						if("tha.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Thailanguage), "tha");
							bPass = true;
						}
						
						if("tel.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Telugulanguage), "tel");
							bPass = true;
						}
						
						if("swe.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Swedishlanguage), "swe");
							bPass = true;
						}
						
						if("swa.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Swahililanguage), "swa");
							bPass = true;
						}
						
						if("srp.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Serbianlanguage), "srp");
							bPass = true;
						}
						
						if("sqi.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Albanianlanguage), "sqi");
							bPass = true;
						}
						
						if("slv.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Slovenianlanguage), "slv");
							bPass = true;
						}
						
						if("slk.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Slovakianlanguage), "slk");
							bPass = true;
						}
						
						if("ron.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Romanianlanguage), "ron");
							bPass = true;
						}
						
						if("por.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Portugueselanguage), "por");
							bPass = true;
						}
						
						if("pol.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Polishlanguage), "pol");
							bPass = true;
						}
						
						if("nor.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Norwegianlanguage), "nor");
							bPass = true;
						}
						
						if("nld.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Dutchlanguage), "nld");
							bPass = true;
						}
						
						if("msa.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Malaylanguage), "msa");
							bPass = true;
						}
						
						if("mkd.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Macedonianlanguage), "mkd");
							bPass = true;
						}
						
						if("lit.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Lithuanianlanguage), "lit");
							bPass = true;
						}
						
						if("lav.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Latvianlanguage), "lav");
							bPass = true;
						}
						
						if("kor.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Koreanlanguage), "kor");
							bPass = true;
						}
						
						if("ita.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Italianlanguage), "ita");
							bPass = true;
						}
						
						if("isl.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Icelandiclanguage), "isl");
							bPass = true;
						}
						
						if("ind.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Indonesianlanguage), "ind");
							bPass = true;
						}
						
						if("hun.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Hungarianlanguage), "hun");
							bPass = true;
						}
						
						if("hrv.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Croatianlanguage), "hrv");
							bPass = true;
						}
						
						if("hin.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Hindilanguage), "hin");
							bPass = true;
						}
						
						if("heb.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Hebrewlanguage), "heb");
							bPass = true;
						}
						
						if("fin.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Finnishlanguage), "fin");
							bPass = true;
						}
						
						if("est.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Estonianlanguage), "est");
							bPass = true;
						}
						
						if("ell.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Greeklanguage), "ell");
							bPass = true;
						}
						
						if("dan.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Danishlanguage), "dan");
							bPass = true;
						}
						
						if("ces.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Czechlanguage), "ces");
							bPass = true;
						}
						
						if("bul.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Bulgarianlanguage), "bul");
							bPass = true;
						}
						
						if("ben.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Bengalilanguage), "ben");
							bPass = true;
						}
						
						if("bel.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Belarusianlanguage), "bel");
							bPass = true;
						}
						
						if("aze.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Azerbaijanilanguage), "aze");
							bPass = true;
						}
						
						if("ara.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Arabiclanguage), "ara");
							bPass = true;
						}
						
						if("afr.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Afrikaanslanguage), "afr");
							bPass = true;
						}
						
						if("jpn.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Japaneselanguage), "jpn");
							bPass = true;
						}
						
						if("chi_sim.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Chinese_Simplifiedlanguage), "chi_sim");
							bPass = true;
						}
						
						if("chi_tra.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Chinese_Traditionallanguage), "chi_tra");
							bPass = true;
						}
						
						if("vie.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Vietnameselanguage), "vie");
							bPass = true;
						}
						
						if("deu.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Germanlanguage), "deu");
							bPass = true;
						}
						
						if("rus.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Russianlanguage), "rus");
							bPass = true;
						}
						
						if("fra.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Frenchlanguage), "fra");
							bPass = true;
						}
						
						if("spa.traineddata".contentEquals(fileName)) {
							itemView.setLanguage(context.getString(R.string.Spanishlanguage), "spa");
							bPass = true;
						}
						
						// Matched rows get a delete listener that receives the file name and the
						// list, and an apply listener for the row; rows appear in the order
						// listFiles returns, which is not sorted.
						if(bPass) {
							itemView.findViewById(R.id.deleteLanguageBtn).setOnClickListener(new DeleteLanguageListener(this, context, itemView, fileName, linearLayout));
							itemView.findViewById(R.id.language).setOnClickListener(new ApplyLanguageListener(this, itemView));
							linearLayout.addView(itemView);
						}
					}
				}
			}
		}
		
		// 50dp high "add language" entry
		int height = (int) (50 * context.getResources().getDisplayMetrics().density +  0.5f);
		
		// With a display density of 3.0 the height is (int)(150 + 0.5) = 150 px; the added 0.5
		// rounds instead of truncating.
		LinearLayout.LayoutParams params_button = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		// The add-language entry is appended even when no language file was found, so the dialog
		// is never empty; its clicks go to an InstallLanguageListener.
		TextView bt = new TextView(context);
		bt.setLayoutParams(params_button);
		bt.setText(R.string.OCRAddLanguage);
		bt.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		bt.setGravity(Gravity.CENTER);
		bt.setOnClickListener(new InstallLanguageListener(this, context));
		
		linearLayout.addView(bt);

		// The list sits in a ScrollView so a long list of languages can scroll inside the dialog.
		scrollView.addView(linearLayout);

		languageDialog.setView(scrollView);

		languageDialog.show();
	}
	
	/**
	 * Shows a connect-to-the-internet message whose Ok button is handled by NoOpDialogListener2.
	 */
	public void showInternetError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setTitle(getContext().getString(R.string.pleaseConnectToInternet));
		builder.setPositiveButton("Ok", new NoOpDialogListener2(this));
		
		builder.show();
	}
	
	/**
	 * Builds a download list with one row per LanguageDownloadInfo value; each row hides its
	 * delete button, shows the language name with an empty code, and hands clicks to a
	 * DownloadLanguageListener together with this dialog.
	 */
	public void showDownloadDialog(Context context) {
AlertDialog.Builder builder;
		
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		final View scroll_view = layoutInflater.inflate(R.layout.languageselector, null);
		
		builder = new AlertDialog.Builder(context);
		AlertDialog languageDownloadDialog = builder.create();

		languageDownloadDialog.setTitle(R.string.OCRDownload);

		final ScrollView scrollView = new ScrollView(context);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// load(context) is called on each open, before values() is iterated.
		LanguageDownloadInfo.load(context);
		for(LanguageDownloadInfo info : LanguageDownloadInfo.values()) {
			final LanguagesMenu itemView = new LanguagesMenu(context);
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			itemView.setLayoutParams(itemParams);
			
			itemView.findViewById(R.id.deleteLanguageBtn).setVisibility(View.INVISIBLE);
			itemView.findViewById(R.id.language).setOnClickListener(new DownloadLanguageListener(this, context, info, languageDownloadDialog));
			itemView.setLanguage(info.languageName, "");
			linearLayout.addView(itemView);
		}
		
		scrollView.addView(linearLayout);

		languageDownloadDialog.setView(scrollView);

		languageDownloadDialog.show();
	}

	public void setOCRLanguage(String ocrLanguageName) {
		if(ocrLanguageName.equals("eng")) {
			
		}
	}

	/**
	 * Stores the callback in languageCallback, replacing any earlier one.
	 */
	public void setOnFinishLanguageSelectionListener(OcrLanguageCallback languageCallback) {
		this.languageCallback = languageCallback;
	}
}
