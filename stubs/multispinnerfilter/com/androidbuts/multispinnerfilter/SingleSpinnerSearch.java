// Stand-in for the multispinnerfilter library, which no registry here serves: a view for layouts
// that offers its items' names in a list when tapped and reports the one the user picks. Nothing is
// picked before the user picks.
package com.androidbuts.multispinnerfilter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SingleSpinnerSearch extends TextView {

    private List<KeyPairBoolData> items = new ArrayList<>();
    private SingleSpinnerListener listener;

    public SingleSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muestraOpciones();
            }
        });
    }

    public void setItems(List<KeyPairBoolData> items, SingleSpinnerListener listener) {
        this.items = items;
        this.listener = listener;
    }

    private void muestraOpciones() {
        final String[] nombres = new String[items.size()];
        for (int i = 0; i < nombres.length; i++) {
            nombres[i] = items.get(i).getName();
        }
        // This dialog has no search field, unlike the library's, which filters the names as one
        // types.
        new AlertDialog.Builder(getContext())
                .setItems(nombres, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setText(nombres[which]);
                        listener.onItemsSelected(items.get(which));
                    }
                })
                .show();
    }
}
