/*
 * Shows and hides a single app-wide loading dialog that holds a tinted, indeterminate spinner and
 * cannot be cancelled. The dialog is cached in a static field: repeated showProgress calls reuse
 * it, and dismissProgress drops it. Both methods touch views, so they must be called on the main
 * thread.
 */
package com.galrenex.jiotune.setcallertune;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galrenex.jiotunes.setcallertune.R;

public class ProgressHelper {

    /**
     * Holds the dialog from the time it is shown until it is dismissed, together with the Context
     * it was built with.
     */
    static private Dialog progressDialog = null;

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    public static void showProgress(Context context) {
        // The dialog is built once for each show and dismiss cycle. A second show before a dismiss
        // re-shows the same dialog, even when a different context is passed.
        if (progressDialog == null) {
            progressDialog = new Dialog(context, R.style.TransDialog);

            ProgressBar pb = new ProgressBar(context);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            // MULTIPLY tints the spinner's default drawable with the primary color.
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary)
                    , PorterDuff.Mode.MULTIPLY);


            progressDialog.addContentView(pb, params);

            // Back presses and taps outside the dialog cannot close it, so only dismissProgress
            // removes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }
}
