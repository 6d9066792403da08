/*
 * Start/stop button of the record dialog: it flips the dialog's recording flag first, then starts
 * or stops the recorder to match the new value.
 */
package net.soltalia.horn;

import android.view.View;

class StartStopClickListener implements View.OnClickListener {
    final RecordDialogFragment dialog;

    StartStopClickListener(RecordDialogFragment f) {
        dialog = f;
    }

    @Override
    public void onClick(View v) {
        RecordDialogFragment.log.debug("initStartStopRecordingButton.onClick", "");
        dialog.recording = !dialog.recording;
        if(dialog.recording) {
            dialog.startRecording();
        } else {
            dialog.stopRecording();
        }
    }
}
