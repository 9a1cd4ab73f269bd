/*
 * Single shared dialog listener that closes the dialog on any button press and does nothing else.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
  public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

  @Override
  final public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
