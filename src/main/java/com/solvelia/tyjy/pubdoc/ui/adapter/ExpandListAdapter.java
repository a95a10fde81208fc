/*
 * Backs a two-group expandable list whose headers show a fixed label and a member count, and whose
 * children show an avatar and nickname for each record. Every count, group, child and header
 * method branches on sign: when it is 1, group 0 reports no children and group 1 reads
 * mData.get(0); otherwise group n reads mData.get(n), so mData then needs at least two lists.
 * Tapping a child opens a detail screen for group 0 or a private chat through RongIM for group 1.
 */
package com.solvelia.tyjy.pubdoc.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.ui.DetailInfoActivity;

import io.rong.imkit.RongIM;

import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter {

	/**
	 * Header labels; their count of two fixes getGroupCount.
	 */
	private String[] mGroupStrings = { "我的病人", "我的同行" };
	private Context mContext;
	private LayoutInflater mInflater;
	private List<List<AllDoctorOrUserInfo>> mData = null;
	// when 1, the first group is shown empty and the second shows mData.get(0)
	private int sign;

	public ExpandListAdapter(Context ctx,
			List<List<AllDoctorOrUserInfo>> list, int sign) {
		mContext = ctx;
		try {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mData = list;
		this.sign = sign;
	}

	/**
	 * Replaces the reference only; callers must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<List<AllDoctorOrUserInfo>> mDatas) {
		mData = mDatas;
	}

	public int getGroupCount() {
		return mGroupStrings.length;
	}

	public int getChildrenCount(int groupPosition) {
		if (sign == 1) {
			if (groupPosition == 0) {
				return 0;
			} else {
				// sign is 1 here, so sign - 1 picks mData.get(0).
				return mData.get(sign - 1).size();
			}
		} else {
			return mData.get(groupPosition).size();
		}
	}

	/**
	 * Returns null for group 0 when sign is 1, since that group is shown empty.
	 */
	public List<AllDoctorOrUserInfo> getGroup(int groupPosition) {
		if (sign == 1) {
			if (groupPosition == 0) {
				return null;
			} else {
				return mData.get(sign - 1);
			}
		} else {
			return mData.get(groupPosition);
		}

	}

	public AllDoctorOrUserInfo getChild(int groupPosition, int childPosition) {
		if (sign == 1) {
			if (groupPosition == 0) {
				return null;
			} else {
				return mData.get(sign - 1).get(childPosition);
			}
		} else {
			return mData.get(groupPosition).get(childPosition);
		}

	}

	public long getGroupId(int groupPosition) {
		if (sign == 1) {
			if (groupPosition == 0) {
				return 0;
			} else {
				// With sign 1 this yields 2 for group 1, while group 0 yields 0; with any other
				// sign the id is the position itself.
				return sign + 1;
			}
		} else {
			return groupPosition;
		}
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.item_txl_list, null);
			holder.purlist = (ImageView) convertView
					.findViewById(R.id.img_purlist);
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.mGroupCount = (TextView) convertView
					.findViewById(R.id.group_count);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.mGroupName.setText(mGroupStrings[groupPosition]);
		// Count labels follow the same mapping as getChildrenCount; for example, sign 1 with five
		// records in mData.get(0) shows 0 for group 0 and 5 for group 1.
		if (sign == 1) {
			if (groupPosition == 0) {
				holder.mGroupCount.setText(0 + "人");
			} else {
				holder.mGroupCount.setText(mData.get(sign - 1).size() + "人");
			}
		} else {
			holder.mGroupCount.setText(mData.get(groupPosition).size() + "人");
		}
		// The arrow icon is set on every call so a recycled header matches its current expanded
		// state.
		if (isExpanded) {
			holder.purlist.setImageResource(R.drawable.expand_oper);
		} else {
			holder.purlist.setImageResource(R.drawable.expand_close);
		}
		return convertView;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.activity_txl_list, null);
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.patient_image);
			holder.mChildName = (TextView) convertView
					.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// getChild is not null here, because the only group for which getChild returns null
		// reports zero children and so gets no child views.
		String url = getChild(groupPosition, childPosition).getPicture();
		Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
				.error(R.drawable.header_null).centerCrop().crossFade()
				.into(holder.mIcon);
		holder.mChildName
				.setText(getChild(groupPosition, childPosition).getNickname());
		// A new listener is set on each bind so a recycled row acts on its current group and child
		// positions.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With sign 1, group 0 has no children, so only the chat case can be reached.
				switch (groupPosition) {
				case 0:
					Intent intent = new Intent(mContext,
							DetailInfoActivity.class);
					intent.putExtra("user_sign", "2"); //标识我的病人
					intent.putExtra("uid",
							getChild(groupPosition, childPosition).getId() + "");
					mContext.startActivity(intent);
					break;
				case 1:
					// If no RongIM instance exists, the click handler throws a RuntimeException
					// instead of starting the chat.
					if (RongIM.getInstance() == null) {
						throw new RuntimeException("初始化异常");
					}
					RongIM.getInstance().startPrivateChat(mContext,
							getChild(groupPosition, childPosition).getId() + "",
							getChild(groupPosition, childPosition).getNickname());
					break;

				default:
					break;
				}
			}
		});

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		TextView mGroupName;
		TextView mGroupCount;
		ImageView purlist;
	}

	private class ChildViewHolder {
		TextView mChildName;
		ImageView mIcon;
	}
}
