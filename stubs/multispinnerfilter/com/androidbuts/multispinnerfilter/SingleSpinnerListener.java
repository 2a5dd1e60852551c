// Stand-in for the multispinnerfilter library, which no registry here serves: what a
// SingleSpinnerSearch tells of the user's choice.
package com.androidbuts.multispinnerfilter;

public interface SingleSpinnerListener {

    void onItemsSelected(KeyPairBoolData selectedItem);

    void onClear();
}
