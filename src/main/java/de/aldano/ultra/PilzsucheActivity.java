package de.aldano.ultra;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.ScaleXSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.jockels.open.Environment2;
import de.jockels.open.NoSecondaryStorageException;
import de.aldano.detailgallery.CustAdapterView;
import de.aldano.detailgallery.CustGallery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("ShowToast")
public class PilzsucheActivity extends FragmentActivity
{
	/**
	 * Size of the current filtered result, copied from the adapter's ergebnisCount on every
	 * notifyDataSetChanged; the previous and next buttons use it as the modulus that wraps the
	 * position.
	 */
	private int lastResultCount;
	/**
	 * Position in pilzListView of the Pilz shown on the detail page. Item clicks set it, previous
	 * and next move it, and the favourite, GPS, note and look-alike handlers and onResume all read
	 * the Pilz at this position.
	 */
	private int lastResultPosition;
	/**
	 * Passed unchanged to SettingsScreen in the settings bundle.
	 */
	public static final boolean isMainExpansionFile = true;
	
	/**
	 * SharedPreferences file shared with the security dialog and the settings screen; keys read
	 * here are skipMessage, gridOnStart, highMem, expansion_user_path and hideUserdataIcons.
	 */
	public static final String PREFS_NAME = "PreferencesFile";
	/**
	 * Sent to SettingsScreen; the OBB file name searched by getObbFilePath carries the same 12, so
	 * the two change together.
	 */
	public static final int ExpansionReleaseVersionCode = 12;
	/**
	 * Exact byte length an OBB candidate needs; getObbFilePath rejects any file of another length
	 * and logs both sizes.
	 */
	public static final int ExpansionReleaseSize = 1363288121;
	public static final int ExpansionPatchVersionCode = 0;
	public static final int ExpansionPatchSize = 0;
	/**
	 * Loaded from the highMem preference in initPreferences. When false the detail page uses the
	 * lazily loading DetailPicsAdapter gallery; when true every picture is decoded into an
	 * ImageView at once.
	 */
	public boolean highMemoryMode = false;
	/**
	 * Set by getObbFilePath in initPreferences and read back in the mount callback to ask
	 * StorageManager for the mount point, so it has to hold the same path that was handed to
	 * mountObbFile.
	 */
	public static String obbFilePath;
	/**
	 * Directory where the OBB is mounted; detail pictures are read from its img folder and it is
	 * forwarded to GalleryActivity.
	 */
	public static String obbMountPath;
	/**
	 * Flips to true only inside the asynchronous StorageManager callback, so a detail page built
	 * before the mount finishes uses the asset front picture and dummy images.
	 */
	public static boolean obbFileMounted = false;
	/**
	 * Reassigned to a new helper for each favourite, note or marker operation and closed right
	 * after it.
	 */
	private UserDatabaseHelper user_db;
    /**
     * Singleton image loader configured in onCreate; DetailPicsAdapter uses it to load gallery
     * images asynchronously.
     */
    protected ImageLoader UIL_Loader;
	ListView pilzListView;
	GridView pilzGridView;
	ToggleButton btn_favoritentoggle;
	
 	/**
 	 * Remains null until the third preload task's onPostExecute opens the database;
 	 * showPilzDescription queries it for descriptions, photos and authors.
 	 */
 	private SQLiteDatabase db;
 	
	// objects for detail gallery
	DetailPicsAdapter detailAdapter;

	// objects for viewFlipper
	ViewFlipper MyViewFlipper;
	/**
	 * One adapter instance backs both pilzListView and pilzGridView, so filtering updates both
	 * views.
	 */
	public PilzListViewAdapter adapter;
	/**
	 * Display size in pixels read once in onCreate; it sizes the search bars, the detail table and
	 * every detail picture.
	 */
	private int myScreenHeight;
	private int myScreenWidth;

	// objects for viewPager
	private ViewPager flipPageManager;
	/**
	 * Supplies the three trait tabs shown in flipPageManager.
	 */
	private ViewPagerAdapter flipPageAdapter;

	// objects for parsing of xml
	public ArrayList<Pilz> pilzArr;
	public ArrayList<Copyright> copyrightArr;

	// objects for special keyboard-behaviour on searchpage
	private View textField_mChildOfContent;
	/**
	 * Last visible height seen by textField_possiblyResizeChildOfContent; the resize runs only
	 * when the height differs from this value.
	 */
	private int textField_UsableHeightPrevious;
	/**
	 * Layout params of the content root, whose height is rewritten whenever the soft keyboard
	 * appears or disappears.
	 */
	private FrameLayout.LayoutParams textField_FrameLayoutParams;

	// pass objects
	public static Pilz doppelgaengerPilz=null;
	// the Pilz shown on the detail page, also in look-alike mode
	Pilz detailPilz;
	/**
	 * Static handoff to GpsSetterActivity: both GPS paths assign the current Pilz here before
	 * starting that activity.
	 */
	public static Pilz gpsPilz=null;
	
	/**
	 * onResume marks the Pilz at lastResultPosition, not gpsPilz, so both refer to the same item
	 * only while the result list is unchanged.
	 */
	public static boolean gpsWasSet = false;	// set by GpsSetterActivity, evaluated in onResume()
	/**
	 * All three are created on the UI thread in onCreate. Before each post the pending callbacks
	 * are removed, so quick repeated taps leave only the latest delayed rebuild.
	 */
	public Handler showPilzDescriptionHandler, mainMenuHandler, searchPageHandler;
	/**
	 * Checkbox inside the security dialog; it is set to null after the user accepts or when the
	 * dialog is skipped.
	 */
	public CheckBox dontShowAgain;

	/**
	 * After GpsSetterActivity sets gpsWasSet, the current result gets hasGps and the GPS icon goes
	 * to full alpha; the flag is cleared so this happens once per marker.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// if Mark GPS is set
		if (gpsWasSet){
			// get current gpsPilz and set hasGps true
			((Pilz) pilzListView.getItemAtPosition(lastResultPosition)).hasGps = true;
			ImageView btn_user_gps = (ImageView) findViewById(R.id.userdata_icon2);
			btn_user_gps.setAlpha(255);
			gpsWasSet = false;
		}
	}
	
	/**
	 * Called on every global layout. If the visible frame is more than a quarter shorter than the
	 * root view, a keyboard is assumed and the content is shrunk to the visible height. Example:
	 * root 1280, visible 700, difference 580 > 320, height becomes 700; visible 1230, difference
	 * 50, height returns to 1280.
	 */
	private void textField_possiblyResizeChildOfContent() {
		int usableHeightNow = textField_computeUsableHeight();
		// Skipping unchanged heights also stops a loop: the layout caused by requestLayout fires
		// onGlobalLayout again, but with the same height it does nothing.
		if (usableHeightNow != textField_UsableHeightPrevious) {
			int usableHeightSansKeyboard = textField_mChildOfContent
					.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// keyboard probably just became visible
				textField_FrameLayoutParams.height = usableHeightSansKeyboard
						- heightDifference;
			} else {
				// keyboard probably just became hidden
				textField_FrameLayoutParams.height = usableHeightSansKeyboard;
			}
			// Changing the params alone does not trigger a new measure pass; requestLayout makes
			// the new height take effect.
			textField_mChildOfContent.requestLayout();
			textField_UsableHeightPrevious = usableHeightNow;
		}
	}	
	
	/**
	 * Helper method to compute visible height; used for resizing contents
	 * according to keyboard view
	 * 
	 * @return current visible height of the screen
	 */
	private int textField_computeUsableHeight() {
		// The visible display frame leaves out the area covered by the soft keyboard, so its
		// height shrinks while the keyboard is open.
		Rect r = new Rect();
		textField_mChildOfContent.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}	
	
    /**
     * Order matters: setContentView has to come before every findViewById, the adapter must exist
     * before the first filter, and preload runs last because postParsing hands its results to that
     * adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // display security dialog AlertBox
        setContentView(R.layout.main);
        showSecurityDialog();
        
        //******** STUFF FOR RESIZING LAYOUT FOR SOFT KEYBOARD *************
		// resize the content view whenever the visible height changes
		FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
		// Child 0 of android.R.id.content is the root inflated from R.layout.main; because its
		// parent is a FrameLayout, its params can be cast to FrameLayout.LayoutParams below.
		textField_mChildOfContent = content.getChildAt(0);
		// This listener runs for the whole activity lifetime and drives the keyboard-aware resize.
		textField_mChildOfContent.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						textField_possiblyResizeChildOfContent();
					}
				});
		textField_FrameLayoutParams = (FrameLayout.LayoutParams) textField_mChildOfContent
				.getLayoutParams();		

        // create handler for showPilzDescription and initialize it null!
        showPilzDescriptionHandler = null;
        // Created on the UI thread, so their delayed runnables also touch views on the UI thread.
        showPilzDescriptionHandler = new Handler();
        
        // create handler for mainMenu and initialize it null!
        mainMenuHandler = null;
        mainMenuHandler = new Handler();
        
        // create handler for searchPage and initialize it null!
        searchPageHandler = null;
        searchPageHandler = new Handler();
        
        // get ScreenSize for window
        Display display = getWindowManager().getDefaultDisplay();
        // Pixel size of the default display, read once; a rotation does not update these values.
        myScreenHeight = display.getHeight();
        myScreenWidth = display.getWidth();
        
		// Setup the Universal Image Loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO) // stack mode
				.build();
		// The loader configured above processes requests LIFO, so the most recently requested
		// pictures load first, and keeps only one size per image in its memory cache.
		UIL_Loader = ImageLoader.getInstance();
		UIL_Loader.init(config);            
        
        // initialize list and grid view of the results page
        pilzListView = (ListView)findViewById(R.id.lvresults);
        // Fast scrolling on both views helps with long result lists.
        pilzListView.setFastScrollEnabled(true);
    	pilzGridView = (GridView)findViewById(R.id.gridresults);
    	pilzGridView.setFastScrollEnabled(true);

        // set up viewPager functionality
        flipPageManager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 keeps all three tab pages alive, so the LayoutOne, LayoutTwo and
        // LayoutThree buttons read by filterPilzlist remain in place.
        flipPageManager.setOffscreenPageLimit(2);
        // initialize the pageFlipManager
        flipPageAdapter = new ViewPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        // Page 0 starts selected; its highlighted state comes from the layout, because
        // onPageSelected fires only on a change.
        flipPageManager.setAdapter(flipPageAdapter);
        flipPageManager.setCurrentItem(0);
        // Keeps the tab headers in step with the pager: the selected tab shows its marker and
        // light text, the other two hide their markers and use the darker text colour.
        flipPageManager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// The tab labels tvform, tvfarbe and tvextras set the same pages by click, so a
				// swipe or a tap ends up in this switch.
				switch (position) {
				case 0:
					findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);
					((TextView)findViewById(R.id.txt_tab1)).setTextColor(0xfff4e3c5); 
					((TextView)findViewById(R.id.txt_tab2)).setTextColor(0xffa56f59);
					((TextView)findViewById(R.id.txt_tab3)).setTextColor(0xffa56f59);
					break;
				case 1:
					findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);
					((TextView)findViewById(R.id.txt_tab1)).setTextColor(0xffa56f59);
					((TextView)findViewById(R.id.txt_tab2)).setTextColor(0xfff4e3c5);
					((TextView)findViewById(R.id.txt_tab3)).setTextColor(0xffa56f59);
					break;
				case 2:
					findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.third_tab).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_tab1)).setTextColor(0xffa56f59);
					((TextView)findViewById(R.id.txt_tab2)).setTextColor(0xffa56f59);
					((TextView)findViewById(R.id.txt_tab3)).setTextColor(0xfff4e3c5);
					break;
				}
			}
		});

        // set up viewFlipper functionality
        MyViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
      
        // set layout height from name search layout
        LinearLayout namesearchlayout = (LinearLayout) findViewById(R.id.namesearchlayout);
        // Bar heights are fractions of the screen height: 10% for the name search bar, 8.5% for
        // both tab bars; on a 1280 px screen that is 128 and 108 px.
        namesearchlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(myScreenHeight*0.1)));

        // set layout-height from tabs at search page
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.backlayout);
        backLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(myScreenHeight*0.085)));

        LinearLayout backLayout2 = (LinearLayout) findViewById(R.id.backlayout2);
        backLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(myScreenHeight*0.085)));

        // find all buttons
        Button btn_bestimmung = (Button)findViewById(R.id.btn_bestimmung);
        Button btn_userdata = (Button)findViewById(R.id.btn_userdata);
        Button btn_hilfe = (Button)findViewById(R.id.btn_hilfe);
        Button btn_security = (Button)findViewById(R.id.btn_security);
        Button btn_impressum = (Button)findViewById(R.id.btn_impressum);        
        ImageButton btn_reset = (ImageButton)findViewById(R.id.btn_reset);
        ImageButton btn_reset2 = (ImageButton)findViewById(R.id.btn_reset2);
        ImageButton btn_quicksearch = (ImageButton)findViewById(R.id.btn_quicksearch);
        ImageButton btn_exit = (ImageButton)findViewById(R.id.btn_exit);
        ImageButton btn_menuexit = (ImageButton)findViewById(R.id.btn_menuexit);
        ImageButton btn_settings = (ImageButton)findViewById(R.id.btn_settings);
        Button btn_ergebnisse = (Button)findViewById(R.id.btn_ergebnisse);
        Button btn_zurueck = (Button)findViewById(R.id.btn_zurueck);
        ImageButton btn_zum_menue = (ImageButton)findViewById(R.id.btn_goback);
        final ImageButton btn_namesearch = (ImageButton)findViewById(R.id.btn_namesearch);
        ToggleButton btn_latein = (ToggleButton)findViewById(R.id.btn_latein);
        btn_favoritentoggle = (ToggleButton)findViewById(R.id.btn_favoritentoggle);
        ToggleButton btn_gridtoggle = (ToggleButton)findViewById(R.id.btn_gridtoggle);
        ImageButton btn_next_result = (ImageButton)findViewById(R.id.btn_next_result);
        ImageButton btn_prev_result = (ImageButton)findViewById(R.id.btn_prev_result);
		final ImageView btn_user_favourite = (ImageView) findViewById(R.id.userdata_icon1);
		final ImageView btn_user_gps = (ImageView) findViewById(R.id.userdata_icon2);
		final ImageView btn_user_notes = (ImageView) findViewById(R.id.userdata_icon3);
        ImageButton btn_confusion = (ImageButton)findViewById(R.id.btn_confusion);
        Button btn_doppelgaenger_back = (Button)findViewById(R.id.btn_doppelgaenger_back);

       	// This button is visible only in look-alike mode and goes through onBackPressed, which
       	// rebuilds the Pilz remembered in doppelgaengerPilz.
       	btn_doppelgaenger_back.setOnClickListener(new View.OnClickListener() {       		
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

       	// show a dialog listing the look-alikes of the current pilz
       	btn_confusion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a list dialog of the current Pilz's look-alikes, with that Pilz's picture
				// as icon and its name up to the first comma in the title.
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(PilzsucheActivity.this);
				ArrayList<Pilz> pilzArray = new ArrayList<Pilz>();
				// The current Pilz is the one shown, in look-alike mode too.
				final Pilz tempPilz = detailPilz;
				try {
					// The asset name uses ID + 1 because Pilz IDs are 0-based indexes into pilzArr
					// while picture files are numbered from 1.
					BitmapDrawable assetImage = (BitmapDrawable) BitmapDrawable.createFromStream(getAssets()
							.open("img/" + (tempPilz.ID + 1) + ".jpg"), null);
					// Icon box is a quarter of the screen width at 3:2; integer division truncates
					// first, e.g. 720 px gives 180 wide and 180 / 3 * 2 = 120 high, while 181 also
					// gives 120.
					int newWidth = myScreenWidth / 4;
					int newHeight = newWidth / 3 * 2;
					BitmapDrawable assetResized = resizeBitmap(newWidth, newHeight, assetImage);
					builderSingle.setIcon(assetResized);
				} catch (IOException e) {
					// If the picture asset cannot be opened, the generic confusion drawable
					// becomes the icon.
					builderSingle.setIcon(R.drawable.confusion);
					e.printStackTrace();
				}
				SpannableStringBuilder ssBuilder = new SpannableStringBuilder("Doppelg\u00e4nger von "
						+ shortenToFirstComma(tempPilz.name));
				ScaleXSpan span1 = new ScaleXSpan(1.0F);
				ssBuilder.setSpan(span1, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				builderSingle.setTitle(ssBuilder);
				// Look-alike numbers are 1-based, so each is looked up at index ID - 1 in pilzArr;
				// number 1 maps to pilzArr[0].
				for (int i = 0; i < tempPilz.doppelgaenger.size(); i++) {
					int ID = tempPilz.doppelgaenger.get(i).intValue();
					Pilz doppelgaenger = pilzArr.get(ID - 1);
					pilzArray.add(doppelgaenger);
				}
				// Returns null if the adapter constructor throws.
				final ConfusionViewAdapter confusionAdapter = getConfusionAdapter(pilzArray);
				builderSingle.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// which is the position in pilzArray order, so the adapter maps it straight to the
				// chosen Pilz.
				builderSingle.setAdapter(confusionAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Pilz selectedPilz = confusionAdapter.getMushroomFromPosition(which);
						freeDetailPageMemory();
						freeDetailPageMemory();
						// The detail page is cleared now and rebuilt 100 ms later; removing
						// pending callbacks first leaves only one rebuild queued.
						showPilzDescriptionHandler.removeCallbacksAndMessages(null);
						// The current Pilz is stored in doppelgaengerPilz, which switches
						// showPilzDescription into look-alike mode and lets onBackPressed return
						// to it.
						showPilzDescriptionHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// remember the pilz to return to
								doppelgaengerPilz = (Pilz) pilzListView.getItemAtPosition(lastResultPosition);
								showPilzDescription(selectedPilz);
							}
						}, 100);
					}
				});
				AlertDialog dialog1 = builderSingle.show();
				// getListView is set only after show(), so the background is applied after the
				// dialog exists; any exception is ignored.
				try {
					dialog1.getListView().setBackgroundColor(Color.BLACK);
				} catch (Exception e) {}
			}

			private ConfusionViewAdapter getConfusionAdapter(ArrayList<Pilz> pilzArray) {
				ConfusionViewAdapter adapter = null;
				try {
					adapter = new ConfusionViewAdapter(getBaseContext(), R.layout.mainlvitem, pilzArray);
				} catch (Exception e) {}
				return adapter;
			}
		});

       	// toggle favourite state of the current pilz
       	btn_user_favourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the favourite in both memory and the user database; alpha 255 marks set
				// and 50 unset, matching the dimming in showPilzDescription.
				Pilz tempPilz = (Pilz) pilzListView.getItemAtPosition(lastResultPosition);
				// Each toggle opens a new helper and closes it right after the single write.
				user_db = new UserDatabaseHelper(getApplicationContext());
				if (!tempPilz.isFavourite) {
					btn_user_favourite.setAlpha(255);
					Favorite fav = new Favorite(tempPilz.ID);
					user_db.createFavorite(fav);
					user_db.closeDB();
					tempPilz.isFavourite = true;
					Toast.makeText(getBaseContext(), "zu Favoriten hinzugef\u00fcgt", Toast.LENGTH_SHORT).show();
				} else {
					btn_user_favourite.setAlpha(50);
					user_db.deleteFavorite(tempPilz.ID);
					user_db.closeDB();
					tempPilz.isFavourite = false;
					Toast.makeText(getBaseContext(), "aus Favoriten gel\u00f6scht", Toast.LENGTH_SHORT).show();
				}
			}
		});

       	// set the finding place of the current pilz
       	btn_user_gps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tempPilz is final so the dialog buttons below can put it into gpsPilz.
				final Pilz tempPilz = (Pilz) pilzListView.getItemAtPosition(lastResultPosition);
				// The GPS provider state picks the path: disabled shows a dialog with settings,
				// manual entry or cancel; enabled goes straight to GpsSetterActivity.
				boolean enabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (!enabled) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(PilzsucheActivity.this);
					alertDialog.setTitle("Kein Zugriff auf GPS");
					Drawable icon = getResources().getDrawable(R.drawable.user_gps_off);
					Drawable resizedIcon = resizeDrawable(icon, 48);
					alertDialog.setIcon(resizedIcon);
					alertDialog.setMessage("GPS ist nicht aktiviert. M\u00f6chten Sie zu dem Einstellungsmen\u00fc Ihres Endger\u00e4tes wechseln oder Ihren Fundort per Klick bestimmen?");
					alertDialog.setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system location settings by action string; no result comes
							// back to this screen.
							Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
							startActivity(intent);
						}
					});
					alertDialog.setNeutralButton("manuelle Eingabe", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Manual entry still goes through gpsPilz, because GpsSetterActivity
							// receives the Pilz only via this static field.
							gpsPilz = tempPilz;
							Intent intent = new Intent(PilzsucheActivity.this, GpsSetterActivity.class);
							startActivity(intent);
						}
					});
					alertDialog.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alertDialog.show();
				} else {
					gpsPilz = tempPilz;
					Intent intent = new Intent(PilzsucheActivity.this, GpsSetterActivity.class);
					startActivity(intent);
				}
			}
		});

       	// show, create, edit or delete the note of the current pilz
       	btn_user_notes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notes dialog: with no stored text only the new button shows; with text the note
				// is shown read-only with an edit button. OK stores the edit, delete removes the
				// note, back just closes.
				final Pilz tempPilz = (Pilz) pilzListView.getItemAtPosition(lastResultPosition);
				AlertDialog.Builder builder = new AlertDialog.Builder(PilzsucheActivity.this);
				View notes_view = LayoutInflater.from(PilzsucheActivity.this).inflate(R.layout.notes_view, null);
				builder.setView(notes_view);
				user_db = new UserDatabaseHelper(getApplicationContext());
				// The note is read once before the dialog opens; tempNote is not reloaded after
				// the user saves.
				final Note tempNote = user_db.getNote(tempPilz.ID);
				user_db.closeDB();
				int width = getWindowManager().getDefaultDisplay().getWidth();
				// show() comes before setLayout because the window size can only be changed once
				// the dialog exists; width is the display width minus 8 px.
				final AlertDialog diag = builder.show();
				diag.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				diag.getWindow().setLayout(width - 8, ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView notes_titleText = (TextView) notes_view.findViewById(R.id.notes_titleText);
				// Titles longer than 20 characters are cut to 20 plus "...", so a 25-character
				// name gives a 23-character title.
				String notizString = tempPilz.name;
				if (notizString.length() > 20) {
					notizString = notizString.substring(0, 20) + "...";
				}
				notes_titleText.setText("Notiz - " + notizString);
				final ScrollView notes_displayText = (ScrollView) notes_view.findViewById(R.id.notes_displayText);
				TextView notes_displayTextInside = (TextView) notes_view.findViewById(R.id.notes_displayTextInside);
				final EditText notes_editText = (EditText) notes_view.findViewById(R.id.notes_editText);
				final Button btn_notes_new = (Button) notes_view.findViewById(R.id.btn_notes_new);
				final Button btn_notes_edit = (Button) notes_view.findViewById(R.id.btn_notes_edit);
				final Button btn_notes_ok = (Button) notes_view.findViewById(R.id.btn_notes_ok);
				final Button btn_notes_delete = (Button) notes_view.findViewById(R.id.btn_notes_delete);
				Button btn_notes_back = (Button) notes_view.findViewById(R.id.btn_notes_back);
				// A null note text means no note is stored for this Pilz.
				if (tempNote.getText() == null) {
					btn_notes_new.setVisibility(View.VISIBLE);
					btn_notes_new.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							notes_editText.setVisibility(View.VISIBLE);
							btn_notes_ok.setVisibility(View.VISIBLE);
							btn_notes_new.setVisibility(View.GONE);
						}
					});
				} else {
					notes_displayText.setVisibility(View.VISIBLE);
					notes_displayTextInside.setText(tempNote.getText());
					btn_notes_edit.setVisibility(View.VISIBLE);
					btn_notes_edit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							notes_editText.setVisibility(View.VISIBLE);
							notes_editText.setText(tempNote.getText());
							btn_notes_ok.setVisibility(View.VISIBLE);
							btn_notes_delete.setVisibility(View.VISIBLE);
							notes_displayText.setVisibility(View.GONE);
							btn_notes_edit.setVisibility(View.GONE);
						}
					});
				}
				btn_notes_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tempTxt = notes_editText.getText().toString();
						// Empty input writes nothing and leaves hasNote and any stored note
						// unchanged; the dialog still closes.
						if (tempTxt.length() > 0) {
							user_db = new UserDatabaseHelper(getApplicationContext());
							user_db.createNote(new Note(tempPilz.ID, tempTxt));
							user_db.closeDB();
							tempPilz.hasNote = true;
							btn_user_notes.setAlpha(255);
						}
						diag.cancel();
					}
				});
				// Delete is visible only after edit was tapped, so it only appears when a note
				// exists.
				btn_notes_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDatabaseHelper user_db = new UserDatabaseHelper(getBaseContext());
						user_db.deleteNote(tempPilz.ID);
						user_db.closeDB();
						tempPilz.hasNote = false;
						btn_user_notes.setAlpha(50);
						diag.cancel();
					}
				});
				btn_notes_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						diag.cancel();
					}
				});
			}
		});

    	// Next and previous wrap around the filtered results; the target Pilz is read inside the
    	// delayed runnable, so it uses lastResultPosition at run time.
    	btn_next_result.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				// With 10 results, position 9 goes to (9 + 1) % 10 = 0.
				lastResultPosition = (lastResultPosition + 1) % lastResultCount;
				freeDetailPageMemory();
				showPilzDescriptionHandler.removeCallbacksAndMessages(null);
				// The old page is cleared at once and the new one built 100 ms later; pending
				// rebuilds are removed first so fast taps show only the final position.
				showPilzDescriptionHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Pilz tempPilz = (Pilz) pilzListView.getItemAtPosition(lastResultPosition);
						showPilzDescription(tempPilz);
					}
				}, 100);
			}
        });
    	btn_prev_result.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				// Adding lastResultCount keeps the left operand non-negative, because Java's %
				// keeps the sign; from 0 with 10 results: (0 - 1 + 10) % 10 = 9.
				lastResultPosition = (lastResultPosition - 1 + lastResultCount) % lastResultCount;
				freeDetailPageMemory();
				showPilzDescriptionHandler.removeCallbacksAndMessages(null);
				showPilzDescriptionHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Pilz tempPilz = (Pilz) pilzListView.getItemAtPosition(lastResultPosition);
						showPilzDescription(tempPilz);
					}
				}, 100);
			}
        });
        
        // Both exit buttons finish the activity and then end the whole process.
        btn_exit.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				finish();
				System.exit(0);
         	}
        });
        btn_menuexit.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				finish();
				System.exit(0);
         	}
        });
       	btn_zum_menue.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				switchToViewflipperPage(0);
         	}
        });
    	btn_reset.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				resetPilzsuche();
         	}
        });
    	btn_reset2.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				resetPilzsuche();
         	}
        });    	
    	// Jumps to the results page and focuses the name field with the soft keyboard, so typing
    	// filters immediately.
    	btn_quicksearch.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				switchToViewflipperPage(2);
				final EditText namefield = (EditText)findViewById(R.id.namefield);
				namefield.requestFocus();
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(namefield, InputMethodManager.SHOW_IMPLICIT);
			}
        });      
       	btn_ergebnisse.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View view)
			{
				switchToViewflipperPage(2);
        	}
        });
       	btn_zurueck.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View view)
			{
	 			switchToViewflipperPage(1);
        	}
        });
		// Clearing the text triggers the TextWatcher below, which hides this button and refilters.
		btn_namesearch.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View view)
			{
				final EditText namefield = (EditText)findViewById(R.id.namefield);
				namefield.setText("");
			}
        });
		// re-filter when switching between common and latin names
       	btn_latein.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View view)
			{
				filterPilzlist(null);
        	}
        });
       	// The favourites toggle is read inside filterPilzlist, so the click only triggers a new
       	// filter run.
       	btn_favoritentoggle.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View view)
			{
				filterPilzlist(null);
        	}
        });    	
       	// Grid functionality
       	btn_gridtoggle.setOnClickListener(new View.OnClickListener()
       	{
			// Swaps list and grid, clearing the images of the view being hidden so its bitmaps can
			// be collected, then reselects about the same first row in the newly visible view.
			public void onClick(View view)
			{
				// Both views share one adapter; gridIsToggled only records the mode, and getView
				// picks the row layout by checking which view is the parent.
				if (pilzGridView.getVisibility() == View.VISIBLE) {
					// get first visible position
					int firstVisible = pilzGridView.getFirstVisiblePosition();

					// toggle views
					pilzGridView.setVisibility(View.GONE);
					pilzListView.setVisibility(View.VISIBLE);
					adapter.gridIsToggled=false;
					
					// clear grid-views
					int count = pilzGridView.getCount();
					// The loop runs up to getCount, but only rows currently attached as children
					// exist; getChildAt returns null for the rest, which the null check skips.
					for (int i = 0; i < count; i++) {
						LinearLayout v = (LinearLayout) pilzGridView.getChildAt(i);
						if (v != null) {
							ImageView icon = (ImageView) v.findViewById(R.id.imgGridIcon);
							icon.setImageDrawable(null);
							TextView listtext = (TextView) v.findViewById(R.id.txtGridText);
							listtext.setBackgroundDrawable(null);
						}
					}
					// Refreshing rebinds the visible rows; the adapter's override also scrolls the
					// list to the top before the setSelection call that follows.
					adapter.notifyDataSetChanged();
					// set listview near the same position
					pilzListView.setSelection(firstVisible + 2);
					
					GC();
				} else {
					// get first visible position
					int firstVisible = pilzListView.getFirstVisiblePosition();
					
					// toggle views
					pilzListView.setVisibility(View.GONE);
					pilzGridView.setVisibility(View.VISIBLE);
					adapter.gridIsToggled=true;
					
					// clear list-views
					int countlv = pilzListView.getCount();
					// Same cleanup for the list rows when switching to the grid; only attached
					// children are non-null.
					for (int i = 0; i < countlv; i++) {
						LinearLayout v = (LinearLayout) pilzListView.getChildAt(i);
						if (v != null) {
							ImageView icon = (ImageView) v.findViewById(R.id.imgListIcon);
							icon.setBackgroundDrawable(null);
							icon.setImageDrawable(null);
							ImageView essbarkeits_icon = (ImageView) v.findViewById(R.id.imgListEssbarkeit);
							essbarkeits_icon.setBackgroundDrawable(null);
							essbarkeits_icon.setImageDrawable(null);
							TextView listtext = (TextView) v.findViewById(R.id.txtListText);
							listtext.setBackgroundDrawable(null);
						}
					}
					// refresh
					adapter.notifyDataSetChanged();
					// set gridview on the same row position
					pilzGridView.setSelection(firstVisible);
					
					// free all garbage
					GC();
				}
        	}
        });    	
       	btn_bestimmung.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				switchToViewflipperPage(1);
         	}
        });
       	btn_userdata.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				// UserdataScreen receives the list and this activity through static fields, set
				// before the activity starts.
				UserdataScreen.pilzArr=pilzArr;
				UserdataScreen.psa=PilzsucheActivity.this;
				// running the userdata activity
				Intent intent = new Intent(PilzsucheActivity.this, UserdataScreen.class);
				startActivity(intent);
         	}
        });        
       	btn_hilfe.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				// running the help activity
				Intent intent = new Intent(PilzsucheActivity.this, HelpScreen.class);
				startActivity(intent);
            }
        });    	
       	btn_security.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				// running the security activity
				Intent intent = new Intent(PilzsucheActivity.this, SecurityScreen.class);
				startActivity(intent);
            }
        });    	
       	btn_impressum.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				// running the impressum activity
				Intent intent = new Intent(PilzsucheActivity.this, ImpressumScreen.class);
				startActivity(intent);
            }
        });
       	// Settings receives the list and this activity through static fields, and the expansion
       	// constants, mount state and OBB path in the bundle.
       	btn_settings.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				// running the settings activity
				SettingsScreen.pilzArr=pilzArr;
				// SettingsScreen keeps a reference to this activity through this static field.
				SettingsScreen.psa=PilzsucheActivity.this;
				Intent intent = new Intent(PilzsucheActivity.this, SettingsScreen.class);
				// Keys in this bundle are read by SettingsScreen, so they have to match there
				// exactly.
				Bundle b = new Bundle();
				b.putString("PREFS_NAME", PilzsucheActivity.PREFS_NAME);
				b.putInt("ExpansionReleaseVersionCode", ExpansionReleaseVersionCode);
				b.putInt("ExpansionReleaseSize", ExpansionReleaseSize);
				b.putInt("ExpansionPatchVersionCode", ExpansionPatchVersionCode);
				b.putInt("ExpansionPatchSize", ExpansionPatchSize);
				b.putBoolean("isMainExpansionFile", isMainExpansionFile);
				b.putBoolean("ObbLoaded", PilzsucheActivity.obbFileMounted);
				b.putString("ObbFilePath", PilzsucheActivity.obbFilePath);
				intent.putExtras(b);
				startActivity(intent);
            }
        });
       	// extra-command for viewer pager
       	TextView tvform = (TextView)findViewById(R.id.txt_tab1);
       	TextView tvfarbe = (TextView)findViewById(R.id.txt_tab2);
       	TextView tvextras = (TextView)findViewById(R.id.txt_tab3);
       	// Each tab label selects its pager page; onPageSelected then updates the markers and
       	// colours.
       	tvform.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				flipPageManager.setCurrentItem(0);
         	}
        });        
       	tvfarbe.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				flipPageManager.setCurrentItem(1);
         	}
        });
       	tvextras.setOnClickListener(new View.OnClickListener()
       	{
			public void onClick(View v)
			{
				flipPageManager.setCurrentItem(2);
         	}
        });
       	// show/hide erase button when editing field
       	final EditText namefield = (EditText)findViewById(R.id.namefield);
       	// Every text change refilters the list, so the results follow the name field as the user
       	// types.
       	namefield.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear button is visible only while the field holds text.
				if (namefield.length() > 0) 
					btn_namesearch.setVisibility(View.VISIBLE); 
				else 
					btn_namesearch.setVisibility(View.GONE);
				// This watcher is attached before the adapter exists; filterPilzlist checks for a
				// null adapter.
				filterPilzlist(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
       	});
       	// editor action
       	namefield.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			// Only IME_ACTION_DONE is handled; other actions return false and keep the default
			// behaviour.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// After hiding the keyboard the focus moves to namesearchlayout so the cursor
				// leaves the field.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// minimize keyboard after clicking on ok button
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(namefield.getWindowToken(), 0);
			        
					// remove also cursor from namefield
					namefield.clearFocus();
					LinearLayout myLayout = (LinearLayout) findViewById(R.id.namesearchlayout);
					// requestFocus on the layout succeeds only if it is focusable.
					myLayout.requestFocus();

					handled = true;
				}
				// Returning true stops the system from acting on DONE again.
				return handled;
			}
       	});

		// INITIALIZE PILZARRAY
        ArrayList<Pilz> pilzArr = new ArrayList<Pilz>();
		
        // This local list, not the pilzArr field, backs the adapter: it starts empty and is filled
        // only when the filter publishes results.
        try
        {
			// Initialize the Adapter for Results page
			adapter = new PilzListViewAdapter(this, R.layout.mainlvitem, pilzArr);
			// Both views use the same adapter, so one filter run updates both.
			pilzListView.setAdapter(adapter);
			pilzGridView.setAdapter(adapter);
			
			// The row's ViewHolder tag carries its Pilz, so the click does not need to map the
			// position back.
			pilzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			// The detail page is built before lastResultPosition changes; nothing in
	    			// showPilzDescription reads that field.
	    			ViewHolder holder = (ViewHolder) view.getTag();
					showPilzDescription(holder.pilz);
					// This position is later used with pilzListView.getItemAtPosition even when
					// the click came from the grid; both show the same adapter data.
					lastResultPosition = position;
				}
			});

			pilzGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ViewHolder holder = (ViewHolder) view.getTag();
					showPilzDescription(holder.pilz);
					lastResultPosition = position;
				}
			});

        }catch (Exception e) {        	
			e.printStackTrace();
		}
		// Starts the background loading last, after the adapter exists for postParsing to fill.
		preload();
    }
    
    /**
     * Calls with the page already shown do nothing. Moving to a lower page uses the forward
     * animations, a higher page the back animations; leaving page 1 backwards or page 0 forwards
     * uses flipempty instead.
     */
    public void switchToViewflipperPage(final int newPage){

    	// currentPage is captured before the switch so the listener below frees the page being
    	// left.
    	final int currentPage = MyViewFlipper.getDisplayedChild();
    	if (currentPage != newPage){
    		Animation inAnimation = null;  
    		Animation outAnimation = null;
    		// Example: detail (3) to results (2) uses flipinforward and flipoutforward; search (1)
    		// to menu (0) uses flipempty for both.
    		if (currentPage > newPage){
    			inAnimation = AnimationUtils.loadAnimation(this, R.anim.flipinforward); 
    			outAnimation = AnimationUtils.loadAnimation(this, R.anim.flipoutforward);
        		// Leaving the search page toward the menu is the backward move without animation.
        		if (currentPage == 1){
            		inAnimation = AnimationUtils.loadAnimation(this, R.anim.flipempty); 
            		outAnimation = AnimationUtils.loadAnimation(this, R.anim.flipempty);
        		}	
        	} else{
    			inAnimation = AnimationUtils.loadAnimation(this, R.anim.flipinback); 
    			outAnimation = AnimationUtils.loadAnimation(this, R.anim.flipoutback);
        		// Leaving the menu for a higher page is the forward move without animation.
        		if (currentPage == 0){
            		inAnimation = AnimationUtils.loadAnimation(this, R.anim.flipempty); 
            		outAnimation = AnimationUtils.loadAnimation(this, R.anim.flipempty);
        		}   		   			
        	}
    	
        	// Both animations are loaded for every real switch, so outAnimation is never null when
        	// the listener is attached.
        	MyViewFlipper.setInAnimation(inAnimation);
        	MyViewFlipper.setOutAnimation(outAnimation);
        	MyViewFlipper.setDisplayedChild(newPage);
        
        	// At the start of the out animation the new page's images are restored; at its end the
        	// old page's images are freed, so both are loaded only while the transition runs.
        	outAnimation.setAnimationListener(new Animation.AnimationListener() {
			
        		@Override
        		public void onAnimationStart(Animation animation) {
        			// restore memory of the page that gets visible
        			switch (newPage){
						case 0 : {
		    				restoreMenuMemory();
		    				break;
		    			}
		    			case 1 : {
		    				restoreSearchPageMemory();
		    				break;
		       			}
		    			case 2 : {
		    				// coming back from the detail page: keep list position, drop gallery images
		    				if (currentPage==3){
		    	    			// Coming back from the detail page keeps the list where it was
		    	    			// (false skips the jump to the top) and drops the gallery views;
		    	    			// any other arrival scrolls to the top.
		    	    			adapter.notifyDataSetChanged(false);
		    					CustGallery mList = (CustGallery) findViewById(R.id.desc_horizontalview);
		    					// The gallery is emptied in layout only, without a new layout
		    					// request.
		    					mList.removeAllViewsInLayout();
		    				} else{
		    					adapter.notifyDataSetChanged();
		    				}
		    				break;
		       			}
		    		}
        		}
			
        		@Override
    			public void onAnimationRepeat(Animation animation) {

    			}
        		      
        		// Each free method is paired with a restore method that runs when its page shows
        		// again.
        		@Override
        		public void onAnimationEnd(Animation animation) {
        			// free memory of the page that is not visible anymore
        			switch (currentPage){
        			
						case 0 : {
		    				freeMenuMemory();
		    				break;
		    			}
		    			case 1 : {
		    				freeSearchPageMemory();
		    				break;
		       			}
		    			case 2 : {
		    				freeResultPageMemory();
		    				break;
		       			}
		    			case 3 : {
		    				freeDetailPageMemory();
		    				break;
		    			}
		    		}
        		}
			});			
        }
    }    

	/**
	 * Clears every search criterion: tab buttons, name field, diameter range 1 to 25, favourites
	 * and trait list, then filters again.
	 */
	public void resetPilzsuche(){
		// reset all buttons		
		LayoutOne.resetButtons();
		LayoutTwo.resetButtons();
		LayoutThree.resetButtons();
		final EditText namefield = (EditText)findViewById(R.id.namefield);
		// Emptying the field fires the TextWatcher, which already calls filterPilzlist with the
		// current button states.
		namefield.setText("");
		// These adapter fields are read back from LayoutOne and the favourites toggle by the next
		// filterPilzlist call.
		adapter.durchmesserfilter=false;
		adapter.onlyFavorites=false;
		// 1 and 25 are the default diameter bounds used when no diameter is filtered.
		adapter.minDurchmesser=1;
		adapter.maxDurchmesser=25;
		
		// turn off favorites
		btn_favoritentoggle.setChecked(false);
		// reset Durchmesser Button
		ToggleButton btn_durchmesser = (ToggleButton)findViewById(R.id.btn_durchmesser);
		btn_durchmesser.setChecked(false);
		// empty the result for no filter
		ArrayList<String> tempList = new ArrayList<String>();
		// An empty list makes the trait check pass for every Pilz; the text given to filter() is
		// not read by PilzFilter.
		adapter.activePilzeigenschaften = tempList;
		// filter it
		adapter.getFilter().filter("reset");
	}

	/**
	 * Both calls only request a collection; the runtime decides whether and when it runs.
	 */
	public void GC(){
		System.gc();
		Runtime.getRuntime().gc();		
	}
	
	/**
	 * Drops the menu's logo and background when the menu leaves the screen; restoreMenuMemory sets
	 * the same two drawables again.
	 */
	public void freeMenuMemory(){
		ImageView logo = (ImageView) findViewById(R.id.logo_image);
		logo.setImageDrawable(null);
		RelativeLayout main_menu_layout = (RelativeLayout) findViewById(R.id.main_menu_layout);
		main_menu_layout.setBackgroundDrawable(null);
		GC();
	}
	
	/**
	 * Restores the logo and background 100 ms after the menu starts to appear.
	 */
	public void restoreMenuMemory(){
		GC();
		// redraw logo and background shortly after the menu gets visible
		mainMenuHandler.removeCallbacksAndMessages(null);
		// Views are looked up inside the runnable, so they are resolved when it runs.
		mainMenuHandler.postDelayed( new Runnable() {
	        @Override
	        public void run() {
	        	ImageView logo = (ImageView) findViewById(R.id.logo_image);
	        	logo.setImageResource(R.drawable.logo);
	        	RelativeLayout main_menu_layout = (RelativeLayout) findViewById(R.id.main_menu_layout);
	        	main_menu_layout.setBackgroundResource(R.drawable.menubg3);
	        }
		}, 100 );
	}
	/**
	 * Clears the drawables of the search page's buttons and bars and lets each tab free its own;
	 * restoreSearchPageMemory sets the same views back, so a view added to one list needs the same
	 * entry in the other.
	 */
	public void freeSearchPageMemory(){
		ImageButton btn_exit = (ImageButton)findViewById(R.id.btn_exit);
		ImageButton btn_zum_menue = (ImageButton)findViewById(R.id.btn_goback);
    	ImageButton btn_reset = (ImageButton)findViewById(R.id.btn_reset);
    	ImageButton btn_quicksearch = (ImageButton)findViewById(R.id.btn_quicksearch);
		LinearLayout searchpage_header = (LinearLayout) findViewById(R.id.searchpage_header);
		LinearLayout searchpage_footer = (LinearLayout) findViewById(R.id.searchpage_footer);
		LinearLayout layout_one = (LinearLayout) findViewById(R.id.layout_one);
		LinearLayout lyout_two = (LinearLayout) findViewById(R.id.layout_two);		

		btn_exit.setBackgroundDrawable(null);
		btn_zum_menue.setBackgroundDrawable(null);
		btn_reset.setBackgroundDrawable(null);
		btn_reset.setImageDrawable(null);
		btn_quicksearch.setBackgroundDrawable(null);
		btn_quicksearch.setImageDrawable(null);
		searchpage_header.setBackgroundDrawable(null);
		searchpage_footer.setBackgroundDrawable(null);
		layout_one.setBackgroundDrawable(null);
		lyout_two.setBackgroundDrawable(null);		
		
		// call local freeMemory for each layout
		LayoutOne.freeMemory();
		// Each tab class frees its own images; these are static calls on the tab classes.
		LayoutTwo.freeMemory();
		LayoutThree.freeMemory();
		
		GC();
	}
	/**
	 * Restores the same drawables that freeSearchPageMemory cleared, in the same view list, after
	 * the delay below.
	 */
	public void restoreSearchPageMemory(){
		GC();
		// wait 50ms before redrawing to make the swipe smoother
		searchPageHandler.removeCallbacksAndMessages(null);
		searchPageHandler.postDelayed( new Runnable() {
	        @Override
	        public void run() {
				ImageButton btn_exit = (ImageButton)findViewById(R.id.btn_exit);
				ImageButton btn_zum_menue = (ImageButton)findViewById(R.id.btn_goback);
		    	ImageButton btn_reset = (ImageButton)findViewById(R.id.btn_reset);
		    	ImageButton btn_quicksearch = (ImageButton)findViewById(R.id.btn_quicksearch);
				LinearLayout searchpage_header = (LinearLayout) findViewById(R.id.searchpage_header);
				LinearLayout searchpage_footer = (LinearLayout) findViewById(R.id.searchpage_footer);
				LinearLayout layout_one = (LinearLayout) findViewById(R.id.layout_one);
				LinearLayout lyout_two = (LinearLayout) findViewById(R.id.layout_two);		

				btn_exit.setBackgroundResource(R.drawable.skin_cross);
				btn_zum_menue.setBackgroundResource(R.drawable.resetbutton);
				btn_reset.setBackgroundResource(R.drawable.tb_recycler);
				btn_reset.setImageResource(R.drawable.recycler);
				btn_quicksearch.setBackgroundResource(R.drawable.tb_recycler);
				btn_quicksearch.setImageResource(R.drawable.quicksearch);
				searchpage_header.setBackgroundResource(R.drawable.skin_header);
				searchpage_footer.setBackgroundResource(R.drawable.skin_button);
				layout_one.setBackgroundResource(R.drawable.skin_viewpager);
				lyout_two.setBackgroundResource(R.drawable.skin_viewpager);
				
				// The tabs reload their own images in the same delayed runnable.
				LayoutOne.restoreMemory();
				LayoutTwo.restoreMemory();
				LayoutThree.restoreMemory();
	        }
		}, 50 );
	}
	/**
	 * Clears icons and text backgrounds of the result rows that are currently attached, for both
	 * grid and list, once the results page has slid away.
	 */
	public void freeResultPageMemory(){
		int count = pilzGridView.getCount();
		// Only visible rows are children, so getChildAt returns null for most indexes up to
		// getCount, and the null checks skip them.
		for (int i=0; i<count; i++){

			// Grid rows are searched with the list-row ids; each lookup result is null-checked
			// before use.
			LinearLayout v = (LinearLayout)pilzGridView.getChildAt(i);
			if (v != null) {								
				ImageView icon = (ImageView) v.findViewById(R.id.imgListIcon);
				if (icon != null) icon.setImageDrawable(null);
				TextView listtext = (TextView)v.findViewById(R.id.txtListText);
				if (listtext != null) listtext.setBackgroundDrawable(null);
			}
		}

		// List rows also have an edibility icon, cleared here along with the picture and text
		// background.
		int countlv = pilzListView.getCount();
		for (int i=0; i<countlv; i++){
			LinearLayout v = (LinearLayout)pilzListView.getChildAt(i);
			if (v != null) {
				ImageView icon = (ImageView) v.findViewById(R.id.imgListIcon);
				icon.setBackgroundDrawable(null);
				if (icon != null) icon.setImageDrawable(null);
				ImageView essbarkeits_icon = (ImageView) v.findViewById(R.id.imgListEssbarkeit);
				if (essbarkeits_icon != null){
					essbarkeits_icon.setBackgroundDrawable(null);
					essbarkeits_icon.setImageDrawable(null);
				}
				TextView listtext = (TextView)v.findViewById(R.id.txtListText);
				if (listtext != null) listtext.setBackgroundDrawable(null);
			}
		}
		GC();
	}
	/**
	 * Empties the description table and the picture strip of the detail page; showPilzDescription
	 * fills both again from scratch.
	 */
	public void freeDetailPageMemory(){
		TableLayout Tlayout = (TableLayout)findViewById(R.id.desc_tabelle);
		Tlayout.removeAllViewsInLayout();
		LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.desc_scrollviewlayout);
		scrollLayout.removeAllViews();
		
		GC();
	}

	
	// set Data for Results Page
	public void setPreloaderResults(ArrayList<Pilz> pilzArr){
		// at loading finish make a filter-run for showing all pilze
		adapter.filterArr = pilzArr;
		// filter() is asynchronous: results are published later on the UI thread, so the calls
		// below run before the list shows any rows.
		filterPilzlist(null);	// need it to set initialize values for layout
		
		// Frees images of rows that may already exist.
		freeResultPageMemory();
		
		// apply stored settings
		initPreferences();
	}
	
	/**
	 * Applies stored settings once loading has finished: grid mode, high memory mode and OBB
	 * mounting, then shows the settings button.
	 */
	private void initPreferences() {
	    // restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	    // Both settings are the strings "on" and "off"; any value other than "on" counts as off.
	    String gridIsOn = settings.getString("gridOnStart", "off");
        String highMemory = settings.getString("highMem", "off");

	    // Same steps as the grid toggle button, so starting in grid mode matches what a tap would
	    // produce.
	    if (gridIsOn.equals("on")){
			// get first visible position
			int firstVisible = pilzListView.getFirstVisiblePosition();
			
			// toggle views
			pilzListView.setVisibility(View.GONE);
			pilzGridView.setVisibility(View.VISIBLE);
			adapter.gridIsToggled=true;
			
			// clear list-views
			int countlv = pilzListView.getCount();
			// Only attached rows are non-null, so the loop clears just what is on screen.
			for (int i = 0; i < countlv ; i++) {
				LinearLayout v = (LinearLayout) pilzListView.getChildAt(i);
				if (v != null) {
					ImageView icon = (ImageView) v.findViewById(R.id.imgListIcon);
					icon.setBackgroundDrawable(null);
					icon.setImageDrawable(null);
					ImageView essbarkeits_icon = (ImageView) v.findViewById(R.id.imgListEssbarkeit);
					essbarkeits_icon.setBackgroundDrawable(null);
					essbarkeits_icon.setImageDrawable(null);
					TextView listtext = (TextView) v.findViewById(R.id.txtListText);
					listtext.setBackgroundDrawable(null);
				}
			}
			// refresh
			adapter.notifyDataSetChanged();
			// set gridview on the same row position
			pilzGridView.setSelection(firstVisible);
			
			// free all garbage
			GC();
	    }
        // Read again here, so a changed preference takes effect the next time this method runs.
        if (highMemory.equals("on")){
        	highMemoryMode=true;
        } else{
        	highMemoryMode=false;
        }
        
        // if internal or external obb file exists -> mount it
        obbFilePath = getObbFilePath();
        // Logs the chosen path; an empty path means no OBB was found.
        Log.i("obbFilePath", "FILE:  "+obbFilePath);
        
        // Mounting is attempted only when getObbFilePath found a file; otherwise obbFileMounted
        // stays false.
        if (obbFilePath != "") {
        	mountObbFile(obbFilePath);
        }

    	//show Settings button after all initialized
    	ImageButton btn_settings = (ImageButton)findViewById(R.id.btn_settings);
    	// The settings button appears only here, after preferences are applied and the mount has
    	// been requested.
    	btn_settings.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @return path of the obb file, or an empty string if none was found
	 */
	public String getObbFilePath() {
        // Searches three places in order and returns the first file whose length equals
        // ExpansionReleaseSize: the folder from expansion_user_path, the Pilzsuche folder on a
        // secondary SD card, then Android/obb/<package> on primary external storage. A size
        // mismatch is logged and the search goes on.
        String obbFilePath = "";
        // The name follows the main.<version>.<package>.obb pattern for expansion files; its 12
        // matches ExpansionReleaseVersionCode.
        String obbName ="main.12.de.aldano.ultra.obb";

        // check if obb file mount from user defined option
        try {
        // Any exception in this step is swallowed and the search falls through to the SD card.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String expansion_user_path = settings.getString("expansion_user_path", "");

            // With the default empty preference the candidate becomes "/" plus the file name.
            String userDefinedSD = expansion_user_path+"/";
            File obbUserDefined = new File(userDefinedSD+obbName);
            if (obbUserDefined.exists()) {
            	// The long length is cast to int before comparing; ExpansionReleaseSize is below
            	// Integer.MAX_VALUE, so a matching file compares equal.
            	int externalObbSize = (int) obbUserDefined.length();
            	if (externalObbSize == ExpansionReleaseSize) {
            		obbFilePath = userDefinedSD+obbName;
                    return obbFilePath;
            	} else {
            		Log.e("MOUNT OBB", "User defined OBB exists but different size:"+externalObbSize+" should be "+ExpansionReleaseSize);
            	}
            }
        } catch (Exception e) {};
        
        // try to find folder on secondary SD Card
        try {
            String externalSD = Environment2.getSecondaryExternalStorageDirectory()+"/Pilzsuche/";
            File obbExternal = new File(externalSD+obbName);
            if (obbExternal.exists()) {
            	int externalObbSize = (int) obbExternal.length();
            	if (externalObbSize == ExpansionReleaseSize) {
                    obbFilePath = externalSD+obbName;
                    return obbFilePath;
            	} else {
            		Log.e("MOUNT OBB", "External OBB exists but different size:"+externalObbSize+" should be "+ExpansionReleaseSize);
            	}
            }
        }catch (NoSecondaryStorageException e) {};
        
        // check if obb file is in internal folder
        String internalSD = Environment.getExternalStorageDirectory()+"/Android/obb/"+getPackageName()+"/";
        // The last place checked; on a size mismatch obbFilePath stays empty.
        File obbInternal = new File(internalSD+obbName);
        if (obbInternal.exists()) {
        	int internalObbSize = (int) obbInternal.length();
        	if (internalObbSize == ExpansionReleaseSize) {
        		obbFilePath = internalSD+obbName;
        	} else {
        		Log.e("MOUNT OBB", "Internal OBB exists but different size:"+internalObbSize+" should be "+ExpansionReleaseSize);
        	}
        }
        // Returns the first match, or the initial empty string when none matched.
        return obbFilePath;
	}
	/**
	* @param filepathToObb - string that should point to main or patch expansion file
	*/
	public boolean mountObbFile(String filepathToObb) {
		Log.i("mountObbFile()", filepathToObb);

		StorageManager storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
		// The callback looks up the mount path with the obbFilePath field rather than this
		// parameter, so callers pass that field.
		boolean isMounted = storageManager.mountObb(filepathToObb, null, new OnObbStateChangeListener() {
			@Override
			public void onObbStateChange(String path, int state) {
				super.onObbStateChange(path, state);
				// On MOUNTED the path is resolved and stored so the detail page can read pictures
				// from obbMountPath/img.
				if (state == OnObbStateChangeListener.MOUNTED) {
					obbFileMounted = true;
	    			StorageManager storage =  (StorageManager) getSystemService(STORAGE_SERVICE);
	    			// A new StorageManager is fetched inside the callback instead of reusing the
	    			// one above.
	    			obbMountPath = storage.getMountedObbPath(obbFilePath);
					Log.i("OBB-MOUNT", "successful to : "+obbMountPath);
				} else {
					Log.i("OBB-MOUNT", "state: "+state);
					// already mounted
					if (state == 24){
					    StorageManager storage =  (StorageManager) getSystemService(STORAGE_SERVICE);
		    			obbMountPath = storage.getMountedObbPath(obbFilePath);
		    			obbFileMounted = true;
					}
				}
			}
		});
		// true only means the mount request was queued.
		return isMounted;
	}

    public void showPilzDescription(Pilz pilz)
    {
			detailPilz = pilz;
			TableLayout Tlayout = (TableLayout)findViewById(R.id.desc_tabelle);
			LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.desc_scrollviewlayout);
			// Both removal calls clear the table; together with the scroll layout this empties the
			// page before rebuilding it.
			Tlayout.removeAllViewsInLayout();
			Tlayout.removeAllViews();
			scrollLayout.removeAllViews();
			GC();
		
		// set doppelgaenger Button visibility
        ImageButton btn_confusion = (ImageButton)findViewById(R.id.btn_confusion);
		// The look-alike button shows only when the Pilz has at least one look-alike.
		if (pilz.doppelgaenger.size()==0){
			btn_confusion.setVisibility(View.GONE);
		} else {
			btn_confusion.setVisibility(View.VISIBLE);
		}

		// find essbarkeit and set image-source
		ImageView essbarIcon = (ImageView) findViewById(R.id.desc_essbaricon);
		// Checked in order giftig, schlecht, gut, hervorragend and the first hit wins; with none
		// the rank stays 5, which shows the tot icon. A Pilz with both gut and giftig gets 4.
		int Essbarkeit = 5;
		if (pilz.pilzeigenschaft.contains("giftig")) {
			Essbarkeit = 4;
		} else if (pilz.pilzeigenschaft.contains("schlecht")) {
			Essbarkeit = 3;
		} else if (pilz.pilzeigenschaft.contains("gut")) {
			Essbarkeit = 2;
		} else if (pilz.pilzeigenschaft.contains("hervorragend")) {
			Essbarkeit = 1;
		}
		// Ranks 1 to 5 map one-to-one to the five edibility drawables.
		switch (Essbarkeit)
		{
			case 1: essbarIcon.setImageResource(R.drawable.hervorragend);break;
			case 2: essbarIcon.setImageResource(R.drawable.gut);break;
			case 3: essbarIcon.setImageResource(R.drawable.schlecht);break;
			case 4: essbarIcon.setImageResource(R.drawable.giftig);break;
			case 5: essbarIcon.setImageResource(R.drawable.tot);break;
		}
		// set plainText Names and latin from current Pilz-Object
		((TextView)findViewById(R.id.desc_name)).setText(pilz.name);
		((TextView)findViewById(R.id.desc_latein)).setText(pilz.latein);
		

		// Display the Name as a Marquee Text
		TextView myNameview=(TextView)findViewById(R.id.desc_name);
		// A marquee scrolls only while the view is selected or focused, so the view is made
		// focusable and asked for focus.
		myNameview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		myNameview.setMarqueeRepeatLimit(-1); // repeat forever
		myNameview.setSingleLine(true);
		myNameview.setFocusable(true);
		myNameview.setFocusableInTouchMode(true);
		myNameview.requestFocus();

		
		// Empty defaults leave the table and photo loops with nothing to do if the query fails.
		String db_autoren[] = {};
		String db_fotodateien[] = {};
		String db_beschreibung[] = {};
		String db_beschreibungswert[] = {};
		Cursor cursor = null;
			
			try{
				// Database ids are 1-based while Pilz.ID is 0-based, so the row for pilzArr[0] is
				// id 1.
				cursor = db.rawQuery("SELECT * from pilze WHERE id =" + (pilz.ID + 1), null);
				// With no matching row, moveToFirst leaves the cursor before the first row and the
				// next getString throws CursorIndexOutOfBoundsException, which the catch below
				// handles.
				cursor.moveToFirst();
		
				// Set autoren
				String autoren = cursor.getString(cursor.getColumnIndex("autoren"));
				// Each column is one string split on "|"; the ith entries of autoren and
				// fotodateien describe the same photo, and the ith description pairs with the ith
				// value.
				db_autoren = autoren.split("\\|");
				cursor.moveToFirst();
			
				// set fotos
				String fotodateien = cursor.getString(cursor.getColumnIndex("fotodateien"));
				db_fotodateien = fotodateien.split("\\|");
				cursor.moveToFirst();
			
				// set beschreibung and werte
				String beschreibungen = cursor.getString(cursor.getColumnIndex("beschreibung"));
				db_beschreibung = beschreibungen.split("\\|");
				cursor.moveToFirst();
			
				String beschreibungswerte = cursor.getString(cursor.getColumnIndex("beschreibungswerte"));			
				db_beschreibungswert = beschreibungswerte.split("\\|");
			
				// don't forget to close the cursor again
				cursor.close();
			}

			// no database entry for this pilz, or the database not opened yet: show no details
			catch (CursorIndexOutOfBoundsException | NullPointerException e){
				db_autoren = new String[0];
				db_fotodateien = new String[0];
				db_beschreibung = new String[0];
				db_beschreibungswert = new String[0];
				
				if (cursor != null){
					cursor.close();
				}			
			}
		
			// One TableRow per description: the label in the left column, its value in the right
			// one.
			for (int i=0; i<db_beschreibung.length; i++){
				// create a table row for each description
				final TableRow tempRow = new TableRow(getBaseContext());
			
				final AutoResizeTextView tv1 = new AutoResizeTextView(getBaseContext());
				final TextView tv2 = new TextView(getBaseContext());

				final String tempBeschreibung = db_beschreibung[i];
				// A description without a matching value gets "-", e.g. three labels and two
				// values give "-" in the third row.
				String tempBeschreibungswerte = "-";				

				// An index past the end of the value array is caught here instead of being checked
				// first.
				try {
					tempBeschreibungswerte = db_beschreibungswert[i];
				} catch (ArrayIndexOutOfBoundsException e) { };

				
				tv1.setText(tempBeschreibung);
				tv2.setText(tempBeschreibungswerte);
		
				tv1.setTextSize(16);
				tv2.setTextSize(16);
		
				// set padding around strings
				tv1.setPadding(2, 2, 2, 2);
				tv2.setPadding(10, 2, 2, 2);
			
				tv1.setSingleLine(true);

				// set layout parameters
				tv1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.34));
				tv2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.66));
				// The label column is fixed to half the screen width, next to the 0.34 and 0.66
				// weights.
				tv1.setWidth((int) (myScreenWidth*0.5));
				// set alternating background color	       	
				if (i % 2 == 0) { 
					tv1.setBackgroundColor(Color.parseColor("#555955"));
					tv2.setBackgroundColor(Color.parseColor("#555555"));
				} else {
					tv1.setBackgroundColor(Color.parseColor("#444944"));
					tv2.setBackgroundColor(Color.parseColor("#444444"));
				}
			
				tempRow.addView(tv1);
				tempRow.addView(tv2);
	
				// A final copy of i lets the listener below pick the stripe colour for this row.
				final int j = i;
				
				// once laid out, color the row background according to the higher column
				ViewTreeObserver vto = tv1.getViewTreeObserver(); 				
				// After the first layout the row background is set from whichever column wraps to
				// more lines, so the taller cell's stripe colour fills the row; the listener then
				// removes itself so it runs once.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 					
					@Override 					
					@SuppressWarnings("deprecation")					
					public void onGlobalLayout() { 						
						// A label with more lines than its value gives the value column's shade;
						// otherwise the label column's shade is used.
						if (tv1.getLineCount() > tv2.getLineCount()){ 								
							if (j % 2 == 0) {
								tempRow.setBackgroundColor(Color.parseColor("#555555")); 								
							} else { 									
								tempRow.setBackgroundColor(Color.parseColor("#444444")); 								
							}								
						} else {								
							if (j % 2 == 0) { 									
								tempRow.setBackgroundColor(Color.parseColor("#555955")); 								
							} else { 									
								tempRow.setBackgroundColor(Color.parseColor("#444944")); 								
							} 								
						}							
							// Removing the listener inside its own callback keeps later layouts
							// from recolouring the row.
							tv1.getViewTreeObserver().removeGlobalOnLayoutListener(this); 							
						}
					}
				);
				// Rows are added in description order, so even and odd rows alternate shades.
				Tlayout.addView(tempRow);	
			}       	    	

			final String finalPilzName = pilz.name;
	    	final int autorID = pilz.autorID;
	    	final int finalEssbarkeit = Essbarkeit;
	    	// pilzArr is indexed by Pilz.ID, so this is the Pilz's own front picture file name.
	    	String frontPictureFilename = pilzArr.get(pilz.ID).src;
	    	final ArrayList<Copyright> finalCopyrightList = new ArrayList<Copyright>();
	    	final ArrayList<String> finalFotoList = new ArrayList<String>();
	    	final Copyright tempCopyright = new Copyright(0, "Max", "Mustermann", "Musterstadt", "\u00a9 www.pilzfotos.example");
	    	if (!obbFileMounted){
		    	if (pilz.autorID <= 0){
		    		finalCopyrightList.add(tempCopyright);
		    	} else{	    		
		    		finalCopyrightList.add(copyrightArr.get(pilz.autorID-1));
		    	}
	    	}
			if (!obbFileMounted){
	    		finalFotoList.add("img/"+frontPictureFilename);
	    	}

	    	// collect copyright and photo of each picture, fall back to default copyright
	    	for (int i=0; i < db_fotodateien.length; i++){
            	try {
            		Copyright autorCopyright = copyrightArr.get(Integer.parseInt(db_autoren[i]) - 1);
            		finalCopyrightList.add(autorCopyright);
            		finalFotoList.add(db_fotodateien[i]);
            	} catch (Exception x) {
            		finalCopyrightList.add(tempCopyright);
            		finalFotoList.add(db_fotodateien[i]);
            	}
	    	}
	    	// Low memory mode hands file names to DetailPicsAdapter, which loads the pictures
	    	// lazily through the image loader.
	    	if (!highMemoryMode){
	        	DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_detailpic)
				.showImageOnFail(R.drawable.ic_error)
				.build();
		    	// Without OBB a placeholder takes position 0, where DetailPicsAdapter loads the
		    	// front picture, so gallery positions equal indexes in finalFotoList.
		    	List<String>data = new ArrayList<String>();
		    	if (!obbFileMounted) data.add("firstpic_dummy");
		    	for (int i=0; i < db_fotodateien.length; i++) data.add(db_fotodateien[i]);

		    	// pilz.ID lets the adapter find the front picture asset.
		    	detailAdapter = new DetailPicsAdapter(this, R.layout.detail_view, data, pilz.ID, options); 
	
				CustGallery gallery = (CustGallery)findViewById(R.id.desc_horizontalview);
		    	gallery.setAdapter(detailAdapter);
				gallery.setOnItemClickListener(new CustAdapterView.OnItemClickListener() {
					public void onItemClick(CustAdapterView<?> parent, View view, int position, long id) {
						Log.i("onItemClick()", "position: "+position);
				    	Intent intent = new Intent(PilzsucheActivity.this, GalleryActivity.class);
				    	Bundle b = new Bundle();
				        // Valid as an index into both lists because they are built in gallery
				        // order.
				        b.putInt("position", position);
				        b.putParcelableArrayList("copyright", finalCopyrightList);
				        b.putStringArrayList("fotosList", finalFotoList);
				        b.putInt("essbarkeit", finalEssbarkeit);
				        b.putString("pilzname", finalPilzName);
				        b.putString("obbMountPath", obbMountPath);
				        b.putBoolean("obbFileMounted", obbFileMounted);
				        intent.putExtras(b);				    	
				    	startActivity(intent);
					}
				});
	
				// Forces the gallery to bind the newly set data.
				detailAdapter.notifyDataSetChanged();
	    	} else{
	    	
    			//****************************************
    			// CLASSIC THUMBNAIL POINTER --> FULLSIZE PICTURE
    			//****************************************
            	try{
            		// High memory mode decodes every picture at once into ImageViews in
            		// scrollLayout.
            		AssetManager assetManager = getBaseContext().getAssets();
    	        	InputStream frontStream = assetManager.open("img/"+frontPictureFilename);
    				Bitmap frontBitmap = BitmapFactory.decodeStream(frontStream);
    				frontStream.close();
        			ImageView tempTVmain = new ImageView(getBaseContext());
        			
        			tempTVmain.setImageBitmap(frontBitmap);
        			// The front picture is decoded either way but added to the strip only without
        			// OBB, matching the layout of the photo lists.
        			if (!obbFileMounted) scrollLayout.addView(tempTVmain);
        			// Params are set after addView, so the view gets this size from the start: a
        			// quarter of the screen high, width from the bitmap's aspect ratio.
        			tempTVmain.setLayoutParams(getLayoutParamsForResultPage(frontBitmap));
        			// set on click listener for front image
        			tempTVmain.setOnClickListener(new View.OnClickListener()
       					{
        					public void onClick(View v)
        					{
        						Intent intent = new Intent(PilzsucheActivity.this, GalleryActivity.class);
        						Bundle b = new Bundle();
        						b.putInt("position", 0);
        						b.putParcelableArrayList("copyright", finalCopyrightList);
        						b.putStringArrayList("fotosList", finalFotoList);
        						b.putInt("essbarkeit", finalEssbarkeit);
        						b.putString("pilzname", finalPilzName);
        						b.putString("obbMountPath", obbMountPath);
        						b.putBoolean("obbFileMounted", obbFileMounted);
        						intent.putExtras(b);
        				    	startActivity(intent);
        					}
       					}
        			);
            	} catch (IOException e) { };

	    		// One ImageView per database photo, using the photo's own position for the click.
	    		for (int j=0; j < db_fotodateien.length; j++)
        		{
	    			final int i = j;
	    			ImageView newExpansionView = new ImageView (getBaseContext());
	    			// Photos come only from the mounted OBB; without it each position shows the
	    			// dummy drawable.
	    			if (obbFileMounted){
	    				
	    			    // inSampleSize 3 decodes at one third width and height, about one ninth of
	    			    // the pixels.
	    			    BitmapFactory.Options options = new BitmapFactory.Options();
	    			    // Example: a 1200 x 900 photo decodes to about 400 x 300.
	    			    options.inSampleSize = 3;
	    				Bitmap zipBitmap = BitmapFactory.decodeFile(obbMountPath+"/img/"+db_fotodateien[j],options);
                    	
                    	// decodeFile returns null for a missing or unreadable file; the dummy
                    	// drawable then takes that slot so positions stay aligned.
                    	if (zipBitmap != null) {
	    					newExpansionView.setImageBitmap(zipBitmap);
	    					scrollLayout.addView(newExpansionView);
							newExpansionView.setLayoutParams(getLayoutParamsForResultPage(zipBitmap));
	    				} else {
	    					Bitmap temp = BitmapFactory.decodeResource(this.getResources(), R.drawable.dummy);
	    					newExpansionView.setImageBitmap(temp);
	    					scrollLayout.addView(newExpansionView);
							newExpansionView.setLayoutParams(getLayoutParamsForResultPage(temp));
	    				}
	    			} else {
	    				// No OBB: every database photo slot shows the dummy.
	    				Bitmap temp = BitmapFactory.decodeResource(this.getResources(), R.drawable.dummy);
	    				newExpansionView.setImageBitmap(temp);
	    				scrollLayout.addView(newExpansionView);
	    				newExpansionView.setLayoutParams(getLayoutParamsForResultPage(temp));
	    			}        			
	    			newExpansionView.setOnClickListener(new View.OnClickListener() {
	            		public void onClick(View v) {
	    					Intent intent = new Intent(PilzsucheActivity.this, GalleryActivity.class);
	    					Bundle b = new Bundle();
	    					// Without OBB the front picture sits at index 0 of finalFotoList, so
	    					// database photo i is at i + 1; with OBB it is at i.
	    					if (!obbFileMounted) {
	    						// +1 because the front picture comes first
	    						b.putInt("position", i+1);
	    					} else {
								b.putInt("position", i);
	    					}
	    			        b.putParcelableArrayList("copyright", finalCopyrightList);
	    			        b.putStringArrayList("fotosList", finalFotoList);
	    			        b.putInt("essbarkeit", finalEssbarkeit);
	    			        b.putString("pilzname", finalPilzName);
	    			        b.putString("obbMountPath", obbMountPath);
	    			        b.putBoolean("obbFileMounted", obbFileMounted);
	    			        intent.putExtras(b);
	    					startActivity(intent);
	        			}
	    			});
	        	}
	    	}
	    	// horizontal scrollview
    		HorizontalScrollView sv = (HorizontalScrollView)findViewById(R.id.desc_scrollview);
    		// vertical scrollview
    		ScrollView sv2 = (ScrollView)findViewById(R.id.desc_scrollview2);
    		// scroll both hor and ver
    		sv.scrollTo(0, 0);
    		sv2.scrollTo(0, 0);
    		// Both scroll views start from the top-left for each new Pilz.
    		sv.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);

        	//****************************************
        	// PREPARE MAIN DETAIL PAGE BUTTONS
        	//****************************************
    		final ImageView btn_user_favourite = (ImageView) findViewById(R.id.userdata_icon1);
    		final ImageView btn_user_gps = (ImageView) findViewById(R.id.userdata_icon2);
    		final ImageView btn_user_notes = (ImageView) findViewById(R.id.userdata_icon3);
    		final ImageButton btn_prev_result = (ImageButton) findViewById(R.id.btn_prev_result);
    		final ImageButton btn_next_result = (ImageButton) findViewById(R.id.btn_next_result);
    		Button btn_doppelgaenger_back = (Button) findViewById(R.id.btn_doppelgaenger_back);
        	
        	// dim userdata icons that are not set
        	btn_user_favourite.setAlpha(50);
        	btn_user_gps.setAlpha(50);
        	btn_user_notes.setAlpha(50);
        	
        	// Icons start dimmed at 50 and go to 255 only for data this Pilz has, the same alpha
        	// convention used by the toggle handlers.
        	if (pilz.isFavourite) {
        		btn_user_favourite.setAlpha(255);
        	}
        	
        	if (pilz.hasNote) {
        		btn_user_notes.setAlpha(255);
        	}
        	
        	if (pilz.hasGps) {
        		btn_user_gps.setAlpha(255);
        	}
        	
        	// hide some buttons in doppelgaenger mode
        	if (doppelgaengerPilz != null){
        		// In look-alike mode only the back button shows; user data and previous/next
        		// buttons are hidden because they refer to the Pilz at lastResultPosition.
        		btn_user_favourite.setVisibility(View.GONE);
            	btn_user_gps.setVisibility(View.GONE);
            	btn_user_notes.setVisibility(View.GONE);
            	btn_prev_result.setVisibility(View.GONE);
            	btn_next_result.setVisibility(View.GONE);
            	btn_doppelgaenger_back.setVisibility(View.VISIBLE);
        	} else{
        		btn_user_favourite.setVisibility(View.VISIBLE);
            	btn_user_gps.setVisibility(View.VISIBLE);
            	btn_user_notes.setVisibility(View.VISIBLE);
            	btn_prev_result.setVisibility(View.VISIBLE);
            	btn_next_result.setVisibility(View.VISIBLE);
            	btn_doppelgaenger_back.setVisibility(View.GONE);
        	}
        	
        	// jump to this position
        	switchToViewflipperPage(3);
    }
    
	/**
	 * Sizes a picture to a quarter of the screen height and keeps its aspect ratio, adding 5 px of
	 * width. Example: 1280 px screen and a 400 x 300 bitmap give height 320, width 320 * 400 / 300
	 * = 426, so 431 x 320. A null bitmap gets 200 x 150.
	 */
	public LinearLayout.LayoutParams getLayoutParamsForResultPage(Bitmap bitmap) {
		LinearLayout.LayoutParams params;
		// A decode that returned null can still be laid out with the fixed default box.
		if (bitmap == null) {
			// set default Parameter
			params = new LinearLayout.LayoutParams(200,150);
		} else{
			// get old sizes
			int oldBitmapWidth = bitmap.getWidth();
			int oldBitmapHeight = bitmap.getHeight();
			
			// define new picture-height
			int myTempImgHeight = myScreenHeight / 4;
			// keep the aspect ratio
			int myTempImgWidth = myTempImgHeight * oldBitmapWidth / oldBitmapHeight;
			
			// Integer division truncates the width; the extra 5 px go into the params width only.
			params = new LinearLayout.LayoutParams(myTempImgWidth+5,(myTempImgHeight));			
		}
		return params;
	}
    /**
     * On the detail page in look-alike mode, back returns to the remembered Pilz instead of
     * changing the page; otherwise it goes one page down, and from the menu it ends the process.
     */
    @Override
    public void onBackPressed()
    {
	   	int currentPage = MyViewFlipper.getDisplayedChild();
	   	// From page 0 this becomes -1.
	   	int newPage = currentPage - 1;
	   	// The look-alike shortcut applies only on page 3; elsewhere doppelgaengerPilz is left
	   	// untouched.
	   	if (doppelgaengerPilz != null && currentPage==3){
	   		// rebuild last viewed pilzpage
			final Pilz tempPilz = doppelgaengerPilz;
			// Cleared before the rebuild so showPilzDescription shows the normal user-data and
			// navigation buttons again.
			doppelgaengerPilz = null;
			freeDetailPageMemory();
	    	showPilzDescriptionHandler.removeCallbacksAndMessages(null);
	    	showPilzDescriptionHandler.postDelayed( new Runnable() {
	            @Override
	            public void run() {
					showPilzDescription(tempPilz);
	            }
	    	}, 100 );
	   	} else {
	   		// finish is followed by System.exit, so nothing after it runs when the process ends.
	   		if(newPage < 0){
			    finish();
			    System.exit(0);
		   	}
	   		// Pages 1 to 3 step back by one: detail to results, results to search, search to menu.
	   		switchToViewflipperPage(newPage);			
	   	}
    }
	
	/**
	 * Copies the state of all search controls into the adapter and starts a new filter run. Every
	 * trait added to tempList has to be present in a Pilz, so more checked buttons give fewer
	 * results. Any exception ends the call without filtering.
	 */
	public void filterPilzlist(View V){

		try{
			
		// A null adapter is possible because the name field's watcher is attached in onCreate
		// before the adapter is created.
		if (adapter!=null) {
			
			// Trait keywords collected here are compared with Pilz.pilzeigenschaft, so each string
			// has to match the spelling in that data exactly.
			ArrayList<String> tempList = new ArrayList<String>();
			// check onlyFavorites Button propagate it to adapter
			if (btn_favoritentoggle.isChecked()){
				adapter.onlyFavorites = true;
			} else{
				adapter.onlyFavorites = false;
			}				
	
	       	// Shape, gill and surface buttons of LayoutOne; each adds one keyword.
	       	if (LayoutOne.btn_roehren.isChecked()) {
	    		tempList.add("roehren");
	       	}
	       	if (LayoutOne.btn_lamellen.isChecked()) {
	       		tempList.add("lamellen");
	       	}
	       	if (LayoutOne.btn_kugel.isChecked()) {
	       		tempList.add("kugel");
	       	}
	       	if (LayoutOne.btn_sonstiges.isChecked()) {
	       		tempList.add("sonstige_gattung");
	       	}
	       	if (LayoutOne.btn_holz.isChecked()) {
	       		tempList.add("holz");
	       	}
	       	if (LayoutOne.btn_angewachsen.isChecked()) {
	       		tempList.add("angewachsen");
	       	}
	       	if (LayoutOne.btn_herablaufend.isChecked()) {
	       		tempList.add("herablaufend");
	       	}
	       	if (LayoutOne.btn_frei.isChecked()) {
	       		tempList.add("frei");
	       	}
	       	if (LayoutOne.btn_milch.isChecked()) {
	       		tempList.add("milch");
	       	}
	       	if (LayoutOne.btn_knolle.isChecked()) {
	       		tempList.add("knollig");
	       	}
	       	if (LayoutOne.btn_netz.isChecked()) {
	       		tempList.add("netz");
	       	}
	       	if (LayoutOne.btn_faserig.isChecked()) {
	       		tempList.add("faserig");
	       	}
	       	if (LayoutOne.btn_bruechig.isChecked()) {
	       		tempList.add("bruechig");
	       	}
	       	if (LayoutOne.btn_ring.isChecked()) {
	       		tempList.add("ring");
	       	}
	       	if (LayoutOne.btn_schuppen.isChecked()) {
	       		// Some button names differ from their keyword: btn_schuppen maps to "flocken",
	       		// btn_halbkugelig to "sonstige_form".
	       		tempList.add("flocken");
	       	}
	       	if (LayoutOne.btn_spitz.isChecked()) {
	       		tempList.add("spitz");
	       	}
	       	if (LayoutOne.btn_trichter.isChecked()) {
	       		tempList.add("trichter");
	       	}
	       	if (LayoutOne.btn_schirm.isChecked()) {
	       		tempList.add("schirm");
	       	}
	       	if (LayoutOne.btn_halbkugelig.isChecked()) {
	       		tempList.add("sonstige_form");
	       	}
	       	// durchmesser 
	       	if (LayoutOne.durchmesserFiltern){
	       		// The diameter filter takes the range set in LayoutOne; when off, the range kept
	       		// in the adapter is ignored.
	       		adapter.durchmesserfilter=true;
	       		adapter.minDurchmesser=LayoutOne.durchmesserVon;
	       		adapter.maxDurchmesser=LayoutOne.durchmesserBis;
	       	}
	       	else{
	       		adapter.durchmesserfilter=false;
	       	}
	       	
	       	// colors from layout two
	       	for (int i=0;i<LayoutTwo.hutfarbenListe.size();i++){
	       		// Each LayoutTwo colour list adds its entries as keywords, so a chosen cap colour
	       		// works like any other required trait.
	       		if (LayoutTwo.hutfarbenListe.get(i)!=""){
	       			tempList.add(LayoutTwo.hutfarbenListe.get(i));
	       		}
	       	}
	       	for (int i=0;i<LayoutTwo.lamellenfarbenListe.size();i++){
	       		if (LayoutTwo.lamellenfarbenListe.get(i)!=""){
	       			tempList.add(LayoutTwo.lamellenfarbenListe.get(i));
	       		}
	       	}
	       	for (int i=0;i<LayoutTwo.stielfarbenListe.size();i++){
	       		if (LayoutTwo.stielfarbenListe.get(i)!=""){
	       			tempList.add(LayoutTwo.stielfarbenListe.get(i));
	       		}
	       	}
	       	for (int i=0;i<LayoutTwo.fleischfarbenListe.size();i++){
	       		if (LayoutTwo.fleischfarbenListe.get(i)!=""){
	       			tempList.add(LayoutTwo.fleischfarbenListe.get(i));
	       		}
	       	}
	       	for (int i=0;i<LayoutTwo.sporenfarbenListe.size();i++){
	       		if (LayoutTwo.sporenfarbenListe.get(i)!=""){
	       			tempList.add(LayoutTwo.sporenfarbenListe.get(i));
	       		}
	       	}

	       	// Edibility, taste and smell buttons of LayoutThree. Since all keywords are required,
	       	// checking two edibility classes at once usually leaves no result.
	       	if (LayoutThree.btn_sehrgut.isChecked()) {
	       		tempList.add("hervorragend");
	       	}
	       	if (LayoutThree.btn_gut.isChecked()) {
	       		tempList.add("gut");
	       	}
	       	if (LayoutThree.btn_schlecht.isChecked()) {
	       		tempList.add("schlecht");
	       	}
	       	if (LayoutThree.btn_giftig.isChecked()) {
	       		tempList.add("giftig");
	       	}
	       	if (LayoutThree.btn_tot.isChecked()) {
	       		tempList.add("tot");
	       	}
	       	if (LayoutThree.btn_mild.isChecked()) {
	       		tempList.add("mild");
	       	}
	       	if (LayoutThree.btn_bitter.isChecked()) {
	       		tempList.add("bitter");
	       	}
	       	if (LayoutThree.btn_scharf.isChecked()) {
	       		tempList.add("scharf");
	       	}
	       	if (LayoutThree.btn_pilzigergeschmack.isChecked()) {
	       		tempList.add("pilziger_geschmack");
	       	}
	       	if (LayoutThree.btn_mehl.isChecked()) {
	       		tempList.add("sonstiger_geschmack");
	       	}
	       	if (LayoutThree.btn_pilzigergeruch.isChecked()) {
	       		tempList.add("geruch_pilzig");
	       	}
	       	if (LayoutThree.btn_fruchtig.isChecked()) {
	       		// btn_fruchtig maps to the keyword "süß" and btn_mehl to "sonstiger_geschmack";
	       		// the keywords, not the button names, have to match the data.
	       		tempList.add("sue\u00df");
	       	}
	       	if (LayoutThree.btn_anis.isChecked()) {
	       		tempList.add("anis");
	       	}
	       	if (LayoutThree.btn_erdig.isChecked()) {
	       		tempList.add("erdig");
	       	}
	       	if (LayoutThree.btn_rettich.isChecked()) {
	       		tempList.add("rettich");
	       	}
	       	if (LayoutThree.btn_marzipan.isChecked()) {
	       		tempList.add("marzipan");
	       	}       	
	       	if (LayoutThree.btn_faulig.isChecked()) {
	       		tempList.add("faulig");
	       	}
	       	if (LayoutThree.btn_hering.isChecked()) {
	       		tempList.add("hering");
	       	}	
	       	// Monat
	       	if (LayoutThree.btn_monat.isChecked()){
	       		// Month filter: von and bis are 0-based spinner positions; PilzFilter adds 1 to
	       		// compare them with the 1-based months of each Pilz.
	       		adapter.monatsfilter=true;
	       		// Positions are read directly, so the spinner order has to be January to December.
	       		adapter.von=LayoutThree.monatvon.getSelectedItemPosition();
	       		adapter.bis=LayoutThree.monatbis.getSelectedItemPosition();
	       	}
	       	else{
	       		adapter.monatsfilter=false;
	       	}
	       	// The list object is replaced, not modified, so a filter already running keeps the
	       	// list it started with.
	       	adapter.activePilzeigenschaften = tempList;	       	
	       	
	       	final EditText namefield = (EditText)findViewById(R.id.namefield);
	       	// Matched as a case-insensitive substring of the common or latin name, depending on
	       	// lateinmode.
	       	adapter.displayname = namefield.getText().toString();   		
	
	       	ToggleButton Lateinbutton = (ToggleButton)findViewById(R.id.btn_latein);
	    	
	       	if (Lateinbutton.isChecked())
	       	{
	       		adapter.lateinmode = true;
	       	}
	       	else
	       	{
	       		adapter.lateinmode = false;
	       	}
			
	       	// Each call sends a different random constraint, but PilzFilter never reads the
	       	// constraint; only the adapter fields set above decide the result.
	       	Time t=new Time();
	       	t.setToNow();
	       	Random mRandom=new Random(t.toMillis(false));
	       	// Filter.filter drops earlier requests that have not started yet, so fast typing
	       	// filters only the latest state.
	       	adapter.getFilter().filter("foo"+mRandom.nextInt(999999999));	       	
	
			}
		} catch (Exception e) {
		}
	}

    public void preload()
   	{
       	// Parsing runs off the UI thread; postParsing runs on the UI thread once pilzArr is set.
       	new AsyncTask<Void, Void, Void>() {
               @Override
               protected Void doInBackground(Void... v) {
                       parseWithSaxParser();
                       return null;
               }
               
               @Override
               protected void onPostExecute(Void v) {
                   postParsing();
               }               

       	}.execute();
    	
    	new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
    				parseWithSaxParserCopyright();
					return null;
            }
    	}.execute();
    	
    	// Creates the database in the background, then opens it on the UI thread and keeps the
    	// handle in db.
    	new AsyncTask<Void, Void, Void>() {
				private DataBaseHelper myDbHelper;

				@Override
                protected Void doInBackground(Void... v) {
    				// FIRST STEP create database and fill it with entries
    	        	myDbHelper = new DataBaseHelper(PilzsucheActivity.this);
    	        	myDbHelper.close();
    	        	try {
    					// An IOException is only printed and the task goes on to open the database
    					// anyway.
    					myDbHelper.createDataBase();
    					myDbHelper.close();
    				} catch (IOException ioe) {
    					ioe.printStackTrace();
    				} catch(SQLException sqle){
    					// A rethrown SQLException escapes doInBackground, so onPostExecute does
    					// not run and db stays null.
    					throw sqle;
    				}
                    return null;
            	}
            	@Override
   	            protected void onPostExecute(Void v) {
    	            // SECOND STEP open database
    	        	myDbHelper=new DataBaseHelper(PilzsucheActivity.this);
    	        	// Opened on the UI thread, after createDataBase has finished.
    	        	myDbHelper.openDataBase();
    	        	// From here on showPilzDescription can query the pilze table.
    	        	db = myDbHelper.returnDatabase();
            }
        }.execute();

   	}
    
    /**
     * Parses pilzliste.xml into pilzArr, then marks favourites, notes and GPS markers from the
     * user database. It runs on a background thread; any exception prints a trace and skips the
     * remaining steps.
     */
    protected void parseWithSaxParser() {
    	// The progress bar is handed to ProgressFilterInputStream, which reads it as the asset is
    	// consumed.
    	ProgressBar bar_progress = (ProgressBar)findViewById(R.id.bar_progress);
    	
        try
        {
            // Wrapping the asset stream lets the progress bar follow the bytes read.
            ProgressFilterInputStream pfis = new ProgressFilterInputStream(getAssets().open("pilzliste.xml"), bar_progress);
        	// The XML is read as UTF-8, so names with umlauts come through intact.
        	Reader reader = new InputStreamReader(pfis,"UTF-8");
            InputSource is = new InputSource(reader);
        	SAXParserFactory factory = SAXParserFactory.newInstance(); 
        	SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader= parser.getXMLReader();
            SaxHandler myHandler = new SaxHandler();
            xmlreader.setContentHandler(myHandler);
            xmlreader.parse(is);
            // pilzArr is set before the user data is applied, so a failure below still leaves the
            // parsed list.
            pilzArr = myHandler.getResults();
            
            // Add the favorites to the list
        	user_db = new UserDatabaseHelper(getApplicationContext());
        	List<Favorite> favs = user_db.getAllFavorites();
        	Pilz tempPilz;
        	for (Favorite favorite : favs){        		
        		// Favourite, note and marker ids are used directly as 0-based indexes into
        		// pilzArr, the same numbering as Pilz.ID; an id outside the list throws and ends
        		// the marking.
        		tempPilz = pilzArr.get(favorite.getId());
        		tempPilz.isFavourite = true;
        	}
            // Add the Notes to the list
        	List<Note> notes = user_db.getAllNotes();
        	for (Note note : notes){        		
        		tempPilz = pilzArr.get(note.getId());
        		tempPilz.hasNote = true;
        	}
            // Add the GPS Marks to the list
        	List<Integer> gpsMushroomIDs = user_db.getGpsMushroomIDs();        	
        	for (Integer gpsMushroomID : gpsMushroomIDs){
        		tempPilz = pilzArr.get(gpsMushroomID);
        		tempPilz.hasGps = true;
        	}
            // The helper is closed only if every step above succeeded.
            user_db.closeDB();
         } catch (Exception e) {
        	 // Any failure leaves pilzArr as far as it got; postParsing still runs.
        	 e.printStackTrace(); 
         }
     }

	/**
	 * Runs on the UI thread after parsing: enables the menu, hides the progress bar, fades the
	 * warning out and hands the list to setPreloaderResults.
	 */
	public void postParsing(){
		
		// enable all menu buttons
		Button btn_bestimmung = (Button)findViewById(R.id.btn_bestimmung);
        Button btn_userdata = (Button)findViewById(R.id.btn_userdata);
        
        // set up a progressbar elements
        ProgressBar bar_progress = (ProgressBar)findViewById(R.id.bar_progress);
		ImageView warnung = (ImageView)findViewById(R.id.view_warnung);
		
		// Both menu buttons start disabled, so neither can open a page before data exists.
		btn_bestimmung.setEnabled(true);
		btn_bestimmung.setText("Pilze bestimmen");
        btn_userdata.setEnabled(true);
        
        bar_progress.setVisibility(View.INVISIBLE);

		// fade out warning view
		Animation fadeOut = new AlphaAnimation(1,0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		// The warning stays for 4 s, then fades over 2 s; the end listener hides it because the
		// view returns to full alpha when the animation ends without fillAfter.
		fadeOut.setStartOffset(4000);
		fadeOut.setDuration(2000);
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeOut);
		warnung.startAnimation(animation);
		
		// Setting the listener after startAnimation still works, since the animation ends seconds
		// later.
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { 			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { 			}
			
			@Override
			public void onAnimationEnd(Animation animation) { 
		        View warnung = findViewById(R.id.view_warnung);
				// INVISIBLE keeps the warning's space in the layout.
				warnung.setVisibility(View.INVISIBLE);
			}
		});
		// Passes the parsed field pilzArr; if parsing failed before assigning it, this is null.
		this.setPreloaderResults(pilzArr);
		
	}

    protected void parseWithSaxParserCopyright() {
        try
        {
        	// The asset stream goes straight to the parser, which detects the encoding from the
        	// XML itself.
        	InputSource is = new InputSource(getAssets().open("copyright.xml"));
        	SAXParserFactory factory = SAXParserFactory.newInstance(); 
        	SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader= parser.getXMLReader();
            SaxHandlerCopyright myHandler2 = new SaxHandlerCopyright();
            xmlreader.setContentHandler(myHandler2);
            xmlreader.parse(is);
            copyrightArr = myHandler2.getResults();
         } catch (Exception e) {
        	 e.printStackTrace(); 
         }
     }

    /**
     * Shows the warning dialog unless skipMessage is "checked". Accept stores whether the checkbox
     * was ticked; quit ends the process. The dialog cannot be dismissed any other way.
     */
    public void showSecurityDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View eulaLayout = factory.inflate(R.layout.first_time_checkbox, null);
		// Kept in a field so the accept handler can read it after the dialog view is gone.
		dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);
		adb.setView(eulaLayout);			
		adb.setTitle("Achtung!");
		adb.setPositiveButton("Akzeptieren", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String checkBoxResult = "NOT checked";
				if (dontShowAgain.isChecked())
					checkBoxResult = "checked";
				
				// The stored value is the checkbox state at accept time; an unticked box writes
				// "NOT checked" and the dialog comes back on the next start.
				SharedPreferences settings = getSharedPreferences(PilzsucheActivity.PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("skipMessage", checkBoxResult);
				editor.commit();

				// Cleared once the choice is stored; the reference is not needed any more.
				dontShowAgain = null;
				return;
			}
		});
		adb.setNegativeButton("Beenden", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Declining ends the whole process, not just this activity.
				finish();
				System.exit(0);
				return;
			}
		});

		SharedPreferences settings = getSharedPreferences(PilzsucheActivity.PREFS_NAME, 0);
		// A missing key defaults to "NOT checked", so the dialog shows on first start.
		String skipMessage = settings.getString("skipMessage", "NOT checked");
		if (!skipMessage.equals("checked")) {
			// Not cancelable, so back or a touch outside cannot close it without choosing.
			adb.setCancelable(false);
			adb.show();
		} else{
			// Skipping the dialog also clears the checkbox reference.
			dontShowAgain = null;
		}
    }
    
    /**
     * Returns whichever last known fix is newer, GPS or network; a missing fix counts as time 0
     * and a tie goes to network. Example: GPS at 1000 and network at 900 returns GPS. With neither
     * available it returns null.
     */
    private Location getLastBestLocation() {
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // getTime is in milliseconds, so both times compare directly.
        long GPSLocationTime = 0;
        if (locationGPS != null) { GPSLocationTime = locationGPS.getTime(); }

        long NetLocationTime = 0;

        if (locationNet != null) {
             NetLocationTime = locationNet.getTime();
        }

        // Strictly greater: equal times return the network fix.
        if ( 0 < GPSLocationTime - NetLocationTime ) {
            return locationGPS;
        }
        else {
            return locationNet;
        }
    
    }
    /**
     * Returns the text before the first comma, or the whole text if there is none; "Name, Extra"
     * gives "Name". A null value throws.
     */
    public static String shortenToFirstComma(final String value) {
	    String temp = value;
	    if (temp.contains(",")) {
	    	int firstComma = temp.indexOf(",", 0);
	    	temp = temp.substring(0, firstComma);
	    }
	    return temp;
    }

    /**
     * Helper method to return a resized BitmapDrawable image
     * @param newWidth: new image width
     * @param newHeight: new image height
     * @param bdImage: original image
     * @return resized BitmapDrawable image
     */
	public static BitmapDrawable resizeBitmap(float newWidth, float newHeight, BitmapDrawable bdImage) {

		Bitmap bitmapOrig = bdImage.getBitmap();

		// Width and height are scaled separately, so the result may be stretched. Example: 400 x
		// 300 to 180 x 120 gives factors 0.45 and 0.4.
		float scaleWidth = (newWidth) / (float)bitmapOrig.getWidth();
		float scaleHeight = (newHeight) / (float)bitmapOrig.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// The last argument turns on filtering, which smooths the scaled picture.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrig, 0, 0, 
				bitmapOrig.getWidth(), bitmapOrig.getHeight(), matrix, true);

		// This constructor does not get the resources, so the drawable has no target density.
		BitmapDrawable bitmapDrawableResized = new BitmapDrawable(resizedBitmap);
		
		return bitmapDrawableResized;
	}	
	
	// scale a bitmap drawable to a square of the given size
	public Drawable resizeDrawable(Drawable image, int size)
	{
		// The image has to be a BitmapDrawable; any other Drawable fails the cast. The result is a
		// size x size square without filtering.
		Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), 
		size, size, false);
		Drawable drawableResized = new BitmapDrawable(getResources(), bitmapResized);
		return drawableResized;
	}
	
/**
 * One adapter serves both list and grid; its items are the current filter result and each row is
 * drawn from the field pilzArr by Pilz.ID, so Pilz.ID must equal the Pilz's index in pilzArr.
 */
public class PilzListViewAdapter extends ArrayAdapter<Pilz> {

		/**
		 * Name search text set by filterPilzlist; PilzFilter matches it as a substring.
		 */
		String displayname;

		/**
		 * Trait keywords every Pilz in the result has to contain; an empty list lets every Pilz
		 * pass this check.
		 */
		ArrayList<String> activePilzeigenschaften;
		
		/**
		 * Current filter result, in display order; positions from the list, grid and
		 * getMushroomFromPosition index into it.
		 */
		ArrayList<Pilz> filterArr;
		PilzFilter filter;
		/**
		 * Result size from the last publishResults, shown in the buttons and copied to
		 * lastResultCount.
		 */
		int ergebnisCount;
		/**
		 * Records which view is showing; getView decides the layout from the parent view instead.
		 */
		boolean gridIsToggled=false;
		int lvScreenWidth;
		int lvScreenHeight;
		/**
		 * true shows and searches latin names instead of common names.
		 */
		boolean lateinmode;
		/**
		 * When true, only Pilze whose diameter range covers minDurchmesser to maxDurchmesser pass.
		 */
		boolean durchmesserfilter;
		boolean onlyFavorites = false;
		/**
		 * Default bounds 1 and 25 are restored by resetPilzsuche.
		 */
		int minDurchmesser;
		int maxDurchmesser;
		/**
		 * When true, von and bis hold the searched month range as 0-based spinner positions.
		 */
		boolean monatsfilter;
		int von;
		int bis;
		
        /**
         * Keeps a copy of the initial list as filterArr and reads the display size for row sizing.
         */
        public PilzListViewAdapter(Context context, int textViewResourceId, ArrayList<Pilz> pilzArray) throws Exception {
			super(context, textViewResourceId, pilzArray);
			// A copy, so later clear and add calls on the adapter do not change filterArr.
			filterArr = new ArrayList<Pilz>(pilzArray);
			Display display = getWindowManager().getDefaultDisplay();
			lvScreenWidth = display.getWidth();
	        lvScreenHeight = display.getHeight(); 
        }
        
        /**
         * Picks the grid or list row layout by checking whether the parent is pilzGridView, binds
         * the name by lateinmode, shows user-data icons unless hidden in settings, colours the row
         * by edibility and loads the picture from assets.
         */
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				// Recycled views come from the same parent, so a stored holder always matches the
				// layout it was made for.
				if (parent.equals(pilzGridView)){
					convertView = inflater.inflate(R.layout.maingriditem, parent, false);
					holder.text = (TextView)convertView.findViewById(R.id.txtGridText);
					holder.icon = (ImageView)convertView.findViewById(R.id.imgGridIcon);
					holder.icon_fav = (ImageView)convertView.findViewById(R.id.imgListIconFav);
					holder.icon_gps = (ImageView)convertView.findViewById(R.id.imgListIconGps);
					holder.icon_note = (ImageView)convertView.findViewById(R.id.imgListIconNote);					
				} else{
					convertView = inflater.inflate(R.layout.mainlvitem, parent, false);
					holder.text = (TextView)convertView.findViewById(R.id.txtListText);
					holder.textLayout = (LinearLayout) convertView.findViewById(R.id.layoutListText);
					holder.icon = (ImageView)convertView.findViewById(R.id.imgListIcon);					
					holder.icon_fav = (ImageView)convertView.findViewById(R.id.imgListIconFav);
					holder.icon_gps = (ImageView)convertView.findViewById(R.id.imgListIconGps);
					holder.icon_note = (ImageView)convertView.findViewById(R.id.imgListIconNote);
					holder.essbarkeitsIcon = (ImageView)convertView.findViewById(R.id.imgListEssbarkeit);
				}
				// The holder is kept on the row view so recycled rows skip the findViewById calls.
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}


			// position indexes filterArr; the Pilz itself is then read from pilzArr by ID.
			int PilzID = filterArr.get(position).ID;
			String Pilzname;			
			if (!lateinmode){
				Pilzname = pilzArr.get(PilzID).name;
			}else{
				Pilzname = pilzArr.get(PilzID).latein;
			}
			List<String> pEigen = pilzArr.get(PilzID).pilzeigenschaft;			

			
			// save all the important information in the view
			final Pilz tempPilz = pilzArr.get(PilzID);
			holder.text.setText(Pilzname);
			holder.pilz = tempPilz;
			
        	// find setting for hiding userdata icons
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            // Read on every row bind, so changing the setting applies on the next redraw.
            String hideUserdataIcons = settings.getString("hideUserdataIcons", "off");
		    
            // show icons for favorite, gps and notes unless hidden
            if (!hideUserdataIcons.equals("on")){
            	// set fav symbol
            	if (pilzArr.get(PilzID).isFavourite){
            		holder.icon_fav.setVisibility(View.VISIBLE);
            	} else{
            		holder.icon_fav.setVisibility(View.GONE);
            	}
            	// set gps symbol
            	if (pilzArr.get(PilzID).hasGps){
            		holder.icon_gps.setVisibility(View.VISIBLE);
            	} else{
            		holder.icon_gps.setVisibility(View.GONE);
            	}
            	// set note symbol
            	if (pilzArr.get(PilzID).hasNote){
            		holder.icon_note.setVisibility(View.VISIBLE);
            	} else{
            		holder.icon_note.setVisibility(View.GONE);
            	}
            } else{
            	holder.icon_fav.setVisibility(View.GONE);
            	holder.icon_gps.setVisibility(View.GONE);
            	holder.icon_note.setVisibility(View.GONE);
            }

			// Tested in order tot, giftig, schlecht, gut, hervorragend, so a Pilz with both tot
			// and giftig is drawn as tot; showPilzDescription tests giftig first and falls back to
			// tot.
			if (pEigen.contains("tot")) {
				holder.essbarkeit = 5;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_tot);
				}else{					
					holder.textLayout.setBackgroundResource(R.drawable.ampel_tot);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_tot);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_tot);
				}
			} else if (pEigen.contains("giftig")) {
				holder.essbarkeit = 4;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_giftig);
				}else{
					holder.textLayout.setBackgroundResource(R.drawable.ampel_giftig);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_giftig);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_giftig);
				}
			} else if (pEigen.contains("schlecht")) {
				holder.essbarkeit = 3;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_ungeniessbar);
				}else{
					holder.textLayout.setBackgroundResource(R.drawable.ampel_ungeniessbar);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_schlecht);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_schlecht);
				}
			} else if (pEigen.contains("gut")) {
				holder.essbarkeit = 2;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_essbar);
				}else{
					holder.textLayout.setBackgroundResource(R.drawable.ampel_essbar);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_gut);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_gut);
				}
			} else if (pEigen.contains("hervorragend")) {
				holder.essbarkeit = 1;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_hervorragend);
				}else{
					holder.textLayout.setBackgroundResource(R.drawable.ampel_hervorragend);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_hervorragend);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_hervorragend);
				}
			}		
	
        	try{
	        	// Pictures are decoded from assets on every bind. List rows take the full screen
	        	// width at the picture's ratio, e.g. 720 px width and a 400 x 300 picture give
	        	// height 540. Grid cells come from the grid width; a missing asset shows the dummy
	        	// drawable.
	        	InputStream assetStream = getAssets().open("img/"+pilzArr.get(PilzID).src );
	        	BitmapDrawable assetImage = (BitmapDrawable) BitmapDrawable.createFromStream(assetStream, null);
	        	assetStream.close();
	    		holder.icon.setImageDrawable(assetImage);
        		
	    		// different sizes for listViewItem and gridViewItem
        		if (!parent.equals(pilzGridView)){
        			// The ratio of the decoded bitmap sets the row height; only the height is
        			// changed.
        			int oldWidth = assetImage.getBitmap().getWidth();
        			int oldHeight = assetImage.getBitmap().getHeight();
        			// change only height according to new width
        			holder.icon.getLayoutParams().height = lvScreenWidth*oldHeight/oldWidth;
        		}else{
        			// calculate the width and height of one item in the grid
        			int i = (int) (lvScreenHeight*0.21);
        			int tempTextHeight = (int) (lvScreenHeight*0.058);
        			// Grid width is 0 until the grid has been laid out.
        			int gridWidth = parent.getWidth();
        			int gridTotalDiff = lvScreenWidth-gridWidth;
        			// The formula reduces to (gridWidth - dpToPx(26)) / 2 * 0.75: two columns at
        			// 4:3. Example: grid 720 px and 26 dp = 52 px give 334 * 0.75 = 250 px.
        			holder.icon.getLayoutParams().height = (int) ((lvScreenWidth-gridTotalDiff-dpToPx(26))/2 * 0.75);
        			
        			// set Textheight
        			holder.text.getLayoutParams().height = tempTextHeight;
        		}
        	} catch (IOException e) {
        		// A missing asset keeps the row usable with the dummy picture.
        		holder.icon.setImageResource(R.drawable.dummy);
        	}
        	
			return convertView;
        }

        // convert dp to px
        public int dpToPx( int dp ) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Uses the horizontal physical dpi, not the density bucket: at xdpi 320, 26 dp gives
            // 26 * 2 = 52 px.
            int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_MEDIUM ));
            return px;
        }
        
        /**
         * performFiltering runs on a worker thread and scans the whole pilzArr each time;
         * publishResults runs on the UI thread and replaces the adapter's items. A Pilz is kept
         * only if it passes every active check.
         */
        private class PilzFilter extends Filter{

        	ArrayList<Pilz> resultList;
			
        	/**
        	 * The constraint parameter is not read; the adapter fields set by filterPilzlist
        	 * decide everything.
        	 */
        	@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A fresh list each run, so results already published are not changed by a new
				// run.
				resultList = new ArrayList<Pilz>();
				int pilzeCount = pilzArr.size();
				for (int i=0;i<pilzeCount;i++){
					List<String> eigenschaften = pilzArr.get(i).pilzeigenschaft;
					boolean addPilz = true;

					// all selected characteristics have to be present
					for (String merkmal : activePilzeigenschaften) {
						// One missing keyword rejects the Pilz and ends the keyword loop.
						if (!eigenschaften.contains(merkmal)) {
							addPilz = false;
							break;
						}
					}

					// check if months match, the season may wrap around the year end
					if (monatsfilter && addPilz){
						// With the month filter on, a Pilz is kept only if its season L to R,
						// possibly wrapping past December, covers the searched window A to B.
						addPilz = false;
						// Spinner positions are 0-based, Pilz months 1-based, so +1 aligns them:
						// position 0 is month 1.
						int A=von+1;
						int B=bis+1;
						int L = pilzArr.get(i).von;
						int R = pilzArr.get(i).bis;

						// A season from 1 to 12 covers any window.
						if (L == 1 && R == 12) {
							addPilz = true;
						}
						// Neither range wraps: season May to September (5..9) covers June to July
						// (6..7).
						if (L <= A && A <= B && B <= R) {
							addPilz = true;
						}
						// Season wraps (R < L) and the window lies at its December end: season
						// 10..3, window 11..12.
						if (R < L && L <= A && A <= B) {
							addPilz = true;
						}
						// Both wrap: season 10..3, window 11..2 gives B=2 <= R=3 < L=10 <= A=11,
						// so it is kept.
						if (B <= R && R < L && L <= A) {
							addPilz = true;
						}
						// Season wraps and the window lies at its January end: season 10..3,
						// window 1..2.
						if (A <= B && B <= R && R < L) {
							addPilz = true;
						}
					}

					// check number Diameter
					if (durchmesserfilter && addPilz){						
						// Kept only if the Pilz's range contains the searched one: search 5..10
						// keeps a Pilz of 3..12 and drops one of 6..15.
						int PilzMinDurchmesser = pilzArr.get(i).minDurchmesser;
						int PilzMaxDurchmesser = pilzArr.get(i).maxDurchmesser;
						// Either bound outside the Pilz's range rejects it.
						if (PilzMinDurchmesser > minDurchmesser || PilzMaxDurchmesser < maxDurchmesser){
							addPilz = false;
						}
					}
					
					// onlyFavorites filter
					if (onlyFavorites && addPilz){
						// isFavourite comes from the user database at parse time and from the
						// favourite toggle afterwards.
						if (!pilzArr.get(i).isFavourite){
							addPilz = false;
						}
					}
					
					// check if pilzname matches
					if (displayname != ""){
						// Lowercased with Locale.US on both sides, so the match ignores case; an
						// empty search text matches every name, since contains("") is true.
						String searchString = displayname.toLowerCase(Locale.US);
						String pilzString;
						if(!lateinmode) {
							pilzString = pilzArr.get(i).name.toLowerCase(Locale.US);
						}else{
							pilzString = pilzArr.get(i).latein.toLowerCase(Locale.US);
						}						
						// A substring anywhere in the name counts, so "pilz" matches any name
						// containing it.
						if (!pilzString.contains(searchString)){
							addPilz = false;
						}
					}
					
					// select the remaining pilze						
					if (addPilz){
						resultList.add(pilzArr.get(i));
					}

				}
				FilterResults results = new FilterResults();
				results.count = resultList.size();
				results.values = resultList;
				return results;
			}

			/**
			 * Runs on the UI thread, replacing filterArr and the adapter's items with the new
			 * result.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// Every index used by getView and getMushroomFromPosition now refers to this
				// result.
				filterArr = (ArrayList<Pilz>) results.values;
				// clear and add change the ArrayAdapter's own list, which was built from the empty
				// list given at construction.
				clear();
				// adding pilz after filtering
				for(int i=0;i<results.count;i++) {
					Pilz p = filterArr.get(i);
					add(p);
				}
				if(filterArr != null) {
					// ergebnisCount is set before the final notify so the buttons and
					// lastResultCount show the new count.
					ergebnisCount = results.count;
					notifyDataSetChanged();
				} 
				else {
					notifyDataSetInvalidated();
				}
			}        	
        }

        /**
         * Created once and reused, so all filter requests go through the same Filter and its
         * request queue.
         */
        @Override
        public Filter getFilter() {
			if( filter==null)
				filter= new PilzFilter();

			return filter;
        }

        /**
         * Positions refer to the current filter result, not to pilzArr.
         */
        public int getMushroomIdFromPosition(int pos) {
            return filterArr.get(pos).ID;
        }

        public Pilz getMushroomFromPosition(int pos) {
            return filterArr.get(pos);
        }
        
        /**
         * The plain refresh also scrolls the list to the top; callers that need to keep the scroll
         * position use notifyDataSetChanged(false).
         */
        @Override
    	public void notifyDataSetChanged(){
        	notifyDataSetChanged(true);
        }

        /**
         * Also rewrites the two result buttons and lastResultCount, e.g. 42 results give "42 Pilze
         * gefunden" and "Zurück (42 Pilze)".
         */
        public void notifyDataSetChanged(boolean resetpilzListView){
        	super.notifyDataSetChanged();
        	// change ergebnisliste on number of pilze found
			((Button)findViewById(R.id.btn_ergebnisse)).setText(ergebnisCount+" Pilze gefunden");
			((Button)findViewById(R.id.btn_zurueck)).setText("Zur\u00fcck ("+ergebnisCount+" Pilze)");
			// Keeps the previous and next wrap-around in step with the shown result count.
			lastResultCount = ergebnisCount;
			
			// false keeps the position, used when returning from the detail page.
			if (resetpilzListView) pilzListView.setSelection(0);
        }
    }

/**
 * Gallery adapter for the detail page. Without OBB position 0 is the front picture from assets;
 * other positions come from the mounted OBB or fall back to a fixed dummy drawable. Each view is
 * sized to a quarter of the screen height at the picture's aspect ratio before the loader fills
 * it.
 */
class DetailPicsAdapter extends ArrayAdapter<String> {
		/**
		 * Holds a 1/4 sample size set in the constructor.
		 */
		final BitmapFactory.Options theOptions = new BitmapFactory.Options();
		DisplayImageOptions options;
		int ID;
		List<String> objects;
        public DetailPicsAdapter(Context context, int textViewResourceId, List<String> objects, int ID, DisplayImageOptions options)
        {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.ID = ID;
			this.options = options;
			theOptions.inSampleSize = 4;
        }

        /**
         * Each position is its own view type, so a recycled view only returns to the same position
         * and keeps the size set for that picture.
         */
        @Override
        public int getItemViewType(int position){
        	return position;
        }
          
        /**
         * The type count equals the number of items, matching getItemViewType.
         */
        @Override
        public int getViewTypeCount(){
          return objects.size();
        }

        /**
         * Only bounds are decoded here to size the view; the image loader then loads the full
         * picture asynchronously with the stub and error drawables from options.
         */
        @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
        	ImageView imageView = (ImageView)convertView;
            if (imageView == null)
            {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
            }

    		// This condition matches the "firstpic_dummy" placeholder that showPilzDescription
    		// puts at position 0 only without OBB.
    		if (position == 0 && obbFileMounted == false) {
    			// front picture from the assets
    			try {
    				BitmapFactory.Options headerOptions = new BitmapFactory.Options();
    				// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
    				headerOptions.inJustDecodeBounds = true;
    				AssetManager assetManager = getBaseContext().getAssets();
					// Asset names use ID + 1, the 1-based picture numbering also used for the
					// look-alike icon.
					InputStream headerStream = assetManager.open("img/"+(ID+1)+".jpg");
					BitmapFactory.decodeStream(headerStream, null, headerOptions);
					headerStream.close();
                    
					int tempImageHeight = headerOptions.outHeight;
					int tempImageWidth = headerOptions.outWidth;
					
					// Height is a quarter of the screen and width follows the aspect ratio: 1280
					// px screen and a 600 x 400 picture give 480 x 320.
					int newHeight = myScreenHeight/4;
					int newWidth  = tempImageWidth * newHeight / tempImageHeight;
					imageView.setLayoutParams(new CustGallery.LayoutParams(newWidth, newHeight));
				} catch (IOException e) { }
        		UIL_Loader.displayImage("assets://img/"+(ID+1)+".jpg", imageView, options);
    		} else {
    			// Fresh options per call so outHeight starts at 0 and signals a failed decode.
    			BitmapFactory.Options headerOptions = new BitmapFactory.Options();
    		    headerOptions.inJustDecodeBounds = true;
        		if( obbFileMounted ){
					Log.e("DetailPicAdapter", "Try opening: "+obbMountPath+"/img/" + objects.get(position));
        		    BitmapFactory.decodeFile(obbMountPath+"/img/" + objects.get(position),headerOptions);
        			// outHeight stays 0 when the file is missing or unreadable, which selects the
        			// dummy branch.
        			if (headerOptions.outHeight != 0) {
	        			int tempImageHeight = headerOptions.outHeight;
						int tempImageWidth = headerOptions.outWidth;
						
						int newHeight = myScreenHeight/4;
						int newWidth  = tempImageWidth * newHeight / tempImageHeight;
						imageView.setLayoutParams(new CustGallery.LayoutParams(newWidth, newHeight));
						UIL_Loader.displayImage("file://"+ obbMountPath +"/img/" + objects.get(position), imageView, options);
        			} else {
        				// picture missing in obb file: show dummy
        				BitmapFactory.decodeResource(getBaseContext().getResources(),
        				        R.drawable.dummy,headerOptions);
	        			// The view is sized from the dummy drawable's bounds, the same as the
	        			// non-OBB fallback.
	        			int tempImageHeight = headerOptions.outHeight;
						int tempImageWidth = headerOptions.outWidth;

						int newHeight = myScreenHeight/4;
						int newWidth  = tempImageWidth * newHeight / tempImageHeight;
						imageView.setLayoutParams(new CustGallery.LayoutParams(newWidth, newHeight));
        				UIL_Loader.displayImage("drawable://2130837553", imageView, options);
        			}
        		} else {
        			// no obb file mounted: show dummy
        		    BitmapFactory.decodeResource(getBaseContext().getResources(),
    				        R.drawable.dummy,headerOptions);
        			int tempImageHeight = headerOptions.outHeight;
					int tempImageWidth = headerOptions.outWidth;

					int newHeight = myScreenHeight/4;
					int newWidth  = tempImageWidth * newHeight / tempImageHeight;
					imageView.setLayoutParams(new CustGallery.LayoutParams(newWidth, newHeight));
        			// Without OBB, every position after 0 shows the same fallback as a missing OBB
        			// picture.
        			UIL_Loader.displayImage("drawable://2130837553", imageView, options);
        		}
        	}
	        return imageView;
	    }
    }


	/**
	 * Wraps a Pilz list in a Serializable holder.
	 */
	public class SerializablePilzArr implements Serializable{

  	    private ArrayList<Pilz> myPilzArr;

  	    /**
  	     * Stores the given list reference as it is; no copy is made.
  	     */
  	    public SerializablePilzArr(ArrayList<Pilz> thePilzArr){
  	        this.myPilzArr = thePilzArr;
  	    }

  	    public ArrayList<Pilz> getPilzArr(){
  	        return myPilzArr;
  	    }   
  	}	
    

	/**
	 * Row adapter for the look-alike dialog: like the list rows of PilzListViewAdapter but without
	 * user-data icons, with the picture scaled to the dialog list width.
	 */
	public class ConfusionViewAdapter extends ArrayAdapter<Pilz> {

		ArrayList<Pilz> tempPilzArr;
		ArrayList<String> activePilzeigenschaften;
		int lvScreenWidth;
		int lvScreenHeight;

        public ConfusionViewAdapter(Context context, int textViewResourceId, ArrayList<Pilz> pilzArray) throws Exception {
			super(context, textViewResourceId, pilzArray);	
			// Copy of the look-alikes in dialog order; which in the dialog click indexes into it.
			tempPilzArr = new ArrayList<Pilz>(pilzArray);
			Display display = getWindowManager().getDefaultDisplay();
	        lvScreenWidth = display.getWidth();
	        lvScreenHeight = display.getHeight(); 	        
        }
        
        /**
         * Rows are bound from pilzArr by the look-alike's ID; the parent is the dialog list, so
         * the list branch of each edibility case applies.
         */
        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
			    convertView = inflater.inflate(R.layout.mainlvitem, parent, false);
			    holder.text = (TextView)convertView.findViewById(R.id.txtListText);
				holder.textLayout = (LinearLayout) convertView.findViewById(R.id.layoutListText);
				holder.icon = (ImageView)convertView.findViewById(R.id.imgListIcon);
				holder.essbarkeitsIcon = (ImageView)convertView.findViewById(R.id.imgListEssbarkeit);				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			// As in the main adapter, Pilz.ID has to equal the Pilz's index in pilzArr.
			int PilzID = tempPilzArr.get(position).ID;
			String Pilzname = pilzArr.get(PilzID).name;
			List<String> pEigen = pilzArr.get(PilzID).pilzeigenschaft;
			Pilz pilz = pilzArr.get(PilzID);
			
			holder.text.setText(Pilzname);
			// Same tot-first edibility order as the main list rows.
			if (pEigen.contains("tot")) {
				holder.essbarkeit = 5;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_tot);
				}else{					
					holder.textLayout.setBackgroundResource(R.drawable.ampel_tot);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_tot);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_tot);
				}
			} else if (pEigen.contains("giftig")) {
				holder.essbarkeit = 4;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_giftig);
				}else{
					holder.textLayout.setBackgroundResource(R.drawable.ampel_giftig);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_giftig);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_giftig);
				}
			} else if (pEigen.contains("schlecht")) {
				holder.essbarkeit = 3;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_ungeniessbar);
				}else{
					holder.textLayout.setBackgroundResource(R.drawable.ampel_ungeniessbar);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_schlecht);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_schlecht);
				}
			} else if (pEigen.contains("gut")) {
				holder.essbarkeit = 2;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_essbar);
				}else{
					holder.textLayout.setBackgroundResource(R.drawable.ampel_essbar);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_gut);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_gut);
				}
			} else if (pEigen.contains("hervorragend")) {
				holder.essbarkeit = 1;
				if (parent.equals(pilzGridView)){
					holder.text.setBackgroundResource(R.drawable.ampel_hervorragend);
				}else{
					holder.textLayout.setBackgroundResource(R.drawable.ampel_hervorragend);
					holder.essbarkeitsIcon.setImageResource(R.drawable.list_hervorragend);
					holder.essbarkeitsIcon.setBackgroundResource(R.color.list_hervorragend);
				}
			}

        	try{
	        	// The picture fills the dialog list width at 4:3, e.g. 600 px wide gives 450 px
	        	// high; a missing asset shows the dummy.
	        	InputStream assetStream = getAssets().open("img/"+pilzArr.get(PilzID).src);
	        	BitmapDrawable assetImage = (BitmapDrawable) BitmapDrawable.createFromStream(assetStream, null);
	        	assetStream.close();
        		holder.icon.setImageDrawable(assetImage);
        		// scale icon to the width of the list
    			holder.icon.getLayoutParams().width = parent.getWidth();
    			holder.icon.getLayoutParams().height = (int) (parent.getWidth()*0.75);
        	} catch (IOException e) {
        		holder.icon.setImageResource(R.drawable.dummy);
        	}
			return convertView;
        }
        
        /**
         * Positions index the dialog's own copy of the look-alikes, not the main results.
         */
        public int getMushroomIdFromPosition(int pos) {
            return tempPilzArr.get(pos).ID;
        }
        public Pilz getMushroomFromPosition(int pos) {
            return tempPilzArr.get(pos);
        }
    }

    /**
     * Per-row cache stored as the row view's tag; both adapters fill it, and item clicks read pilz
     * from it to open the detail page.
     */
    static class ViewHolder {
		/**
		 * Edibility rank 1 to 5 set when the row is bound.
		 */
		int essbarkeit;
		ImageView essbarkeitsIcon;
		ImageView icon;
		ImageView icon_fav;
		ImageView icon_gps;
		ImageView icon_note;
		/**
		 * The Pilz shown in this row; the item click handlers pass it to showPilzDescription.
		 */
		Pilz pilz;
		TextView text;
		LinearLayout textLayout;
	}
}
