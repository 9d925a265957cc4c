package com.zero.point.one.driver.latte_core.ui.loader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * A small, non-cancelable progress dialog shown while a request runs. Both styles show the platform spinner.
 */
public final class LatteLoader {

    private static final ArrayList<Dialog> LOADERS = new ArrayList<>();

    private LatteLoader() {
    }

    public static void showLoading(Context context, LoaderStyle style) {
        // A dialog needs a window token, so only a live Activity can host it.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LOADERS.add(dialog);
        dialog.show();
    }

    public static void stopLoading() {
        for (Dialog dialog : LOADERS) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // its activity is gone and took the window with it
                }
            }
        }
        LOADERS.clear();
    }
}
