/*
 * Lists medication names. onCreate sets the shared layout and passes the static
 * DetailInfoActivity.listMed1 to showItems. The insulin and complication screens call showItems
 * with their own lists, so all three screens depend on the same view ids in activity_med_item.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.MedicationEntity;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品列表：患者详情页准备的 DetailInfoActivity.listMed1
 */
public class MedItemActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_med_item);
		showItems(this, "药品", DetailInfoActivity.listMed1);
	}

	/**
	 * Shows the title and one row per entry name; shared with the insulin and complication lists.
	 */
	static void showItems(final BaseActivity activity, String title, List<MedicationEntity> list) {
		((TextView) activity.findViewById(R.id.tv_title)).setText(title);
		// The back icon is wired on the activity passed in, so every screen that calls this gets
		// the same close behaviour.
		activity.findViewById(R.id.img_backAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// Only the names are copied out for ArrayAdapter. An empty list gives an empty view, a
		// null list throws in the loop, and a null name becomes a row showing the text null.
		List<String> names = new ArrayList<String>();
		for (MedicationEntity entity : list) {
			names.add(entity.getName());
		}
		ListView lv_med = (ListView) activity.findViewById(R.id.lv_med);
		lv_med.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
	}
}
