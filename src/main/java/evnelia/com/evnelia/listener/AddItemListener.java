/*
 * Process-wide broadcaster for basket changes: setBasket walks the static instance lists of store
 * dialogs, select-store dialogs, basket dialogs, main activities and menu fragments in that order
 * and tells each one to refresh, while deleteItem passes the removed items to basket dialogs only.
 * The constructor stores itself in the static field, so getIntance creates the object on the first
 * call and returns the same one afterwards.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.OrderItem;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.fragment.FragmentMenuStore;

public class AddItemListener {

    private static AddItemListener instance;

    private AddItemListener() {
        this.instance = this;
    }

    public static AddItemListener getIntance() {
        if (instance == null) {
            new AddItemListener();
        }
        return instance;
    }

    public void setBasket() {
        for (StoreDialog storeDialog : StoreDialog.getInstances()) {
            storeDialog.setBasket();
        }
        for (SelectStoreDialog selectStoreDialog : SelectStoreDialog.getInstances()) {
            selectStoreDialog.setBasket();
        }
        for (BasketDialog basketDialog : BasketDialog.getInstances()) {
            basketDialog.updateCart();
        }
        for (MainActivity activity : MainActivity.getInstances()) {
            activity.setBasket();
        }
        for (FragmentMenuStore fragmentMenuStore : FragmentMenuStore.getInstances()) {
            fragmentMenuStore.updateAdapter();
        }
    }

    public void deleteItem(Collection<OrderItem> orderItems) {
        for (BasketDialog basketDialog : BasketDialog.getInstances()) {
            basketDialog.deleteItem(orderItems);
        }
    }
}
