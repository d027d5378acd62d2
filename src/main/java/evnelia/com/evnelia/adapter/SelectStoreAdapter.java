/*
 * Feeds a ListView with one row per branch, built in getView from the Branch at each position.
 * Each row shows open or closed status, icons for order and payment types, an offer badge from the
 * first discount rule, and either cuisine names or nothing as the address line. It also loads the
 * logo and shows a delivery fee and minimum order. The fee and minimum come from private lookups
 * that depend on the company's delivery zone type and on the post code, city and area fixed at
 * construction. Tapping a row stores the branch on MainActivity, opens a StoreDialog and disables
 * the row for 2.5 seconds.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Service;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.service.OpeningTimeService;
import com.selnenix.evnelia.util.Constants;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.util.Util;

/**
 * Rows are recycled through a ViewHolder cached in each view's tag, so every per-row field must be
 * set on each getView call, or it keeps the previous branch's value.
 */
public class SelectStoreAdapter extends BaseAdapter {

    private Context context;
    private Collection<Branch> branches;
    private Company company;

    private MainActivity activity;
    private String locationWebLogoUrl;

    /**
     * The constructor replaces these empty defaults with its arguments, so they hold whatever the
     * caller passed.
     */
    private String postCodeSearch = "";
    private String strCity  = "";
    private String strArea = "";

    /**
     * One shared transformation for all logo loads: corners rounded with a 10dp radius, zero
     * border width, not oval.
     */
    private Transformation transformation = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(10)
            .oval(false)
            .build();

    private ListView listView;

    public SelectStoreAdapter(Context context, Collection<Branch> branches, Company company, String postCodeSearch,
                              String strCity, String strArea, MainActivity activity, ListView listView) {
        this.context = context;
        this.branches = branches;
        this.company = company;
        this.postCodeSearch = postCodeSearch;
        this.strCity = strCity;
        this.strArea = strArea;

        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null collection gives zero rows instead of failing.
        return branches == null ? 0 : branches.size();
    }

    @Override
    public Branch getItem(int position) {
        // Position follows the collection's iteration order; the whole collection is turned into
        // an array on each call, and getView calls this many times per row.
        return (Branch) branches.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final View finalView;
        // The first use of a row view inflates the layout and caches every child lookup in the
        // holder; recycled views skip straight to the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.item_select_store, parent, false);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.img_picture);
            holder.imgDelivery = (ImageView) convertView.findViewById(R.id.img_delivery);
            holder.imgCollection = (ImageView) convertView.findViewById(R.id.img_collection);
            holder.imgCard = (ImageView) convertView.findViewById(R.id.img_card);
            holder.imgCash = (ImageView) convertView.findViewById(R.id.img_cash);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvDeliveryFee = (TextView) convertView.findViewById(R.id.tv_delivery_fee);
            holder.tvMinOrder = (TextView) convertView.findViewById(R.id.tv_min_order);
            holder.tvPostCode = (TextView) convertView.findViewById(R.id.tv_post_code);
            holder.tvIsOpen = (TextView) convertView.findViewById(R.id.tv_is_open);
            holder.tvStartOrder = (TextView) convertView.findViewById(R.id.tv_start_order);
            holder.imgDisclosure = (ImageView) convertView.findViewById(R.id.img_disclosure);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if ("FORTUNE INN".equals("FERAS SWEETS")) {
            Util.overrideFonts(context, convertView);
        }

        // A branch counts as open when any active service reports it open.
        if (checkBranchOpen(getItem(position))) {
            holder.tvIsOpen.setText("Open");
            holder.tvIsOpen.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            holder.tvIsOpen.setText("Closed");
            holder.tvIsOpen.setBackgroundColor(context.getResources().getColor(R.color.red));
        }


        Collection<PaymentMethod> paymentMethods = getItem(position).getPaymentMethods();
        ArrayList<String> orderTypes = new ArrayList<>();
        ArrayList<String> paymentTypes = new ArrayList<>();

        // Collects distinct order and payment types; for example methods (DELIVERY, CARD),
        // (DELIVERY, CASH) and (COLLECTION, CARD) give [DELIVERY, COLLECTION] and [CARD, CASH], so
        // all four icons show.
        for (int i = 0; i < paymentMethods.size(); i++) {
            PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[i];
            String orderType = paymentMethod.getOrderType();
            String paymentType = paymentMethod.getPaymentType();

            if (!orderTypes.contains(orderType)) orderTypes.add(orderType);
            if (!paymentTypes.contains(paymentType)) paymentTypes.add(paymentType);
        }

        holder.imgDelivery.setVisibility(orderTypes.contains("DELIVERY") ? View.VISIBLE : View.GONE);
        holder.imgCollection.setVisibility(orderTypes.contains("COLLECTION") ? View.VISIBLE : View.GONE);
        holder.imgCard.setVisibility(paymentTypes.contains("CARD") ? View.VISIBLE : View.GONE);
        holder.imgCash.setVisibility(paymentTypes.contains("CASH") ? View.VISIBLE : View.GONE);

        if ("FORTUNE INN".equals("HAPPYVIEW")) {
            holder.tvStartOrder.setVisibility(View.VISIBLE);
            holder.imgDisclosure.setVisibility(View.GONE);
        } else {
            // By default the disclosure arrow shows and the badge text is hidden; a branch with
            // discount rules swaps them below.
            holder.tvStartOrder.setVisibility(View.GONE);
            holder.imgDisclosure.setVisibility(View.VISIBLE);

            // Show the first discount rule as an offer badge
            if (getItem(position).getOrderDiscountRules() != null && getItem(position).getOrderDiscountRules().size() > 0) {
                holder.tvStartOrder.setVisibility(View.VISIBLE);
                holder.imgDisclosure.setVisibility(View.GONE);
                holder.tvStartOrder.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvStartOrder.setBackground(context.getResources().getDrawable(R.drawable.box_red));

                // "First" means first in the collection's iteration order; other rules are not
                // shown.
                OrderDiscountRule orderDiscountRule = (OrderDiscountRule) getItem(position).getOrderDiscountRules().toArray()[0];
                // Charge mode 1 treats the discount as a money amount in the company's currency;
                // any other mode treats it as a fraction, so 0.15 becomes round(15.0) = 15, giving
                // "15% OFF", and 0.125 becomes 12.5, which rounds to "13% OFF".
                if (orderDiscountRule.getChargeMode() == 1) {
                    holder.tvStartOrder.setText(Util.convertStringCurrencyFomatter(company, orderDiscountRule.getDiscount().doubleValue()) + " OFF");
                } else {
                    holder.tvStartOrder.setText(Math.round((orderDiscountRule.getDiscount().floatValue() * 100.0F)) + "% OFF");
                }
            }
        }

        // In PORTAL mode the address line lists cuisine names joined by commas, such as "Indian,
        // Thai"; when neither branch below fills the buffer, the address text is empty.
        StringBuffer address = new StringBuffer();
        if (Constants.COMPANY_TYPE.equals("PORTAL")) {
            Collection<CuisineType> cuisineTypes = getItem(position).getCuisineTypes();
            for (int i = 0; i < cuisineTypes.size(); i++) {
                CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
                address.append(cuisineType.getName());
                // The separator is skipped after the last name, so a single cuisine shows with no
                // trailing comma.
                if(i != cuisineTypes.size() - 1)
                    address.append(", ");
            }
        }
        else if ("FORTUNE INN".equals("HAPPYVIEW")) {

            // Show Address1, Address2 if present, and post code
            if (getItem(position).getAddressLine2().equals("")) {
                address.append(getItem(position).getAddressLine1() + ", " + getItem(position).getPostCode());
            } else {
                address.append(getItem(position).getAddressLine1() + ", " + getItem(position).getAddressLine2() + ", " + getItem(position).getPostCode());
            }
        }

        // A null URL shows the no_image drawable. An empty URL hides the logo but keeps its
        // space in the layout.
        locationWebLogoUrl = getItem(position).getLocationWebLogoUrl();
        if(locationWebLogoUrl != null) {
            if (!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
                holder.imgLogo.setVisibility(View.VISIBLE);
                // The no_image drawable shows while the logo loads and again if the load fails.
                Picasso.with(context)
                        .load(locationWebLogoUrl)
                        .transform(transformation)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(holder.imgLogo);
            } else {
                holder.imgLogo.setVisibility(View.INVISIBLE);
            }
        } else {
            // Cancelling any pending load stops an earlier branch's logo, requested into this
            // recycled view, from later replacing the no_image drawable.
            Picasso.with(context).cancelRequest(holder.imgLogo);
            holder.imgLogo.setImageResource(R.drawable.no_image);
            holder.imgLogo.setVisibility(View.VISIBLE);
        }

        // String.valueOf turns a null name into the text "null" instead of throwing.
        holder.tvName.setText(String.valueOf(getItem(position).getName()));
        holder.tvAddress.setText(address);

        // Show delivery details according to the company's delivery zone type
        holder.tvDeliveryFee.setText("");
        // Both texts are cleared first so a recycled row shows no stale fee when no zone matches
        // or the zone type is none of the three handled.
        holder.tvMinOrder.setText("");

        // ZIPCODE2 matches on outcodes. A search of "SW1A 1AA" loses its last three characters to
        // give "SW1A ", then its spaces to give "SW1A". That is compared, ignoring case, with each
        // zone's first-part zip code.
        if(company.getDeliveryZoneType().equals("ZIPCODE2")) {

            // Outcodes are compared without spaces
            String strOutCodeBranch = getOutCodeFromPostCode(getItem(position).getPostCode());
            holder.tvPostCode.setText(strOutCodeBranch);

            String strOutCodeSearch = getOutCodeFromPostCode(postCodeSearch);
            String deliveryCharge = getDeliveryCharge(strOutCodeSearch, getItem(position).getDeliveryZones());
            holder.tvDeliveryFee.setText(deliveryCharge);

            String minDeliveryAmount = getMinDeliveryAmount(strOutCodeSearch, getItem(position).getDeliveryZones());
            holder.tvMinOrder.setText(minDeliveryAmount);
        }else if(company.getDeliveryZoneType().equals("CITYAREA")) {

            // CITYAREA matches a zone by both area and city, ignoring case; with no match, the fee
            // and minimum stay blank.
            holder.tvPostCode.setVisibility(View.GONE);
            DeliveryZone deliveryZone = getDeliveryZone(getItem(position), strCity, strArea);
            if(deliveryZone != null)  {
                holder.tvPostCode.setText(deliveryZone.getArea());
                double deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                // A zero fee shows as "FREE" rather than a formatted zero amount.
                String strDeliveryCharge = deliveryFee == 0 ? "FREE" : Util.convertStringCurrencyFomatter(company, deliveryFee);
                holder.tvDeliveryFee.setText(strDeliveryCharge);
                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                String strMin = Util.convertStringCurrencyFomatter(company, minimumDelivery);
                holder.tvMinOrder.setText(strMin);
            }

        }
        else if(company.getDeliveryZoneType().equals("ZIPCODE")) {

            // ZIPCODE compares the whole search post code, spaces included, with each zone's zip
            // code, ignoring case.
            holder.tvPostCode.setText(getItem(position).getPostCode());
            DeliveryZone deliveryZone = getDeliveryZone(getItem(position), postCodeSearch);
            if(deliveryZone != null)  {
                double deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                String strDeliveryCharge = deliveryFee == 0 ? "FREE" : Util.convertStringCurrencyFomatter(company, deliveryFee);
                holder.tvDeliveryFee.setText(strDeliveryCharge);
                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                String strMin = Util.convertStringCurrencyFomatter(company, minimumDelivery);
                holder.tvMinOrder.setText(strMin);
            }

        }

        // convertView is reassigned above, so the click listener and the delayed runnable capture
        // it through this final copy.
        finalView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The branch is stored on the activity before the dialog is shown, so it is
                // already set when the dialog appears.
                activity.branch = getItem(position);
                StoreDialog dialogFragment = new StoreDialog(getItem(position));
                dialogFragment.show(activity.getSupportFragmentManager(), "");

                // A disabled view receives no clicks, so for 2500 ms a second tap cannot open
                // another dialog.
                finalView.setEnabled(false);

                finalView.postDelayed(new Runnable() {
                    public void run() {
                        finalView.setEnabled(true);
                    }
                }, 2500);
            }
        });

        return convertView;
    }

    // Search for the correct deliveryZone
    private DeliveryZone getDeliveryZone(Branch item, String search) {
        DeliveryZone deliveryZone = null;
        for(DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if(thisDeliveryZone.getZipCode().toLowerCase().equals(search.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        return deliveryZone;
    }

    // Search for the correct deliveryZone
    private DeliveryZone getDeliveryZone(Branch item, String strCity, String strArea) {
        DeliveryZone deliveryZone = null;
        for(DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if(thisDeliveryZone.getArea().toLowerCase().equals(strArea.toLowerCase()) && thisDeliveryZone.getCity().toLowerCase().equals(strCity.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        return deliveryZone;
    }


    /**
     * Takes the first zone whose outcode matches; with no match the result is a formatted zero,
     * not an empty string.
     */
    private String getMinDeliveryAmount(String strOutCodeSearch, Collection<DeliveryZone> deliveryZones)
    {
        double minimumDelivery = 0;
        for(DeliveryZone deliveryZone : deliveryZones) {

            String tmpOutCode = deliveryZone.getFirstPartZipCode();
            if(tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())) {
                minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                break;
            }
        }
        return Util.convertStringCurrencyFomatter(company, minimumDelivery);
    }

    /**
     * Uses the same first-match search as getMinDeliveryAmount; a matching zone with a zero fee
     * and no match at all both show "FREE".
     */
    private String getDeliveryCharge(String strOutCodeSearch, Collection<DeliveryZone> deliveryZones) {
        double deliveryFee = 0;
        for(DeliveryZone deliveryZone : deliveryZones) {

            String tmpOutCode = deliveryZone.getFirstPartZipCode();
            if(tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())) {
                deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                break;
            }
        }
        return deliveryFee == 0 ? "FREE" : Util.convertStringCurrencyFomatter(company, deliveryFee);
    }

    // Remove the last 3 characters of the post code to get the outcode.
    private String getOutCodeFromPostCode(String postCode) {


        String strOutcode = "";
        if (postCode != null && !postCode.equals(""))
        {
            // Math.max keeps the end index at zero for codes shorter than three characters, so
            // "AB" gives "" instead of throwing; "M1 1AE" gives "M1 ", then "M1" once spaces are
            // removed. Null or empty input also gives "".
            int outEnd = Math.max(0, postCode.length()-3);
            strOutcode = postCode.substring(0,outEnd).replace(" ", "");
        }
        return strOutcode;
    }

    /**
     * Inactive services are skipped, and a branch with no active service that reports open counts
     * as closed; each active service is checked with its own order type and minutes before close.
     */
    private boolean checkBranchOpen(Branch branch) {

        for (Service thisService : branch.getServices()) {
            if (!thisService.isActive())
                continue;

            OpeningTimeService openingTimeService = new OpeningTimeService();
            boolean isBranchOpen = openingTimeService.isBranchOpen(branch, thisService.getMinsBeforeClose(), thisService.getOrderType());
            if (isBranchOpen)
                return true;
        }
        return false;
    }

    class ViewHolder {
        ImageView imgLogo;
        ImageView imgDelivery;
        ImageView imgCollection;
        ImageView imgCard;
        ImageView imgCash;
        TextView tvName;
        TextView tvAddress;
        TextView tvDeliveryFee;
        TextView tvMinOrder;
        TextView tvPostCode;
        TextView tvIsOpen;
        TextView tvStartOrder;
        ImageView imgDisclosure;
    }
}
