/*
 * Persists an ad-free flag in the private "save" preferences file. setAdFree parses a JSON string
 * and stores its adFree boolean. isAdFree reads the flag back and defaults to false when nothing
 * has been saved.
 */
package cn.cyrono.gameframework.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFreeStore {

    public static boolean isAdFree(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("save", Context.MODE_PRIVATE);
        return sp.getBoolean("adFree", false);
    }

    public static void setAdFree(Activity activity, String adFreeStr) {
        try {
            JSONObject jo1 = new JSONObject(adFreeStr);
            // Throws JSONException when the key is missing or cannot be read as a boolean; the
            // catch then leaves the stored flag unchanged.
            boolean adFree = jo1.getBoolean("adFree");

            SharedPreferences sp = activity.getSharedPreferences("save", Context.MODE_PRIVATE);

            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putBoolean("adFree", adFree);
            spEdit.apply();

            // apply has already queued an asynchronous write; commit then writes synchronously on
            // the calling thread.
            spEdit.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
