/*
 * Singleton that broadcasts an address choice: every CheckOutDialog first gets the chosen
 * position, then every DeliveryAddressDialog is told to add an address.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.DeliveryAddressDialog;

public class ChooseAddressListener {

    private static ChooseAddressListener instance;

    private ChooseAddressListener() {
        this.instance = this;
    }

    /**
     * The first call constructs the instance, and the private constructor assigns the static field
     * itself.
     */
    public static ChooseAddressListener getIntance() {
        if (instance == null) {
            new ChooseAddressListener();
        }
        return instance;
    }

    /**
     * Only the checkout dialogs receive the position; the delivery address dialogs get no
     * argument.
     */
    public void chooseAddress(int position) {
        for (CheckOutDialog checkOutDialog : CheckOutDialog.getInstances()) {
            checkOutDialog.setAddress(position);
        }
        for (DeliveryAddressDialog deliveryAddressDialog : DeliveryAddressDialog.getInstances()) {
            deliveryAddressDialog.addAddress();
        }
    }
}
