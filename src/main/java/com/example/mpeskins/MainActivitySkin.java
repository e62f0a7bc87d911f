/*
 * Shows one selected skin as a rotatable 3D model and lets the user save its PNG either to the
 * game's skin folder or to a pictures folder. onCreate builds the GL view around the skin held in
 * PublicTool, wires drags, the auto-rotate checkbox and the three-position side slider into the
 * renderer, and starts loading native and interstitial ads. The save button opens a dialog whose
 * two targets each check storage permissions, pass through showRate, then animate a progress bar
 * while savePicture copies the asset. The preference keys "count" and "went" are shared by the
 * rating prompt and the interstitial gate, and the dialog view fields are rebound every time the
 * dialog opens.
 */
package com.example.mpeskins;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.mpeskins.tools.MyGLRenderer;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MainActivitySkin extends AppCompatActivity {

    private GLSurfaceView mGLSurfaceView5;
    private FrameLayout rlSkin5;
    private MyGLRenderer myGLRenderer5;

    private TextView  tvRank;
    private CheckBox chMove;
    private View ccSave, ccClose;
    private SeekBar seekBar1;

    /**
     * Requests an interstitial and stores it in mInterstitialAd only once it finishes loading, so
     * the field stays null while a request is pending. After the ad is dismissed the field is
     * cleared and a new load starts, so an ad can be ready for the next save; a failed show or
     * failed load only clears the field without reloading, and the next save tap then starts a new
     * request.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(MainActivitySkin.this, getString(R.string.add_interest), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });
    }
    /**
     * Holds "count", the number of save attempts since the last reset, and "went", set once the
     * user opens the store listing from the rating dialog.
     */
    private SharedPreferences prefsRate;
    /**
     * Sound ids returned by SoundPool.load, later passed to play for the back and tap clicks.
     */
    private int click_back;
    int click_in;

    SoundPool soundPool1;
    /**
     * Null whenever no loaded, unshown interstitial is available.
     */
    private InterstitialAd mInterstitialAd;
    private NativeAd nativeAd;
    private TemplateView my_template1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_skin);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        rlSkin5 = findViewById(R.id.rlSkin5);

        ccSave =  findViewById(R.id.ccSave);
        chMove =  findViewById(R.id.chMove);
        ccClose =  findViewById(R.id.ccClose);

        seekBar1 =  findViewById(R.id.seekBar1);

        tvRank = findViewById(R.id.tvRank);

        prefsRate = getSharedPreferences("shar22r", MODE_PRIVATE);


        // Up to 10 clicks can overlap; each play call below uses full volume on both channels,
        // priority 0, no looping and normal rate.
        soundPool1 = new SoundPool.Builder()
                .setMaxStreams(10)
                .build();

        click_back = soundPool1.load(this, R.raw.click_back, 1);
        click_in = soundPool1.load(this, R.raw.click_in, 1);

        // The GL view asks for an 8-bit-per-channel RGBA config with a 16-bit depth buffer and no
        // stencil, and a translucent surface placed above the window, so undrawn areas show the
        // layout behind the model.
        mGLSurfaceView5 = new GLSurfaceView(this);
        myGLRenderer5 = new MyGLRenderer(this);
        mGLSurfaceView5.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView5.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView5.setRenderer(myGLRenderer5);
        mGLSurfaceView5.setZOrderOnTop(true);
        // Slot 5 makes this view's drags use the prevX5/prevY5 pair as their baseline.
        mGLSurfaceView5.setOnTouchListener(setTouch(myGLRenderer5, 5));
        rlSkin5.addView(mGLSurfaceView5);
        // Initial pose and offsets for the renderer; their units are defined by MyGLRenderer.
        myGLRenderer5.setAngles(4, 0, 0, false);
        // PublicTool.skin must already hold the chosen skin before onCreate runs, since it is
        // passed to the renderer here and dereferenced for the rank label.
        myGLRenderer5.setDrawables(PublicTool.skin, true);
        myGLRenderer5.setMoveTopBottom(10);
        myGLRenderer5.setMoveLeftRight(-60);
        // Ids are zero-based, so a skin with id 0 shows "# 1".
        tvRank.setText("# " + (PublicTool.skin.getId() + 1));


        ccSave.setOnClickListener(v -> {


            // The interstitial is offered only after the user has gone to the store from the
            // rating dialog; before that, save taps show no ad. If no ad is ready, this tap only
            // starts a load and the dialog opens without one.
            if (prefsRate != null && prefsRate.getBoolean("went", false)) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(MainActivitySkin.this);
                } else {
                    loadInterstitial();
                }
            }

            soundPool1.play(click_in, 1, 1, 0, 0, 1);

            Dialog dialog = new Dialog(MainActivitySkin.this);
            dialog.setContentView(R.layout.alert_save);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // These fields are rebound to the newest dialog's views each time it opens, and the
            // listeners below read the fields, so they act on the dialog that was built last.
            ccMinecraft = dialog.findViewById(R.id.ccMinecraft);
            pbMinecraft = dialog.findViewById(R.id.pbMinecraft);
            tvMinecraft = dialog.findViewById(R.id.tvMinecraft);
            openMinecraft = dialog.findViewById(R.id.openMinecraft);
            rad1 = dialog.findViewById(R.id.rad1);

            ivHelp = dialog.findViewById(R.id.ivHelp);

            ivClose = dialog.findViewById(R.id.ivClose);


            ccGallery = dialog.findViewById(R.id.ccGallery);
            tvGallery = dialog.findViewById(R.id.tvGallery);
            rad2 = dialog.findViewById(R.id.rad2);
            pbGallery = dialog.findViewById(R.id.pbGallery);

            ccMinecraft.setOnClickListener(v12 -> {

                soundPool1.play(click_in, 1, 1, 0, 0, 1);

                // Both storage permissions must be granted; otherwise they are requested with code
                // 100 and this tap does nothing more, so the user has to tap again after granting.
                if (ContextCompat.checkSelfPermission(MainActivitySkin.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(MainActivitySkin.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                    // showRate counts this attempt and returns false when it shows the rating
                    // dialog instead, in which case nothing is saved on this tap.
                    if (showRate()) {
                        // The bar fills from 0 to 100 over 800 ms with deceleration; the file copy
                        // itself runs synchronously when the animation starts, so the bar is only
                        // a visual delay before the done state.
                        ObjectAnimator mProgressBarAnimator = ObjectAnimator.ofInt(pbMinecraft, "progress", 0, 100);
                        mProgressBarAnimator.setDuration(800);
                        mProgressBarAnimator.setInterpolator(new DecelerateInterpolator());
                        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                savePicture(true,PublicTool.skin.getSkinName());
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // On completion the label gains a check mark, the radio button is
                                // ticked and the open button appears; its listener is attached
                                // only now, so it cannot act before a save has run.
                                tvMinecraft.append(" ✓");
                                openMinecraft.setVisibility(View.VISIBLE);
                                rad1.setChecked(true);


                                openMinecraft.setOnClickListener(view -> {
                                    soundPool1.play(click_in, 1, 1, 0, 0, 1);

                                    try {
                                        // getLaunchIntentForPackage returns null when that package
                                        // is not installed; any exception from starting it,
                                        // including that case, ends in the not-installed toast.
                                        startActivity(getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe"));

                                    } catch (Exception e) {
                                        Toast.makeText(MainActivitySkin.this, getResources().getString(R.string.text_minecraft_not_installed), Toast.LENGTH_SHORT).show();

                                    }
                                });

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        mProgressBarAnimator.start();
                    }

                } else {
                    ActivityCompat.requestPermissions(MainActivitySkin.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            });


            // Same flow as the game target, but savePicture writes a timestamped copy into the
            // pictures folder and no open button is shown.
            ccGallery.setOnClickListener(v1 -> {
                soundPool1.play(click_in, 1, 1, 0, 0, 1);

                if (ContextCompat.checkSelfPermission(MainActivitySkin.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(MainActivitySkin.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    if (showRate()) {
                        ObjectAnimator mProgressBarAnimator = ObjectAnimator.ofInt(pbGallery, "progress", 0, 100);
                        mProgressBarAnimator.setDuration(800);
                        mProgressBarAnimator.setInterpolator(new DecelerateInterpolator());
                        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // false selects the pictures folder target and its pruning and
                                // media scan.
                                savePicture(false,PublicTool.skin.getSkinName());

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                                tvGallery.append(" ✓");
                                rad2.setChecked(true);

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        mProgressBarAnimator.start();
                    }

                } else {
                    ActivityCompat.requestPermissions(MainActivitySkin.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            });

            ivClose.setOnClickListener(v13 -> dialog.dismiss());

            // The help dialog covers 85% of the screen width and 90% of its height, e.g. 918 by
            // 2052 px on a 1080 by 2280 display.
            ivHelp.setOnClickListener(v14 -> {
                Dialog dialogHelp = new Dialog(MainActivitySkin.this);
                dialogHelp.setContentView(R.layout.alert_help);
                dialogHelp.setCancelable(true);
                dialogHelp.setCanceledOnTouchOutside(true);
                View btCloseSmall = dialogHelp.findViewById(R.id.ivCloseSmall);

                btCloseSmall.setOnClickListener(v5 -> dialogHelp.dismiss());

                // The window is made unfocusable before show, the immersive flags are set on its
                // decor view, and only then is focus restored, so the dialog taking focus does not
                // bring the system bars back over the full-screen activity.
                Objects.requireNonNull(dialogHelp.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialogHelp.show();
                Objects.requireNonNull(dialogHelp.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogHelp.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.85), (int) (getResources().getDisplayMetrics().heightPixels * 0.90));
                dialogHelp.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                dialogHelp.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            });

            // Any dismissal, by close icon, back key or outside touch, plays the back click.
            dialog.setOnDismissListener(dialog1 -> soundPool1.play(click_back, 1, 1, 0, 0, 1));

            // Same unfocusable-show-then-clear sequence as the help dialog; width is 85% of the
            // screen, e.g. 918 px on a 1080 px display, and height wraps the content.
            Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        });


        // Ticking the box starts the renderer's automatic motion and unticking stops it.
        chMove.setOnCheckedChangeListener((buttonView, isChecked) -> myGLRenderer5.setRun(isChecked));

        ccClose.setOnClickListener(v -> onBackPressed());

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Released positions snap to three stops: 0..30 goes to 0 with side angle -0.4, 31..70
            // to 50 with 0, above 70 to 100 with 0.4; e.g. releasing at 65 snaps to 50 and sets
            // angle 0. onProgressChanged does nothing, so the angle changes only on release.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() <= 30) {
                    seekBar.setProgress(0);
                    myGLRenderer5.setAngleSide(-0.4f);
                } else if (seekBar.getProgress() <= 70) {
                    seekBar.setProgress(50);
                    myGLRenderer5.setAngleSide(0f);
                } else {
                    seekBar.setProgress(100);
                    myGLRenderer5.setAngleSide(0.4f);
                }

            }
        });

        // Set after the listeners are attached, so a change in checked state reaches the renderer;
        // setProgress does not call onStopTrackingTouch, so the 0.4 side angle that matches
        // position 100 is applied by hand.
        chMove.setChecked(true);
        seekBar1.setProgress(100);
        myGLRenderer5.setAngleSide(0.4f);

        // The initialization callback is empty, and the ad loads below do not wait for it.
        MobileAds.initialize(this, initializationStatus -> {
        });
        // The native ad is bound when it arrives; the template view is looked up at that moment,
        // and the ad is kept in nativeAd so onBackPressed can destroy it.
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.add_NA))
                .forNativeAd(nativeAd1 -> {
                    nativeAd = nativeAd1;
                    my_template1 =  findViewById(R.id.my_template1);
                    my_template1.setNativeAd(nativeAd);
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        // Preloads an interstitial so one may be ready for the first save after the rating step.
        loadInterstitial();


    }

    /**
     * Views of the latest save dialog, reassigned each time it opens.
     */
    TextView openMinecraft;

    private View ccMinecraft, ccGallery;

    private ProgressBar pbMinecraft, pbGallery;

    TextView tvMinecraft, tvGallery;

    private ImageView ivClose, ivHelp;

    RadioButton rad1, rad2;

    /**
     * Last touch position per view slot; setTouch's pos argument picks which pair a listener reads
     * and writes, so each GL view given its own slot keeps its own drag baseline.
     */
    private float prevX1;
    private float prevX2;
    private float prevX3;
    private float prevX4;
    private float prevX5;

    private float prevY1;
    private float prevY2;
    private float prevY3;
    private float prevY4;
    private float prevY5;

    /**
     * Scratch copy of the chosen slot's previous point, reloaded at the start of every touch
     * event.
     */
    float _previousX = 0;
    float _previousY = 0;

    /**
     * Destroys the native ad and clears its template before finishing, then plays the back click;
     * the close button routes here as well.
     */
    @Override
    public void onBackPressed() {
        if (nativeAd != null) {
            nativeAd.destroy();
            if (my_template1 != null && my_template1.getNativeAdView() != null) {
                my_template1.destroyNativeAd();
                my_template1.setVisibility(View.INVISIBLE);
            }
        }
        soundPool1.play(click_back, 1, 1, 0, 0, 1);
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Frees the loaded sounds, so no play call may run after this.
        soundPool1.release();
        super.onDestroy();
    }

    /**
     * Builds a drag-to-rotate listener for one renderer. Every event first loads the slot's
     * previous point, and only ACTION_MOVE turns the difference into rotation at 180/320 per
     * pixel: dragging 64 px right adds 36 to angleY, and vertical movement changes angleX the same
     * way. Every event, including ACTION_DOWN, then stores the current point, so a new touch
     * starts from its own position instead of jumping from the last gesture. Returning true
     * consumes the event so the view keeps receiving the rest of the gesture.
     */
    private View.OnTouchListener setTouch(final MyGLRenderer myGLRenderer, final int pos) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                switch (pos) {
                    case 1:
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
                }

                float x = e.getX();
                float y = e.getY();
                if (e.getAction() == MotionEvent.ACTION_MOVE) {

                    float dx = x - _previousX;
                    float dy = y - _previousY;

                    myGLRenderer.angleX += (dy) * 180.0f / 320;
                    myGLRenderer.angleY += (dx) * 180.0f / 320;

                }

                switch (pos) {
                    case 1:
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
                }
                return true;
            }
        };
    }

    /**
     * Copies in to out in 1 KB chunks until read returns -1; neither stream is closed here, so the
     * caller owns closing them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Truncates dst and copies src into it through channels. The streams are closed even if the
     * transfer throws.
     */
    public void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Transfers from offset 0 for the source size read at this moment.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Counts a save attempt and decides whether it may proceed. Until "went" is set, the fourth
     * attempt since the last reset shows the rating dialog and returns false, so taps with count
     * 1, 2 and 3 save and the fourth does not. "Later" resets the count to 0, allowing three more
     * saves, while cancelling the dialog leaves the count at 4 or more, so the next attempt
     * prompts again. Once "went" is true, every call returns true while the count keeps growing.
     */
    private boolean showRate() {

        prefsRate.edit().putInt("count", prefsRate.getInt("count", 0) + 1).apply();
        if (!prefsRate.getBoolean("went", false) && prefsRate.getInt("count", 0) >= 4) {
            Dialog dialog = new Dialog(MainActivitySkin.this);
            dialog.setContentView(R.layout.alert_rate);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View btnRate = dialog.findViewById(R.id.btnOk);
            View btnNah = dialog.findViewById(R.id.btnLater);
            btnRate.setOnClickListener(v -> {
                // "went" is stored before leaving, which stops the prompt for good and enables the
                // interstitial on save.
                prefsRate.edit().putBoolean("went", true).apply();
                dialog.dismiss();

                // Tries the store app's market scheme first and falls back to the web listing when
                // no activity handles it.
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateAppIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            });
            btnNah.setOnClickListener(v -> {
                prefsRate.edit().putInt("count", 0).apply();
                dialog.dismiss();
            });

            Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            return false;
        } else {
            return true;
        }

    }

    /**
     * Copies the bundled asset "skins/<fileName>" to the internal files directory, then from there
     * to the target. true writes the fixed name custom.png into the game's folder, replacing the
     * previous skin each time; false writes skin_<current millis>.png into the pictures subfolder,
     * prunes older saves and asks the media scanner to index the new file. Errors are only
     * printed, and the method returns normally either way.
     */
    final void savePicture(boolean isMinecraft , String fileName) {

        String path;
        String fileName2;
        if (isMinecraft) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/com.mojang/minecraftpe";
            fileName2 = "custom.png";
        } else {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/MinecraftSkins";
            fileName2 = "skin_" + Calendar.getInstance().getTime().getTime() + ".png";
        }

        File directory = new File(path);

        if (!directory.exists()) { //create directory if not exists
            directory.mkdirs();
        }
        // outFile names the same file that openFileOutput writes, since both resolve
        // outFile.getName() inside getFilesDir().
        File outFile = new File(getFilesDir(),  fileName);
        AssetManager assetManager = getAssets();
        try {
            InputStream in = assetManager.open("skins/" + outFile.getName());
            OutputStream out = openFileOutput(outFile.getName(), Context.MODE_PRIVATE);
// copy the skin from assets into the app's internal files directory
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        File destination = new File(directory + "/" + fileName2);
        try {
            copy(outFile, destination);
            if (!isMinecraft) {
                // Sorting by lastModified ascending and then reversing puts the newest first; with
                // 23 files, indices 20 to 22, the three oldest, are the deletion candidates.
                File[] listFiles = directory.listFiles();
                if (listFiles != null) {
                    Arrays.sort(listFiles, (object1, object2) -> Long.compare(object1.lastModified(), object2.lastModified()));
                    List<File> files = Arrays.asList(listFiles);
                    Collections.reverse(files);
                    int maxShow = 20;

                    // keep only the newest saved skins
                    for (int i = maxShow; i < files.size(); i++) {

                        // Only files whose names start with "skin_" are deleted.
                        if (files.get(i).getName().regionMatches(true, 0, "skin_", 0, 5)) {
                            Log.d("Deleted " + i, "FileName:" + files.get(i).getName());
                            files.get(i).delete();
                        }
                    }
                }
                // The scan broadcast lets gallery apps see the new file without waiting for a full
                // media rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(destination));
                sendBroadcast(intent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
