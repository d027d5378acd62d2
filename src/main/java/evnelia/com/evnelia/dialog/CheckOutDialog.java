/*
 * Collects a customer's checkout choices in a dialog and turns them into a priced order for the
 * summary screen. The order-type spinner drives the other two: its listener rebuilds the
 * order-time and payment-method spinners, whose listeners then fill orderType, orderTime and
 * paymentType, which the continue button relies on. Continue starts a fixed chain of background
 * calls: get a transaction id, build the order, reload the branch, check delivery zone and
 * minimums, add the surcharge, then taxes, the order discount and the promo discount, and finally
 * open OrderSummaryDialog. One progress dialog is shown at the start of the chain and cancelled at
 * every exit, on success or failure.
 */
package evnelia.com.evnelia.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.DeliveryZoneType;
import com.selnenix.core.model.OrderType;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Service;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.model.Tax;
import com.selnenix.core.model.TaxRule;
import com.selnenix.core.rule.AddressFieldRule;
import com.selnenix.core.service.OrderDiscountRuleService;
import com.selnenix.core.service.PaymentMethodRuleService;
import com.selnenix.core.service.PromoCodeDiscountRuleService;
import com.selnenix.core.service.TransIDService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.util.PostCodeSplitterUtil;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CustomSpinnerAdapter;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Acts as the click listener for the back button, the continue button, the address and contact
 * rows and the three option rows.
 */
public class CheckOutDialog extends DialogFragment implements View.OnClickListener{
	private TextView tvPostCode, tvAddress, tvName, tvEmail, tvPhone, tvDeliveryAddress, tvOrderType, tvOrderTime, tvPaymentMethod;
	private ImageView imgBack, imgDisclosureAddress;
	private Button btnContinue;
	private LinearLayout lnAddress, lnUserInfo;
	private LinearLayout lnOrderType, lnOrderTime, lnPaymentMethod, lnDetailAddress;
	private Spinner spinOrderType, spinPaymentMethod, spinOrderTime;
	private EditText edtInstructions, edtPromoCode;
	private FrameLayout frTitle;
	/**
	 * Spinner contents, index-aligned with spinner positions; strPaymentMethods first holds raw
	 * payment types and is replaced by localized cash/card labels once an order type is selected.
	 */
	private String[] strOrderTypes, strPaymentMethods, strOrderTime;
	private MainActivity activity;
	private Branch branch;
	private Customer customer;
	/**
	 * Localized display strings taken from the spinners; each stays null until its spinner reports
	 * a first selection.
	 */
	private String  orderType, orderTime, paymentType;
	private Address address;
	/**
	 * Index into the customer's addresses for the address shown; passed to AddressBookDialog so it
	 * can mark the current choice.
	 */
	private int positionSelect = 0;
	/**
	 * Shared by every step of the checkout chain, so each error exit and the final success must
	 * cancel it.
	 */
	private ProgressDialog mProgressBar;
	private ShoppingCart shoppingCart;
	private boolean isReOrder = false;
	/**
	 * Filled by setPaymentMethod during postData and later handed to OrderSummaryDialog.
	 */
	private PaymentMethod paymentMethod;
	/**
	 * Static registry of live dialogs: added in onCreate, removed in onDestroy and again in
	 * onDetach; removing an absent entry does nothing.
	 */
	private static List<CheckOutDialog> instances = new ArrayList<CheckOutDialog>();
	private CheckConnectInternet checkConnectInternet;

	/**
	 * The constructor takes arguments, which is why MainActivity keeps the system from recreating its
	 * dialogs.
	 */
	public CheckOutDialog(Branch branch, Customer customer, ShoppingCart shoppingCart, boolean isReOrder){
		this.shoppingCart = shoppingCart;
		this.branch = branch;
		this.customer = customer;
		this.isReOrder = isReOrder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
		// Registers this dialog so getInstances can reach it while it is alive.
		instances.add(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		instances.remove(this);

	}
	@Override
	public void onDetach() {
		super.onDetach();
		instances.remove(this);

	}
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// getDialog is null when the fragment is not shown as a dialog, so the animation is only
		// set when a window exists.
		if (dialog != null)
			dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The host must be MainActivity; its company, postCode, city and area fields are read
		// throughout the checkout.
		activity = (MainActivity) getActivity();
		checkConnectInternet = new CheckConnectInternet(activity);
		View view = inflater.inflate(R.layout.dialog_check_out, container, false);
		// Order matters: views must exist before setData fills them, and strOrderTypes must be
		// built by getDataFromBranch before setSpinOrderType uses it.
		init(view);
		getDataFromBranch();
		setData();
		// Setting the adapter makes the spinner report its initial selection, which fills the
		// order-time and payment spinners.
		setSpinOrderType();

		return view;
	}

	private void init(View view){
		frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
		lnOrderType = (LinearLayout) view.findViewById(R.id.ln_order_type);
		lnOrderTime = (LinearLayout) view.findViewById(R.id.ln_order_time);
		lnPaymentMethod = (LinearLayout) view.findViewById(R.id.ln_payment_method);
		lnDetailAddress = (LinearLayout) view.findViewById(R.id.ln_detail_address);
		
		spinOrderType = (Spinner) view.findViewById(R.id.spin_order_type);
		spinPaymentMethod = (Spinner) view.findViewById(R.id.spin_payment_method);
		spinOrderTime = (Spinner) view.findViewById(R.id.spin_order_time);
		
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		imgDisclosureAddress = (ImageView) view.findViewById(R.id.img_disclosure_address);
		
		tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
		tvAddress = (TextView) view.findViewById(R.id.tv_address);
		tvDeliveryAddress = (TextView) view.findViewById(R.id.tv_delivery_address);

		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvEmail = (TextView) view.findViewById(R.id.tv_email);
		tvPhone = (TextView) view.findViewById(R.id.tv_phone);

		btnContinue = (Button) view.findViewById(R.id.btn_continue);
		lnAddress = (LinearLayout) view.findViewById(R.id.ln_delivery_address);
		lnUserInfo = (LinearLayout) view.findViewById(R.id.ln_contact_details);
		edtInstructions = (EditText) view.findViewById(R.id.edt_instructions);
		edtPromoCode = (EditText) view.findViewById(R.id.edt_promotional_code);
		
		tvOrderType = (TextView) view.findViewById(R.id.tv_order_type);
		tvPaymentMethod = (TextView) view.findViewById(R.id.tv_payment_method);
		tvOrderTime = (TextView) view.findViewById(R.id.tv_order_time);

		imgBack.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		lnAddress.setOnClickListener(this);
		lnUserInfo.setOnClickListener(this);
		
		lnOrderType.setOnClickListener(this);
		lnOrderTime.setOnClickListener(this);
		lnPaymentMethod.setOnClickListener(this);
		// The two fixed literals differ, so this test is false and the font override does not run.
		if("SHOP ONE".equals("SHOP TWO")) { Util.overrideFonts(activity, view); }

		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
		// Each pair of literals differs, so every negated test is true and the chat button is
		// hidden, although its listener is still attached.
		if( !"SHOP ONE".equals("SHOP THREE") && !"SHOP ONE".equals("SHOP FOUR")
		&& !"SHOP ONE".equals("SHOP FIVE") && !"SHOP ONE".equals("SHOP SIX")
		&& !"SHOP ONE".equals("SHOP SEVEN")
		){
			fab.setVisibility(View.GONE);
		}
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, ZopimChatActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setData(){
		tvName.setText(customer.getFirstName() + " " + customer.getLastName());
		tvEmail.setText(customer.getEmail());
		tvPhone.setText(customer.getPhone());
		// With at least one saved address the first one is shown; otherwise the row becomes an
		// add-address prompt with the detail block hidden.
		if(customer.getAddresses() != null && customer.getAddresses().size() > 0){ //neu bang 0 la add new address
			setAddress(0);
		}else {
			tvDeliveryAddress.setText(activity.getResources().getString(R.string.add_new_address));
			tvDeliveryAddress.setTypeface(tvDeliveryAddress.getTypeface(), Typeface.BOLD);
			imgDisclosureAddress.setVisibility(View.VISIBLE);
			lnDetailAddress.setVisibility(View.GONE);
		}
	}

	private void getDataFromBranch(){
		Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();

		ArrayList<String> orderTypes = new ArrayList<>();
		ArrayList<String> paymentTypes = new ArrayList<>();

		// Collects the distinct order types and payment types in the order they are first seen
		// among the branch's payment methods.
		for (int i = 0; i < paymentMethods.size(); i++){
			PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[i];
			String orderType = paymentMethod.getOrderType();
			String paymentType = paymentMethod.getPaymentType();
			if(!orderTypes.contains(orderType)){ orderTypes.add(orderType);}
			if(!paymentTypes.contains(paymentType)){ paymentTypes.add(paymentType);}
		}
		strOrderTypes = new String[orderTypes.size()];
		strPaymentMethods = new String[paymentTypes.size()];

		// With both types present, delivery goes to index 0 and collection to index 1 whatever
		// their source order; any further slots stay null.
		if(orderTypes.contains("COLLECTION") && orderTypes.contains("DELIVERY")){
			strOrderTypes[0] = getString(R.string.storeinfo_delivery);
			strOrderTypes[1] = getString(R.string.storeinfo_collection);
		}else {
			// Each slot gets the label for its type; a type other than delivery or collection
			// leaves its slot null.
			for (int l = 0; l < orderTypes.size(); l++){
				if(orderTypes.get(l).equals("DELIVERY")){
					strOrderTypes[l] = getString(R.string.storeinfo_delivery);
				}
				if(orderTypes.get(l).equals("COLLECTION")){
					strOrderTypes[l] = getString(R.string.storeinfo_collection);
				}
			}
		}
		// Raw payment types are only a placeholder; eventSpinOrderType replaces them with
		// localized labels filtered by order type.
		for (int k = 0; k < paymentTypes.size(); k++){
			strPaymentMethods[k] = paymentTypes.get(k);
		}
	}

	/**
	 * Builds the order-time choices from the first branch service whose order type matches the
	 * selected label, and returns an empty list when none matches.
	 */
	private ArrayList<String> getOrderTime(String orderType){
		ArrayList<String> list;
		int timeASAP;
		// Slot spacing is 15 minutes for delivery and 5 for collection; it only affects the hourly
		// slot list.
		int incrementTime = 15;
		String strOrderType = "DELIVERY";

		// The selection is a localized label, so it is compared against the collection string
		// resource rather than a code.
		if(orderType.equals(getResources().getString(R.string.storeinfo_collection))){
			strOrderType = "COLLECTION";
			incrementTime = 5;
		}
		String strTime;
		NumberFormat formatter = new DecimalFormat("00");
		// The method returns inside the loop, so only the first matching service is used.
		for (Service service : branch.getServices()){
			if(!service.getOrderType().equals(strOrderType)){ continue;}

			timeASAP = service.getOrderTime();
			list = new ArrayList<>();

			// lấy ngày giờ hiện tại cộng với time asap, tính toán lấy giờ phút round up theo tab info time slot

			Date date = new Date();
			GregorianCalendar gregorian = new GregorianCalendar();

			Calendar cal = Calendar.getInstance();
			int year = gregorian.get(Calendar.YEAR);
			int month = gregorian.get(Calendar.MONTH);
			int dayOfMonth = gregorian.get(Calendar.DAY_OF_MONTH);
			int hourOfDay = gregorian.get(Calendar.HOUR_OF_DAY);
			int min = gregorian.get(Calendar.MINUTE);

			double minCeil = 5.0;
			// The current minute is rounded up to a multiple of 5 and the service's ASAP time is
			// added, e.g. minute 7 gives ceil(1.4)=2, so 10, plus 30 gives 40.
			float round5 = (float) Math.ceil((float) (min / 5.0)); //round up
			min =(int) (round5 * minCeil + timeASAP);

			GregorianCalendar newDate = new GregorianCalendar();
			// The calendar is lenient, so a minute above 59 rolls into the next hour: 14:52 with
			// ASAP 45 gives 55+45=100, read back as 15:40.
			newDate.set(year, month, dayOfMonth, hourOfDay, min, 0);
			int newHour = newDate.get(Calendar.HOUR_OF_DAY);
			int newMinute = newDate.get(Calendar.MINUTE);
			// The literals differ, so this branch runs and the list holds only the single ASAP
			// entry.
			if(!"SHOP ONE".equals("SHOP TWO")) {
				strTime = getString(R.string.asap_around) + " " + timeASAP + " " + getString(R.string.minutes);

				list.add(strTime);
			}else{
				// Hour-by-hour slot list starting at the rounded time; the first entry is the ASAP
				// label and later hours restart at minute 0.
				for(int i = newHour; i < 24; i++) {
					for(int j = newMinute; j <= 55; j = j + incrementTime) {
						if (i == newHour && j == newMinute){
							strTime = getString(R.string.asap_around) + " " + timeASAP + " " + getString(R.string.minutes);
						}else{
							strTime = i + ":" + formatter.format(j);
						}
						list.add(strTime);
					}
					newMinute = 0;
				}
			}

			return list;
		}

		// No matching service gives an empty list, so the order-time spinner ends up empty.
		list = new ArrayList<>();
		return list;
	}

	private void setSpinOrderType(){
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, strOrderTypes);
		CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strOrderTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The custom adapter is the one shown; the listener drives the order-time and payment
		// spinners.
		spinOrderType.setAdapter(adapterCustom);
		spinOrderType.setOnItemSelectedListener(new eventSpinOrderType());
	}

	private void setSpinPaymentMethod(){
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, strPaymentMethods);
		CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strPaymentMethods);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);
		spinPaymentMethod.setAdapter(adapterCustom);
		spinPaymentMethod.setOnItemSelectedListener(new eventSpinPaymentMethod());
	}

	private void setSpinOrderTime(){
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, strOrderTime);
		CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strOrderTime);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);
		spinOrderTime.setAdapter(adapterCustom);
		spinOrderTime.setOnItemSelectedListener(new eventSpinOrderTime());
	}

	@Override
	public void onClick(View v){
		if(v == imgBack){
			dismiss();
		}else if (v == btnContinue){
			// The branch must be open first; collection orders skip the address check, while
			// delivery needs at least one saved address.
			if(Util.checkBranchOpen(branch)){
				// orderType is only set by the order-type spinner callback, so this relies on that
				// callback having run.
				if(orderType.equals(getString(R.string.storeinfo_collection))) {
					continueCheckOut();
				}else if(customer.getAddresses() != null){
					if(customer.getAddresses().size() > 0) {
						continueCheckOut();
					}else{
						Toast.makeText(activity, "Please add address first", Toast.LENGTH_SHORT).show();
						activity.openAddNewAddress();
					}
				}else {
					Toast.makeText(activity, "Please add address first", Toast.LENGTH_SHORT).show();
					activity.openAddNewAddress();
				}
			}else{
				Toast.makeText(activity, "Shop is closed", Toast.LENGTH_SHORT).show();
			}
		}else if(v == lnAddress){
			if(customer.getAddresses() != null) {
				if (customer.getAddresses().size() > 0) {
					// Opens the address book on the address currently shown.
					new AddressBookDialog(customer.getAddresses(), positionSelect).show(getChildFragmentManager(), "");
				} else {
					activity.openAddNewAddress();
				}
			}else{
				activity.openAddNewAddress();
			}
		}else if(v == lnUserInfo){
			new UserInfoDialog(customer).show(getChildFragmentManager(), "");
		}else if(v == lnOrderType){
			// The rows forward clicks to their spinners so tapping anywhere on the row opens the
			// dropdown.
			spinOrderType.performClick();
		}else if(v == lnOrderTime){
			spinOrderTime.performClick();
		}else if(v == lnPaymentMethod){
			spinPaymentMethod.performClick();
		}

	}

	private void continueCheckOut() {
		// Checkout only starts when the connectivity helper reports a connection; otherwise a
		// toast is shown and nothing is sent.
		if (checkConnectInternet.checkMobileInternetConnect()) {
			insertNewTransaction();
		} else {
			Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Step one of the checkout chain; the progress dialog cannot be cancelled, so it stays up
	 * until a later step cancels it.
	 */
	private void insertNewTransaction(){//1
		mProgressBar = new ProgressDialog(getActivity());
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage("Waiting ...");
		mProgressBar.show();

		final TransIDService transIDService = new TransIDService();
		transIDService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The transaction id is requested for the branch's time zone on a background
				// thread.
				return transIDService.insertNewTransaction(branch.getTimeZone());
			}

			@Override
			protected void onPostExecute(String result) {
				// A null id ends the chain with a toast; otherwise the order is built with that id
				// on the main thread.
				if(result != null){
					creatCustomerOrder(result);
				}else{
					Toast.makeText(activity, "Response Error",
							Toast.LENGTH_SHORT).show();
					mProgressBar.cancel();
				}
			}

		}.execute();

	}

	/**
	 * Step two builds the order from the selections, the shown address and the cart, then moves on
	 * to reloading the branch.
	 */
	private void creatCustomerOrder(String transactionId){//2
		CustomerOrder customerOrder = new CustomerOrder();

		// Only delivery orders get an address; findDeliveryZoneByBranch reads it and is only
		// reached for delivery.
		if(!orderType.equals(getString(R.string.storeinfo_collection))) {
			CustomerOrderAddress customerOrderAddress = new CustomerOrderAddress();
			// The order address id is taken from the address's customer id.
			customerOrderAddress.setId(address.getCustomerId());

			Collection<CustomerOrderAddressField> customerOrderAddressFields = new LinkedList<>();
			Collection<AddressField> addressFields = address.getAddressFields();

			    Company company = activity.company;
				String deliveryZoneType = company.getDeliveryZoneType();
	            // Fields are taken by position from the saved address: CITYAREA needs at least
	            // four, other types at least three, and the names given here are the ones the zone
	            // lookup searches for.
	            if (deliveryZoneType.equals("CITYAREA")){
	            	// + create customer order address
	    			AddressField addressField1 = (AddressField)addressFields.toArray()[0];
	    			AddressField addressField2 = (AddressField)addressFields.toArray()[1];
	    			AddressField addressField3 = (AddressField)addressFields.toArray()[2];
	    			AddressField addressField4 = (AddressField)addressFields.toArray()[3];

	    			CustomerOrderAddressField customerOrderAddressField = new CustomerOrderAddressField();
					customerOrderAddressField.setFieldName("addressLine1");
					customerOrderAddressField.setFieldValue(addressField1.getFieldValue());
					customerOrderAddressField.setLabel("addressline1");
					customerOrderAddressFields.add(customerOrderAddressField);

					CustomerOrderAddressField customerOrderAddressField2 = new CustomerOrderAddressField();
					customerOrderAddressField2.setFieldName("addressLine2");
					customerOrderAddressField2.setFieldValue(addressField2.getFieldValue());
					customerOrderAddressField2.setLabel("addressline2");
					customerOrderAddressFields.add(customerOrderAddressField2);

					CustomerOrderAddressField customerOrderAddressField3 = new CustomerOrderAddressField();
					customerOrderAddressField3.setFieldName("city");
					customerOrderAddressField3.setFieldValue(addressField3.getFieldValue());
					customerOrderAddressField3.setLabel("city");
					customerOrderAddressFields.add(customerOrderAddressField3);

					CustomerOrderAddressField customerOrderAddressField4 = new CustomerOrderAddressField();
					customerOrderAddressField4.setFieldName("area");
					customerOrderAddressField4.setFieldValue(addressField4.getFieldValue());
					customerOrderAddressField4.setLabel("area");
					customerOrderAddressFields.add(customerOrderAddressField4);
	            }else {
	    			AddressField addressField1 = (AddressField)addressFields.toArray()[0];
	    			AddressField addressField2 = (AddressField)addressFields.toArray()[1];
	    			AddressField addressField3 = (AddressField)addressFields.toArray()[2];

	    			CustomerOrderAddressField customerOrderAddressField = new CustomerOrderAddressField();
					customerOrderAddressField.setFieldName("addressLine1");
					customerOrderAddressField.setFieldValue(addressField1.getFieldValue());
					customerOrderAddressField.setLabel("addressline1");
					customerOrderAddressFields.add(customerOrderAddressField);

					CustomerOrderAddressField customerOrderAddressField2 = new CustomerOrderAddressField();
					customerOrderAddressField2.setFieldName("addressLine2");
					customerOrderAddressField2.setFieldValue(addressField2.getFieldValue());
					customerOrderAddressField2.setLabel("addressline2");
					customerOrderAddressFields.add(customerOrderAddressField2);

					CustomerOrderAddressField customerOrderAddressField3 = new CustomerOrderAddressField();
					customerOrderAddressField3.setFieldName("postcode");
					customerOrderAddressField3.setFieldValue(addressField3.getFieldValue());
					customerOrderAddressField3.setLabel("postcode");
					customerOrderAddressFields.add(customerOrderAddressField3);
	            }

			customerOrderAddress.setCustomerOrderAddressFields(customerOrderAddressFields);
			customerOrder.setCustomerOrderAddress(customerOrderAddress);
		}

		customerOrder.setCustomerId(customer.getId());
		customerOrder.setBranchId(branch.getId());
		// Amount and subtotal both start as the cart total; later steps add delivery and surcharge
		// to the subtotal and subtract discounts from it.
		customerOrder.setAmount(BigDecimal.valueOf(Util.getTotalPrice(shoppingCart.getItems()))) ;
		customerOrder.setSubTotal(BigDecimal.valueOf(Util.getTotalPrice(shoppingCart.getItems())));
		customerOrder.setOrderStatus("PENDING");
		customerOrder.setTransId(transactionId);
		setCustomerOrderSendSettings(customerOrder, branch);
		customerOrder.setCustomerPhone(customer.getPhone());
		customerOrder.setCustomerFirstName(customer.getFirstName());
		customerOrder.setCustomerLastName(customer.getLastName());
		customerOrder.setSpecialInstructions(edtInstructions.getText().toString());
		customerOrder.setIpAddress(getLocalIpAddress());
		// The localized label is mapped to the code the rest of the chain compares against.
		customerOrder.setOrderType(orderType.equals(getString(R.string.storeinfo_collection)) ? "COLLECTION" : "DELIVERY");
		// The payment type stored here is the localized spinner label; postData maps it to a code
		// separately.
		customerOrder.setPaymentType(paymentType);
		customerOrder.setOrderTime(orderTime);
		customerOrder.setPromoCode(edtPromoCode.getText().toString());
		// Starts at zero and is only replaced if calculatePromoCodeDiscounts gets a result.
		customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);

		// Step three reloads the branch before the zone and minimum checks.
		findBranchByID(customerOrder);
	}
	/**
	 * Builds one tax record for each branch tax whose order type matches the order or is ALL, and
	 * replaces the order's tax list with them.
	 */
	private void setCustomerOrderTaxes(CustomerOrder customerOrder){
		// taxAmount lives outside the loop, so a tax whose rule and mode set nothing keeps the
		// previous tax's amount, or zero for the first.
		BigDecimal taxAmount = BigDecimal.ZERO; //phai init = 0
		 Collection<CustomerOrderTax> customerOrderTaxes = new LinkedList<CustomerOrderTax>();
		 // Uses the dialog's own branch field, not the branch reloaded in step three.
		 for(Tax thisTax: branch.getTaxes()){
			 if(thisTax.getOrderType().equals(customerOrder.getOrderType())
					 || thisTax.getOrderType().equals(OrderType.ALL.toString())){

				if(thisTax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD.toString())){
					if(thisTax.getChargeMode() == 2){//base on percent

						// Mode 2 is a percentage held as a fraction: amount 20.00 at rate 0.20
						// gives 4.00.
						taxAmount = customerOrder.getAmount().multiply(thisTax.getRate());
					}

				}else if(thisTax.getTaxRule().equals(TaxRule.APPLY_ON_SUBTOTAL.toString())){
					if(thisTax.getChargeMode() == 2){//base on percent
						taxAmount = customerOrder.getSubTotal().multiply(thisTax.getRate());
					}

				}else if(thisTax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD_AND_DELIVERY_FEE.toString())){
					if(thisTax.getChargeMode() == 2){//base on percent
						// Uses the delivery charge set in createBrachDeliveryZone, which is zero
						// for collection.
						taxAmount =
								customerOrder.getAmount().add(customerOrder.getDeliveryCharge()).multiply(thisTax.getRate());
                       }
				}else if(thisTax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD_AND_CARD_FEE.toString())){
					if(thisTax.getChargeMode() == 2){//base on percent
						// Uses the surcharge, which is why taxes are computed after
						// chargeSurcharge returns.
						taxAmount =
								customerOrder.getAmount().add(customerOrder.getSurCharge()).multiply(thisTax.getRate());
                       }
				}
				// Mode 1 uses the rate itself as the amount whatever the rule.
				if(thisTax.getChargeMode() == 1){//fixed amount
					taxAmount = thisTax.getRate();
				}

				CustomerOrderTax customerOrderTax = new CustomerOrderTax();
				customerOrderTax.setOrderType(customerOrder.getOrderType());
				customerOrderTax.setTaxRule(thisTax.getTaxRule());
				customerOrderTax.setTaxLabel(thisTax.getTaxLabel());
				customerOrderTax.setRate(thisTax.getRate());
				customerOrderTax.setTaxAmount(taxAmount);
				customerOrderTax.setChargeMode(thisTax.getChargeMode());
				customerOrderTax.setCustomerOrderId(customerOrder.getId());
				customerOrderTaxes.add(customerOrderTax);

			}
		}
		customerOrder.setCustomerOrderTaxes(customerOrderTaxes);
	}

	/**
	 * Step three fetches the branch again by id in the background; a null result ends the chain
	 * with a toast.
	 */
	private void findBranchByID(final CustomerOrder customerOrder){//3
		final BranchService newBranchService = new BranchService();
		newBranchService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Branch>() {
			@Override
			protected Branch doInBackground(Void... params) {
				return newBranchService.findBranchByID(branch.getId());
			}

			@Override
			protected void onPostExecute(Branch newBranch) {
				if(newBranch != null){
					// The reloaded branch is passed on, while the branch field keeps the original.
					createBrachDeliveryZone(newBranch, customerOrder);
				}else{
					Toast.makeText(activity, "Response Error",
							Toast.LENGTH_SHORT).show();
					mProgressBar.cancel();
				}
			}
		}.execute();

	}

	/**
	 * Step four checks the delivery zone and minimums, sets the delivery charge and then posts the
	 * order; any failed check shows a toast, cancels the progress dialog and stops.
	 */
	private void createBrachDeliveryZone(final Branch branch, final CustomerOrder customerOrder) {//4
		if (("DELIVERY").equals(customerOrder.getOrderType())) {
			// The branch parameter is the reloaded one and shadows the field here.
			DeliveryZone deliveryZoneBranch = findDeliveryZoneByBranch(activity.company, branch, customerOrder);
			if (deliveryZoneBranch != null) {
				// Reorders skip the zone minimum.
				if (!isReOrder) {
					boolean isMinimumDeliveryAmountByDeliveryZone =
							validateMinimumDeliveryAmountByDeliveryZone(shoppingCart, deliveryZoneBranch);
					if(!isMinimumDeliveryAmountByDeliveryZone){
						Toast.makeText(activity, "The minimum food order value for delivery is " + Util.convertStringCurrencyFomatter(activity.company, deliveryZoneBranch.getMinimumDelivery().doubleValue()), Toast.LENGTH_SHORT).show();
						mProgressBar.cancel();
						return;
					}
				}
			} else {
				// Zone types are compared with whitespace removed and case ignored, and each type
				// gets its own message.
				if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "")
						.equalsIgnoreCase(DeliveryZoneType.CITYAREA.toString().replaceAll("\\s+", ""))) {
					Toast.makeText(activity, "Sorry, this store doesn't deliver to the area you specified", Toast.LENGTH_SHORT).show();
				} else if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "")
						.equalsIgnoreCase(DeliveryZoneType.ZIPCODE.toString().replaceAll("\\s+", ""))) {
					Toast.makeText(activity, "Sorry, this store does not deliver to the Post Code entered", Toast.LENGTH_SHORT).show();
				} else if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "")
						.equalsIgnoreCase(DeliveryZoneType.ZIPCODE2.toString().replaceAll("\\s+", ""))) {
					System.out.println("AAA: " + activity.company.getDeliveryZoneType());
					System.out.println("AAAA: " + DeliveryZoneType.ZIPCODE2.toString());
					Toast.makeText(activity, "Sorry, this store does not deliver to the Post Code entered", Toast.LENGTH_SHORT).show();
				}
					// Any delivery order without a zone stops here, even for a zone type that
					// shows no message.
					mProgressBar.cancel();
				return; // ngung trong truong hop delivery
			}

		}
		// For collection the only check is a positive cart total.
		if (("COLLECTION").equals(customerOrder.getOrderType())) {
			boolean isMinimumCollectionAmount = validateMinimumCollection(shoppingCart);
			if(!isMinimumCollectionAmount){
				Toast.makeText(activity, "Your shopping cart is empty.", Toast.LENGTH_SHORT).show();
				mProgressBar.cancel();
				return;
			}
		}
		if (("DELIVERY").equals(customerOrder.getOrderType())) {
			// Same inputs as the first lookup, so the zone is non-null here because a null zone
			// already returned above.
			DeliveryZone deliveryZone = findDeliveryZoneByBranch(activity.company, branch, customerOrder);
			BigDecimal deliveryCharge = getDeliveryChargeByDeliveryZoneAndAmount(shoppingCart, deliveryZone);
			customerOrder.setDeliveryCharge(deliveryCharge);
			// The delivery charge is added to the subtotal, e.g. 20.00 plus 2.50 gives 22.50.
			customerOrder.setSubTotal(customerOrder.getSubTotal().add(customerOrder.getDeliveryCharge()));

		}else {
			customerOrder.setDeliveryCharge(BigDecimal.ZERO);
		}
		if (!isReOrder) {
			// A positive return is the minimum that was not met; the message text comes from
			// getMinOrder, which uses different data.
			double minOrder = validateMinimumAmountPaymentMethod(Util.getTotalPrice(shoppingCart.getItems()));
			if (minOrder > 0) {
				Toast.makeText(activity, "The minimum food order value is " + getMinOrder(), Toast.LENGTH_SHORT).show();
				mProgressBar.cancel();
				return;
			}
	    }
		// Continues to the surcharge step.
		postData(customerOrder);
	}

	private boolean validateMinimumDeliveryAmountByDeliveryZone(ShoppingCart shoppingCart, DeliveryZone deliveryZoneBranch){
		// A total equal to the minimum passes: minimum 10 with cart 10 returns true.
		return  !(Util.getTotalPrice(shoppingCart.getItems()) < deliveryZoneBranch.getMinimumDelivery().doubleValue());
	}
	private boolean validateMinimumCollection(ShoppingCart shoppingCart){
		// A null cart or a total of zero or less fails.
		return  shoppingCart != null && !(Util.getTotalPrice(shoppingCart.getItems()) <= 0);
	}

	/**
	 * Returns the minimum delivery of the first zone that matches and is not met, else 0;
	 * collection orders always get 0.
	 */
	private double validateMinimumAmountPaymentMethod (double valueShoppingCart){
		double minAmountCart = 0;
		if (!orderType.equals(getString(R.string.storeinfo_collection))) {
			String postCode = branch.getPostCode();
			// The outcode comes from the branch's own postcode, not the customer's address; a null
			// outcode becomes empty.
			String outCode = new PostCodeSplitterUtil(postCode).getOutCode();
			if (outCode == null) {
				outCode = "";
			}
			Collection<DeliveryZone> deliveryZones = branch.getDeliveryZones();
			for (DeliveryZone deliveryZone : deliveryZones) {
				String firstPartZipCode;
				if (deliveryZone.getFirstPartZipCode() != null) {
					firstPartZipCode = deliveryZone.getFirstPartZipCode();
				} else {
					firstPartZipCode = "";
				}
				// Zones without a first part never match, because the empty string is excluded.
				if (firstPartZipCode.toLowerCase().equals(outCode.toLowerCase()) && !firstPartZipCode.equals("")) {
					minAmountCart = deliveryZone.getMinimumDelivery().doubleValue();
					// A matching zone that is met does not end the loop; later matching zones are
					// still checked.
					if (valueShoppingCart < minAmountCart){
						return minAmountCart;
					}
				}
			}

		}
		return 0;
	}

	/**
	 * Looks up the branch zone for the order address by the company's zone type; it needs the
	 * order address, so it is only used for delivery orders. With several matches the last one
	 * wins, and null means no match.
	 */
	private DeliveryZone findDeliveryZoneByBranch(Company company, Branch branch, CustomerOrder customerOrder){
		DeliveryZone deliveryZoneFinal = null;
		if (company.getDeliveryZoneType().replaceAll("\\s+", "")
				.equalsIgnoreCase(DeliveryZoneType.CITYAREA.toString().replaceAll("\\s+", ""))) {
			for(DeliveryZone thisDeliveryZone: branch.getDeliveryZones()){
				String area ="";
				String city ="";
					// Reads city and area from the order address fields, matching names without
					// whitespace and ignoring case; a later field with the same name overwrites an
					// earlier one.
					for (CustomerOrderAddressField customerOrderAddressField: customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()){
						if (customerOrderAddressField.getFieldName().replaceAll("\\s+","").equalsIgnoreCase("City")){
							city = customerOrderAddressField.getFieldValue();
						}else if (customerOrderAddressField.getFieldName().replaceAll("\\s+","").equalsIgnoreCase("Area")){
							area = customerOrderAddressField.getFieldValue();
									}
					}
					// Both area and city must match, with whitespace removed and case ignored.
					if (thisDeliveryZone.getArea().replaceAll("\\s+","").equalsIgnoreCase(area.replaceAll("\\s+",""))
						&& thisDeliveryZone.getCity().replaceAll("\\s+","").equalsIgnoreCase(city.replaceAll("\\s+",""))){
							deliveryZoneFinal = thisDeliveryZone;
						}
			}
		}else if (company.getDeliveryZoneType().equalsIgnoreCase(DeliveryZoneType.ZIPCODE.toString())){
			for (DeliveryZone thisDeliveryZone: branch.getDeliveryZones()){
				String zipCode = "";
				for (CustomerOrderAddressField customerOrderAddressField: customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()){
					if (customerOrderAddressField.getFieldName().equalsIgnoreCase("postcode")){
						zipCode = customerOrderAddressField.getFieldValue();
						}
				}
				if (thisDeliveryZone.getZipCode().equalsIgnoreCase(zipCode)){
					deliveryZoneFinal = thisDeliveryZone;
				}
			}

		}else if (company.getDeliveryZoneType().equalsIgnoreCase(DeliveryZoneType.ZIPCODE2.toString())){
			// ZIPCODE2 first tries the outcode plus the first character of the incode. Only if no
			// zone matches both does it fall back to the outcode alone. A postcode that does not split
			// into both parts matches no zone.
			String zipCode = "";
			for (CustomerOrderAddressField customerOrderAddressField: customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()){
				if (customerOrderAddressField.getFieldName().equalsIgnoreCase("postcode")){
					zipCode = customerOrderAddressField.getFieldValue();
				}
			}
			final String firstPartZipCode = new PostCodeSplitterUtil(zipCode).getOutCode();
			final String inCode = new PostCodeSplitterUtil(zipCode).getInCode();
			// Only the first character of the incode is compared.
			final String secondPartZipCode = inCode == null ? "" : String.valueOf(inCode.charAt(0));
			boolean deliveryZoneFlag = false;

			for (DeliveryZone thisDeliveryZone: branch.getDeliveryZones()){
				if (thisDeliveryZone.getFirstPartZipCode().equalsIgnoreCase(firstPartZipCode)
						&& thisDeliveryZone.getSecondPartZipCode().equalsIgnoreCase(secondPartZipCode)){
					deliveryZoneFinal = thisDeliveryZone;
					deliveryZoneFlag = true;
				}
			}
			if (!deliveryZoneFlag){
				for (DeliveryZone thisDeliveryZone: branch.getDeliveryZones()){
					if (thisDeliveryZone.getFirstPartZipCode().equalsIgnoreCase(firstPartZipCode)){
						deliveryZoneFinal = thisDeliveryZone;
					}
				}
			}
		}
		return deliveryZoneFinal;
	}

	/**
	 * The zone's delivery fee applies only when the cart total is strictly above the free-delivery
	 * minimum: with minimum 15, a 15.00 cart gets the less-than-free charge and 15.01 gets the
	 * delivery fee.
	 */
	private BigDecimal getDeliveryChargeByDeliveryZoneAndAmount(ShoppingCart shoppingCart, DeliveryZone deliveryZoneBranch){
		if(Util.getTotalPrice(shoppingCart.getItems()) > deliveryZoneBranch.getMinimumFreeDelivery().doubleValue()){
			return deliveryZoneBranch.getDeliveryFee();
		}else{
			return deliveryZoneBranch.getLessThanFreeDeliveryCharge();
		}

	}

/**
 * Returns the first branch payment method with the given payment-type code and order-type code,
 * also storing it in the paymentMethod field; any code other than COLLECTION is treated as
 * DELIVERY, and null means no match.
 */
private PaymentMethod setPaymentMethod(Branch branch,String paymentMethod,String orderType){
	String strOrderType = "DELIVERY";
	if(orderType.equals("COLLECTION")){
		strOrderType = "COLLECTION";
	}
	Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();

	for(PaymentMethod method: paymentMethods){
		if(method.getPaymentType().equals(paymentMethod)) {
			if(method.getOrderType().equals(strOrderType)) {
				this.paymentMethod = method;
				return method;
			}
		}
	}
	return null;
}


/**
 * Maps the localized labels to codes and asks the payment rule service to apply the surcharge in
 * the background.
 */
private void postData(final CustomerOrder customerOrder){
	String strOrderType = "DELIVERY";
	if(orderType.equals(getResources().getString(R.string.storeinfo_collection))){
		strOrderType = "COLLECTION";
	}
	String strPaymentMethods = "CASH";
	// Only the card label maps to CARD; any other payment label is sent as CASH.
	if(paymentType.equals(getResources().getString(R.string.card))){
		strPaymentMethods = "CARD";
	}

	final PaymentMethodRuleService paymentMethodRuleService = new PaymentMethodRuleService();
	paymentMethodRuleService.setRestTemplate(new RestTemplate());

	final String finalStrOrderType = strOrderType;
	final String finalStrPaymentMethods = strPaymentMethods;
	new AsyncTask<Void, Void, CustomerOrder>() {
		@Override
		protected CustomerOrder doInBackground(Void... params) {
			// setPaymentMethod runs inside doInBackground, so the paymentMethod field is set on
			// the worker thread; its result may be null.
			return paymentMethodRuleService.chargeSurcharge(customerOrder,
					setPaymentMethod(branch,finalStrPaymentMethods,finalStrOrderType));
		}

		@Override
		protected void onPostExecute(CustomerOrder result) {
			if(result != null){
				// Taxes go on the returned order after the surcharge, then the order-discount step
				// runs.
				setCustomerOrderTaxes(result);
				calculateDiscounts(result);
			}else{
				Toast.makeText(activity, "Response Error",
						Toast.LENGTH_SHORT).show();
				mProgressBar.cancel();
			}
		}
	}.execute();
}

/**
 * Sets a surcharge and adds it to the subtotal. It is zero when the subtotal is below the method's
 * free amount and that free amount is at least the minimum amount. Otherwise mode 1 uses the
 * charge as is and mode 2 multiplies the amount by it, e.g. 20.00 times 0.02 gives 0.40; other
 * modes give zero.
 */
private CustomerOrder processSurcharge(CustomerOrder customerOrder, PaymentMethod paymentMethod) {
	BigDecimal surCharge = paymentMethod.getCharge();
	if ((customerOrder.getSubTotal().doubleValue() < paymentMethod.getFreeAmount().doubleValue())
			&& (paymentMethod.getFreeAmount().doubleValue() >= paymentMethod.getMinimumAmount().doubleValue())) {
		customerOrder.setSurCharge(BigDecimal.ZERO);
	} else {
		// Fixed charge
		if (paymentMethod.getChargeMode() == 1) {
			customerOrder.setSurCharge(surCharge);
		}
		// Charge based on a percentage of the amount
		else if (paymentMethod.getChargeMode() == 2) {
			customerOrder.setSurCharge(BigDecimal.valueOf(customerOrder.getAmount().doubleValue() * surCharge.doubleValue()));
		} else {
			customerOrder.setSurCharge(BigDecimal.ZERO);
		}
	}
	customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder.getSubTotal().doubleValue() + customerOrder.getSurCharge().doubleValue()));
	return customerOrder;
}

private void calculateDiscounts(final CustomerOrder customerOrder){
	// Reset before the service call so a stale discount cannot carry over.
	customerOrder.setOrderDiscount(BigDecimal.ZERO);

	final OrderDiscountRuleService orderDiscountRuleService = new OrderDiscountRuleService();
	orderDiscountRuleService.setRestTemplate(new RestTemplate());


	new AsyncTask<Void, Void, CustomerOrder>() {
		@Override
		protected CustomerOrder doInBackground(Void... params) {
			return orderDiscountRuleService.calculateDiscounts(branch, customerOrder);
		}

		@Override
		protected void onPostExecute(CustomerOrder result) {
			if(result != null){
				double orderDiscount = result.getOrderDiscount().doubleValue();
				// The discount from the service result is subtracted from the subtotal of the
				// order passed in, e.g. 22.50 minus 1.00 gives 21.50.
				customerOrder.setOrderDiscount(BigDecimal.valueOf(orderDiscount));
				customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder
						.getSubTotal().doubleValue() - orderDiscount));

				calculatePromoCodeDiscounts(customerOrder);

			}else{
				Toast.makeText(activity, "Response Error",
						Toast.LENGTH_SHORT).show();
				mProgressBar.cancel();
			}
		}
	}.execute();
}
/**
 * Last step: with a promo code entered, its discount is fetched and subtracted from the subtotal
 * before the summary opens; with the field empty the summary opens at once.
 */
private void calculatePromoCodeDiscounts(final CustomerOrder customerOrder){

	if(!edtPromoCode.getText().toString().equals("")) {
		customerOrder.setPromoCode(edtPromoCode.getText().toString());
		customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);
		final PromoCodeDiscountRuleService promoCodeDiscountRuleService = new PromoCodeDiscountRuleService();
		promoCodeDiscountRuleService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, CustomerOrder>() {
			@Override
			protected CustomerOrder doInBackground(Void... params) {
				return promoCodeDiscountRuleService.calculatePromoCodeDiscounts(branch, customerOrder);
			}

			@Override
			protected void onPostExecute(CustomerOrder result) {
				if (result != null) {
					double promoCodeDiscount = result.getPromoCodeDiscount().doubleValue();
					customerOrder.setPromoCodeDiscount(BigDecimal.valueOf(promoCodeDiscount));
					customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder
							.getSubTotal().doubleValue() - promoCodeDiscount));

					// The progress dialog is cancelled before the summary dialog is shown.
					mProgressBar.cancel();
					// Passes the payment method chosen in postData along with the priced order.
					new OrderSummaryDialog(shoppingCart, branch, customer, customerOrder, paymentMethod).show(getChildFragmentManager(), "");
				} else {
					Toast.makeText(activity, "Response Error",
							Toast.LENGTH_SHORT).show();
					mProgressBar.cancel();
				}
			}
		}.execute();
	}else{
		mProgressBar.cancel();
		new OrderSummaryDialog(shoppingCart, branch, customer, customerOrder, paymentMethod).show(getChildFragmentManager(), "");
	}

}


	/**
	 * Copies the branch's fax, SMS and phone-notify flags onto the order.
	 */
	private void setCustomerOrderSendSettings(CustomerOrder customerOrder, Branch branch) {
		if (branch.getClientSendFax()) {
  		customerOrder.setSendFax(true);
		}else{
		customerOrder.setSendFax(false);
		}
     	if (branch.getClientSendSms()){
		customerOrder.setSendSms(true);
		}else{
		customerOrder.setSendSms(false);
		}
		if (branch.getClientPhoneNotify()) {
		customerOrder.setPhoneNotify(true);
		}else{
		customerOrder.setPhoneNotify(false);
	}

	}

	/**
	 * Returns the Formatter.formatIpAddress string built from the hashCode of the first
	 * non-loopback address found, and logs it; null if there is none or interface enumeration
	 * throws SocketException.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = Formatter.formatIpAddress(inetAddress.hashCode());
						Log.i(getClass().getSimpleName(), "***** IP=" + ip);
						return ip;
					}
				}
			}
		}catch (SocketException ex) {
			Log.e(getClass().getSimpleName(), ex.toString());
		}
		return null;
	}
	
	/**
	 * Shows the address at the given position: the values of the first two company address rules
	 * form the address line and the rest form the upper-cased second line. For example, with rules
	 * addressLine1, addressLine2 and postcode and values "Line A", "" and "ab1", the lines read
	 * "Line A" and "AB1".
	 */
	public void setAddress(int position){
		tvDeliveryAddress.setText(getResources().getString(R.string.address));
		lnDetailAddress.setVisibility(View.VISIBLE);
		tvPostCode.setVisibility(View.VISIBLE);
		tvAddress.setVisibility(View.VISIBLE);
		imgDisclosureAddress.setVisibility(View.GONE);
		positionSelect = position;
		// position must be within the address collection, since toArray is indexed without a bound
		// check.
		if(customer.getAddresses().size() > 0) {
			address = (Address) customer.getAddresses().toArray()[position];
			Collection<AddressFieldRule> addressFieldRules = activity.company.getAddressFieldRules();
			String text = "";
			String textUpperCase = "";
			for (int i = 0; i < addressFieldRules.size(); i++) {
				AddressFieldRule addressFieldRule = (AddressFieldRule) addressFieldRules.toArray()[i];

				for (AddressField addressField : address.getAddressFields()) {
					// Field names match their rule ignoring case; only the first matching field
					// per rule is used, and empty or null values are skipped.
					if (addressField.getFieldName().toLowerCase().equals(addressFieldRule.getFieldName().toLowerCase())) {
						if (addressField.getFieldValue() != null && !addressField.getFieldValue().equals("")) {
							if (i == 0 || i == 1) {
								if (text.equals("")) {
									text = addressField.getFieldValue();
								} else {
									text += ", " + addressField.getFieldValue();
								}
							} else {
								if (textUpperCase.equals("")) {
									textUpperCase = addressField.getFieldValue();
								} else {
									textUpperCase += ", " + addressField.getFieldValue();
								}
							}
						}
						break;
					}
				}
			}
			tvAddress.setText(text);
			tvPostCode.setText(textUpperCase.toUpperCase());
		}
	}
	
	/**
	 * Drops the last three characters and then all spaces: "XX9 9YY" gives substring "XX9 " and
	 * then "XX9". Null or empty input gives an empty string, and a non-empty value shorter than
	 * three characters makes substring throw.
	 */
	private String getOutCodeFromPostCode(String postCode){
		int indexOutCodeEnd;
		String strOutCodeFinal = "";
		
		if(postCode != null && !postCode.equals("")){
			indexOutCodeEnd = postCode.length() - 3;
			strOutCodeFinal = postCode.substring(0, indexOutCodeEnd).replace(" ", "");
		}
		return strOutCodeFinal;
	}
	/**
	 * Formats the minimum delivery of the first zone whose first part matches ignoring case; with
	 * no match it formats 0.
	 */
	private String getMinDeliveryAmount(String strOutCodeSearch, Collection<DeliveryZone> deliveryZones){
		String tmpOutCode;
		double minimumDelivery = 0;

		for (DeliveryZone deliveryZone : deliveryZones){
			tmpOutCode = deliveryZone.getFirstPartZipCode();
			if(tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())){
				minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
				break;
			}
		}
		return Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
	}
	
	/**
	 * Returns the last zone whose area and city equal the given ones ignoring case, without
	 * removing whitespace, or null.
	 */
	private DeliveryZone getDeliveryZone(Branch item, String strCity, String strArea){
		DeliveryZone deliveryZone = null;
		for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()){
			if (thisDeliveryZone.getArea().toLowerCase().equals(strArea.toLowerCase())){
				if(thisDeliveryZone.getCity().toLowerCase().equals(strCity.toLowerCase())){
					deliveryZone = thisDeliveryZone;
				}
			}
		}
		return deliveryZone;
	}
	/**
	 * Returns the last zone whose zip code equals the given postcode ignoring case, or null.
	 */
	private DeliveryZone getDeliveryZone(Branch item, String postCodeSearch){
		DeliveryZone deliveryZone = null;
		for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()){
			if (thisDeliveryZone.getZipCode().toLowerCase().equals(postCodeSearch.toLowerCase())){
				deliveryZone = thisDeliveryZone;
			}
		}
		return deliveryZone;
	}

	/**
	 * Builds the minimum-order text from the activity's postCode, city and area rather than the
	 * order address; zone types are matched exactly, and an unmatched type or zone gives an empty
	 * string.
	 */
	private String getMinOrder(){
		String strMinOrder = "";
		if(activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
			String strOutCodeSearch = getOutCodeFromPostCode(activity.postCode);
			strMinOrder = getMinDeliveryAmount(strOutCodeSearch, branch.getDeliveryZones());
		}else if(activity.company.getDeliveryZoneType().equals("CITYAREA")){
			DeliveryZone deliveryZone = getDeliveryZone(branch, activity.city.getCity(), activity.area.getArea());
			if(deliveryZone != null) {
				double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
				strMinOrder = Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
			}
		}else if(activity.company.getDeliveryZoneType().equals("ZIPCODE")){
			DeliveryZone deliveryZone = getDeliveryZone(branch, activity.postCode);
			if(deliveryZone != null) {
				double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
				strMinOrder = Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
			}
		}
		return strMinOrder;
	}

	/**
	 * Returns the static list itself, so callers see and affect the live registry.
	 */
	public static List<CheckOutDialog> getInstances() {
		return instances;
	}

	/**
	 * Selecting an order type updates its label, shows or hides the address row and instructions,
	 * and rebuilds the order-time and payment spinners for that type.
	 */
	public class eventSpinOrderType implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			orderType = strOrderTypes[position];
			tvOrderType.setText(Html.fromHtml(activity.getResources().getString(R.string.order_type)
					+ "\r\n<br>" + "<b><font color='red'>" + orderType + "</font></b>"+"</br>"));

			// Collection needs no address and no instructions, so both are hidden.
			if(orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
				lnAddress.setVisibility(View.GONE);
				edtInstructions.setVisibility(View.GONE);
			}else{
				lnAddress.setVisibility(View.VISIBLE);
				edtInstructions.setVisibility(View.VISIBLE);
			}

			// Rebuilding the order-time spinner triggers its listener, which resets orderTime to
			// the new first entry.
			ArrayList<String> arrayOrderTime = getOrderTime(orderType);
			strOrderTime = new String[arrayOrderTime.size()];
			for (int i = 0; i < arrayOrderTime.size(); i++){
				strOrderTime[i] = arrayOrderTime.get(i);
			}
			setSpinOrderTime();
			
//payment methods
			String strOrderType = "DELIVERY";
			if(orderType.equals(getResources().getString(R.string.storeinfo_collection))){
				strOrderType = "COLLECTION";
			}

			Collection<PaymentMethod> paymentMethodsList = branch.getPaymentMethods();
			ArrayList<String> paymentTypes = new ArrayList<>();
			// Unlike getDataFromBranch, this keeps duplicates and only the methods for the
			// selected order type.
			for(PaymentMethod paymentMethod : paymentMethodsList){
				if(paymentMethod.getOrderType().equals(strOrderType)){
					paymentTypes.add(paymentMethod.getPaymentType());
				}
			}

			strPaymentMethods = new String[paymentTypes.size()];
			for (int j = 0; j < paymentTypes.size(); j++){
				// CASH and CARD get localized labels; any other type leaves its slot null.
				if(paymentTypes.get(j).equals("CASH")){
					strPaymentMethods[j] = getString(R.string.cash);
				}
				if(paymentTypes.get(j).equals("CARD")){
					strPaymentMethods[j] = getString(R.string.card);
				}
			}
			// Resetting the adapter makes the payment listener fire again, so paymentType follows
			// the new list.
			setSpinPaymentMethod();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	}

	public class eventSpinOrderTime implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// orderTime holds the display text, either the ASAP label or an "H:MM" slot.
			orderTime = strOrderTime[position];
			tvOrderTime.setText(Html.fromHtml(activity.getResources().getString(R.string.order_time)
					+ "\r\n<br>" + "<b><font color='red'>" + orderTime + "</font></b>"+"</br>"));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	}

	public class eventSpinPaymentMethod implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// paymentType holds the localized label; postData maps it to CARD or CASH.
			paymentType = strPaymentMethods[position];
			tvPaymentMethod.setText(Html.fromHtml(activity.getResources().getString(R.string.payment_method)
					+ "\r\n<br>" + "<b><font color='red'>" + paymentType + "</font></b>"+"</br>"));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	}
}
