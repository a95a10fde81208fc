/*
 * Shows a dialog with two cyclic number wheels, hours 00–23 and minutes 00–59, set to the current
 * time, and a text view with today's date. onCreate inflates the layout and sizes the wheel area
 * from width and height. It then gives the wheels their adapters through updateTimes and selects
 * the current hour and minute. Confirm passes the values of the two adapters to the PrioListener
 * and closes the dialog, while cancel only closes it. The adapters are kept in fields because
 * onClick reads them after onCreate has built them.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 *  定义接口，相应回调监听
	 */
	public interface PrioListener {

		/**
		 * Called once per confirm, with what the hour adapter and the minute adapter return from
		 * getValues.
		 */
		public void refreshTimeUI(String time_hour,String time_minutes);
	} 
	
	/**
	 * The change listener runs updateTimes only while this is false.
	 */
	private boolean scrolling = false; 
	private Context context;
	private PrioListener lis;
	
	public Button softInfo = null;  
    public Button softInfoButton = null;   
    
 	/**
 	 * Every constructor passes this same style to Dialog, so all instances look alike.
 	 */
 	private static int theme = R.style.myDialog;  
 	
	private int width,height;
	
	private String title;
	
	private  NumericWheelAdapter timeHour_adapter = null, timeMinute_adapter=null; //时间适配器
	private Button btn_sure = null, btn_cancel = null;//按钮
	private WheelView  time_hour = null,time_minute = null;
	private LinearLayout date_layout; 
	private TextView time_date;

	public TimeDialog(Context context, PrioListener lis)
	  {
	    super(context, theme);
	    this.context = context;
	    this.lis = lis;
	    // without a size given, the wheels take the screen's, as the callers pass it
	    this.width = context.getResources().getDisplayMetrics().widthPixels;
	    this.height = context.getResources().getDisplayMetrics().heightPixels;
	  }
	
	/**
	 * Stores the listener and the size given. onCreate uses width and height to
	 * size the wheel layout.
	 */
	public TimeDialog(Context context, PrioListener lis, int width, int height, String title)  
	  { 
	    // Unlike the first constructor, this one takes the size from the caller instead of the
	    // screen metrics.
	    super(context, theme);
	  
	    this.context = context; 
	    this.lis = lis;
	    this.width = width;
	    this.title = title;
	    this.height = height;
	  }
	 
	public TimeDialog(Context context, String time)   
	  { 
	    super(context, theme); 
	    this.context = context;
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_select_wheel);
		
	    btn_sure = (Button) findViewById(R.id.time_btn_confirm);
	    btn_sure.setOnClickListener(this);
	    
	    btn_cancel = (Button) findViewById(R.id.time_btn_cancel);
	    btn_cancel.setOnClickListener(this);
		 
		date_layout = (LinearLayout) findViewById(R.id.time_selelct_layout);  
		// The wheel area spans the whole width and a third of the height plus 10 pixels: with a
		// height of 1920 that is 640 + 10 = 650.
		LinearLayout.LayoutParams lparams_hours = new LinearLayout.LayoutParams(
		width, height/3+10);
		date_layout.setLayoutParams(lparams_hours); 
		 
	    time_date = (TextView) findViewById(R.id.time_date);
	    
	    time_hour = (WheelView) findViewById(R.id.time_hour);
        time_minute = (WheelView) findViewById(R.id.time_minute);
	    
        // One listener serves both wheels, so a change on either one runs the same updateTimes
        // call for both.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                	updateTimes(time_hour, time_minute);
                }
            }
        };
        
        time_hour.addChangingListener(listener);
        time_minute.addChangingListener(listener);
         
        // Runs before setCurrentItem, so both wheels already have their adapters when the current
        // items are picked.
        updateTimes(time_hour, time_minute);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // HOUR_OF_DAY gives 0–23 and MINUTE gives 0–59, the same ranges given to the two adapters,
        // so each value goes straight in as the item index.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        time_hour.setCurrentItem(hour);//默认当前小时 
        time_minute.setCurrentItem(minute);//默认当前分钟
        // The date comes from the same Calendar, so the date label and the preset wheels describe
        // one moment.
        time_date.setText(getNowTime(calendar));
	}
	
	/**
     * 设置 小时 分钟 
     * @param timeHour 小时
     * @param timeMinute 分钟
     */
    private void updateTimes(final WheelView timeHour,final WheelView timeMinute) {
	
    	// A new adapter is built for each call and stored in the field, so onClick always reads
    	// the one the wheel holds now; "%02d" pads single digits, showing 7 as "07".
    	timeHour_adapter = new NumericWheelAdapter(0, 23,"%02d");
	 	timeHour.setAdapter(timeHour_adapter);
	 	// Cyclic wheels wrap around, so scrolling past 23 comes back to 00 and past 59 comes back
	 	// to 00.
	 	timeHour.setCyclic(true);
	 	timeHour.setVisibleItems(5);  
    
	 	timeMinute_adapter = new NumericWheelAdapter(0, 59,"%02d");
    	timeMinute.setAdapter(timeMinute_adapter);
    	timeMinute.setCyclic(true);
    	timeMinute.setVisibleItems(5);  
    	
    }
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {  
		case R.id.time_btn_confirm: 
			
			// Reports through lis first and closes the dialog after that, so the listener runs
			// while the dialog is still showing.
			lis.refreshTimeUI(timeHour_adapter.getValues(),timeMinute_adapter.getValues());
			this.dismiss(); 
			break; 
		// Cancel closes the dialog without calling the listener.
		case R.id.time_btn_cancel:
			this.dismiss(); 
			break;
		default:
			break; 
		}
	}
	
	public void dismiss()   
    {   
        super.dismiss();   
    }   
  
    protected void onStop()   
    {   
        super.onStop();   
    }  
    
    private String getNowTime(Calendar calendar) {  
    	// The date uses the pattern year-month-day with a four-digit year and two-digit month and
    	// day, in the default locale.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	return sdf.format(new Date(calendar.getTimeInMillis()));
    }  

    
}
