/*
 * Shows the about screen: the view is inflated from a layout, then after creation the raw about
 * resource is read as text and rendered as HTML into the body text view. readRawText returns null
 * on failure, and its result goes straight to Html.fromHtml.
 */
package net.soltalia.horn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;

import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.Logger;

public class AboutFragment extends Fragment {
    private Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "FragmentAbout");

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework, which adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    /**
     * Reads a raw resource into a string with the platform default charset; on any exception it
     * logs and returns null. The stream is closed either way.
     */
    public String readRawText(int resource) {
        InputStream inputStream = null;
        try {
            inputStream = getActivity().getResources().openRawResource(resource);

            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            return new String(b);
        } catch (Exception e) {
            log.error("readRawTextFile", "", e);
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                log.error("readRawTextFile", "", e);
            }
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String aboutContent = readRawText(R.raw.about);
        // The body view is found through the activity rather than through the fragment's own view,
        // so it must already be in the activity's hierarchy when this runs.
        final TextView v = (TextView) getActivity().findViewById(R.id.tvBody);
        v.setText(Html.fromHtml(aboutContent));
    }
}
