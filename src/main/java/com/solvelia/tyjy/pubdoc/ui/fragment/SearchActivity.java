/*
 * Searches locally stored patients by nickname as the user types and lists the matches. The text
 * watcher passes each non-empty input to selectSearchDrugs, which queries the patient table,
 * rebuilds allUserInfos and hands that list to the DocUserAdapter; clearing the text empties the
 * list. Tapping a result opens DetailInfoActivity with values read from allUserInfos by position,
 * so the tap relies on that list matching the adapter's rows.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.database.DatabaseHelperDrugs;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.ui.DetailInfoActivity;
import com.solvelia.tyjy.pubdoc.ui.adapter.DocUserAdapter;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	private AutoCompleteTextView et_seach;
	private TextView img_backAdd;
	private TextView tv_clear,tv_seachRight;
	private ListView lv_txl;
	private DocUserAdapter userAdapter;
	/**
	 * The rows currently shown; item clicks index into this list by list position.
	 */
	private List<AllDoctorOrUserInfo> allUserInfos;
	private List<String> strList;
	private String[] nicknames = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txl_seach);
		img_backAdd = (TextView) findViewById(R.id.img_backAdd);
		lv_txl = (ListView) findViewById(R.id.lv_txl);
		et_seach = (AutoCompleteTextView) findViewById(R.id.et_seach);
		tv_seachRight = (TextView) findViewById(R.id.tv_seachRight);
		img_backAdd.setOnClickListener(listener);
		et_seach.addTextChangedListener(mTextWatcher);
		userAdapter = new DocUserAdapter(this);
		lv_txl.setAdapter(userAdapter);
		
		lv_txl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,DetailInfoActivity.class);
				intent.putExtra("user_sign", "2");
				// Extras are passed as strings, and user_sign is fixed at "2" for this screen.
				intent.putExtra("user_id", String.valueOf(allUserInfos.get(position).getUid()));
				intent.putExtra("id", String.valueOf(allUserInfos.get(position).getId()));
				intent.putExtra("isEffective", allUserInfos.get(position).getIsEffective());
				startActivity(intent);
			}
		});
	}
	
// TextWatcher
	private TextWatcher mTextWatcher = new TextWatcher() { 
		
		@Override 
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String strSeach = s.toString();
			if(!strSeach.equals("")){
				selectSearchDrugs(strSeach);
			}else {
				// Empty input shows an empty list instead of querying.
				allUserInfos = new ArrayList<AllDoctorOrUserInfo>();
				userAdapter.setData(allUserInfos);
				userAdapter.notifyDataSetChanged();
			}
		} 
		
		@Override 
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
			
		} 

		@Override 
		public void afterTextChanged(Editable s) { 

		} 
	}; 

// Listener	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
// Method	
	// 查询数据库
	public void selectSearchDrugs(String searchValue){
		// A new helper and a readable database are opened on each call; the database is closed
		// only on the path where a cursor was read.
		DatabaseHelperDrugs helperDrugs = new DatabaseHelperDrugs(this);
		SQLiteDatabase sqliteDatabase = helperDrugs.getReadableDatabase();
		Cursor cursor = null;
		if (!StringUtil.isEmpty(searchValue)) {
			// The input is bound as a parameter and wrapped in % on both sides, so typing "Li"
			// matches every nickname that contains "Li" anywhere.
			cursor = sqliteDatabase.rawQuery("select * from patient where nickname like ?",
					new String[] { "%" + searchValue + "%" });
			cursor.toString();
			Log.e("TAG", cursor.toString());
		}
		// The list is replaced before reading, so a search with no matches leaves an empty list.
		allUserInfos = new ArrayList<AllDoctorOrUserInfo>();
		if (cursor != null) {
			//逐行读取查询到的数据
			while (cursor.moveToNext()) {
				AllDoctorOrUserInfo patient = new AllDoctorOrUserInfo();
				// Columns are read by position: 0–6 and 8–9 fill the entity and 7 is skipped. The
				// id and uid values are parsed from strings, so a non-numeric value in either
				// throws NumberFormatException.
				patient.setId(Integer.parseInt(cursor.getString(0)));
				patient.setNickname(cursor.getString(1));
				patient.setPicture(cursor.getString(2));
				patient.setSex(cursor.getString(3));
				patient.setDiabetesduration(cursor.getInt(4));
				patient.setBgvalue(cursor.getString(5));
				patient.setDayCount(cursor.getString(6));
				patient.setIsEffective(cursor.getString(8));
				patient.setUid(Long.parseLong(cursor.getString(9)));
				allUserInfos.add(patient);
			}
			cursor.close();
			sqliteDatabase.close();
			userAdapter.setData(allUserInfos);
			userAdapter.notifyDataSetChanged();
		} else {
			// Reached only when StringUtil.isEmpty reported the value empty; in that case the
			// adapter keeps its previous rows.
			Log.e("TAG", "无数据");
		}
	}
	
	/**
	 * Resets the EditText with the given id to empty and moves focus back to it.
	 */
	public void clear(int viewId) {
		EditText et = (EditText) findViewById(viewId);
		et.setText("");
		et.requestFocus();
	}
	
	// Key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly, and the event is then still passed to the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
