package de.aldano.ultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.polites.android.GestureImageView;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Aktivity, mit der die Galerieansicht aller Bilder eines Pilzes
 * durchgeführt wird. Besteht aus einer Animation zum Durchblättern,
 * Copyrightanzeige und einer Statusleiste.
 */
public class GalleryActivity extends Activity {

    /**
     * Zoomable view for the current bitmap; onFling compares its scaled width to the screen, so
     * swipes only change the image while it fits horizontally.
     */
    private GestureImageView galleryImage;
    /**
     * Static, so the reference is held at class level, not per instance; every load and
     * onBackPressed reset it to null first.
     */
    static Bitmap displayedBitmap = null;

    private int imagePosition;

    /**
     * Entry 0 is opened from assets when no OBB is mounted; otherwise each entry is resolved under
     * obbMountPath + "/img/".
     */
    private ArrayList<String> imageList;
    /**
     * Parallel to imageList, so entry i credits image i; stays null when the intent carries no
     * extras.
     */
    private ArrayList<Copyright> copyrights;
    /**
     * Created in onCreate on the main thread, so the delayed loads and all view updates they make
     * run there.
     */
    public Handler galleryHandler;

    private String pilzname;

    /**
     * Both are stored as seen in portrait whatever the start orientation: windowwidth is the
     * portrait width and windowheight the portrait height, which is the landscape width.
     */
    int windowwidth;
    int windowheight;

    /**
     * Tracks whether header and footer are shown; toggled by single taps and saved in State.
     */
    boolean hud_is_visible;

    /**
     * Minimum travel in pixels along x between the down and up events. Example: down at x=500 and
     * up at x=350 gives 150 > 120, a forward swipe.
     */
    private final static int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum absolute fling speed, in pixels per second as GestureDetector reports it, checked on
     * the axis of the matching distance test.
     */
    private final static int SWIPE_THRESHOLD_VELOCITY = 100;

    /**
     * Hidden with GONE, so while hidden they free their layout space for the image.
     */
    LinearLayout gallery_header;
    LinearLayout gallery_footer;

    ImageButton gallery_button_left;
    ImageButton gallery_button_right;
    Button gallery_button_copyright;
    ImageView gallery_essbarkeit;
    TextView gallery_header_text;
    TextView gallery_position_text;

    private String obbMountPath;
    /**
     * When true, every position including 0 is decoded from the OBB mount. When false, only
     * position 0 gets a real image, from assets, and other positions show the dummy drawable.
     */
    private boolean obbFileMounted;

    public int ExpansionReleaseVersionCode;
    public int ExpansionReleaseSize;
    public int ExpansionPatchVersionCode;
    public int ExpansionPatchSize;
    boolean isMainExpansionFile;

    @Override
    public void onBackPressed() {
        // Drops the view's drawable and the static bitmap reference before finishing, so the
        // class-level field does not keep the last image after the activity is gone.
        galleryImage.setImageDrawable(null);
        displayedBitmap = null;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("GalleryActivity", "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);

        // The handler must exist before setNewImage runs at the end of onCreate, because that call
        // posts to it.
        galleryHandler = null;
        galleryHandler = new Handler();

        // Huds und Views referenzieren
        gallery_header = (LinearLayout) findViewById(R.id.gallery_header);
        gallery_footer = (LinearLayout) findViewById(R.id.gallery_footer);
        // The layout starts with both bars shown, and this flag must agree with it.
        hud_is_visible = true;

        gallery_button_left = (ImageButton) findViewById(R.id.gallery_button_left);
        gallery_button_right = (ImageButton) findViewById(R.id.gallery_button_right);
        gallery_button_copyright = (Button) findViewById(R.id.gallery_button_copyright);
	
		gallery_header_text = (TextView) findViewById(R.id.gallery_header_text);
        gallery_position_text = (TextView) findViewById(R.id.gallery_position_text);
        gallery_essbarkeit = (ImageView) findViewById(R.id.gallery_essbarkeit);

        /**
         * Weiterschaltung des Bildes auf das nächste innerhalb der Liste
         * über die Buttons.
         */
        gallery_button_right.setOnClickListener(new View.OnClickListener() {
		    @Override
		  	public void onClick(View v) {
		  		// Wraps forward: with 5 images, position 4 becomes (4 + 1) % 5 = 0. Assumes
		  		// imageList is non-empty.
		  		imagePosition = (imagePosition + 1) % imageList.size();
                // from = 1 slides the old image out to the left, then the new one in from the
                // right.
                setNewImage(imagePosition, 1);
			}
		});

        /**
         * Rückbewegung des Bildes auf das vorherige innerhalb der Liste
         * über die Buttons.
         */
        gallery_button_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps backward: from 0 it becomes -1 and is reset to size - 1, e.g. 4 for five
                // images.
                imagePosition--;
                if (imagePosition < 0)
                    imagePosition = imageList.size() - 1;

                // from = 2 mirrors the animation: out to the right, in from the left.
                setNewImage(imagePosition, 2);
            }
        });

        /**
         * Anzeige des Copyrights des aktuellen Bildes über einen
         * Dialog.
         */
        gallery_button_copyright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Inflated with a null parent because the view is handed to the dialog builder,
                // which attaches it.
                LayoutInflater factory = LayoutInflater.from(getBaseContext());
                final View copyrightLayout = factory.inflate(R.layout.layout_copyright, null);

                if (copyrights != null) {
                    // Looks up by imagePosition, so the list must match imageList in order and be
                    // at least as long.
                    String vorname = copyrights.get(imagePosition).vorname;
                    String nachname = copyrights.get(imagePosition).nachname;
                    TextView copyrightText = (TextView) copyrightLayout.findViewById(R.id.copyright_autor);
                    copyrightText.setText(vorname + " " + nachname);

                    String ort = copyrights.get(imagePosition).ort;
                    copyrightText = (TextView) copyrightLayout.findViewById(R.id.copyright_ort);
                    copyrightText.setText(ort);

                    String lizenz = copyrights.get(imagePosition).lizenz;
                    copyrightText = (TextView) copyrightLayout.findViewById(R.id.copyright_lizenz);
                    copyrightText.setText(lizenz);
                }

				// The positive button's handler is empty; the dialog closes on the button click by
				// itself.
				new AlertDialog.Builder(GalleryActivity.this)
								.setView(copyrightLayout)
								.setIcon(null)
								.setTitle("Copyright")
								.setPositiveButton("Zurück", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int whichButton) {

									}
								}).show();
			}
        });

        // These defaults apply when the intent has no extras: the first position and an empty
        // list.
        imagePosition = 0;
        imageList = new ArrayList<String>();

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            imagePosition = b.getInt("position");
            // Replaces the empty default; its order defines the "n / total" counter.
            imageList = b.getStringArrayList("fotosList");
            pilzname = b.getString("pilzname");
            gallery_header_text.setText(pilzname);

            obbMountPath = b.getString("obbMountPath");
            // Together with obbMountPath, this decides in setNewImage where each image is read
            // from.
            obbFileMounted = b.getBoolean("obbFileMounted");

            // Auswahl des Icons zur Anzeige der Essbarkeit
            int essbarkeit = b.getInt("essbarkeit");
            // Codes 1 to 5 each choose one drawable; any other value leaves the image view as the
            // layout defines it.
            switch (essbarkeit) {
                case 1:
                    gallery_essbarkeit.setImageResource(R.drawable.hervorragend);
                    break;
                case 2:
                    gallery_essbarkeit.setImageResource(R.drawable.gut);
                    break;
                case 3:
                    gallery_essbarkeit.setImageResource(R.drawable.schlecht);
                    break;
                case 4:
                    gallery_essbarkeit.setImageResource(R.drawable.giftig);
                    break;
                case 5:
                    gallery_essbarkeit.setImageResource(R.drawable.tot);
                    break;

            }

            copyrights = b.getParcelableArrayList("copyright");
        }

        // Example: a 1920×1080 display in landscape stores windowwidth = 1080 and windowheight =
        // 1920; the same values result in portrait.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowwidth = getWindowManager().getDefaultDisplay().getWidth();
            windowheight = getWindowManager().getDefaultDisplay().getHeight();
        } else {
            windowheight = getWindowManager().getDefaultDisplay().getWidth();
            windowwidth = getWindowManager().getDefaultDisplay().getHeight();
        }

        /**
         * Initialisierung der ImageView und laden des Assets des
         * Originalbildes.
         */
        galleryImage = (GestureImageView) findViewById(R.id.gallery_image);
        // The first load runs without animation. The view must be looked up before this, since the
        // posted runnable and the touch listener both use it.
        setNewImage(imagePosition, 0);

        // Die Gesture Detection im Bereich des Bildes wird ermöglicht
        final GestureDetector gdt = new GestureDetector(getBaseContext(), new GestureListener());
        // Every touch goes to the GestureDetector, which calls GestureListener for flings and
        // confirmed single taps.
        galleryImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gdt.onTouchEvent(event);
                // Returning true consumes the event, so the detector sees the whole gesture from
                // down to up.
                return true;
            }
        });
    }

    /**
     * Blendet die Statusleiste aus.
     */
    protected void hudFadeOut() {
        // Switches both bars to GONE at once, with no fade; callers update hud_is_visible
        // themselves.
        gallery_header.setVisibility(View.GONE);
        gallery_footer.setVisibility(View.GONE);
    }

    /**
     * Zeigt die Statusleiste wieder an.
     */
    protected void hudFadeIn() {
        // Shows both bars again; onSingleTapConfirmed sets hud_is_visible to true after calling
        // it.
        gallery_header.setVisibility(View.VISIBLE);
        gallery_footer.setVisibility(View.VISIBLE);
    }

    /**
     * Setzt die Anzeige für das Gallerybild und bestimmt wann die
     * Bewegung für das hinein-/herausscrollen stattfindet.
     *
     * @param position Position des anzuzeigenden Bildes in der Liste
     * @param from     0 = ohne Animation, 1 = nach links, 2 = nach rechts
     */
    protected void setNewImage(final int position, final int from) {
        // The counter is one-based: index 0 of 7 images shows "1 / 7".
        gallery_position_text.setText((imagePosition + 1) + " / " + imageList.size());

        // Setzt das Bild zunächst auf null
        galleryImage.setImageDrawable(null);

        // Bei schnellem Swipen wird nur das zuletzt gewählte Bild geladen
        galleryHandler.removeCallbacksAndMessages(null);
        // Removing all pending callbacks and then posting with a 50 ms delay means several taps or
        // flings within that window load only the last requested position. The view stays empty in
        // between.
        galleryHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Bild laden: Asset, OBB-Datei oder Platzhalter
                displayedBitmap = null;
                // Three sources. Position 0 without an OBB opens imageList[0] from assets. With a
                // mounted OBB, any position reads obbMountPath/img/name and falls back to the
                // dummy drawable if decoding returns null. Otherwise the dummy drawable is used.
                if (position == 0 && !obbFileMounted) {
                    AssetManager assetManager = getBaseContext().getAssets();
                    try {
                        InputStream istr = assetManager.open(imageList.get(0));
                        displayedBitmap = BitmapFactory.decodeStream(istr);
                        istr.close();
                    } catch (Exception e) {
                        // A failed open or decode is only logged, which leaves displayedBitmap
                        // null so nothing is shown.
                        Log.e("GalleryActivity", "setNewImage() - could not decode front bitmap");
                    }
                } else if (obbFileMounted) {
                    String filepath = obbMountPath + "/img/" + imageList.get(position);
                    displayedBitmap = BitmapFactory.decodeFile(filepath);
                    if (displayedBitmap == null) {
                        displayedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dummy);
                    }
                } else {
                    displayedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dummy);
                }
                // Copied to a final local so the animation listeners below can capture it.
                final Bitmap imbm = displayedBitmap;
                // When null, the view stays cleared from the start of setNewImage.
                if (imbm != null) {
                    if (from == 0) {
                        // Drops any attached animation so the bitmap appears in place at once.
                        galleryImage.setAnimation(null);
                        galleryImage.setImageDrawable(null);
                        galleryImage.setImageBitmap(imbm);
                    } else if (from == 1) {
                        // The slide-out plays first; only when it ends is the new bitmap set and
                        // the slide-in attached, so the old image has left before the new one
                        // enters.
                        Animation animN = outToLeftAnimation();
                        animN.setAnimationListener(new Animation.AnimationListener(){
                            public void onAnimationEnd(Animation anim){
                                galleryImage.setImageDrawable(null);
                                galleryImage.setImageBitmap(imbm);
                                // setAnimation attaches the slide-in without starting it; it
                                // begins on the view's next drawn frame.
                                galleryImage.setAnimation(inFromRightAnimation());
                            }
                            public void onAnimationRepeat(Animation animation){}
                            public void onAnimationStart(Animation animation){}
                        });
                        galleryImage.startAnimation(animN);
                    } else if (from == 2) {
                        // Mirrors the from == 1 case for backward navigation.
                        Animation animN = outToRightAnimation();
                        animN.setAnimationListener(new Animation.AnimationListener(){
                            public void onAnimationEnd(Animation anim){
                                galleryImage.setImageDrawable(null);
                                galleryImage.setImageBitmap(imbm);
                                galleryImage.setAnimation(inFromLeftAnimation());
                            }
                            public void onAnimationRepeat(Animation animation){}
                            public void onAnimationStart(Animation animation){}
                        });
                        galleryImage.startAnimation(animN);
                    }
                }
            }
        }, 50);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("GalleryAct", "onConfigChange");

        // Runs when the activity gets the change without being recreated. Fields, including
        // windowwidth and windowheight, keep their values, and only the image is reloaded without
        // animation.
        super.onConfigurationChanged(newConfig);

        setNewImage(imagePosition, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only position and bar visibility; the list and the other extras come back from the
        // intent in onCreate.
        State s = new State(imagePosition, hud_is_visible);
        outState.putSerializable("de.aldano.ultra.STATE", s);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The key must match the one used in onSaveInstanceState.
        State s = (State) savedInstanceState.getSerializable("de.aldano.ultra.STATE");
        imagePosition = s.getCurrentImg();
        hud_is_visible = s.getHud();

        // onCreate always starts with the bars visible, so only the hidden state needs reapplying.
        if (!hud_is_visible)
            hudFadeOut();

        // If onCreate's load is still pending, setNewImage's callback removal cancels it, so only
        // the restored position is decoded.
        setNewImage(s.getCurrentImg(), 0);
    }

    /**
     * Moves from 1.2 parent widths to the right into place in 150 ms, decelerating; used after a
     * forward switch.
     */
    private Animation inFromRightAnimation()
    {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  +1.2f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(150);
        inFromRight.setInterpolator(new DecelerateInterpolator());
        return inFromRight;
    }

    /**
     * Moves from place to 1.2 parent widths to the left in 150 ms, accelerating. Without fillAfter
     * the view snaps back at the end, which is when the listener swaps the bitmap.
     */
    private Animation outToLeftAnimation()
    {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.2f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoLeft.setDuration(150);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Moves from 1.2 parent widths to the left into place in 150 ms, decelerating; used after a
     * backward switch.
     */
    private Animation inFromLeftAnimation()
    {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  -1.2f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(150);
        inFromLeft.setInterpolator(new DecelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Moves from place to 1.2 parent widths to the right in 150 ms, accelerating, before a
     * backward switch.
     */
    private Animation outToRightAnimation()
    {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.2f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoRight.setDuration(150);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Die Klasse erbt von SimpleOnGestureListener und realisiert die
     * Erkennung von Gesten.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Methode zum Erkennen, welche Geste ausgeführt wurde.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Orientation is read on every fling so the matching stored dimension is used:
            // windowheight holds the landscape width, windowwidth the portrait width.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // A fling changes the position only while the scaled image is no wider than the
                // screen.
                if (galleryImage.getScaledWidth() <= windowheight) {
                    // right to left swipe
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                        // Finger moved toward smaller x: advances with wrap-around, same as the
                        // right button.
                        imagePosition = (imagePosition + 1) % imageList.size();
                        setNewImage(imagePosition, 1);

                        // left to right swipe
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // Finger moved toward larger x: goes back with wrap-around, same as the
                        // left button.
                        imagePosition--;
                        if (imagePosition < 0)
                            imagePosition = imageList.size() - 1;

                        setNewImage(imagePosition, 2);

                        // bottom to top swipe
                    } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                        // top to bottom swipe
                    } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    }
                }
            } else {
                // Portrait applies the same rules, compared against windowwidth.
                if (galleryImage.getScaledWidth() <= windowwidth) {
                    // right to left swipe
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                        imagePosition = (imagePosition + 1) % imageList.size();
                        setNewImage(imagePosition, 1);

                        // left to right swipe
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        imagePosition--;
                        if (imagePosition < 0)
                            imagePosition = imageList.size() - 1;

                        setNewImage(imagePosition, 2);

                        // bottom to top swipe
                    } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                        // top to bottom swipe
                    } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    }
                }
            }
            // Returns false whether or not a swipe was acted on; onTouch ignores the result.
            return false;
        }

        /**
         * Fires only once the detector has ruled out a double tap, so a double tap does not toggle
         * the bars.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (hud_is_visible) {
                hudFadeOut();
                hud_is_visible = false;
            } else {
                hudFadeIn();
                hud_is_visible = true;
            }
            return false;
        }
    }

    /**
     * Modellklasse mit Datentyp um Veränderungen im State im
     * Zusammenhang mit der App über Lebenszyklen hinweg variabel zu
     * halten.
     * Folgende Werte sollen vorrätig gehalten werden:
     * - Aktuelles Bild (position)
     * - Sichtbarkeit Hud (true/false)
     * <p>
     * 1. Beim Verlassen der App
     * 2. Bei Config Changes
     */
    private static class State implements Serializable {

        /**
         * Same text as the bundle key used in onSaveInstanceState and onRestoreInstanceState.
         */
        private static final String STATE = "de.aldano.ultra.STATE";

        /**
         * Index into imageList at save time.
         */
        private int currentImg;
        /**
         * True when header and footer were showing at save time.
         */
        private boolean hud;

        /**
         * Konstruktor für Modellklasse
         *
         * @param currentImg Aktuelle Postion innerhalb des Galleri-Arrays
         * @param hud        Hud Sichtbarkeit
         */
        public State(int currentImg, boolean hud) {
            this.currentImg = currentImg;
            this.hud = hud;
        }

        /**
         * Gibt die Bildposition innerhalb des Arrays zurück
         *
         * @return aktuelle Bildpostion
         */
        public int getCurrentImg() {
            return currentImg;
        }

        /**
         * Gibt die Hudsichtbarkeit zurück
         *
         * @return true =  Sichtbar, false = Unsichtbar
         */
        public boolean getHud() {
            return hud;
        }
    }
}
