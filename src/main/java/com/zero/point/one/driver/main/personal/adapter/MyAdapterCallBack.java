/*
 * Allows drag-only reordering when the list is a grid. Each accepted move updates the adapter's
 * view, the adapter's data and an optional parallel string list, then posts the new index to the
 * server. The request depends on the adapter: a PhotoListAdapter moves one picture within album
 * albumId, and a PhotoAlbumAdapter moves the album itself. Server replies and failed requests only
 * show toasts.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.PhotoAlbumAdapter;
import com.zero.point.one.driver.model.model.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles drag-to-reorder for the photo list and the album grid. Items are moved locally, then
 * the new position is sent to the server.
 */
public class MyAdapterCallBack extends ItemTouchHelper.Callback{
    //拖动排序的回调
    private SwipeRefreshLayout layout;//刷新
    private BaseQuickAdapter adapter;//数据
    /**
     * An optional list kept in the same order as the adapter's items, but indexed one lower than
     * adapter positions. When it is null or empty it is skipped.
     */
    private List<String> datas;
    private  Context context;
    /**
     * Sent as atlasId only when a picture is moved.
     */
    private int albumId;
    public MyAdapterCallBack(BaseQuickAdapter adapter, SwipeRefreshLayout layout, ArrayList datas, Context context,int albumId) {
        this.layout=layout;
        this.adapter=adapter;
        this.datas=datas;
        this.context=context;
        this.albumId=albumId;

    }
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
       // Only a GridLayoutManager allows dragging, in all four directions. Swipe flags are 0. Any
       // other layout manager returns 0, which turns off both drag and swipe.
       if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {//判断是不是网格布局管理器
           dragFlags= ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;//定义可以移动的方向
           return makeMovementFlags(dragFlags,0);//传递定义
       }
       return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {//移动时候的操作
        // ItemTouchHelper calls this each time the dragged item crosses another. One drag can
        // therefore run it several times, and each run sends its own request.
        int from = source.getAdapterPosition();//拖动元素的下标
        int to = target.getAdapterPosition();//目标元素下标
        int itemId=0;
        // Position 0 neither moves nor takes a dragged item. Returning false keeps the drag from
        // passing it.
        if(from!=0&&to!=0) {
            Log.e("list--from",from+"");
            Log.e("list--to",to+"");
            // The id is read before the lists change, so it belongs to the dragged item at from.
            if(adapter instanceof PhotoListAdapter){
                itemId=((PhotoListAdapter)adapter).getData().get(from).getId();
            }else if(adapter instanceof PhotoAlbumAdapter) {
                itemId=((PhotoAlbumAdapter)adapter).getData().get(from).getId();
            }
            Log.e("list--id",itemId+"");
            // The view move and the backing-list move must both happen so the adapter's data
            // matches what is on screen: the item goes to to, and the ones between shift by one.
            adapter.notifyItemMoved(from, to);//刷新数据交换位置
            adapter.getData().add(to, adapter.getData().remove(from));
            if(datas!=null&&datas.size()>0){//判断数组是否有数据
                // Because datas indices are adapter positions minus one, these swaps move the
                // element from from-1 to to-1. From 2 to 4 swaps (1,2) then (2,3), moving index 1
                // to 3. From 4 to 2 swaps (3,2) then (2,1), moving index 3 to 1.
                if(from<to){
                    for(int i=from;i<to;i++){
                        Collections.swap(datas,i-1,i);
                    }

                }else{
                    for(int i=from;i>to;i-- ){
                        Collections.swap(datas,i-1,i-2);
                    }
                }
            }
            if(adapter instanceof PhotoListAdapter) {
                // index is the adapter position to, which counts position 0 as well.
                RestClient.builder()
                        .url("v1/bbs/changePicLocation")
                        .params("atlasId", albumId)
                        .params("index", to)
                        .params("pictureId", itemId)
                        .loader(context, LoaderStyle.BallSpinFadeLoaderIndicator)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                // Only a response flagged as an exception shows its message; any
                                // other reply passes without notice.
                                SortModel gsonSortModel = new Gson().fromJson(response, SortModel.class);
                                if (gsonSortModel.isException()) {
                                    ToastUtils.showShort(gsonSortModel.getResponseStatus().getMessage());
                                }
                            }
                        })
                        .failure(new IFailure() {
                            @Override
                            public void onFailure() {
                                // A failed request shows this fixed text, while onError below
                                // shows the message that comes with the error code.
                                ToastUtils.showShort("请求服务器失败!");
                            }
                        })
                        .error(new IError() {
                            @Override
                            public void onError(int code, String msg) {
                                ToastUtils.showShort(msg);
                            }
                        })
                        .build()
                        .postJson();


            }else if(adapter instanceof PhotoAlbumAdapter){
                // Albums are reordered by their own id; here itemId holds an album id, not a
                // picture id.
                RestClient.builder()
                        .url("v1/bbs/changeLocation")
                        .params("index", to)
                        .params("atlasId", itemId)
                        .loader(context, LoaderStyle.BallSpinFadeLoaderIndicator)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                SortModel gsonSortModel = new Gson().fromJson(response, SortModel.class);
                                if (gsonSortModel.isException()) {
                                    ToastUtils.showShort(gsonSortModel.getResponseStatus().getMessage());
                                }
                            }
                        })
                        .failure(new IFailure() {
                            @Override
                            public void onFailure() {
                                ToastUtils.showShort("请求服务器失败!");
                            }
                        })
                        .error(new IError() {
                            @Override
                            public void onError(int code, String msg) {
                                ToastUtils.showShort(msg);
                            }
                        })
                        .build()
                        .postJson();
            }

            // The refresh layout is left enabled after each accepted move.
            layout.setEnabled(true);

            // Returning true tells ItemTouchHelper the move was applied, so the drag goes on from
            // the new position.
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }
}
