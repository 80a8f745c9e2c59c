/*
 * Gathers static helpers used across screens: a preconfigured progress dialog, string and boolean
 * preferences kept in two separate preference files, two-decimal number formatting, keyboard
 * hiding, and text helpers for suggestion lists and addresses. The public static fields are
 * process-wide state that any class can read or overwrite.
 */
package com.mibetec.collectionagent.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;

import java.text.DecimalFormat;

public class Utilities {

    /**
     * The pattern #.## prints at most two decimals and drops trailing zeros: 3.14159 gives 3.14,
     * 2.50 gives 2.5, and 2.0 gives 2.
     */
    private static final DecimalFormat twoDForm = new DecimalFormat("#.##");
    public static double screenHeight;
    public static String activity_flow;
    public static boolean remainBalence;
    public static int refname;
    public static Context domclass;
    public static final String PREF_USRNAME = "prefsusername";
    public static final String PREF_PWD = "prefspasswrd";

    /**
     * The dialog is only built, not shown, so the caller must call show() and later dismiss it.
     * Back cancels it, but a touch outside does not.
     */
    public static ProgressDialog progressDialog(Context c, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(c);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * String values go to the Pref-Values file, and commit writes them synchronously before
     * returning.
     */
    public static void savePref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(
                "Pref-Values", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String loadPref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(
                "Pref-Values", Context.MODE_PRIVATE);
        return preferences.getString(key, value);
    }

    /**
     * res is a string resource id whose text is the key to remove, so this only clears a key that
     * was saved in Pref-Values under that same text.
     */
    public static void removePref(Context context, int res) {
        SharedPreferences prefs = context.getSharedPreferences(
                "Pref-Values", context.MODE_PRIVATE);
        Resources resources = context.getResources();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(resources.getString(res));
        editor.commit();
    }

    public static String getDecimalFormat(double value) {
        return twoDForm.format(value);
    }

    /**
     * Booleans live in Login_Preferences, a different file from the one savePref uses, so string
     * and boolean values under the same key never overwrite each other.
     */
    public static void savebooleanPref(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                "Login_Preferences", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean getBooleanPref(Context context, String key,
                                         boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                "Login_Preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, value);
    }

    /**
     * The view's window token identifies the window whose keyboard is closed, so the view should
     * be attached to a window.
     */
    public static void hideKeyboard(View view)
    {
        InputMethodManager imm =(InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // hide
    }

    /**
     * How many suggestions shown before the picked position read the same as name, so that
     * members who share a name can be told apart.
     */
    public static int sameNameBefore(ListAdapter shown, String name, int position)
    {
        // Example: items A, B, A, A with name A and position 3 give 2, because indexes 0 and 2
        // match. Position 0 always gives 0.
        int same = 0;
        for (int i = 0; i < position; i++) {
            if (name.equals(shown.getItem(i))) {
                same++;
            }
        }
        return same;
    }

    /**
     * The address lines joined by commas, with a full stop after the last one.
     */
    public static String addressLines(Address address)
    {
        StringBuilder lines = new StringBuilder();
        // The loop runs from 0 through the highest index inclusive. With no lines the max index is
        // -1 and the result is empty, and two lines X and Y give "X,Y." with no space after the
        // comma.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.append(address.getAddressLine(i)).append(i < address.getMaxAddressLineIndex() ? "," : ".");
        }
        return lines.toString();
    }

}
