/*
 * Lazily created singleton, built the same way as AddItemListener, that forwards a new collection
 * of branches to every SelectStoreDialog in that dialog's static instance list.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Branch;

import java.util.Collection;

import evnelia.com.evnelia.dialog.SelectStoreDialog;

public class FiltersCuisinesListener {

    private static FiltersCuisinesListener instance;

    private FiltersCuisinesListener(){
        this.instance=this;
    }

    public static FiltersCuisinesListener getIntance(){
        if(instance==null){
            new FiltersCuisinesListener();
        }
        return instance;
    }

    public void updateBranches(Collection<Branch> branches) {
        for (SelectStoreDialog selectStoreDialog : SelectStoreDialog.getInstances()) {
            selectStoreDialog.updateBranches(branches);
        }
    }
}
