/*
 * Singleton that pushes a chosen City or Area to every open AddNewAddressDialog and
 * EditAddressDialog. The argument's static type picks the overload, which decides whether setCity
 * or setArea runs.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;

import evnelia.com.evnelia.dialog.AddNewAddressDialog;
import evnelia.com.evnelia.dialog.EditAddressDialog;

public class ChooseCityAreaListener {

    private static ChooseCityAreaListener instance;

    private ChooseCityAreaListener() {
        this.instance = this;
    }

    /**
     * The instance starts null; the first call constructs one, whose constructor writes itself
     * into the field before the getter returns it.
     */
    public static ChooseCityAreaListener getIntance() {
        if (instance == null) {
            new ChooseCityAreaListener();
        }
        return instance;
    }

    public void chooseAddress(City city) {
        for (AddNewAddressDialog addNewAddressDialog : AddNewAddressDialog.getInstances()) {
            addNewAddressDialog.setCity(city);
        }
        for (EditAddressDialog editAddressDialog : EditAddressDialog.getInstances()) {
            editAddressDialog.setCity(city);
        }
    }

    /**
     * Same broadcast as the City overload, with the add dialogs updated before the edit dialogs.
     */
    public void chooseAddress(Area area) {
        for (AddNewAddressDialog addNewAddressDialog : AddNewAddressDialog.getInstances()) {
            addNewAddressDialog.setArea(area);
        }
        for (EditAddressDialog editAddressDialog : EditAddressDialog.getInstances()) {
            editAddressDialog.setArea(area);
        }
    }
}
