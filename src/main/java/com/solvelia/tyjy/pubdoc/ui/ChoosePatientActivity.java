/*
 * Shows a searchable list of patients read from the local database and returns the tapped patient
 * to the caller as an activity result. onCreate loads every row through DatabaseHelperDrugs into
 * allUserInfosData. When the intent's "from" extra is "FollowUpAddActivity", it drops rows whose
 * isEffective is "0", then hands the list to the inner adapter. Each edit of the search box either
 * runs a nickname LIKE query through selectSearchDrugs, which builds a fresh list and swaps it
 * into the adapter, or restores the full loaded list when the box is empty. Tapping a row puts
 * patientName and patientID on the launching intent, sets RESULT_OK and finishes.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.database.DatabaseHelperDrugs;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoosePatientActivity extends BaseActivity {
	private ListView lv_txl;
	private TextView img_backAdd;
	private AutoCompleteTextView et_seach;

	private DocUserAdapter2 userAdapter;
	/**
	 * Latest search result list built by selectSearchDrugs; it is replaced, not appended to, on
	 * each search, and is separate from the adapter's own field of the same name.
	 */
	private List<AllDoctorOrUserInfo> allUserInfos;
	/**
	 * Full patient list loaded once in onCreate and restored into the adapter whenever the search
	 * text becomes empty, so it already carries the follow-up filter.
	 */
	private List<AllDoctorOrUserInfo> allUserInfosData;
	/**
	 * True only when launched with "from" equal to "FollowUpAddActivity"; both the initial load
	 * and each search then leave out patients whose isEffective is "0".
	 */
	private boolean fromCheck;
	String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txl_seach);
		img_backAdd = (TextView) findViewById(R.id.img_backAdd);
		lv_txl = (ListView) findViewById(R.id.lv_txl);
		et_seach = (AutoCompleteTextView) findViewById(R.id.et_seach);
		img_backAdd.setOnClickListener(listener);
		et_seach.addTextChangedListener(mTextWatcher);

		userAdapter = new DocUserAdapter2(this);
		lv_txl.setAdapter(userAdapter);

		DatabaseHelperDrugs helperDrugs = new DatabaseHelperDrugs(this);
		allUserInfosData = helperDrugs.selectAllData();
		String fromActivity = getIntent().getStringExtra("from");
		if (fromActivity != null && fromActivity.equals("FollowUpAddActivity")) {
			fromCheck = true;
		}
		if (fromCheck) {
			for (int i = 0; i < allUserInfosData.size(); i++) {
				if ("0".equals(allUserInfosData.get(i).getIsEffective())) {
					// After removing index i, the next element shifts into slot i, so i-- makes
					// the loop check that slot again; e.g. with isEffective values 0, 0, 1 both
					// zeros are removed and only the third row stays.
					allUserInfosData.remove(i);
					i--;
				}
			}
		}
		userAdapter.setData(allUserInfosData);
		userAdapter.notifyDataSetChanged();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			String strSeach = s.toString();
			// A non-empty query goes to the database; clearing the box puts back the full loaded
			// list instead of querying with an empty pattern.
			if (!strSeach.equals("")) {
				selectSearchDrugs(strSeach);
			} else {
				userAdapter.setData(allUserInfosData);
				userAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Empties the EditText with view id i and moves focus to it; the id must name an EditText in
	 * the current layout or the cast fails.
	 */
	public void clear(int i) {
		EditText et = (EditText) findViewById(i);
		et.setText("");
		et.requestFocus();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.img_backAdd:
					finish();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Binds patient rows to the activity_txl_list layout, reading by position from whatever list
	 * setData or refresh last gave it.
	 */
	class DocUserAdapter2 extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<AllDoctorOrUserInfo> allUserInfos;

		public DocUserAdapter2(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public void setData(List<AllDoctorOrUserInfo> allUserInfos) {
			this.allUserInfos = allUserInfos;
		}

		@Override
		public int getCount() {
			// A null list, as before the first setData, counts as zero rows.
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			Holder holder;
			// Row views are recycled: a view is inflated and its children cached in a Holder tag
			// only when convertView is null, so every field below must be set in both branches or
			// a reused row keeps old values.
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

			Glide.with(context).load(allUserInfos.get(position).getPicture()).thumbnail(0.5f).error(R.drawable.header_null).centerCrop().crossFade()
					.into(holder.patient_image);
			holder.patient_name.setText(allUserInfos.get(position).getNickname());
			// Sex "1" shows 男; any other value, including null, shows 女.
			if ("1".equals(allUserInfos.get(position).getSex())) {
				holder.patient_sex.setText("男");
			} else {
				holder.patient_sex.setText("女");
			}
			// tv_buy is shown only for isEffective "1".
			if ("1".equals(allUserInfos.get(position).getIsEffective())) {
				holder.tv_buy.setVisibility(View.VISIBLE);
			} else {
				holder.tv_buy.setVisibility(View.GONE);
			}
			// Negative durations are special codes: -3 shows 3个月 and -6 shows 半年; any other value
			// is shown as years, e.g. 5 becomes 病龄：5年.
			if (-3 == allUserInfos.get(position).getDiabetesduration()) {
				holder.patient_age.setText("病龄：" + "3个月");
			} else if (-6 == allUserInfos.get(position).getDiabetesduration()) {
				holder.patient_age.setText("病龄：" + "半年");
			} else {
				holder.patient_age.setText("病龄："
						+ allUserInfos.get(position).getDiabetesduration() + "年");
			}

			// A null blood glucose value shows 未测.
			if (allUserInfos.get(position).getBgvalue() == null) {
				holder.patient_sugar.setText("未测");
			} else {
				holder.patient_sugar.setText(allUserInfos.get(position).getBgvalue());
			}

			// A null dayCount hides the ll_visiter row and shows patient_visiter_null instead.
			if (allUserInfos.get(position).getDayCount() == null) {
				holder.ll_visiter.setVisibility(View.GONE);
				holder.patient_visiter_null.setVisibility(View.VISIBLE);
			} else {
				holder.ll_visiter.setVisibility(View.VISIBLE);
				holder.patient_visiter_null.setVisibility(View.GONE);
				holder.patient_visiter
						.setText(allUserInfos.get(position).getDayCount());
			}

			// The listener is set on every bind so a recycled view reports its current position,
			// not the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reusing the launching intent returns its original extras together with the
					// two added ones; patientID is the uid turned into a string.
					Intent intent = getIntent();

					intent.putExtra("patientName", allUserInfos.get(position)
							.getNickname());
					intent.putExtra("patientID",
							allUserInfos.get(position).getUid() + "");

					setResult(RESULT_OK, intent);
					finish();

				}
			});

			return convertView;
		}

		/**
		 * Swaps in a non-empty list; otherwise it empties the current list in place, which also
		 * empties any list the activity shares with the adapter, then redraws.
		 */
		public void refresh(List<AllDoctorOrUserInfo> lMedicineEntities) {
			if (lMedicineEntities != null && lMedicineEntities.size() > 0) {
				this.allUserInfos = lMedicineEntities;
			} else {
				allUserInfos.clear();
			}

			notifyDataSetChanged();
		}

		class Holder {
			CircleImageView patient_image;
			TextView patient_name;
			TextView patient_sex;
			TextView patient_age;
			TextView patient_sugar;
			TextView patient_visiter;
			TextView patient_visiter_null;
			LinearLayout ll_visiter;
			TextView tv_buy;
		}
	}

	/**
	 * 按昵称模糊查询患者并刷新列表
	 */
	public void selectSearchDrugs(String strSeach) {
		// A new helper and readable database are opened on every search that reaches here.
		DatabaseHelperDrugs helperDrugs = new DatabaseHelperDrugs(this);
		SQLiteDatabase sqLiteDatabase = helperDrugs.getReadableDatabase();
		Cursor cursor = null;
		if (!StringUtil.isEmpty(strSeach)) {
			// The term is a bound argument wrapped in %, so searching for ab matches any nickname
			// containing ab; % or _ typed by the user still act as LIKE wildcards.
			cursor = sqLiteDatabase.rawQuery("select * from patient where nickname like ?",
					new String[]{"%" + strSeach + "%"});
			cursor.toString();
			Log.e("TAG", cursor.toString());
		}
		// A fresh list so results from an earlier search are not kept.
		allUserInfos = new ArrayList<>();
		AllDoctorOrUserInfo allDoctorOrUserInfo;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 从随访添加页进入时跳过无效患者
				if (fromCheck && "0".equals(cursor.getString(8))) {
					continue;
				}
				allDoctorOrUserInfo = new AllDoctorOrUserInfo();
				// Columns are read by position: 0 id, 1 nickname, 2 picture, 3 sex, 4 diabetes
				// duration, 5 glucose value, 6 day count, 8 isEffective, 9 uid, with column 7 not
				// read; id and uid go through parseInt and parseLong, so a non-numeric value there
				// throws NumberFormatException.
				allDoctorOrUserInfo.setId(Integer.parseInt(cursor
						.getString(0)));
				allDoctorOrUserInfo.setNickname(cursor.getString(1));
				allDoctorOrUserInfo.setPicture(cursor.getString(2));
				allDoctorOrUserInfo.setSex((cursor.getString(3)));
				allDoctorOrUserInfo.setDiabetesduration(cursor.getInt(4));
				allDoctorOrUserInfo.setBgvalue(cursor.getString(5));
				allDoctorOrUserInfo.setDayCount(cursor.getString(6));
				allDoctorOrUserInfo.setIsEffective(cursor.getString(8));
				allDoctorOrUserInfo.setUid(Long.parseLong(cursor
						.getString(9)));
				allUserInfos.add(allDoctorOrUserInfo);
			}
			// Cursor and database are closed before the adapter is updated; the adapter keeps only
			// the built list.
			cursor.close();
			sqLiteDatabase.close();
			userAdapter.setData(allUserInfos);
			userAdapter.notifyDataSetChanged();


		} else {
			// With no cursor the adapter keeps whatever it showed before.
			Log.e("TAG", "无数据");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no
		// patient extras.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回键
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
