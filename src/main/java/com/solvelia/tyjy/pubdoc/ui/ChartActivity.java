/*
 * Shows one user's blood-glucose readings as a line chart in one of two modes: seven days for one
 * meal slot (week view), or seven meal slots for one day (day view). The date button, the view
 * dropdown, seven meal tabs, a swipeable calendar pager and a calendar-date broadcast all lead to
 * queryWeekBg or queryWeekDayBg. Each query posts the "chartid" intent extra and a date to the
 * server. A successful reply is reduced into the shared bgConvert array, and then initCharts
 * builds a fresh LineChart02View whose constructor reads bgConvert, isChange and the date button
 * text. Because the chart reads those fields only when it is built, isChange and btn_date must
 * hold the intended mode and date before a query's callback runs initCharts.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.BloodSugarEntity;
import com.solvelia.tyjy.pubdoc.ui.adapter.SpinnerListviewAdapter;
import com.solvelia.tyjy.pubdoc.ui.widget.CalendarFragment;
import com.solvelia.tyjy.pubdoc.ui.widget.CalendarUtils;
import com.solvelia.tyjy.pubdoc.ui.widget.DateDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.DemoView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.CommonLog;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.LogFactory;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 血糖曲线
 */
public class ChartActivity extends FragmentActivity {
    /**
     * Chart views placed in ll_line by initCharts; the array is rebuilt with a single
     * LineChart02View on every call, and mSelected picks the entry that is shown.
     */
    private DemoView[] mCharts;
    private List<BloodSugarEntity> bgList = null;// 血糖信息列表
    private long[] bgId = null;// 血糖ID数组
    private int[] bgMeals = null;// 血糖类型数组
    private ArrayList<String> bgDate = null;// 血糖日期数组
    private float[] bgValues = null;// 血糖值数组
    private float[] bgVariable = null;// 变异系数数组
    /**
     * Values the next LineChart02View plots, filled by the query callbacks just before initCharts;
     * when the server returns no records it is null and the chart draws only zeros.
     */
    private double[] bgConvert = null;// 血糖值数组(转换为Double)
    private int[] bgMealsDay=null;

    private LinearLayout ll_line;// 图表的布局
    /**
     * Index into mCharts; only 0 is used, which matches the one-element array built in initCharts.
     */
    private int mSelected = 0;// 控制切换图表
    private TextView textweek;// 控制显示图表上的年-月
    private LinearLayout ll_mealContent;
    private LinearLayout spinnerlayout;
    private LinearLayout layout;
    private PopupWindow popupWindow;
    private SpinnerListviewAdapter adapter;
    private ArrayList<String> list;
    private ListView listView;
    private TextView chartSpinner;
    private View imgView;

    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;

    private TextView mealChart1;
    private TextView mealChart2;
    private TextView mealChart3;
    private TextView mealChart4;
    private TextView mealChart5;
    private TextView mealChart6;
    private TextView mealChart7;
    /**
     * The seven meal tabs in tab order; tab i+1 sends meal mark i+1 to queryWeekBg, and the code
     * keeps exactly one tab black (selected) with the rest white.
     */
    private List<TextView>listMeal;
    private Button btn_close;
    private Button btn_date;// 查询日期
    /**
     * Container of the calendar pager; the date button toggles its visibility and closeCalendar
     * hides it.
     */
    private LinearLayout ll_viewpager;
    private ViewPager viewPager;
    private ProgressDialog mProgressDialog;// 加载中
    /**
     * False for the week view and true for the day view; the date dialog, the broadcast handler
     * and chartLabels read it to choose both the query and the x-axis labels.
     */
    public boolean isChange;
    /**
     * Year and two-digit month of the date last written to btn_date, in the form yyyy-MM.
     */
    private String month;
    /**
     * Date in yyyy-MM-dd form, used for the first query and replaced by each date received through
     * the calendar broadcast.
     */
    private String strDate;
    /**
     * Registered in initBroadcast and unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    private CalendarDateReceiver mCalendarDateReceiver;// 订阅从日历上选中日期的广播



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_chart);
        // Today's date as yyyy-MM-dd, passed to the first week query for meal mark 1.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date   curDate    =   new Date(System.currentTimeMillis());//获取当前时间   
        strDate   =   formatter.format(curDate);  
        initBroadcast();
        // Views must be bound before the query below, because its callback and the chart read
        // btn_date and ll_line.
        initViews();
        // Initial load: week view, first meal tab, seven days ending today.
        queryWeekBg(1, strDate);
    }

    /**
     * @Title: initViews
     * @Description: 初始化
     */
    private void initViews() {
        ll_mealContent = (LinearLayout) findViewById(R.id.ll_mealContent);
        textweek = (TextView) findViewById(R.id.tv_textweek);
        ll_line = (LinearLayout) findViewById(R.id.ll_lineAchart);
        chartSpinner = (TextView) findViewById(R.id.tv_chart);
        imgView = findViewById(R.id.img_arrow);
        // Dropdown entries; index 0 (week view) is the default, matching isChange starting as
        // false.
        list = new ArrayList<String>();
        list.add("周视图");
        list.add("日视图");
        adapter = new SpinnerListviewAdapter(ChartActivity.this, list);
        chartSpinner.setText((String) adapter.getItem(0));
        spinnerlayout = (LinearLayout) findViewById(R.id.ll_week);
        imgView.setOnClickListener(bOnClickListener);
        spinnerlayout.setOnClickListener(bOnClickListener);
        listMeal=new ArrayList<TextView>();
        View view = findViewById(R.id.img_backAdd);
        view.setOnClickListener(bOnClickListener);
        // btn_date must be bound before initViewPager runs, because that method writes today's
        // date into it again.
        btn_date=(Button)findViewById(R.id.btn_date);
        btn_date.setText(strDate);
        btn_date.setOnClickListener(bOnClickListener);
        
        initViewPager();

        mealChart1 = (TextView) findViewById(R.id.tv_mealChart1);
        mealChart2 = (TextView) findViewById(R.id.tv_mealChart2);
        mealChart3 = (TextView) findViewById(R.id.tv_mealChart3);
        mealChart4 = (TextView) findViewById(R.id.tv_mealChart4);
        mealChart5 = (TextView) findViewById(R.id.tv_mealChart5);
        mealChart6 = (TextView) findViewById(R.id.tv_mealChart6);
        mealChart7 = (TextView) findViewById(R.id.tv_mealChart7);
        mealChart1.setOnClickListener(bOnClickListener);
        mealChart2.setOnClickListener(bOnClickListener);
        mealChart3.setOnClickListener(bOnClickListener);
        mealChart4.setOnClickListener(bOnClickListener);
        mealChart5.setOnClickListener(bOnClickListener);
        mealChart6.setOnClickListener(bOnClickListener);
        mealChart7.setOnClickListener(bOnClickListener);
        listMeal.add(mealChart1);
        listMeal.add(mealChart2);
        listMeal.add(mealChart3);
        listMeal.add(mealChart4);
        listMeal.add(mealChart5);
        listMeal.add(mealChart6);
        listMeal.add(mealChart7);
        // The first tab starts selected, matching the mark 1 used by the first query in onCreate.
        listMeal.get(0).setTextColor(Color.BLACK);
        // Draws a zero chart because bgConvert is still null; the real data replaces it when the
        // first reply arrives.
        this.initCharts();
        
    }
    /**
     * Sets up the month calendar pager, writes today's date to btn_date and creates the show and
     * hide animations for the pager.
     */
    public void initViewPager(){
        btn_close = (Button) findViewById(R.id.btn_close);
        viewPager=(ViewPager) findViewById(R.id.viewpager);
        ll_viewpager = (LinearLayout) findViewById(R.id.ll_viewpager);
        ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(screenSlidePagerAdapter);
        // The adapter reports 1000 pages, so starting at 500 leaves room to swipe in both
        // directions.
        viewPager.setCurrentItem(500);
        // Year plus zero-padded month: month index 2 (+1) becomes "03".
        month = Calendar.getInstance().get(Calendar.YEAR) + "-" + CalendarUtils.LeftPad_Tow_Zero(Calendar.getInstance().get(Calendar.MONTH) + 1);
        int currDay=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The day is padded by hand: day 7 becomes "07" while day 12 stays "12".
        btn_date.setText(month + "-" + ((currDay > 9) ? currDay : "0" + currDay));
        BaseActivity.log.d(btn_date.getText());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // CalendarUtils maps the pager position to a Calendar, whose year, month and day
                // become the button text. Swiping only changes the text; no query starts here.
                Calendar calendar = CalendarUtils.getSelectCalendar(position);
                month = calendar.get(Calendar.YEAR) + "-" + CalendarUtils.LeftPad_Tow_Zero(calendar.get(Calendar.MONTH) + 1);
                int currDay=calendar.get(Calendar.DAY_OF_MONTH);
                btn_date.setText(month + "-" + ((currDay > 9) ? currDay : "0" + currDay));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Both animations translate by zero on every axis over 500 ms, so showing and hiding
        // amounts to the visibility change that follows each start.
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        btn_close.setOnClickListener(bOnClickListener);
    
        
    }
    /**
     * Replaces whatever ll_line holds with a new LineChart02View. The view copies bgConvert,
     * isChange and the btn_date text while it is constructed, so callers update those first.
     */
    @SuppressWarnings("deprecation")
    private void initCharts() {
        ll_line.removeAllViews();
        mCharts = new DemoView[] { new LineChart02View(this) };
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The chart takes the full screen width and 60% of the height; for example, 1080 by 1920
        // pixels gives 1080 by 1152.
        int scrWidth = (int) (dm.widthPixels * 1.0);// 屏幕宽度系数
        int scrHeight = (int) (dm.heightPixels * 0.6);// 屏幕高度系数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scrWidth, scrHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll_line.addView(mCharts[mSelected], layoutParams);
    }
    /**
     * Opens a bottom-anchored DateDialog preset to the date on btn_date, then re-queries with
     * whatever the user picks.
     */
    public void getDate() {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;// 屏幕宽度
        final int height = dm.heightPixels; // 屏幕高度
        // Slots 0 to 2 hold year, month and day; button text that is not numbers separated by "-"
        // makes getYMDArray throw NumberFormatException.
        int dateNow[] = getYMDArray(btn_date.getText().toString(), "-"); // array[0]-年;array[1]-月;array[2]-日;
        DateDialog dateDiolog = new DateDialog(ChartActivity.this, new DateDialog.PriorityListener() {
            @Override
            public void refreshPriorityUI(String year, String month, String day){
                // 时间选择事件
                btn_date.setText(year+"-"+month+"-"+day);
                // In the week view a new date resets the selection to the first tab and queries
                // mark 1; in the day view it queries every meal for that date.
                if(isChange==false){//如果为周视图，默认选中周视图第一个
                queryWeekBg(1, year+"-"+month+"-"+day);
                    for (int j = 0; j < listMeal.size(); j++) {
                        listMeal.get(j).setTextColor(Color.WHITE);
                    }
                    mealChart1.setTextColor(Color.BLACK);
                }else{
                queryWeekDayBg(year+"-"+month+"-"+day);
                }
            }
        }, dateNow[0], dateNow[1], dateNow[2], width, height, "选择日期");
        // The dialog window is anchored to the bottom and uses the dialogstyle animations.
        Window window = dateDiolog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle); // 添加动画
        dateDiolog.setCancelable(true);
        
       
        dateDiolog.show();
    }

    /**
     * getYMDArray(将字符串yyyy-MM-dd拆分为年月日的一个数组)
     * 
     * @param datetime
     * @param splite
     *            yyyy-MM-dd的分隔符
     * @return
     */
    public static int[] getYMDArray(String datetime, String splite) {
        // Five slots, but a yyyy-MM-dd string fills only the first three and the rest stay 0. Null
        // or empty input returns all zeros, more than five parts overflows the array, and a
        // non-numeric part throws NumberFormatException.
        int[] date = new int[5];
        if (datetime != null && datetime.length() > 0) {
            // The separator is treated as a regular expression by String.split, so characters such
            // as "." or "|" would need escaping.
            String[] dates = datetime.split(splite);
            // 开始位置
            int position = 0;
            for (String temp : dates) {
                date[position] = Integer.valueOf(temp);
                position++;
            }
        }

        return date;
    }

    /***
     * 查询周血糖数据
     * 
     * @param mark 餐次
     * @param data 日期
     */
    private void queryWeekBg(final int mark, String data) {
        // Request body: the user id from the "chartid" extra and the date at midnight.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", getIntent().getStringExtra("chartid"));// 用户id
        map.put("recorddate", data + " 00:00:00");// 时间戳
        HttpClientUtil.doPost(ChartActivity.this, "https://api.example/interfaces/record/getDiabetesRecordByWeek",
                map, new HttpClientUtil.HttpCallBack() {
                    @Override
                    public void callBack(String result) {
                        // A null result is treated as a failed request and shows the generic error
                        // toast.
                        if(result != null){
                            JSONObject json = JSONObject.parseObject(result);
                            // The server's "state" flag; when it is false, the server's "msg" text
                            // is shown instead.
                            boolean state = json.getBooleanValue("state");
                            if(state){
                                String regData = json.getString("data");
                                 JSONObject json1 = JSONObject.parseObject(regData);
                                // Records sit under data.diabetesRecord as a JSON array and are
                                // parsed into BloodSugarEntity objects.
                                String regList = json1.getString("diabetesRecord");
                                bgList = JSON.parseArray(regList, BloodSugarEntity.class);
                                if (bgList != null && bgList.size() > 0) {
                                    bgMeals = new int[bgList.size()];
                                    bgDate = new ArrayList<String>();
                                    bgValues = new float[bgList.size()];
                                    // Keeps only records for the requested meal mark, 1 to 7 in
                                    // tab order.
                                    List<BloodSugarEntity> bgListNew = new ArrayList<BloodSugarEntity>();
                                   for(int i=0;i<bgList.size();i++){
                                       if(mark==bgList.get(i).getMark()){
                                          bgListNew.add(bgList.get(i)); 
                                       }
                                       
                                   }
                                   // The seven day-of-month numbers ending at the date on
                                   // btn_date, oldest first. The button text is used here, not the
                                   // data argument.
                                   int timeX[]=getNowTime(btn_date.getText().toString());
                                   ArrayList<Float>arrayListValue=null ;
                                   if (bgListNew.size() > 0) {
                                      arrayListValue=new ArrayList<Float>();
                                       // Each of the seven days gets exactly one value: the first
                                       // record whose day matches, or 0.0 when the scan reaches
                                       // the last record without a match. The list therefore
                                       // always ends with seven entries. Days are compared by
                                       // day-of-month only.
                                       for (int k = 0; k < timeX.length; k++) {
                                          
                                           for (int j = 0; j < bgListNew.size(); j++) {
                                             // recordDate is read as epoch milliseconds and
                                             // formatted with "dd" in the device's default time
                                             // zone.
                                             Long lDate = Long.parseLong(bgListNew.get(j).getRecordDate());
                                             Date date = new Date(lDate);
                                             SimpleDateFormat format = new SimpleDateFormat("dd");
                                             int mealDate = Integer.parseInt(format.format(date));//得到时间戳中的日期
                                           if(mealDate==timeX[k]){
                                             arrayListValue.add(bgListNew.get(j).getBgvalue());
                                             break;
                                           }else if(j==bgListNew.size()-1&&mealDate!=timeX[k]){
                                               arrayListValue.add(0.0f);
                                           }
                                           } 
                                       }
                                       log.d("日期" + "----.." + "!!!!.." + arrayListValue);
                                   }
                                    // Converting through the float's decimal string keeps the
                                    // shown value, for example 5.6f becomes 5.6 rather than
                                    // 5.599999904632568.
                                    if (arrayListValue != null) {
                                        bgConvert = new double[arrayListValue.size()];
                                        for (int j = 0; j < arrayListValue.size(); j++) {
                                            BigDecimal bd = new BigDecimal(String.valueOf(arrayListValue.get(j)));
                                            bgConvert[j] = bd.doubleValue();
                                        }
                                    } else
                                        bgConvert = null;
                                } else {
                                    // An empty record list leaves bgConvert null, so the rebuilt
                                    // chart plots zeros.
                                    bgConvert = null;
                                }
                                // Rebuilds the chart from the new bgConvert; its labels come from
                                // btn_date and isChange as they stand at this moment.
                                initCharts();
                            }else{
                                NormalUtil.showToast(ChartActivity.this, json.getString("msg"));
                                
                            }
                        }else{
                            NormalUtil.showToast(ChartActivity.this, R.string.doclist_error);
                        }
                        // Reached on every branch; dismissLoadingView does nothing when no dialog
                        // is showing.
                        dismissLoadingView();
                    
                    }
                });
    }
    @SuppressLint("SimpleDateFormat")
    private int[] getNowTime(String dateEnd) {
        String dateSearch[] = dateEnd.split("-");
        Calendar nowCalendar = Calendar.getInstance();// 结束时间
        nowCalendar.set(Calendar.YEAR, Integer.parseInt(dateSearch[0]));
        nowCalendar.set(Calendar.MONTH, Integer.parseInt(dateSearch[1]) - 1);
        nowCalendar.set(Calendar.DATE, Integer.parseInt(dateSearch[2]));
        int[] dateX = new int[7];
        // Steps back six days via DAY_OF_YEAR, and the lenient Calendar carries the change across
        // month edges. For example, an end on the 3rd after a 31-day month yields 28, 29, 30, 31,
        // 1, 2, 3.
        nowCalendar.set(Calendar.DAY_OF_YEAR, nowCalendar.get(Calendar.DAY_OF_YEAR) - 6);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        dateX[0] = Integer.parseInt(dateFormat.format(new Date(nowCalendar.getTimeInMillis())));
        for (int i = 1; i < 7; i++) {
            nowCalendar.set(Calendar.DAY_OF_YEAR, nowCalendar.get(Calendar.DAY_OF_YEAR) + 1);
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd");
            dateX[i] = Integer.parseInt(dateFormat1.format(new Date(nowCalendar.getTimeInMillis())));
        }
        return dateX;
    }

    /**
     * Draws a single series with XCL-Charts. All labels and values are copied from the activity
     * when the view is constructed, so showing new data needs a new instance. As a Runnable it
     * runs the reveal animation on its own thread.
     */
    class LineChart02View extends DemoView implements Runnable {
        private String TAG = "LineChart02View";
        private LineChart chart = new LineChart();
        /**
         * Eight x-axis labels: one placeholder followed by seven days or seven meal slots.
         */
        private LinkedList<String> labels = new LinkedList<String>();
        private LinkedList<LineData> chartData = new LinkedList<LineData>();
        /**
         * Left empty and passed as the chart's desire lines, so no extra reference lines are
         * drawn.
         */
        private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();

        public LineChart02View(Context context) {
            super(context);
            initView();
        }

        public LineChart02View(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public LineChart02View(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initView();
        }

        /**
         * Labels and data are prepared before chartRender hands the labels to the chart; the
         * started thread later sets the data source and triggers drawing.
         */
        private void initView() {
            chartLabels();
            chartDataSet();
            chartRender();
            new Thread(this).start();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // 图所占范围大小
            chart.setChartRange(w, h);
        }

        private void chartRender() {
            try {
                int[] ltrb = getBarLnDefaultSpadding();
                // A 30 dp left padding leaves room for the y-axis labels; the other three sides
                // keep the values from getBarLnDefaultSpadding.
                chart.setPadding(DensityUtil.dip2px(getContext(), 30),//y轴距离左边框
                        ltrb[1], ltrb[2],ltrb[3]);
                // 定义数据轴标签
                chart.setCategories(labels);
                chart.setDesireLines(mCustomLineDataset);
                // The y-axis top is fixed at 30 whatever the data, with a step of 1 and detail
                // steps of 5.
                chart.getDataAxis().setAxisMax(30);// y轴最大值
                chart.getDataAxis().setAxisSteps(1);
                chart.getDataAxis().setDetailModeSteps(5);
                chart.disableScale();// 禁用图表缩放功能
                chart.disablePanMode();// 不支持图表主体移动操作
                chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                    @Override
                    public String textFormatter(String value) {
                        // Axis labels are shown as whole numbers, so "6.0" becomes "6".
                        Double tmp = Double.parseDouble(value);
                        DecimalFormat df = new DecimalFormat("#0");
                        String label = df.format(tmp).toString();

                        return label;
                    }
                });
                chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
                    @Override
                    public String doubleFormatter(Double value) {
                        // Point labels keep one decimal, so 5.64 shows as "5.6".
                        DecimalFormat df = new DecimalFormat("#0.0");
                        String label = df.format(value).toString();
                        return label;
                    }
                });
                chart.setLineAxisIntersectVisible(false);// 坐标交点样式隐藏
                chart.setAxesClosed(false);
                chart.getClipExt().setExtRight(150);// 如果不想floatTip超出视线，可设置剪切

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 不同餐次折线数据
         * 
         * */

        private void chartDataSet() {

            LinkedList<Double> dataSeries = new LinkedList<Double>();
             // A leading 0.0 is always added so the first real value sits one step right of the
             // origin.
             dataSeries.add(0.0);
            if (bgConvert != null) {
                // An array of exactly eight values is copied as is; any other length also gets a
                // trailing 0.0. A week's seven values therefore become 0, v1 to v7, 0, which is
                // nine points.
                if (bgConvert.length== 8) {
                    for (int i = 0; i < bgConvert.length; i++) {
                            dataSeries.add(bgConvert[i]);
                    }

                } else {
                    for (int i = 0; i < bgConvert.length; i++) {
                            dataSeries.add(bgConvert[i]);
                    }
                    dataSeries.add(0.0);
                }
            } else {
                // With no data the series is nine zeros: the leading one plus eight more.
                for (int i = 0; i < 8; i++) {
                 dataSeries.add(0.0);
                }
            }

            // An untitled green series with dot markers and orange point labels drawn without a
            // box.
            LineData lineData = new LineData("", dataSeries, Color.rgb(75, 166, 51));
            lineData.setDotStyle(XEnum.DotStyle.DOT);
            lineData.getDotLabelPaint().setColor(Color.rgb(234, 142, 43));
            lineData.setLabelVisible(true);
            lineData.getPlotLabel().hideBox();
            // chartData holds this one series, so the animation loop below runs a single time.
            chartData.add(lineData);
        }

        /**
         * 不同餐次的标题
         * 
         */

        private void chartLabels() {
            labels.clear();
            // Week view: a "0" placeholder, then the seven day numbers from getNowTime. These are
            // read from btn_date, so the button must hold a yyyy-MM-dd date.
            if (!isChange) {
                ll_line.removeAllViews();
               int[] nowTime=getNowTime(btn_date.getText().toString());
              for(int i=0;i<8;i++){
                  if(i==0){
                      labels.add("0");
                  }else{
                  labels.add(nowTime[i-1]+"");
                  }
              }
               
            } else {
                // Day view: an empty placeholder, then the seven meal slots in the same order as
                // marks 1 to 7 in queryWeekDayBg.
                ll_line.removeAllViews();
                labels.add("");
                labels.add("早餐前");
                labels.add("早餐后2");
                labels.add("午餐前");
                labels.add("午餐后2");
                labels.add("晚餐前");
                labels.add("晚餐后2");
                labels.add("睡前");
            }

        }

        @Override
        public void render(Canvas canvas) {
            try {
                // Drawing errors are logged rather than rethrown, so a failing frame is simply
                // skipped.
                chart.render(canvas);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public List<XChart> bindChart() {
            // Gives DemoView the one chart this view draws.
            List<XChart> lst = new ArrayList<XChart>();
            lst.add(chart);
            return lst;
        }

        @Override
        public void run() {
            try {
                // Runs on the thread started in initView.
                chartAnimation();
            } catch (Exception e) {
                Thread.currentThread().interrupt();
            }
        }

        private void chartAnimation() {
            try {
                // For each series, waits 150 ms and then shows the first i+1 series; the axis and
                // its labels appear only with the last one. postInvalidate is used because this
                // runs off the UI thread.
                int count = chartData.size();
                for (int i = 0; i < count; i++) {
                    Thread.sleep(150);
                    LinkedList<LineData> animationData = new LinkedList<LineData>();
                    for (int j = 0; j <= i; j++) {
                        animationData.add(chartData.get(j));
                    }
                    chart.setDataSource(animationData);
                    if (i == count - 1) {
                        chart.getDataAxis().show();
                        chart.getDataAxis().showAxisLabels();
                    }
                    postInvalidate();
                }
            } catch (Exception e) {
                // An interrupted sleep ends the animation and sets the thread's interrupt flag
                // again.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Only a finger lift moves the dynamic line, when it is enabled, to the touch point.
            // Returning true consumes every event so the view keeps receiving the whole gesture.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (chart.getDyLineVisible()) {
                    chart.getDyLine().setCurrentXY(event.getX(), event.getY());
                    if (chart.getDyLine().isInvalidate())
                        this.invalidate();
                }
            }
            return true;
        }
    }

    /**
     * One listener for every clickable view, dispatched by view id.
     */
    View.OnClickListener bOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_backAdd:
                finish();
                break;
            case R.id.ll_week:
                showWindow(v);
                break;
            case R.id.btn_date:
                // Toggles the calendar pager; no query runs until a date arrives through the
                // broadcast.
                if (ll_viewpager.getVisibility() == View.VISIBLE) {
                    ll_viewpager.startAnimation(mHiddenAction);
                    ll_viewpager.setVisibility(View.GONE);
                } else {
                    ll_viewpager.startAnimation(mShowAction);
                    ll_viewpager.setVisibility(View.VISIBLE);
                }
                break;
            // Each meal tab clears the chart, makes itself the only black tab and queries its own
            // mark (tabs 1 to 7 send marks 1 to 7) for the date on the button.
            case R.id.tv_mealChart1:
                ll_line.removeAllViews();
                for (int i = 0; i < listMeal.size(); i++) {
                    listMeal.get(i).setTextColor(Color.WHITE);
                }
                mealChart1.setTextColor(Color.BLACK);
                queryWeekBg(1, btn_date.getText().toString());
                break;
            case R.id.tv_mealChart2:
                ll_line.removeAllViews();
                for (int i = 0; i < listMeal.size(); i++) {
                    listMeal.get(i).setTextColor(Color.WHITE);
                }
                mealChart2.setTextColor(Color.BLACK);
                queryWeekBg(2, btn_date.getText().toString());

                break;
            case R.id.tv_mealChart3:
                ll_line.removeAllViews();
                for (int i = 0; i < listMeal.size(); i++) {
                    listMeal.get(i).setTextColor(Color.WHITE);
                }
                mealChart3.setTextColor(Color.BLACK);
                queryWeekBg(3, btn_date.getText().toString());

                break;
            case R.id.tv_mealChart4:

                ll_line.removeAllViews();
                for (int i = 0; i < listMeal.size(); i++) {
                    listMeal.get(i).setTextColor(Color.WHITE);
                }
                mealChart4.setTextColor(Color.BLACK);
                queryWeekBg(4, btn_date.getText().toString());
                break;
            case R.id.tv_mealChart5:
                ll_line.removeAllViews();
                for (int i = 0; i < listMeal.size(); i++) {
                    listMeal.get(i).setTextColor(Color.WHITE);
                }
                mealChart5.setTextColor(Color.BLACK);
                queryWeekBg(5, btn_date.getText().toString());
                break;
            case R.id.tv_mealChart6:
                ll_line.removeAllViews();
                for (int i = 0; i < listMeal.size(); i++) {
                    listMeal.get(i).setTextColor(Color.WHITE);
                }
                mealChart6.setTextColor(Color.BLACK);
                queryWeekBg(6, btn_date.getText().toString());

                break;
            case R.id.tv_mealChart7:
                ll_line.removeAllViews();
                for (int i = 0; i < listMeal.size(); i++) {
                    listMeal.get(i).setTextColor(Color.WHITE);
                }
                mealChart7.setTextColor(Color.BLACK);
                queryWeekBg(7, btn_date.getText().toString());
                break;
            // Hides the calendar pager without changing the selected date.
            case R.id.btn_close:
                closeCalendar();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Static logger used by the week query callback.
     */
    private static final CommonLog log = LogFactory.createLog();

    /**
     * @Title: showWindow
     * @Description: 弹框点击事件
     * @param v
     */
    public void showWindow(View v) {
        // A new dropdown layout and popup are built on every tap of the selector.
        layout = (LinearLayout) LayoutInflater.from(ChartActivity.this).inflate(R.layout.myspinner_dropdown, null);
        listView = (ListView) layout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(v);
        popupWindow.setWidth(spinnerlayout.getWidth());
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        // The popup drops below the selector, shifted left by a twelfth of its width; a 240 px
        // selector gives -20 px.
        popupWindow.showAsDropDown(v, (-spinnerlayout.getWidth()) / 12, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chartSpinner.setText(list.get(position));
                // isChange is set before the query so the chart rebuilt in the callback uses
                // matching labels. The week view resets to the first tab and shows the week title
                // and meal row; the day view hides both.
                if ("周视图".equals(list.get(position))) {// 控制图表
                    isChange = false;
                    for (int j = 0; j < listMeal.size(); j++) {
                        listMeal.get(j).setTextColor(Color.WHITE);
                    }
                    listMeal.get(0).setTextColor(Color.BLACK);
                    queryWeekBg(1, btn_date.getText().toString());
                    textweek.setVisibility(View.VISIBLE);
                    ll_mealContent.setVisibility(View.VISIBLE);
                } else if ("日视图".equals(list.get(position))) {
                    isChange = true;
                    queryWeekDayBg(btn_date.getText().toString());
                    textweek.setVisibility(View.INVISIBLE);
                    ll_mealContent.setVisibility(View.GONE);
                }
                popupWindow.dismiss();
                // Cleared after dismissing, and a fresh popup is built on the next tap.
                popupWindow = null;
            }
        });
    }

    /***
     * 查询日血糖数据
     * 
     */
    private void queryWeekDayBg(String data) {
        // Same request shape as queryWeekBg, but for one date and all meal marks together.
        Map<String, String> map = new HashMap<String, String>();
        BaseActivity.log.d(getIntent().getStringExtra("chartid"));
        map.put("uid", getIntent().getStringExtra("chartid"));// 用户id
        map.put("recorddate", data + " 00:00:00");// 时间戳
        HttpClientUtil.doPost(ChartActivity.this, "https://api.example/interfaces/record/getDiabetesRecordByDate",
                map, new HttpClientUtil.HttpCallBack() {
                    @Override
                    public void callBack(String result) {
                        if(result != null){
                            JSONObject json = JSONObject.parseObject(result);
                            boolean state = json.getBooleanValue("state");
                            if(state){
                                String regData = json.getString("data");
                                 JSONObject json1 = JSONObject.parseObject(regData);
                                String regList = json1.getString("diabetesRecord");
                                bgList = JSON.parseArray(regList, BloodSugarEntity.class);
                                if (bgList != null && bgList.size() > 0) {
                                   ArrayList<Float>arrayListValue=new ArrayList<Float>();
                                   // For each mark 1 to 7, the first matching record is taken and
                                   // removed so it cannot match again; when the scan reaches the
                                   // last remaining record without a match, 0.0 is appended.
                                   int mealsId[]={1,2,3,4,5,6,7};
                                   for(int i=0;i<mealsId.length;i++){
                                       for(int j=0;j<bgList.size();j++){
                                           if(mealsId[i]==bgList.get(j).getMark()){
                                               arrayListValue.add(bgList.get(j).getBgvalue());
                                               // Because matched records are removed, later marks
                                               // append nothing once bgList is empty. The list can
                                               // then hold fewer than seven values; a single mark-1
                                               // record, for example, yields one value.
                                               bgList.remove(j);
                                               break;
                                           }else if(j==bgList.size()-1&&mealsId[i]!=bgList.get(j).getMark()){
                                               arrayListValue.add(0.0f);
                                           }
                                           
                                       }
                                   }
                                    if (arrayListValue != null) {
                                        bgConvert = new double[arrayListValue.size()];
                                        for (int j = 0; j < arrayListValue.size(); j++) {
                                            BigDecimal bd = new BigDecimal(String.valueOf(arrayListValue.get(j)));
                                            bgConvert[j] = bd.doubleValue();
                                        }
                                        BaseActivity.log.d("查询日视图...!!!!" + bgConvert.toString());

                                    } else
                                        bgConvert = null;
                                } else {
                                    bgConvert = null;
                                }
                                // Rebuilds the chart with meal-slot labels, since isChange is true
                                // in this mode.
                                initCharts();
                            }else{
                                NormalUtil.showToast(ChartActivity.this, json.getString("msg"));
                            }
                        } else{
                            NormalUtil.showToast(ChartActivity.this, R.string.doclist_error);
                        }
                        dismissLoadingView();
                    }
                });
    }

    // 显示加载中弹框
    private void showLoadingView() {
        // Posting to the main looper lets this be called from any thread while the dialog is
        // created and shown on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = new ProgressDialog(ChartActivity.this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(getString(R.string.loading_prompt));
                mProgressDialog.show();
            }
        });
    }

    // 关闭加载中弹框
    protected void dismissLoadingView() {
        // Does nothing when no dialog exists; clearing the field makes the next showLoadingView
        // create a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the UI
     * thread, so broadcast dates are handled there.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 1 carries a yyyy-MM-dd date taken from the calendar broadcast.
            case 1:
                strDate = (String) msg.obj;
                // The week view shows the loading dialog and resets to the first tab before
                // querying mark 1; the day view queries directly without the dialog.
                if (isChange == false) {// 如果为周视图，默认选中周视图第一个
                    showLoadingView();
                    for (int j = 0; j < listMeal.size(); j++) {
                        listMeal.get(j).setTextColor(Color.WHITE);
                    }
                    mealChart1.setTextColor(Color.BLACK);
                    queryWeekBg(1, strDate);
                } else {
                    queryWeekDayBg(strDate);
                }
                // The button shows the received date and the calendar pager is hidden after the
                // query starts.
                btn_date.setText(strDate);
                closeCalendar();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Supplies one CalendarFragment per pager position, over 1000 positions with the pager
     * starting at 500.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            // FragmentStatePagerAdapter asks for a fragment when a page is needed and keeps only
            // the state of pages that are not nearby.
            return CalendarFragment.create(position);
        }

        @Override
        public int getCount() {
            return 1000;
        }

    }

    /**
     * 初始化广播
     */
    private void initBroadcast() {
        // Listens for the "tyjy.broadcast.CALENDAR_DATE" action; senders put the chosen date in
        // the "date" extra.
        mCalendarDateReceiver = new CalendarDateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tyjy.broadcast.CALENDAR_DATE");
        registerReceiver(mCalendarDateReceiver, intentFilter);
    }
    /**
     * 关闭日历
     */
    private void closeCalendar() {
        // Hides the pager only if it is visible, so repeated calls are harmless.
        if (ll_viewpager.getVisibility() == View.VISIBLE) {
            ll_viewpager.startAnimation(mHiddenAction);
            ll_viewpager.setVisibility(View.GONE);
        }

    }
    /**
     * Passes the "date" extra to myHandler as message 1 instead of querying inside onReceive.
     */
    class CalendarDateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strDate = intent.getExtras().getString("date");
            Message msg = myHandler.obtainMessage();
            msg.what = 1;
            msg.obj = strDate;
            msg.sendToTarget();
        }

    }

    @Override
    public void onDestroy() {

        // Unregistered before super.onDestroy, pairing with registerReceiver in initBroadcast; a
        // receiver left registered would leak with the destroyed activity.
        unregisterReceiver(mCalendarDateReceiver);
        super.onDestroy();

    }

}
