/*
 * Estimates output sizes and lists share targets for the current scan. onCreate publishes the
 * activity and its widgets in static fields and picks a portrait or landscape layout from
 * MainScreen.screenOrientation. It sums the file sizes of the pages chosen by shareMode, turns the
 * sum into three quality options, applies GalleryView.saveQuality and fills the default document
 * name. It then builds a list of ACTION_SEND targets with preferred apps first and an SD card
 * entry on top. The dialog helpers and startSaveTask hand this activity to listener classes, and
 * they read instance and formatSpinner, so onCreate must have run first.
 */
package com.alreno.photoscannerpdftrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDocumentActivity extends Activity {

	/**
	 * Set in onCreate and used as the Context by every dialog builder below, so those dialogs
	 * attach to the most recently created instance.
	 */
	public static ShareDocumentActivity instance;
	
	public static SaveProgressDialog screenState;
	
	//wait screen
	public static AlertDialog progressDialog;
	/**
	 * Reassigned by each showProgressDialog call from the freshly inflated dialog view, starting
	 * at 0.
	 */
	public static ProgressBar progressBar;
	public static ProgressBar filterProgressBar;
	/**
	 * Holds whichever cancel dialog was built last; showCancelSaveDialog and showCancelLoadDialog
	 * both overwrite it.
	 */
	public static AlertDialog cancelDialog;
	public static DisplayMetrics displayMetrics;
	
	public LinearLayout shareLayout;
	private RelativeLayout backLayout;

	public static FolderListAdapter thumbnailAdapter;
	public static ListView shareListView;
	
	public static Spinner formatSpinner; 
	public static EditText documentNameField;
	
	public static boolean hasPreview=true;
	
	public static boolean isSaving=false;

	public static String currentPath;
	
	public static String recentFolder="Recent";

	/**
	 * Read by onCreate and onKeyDown but not set here. If it matches none of the four modes,
	 * sizeOne stays 0 and the final else makes sizeSum 0.
	 */
	public static ShareDocumentMode shareMode;
	
	public static int adState;
	
	public static AdView adView;
	
	private static String pendingName="";
	
	public static int minPadding=16, maxSize=50;


	/**
	 * Copies sourceFile to destFile in 1024-byte chunks; FileOutputStream creates or truncates
	 * destFile, and the loop ends when read returns -1 at end of file.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
	    InputStream fIn = new FileInputStream(sourceFile);
	    OutputStream fOut = new FileOutputStream(destFile);

	    byte[] buffer = new byte[1024];
	    int read;

	    while ((read = fIn.read(buffer)) > 0)
	        fOut.write(buffer, 0, read);

	    //Close the streams
	    fIn.close();
	    fOut.close();
	}

    /**
     * Inserts an "SD card" entry with no ResolveInfo at index 0 of the given list, ahead of every
     * app. The theme-aware getDrawable overload exists only from API 21, which is why onCreate
     * checks the version before calling this.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addSdCardOption(ArrayList<ListItem> intent){
        Drawable drawable = getResources().getDrawable(R.drawable.sdcardshare, getBaseContext().getTheme());
        intent.add(0, new ListItem("SD card", drawable, null));
    }

	
	/**
	 * Sets adState to 0, detaches adView from the window's content frame when one exists, and
	 * stretches shareLayout to fill its RelativeLayout parent. shareLayout must already be found,
	 * so onCreate calls this only after findViewById.
	 */
	public void resetLayout(){
			
		adState=0;
		if (adView!=null){		
			FrameLayout adViewParent = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);
			adViewParent.removeView(adView);
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		shareLayout.setLayoutParams(lp);
	}	
	
	
	/**
	 * Shows a non-cancelable dialog titled with the given string resource. Its inflated view
	 * supplies the cancel button and the horizontal progressBar, reset to 0. Key presses go to
	 * CancelFlagsKeyListener, because setCancelable(false) stops Back from closing the dialog on
	 * its own.
	 */
	public void showProgressDialog(int message){
		
		LayoutInflater factory = LayoutInflater.from(ShareDocumentActivity.instance);
		final View view = factory.inflate(R.layout.pdfgenerationdialog, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(ShareDocumentActivity.instance);
		alert.setCancelable(false);
		
		view.findViewById(R.id.buttonCancelLoading).setOnClickListener(new CancelFlagsClickListener(this));

		alert.setOnKeyListener(new CancelFlagsKeyListener(this));
		
		progressDialog=alert.create();		
		progressDialog.setTitle(message);
        progressDialog.setView(view);
		progressBar=(ProgressBar) view.findViewById(R.id.progressBarHorizontal);
		progressBar.setProgress(0);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.olderbarstyle));

		progressDialog.show();
	}
	
	
	/**
	 * Asks whether to abort saving the PDF; Yes goes to ConfirmSaveAListener. The dialog is stored
	 * in cancelDialog before it is shown.
	 */
	public void showCancelSaveDialog(){
		
		AlertDialog.Builder warnBuilder = new AlertDialog.Builder(ShareDocumentActivity.instance);		
		
		//set buttons listener
		warnBuilder.setPositiveButton(R.string.Yes, new ConfirmSaveAListener(this));
		warnBuilder.setNegativeButton(R.string.No, new CancelDialogNoOpListener(this));
		//set warning titles and messages
		warnBuilder.setTitle(R.string.messageCancelSavePDFDocumentTitle);
		warnBuilder.setMessage(R.string.messageCancelSavePDFDocumentMessage);
		cancelDialog=warnBuilder.create();
		cancelDialog.show();
	}
	
	/**
	 * Same shape as showCancelSaveDialog, but with the load message and ConfirmSaveBListener and
	 * DismissDialogNoOpListener as handlers; it also overwrites cancelDialog.
	 */
	public void showCancelLoadDialog(){

		AlertDialog.Builder warnBuilder = new AlertDialog.Builder(ShareDocumentActivity.instance);

		warnBuilder.setPositiveButton(R.string.Yes, new ConfirmSaveBListener(this));
		warnBuilder.setNegativeButton(R.string.No, new DismissDialogNoOpListener(this));
		
		warnBuilder.setTitle(R.string.messageCancelSavePDFDocumentTitle);
		
		warnBuilder.setMessage(R.string.messageCancelLoadDocumentMessage);
		
		cancelDialog=warnBuilder.create();
		
		cancelDialog.show();
		
		
	}
	
	/**
	 * The message shows the target folder: GalleryView.pdfSavePath when the format spinner is on
	 * item 0, and GalleryView.imageSavePath on item 1. Any other position sets no message. The
	 * browse button goes to SaveOptionClickListener and the save-in-path button goes to
	 * SaveClickListener.
	 */
	public void showSaveOptionsDialog(){
		
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShareDocumentActivity.instance);
        	        
		alertDialog.setTitle(R.string.helpTitleForAlertMessageBrowsePathForPDFSaveToSD);
		if(formatSpinner.getSelectedItemPosition()==0){
			
			alertDialog.setMessage(GalleryView.pdfSavePath);

		}
		if(formatSpinner.getSelectedItemPosition()==1){
			
			alertDialog.setMessage(GalleryView.imageSavePath);

		}

        alertDialog.setNegativeButton(ShareDocumentActivity.instance.getString(R.string.browseBtn), new SaveOptionClickListener(this));
        
        alertDialog.setPositiveButton(ShareDocumentActivity.instance.getString(R.string.saveInPathBtn),new SaveClickListener(this) );
        
        alertDialog.show();
		
	}
	
	/**
	 * Each call creates a new SaveJpgsTask and executes it with no arguments.
	 */
	public void startSaveTask(){
		(new SaveJpgsTask(this)).execute(); 
	}
	
	/**
	 * If MainScreen is already in the task, CLEAR_TOP finishes the activities above it, including
	 * this one. SINGLE_TOP then hands the intent to that existing MainScreen instead of creating a
	 * new one.
	 */
	public void goBackToMain(){
		
		
		Intent mainScreenIntent = new Intent(ShareDocumentActivity.this, MainScreen.class);		
		mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ShareDocumentActivity.this.startActivity(mainScreenIntent);
	}
	
    String logTag = "Android : ";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    // Published before any dialog can be built, since every dialog helper uses instance as its
	    // Context.
	    instance=this;
	    // requestWindowFeature must run before setContentView, so the window is configured before
	    // either layout is chosen.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Portrait loads the portrait layout and the value 0 loads the landscape one; a layout
	    // must be set before the findViewById calls below.
	    if(MainScreen.screenOrientation==Configuration.ORIENTATION_PORTRAIT){
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    setContentView(R.layout.sharedocumentactivity); 
	    }
	    if(MainScreen.screenOrientation==0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    setContentView(R.layout.sharedocumentactivityland);  
	    }
	    
	    backLayout=(RelativeLayout) findViewById(R.id.backShareDocActivity);
	    backLayout.setOnTouchListener(new ShareActivityTouchListener(this));
	    
	    filterProgressBar=(ProgressBar) findViewById(R.id.progressBarFilterItem);
	    filterProgressBar.setVisibility(View.INVISIBLE);
	    
	    displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    thumbnailAdapter=new FolderListAdapter(this, GalleryView.folderList);

	    
	    shareLayout=(LinearLayout) findViewById(R.id.sharedocumentview);
	    // Called only after shareLayout is found, because resetLayout sets its layout params.
	    resetLayout();

	    //get document name EditFiled
	    final EditText documentNameEditText = (EditText) findViewById(R.id.newDocumentName);
	    // Both fields point to the same EditText; the static field lets other classes read the
	    // typed name.
	    documentNameField = (EditText) findViewById(R.id.newDocumentName);
			    
	    //get save format Spinner
	    formatSpinner= (Spinner) findViewById(R.id.file_format_spinner);
	    ArrayAdapter<CharSequence> formatSpinerAdapter = ArrayAdapter.createFromResource(getBaseContext(), R.array.formats_array , android.R.layout.simple_spinner_item);
	    formatSpinerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    formatSpinner.setAdapter(formatSpinerAdapter);
	    
	    formatSpinner.setOnItemSelectedListener(new EmptyItemSelectedListener(this));
	    // size in KB used for the quality estimates
	    float sizeSum=5000;
	    // Collects the size in KB of the pages chosen by shareMode; every branch below adds to it
	    // or replaces it.
	    float sizeOne=0;

	    // Sums every page below GalleryView.pageCount. A missing file reports length 0 and adds
	    // nothing; for example, pages of 2048 KB and 1024 KB give 3072.
	    if(shareMode==ShareDocumentMode.MAIN_MENU){
		    for(int i=0;i<GalleryView.pageCount;i++){
			    File fToCopy = new File(((ScanPage) GalleryView.pageList.get(i)).getPath());
			    if(fToCopy!=null){
					long fSize=fToCopy.length();
					// Bytes to KB, for example 3,145,728 bytes gives 3072.
					float sizeF=(float)fSize/1024;
					sizeOne+=sizeF;				
			    	
			    }
			    else{
			    	sizeOne+=5000;
			    }
		    }
	    	
	    }
	    if(shareMode==ShareDocumentMode.MAIN_MENU_ONE_IMAGE){
	    	
	    	// GalleryView.shareMode is the page index here; the name suffix further down counts from 1.
	    	File fToCopy = new File(((ScanPage) GalleryView.pageList.get(GalleryView.shareMode)).getPath());
	    	if(fToCopy!=null){
				long fSize=fToCopy.length();
				float sizeF=(float)fSize/1024;
				sizeOne+=sizeF;				
		    }
		    else{
		    	sizeOne+=5000;
		    }
	    	
	    }
	    // Sizes only ShareImageActivity.shareImagePath; a zero-length or missing file falls back
	    // to 5000 KB.
	    if(shareMode==ShareDocumentMode.SHARE_VIEW){
	    	String imagePath = ShareImageActivity.shareImagePath;
	    	File fToCopy = new File(imagePath);
	    	if(fToCopy!=null){
				long fSize=fToCopy.length();
				sizeOne=(float)fSize/1024;
		    }
		    else{
		    	sizeOne=0;
		    }
	    	if(sizeOne==0){
	    		sizeOne=5000;
	    	}
	    }
	    // PAGER uses GalleryView.currentPage as the page index. The default name shows it one-based.
	    if(shareMode==ShareDocumentMode.PAGER){
    		// get a handle to the source file
	    	
	    	String imagePath = ((ScanPage) GalleryView.pageList.get(GalleryView.currentPage)).getPath();

	    	File fToCopy = new File(imagePath);
	    	if(fToCopy!=null){
				long fSize=fToCopy.length();
				sizeOne=(float)fSize/1024;
		    }
		    else{
		    	sizeOne=0;
		    }
	    	// an empty page keeps the default estimate
	    	if(sizeOne!=0){
	    		// Only PAGER keeps the 5000 KB default when its page is empty.
	    		sizeSum=sizeOne;
	    	}
	    	
	    }
	    else{
	    	// Every mode except PAGER copies sizeOne as it is, so MAIN_MENU with only empty pages
	    	// gives 0 here, while SHARE_VIEW has already replaced 0 with 5000.
	    	sizeSum=sizeOne;
	    }

	    
		ArrayList<String> listItemsTypes = new ArrayList<String>();

		

		// sizeSum is in KB, so dividing by 1024 gives MB; the optimal and minimal estimates are
		// 11% and 4% of it. For example, sizeSum 5000 gives 4.88, 0.54 and 0.20 MB. format uses
		// the default locale, so the decimal separator may be a comma.
		String sumSize= String.format("%.2f", sizeSum/1024);
		sumSize = sumSize + " MB";
		String optimalSizeStr= String.format("%.2f", 0.11f*sizeSum/1024);
		optimalSizeStr = optimalSizeStr + " MB";
		String minSizeStr= String.format("%.2f", 0.04f*sizeSum/1024);
		minSizeStr = minSizeStr + " MB";
		
		// Positions 0, 1 and 2 are matched below to saveQuality 2, 1 and 0, so the order must stay
		// the same.
		listItemsTypes.add("The Best (" + sumSize + ")");
		listItemsTypes.add("Optimal (" + optimalSizeStr + ")");
		listItemsTypes.add("Minimal size (" + minSizeStr + ")");
		
	   
	    Spinner JPEGCompressSpinner = (Spinner) findViewById(R.id.file_size_spinner);

	    
	    ArrayAdapter maxSizeSpinnerAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, listItemsTypes);
	    maxSizeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    JPEGCompressSpinner.setAdapter(maxSizeSpinnerAdapter);

	    sumSize= String.format("%.2f", sizeSum/1024);
	    sumSize= sumSize + " MB";
	    final String bestSize=sumSize;
	    final String opSize=optimalSizeStr;
	    final String mSize=minSizeStr;
	    
		// The listener receives sizeSum in KB, not the formatted strings.
		JPEGCompressSpinner.setOnItemSelectedListener(new QualitySpinnerListener(this,sizeSum));
		
		// saveQuality 2 means no compression, 1 means JPEG quality 90 and 0 means quality 50, each
		// selecting the matching spinner item without animation. Any other value leaves the
		// spinner on its first item and the compression fields unchanged.
		if(GalleryView.saveQuality==2){
			JPEGCompressSpinner.setSelection(0,false);
			GalleryView.compressFlag=false;
			sumSize=bestSize;
		}
		if(GalleryView.saveQuality==1){
			JPEGCompressSpinner.setSelection(1,false);
			GalleryView.compressFlag=true;
			GalleryView.jpegQuality=90;
			sumSize=opSize;
			
		}
		if(GalleryView.saveQuality==0){
			JPEGCompressSpinner.setSelection(2, false);
			GalleryView.compressFlag=true;
			GalleryView.jpegQuality=50;
			sumSize=mSize;


		}
		
		// The default name is the document name, with a page suffix in the single-page modes. For
		// example, currentPage 2 in PAGER or SHARE_VIEW gives "Doc_3".
		if(shareMode==ShareDocumentMode.MAIN_MENU)
			documentNameEditText.setText(GalleryView.documentName);
		else if(shareMode==ShareDocumentMode.MAIN_MENU_ONE_IMAGE){
			String name=GalleryView.documentName+"_"+(GalleryView.shareMode+1);
			documentNameEditText.setText(name);
		}
		else{
			String name=GalleryView.documentName+"_"+Integer.toString(GalleryView.currentPage+1);			
			documentNameEditText.setText(name);
		}
		String path ="";
		path= documentNameEditText.getText().toString();
		
		final ArrayList<ListItem> allItems = new ArrayList<ListItem>();
		final ArrayList<ListItem>preferItems = new ArrayList<ListItem>();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		
		//get all intents
		sendIntent.putExtra(Intent.EXTRA_TEXT, "test");
		sendIntent.setType("*/*");
		PackageManager manager = getPackageManager();
		List<ResolveInfo> list = manager.queryIntentActivities(sendIntent, 0);
		
		for (ResolveInfo rInfo : list) {
			ListItem listItem = new ListItem(
					rInfo.loadLabel(manager).toString(),
					rInfo.loadIcon(manager), rInfo);

			// Gmail, Dropbox, Mail and Drive go only into the preferred list; every other label
			// goes into allItems, so no app is listed twice.
			if (!listItem.label.contentEquals("Gmail") && !listItem.label.contentEquals("Dropbox")
					&& !listItem.label.contentEquals("Mail") && !listItem.label.contentEquals("Drive"))
				allItems.add(listItem);
			if (listItem.label.contentEquals("Gmail"))
				preferItems.add(listItem);
			if (listItem.label.contentEquals("Dropbox"))
				preferItems.add(listItem);
			if (listItem.label.contentEquals("Mail"))
				preferItems.add(listItem);
			if (listItem.label.contentEquals("Drive"))
				preferItems.add(listItem);
			

		}
		
		// Both lists are sorted with ItemNameComparator, then the preferred apps are inserted at
		// index 0, so the order is sorted preferred apps followed by the sorted rest.
		Collections.sort(allItems, new ItemNameComparator());
		Collections.sort(preferItems, new ItemNameComparator());
	    
	    allItems.addAll(0, preferItems);


        // Both branches put the SD card entry at index 0, so it always comes before the preferred
        // apps.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addSdCardOption(allItems);
        } else {
            allItems.add(0, new ListItem("SD card",
                    getResources().getDrawable(R.drawable.sdcardshare),
                    null));
        }
		shareListView = (ListView) findViewById(R.id.ggListView);
				
		ActivityListAdapter adapter = new ActivityListAdapter(this,
				allItems);

		shareListView.setAdapter(adapter);
		
	}
	
	
  /**
   * This override and the other lifecycle overrides below only call super and log the event under
   * logTag.
   */
  @Override
	  public void onDestroy() {
	    super.onDestroy();
	    Log.d(logTag, "The onDestroy() event");
	  }

		/**
		 * In SHARE_VIEW, Back first starts MainScreen. Every key, including that Back press, still
		 * reaches super.onKeyDown, so the default handling also runs.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			switch (keyCode) {
		
			case KeyEvent.KEYCODE_BACK:

				
				if(ShareDocumentActivity.shareMode==ShareDocumentMode.SHARE_VIEW){
					goBackToMain();
					break;
				}
			}
			
			return super.onKeyDown(keyCode, event);
			
		}

	  @Override
	  protected void onPause() {
	    super.onPause();
	    Log.d(logTag, "The onPause() event");
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    Log.d(logTag, "The onResume() event");
	  }

	  @Override
	  protected void onStart() {
	    super.onStart();
	    Log.d(logTag, "The onStart() event");
	  }

	  @Override
	  protected void onStop() {
	    super.onStop();
	    Log.d(logTag, "The onStop() event");
	  }

}
