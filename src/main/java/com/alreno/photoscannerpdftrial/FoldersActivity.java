/*
 * Screen that lists the gallery's folders with back, add and delete buttons above a bottom banner
 * ad. onCreate sorts the shared GalleryView.folderList and binds it to the list through
 * FolderListAdapter. It then selects the entry named by DocumentsActivity.currentFolderName, sizes
 * the title and button text from GalleryView bar heights, and calls layoutBannerAd before
 * attaching the three touch listeners. Views and sizes sit in static fields so other classes can
 * reach them, and layoutBannerAd reads displayMetrics, so onCreate must fill it first. Each
 * onResume moves the banner shared through MainScreen.bannerAdView into this screen unless
 * MainScreen.ocrReady is set.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.util.Collections;

public class FoldersActivity extends Activity {
	String logTag = "Android : ";
	/**
	 * Set to the newest instance in onCreate and kept static so code outside this activity can
	 * reach it.
	 */
	public static Activity currentActivity;
	
	public static ListView folderList;
	public static FolderListAdapter folderAdapter;
	
	/**
	 * These button views are assigned in onCreate, so the show and hide helpers below throw a
	 * NullPointerException if called before it runs.
	 */
	public static EditModeButtonView addButton;
	public static EditModeButtonView deleteButton;
	public static EditModeButtonView backButton;
	
	public LinearLayout topCover;
	public LinearLayout galleryButtonsLayout;
	
	public static TextView docsTitle;
	
	/**
	 * Filled from the default display in onCreate; layoutBannerAd and updateButtonSizes read its
	 * pixel sizes and density.
	 */
	public static DisplayMetrics displayMetrics;
	
	public static AdView adView;
	/**
	 * Bottom margin in pixels for the gallery button bar: density times buttonSize when the banner
	 * layout is used, and 0 otherwise.
	 */
	public static int bottomMargin = 0;

	/**
	 * updateButtonSizes sets this in portrait when the smallest screen width is at least 320 dp;
	 * until then it stays null.
	 */
	public static AdSize adSize = null;

	public static View blueLine;
	
	public static boolean isActive = true;
	
	public static boolean isEditMode = false;
	
	public static String recentFolderName = "Recent";
	
	private static String currentFolder = "";
	
	/**
	 * Values in dp that updateButtonSizes overwrites: buttonSize feeds bottomMargin, and
	 * bottomOffsetDp feeds the blue line's bottom margin in layoutBannerAd.
	 */
	public static int buttonSize = 16;
	public static int bottomOffsetDp = 50;
	
	public static void showDeleteButton() {
		deleteButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Deletes each child of a directory and recurses into it, then deletes the path itself; a
	 * plain file skips the loop and is deleted directly.
	 */
	final void deleteRecursively(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles()) {
	        	child.delete();
	        	deleteRecursively(child);
	        }

	    fileOrDirectory.delete();
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the other buttons do not shift.
	 */
	public static void hideDeleteButton() {
		deleteButton.setVisibility(View.INVISIBLE);
	}
	
	public static void showEditButtons() {
		deleteButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
	}
	
	final void hideEditButtons() {
		deleteButton.setVisibility(View.INVISIBLE);
		addButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * True only when there is an active network that reports itself both available and connected;
	 * the null check guards the two calls after it.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = 
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
	}
	
	// Places the banner above the bottom bar when online, otherwise removes it and lays the bar out without a margin.
	public void layoutBannerAd() {

		// The ad layout runs only when the device is online and MainScreen.ocrReady is false;
		// every other case falls to the else branch, which clears the margin and drops any banner.
		if (this.isNetworkAvailable() && !MainScreen.ocrReady) {
			updateButtonSizes();

			// Line thickness is 2 dp rounded to pixels: at density 3.0 this is (int)(6 + 0.5) = 6.
			int line = (int) (2 * FoldersActivity.displayMetrics.density + 0.5f);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, line);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Lifts the line bottomOffsetDp above the bottom edge: with 57 dp at density 2.0 the
			// margin is (int)(114.5) = 114 px.
			lp.setMargins(0, 0, 0, (int) (FoldersActivity.displayMetrics.density * FoldersActivity.bottomOffsetDp + 0.5f));

			FoldersActivity.blueLine = findViewById(R.id.blueLine);
			FoldersActivity.blueLine.setLayoutParams(lp);

			// With buttonSize 66 at density 2.0 this gives (int)(132.5) = 132 px, which raises the
			// button bar above the banner area.
			FoldersActivity.bottomMargin = (int) (FoldersActivity.displayMetrics.density * FoldersActivity.buttonSize + 0.5f);

			// Removes the banner from an earlier call so that repeated calls do not stack several
			// ad views in the content frame.
			if (FoldersActivity.adView != null)
				((FrameLayout) getWindow().getDecorView().
						findViewById(Window.ID_ANDROID_CONTENT)).
						removeView(FoldersActivity.adView);

			// The new banner is added hidden (GONE), and no ad is requested for it here.
			FoldersActivity.adView = new AdView(this);
			FoldersActivity.adView.setAdUnitId(getBaseContext().getString(R.string.admob_publisher_id));
			FoldersActivity.adView.setAdSize(AdSize.SMART_BANNER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			((FrameLayout) getWindow().getDecorView().
					findViewById(Window.ID_ANDROID_CONTENT)).addView(FoldersActivity.adView);
			FoldersActivity.adView.setLayoutParams(params);
			FoldersActivity.adView.setEnabled(true);
			FoldersActivity.adView.setVisibility(View.GONE);

			// In portrait the bar height is 9% of the longer side; for example, 1920 px gives
			// (int)(172.8) = 172 px.
			if (MainScreen.screenOrientation == 1) {
				RelativeLayout.LayoutParams gllp;
				if (FoldersActivity.displayMetrics.widthPixels > FoldersActivity.displayMetrics.heightPixels)
					gllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FoldersActivity.displayMetrics.widthPixels * 0.09f));
				else
					gllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FoldersActivity.displayMetrics.heightPixels * 0.09f));

				gllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				gllp.setMargins(0, 0, 0, FoldersActivity.bottomMargin);
				galleryButtonsLayout.setLayoutParams(gllp);
			}
			// In landscape the bar height is 12% of the shorter side; for example, 1080 px gives
			// (int)(129.6) = 129 px.
			if (MainScreen.screenOrientation == 0) {
				RelativeLayout.LayoutParams gllp;
				if (FoldersActivity.displayMetrics.widthPixels < FoldersActivity.displayMetrics.heightPixels)
					gllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FoldersActivity.displayMetrics.widthPixels * 0.12f));
				else
					gllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FoldersActivity.displayMetrics.heightPixels * 0.12f));

				gllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				gllp.setMargins(0, 0, 0, FoldersActivity.bottomMargin);
				galleryButtonsLayout.setLayoutParams(gllp);
			}

		} else {

			// With no banner, the bar sits on the bottom edge with no margin.
			FoldersActivity.bottomMargin = 0;

			if (FoldersActivity.adView != null)
				((FrameLayout) getWindow().getDecorView().
						findViewById(Window.ID_ANDROID_CONTENT)).
						removeView(FoldersActivity.adView);

			// Same heights as the ad branch, but no bottom margin is set.
			if (MainScreen.screenOrientation == 1) {
				RelativeLayout.LayoutParams gllp;
				if (FoldersActivity.displayMetrics.widthPixels > FoldersActivity.displayMetrics.heightPixels)
					gllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FoldersActivity.displayMetrics.widthPixels * 0.09f));
				else
					gllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FoldersActivity.displayMetrics.heightPixels * 0.09f));
				gllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				galleryButtonsLayout.setLayoutParams(gllp);
			}
			if (MainScreen.screenOrientation == 0) {
				RelativeLayout.LayoutParams gllp;
				if (FoldersActivity.displayMetrics.widthPixels < FoldersActivity.displayMetrics.heightPixels)
					gllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FoldersActivity.displayMetrics.widthPixels * 0.12f));
				else
					gllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FoldersActivity.displayMetrics.heightPixels * 0.12f));
				gllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				galleryButtonsLayout.setLayoutParams(gllp);
			}

		}
	}
	
	// Chooses banner-related sizes from the screen size in dp.
	public void updateButtonSizes() {
		// Portrait thresholds on smallestScreenWidthDp are checked in ascending order, so the last
		// match wins: 500 dp passes 320 and 468 and ends with buttonSize 106 and FULL_BANNER.
		// Below 320 dp the current values stay as they are.
		if (MainScreen.screenOrientation == 1) {
			int w = getBaseContext().getResources().getConfiguration().smallestScreenWidthDp;
			if (w >= 320) {
				buttonSize = 66;
				bottomOffsetDp = 57;
				adSize = AdSize.BANNER;
			}
			if (w >= 468) {
				buttonSize = 106;
				bottomOffsetDp = 97;
				adSize = AdSize.FULL_BANNER;
			}
			if (w >= 728) {
				buttonSize = 106;
				bottomOffsetDp = 97;
				adSize = AdSize.LEADERBOARD;
			}
		}
		// Landscape uses the longer side in dp instead: 1920 px at density 3.0 is 640 dp, which is
		// at most 682 and so gives buttonSize 48 and bottomOffsetDp 39. adSize is not changed
		// here.
		if (MainScreen.screenOrientation == 0) {
			int w = 0;
			if (FoldersActivity.displayMetrics.heightPixels > FoldersActivity.displayMetrics.widthPixels)
				w = (int) ((float) FoldersActivity.displayMetrics.heightPixels / (float) FoldersActivity.displayMetrics.density);
			else
				w = (int) ((float) FoldersActivity.displayMetrics.widthPixels / (float) FoldersActivity.displayMetrics.density);
			if (w <= 682) {
				buttonSize = 48;
				bottomOffsetDp = 39;
			}
			if (w > 682) {
				buttonSize = 106;
				bottomOffsetDp = 97;
			}
		}
	}

	// Moves the shared banner into this activity's content view, creating and loading it on first use.
	public void attachAdView() {
		// An existing shared banner is first taken off its current parent, since a view can have
		// only one parent and the addView below would throw otherwise.
		if (MainScreen.bannerAdView != null) {
			((FrameLayout) MainScreen.bannerAdView.getParent()).
					removeView(MainScreen.bannerAdView);
		}
		else {
			// On first use the banner is built on the application context, so it is not tied to
			// this activity's lifetime when it moves between screens.
			MainScreen.bannerAdView = new AdView(getApplicationContext());

			FrameLayout.LayoutParams params_ = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params_.gravity = Gravity.BOTTOM;
			MainScreen.bannerAdView.setLayoutParams(params_);
			MainScreen.bannerAdView.setAdUnitId(getBaseContext().getString(R.string.admob_publisher_id));
			MainScreen.bannerAdView.setAdSize(AdSize.SMART_BANNER);
			MainScreen.bannerAdView.setEnabled(true);

			// The shared request is built only once and then reused on later creations; it
			// registers one test device id.
			if (MainScreen.adRequest == null)
				MainScreen.adRequest = new AdRequest.Builder().addTestDevice("E4928430B7C150E9578AA8FD89A8D744").build();
			MainScreen.bannerAdView.loadAd(MainScreen.adRequest);
			MainScreen.bannerAdView.setVisibility(View.VISIBLE);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;

		// Attaches the banner at the bottom of this activity's content frame.
		if (MainScreen.bannerAdView != null) {
			((FrameLayout) getWindow().getDecorView().
					findViewById(Window.ID_ANDROID_CONTENT)).addView(MainScreen.bannerAdView);
			MainScreen.bannerAdView.setLayoutParams(params);
		}
		else {
			Log.e("err", "MainScreen.adView is null!");
		}


	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FoldersActivity.currentActivity = this;
		
		// requestWindowFeature must run before setContentView, which is why it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Locks orientation from MainScreen.screenOrientation: 1 gives portrait, 0 gives
		// landscape, and any other value leaves the orientation unchanged.
		if (MainScreen.screenOrientation == 1)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (MainScreen.screenOrientation == 0)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// The same layout serves both orientations; the sizes are adjusted in code below.
		setContentView(R.layout.foldersactivityportrait);
		
		// Must be filled before layoutBannerAd runs, because that method reads it.
		FoldersActivity.displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		folderList = (ListView) findViewById(R.id.ggListView);
		
		// Sorts the shared list in place, so the adapter and the index search below both see the
		// sorted order.
		Collections.sort(GalleryView.folderList, new FolderItemComparator());

		FoldersActivity.folderAdapter = new FolderListAdapter(this, GalleryView.folderList);
		FoldersActivity.folderList.setAdapter(FoldersActivity.folderAdapter);
		// Looks for the folder named DocumentsActivity.currentFolderName; with duplicate names the
		// last match wins, and with no match selectedFolderIndex keeps its earlier value.
		for (int it1 = 0; it1 < GalleryView.folderList.size(); it1++)
			if (((FolderItem) GalleryView.folderList.get(it1)).name.contentEquals(DocumentsActivity.currentFolderName))
				GalleryView.selectedFolderIndex = it1;
		// Selects the position one before the chosen folder; for example, index 4 selects position
		// 3.
		folderList.setSelection((GalleryView.selectedFolderIndex-1));
		
		FoldersActivity.backButton = (EditModeButtonView) findViewById(R.id.ggBackBtn);
		((ImageView) FoldersActivity.backButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
		((TextView) FoldersActivity.backButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
		
		FoldersActivity.addButton= (EditModeButtonView) findViewById(R.id.ggAdd);
		((ImageView) FoldersActivity.addButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.new_folder);
		((TextView) FoldersActivity.addButton.findViewById(R.id.textForButton)).setText(R.string.iconAdd);
		
		FoldersActivity.deleteButton = (EditModeButtonView) findViewById(R.id.ggDelete);
		((ImageView) FoldersActivity.deleteButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.remove);
		((TextView) FoldersActivity.deleteButton.findViewById(R.id.textForButton)).setText(R.string.iconDelete);
			
		this.topCover = (LinearLayout) findViewById(R.id.topCover);
		this.galleryButtonsLayout = (LinearLayout) findViewById(R.id.GalleryButtonsLinearLayout);
		// Reuses GalleryView's top bar parameters, so this top bar gets the same size as that
		// screen's.
		this.topCover.setLayoutParams(GalleryView.topBarParams);
		
		FoldersActivity.docsTitle = (TextView)findViewById(R.id.topOfDocsView);

		// The portrait title is 37% of GalleryView.buttonHeight; landscape uses
		// GalleryView.helpTextRatio instead.
		if (MainScreen.screenOrientation == 1)
			FoldersActivity.docsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(GalleryView.buttonHeight*0.37f));
		else
			FoldersActivity.docsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(GalleryView.buttonHeight*GalleryView.helpTextRatio));

		// Portrait scales button text from the bottom bar height and landscape from the top bar
		// height; with edgeFactor 1.0 and a 100 px bar the text is 77 px.
		if (MainScreen.screenOrientation == 1) {
			((TextView) FoldersActivity.addButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.edgeFactor * 0.77f * GalleryView.bottomBarParams.height));
			((TextView) FoldersActivity.deleteButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.edgeFactor * 0.77f * GalleryView.bottomBarParams.height));
			((TextView) FoldersActivity.backButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.edgeFactor * 0.77f * GalleryView.bottomBarParams.height));
		}
		if (MainScreen.screenOrientation == 0) {
			((TextView) FoldersActivity.addButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.edgeFactor * 0.77f * GalleryView.topBarParams.height));
			((TextView) FoldersActivity.deleteButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.edgeFactor * 0.77f * GalleryView.topBarParams.height));
			((TextView) FoldersActivity.backButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.edgeFactor * 0.77f * GalleryView.topBarParams.height));
		}
		
		// Runs after galleryButtonsLayout and displayMetrics are set, since layoutBannerAd uses
		// both.
		layoutBannerAd();
		
		// The listeners go on each button's inner view returned by getView.
		FoldersActivity.backButton.getView().setOnTouchListener(new FolderSelectTouchListener(this));
		FoldersActivity.addButton.getView().setOnTouchListener(new NewFolderTouchListener(this));
		FoldersActivity.deleteButton.getView().setOnTouchListener(new DeleteFolderTouchListener(this));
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

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, moving the shared banner into this screen; when
		// MainScreen.ocrReady is set, no banner is attached.
		if (!MainScreen.ocrReady)
			this.attachAdView();
		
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
