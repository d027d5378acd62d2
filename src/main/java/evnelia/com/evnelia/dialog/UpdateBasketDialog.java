/*
 * A dialog fragment that edits one basket entry: it shows the entry's product, restores its
 * quantity, instructions and chosen options, lets the user change them, and writes the result back
 * at the same basket position. onCreateView runs init, setBasket and getItem in that order. init
 * seeds the form from the entry, setBasket sums the whole basket, and getItem builds one section
 * per option group through getlinearChild, plus a sub-option section through getlinearChild2 when
 * a chosen option has groups of its own. The many click handlers share mutable fields: the
 * per-group slots, messages and counts, the list of ticked options, and the three price stores
 * that feed the shown total. The update button either removes the entry when the quantity is zero,
 * or checks the group messages and the branch's opening state and then rebuilds the entry's
 * options in createOrderItemOptions.
 */
package evnelia.com.evnelia.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * The class itself is the listener for the fixed controls registered in init (back, basket, minus,
 * plus and the update button); every option row, radio and checkbox gets its own anonymous
 * listener instead.
 */
public class UpdateBasketDialog extends DialogFragment implements OnClickListener {

    private EditText edtInstructions;
    private Button btnAddToCart;
    private LinearLayout lnBasket;
    private TextView tvBasket;
    private LinearLayout lnContainer,lnContainer2;
    private TextView tvAmountBasket;
    private ImageView imgBasket;
    /**
     * Set in getItem from the edited entry, and updateBasket writes the same object back onto the
     * entry.
     */
    private Product product;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private ImageView imgProduct;
    private TextView tvName;
    private TextView tvDesciptions;
    private TextView tvPrice;
    private TextView tvQuantity;
    private ImageView imgMinus;
    private ImageView imgPlus;
    private LinearLayout lnQuantity;
    /**
     * The host activity, cast in onCreateView, so the dialog only works when hosted by
     * MainActivity; the basket list, the company used for currency formatting and the branch used
     * for the opening check are all read from it.
     */
    private MainActivity activity;
    /**
     * Starts at 1, but init replaces it with the entry's quantity before getItem displays it. The
     * minus button can bring it down to 0, and the update button then treats the tap as a removal.
     */
    private int quantity = 1;
    private Collection<Option> options;
    /**
     * Scratch reference to the option list of the group being built or clicked; getlinearChild and
     * the radio handlers reassign it, so it carries no state from one call to the next.
     */
    private Collection<Option> parentOptions;

    /**
     * Accumulates the chosen options inside createOrderItemOptions before each is stamped with the
     * quantity and a subtotal.
     */
    private Collection<OrderItemOption> orderItemOptions = new LinkedList<>();
    /**
     * Holds every ticked multi-choice option and every ticked sub-option, shared across all
     * groups. Handlers build a fresh OrderItemOption for each click and rely on contains and
     * remove, which compare with OrderItemOption.equals, to find the entry stored by an earlier
     * click.
     */
    private Collection<OrderItemOption> checkedOrderItemOptions = new LinkedList<>();
    /**
     * This is true once any multi-choice group is built. After that, an empty
     * checkedOrderItemOptions also leaves isChooseOption false in the radio handlers.
     */
    private boolean hasMultiChoiceGroup = false;

    /**
     * One slot per top-level group. A radio group's slot stays null until an option is picked,
     * while a multi-choice group's slot gets an empty placeholder at build time, so a null slot
     * means an unchosen radio group. In the no-option layout it is a zero-length array.
     */
    private OrderItemOption[] arrOrderItemOptions;
    /**
     * Scratch object rebuilt by each handler before it is stored or compared; its value once a
     * handler returns carries no meaning of its own.
     */
    private OrderItemOption orderItemOption = new OrderItemOption();
    /**
     * Whether the selection is complete enough to update. Handlers recompute it after each change,
     * and the update button forces it to false when any group message is non-empty.
     */
    private boolean isChooseOption = false;
    /**
     * Per-group validation text; an empty string means the group is satisfied, and the update
     * button shows the first non-empty one. It stays null when the product has no option groups.
     */
    private String[] message;
    /**
     * Per-group count of ticked multi-choice options, compared with the group's minChoice and
     * maxChoice on each tick and untick.
     */
    private int[] numChoose;
    /**
     * singleChoicePrices holds one slot per option group for the single-choice (radio) price; 0
     * means nothing priced is chosen in that group. multiChoicePrices holds the prices of ticked
     * multi-choice options, and subOptionPrices holds the prices of ticked sub-options. The shown
     * total is (price + sum of singleChoicePrices + sum of multiChoicePrices + sum of
     * subOptionPrices) * quantity; for example, (5.00 + 1.50 + 0.75 + 0.50) * 2 = 15.50.
     */
    private double singleChoicePrices[];
    private int positionOption = -1;
    /**
     * Base product price added into every recomputed total. It stays 0 when the product's own
     * price prints as "0.00" and it has option groups, so in that case the totals come only from
     * the options.
     */
    private double price =0;
    private Collection<Double> multiChoicePrices =new LinkedList<>();
    private Collection<Double> subOptionPrices =new LinkedList<>();

    /**
     * The basket entry being edited. init, setBasket's callers and getItem read it without a null
     * check, so it has to come from the two-argument constructor.
     */
    private OrderItem orderItem;
    /**
     * Index of the entry in the iteration order of activity.orderItems, used both to replace the
     * entry on update and to remove it when the quantity is zero.
     */
    private int position;

    /**
     * Leaves orderItem and position unset; onCreateView needs orderItem, so this form only works
     * if those fields are supplied some other way.
     */
    public UpdateBasketDialog() {
    }


    /**
     * Holds the entry and its basket index in plain fields for the lifetime of this instance.
     */
    public UpdateBasketDialog(OrderItem orderItem,int position) {
        this.orderItem = orderItem;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's DialogStyle theme in onCreate, before the dialog window is created.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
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
        // getDialog can be null when the fragment is used without a dialog, so the fade animation
        // is set only when a dialog window exists; it is reapplied each time the fragment starts.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        options = new LinkedList<>();
        activity = (MainActivity) getActivity();
        final View view = inflater.inflate(R.layout.dialog_add_item, container, false);
        // init must run first: it binds every view that setBasket and getItem write to, and it
        // loads quantity from the entry before getItem shows it.
        init(view);
        setBasket();
        getItem();

        return view;
    }

    /**
     * Sums the whole basket, not just this entry: each item adds its product price times its
     * quantity, and each of its options with an option adds that option's price times the item's
     * quantity. For example, a 4.00 product with quantity 2 and one 1.00 option adds 8.00 + 2.00 =
     * 10.00 to the total.
     */
    private void setBasket() {
        double totalPrice = 0;
        for (int i = 0; i < activity.orderItems.size(); i++) {
            OrderItem orderItem = (OrderItem) activity.orderItems.toArray()[i];
            totalPrice += orderItem.getProduct().getPrice().floatValue()  * orderItem.getQuantity();
            for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];
                if (orderItemOption.getOption() != null) {
                    totalPrice += orderItemOption.getOption().getPrice().doubleValue() * orderItem.getQuantity();
                } else {
                    totalPrice += orderItem.getProduct().getPrice().doubleValue() * orderItem.getQuantity();
                }
            }

        }
        // The badge counts units rather than entries: two entries with quantities 2 and 3 show 5.
        int countItem = 0;
        for (OrderItem orderItem : activity.orderItems) {
            countItem += orderItem.getQuantity();
        }
        tvAmountBasket.setText("" + countItem);
        // The total is formatted with the activity's company currency settings through Util.
        tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company, totalPrice));
    }


    /**
     * Fills the product header and chooses one of three layouts from the product's price and
     * option groups: options only when the price prints as "0.00" and groups exist, price only
     * when there are no groups, and price plus options otherwise.
     */
    private void getItem() {
        product = orderItem.getProduct();
        // The photo is shown only for a non-null, non-empty URL; Picasso shows the no_image
        // drawable while loading and again if the load fails, and the image view is hidden in
        // every other case.
        if (product.getProductPhotoUrl() != null) {
            String productPhotoUrl = product.getProductPhotoUrl();
            if (!productPhotoUrl.isEmpty() && productPhotoUrl.length() > 0) {
                imgProduct.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(productPhotoUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgProduct);
            } else imgProduct.setVisibility(View.GONE);
        } else imgProduct.setVisibility(View.GONE);

        // The name is upper-cased, so the product must have a non-null name here.
        tvName.setText("" + product.getName().toUpperCase());
        tvDesciptions.setText("" + product.getDescription());
        tvQuantity.setText("" + quantity);

        // The zero test compares the price's printed text with "0.00", so it depends on how the
        // price type prints itself. When it matches and groups exist, price is left at 0 and only
        // option prices make up later totals.
        if (String.valueOf(product.getPrice()).equals("0.00") && product.getOptionGroups().size() > 0) {
            lnContainer.setVisibility(View.VISIBLE);
            getlinearChild(product);

        } else {
            tvPrice.setVisibility(View.VISIBLE);
            price= product.getPrice().doubleValue();
            // With no groups the entry counts as complete at once, so the update button goes
            // straight to the branch check. The zero-length slot array means
            // createOrderItemOptions adds nothing from it.
            if (product.getOptionGroups().size() < 1) {
                isChooseOption = true;
                tvPrice.setVisibility(View.VISIBLE);
                lnContainer.setVisibility(View.GONE);
                lnContainer2.setVisibility(View.GONE);
                orderItemOption = new OrderItemOption();
                Option option = new Option();
                option.setPrice(product.getPrice());
                orderItemOption.setOption(option);
                // message and singleChoicePrices stay null in this layout, which is why the
                // quantity handlers and the update button check them for null before looping.
                arrOrderItemOptions = new OrderItemOption[0];

            } else {
                tvPrice.setVisibility(View.VISIBLE);
                lnContainer.setVisibility(View.VISIBLE);
                lnContainer2.setVisibility(View.GONE);
                getlinearChild(product);
            }
        }

    }

    /**
     * Builds the sub-option panel in lnContainer2 for a chosen top-level option, using only the
     * first of that option's own groups; every sub-option becomes a checkbox row. Callers clear
     * lnContainer2 before calling, and ticked sub-options go into checkedOrderItemOptions with the
     * top-level group as parent group and the chosen option as parent option, so they are saved
     * alongside the top-level choices.
     */
    private void getlinearChild2(Option parentOption,OptionGroup parentOptionGroup) {
        OptionGroup subOptionGroup = (OptionGroup) parentOption.getOptionGroups().toArray()[0];
        Collection<Option> subOptions = subOptionGroup.getOptions();
        lnContainer2.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParamsLnNameOptionGroup = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout lnNameOptionGroup = new LinearLayout(activity);
        lnNameOptionGroup.setLayoutParams(layoutParamsLnNameOptionGroup);

        LinearLayout.LayoutParams layoutParamsTvNameSubOptionGroup = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvNameSubOptionGroup = new TextView(activity);
        tvNameSubOptionGroup.setLayoutParams(layoutParamsTvNameSubOptionGroup);
        tvNameSubOptionGroup.setText("choose " + subOptionGroup.getName());
        tvNameSubOptionGroup.setTextSize(20);
        tvNameSubOptionGroup.setPadding(10, 10, 10, 10);
        tvNameSubOptionGroup.setTextColor(activity.getResources().getColor(R.color.colorPrimary2));
        lnNameOptionGroup.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));

        lnNameOptionGroup.addView(tvNameSubOptionGroup);

        lnContainer2.addView(lnNameOptionGroup);


        // The array is sized to the sub-options so the row id, which runs from 0 up, can index it
        // directly.
        final CheckBox[] checkBoxes = new CheckBox[subOptions.size()];

        for (int i = 0; i < subOptions.size(); i++) {
            final Option subOption = (Option) subOptions.toArray()[i];

            LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsLiner.setMargins(10, 10, 10, 10);
            final LinearLayout linear = new LinearLayout(activity);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setLayoutParams(layoutParamsLiner);
            // the row id is used as the index into checkBoxes
            linear.setId(i);
            // Height of the 1 dp divider drawn under each row, converted to pixels.
            int dpView = Util.dpAsPixels(activity, 1);
            // Name and price share the row by weights 3 to 1, and the checkbox keeps its natural
            // width at the end.
            LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
            LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams layoutParamsRadio = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpView);

            layoutParamsTvPrice.setMargins(10, 0, 0, 0);

            layoutParamsView.setMargins(0, 0, 10, 0);
            TextView tvName = new TextView(activity);
            tvName.setLayoutParams(layoutParamsTvName);
            tvName.setText("" + subOption.getName());
            tvName.setTextSize(18);
            tvName.setTextColor(activity.getResources().getColor(R.color.black));
            // Names are aligned to the end when the default locale's display language matches the
            // Arabic-script name given here.
            if (Locale.getDefault().getDisplayLanguage().equals("العربية"))
                tvName.setGravity(Gravity.END);

            TextView tvPrice = new TextView(activity);
            tvPrice.setLayoutParams(layoutParamsTvPrice);
            // Unlike top-level rows, a sub-option row shows its price even when it is zero.
            tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, subOption.getPrice().doubleValue()));
            tvPrice.setTextSize(18);
            tvPrice.setTextColor(activity.getResources().getColor(R.color.green));

            checkBoxes[i] = new CheckBox(activity);
            checkBoxes[i].setLayoutParams(layoutParamsRadio);

            linear.addView(tvName);
            linear.addView(tvPrice);
            linear.addView(checkBoxes[i]);

            View vView = new View(activity);
            vView.setLayoutParams(layoutParamsView);
            vView.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));

            lnContainer2.addView(linear);
            lnContainer2.addView(vView);
            // A sub-option counts as already chosen when its name equals the option name of any
            // option stored on the entry, so restoring needs every stored OrderItemOption to carry
            // a non-null option.
            for (OrderItemOption orderItemOptionUpdate : orderItem.getOrderItemOptions()) {
                if (subOption.getName().equals(orderItemOptionUpdate.getOption().getName())) {
                    orderItemOption = new OrderItemOption();
                    orderItemOption.setOption(subOption);
                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                    checkBoxes[i].setChecked(true);
                    // This is added even for "0.00" prices, unlike the click handlers. A zero adds
                    // nothing to the total, but it is an extra entry in subOptionPrices.
                    subOptionPrices.add(subOption.getPrice().doubleValue());

                    // The parent option is set only on the object that is actually added, so an
                    // equal entry already in the list is left as it was.
                    if (!checkedOrderItemOptions.contains(orderItemOption)) {
                        orderItemOption.setParentOption(parentOption);
                        checkedOrderItemOptions.add(orderItemOption);
                    }
                }
            }


            // A tap on the row reads the checkbox before anything has changed it, so this handler
            // flips the box by hand: a ticked box is unticked and its price removed, an unticked
            // box is ticked and its price added.
            linear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderItemOption = new OrderItemOption();
                    orderItemOption.setOption(subOption);
                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                    int myId = v.getId();
                    if (checkBoxes[myId].isChecked()) {
                        checkBoxes[myId].setChecked(false);
                        // remove finds the stored entry through equals on the fresh object, since
                        // the entry added earlier is a different instance.
                        checkedOrderItemOptions.remove(orderItemOption);
                        // Only options whose price does not render as "0.00" touch subOptionPrices,
                        // so free sub-options never change the total.
                        if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                            subOptionPrices.remove(subOption.getPrice().doubleValue());
                            // The total is rebuilt from scratch on every change instead of being
                            // adjusted, so the shown price always matches the current contents of
                            // the three price stores.
                            double total = price;
                            for (double item : singleChoicePrices)
                                total += item;
                            for (double item : multiChoicePrices)
                                total += item;

                            for (double item : subOptionPrices)
                                total += item;
                            setPrice(quantity * total);
                        }
                    } else {
                        checkBoxes[myId].setChecked(true);
                        if (!checkedOrderItemOptions.contains(orderItemOption)) {

                            orderItemOption.setParentOption(parentOption);
                            checkedOrderItemOptions.add(orderItemOption);
                        }
                        if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                            subOptionPrices.add(subOption.getPrice().doubleValue());
                            double total = price;
                            for (double item : singleChoicePrices)
                                total += item;
                            for (double item : multiChoicePrices)
                                total += item;

                            for (double item : subOptionPrices)
                                total += item;
                            setPrice(quantity * total);
                        }
                    }

                }
            });

// The checkbox has already toggled itself when its own listener runs, so isChecked here gives the
// new state: true means it was just ticked, which is the opposite test from the row handler above.
int finalI = i;
            checkBoxes[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderItemOption = new OrderItemOption();
                    orderItemOption.setOption(subOption);
                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                    if (checkBoxes[finalI].isChecked()) {
                        checkBoxes[finalI].setChecked(true);
                        if (!checkedOrderItemOptions.contains(orderItemOption)) {
                            orderItemOption.setParentOption(parentOption);
                            checkedOrderItemOptions.add(orderItemOption);
                        }
                        if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                            subOptionPrices.add(subOption.getPrice().doubleValue());
                            double total = price;
                            for (double item : singleChoicePrices)
                                total += item;
                            for (double item : multiChoicePrices)
                                total += item;

                            for (double item : subOptionPrices)
                                total += item;
                            setPrice(quantity * total);
                        }
                    } else {
                        checkBoxes[finalI].setChecked(false);
                        checkedOrderItemOptions.remove(orderItemOption);
                        if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                            // Removal with a boxed double drops one equal entry, so two ticked
                            // sub-options with the same price leave the other one in place.
                            subOptionPrices.remove(subOption.getPrice().doubleValue());
                            double total = price;
                            for (double item : singleChoicePrices)
                                total += item;
                            for (double item : multiChoicePrices)
                                total += item;

                            for (double item : subOptionPrices)
                                total += item;
                            setPrice(quantity * total);
                        }
                    }
                }
            });

        }
    }

    /**
     * This builds one header plus one row per option for every top-level group. It resizes
     * arrOrderItemOptions, message, numChoose and singleChoicePrices to the group count, so it must
     * run before any handler indexes them.
     */
    private void getlinearChild(Product product) {
        // The slot, message, count and price arrays are all indexed by the group's position in the
        // product's option group collection.
        arrOrderItemOptions = new OrderItemOption[product.getOptionGroups().size()];
        message = new String[product.getOptionGroups().size()];
        numChoose = new int[product.getOptionGroups().size()];
        singleChoicePrices = new double[product.getOptionGroups().size()];
        // Groups are laid out in the iteration order of the product's option group collection, and
        // that order's index i is the slot every per-group array and handler uses.
        for (int i = 0; i < product.getOptionGroups().size(); i++) {
            singleChoicePrices[i] = 0;
            final OptionGroup parentOptionGroup = (OptionGroup) product.getOptionGroups().toArray()[i];
            parentOptions = parentOptionGroup.getOptions();
            LinearLayout.LayoutParams layoutParamsLnNameOptionGroup = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout lnNameOptionGroup = new LinearLayout(activity);
            lnNameOptionGroup.setLayoutParams(layoutParamsLnNameOptionGroup);

            LinearLayout.LayoutParams layoutParamsTvNameOptionGroup = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvNameOptionGroup = new TextView(activity);
            tvNameOptionGroup.setLayoutParams(layoutParamsTvNameOptionGroup);
            tvNameOptionGroup.setText("choose " + parentOptionGroup.getName());
            tvNameOptionGroup.setTextSize(20);
            tvNameOptionGroup.setPadding(10, 10, 10, 10);
            tvNameOptionGroup.setTextColor(activity.getResources().getColor(R.color.colorPrimary2));
            lnNameOptionGroup.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));
            // Every group starts unsatisfied with a "Please choose" message; picking an option
            // clears it, and multi-choice groups with minChoice 0 clear it at once below.
            message[i] = "Please choose " + parentOptionGroup.getName();
            numChoose[i] = 0;
            lnNameOptionGroup.addView(tvNameOptionGroup);

            lnContainer.addView(lnNameOptionGroup);

            // Both lists are created per group, so a radio handler only checks and unchecks the
            // radios of its own group.
            Collection<RadioButton> radios = new LinkedList<>();
            Collection<CheckBox> checkBoxes = new LinkedList<>();
            for (int j = 0; j < parentOptions.size(); j++) {
                final Option parentOption = (Option) parentOptions.toArray()[j];
                LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsLiner.setMargins(10, 10, 10, 10);
                final LinearLayout linear = new LinearLayout(activity);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setLayoutParams(layoutParamsLiner);
                linear.setBackgroundColor(activity.getResources().getColor(R.color.white));
                // The row id is the option's index within its group, the same value given to the
                // radio, so a tap on either view finds the same radio in the handler loop.
                linear.setId(j);
                int dpView = Util.dpAsPixels(activity, 1);
                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
                LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                LinearLayout.LayoutParams layoutParamsRadio = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpView);

                layoutParamsTvPrice.setMargins(10, 0, 0, 0);

                layoutParamsView.setMargins(0, 0, 10, 0);
                TextView tvName = new TextView(activity);
                tvName.setLayoutParams(layoutParamsTvName);
                tvName.setText("" + parentOption.getName());
                tvName.setTextSize(16);
                tvName.setTextColor(activity.getResources().getColor(R.color.black));
                if (Locale.getDefault().getDisplayLanguage().equals("العربية"))
                    tvName.setGravity(Gravity.END);

                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(layoutParamsTvPrice);
                // Options whose price prints as "0.00" show no price text at all.
                if (!String.valueOf(parentOption.getPrice()).equals("0.00"))
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, parentOption.getPrice().doubleValue()));
                tvPrice.setTextSize(16);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.green));

                final int finalJ = j;
                // Handlers capture these copies of the loop indices: finalI picks the group's slot
                // in the per-group arrays, and finalJ fetches the tapped option again from its
                // group.
                final int finalI = i;
                // A group is drawn as radios only when exactly one choice is allowed and at least
                // one is required; every other combination, including an optional single choice
                // with minChoice 0, is drawn as checkboxes.
                if (parentOptionGroup.getMaxChoice() == 1 && parentOptionGroup.getMinChoice() != 0) {
                    // single choice group: radio buttons
                    final RadioButton radio = new RadioButton(activity);
                    radio.setLayoutParams(layoutParamsRadio);
                    radio.setId(j);

                    radios.add(radio);

                    linear.addView(tvName);
                    linear.addView(tvPrice);
                    linear.addView(radio);
                    if (parentOptionGroup.getMinChoice() == 0) {
                        message[i] = "";
                        arrOrderItemOptions[i] = new OrderItemOption();
                    }
                    // Restoring repeats the click logic without redrawing the total: the stored
                    // option's price goes into its group's slot, while the shown price keeps the
                    // value init computed until the next change.
                    for (OrderItemOption orderItemOptionUpdate : orderItem.getOrderItemOptions()) {
                        if (parentOption.getName().equals(orderItemOptionUpdate.getOption().getName())) {
                            radio.setChecked(true);
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            arrOrderItemOptions[i] = orderItemOption;
                            isChooseOption = true;
                            message[i] = "";
                            singleChoicePrices[i] = parentOption.getPrice().doubleValue();

                            // isChooseOption is re-derived from every slot, but slots of groups
                            // after i are still null during this build, so only the last restoring
                            // group decides the final value. For example, with two radio groups
                            // both restored, group 0 leaves it false and group 1 sets it true.
                            for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                if (orderItemOption == null) {
                                    isChooseOption = false;
                                    break;
                                }
                            }
                            // When any multi-choice group has already been built, an empty ticked
                            // list also leaves the entry incomplete.
                            if (checkedOrderItemOptions.size() < 1 && hasMultiChoiceGroup) {
                                isChooseOption = false;

                            }

                            parentOptions = ((OptionGroup) product.getOptionGroups().toArray()[i]).getOptions();
                            // A restored option with groups of its own rebuilds the sub-option
                            // panel at once, which in turn restores the ticked sub-options stored
                            // on the entry.
                            if (parentOption.getOptionGroups().size() > 0) {
                                lnContainer2.removeAllViews();
                                getlinearChild2(parentOption,parentOptionGroup);
                                positionOption = i;
                            }
                            // Only the first stored option whose name matches is used for this
                            // radio.
                            break;
                        }
                    }


                    // The radio tapped has id finalJ, so the loop checks it and unchecks every
                    // other radio in the same group.
                    radio.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("ID = " + finalJ);
                            int myId = v.getId();

                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radio = (RadioButton) radios.toArray()[i];
                                if (radio.getId() == myId) {
                                    radio.setChecked(true);
                                    // Choosing a radio clears the sub-options and their prices,
                                    // because any sub-options shown belong to the previous choice.
                                    subOptionPrices = new LinkedList<>();
                                    Util.clearSubOptions(checkedOrderItemOptions, lnContainer2);
                                    if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                        // The price is a Double, whose text is never "0.00",
                                        // so a free radio choice also lands here.
                                        singleChoicePrices[finalI] = parentOption.getPrice().doubleValue();
                                        // This total leaves out subOptionPrices because they were
                                        // just reset for the new choice.
                                        double total = price;
                                        for (double item : singleChoicePrices)
                                            total += item;
                                        for (double item : multiChoicePrices)
                                            total += item;
                                        setPrice(quantity * total);

                                    }
                                    orderItemOption = new OrderItemOption();
                                    orderItemOption.setOption(parentOption);
                                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                                    // The chosen option replaces whatever was in this group's
                                    // slot, so at most one option per radio group reaches
                                    // createOrderItemOptions.
                                    arrOrderItemOptions[finalI] = orderItemOption;
                                    isChooseOption = true;
                                    message[finalI] = "";
                                    for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                        if (orderItemOption == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }
                                    if (checkedOrderItemOptions.size() < 1 && hasMultiChoiceGroup) {
                                        isChooseOption = false;

                                    }

                                } else radio.setChecked(false);
                            }


                            OptionGroup optionGroup = ((OptionGroup) product.getOptionGroups().toArray()[finalI]);
                            parentOptions = optionGroup.getOptions();
                            Option parentOption = (Option) parentOptions.toArray()[finalJ];
                            // Only a choice that has option groups of its own rebuilds the
                            // sub-option panel and updates positionOption.
                            if (parentOption.getOptionGroups().size() > 0) {
                                // The sub-option panel is rebuilt when the new choice has
                                // sub-options.
                                lnContainer2.removeAllViews();
                                getlinearChild2(parentOption,parentOptionGroup);
                                positionOption = finalI;
                            }
                        }
                    });


                    // The row handler repeats the radio handler so a tap anywhere on the row
                    // selects; it finds the radio through the row's id, which equals the radio's
                    // id.
                    linear.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int myId = v.getId();
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radio = (RadioButton) radios.toArray()[i];
                                if (radio.getId() == myId) {
                                    radio.setChecked(true);
                                    subOptionPrices = new LinkedList<>();
                                    Util.clearSubOptions(checkedOrderItemOptions, lnContainer2);

                                    if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                        singleChoicePrices[finalI] = parentOption.getPrice().doubleValue();
                                        double total = price;
                                        for (double item : singleChoicePrices)
                                            total += item;
                                        for (double item : multiChoicePrices)
                                            total += item;
                                        setPrice(quantity * total);
                                    }
                                    orderItemOption = new OrderItemOption();
                                    orderItemOption.setOption(parentOption);
                                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                                    arrOrderItemOptions[finalI] = orderItemOption;
                                    isChooseOption = true;

                                    message[finalI] = "";

                                    for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                        if(orderItemOption==null){
                                            isChooseOption=false;
                                            break;
                                        }
                                    }
                                    if (checkedOrderItemOptions.size() < 1 && hasMultiChoiceGroup) {
                                        isChooseOption = false;
                                    }
                                } else radio.setChecked(false);
                            }


                            OptionGroup optionGroup = ((OptionGroup) product.getOptionGroups().toArray()[finalI]);
                            parentOptions = optionGroup.getOptions();
                            Option parentOption = (Option) parentOptions.toArray()[finalJ];
                            if (parentOption.getOptionGroups().size() > 0) {
                                lnContainer2.removeAllViews();
                                getlinearChild2(parentOption,parentOptionGroup);
                                positionOption = finalI;
                            }
                        }
                    });

                } else {
                    // multiple choice group: check boxes

                    final int maxChoose = parentOptionGroup.getMaxChoice();
                    // The group's limits are captured for the tick and untick handlers. A group
                    // with maxChoice 1 and minChoice 0 lands in this branch, so it allows one tick
                    // and shows the max message on a second.
                    final int minChoose = parentOptionGroup.getMinChoice();

                    // An empty placeholder, so this group's slot never reads as null in the
                    // completeness checks; createOrderItemOptions adds a slot only if it carries
                    // an option.
                    arrOrderItemOptions[i] = new OrderItemOption();
                    hasMultiChoiceGroup = true;

                    final CheckBox checkBox = new CheckBox(activity);
                    checkBox.setLayoutParams(layoutParamsRadio);
                    checkBoxes.add(checkBox);


                    linear.addView(tvName);
                    linear.addView(tvPrice);
                    linear.addView(checkBox);
                    // minChoice 0 makes the group satisfied before anything is ticked.
                    if (parentOptionGroup.getMinChoice() == 0) {
                        message[i] = "";
                        arrOrderItemOptions[i] = new OrderItemOption();
                    }
                    // Restored ticks count toward numChoose and the max check but not the min
                    // check, so a group restored below its minimum shows no message until one of
                    // its boxes changes.
                    for (OrderItemOption orderItemOptionUpdate : orderItem.getOrderItemOptions()) {
                        if (parentOption.getName().equals(orderItemOptionUpdate.getOption().getName())) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            checkBox.setChecked(true);
                            // Restored multi-choice prices go into multiChoicePrices whether or not
                            // they are zero.
                            multiChoicePrices.add(parentOption.getPrice().doubleValue());
                            isChooseOption = true;
                            message[i] = "";
                            numChoose[i]++;
                            // For example, with maxChoice 2, a third restored tick makes numChoose
                            // 3 and sets the max message, which blocks the update until a box is
                            // unticked.
                            if (numChoose[i] > maxChoose) {
                                isChooseOption = false;
                                message[i] = "You can add max " + maxChoose + " " + parentOptionGroup.getName();
                            }

                            if (!checkedOrderItemOptions.contains(orderItemOption)) {
                                checkedOrderItemOptions.add(orderItemOption);
                            }

                            for (OrderItemOption orderItemOption : arrOrderItemOptions) {

                                if (orderItemOption == null) {
                                    isChooseOption = false;
                                    break;
                                }
                            }
                            // Restoring at least one tick here always leaves the list non-empty,
                            // so this test only matters when nothing has been added.
                            if (checkedOrderItemOptions.size() < 1) {
                                isChooseOption = false;
                            }
                        }
                    }


                    // The row handler reads the box before flipping it by hand, while the checkbox
                    // listener below sees the already flipped state, so the two handlers test
                    // opposite conditions for the same tick.
                    linear.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            if (!checkBox.isChecked()) {
                                checkBox.setChecked(true);
                                // Free options change neither the price stores nor the shown
                                // total, but they still count toward numChoose below.
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    multiChoicePrices.add(parentOption.getPrice().doubleValue());
                                    double total = price;

                                    for (double item : singleChoicePrices)
                                        total += item;
                                    for (double item : multiChoicePrices)
                                        total += item;

                                    for (double item : subOptionPrices)
                                        total += item;
                                    setPrice(quantity * total);
                                }

                                // A tick within the limits but still under minChoice keeps a
                                // "Please choose" message while isChooseOption is true; the update
                                // button still refuses, because it checks the messages first. For
                                // example, with minChoice 2 and maxChoice 3, one tick gives
                                // numChoose 1 and the message.
                                isChooseOption = true;
                                message[finalI] = "";
                                numChoose[finalI]++;
                                if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    message[finalI] = "You can add max " + maxChoose + " " + parentOptionGroup.getName();
                                } else if (numChoose[finalI] < minChoose) {
                                    message[finalI] = "Please choose " + parentOptionGroup.getName();
                                }
                                // The same option is never listed twice, even if the tick handlers
                                // run more than once for it.
                                if (!checkedOrderItemOptions.contains(orderItemOption)) {
                                    checkedOrderItemOptions.add(orderItemOption);
                                }
                                for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                    if (orderItemOption == null) {
                                        isChooseOption = false;
                                        break;
                                    }
                                }
                                if (checkedOrderItemOptions.size() < 1) {
                                    isChooseOption = false;
                                }
                            } else {
                                checkBox.setChecked(false);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {

                                    // This removes one equal boxed price from multiChoicePrices.
                                    multiChoicePrices.remove(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : singleChoicePrices)
                                        total += item;
                                    for (double item : multiChoicePrices)
                                        total += item;
                                    for (double item : subOptionPrices)
                                        total += item;
                                    setPrice(quantity * total);
                                }
                                // After unticking, the message is reset from the new count: a
                                // count under minChoice asks for a choice again and blocks adding,
                                // and a count still over the max keeps the limit message.
                                numChoose[finalI]--;


                                checkedOrderItemOptions.remove(orderItemOption);

                                // The ticked list is shared by every multi-choice group and the
                                // sub-options, so only untapping the last ticked option anywhere
                                // makes the entry incomplete here.
                                if (checkedOrderItemOptions.size() < 1) {
                                    isChooseOption = false;
                                }
                                // For example, with minChoice 1 and maxChoice 3, unticking from 1
                                // to 0 sets "Please choose", unticking from 3 to 2 clears the
                                // message, and unticking from 5 to 4 keeps the max message.
                                if (numChoose[finalI] == 0) {
                                    if (minChoose != 0) {
                                        message[finalI] = "Please choose " + parentOptionGroup.getName();
                                    } else message[finalI] = "";
                                } else if (numChoose[finalI] < minChoose) {
                                    message[finalI] = "Please choose " + parentOptionGroup.getName();
                                } else if (numChoose[finalI] <= maxChoose) {
                                    message[finalI] = "";
                                } else if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    message[finalI] = "You can add max " + maxChoose + " " + parentOptionGroup.getName();
                                }
                            }
                        }
                    });

                    checkBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            // isChecked gives the state after the tap, so true means a new tick
                            // and false means an untick.
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(true);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    multiChoicePrices.add(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : singleChoicePrices)
                                        total += item;
                                    for (double item : multiChoicePrices)
                                        total += item;

                                    for (double item : subOptionPrices)
                                        total += item;
                                    setPrice(quantity * total);
                                }

                                isChooseOption = true;
                                message[finalI] = "";
                                numChoose[finalI]++;
                                if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    message[finalI] = "You can add max " + maxChoose + " " + parentOptionGroup.getName();
                                } else if (numChoose[finalI] < minChoose) {
                                    message[finalI] = "Please choose " + parentOptionGroup.getName();
                                }
                                if (!checkedOrderItemOptions.contains(orderItemOption)) {
                                    checkedOrderItemOptions.add(orderItemOption);
                                }
                                for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                    if (orderItemOption == null) {
                                        isChooseOption = false;
                                        break;
                                    }
                                }
                                if (checkedOrderItemOptions.size() < 1) {
                                    isChooseOption = false;
                                }
                            } else {
                                checkBox.setChecked(false);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {

                                    multiChoicePrices.remove(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : singleChoicePrices)
                                        total += item;
                                    for (double item : multiChoicePrices)
                                        total += item;

                                    for (double item : subOptionPrices)
                                        total += item;
                                    setPrice(quantity * total);
                                }
                                // The count, list and message follow the same rules as the row
                                // handler's untick path.
                                numChoose[finalI]--;
                                checkedOrderItemOptions.remove(orderItemOption);
                                if (checkedOrderItemOptions.size() < 1) {
                                    isChooseOption = false;
                                }
                                if (numChoose[finalI] == 0) {
                                    if (minChoose != 0) {
                                        message[finalI] = "Please choose " + parentOptionGroup.getName();
                                    } else message[finalI] = "";
                                } else if (numChoose[finalI] < minChoose) {
                                    message[finalI] = "Please choose " + parentOptionGroup.getName();
                                } else if (numChoose[finalI] <= maxChoose) {
                                    message[finalI] = "";
                                } else if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    message[finalI] = "You can add max " + maxChoose + " " + parentOptionGroup.getName();
                                }
                            }
                        }
                    });
                }

                // A 1 dp divider follows every option row in the group.
                View vView = new View(activity);
                vView.setLayoutParams(layoutParamsView);
                vView.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));
                lnContainer.addView(linear);
                lnContainer.addView(vView);
            }

        }

    }

    /**
     * Shows an already multiplied total; every caller passes quantity times the summed prices.
     */
    private void setPrice(double totalPrice) {
        tvPrice.setVisibility(View.VISIBLE);
        tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, totalPrice));
    }

    /**
     * Binds views and listeners, then seeds the form from the entry: quantity, instructions, the
     * update title and button text, and a first price of (product price + each stored option's
     * price) * quantity. For example, (5.00 + 1.50 + 0.50) * 2 = 14.00.
     */
    private void init(View view) {

        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText((getResources().getString(R.string.update_cart)));

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBasket = (ImageView) view.findViewById(R.id.img_basket);
        imgProduct = (ImageView) view.findViewById(R.id.img_product);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        lnBasket = (LinearLayout) view.findViewById(R.id. ln_basket);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvDesciptions = (TextView) view.findViewById(R.id.tv_description);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
        imgMinus = (ImageView) view.findViewById(R.id.img_minus);
        imgPlus = (ImageView) view.findViewById(R.id.img_plus);
        lnQuantity = (LinearLayout) view.findViewById(R.id.ln_quantity);
        edtInstructions = (EditText) view.findViewById(R.id.edt_instruction);
        lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
        lnContainer2 = (LinearLayout) view.findViewById(R.id.ln_container2);
        btnAddToCart = (Button) view.findViewById(R.id.btn_add_to_cart);
        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);
        if ("FORTUNE INN".equals("FERAS SWEETS")) {
            lnQuantity.setVisibility(View.GONE);
            Util.overrideFonts(activity, view);
        }
        // The floating button opens the chat activity when tapped; its visibility is decided by
        // the check below.
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        if (!"FORTUNE INN".equals("HIFOOD") && !"FORTUNE INN".equals("DES PARDES") && !"FORTUNE INN".equals("WANG FU") && !"FORTUNE INN".equals("SUBWAY") && !"FORTUNE INN".equals("SALT N PEPPER")) {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
        // quantity is read from the entry here, before getItem shows it and before any total is
        // computed.
        quantity = orderItem.getQuantity();
        tvQuantity.setText("" + quantity);
        // The entry's instructions are read with toString, so they must be non-null.
        edtInstructions.setText(orderItem.getInstructions().toString());
        btnAddToCart.setText(getResources().getString(R.string.update_cart));
        tvPrice.setVisibility(View.VISIBLE);
        // A local running sum, separate from the price field that getItem sets later.
        double totalPrice=orderItem.getProduct().getPrice().doubleValue();
        tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, orderItem.getProduct().getPrice().doubleValue() * quantity));
        for (int i = 0; i < orderItem.getOrderItemOptions().size(); i++) {
            OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[i];
            // Each stored option that carries an option adds its price once, and the text is
            // rewritten after every addition, so the last write shows the full sum.
            if (orderItemOption.getOption() != null) {
                totalPrice += orderItemOption.getOption().getPrice().doubleValue();
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, totalPrice * quantity));

            } else if (!String.valueOf(orderItem.getProduct().getPrice()).equals("0.00")) {
                if (orderItem.getProduct().getPrice() != null) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, orderItem.getProduct().getPrice().doubleValue() * quantity));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {

            dismiss();
        } else if (v == lnBasket) {
            // Opens the basket view as a child dialog over this one, passing the activity's whole
            // basket.
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        } else if (v == imgMinus) {
            // The check lets quantity fall to 0 but not below; from 1, one tap gives 0, which
            // turns the update button into a removal.
            if (quantity >= 1) {
                quantity--;
                tvQuantity.setText("" + quantity);
                double totalPrice = price;
                // singleChoicePrices is null when the product has no option groups, so it is
                // skipped then.
                if (singleChoicePrices != null)
                    for (double item : singleChoicePrices)
                        totalPrice += item;
                for (double item : multiChoicePrices)
                    totalPrice += item;
                for (double item : subOptionPrices)
                    totalPrice += item;
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, quantity * totalPrice));
            }
        } else if (v == imgPlus) {
            // There is no upper limit on the quantity; the total is rebuilt the same way as for
            // the minus button.
            quantity++;
            tvQuantity.setText("" + quantity);
            double totalPrice = price;
            if (singleChoicePrices != null)
                for (double item : singleChoicePrices)
                    totalPrice += item;
            for (double item : multiChoicePrices)
                totalPrice += item;
            for (double item : subOptionPrices)
                totalPrice += item;
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, quantity * totalPrice));
        } else if (v == btnAddToCart) {
            // A quantity of zero skips option validation entirely. Any group still holding a message
            // (over its maximum or under its minimum) stops the update.
            if (quantity != 0) {
            // message is null when the product has no groups, so the loop is skipped and
            // isChooseOption keeps the true set by getItem.
            for (int i = 0; message != null && i < message.length; i++) {
                if (!message[i].equals("")) {
                    isChooseOption = false;
                }
            }
            // When isChooseOption is false but every message is empty, the update still goes ahead
            // after the branch check; for example, a product whose only group is multi-choice with
            // minChoice 0 and nothing ticked.
            if (!isChooseOption) {

                String msn = "";
                for (String string : message) {
                    if (!string.equals("")) {
                        msn = string;
                        break;
                    }
                }
                if (!msn.equals("")) {
                    Toast.makeText(activity, msn, Toast.LENGTH_LONG).show();
                } else {
                    // Util.checkBranchOpen decides from the activity's branch; a closed branch
                    // gets a short toast and the dialog stays open with its choices intact.
                    if (Util.checkBranchOpen(activity.branch))
                        updateBasket();
                    else Toast.makeText(activity, "Shop is closed", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (Util.checkBranchOpen(activity.branch))
                    updateBasket();

                else Toast.makeText(activity, "Shop is closed", Toast.LENGTH_SHORT).show();


            }
        }
            else{
                // a quantity of zero removes the item from the basket
                activity.orderItems.remove(activity.orderItems.toArray()[position]);
            // The shared listener is told to refresh the basket before the dialog closes; a
            // removal needs neither valid options nor an open branch.
            AddItemListener.getIntance().setBasket();

            dismiss();
        }
        }
    }

    /**
     * This edits the existing OrderItem in place, then hands it to activity.updateBasket at the
     * same position. forWho is always cleared.
     */
    private void updateBasket() {
        orderItem.setProduct(product);
        orderItem.setForWho("");
        orderItem.setInstructions(edtInstructions.getText().toString());
        orderItem.setQuantity(quantity);
        // The options are rebuilt from the dialog's current choices, replacing the ones the entry
        // had when the dialog opened.
        orderItem.setOrderItemOptions(createOrderItemOptions(orderItem));
        // The same entry object is passed back with the index it was opened with.
        activity.updateBasket(orderItem,position);
        Toast.makeText(activity, "Update Success", Toast.LENGTH_LONG).show();
        // After a successful update, the shared listener refreshes the basket display and the
        // dialog closes.
        AddItemListener.getIntance().setBasket();
        dismiss();
    }

    /**
     * Collects the picked radio options first, then every ticked multi-choice option and
     * sub-option, and stamps each one with the dialog's quantity and a subtotal. It needs every
     * slot to be non-null, which holds whenever it runs: a radio slot stays null only while its
     * group's message is non-empty, and the update button refuses then.
     */
    private Collection<OrderItemOption> createOrderItemOptions(OrderItem orderItem) {
        Collection<OrderItemOption> orderItemOptions = new LinkedList<>();
        for (int i = 0; i < arrOrderItemOptions.length; i++) {
            OrderItemOption orderItemOption = arrOrderItemOptions[i];
            // Only slots that carry an option are added, so a multi-choice placeholder is added
            // only if its option is set.
            if (orderItemOption.getOption() != null) {
                this.orderItemOptions.add(arrOrderItemOptions[i]);
            }
        }
        // Ticked options keep the order in which they were ticked across all groups and the
        // sub-option panel.
        for (OrderItemOption orderItemOption : checkedOrderItemOptions) {
            this.orderItemOptions.add(orderItemOption);
        }

        for (int i = 0; i < this.orderItemOptions.size(); i++) {
            OrderItemOption orderItemOption = (OrderItemOption) this.orderItemOptions.toArray()[i];
            // Every option gets the whole entry's quantity, not a count of its own.
            orderItemOption.setQuantity(quantity);
            // The subtotal is the option's own price * quantity. For example, 0.50 * 3 = 1.50.
            orderItemOption.setPurchaseSubTotal(BigDecimal.valueOf(orderItemOption.getOption().getPrice().doubleValue() * quantity));
            orderItemOptions.add(orderItemOption);
        }
        // The returned list holds the same stamped objects, in the same order they were collected.
        return orderItemOptions;
    }

}
