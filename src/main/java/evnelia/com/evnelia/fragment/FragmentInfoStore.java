/*
 * Shows one branch's details: name, address, optional phone, delivery and collection opening hours
 * per weekday, distinct payment types, delivery zones with fee and minimum order, and a map. The
 * branch and company arrive through the constructor. onCreateView inflates the layout, init binds
 * the views and prepares the web view and map fragment, and a fixed sequence of fill methods then
 * writes branch data into them. Opening times are read by position from the branch's collection:
 * entries 0 to 6 feed the tvDelivery week and entries 7 to 13 the tvCollection week, each starting
 * on Sunday. The seven openTime fields are shared scratch space that either method rewrites before
 * copying into the day rows. Tapping a label re-runs its method, and tapping the phone label
 * starts a call once CALL_PHONE is granted.
 */
package evnelia.com.evnelia.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.DayOpeningTime;
import com.selnenix.core.model.DayTimeSlot;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.evnelia.util.Constants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlarex.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import evnelia.com.evnelia.util.Util;

/**
 * Fragment that displays the details of a branch store.
 */
public class FragmentInfoStore extends Fragment implements View.OnClickListener,OnMapReadyCallback {

    /**
     * Request code sent with the CALL_PHONE permission request in checkPerCallSuport and matched
     * by the switch in onRequestPermissionsResult. Both places use this constant, so they stay in
     * step only while neither hard-codes the number.
     */
    public final static int REQUEST_CALL = 2;

    /**
     * Child map fragment looked up in init by R.id.map. Its getMapAsync call later leads to
     * onMapReady, which centres the camera and places the branch marker.
     */
    SupportMapFragment mapFragment;
    /**
     * Views bound in init. tvDelivery and tvCollection work as a pair of tab-like labels: the one
     * drawn with the enabled border and white text is the week currently shown in the seven day
     * rows. tvPhone starts a call when clicked.
     */
    private TextView tvName, tvAddressLine, tvPostCode, tvPhone, tvDelivery, tvCollection,
            tvOpenTimeMon, tvOpenTimeTue, tvOpenTimeWed, tvOpenTimeThu, tvOpenTimeFri, tvOpenTimeSat, tvOpenTimeSun;

    /**
     * Source of almost every displayed value. It must be set through the constructor before
     * onCreateView, because init, onMapReady and every fill method dereference it with no null
     * check.
     */
    private Branch branch;
    /**
     * Read only by getDeliveryZonez, where it is handed to Util.convertStringCurrencyFomatter when
     * formatting fees and minimum order amounts.
     */
    private Company company;
    /**
     * Formatted hours per weekday. Each is written by getOpenTimeDelivery or getOpenTimeCollection
     * and copied into its day view at the end of that method. As fields, they hold the result of
     * whichever method ran last.
     */
    private String openTimeMon, openTimeTue, openTimeWed, openTimeThu, openTimeFri, openTimeSat, openTimeSun;
    /**
     * lnPaymentTypes gets one text row per distinct payment type. lnDeliveryZones gets one row per
     * zone and is emptied before filling. lnDeliveryZonesContainer is only touched to hide it
     * together with lnDeliveryZones.
     */
    private LinearLayout lnPaymentTypes,lnDeliveryZones,lnDeliveryZonesContainer;
    /**
     * Assigned in onMapReady and null before that, so only onMapReady and the task it starts use
     * it.
     */
    private GoogleMap mMap;
    /**
     * Second way of showing a map, as an embedded web page, set up and loaded in init. It is made
     * visible only under the same literal check that hides the native map.
     */
    private WebView webView;



    /**
     * Keeps references to the given branch and company, not copies, so the views show the objects'
     * state at the time each fill method runs.
     */
    public FragmentInfoStore(Branch branch, Company company) {
        this.branch = branch;
        this.company = company;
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

    /**
     * Order matters here. init must come first because every later call writes to views it binds.
     * getOpenTimeCollection runs before getOpenTimeDelivery, so the screen opens with tvDelivery
     * styled as active and the day rows showing entries 0 to 6. Swapping the two calls would open
     * on the entries 7 to 13 week instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_info_store, container, false);

        // Also calls setTimeZone, which reads opening-time entries 0 and 7, so the branch's
        // opening-time collection is already needed at this point.
        init(view);

        //get Data
        getDataBranch();

        //get Time Collection
        getOpenTimeCollection();

        //get Time Delivery
        getOpenTimeDelivery();

        // Get Paymnt Type
        getPaymentType();

        // Get Delivery zones
        getDeliveryZonez();

        // The marker is not placed yet when this returns. It follows once onMapReady runs and the
        // logo task finishes.
        return view;
    }


    /**
     * Initialize the view.
     *
     * @param view
     */
    private void init(View view) {
        // Each lookup expects the id in fragment_info_store. A missing id returns null, and the
        // first setter or listener call on that view throws NullPointerException.
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvAddressLine = (TextView) view.findViewById(R.id.tv_address_line);
        tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);

        tvDelivery = (TextView) view.findViewById(R.id.tv_delivery);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);

        tvOpenTimeMon = (TextView) view.findViewById(R.id.tv_open_time_monday);
        tvOpenTimeTue = (TextView) view.findViewById(R.id.tv_open_time_tuesday);
        tvOpenTimeWed = (TextView) view.findViewById(R.id.tv_open_time_webnesday);
        tvOpenTimeThu = (TextView) view.findViewById(R.id.tv_open_time_thurday);
        tvOpenTimeFri = (TextView) view.findViewById(R.id.tv_open_time_friday);
        tvOpenTimeSat = (TextView) view.findViewById(R.id.tv_open_time_saturday);
        tvOpenTimeSun = (TextView) view.findViewById(R.id.tv_open_time_sunday);

        // Containers that getPaymentType and getDeliveryZonez fill with views built in code.
        lnPaymentTypes=(LinearLayout) view.findViewById(R.id.ln_payment_type);
        lnDeliveryZones=(LinearLayout) view.findViewById(R.id.ln_delivery_zones);
        lnDeliveryZonesContainer=(LinearLayout) view.findViewById(R.id.ln_delivery_zones_container);
        // JavaScript is enabled so the embedded map page can run its scripts. Setting a
        // WebViewClient keeps link navigation inside this WebView rather than handing it to a
        // browser app. WebChromeClient lets the page's dialogs and progress reach the WebView.
        webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(true);
        // The address is fixed and not built from the branch's coordinates, so every branch loads
        // the same embedded page.
        String mapUrl="https://www.google.com/maps/d/u/0/embed?mid=15DF1csgWOGNoWd2ZifVEQD1KBZ0";
        webView.loadUrl(mapUrl);

        // All three labels share this fragment as their click listener. onClick tells them apart
        // by comparing view references.
        tvDelivery.setOnClickListener(this);
        tvCollection.setOnClickListener(this);
        tvPhone.setOnClickListener(this);

        // overrideFonts Custom font
        if ( "CLIENT ONE".equals("CLIENT TWO") ) {
            // Runs only when the enclosing comparison of two literals is true. The literals are
            // fixed and differ, so as written the custom fonts are not applied here.
            Util.overrideFonts(getActivity(), view);
        }

        // Same fixed comparison. While it is false, both delivery-zone layouts keep the visibility
        // set in the layout file.
        if ( "CLIENT ONE".equals("CLIENT TWO") ) {
            lnDeliveryZones.setVisibility(View.GONE);
            lnDeliveryZonesContainer.setVisibility(View.GONE);
        }

        // Both checks compare fixed literals that differ, so as written the else branch runs and
        // tvPhone is hidden. A hidden view receives no taps, so the call path in onClick only
        // starts when this branch shows the label.
        if("CLIENT ONE".equals("CLIENT THREE")
                || "CLIENT ONE".equals("CLIENT FOUR") ){
            tvPhone.setVisibility(View.VISIBLE);
            // The number shown here and the number dialled later both come from branch.getPhone(),
            // so they match as long as the branch object is unchanged.
            tvPhone.setText( "Tel: " +  branch.getPhone() );
        }else{
            tvPhone.setVisibility(View.GONE);
        }


             // The child fragment manager is used because the map fragment is nested inside this
             // fragment's layout. If no fragment has that id, getMapAsync throws
             // NullPointerException. onMapReady is delivered later on the main thread.
             mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this );
        if ( "CLIENT ONE".equals("CLIENT TWO") ) {
           // Hides the native map and shows the web view instead. getMapAsync has already been
           // called above, so onMapReady still runs and adds a marker to the hidden map.
           mapFragment.getView().setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

        }


        //set View for two color
        setTimeZone();
    }

    /**
     * Receives the map requested in init. A marker is drawn only when both coordinate strings are
     * non-null and non-empty. The camera moves at once, while the marker waits for the logo
     * download. A coordinate that is not a number makes Double.parseDouble throw
     * NumberFormatException here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Hides the on-map zoom buttons; pinch zoom is not changed here.
        mMap.getUiSettings().setZoomControlsEnabled(false);


           // The null checks come before equals in the && chain, so a missing latitude or
           // longitude stops evaluation before any method is called on it.
           if (branch.getLatitude()!=null &&branch.getLongitude()!=null &&!branch.getLatitude().equals("")&& !branch.getLongitude().equals("")) {
               // Declared final so the anonymous task below can capture it. For example, strings
               // "51.5" and "-0.12" give LatLng(51.5, -0.12).
               final LatLng latLng= new LatLng(Double.parseDouble(branch.getLatitude()),Double.parseDouble(branch.getLongitude()))  ;

               // The logo is downloaded off the main thread; the marker follows when it is in.
               new AsyncTask<Void, Void, Bitmap>() {
                   // Runs on a worker thread so the network fetch of the logo does not block the
                   // UI thread. Whatever it returns, including null, is handed to onPostExecute.
                   @Override
                   protected Bitmap doInBackground(Void... params) {
                       return Util.getBitmapFromURL(branch.getLocationWebLogoUrl());
                   }

                   @Override
                   protected void onPostExecute(Bitmap bitmap) {
                       if(bitmap !=null) {
                           // Forces 80 by 80 pixels whatever the source shape, so a 160 by 40 logo
                           // is halved in width and doubled in height. Filtering is off, so pixels
                           // are not smoothed when scaled.
                           Bitmap scaledLogo = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                           mMap.addMarker(new MarkerOptions()
                                   .position(latLng)
                                   .icon(BitmapDescriptorFactory.fromBitmap(scaledLogo)));
                       }else{
                           // Without a logo, the map's default marker is placed at the same
                           // position.
                           mMap.addMarker(new MarkerOptions()
                                   .position(latLng));
                       }
                   }
               }.execute();
               // Jumps without animation to zoom level 15. This runs before the marker exists,
               // because the task above finishes later.
               mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
           }


    }
    /**
     * Set data Branch into view.
     */
    private void getDataBranch() {
        tvName.setText(branch.getName().toString());
        tvAddressLine.setText(branch.getAddressLine1().toString());
        tvPostCode.setText(branch.getPostCode().toString());
    }


    /**
     * Sets the first styling of the two labels. tvDelivery starts active. tvCollection is also
     * drawn active when entry 0 has no slots, and tvDelivery is set active again when entry 7 has
     * none. For example, entry 0 empty and entry 7 with slots leaves both labels white on the
     * enabled border. The opening-time collection needs at least eight entries, or the index 7
     * access throws ArrayIndexOutOfBoundsException.
     */
    private void setTimeZone() {

        tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
        tvCollection.setBackgroundResource(R.drawable.border_tv_open_time);

        tvDelivery.setTextColor(getResources().getColor(R.color.white));
        tvCollection.setTextColor(getResources().getColor(R.color.tab_color_default));

        Collection<DayOpeningTime> dayOpeningTimes = branch.getDayOpeningTimes();

        // Position is taken from the collection's iteration order through toArray(), so it depends
        // on the branch keeping its days in a fixed order.
        DayOpeningTime dayOpeningTimeDelivery = (DayOpeningTime) dayOpeningTimes.toArray()[0];

        Collection<DayTimeSlot> dayTimeSlotDeliverys = dayOpeningTimeDelivery.getDayTimeSlots();

        // Empty means no slots for that day, which the other methods show as the store_close text.
        if(dayTimeSlotDeliverys.isEmpty() ){
            tvCollection.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvCollection.setTextColor(getResources().getColor(R.color.white));
        }

        // Index 7 is the Sunday that getOpenTimeCollection reads, the first entry of the second
        // week.
        DayOpeningTime dayOpeningTimeCollection = (DayOpeningTime) dayOpeningTimes.toArray()[7];

        Collection<DayTimeSlot> dayTimeSlotCollections = dayOpeningTimeCollection.getDayTimeSlots();

        if( dayTimeSlotCollections.isEmpty() ){
            tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvDelivery.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Handle open time delivery
     */
    private void getOpenTimeDelivery() {
        // Makes tvDelivery the active label and tvCollection inactive, the exact reverse of
        // getOpenTimeCollection, so the two labels behave as a toggle.
        tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
        tvCollection.setBackgroundResource(R.drawable.border_tv_open_time);

        tvDelivery.setTextColor(getResources().getColor(R.color.white));
        tvCollection.setTextColor(getResources().getColor(R.color.tab_color_default));

        // The "00" pattern pads minutes only; hours are not padded. A slot from 9 hours 5 minutes
        // to 17 hours 30 minutes prints as "9:05 - 17:30".
        NumberFormat formatter = new DecimalFormat("00");

        // Positions 0 to 6 are read as Sunday through Saturday. At least seven entries are needed,
        // or toArray()[n] throws ArrayIndexOutOfBoundsException. toArray() builds a new array on
        // each use, in the collection's iteration order.
        Collection<DayOpeningTime> openingDayTimes = branch.getDayOpeningTimes();


        //Set orderType
        DayOpeningTime dayOpeningTimeSun = (DayOpeningTime) openingDayTimes.toArray()[0];
        // Entry 0 gives both the label text, through its order type, and the Sunday hours.
        Collection<DayTimeSlot> dayTimeSlotSuns = dayOpeningTimeSun.getDayTimeSlots();

        // The label text comes from entry 0's order type, compared without regard to case.
        // "DELIVERY" gives the delivery string, and any other value gives the collection string. A
        // null order type throws NullPointerException.
        if (dayOpeningTimeSun.getOrderType().toLowerCase().equals("delivery")) {
            tvDelivery.setText(getResources().getString(R.string.storeinfo_delivery));
        } else {
            tvDelivery.setText(getResources().getString(R.string.storeinfo_collection));
        }

        // Three cases follow. No slots shows the closed text. One slot is printed as it is.
        // Several slots go through the midnight merge, and the last resulting slot is shown.
        if (!dayTimeSlotSuns.isEmpty()) {
            if (dayTimeSlotSuns.size() == 1) {
                DayTimeSlot dayTimeSlotSun = (DayTimeSlot) dayTimeSlotSuns.toArray()[0];
                // A single slot is printed without the midnight check, so 18:00 to 24:00 shows as
                // "18:00 - 24:00".
                openTimeSun = dayTimeSlotSun.getStartHour() + ":" + formatter.format(dayTimeSlotSun.getStartMinute())
                        + " - " + dayTimeSlotSun.getClosingHour() + ":" + formatter.format(dayTimeSlotSun.getClosingMinute());
            } else {
                // before24h holds a slot ending exactly at 24:00 and after24h a slot starting
                // exactly at 00:00. All other slots are copied into newDayTimeSlotArray unchanged.
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotSuns) {
                    // If several slots end at 24:00 or start at 00:00, each later one replaces the
                    // earlier one, so only the last match of each kind is kept.
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Only when both halves exist are they joined into one new slot: start taken from
                // before24h, close taken from after24h, placed at the end of the list. A half
                // without its partner is not copied into the list.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    // The merged slot takes its day id from the slot ending at 24:00, the part
                    // that starts on this day.
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                // Each pass overwrites openTimeSun, so only the last slot in the list is
                // displayed. With slots 11:30–14:00, 18:00–24:00 and 0:00–2:00, the list becomes
                // [11:30–14:00, 18:00–2:00] and the text is "18:00 - 2:00".
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeSun = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        } else {
            // A day with no slots shows the store_close resource string.
            openTimeSun = getString(R.string.store_close);
        }

        //Set DayMonday
        Collection<DayTimeSlot> dayTimeSlotMons = ((DayOpeningTime) openingDayTimes.toArray()[1]).getDayTimeSlots();
        // Entry 1 is Monday of this week, formatted with the same three-way rule as Sunday.
        if (!dayTimeSlotMons.isEmpty()) {
            if (dayTimeSlotMons.size() == 1) {
                DayTimeSlot dayTimeSlotMon = (DayTimeSlot) dayTimeSlotMons.toArray()[0];
                openTimeMon = dayTimeSlotMon.getStartHour() + ":" + formatter.format(dayTimeSlotMon.getStartMinute())
                        + " - " + dayTimeSlotMon.getClosingHour() + ":" + formatter.format(dayTimeSlotMon.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotMons) {
                    // Same midnight classification as Sunday. A slot that both starts at 00:00 and
                    // ends at 24:00 is caught by this first test and treated as before24h.
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Joins Monday's late slot with Monday's own slot from 00:00, since both come from
                // the same day entry.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                // The last slot in the list becomes Monday's text. A merged slot, when present, is
                // always last.
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeMon = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeMon = getString(R.string.store_close);
        }


        //Set  DayTuesday
        Collection<DayTimeSlot> dayTimeSlotTues = ((DayOpeningTime) openingDayTimes.toArray()[2]).getDayTimeSlots();
        // Entry 2, read as Tuesday; same rules as the Sunday block.
        if (!dayTimeSlotTues.isEmpty()) {
            if (dayTimeSlotTues.size() == 1) {
                DayTimeSlot dayTimeSlotTue = (DayTimeSlot) dayTimeSlotTues.toArray()[0];
                openTimeTue = dayTimeSlotTue.getStartHour() + ":" + formatter.format(dayTimeSlotTue.getStartMinute())
                        + " - " + dayTimeSlotTue.getClosingHour() + ":" + formatter.format(dayTimeSlotTue.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotTues) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Same merge: start of the slot closing at 24:00, close of the slot opening at
                // 00:00.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                // The last slot in the list wins, as for the other days.
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeTue = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeTue = getString(R.string.store_close);
        }

        //Set DayWednesday
        Collection<DayTimeSlot> dayTimeSlotWeds = ((DayOpeningTime) openingDayTimes.toArray()[3]).getDayTimeSlots();
        // Entry 3, read as Wednesday; same rules as the Sunday block.
        if (!dayTimeSlotWeds.isEmpty()) {
            if (dayTimeSlotWeds.size() == 1) {
                DayTimeSlot dayTimeSlotWed = (DayTimeSlot) dayTimeSlotWeds.toArray()[0];
                openTimeWed = dayTimeSlotWed.getStartHour() + ":" + formatter.format(dayTimeSlotWed.getStartMinute())
                        + " - " + dayTimeSlotWed.getClosingHour() + ":" + formatter.format(dayTimeSlotWed.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotWeds) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Merge for Wednesday, only when both midnight halves were found.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeWed = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeWed = getString(R.string.store_close);
        }

        //Set DayThurday
        Collection<DayTimeSlot> dayTimeSlotThus= ((DayOpeningTime) openingDayTimes.toArray()[4]).getDayTimeSlots();
        // Entry 4, read as Thursday. The explicit LinkedList type argument behaves the same as the
        // diamond form used above.
        if (!dayTimeSlotThus.isEmpty()) {
            if (dayTimeSlotThus.size() == 1) {
                DayTimeSlot dayTimeSlotThu = (DayTimeSlot) dayTimeSlotThus.toArray()[0];
                openTimeThu = dayTimeSlotThu.getStartHour() + ":" + formatter.format(dayTimeSlotThu.getStartMinute())
                        + " - " + dayTimeSlotThu.getClosingHour() + ":" + formatter.format(dayTimeSlotThu.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<DayTimeSlot>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotThus) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Merge for Thursday; the merged slot keeps the day id of the part that ends at
                // 24:00.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeThu = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeThu = getString(R.string.store_close);
        }

        //Set DayFriday
        Collection<DayTimeSlot> dayTimeSlotFris = ((DayOpeningTime) openingDayTimes.toArray()[5]).getDayTimeSlots();
        // Entry 5, read as Friday; same rules as the Sunday block.
        if (!dayTimeSlotFris.isEmpty()) {
            if (dayTimeSlotFris.size() == 1) {
                DayTimeSlot dayTimeSlotFri = (DayTimeSlot) dayTimeSlotFris.toArray()[0];
                openTimeFri = dayTimeSlotFri.getStartHour() + ":" + formatter.format(dayTimeSlotFri.getStartMinute())
                        + " - " + dayTimeSlotFri.getClosingHour() + ":" + formatter.format(dayTimeSlotFri.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<DayTimeSlot>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotFris) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Merge for Friday. For example, 20:00–24:00 with 0:00–3:30 becomes 20:00–3:30.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeFri = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeFri = getString(R.string.store_close);
        }

        //Set DaySat
        Collection<DayTimeSlot> dayTimeSlotSats = ((DayOpeningTime) openingDayTimes.toArray()[6]).getDayTimeSlots();

        // Entry 6, read as Saturday, the last day of the first week.
        if (!dayTimeSlotSats.isEmpty()) {
            if (dayTimeSlotSats.size() == 1) {
                DayTimeSlot dayTimeSlotSat = (DayTimeSlot) dayTimeSlotSats.toArray()[0];
                openTimeSat = dayTimeSlotSat.getStartHour() + ":" + formatter.format(dayTimeSlotSat.getStartMinute())
                        + " - " + dayTimeSlotSat.getClosingHour() + ":" + formatter.format(dayTimeSlotSat.getClosingMinute());
            } else {

                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<DayTimeSlot>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotSats) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }

                // Merge for Saturday, the same as for the other days.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                // With a merged slot, Saturday shows, for example, "22:00 - 4:00".
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeSat = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeSat = getString(R.string.store_close);
        }

        // All seven views are set only after every day has been worked out. Each string is tied to
        // its own view, so the order of the days in the collection does not matter at this step.
        tvOpenTimeMon.setText(openTimeMon);
        tvOpenTimeTue.setText(openTimeTue);
        tvOpenTimeWed.setText(openTimeWed);
        tvOpenTimeThu.setText(openTimeThu);
        tvOpenTimeFri.setText(openTimeFri);
        tvOpenTimeSat.setText(openTimeSat);
        tvOpenTimeSun.setText(openTimeSun);
    }

    /**
     * Handle open time collection
     */
    private void getOpenTimeCollection() {

        //Set View
        tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time);
        // Makes tvCollection the active label and tvDelivery inactive, the reverse of
        // getOpenTimeDelivery.
        tvCollection.setBackgroundResource(R.drawable.border_tv_open_time_enable);

        tvDelivery.setTextColor(getResources().getColor(R.color.tab_color_default));
        tvCollection.setTextColor(getResources().getColor(R.color.white));

        // Same padding as in getOpenTimeDelivery: 7 hours 0 minutes prints as "7:00".
        NumberFormat formatter = new DecimalFormat("00");

        // Positions 7 to 13 are read as Sunday through Saturday, so the collection needs at least
        // 14 entries, or the higher indexes throw ArrayIndexOutOfBoundsException.
        Collection<DayOpeningTime> openingDayTimes = branch.getDayOpeningTimes();

        //Set orderType
        DayOpeningTime dayOpeningTimeSun = (DayOpeningTime) openingDayTimes.toArray()[7];
        // Entry 7 gives both tvCollection's label text and this week's Sunday hours.
        Collection<DayTimeSlot> dayTimeSlotSuns = dayOpeningTimeSun.getDayTimeSlots();

        // tvCollection's text follows entry 7's order type, so it reads as delivery if the data
        // says "delivery", whatever the label's name.
        if (dayOpeningTimeSun.getOrderType().toLowerCase().equals("delivery")) {
            tvCollection.setText(getResources().getString(R.string.storeinfo_delivery));
        } else {
            tvCollection.setText(getResources().getString(R.string.storeinfo_collection));
        }

        //Set day  Sunday
        if (!dayTimeSlotSuns.isEmpty()) {
            // Same three cases as the delivery week: closed, a single slot printed directly, or
            // the midnight merge.
            if (dayTimeSlotSuns.size() == 1) {
                DayTimeSlot dayTimeSlotSun = (DayTimeSlot) dayTimeSlotSuns.toArray()[0];
                openTimeSun = dayTimeSlotSun.getStartHour() + ":" + formatter.format(dayTimeSlotSun.getStartMinute())
                        + " - " + dayTimeSlotSun.getClosingHour() + ":" + formatter.format(dayTimeSlotSun.getClosingMinute());
            } else {
                // before24h and after24h start as null on each call, so no slot carries over
                // between days or between calls.
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotSuns) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // The merged slot goes to the end of the list, which makes it the one displayed.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                // Only the last slot's text remains in openTimeSun when the loop ends.
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeSun = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        } else {
            // Closed text for a Sunday with no slots in this week.
            openTimeSun = getString(R.string.store_close);
        }

        //Set  DayMonday
        Collection<DayTimeSlot> dayTimeSlotMons = ((DayOpeningTime) openingDayTimes.toArray()[8]).getDayTimeSlots();
        // Entry 8, read as Monday of the second week.
        if (!dayTimeSlotMons.isEmpty()) {
            if (dayTimeSlotMons.size() == 1) {
                DayTimeSlot dayTimeSlotMon = (DayTimeSlot) dayTimeSlotMons.toArray()[0];
                openTimeMon = dayTimeSlotMon.getStartHour() + ":" + formatter.format(dayTimeSlotMon.getStartMinute())
                        + " - " + dayTimeSlotMon.getClosingHour() + ":" + formatter.format(dayTimeSlotMon.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotMons) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Monday merge for this week, joining the slot ending at 24:00 with the one
                // starting at 00:00.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                // The last slot in the list becomes Monday's text.
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeMon = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeMon = getString(R.string.store_close);
        }


        //Set DayTuesday
        Collection<DayTimeSlot> dayTimeSlotTues = ((DayOpeningTime) openingDayTimes.toArray()[9]).getDayTimeSlots();
        // Entry 9, read as Tuesday of the second week.
        if (!dayTimeSlotTues.isEmpty()) {
            if (dayTimeSlotTues.size() == 1) {
                DayTimeSlot dayTimeSlotTue = (DayTimeSlot) dayTimeSlotTues.toArray()[0];
                openTimeTue = dayTimeSlotTue.getStartHour() + ":" + formatter.format(dayTimeSlotTue.getStartMinute())
                        + " - " + dayTimeSlotTue.getClosingHour() + ":" + formatter.format(dayTimeSlotTue.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotTues) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Tuesday merge, the same as in the delivery week.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeTue = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeTue = getString(R.string.store_close);
        }

        //Set DayWednesday
        Collection<DayTimeSlot> dayTimeSlotWeds = ((DayOpeningTime) openingDayTimes.toArray()[10]).getDayTimeSlots();
        // Entry 10, read as Wednesday of the second week.
        if (!dayTimeSlotWeds.isEmpty()) {
            if (dayTimeSlotWeds.size() == 1) {
                DayTimeSlot dayTimeSlotWed = (DayTimeSlot) dayTimeSlotWeds.toArray()[0];
                openTimeWed = dayTimeSlotWed.getStartHour() + ":" + formatter.format(dayTimeSlotWed.getStartMinute())
                        + " - " + dayTimeSlotWed.getClosingHour() + ":" + formatter.format(dayTimeSlotWed.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotWeds) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Wednesday merge; the new slot takes its start from before24h and its close from
                // after24h.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeWed = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeWed = getString(R.string.store_close);
        }

        //Set DayThurday
        Collection<DayTimeSlot> dayTimeSlotThus = ((DayOpeningTime) openingDayTimes.toArray()[11]).getDayTimeSlots();
        // Entry 11, read as Thursday of the second week.
        if (!dayTimeSlotThus.isEmpty()) {
            if (dayTimeSlotThus.size() == 1) {
                DayTimeSlot dayTimeSlotThu = (DayTimeSlot) dayTimeSlotThus.toArray()[0];
                openTimeThu = dayTimeSlotThu.getStartHour() + ":" + formatter.format(dayTimeSlotThu.getStartMinute())
                        + " - " + dayTimeSlotThu.getClosingHour() + ":" + formatter.format(dayTimeSlotThu.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<DayTimeSlot>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotThus) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Thursday merge. For example, 17:00–24:00 with 0:00–1:00 becomes 17:00–1:00.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeThu = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeThu = getString(R.string.store_close);
        }

        //Set DayFriday
        Collection<DayTimeSlot> dayTimeSlotFris = ((DayOpeningTime) openingDayTimes.toArray()[12]).getDayTimeSlots();
        // Entry 12, read as Friday of the second week.
        if (!dayTimeSlotFris.isEmpty()) {
            if (dayTimeSlotFris.size() == 1) {

                DayTimeSlot dayTimeSlotFri = (DayTimeSlot) dayTimeSlotFris.toArray()[0];
                openTimeFri = dayTimeSlotFri.getStartHour() + ":" + formatter.format(dayTimeSlotFri.getStartMinute())
                        + " - " + dayTimeSlotFri.getClosingHour() + ":" + formatter.format(dayTimeSlotFri.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;
                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<DayTimeSlot>();
                for (DayTimeSlot dayTimeSlot : dayTimeSlotFris) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Friday merge, the same as for the other days.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {
                    openTimeFri = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
                }
            }
        }else{
            openTimeFri = getString(R.string.store_close);
        }

        //Set  DaySat
        Collection<DayTimeSlot> dayTimeSlotSats = ((DayOpeningTime) openingDayTimes.toArray()[13]).getDayTimeSlots();
        // Entry 13, read as Saturday. It is the highest index read, which is why 14 entries are
        // needed.
        if (!dayTimeSlotSats.isEmpty()) {
            if (dayTimeSlotSats.size() == 1) {

                DayTimeSlot dayTimeSlotSat = (DayTimeSlot) dayTimeSlotSats.toArray()[0];
                openTimeSat = dayTimeSlotSat.getStartHour() + ":" + formatter.format(dayTimeSlotSat.getStartMinute())
                        + " - " + dayTimeSlotSat.getClosingHour() + ":" + formatter.format(dayTimeSlotSat.getClosingMinute());
            } else {
                DayTimeSlot before24h = null;
                DayTimeSlot after24h = null;

                Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<DayTimeSlot>();

                for (DayTimeSlot dayTimeSlot : dayTimeSlotSats) {
                    if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                        before24h = dayTimeSlot;
                    } else {
                        if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                            after24h = dayTimeSlot;
                        } else {
                            newDayTimeSlotArray.add(dayTimeSlot);
                        }
                    }
                }
                // Saturday merge; a half without its partner is left out of the list.
                if (before24h != null && after24h != null) {
                    DayTimeSlot newBefore24h = new DayTimeSlot();
                    newBefore24h.setDayOpeningTimeId(before24h.getDayOpeningTimeId());
                    newBefore24h.setStartHour(before24h.getStartHour());
                    newBefore24h.setStartMinute(before24h.getStartMinute());
                    newBefore24h.setClosingHour(after24h.getClosingHour());
                    newBefore24h.setClosingMinute(after24h.getClosingMinute());
                    newDayTimeSlotArray.add(newBefore24h);
                }
                // The last slot in the list, merged or not, becomes Saturday's text.
                for (DayTimeSlot dayTimeSlot : newDayTimeSlotArray) {

                    openTimeSat = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute())
                            + " - " + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());

                }
            }

        } else {
            openTimeSat = getString(R.string.store_close);
        }

        // Overwrites all seven day views, replacing whatever getOpenTimeDelivery wrote before.
        tvOpenTimeMon.setText(openTimeMon);
        tvOpenTimeTue.setText(openTimeTue);
        tvOpenTimeWed.setText(openTimeWed);
        tvOpenTimeThu.setText(openTimeThu);
        tvOpenTimeFri.setText(openTimeFri);
        tvOpenTimeSat.setText(openTimeSat);
        tvOpenTimeSun.setText(openTimeSun);
    }

    /**
     * Get payment Type.
     **/
    private void getPaymentType() {

        // Builds one text row per distinct payment type, in the order each type is first seen.
        Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();
        // Distinct types are collected with contains(), which uses equals. For example, [Cash,
        // Card, Cash] gives " - Cash" and " - Card".
        ArrayList<String> paymentTypes = new ArrayList<>();
        for (int i = 0; i < paymentMethods.size(); i++) {
            // Reads the i-th method through a fresh toArray() on each pass, following the
            // collection's iteration order.
            PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[i];

            // Null entries are skipped. Repeated types are dropped, and only the first occurrence
            // fixes its position.
            if (paymentMethod != null
                    && !paymentTypes.contains(paymentMethod.getPaymentType())) {
                paymentTypes.add(paymentMethod.getPaymentType());
            }
        }

        // No views are removed from lnPaymentTypes first. Repeated rows are avoided only because
        // onCreateView runs this once per view creation.
        for (String item : paymentTypes) {

            LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvName = new TextView(getActivity());
            tvName.setLayoutParams(layoutParamsTvName);
            tvName.setText(" - " + item);
            // With no unit given, setTextSize treats 16 as scaled pixels.
            tvName.setTextSize(16);
            tvName.setTextColor(getActivity().getResources().getColor(R.color.black));

            // Adding view to container
            lnPaymentTypes.addView(tvName);
        }
    }
    /**
     * Get getDeliveryZonez.
     **/
    private void getDeliveryZonez() {

        // Fills lnDeliveryZones with one horizontal row per non-null zone: a name, then the fee,
        // then the minimum order.
        Collection<DeliveryZone> deliveryZones=branch.getDeliveryZones();

        // Clears earlier rows first, so calling this again replaces the list instead of adding to
        // it.
        lnDeliveryZones.removeAllViews();
        for (int i=0;i<deliveryZones.size();i++){
            DeliveryZone deliveryZone=(DeliveryZone) deliveryZones.toArray()[i];

            // Null zones get no row, so the row count can be lower than the collection size.
            if(deliveryZone!=null){

                // Each row spans the full container width, and its three cells share that width by
                // weight.
                LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout linear = new LinearLayout(getActivity());
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setLayoutParams(layoutParamsLiner);

                // Width 0 with weights 5, 4 and 4 splits the row's width 5:4:4. In a 1300 pixel
                // row, the name gets 500 pixels and the fee and minimum get 400 each.
                LinearLayout.LayoutParams layoutParamsTvCity = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,5f);
                LinearLayout.LayoutParams layoutParamsTvFee = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,4f);
                LinearLayout.LayoutParams layoutParamsTvMinium = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,4f);

                TextView tvName = new TextView(getActivity());
                tvName.setLayoutParams(layoutParamsTvCity);
                // DELIVERY_ZONE_TYPE is ZIPCODE2, so the label always shows the first part of the
                // zip code, not area/city.
                if(Constants.DELIVERY_ZONE_TYPE.equals("CITYAREA")){
                    // Area and city are joined with a slash, for example "North/Central". Which
                    // form is used depends on Constants.DELIVERY_ZONE_TYPE.
                    tvName.setText(deliveryZone.getArea()+"/" + deliveryZone.getCity());
                }else{
                    // Concatenating with "" turns any value into text; a null first part shows as
                    // "null".
                    tvName.setText(""+ deliveryZone.getFirstPartZipCode());
                }
                tvName.setTextSize(14);

                TextView tvFee = new TextView(getActivity());
                tvFee.setLayoutParams(layoutParamsTvFee);
                // The fee is turned into a double and formatted together with the company. A null
                // fee throws NullPointerException at doubleValue().
                tvFee.setText(""+ Util.convertStringCurrencyFomatter(company,deliveryZone.getDeliveryFee().doubleValue()));
                tvFee.setTextSize(14);
                // Fee and minimum are centred in their cells, while the name stays left-aligned.
                tvFee.setGravity(Gravity.CENTER);

                TextView tvMinium = new TextView(getActivity());
                tvMinium.setLayoutParams(layoutParamsTvMinium);
                // Minimum order amount, formatted the same way as the fee and with the same null
                // rule.
                tvMinium.setText(""+Util.convertStringCurrencyFomatter(company,deliveryZone.getMinimumDelivery().doubleValue()));
                tvMinium.setTextSize(14);
                tvMinium.setGravity(Gravity.CENTER);

                // The cells are added name, fee, minimum from left to right, then the row is
                // appended to the container.
                linear.addView(tvName);
                linear.addView(tvFee);
                linear.addView(tvMinium);
                lnDeliveryZones.addView(linear);
            }
        }

    }

    /**
     * Check call suport
     */
    private void checkPerCallSuport(String number) {
        // Dials straight away when CALL_PHONE is already granted. Otherwise it asks for the
        // permission with REQUEST_CALL and does not dial here; onRequestPermissionsResult handles
        // that request code.
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Asked through the activity with request code REQUEST_CALL.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        } else {
            // ACTION_CALL places the call without a confirmation screen, which is why the
            // permission is needed. The number is given as a tel: URI, for example
            // "tel:0123456789".
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }

    /**
     * Handles only REQUEST_CALL; other request codes fall through and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            switch (requestCode) {
                case REQUEST_CALL: {
                    // The grant arrays can be empty when a request is interrupted, so the length
                    // check comes before reading index 0.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        {
                            // Permission is checked again right before ACTION_CALL, which needs it
                            // at the moment the call starts.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                                    == PackageManager.PERMISSION_GRANTED) {

                                // Reads the number from the branch again instead of using the
                                // argument given to checkPerCallSuport. Both come from
                                // branch.getPhone().
                                String number = branch.getPhone();
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + number));
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Refusal, or an empty result, only shows a toast; nothing is dialled and
                        // the request is not repeated.
                        Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                    }
                }
            }
    }
    /**
     * Views are matched by reference. A label tap re-runs the matching hours method, which
     * restyles both labels and rewrites all seven day rows. Clicks from any other view are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        //if user selected Delivery.
        if (v == tvDelivery) {
            getOpenTimeDelivery();
        } else {
            if (v == tvCollection) {
                getOpenTimeCollection();
            } else {
                if (v == tvPhone) {
                    // Starts the permission check and the call with the branch's current phone
                    // number.
                    checkPerCallSuport(branch.getPhone());
                }
            }
        }
    }

}
