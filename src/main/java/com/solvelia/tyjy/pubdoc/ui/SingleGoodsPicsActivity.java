/*
 * Displays a set of images in a swipeable pager. initViews reads the image paths from the intent's
 * "path" list and builds one zoomable image view per path, which Glide loads. It then hands the
 * views to MyPagerAdapter and opens the page given by the "page" extra. The adapter and the
 * activity share the views list, which is both the page source and the set of page keys.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.ZoomableImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

import java.util.ArrayList;

/**
 * [加载图片activity] 
 */
@SuppressLint("NewApi")
public class SingleGoodsPicsActivity extends BaseActivity{

	private ViewPager goods_pics;
	/**
	 * Holds one ZoomableImageView per path in the same order, so page index i shows
	 * pathList.get(i).
	 */
	private ArrayList<View> views;
	private ImageView img_back;
	private ArrayList<String> pathList;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist;
	
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_pic);
		initViews();
	}

	/**
	 * [初始化]
	 */
	private void initViews(){
		// The "path" extra has to be present, because the loop below calls size() on it.
		pathList = getIntent().getStringArrayListExtra("path");
		
		if(views==null){
			views = new ArrayList<View>();
		}
		for (int i = 0; i < pathList.size(); i++) {
			
			ZoomableImageView img = new ZoomableImageView(this);
			img.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// A failed load shows bg_default_img. DiskCacheStrategy.ALL caches both the source and
			// the resized image.
			Glide.with(this)
			.load(pathList.get(i))
			.error(R.drawable.bg_default_img)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.crossFade()
			.into(img);
			views.add(img);			
		}
		
		goods_pics = (ViewPager)findViewById(R.id.goods_pics);
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(fmOnClickListener);
		
		goods_pics.setAdapter(new MyPagerAdapter(this));
		// Defaults to the first page when no "page" extra is given; for example, page 2 with three
		// paths opens the third image.
		goods_pics.setCurrentItem(getIntent().getIntExtra("page", 0));
		goods_pics.setOnPageChangeListener(new MyOnPageChangeListener());
		
		goods_pics = (ViewPager)findViewById(R.id.goods_pics);
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(fmOnClickListener);
		
		goods_pics.setAdapter(new MyPagerAdapter(this));
		goods_pics.setCurrentItem(getIntent().getIntExtra("page", 0));
		goods_pics.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * [返回监听和清理管理数据]
	 */
	 OnClickListener fmOnClickListener = new OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.img_back://返回
					finish();
					goods_pics.removeAllViews();
					
					break;
				default:
					break;
				}
				
			}
		};
		
		/**
		 * [load图片]
		 */
		class MyPagerAdapter extends PagerAdapter{

			/**
			 * The context argument is not stored; the adapter reads the enclosing activity's views
			 * list directly.
			 */
			public MyPagerAdapter(Context con){

			}
			@Override
			public int getCount() {
				// One page per path, so an empty path list gives a pager with no pages.
				return views.size();
			}
			
			Context context;
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are keyed by the view itself, so this identity check matches what
				// instantiateItem returns.
				return arg0==arg1;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view from the pager. It stays in views and is added back, with
				// its loaded image, when the page comes into range again.
				container.removeView(views.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the prebuilt view for this position and returns that same view as the page
				// key.
				container.addView(views.get(position), 0);
				return views.get(position);					
			}
		}
		
		/**
		 * [监听gallery动作]
		 */
		class MyOnPageChangeListener implements OnPageChangeListener{

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
			
		}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the event on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
