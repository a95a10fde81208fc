/*
 * Supplies a fixed four-page guide ViewPager. Each instantiateItem call inflates item_bootpager
 * and fills its image with one of four drawables through ImageUtil.readBitMap. It keeps the view
 * in mViews by position so that destroyItem can remove that same view. A skip callback can be
 * registered with setOnSkipListener; mOnClickListener forwards clicks to it and does nothing while
 * none is set.
 */
package com.solvelia.tyjy.pubdoc.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.ImageUtil;

/**
 * 欢迎界面动画数据适配器
 */
public class BootPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * There is one slot per page, and a slot is overwritten each time its page is instantiated
     * again.
     */
    private View[] mViews = new View[4];
    private Context context;

    public BootPagerAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnSkipListener != null)
                mOnSkipListener.onSkip();
        }
    };

    /**
     * This adapter uses the View-based PagerAdapter callbacks, so the container is cast to
     * ViewPager here and when pages are added.
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(mViews[position]);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        View v = mLayoutInflater.inflate(R.layout.item_bootpager, null);
        ImageView iv = (ImageView) v.findViewById(R.id.iv);

        // Positions 0 to 3 map to bootpager_1 to bootpager_4 in order.
        if (position == 0) {
            iv.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.bootpager_1));
        } else if (position == 1) {
            iv.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.bootpager_2));
        } else if (position == 2) {
            iv.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.bootpager_3));
        } else if (position == 3) {
            iv.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.bootpager_4));
        }

        mViews[position] = v;
        ((ViewPager) view).addView(mViews[position], 0);
        return mViews[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    //设置跳过按钮的点击响应（跳过，完成）
    private OnSkipListener mOnSkipListener;

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        mOnSkipListener = onSkipListener;
    }

    public interface OnSkipListener {
        void onSkip();
    }
}
