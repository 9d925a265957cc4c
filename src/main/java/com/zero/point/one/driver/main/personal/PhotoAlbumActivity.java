/*
 * Shows a user's photo albums in a three-column grid, loaded page by page from the server. When
 * the albums are the signed-in user's own, it also lets them create and delete albums. initViews
 * either inflates a no-network stub or calls initView, which reads the target user through
 * initData, wires the adapter and loads page one through getData. Pull-to-refresh, deletion and a
 * 888 result from PhotoListActivity each set curPage to 1, clear the adapter and call getData
 * again. curPage, isEdit and the adapter's id list are shared between the click handlers and the
 * network callbacks.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.NetworkUtils;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.adapter.MyAdapterCallBack;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.request.Album;
import com.zero.point.one.driver.model.response.AddAlbumModel;
import com.zero.point.one.driver.model.response.AlbumModel;
import com.zero.point.one.driver.model.response.PhotoAlbumModel;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.util.LinkedList;

public class PhotoAlbumActivity extends TRActivity implements View.OnClickListener {

    /**
     * Placeholder entry for the add tile. initData builds it with type 0, and the same instance is
     * prepended to every first page of one's own albums.
     */
    private AlbumModel albumModel = null;
    /**
     * Page getData asks for next, starting at 1. Only a full page of 18 advances it, and every
     * reload sets it back to 1.
     */
    private int curPage = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PopupWindow popupWindow;
    private PhotoAlbumAdapter albumAdapter;
    private RecyclerView rv;
    /**
     * Whose albums are listed: the "id" extra, or the stored account's id when that extra is
     * absent or is -1.
     */
    private int userId;
    /**
     * Name field of the add-album popup. It is reassigned each time the popup opens and is read by
     * addAlbum.
     */
    private AppCompatEditText et;
    /**
     * Inflated no-network view. It is only assigned when the first ping in initViews fails.
     */
    private View noNetView;
    /**
     * True while checkboxes are shown for deletion. The edit label sets it, and a long press
     * clears it.
     */
    private boolean isEdit = false;
    /**
     * True only when no usable id extra was passed, so the stored account's albums are shown. It
     * gates the add tile, the edit label and drag handling.
     */
    private boolean isSelf;
    /**
     * Edit/delete label. It is only looked up for one's own albums, so it stays null otherwise.
     */
    private AppCompatTextView right;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_album_right) {
            // The label's text doubles as the mode. 编辑 enters selection mode with pull-to-refresh
            // disabled. Any other text means the checked albums should be deleted.
            if ("编辑".equals(right.getText().toString())) {
                swipeRefreshLayout.setEnabled(false);
                isEdit = true;
                albumAdapter.setEdit(true);
                albumAdapter.notifyDataSetChanged();
                right.setText("删除");
            } else {
                // ids holds the checked album ids. With none checked, only a toast is shown.
                if (albumAdapter.getIds().size() == 0) {
                    ToastUtils.showShort("请先选择要删除的相册");
                } else {
                    NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
                    builder.setContentText("图册删除后，图册内照片将全部\n删除，是否确认删除？");
                    // The left button confirms, running deleteAlbum before dismissing. The right
                    // button only dismisses.
                    builder.setLeftButtonText("确定");
                    builder.setLeftButtonTextColor(R.color.sj_yellow);
                    builder.setRightButtonText("取消");
                    builder.setRightButtonTextColor(R.color.sj_theme_color);
                    builder.setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                        @Override
                        public void clickLeftButton(NormalAlertDialog dialog, View view) {
                            deleteAlbum();
                            dialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(NormalAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });
                    NormalAlertDialog dialog = new NormalAlertDialog(builder);
                    dialog.show();
                }
            }
        } else if (v.getId() == R.id.btn_add_album) {
            if (TextUtils.isEmpty(et.getText().toString().trim())) {
                ToastUtils.showShort("请先输入相册名称");
            } else {
                addAlbum();
            }
        } else if (v.getId() == R.id.btn_refresh) {
            // Retry pings the configured host again. On success it hides the stub and runs the
            // list setup that initViews skipped. On failure the stub stays visible.
            if (NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
                if (noNetView.getVisibility() == View.VISIBLE) {
                    noNetView.setVisibility(View.GONE);
                }
                initView();
            } else {
                if (noNetView.getVisibility() != View.VISIBLE) {
                    noNetView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((AppCompatTextView) findViewById(R.id.tv_title)).setText("我的图册");
        findViewById(R.id.img_back).setOnClickListener(this);
        // Without network only the stub is inflated, and grid setup waits for the retry button.
        if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
            try {
                noNetView = ((ViewStub) findViewById(R.id.album_no_net)).inflate();
            } catch (Exception e) {
                noNetView.setVisibility(View.VISIBLE);
            }
            // The retry listener is attached only on this path, because the stub exists only when
            // the first ping failed.
            AppCompatButton btn = noNetView.findViewById(R.id.btn_refresh);
            btn.setOnClickListener(this);
        } else {
            initView();
        }

    }

    /**
     * Posts the trimmed name and userId as JSON to buildAtlas. On code 0000 it appends the
     * returned album and closes the popup. It then opens PhotoListActivity for that album with
     * isFirst and is_self true, under request code 666. Any other code toasts the server message,
     * and errors toast msg.
     */
    private void addAlbum() {
        Album.AtlasBean atlas = new Album.AtlasBean();
        atlas.setAtlasName(et.getText().toString().trim());
        atlas.setAtlasUserId(userId);
        Album album = new Album();
        album.setAtlas(atlas);
        RestClient
                .builder()
                .url("v1/bbs/buildAtlas")
                .raw(JSON.toJSONString(album))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        AddAlbumModel addAlbumModel = new Gson().fromJson(response, AddAlbumModel.class);
                        if (addAlbumModel.isSuccess() && "0000".equals(addAlbumModel.getResponseStatus().getCode())) {
                            if (albumAdapter.getData().size() == 0) {
                                albumAdapter.setEnableLoadMore(false);
                            }
                            albumAdapter.addData(addAlbumModel.getAtlas());
                            popupWindow.dismiss();
                            Intent intent = new Intent(PhotoAlbumActivity.this, PhotoListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFirst", true);
                            bundle.putString("album_name", addAlbumModel.getAtlas().getAtlasName());
                            bundle.putInt("album_id", addAlbumModel.getAtlas().getId());
                            bundle.putBoolean("is_self", true);
                            intent.putExtras(bundle);
                            // Request code 666 makes onActivityResult reload this list when
                            // PhotoListActivity returns 888.
                            startActivityForResult(intent, 666);
                        } else {
                            ToastUtils.showShort(addAlbumModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * Sends one updateAtlas request per checked id, in list order, and only the last carries flag
     * true. For example, ids ["12","40"] give delete(12, false) and then delete(40, true). The
     * reload therefore waits on the last request's response, not on all of them.
     */
    private void deleteAlbum() {
        LinkedList<String> ids = albumAdapter.getIds();
        for (int i = 0; i < ids.size(); i++) {
            if (i == ids.size() - 1) {
                // The ids were stored as decimal strings, so parseInt reads them back as album
                // ids.
                delete(Integer.parseInt(ids.get(i)), true);
                return;
            }
            delete(Integer.parseInt(ids.get(i)), false);
        }
    }

    /**
     * Marks one album deleted by posting it to updateAtlas with isDeleted true. Responses with
     * flag false only toast. A 0000 answer with flag set clears the selection and data and fetches
     * page 1 again. If that flagged request fails, nothing reloads.
     */
    private void delete(int id, boolean flag) {

        Album.AtlasBean atlas = new Album.AtlasBean();
        atlas.setAtlasUserId(userId);
        atlas.setId(id);
        atlas.setIsDeleted(true);
        Album album = new Album();
        album.setAtlas(atlas);
        RestClient
                .builder()
                .url("v1/bbs/updateAtlas")
                .raw(new Gson().toJson(album))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        if (baseModel.isSuccess() && "0000".equals(baseModel.getResponseStatus().getCode())) {
                            ToastUtils.showShort("删除成功");
                            if (flag) {
                                curPage = 1;
                                albumAdapter.getIds().clear();
                                albumAdapter.getData().clear();
                                // Adapter edit mode stays on, so the reloaded albums bind with
                                // their checkboxes showing.
                                albumAdapter.setEdit(true);
                                albumAdapter.notifyDataSetChanged();
                                getData();
                            }
                        } else {
                            ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .post();
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_photo_album;
    }

    /**
     * Sets userId and isSelf first through initData, because getData and every handler below read
     * them. It then builds the grid and starts the first load.
     */
    private void initView() {
        initData();
        swipeRefreshLayout = findViewById(R.id.swipe_photo_album);
        rv = findViewById(R.id.rv_album);
        GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(manager);
        // Starts empty with edit mode off. Items arrive only through getData and addAlbum.
        albumAdapter = new PhotoAlbumAdapter(null, false);
        rv.setAdapter(albumAdapter);
        // Load-more calls getData with curPage as left by the previous full page.
        albumAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        }, rv);
        albumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Index 0 is the add tile on one's own albums. Popup width is screen width
                // / 1.2, e.g. 1080 px gives 900. The window dims to 0.7 while it shows and returns
                // to 1 on dismiss.
                if (isSelf && position == 0) {
                    View popuView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.add_album, null, false);
                    Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    popupWindow = new PopupWindow(popuView, (int) (defaultDisplay.getWidth() / 1.2),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(null);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
                    AppCompatButton button = popuView.findViewById(R.id.btn_add_album);
                    et = popuView.findViewById(R.id.et_album_name);
                    button.setOnClickListener(PhotoAlbumActivity.this);
                } else {
                    // Other tiles open that album. On one's own list the add tile already sits at
                    // index 0, so the position maps directly into getData.
                    Bundle bundle = new Bundle();
                    bundle.putInt("album_id", albumAdapter.getData().get(position).getId());
                    bundle.putBoolean("is_self", isSelf);
                    bundle.putString("album_name", albumAdapter.getData().get(position).getAtlasName());
                    Intent intent = new Intent(PhotoAlbumActivity.this, PhotoListActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 666);
                }
            }
        });
        // The edit label, drag handling and long-press handling exist only for one's own albums.
        if (isSelf) {
            right = findViewById(R.id.tv_album_right);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyAdapterCallBack(albumAdapter, swipeRefreshLayout, null, this, -1));
            itemTouchHelper.attachToRecyclerView(rv);
            // A long press in edit mode leaves it: the selection is cleared, the label goes back
            // to 编辑 and refresh is re-enabled. Outside edit mode a long press only disables
            // refresh. Returning false leaves the press unconsumed.
            albumAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    if (isEdit) {
                        isEdit = false;
                        swipeRefreshLayout.setEnabled(true);
                        right.setText("编辑");
                        albumAdapter.getIds().clear();
                        albumAdapter.setEdit(false);
                        albumAdapter.notifyDataSetChanged();
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                    return false;
                }
            });
        }
        // Spinner shown before the first load; every callback in getData turns it off.
        swipeRefreshLayout.setRefreshing(true);
        getData();
        // Refresh empties the adapter before fetching page 1, so getData's add tile replaces the
        // old one instead of being added twice.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPage = 1;
                albumAdapter.getData().clear();
                albumAdapter.notifyDataSetChanged();
                getData();
            }
        });

    }

    /**
     * Builds the add-tile model and decides whose albums to show. A missing bundle or id extra
     * gives -1, which falls back to the account stored under user_account and sets isSelf. For
     * example, an id extra of 57 shows user 57's albums with isSelf left false.
     */
    private void initData() {
        albumModel = new AlbumModel();
        // Type 0 is the view type the adapter registers for its add layout.
        albumModel.setType(0);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getInt("id", -1);
        } else {
            userId = -1;
        }
        if (userId == -1) {
            UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
            userId = userAccountBean.getId();
            isSelf = true;
        }
    }

    /**
     * Posts the page query as JSON for userId at curPage, 18 albums per page. A full page advances
     * curPage and keeps load-more on, while a shorter page ends it. For example, 18 results on
     * page 1 move on to page 2, and 7 results there end paging. The refresh spinner is the only
     * progress shown.
     */
    private void getData() {
        RestClient.builder()
                .url("v1/bbs/queryAtlasList")
                .params("currentPage", curPage)
                .params("isPaging", true)
                .params("limit", 18)
                .params("userId", userId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        PhotoAlbumModel photoAlbumModel = new Gson().fromJson(response, PhotoAlbumModel.class);
                        if (photoAlbumModel.isSuccess() && "0000".equals(photoAlbumModel.getResponseStatus().getCode())) {
                            if (photoAlbumModel.getAtlasList() != null && photoAlbumModel.getAtlasList().size() > 0) {
                                // Add tile only at the head of the first page of one's own
                                // albums, never between pages.
                                if (curPage == 1 && isSelf) {
                                    albumAdapter.addData(albumModel);
                                }

                                for (int i = 0; i < photoAlbumModel.getAtlasList().size(); i++) {
                                    Log.e("position--id", "" + photoAlbumModel.getAtlasList().get(i).getId());
                                }
                                // The page is appended after the add tile, so positions stay
                                // aligned with getData.
                                albumAdapter.addData(photoAlbumModel.getAtlasList());
                                if (photoAlbumModel.getAtlasList().size() < 18) {
                                    albumAdapter.loadMoreEnd();
                                } else {
                                    curPage++;
                                    albumAdapter.loadMoreComplete();
                                }
                            } else {
                                // On one's own list, an empty first page still shows the add tile
                                // alone, with load-more off. Any empty page resets the label to
                                // 编辑.
                                if (isSelf) {
                                    if (curPage == 1) {
                                        albumAdapter.addData(albumModel);
                                        albumAdapter.setEnableLoadMore(false);
                                    }
                                    right.setText("编辑");
                                }
                                // A null or empty list on a later page ends load-more.
                                if (curPage > 1) {
                                    albumAdapter.loadMoreEnd();
                                }
                            }
                        } else {
                            // A non-0000 answer only toasts the server message, and the spinner
                            // has already been stopped above.
                            ToastUtils.showShort(photoAlbumModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Failures stop the spinner, and a failed page offers a retry; no message
                        // is shown.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        albumAdapter.loadMoreFail();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        albumAdapter.loadMoreFail();
                    }
                })
                .build()
                .postJson();
    }

    /**
     * PhotoListActivity is opened with request code 666. A result of 888 reloads the list from
     * page 1 with the spinner showing, and any other result leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 666 && resultCode == 888) {
            swipeRefreshLayout.setRefreshing(true);
            curPage = 1;
            albumAdapter.getData().clear();
            albumAdapter.notifyDataSetChanged();
            getData();
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
}
