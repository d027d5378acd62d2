/*
 * Dialog that stacks the app name, version, terms text and privacy text as separate lines, and
 * turns any web addresses in them into links.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlarex.BuildConfig;
import com.selnenix.evnelia.util.Constants;

public class AboutDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(32, 32, 32, 32);
        // The version comes from the build config, so it matches the installed build; each entry
        // gets its own TextView, in this order.
        for (String text : new String[]{Constants.APP_NAME, "Version " + BuildConfig.VERSION_NAME,
                Constants.TERMS_AND_CONDITIONS, Constants.PRIVACY_POLICY}) {
            TextView textView = new TextView(getActivity());
            // The mask is set before setText because auto-links are applied when the text is set.
            textView.setAutoLinkMask(Linkify.WEB_URLS);
            textView.setText(text);
            view.addView(textView);
        }
        return view;
    }
}
