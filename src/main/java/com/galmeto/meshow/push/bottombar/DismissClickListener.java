/*
 * Dismisses the manager's punishment dialog when a dialog button is clicked, if that dialog
 * exists; the button index is ignored.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final HappyPkManager activity;

    DismissClickListener(HappyPkManager activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.punishmentDialog != null) {
            activity.punishmentDialog.dismiss();
        }
    }
}
