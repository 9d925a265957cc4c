/*
 * Runs the search entry screen, with a text box, a hot-label list fetched from the server, and a
 * history list kept through SpUtil under "history_search". Three actions add the trimmed term to
 * history when it is not already there, save the list and open SearchResultActivity: pressing the
 * keyboard search key, tapping the search button, or tapping a hot label. Tapping a history label
 * only opens the result screen. initViews checks the INTERNET permission and the network, and only
 * then runs initData and initView; otherwise it shows a no-network view whose refresh button
 * retries that same pair.
 */
package com.zero.point.one.driver.main.discover;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.model.request.HotSearchLabelsRequest;
import com.zero.point.one.driver.model.response.HotSearchLabelModel;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.NetUtils;
import com.zero.point.one.driver.utils.RetrofitManager;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.ClearEditTextView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe:搜索类
 */
public class SearchActivity extends TRActivity implements View.OnClickListener {
    /**
     * Assigned only by setHistoryFlow, so it stays null while no history has been shown.
     */
    private TagFlowLayout history;
    private TagFlowLayout hot;
    /**
     * Label names as the server sends them, "#" included; the "#" is removed only when a label is
     * drawn, stored in history or searched.
     */
    private LinkedList<String> hot_search = new LinkedList<>();
    /**
     * Shared by the history adapter and the three adding paths; it is null when nothing was saved,
     * and a fresh list is then made on the first add.
     */
    private List<String> history_search;
    private ClearEditTextView editTextView;
    private ViewStub viewStub;
    /**
     * Keeps the inflated no-network layout so later retries can show or hide it again.
     */
    private View noNetView;

    /**
     * Called from initViews and again from the refresh button, so each call reloads history and
     * sets the listeners anew; setting a listener replaces the previous one.
     */
    private void initView() {
        viewStub = findViewById(R.id.empty_view);
        AppCompatImageView backView = findViewById(R.id.img_search_back);
        LinearLayoutCompat searchLayout = findViewById(R.id.ll_search);
        editTextView = findViewById(R.id.search_content);
        LinearLayoutCompat deleteLayout = findViewById(R.id.ll_delete);
        loadHistory();

        editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other editor action returns false so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // As with the search button, empty or whitespace-only input only shows a toast.
                    if (editTextView.getText().toString().trim().length() == 0) {
                        Toast.makeText(SearchActivity.this, "请先输入搜索内容", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // A null list means nothing was loaded, so the section that loadHistory hid is
                    // made visible as the first entry is added.
                    if (history_search == null) {
                        history_search = new LinkedList<>();
                        findViewById(R.id.constrain_search_history).setVisibility(View.VISIBLE);
                    }
                    // A term already present is neither added again nor moved, so history keeps
                    // first-search order without duplicates.
                    if (!history_search.contains(editTextView.getText().toString().trim())) {
                        history_search.add(editTextView.getText().toString().trim());
                        // Size 1 means the list just got its first entry, and history may still be
                        // null after an empty load, so an adapter is built; otherwise the existing
                        // adapter is told to redraw.
                        if (history_search.size() == 1) {
                            setHistoryFlow();
                        } else {
                            history.getAdapter().notifyDataChanged();
                        }
                    }
                    // The list is saved even when the term was already present, in which case it
                    // is unchanged.
                    SpUtil.getInstance(SearchActivity.this).putList("history_search", history_search);
                    search(editTextView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        hot = findViewById(R.id.tag_flow_search_hot);
        hot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (history_search == null) {
                    history_search = new LinkedList<>();
                    findViewById(R.id.constrain_search_history).setVisibility(View.VISIBLE);
                }
                // The "#" is stripped before the duplicate check, so a label "#abc" is compared,
                // stored and searched as "abc".
                if (!history_search.contains(hot_search.get(position).replace("#", ""))) {
                    history_search.add(hot_search.get(position).replace("#", ""));
                    if (history_search.size() == 1) {
                        setHistoryFlow();
                    } else {
                        history.getAdapter().notifyDataChanged();
                    }
                }
                SpUtil.getInstance(SearchActivity.this).putList("history_search", history_search);
                search(hot_search.get(position).replace("#", ""));
                return true;
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also covers a null Editable, which the keyboard path does not check.
                if (editTextView.getText() == null || editTextView.getText().toString().trim().length() == 0) {
                    Toast.makeText(SearchActivity.this, "请先输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (history_search == null) {
                        history_search = new ArrayList<>();
                        findViewById(R.id.constrain_search_history).setVisibility(View.VISIBLE);
                    }
                    if (!history_search.contains(editTextView.getText().toString().trim())) {
                        history_search.add(editTextView.getText().toString().trim());
                        if (history_search.size() == 1) {
                            setHistoryFlow();
                        } else {
                            history.getAdapter().notifyDataChanged();
                        }
                    }
                    SpUtil.getInstance(SearchActivity.this).putList("history_search", history_search);
                    search(editTextView.getText().toString().trim());
                }
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing leaves the section visible but empty; the saved empty list makes the
                // next loadHistory hide it.
                history_search.clear();
                history.getAdapter().notifyDataChanged();
                SpUtil.getInstance(SearchActivity.this).putList("history_search", history_search);
            }
        });
    }

    /**
     * The saved history may be null or empty. Then the history section is hidden and
     * setHistoryFlow is not run, which leaves history unassigned until the first entry is added.
     * It is read again on every return, because the result screen adds to the saved list.
     */
    private void loadHistory() {
        history_search = SpUtil.getInstance(this).getList("history_search");
        if (history_search == null || history_search.size() == 0) {
            findViewById(R.id.constrain_search_history).setVisibility(View.GONE);
        } else {
            findViewById(R.id.constrain_search_history).setVisibility(View.VISIBLE);
            setHistoryFlow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // editTextView is set only by initView, so history is not reloaded while the screen is
        // still on the no-network view.
        if (editTextView != null) {
            loadHistory();
        }
    }

    /**
     * Looks up the flow and gives it a new adapter over history_search on each call, so it serves
     * both the first entry and the rebind after a reload.
     */
    private void setHistoryFlow() {
        history = findViewById(R.id.tag_flow_search_history);
        history.setAdapter(new TagAdapter<String>(history_search) {


            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag inflates the item layout but returns only its inner TextView.
                View view = getLayoutInflater().inflate(R.layout.type_item_layout, parent, false);
                TextView text = view.findViewById(R.id.item_type);
                text.setText(s);
                return text;
            }
        });
        history.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Searching from history does not reorder or save the list.
                search(history_search.get(position));
                return false;
            }
        });

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Both failing branches inflate the same no-network stub and hook its refresh button to
        // onClick.
        if (PermissionUtils.isGranted(Manifest.permission.INTERNET)) {
            if (NetUtils.isNetworkAvalible(this)) {
                initData();
                initView();
            } else {
                ViewStub net = findViewById(R.id.search_no_net);
                // A ViewStub inflates only once; when it already has been, the call throws and the
                // view kept in noNetView is shown again instead.
                try {
                    noNetView = net.inflate();
                } catch (Exception e) {
                    noNetView.setVisibility(View.VISIBLE);
                }
                AppCompatButton button = noNetView.findViewById(R.id.btn_refresh);
                button.setOnClickListener(this);
            }
        } else {
            ViewStub net = findViewById(R.id.search_no_net);
            try {
                noNetView = net.inflate();
            } catch (Exception e) {
                noNetView.setVisibility(View.VISIBLE);
            }
            AppCompatButton button = noNetView.findViewById(R.id.btn_refresh);
            button.setOnClickListener(this);
        }

    }

    /**
     * 搜索
     *
     * @param text 关键字
     */
    private void search(String text) {
        // The term is passed to the result screen under the key "content".
        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Asks for page 0 of the hot labels with a limit of 10. It is called before initView, and its
     * callback uses hot and viewStub, which initView assigns.
     */
    private void initData() {
        final HotSearchLabelsRequest request = new HotSearchLabelsRequest();
        request.setIsPaging(true);
        request.setCurrentPage(0);
        request.setLimit(10);
        RetrofitManager.getInstance(this).createReq(Api.class).getHotSearchLabels(request).enqueue(new Callback<HotSearchLabelModel>() {
            @Override
            public void onResponse(Call<HotSearchLabelModel> call, Response<HotSearchLabelModel> response) {
                // A non-successful HTTP status is ignored here: no toast and no empty view.
                if (response.isSuccessful()) {

                    Log.e("response", response.toString());
                    HotSearchLabelModel model = response.body();
                    // With no body, the hot list is hidden and the empty stub shown; inflate
                    // throws on a second use, so the catch just makes the stub visible.
                    if (model == null) {
                        ToastUtils.showShort("发生未知异常,请稍后再试");
                        hot.setVisibility(View.GONE);
                        try {
                            viewStub.inflate();
                        } catch (Exception e) {
                            viewStub.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // Labels are shown only when the response is marked successful and its status
                    // code string equals "0000"; any other code not flagged as an exception
                    // changes nothing on screen.
                    if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                        if (model.getLabelList() != null && model.getLabelList().size() > 0) {
                            List<HotSearchLabelModel.LabelListBean> list = model.getLabelList();
                            for (int i = 0; i < list.size(); i++) {
                                // Names are appended to hot_search rather than replacing it, and
                                // the adapter is then built over that list.
                                hot_search.add(list.get(i).getLabelName());
                            }
                            // View.post queues the adapter setup to run later on the UI thread.
                            hot.post(new Runnable() {
                                @Override
                                public void run() {
                                    hot.setAdapter(new TagAdapter<String>(hot_search) {
                                        @Override
                                        public View getView(FlowLayout parent, int position, String s) {
                                            View view = getLayoutInflater().inflate(R.layout.type_item_layout, parent, false);
                                            TextView text = view.findViewById(R.id.item_type);
                                            // Only the drawn text loses "#"; hot_search keeps it,
                                            // and the tap listener strips it separately.
                                            text.setText(s.replace("#", ""));
                                            return text;
                                        }
                                    });
                                }
                            });

                        } else {
                            hot.setVisibility(View.GONE);
                            try {
                                viewStub.inflate();
                            } catch (Exception e) {
                                viewStub.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (model.isException()) {
                        // The server's message is shown and the hot list is replaced by the empty
                        // stub.
                        ToastUtils.showShort(model.getResponseStatus().getMessage());
                        hot.setVisibility(View.GONE);
                        try {
                            viewStub.inflate();
                        } catch (Exception e) {
                            viewStub.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<HotSearchLabelModel> call, Throwable t) {
                // A transport failure only shows a toast; the hot list stays as it was.
                ToastUtils.showShort("请求失败!");
            }
        });

    }

    @Override
    public Object setLayout() {
        return R.layout.activity_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Retry checks only the network, not the permission; while still offline the stub
                // is inflated or shown again and nothing else changes.
                if (NetUtils.isNetworkAvalible(this)) {
                    if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
                        noNetView.setVisibility(View.GONE);
                    }
                    initData();
                    initView();
                } else {
                    ViewStub net = findViewById(R.id.search_no_net);
                    try {
                        noNetView = net.inflate();
                    } catch (Exception e) {
                        noNetView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
