/*
 * Binds a list whose first row is a banner ViewPager of data1's articles when data1 is non-null;
 * the remaining rows are data's articles. getCount, getItemViewType, getView and the row click all
 * shift data by one row when the banner is present. The banner builds one page view and one
 * indicator dot per data1 entry and hands the pages to MyPagerAdapter. MyOnPageChangeListener
 * keeps the dots, the caption and imgPosition in step with the selected page. Clicking a page or a
 * row opens ArticleActivity with a category title chosen by type from arrayList and the article
 * id.
 */
package com.solvelia.tyjy.pubdoc.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.baike.ArticleActivity;
import com.solvelia.tyjy.pubdoc.ui.widget.DecoratorViewPager;
import com.solvelia.tyjy.pubdoc.ui.widget.StrokeText;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    /**
     * These are the two row kinds; getViewTypeCount reports 2 so ListView keeps a separate pool of
     * recycled views for each kind.
     */
    private final int TYPE_BANNER = 0;
    private final int TYPE_ARTICLE = 1;

    private LayoutInflater inflater;
    private Context context;
    /**
     * type sets the banner height and the row captions, and clicks use type - 1 as an index into
     * arrayList, so clicks expect type from 1 to 7.
     */
    private int type;
    private MyApp myApp;

    /**
     * Each map is read by key, such as "postTitle", "id" and "postThumbnail", and every value has
     * toString called on it, so these keys must be present.
     */
    private ArrayList<HashMap<String, Object>> data;
    private ArrayList<HashMap<String, Object>> data1;
    private ArrayList<String> arrayList;    //页面标题

    public ArticleAdapter(Context context, ArrayList<HashMap<String, Object>> data1, ArrayList<HashMap<String, Object>> data, int type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.data1 = data1;
        this.type = type;
        // These are the seven category titles, picked by type - 1 when an article is opened.
        arrayList = new ArrayList<>();
        arrayList.add("合理运动");
        arrayList.add("糖友食谱");
        arrayList.add("饮食百科");
        arrayList.add("早发现");
        arrayList.add("并发症的防与治");
        arrayList.add("药物治疗");
        arrayList.add("中药调养");

        // The Application must be MyApp; its widthPixels sets the size of both the banner and the
        // thumbnails.
        myApp = (MyApp) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // Null data gives 0 rows; otherwise a non-null data1 adds one banner row, e.g. 5 articles
        // plus a banner give 6 rows.
        return data == null ? 0 : data1 == null ? data.size() : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 is a banner, and only when data1 exists.
        if (data1 != null && position == 0) {
            return TYPE_BANNER;
        } else {
            return TYPE_ARTICLE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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
        Holder holder = null;
        Holder bannerHolder = null;
        int viewType = getItemViewType(position);
        // A recycled view with no tag is treated like a missing one and inflated afresh.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            switch (viewType) {
                case TYPE_BANNER:
                    bannerHolder = new Holder();
                    convertView = inflater.inflate(R.layout.sugar_baike_item, null);
                    bannerHolder.view_pager = (DecoratorViewPager) convertView.findViewById(R.id.view_pager);
                    // The banner height keeps a fixed ratio to the screen width: 410/1242 for type
                    // 2 or 3, otherwise 625/1000. On a 1080 px screen that gives 356 or 675 px.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerHolder.view_pager.getLayoutParams();
                    layoutParams.width = myApp.widthPixels;
                    if (2 == type || 3 == type) {
                        layoutParams.height = layoutParams.width * 410 / 1242;
                    } else {
                        layoutParams.height = layoutParams.width * 625 / 1000;
                    }

                    bannerHolder.view_pager.setLayoutParams(layoutParams);
                    bannerHolder.points_ll = (LinearLayout) convertView.findViewById(R.id.points_ll);
                    bannerHolder.article_title = (StrokeText) convertView.findViewById(R.id.article_title);
                    convertView.setTag(bannerHolder);
                    break;
                case TYPE_ARTICLE:
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.sugar_food_item, null);
                    holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                    holder.food_pic = (ImageView) convertView.findViewById(R.id.food_pic);
                    holder.food_name = (TextView) convertView.findViewById(R.id.food_name);
                    holder.food_collect = (TextView) convertView.findViewById(R.id.food_collect);
                    holder.food_browse = (TextView) convertView.findViewById(R.id.food_browse);
                    holder.food_title = (TextView) convertView.findViewById(R.id.food_title);
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.food_pic.getLayoutParams();
                    // The thumbnail width is 160/589 of the screen and its height is 190/275 of
                    // that width. On a 1080 px screen this gives 1080*160/589 = 293 and
                    // 293*190/275 = 202.
                    layoutParams1.width = myApp.widthPixels * 160 / 589;
                    layoutParams1.height = layoutParams1.width * 190 / 275;
                    holder.food_pic.setLayoutParams(layoutParams1);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (viewType) {
                case TYPE_BANNER:
                    bannerHolder = (Holder) convertView.getTag();
                    break;
                case TYPE_ARTICLE:
                    holder = (Holder) convertView.getTag();
                    break;
            }
        }

        // index is a field, not a local; the article branch shifts it so that index - 1 addresses
        // data.
        index = position;

        switch (viewType) {
            case TYPE_BANNER:    //banner
                if (data1 != null) {
                    // Each banner bind builds new page, id, title and dot lists, replacing the
                    // fields from earlier binds.
                    views = new ArrayList<>();
                    pidList = new ArrayList<>();
                    articleNames = new ArrayList<>();
                    images = new ArrayList<>();
                    //清除所有已经加载的Image小圆点
                    bannerHolder.points_ll.removeAllViews();
                    for (int i = 0; i < data1.size(); i++) {
                        bannerHolder.article_title.setText(data1.get(i).get("postTitle").toString());
                        //加入小圆点
                        ImageView iv = new ImageView(context);
                        // Each dot starts unselected (goods_iv2); the selected page's dot is
                        // switched to goods_iv1 after the loop.
                        iv.setPadding(8, 0, 0, 0);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        iv.setImageResource(R.drawable.goods_iv2);
                        bannerHolder.points_ll.addView(iv);
                        images.add(iv);
                        //获取控件
                        LayoutInflater lf = LayoutInflater.from(context);
                        View view = lf.inflate(R.layout.goods_image, null);
                        ImageView goods_pager_image = (ImageView) view.findViewById(R.id.goods_pager_image);
                        //存储控件
                        views.add(view);
                        //保存相应的图片地址
                        String path = data1.get(i).get("postPreview").toString();
                        // pidList holds each entry's id in the same order as views, so a page
                        // click can open the matching article.
                        pidList.add(data1.get(i).get("id").toString());
                        articleNames.add(data1.get(i).get("postTitle").toString());
                        Glide.with(context)
                                .load(path)
                                .thumbnail(0.5f)
                                .error(R.drawable.bg_default_img)
                                .centerCrop()
                                .crossFade()
                                .into(goods_pager_image);
                    }

                    // A new MyPagerAdapter over this bind's views and ids is set on every bind.
                    bannerHolder.view_pager.setAdapter(new MyPagerAdapter(context, views, pidList));
                    // imgPosition survives rebinds, so the banner returns to the last selected
                    // page, or to the first one when data1 now holds fewer; an empty data1 shows no page.
                    if (imgPosition >= data1.size())
                        imgPosition = 0;
                    if (data1.isEmpty())
                        break;
                    bannerHolder.view_pager.setCurrentItem(imgPosition);
                    // The listener receives this bind's dot and title lists, so swipes update the
                    // views just built.
                    bannerHolder.view_pager.setOnPageChangeListener(new MyOnPageChangeListener(images, articleNames, bannerHolder.article_title));
                    // This marks the restored page's dot and caption; onPageSelected does the same
                    // on later swipes.
                    images.get(imgPosition).setImageResource(R.drawable.goods_iv1);
                    bannerHolder.article_title.setText(articleNames.get(imgPosition));
                }

                break;
            case TYPE_ARTICLE:    //item

                // Without a banner, index is raised by one so that index - 1 equals position. With
                // a banner, position 1 maps to data index 0.
                if (data1 == null)
                    index = index + 1;

                holder.food_name.setText(data.get(index - 1).get("postTitle").toString());

                holder.food_title.setText(data.get(index - 1).get("postDescription").toString());

                // Type 2 rows show a save count. Every other type sets the author icon and shows
                // the author name.
                if (2 == type) {
                    holder.food_collect.setText(data.get(index - 1).get("storeUpCount").toString() + "人收藏");
                } else {
                    holder.iv_type.setImageResource(R.drawable.articleauthor);
                    holder.food_collect.setText("作者:" + data.get(index - 1).get("postAuthor").toString());
                }


                holder.food_browse.setText(data.get(index - 1).get("pageViewCount").toString() + "人浏览");

                Glide.with(context)
                        .load(data.get(index - 1).get("postThumbnail").toString())
                        .thumbnail(0.5f)
                        .error(R.drawable.bg_default_img)
                        .crossFade()
                        .into(holder.food_pic);

                // A new listener is set on each bind so that the click uses this row's own
                // position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ArticleActivity.class);
                        // type - 1 picks the category title, so type 1 gives the first entry of
                        // arrayList.
                        intent.putExtra("title", arrayList.get(type - 1));
                        intent.putExtra("activity", "KnowledgeChildPageActivity");
                        // This uses the same offset as the binding above: with a banner, data row
                        // position - 1 holds this row's article.
                        if (data1 == null) {
                            intent.putExtra("ArticleUrl", data.get(position).get("id").toString());
                        } else {
                            intent.putExtra("ArticleUrl", data.get(position - 1).get("id").toString());
                        }

                        context.startActivity(intent);
                    }
                });
                break;
        }
        return convertView;
    }

    //当前绑定的列表位置
    private int index;

    //记录Viewpager的滑动位置
    private int imgPosition = 0;

    /**
     * These hold the lists from the most recent banner bind. The pager adapter and the page
     * listener receive the same list objects.
     */
    private List<ImageView> images;
    private ArrayList<String> articleNames;
    private ArrayList<String> pidList;
    private List<View> views;


    /**
     * One holder class serves both row kinds: a banner view fills only the first three fields, and
     * an article view fills only the rest.
     */
    class Holder {
        //视图1
        StrokeText article_title;
        LinearLayout points_ll;
        DecoratorViewPager view_pager;
        //视图2
        ImageView iv_type, food_pic;
        TextView food_name, food_collect, food_browse, food_title;
    }


    /**
     * Pages are the prebuilt views, one per data1 entry, and strings holds the matching article
     * ids by index.
     */
    class MyPagerAdapter extends PagerAdapter {
        List<View> views;
        ArrayList<String> strings;

        Context context;

        public MyPagerAdapter(Context con) {
        }

        public MyPagerAdapter(Context con, List<View> views, ArrayList<String> strings) {
            this.context = con;
            this.views = views;
            this.strings = strings;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            //为每个视图添加单击事件
            View view = views.get(position);
            // The click opens the article whose id sits at the same index in strings; unlike list
            // rows, it adds no "activity" extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ArticleActivity.class);
                    intent.putExtra("title", arrayList.get(type - 1));
                    intent.putExtra("ArticleUrl", strings.get(position));
                    context.startActivity(intent);
                }
            });

            // The view is added at child index 0 of the container. The same view object is
            // returned as the key that isViewFromObject compares by identity.
            container.addView(views.get(position), 0);

            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Because every page reports POSITION_NONE, notifyDataSetChanged makes the ViewPager
         * destroy and re-instantiate all pages.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE:视图已经改变
            return POSITION_NONE;
        }
    }


    /**
     * Writes the selected page into the adapter's imgPosition so the next getView can restore it,
     * and updates the dots and caption.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        List<ImageView> imageViews;
        ArrayList<String> articleNames;
        TextView textView;

        public MyOnPageChangeListener(List<ImageView> imageViews, ArrayList<String> articleNames, TextView textView) {
            this.imageViews = imageViews;
            this.articleNames = articleNames;
            this.textView = textView;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            //设置图片滑动时候的操作针点效果
            imgPosition = arg0;
            // All dots are reset before the selected one is marked, so exactly one dot shows
            // goods_iv1.
            for (ImageView iv : imageViews) {
                iv.setImageResource(R.drawable.goods_iv2);
            }

            imageViews.get(arg0).setImageResource(R.drawable.goods_iv1);

            //添加文字标签
            textView.setText(articleNames.get(arg0));

        }

    }

}
