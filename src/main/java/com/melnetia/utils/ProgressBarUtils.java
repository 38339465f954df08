/*
 * Keeps one shared, static progress dialog. The create overloads build and show it, isExist
 * reports whether it is showing and drops a reference to a hidden one, and cancel dismisses it
 * through isExist. Exceptions in every method are printed and swallowed.
 */
package com.melnetia.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.melnetia.R;

public class ProgressBarUtils {
    public static ProgressDialog prodialog;

    public static void create(Context context, String text) {
        try {
            // A dialog that is already showing is left as it is, so a second call neither opens
            // another dialog nor changes the message.
            if (prodialog == null || !prodialog.isShowing()) {
                prodialog = new ProgressDialog(context);
                prodialog.setMessage(text);
                prodialog.setIndeterminate(true);
                prodialog.setProgressStyle(R.drawable.progress_small);
                prodialog.setCancelable(false);
                prodialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void create(Context context, String text, Boolean is_cancelable) {
        try {
            // A null flag is treated as false, which makes the dialog non-cancelable like the
            // two-argument overload.
            if (is_cancelable == null) { is_cancelable = false; }
            if (prodialog == null || !prodialog.isShowing()) {
                prodialog = new ProgressDialog(context);
                prodialog.setMessage(text);
                prodialog.setIndeterminate(true);
                prodialog.setProgressStyle(R.drawable.progress_small);
                prodialog.setCancelable(is_cancelable);
                prodialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void cancel() {
        try {
            if (isExist()) {
                prodialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static Boolean isExist() {
        try {
            if (prodialog != null && prodialog.isShowing()) {
                return true;
            } else if(prodialog != null && !prodialog.isShowing()) {
                // Forgets a dialog that is no longer showing, and the method then returns false.
                prodialog = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
