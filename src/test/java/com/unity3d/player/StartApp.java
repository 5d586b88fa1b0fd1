/*
 * Launches the app the way a device would: it resolves the manifest's launcher activity, builds it
 * through its full lifecycle under Robolectric, then prints the application class, the activity
 * name and the visible text of its view tree to standard output. It asserts nothing, so it serves
 * as a run command rather than as a check.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The README's start command: Robolectric, as the app's host, starts GameApplication and the
 * activity that the manifest's MAIN/LAUNCHER intent names, then this prints what that first
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HostState.reset();
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own manifest; found.get(0) assumes there is at
        // least one launcher activity and takes the first one.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager()
                .queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        // The resolved class is set on the intent as well, so getIntent() in the activity returns
        // a launcher intent that names it.
        launcher.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + name);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Depth-first walk; a view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so buttons pass the check above and get a [button] prefix;
            // views with empty text print nothing.
            System.out.println((view instanceof android.widget.Button ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
