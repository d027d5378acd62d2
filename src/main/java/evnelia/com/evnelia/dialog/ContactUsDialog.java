/*
 * Dialog that lists the support email, the support phone and the branch's phone, each in its own
 * TextView with email addresses and phone numbers linkified.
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

import com.selnenix.core.model.Branch;
import com.selnenix.evnelia.util.Constants;

public class ContactUsDialog extends DialogFragment {
    private Branch branch;

    public ContactUsDialog(Branch branch) {
        this.branch = branch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(32, 32, 32, 32);
        // The branch's phone is read when the view is built, so the branch passed to the
        // constructor must be non-null by then.
        for (String text : new String[]{Constants.EMAIL_SUPPORT, Constants.CALL_SUPPORT, branch.getPhone()}) {
            TextView textView = new TextView(getActivity());
            // Both masks are ORed together so that one TextView can link either kind.
            textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            textView.setText(text);
            view.addView(textView);
        }
        return view;
    }
}
