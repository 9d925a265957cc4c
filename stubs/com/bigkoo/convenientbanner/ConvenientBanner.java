/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which no registry serves: a ViewPager
 * with one page per item, each page made by a Holder from the creator; when looping, paging runs on
 * past either end.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    // pages a looping banner offers on each side of the first item
    private static final int LOOP_PAGES = 300;

    private final ViewPager mViewPager;
    private CBViewHolderCreator<T> mHolderCreator;
    private List<T> mDatas;
    private boolean mCanLoop = true;
    private OnItemClickListener mOnItemClickListener;

    public ConvenientBanner(Context context) {
        super(context);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<T> holderCreator, List<T> datas) {
        mHolderCreator = holderCreator;
        mDatas = datas;
        resetPages();
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        if (mDatas != null) {
            resetPages();
        }
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    private boolean looping() {
        return mCanLoop && mDatas.size() > 1;
    }

    private void resetPages() {
        mViewPager.setAdapter(new PageAdapter());
        mViewPager.setCurrentItem(looping() ? mDatas.size() * LOOP_PAGES : 0, false);
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return looping() ? mDatas.size() * LOOP_PAGES * 2 : mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % mDatas.size();
            Holder<T> holder = mHolderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), index, mDatas.get(index));
            view.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(index);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
