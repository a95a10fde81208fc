package com.solvelia.tyjy.pubdoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvelia.tyjy.pubdoc.R;

/**
 * Dialog showing a non-cyclic wheel of strings; the positive button reports the selected index to
 * the listener, then dismisses.
 */
public class AmountSetTypeDialog extends Dialog implements android.view.View.OnClickListener {

    public AmountSetTypeDialog(Context context, PrioListenerSetType lis) {
        super(context, theme);
        this.context = context;
        this.lis = lis;
        
    }
    
    public AmountSetTypeDialog(Context context, String timeStr) {
        super(context, theme);
        this.context = context;
    }

    /**
     * timeStr fills the wheel, lis gets the chosen index, and width and height size the wheel
     * area.
     */
    public AmountSetTypeDialog(Context context, String[] timeStr, PrioListenerSetType lis, int width, int height) {
        super(context, theme);
        this.context = context;
        this.str = timeStr;
        this.lis = lis;
        this.width = width;
        this.height = height;


    }

    private int width;
    private int height;

    private static int theme = R.style.myDialog;
    private PrioListenerSetType lis;
    private Context context;
    private String[] str;
    private int position;
    private LinearLayout date_layout;

    private boolean scrolling = false;
    public Button softInfo = null;
    public Button softInfoButton = null;

    private LocaWheelAdapter<String> time_adapter = null;
    private Button btn_sure = null;
    private Button btn_cancel = null;
    private WheelView timeview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_med_amount_add);
        btn_sure = (Button) findViewById(R.id.positiveBu);
        btn_sure.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.negativeBtn);
        btn_cancel.setOnClickListener(this);

        date_layout = (LinearLayout) findViewById(R.id.date_selelct_layout);
        // The wheel area is width wide and a third of height plus 10 px tall; for example, height
        // 900 gives 310.
        android.widget.LinearLayout.LayoutParams lparams_hours = new android.widget.LinearLayout.LayoutParams(
                width, height / 3 + 10);
        date_layout.setLayoutParams(lparams_hours);

        timeview = (WheelView) findViewById(R.id.med_amount);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // position only tracks the new index while scrolling is false, and each change
                // rebuilds the adapter from str.
                if (!scrolling) {
                    updateTimes(timeview, str);
                    position = newValue;
                }

            }
        };
        timeview.addChangingListener(listener);
        updateTimes(timeview, str);
        // position starts at 0, matching this item, so confirming without moving the wheel reports
        // 0.
        timeview.setCurrentItem(0);
        timeview.setVisibleItems(5);

    }


    /**
     * Builds a new adapter from str on every call; non-cyclic, so the wheel stops at the first and
     * last items.
     */
    private void updateTimes(WheelView time, String[] str) {
        time_adapter = new LocaWheelAdapter<String>(str);
        timeview.setAdapter(time_adapter);
        timeview.setCyclic(false);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // lis is set only by the constructors given a listener, so the confirm path needs such a
            // constructor.
            case R.id.positiveBu:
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
     * Receives the zero-based wheel index chosen when the positive button is pressed.
     */
    public interface PrioListenerSetType {
        public void refreshTimeUIType(int position);

    }



}
