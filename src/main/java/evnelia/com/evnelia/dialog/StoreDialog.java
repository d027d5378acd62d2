/*
 * Shows one branch in a styled dialog: open or closed state, logo, order and payment icons,
 * delivery fee and minimum order, discount banners, a basket total, and a two-page pager of menu
 * and info fragments tied to a tab strip. onCreateView reads the hosting MainActivity once and
 * then fills the views in a fixed order: bind views, build banners, fill branch details, total the
 * basket, and link pager and tabs. The banner text depends on mergeOrderDiscountRules, whose
 * numeric code tells checkOrderDiscount which rules to fold into a single line. A static list
 * records each instance from onCreate until onDetach or onDestroy, so other code can reach open
 * dialogs. The basket row opens a BasketDialog over the order items the activity holds.
 */
package evnelia.com.evnelia.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.evnelia.util.Constants;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.fragment.FragmentInfoStore;
import evnelia.com.evnelia.fragment.FragmentMenuStore;
import evnelia.com.evnelia.util.Util;

/**
 * Implements View.OnClickListener itself so the back image and the basket row share one onClick,
 * which tells them apart by reference.
 */
public class StoreDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Set only by the constructor; every header view and both pager fragments are built from it.
     */
    private Branch branch;
    private ImageView imgLogo;
    private ImageView imgDelivery;
    private ImageView imgCollection;
    private ImageView imgCard;
    private ImageView imgCash;
    /**
     * Container around the order and payment icons, removed only when the branch has no payment
     * methods at all.
     */
    private View viewPaymentMethod;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvDeliveryFee;
    private TextView tvMinOrder;
    private TextView tvPostCode;
    private TextView tvIsOpen;
    private ImageView imgBasket;
    private TextView tvBasket;
    private ImageView imgBack;
    private LinearLayout lnBasket;
    /**
     * Receives one TextView per banner line, added at runtime by checkOrderDiscount.
     */
    private LinearLayout lnOff;
    private FrameLayout frTitle;

    /**
     * The pager holds the real pages while the tab host only draws headers; changePage keeps both
     * on the same index.
     */
    private ViewPager viewPage;
    private FragmentTabHost mTabHost;
    private StoreDialogAdapter storeDialogAdapter;

    /**
     * Shared by every dialog of this class in the process; each instance joins it in onCreate and
     * leaves it in onDetach or onDestroy, and getInstances hands out this list itself.
     */
    private static List<StoreDialog> instances = new ArrayList<StoreDialog>();

    /**
     * Cast from getActivity in onCreateView; the helpers read company, postCode, city, area and
     * orderItems from it, so none of them may run before that cast.
     */
    private MainActivity activity;

    /**
     * Shows the summed item quantity, while tvBasket shows the money total.
     */
    private TextView tvAmountBasket;

    /**
     * Built once per dialog and passed to Picasso so the logo is drawn with 10dp rounded corners
     * and a zero-width border.
     */
    private Transformation transformation = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(10)
            .oval(false)
            .build();

    /**
     * The branch is passed only through the constructor and is not saved in arguments, which is why
     * MainActivity keeps the system from recreating its dialogs.
     */
    public StoreDialog(Branch branch){
        this.branch = branch;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog window exists, for DialogStyle to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // From here until the fragment detaches or is destroyed, this dialog can be found through
        // getInstances.
        instances.add(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Whichever of onDetach and onDestroy runs second finds nothing left to remove, and
        // List.remove then just returns false.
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
        // getDialog returns null when the fragment is used as an embedded view rather than a
        // dialog, so the fade is only set when a window exists; setting it on each start keeps it
        // after the dialog comes back from the background.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, since every step below reads data held by MainActivity; hosting this
        // dialog in another activity type fails this cast.
        activity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.dialog_store, container, false);
        // init binds every view field; the steps after it write into those fields, so it has to
        // run before them.
        init(view);
        checkOrderDiscount();
        setStoreDetail();
        setBasket();
        // Until changePage adds its listeners, swiping the pager and tapping a tab act
        // independently.
        changePage();
        return view;
    }

    private void checkOrderDiscount() {
        // The code decides which rules may be folded together; the loop then emits at most one
        // line per folded group and a full line for each rule outside a group.
        int mergeType = mergeOrderDiscountRules(branch.getOrderDiscountRules());

        // Keeps insertion order, so banners follow the order of the branch's rules, which the
        // adjacent-duplicate check further down depends on.
        Collection<String> discountBannerString = new LinkedList();

        // A reject flag marks a group whose single merged line has already been produced; later
        // rules of that group leave str empty and add nothing.
        boolean rejectDelivery = false;
        boolean rejectCollection = false;

        boolean rejectCash = false;
        boolean rejectCard = false;

        for (OrderDiscountRule dictDiscountRule : branch.getOrderDiscountRules()) {
            String str="";
            // Mode 1 reads the discount as a money amount and mode 2 as a fraction shown as a
            // percentage; any other mode leaves str empty, so that rule gets no banner.
            int chargeMode = dictDiscountRule.getChargeMode();
            if (mergeType == 0) {
                if (chargeMode == 1)
                    str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                else if (chargeMode == 2){
                    float discount = dictDiscountRule.getDiscount().floatValue();
                    // Example: a stored discount of 0.125 becomes 12.5, and Math.round gives 13,
                    // so the line starts "13% OFF when you spend".
                    discount = discount*100;
                    str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                }

            } else if (mergeType == 1) {
                // Code 1: the two DELIVERY rules share amount and threshold, so only the first
                // gives a line, and that line drops the payment type because it covers both.
                if (dictDiscountRule.getOrderType().equals("DELIVERY")) {
                    if (!rejectDelivery) {
                        rejectDelivery = true;
                        if (chargeMode == 1)
                            str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType();
                        else if (chargeMode == 2){
                            float discount = dictDiscountRule.getDiscount().floatValue();
                            discount = discount*100;
                            str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType();
                        }

                    }
                }
                else{
                    if (chargeMode == 1)
                        str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                    else if (chargeMode == 2){
                        float discount = dictDiscountRule.getDiscount().floatValue();
                        discount = discount*100;
                        str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                    }
                }

            } else if (mergeType == 2) {
                // Code 2 mirrors code 1 for the COLLECTION pair; every other rule keeps its full
                // order and payment text.
                if (dictDiscountRule.getOrderType().equals("COLLECTION")) {
                    if (!rejectCollection) {
                        rejectCollection = true;
                        if (chargeMode == 1)
                            str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType();
                        else if (chargeMode == 2){
                            float discount = dictDiscountRule.getDiscount().floatValue();
                            discount = discount*100;
                            str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType();
                        }
                    }
                } else{
                    if (chargeMode == 1)
                        str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                    else if (chargeMode == 2){
                        float discount = dictDiscountRule.getDiscount().floatValue();
                        discount = discount*100;
                        str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                    }
                }

            } else if (mergeType == 3) {
                // Code 3: both pairs fold but differ from each other, giving one DELIVERY line and
                // one COLLECTION line; a rule of any other order type matches neither test and
                // gets none. Example: DELIVERY cash and card both 10% over 20, COLLECTION cash and
                // card both 5 off over 15, give exactly two banners.
                if (dictDiscountRule.getOrderType().equals("DELIVERY")) {
                    if (!rejectDelivery) {
                        rejectDelivery = true;
                        if (chargeMode == 1)
                            str  = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType();
                        else if (chargeMode == 2){
                            float discount = dictDiscountRule.getDiscount().floatValue();
                            discount = discount*100;
                            str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType();
                        }
                    }
                }
                if (dictDiscountRule.getOrderType().equals("COLLECTION")) {
                    if (!rejectCollection) {
                        rejectCollection = true;
                        if (chargeMode == 1)
                            str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType();
                        else if (chargeMode == 2){
                            float discount = dictDiscountRule.getDiscount().floatValue();
                            discount = discount*100;
                            str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType();
                        }
                    }
                }

            } else if (mergeType == 4) {
                // Code 4: all four rules share one amount and threshold, so only the first rule in
                // the list yields a line, naming neither order nor payment type.
                if ((!rejectDelivery) && (!rejectCollection)) {
                    rejectDelivery = true;
                    rejectCollection = true;
                    if (chargeMode == 1)
                        str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue());
                    else if (chargeMode == 2){
                        float discount = dictDiscountRule.getDiscount().floatValue();
                        discount = discount*100;
                        str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue());
                    }
                }
            } else if (mergeType == 5) {
                // Code 5 means nothing folded, so each rule gets its full line with order and
                // payment type.
                if (chargeMode == 1)
                    str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                else if (chargeMode == 2){
                    float discount = dictDiscountRule.getDiscount().floatValue();
                    discount = discount*100;
                    str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                }

            } else if (mergeType == 6) {
                // Codes 6 to 8 repeat the order-type logic for payment type: 6 folds the CASH
                // pair, 7 the CARD pair, 8 both pairs separately, and a folded line names only the
                // payment type.
                if (dictDiscountRule.getPaymentType().equals("CASH")) {
                    if (!rejectCash) {
                        rejectCash = true;
                        if (chargeMode == 1)
                            str  = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getPaymentType();
                        else if (chargeMode == 2){
                            float discount = dictDiscountRule.getDiscount().floatValue();
                            discount = discount*100;
                            str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getPaymentType();
                        }
                    }
                }
                else{
                    if (chargeMode == 1)
                        str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                    else if (chargeMode == 2){
                        float discount = dictDiscountRule.getDiscount().floatValue();
                        discount = discount*100;
                        str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                    }
                }

            } else if (mergeType == 7) {
                if (dictDiscountRule.getPaymentType().equals("CARD")) {
                    if (!rejectCard) {
                        rejectCard = true;
                        if (chargeMode == 1)
                            str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getPaymentType();
                        else if (chargeMode == 2){
                            float discount = dictDiscountRule.getDiscount().floatValue();
                            discount = discount*100;
                            str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getPaymentType();
                        }
                    }
                }
                else{
                    if (chargeMode == 1)
                        str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                    else if (chargeMode == 2){
                        float discount = dictDiscountRule.getDiscount().floatValue();
                        discount = discount*100;
                        str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getOrderType() + " and "+ dictDiscountRule.getPaymentType();
                    }
                }
            } else if (mergeType == 8) {
                if (dictDiscountRule.getPaymentType().equals("CASH")) {
                    if (!rejectCash) {
                        rejectCash = true;
                        if (chargeMode == 1)
                            str  = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getPaymentType();
                        else if (chargeMode == 2){
                            float discount = dictDiscountRule.getDiscount().floatValue();
                            discount = discount*100;
                            str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getPaymentType();
                        }
                    }
                }
                if (dictDiscountRule.getPaymentType().equals("CARD")) {
                    if (!rejectCard) {
                        rejectCard = true;
                        if (chargeMode == 1)
                            str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getPaymentType();
                        else if (chargeMode == 2){
                            float discount = dictDiscountRule.getDiscount().floatValue();
                            discount = discount*100;
                            str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue()) + " " + dictDiscountRule.getPaymentType();
                        }
                    }
                }

            } else if (mergeType == 9) {
                // Code 9: both payment pairs share one amount and threshold, so only the first
                // rule produces a line, without order or payment type.
                if ((!rejectCash) && (!rejectCard)) {
                    rejectCash = true;
                    rejectCard = true;
                    if (chargeMode == 1)
                        str = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount().doubleValue()) + " OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue());
                    else if (chargeMode == 2){
                        float discount = dictDiscountRule.getDiscount().floatValue();
                        discount = discount*100;
                        str = Math.round(discount) + "% OFF when you spend "+ Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal().doubleValue());
                    }
                }
            }
            // Empty text comes from skipped group members or an unknown charge mode and is dropped
            // here.
            if(str.length() > 0) {
                discountBannerString.add(str);
            }
        }

        // Padding is set only when at least one banner exists, so a branch without discounts
        // leaves the container as laid out.
        for (int i =0; i<discountBannerString.size(); i++){
            lnOff.setPadding(0, 10, 0, 10);
            if (i>0) {
                // Only text identical to the line just before it is skipped; the same text
                // separated by a different line is shown twice.
                if(!(discountBannerString.toArray()[i].equals(discountBannerString.toArray()[i-1]))) {
                    LinearLayout.LayoutParams layoutParamsTvOff = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvOff = new TextView(activity);
                    tvOff.setLayoutParams(layoutParamsTvOff);
                    tvOff.setTextSize(14);
                    tvOff.setGravity(Gravity.CENTER);
                    tvOff.setTextColor(activity.getResources().getColor(R.color.white));
                    tvOff.setText(discountBannerString.toArray()[i].toString());
                    lnOff.addView(tvOff);
                }
            }
            else{
                LinearLayout.LayoutParams layoutParamsTvOff = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tvOff = new TextView(activity);
                tvOff.setLayoutParams(layoutParamsTvOff);
                tvOff.setTextSize(14);
                tvOff.setGravity(Gravity.CENTER);
                tvOff.setTextColor(activity.getResources().getColor(R.color.white));
                tvOff.setText(discountBannerString.toArray()[i].toString());
                lnOff.addView(tvOff);
            }
        }
    }

    // 0-4: rules merged by order type; 5-9: rules merged by payment type (5 + payment merge code)
    private int mergeOrderDiscountRules(Collection<OrderDiscountRule> orderDiscountRules) {
        // Starts at "nothing folded"; a pair counts only when a type has exactly two rules, so one
        // or three DELIVERY rules never fold.
        int mergeOrderType = 0;

        Collection<OrderDiscountRule> arrayDelivery = new LinkedList();
        Collection<OrderDiscountRule> arrayCollection = new LinkedList();

        for (OrderDiscountRule dictDiscountRule : orderDiscountRules) {
            if (dictDiscountRule.getOrderType().equals("DELIVERY")) {
                arrayDelivery.add(dictDiscountRule);
            }
            if (dictDiscountRule.getOrderType().equals("COLLECTION")) {
                arrayCollection.add(dictDiscountRule);
            }
        }

        if (arrayDelivery.size() == 2) {
            OrderDiscountRule dictDiscountRule1 = (OrderDiscountRule) arrayDelivery.toArray()[0];
            OrderDiscountRule dictDiscountRule2 = (OrderDiscountRule) arrayDelivery.toArray()[1];

            // Two rules fold only when both the discount and the subtotal are equal as doubles.
            if (dictDiscountRule1.getDiscount().doubleValue() == dictDiscountRule2.getDiscount().doubleValue() && dictDiscountRule1.getSubTotal().doubleValue() == dictDiscountRule2.getSubTotal().doubleValue()) {
                mergeOrderType = 1;
            }
        }

        if (arrayCollection.size() == 2) {
            OrderDiscountRule dictDiscountRule1 = (OrderDiscountRule) arrayCollection.toArray()[0];
            OrderDiscountRule dictDiscountRule2 = (OrderDiscountRule) arrayCollection.toArray()[1];

            if (dictDiscountRule1.getDiscount().doubleValue() == dictDiscountRule2.getDiscount().doubleValue() && dictDiscountRule1.getSubTotal().doubleValue() == dictDiscountRule2.getSubTotal().doubleValue()) {
                // Combines both findings: 2 for the collection pair alone, 3 for both pairs, and 4
                // when the two pairs also equal each other.
                if (mergeOrderType == 0) {
                    mergeOrderType = 2;
                } else if (mergeOrderType == 1) {
                    mergeOrderType = 3;

                    if (arrayDelivery.size() == 2) {
                        OrderDiscountRule dictDiscountRule1a = (OrderDiscountRule) arrayDelivery.toArray()[0];
                        OrderDiscountRule dictDiscountRule2a = (OrderDiscountRule) arrayCollection.toArray()[0];

                        // Comparing only the first rule of each pair is enough, because each pair
                        // was already found equal within itself.
                        if (dictDiscountRule1a.getDiscount().doubleValue() == dictDiscountRule2a.getDiscount().doubleValue() && dictDiscountRule1a.getSubTotal().doubleValue() == dictDiscountRule2a.getSubTotal().doubleValue()) {
                            mergeOrderType = 4;
                        }
                    }
                }
            }
        }


        // Payment type is examined only when order type folded nothing, so an order-type fold
        // always takes precedence.
        if (mergeOrderType == 0) {
            int mergePaymentType = 0;
            Collection<OrderDiscountRule> arrayCash = new LinkedList();
            Collection<OrderDiscountRule> arrayCard = new LinkedList();

            for (OrderDiscountRule dictDiscountRule : orderDiscountRules) {
                if (dictDiscountRule.getPaymentType().equals("CASH")) {
                    arrayCash.add(dictDiscountRule);
                }
                if (dictDiscountRule.getPaymentType().equals("CARD")) {
                    arrayCard.add(dictDiscountRule);
                }
            }

            if (arrayCash.size() == 2) {
                OrderDiscountRule dictDiscountRule1 = (OrderDiscountRule) arrayCash.toArray()[0];
                OrderDiscountRule dictDiscountRule2 = (OrderDiscountRule) arrayCash.toArray()[1];

                if (dictDiscountRule1.getDiscount().doubleValue() == dictDiscountRule2.getDiscount().doubleValue() && dictDiscountRule1.getSubTotal().doubleValue() == dictDiscountRule2.getSubTotal().doubleValue()) {
                    mergePaymentType = 1;
                }
            }

            if (arrayCard.size() == 2) {
                OrderDiscountRule dictDiscountRule1 = (OrderDiscountRule) arrayCard.toArray()[0];
                OrderDiscountRule dictDiscountRule2 = (OrderDiscountRule) arrayCard.toArray()[1];

                if (dictDiscountRule1.getDiscount().doubleValue() == dictDiscountRule2.getDiscount().doubleValue() && dictDiscountRule1.getSubTotal().doubleValue() == dictDiscountRule2.getSubTotal().doubleValue()) {
                    if (mergePaymentType == 0) {
                        mergePaymentType = 2;
                    } else if (mergePaymentType == 1) {
                        mergePaymentType = 3;

                        if (arrayCash.size() == 2) {
                            OrderDiscountRule dictDiscountRule1a = (OrderDiscountRule) arrayCash.toArray()[0];
                            OrderDiscountRule dictDiscountRule2a = (OrderDiscountRule) arrayCard.toArray()[0];

                            if (dictDiscountRule1a.getDiscount().doubleValue() == dictDiscountRule2a.getDiscount().doubleValue() && dictDiscountRule1a.getSubTotal().doubleValue() == dictDiscountRule2a.getSubTotal().doubleValue()) {
                                mergePaymentType = 4;
                            }
                        }
                    }
                }
            }
            // Shifting by 5 keeps payment codes apart from order codes, so whenever no order-type
            // pair folded the result is 5 to 9, with 5 meaning neither kind folded. Example: an
            // equal CASH pair and an unequal CARD pair give payment code 1 and a return of 6.
            mergeOrderType = 5 + mergePaymentType;
        }

        return mergeOrderType;
    }

    private void setStoreDetail() {
        // Util.checkBranchOpen decides both the label and its background colour.
        if(Util.checkBranchOpen(branch)){
            tvIsOpen.setText(getString(R.string.store_open));
            tvIsOpen.setBackgroundColor(activity.getResources().getColor(R.color.open_retaurant));
        }
        else {
            tvIsOpen.setText(getString(R.string.store_close));
            tvIsOpen.setBackgroundColor(activity.getResources().getColor(R.color.closed_retaurant));
        }

        Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();

        ArrayList<String> orderTypes = new ArrayList<>();
        ArrayList<String> paymentTypes = new ArrayList<>();
        // Collects each order type and payment type once, in first-seen order, from the branch's
        // payment methods; the icons below are hidden for any type never seen.
        for (int j = 0; j < paymentMethods.size(); j++) {
            PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[j];
            String orderType = paymentMethod.getOrderType();
            String paymentType = paymentMethod.getPaymentType();

            if (!orderTypes.contains(orderType))
                orderTypes.add(orderType);

            if (!paymentTypes.contains(paymentType))
                paymentTypes.add(paymentType);
        }

        if (!orderTypes.contains("DELIVERY"))
            imgDelivery.setVisibility(View.GONE);

        if (!orderTypes.contains("COLLECTION"))
            imgCollection.setVisibility(View.GONE);
        if (!paymentTypes.contains("CARD"))
            imgCard.setVisibility(View.GONE);

        if (!paymentTypes.contains("CASH"))
            imgCash.setVisibility(View.GONE);

        // Both lists are empty only when the branch has no payment methods, and then the whole
        // icon row goes.
        if (orderTypes.size() == 0 && paymentTypes.size() == 0)
            viewPaymentMethod.setVisibility(View.GONE);

        StringBuffer address = new StringBuffer();
        if ("VENDOR A".equals("VENDOR B")) {
            if (branch.getAddressLine2().equals(""))
                address.append(branch.getAddressLine1() + ", " + branch.getPostCode());
            else
                address.append(branch.getAddressLine1() + ", " + branch.getAddressLine2() + ", " + branch.getPostCode());
        }
        else if (Constants.COMPANY_TYPE.equals("PORTAL")) {
            // In PORTAL builds the second line lists cuisine names, joined by ", " with none after
            // the last; for example Indian and Thai give "Indian, Thai".
            Collection<CuisineType> cuisineTypes = branch.getCuisineTypes();
            for (int j = 0; j < cuisineTypes.size(); j++) {
                CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[j];

                address.append(cuisineType.getName());

                if (j != cuisineTypes.size() - 1) {
                    address.append(", ");
                }
            }
        }

        String imageUrl = branch.getLocationWebLogoUrl();

        // A null URL leaves the logo view as the layout set it; an empty URL hides it but keeps
        // its space; otherwise Picasso loads it with the rounded transformation and shows no_image
        // while loading or on error.
        if (imageUrl != null) {
            if (imageUrl.isEmpty() == false && imageUrl.length() > 0) {
                imgLogo.setVisibility(View.VISIBLE);
                Picasso.with(activity)
                        .load(imageUrl).transform(transformation)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(imgLogo);
            } else {
                imgLogo.setVisibility(View.INVISIBLE);
            }
        }

        tvName.setText(String.valueOf(branch.getName()));
        tvAddress.setText(address);

        // Nothing was built for the second line, so the row is removed from layout rather than
        // left blank.
        if(address.toString().equals("")){
            tvAddress.setVisibility(View.GONE);
        }

        String strOutCodeBranch;

        // The company's zone type picks how fee and minimum are found: by outward code, by city
        // and area, or by full zip code.
        if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
            // The branch shows only its outward code, and the customer's searched postcode is
            // reduced the same way to find the zone.
            strOutCodeBranch = getOutCodeFromPostCode(branch.getPostCode());
            tvPostCode.setText(strOutCodeBranch);

            String strOutCodeSearch = getOutCodeFromPostCode(activity.postCode);
            String deliveryCharge = getDeliveryCharge(strOutCodeSearch, this.branch.getDeliveryZones());
            tvDeliveryFee.setText(deliveryCharge);

            String minDeliveryAmount = getMinDeliveryAmount(strOutCodeSearch, this.branch.getDeliveryZones());
            tvMinOrder.setText(minDeliveryAmount);

        } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
            tvPostCode.setVisibility(View.GONE);
            DeliveryZone deliveryZone = getDeliveryZone(branch, this.activity.city.getCity(), this.activity.area.getArea());
            // When no zone matches the activity's city and area, the fee and minimum views keep
            // whatever text the layout gave them.
            if (deliveryZone != null) {
                tvPostCode.setText(deliveryZone.getArea());

                double deliveryFee = deliveryZone.getDeliveryFee().doubleValue();

                String strDeliveryCharge;
                // A zero fee reads "FREE" rather than a formatted zero amount.
                if (deliveryFee == 0)
                    strDeliveryCharge = "FREE";
                else
                    strDeliveryCharge = Util.convertStringCurrencyFomatter(activity.company, deliveryFee);

                tvDeliveryFee.setText(strDeliveryCharge);

                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();

                String strMin = Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
                tvMinOrder.setText(strMin);
            }

        } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
            tvPostCode.setText(branch.getPostCode());

            // Matches the full postcode, ignoring case; with no match the fee and minimum views
            // keep their layout text.
            DeliveryZone deliveryZone = getDeliveryZone(branch, this.activity.postCode);
            if (deliveryZone != null) {
                double deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                String strDeliveryCharge;
                if (deliveryFee == 0)
                    strDeliveryCharge = "FREE";
                else
                    strDeliveryCharge = Util.convertStringCurrencyFomatter(activity.company, deliveryFee);

                tvDeliveryFee.setText(strDeliveryCharge);

                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();

                String strMin = Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
                tvMinOrder.setText(strMin);
            }
        }
    }

    /**
     * Lowercases both sides to ignore case and checks every zone without stopping, so when several
     * zones share a zip code the last one wins.
     */
    private DeliveryZone getDeliveryZone(Branch item, String postCodeSearch) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if (thisDeliveryZone.getZipCode().toLowerCase().equals(postCodeSearch.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        return deliveryZone;
    }

    /**
     * Both area and city must match, ignoring case; like the zip lookup it keeps the last matching
     * zone.
     */
    private DeliveryZone getDeliveryZone(Branch item, String strCity, String strArea) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if (thisDeliveryZone.getArea().toLowerCase().equals(strArea.toLowerCase()) && thisDeliveryZone.getCity().toLowerCase().equals(strCity.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        return deliveryZone;
    }

    /**
     * Stops at the first zone whose first zip part matches, ignoring case; with no match the
     * minimum stays 0 and is still formatted as currency.
     */
    private String getMinDeliveryAmount(String strOutCodeSearch, Collection<DeliveryZone> deliveryZones) {
        double minimumDelivery = 0;
        for (DeliveryZone deliveryZone : deliveryZones) {
            String tmpOutCode = deliveryZone.getFirstPartZipCode();
            if (tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())) {
                minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                break;
            }
        }
        return Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
    }

    /**
     * Uses the same first-match search as the minimum; with no match the fee stays 0 and is shown
     * as "FREE", the same as a real zero fee.
     */
    private String getDeliveryCharge(String strOutCodeSearch, Collection<DeliveryZone> deliveryZones) {
        double deliveryFee = 0;
        String strDeliveryCharge;

        for (DeliveryZone deliveryZone : deliveryZones) {

            String tmpOutCode = deliveryZone.getFirstPartZipCode();

            if (tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())) {
                deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                break;
            }
        }

        if (deliveryFee == 0)
            strDeliveryCharge = "FREE";
        else
            strDeliveryCharge = Util.convertStringCurrencyFomatter(activity.company, deliveryFee);
        return strDeliveryCharge;
    }

    /**
     * Treats the last three characters as the inward part. Example: "AB1 2CD" has length 7, so
     * outEnd is 4, substring gives "AB1 " and removing spaces leaves "AB1"; null or empty input
     * returns an empty string.
     */
    private String getOutCodeFromPostCode(String postCode) {
        String out = "";
        if (postCode != null && !postCode.equals("")) {
            int outEnd = postCode.length() - 3;
            out = postCode.substring(0, outEnd).replace(" ", "");
        }
        return out;
    }

    /**
     * Public so the basket figures can be refreshed after the dialog is built; each call rereads
     * the activity's order items.
     */
    public void setBasket(){
        double totalPrice = 0;
        for(int i = 0; i < this.activity.orderItems.size(); i++){
            OrderItem orderItem= (OrderItem) this.activity.orderItems.toArray()[i];
            // Each line adds product price times quantity, and each chosen option adds its price
            // times the same quantity. Example: price 5.00, quantity 2 and one option at 1.50 give
            // 10.00 + 3.00 = 13.00.
            totalPrice += orderItem.getProduct().getPrice().doubleValue() * orderItem.getQuantity();

            for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];

                    if (orderItemOption.getOption() != null) {
                        totalPrice += (orderItemOption.getOption().getPrice().doubleValue() * orderItem.getQuantity());
                    }
                    else{
                        totalPrice += (orderItem.getProduct().getPrice().doubleValue() * orderItem.getQuantity());
                    }

            }
        }

        int countItem = 0 ;
        // Counts units rather than lines: two lines with quantities 2 and 1 show 3.
        for(OrderItem orderItem : this.activity.orderItems){
            countItem = countItem + orderItem.getQuantity();
        }

        tvAmountBasket.setText(""+countItem);
        tvBasket.setText(Util.convertStringCurrencyFomatter(this.activity.company, totalPrice));
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgLogo = (ImageView) view.findViewById(R.id.img_picture);
        imgDelivery = (ImageView) view.findViewById(R.id.img_delivery);
        imgCollection = (ImageView) view.findViewById(R.id.img_collection);
        imgCard = (ImageView) view.findViewById(R.id.img_card);
        imgCash = (ImageView) view.findViewById(R.id.img_cash);
        viewPaymentMethod = view.findViewById(R.id.view_paymentMethod);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvDeliveryFee = (TextView) view.findViewById(R.id.tv_delivery_fee);
        tvMinOrder = (TextView) view.findViewById(R.id.tv_min_order);
        tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
        tvIsOpen = (TextView) view.findViewById(R.id.tv_is_open);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBasket = (ImageView) view.findViewById(R.id.img_basket);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        lnOff = (LinearLayout) view.findViewById(R.id.ln_off);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);

        // Using the child fragment manager ties the pager fragments to this dialog's lifecycle
        // rather than to the activity's.
        this.storeDialogAdapter = new StoreDialogAdapter(getChildFragmentManager());
        this.viewPage = (ViewPager) view.findViewById(R.id.pager);
        // With only two pages and a limit of 1, both pages stay created once either is shown.
        this.viewPage.setOffscreenPageLimit(1);
        this.viewPage.setAdapter(this.storeDialogAdapter);
        this.viewPage.setCurrentItem(0);

        this.mTabHost = (FragmentTabHost) view.findViewById(R.id.tabs);
        this.mTabHost.setup(getActivity(), getChildFragmentManager());

        // Tabs carry empty Fragment placeholders, since the real pages live in the pager; tab
        // order must match pager positions, with tab 0 the menu and tab 1 the info page as in
        // StoreDialogAdapter.getItem.
        this.mTabHost.addTab(this.mTabHost.newTabSpec("tab1").setIndicator(getTabIndicator(this.mTabHost.getContext(), this.activity.getResources().getString(R.string.store_menu))), Fragment.class, null);
        this.mTabHost.addTab(this.mTabHost.newTabSpec("tab2").setIndicator(getTabIndicator(this.mTabHost.getContext(), this.activity.getResources().getString(R.string.store_info))), Fragment.class, null);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        if (!"VENDOR A".equals("VENDOR C") && !"VENDOR A".equals("VENDOR D") && !"VENDOR A".equals("VENDOR E") && !"VENDOR A".equals("VENDOR F") && !"VENDOR A".equals("VENDOR G")) {
            fab.setVisibility(View.GONE);
        }

        // Opens the Zopim chat screen from the host activity.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ZopimChatActivity.class);
                startActivity(intent);
            }
        });

        // Both go to this class's onClick, which tells them apart by identity.
        this.imgBack.setOnClickListener(this);
        this.lnBasket.setOnClickListener(this);

        if("VENDOR A".equals("VENDOR H")) {
            Util.overrideFonts(activity, view);
        }
    }

    private View getTabIndicator(Context context, String title) {
        // Each tab gets its own freshly inflated header view; no parent is given because the tab
        // host attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);

        tv.setText(title);
        return view;
    }

    private void changePage(){
        // Swiping selects the matching tab, and tapping a tab moves the pager, so both always show
        // the same index.
        this.viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Setting the tab or page that is already current does not fire the other listener
                // again, which keeps the pair from looping.
                mTabHost.setCurrentTab(position);
            }
        });

        this.mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                viewPage.setCurrentItem(mTabHost.getCurrentTab());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compared by reference against the fields bound in init.
        if(v == this.imgBack){
            dismiss();
        }
        else if(v == this.lnBasket)
        {
            // Shown through the child fragment manager, so the basket dialog is nested under this
            // one.
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        }
    }

    /**
     * Returns the shared list itself, so changes made by a caller affect it directly.
     */
    public static List<StoreDialog> getInstances(){
        return instances;
    }

    /**
     * An inner class so it can read the enclosing dialog's branch and activity when building
     * pages.
     */
    private class StoreDialogAdapter extends FragmentPagerAdapter {
        public StoreDialogAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when its fragment manager has no page for the
            // position yet, so each page is normally built once per dialog view.
            Fragment fragment = null;
            // getCount returns 2, so only positions 0 and 1 are requested and the null default is
            // not reached.
            switch (position){
                case 0:
                    fragment = new FragmentMenuStore(branch, activity.company);
                    break;

                case 1:
                    fragment = new FragmentInfoStore(branch, activity.company);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
