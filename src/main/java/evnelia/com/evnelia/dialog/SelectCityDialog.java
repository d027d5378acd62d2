/*
 * Shows a full-screen dialog that lists cities, narrows them by prefix search, and passes the
 * tapped city either to ChooseCityAreaListener or to the hosting MainActivity. onCreateView seeds
 * the list from the activity's cities field. If a mobile connection exists, it starts an AsyncTask
 * whose result goes through setListCity. The cities request depends on the fixed
 * Constants.COUNTRY_ID and Constants.COMPANY_ID, not on any user input. The adapter shows the
 * cities field while its Filter scans allCities, and a successful fetch also stores the set back
 * on the activity.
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

import com.selnenix.core.model.City;
import com.selnenix.core.service.api.v1.CityService;
import com.selnenix.evnelia.util.Constants;
import com.norlarex.R;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseCityAreaListener;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Needs MainActivity as host, since onCreateView casts getActivity() to it and uses its cities
 * field.
 */
public class SelectCityDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private ListView listView;
    private EditText edtSearch;

    private SelectCityAdapter adapter;

    /**
     * Displayed set. It starts empty, then points to the activity's cities, and is later replaced
     * by fetch or filter results.
     */
    private Collection<City> cities = new LinkedList<>();
    /**
     * Complete set the search filter reads. Filtering never modifies it.
     */
    private Collection<City> allCities = new LinkedList<>();
    private int positionSelect;
    private RelativeLayout layoutLoading;
    /**
     * Selects the delivery route for a tapped city: the shared listener when true,
     * activity.setCity when false.
     */
    boolean isNewAddress = false;
    private CheckConnectInternet checkConnectInternet;


    public SelectCityDialog(boolean isNewAddress) {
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

        // With resize mode the list shrinks above the keyboard, so the search field stays
        // reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // This must run before the dialog's content view is set, which DialogFragment does after
        // onCreateView returns. The transparent background and full-size layout make the inflated
        // view cover the screen.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        activity = (MainActivity) getActivity();
        // The list and the search both start with the cities the activity cached last time and
        // are replaced once a fresh fetch succeeds.
        cities = activity.cities;
        allCities = activity.cities;
        View view = inflater.inflate(R.layout.dialog_select_city_area, container, false);

        frTitle = (FrameLayout) view.findViewById(R.id.title);

        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new SelectCityAdapter();
        listView.setAdapter(adapter);

        imgBack = (ImageView) view.findViewById(R.id.img_back);

        layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);

        edtSearch = (EditText) view.findViewById(R.id.edt_search);

        checkConnectInternet = new CheckConnectInternet(activity);
        // Offline, no request is made. The loading overlay is removed and the list shows only the
        // cities copied from the activity.
        if (checkConnectInternet.checkMobileInternetConnect()) {
            getCity();
        } else {
            Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            layoutLoading.setVisibility(View.GONE);
        }

        // Called after the adapter exists, because the watcher calls adapter.getFilter() on each
        // text change.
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
                // Filtering always starts from allCities, the full cached or fetched list, so
                // deleting characters brings entries back.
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

    private void getCity() {
        // Hidden until setListCity runs. If the response is empty, the list remains invisible
        // behind the toast.
        listView.setVisibility(View.INVISIBLE);

        final CityService cityService = new CityService();
        cityService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<City>>() {

            @Override
            protected Collection<City> doInBackground(Void... params) {
                // Three lookups are possible: by country, by country and company together, or by
                // company alone. The fixed literals compared here decide which one runs.
                if ("HARBOR LODGE".equals("QUICKBITE") || "HARBOR LODGE".equals("CANDY CORNER")) {
                    return cityService.getCitiesFromCountry(Constants.COUNTRY_ID);
                } else if("HARBOR LODGE".equals("SPICE HOUSE") || "HARBOR LODGE".equals("SANDWICH BAR")) {
                    return cityService.getCitiesFromCountryAndCompany(Constants.COUNTRY_ID, Constants.COMPANY_ID);
                }else {
                    return cityService.getCitiesFromCompany(Constants.COMPANY_ID);
                }
            }

            // Input the result into a List view.
            @Override
            protected void onPostExecute(Collection<City> cities) {
                // An empty response leaves the displayed, search and activity sets as they were.
                if (cities.size() > 0) {
                    layoutLoading.setVisibility(View.GONE);
                    setListCity(cities);
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    layoutLoading.setVisibility(View.GONE);
                }
            }

        }.execute();
    }



    /**
     * allCities is the unfiltered source for searching, while cities holds what is displayed.
     * Writing the set back to the activity lets the next dialog open with it straight away.
     */
    private void setListCity(Collection<City> datas) {
        allCities = datas;
        this.cities = datas;
        activity.cities = datas;
        // The adapter reads the cities field on every call, so the notification after reassigning
        // it makes the new set visible.
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter over the cities field, with a Filter built from allCities. Positions follow the
     * collection's iteration order.
     */
    private class SelectCityAdapter extends BaseAdapter implements Filterable {

        private RadioButton mSelectedRB;
        /**
         * Starts at -1, so the first tap always differs from the stored position.
         */
        private int mSelectedPosition = -1;

        public SelectCityAdapter() {
        }

        @Override
        public int getCount() {
            // Returns 0 when the activity supplied no city set.
            return cities == null ? 0 : cities.size();
        }

        @Override
        public City getItem(int position) {
            // Collection has no index lookup, so the set is copied to an array each time to fetch
            // the entry at position. The position must be less than getCount().
            return (City)cities.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvCityName;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // Inflation happens only for a new row. A recycled row supplies its ViewHolder through
            // the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_city_area, parent, false);

                holder.lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
                holder.tvCityName = (TextView) view.findViewById(R.id.tv_city_area_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            //Set font view
            if ("HARBOR LODGE".equals("CANDY CORNER")) {
                Util.overrideFonts(activity, view);
            }

            if (cities.size() > 0) {

                City city = getItem(position);
                holder.tvCityName.setText(city.getCity());
            }

            // Re-registered on each bind so that the click uses this bind's position rather than a
            // position from before the row was recycled.
            holder.lnContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (position != mSelectedPosition && mSelectedRB != null){
                        mSelectedRB.setChecked(false);
                    }

                    mSelectedPosition = position;

                    // Indexes the displayed list at tap time, so after a search the position
                    // refers to the filtered cities.
                    City city = (City) cities.toArray()[position];
                    if (isNewAddress) {
                        ChooseCityAreaListener.getIntance().chooseAddress(city);
                    } else {
                        activity.setCity(city);
                    }
                    // Closes the dialog after either delivery route.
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
                    // This swaps the displayed list for the match set. allCities is left
                    // unchanged for the next query.
                    cities = (Collection<City>) results.values;
                    notifyDataSetChanged();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    Collection<City> filteredCities = new LinkedList<>();

                    // The query is lower-cased, and names lose their whitespace before comparison.
                    // For example, the query "new" matches "New Haven", compared as "newhaven".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allCities.size(); i++) {
                        // Indexed access is done through toArray() on each pass, so matches keep
                        // allCities' iteration order.
                        City city = (City) allCities.toArray()[i];
                        String cityName = city.getCity().replaceAll("\\s+", "");
                        if (cityName.toLowerCase().startsWith(constraint.toString()))  {
                            filteredCities.add(city);
                        }
                    }

                    // publishResults uses values. count is set for completeness of FilterResults.
                    results.count = filteredCities.size();
                    results.values = filteredCities;

                    return results;
                }
            };
        }

    }
}
