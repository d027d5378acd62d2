/*
 * Shows a full-screen dialog that lists the areas of one city, narrows them by prefix search, and
 * passes the tapped area either to the shared ChooseCityAreaListener or to the hosting
 * MainActivity. onCreateView first fills the list with the areas the activity already holds. If a
 * mobile connection is present, it then starts an AsyncTask that fetches the city's areas and
 * hands them to setListArea. The inner adapter displays the areas field while its Filter reads
 * allAreas, so search replaces only areas. Each successful fetch also overwrites the activity's
 * areas field, which later dialogs start from.
 */
package evnelia.com.evnelia.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Area;
import com.selnenix.core.service.api.v1.AreaService;
import com.norlarex.R;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseCityAreaListener;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Must be hosted by MainActivity, because onCreateView casts getActivity() to it and both reads
 * and writes its areas field.
 */
public class SelectAreaDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private FrameLayout frTitle;
    private TextView tvTitle;
    private ImageView imgBack;
    private ListView listView;
    private EditText edtSearch;

    private SelectAreaAdapter adapter;

    /**
     * Holds what the adapter displays. It starts as an empty list, then points to the activity's
     * set, and is later replaced by fetch or filter results.
     */
    private Collection<Area> areas = new LinkedList<>();
    /**
     * Unfiltered source that performFiltering scans on every query.
     */
    private Collection<Area> allAreas = new LinkedList<>();
    private int positionSelect;
    private RelativeLayout layoutLoading;
    /**
     * City whose areas getArea requests, fixed when the dialog is constructed.
     */
    private int cityId;
    /**
     * When true a tap goes to ChooseCityAreaListener, otherwise to activity.setArea.
     */
    private boolean isNewAddress;

    private CheckConnectInternet checkConnectInternet;


    /**
     * cityId is unboxed into an int, so passing null throws a NullPointerException here.
     */
    public SelectAreaDialog(Integer cityId, boolean isNewAddress) {
        this.cityId = cityId;
        this.isNewAddress = isNewAddress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Resizing instead of panning keeps the search field and the list visible above the soft
        // keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // The no-title feature must be requested before the dialog's content is set, and
        // DialogFragment sets it only after onCreateView returns. The transparent background and
        // MATCH_PARENT size let the inflated layout fill the screen.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        activity = (MainActivity) getActivity();
        // This shows and searches the areas cached by an earlier fetch at once, so the list is not
        // empty before the network call returns.
        areas = activity.areas;
        allAreas = activity.areas;
        View view = inflater.inflate(R.layout.dialog_select_city_area, container, false);

        frTitle = (FrameLayout) view.findViewById(R.id.title);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(activity.getResources().getString(R.string.select_area));

        imgBack = (ImageView) view.findViewById(R.id.img_back);

        layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);

        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new SelectAreaAdapter();
        listView.setAdapter(adapter);

        edtSearch = (EditText) view.findViewById(R.id.edt_search);

        checkConnectInternet = new CheckConnectInternet(activity);
        // Without a mobile connection no fetch runs. The spinner is hidden and the list keeps
        // whatever areas it was seeded with.
        if (checkConnectInternet.checkMobileInternetConnect()) {
            getArea();
        } else {
            Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            layoutLoading.setVisibility(View.GONE);
        }

        // The watcher is attached after the adapter is created, because every text change calls
        // adapter.getFilter().
        evenSearch();

        imgBack.setOnClickListener(this);

        //Set font view
        if ("HARBOR LODGE".equals("CANDY CORNER")) {
            Util.overrideFonts(activity, view);
        }

        return view;
    }



    private void evenSearch() {

        edtSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new filter pass over allAreas, not over the
                // currently shown subset. Narrowing and widening the query therefore both work.
                adapter.getFilter().filter(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }

    private void getArea() {
        // The list stays invisible until setListArea shows it, so an empty response leaves it
        // hidden with only the toast displayed.
        listView.setVisibility(View.INVISIBLE);
        final AreaService areaService = new AreaService();
        areaService.setRestTemplate(new RestTemplate());
        // doInBackground makes the network call off the UI thread. onPostExecute runs on the UI
        // thread, where it may touch views and the activity's field.
        new AsyncTask<Void, Void, Collection<Area>>() {

            @Override
            protected Collection<Area> doInBackground(Void... params) {
                return areaService.getAreasFromCity(cityId);
            }

            // Input the result into a List view.
            @Override
            protected void onPostExecute(Collection<Area> areas) {
                // Only a non-empty result replaces the displayed and cached sets. An empty one
                // keeps the previous contents.
                if (areas.size() > 0) {
                    setListArea(areas);
                    layoutLoading.setVisibility(View.GONE);
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    layoutLoading.setVisibility(View.GONE);
                }
            }

        }.execute();
    }



    /**
     * allAreas keeps the full fetched set as the source for search. areas is what the adapter
     * shows and gets replaced by each filter result. The activity keeps the set so the next dialog
     * can start from it.
     */
    private void setListArea(Collection<Area> datas) {
        allAreas = datas;
        this.areas = datas;
        activity.areas = datas;
        // The adapter reads the areas field on every call, so notifying it after the reassignment
        // is what makes the new set appear.
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the areas field to rows and offers a prefix filter over allAreas. Row positions index
     * into areas in its iteration order.
     */
    private class SelectAreaAdapter extends BaseAdapter implements Filterable {

        private RadioButton mSelectedRB;
        /**
         * -1 means no row has been tapped yet.
         */
        private int mSelectedPosition = -1;

        public SelectAreaAdapter() {
        }

        @Override
        public int getCount() {
            // A null areas field, possible if the activity held none, is shown as an empty list
            // instead of throwing.
            return areas == null ? 0 : areas.size();
        }

        @Override
        public Area getItem(int position) {
            // Copies the collection to an array on each call to get positional access, since
            // Collection has no index lookup. position must be below getCount().
            return (Area)areas.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvAreaName;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // A row is inflated only when no recycled view is offered. A recycled row reuses the
            // ViewHolder kept in its tag instead of repeating findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_city_area, parent, false);

                holder.lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
                holder.tvAreaName = (TextView) view.findViewById(R.id.tv_city_area_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            //Set font view
            if ("HARBOR LODGE".equals("CANDY CORNER")) {
                Util.overrideFonts(activity, view);
            }

            if (areas.size() > 0) {

                Area area = getItem(position);
                holder.tvAreaName.setText(area.getArea());
            }

            // The listener is set again on every bind so that the captured position matches the
            // row's current item, not the item it showed before recycling.
            holder.lnContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (position != mSelectedPosition && mSelectedRB != null){
                        mSelectedRB.setChecked(false);
                    }

                    mSelectedPosition = position;

                    // The area is looked up in the list displayed at tap time, so after a search
                    // the position refers to the filtered set.
                    Area area = (Area) areas.toArray()[position];
                    if (isNewAddress) {
                        ChooseCityAreaListener.getIntance().chooseAddress(area);
                    } else {
                        activity.setArea(area);
                    }
                    // Dismissing after delivery closes the dialog on both routes.
                    dismiss();
                }
            });


            return view;
        }

        //search
        @Override
        public Filter getFilter() {

            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Filter results arrive on the UI thread and replace the visible list. The
                    // full set stays in allAreas.
                    areas = (Collection<Area>) results.values;
                    notifyDataSetChanged();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    Collection<Area> filteredAreas = new LinkedList<>();

                    // Matching ignores case, and whitespace is stripped from the names. For
                    // example, the query "north" matches an area named "North Hills", which is
                    // compared as "northhills".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allAreas.size(); i++) {
                        // Index access goes through toArray() because allAreas is a Collection, so
                        // results keep its iteration order.
                        Area area = (Area) allAreas.toArray()[i];
                        String areaName = area.getArea().replaceAll("\\s+", "");
                        if (areaName.toLowerCase().startsWith(constraint.toString()))  {
                            filteredAreas.add(area);
                        }
                    }

                    // Both count and values are filled, but publishResults reads only values.
                    results.count = filteredAreas.size();
                    results.values = filteredAreas;

                    return results;
                }
            };
        }

    }


}
