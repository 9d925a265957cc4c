/*
 * Stand-in for PhotoPicker's preview (me.iwf.photopicker), which no registry serves: the builder
 * starts PhotoPreviewActivity, which pages through the photos and returns those left.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {
    public static final int REQUEST_CODE = 666;
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_SHOW_DELETE = "show_delete";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> photos = new ArrayList<>();
        private int currentItem;
        private boolean showDelete = true;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            this.photos = photos;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDelete) {
            this.showDelete = showDelete;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPreviewActivity.class);
            intent.putStringArrayListExtra(EXTRA_PHOTOS, new ArrayList<>(photos));
            intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            intent.putExtra(EXTRA_SHOW_DELETE, showDelete);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
