/*
 * Shows a non-cancelable dialog with an indeterminate progress bar and a wait message over the
 * given activity until hideDialog dismisses it.
 */
package it.brinolix.utility;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.brinolix.puzzle.R;

public class ViewDialog {

    Dialog mDialog;
    ProgressBar mProgressBar;
    Activity activity;

    public ViewDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new Dialog and replaces mDialog, so only the most recent one can be
     * hidden.
     */
    public void showDialog() {

        mDialog = new Dialog(activity);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.progress_bar_dialog);

        mProgressBar = mDialog.findViewById(R.id.progress_bar);
        TextView tv = mDialog.findViewById(R.id.progress_text);
        tv.setText("Aspetta....");
        tv.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);

        mDialog.setCancelable(false);

        mDialog.show();
    }

    public void hideDialog() {
        // Requires a prior showDialog; otherwise mDialog is null and this call throws.
        mDialog.dismiss();
    }
}
