/*
 * Fills one list row per patient record with avatar, name, sex, disease duration, last glucose
 * value, a day count and a service status badge. Data arrives through setData, which only stores
 * the list, or through refresh, which also redraws. getView reads the held list by position and
 * reuses row views through a Holder kept as each view's tag.
 */
package com.solvelia.tyjy.pubdoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;

import java.util.List;

public class DocUserAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<AllDoctorOrUserInfo> allUserInfos;

	public DocUserAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the reference only; the list is not redrawn until notifyDataSetChanged runs, as
	 * refresh does.
	 */
	public void setData(List<AllDoctorOrUserInfo> allUserInfos) {
		this.allUserInfos = allUserInfos;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a position before data is
		// set.
		return allUserInfos == null ? 0 : allUserInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A fresh row inflates the layout and caches each child lookup in a Holder; a recycled row
		// gets its Holder back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.activity_txl_list, null);
			holder.patient_image = (CircleImageView) convertView
					.findViewById(R.id.patient_image);
			holder.patient_name = (TextView) convertView
					.findViewById(R.id.patient_name);
			holder.patient_sex = (TextView) convertView
					.findViewById(R.id.patient_sex);
			holder.patient_age = (TextView) convertView
					.findViewById(R.id.patient_age);
			holder.patient_sugar = (TextView) convertView
					.findViewById(R.id.patient_sugar);
			holder.ll_visiter = (LinearLayout) convertView
					.findViewById(R.id.ll_visiter);
			holder.patient_visiter = (TextView) convertView
					.findViewById(R.id.patient_visiter);
			holder.patient_visiter_null = (TextView) convertView
					.findViewById(R.id.patient_visiter_null);
			holder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AllDoctorOrUserInfo userInfo = allUserInfos.get(position);
		// Image load errors are caught and printed so the text fields below are still filled.
		try {
			Glide.with(context).load(userInfo.getPicture()).thumbnail(0.5f)
					.error(R.drawable.header_null).centerCrop().crossFade()
					.into(holder.patient_image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.patient_name.setText(userInfo.getNickname());
		// Any sex value other than "1", including null, shows the second label.
		if ("1".equals(userInfo.getSex())) {
			holder.patient_sex.setText("男");
		} else {
			holder.patient_sex.setText("女");
		}
		if("1".equals(userInfo.getIsEffective())){
			holder.tv_buy.setBackgroundResource(R.drawable.score_tv_red);
			holder.tv_buy.setText("服务中");
		}else{
			holder.tv_buy.setBackgroundResource(R.drawable.score_tv_gray);
			holder.tv_buy.setText("服务过期");
		}
		// The negative durations -3 and -6 are special codes for three months and half a year; any
		// other value is printed as a count of years, so 4 shows four years.
		if(-3 == userInfo.getDiabetesduration()){
			holder.patient_age.setText("病龄：3个月");
		}else if(-6 == userInfo.getDiabetesduration()){
			holder.patient_age.setText("病龄：半年");
		}else{
			holder.patient_age.setText("病龄：" + userInfo.getDiabetesduration() + "年");
		}
		if (userInfo.getBgvalue() == null) {
			holder.patient_sugar.setText("未测");
		} else {
			holder.patient_sugar.setText(userInfo.getBgvalue());
		}
		// Both branches set the visibility of both views because a recycled row may still carry
		// the opposite state from its previous record.
		if (userInfo.getDayCount() == null) {
			holder.ll_visiter.setVisibility(View.GONE);
			holder.patient_visiter_null.setVisibility(View.VISIBLE);
		} else {
			holder.ll_visiter.setVisibility(View.VISIBLE);
			holder.patient_visiter_null.setVisibility(View.GONE);
			holder.patient_visiter.setText(userInfo.getDayCount());
		}
		return convertView;
	}

	public void refresh(List<AllDoctorOrUserInfo> userInfos) {
		// A non-empty list replaces the held one; a null or empty list instead clears the held
		// list object in place, which also empties it for any caller still holding that same list.
		if (userInfos != null && userInfos.size() > 0) {
			this.allUserInfos = userInfos;
		} else if (this.allUserInfos != null) {
			this.allUserInfos.clear();
		}
		notifyDataSetChanged();
	}

	class Holder {
		CircleImageView patient_image;
		TextView patient_name;
		TextView patient_sex;
		TextView patient_age;
		TextView patient_sugar;
		LinearLayout ll_visiter;
		TextView patient_visiter;
		TextView patient_visiter_null;
		TextView tv_buy;
	}
}
