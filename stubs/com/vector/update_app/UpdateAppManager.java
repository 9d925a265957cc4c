/*
 * Stand-in for UpdateAppManager (com.vector.update_app), which no registry serves: checks the
 * version through the app's HttpManager, shows the update dialog and downloads the new APK with
 * a progress dialog, then hands it to the package installer.
 */
package com.vector.update_app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {
    private final Activity activity;
    private final HttpManager httpManager;
    private final boolean post;
    private final String updateUrl;
    private final int topPic;
    private final int themeColor;
    private final Map<String, String> params;
    private final String targetPath;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        post = builder.post;
        updateUrl = builder.updateUrl;
        topPic = builder.topPic;
        themeColor = builder.themeColor == 0 ? 0xFFE94339 : builder.themeColor;
        params = builder.params == null ? new HashMap<String, String>() : builder.params;
        targetPath = builder.targetPath;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                UpdateAppBean bean;
                try {
                    bean = callback.parseJson(result);
                } catch (RuntimeException e) {
                    callback.noNewApp("版本信息解析失败");
                    callback.onAfter();
                    return;
                }
                if (bean != null && bean.isUpdate()) {
                    updateApp = bean;
                    callback.hasNewApp(bean, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
                callback.onAfter();
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
                callback.onAfter();
            }
        };
        if (post) {
            httpManager.asyncPost(updateUrl, params, answer);
        } else {
            httpManager.asyncGet(updateUrl, params, answer);
        }
    }

    public void showDialogFragment() {
        if (updateApp == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (topPic != 0) {
            ImageView top = new ImageView(activity);
            top.setAdjustViewBounds(true);
            top.setImageResource(topPic);
            root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView title = new TextView(activity);
        title.setText("是否升级到" + updateApp.getNewVersion() + "版本？");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        title.setPadding(pad, pad, pad, pad / 2);
        root.addView(title);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(updateApp.getTargetSize())) {
            text.append("新版本大小：").append(updateApp.getTargetSize()).append("\n\n");
        }
        if (!TextUtils.isEmpty(updateApp.getUpdateLog())) {
            text.append(updateApp.getUpdateLog());
        }
        TextView log = new TextView(activity);
        log.setText(text);
        log.setTextColor(0xFF666666);
        log.setPadding(pad, 0, pad, pad);
        log.setMaxLines(12);
        log.setMovementMethod(new ScrollingMovementMethod());
        root.addView(log);
        TextView update = new TextView(activity);
        update.setText("升级");
        update.setGravity(Gravity.CENTER);
        update.setTextColor(Color.WHITE);
        update.setBackgroundColor(themeColor);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40));
        buttonParams.setMargins(pad, 0, pad, pad);
        root.addView(update, buttonParams);
        if (!updateApp.isConstraint()) {
            TextView later = new TextView(activity);
            later.setText("以后再说");
            later.setGravity(Gravity.CENTER);
            later.setTextColor(themeColor);
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            root.addView(later, buttonParams);
        }
        // A forced update can only be left through the download.
        dialog.setCancelable(!updateApp.isConstraint());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(root);
        dialog.show();
    }

    public void download() {
        if (updateApp == null || TextUtils.isEmpty(updateApp.getApkFileUrl())) {
            return;
        }
        String url = updateApp.getApkFileUrl();
        String fileName = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "update.apk";
        }
        String path = targetPath != null ? targetPath : activity.getCacheDir().getAbsolutePath();
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载新版本");
        progress.setMax(100);
        progress.setCancelable(!updateApp.isConstraint());
        progress.setCanceledOnTouchOutside(false);
        httpManager.download(url, path, fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                if (!activity.isFinishing()) {
                    progress.show();
                }
            }

            @Override
            public void onProgress(float fraction, long total) {
                progress.setProgress(Math.round(fraction * 100));
            }

            @Override
            public void onError(String error) {
                progress.dismiss();
                Toast.makeText(activity, "下载失败：" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(File file) {
                progress.dismiss();
                install(file);
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // A file: Uri is refused from API 24 on without a FileProvider; the APK stays where it is.
            Toast.makeText(activity, "新版本已下载到 " + apk.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private boolean post;
        private String updateUrl;
        private int topPic;
        private int themeColor;
        private Map<String, String> params;
        private String targetPath;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
