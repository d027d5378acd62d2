/*
 * Lets the user filter restaurants by cuisine: the branches passed in are scanned for distinct
 * cuisine types, each counted by how many branches offer it, and these are shown in a list with a
 * select-all box. On Apply, the chosen types' names are joined with commas and sent to the branch
 * service on a background task, together with the company id and the activity's city and area. A
 * non-empty result is handed to the FiltersCuisinesListener singleton and the dialog closes; an
 * empty or null result leaves it open with a toast. The chosen positions are stored on the
 * activity as listPosition, which is passed back to the adapter the next time the list is built.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.evnelia.util.Constants;
import com.norlarex.R;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CuisinesAdapter;
import evnelia.com.evnelia.listener.FiltersCuisinesListener;
import evnelia.com.evnelia.util.Util;

public class FiltersCuisinesDialog extends DialogFragment implements View.OnClickListener {
    private FrameLayout frTitle;
    private Button btnApply;
    private ListView listView;
    private CheckBox ckAll;
    private LinearLayout lnContainer;
    /**
     * Created on each Apply and cancelled when the request ends. It is also dismissed in
     * onDestroy, so it does not outlive the screen it was shown over.
     */
    private ProgressDialog mProgressBar;
    private ImageView imgBack;
    /**
     * Distinct cuisine types in first-seen order; the positions in this collection are the indexes
     * kept in listPosition.
     */
    private Collection<CuisineType> cuisineTypes = new LinkedList<CuisineType>();
    private CuisinesAdapter cuisinesAdapter;
    private Collection<Branch> branches;
    private MainActivity activity;

    /**
     * The branches are taken through the constructor and not through arguments, which is why
     * MainActivity keeps the system from recreating its dialogs.
     */
    public FiltersCuisinesDialog(Collection<Branch> branches) {
        this.branches = branches;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is attached to the activity, so it is closed here in case the
        // fragment goes away while a request is still running.
        if (mProgressBar != null) mProgressBar.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity must be set before init and getCuisines, which pass it to Util and the adapter
        // and read its listPosition.
        this.activity = (MainActivity) getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_filters_cuisines, container, false);
        init(view);
        getCuisines();
        return view;
    }

    private void getCuisines() {
        CuisineType cuisineType = new CuisineType();
        cuisineType.setName("All Cuisines");
        cuisineType.setNumber(1);
        // Collect distinct cuisine types over all branches, counting how many branches offer each
        for (Branch thisBranch : branches) {
            for (CuisineType thisBranchCuisineType : thisBranch.getCuisineTypes()) {
                // Counts are kept on the branch's own CuisineType objects. Each one met is first
                // reset to 1, and when an entry with the same id is already listed, that listed
                // entry's count goes up instead. Example: branch A offers Thai and Pizza and
                // branch B offers Thai, so Thai ends at 2 and Pizza at 1.
                thisBranchCuisineType.setNumber(1);
                if (cuisineTypes.isEmpty()) {
                    this.cuisineTypes.add(thisBranchCuisineType);
                } else {
                    boolean isFound = false;
                    for (CuisineType thisCuisineType : cuisineTypes) {
                        if (thisCuisineType.getId() == thisBranchCuisineType.getId()) {
                            isFound = true;
                            thisCuisineType.setNumber(thisCuisineType.getNumber() + 1);
                        }
                    }

                    if (!isFound) {
                        thisBranchCuisineType.setNumber(1);
                        this.cuisineTypes.add(thisBranchCuisineType);
                    }
                }
            }
        }
        // The previous selection stored on the activity is handed to the adapter together with the
        // select-all box.
        cuisinesAdapter = new CuisinesAdapter(activity, cuisineTypes, ckAll, activity.listPosition);
        listView.setAdapter(cuisinesAdapter);
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        listView = (ListView) view.findViewById(R.id.list_view);
        btnApply = (Button) view.findViewById(R.id.btn_apply);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
        ckAll = (CheckBox) view.findViewById(R.id.checkboxAll);

        imgBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        // Tapping anywhere on the container row toggles the select-all box through onClick.
        lnContainer.setOnClickListener(this);

        if ("HARBOR KITCHEN".equals("MAPLE BAKERY")) {
            Util.overrideFonts(activity, view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == lnContainer) {
            // performClick toggles the box and runs its own listeners, as a direct tap would. When
            // the box ends up checked, row boxes are cleared, but only for rows attached as list
            // children; ticks held for off-screen rows are not touched here.
            ckAll.performClick();
            if (ckAll.isChecked()) {
                CheckBox box = (CheckBox) listView.findViewById(R.id.checkbox);

                for (int i = 0; i < listView.getChildCount(); i++) {
                    CheckBox cbx = (CheckBox) listView.getChildAt(i).findViewById(R.id.checkbox);
                    if (cbx.isChecked()) {
                        cbx.setChecked(false);
                    }
                }
            }

        } else if (v == btnApply) {

            mProgressBar = new ProgressDialog(activity);
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage("Waiting ...");
            mProgressBar.show();

            // Select-all takes precedence over single ticks: every position is sent and the stored
            // selection is emptied.
            if (ckAll.isChecked()) {
                Collection<Integer> listPosition = new LinkedList<Integer>();
                CheckBox box = (CheckBox) listView.findViewById(R.id.checkbox);
                listView.getFirstVisiblePosition();
                // With "all" checked, every position in cuisineTypes is used, on screen or not.
                for (int i = 0; i < cuisineTypes.size(); i++) {
                    listPosition.add(i);
                }
                StringBuffer cuisines = new StringBuffer("");
                // Names are joined with commas and no leading comma, because the first position is
                // compared by reference with the first stored element, which is the same Integer
                // object. Example: positions 0 and 2 over Thai, Pizza and Sushi give "Thai,Sushi".
                for (Integer i : listPosition) {
                    CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
                    if(i != listPosition.toArray()[0]) {
                        cuisines.append("," + cuisineType.getName());
                    }else{
                        cuisines.append(cuisineType.getName());
                    }
                }
                getBranches(cuisines.toString());
                activity.listPosition = new LinkedList<>();
            } else {
                Collection<Integer> listPosition = new LinkedList<Integer>();
                CheckBox box = (CheckBox) listView.findViewById(R.id.checkbox);
                listView.getFirstVisiblePosition();
                // The adapter keeps the ticked positions of every row, on screen or not.
                for (Integer i : cuisinesAdapter.getListPosition()) {
                    System.out.println("AAAA: " + i);
                    listPosition.add(i);
                }
                StringBuffer cuisines = new StringBuffer("");
                // With nothing ticked this loop never runs, so an empty string is sent as the
                // filter.
                for (Integer i : listPosition) {
                    CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
                    if(i != listPosition.toArray()[0]) {
                        cuisines.append("," + cuisineType.getName());
                    }else{
                        cuisines.append(cuisineType.getName());
                    }
                }

                getBranches(cuisines.toString());
                // The selection is stored once the request has started, so it is kept even if the
                // request finds no branches.
                activity.listPosition = listPosition;
            }
        }
    }

    private void getBranches(final String cuisines) {

        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                // City and area are read from the activity on the background thread when the task
                // runs.
                return branchService.getBranchesWithCuisines(Constants.COMPANY_ID, cuisines, activity.city.getCity(), activity.area.getArea());
            }

            @Override
            protected void onPostExecute(final Collection<Branch> branches) {
                // Only a non-empty result replaces the branch list and closes the dialog; a null
                // or empty result keeps the dialog open with the current picks so the user can
                // change them.
                if (branches != null && branches.size() > 0) {
                    FiltersCuisinesListener.getIntance().updateBranches(branches);
                    mProgressBar.cancel();
                    // the user may have left the screen while the request ran
                    if (isAdded()) dismissAllowingStateLoss();
                } else {
                    Toast.makeText(activity, "No restaurant for cuisines entered", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }


}
