/*
 * Click listener that dismisses the given AlertDialog; type 0 and every other type end in the same
 * dismiss call.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class AlertDialogButtonListener implements View.OnClickListener {
  public final int type;

  public final AlertDialog dialog;

  @Override
  public final void onClick(View view) {
    switch (this.type) {
      default:
        break;
      case 0:
        this.dialog.dismiss();
        return;
    }
    this.dialog.dismiss();
  }

  public AlertDialogButtonListener(AlertDialog dialog, int type) {
    this.type = type;
    this.dialog = dialog;
  }
}
