/*
 * Shows the current user's articles, one row per map in data, with title, author, author title,
 * view count, publish date and thumbnail. Each map is read by string key and every value is turned
 * into text with toString, so each key used must hold a non-null value. A row responds to a click
 * only when its page status is "1", which opens the article screen; status "2" shows a fixed image
 * in place of the thumbnail.
 */
package com.solvelia.tyjy.pubdoc.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.baike.ArticleActivity;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class MyArticleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<String> arrayList;
	private MyApp myApp;
	public MyArticleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		// Category labels indexed by postType minus one, so postType 1 picks the first label and 7
		// the last.
		arrayList = new ArrayList<String>();
		arrayList.add("合理运动");
		arrayList.add("糖友食谱");
		arrayList.add("饮食百科");
		arrayList.add("早发现");
		arrayList.add("并发症的防与治");
		arrayList.add("药物治疗");
		arrayList.add("中药调养");
		// Holds the application object for its screen width, which is read when sizing thumbnails.
		myApp = (MyApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.myself_articles_item, null);
			holder.article_pic = (ImageView) convertView
					.findViewById(R.id.article_pic);
			holder.article_name = (TextView) convertView
					.findViewById(R.id.article_name);
			holder.article_author = (TextView) convertView
					.findViewById(R.id.article_author);
			holder.article_job = (TextView) convertView
					.findViewById(R.id.article_job);
			holder.article_browse = (TextView) convertView
					.findViewById(R.id.article_browse);
			holder.article_date = (TextView) convertView
					.findViewById(R.id.article_date);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.article_pic
					.getLayoutParams();
			// Thumbnail size is set once per inflated row from the screen width using integer
			// division: a width of 1080 gives 1080 * 160 / 589 = 293 px wide and 293 * 190 / 275 =
			// 202 px high.
			layoutParams.width = (myApp.widthPixels * 160 / 589);
			layoutParams.height = (layoutParams.width * 190 / 275);
			holder.article_pic.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.article_name.setText(data.get(position).get("postTitle")
				.toString());
		holder.article_author.setText("作者:"
				+ data.get(position).get("postAuthor").toString());
		holder.article_job.setText(data.get(position).get("postAuthorTitle")
				.toString());
		holder.article_browse.setText(data.get(position).get("pageViewCount")
				.toString());
		// postPublishDate is parsed as epoch milliseconds and formatted as a year-month-day string
		// in the device's default time zone; a non-numeric value throws NumberFormatException.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(Long.parseLong(data.get(position)
				.get("postPublishDate").toString()));
		String strDate = formatter.format(curDate);
		holder.article_date.setText(strDate);
		if("2".equals(data.get(position).get("pageStatus").toString())){
			// a load still running for the row this view showed before would overwrite it
			Glide.clear(holder.article_pic);
			holder.article_pic.setImageResource(R.drawable.editor_check);
		}else{
			// Any status other than "2" loads the thumbnail URL, showing a default image if the
			// load fails.
			Glide.with(context).load(data.get(position).get("postThumbnail").toString()).thumbnail(0.5f)
			.error(R.drawable.bg_default_img)
			.crossFade().into(holder.article_pic);
		}
		// The listener is replaced on each bind so a recycled row opens the article at its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("1".equals(data.get(position).get("pageStatus").toString())){
					Intent intent = new Intent(context, ArticleActivity.class);
					intent.putExtra("ArticleUrl", data.get(position).get("id")
							.toString());
					// postType must parse to 1 through 7; for example "3" selects index 2, the
					// third label.
					intent.putExtra("title", arrayList.get(Integer
							.parseInt(data.get(position).get("postType")
									.toString()) - 1));// 标题
					intent.putExtra("activity", "MyselfArticlesActivity");
					intent.putExtra("articlrPic", data.get(position).get("postThumbnail")
					.toString());
					intent.putExtra("articlTitle", data.get(position).get("postTitle")
					.toString());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class Holder {
		ImageView article_pic;
		TextView article_name;
		TextView article_author;
		TextView article_job;
		TextView article_browse;
		TextView article_date;
	}
}
