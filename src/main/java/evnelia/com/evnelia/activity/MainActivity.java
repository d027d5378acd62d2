/*
 * Runs the app's start screen. It builds the drawer, banners and location inputs, restores a saved
 * login from the default SharedPreferences and, if a connection is found, loads the company by a
 * fixed id on a background task. The company's delivery zone type then shows either a postcode
 * form or a city and area picker. A postcode passes a local length check and then three
 * AsyncTasks: a full-postcode check, a validity check and a branch lookup. Each starts the next
 * from onPostExecute, and one shared progress dialog stays open until a step fails or the lookup
 * ends; the city and area path goes straight to the lookup. The first branch found opens the store
 * dialog, and the public methods change the basket, the chosen city and area and the login drawer,
 * or open checkout and account dialogs, while each created activity sits in a static list until it
 * is destroyed or detached.
 */
package evnelia.com.evnelia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Area;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.CompanyService;
import com.selnenix.core.service.PostCodeAnywhereService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.evnelia.util.Constants;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.norlarex.BuildConfig;
import com.norlarex.R;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.AboutDialog;
import evnelia.com.evnelia.dialog.AddNewAddressDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.ChangePasswordDialog;
import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.ContactUsDialog;
import evnelia.com.evnelia.dialog.CreateAccountDialog;
import evnelia.com.evnelia.dialog.DeliveryAddressDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDialog;
import evnelia.com.evnelia.dialog.SelectAreaDialog;
import evnelia.com.evnelia.dialog.SelectCityDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.dialog.UserInfoDialog;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Serves as both the drawer's item listener and the click listener for the find button, the
 * show-restaurants button and the city and area rows, so onClick tells them apart by comparing the
 * clicked view with the stored fields.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Set in setUI once findCompany gets a result and null until then; its delivery zone type,
     * locale and currency settings drive the postcode checks, the branch lookup and the basket
     * price text.
     */
    public Company company;
    /**
     * Taken from the first result of getBranches; checkout and contact support both use it, so
     * they see the store from the latest lookup.
     */
    public Branch branch;
    /**
     * Set by updateNavigationViewIsLogin and written to preferences as JSON when state is saved or
     * on logout.
     */
    public Customer customer;
    /**
     * Paired with customer at login, saved and restored with it, and passed to the change-password
     * dialog.
     */
    public Branch branchCustomer;
    private Button btnFind;
    /**
     * Holds the text read from the postcode field on the last Find click and starts empty; the
     * city and area lookup sends whatever value it holds.
     */
    public String postCode = "";
    private TextInputLayout tilPostCode;
    private EditText edtPostCode;
    private LinearLayout scrZipcode, scrCityArea, lnHeader, lnCity, lnArea, lnTopBanner, lnContainer;
    /**
     * The basket. addBasket merges into it, updateBasket replaces a line and clearAllBasket
     * empties it, all in place, so the reference passed to the basket dialog stays the one these
     * methods change.
     */
    public Collection<OrderItem> orderItems = new LinkedList<>();

    private TextView tvAmountBasket, tvPriceBasket;
    private MenuItem itemOrder, itemBasket, itemHistoryOrder, itemLogin, itemCreateAccount, itemLogout, itemAbout, itemHelpSupport, itemUserInfo, itemUpdatePassword, itemContactSupport, itemDeliveryAddress;
    private TextView tvName, tvMail;

    /**
     * Set only by the two updateNavigationView methods and saved in onSaveInstanceState, so it
     * follows the drawer layout last shown.
     */
    public boolean isLogin = false;

    private View navHeaderView;
    private Button btnShowRestaurants;
    /**
     * Copied from the company in setUI. The value CITYAREA selects the city and area picker, and
     * any other value selects the postcode form; getBranches also uses it to pick its empty-result
     * message.
     */
    public String deliveryZoneType = "";

    /**
     * Loaded from preferences in getSharedPreferences; onSaveInstanceState writes back only this
     * flag and the user name.
     */
    public boolean isRemember = false;
    public String userNameRemember = "";
    public String passwordRemember = "";

    /**
     * Built at the end of onCreate, connected in onStart, which always follows onCreate, and
     * disconnected in onStop.
     */
    private GoogleApiClient client;

    /**
     * Set through setCity; the area row and the show-restaurants button both need it before they
     * do anything.
     */
    public City city;
    private TextView tvCity, tvEnterPostCode, tvArea;
    /**
     * Set through setArea and reset to null whenever a new city is set.
     */
    public Area area;
    public Collection<City> cities = new LinkedList<>();
    public Collection<Area> areas = new LinkedList<>();
    private ImageView imgBottomBanner, imgTopBanner;

    /**
     * Created in checkInternet and reused by the click handlers, which rely on onCreate having run
     * checkInternet first.
     */
    private CheckConnectInternet checkConnectInternet;

    /**
     * Read in getCurrentVersion and compared part by part with the version found on the store
     * page.
     */
    private String currentVersion;
    private String urlOfAppFromPlayStore = "";
    /**
     * Holds the update dialog that showUpdateDialog shows.
     */
    private Dialog dialog;
    public Collection<Integer> listPosition = new LinkedList<Integer>();
    /**
     * One progress dialog shared by the whole lookup chain. Each step that ends the chain cancels
     * it, and each new Find or show-restaurants click replaces it with a fresh one.
     */
    private ProgressDialog mProgressBar;
    public int menuId = -1;

    /**
     * Static, so it outlives each activity: onCreate adds the activity, and onDestroy and
     * onDetachedFromWindow take it out.
     */
    private static List<MainActivity> instances = new ArrayList<>();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the reference lets the destroyed activity be garbage collected, since the
        // static list would otherwise keep it reachable.
        instances.remove(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal also happens on detach, whichever of the two callbacks comes first; removing an
        // activity that is already gone does nothing.
        instances.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The session goes to the default SharedPreferences rather than to the bundle, so it
        // survives the process and getSharedPreferences reads it back in a later onCreate.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        Gson gson = new Gson();
        // Gson writes a null customer or branch as the text null, which reads back as null.
        String jsonCustommer = gson.toJson(customer);
        String jsonBranchCustommer = gson.toJson(branchCustomer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.putString("branchCustomer", jsonBranchCustommer);
        prefsEditor.putBoolean("isLogin", isLogin);
        prefsEditor.putBoolean("isRemember", isRemember);
        prefsEditor.putString("userNameRemember", userNameRemember);
        // Remember me keeps the email only: the password is not written to storage, and one an
        // earlier version wrote is removed.
        prefsEditor.remove("passwordRemember");
        // commit writes synchronously before returning, so the values are stored before the
        // activity can be killed.
        prefsEditor.commit();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The client must be connected before the indexing start call below, which uses it.
        client.connect();

        // This local of the io.branch type shadows the branch field for the rest of the method.
        io.branch.referral.Branch branch = io.branch.referral.Branch.getInstance();
        // Starts a session from the link data of the current intent; an error is only logged and
        // the referring parameters are not used here.
        branch.initSession(new io.branch.referral.Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error != null) {
                    Log.i("MyApp", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);

        AppIndex.AppIndexApi.start(client, getIndexApiAction());

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls, such as the one in onStart,
        // read the new link data instead of the first launch's.
        this.setIntent(intent);
    }

    /**
     * Sets up the screen in a fixed order: SDKs, layout and view lookups, per-shop styling, drawer
     * menu, restored login and then the company load. Later steps use views found by earlier ones,
     * so reordering them can leave fields null when they are used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialogs hold the company, store and basket of the session they were opened in, which a
        // new activity loads again from the start, so the system is not left to recreate them.
        if (savedInstanceState != null) {
            // The key has to be removed before super.onCreate, because that is where the support
            // library restores saved fragments from it.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        instances.add(this);
        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // The chat SDK is set up here so that the floating button and the contact-support item can
        // open the chat screen.
        ZopimChat.init(getString(R.string.zopim_key));
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The chat button is hidden from the start; its listener only matters if the button is
        // later made visible.
        fab.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ZopimChatActivity.class);
                startActivity(intent);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer, and syncState draws its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        imgTopBanner = (ImageView) findViewById(R.id.img_top_banner);
        imgBottomBanner = (ImageView) findViewById(R.id.img_bottom_banner);
        lnContainer = (LinearLayout) findViewById(R.id.ln_container);

        lnTopBanner = (LinearLayout) findViewById(R.id.ln_top_banner);

        scrZipcode = (LinearLayout) findViewById(R.id.scr_zipcode);
        btnFind = (Button) findViewById(R.id.btn_find);
        tilPostCode = (TextInputLayout) findViewById(R.id.text_input_post_code);
        edtPostCode = (EditText) findViewById(R.id.edt_post_code);
        tvEnterPostCode = (TextView) findViewById(R.id.tv_enter_postcode);
        btnFind.setOnClickListener(this);

        scrCityArea = (LinearLayout) findViewById(R.id.scr_city_area);
        lnCity = (LinearLayout) findViewById(R.id.ln_city);
        lnArea = (LinearLayout) findViewById(R.id.ln_area);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvArea = (TextView) findViewById(R.id.tv_area);

        // Each block below styles the screen for one or more shop labels by comparing the fixed
        // label on the left with each listed one; a block applies only when its list contains that
        // label.
        if ("SHOP 01".equals("SHOP 02")) {
            ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
            Util.overrideFonts(getApplicationContext(), mContainer);
        }

        if ("SHOP 01".equals("SHOP 03")) {
            imgTopBanner.setImageResource(R.drawable.img_top_banner2);
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary2));
            lnContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            lnTopBanner.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary2));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);

            lnTopBanner.setLayoutParams(layoutParams);
        }

        if ("SHOP 01".equals("SHOP 04")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            edtPostCode.setTextColor(getResources().getColor(R.color.black));
            tilPostCode.setBackground(getResources().getDrawable(R.drawable.border_box_white_translation));
            tvEnterPostCode.setGravity(Gravity.CENTER);
        }
        if ("SHOP 01".equals("SHOP 05")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            edtPostCode.setTextColor(getResources().getColor(R.color.black));
            tilPostCode.setBackground(getResources().getDrawable(R.drawable.border_box_white_translation));
            tvEnterPostCode.setGravity(Gravity.CENTER);
        }

        if ("SHOP 01".equals("SHOP 06")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            edtPostCode.setTextColor(getResources().getColor(R.color.black));
            tilPostCode.setBackground(getResources().getDrawable(R.drawable.border_box_white_translation));
            tvEnterPostCode.setGravity(Gravity.CENTER);
        }

        if ("SHOP 01".equals("SHOP 07")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            edtPostCode.setTextColor(getResources().getColor(R.color.black));
            tilPostCode.setBackground(getResources().getDrawable(R.drawable.border_box_white_translation));
            tvEnterPostCode.setGravity(Gravity.CENTER);
        }

        if ("SHOP 01".equals("SHOP 08") || "SHOP 01".equals("SHOP 09")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            edtPostCode.setTextColor(getResources().getColor(R.color.black));
            tilPostCode.setBackground(getResources().getDrawable(R.drawable.border_box_white_translation));
            tvEnterPostCode.setGravity(Gravity.CENTER);
        }


        if ("SHOP 01".equals("SHOP 10")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            edtPostCode.setTextColor(getResources().getColor(R.color.black));
            tilPostCode.setBackground(getResources().getDrawable(R.drawable.border_box_white_translation));
            tvEnterPostCode.setGravity(Gravity.CENTER);
            LinearLayout lnPostCode = (LinearLayout) findViewById(R.id.ln_postcode);
            lnPostCode.setBackground(getResources().getDrawable(R.drawable.border_empirechinese));
        }

        if ("SHOP 01".equals("SHOP 11")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            tvEnterPostCode.setGravity(Gravity.CENTER);
            LinearLayout lnPostCode = (LinearLayout) findViewById(R.id.ln_postcode);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: the negative top margin pulls the postcode box 10 pixels up
            // into the view above, and the bottom margin leaves 100 pixels below it.
            layoutParams.setMargins(10, -10, 10, 100);
            lnPostCode.setLayoutParams(layoutParams);
            btnFind.setBackground(getResources().getDrawable(R.drawable.border_button_white));
            btnFind.setTextColor(getResources().getColor(R.color.colorPrimary));
        }


        if ("SHOP 01".equals("SHOP 12")

                || "SHOP 01".equals("SHOP 13")
                || "SHOP 01".equals("SHOP 14")
                || "SHOP 01".equals("SHOP 15")
                || "SHOP 01".equals("SHOP 16")
                || "SHOP 01".equals("SHOP 17")
                || "SHOP 01".equals("SHOP 18")
                || "SHOP 01".equals("SHOP 19")
                || "SHOP 01".equals("SHOP 20")
                || "SHOP 01".equals("SHOP 21")
                || "SHOP 01".equals("SHOP 22")
                || "SHOP 01".equals("SHOP 23")
                || "SHOP 01".equals("SHOP 24")
                || "SHOP 01".equals("SHOP 25")
                || "SHOP 01".equals("SHOP 26")
                || "SHOP 01".equals("SHOP 27")
                || "SHOP 01".equals("SHOP 28")
                || "SHOP 01".equals("SHOP 29")
                || "SHOP 01".equals("SHOP 30")
                || "SHOP 01".equals("SHOP 31")
                || "SHOP 01".equals("SHOP 32")
                || "SHOP 01".equals("SHOP 33")
                || "SHOP 01".equals("SHOP 34")
                || "SHOP 01".equals("SHOP 35")
                || "SHOP 01".equals("SHOP 36")
                ) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);

            tvEnterPostCode.setGravity(Gravity.CENTER);
            LinearLayout lnPostCode = (LinearLayout) findViewById(R.id.ln_postcode);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, -10, 10, 100);
            lnPostCode.setLayoutParams(layoutParams);

        }
        if ("SHOP 01".equals("SHOP 37")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            tvEnterPostCode.setGravity(Gravity.CENTER);
            LinearLayout lnPostCode = (LinearLayout) findViewById(R.id.ln_postcode);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, -10, 10, 100);
            lnPostCode.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParamsTop = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            imgTopBanner.setLayoutParams(layoutParamsTop);
            imgTopBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        }


        if ("SHOP 01".equals("SHOP 38")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
        }


        if ("SHOP 01".equals("SHOP 39")) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            imgTopBanner.setLayoutParams(layoutParams);
            imgTopBanner.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParamsBot = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsBot.setMargins(0, 20, 0, 0);
            imgBottomBanner.setLayoutParams(layoutParamsBot);
            imgBottomBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        if ("SHOP 01".equals("SHOP 40")) {

            LinearLayout.LayoutParams layoutParamsBot = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsBot.setMargins(0, 0, 0, 0);
            imgBottomBanner.setLayoutParams(layoutParamsBot);
            imgBottomBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        if ("SHOP 01".equals("SHOP 41")) {

            LinearLayout.LayoutParams layoutParamsBot = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsBot.setMargins(0, 0, 0, 0);
            imgBottomBanner.setLayoutParams(layoutParamsBot);
            imgBottomBanner.setScaleType(ImageView.ScaleType.FIT_XY);
            lnTopBanner.setBackground(getResources().getDrawable(R.drawable.pic_top));
            tvEnterPostCode.setGravity(Gravity.CENTER);
        }


        if ("SHOP 01".equals("SHOP 42")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            lnTopBanner.setVisibility(View.INVISIBLE);
        }


        if ("SHOP 01".equals("SHOP 02")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
        }

        // The fixed label equals SHOP 01, so this block applies.
        if ("SHOP 01".equals("SHOP 01")
                || "SHOP 01".equals("SHOP 43")
                ) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);
            tvEnterPostCode.setGravity(Gravity.CENTER);
            LinearLayout lnPostCode = (LinearLayout) findViewById(R.id.ln_postcode);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, -10, 10, 100);
            lnPostCode.setLayoutParams(layoutParams);
            // Copies the banner's current width and height from its layout parameters and zeroes
            // the margins, so only the spacing changes.
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(imgTopBanner.getLayoutParams());
            marginParams.setMargins(0, 0, 0, 0);
            // Wrapped as FrameLayout parameters, the type every block here uses for the top
            // banner.
            FrameLayout.LayoutParams layoutParamsTop = new FrameLayout.LayoutParams(marginParams);
            imgTopBanner.setLayoutParams(layoutParamsTop);
        }
        if ("SHOP 01".equals("SHOP 44")) {
            lnContainer.setBackground(getResources().getDrawable(R.drawable.background_main));
            imgBottomBanner.setVisibility(View.INVISIBLE);

            tvEnterPostCode.setGravity(Gravity.CENTER);
            LinearLayout lnPostCode = (LinearLayout) findViewById(R.id.ln_postcode);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, -10, 10, 100);
            lnPostCode.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParamsTop = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, // (width, height)
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTop.setMargins(0, 0, 0, 0);
            imgTopBanner.setLayoutParams(layoutParamsTop);
            imgTopBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        }


        // Menu items and header views are looked up here, before getSharedPreferences, because
        // restoring the login shows and hides them at once.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        itemOrder = navigationView.getMenu().findItem(R.id.nav_order);
        itemHistoryOrder = navigationView.getMenu().findItem(R.id.nav_history_order);
        itemLogin = navigationView.getMenu().findItem(R.id.nav_log_in);
        itemCreateAccount = navigationView.getMenu().findItem(R.id.nav_create_account);
        itemLogout = navigationView.getMenu().findItem(R.id.nav_log_out);
        itemUserInfo = navigationView.getMenu().findItem(R.id.nav_user_info);
        itemUpdatePassword = navigationView.getMenu().findItem(R.id.nav_update_password);
        itemHelpSupport = navigationView.getMenu().findItem(R.id.nav_help_support);
        itemContactSupport = navigationView.getMenu().findItem(R.id.nav_contact_support);
        itemAbout = navigationView.getMenu().findItem(R.id.nav_about);
        itemDeliveryAddress = navigationView.getMenu().findItem(R.id.nav_delivery_address);
        navHeaderView = navigationView.getHeaderView(0);
        lnHeader = (LinearLayout) navHeaderView.findViewById(R.id.ln_header);
        tvName = (TextView) navHeaderView.findViewById(R.id.tv_name);
        tvMail = (TextView) navHeaderView.findViewById(R.id.tv_mail);


        // Has to follow the lookups above: both updateNavigationView methods write to these menu
        // items and header views.
        getSharedPreferences();

        btnShowRestaurants = (Button) findViewById(R.id.btn_show_restaurants);
        btnShowRestaurants.setOnClickListener(this);
        lnCity.setOnClickListener(this);
        lnArea.setOnClickListener(this);

        // Starts the company load only when connected; otherwise it shows a dialog whose OK button
        // closes the activity.
        checkInternet();


        // Built after checkInternet but before onStart, the first method that uses it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * Restores the session that onSaveInstanceState wrote. Missing keys give an empty string,
     * which Gson turns into null, and a false login flag, so a first launch shows the logged-out
     * drawer. With the flag set, the restored branch and customer go to
     * updateNavigationViewIsLogin, which needs a non-null customer.
     */
    private void getSharedPreferences() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String jsonCustomer = mPrefs.getString("customer", "");
        String jsonBanchCustomer = mPrefs.getString("branchCustomer", "");
        // Read into a local; the field is set by whichever updateNavigationView method runs below.
        boolean isLogin = mPrefs.getBoolean("isLogin", false);

        isRemember = mPrefs.getBoolean("isRemember", false);
        userNameRemember = mPrefs.getString("userNameRemember", "");
        passwordRemember = mPrefs.getString("passwordRemember", "");

        Customer customer = gson.fromJson(jsonCustomer, Customer.class);
        Branch branchCustomer = gson.fromJson(jsonBanchCustomer, Branch.class);
        if (isLogin) {
            updateNavigationViewIsLogin(branchCustomer, customer);
        } else {
            updateNavigationViewIsLogout();
        }

    }

    /**
     * Checks connectivity once at startup and keeps the checker in a field for the click handlers.
     */
    private void checkInternet() {
        checkConnectInternet = new CheckConnectInternet(getApplicationContext());
        if (checkConnectInternet.checkMobileInternetConnect()) {
            findCompany();
        } else {
            showNoConnect();
        }

    }

    private void showNoConnect() {

        // Not cancelable, so the only way out is OK, which finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_internet))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        MainActivity.this.finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads the company for Constants.COMPANY_ID on a background thread while a non-cancelable
     * progress dialog blocks the screen. On the main thread a result goes to setUI and a null
     * result shows an error toast; the dialog is cancelled in both cases, after setUI on the
     * success path.
     */
    private void findCompany() {
        mProgressBar = new ProgressDialog(MainActivity.this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();
        // Each call makes a new service with its own RestTemplate, which the AsyncTask captures as
        // a final local.
        final CompanyService companyService = new CompanyService();
        companyService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Company>() {

            @Override
            protected Company doInBackground(Void... params) {
                // Runs off the main thread, so it reads only the constant id and touches no views.
                return companyService.findById(Constants.COMPANY_ID);
            }

            @Override
            protected void onPostExecute(Company company) {
                if (company != null) {
                    setUI(company);
                    mProgressBar.cancel();

                } else {
                    Toast.makeText(getApplicationContext(), "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Applies the loaded company: it starts the background version check, shows the top banner,
     * stores the company and its zone type, picks the location form, then refreshes the basket
     * labels.
     */
    private void setUI(Company company) {

        getCurrentVersion();

        if ("SHOP 01".equals("SHOP 42")) {
            lnTopBanner.setVisibility(View.INVISIBLE);
        } else {
            lnTopBanner.setVisibility(View.VISIBLE);
        }
        this.company = company;
        deliveryZoneType = company.getDeliveryZoneType();
        // With CITYAREA the postcode form is hidden and the city and area rows shown; any other
        // value does the reverse.
        if (deliveryZoneType.equals("CITYAREA")) {
            scrZipcode.setVisibility(View.GONE);
            scrCityArea.setVisibility(View.VISIBLE);
        } else {
            scrZipcode.setVisibility(View.VISIBLE);
            scrCityArea.setVisibility(View.GONE);
        }

        // Comes after the company is stored because the price text is formatted with it.
        setBasket();
    }

    /**
     * Rebuilds the cart badge from orderItems: the sum of quantities and a total price formatted
     * with the company's currency. It uses itemBasket, both labels and company directly, so
     * onCreateOptionsMenu must have run and the company must be loaded.
     */
    public void setBasket() {

        if (orderItems.size() > 0) {
            itemBasket.setVisible(false);

        } else {
            itemBasket.setVisible(false);
        }

        // Each line adds product price times quantity. Each option that has an option object adds
        // its own price times quantity, whichever way the group check goes, and an option entry
        // with no option object adds the product price times quantity again. Example: a 5.00
        // product, quantity 2, with one 1.50 option gives 10.00 + 3.00 = 13.00.
        double totalPrice = 0;
        for (int i = 0; i < orderItems.size(); i++) {
            // A Collection has no index access, so toArray copies it on every pass to reach
            // position i.
            OrderItem orderItem = (OrderItem) orderItems.toArray()[i];
            totalPrice += orderItem.getProduct().getPrice() * orderItem.getQuantity();
            for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];
                if (orderItemOption.getOption() != null) {
                    if (orderItemOption.getOption().getOptionGroups() != null && orderItemOption.getOption().getOptionGroups().size() > 0) {
                        totalPrice += orderItemOption.getOption().getPrice() * orderItem.getQuantity();
                    } else {
                        totalPrice += orderItemOption.getOption().getPrice() * orderItem.getQuantity();
                    }
                } else {
                    totalPrice += orderItem.getProduct().getPrice() * orderItem.getQuantity();
                }


            }
        }

        // The badge counts units, not lines: two lines with quantities 2 and 3 show 5.
        int countItem = 0;
        for (OrderItem orderItem : orderItems) {
            countItem += orderItem.getQuantity();
        }

        // Joining with an empty string turns the count into text; setText given an int would read
        // it as a resource id.
        tvAmountBasket.setText(countItem + "");
        tvPriceBasket.setText(Util.convertStringCurrencyFomatter(company, totalPrice));
    }

    /**
     * An open drawer is closed first; back leaves the activity only when the drawer is already
     * shut.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the cart action and keeps its menu item and two labels for setBasket. The action
     * view's own click listener opens the basket dialog on the live orderItems collection.
     * Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        itemBasket = menu.findItem(R.id.action_cart);
        View view = menu.findItem(R.id.action_cart).getActionView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BasketDialog(orderItems).show(getSupportFragmentManager(), "");
            }
        });
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
        tvPriceBasket = (TextView) view.findViewById(R.id.tv_basket);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the dialog or screen for the chosen drawer item, then closes the drawer; the order
     * item only closes it. Returning true marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_order) {

        } else if (id == R.id.nav_history_order) {
            // The account dialogs take the customer field set at login; their items are shown only
            // by the logged-in drawer.
            new OrderHistoryDialog(customer, false).show(getSupportFragmentManager(), "order_history");

        } else if (id == R.id.nav_log_in) {
            new LoginDialog(false).show(getSupportFragmentManager(), "");
        } else if (id == R.id.nav_create_account) {
            new CreateAccountDialog(company, false).show(getSupportFragmentManager(), "");
        } else if (id == R.id.nav_delivery_address) {
            new DeliveryAddressDialog(customer).show(getSupportFragmentManager(), "");
        } else if (id == R.id.nav_user_info) {
            new UserInfoDialog(customer).show(getSupportFragmentManager(), "");
        } else if (id == R.id.nav_update_password) {
            new ChangePasswordDialog(branchCustomer, customer).show(getSupportFragmentManager(), "");
        } else if (id == R.id.nav_contact_support) {
            Intent intent = new Intent(this, ZopimChatActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            new AboutDialog().show(getSupportFragmentManager(), "");
        } else if (id == R.id.nav_log_out) {
            // Preferences are reset before the drawer is switched. The customer objects stay and
            // only the login flag turns false, so the next start also shows the logged-out drawer.
            resetSharedPreferences();
            updateNavigationViewIsLogout();

            Toast.makeText(getApplicationContext(), "Logout Success", Toast.LENGTH_LONG).show();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Rewrites the saved customer and branch as they are and sets the login flag to false, leaving
     * the remember-me entries untouched.
     */
    private void resetSharedPreferences() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        String jsonBranchCustommer = gson.toJson(branchCustomer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.putString("branchCustomer", jsonBranchCustommer);
        prefsEditor.putBoolean("isLogin", false);
        prefsEditor.commit();

    }

    @Override
    public void onClick(View v) {
        if (v == btnFind) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden first, whatever the result of the checks below.
            imm.hideSoftInputFromWindow(scrZipcode.getWindowToken(), 0);
            tilPostCode.setErrorEnabled(false);
            postCode = edtPostCode.getText().toString();
            // Local checks come before any network call: empty text asks for a postcode, and fewer
            // than 5 characters asks for a full one. Example: AB1 has 3 characters and stops here,
            // while AB1 2CD has 7, counting the space, and goes on.
            if (postCode.equals("")) {
                tilPostCode.setErrorEnabled(true);
                tilPostCode.setError("Please enter Post Code");
            } else if (postCode.length() < 5) {
                tilPostCode.setErrorEnabled(true);
                tilPostCode.setError("Please enter Full Post Code");
            } else {

                if (checkConnectInternet.checkMobileInternetConnect()) {
                    // Restaurant companies run the server-side chain under a progress dialog.
                    // Other company types open the store picker with the postcode and the city and
                    // area names, using empty strings when none are chosen.
                    if (Constants.COMPANY_TYPE.equals("RESTAURANT")) {
                        mProgressBar = new ProgressDialog(v.getContext());
                        mProgressBar.setCancelable(false);
                        mProgressBar.setMessage("Waiting ...");
                        mProgressBar.show();
                        checkisFullPostCode();
                    } else {
                        new SelectStoreDialog(postCode, city != null ? city.getCity() : "", area != null ? area.getArea() : "").show(getSupportFragmentManager(), "select_store_dialog");
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Internet not available", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v == lnCity) {
            new SelectCityDialog(false).show(getSupportFragmentManager(), "");

        } else if (v == lnArea) {
            // Areas are loaded by city id, so a city must be picked first.
            if (city != null) {
                new SelectAreaDialog(city.getId(), false).show(getSupportFragmentManager(), "");
            } else {
                Toast.makeText(getApplicationContext(), "Please select city", Toast.LENGTH_LONG).show();
            }
        } else if (v == btnShowRestaurants) {

            // Both city and area are required before a lookup, and each missing one gets its own
            // message.
            if (city != null) {
                if (area != null) {
                    if (checkConnectInternet.checkMobileInternetConnect()) {
                        if (Constants.COMPANY_TYPE.equals("RESTAURANT")) {
                            mProgressBar = new ProgressDialog(v.getContext());
                            mProgressBar.setCancelable(false);
                            mProgressBar.setMessage("Waiting ...");
                            mProgressBar.show();
                            // This path skips the postcode checks and looks up branches by city
                            // and area directly.
                            getBranches();
                        } else {
                            new SelectStoreDialog(postCode, city != null ? city.getCity() : "", area != null ? area.getArea() : "").show(getSupportFragmentManager(), "select_store_dialog");
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.area_required), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.city_area_required), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * First server step of the postcode chain: it asks whether the text is a complete postcode for
     * the company's locale. True moves on to checkPostCodeValid with the progress dialog still
     * open. False sets the field error and ends the chain by cancelling the dialog.
     */
    private void checkisFullPostCode() {
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return postCodeAnywhereService.isFullPostCode(Util.getCompanyLocale(company), postCode);
            }

            @Override
            protected void onPostExecute(Boolean isFull) {
                if (isFull) {
                    checkPostCodeValid();
                } else {
                    tilPostCode.setErrorEnabled(true);
                    tilPostCode.setError(getString(R.string.full_postcode_required));
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Second step: checks the postcode against the PostalCodes lookup for the company's locale. A
     * valid postcode goes on to getBranches; an invalid one shows an error and cancels the dialog.
     */
    private void checkPostCodeValid() {
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return postCodeAnywhereService.isPostCodeValid(Util.getCompanyLocale(company), postCode, "PostalCodes");
            }

            @Override
            protected void onPostExecute(Boolean isValid) {
                if (isValid) {
                    getBranches();
                } else {
                    tilPostCode.setErrorEnabled(true);
                    tilPostCode.setError(getString(R.string.postcode_invalid2));
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Last step of both location paths. It asks for branches matching the company's zone type and
     * either the postcode or the city and area names, with empty strings for whichever are unset.
     * It cancels the shared progress dialog in every outcome, and the first branch returned
     * becomes the current one and opens the store dialog.
     */
    private void getBranches() {
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {

            @Override
            protected Collection<Branch> doInBackground(Void... params) {

                // postCode fills two arguments; on the city and area path it holds the last Find
                // input or its empty default.
                return branchService.getBranchesWithDeliveryZoneType(company.getDeliveryZoneType(), postCode, postCode, city != null ? city.getCity() : "", area != null ? area.getArea() : "", Constants.COMPANY_ID);
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                if (branches != null && branches.size() > 0) {
                    mProgressBar.cancel();
                    // Only the first branch is used, in the order the service returns them.
                    branch = (Branch) branches.toArray()[0];
                    new StoreDialog(branch).show(getSupportFragmentManager(), "store_dialog");
                } else {
                    mProgressBar.cancel();
                    // A null or empty result gets a message chosen by zone type; for the SHOP 02
                    // label the city and area case shows an email prompt instead of a toast.
                    if (deliveryZoneType.equals("CITYAREA")) {
                        if (!"SHOP 01".equals("SHOP 02")) {
                            Toast.makeText(getApplicationContext(), "No restaurants for cuisines entered", Toast.LENGTH_SHORT).show();
                        } else {

                            sendMailFirasSweet();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No stores deliver to the postcode entered", Toast.LENGTH_SHORT).show();
                    }

                }
            }


        }.execute();

    }

    /**
     * Shows an email prompt after a city and area lookup finds no branch. Yes starts a chooser for
     * apps that handle message/rfc822, with the recipient filled in; if no app can handle it, the
     * ActivityNotFoundException becomes a toast. Cancel only closes the dialog.
     */
    private void sendMailFirasSweet() {
        new AlertDialog.Builder(this)
                .setMessage("We are not there yet, send us your email to be the 1st to know")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@shop02.example"});
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create()
                .show();

    }

    /**
     * Switches the drawer to the logged-out layout: it clears the name and email and shows only
     * the order, login, create-account and contact-support items. For any label but the three
     * listed, it also shrinks the header to 40 dp and hides it along with the help item.
     */
    private void updateNavigationViewIsLogout() {
        if ("SHOP 01".equals("SHOP 03") || "SHOP 01".equals("SHOP 45") || "SHOP 01".equals("SHOP 46")) {

        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpAsPixels(MainActivity.this, 40));
            lnHeader.setLayoutParams(params);
            navHeaderView.setVisibility(View.INVISIBLE);
            itemHelpSupport.setVisible(false);
        }
        tvName.setText("");
        tvMail.setText("");


        // Only the flag is reset; customer and branchCustomer keep their objects.
        isLogin = false;
        itemOrder.setVisible(true);
        itemHistoryOrder.setVisible(false);
        itemLogin.setVisible(true);
        itemCreateAccount.setVisible(true);
        itemDeliveryAddress.setVisible(false);

        itemUserInfo.setVisible(false);
        itemUpdatePassword.setVisible(false);
        itemContactSupport.setVisible(true);
        itemAbout.setVisible(false);
        itemLogout.setVisible(false);
    }

    /**
     * Switches the drawer to the logged-in layout and stores the branch and customer in the fields
     * that the account dialogs and the saved state use. The customer must not be null, because its
     * name and email are read first.
     */
    public void updateNavigationViewIsLogin(Branch branch, Customer customer) {
        // The header height of 120 dp is converted to pixels for the layout parameters.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpAsPixels(MainActivity.this, 120));
        lnHeader.setLayoutParams(params);
        navHeaderView.setVisibility(View.VISIBLE);
        itemHelpSupport.setVisible(false);
        tvName.setText(customer.getFirstName() + " " + customer.getLastName());
        tvMail.setText(customer.getEmail());

        isLogin = true;
        branchCustomer = branch;
        this.customer = customer;
        itemOrder.setVisible(true);
        itemHistoryOrder.setVisible(true);
        itemLogin.setVisible(false);
        itemCreateAccount.setVisible(false);
        itemDeliveryAddress.setVisible(true);
        itemUserInfo.setVisible(true);
        itemUpdatePassword.setVisible(true);
        itemContactSupport.setVisible(true);
        itemAbout.setVisible(false);
        itemLogout.setVisible(true);

    }


    /**
     * Wraps the current basket in a new cart and opens checkout with the branch from getBranches
     * and the customer field, which is null when nobody has logged in.
     */
    public void openCheckout() {
        ShoppingCart shoppingCart = new ShoppingCart();
        shoppingCart.setItems(orderItems);
        new CheckOutDialog(branch, customer, shoppingCart, false).show(getSupportFragmentManager(), "checkout_dialog");
    }

    public void openLogin() {
        new LoginDialog(false).show(getSupportFragmentManager(), "");
    }

    /**
     * Uses the branch from the last lookup.
     */
    public void openContactSupport() {
        new ContactUsDialog(branch).show(getSupportFragmentManager(), "");
    }

    public void openDeliveryAddress() {
        new DeliveryAddressDialog(customer).show(getSupportFragmentManager(), "");
    }

    public void openAddNewAddress() {
        new AddNewAddressDialog().show(getSupportFragmentManager(), "");
    }

    /**
     * Empties the basket in place; the cart labels change only when setBasket runs.
     */
    public void clearAllBasket() {
        orderItems.clear();
    }

    /**
     * Merges a line into the basket. Lines match when product name, id, menu id and category id
     * are all equal. Products without option groups merge on that alone; those with option groups
     * also need the same number of options, equal one by one by name, group id and id in the same
     * order. A match adds the new quantity to the existing line; otherwise the line is appended.
     */
    public void addBasket(OrderItem orderItem) {
        // Example: the basket holds product 7 with options [3], quantity 1. Adding product 7 with
        // [3], quantity 2, makes it 3. Adding [4], or [4, 3] against a stored [3, 4], adds a new
        // line, since options are compared by position.
        if (orderItem.getProduct().getOptionGroups().size() > 0) {
            boolean found = false;
            if (orderItems.size() != 0) {
                for (int i = 0; i < orderItems.size(); i++) {

                    // Each pass starts as a match and any difference clears it, so after the loop
                    // found is true only when the pass that broke out matched fully.
                    found = true;
                    OrderItem orderItemI = (OrderItem) orderItems.toArray()[i];
                    if (orderItemI.getProduct().getName().equals(orderItem.getProduct().getName())
                            && orderItemI.getProduct().getId().intValue() == orderItem.getProduct().getId().intValue()
                            && orderItemI.getProduct().getMenuId().intValue() == orderItem.getProduct().getMenuId().intValue()
                            && orderItemI.getProduct().getCategoryId().intValue() == orderItem.getProduct().getCategoryId().intValue()) {

                        if (orderItemI.getOrderItemOptions().size() == orderItem.getOrderItemOptions().size()) {
                            for (int j = 0; j < orderItemI.getOrderItemOptions().size(); j++) {
                                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];
                                OrderItemOption orderItemOptionI = (OrderItemOption) orderItemI.getOrderItemOptions().toArray()[j];

                                if (!(orderItemOption.getOption().getName().equals(orderItemOptionI.getOption().getName())
                                        && orderItemOption.getOption().getOptionGroupId().intValue() == orderItemOptionI.getOption().getOptionGroupId().intValue()
                                        && orderItemOption.getOption().getId().intValue() == orderItemOptionI.getOption().getId().intValue())) {
                                    found = false;
                                    break;
                                }
                            }

                            // A full match ends the search; otherwise the next line is tried.
                            if (found) {
                                break;
                            } else {
                                continue;
                            }
                        } else {
                            found = false;
                        }
                    } else {
                        found = false;
                    }

                }

                if (!found) {
                    orderItems.add(orderItem);
                } else {

                    // A second pass finds the matching lines again and adds the quantity to each
                    // one; count reaching the option total means every option matched.
                    for (int i = 0; i < orderItems.size(); i++) {
                        OrderItem orderItemI = (OrderItem) orderItems.toArray()[i];
                        if (orderItemI.getProduct().getName().equals(orderItem.getProduct().getName())
                                && orderItemI.getProduct().getId().intValue() == orderItem.getProduct().getId().intValue()
                                && orderItemI.getProduct().getMenuId().intValue() == orderItem.getProduct().getMenuId().intValue()
                                && orderItemI.getProduct().getCategoryId().intValue() == orderItem.getProduct().getCategoryId().intValue()) {
                            int count = 0;
                            if (orderItemI.getOrderItemOptions().size() == orderItem.getOrderItemOptions().size()) {
                                for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                                    OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];
                                    OrderItemOption orderItemOptionI = (OrderItemOption) orderItemI.getOrderItemOptions().toArray()[j];

                                    if (orderItemOption.getOption().getName().equals(orderItemOptionI.getOption().getName())
                                            && orderItemOption.getOption().getOptionGroupId().intValue() == orderItemOptionI.getOption().getOptionGroupId().intValue()
                                            && orderItemOption.getOption().getId().intValue() == orderItemOptionI.getOption().getId().intValue()) {

                                        count++;

                                    }
                                }

                                if (count == orderItemI.getOrderItemOptions().size()) {
                                    orderItemI.setQuantity(orderItemI.getQuantity() + orderItem.getQuantity());
                                }
                            }
                        }
                    }
                }
            } else {
                // An empty basket has nothing to merge with.
                orderItems.add(orderItem);
            }
        } else {
            // The first line with the same product identity takes the quantity; options are not
            // compared here.
            boolean found = false;
            for (int i = 0; i < orderItems.size(); i++) {
                OrderItem orderItemI = (OrderItem) orderItems.toArray()[i];
                if (orderItemI.getProduct().getName().equals(orderItem.getProduct().getName())
                        && orderItemI.getProduct().getId().intValue() == orderItem.getProduct().getId().intValue()
                        && orderItemI.getProduct().getMenuId().intValue() == orderItem.getProduct().getMenuId().intValue()
                        && orderItemI.getProduct().getCategoryId().intValue() == orderItem.getProduct().getCategoryId().intValue()) {
                    orderItemI.setQuantity(orderItemI.getQuantity() + orderItem.getQuantity());
                    found = true;
                    break;
                }
            }

            if (!found) {
                orderItems.add(orderItem);
            }

        }

    }

    /**
     * Replaces the line at a position in iteration order. The copy gives index access, and
     * clearing and refilling keeps the same collection object, so other holders of it see the
     * change. A position outside 0 to size minus 1 makes ArrayList.set throw before the basket is
     * cleared, so it stays unchanged.
     */
    public void updateBasket(OrderItem orderItem, int position) {
        ArrayList<OrderItem> updatedItems = new ArrayList<>();
        updatedItems.addAll(orderItems);
        updatedItems.set(position, orderItem);

        orderItems.clear();
        for (OrderItem item : updatedItems) {
            orderItems.add(item);
        }
    }


    /**
     * Stores the city and resets the area, since an area belongs to one city. The HTML text is set
     * first; for any label but SHOP 03, the plain city name in the primary color replaces it and
     * the area row shows its prompt.
     */
    public void setCity(City city) {
        this.city = city;
        tvCity.setText(Html.fromHtml("City:\r\n<br><b>\t\t<font color='red'>" + city.getCity() + "</font></b></br>"));

        area = null;
        tvArea.setText("Area");
        if (!"SHOP 01".equals("SHOP 03")) {
            tvCity.setText(city.getCity());
            tvCity.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvArea.setText(getResources().getString(R.string.select_your_area));
            tvArea.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
        }

    }

    /**
     * Stores the area. Of the texts set below, the last one that runs stays: for any label but
     * SHOP 03 that is the plain name in the primary color, otherwise the HTML one.
     */
    public void setArea(Area area) {
        this.area = area;
        tvArea.setText("Area:\r\n\t\t" + area.getArea());
        tvArea.setText(Html.fromHtml("Area:\r\n<br><b>\t\t<font color='red'>" + area.getArea() + "</font></b></br>"));
        if (!"SHOP 01".equals("SHOP 03")) {
            tvArea.setText(area.getArea());
            tvArea.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

    }

    /**
     * Reads the installed version name, then starts GetVersionCode to fetch the store page's
     * version for comparison.
     */
    private void getCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        currentVersion = pInfo.versionName;

        urlOfAppFromPlayStore = "https://play.google.com/store/apps/details?id=com.example.shop01";
        System.out.println(urlOfAppFromPlayStore);
        new GetVersionCode().execute();
    }

    /**
     * Request code that links the permission result back to the call request.
     */
    public static final int REQUEST_CALL = 1;
    /**
     * Saved by checkPerCallSuport so that the call can still be made once the permission is
     * granted.
     */
    private Branch callBranch;

    /**
     * Dials a phone number. Without the CALL_PHONE permission it requests it, and
     * onRequestPermissionsResult makes the call; with the permission it dials at once. The number
     * is Constants.CALL_SUPPORT for the SHOP 03 label and the branch phone for any other.
     */
    public void checkPerCallSuport(Branch branch) {
        callBranch = branch;
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        } else {
            String phone = Constants.CALL_SUPPORT;
            if (!"SHOP 01".equals("SHOP 03")) {
                phone = branch.getPhone();
            }

            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /**
     * Only REQUEST_CALL is handled. An empty result array, which an interrupted request returns,
     * counts as denied. The permission is checked again before ACTION_CALL, which throws a
     * SecurityException without it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        String phone = Constants.CALL_SUPPORT;
                        if (!"SHOP 01".equals("SHOP 03")) {
                            phone = callBranch.getPhone();
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Builds the view action for this page; onStart starts it and onStop ends it, each with a
     * newly built action of the same content.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The indexing action is ended while the client is still connected, then the client is
        // disconnected.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }


    /**
     * Reads the version shown on the store page off the main thread and, on the main thread, shows
     * the update dialog if that version is newer.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                // Fetches the page with a 30 second timeout and a desktop browser user agent, then
                // takes the own text of the first element whose itemprop is softwareVersion.
                newVersion = Jsoup.connect(urlOfAppFromPlayStore).timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
            } catch (Exception e) {
            }
            // Any failure, such as a network error or a page without that element, leaves null,
            // and onPostExecute then does nothing.
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                Log.e("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
                // Versions are compared part by part, so 1.10 is after 1.9 and 1.2.1 after 1.2
                String[] current = currentVersion.split("\\.");
                String[] online = onlineVersion.split("\\.");
                // Missing parts count as 0, and the first differing part decides: lower on the
                // device shows the dialog, higher ends the loop with none, and equal versions
                // never reach the dialog. Example: 2.0 against 1.9 differs in the first part, 2 is
                // more than 1, so nothing is shown.
                for (int i = 0; i < Math.max(current.length, online.length); i++) {
                    // A part that is not a whole number, such as 3-beta, makes Integer.parseInt
                    // throw NumberFormatException.
                    int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
                    int onlinePart = i < online.length ? Integer.parseInt(online[i]) : 0;
                    if (currentPart != onlinePart) {
                        if (currentPart < onlinePart) {
                            showUpdateDialog();
                        }
                        break;
                    }
                }
            }
        }
    }


    /**
     * Update opens the store listing through a market URI. A Cancel button is added only in debug
     * builds and the dialog is not cancelable, so in other builds Update is the only way to close
     * it.
     */
    private void showUpdateDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("A New Update is Available");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.shop01"));
                startActivity(intent);
                dialog.dismiss();
            }
        });

        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        builder.setCancelable(false);
        // show returns the dialog, which is kept in the field.
        dialog = builder.show();
    }


    /**
     * Returns the live static list itself, so callers see later additions and removals.
     */
    public static List<MainActivity> getInstances() {
        return instances;
    }

}
