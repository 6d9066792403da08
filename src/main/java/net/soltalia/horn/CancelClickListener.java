/*
 * Cancel button of the record dialog: it deletes any take stored under the temporary name, then
 * lets the dialog close.
 */
package net.soltalia.horn;

import android.view.View;

import net.soltalia.horn.audio.Recorder;

class CancelClickListener implements View.OnClickListener {
    final RecordDialogFragment dialog;

    CancelClickListener(RecordDialogFragment f) {
        dialog = f;
    }

    @Override
    public void onClick(View v) {
        if(Recorder.exists("horn_default_horn")) {
            Recorder.delete("horn_default_horn");
        }
        dialog.setCancelable(true);
        dialog.dismiss();
    }
}
