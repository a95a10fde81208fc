/*
 * A modal dialog that shows a scrolling wheel of strings and reports the chosen index to a
 * callback. onCreate inflates item_med_amount_add, sizes the wheel's container from the width and
 * height given to the constructor, fills the wheel through a LocaWheelAdapter and wires both
 * buttons to onClick. The wheel's change listener writes the selected index into the position
 * field, and onClick reads that field on confirm. Confirm passes the index to
 * PrioListenerSetType.refreshTimeUIType and then dismisses; cancel only dismisses.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvelia.tyjy.pubdoc.R;

public class AmountSetTypeDialog extends Dialog implements android.view.View.OnClickListener {

    public AmountSetTypeDialog(Context context, PrioListenerSetType lis) {
        super(context, theme);
        this.context = context;
        this.lis = lis;
        
    }
    
    public AmountSetTypeDialog(Context context, String items) {
        super(context, theme);
        this.context = context;
    }

    /**
     * items fills the wheel, lis gets the chosen index, and width and height size the wheel
     * area.
     */
    public AmountSetTypeDialog(Context context, String[] items, PrioListenerSetType lis, int width, int height) {
        super(context, theme);
        this.context = context;
        this.str = items;
        this.lis = lis;
        this.width = width;
        this.height = height;


    }

    private int width;
    private int height;

    /**
     * This is static because it is passed to super() in every constructor, and Java does not allow
     * instance fields to be read before the superclass constructor has run.
     */
    private static int theme = R.style.myDialog;
    private PrioListenerSetType lis;
    private Context context;
    private String[] str;
    /**
     * Zero-based index of the current wheel item. It starts at 0, so confirming without touching
     * the wheel reports the first item.
     */
    private int position;
    private LinearLayout date_layout;

    /**
     * While this is false, the change listener records every index the wheel reports.
     */
    private boolean scrolling = false;
    public Button softInfo = null;
    public Button softInfoButton = null;

    private LocaWheelAdapter<String> item_adapter = null;
    private Button btn_sure = null;
    private Button btn_cancel = null;
    private WheelView itemWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_med_amount_add);
        btn_sure = (Button) findViewById(R.id.positiveBu);
        btn_sure.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.negativeBtn);
        btn_cancel.setOnClickListener(this);

        date_layout = (LinearLayout) findViewById(R.id.date_selelct_layout);
        // The container is width pixels wide and one third of height plus 10 pixels tall. For
        // example, a height of 900 gives 900/3 + 10 = 310.
        android.widget.LinearLayout.LayoutParams lparams_hours = new android.widget.LinearLayout.LayoutParams(
                width, height / 3 + 10);
        date_layout.setLayoutParams(lparams_hours);

        itemWheel = (WheelView) findViewById(R.id.med_amount);

        // On each change the listener rebuilds the adapter from str and then stores newValue as
        // the index that confirm will send.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateItems(itemWheel, str);
                    position = newValue;
                }

            }
        };
        itemWheel.addChangingListener(listener);
        // The adapter is installed before setCurrentItem(0), so index 0 refers to an existing
        // entry in str.
        updateItems(itemWheel, str);
        itemWheel.setCurrentItem(0);
        itemWheel.setVisibleItems(5);

    }


    /**
     * Each call creates a new adapter over the given array, puts it on the itemWheel field and
     * turns cycling off.
     */
    private void updateItems(WheelView time, String[] str) {
        item_adapter = new LocaWheelAdapter<String>(str);
        itemWheel.setAdapter(item_adapter);
        itemWheel.setCyclic(false);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // lis is set only by the constructors given a listener, so the confirm path needs such a
            // constructor.
            case R.id.positiveBu:
                // The index is handed to the listener before dismiss(), so the caller receives it
                // while the dialog is still attached.
                lis.refreshTimeUIType(position);
                dismiss();
                break;
            case R.id.negativeBtn:
                dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Receives the zero-based index into the items array that was on the wheel when confirm was
     * pressed.
     */
    public interface PrioListenerSetType {
        public void refreshTimeUIType(int position);

    }



}
