/*
 * Feeds a ViewPager with one full-size ImageView per page. Each page shows one entry's image, and
 * a tap opens H5Activity with that entry's URL, title, id and optional share data. getCount makes
 * the pager practically endless when there are two or more entries, and instantiateItem maps any
 * page index back onto the list. Each page's view doubles as its page key, which isViewFromObject
 * and destroyItem depend on.
 */
package com.fenronix.unicorn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenronix.unicorn.activity.H5Activity;
import com.fenronix.unicorn.bean.H5ActivityBean;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页H5活动轮播。页数很大，第position页显示list.get(position % size)，可以一直向后翻；
 * 点图片打开H5Activity。
 */
public class H5PagerAdapter extends PagerAdapter {

    private ArrayList<H5ActivityBean.ActivityBean> list;

    public H5PagerAdapter(ArrayList<H5ActivityBean.ActivityBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // With one entry the count is 1, so the pager cannot scroll. With zero entries it is 0, so
        // instantiateItem is never asked for a page and position % 0 never runs.
        return list.size() > 1 ? Integer.MAX_VALUE : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 entries, page 7 shows entry 7 % 3 = 1.
        final H5ActivityBean.ActivityBean bean = list.get(position % list.size());
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(bean.image, imageView, ImageLoaderOptions.default_options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, H5Activity.class);
                intent.putExtra("URL", bean.url);
                intent.putExtra("TITLE", bean.title);
                intent.putExtra("ID", bean.id);
                // Share data goes into a nested Bundle stored under "share", keyed inside as
                // "bean_share". With no share the extra is simply absent.
                if (bean.share != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean_share", bean.share);
                    intent.putExtra("share", bundle);
                }
                context.startActivity(intent);
            }
        });
        container.addView(imageView);
        // Returning the view itself makes it the page key, so isViewFromObject can compare by
        // identity and destroyItem can cast it back to a View.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
