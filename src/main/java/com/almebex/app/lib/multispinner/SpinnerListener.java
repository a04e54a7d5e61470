package com.almebex.app.lib.multispinner;

import java.util.List;

/**
 * Told of the choices each time a MultiSpinnerSearch's dialog is confirmed.
 */
public interface SpinnerListener {

    /** All the choices, each with its ticked state. */
    void onItemsSelected(List<KeyPairBoolData> items);
}
