/*
 * Launches the app's launcher activity under Robolectric and prints the page label and, for four
 * slots, each rank and whether its heart is visible.
 */
package com.example.mpeskins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the app as a launcher does, through the manifest's launcher activity, in its
 * host (Robolectric), and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager returns null when the manifest declares no launcher activity, so the
        // next line would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume, so the views exist before lookup.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("Started " + cls.getSimpleName());
        System.out.println("Page " + ((TextView) activity.findViewById(R.id.tvPage)).getText());
        // Entries pair with hearts by index, and both need four entries to match the loop bound.
        int[] ranks = {R.id.tvRank1, R.id.tvRank2, R.id.tvRank3, R.id.tvRank4};
        int[] hearts = {R.id.ivFav1, R.id.ivFav2, R.id.ivFav3, R.id.ivFav4};
        for (int i = 0; i < 4; i++) {
            // A hidden or gone heart adds no suffix.
            System.out.println("Slot " + (i + 1) + ": rank " + ((TextView) activity.findViewById(ranks[i])).getText()
                    + (activity.findViewById(hearts[i]).getVisibility() == View.VISIBLE ? ", favourite" : ""));
        }
    }
}
