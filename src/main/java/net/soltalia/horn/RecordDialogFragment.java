/*
 * Runs a two-stage dialog for capturing a new sound. In the recording stage the start/stop button
 * flips the recording flag and starts or stops a Recorder that writes under the temporary name
 * horn_default_horn; RecordingCallbacks reports progress and switches to the save stage when
 * recording stops. In the save stage the name field and the OK and Cancel buttons appear, and
 * SaveOkClickListener or CancelClickListener finishes the flow. The helper listener classes reach
 * into the package-visible fields here, so those fields are shared state.
 */
package net.soltalia.horn;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.soltalia.horn.audio.Recorder;
import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.Logger;

/**
 * Dialog that records a new sound and then asks for its name.
 */
public class RecordDialogFragment extends DialogFragment {

    /**
     * Static and package-visible so the listener classes can log under this dialog's tag.
     */
    static Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "DialogFragmentRecord");


    boolean recording = false;
    /**
     * List to reload after a save; setListener must be called before the OK button can commit.
     */
    RecordListFragment listener;
    /**
     * Last elapsed time reported by RecordingCallbacks; SaveOkClickListener stores it as the new
     * recording's duration.
     */
    long elapsedMillis = 0L;

    /** Displays either the settings for naming a recording
     * or recording-in-progress.
     */
    TextView mainText;
    EditText nameEdit;
    private TextView nameLabel;

    // Buttons
    private Button okButton;
    private Button cancelButton;
    private Button startStopButton;
    private Recorder recorder;

    /**
     * The stages that setStage switches between; RecordingCallbacks sets them too.
     */
    final int stageRecording = 0;
    final int stageSave = 1;
    private int stage = stageRecording;

    /**
     * Shows the controls of one stage. In the recording stage only the start/stop button shows:
     * with recording false the dialog can be cancelled and invites a start, and with it true the
     * dialog is locked and shows the stop text with 0 seconds until the first update. The save
     * stage locks the dialog and shows the name field and the OK and Cancel buttons.
     */
    final void setStage(int stage, boolean cancelable) {
        this.stage = stage;
        if(this.stage == stageRecording) {
            log.debug("init", "_stage == STAGE_RECORDING");
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            nameEdit.setVisibility(View.GONE);
            nameLabel.setVisibility(View.GONE);
            startStopButton.setVisibility(View.VISIBLE);

            if(!recording) {
                setCancelable(true);
                mainText.setText(getString(R.string.record_start_message));
                startStopButton.setText(getString(R.string.btn_start_recording));
            } else {
                setCancelable(false);
                mainText.setText(String.format(getString(R.string.record_stop_message), 0));
                startStopButton.setText(getString(R.string.btn_stop_recording));
            }
        } else if(this.stage == stageSave){
            log.debug("init", "_stage == STAGE_SAVE");
            setCancelable(false);

            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.VISIBLE);
            nameLabel.setVisibility(View.VISIBLE);
            startStopButton.setVisibility(View.GONE);

            mainText.setText(String.format(getString(R.string.record_save_message), 0));
        }
    }

    private void initStartStopButton() {
        log.debug("initStartStopRecordingButton", "");
        startStopButton.setOnClickListener(new StartStopClickListener(this));
    }

    private void initOkButton() {
        okButton.setOnClickListener(new SaveOkClickListener(this));
    }

    private void initCancelButton() {
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    final void startRecording() {
        log.debug("startRecording", "");

        // Clears any earlier take under the temporary name so the new one starts fresh.
        if(Recorder.exists("horn_default_horn")) {
            Recorder.delete("horn_default_horn");
        }

        Recorder.ensureDirectory();

        // Captured before the recorder starts; RecordingCallbacks subtracts it from the current
        // time on each update.
        final long startTimeMillis = System.currentTimeMillis();

        recorder = Recorder.create(getActivity());
        recorder.setOutput(Recorder.getOutputFile("horn_default_horn"));

        recorder.setListener(new RecordingCallbacks(this, startTimeMillis));

        recorder.prepare();
        recorder.start();
    }

    final void stopRecording() {
        log.debug("stopRecording", "");
        // Does nothing if no recording was ever started.
        if(recorder != null) {
            recorder.stop();
            recorder.release();
        }
    }

    public void setListener(RecordListFragment listListener) {
        this.listener = listListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(getString(R.string.record_audio_title));

        dialog.setContentView(R.layout.dialogfragment_record);
        dialog.show();

        // The views exist only after setContentView, and setStage below needs all of them, so
        // these lookups must come first.
        okButton =  (Button) dialog.findViewById(R.id.btnOK);
        cancelButton = (Button) dialog.findViewById(R.id.btnCancel);

        startStopButton = (Button) dialog.findViewById(R.id.btnStartStopRecording);

        mainText = (TextView) dialog.findViewById(R.id.tvMainText);

        nameLabel =  (TextView) dialog.findViewById(R.id.tvRecordingName);
        nameEdit = (EditText) dialog.findViewById(R.id.etRecordingName);

        initStartStopButton();
        initOkButton();
        initCancelButton();

        setStage(stageRecording, false);

        return dialog;
    }
}
