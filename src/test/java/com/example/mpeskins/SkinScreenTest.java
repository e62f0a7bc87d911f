/*
 * Covers the single-skin screen opened by tapping slot 2 on the first browse page, which is skin
 * id 1, asset skin_02.png. Checks include the rotating model (drag, walk checkbox and spin
 * slider), the save dialog with its game and gallery targets, the rate prompt that counts saves,
 * and the ads. Saving needs the storage permissions, which tests grant through the application
 * shadow. They then run the main looper for a second so delayed UI work finishes before files and
 * dialog state are checked. Saved files are compared byte for byte with the packaged asset.
 */
package com.example.mpeskins;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.mpeskins.tools.MyGLRenderer;
import com.google.android.ads.nativetemplates.TemplateView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class SkinScreenTest extends AppTest {

    private static File game() {
        // The game's custom skin file under external storage.
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/custom.png");
    }

    private MainActivitySkin open() {
        // Slot 2 on page one is id 1, shown as rank "# 2".
        return openSkin(startMain(), 2);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static Dialog saveDialog(MainActivitySkin skin) {
        skin.findViewById(R.id.ccSave).performClick();
        // The save dialog is found as the latest dialog shown after the click.
        return ShadowDialog.getLatestDialog();
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("skins/" + name)) {
            return in.readAllBytes();
        }
    }

    private static void finishAnimation() {
        // Runs a second of queued main-looper work, enough for save animations and posted steps to
        // finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static File[] gallery() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MinecraftSkins");
        File[] files = dir.listFiles((d, name) -> name.startsWith("skin_"));
        // Only names starting "skin_" count, and a missing folder gives an empty array rather than
        // null.
        return files == null ? new File[0] : files;
    }

    @Test
    public void openShowsTheChosenSkinWalkingWithItsAd() {
        MainActivitySkin skin = open();
        MyGLRenderer renderer = (MyGLRenderer) field(skin, "myGLRenderer5");
        assertEquals("# 2", text(skin, R.id.tvRank));
        assertEquals("skin_02.png", PublicTool.skin.getSkinName());
        assertTrue(((CheckBox) skin.findViewById(R.id.chMove)).isChecked());
        assertTrue(renderer.isRun());
        assertEquals(100, ((SeekBar) skin.findViewById(R.id.seekBar1)).getProgress());
        // The slider at 100 matches a spin speed of 0.4.
        assertEquals(0.4f, (float) field(renderer, "angleDirectionSpeed"), 0f);
        assertNotNull(((TemplateView) skin.findViewById(R.id.my_template1)).getNativeAdView());
    }

    @Test
    public void dragTurnsTheModel() {
        MainActivitySkin skin = open();
        MyGLRenderer renderer = (MyGLRenderer) field(skin, "myGLRenderer5");
        View model = ((ViewGroup) skin.findViewById(R.id.rlSkin5)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        model.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moving 160 px right and 320 px down in 300 ms leaves angleX at 190 and angleY at 30.
        model.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 260, 420, 0));
        assertEquals(10 + 180f, renderer.angleX, 0.001f);
        assertEquals(-60 + 90f, renderer.angleY, 0.001f);
    }

    @Test
    public void walkCheckboxSwingsOrStopsArmsAndLegs() {
        MainActivitySkin skin = open();
        MyGLRenderer renderer = (MyGLRenderer) field(skin, "myGLRenderer5");
        CheckBox walk = skin.findViewById(R.id.chMove);
        float[] walking = RendererTest.vertices(field(renderer, "_armL"));
        walk.performClick();
        assertFalse(renderer.isRun());
        float[] still = RendererTest.vertices(field(renderer, "_armL"));
        // Stopping the walk changes the arm's vertices; walking again restores the exact earlier
        // ones.
        assertFalse(Arrays.equals(walking, still));
        walk.performClick();
        assertTrue(renderer.isRun());
        assertArrayEquals(walking, RendererTest.vertices(field(renderer, "_armL")), 0f);
    }

    @Test
    public void sliderSnapsToThreeSpins() {
        MainActivitySkin skin = open();
        MyGLRenderer renderer = (MyGLRenderer) field(skin, "myGLRenderer5");
        SeekBar bar = skin.findViewById(R.id.seekBar1);
        // Each row pairs a set progress with where it should snap: 0 to 30 goes to 0 (spin -0.4),
        // 31 to 70 goes to 50 (spin 0), and 71 to 100 goes to 100 (spin 0.4).
        int[][] bands = {{0, 0}, {30, 0}, {31, 50}, {70, 50}, {71, 100}, {100, 100}};
        float[] spins = {-0.4f, -0.4f, 0f, 0f, 0.4f, 0.4f};
        for (int i = 0; i < bands.length; i++) {
            bar.setProgress(bands[i][0]);
            // setProgress alone does not end a touch, so the stop-tracking callback is called
            // directly to run the snap.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(bands[i][1], bar.getProgress());
            assertEquals(spins[i], (float) field(renderer, "angleDirectionSpeed"), 0f);
        }
    }

    @Test
    public void saveDialogHelpAndCloseIcons() {
        MainActivitySkin skin = open();
        Dialog save = saveDialog(skin);
        assertTrue(save.isShowing());
        save.findViewById(R.id.ivHelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotSame(save, help);
        assertTrue(help.isShowing());
        // Closing the help dialog leaves the save dialog open; it closes only through its own
        // icon.
        help.findViewById(R.id.ivCloseSmall).performClick();
        assertFalse(help.isShowing());
        save.findViewById(R.id.ivClose).performClick();
        assertFalse(save.isShowing());
    }

    @Test
    public void saveForTheGameWritesTheExactSkinAndOffersToOpenTheGame() throws Exception {
        MainActivitySkin skin = open();
        Dialog save = saveDialog(skin);
        save.findViewById(R.id.ccMinecraft).performClick();
        // Without permission the click writes nothing and asks for WRITE_EXTERNAL_STORAGE.
        assertFalse(game().exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(skin).getLastRequestedPermission().requestedPermissions[0]);

        grant();
        save.findViewById(R.id.ccMinecraft).performClick();
        finishAnimation();
        save.findViewById(R.id.ccMinecraft).performClick();
        finishAnimation();
        // After two granted saves the game file matches the asset bytes exactly, rather than a
        // re-encoded image.
        assertArrayEquals(asset("skin_02.png"), Files.readAllBytes(game().toPath()));
        assertTrue(((RadioButton) save.findViewById(R.id.rad1)).isChecked());
        // The chosen target shows its radio checked and a tick at the end of its label, and the
        // open-game button appears.
        assertTrue(text(save.findViewById(R.id.tvMinecraft)).endsWith("✓"));
        View openGame = save.findViewById(R.id.openMinecraft);
        assertEquals(View.VISIBLE, openGame.getVisibility());

        openGame.performClick();
        // With no launchable game installed, a toast says so; once a launcher activity is
        // registered for the game's package, the same button starts it.
        assertEquals(skin.getString(R.string.text_minecraft_not_installed), ShadowToast.getTextOfLatestToast());
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        shadowOf(skin.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(skin.getPackageManager()).addIntentFilterForActivity(game, launcher);
        openGame.performClick();
        assertEquals(game, shadowOf(skin).getNextStartedActivity().getComponent());
    }

    @Test
    public void saveToGalleryWritesANewExactFileKeepsTwentyAndAsksForAScan() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MinecraftSkins");
        dir.mkdirs();
        // Twenty-five old skin_ files with rising times, skin_old0 the oldest, plus a non-skin
        // file older than all of them.
        for (int i = 0; i < 25; i++) {
            File old = new File(dir, "skin_old" + i + ".png");
            Files.write(old.toPath(), new byte[]{1});
            old.setLastModified(1_000_000L + i * 1000L);
        }
        File other = new File(dir, "a.md");
        Files.write(other.toPath(), new byte[]{1});
        other.setLastModified(1000L);

        MainActivitySkin skin = open();
        grant();
        Dialog save = saveDialog(skin);
        save.findViewById(R.id.ccGallery).performClick();
        finishAnimation();
        // A 5 ms pause separates the two gallery saves.
        Thread.sleep(5);
        save.findViewById(R.id.ccGallery).performClick();
        finishAnimation();

        File[] kept = gallery();
        // 25 old plus 2 new is 27, cut to 20 by dropping the oldest seven, skin_old0 to skin_old6;
        // so skin_old24 stays, skin_old4 is gone, and a.md is untouched because it lacks the
        // prefix.
        assertEquals(20, kept.length);
        assertTrue(other.exists());
        File newest = Arrays.stream(kept).filter(f -> !f.getName().contains("old"))
                .max((a, b) -> a.getName().compareTo(b.getName())).get();
        assertArrayEquals(asset("skin_02.png"), Files.readAllBytes(newest.toPath()));
        assertTrue(new File(dir, "skin_old24.png").exists());
        assertFalse(new File(dir, "skin_old4.png").exists());
        assertTrue(((RadioButton) save.findViewById(R.id.rad2)).isChecked());
        assertTrue(text(save.findViewById(R.id.tvGallery)).endsWith("✓"));
        // The first broadcast sent is a media-scanner request.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void ratePromptFromTheFourthSaveUntilRatedAndLaterResetsTheCount() {
        MainActivitySkin skin = open();
        grant();
        Dialog save = saveDialog(skin);
        // The first three saves show no other dialog, so the save dialog is still the latest.
        for (int i = 0; i < 3; i++) {
            save.findViewById(R.id.ccMinecraft).performClick();
            assertSame(save, ShadowDialog.getLatestDialog());
        }
        game().delete();
        // The fourth save shows the rate prompt in place of saving, so the deleted game file is
        // not written again.
        save.findViewById(R.id.ccMinecraft).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.btnLater));
        assertFalse(game().exists());

        rate.findViewById(R.id.btnLater).performClick();
        assertFalse(rate.isShowing());
        // After Later, the next save goes through, and the prompt comes back on the fourth save
        // from there.
        save.findViewById(R.id.ccMinecraft).performClick();
        assertTrue(game().exists());
        save.findViewById(R.id.ccMinecraft).performClick();
        save.findViewById(R.id.ccMinecraft).performClick();
        save.findViewById(R.id.ccMinecraft).performClick();
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btnOk).performClick();
        // OK records "went" and opens the market link; saves after that are not stopped by the
        // prompt.
        assertTrue(skin.getSharedPreferences("shar22r", Context.MODE_PRIVATE).getBoolean("went", false));
        assertEquals("market://details?id=com.example.mpeskins", shadowOf(skin).getNextStartedActivity().getDataString());
        game().delete();
        save.findViewById(R.id.ccMinecraft).performClick();
        assertTrue(game().exists());
    }

    @Test
    public void saveShowsAnInterstitialOnlyOnceRated() {
        MainActivitySkin skin = open();
        Object ad = field(skin, "mInterstitialAd");
        saveDialog(skin);
        // Before the app is rated, opening the save dialog leaves the interstitial object in
        // place; once "went" is true, it is replaced.
        assertSame(ad, field(skin, "mInterstitialAd"));
        skin.getSharedPreferences("shar22r", Context.MODE_PRIVATE).edit().putBoolean("went", true).commit();
        saveDialog(skin);
        assertNotSame(ad, field(skin, "mInterstitialAd"));
    }

    @Test
    public void closeReleasesTheNativeAdAndGoesBack() {
        MainActivitySkin skin = open();
        TemplateView template = skin.findViewById(R.id.my_template1);
        skin.findViewById(R.id.ccClose).performClick();
        // Close clears the native ad from the template, hides the template and finishes the
        // screen.
        assertNull(template.getNativeAdView());
        assertEquals(View.INVISIBLE, template.getVisibility());
        assertTrue(skin.isFinishing());
    }

    /**
     * For views inside dialogs, which the activity-based text() helper cannot reach.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
