/*
 * Share screen with an OCR language area and a list of share targets. onCreate stores the activity
 * in the static activity field and picks a portrait or landscape layout from
 * MainScreen.screenOrientation. It sizes the top cover and title from GalleryView metrics,
 * prefills the name with GalleryView.documentName, and lists ACTION_SEND targets with preferred
 * apps first and an SD card entry on top. Each resume calls updateAdBanner, which moves the banner
 * shared through MainScreen.bannerAdView into this window, creating and loading it the first time.
 * Most widgets sit in static fields so other classes can reach them.
 */
package com.alreno.photoscannerpdftrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.photomyne.albumscanner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * controllers of share ocr text activity
 */

public class ShareOCRTextActivity extends Activity {
    public static DisplayMetrics displayMetrics;
    public static FolderListAdapter adapter;
    public static ListView listView;
    public static EditText documentNameField;
    /**
     * Set in onCreate, so it refers to the most recently created instance.
     */
    public static Activity activity;
    public static boolean hasPreview=true;
    public static boolean isSaving=false;
    public static int adState;
    public static AdView adView;
    public static int minPadding=16, maxSize=50;
    public static ProgressBar progressBar;
    public static ProgressBar filterProgressBar;
    public static TextView titleView;
    public static SaveProgressDialog ocrState;

    public LinearLayout topCover;

    public LinearLayout shareLayout,ocrLanguageLayout;

    public static String recentFolder="Recent";

    private static String pendingName="";

    /**
     * True only when an active network exists and reports itself both available and connected; a
     * null active network gives false without further calls.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * Checks connectivity, sets adState to 0, detaches adView when present and stretches
     * shareLayout to fill its parent; shareLayout must already be found, as in onCreate.
     */
    public void resetLayout(){
        boolean connected = isNetworkAvailable();
        adState=0;

        //prepare layout
        if (adView!=null){
            FrameLayout adViewParent = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);
            adViewParent.removeView(adView);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        shareLayout.setLayoutParams(lp);

    }

    /**
     * Adds the "SD card" entry at index 0 with the folder icon and no ResolveInfo; the theme-aware
     * getDrawable overload needs API 21, hence the version check in onCreate.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void addSdCardOption(ArrayList<ListItem> intent){
        Drawable drawable = getResources().getDrawable(R.drawable.folder, getBaseContext().getTheme());
        intent.add(0, new ListItem("SD card", drawable, null));
    }

    /**
     * One banner is shared through MainScreen.bannerAdView. An existing banner is first removed
     * from its current parent, because addView throws for a view that already has one. A missing
     * banner is created with the unit id from resources and the smart banner size, then loaded
     * with MainScreen.adRequest, which is built once and reused.
     */
    public void updateAdBanner(){

        if(MainScreen.bannerAdView!=null){
            FrameLayout parent = (FrameLayout)MainScreen.bannerAdView.getParent();
            parent.removeView(MainScreen.bannerAdView);
        }
        else{
            MainScreen.bannerAdView = new AdView(getApplicationContext());

            FrameLayout.LayoutParams fParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            fParams .gravity=Gravity.BOTTOM;
            MainScreen.bannerAdView.setLayoutParams(fParams);

            MainScreen.bannerAdView.setAdUnitId(this.getBaseContext().getString(R.string.admob_publisher_id));
            MainScreen.bannerAdView.setAdSize(AdSize.SMART_BANNER);
            MainScreen.bannerAdView.setEnabled(true);

            if(MainScreen.adRequest==null)
                MainScreen.adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

            //start loading ad
            MainScreen.bannerAdView.loadAd(MainScreen.adRequest);
            MainScreen.bannerAdView.setVisibility(View.VISIBLE);
        }

        // New bottom-gravity params are applied after addView, replacing the params the banner had
        // in its previous parent.
        FrameLayout.LayoutParams fParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        fParams .gravity=Gravity.BOTTOM;
        if(MainScreen.bannerAdView!=null) {
            FrameLayout parent2 = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            parent2.addView(MainScreen.bannerAdView);

            MainScreen.bannerAdView.setLayoutParams(fParams);
        }
        else
            Log.e("err","MainScreen.adView is null!");
    }

    String logTag = "Android : ";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Stored before the window setup so other classes can reach this activity through the
        // static field.
        activity=this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(MainScreen.screenOrientation==Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.shareocrtextactivity);
        }
        if(MainScreen.screenOrientation==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.shareocrtextactivityland);
        }

        ocrLanguageLayout=(LinearLayout) findViewById(R.id.ocrLanguage);

        filterProgressBar=(ProgressBar) findViewById(R.id.progressBarFilterItem);
        filterProgressBar.setVisibility(View.INVISIBLE);


        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        adapter=new FolderListAdapter(this, GalleryView.folderList);

        shareLayout=(LinearLayout) findViewById(R.id.sharedocumentview);
        resetLayout();



        topCover=(LinearLayout) findViewById(R.id.topCover);
        // The cover takes its height from GalleryView.topBarParams, so those params must exist
        // before this activity starts.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,GalleryView.topBarParams.height);
        topCover.setLayoutParams(lp);

        titleView=(TextView) findViewById(R.id.topOfDocsView);
        // Title size in pixels is 37% of GalleryView.buttonHeight in portrait and helpTextRatio of
        // it otherwise, truncated to an int; for example, buttonHeight 130 gives 48 px in
        // portrait.
        if(MainScreen.screenOrientation==Configuration.ORIENTATION_PORTRAIT){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(GalleryView.buttonHeight*0.37f));
        }
        else{
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(GalleryView.buttonHeight*GalleryView.helpTextRatio));
        }


        //get document name EditFiled
        final EditText documentNameEditText = (EditText) findViewById(R.id.newDocumentName);
        documentNameField = (EditText) findViewById(R.id.newDocumentName);

        // A tap on the language area goes to CloseOcrClickListener.
        ocrLanguageLayout.setOnClickListener(new CloseOcrClickListener(this));


        // Unlike the document share screen, the name has no page suffix.
        documentNameEditText.setText(GalleryView.documentName);
        String path;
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

        // Sorted preferred apps are inserted ahead of the sorted rest, and the SD card entry then
        // goes in front of both.
        Collections.sort(allItems, new ItemNameComparator());
        Collections.sort(preferItems, new ItemNameComparator());

        allItems.addAll(0, preferItems);

        // Both branches insert the SD card entry at index 0 with the folder icon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addSdCardOption(allItems);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.folder);
            allItems.add(0, new ListItem("SD card", drawable, null));
        }
        listView = (ListView) findViewById(R.id.ggListView);


        // This local shadows the static adapter field, so the field keeps the FolderListAdapter
        // built earlier in onCreate.
        ActivityListAdapter adapter = new ActivityListAdapter(this,
                allItems);

        listView.setAdapter(adapter);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "The onDestroy() event");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "The onPause() event");
    }

    /**
     * Runs on every resume, including the first, so the shared banner is attached again each time
     * this activity comes to the front; this event is logged at error level, unlike the others.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateAdBanner();
        Log.e(logTag, "The onResume() event");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, "The onStart() shareocr event");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag, "The onStop() event");
    }
}
