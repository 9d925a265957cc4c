/*
 * Binds album tiles for a grid with two view types. Type 0 inflates the add layout and binds
 * nothing. Type 1 shows the album's name and cover and, in edit mode, a selection checkbox.
 * Checked album ids are kept as decimal strings in ids, which the activity reads to delete albums
 * and clears on reset. The activity flips isEdit and then calls notifyDataSetChanged, so every
 * tile rebinds with or without its box.
 */
package com.zero.point.one.driver.main.personal;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.response.AlbumModel;

import java.util.LinkedList;
import java.util.List;

public class PhotoAlbumAdapter extends BaseMultiItemQuickAdapter<AlbumModel, BaseViewHolder> {
    /**
     * Checked ids in the order they were checked. getIds returns this same list, so the activity's
     * clear() empties the adapter's own selection.
     */
    private LinkedList<String> ids = new LinkedList<String>();
    private boolean isEdit;

    public PhotoAlbumAdapter(List<AlbumModel> data,boolean isEdit) {
        super(data);
        addItemType(0, R.layout.item_add);
        addItemType(1, R.layout.item_album);
        this.isEdit=isEdit;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public LinkedList<String> getIds() {
        return ids;
    }

    public void setIds(LinkedList<String> ids) {
        this.ids = ids;
    }

    @Override
    protected void convert(BaseViewHolder helper, final AlbumModel item) {
        switch (helper.getItemViewType()) {
            case 0:
                break;
            case 1:
                // A null or empty name shows as blank text.
                helper.setText(R.id.tv_album_name, TextUtils.isEmpty(item.getAtlasName()) ? "" : item.getAtlasName());
                AppCompatImageView im = helper.getView(R.id.item_album_img);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) im.getLayoutParams();
                params.height = (int) (params.width * 0f);
                im.setLayoutParams(params);
                // Covers load with center crop, and a failed load shows the placeholder image.
                Glide.with(mContext)
                        .load(item.getCoverImage())
                        .apply(new RequestOptions().centerCrop().error(R.mipmap.image_label_placeholder))
                        .into(im);
                final AppCompatCheckBox checkBox = helper.getView(R.id.cb_album);
                // In edit mode the box mirrors isSelected, and preselected items are written into
                // ids once while binding.
                if (isEdit){
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.isSelected());
                    // The contains check keeps a rebind of an already selected item from adding
                    // its id twice.
                    if (item.isSelected() && (ids == null || !ids.contains(item.getId() + ""))){
                        if (ids==null){
                            ids=new LinkedList<String>();
                        }
                        ids.add(item.getId()+"");
                    }
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // remove matches by equals, so String.valueOf yields the same text the
                            // add stored. The item keeps the state, so a rebound box shows it.
                            item.setSelected(checkBox.isChecked());
                            if (checkBox.isChecked()){
                                PhotoAlbumAdapter.this.ids.add(item.getId()+"");
                            }else{
                                PhotoAlbumAdapter.this.ids.remove(String.valueOf(item.getId()));
                            }
                        }
                    });
                }else{
                    // Outside edit mode the box is hidden and unchecked, but item.isSelected is
                    // left as it was.
                    checkBox.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }
                break;
            default:
                break;
        }
    }
}
