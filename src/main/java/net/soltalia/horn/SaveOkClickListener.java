/*
 * OK button of the save stage: it checks the typed name and, if accepted, renames the temporary
 * take, stores a new Recording at the head of the list, reloads the list and closes the dialog.
 */
package net.soltalia.horn;

import android.view.View;

import java.util.List;

import net.soltalia.horn.audio.Recorder;
import net.soltalia.horn.audio.Recording;
import net.soltalia.horn.utils.AlertUtils;

class SaveOkClickListener implements View.OnClickListener {
    final RecordDialogFragment dialog;

    SaveOkClickListener(RecordDialogFragment f) {
        dialog = f;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty, longer than 15 characters, then already taken; the first
        // that fails shows a message and the dialog stays open. Trimming means "  Horn " is saved
        // as "Horn", and a name of only spaces counts as empty.
        String name = dialog.nameEdit.getText().toString().trim();
        if(name.length() == 0) {
            AlertUtils.showMessage(dialog.getActivity(),
                    dialog.getString(R.string.record_no_name_title),
                    dialog.getString(R.string.record_no_name_body),
                    dialog.getString(R.string.ok));
        } else if(name.length() > 15) {
            AlertUtils.showMessage(dialog.getActivity(),
                    dialog.getString(R.string.record_name_too_long_title),
                    String.format(dialog.getString(R.string.record_name_too_long_body), 15),
                    dialog.getString(R.string.ok));
        } else if(Recorder.exists(name)) {
            AlertUtils.showMessage(dialog.getActivity(),
                    dialog.getString(R.string.record_exists_title),
                    String.format(dialog.getString(R.string.record_exists_body), 15),
                    dialog.getString(R.string.ok));
        } else {
            // Commit
            Recorder.register("horn_default_horn", name);
            Recording recording = new Recording();
            recording.sampleRate = Recorder.SAMPLE_RATE;
            recording.name = name;
            recording.durationMillis = dialog.elapsedMillis;

            List<Recording> all = Recording.loadAll(dialog.getActivity());
            // Index 0 puts the newest recording first.
            all.add(0, recording);
            Recording.saveAll(dialog.getActivity(), all);

            dialog.listener.reload(null);
            dialog.dismiss();
        }
    }
}
