/*
 * Shows an album's pictures as two item types. Type 0 uses the add-photo layout and gets no
 * binding here. Type 1 shows a centre-cropped picture with a checkbox that appears only in edit
 * mode. In edit mode, the string ids of ticked pictures are collected in ids, which callers read
 * through getIds. setEdit only changes the flag, so the list must be bound again before the
 * checkboxes appear or hide.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.response.PhotoListModel;

import java.util.LinkedList;
import java.util.List;

public class PhotoListAdapter extends BaseMultiItemQuickAdapter<PhotoListModel.PictureListBean, BaseViewHolder> {
    private boolean isEdit = false;
    /**
     * The string forms of the selected pictures' ids, in the order they were added.
     */
    private LinkedList<String> ids=new LinkedList<>();

    public LinkedList<String> getIds() {
        return ids;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public PhotoListAdapter(List<PhotoListModel.PictureListBean> data) {
        super(data);
        addItemType(0, R.layout.item_add_photo_list);
        addItemType(1, R.layout.item_photo_list);
    }

    /**
     * Defers to the base class, which takes the type from each item.
     */
    @Override
    protected int getDefItemViewType(int position) {
        return super.getDefItemViewType(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PhotoListModel.PictureListBean item) {
        if (helper.getItemViewType() == 1) {
            final AppCompatCheckBox checkBox = helper.getView(R.id.cb_photo_list);
            Glide.with(mContext)
                    .load(item.getAddress())
                    .apply(new RequestOptions().centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.mipmap.image_label_placeholder))
                    .into((ImageView) helper.getView(R.id.img_cover));
            // Outside edit mode the checkbox is hidden and no listener is set.
            if (!isEdit) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(item.isSelected());
                // Selections already stored on the item are in ids once, whenever it is bound.
                if (item.isSelected() && !ids.contains(item.getId() + "")) {
                    ids.add(item.getId() + "");
                }
                // Tapping keeps item.isSelected() and ids alike, so a rebound tile shows its state.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setSelected(checkBox.isChecked());
                        // Ids are matched by value. For example, id 42 becomes "42" both when it
                        // is added and when it is removed, so remove finds the entry even though
                        // each string is a new object.
                        if (checkBox.isChecked()) {
                            ids.add(item.getId() + "");
                        } else {
                            ids.remove(item.getId() + "");
                        }


                    }
                });
            }
        }

    }
}
