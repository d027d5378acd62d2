/*
 * Shows one menu product in a dialog, lets the user pick its options, quantity and instructions,
 * keeps a running price, and adds the finished order item to the basket held by MainActivity.
 * onCreateView binds the views in init, fills the basket header with setBasket, then calls
 * getItem, which builds one section per option group through getlinearChild; a chosen radio option
 * that has its own groups gets a second panel from getlinearChild2. The click handlers share
 * mutable state: per-group slots, messages and counts, the list of checked options, and three
 * price stores whose sum times quantity is the shown price. The add button checks that state and
 * then shows a group's message, asks to clear a basket from another menu, or calls addBasket,
 * which turns the selections into an OrderItem through createOrderItemOptions.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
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

import com.selnenix.core.model.Category;
import com.selnenix.core.model.Menu;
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
import java.util.Random;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * The fragment is its own OnClickListener so the back arrow, basket strip, minus, plus and add
 * buttons all go through the single onClick below, told apart by view identity; option rows get
 * their own anonymous listeners instead.
 */
public class AddItemDialog extends DialogFragment implements OnClickListener {

    /**
     * View fields are filled by init from the dialog_add_item layout; they stay null until
     * onCreateView runs, so setBasket, getItem and every builder must run after init.
     */
    private FrameLayout frTitle;
    private ImageView imgBack, imgBasket, imgProduct, imgMinus, imgPlus;
    private TextView tvBasket, tvAmountBasket, tvName, tvDesciptions, tvPrice, tvQuantity;
    private LinearLayout lnBasket, lnQuantity, lnContainer, lnContainer2;
    private Button btnAddToCart;
    private EditText edtInstructions;

    /**
     * Taken from getActivity() in onCreateView and cast, so the dialog only works when hosted by
     * MainActivity; a different host throws ClassCastException there. The basket list, menu id,
     * company and branch all come from it.
     */
    private MainActivity activity;
    /**
     * Starts at 1; the minus handler refuses to go below 1, and the plus handler has no upper
     * limit.
     */
    private int quantity = 1;
    /**
     * One price per option group, by group index, holding the price of the radio option chosen
     * there or 0. It stays null for a product without option groups, since only getlinearChild
     * creates it.
     */
    private double[] singleChoicePrices;
    /**
     * A single OrderItem per dialog, filled only in addBasket just before it is handed to the
     * activity.
     */
    private OrderItem orderItem = new OrderItem();
    private Menu menu;
    /**
     * Accumulates options inside createOrderItemOptions; every entry it holds is copied into the
     * list that method returns.
     */
    private Collection<OrderItemOption> orderItemOptions = new LinkedList<OrderItemOption>();
    /**
     * Options chosen through checkboxes, both top-level checkbox groups and sub-options, with
     * their parent group set. contains and remove are called with freshly built OrderItemOption
     * objects, so they match only as far as OrderItemOption's own equals allows.
     */
    private Collection<OrderItemOption> checkedOrderItemOptions = new LinkedList<OrderItemOption>();
    /**
     * Becomes true as soon as any group is drawn with checkboxes; the radio handlers then keep the
     * dialog not ready while checkedOrderItemOptions is empty.
     */
    private boolean hasMultiChoiceGroup = false;
    /**
     * Scratch object that each click handler replaces with a new OrderItemOption before filling
     * it.
     */
    private OrderItemOption orderItemOption = new OrderItemOption();
    /**
     * Readiness flag read by the add button. getItem sets it true for a product without groups,
     * and the option handlers recompute it after each change.
     */
    private boolean isChooseOption = false;
    /**
     * Set to the group index whose radio choice last rebuilt the sub-option panel.
     */
    private int positionOption = -1;
    /**
     * parentOptions is reassigned for each group while building and again inside the radio
     * handlers; options is reset to an empty list whenever the sub-option panel is rebuilt.
     */
    private Collection<Option> parentOptions, options;
    private int groupPosition, childPosition;
    private Category category;
    private Product product;
    /**
     * Base unit price used in every total. It stays 0 when the product price text is "0.00" and it
     * has option groups, so the total then comes only from the options.
     */
    private double price = 0;
    /**
     * Prices of checked top-level checkbox options. Unchecking calls remove with the boxed value,
     * which drops the first equal entry: with two checked options both at 1.5 the list is [1.5,
     * 1.5], and unchecking either leaves [1.5].
     */
    private Collection<Double> multiChoicePrices = new LinkedList<Double>();
    /**
     * Prices of checked sub-options. The radio handlers replace it with a new empty list when
     * another option is chosen.
     */
    private Collection<Double> subOptionPrices = new LinkedList<Double>();
    /**
     * One slot per option group, by group index. A null slot is an unanswered radio group and
     * keeps the dialog from being ready; checkbox groups get an OrderItemOption with no option. It
     * has length zero for a product without groups.
     */
    private OrderItemOption[] arrOrderItemOptions;
    /**
     * One text per group, by group index; an empty string means the group is satisfied, any other
     * text is shown as a toast and stops the add. It stays null for a product without groups.
     */
    private String[] message;
    /**
     * Count of currently checked boxes per group, compared with the group's min and max choice.
     */
    private int[] numChoose;

    /**
     * Lets the framework instantiate the fragment by reflection; it sets none of the menu,
     * category or product fields.
     */
    public AddItemDialog() {}

    /**
     * Arguments are kept only in fields, which is why MainActivity keeps the system from recreating
     * its dialogs.
     */
    @SuppressLint("ValidFragment")
    public AddItemDialog(Menu menu, int groupPosition, int childPosition, Category category, Product product) {
        this.menu = menu;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.category = category;
        this.product = product;
    }

    /**
     * setStyle must run before the dialog is created, which is why it is called in onCreate rather
     * than later in the lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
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
     * By onStart the dialog window exists, so the fade animation style can be applied; getDialog()
     * is null when the fragment is not shown as a dialog, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    /**
     * The order matters: activity must be set before init, setBasket and getItem read it, and
     * setBasket and getItem write into views that init looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        options = new LinkedList<Option>();
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_add_item, container, false);
        init(view);
        setBasket();
        getItem();
        return view;
    }

    /**
     * Recomputes the header from the activity's basket. For each item it adds the product price
     * times quantity, then for each of its options the option price times quantity, or the product
     * price times quantity when the option is null. Example: a 5.00 product, quantity 2, one 1.50
     * option gives 10 + 3 = 13. The count is the sum of quantities, so items with quantity 2 and 1
     * show 3.
     */
    private void setBasket() {
        double totalPrice = 0;
        for (int i = 0; i < activity.orderItems.size(); i++) {
            OrderItem orderItem = (OrderItem) activity.orderItems.toArray()[i];
            // The product price goes through floatValue here while option prices use doubleValue,
            // so this sum carries float rounding on the product part.
            totalPrice += (orderItem.getProduct().getPrice().floatValue() * orderItem.getQuantity());
            for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];
                if (orderItemOption.getOption() != null) {
                    totalPrice += (orderItemOption.getOption().getPrice().doubleValue() * orderItem.getQuantity());
                } else {
                    totalPrice += (orderItem.getProduct().getPrice().doubleValue() * orderItem.getQuantity());
                }
            }
        }
        int countItem = 0;
        for (OrderItem orderItem : activity.orderItems) {
            countItem += orderItem.getQuantity();
        }
        tvAmountBasket.setText("" + countItem);
        tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company, totalPrice));
    }

    /**
     * Fills the product header and picks one of three layouts from the product's price and option
     * groups, then builds the option rows where needed.
     */
    private void getItem() {
        // The photo is shown only for a non-null, non-empty URL; Picasso shows no_image while
        // loading and on failure, and the image view is hidden otherwise.
        if (product.getProductPhotoUrl() != null) {
            String productPhotoUrl = product.getProductPhotoUrl();
            if (!productPhotoUrl.isEmpty() && productPhotoUrl.length() > 0) {
                imgProduct.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(productPhotoUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgProduct);
            } else {
                imgProduct.setVisibility(View.GONE);
            }
        } else {
            imgProduct.setVisibility(View.GONE);
        }

        tvName.setText("" + product.getName().toUpperCase());
        tvDesciptions.setText("" + product.getDescription());
        tvQuantity.setText("" + quantity);
        // Case chosen by comparing the price's text form with "0.00": a price printing as "0.00"
        // with at least one option group hides the unit price and leaves price at 0; any other
        // price is shown and stored in price, with option sections only when groups exist.
        if (String.valueOf(product.getPrice()).equals("0.00") && product.getOptionGroups().size() > 0) {
            tvPrice.setVisibility(View.GONE);
            lnContainer.setVisibility(View.VISIBLE);
            getlinearChild(product);

        } else {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, product.getPrice().doubleValue()));
            price = product.getPrice().doubleValue();
            // With no option groups there is nothing to choose, so the dialog is ready at once and
            // both option panels are hidden. arrOrderItemOptions gets length zero, so
            // createOrderItemOptions adds no slot entries and the item goes in with no options.
            if (product.getOptionGroups().size() < 1) {
                isChooseOption = true;
                tvPrice.setVisibility(View.VISIBLE);
                lnContainer.setVisibility(View.GONE);
                lnContainer2.setVisibility(View.GONE);
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, product.getPrice().doubleValue()));
                orderItemOption = new OrderItemOption();
                Option option = new Option();
                option.setPrice(product.getPrice());
                orderItemOption.setOption(option);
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
     * Builds the sub-option panel in lnContainer2 for the first option group of the chosen radio
     * option: a header, then per sub-option a row with name, price and checkbox followed by a thin
     * separator. The radio handlers empty lnContainer2 before calling it, so panels do not pile
     * up.
     */
    private void getlinearChild2(final Option parentOption, final OptionGroup parentOptionGroup) {
        // Only the first sub-group of the chosen parent option is shown. Its checked entries are
        // added to checkedOrderItemOptions together with their parent option.
        final OptionGroup subOptionGroup = (OptionGroup) parentOption.getOptionGroups().toArray()[0];
        final Collection<Option> subOptions = subOptionGroup.getOptions();
        lnContainer2.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParamsLnNameOptionGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout lnNameOptionGroup = new LinearLayout(activity);
        lnNameOptionGroup.setLayoutParams(layoutParamsLnNameOptionGroup);

        LinearLayout.LayoutParams layoutParamsTvNameSubOptionGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tvNameSubOptionGroup = new TextView(activity);
        tvNameSubOptionGroup.setLayoutParams(layoutParamsTvNameSubOptionGroup);
        tvNameSubOptionGroup.setText("choose " + subOptionGroup.getName());
        tvNameSubOptionGroup.setTextSize(20);
        tvNameSubOptionGroup.setPadding(10, 10, 10, 10);
        tvNameSubOptionGroup.setTextColor(activity.getResources().getColor(R.color.nameOption));
        tvNameSubOptionGroup.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));
        lnNameOptionGroup.addView(tvNameSubOptionGroup);

        lnContainer2.addView(lnNameOptionGroup);
        // Indexed by row position; each row's id is set to the same index so its click handler can
        // reach its own box through v.getId().
        final CheckBox[] checkBoxes = new CheckBox[subOptions.size()];
        for (int j = 0; j < subOptions.size(); j++) {
            final Option subOption = (Option) subOptions.toArray()[j];

            LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsLiner.setMargins(10, 10, 10, 10);

            final LinearLayout linear = new LinearLayout(activity);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setLayoutParams(layoutParamsLiner);
            // Ids repeat across groups and panels; they are only read back through v.getId() of
            // the clicked row, never looked up with findViewById, so they need to be unique only
            // within this array.
            linear.setId(j);

            // One density-independent pixel converted to pixels, used as the separator height.
            int dpView = Util.dpAsPixels(activity, 1);

            LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
            LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            LinearLayout.LayoutParams layoutParamsRadio = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpView);

            layoutParamsTvPrice.setMargins(10, 0, 0, 0);

            layoutParamsView.setMargins(0, 0, 10, 0);

            TextView tvName = new TextView(activity);
            tvName.setLayoutParams(layoutParamsTvName);
            tvName.setText("" + subOption.getName());
            tvName.setTextSize(18);
            tvName.setTextColor(activity.getResources().getColor(R.color.black));
            // Names are right-aligned when the default locale's display language is Arabic.
            if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
                tvName.setGravity(Gravity.RIGHT | Gravity.END);
            }

            TextView tvPrice = new TextView(activity);
            tvPrice.setLayoutParams(layoutParamsTvPrice);
            tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, subOption.getPrice().doubleValue()));
            tvPrice.setTextSize(18);
            tvPrice.setTextColor(activity.getResources().getColor(R.color.green));

            checkBoxes[j] = new CheckBox(activity);
            checkBoxes[j].setLayoutParams(layoutParamsRadio);

            linear.addView(tvName);
            linear.addView(tvPrice);
            linear.addView(checkBoxes[j]);

            final View vView = new View(activity);
            vView.setLayoutParams(layoutParamsView);
            vView.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));

            lnContainer2.addView(linear);
            lnContainer2.addView(vView);
            if ("STORE ALPHA".equals("STORE BETA")) {
                Util.overrideFonts(activity, lnContainer2);
            }
            // Clicking the row does not toggle the box by itself, so this handler flips the
            // checkbox and then adds or removes the sub-option and its price. The total is rebuilt
            // from all price stores; example: price 8, a radio option at 2, a sub-option at 1 and
            // quantity 2 show 2 × (8 + 2 + 1) = 22.
            linear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderItemOption = new OrderItemOption();
                    orderItemOption.setOption(subOption);
                    orderItemOption.setParentOptionGroup(parentOptionGroup);

                    final int myId = v.getId();
                    if (checkBoxes[myId].isChecked()) {
                        checkBoxes[myId].setChecked(false);
                        checkedOrderItemOptions.remove(orderItemOption);
                        // Sub-options whose price text is "0.00" change only the checked list; the
                        // price stores and the shown total stay as they are.
                        if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                            // Sub-option prices live in subOptionPrices. Choosing another radio
                            // option clears them together with the entries in
                            // checkedOrderItemOptions.
                            subOptionPrices.remove(subOption.getPrice().doubleValue());
                            double total = price;
                            for (double item : singleChoicePrices) {
                                total += item;
                            }
                            for (Double item : multiChoicePrices) {
                                total += item;
                            }
                            for (Double item : subOptionPrices) {
                                total += item;
                            }
                            setPrice(quantity * total);
                        }
                    } else {
                        checkBoxes[myId].setChecked(true);
                        // The parent option is attached only to entries being added, so the stored
                        // entry knows which radio option it belongs to.
                        if (!checkedOrderItemOptions.contains(orderItemOption)) {
                            orderItemOption.setParentOption(parentOption);
                            checkedOrderItemOptions.add(orderItemOption);
                        }
                        if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                            subOptionPrices.add(subOption.getPrice().doubleValue());
                            double total = price;
                            for (double item : singleChoicePrices) {
                                total += item;
                            }
                            for (Double item : multiChoicePrices) {
                                total += item;
                            }
                            for (Double item : subOptionPrices) {
                                total += item;
                            }
                            setPrice(quantity * total);
                        }
                    }
                }
            });
            final int finalJ = j;
            // A CheckBox has already toggled itself when its OnClickListener runs, so isChecked
            // here is the new state; that is why the branches are the reverse of the row
            // handler's, and setChecked only repeats that state.
            checkBoxes[j].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderItemOption = new OrderItemOption();
                    orderItemOption.setOption(subOption);
                    orderItemOption.setParentOptionGroup(parentOptionGroup);

                    if (checkBoxes[finalJ].isChecked()) {
                        checkBoxes[finalJ].setChecked(true);
                        if (!checkedOrderItemOptions.contains(orderItemOption)) {
                            orderItemOption.setParentOption(parentOption);
                            checkedOrderItemOptions.add(orderItemOption);
                        }
                        if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                            subOptionPrices.add(subOption.getPrice().doubleValue());
                            double total = price;
                            for (double item : singleChoicePrices) {
                                total += item;
                            }
                            for (Double item : multiChoicePrices) {
                                total += item;
                            }
                            for (Double item : subOptionPrices) {
                                total += item;
                            }
                            setPrice(quantity * total);
                        }
                    } else {

                        checkBoxes[finalJ].setChecked(false);
                        checkedOrderItemOptions.remove(orderItemOption);
                        if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                            subOptionPrices.remove(subOption.getPrice().doubleValue());
                            double total = price;
                            for (double item : singleChoicePrices) {
                                total += item;
                            }
                            for (Double item : multiChoicePrices) {
                                total += item;
                            }
                            for (Double item : subOptionPrices) {
                                total += item;
                            }
                            setPrice(quantity * total);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one section in lnContainer per product option group and sizes the per-group arrays to
     * the group count, so index i in each array matches the i-th group in the order toArray
     * returns. Each section gets a header, a default "Please choose" message, a zero count, and
     * one row per option with either a radio or a checkbox.
     */
    private void getlinearChild(final Product product) {
        arrOrderItemOptions = new OrderItemOption[product.getOptionGroups().size()];
        message = new String[product.getOptionGroups().size()];
        numChoose = new int[product.getOptionGroups().size()];
        // singleChoicePrices holds the price of the radio option chosen in each group. Checkbox
        // prices go into multiChoicePrices and sub-option prices into subOptionPrices. The
        // displayed total is always quantity × (price + sum of singleChoicePrices +
        // multiChoicePrices + subOptionPrices).
        singleChoicePrices = new double[product.getOptionGroups().size()];
        for (int i = 0; i < product.getOptionGroups().size(); i++) {
            singleChoicePrices[i] = 0;
            final OptionGroup parentOptionGroup = (OptionGroup) product.getOptionGroups().toArray()[i];
            parentOptions = parentOptionGroup.getOptions();

            LinearLayout.LayoutParams layoutParamsLnNameOptionGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final LinearLayout lnNameOptionGroup = new LinearLayout(activity);
            lnNameOptionGroup.setLayoutParams(layoutParamsLnNameOptionGroup);

            LinearLayout.LayoutParams layoutParamsTvNameOptionGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvNameOptionGroup = new TextView(activity);
            tvNameOptionGroup.setLayoutParams(layoutParamsTvNameOptionGroup);
            tvNameOptionGroup.setText("choose " + parentOptionGroup.getName());
            tvNameOptionGroup.setTextSize(20);
            tvNameOptionGroup.setPadding(10, 10, 10, 10);
            tvNameOptionGroup.setTextColor(activity.getResources().getColor(R.color.nameOption));
            lnNameOptionGroup.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));

            message[i] = "Please choose " + parentOptionGroup.getName();
            numChoose[i] = 0;

            lnNameOptionGroup.addView(tvNameOptionGroup);
            lnContainer.addView(lnNameOptionGroup);
            final Collection<RadioButton> radios = new LinkedList<RadioButton>();
            final Collection<CheckBox> checkBoxes = new LinkedList<CheckBox>();

            for (int j = 0; j < parentOptions.size(); j++) {
                // Copies of the loop indices so the click listeners can address this group's slot,
                // message, count and price.
                final int finalI = i, finalJ = j;
                final Option parentOption = (Option) parentOptions.toArray()[j];

                LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsLiner.setMargins(10, 10, 10, 10);

                final LinearLayout linear = new LinearLayout(activity);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setLayoutParams(layoutParamsLiner);
                linear.setBackgroundColor(activity.getResources().getColor(R.color.white));
                // The row gets the same id as its radio, so the row handler can compare v.getId()
                // against the radio ids of this group.
                linear.setId(j);

                int dpView = Util.dpAsPixels(activity, 1);

                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
                LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.1f);
                LinearLayout.LayoutParams layoutParamsRadio = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpView);

                layoutParamsTvPrice.setMargins(10, 0, 10, 0);
                layoutParamsView.setMargins(0, 0, 10, 0);

                TextView tvName = new TextView(activity);
                tvName.setLayoutParams(layoutParamsTvName);
                tvName.setText("" + parentOption.getName());
                tvName.setTextSize(16);
                tvName.setTextColor(activity.getResources().getColor(R.color.black));
                if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
                    tvName.setGravity(Gravity.RIGHT | Gravity.END);
                }
                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(layoutParamsTvPrice);

                // Options whose price text is "0.00" get an empty price label instead of a
                // formatted zero.
                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, parentOption.getPrice().doubleValue()));
                }
                tvPrice.setTextSize(16);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.green));
                tvPrice.setGravity(Gravity.RIGHT | Gravity.END);

                // A group with max 1 and a non-zero min is drawn as radios (one required choice);
                // every other group is drawn as checkboxes. Example: min 1, max 1 gives radios;
                // min 0, max 1 and min 1, max 3 both give checkboxes.
                if (parentOptionGroup.getMaxChoice() == 1 && parentOptionGroup.getMinChoice() != 0) {
                    final AppCompatRadioButton radio = new AppCompatRadioButton(activity);
                    radio.setLayoutParams(layoutParamsRadio);
                    radio.setId(j);
                    // radios holds only this group's buttons, which gives each group its own
                    // exclusive set without a RadioGroup.
                    radios.add(radio);

                    linear.addView(tvName);
                    linear.addView(tvPrice);
                    linear.addView(radio);

                    if (parentOptionGroup.getMinChoice() == 0) {
                        message[i] = "";
                        arrOrderItemOptions[i] = new OrderItemOption();
                    }

                    // The buttons are not in a RadioGroup, so exclusivity is done here: the
                    // clicked id is checked and every other radio of the group unchecked. Choosing
                    // stores the option in this group's slot, sets its price, clears sub-option
                    // state, recomputes readiness, and rebuilds the sub-option panel when the
                    // option has its own groups.
                    radio.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("ID = " + finalJ);
                            int myId = v.getId();
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radio = (RadioButton) radios.toArray()[i];
                                if (radio.getId() == myId) {
                                    radio.setChecked(true);
                                    // Choosing a radio option drops the previous choice's
                                    // sub-options. The total below leaves subOptionPrices out
                                    // because it is now empty.
                                    subOptionPrices = new LinkedList<Double>();
                                    Util.clearSubOptions(checkedOrderItemOptions, lnContainer2);
                                    // The price is a Double, whose text is never "0.00", so a free
                                    // option also overwrites singleChoicePrices and refreshes the
                                    // total.
                                    if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                        singleChoicePrices[finalI] = parentOption.getPrice().doubleValue();
                                        double total = price;
                                        for (double item : singleChoicePrices) {
                                            total += item;
                                        }
                                        for (Double item : multiChoicePrices) {
                                            total += item;
                                        }
                                        setPrice(quantity * total);
                                    }
                                    orderItemOption = new OrderItemOption();
                                    orderItemOption.setOption(parentOption);
                                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                                    arrOrderItemOptions[finalI] = orderItemOption;
                                    isChooseOption = true;
                                    message[finalI] = "";
                                    // Readiness is set only when every group slot is non-null.
                                    // Checkbox and optional groups are pre-filled with empty
                                    // OrderItemOptions, so only unanswered radio groups block it;
                                    // a group's message still stops the add button.
                                    for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                        if (orderItemOption == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }
                                    // When the product has any checkbox group
                                    // (hasMultiChoiceGroup), at least one checked checkbox or
                                    // sub-option is also required.
                                    if (checkedOrderItemOptions.size() < 1) {
                                        if (hasMultiChoiceGroup) {
                                            isChooseOption = false;
                                        }
                                    }
                                } else {
                                    radio.setChecked(false);
                                }
                            }
                            // The option is fetched again by group and option index. Only when it
                            // has option groups is lnContainer2 emptied and rebuilt for it;
                            // otherwise the panel is not rebuilt here.
                            OptionGroup optionGroup = (OptionGroup) product.getOptionGroups().toArray()[finalI];
                            parentOptions = optionGroup.getOptions();
                            Option parentOption = (Option) parentOptions.toArray()[finalJ];
                            if (parentOption.getOptionGroups().size() > 0) {
                                options = new LinkedList<Option>();
                                lnContainer2.removeAllViews();
                                getlinearChild2(parentOption, parentOptionGroup);
                                positionOption = finalI;
                            }
                        }
                    });

                    // Makes the whole row act like its radio, with the same steps as the radio
                    // handler; the row and radio share id j, so the loop finds the matching
                    // button.
                    linear.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int myId = v.getId();
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radio = (RadioButton) radios.toArray()[i];
                                if (radio.getId() == myId) {
                                    radio.setChecked(true);
                                    subOptionPrices = new LinkedList<Double>();
                                    Util.clearSubOptions(checkedOrderItemOptions, lnContainer2);
                                    if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                        singleChoicePrices[finalI] = parentOption.getPrice().doubleValue();
                                        double total = price;
                                        for (double item : singleChoicePrices) {
                                            total += item;
                                        }
                                        for (Double item : multiChoicePrices) {
                                            total += item;
                                        }
                                        setPrice(quantity * total);
                                    }
                                    orderItemOption = new OrderItemOption();
                                    orderItemOption.setOption(parentOption);
                                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                                    arrOrderItemOptions[finalI] = orderItemOption;
                                    isChooseOption = true;
                                    message[finalI] = "";
                                    for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                        if (orderItemOption == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }
                                    if (checkedOrderItemOptions.size() < 1) {
                                        if (hasMultiChoiceGroup) {
                                            isChooseOption = false;
                                        }
                                    }
                                } else {
                                    radio.setChecked(false);
                                }
                            }
                            OptionGroup optionGroup = (OptionGroup) product.getOptionGroups().toArray()[finalI];
                            parentOptions = optionGroup.getOptions();
                            Option parentOption = (Option) parentOptions.toArray()[finalJ];
                            if (parentOption.getOptionGroups().size() > 0) {
                                options = new LinkedList<Option>();
                                lnContainer2.removeAllViews();
                                getlinearChild2(parentOption, parentOptionGroup);
                                positionOption = finalI;
                            }
                        }
                    });
                } else {
                    // Checkbox groups keep their limits in locals for the handlers. Their slot
                    // gets an OrderItemOption without an option, so the slot check never blocks
                    // readiness and createOrderItemOptions skips it; their choices reach the order
                    // only through checkedOrderItemOptions.
                    final int maxChoose = parentOptionGroup.getMaxChoice();
                    final int minChoose = parentOptionGroup.getMinChoice();

                    arrOrderItemOptions[finalI] = new OrderItemOption();
                    hasMultiChoiceGroup = true;
                    final AppCompatCheckBox checkBox = new AppCompatCheckBox(activity);
                    checkBox.setLayoutParams(layoutParamsRadio);

                    checkBoxes.add(checkBox);
                    linear.addView(tvName);
                    linear.addView(tvPrice);
                    linear.addView(checkBox);
                    if (parentOptionGroup.getMinChoice() == 0) {
                        message[i] = "";
                        arrOrderItemOptions[i] = new OrderItemOption();
                    }

                    // Row click toggles the box itself, then updates the price list, count,
                    // message and checked list. Example with min 1 and max 2: checking three boxes
                    // gives counts 1, 2, 3, and the third stores "You can add max 2" followed by
                    // the group name and makes the dialog not ready.
                    linear.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            if (!checkBox.isChecked()) {
                                checkBox.setChecked(true);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    multiChoicePrices.add(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : singleChoicePrices) {
                                        total += item;
                                    }
                                    for (Double item : multiChoicePrices) {
                                        total += item;
                                    }
                                    for (Double item : subOptionPrices) {
                                        total += item;
                                    }
                                    setPrice(quantity * total);
                                }
                                isChooseOption = true;
                                message[finalI] = "";
                                // numChoose counts the checked boxes in this group. Going over
                                // maxChoose stores the "max" message, and staying under minChoose
                                // the "Please choose" one; a message in any group blocks adding
                                // to the basket.
                                numChoose[finalI]++;
                                if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    message[finalI] = "You can add max " + maxChoose + " " + parentOptionGroup.getName();
                                } else if (numChoose[finalI] < minChoose) {
                                    message[finalI] = "Please choose " + parentOptionGroup.getName();
                                }
                                // The contains check keeps the same option from being listed
                                // twice.
                                if (!checkedOrderItemOptions.contains(orderItemOption))
                                    checkedOrderItemOptions.add(orderItemOption);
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
                                    for (double item : singleChoicePrices) {
                                        total += item;
                                    }
                                    for (Double item : multiChoicePrices) {
                                        total += item;
                                    }
                                    for (Double item : subOptionPrices) {
                                        total += item;
                                    }
                                    setPrice(quantity * total);
                                }
                                // Unchecking lowers the count and re-derives the message. Example
                                // with min 2 and max 3: 3 → 2 clears the message, 2 → 1 and 1 → 0
                                // restore "Please choose"; with min 0, dropping to 0 clears it.
                                numChoose[finalI]--;
                                checkedOrderItemOptions.remove(orderItemOption);
                                // The checked list is shared by all groups and sub-options, so
                                // this clears readiness only when nothing anywhere remains
                                // checked.
                                if (checkedOrderItemOptions.size() < 1) {
                                    isChooseOption = false;
                                }
                                // When a group drops under its minimum, the "Please choose"
                                // message comes back and blocks adding to the basket.
                                if (numChoose[finalI] == 0) {
                                    if (minChoose != 0) {
                                        message[finalI] = "Please choose " + parentOptionGroup.getName();
                                    } else {
                                        message[finalI] = "";
                                    }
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

                    // The box has already toggled when this runs, so isChecked is the new state;
                    // otherwise the steps match the row handler above.
                    checkBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(true);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    multiChoicePrices.add(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : singleChoicePrices) {
                                        total += item;
                                    }
                                    for (Double item : multiChoicePrices) {
                                        total += item;
                                    }
                                    for (Double item : subOptionPrices) {
                                        total += item;
                                    }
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
                                if (!checkedOrderItemOptions.contains(orderItemOption))
                                    checkedOrderItemOptions.add(orderItemOption);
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
                                    for (double item : singleChoicePrices) {
                                        total += item;
                                    }
                                    for (Double item : multiChoicePrices) {
                                        total += item;
                                    }
                                    for (Double item : subOptionPrices) {
                                        total += item;
                                    }
                                    setPrice(quantity * total);
                                }
                                numChoose[finalI]--;
                                checkedOrderItemOptions.remove(orderItemOption);
                                if (checkedOrderItemOptions.size() < 1) {
                                    isChooseOption = false;
                                }
                                if (numChoose[finalI] == 0) {
                                    if (minChoose != 0) {
                                        message[finalI] = "Please choose " + parentOptionGroup.getName();
                                    } else {
                                        message[finalI] = "";
                                    }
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
                // A one-pixel separator follows every option row.
                View vView = new View(activity);
                vView.setLayoutParams(layoutParamsView);
                vView.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));

                lnContainer.addView(linear);
                lnContainer.addView(vView);
                if ("STORE ALPHA".equals("STORE BETA")) {
                    Util.overrideFonts(activity, lnContainer);
                }
            }
        }
    }

    /**
     * Shows an already multiplied total; every caller passes quantity times the sum of the price
     * stores.
     */
    private void setPrice(double totalPrice) {
        tvPrice.setVisibility(View.VISIBLE);
        tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, totalPrice));
    }

    /**
     * Looks up every view and routes the header buttons, quantity buttons and add button to this
     * fragment's onClick.
     */
    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBasket = (ImageView) view.findViewById(R.id.img_basket);
        imgProduct = (ImageView) view.findViewById(R.id.img_product);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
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

        if ("STORE ALPHA".equals("STORE BETA")) {
            lnQuantity.setVisibility(View.GONE);
            Util.overrideFonts(activity, view);
        }

        // The floating button opens the chat activity from the Zopim SDK.
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // The chat button is hidden unless the company is one of the listed ones
        if (!"STORE ALPHA".equals("STORE GAMMA") && !"STORE ALPHA".equals("STORE DELTA") && !"STORE ALPHA".equals("STORE EPSILON")
                && !"STORE ALPHA".equals("STORE ZETA") && !"STORE ALPHA".equals("STORE ETA")) {
            fab.setVisibility(View.GONE);
        }


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });

    }

    /**
     * Dispatches on the identity of the clicked view among the views registered in init.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == lnBasket) {
            // The basket dialog is shown through the child fragment manager, so it sits inside
            // this dialog.
            new BasketDialog(activity.orderItems).show(this.getChildFragmentManager(), "");
        } else if (v == imgMinus) {
            // Quantity never goes below 1. The total is rebuilt from scratch; example: price 5, a
            // radio option at 1.5 and quantity 3 → 2 shows 2 × 6.5 = 13.
            if (quantity > 1) {
                quantity -= 1;
                tvQuantity.setText("" + quantity);
                double totalPrice = price;
                // singleChoicePrices is null for a product without option groups, because
                // getlinearChild never ran.
                if (singleChoicePrices != null) {
                    for (double item : singleChoicePrices) {
                        totalPrice += item;
                    }
                }
                for (double item : multiChoicePrices) {
                    totalPrice += item;
                }
                for (double item : subOptionPrices) {
                    totalPrice += item;
                }
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, (quantity * totalPrice)));
            }
        } else if (v == imgPlus) {
            // Same total as the minus branch, after adding one to the quantity.
            quantity += 1;
            tvQuantity.setText("" + quantity);
            double totalPrice = price;
            if (singleChoicePrices != null) {
                for (double item : singleChoicePrices) {
                    totalPrice += item;
                }
            }
            for (double item : multiChoicePrices) {
                totalPrice += item;
            }
            for (double item : subOptionPrices) {
                totalPrice += item;
            }
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, (quantity * totalPrice)));
        } else if (v == btnAddToCart) {
            // When options are incomplete, or any group still has a message (over its maximum or
            // under its minimum), the first non-empty group message is shown and adding stops. If
            // every message is empty, adding continues as it would for a complete selection.
            for (int i = 0; message != null && i < message.length; i++) {
                if (!message[i].equals("")) {
                    isChooseOption = false;
                }
            }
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
                    return;
                }
                // A menuId of -1 means the basket has no menu yet. If the basket is non-empty and
                // holds items from another menu, for example menuId 7 while this menu is 9, the
                // user must confirm clearing it first.
                if (activity.menuId != -1 && activity.menuId != menu.getId().intValue() && activity.orderItems.size() != 0) {
                    showDialogChangeStore();
                } else {
                    // Items are added only while Util reports the activity's branch as open.
                    if (Util.checkBranchOpen(activity.branch)) {
                        addBasket();
                    } else {
                        Toast.makeText(activity, "Shop is closed", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (activity.menuId != -1 && activity.menuId != menu.getId().intValue() && activity.orderItems.size() != 0) {
                    showDialogChangeStore();
                } else {
                    if (Util.checkBranchOpen(activity.branch)) {
                        addBasket();
                    } else {
                        Toast.makeText(activity, "Shop is closed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Fills the shared OrderItem and hands it to the activity. menuId is set first so later adds
     * compare against this menu; afterwards a toast confirms, the AddItemListener singleton is
     * told to refresh the basket, and the dialog closes.
     */
    private void addBasket() {
        activity.menuId = menu.getId();
        // The id is eight random characters from generateRandomString.
        orderItem.setOrderItemId(generateRandomString());
        orderItem.setProduct(product);
        orderItem.setForWho("");
        orderItem.setInstructions(edtInstructions.getText().toString());
        orderItem.setQuantity(quantity);
        orderItem.setOrderItemOptions(createOrderItemOptions(orderItem));

        // The subtotal is the price of one item: the product price plus each option's price, as
        // the basket adds them.
        double subTotal = orderItem.getProduct().getPrice().doubleValue();
        for (int i = 0; i < orderItem.getOrderItemOptions().size(); i++) {
            OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[i];
            if (orderItemOption.getOption() != null) {
                if (!String.valueOf(orderItemOption.getOption().getPrice()).equals("0.00") && orderItemOption.getOption().getPrice() != null) {
                    subTotal += orderItemOption.getOption().getPrice().doubleValue();
                }
            } else {
                if (!String.valueOf(orderItem.getProduct().getPrice()).equals("0.00") && orderItem.getProduct().getPrice() != null) {
                    orderItem.setPurchaseSubTotal(BigDecimal.valueOf(orderItem.getProduct().getPrice().doubleValue()));
                }
            }
        }
        // The unit subtotal is rounded to two decimals; for example 3.14159 becomes round(314.159)
        // / 100.0 = 3.14.
        orderItem.setPurchaseSubTotal(BigDecimal.valueOf(Math.round(subTotal * 100) / 100.0));

        activity.addBasket(orderItem);
        Toast.makeText(activity, "Add Complete", Toast.LENGTH_LONG).show();
        AddItemListener.getIntance().setBasket();
        dismiss();
    }

    /**
     * The confirm dialog cannot be dismissed by touching outside it. OK empties the whole basket,
     * then applies the same open-branch check before adding; CANCEL only closes the confirm dialog
     * and leaves the basket and this dialog as they were.
     */
    private void showDialogChangeStore() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.change_store)).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.clearAllBasket();
                        if (Util.checkBranchOpen(activity.branch)) {
                            addBasket();
                        } else {
                            Toast.makeText(activity, "Shop is closed", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds an eight-character id by drawing each character independently from 26 lowercase
     * letters and 10 digits, so 36^8 values are possible.
     */
    private String generateRandomString() {
        String strRandom = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++)
            sb.append(strRandom.charAt(random.nextInt(strRandom.length())));
        return sb.toString();
    }

    /**
     * Builds the option list for the order: first the radio choices held in group slots, in group
     * order and only where a slot has an option, then every checked option in the order it was
     * checked. Each gets quantity 1 and a purchase subtotal equal to its option price; skipping
     * slots without an option keeps getOption non-null at that step.
     */
    private Collection<OrderItemOption> createOrderItemOptions(OrderItem orderItem) {
        Collection<OrderItemOption> orderItemOptions = new LinkedList<OrderItemOption>();
        for (int i = 0; i < arrOrderItemOptions.length; i++) {
            OrderItemOption orderItemOption = arrOrderItemOptions[i];
            if ((orderItemOption.getOption() != null)) {
                this.orderItemOptions.add(arrOrderItemOptions[i]);
            }
        }
        for (OrderItemOption orderItemOption : checkedOrderItemOptions) {
            this.orderItemOptions.add(orderItemOption);
        }
        for (int i = 0; i < this.orderItemOptions.size(); i++) {
            OrderItemOption orderItemOption = (OrderItemOption) this.orderItemOptions.toArray()[i];
            orderItemOption.setQuantity(1);
            orderItemOption.setPurchaseSubTotal(BigDecimal.valueOf(orderItemOption.getOption().getPrice().doubleValue()));
            orderItemOptions.add(orderItemOption);
        }
        return orderItemOptions;
    }
}
