/*
 * Robolectric tests of the album grid (PhotoAlbumActivity) and of an album's pictures
 * (PhotoListActivity), run against a stub server. They cover adding, drag reordering, ticking and
 * deleting, uploading picked pictures, paging after a failed page, an unreachable network, and
 * another user's read-only albums. Each check compares the adapter's data, where position 0 is
 * usually the "add" tile, with the server's "atlases" or "pictures" rows in their "sort" order,
 * which sorted collects. Every test starts signed in as user 1 on a snapshot of the server, and
 * that snapshot is restored afterwards, so rows a test adds or deletes do not carry over.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.main.personal.PersonalTesting.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.model.response.PhotoListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.PhotoPreviewActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AlbumsTest {

    private StubServer server;
    private JsonObject before;

    @Before
    public void setUp() throws Exception {
        server = AppTesting.server();
        before = PersonalTesting.snapshot(server);
        AppTesting.signIn(1);
    }

    @After
    public void tearDown() {
        PersonalTesting.restore(server, before);
    }

    /**
     * The cast lets getData() be read without knowing each screen's item type.
     */
    private static BaseQuickAdapter<?, ?> adapter(RecyclerView rv) {
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    /** The values of a key of a table's rows whose other key has the value, in the rows' "sort" order. */
    private List<String> sorted(String table, String key, int value, String shown) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : server.table(table)) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) {
                rows.add(e.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        List<String> out = new ArrayList<>();
        for (JsonObject r : rows) {
            out.add(r.get(shown).getAsString());
        }
        return out;
    }

    /**
     * Drags the row at from up to the place to, one row at a time, as the screen's own drag helper does; each step
     * is one request, so the next waits until the server shows the row at its new place (counted from 1).
     */
    private static void drag(RecyclerView rv, int from, int to, Callable<Integer> place) throws Exception {
        // From 3 to 1 this calls onMove(3→2), waits until place returns 2, then calls onMove(2→1)
        // and waits for 1. The loop does nothing when from is not greater than to.
        for (int at = from; at > to; at--) {
            dragHelper(rv).onMove(rv, rv.getChildViewHolder(row(rv, at)), rv.getChildViewHolder(row(rv, at - 1)));
            // Copied into a final local so the lambda can capture the value of this step.
            int expected = at - 1;
            await(() -> place.call() == expected);
        }
    }

    /** The callback of the list's drag helper. */
    private static ItemTouchHelper.Callback dragHelper(RecyclerView rv) throws Exception {
        // ItemTouchHelper.attachToRecyclerView adds the helper as an item decoration, so scanning
        // the decorations finds it. Its callback sits in the private field mCallback, which is
        // read by reflection.
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(rv.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper");
    }

    /** One of user 1's albums, opened from the album grid; isFirst as a newly built album opens. */
    private static PhotoListActivity openAlbum(int id, boolean isFirst) {
        // Carries the same extras the grid passes when it opens an album, with the owner flag
        // is_self set so that editing is offered.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class)
                .putExtra("album_id", id).putExtra("album_name", "川西").putExtra("is_self", true)
                .putExtra("isFirst", isFirst);
        return Robolectric.buildActivity(PhotoListActivity.class, start).setup().get();
    }

    /** Answers the picker that the "add" tile opened with new pictures. */
    private static void pick(PhotoListActivity photos, RecyclerView rv, int count) throws Exception {
        // Position 0 is the "add" placeholder; tapping it must launch the photo picker, as the
        // next line asserts.
        row(rv, 0).performClick();
        Intent pick = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File picked = new File(photos.getCacheDir(), "picked" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                // Each picture gets its own width (40, 41, 42 for three), so no two picked files
                // are the same.
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            chosen.add(picked.getAbsolutePath());
        }
        // Delivers the paths under the picker's KEY_SELECTED_PHOTOS, the way the picker itself
        // returns its selection.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, chosen));
    }

    /** A picture of the album, after its others. */
    private void addPicture(int atlasId) {
        JsonObject p = new JsonObject();
        int id = server.newId();
        p.addProperty("id", id);
        p.addProperty("atlasId", atlasId);
        p.addProperty("userId", 1);
        p.addProperty("address", server.base + "files/pic" + id + ".png");
        // A sort of 100 plus the id places the added picture after the seed pictures of the album.
        p.addProperty("sort", 100 + id);
        p.addProperty("batch", 531);
        p.addProperty("createTime", 1701200000000L);
        server.table("pictures").add(p);
    }

    private static void deleteTicked(Activity screen, int rightId) {
        // The same right-hand button that turned on ticking is pressed a second time here to
        // delete, and the dialog's left button confirms.
        screen.findViewById(rightId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
    }

    @Test
    public void ownAlbumsAddReorderAndDelete() throws Exception {
        HomeActivity home = PersonalTesting.personalTab();
        // Waits for the profile to load, so the entry list is ready before an entry is tapped.
        await(() -> "阿飞".equals(PersonalTesting.text(home, R.id.tv_nickname)));
        PersonalTesting.tapEntry(home, "我的图册");
        PhotoAlbumActivity albums = AppTesting.next(home, PhotoAlbumActivity.class);
        RecyclerView rv = albums.findViewById(R.id.rv_album);
        // the "add" tile, then 川西 and 日常
        await(() -> adapter(rv).getData().size() == 3);

        // Tapping the "add" tile opens a popup for the new album's name.
        row(rv, 0).performClick();
        PopupWindow popup = shadowOf(albums.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_add_album).performClick();
        // An empty name is refused with a toast and no album is made.
        assertEquals("请先输入相册名称", PersonalTesting.toast());
        ((EditText) popup.getContentView().findViewById(R.id.et_album_name)).setText("草原");
        popup.getContentView().findViewById(R.id.btn_add_album).performClick();
        // The new album joins the grid, and the screen goes straight on to open its picture list
        // as the owner.
        await(() -> adapter(rv).getData().size() == 4);
        Intent opened = shadowOf(albums).getNextStartedActivity();
        assertEquals(PhotoListActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_self", false));
        assertEquals(java.util.Arrays.asList("川西", "日常", "草原"), sorted("atlases", "atlasUserId", 1, "atlasName"));

        // Adapter position 3 holds 草原, behind the tile, 川西 and 日常. Its server place is its index
        // plus 1, because the tile takes position 0. After two steps the server order is 草原, 川西,
        // 日常.
        drag(rv, 3, 1, () -> sorted("atlases", "atlasUserId", 1, "atlasName").indexOf("草原") + 1);

        albums.findViewById(R.id.tv_album_right).performClick();
        // After the drag, row 3 is 日常, so deleting it leaves 草原 then 川西.
        row(rv, 3).findViewById(R.id.cb_album).performClick();
        deleteTicked(albums, R.id.tv_album_right);
        await(() -> sorted("atlases", "atlasUserId", 1, "atlasName").size() == 2);
        assertEquals(java.util.Arrays.asList("草原", "川西"), sorted("atlases", "atlasUserId", 1, "atlasName"));
        await(() -> adapter(rv).getData().size() == 3);
    }

    @Test
    public void ownAlbumPicturesPreviewAddDeleteAndMove() throws Exception {
        PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.rv_album);
        await(() -> adapter(albumList).getData().size() == 3);
        // Row 1 is the first album in server order, the one whose pictures are 521 to 523.
        row(albumList, 1).performClick();
        PhotoListActivity photos = AppTesting.next(albums, PhotoListActivity.class);
        RecyclerView rv = photos.findViewById(R.id.rv_photo_list);
        // the "add" placeholder, then pictures 521 to 523
        await(() -> adapter(rv).getData().size() == 4);

        row(rv, 2).performClick();
        Intent preview = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Row 2 is the second picture. The preview index drops the placeholder and counts from 0,
        // so it is 1.
        assertEquals(1, preview.getIntExtra("current_item", -1));

        // a picked picture is compressed, uploaded and added
        pick(photos, rv, 1);
        await(() -> adapter(rv).getData().size() == 5);
        // Album 511 had three pictures, so the uploaded one is fourth in sort order, at index 3.
        List<String> addresses = sorted("pictures", "atlasId", 511, "address");
        // The file name after the server's "files/" prefix must be among the stored uploads, which
        // shows the upload reached the server.
        assertTrue(server.files.containsKey(addresses.get(3).substring((server.base + "files/").length())));

        // Moves the new picture from place 4 to place 1, one request per step.
        drag(rv, 4, 1, () -> sorted("pictures", "atlasId", 511, "address").indexOf(addresses.get(3)) + 1);

        photos.findViewById(R.id.tv_list_right).performClick();
        // Row 2 is now the picture that was first before the drag. Deleting it leaves three
        // pictures, and the grid shows those three plus the tile.
        row(rv, 2).findViewById(R.id.cb_photo_list).performClick();
        deleteTicked(photos, R.id.tv_list_right);
        await(() -> sorted("pictures", "atlasId", 511, "address").size() == 3);
        await(() -> adapter(rv).getData().size() == 4);
    }

    @Test
    public void aBatchOfPicturesLeavesNoCopiesAndAFailedUploadIsTold() throws Exception {
        PhotoListActivity photos = openAlbum(512, false);
        RecyclerView rv = photos.findViewById(R.id.rv_photo_list);
        // the "add" placeholder, then pictures 525 and 526
        await(() -> adapter(rv).getData().size() == 3);
        // Three picked pictures, added to album 512's two, should make six rows with the tile.
        pick(photos, rv, 3);
        // the uploads go on while the screen is busy
        Thread.sleep(1500);
        await(() -> adapter(rv).getData().size() == 6);
        // Compression writes temporary "compress_" files to the cache directory, and none may
        // remain once the batch is done.
        await(() -> photos.getCacheDir().list((dir, name) -> name.startsWith("compress_")).length == 0);

        // Every upload to this path now fails, so the next picked picture must not reach the
        // album.
        server.failing.add("v1/fileupload/imageFileUpload");
        pick(photos, rv, 1);
        await(() -> "图片上传失败,请稍后重试".equals(PersonalTesting.toast()));
        // Still five: the two seed pictures and the three from the first batch.
        assertEquals(5, sorted("pictures", "atlasId", 512, "id").size());
    }

    @Test
    public void aPictureDraggedUpARowKeepsTheServersOrder() throws Exception {
        // Three seed pictures and four added ones make seven, which fills the first row and starts
        // the second.
        for (int i = 0; i < 4; i++) {
            addPicture(511);
        }
        PhotoListActivity photos = openAlbum(511, false);
        RecyclerView rv = photos.findViewById(R.id.rv_photo_list);
        await(() -> adapter(rv).getData().size() == 8);
        // four to a row: the first of the second row goes onto the first picture
        String moved = sorted("pictures", "atlasId", 511, "id").get(4);
        // Adapter row 5 is the fifth picture, index 4 in server order. It lands on row 1 in one
        // move, and the server must put it first.
        dragHelper(rv).onMove(rv, rv.getChildViewHolder(row(rv, 5)), rv.getChildViewHolder(row(rv, 1)));
        await(() -> sorted("pictures", "atlasId", 511, "id").get(0).equals(moved));
        List<String> shown = new ArrayList<>();
        // Starts at 1 to skip the placeholder. After the move, the screen's ids must match the
        // server's order exactly.
        for (int i = 1; i < 8; i++) {
            shown.add(String.valueOf(((PhotoListModel.PictureListBean) adapter(rv).getData().get(i)).getId()));
        }
        assertEquals(sorted("pictures", "atlasId", 511, "id"), shown);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aFullAlbumPagesOnAfterAFailedPage() throws Exception {
        // 22 added pictures plus the 3 seed ones make 25, one more than a page of 24, so a single
        // picture is left for page 2.
        for (int i = 0; i < 22; i++) {
            addPicture(511);
        }
        PhotoListActivity photos = openAlbum(511, false);
        RecyclerView rv = photos.findViewById(R.id.rv_photo_list);
        // the "add" placeholder and a full page of 24
        await(() -> adapter(rv).getData().size() == 25);
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/bbs/queryPicturesList", rv);
        await(() -> adapter(rv).getData().size() == 26);
    }

    @Test
    public void deletingEveryPictureOfANewAlbumClearsItsCover() throws Exception {
        PhotoListActivity photos = openAlbum(511, true);
        RecyclerView rv = photos.findViewById(R.id.rv_photo_list);
        await(() -> adapter(rv).getData().size() == 4);
        photos.findViewById(R.id.tv_list_right).performClick();
        for (int i = 1; i < 4; i++) {
            row(rv, i).findViewById(R.id.cb_photo_list).performClick();
        }
        deleteTicked(photos, R.id.tv_list_right);
        // Both conditions are awaited together: the server has no pictures left, and the grid
        // holds only the placeholder.
        await(() -> sorted("pictures", "atlasId", 511, "id").isEmpty() && adapter(rv).getData().size() == 1);
        await(() -> "".equals(server.find("atlases", "id", 511).get("coverImage").getAsString()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eighteenAlbumsEndPagingAndKeepTheirTicksWhenScrolled() throws Exception {
        // 16 added albums plus the seed's two make 18, one full page, with sorts after the seed
        // albums.
        for (int i = 0; i < 16; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", server.newId());
            a.addProperty("atlasName", "相册" + i);
            a.addProperty("atlasUserId", 1);
            a.addProperty("coverImage", "");
            a.addProperty("sort", 3 + i);
            server.table("atlases").add(a);
        }
        PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        RecyclerView rv = albums.findViewById(R.id.rv_album);
        // the "add" tile and one full page of 18; a failed next page offers a retry
        await(() -> adapter(rv).getData().size() == 19);
        server.failing.add("v1/bbs/queryAtlasList");
        // Position 19, after the tile and the 18 albums, is the load-more footer. With the album
        // endpoint failing, it offers a retry.
        await(() -> "加载失败，点击重试".equals(((TextView) row(rv, 19)).getText().toString()));
        server.failing.clear();
        row(rv, 19).performClick();
        // The retried page is empty, so the footer changes to its end-of-list text.
        await(() -> "没有更多数据了".equals(((TextView) row(rv, 19)).getText().toString()));

        albums.findViewById(R.id.tv_album_right).performClick();
        row(rv, 1).findViewById(R.id.cb_album).performClick();
        // Row 18 is fetched between the tick and the check, so the tick on row 1 must survive the
        // list moving to its far end.
        row(rv, 18);
        assertTrue(((CheckBox) row(rv, 1).findViewById(R.id.cb_album)).isChecked());
        row(rv, 1).findViewById(R.id.cb_album).performClick();
        albums.findViewById(R.id.tv_album_right).performClick();
        // Once the only tick is removed, the delete button refuses with a toast.
        assertEquals("请先选择要删除的相册", PersonalTesting.toast());
    }

    @Test
    public void albumsStopSpinningWhenTheNetworkIsDown() throws Exception {
        // Port 1 on the loopback address refuses connections, so every request fails quickly.
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost("http://127.0.0.1:1/").configure();
        PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        SwipeRefreshLayout swipe = albums.findViewById(R.id.swipe_photo_album);
        await(() -> !swipe.isRefreshing());
        // The host is set back to the stub server by hand, since tearDown restores only the
        // server's data.
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost(server.base).configure();
    }

    @Test
    public void anothersAlbumsAreReadOnly() throws Exception {
        // An "id" extra opens another user's albums, here user 4's, instead of the signed-in
        // user's.
        Intent start = new Intent().putExtra("id", 4);
        PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();
        RecyclerView rv = albums.findViewById(R.id.rv_album);
        // user 4's one album, and no "add" tile
        await(() -> adapter(rv).getData().size() == 1);
        assertEquals(View.GONE, albums.findViewById(R.id.tv_album_right).getVisibility());
        row(rv, 0).performClick();
        PhotoListActivity photos = AppTesting.next(albums, PhotoListActivity.class);
        RecyclerView pictures = photos.findViewById(R.id.rv_photo_list);
        await(() -> adapter(pictures).getData().size() == 1);
        row(pictures, 0).performClick();
        Intent preview = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // With no placeholder in front, the first picture previews at index 0.
        assertEquals(0, preview.getIntExtra("current_item", -1));
    }
}
