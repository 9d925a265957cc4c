package com.zero.point.one.driver.main.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** What the personal area's tests share: rows of lists, texts, the share sheet and a WeChat that is there. */
final class PersonalTesting {

    private PersonalTesting() {
    }

    /** A copy of every table of the server, for {@link #restore}. */
    static JsonObject snapshot(StubServer server) {
        synchronized (server) {
            return server.db.deepCopy();
        }
    }

    /** Puts the server's tables back as the snapshot holds them, so that a test leaves no trace for the next. */
    static void restore(StubServer server, JsonObject snapshot) {
        synchronized (server) {
            for (String key : new ArrayList<>(server.db.keySet())) {
                server.db.remove(key);
            }
            for (Map.Entry<String, JsonElement> e : snapshot.entrySet()) {
                server.db.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /** The home screen on its personal tab. */
    static HomeActivity personalTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CommonTabLayout tabs = home.findViewById(R.id.CommonTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        return home;
    }

    /** Taps the personal tab's entry with the label. */
    static void tapEntry(HomeActivity home, String label) {
        RecyclerView menu = home.findViewById(R.id.rv_personal);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            if (label.equals(text(row(menu, i), R.id.tv_item_name))) {
                row(menu, i).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** The view of an adapter position, laid out first. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null && !rv.isLaidOut()) {
            // a list in a window Robolectric does not lay out (a popup's)
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            holder = rv.findViewHolderForAdapterPosition(position);
        }
        if (holder == null) {
            throw new AssertionError("no row at " + position + " of " + rv.getAdapter().getItemCount());
        }
        return holder.itemView;
    }

    /**
     * Scrolls to the list's load-more row while the server fails its next page (HTTP 500): the row offers a retry,
     * and a tap on it, once the server answers again, loads the page. The row must not have been shown yet.
     */
    static void nextPageFailsThenLoadsOnRetry(StubServer server, String path, RecyclerView rv) throws Exception {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        int loaded = adapter.getData().size();
        server.failing.add(path);
        AppTesting.await(() -> {
            View last = row(rv, adapter.getItemCount() - 1);
            return last instanceof TextView && "加载失败，点击重试".equals(((TextView) last).getText().toString());
        });
        server.failing.remove(path);
        row(rv, adapter.getItemCount() - 1).performClick();
        AppTesting.await(() -> adapter.getData().size() > loaded);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the latest toast, also when it shows its own view (as utilcode's ToastUtils may). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return toast.getView() == null ? null : firstText(toast.getView());
    }

    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String found = firstText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** WeChat counts as installed, and what the app sends it is kept in the list returned. */
    static List<BaseReq> weChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        final List<BaseReq> sent = new ArrayList<>();
        App.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        return sent;
    }

    /** Taps the item of the share sheet showing the label. */
    static void tapSheetItem(String label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = popup.getContentView().findViewById(R.id.rv_share);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View item = row(items, i);
            if (label.equals(text(item, R.id.tv_path))) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the share sheet");
    }
}
