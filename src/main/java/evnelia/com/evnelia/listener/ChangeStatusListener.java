/*
 * Lazily created singleton that tells every OrderHistoryDialog listed by
 * OrderHistoryDialog.getInstances() to change its status.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.dialog.OrderHistoryDialog;

public class ChangeStatusListener {

    private static ChangeStatusListener instance;

    private ChangeStatusListener() {
        // The constructor writes itself into the static field, so getIntance only needs to call
        // new.
        this.instance = this;
    }

    public static ChangeStatusListener getIntance() {
        if (instance == null) {
            new ChangeStatusListener();
        }
        return instance;
    }

    public void changeStatus() {
        for (OrderHistoryDialog orderHistoryDialog : OrderHistoryDialog.getInstances()) {
            orderHistoryDialog.changeStatus();
        }
    }
}
