/*
 * Exercises the main browse screen with its shipped ten skins, shown four per page: paging, the
 * toolbar menu, the floating side button, taps on models and the back-press dialog. Pages are
 * checked through the page label plus the rank text and visibility of each slot, where rank is the
 * skin id plus one. Several tests cut the shown list to eight skins through reflection and go back
 * to page one, so that the edge cases for the last page and for random picks can be checked. Other
 * tests read private renderer and ad fields to see what a click changed.
 */
package com.example.mpeskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.example.mpeskins.tools.MyGLRenderer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BrowseTest extends AppTest {

    /**
     * Slots past the given ranks must be INVISIBLE, not GONE, for both the rank label and the
     * model view; for example, page 3 with ranks "9" and "10" leaves slots 3 and 4 hidden.
     */
    private static void assertPage(MainActivity main, String page, String... ranks) {
        assertEquals(page, text(main, R.id.tvPage));
        for (int i = 0; i < 4; i++) {
            boolean shown = i < ranks.length;
            assertEquals(shown ? View.VISIBLE : View.INVISIBLE, main.findViewById(RANKS[i]).getVisibility());
            assertEquals(shown ? View.VISIBLE : View.INVISIBLE, ((ViewGroup) main.findViewById(SLOTS[i])).getChildAt(0).getVisibility());
            if (shown) assertEquals(ranks[i], text(main, RANKS[i]));
        }
    }

    private static void keepEightSkins(MainActivity main) {
        List<?> showed = (List<?>) field(main, "showedSkins");
        // Clears the list in place from index 8 onward, so the screen's own list keeps skins 1 to
        // 8 and the menu click redraws page one from it.
        showed.subList(8, showed.size()).clear();
        shadowOf(main).clickMenuItem(R.id.menu_first);
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void startShowsFirstPageWithStoredFavourite() {
        // Stores the favourites list as a JSON array of id strings; id "1" is the second skin, so
        // only the heart in slot 2 (rank "2") should show.
        RuntimeEnvironment.getApplication().getSharedPreferences("shar22", Context.MODE_PRIVATE)
                .edit().putString("key", "[\"1\"]").commit();
        MainActivity main = startMain();
        assertPage(main, "1", "1", "2", "3", "4");
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, main.findViewById(HEARTS[i]).getVisibility());
        }
    }

    @Test
    public void nextPageStopsAtTheLastPartFilledPage() {
        // Ten skins give pages 1-4, 5-8 and 9-10; a third Next leaves the screen on page 3.
        MainActivity main = startMain();
        click(main, R.id.ccNext);
        assertPage(main, "2", "5", "6", "7", "8");
        click(main, R.id.ccNext);
        assertPage(main, "3", "9", "10");
        click(main, R.id.ccNext);
        assertPage(main, "3", "9", "10");

        // With eight skins the second page is the last, and no empty page follows it.
        keepEightSkins(main);
        click(main, R.id.ccNext);
        click(main, R.id.ccNext);
        assertPage(main, "2", "5", "6", "7", "8");
    }

    @Test
    public void previousPageGoesBackAndIsIgnoredOnPageOne() {
        MainActivity main = startMain();
        click(main, R.id.ccNext);
        click(main, R.id.ccNext);
        click(main, R.id.ccBack);
        assertPage(main, "2", "5", "6", "7", "8");
        click(main, R.id.ccBack);
        click(main, R.id.ccBack);
        assertPage(main, "1", "1", "2", "3", "4");
    }

    @Test
    public void menuFirstReturnsToPageOne() {
        MainActivity main = startMain();
        click(main, R.id.ccNext);
        click(main, R.id.ccNext);
        shadowOf(main).clickMenuItem(R.id.menu_first);
        assertPage(main, "1", "1", "2", "3", "4");
    }

    @Test
    public void menuRandomPicksOnlyFullPagesAndNeedsMoreThanEightSkins() {
        MainActivity main = startMain();
        // Forty picks with only pages 1 and 2 allowed make it close to certain that both appear,
        // while the rank-4 check on every pick shows that a part-filled page is never chosen.
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            shadowOf(main).clickMenuItem(R.id.menu_random);
            pages.add(text(main, R.id.tvPage));
            assertEquals(View.VISIBLE, main.findViewById(R.id.tvRank4).getVisibility());
        }
        assertEquals(Set.of("1", "2"), pages);

        // With eight skins page 2 is also full, yet every pick stays on page 1.
        keepEightSkins(main);
        for (int i = 0; i < 10; i++) {
            shadowOf(main).clickMenuItem(R.id.menu_random);
            assertPage(main, "1", "1", "2", "3", "4");
        }
    }

    @Test
    public void menuMoreOpensTheMakersStorePage() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_more);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only the action and the developer query are checked, not the full store address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains("developer?id="));
    }

    @Test
    public void menuRateStoresWentAndOpensTheStoreOrTheWebPage() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        // The rate menu records "went" in the "shar22r" preferences before any link opens.
        assertTrue(main.getSharedPreferences("shar22r", Context.MODE_PRIVATE).getBoolean("went", false));
        assertEquals("market://details?id=com.example.mpeskins", shadowOf(main).getNextStartedActivity().getDataString());

        // No app takes market: links; a browser takes the web link.
        String web = "http://play.google.com/store/apps/details?id=com.example.mpeskins";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // From here on, starting an activity that nothing resolves fails, so the market: link
        // cannot open and the web link that the browser entry resolves is started instead.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingSwitchesTheAnglePresets() {
        MainActivity main = startMain();
        // The first model's renderer begins at preset 3, and the menu item starts out checked.
        MyGLRenderer first = (MyGLRenderer) field(main, "myGLRenderer1");
        assertEquals(3, field(first, "ID_static_move_180_360"));
        Toolbar toolbar = main.findViewById(R.id.toolBar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_settings_3).isChecked());
        toolbar.getMenu().performIdentifierAction(R.id.menu_settings_3, 0);
        // Unchecking moves renderer 1 to preset 1 and sets the shared PublicTool.angleParentX to
        // 20; checking again puts preset 3 back on both renderer 1 and renderer 4.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_settings_3).isChecked());
        assertEquals(1, field(first, "ID_static_move_180_360"));
        assertEquals(20f, PublicTool.angleParentX, 0f);
        toolbar.getMenu().performIdentifierAction(R.id.menu_settings_3, 0);
        assertEquals(3, field(first, "ID_static_move_180_360"));
        assertEquals(3, field(field(main, "myGLRenderer4"), "ID_static_move_180_360"));
    }

    @Test
    public void fabSideTurnsTheFirstModelsBackpackView() {
        MainActivity main = startMain();
        click(main, R.id.fabSide);
        // Only the first renderer turns: 180 after one click, 0 after the second, while renderer 2
        // stays at 0.
        assertEquals(180, field(field(main, "myGLRenderer1"), "backpack"));
        assertEquals(0, field(field(main, "myGLRenderer2"), "backpack"));
        click(main, R.id.fabSide);
        assertEquals(0, field(field(main, "myGLRenderer1"), "backpack"));
    }

    @Test
    public void tapOpensTheSlotsSkinAndEveryThirdTapGoesThroughTheInterstitial() {
        MainActivity main = startMain();
        // On page 2, slot 4 holds id 7 and slot 1 holds id 4, so PublicTool.skin follows the slot
        // and page that were tapped.
        click(main, R.id.ccNext);
        tap(main, 4);
        assertEquals(new ComponentName(main, MainActivitySkin.class), shadowOf(main).getNextStartedActivity().getComponent());
        assertEquals(7, PublicTool.skin.getId());
        tap(main, 1);
        assertEquals(4, PublicTool.skin.getId());
        assertNotNull(shadowOf(main).getNextStartedActivity());

        // Kept so the third tap can be shown to swap in a new interstitial object while the skin
        // screen still opens.
        Object ad = field(main, "mInterstitialAd");
        tap(main, 2);
        assertEquals(5, PublicTool.skin.getId());
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertNotSame(ad, field(main, "mInterstitialAd"));

        // No interstitial ready on the next third tap: the skin opens at once.
        tap(main, 3);
        // Taps four and five open normally; clearing the queue leaves only the sixth tap's intent
        // to check.
        tap(main, 3);
        shadowOf(main).clearNextStartedActivities();
        // With no interstitial at the sixth tap, the skin opens straight away and a new ad object
        // is put in place.
        setField(main, "mInterstitialAd", null);
        tap(main, 3);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(field(main, "mInterstitialAd"));
    }

    @Test
    public void offlinePagingAndMenusShowTheNoticeAndDoNothing() {
        MainActivity main = startMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline for the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main, R.id.ccNext);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(main, R.id.ccBack);
        shadowOf(main).clickMenuItem(R.id.menu_first);
        shadowOf(main).clickMenuItem(R.id.menu_random);
        // Next, Back, First and Random each show one notice, four in all, and the page stays at 1.
        assertEquals(4, ShadowAlertDialog.getShownDialogs().size());
        assertPage(main, "1", "1", "2", "3", "4");
    }

    @Test
    public void backAsksBeforeClosingTheApp() {
        MainActivity main = startMain();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the activity running; Yes on a second dialog finishes
        // it.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(main.isFinishing());
    }

    private static void setField(Object owner, String name, Object value) {
        try {
            // Looks only at fields the runtime class itself declares, unlike field(), which also
            // walks the superclasses.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
