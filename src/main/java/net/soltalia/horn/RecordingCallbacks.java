/*
 * Relays recorder events to the dialog: start keeps the recording stage, stop switches to the save
 * stage, and each update shows the elapsed seconds and may stop the take.
 */
package net.soltalia.horn;

import net.soltalia.horn.audio.RecordingListener;

/**
 * Drives the dialog from recorder events.
 */
class RecordingCallbacks implements RecordingListener {
    final RecordDialogFragment dialog;

    private final long startTimeMillis;

    RecordingCallbacks(RecordDialogFragment f, long startedMillis) {
        dialog = f;
        startTimeMillis = startedMillis;
    }

    @Override
    public void onStarted() {
        RecordDialogFragment.log.debug("startRecording.started()", "");
        dialog.setStage(dialog.stageRecording, true);
    }

    @Override
    public void onStopped() {
        RecordDialogFragment.log.debug("startRecording.stopped()", "");
        dialog.setStage(dialog.stageSave, false);
    }

    @Override
    public void onUpdate() {
        final long endTimeMillis = System.currentTimeMillis();
        // Example: started at 1000 and updated at 13500 gives 12500 ms, shown as 12 seconds and
        // kept for the save.
        final long elapsedTimeMillis = endTimeMillis - startTimeMillis;
        dialog.mainText.setText(String.format(dialog.getString(R.string.record_stop_message),
                elapsedTimeMillis / 1000));
        RecordDialogFragment.log.debug("startRecording.update()", String.format("Elapsed: %s", elapsedTimeMillis));
        dialog.elapsedMillis = elapsedTimeMillis;

        // Stop automatically after 30 seconds.
        if(elapsedTimeMillis / 1000 > 30) {
            // Integer division means the stop comes once 31000 ms have passed; 30999 ms still
            // counts as 30.
            dialog.stopRecording();
        }
    }
}
