package com.zero.point.one.driver.main.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the post, comment and share tests: a post or route and its comments kept by the server for one test
 * (each test starts the server from its seed), and the rows and sheets those screens show.
 */
public final class PostFixtures {

    private final StubServer s;

    public PostFixtures(StubServer s) {
        this.s = s;
    }

    /** A published post (type 1) or route (type 2) without pictures, made now and not yet viewed. */
    public JsonObject plainDetail(int type, int userId, String name, String label) {
        JsonObject d = new JsonObject();
        d.addProperty("id", s.newId());
        d.addProperty("detailsType", type);
        d.addProperty("detailsName", name);
        d.addProperty("describtion", name);
        d.addProperty("detailsText", "<p>" + name + "</p>");
        d.addProperty("detailsLabels", label);
        d.add("imagesAddressList", new JsonArray());
        d.addProperty("userId", userId);
        d.addProperty("createTime", System.currentTimeMillis());
        d.addProperty("pageviews", 0);
        d.addProperty("runStatus", 4);
        s.table("details").add(d);
        return d;
    }

    /** A post (type 1) or route (type 2) with one picture. */
    public JsonObject detail(int type, int userId, String name, String label) {
        JsonObject d = plainDetail(type, userId, name, label);
        String picture = s.base + "files/p" + d.get("id") + ".png";
        d.addProperty("detailsText", "<p>" + name + "</p><img src=\"" + picture + "\"/>");
        d.getAsJsonArray("imagesAddressList").add(picture);
        d.addProperty("createTime", 1700000000000L);
        d.addProperty("pageviews", 7);
        d.addProperty("status", 1);
        return d;
    }

    /** A comment (parentId 0) or reply; later calls are newer. */
    public JsonObject comment(int detailId, int userId, String text, int parentId, int replyUserId) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("detailsId", detailId);
        c.addProperty("userId", userId);
        c.addProperty("content", text);
        c.addProperty("createTime", 1701000000000L + c.get("id").getAsInt());
        c.addProperty("parentId", parentId);
        c.addProperty("replyUserId", replyUserId);
        c.add("images", new JsonArray());
        c.addProperty("score", 0);
        s.table("comments").add(c);
        return c;
    }

    public JsonObject row(String table, String key, int value) {
        return s.find(table, key, value);
    }

    /** Picks the item of the bottom sheet (ActionSheetDialog) shown last. */
    public static void pick(String item) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The view of a list's row (adapter position) with the given id, after laying the list out. */
    public static View child(RecyclerView rv, int position, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position);
        }
        return id == 0 ? holder.itemView : holder.itemView.findViewById(id);
    }

    /** Types the text into the comment dialog (CommentDialogFragment) the activity shows, and sends it. */
    public static void send(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("CommentDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.et_comment_dialog)).setText(text);
        dialog.findViewById(R.id.btn_send_comment_dialog).performClick();
    }

    /** The text of the toast shown last (ToastUtils shows it from the main looper). */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null : find(toast.getView(), TextView.class);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Taps the left ("confirm") button of the NormalAlertDialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
