/*
 * Shows one user's lab-sheet records in an expandable list, grouped by record type. On create it
 * posts the user id from the "moreid" extra, parses the returned array and buckets the entries by
 * numeric type through typeMap. It then hands the buckets to the inner adapter, which labels each
 * group from a fixed name table. typeMap is shared by the activity and the adapter, so it must be
 * filled before the adapter is built, because the adapter sizes and orders its labels from it.
 * Tapping a child opens a detail screen, and deleteLaboratorySheetByLid trims the shown data once
 * the server confirms a deletion.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.AssayListEntity;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* 化验单列表
* */
public class AssayListActivity extends BaseActivity {
    private MyApp myApp;
    /**
     * Passed to the analytics agent in onResume and onPause to mark when this page starts and
     * ends.
     */
    private final String mPageName = "AssayListActivity";
    private ExpandableListView mListView = null;
    private AssayExpandListAdapter mAdapter;

    private List<AssayListEntity> assayInfos;
    private ArrayList<ArrayList<AssayListEntity>> assayDataChild;

    private ImageView img_back,img_assay;
    private LinearLayout tv_null;
    /**
     * Maps each type string to its int value. Its keys are the set of distinct groups, and its key
     * order sets both the bucket order and the adapter's label order.
     */
    private Map<String, Integer> typeMap = new HashMap<String, Integer>();

    private int typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assay_list);
        tv_null=(LinearLayout) findViewById(R.id.tv_null);
        img_back=(ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(assayListener);
        myApp = (MyApp)getApplication();

        mListView = (ExpandableListView) findViewById(R.id.list_assay);
         searchLaboratorySheetByType();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);

    }
    View.OnClickListener assayListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    AssayListActivity.this.finish();
                    break;

                default:
                    break;
            }

        }
    };
    /*
    * 获取化验单数据
    * */
    public void searchLaboratorySheetByType(){
        try{
            // The loading view is dismissed at the end of the callback, including when the result
            // is null.
            showLoadingView(this);
        Map<String, String> params = new HashMap<String, String>();
        // The caller must supply the user id as the "moreid" intent extra.
        params.put("uid", getIntent().getStringExtra("moreid"));
        HttpClientUtil.doPost(AssayListActivity.this, "http://api.example/interfaces/record/searchLaboratorySheet", params, new HttpClientUtil.HttpCallBack() {
            @Override
            public void callBack(String result) {
                if (result != null) {
                    JSONObject json = JSONObject.parseObject(result);
                    if (json.getBooleanValue("state")) {
                        assayInfos = JSON.parseArray(json.getString("data"), AssayListEntity.class);
                        if (assayInfos != null && assayInfos.size() > 0) {

                            // Rebuilt for each response, so types from an earlier load do not
                            // leave stale groups.
                            typeMap = new HashMap<String, Integer>();
                            for (int i = 0; i < assayInfos.size(); i++)   //可查询不同类型的项目，具体项目取决于数据库
                            {

                                // Each type must be an integer string, and duplicate types
                                // collapse onto one key. For example, types "2", "1", "2" give the
                                // two keys "1" and "2".
                                typeMap.put(assayInfos.get(i).getType(), Integer.parseInt(assayInfos.get(i).getType()));
                            }


                            assayDataChild = new ArrayList<ArrayList<AssayListEntity>>();

                            // Builds one bucket per key, in keySet order. With the example above,
                            // one bucket holds the single type-1 entry and the other holds both
                            // type-2 entries, each kept in response order.
                            for (String key : typeMap.keySet()) {
                                ArrayList<AssayListEntity> groups = new ArrayList<AssayListEntity>();
                                for (int i = 0; i < assayInfos.size(); i++) {
                                    typeMap.put(assayInfos.get(i).getType(), Integer.parseInt(assayInfos.get(i).getType()));
                                    // The Integer from the map is unboxed, so this compares int
                                    // values, not object identity.
                                    if (typeMap.get(key) == Integer.parseInt(assayInfos.get(i).getType()))
                                        groups.add(assayInfos.get(i));
                                }
                                assayDataChild.add(groups);
                            }


                            // The third argument is the bucket count, which the adapter stores as
                            // sign.
                            mAdapter = new AssayExpandListAdapter(AssayListActivity.this, assayDataChild, assayDataChild.size());
                            mListView.setAdapter(mAdapter);

                            // Right after setAdapter every group is collapsed, so the count equals
                            // the group count. It is read once, so expanding groups inside the
                            // loop does not move the bound.
                            int count = mListView.getCount();
                            for (int i = 0; i < count; i++) {
                                mListView.expandGroup(i);
                            }
                            mListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);


                            mAdapter.notifyDataSetChanged();

                            mListView.setVisibility(View.VISIBLE);
                            tv_null.setVisibility(View.GONE);
                        }//data不为空
                        else {
                            // An empty or missing data array shows the placeholder instead of the
                            // list.
                            mListView.setVisibility(View.GONE);
                            tv_null.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // When state is false, only a toast is shown and the list keeps its
                        // previous contents.
                        NormalUtil.showToast(AssayListActivity.this, "数据无返回");
                    }
                }//获取数据不为空
                dismissLoadingView();
            }
        });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /*
    * 删除化验单
    * */
    public void deleteLaboratorySheetByLid(Map<String, String> params,final ArrayList<ArrayList<AssayListEntity>> assayData,final List<AssayListEntity> list,final int groupPosition,final int childPosition){
        // The caller builds params. assayData must be the adapter's bucket list and list must be
        // its bucket at groupPosition, or the refresh below will not show the removal.
        HttpClientUtil.doPost(AssayListActivity.this, "http://api.example/interfaces/record/deleteLaboratorySheetByLid", params, new HttpClientUtil.HttpCallBack() {
            @Override
            public void callBack(String result) {
                if (result != null) {
                    JSONObject json = JSONObject.parseObject(result);
                    if (json.getBooleanValue("state")) {
                        // The local entry is removed only after the server reports success.
                        list.remove(childPosition);
                        //判断list中数据大小，是否为组数据
                        if(list.size()==0){
                            // An emptied group is dropped so that no header remains with no
                            // children. When no groups are left, the placeholder replaces the
                            // list.
                            assayData.remove(groupPosition);
                            if(assayData.size()==0)
                            {
                                mListView.setVisibility(View.GONE);
                                tv_null.setVisibility(View.VISIBLE);
                            }
                        }

                        // The refresh goes through mAdapter, so this needs a prior successful
                        // load.
                        mAdapter.notifyDataSetChanged();
                    }
                    else {
                        NormalUtil.showToast(AssayListActivity.this,"删除化验单出现异常");
                    }
                }
            }

        });
    }
    /**
     * Groups are the buckets and children are the entries inside them. Group titles come from
     * typeMap through mGroupStrings.
     */
    class AssayExpandListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater = null;
        /**
         * Indexed by type minus one, so type 1 takes the first label and type 11 the last. A type
         * outside 1 to 11 falls outside the array.
         */
        private String[] mGroupStrings={"颈动脉B超","验血化验单","头颅CT","心超","心电图","冠脉CT","肌电图","24小时尿微量白蛋白","尿肌酐/尿蛋白比值","尿常规","眼科检查"};
        private ArrayList<ArrayList<AssayListEntity>> assayData = null;
        private Context mContext;
        private int sign;
        private int typeId=0;

        /**
         * This field initializer runs when the adapter is constructed, so it is sized from typeMap
         * as it stands then.
         */
        private String[] assayNewList=new String[typeMap.size()];

        public AssayExpandListAdapter(Context c, ArrayList<ArrayList<AssayListEntity>> entityList, int group) {
            mContext = c;
            mInflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            assayData = entityList;
            sign = group;

           // Iterates the same keySet as the bucket loop, so label i describes bucket i as long as
           // typeMap is unchanged in between. typeId counts the position being filled.
           for (String key : typeMap.keySet()) {
                assayNewList[typeId] = mGroupStrings[typeMap.get(key) - 1];
               typeId++;
            }
        }

        public void setData(ArrayList<ArrayList<AssayListEntity>> entityList) {
            assayData = entityList;
        }

        @Override
        public int getGroupCount() {
            // The group count comes from typeMap, not from assayData.
            return typeMap!=null?typeMap.size():0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns zero children when there is no data.
            if (assayData==null||assayData.size()==0)
                return 0;
            else

            assayData.get(groupPosition).size();

            return assayData!=null?assayData.get(groupPosition).size():0;
        }

        @Override
        public List<AssayListEntity> getGroup(int groupPosition) {
            return assayData!=null?assayData.get(groupPosition):null;
        }

        @Override
        public AssayListEntity getChild(int groupPosition,int childPosition) {
            return assayData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {


            return 0;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }



        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            if (convertView == null)
            {
                groupViewHolder=new GroupViewHolder();
                // Each row is inflated without a parent. Its view holder is stored in the tag so
                // recycled rows skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.item_assay_list, null);

               groupViewHolder.img_purlist=(ImageView) convertView.findViewById(R.id.img_purlist);
                groupViewHolder.tv_assayname = (TextView) convertView.findViewById(R.id.tv_assayname);
                convertView.setTag(groupViewHolder);

            }
            else {
                groupViewHolder=(GroupViewHolder)convertView.getTag();
            }

            groupViewHolder.tv_assayname.setText(assayNewList[groupPosition]);


            // The arrow icon follows the group's expanded state.
            if (isExpanded){
               groupViewHolder.img_purlist.setImageResource(R.drawable.expand_oper);
            }
            else {
                groupViewHolder.img_purlist.setImageResource(R.drawable.expand_close);
            }



            return convertView;
        }



        @Override
        public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder childViewHolder;
            if (convertView == null)
            {
                childViewHolder = new ChildViewHolder();
                convertView = mInflater.inflate(R.layout.item_assay_listchild,null);
                childViewHolder.tv_assayDate=(TextView) convertView.findViewById(R.id.tv_assayDate);
                childViewHolder.tv_countimg=(TextView) convertView.findViewById(R.id.tv_countimg);
                convertView.setTag(childViewHolder);

            }
            else
                childViewHolder=(ChildViewHolder)convertView.getTag();
            // addDate holds epoch milliseconds as a string. The yyyy-MM-dd date and the HH:mm time
            // are joined with "/" and formatted in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = sdf.format(new Date(Long.valueOf(getChild(groupPosition,childPosition).getAddDate())));
            String strTime=getTimeNow(getChild(groupPosition,childPosition).getAddDate());
            childViewHolder.tv_assayDate.setText(strDate+"/"+strTime);
            // Shows the entry's image count inside brackets after "P".
            childViewHolder.tv_countimg.setText("【P "+getChild(groupPosition,childPosition).getImageCount()+"】");

            // A final copy lets the click listener read the holder's date text.
            final ChildViewHolder clickHolder=childViewHolder;
            // The listener is replaced on every bind, so a recycled row opens its current child
            // rather than an old one.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                Intent intent=new Intent(mBaseActivity,AssayCheckActivity.class);
                intent.putExtra("lid",getChild(groupPosition,childPosition).getLid()+"");
                // Passes the displayed date/time text, not the raw timestamp.
                intent.putExtra("date", clickHolder.tv_assayDate.getText().toString());
                startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition){

            return true;

        }
        /**
         * Long.parseLong throws if date is not a numeric string.
         */
        public String getTimeNow(String date) {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(new Date(Long.parseLong(date)));
        }
        private class GroupViewHolder
        {
            ImageView img_purlist;
            TextView tv_assayname;
        }

        private class ChildViewHolder
        {
            TextView tv_assayDate;
            TextView tv_countimg;
        }
    }
}
