package com.zero.point.one.driver.view.dialog;

import android.view.View;

/**
 * @desc 对话框接口
 */
public interface DialogInterface {
    /**
     * 两个按钮 点击监听
     *
     * @param <T>
     */
    interface OnLeftAndRightClickListener<T> {
        /**
         * The dialog is passed back as its own type T, so a listener needs no cast.
         */
        void clickLeftButton(T dialog, View button);

        void clickRightButton(T dialog, View button);
    }

    /**
     * 一个按钮 点击监听
     *
     * @param <T>
     */
    interface OnSingleClickListener<T> {
        void clickSingleButton(T dialog, View button);
    }

    /**
     * 作为选项框的 Item 点击监听
     *
     * @param <T>
     */
    interface OnItemClickListener<T> {
        /**
         * position is the index of the clicked item.
         */
        void onItemClick(T dialog, View button, int position);
    }

}
