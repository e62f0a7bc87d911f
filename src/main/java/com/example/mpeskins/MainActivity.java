/*
 * Shows the skin images bundled under the "skins" assets folder as a paged browser, four at a
 * time, with each skin drawn as a rotatable 3D model by its own GLSurfaceView and MyGLRenderer
 * pair. onCreate wires the views, ads and sounds, then createOrLoad decodes every asset into a
 * SkinEntity list and nextPage fills the four slots. posSkin is the shared cursor: nextPage moves
 * it one step per slot through showNext, and the Next, Back and menu handlers reposition it before
 * calling nextPage again. A short tap on a slot stores that skin in PublicTool.skin and opens
 * MainActivitySkin, and every third tap first tries to show an interstitial ad.
 */
package com.example.mpeskins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.mpeskins.database.WebService;
import com.example.mpeskins.entity.SkinEntity;
import com.example.mpeskins.tools.MyGLRenderer;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Toggled between 0 and 180 by the side button and passed only to the first slot's renderer
     * through setBackpack.
     */
    private int view_angle;
    /**
     * Holds a ready interstitial, or null while none is loaded. The load callback sets it, and it
     * is cleared once the ad is dismissed or fails to show, so a shown ad is never shown again.
     */
    private InterstitialAd mInterstitialAd;
    private SoundPool soundPool1;
    /**
     * Sample IDs returned by soundPool1.load in onCreate and later passed to play by the click and
     * menu handlers.
     */
    private int click_next, click_back, click_in, click_side, click_order;

    private AdView adView;
    private SharedPreferences prefsFav, prefsRate;
    /**
     * allSkins keeps every decoded asset in listing order, and favSkins the ones whose index
     * appears in sharedFav. showedSkins is the list that paging and taps index into, and
     * loadAllSkins refills it from allSkins.
     */
    private List<SkinEntity> allSkins, favSkins, showedSkins;

    private ImageView ivFav1, ivFav2, ivFav3, ivFav4;

    /**
     * Scratch values that createOrLoad overwrites for each asset in turn before wrapping them in a
     * SkinEntity.
     */
    private SkinEntity tempSkin;
    private List<String> sharedFav;
    private boolean smallArms;
    private Bitmap originalSkin;
    private boolean body32;
    /**
     * countId is the index given to the asset just read; it starts at -1 so the first asset gets
     * 0. posSkin is the index of the last slot filled, and -1 means the next showNext step lands
     * on index 0.
     */
    private int countId, posSkin = -1;
    /**
     * Records whether each slot's renderer has had its first setDrawables call; that first call
     * passes true and every later call passes false.
     */
    private boolean done1 = false, done2 = false, done3 = false, done4 = false;

    private FrameLayout rlSkin1, rlSkin2, rlSkin3, rlSkin4;

    private MyGLRenderer myGLRenderer1, myGLRenderer2, myGLRenderer3, myGLRenderer4;
    private GLSurfaceView mGLSurfaceView1, mGLSurfaceView2, mGLSurfaceView3, mGLSurfaceView4;

    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 100;
    /**
     * Static, so it survives activity re-creation within the process; onCreate compares it with
     * the current default handler so that it does not wrap itself again.
     */
    private static Thread.UncaughtExceptionHandler crashHandler;

    private TextView tvRank1, tvRank2, tvRank3, tvRank4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //_____Crash reports: once per process, then on to the handler that was there before
        if (crashHandler == null || Thread.getDefaultUncaughtExceptionHandler() != crashHandler) {
            // The current default is captured before it is replaced, so after the crash report is
            // sent the exception still reaches whatever handler was installed before.
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            // The application context is captured rather than the activity, so the process-wide
            // handler keeps no reference to this activity.
            Context appContext = getApplicationContext();
            crashHandler = (thread, e) -> {
                new WebService(appContext).sendCrash(e.toString(), Log.getStackTraceString(e));
                if (previous != null) previous.uncaughtException(thread, e);
            };
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        //_____Fullscreen Design + keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail at once here rather than later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        MobileAds.initialize(this, initializationStatus -> {
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // The first interstitial is requested at startup so that one may be ready by the third
        // skin tap.
        loadInterstitial();

        //OpenGL
        rlSkin1 = findViewById(R.id.rlSkin1);
        rlSkin2 = findViewById(R.id.rlSkin2);
        rlSkin3 = findViewById(R.id.rlSkin3);
        rlSkin4 = findViewById(R.id.rlSkin4);
        tvRank1 = findViewById(R.id.tvRank1);
        tvRank2 = findViewById(R.id.tvRank2);
        tvRank3 = findViewById(R.id.tvRank3);
        tvRank4 = findViewById(R.id.tvRank4);
        ivFav1 = findViewById(R.id.ivFav1);
        ivFav2 = findViewById(R.id.ivFav2);
        ivFav3 = findViewById(R.id.ivFav3);
        ivFav4 = findViewById(R.id.ivFav4);
        findViewById(R.id.ccNext).setOnClickListener(this);
        findViewById(R.id.ccBack).setOnClickListener(this);
        findViewById(R.id.fabSide).setOnClickListener(this);
        myGLRenderer1 = new MyGLRenderer(this);
        myGLRenderer2 = new MyGLRenderer(this);
        myGLRenderer3 = new MyGLRenderer(this);
        myGLRenderer4 = new MyGLRenderer(this);
        mGLSurfaceView1 = new GLSurfaceView(this);
        mGLSurfaceView2 = new GLSurfaceView(this);
        mGLSurfaceView3 = new GLSurfaceView(this);
        mGLSurfaceView4 = new GLSurfaceView(this);

        // Each surface asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil,
        // with an RGBA_8888 holder placed on top of the window. This lets the model render over a
        // transparent background. All four slots are set up the same way.
        mGLSurfaceView1.setZOrderOnTop(true);
        mGLSurfaceView1.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView1.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView1.setRenderer(myGLRenderer1);
        rlSkin1.addView(mGLSurfaceView1);

        mGLSurfaceView2.setZOrderOnTop(true);
        mGLSurfaceView2.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView2.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView2.setRenderer(myGLRenderer2);
        rlSkin2.addView(mGLSurfaceView2);

        mGLSurfaceView3.setZOrderOnTop(true);
        mGLSurfaceView3.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView3.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView3.setRenderer(myGLRenderer3);
        rlSkin3.addView(mGLSurfaceView3);

        mGLSurfaceView4.setZOrderOnTop(true);
        mGLSurfaceView4.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView4.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView4.setRenderer(myGLRenderer4);
        rlSkin4.addView(mGLSurfaceView4);

        // Slot numbers 1 to 4 select both the per-slot touch history and the offset from posSkin
        // that openSkin uses.
        mGLSurfaceView1.setOnTouchListener(setTouch(myGLRenderer1, 1));
        mGLSurfaceView2.setOnTouchListener(setTouch(myGLRenderer2, 2));
        mGLSurfaceView3.setOnTouchListener(setTouch(myGLRenderer3, 3));
        mGLSurfaceView4.setOnTouchListener(setTouch(myGLRenderer4, 4));

        // createOrLoad must run first because nextPage reads showedSkins; with posSkin at -1 the
        // first page shows indexes 0 to 3.
        createOrLoad();
        nextPage(true);

        // These starting angles match the preset that the settings menu item restores when it
        // becomes checked. Only the first renderer gets true.
        myGLRenderer1.setAngles(3, 0, 0, true);
        myGLRenderer2.setAngles(3, 0, 0, false);
        myGLRenderer3.setAngles(3, 0, 0, false);
        myGLRenderer4.setAngles(3, 0, 0, false);

        //_____Sound
        soundPool1 = new SoundPool.Builder().setMaxStreams(10).build();
        click_next = soundPool1.load(this, R.raw.click_next, 1);
        click_back = soundPool1.load(this, R.raw.click_back, 1);
        click_in = soundPool1.load(this, R.raw.click_in, 1);
        click_side = soundPool1.load(this, R.raw.click_side, 1);
        click_order = soundPool1.load(this, R.raw.click_order, 1);
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource. Once an ad loads, its content callback
        // decides when MainActivitySkin starts, so a shown ad sits between the tap and the skin
        // screen.
        InterstitialAd.load(this, getString(R.string.add_interest), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        // After a dismissal, a new ad is requested at once so the next third tap
                        // may have one ready.
                        loadInterstitial();
                        startActivity(new Intent(MainActivity.this, MainActivitySkin.class));
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // When the ad cannot be shown, the skin screen still opens, but no reload
                        // is started here. The next third tap then finds null and requests one.
                        mInterstitialAd = null;
                        startActivity(new Intent(MainActivity.this, MainActivitySkin.class));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves null, so openSkin falls back to requesting again and
                // opening the skin directly.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Builds the listener for one slot. A release less than 200 ms after the press counts as a tap
     * and opens the slot's skin. Every other event updates the slot's stored touch position and,
     * on a move, rotates that slot's renderer.
     */
    private View.OnTouchListener setTouch(MyGLRenderer myGLRenderer, int pos) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {

                // a short tap opens the skin, a drag rotates the model
                if (e.getAction() == MotionEvent.ACTION_UP && (e.getEventTime() - e.getDownTime()) < 200) {
                    // Each slot maps to a fixed offset below posSkin. showNext advances posSkin
                    // even when it fails, so after any page posSkin equals that page's first index
                    // plus 3. For example, with 6 skins on page two, posSkin is 7, slot 1 opens 4
                    // and slot 2 opens 5. Slots past the end are hidden, so their offsets are not
                    // reached by taps on visible models.
                    switch (pos) {
                        case 1:
                            openSkin(posSkin - 3, ivFav1);
                            break;

                        case 2:
                            openSkin(posSkin - 2, ivFav2);
                            break;

                        case 3:
                            openSkin(posSkin - 1, ivFav3);
                            break;

                        case 4:
                            openSkin(posSkin, ivFav4);
                            break;
                    }
                    // A tap returns false, so the event is reported as not consumed; every other
                    // path returns true.
                    return false;

                } else {
                    switch (pos) {
                        case 1:
                            // Loads this slot's last position into the shared
                            // _previousX/_previousY, so a drag on one model is measured from its
                            // own last point and not from another slot's.
                            _previousX = prevX1;
                            _previousY = prevY1;
                            break;
                        case 2:
                            _previousX = prevX2;
                            _previousY = prevY2;
                            break;
                        case 3:
                            _previousX = prevX3;
                            _previousY = prevY3;
                            break;
                        case 4:
                            _previousX = prevX4;
                            _previousY = prevY4;
                            break;
                        case 5:
                            _previousX = prevX5;
                            _previousY = prevY5;
                            break;
                    }

                    float x = e.getX();
                    float y = e.getY();

                    // Rotation changes only on ACTION_MOVE. ACTION_DOWN, and a release after 200
                    // ms or more, only record the position below. Vertical motion turns about X
                    // and horizontal about Y at 180/320 degrees per pixel, so a 320-pixel
                    // horizontal drag adds 180 to angleY.
                    if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        float dx = x - _previousX;
                        float dy = y - _previousY;
                        myGLRenderer.angleX += dy * 180.0f / 320;
                        myGLRenderer.angleY += dx * 180.0f / 320;
                    }

                    switch (pos) {
                        case 1:
                            // Saves the current point as this slot's history for its next event.
                            prevX1 = x;
                            prevY1 = y;
                            break;
                        case 2:
                            prevX2 = x;
                            prevY2 = y;
                            break;
                        case 3:
                            prevX3 = x;
                            prevY3 = y;
                            break;
                        case 4:
                            prevX4 = x;
                            prevY4 = y;
                            break;
                        case 5:
                            prevX5 = x;
                            prevY5 = y;
                            break;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Advances posSkin by one and reports whether it now indexes showedSkins. The increment
     * happens even when the answer is false, so calls past the end keep raising posSkin.
     */
    private boolean showNext() {
        if (++posSkin < showedSkins.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills slots 1 to 4 from the indexes after posSkin, hiding each slot, its rank label and its
     * favorite icon once the list runs out. It then shows the page number as posSkin / 4 + 1.
     * Because posSkin ends each page at its first index plus 3, this stays right on a partial last
     * page: posSkin 3 gives page 1 and posSkin 7 gives page 2.
     */
    private void nextPage(boolean first) {
        if (showNext()) {
            System.out.println("1-> " + showedSkins.get(posSkin).toString());
            mGLSurfaceView1.setVisibility(View.VISIBLE);
            tvRank1.setVisibility(View.VISIBLE);
            // The first skin a renderer ever gets is passed with true; each later page reuses the
            // renderer with false.
            if (!done1) {
                done1 = true;
                myGLRenderer1.setDrawables(showedSkins.get(posSkin), true);
            } else {
                myGLRenderer1.setDrawables(showedSkins.get(posSkin), false);
            }
            // The int addition runs before the string concatenation, so an id of 0 is shown as
            // "1".
            tvRank1.setText(showedSkins.get(posSkin).getId() + 1 + "");
            if (showedSkins.get(posSkin).isFavorite()) {
                ivFav1.setVisibility(View.VISIBLE);
            } else {
                ivFav1.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no skin left for this slot, its model, rank and favorite marker are all hidden
            // so the previous page's content does not remain.
            mGLSurfaceView1.setVisibility(View.INVISIBLE);
            tvRank1.setVisibility(View.INVISIBLE);
            ivFav1.setVisibility(View.INVISIBLE);
        }

        if (showNext()) {
            System.out.println("2-> " + showedSkins.get(posSkin).toString());
            mGLSurfaceView2.setVisibility(View.VISIBLE);
            tvRank2.setVisibility(View.VISIBLE);
            if (!done2) {
                done2 = true;
                myGLRenderer2.setDrawables(showedSkins.get(posSkin), true);
            } else {
                myGLRenderer2.setDrawables(showedSkins.get(posSkin), false);
            }
            tvRank2.setText(showedSkins.get(posSkin).getId() + 1 + "");
            if (showedSkins.get(posSkin).isFavorite()) {
                ivFav2.setVisibility(View.VISIBLE);
            } else {
                ivFav2.setVisibility(View.INVISIBLE);
            }
        } else {
            mGLSurfaceView2.setVisibility(View.INVISIBLE);
            tvRank2.setVisibility(View.INVISIBLE);
            ivFav2.setVisibility(View.INVISIBLE);
        }

        if (showNext()) {
            System.out.println("3-> " + showedSkins.get(posSkin).toString());
            mGLSurfaceView3.setVisibility(View.VISIBLE);
            tvRank3.setVisibility(View.VISIBLE);
            if (!done3) {
                done3 = true;
                myGLRenderer3.setDrawables(showedSkins.get(posSkin), true);
            } else {
                myGLRenderer3.setDrawables(showedSkins.get(posSkin), false);
            }
            tvRank3.setText(showedSkins.get(posSkin).getId() + 1 + "");
            if (showedSkins.get(posSkin).isFavorite()) {
                ivFav3.setVisibility(View.VISIBLE);
            } else {
                ivFav3.setVisibility(View.INVISIBLE);
            }
        } else {
            mGLSurfaceView3.setVisibility(View.INVISIBLE);
            tvRank3.setVisibility(View.INVISIBLE);
            ivFav3.setVisibility(View.INVISIBLE);
        }

        if (showNext()) {
            System.out.println("4-> " + showedSkins.get(posSkin).toString());
            mGLSurfaceView4.setVisibility(View.VISIBLE);
            tvRank4.setVisibility(View.VISIBLE);
            if (!done4) {
                done4 = true;
                myGLRenderer4.setDrawables(showedSkins.get(posSkin), true);
            } else {
                myGLRenderer4.setDrawables(showedSkins.get(posSkin), false);
            }
            tvRank4.setText(showedSkins.get(posSkin).getId() + 1 + "");
            if (showedSkins.get(posSkin).isFavorite()) {
                ivFav4.setVisibility(View.VISIBLE);
            } else {
                ivFav4.setVisibility(View.INVISIBLE);
            }
        } else {
            mGLSurfaceView4.setVisibility(View.INVISIBLE);
            tvRank4.setVisibility(View.INVISIBLE);
            ivFav4.setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.tvPage)).setText((posSkin / 4 + 1) + "");
    }


    /**
     * Replaces the default back behavior with a confirmation dialog. No or a touch outside just
     * closes it, and Yes calls finishAffinity, which finishes this activity and those below it in
     * the same task.
     */
    @Override
    public void onBackPressed() {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.alert_exit);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            dialog.findViewById(R.id.btnNo).setOnClickListener(v -> dialog.dismiss());

            dialog.findViewById(R.id.btnYes).setOnClickListener(v -> {
                dialog.dismiss();
                finishAffinity();
            });


            dialog.show();

            // The window background is made transparent so only the layout's own shape shows, and
            // the width is set to 90% of the display; for example, 1080 px becomes 972.
            Objects.requireNonNull(dialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected void onDestroy() {
        // Frees the loaded sound samples along with the activity.
        soundPool1.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_toolbar, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_first:
                if (isConnected()) {
                    // Going back to -1 makes nextPage show indexes 0 to 3 again.
                    posSkin = -1;
                    nextPage(false);
                    soundPool1.play(click_order, 1, 1, 0, 0, 1);
                }
                break;

            case R.id.menu_random:
                // Needs more than 8 skins. max is (size - 4) / 4, so 20 skins give pages 0 to 4.
                // posSkin = page * 4 - 1 makes nextPage start at page * 4, so page 4 shows 16 to
                // 19. With 9 skins, max is 1, and page 1 starts at 4.
                if (isConnected() && showedSkins.size() > 8) {
                    int min = 0;
                    int max = (showedSkins.size() - 4) / 4;
                    Random r = new Random();
                    int randomPage = r.nextInt((max - min) + 1) + min;
                    posSkin = randomPage * 4 - 1;
                    nextPage(false);
                    soundPool1.play(click_order, 1, 1, 0, 0, 1);
                }
                break;

            case R.id.menu_more:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
                break;

            case R.id.menu_rate:
                if (prefsRate != null) {
                    // Notes in the rate preferences that the store page was opened.
                    prefsRate.edit().putBoolean("went", true).apply();
                }
                // The store app URI is tried first. If no activity handles it, the catch opens the
                // same package page by web URL instead.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }
                break;

            case R.id.menu_settings_3:
                // Switches between two angle presets on all four renderers. The checked state goes
                // with the (3, 0, 0) preset that onCreate applies.
                if (item.isChecked()) {
                    myGLRenderer1.setAngles(1, 0, 20, true);
                    myGLRenderer2.setAngles(1, 0, 20, false);
                    myGLRenderer3.setAngles(1, 0, 20, false);
                    myGLRenderer4.setAngles(1, 0, 20, false);
                    item.setChecked(false);
                } else {
                    myGLRenderer1.setAngles(3, 0, 0, true);
                    myGLRenderer2.setAngles(3, 0, 0, false);
                    myGLRenderer3.setAngles(3, 0, 0, false);
                    myGLRenderer4.setAngles(3, 0, 0, false);
                    item.setChecked(true);
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(this));
                // Both listener methods return false, which under MenuItem.OnActionExpandListener
                // vetoes expanding and collapsing the blank action view.
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }
                });
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies immersive sticky fullscreen each time focus changes, marking the window not
        // focusable while the flags are set and clearing that mark afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fabSide:
                soundPool1.play(click_side, 1, 1, 0, 0, 1);
                // Only myGLRenderer1 receives the new angle; the other three slots are left
                // unchanged.
                if (view_angle == 0) {
                    view_angle = 180;
                } else {
                    view_angle = 0;
                }
                myGLRenderer1.setBackpack(view_angle);
                break;

            case R.id.ccNext:
                // Offline, isConnected shows its alert and the page stays as it is.
                if (isConnected()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        soundPool1.play(click_next, 1, 1, 0, 0, 1);
                    }
                    // Moves on only if an index exists after posSkin. Since posSkin ends a page at
                    // its first index plus 3, the next page starts 4 further on.
                    if (posSkin + 1 < showedSkins.size()) {
                        nextPage(false);
                    }
                }
                break;

            case R.id.ccBack:
                if (isConnected()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        soundPool1.play(click_back, 1, 1, 0, 0, 1);
                    }
                    // Subtracting 8 steps back over the current page and the one before it, so
                    // nextPage then refills the previous page. For example, posSkin 7 becomes -1
                    // and shows 0 to 3. On the first page, 3 - 8 = -5 is below -1, so nothing
                    // happens.
                    if (posSkin - 8 >= -1) {
                        posSkin = posSkin - 8;
                        nextPage(false);
                    }
                }
                break;
        }
    }

    /**
     * Returns true when there is an active, connected network. Otherwise it shows a non-cancelable
     * alert whose OK button only closes it, and returns false.
     */
    private boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setTitle(getResources().getString(R.string.text_internet))
                .setIcon(R.drawable.ic_no_internet)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.text_no_internet))
                .setPositiveButton("OK",
                        (dialogInterface, i) -> {
                        });
        AlertDialog alertD = alertDialog.create();
        alertD.show();
        return false;
    }

    /**
     * Counts skin opens; every third open resets it and goes through the interstitial path.
     */
    private int tryAd = 0;

    /**
     * Stores the chosen skin in the static PublicTool.skin before MainActivitySkin is started.
     * Opens one and two go straight there. On the third, a loaded ad is shown and its callbacks
     * start the screen; with none loaded, a new ad is requested and the screen opens directly.
     */
    private void openSkin(int pos, ImageView ivFav) {
        PublicTool.skin = showedSkins.get(pos);
        soundPool1.play(click_in, 1, 1, 0, 0, 1);
        tryAd = tryAd + 1;
        if (tryAd >= 3) {
            tryAd = 0;
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else {
                loadInterstitial();
                startActivity(new Intent(this, MainActivitySkin.class));
            }
        } else {
            startActivity(new Intent(this, MainActivitySkin.class));
        }
    }

    private void createOrLoad() {
        // Favorites are stored as a JSON list of index strings under "key". A missing entry gives
        // null from Gson and becomes an empty list.
        prefsFav = getSharedPreferences("shar22", Context.MODE_PRIVATE);
        prefsRate = getSharedPreferences("shar22r", Context.MODE_PRIVATE);
        sharedFav = new Gson().fromJson(prefsFav.getString("key", null), new TypeToken<List<String>>() {
        }.getType());
        if (sharedFav == null) {
            sharedFav = new ArrayList<>();
        }

        allSkins = new ArrayList<>();
        favSkins = new ArrayList<>();
        showedSkins = new ArrayList<>();
        countId = -1;
        try {
            // Assets are indexed in the order list returns them. Any exception, including a null
            // listing or an asset that fails to decode, lands in the catch below and ends the
            // loop, keeping the skins read so far.
            for (String file : Objects.requireNonNull(getAssets().list("skins"))) {
                countId = countId + 1;
                originalSkin = getBitmapFromAsset(file);
                // a transparent pixel at (51, 16) marks the slim-arm model
                smallArms = ((originalSkin.getPixel(51, 16) & 0xff000000) >> 24) == 0;
                // Images 32 pixels tall or less are flagged body32.
                body32 = originalSkin.getHeight() <= 32;
                // A skin counts as a favorite when its index, as a string, is stored; index 5
                // matches "5".
                tempSkin = new SkinEntity(countId, file, originalSkin, smallArms, body32, sharedFav.contains("" + countId));
                allSkins.add(tempSkin);
                if (tempSkin.isFavorite()) {
                    favSkins.add(tempSkin);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies the full list into the one that paging uses.
        loadAllSkins();
    }

    private void loadAllSkins() {
        // Clears and refills rather than reassigning, so showedSkins stays the same list object.
        showedSkins.clear();
        showedSkins.addAll(allSkins);
    }

    //_____Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public Bitmap getBitmapFromAsset(String file) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getAssets().open("skins/" + file);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Per-event scratch for the touch listeners, loaded from the slot's own fields at the start of
     * each event.
     */
    float _previousX = 0, _previousY = 0;
    /**
     * Last touch position of each slot, one X/Y pair per slot number.
     */
    private float prevX1, prevY1, prevX2, prevY2, prevX3, prevY3, prevX4, prevY4, prevX5, prevY5;
}
