/*
 * Browses a tree of guide categories and, at a leaf, the articles in it, all in one ListView.
 * Pull-to-refresh, started once in initValue, loads the root categories. Tapping a category with
 * children pushes the current level onto mViewPath and shows the children. Tapping a leaf loads
 * its articles, and tapping an article opens ArticleDetailActivity. onItemClick treats rows as
 * categories when the adapter tag is 0 and as articles otherwise. The back button pops one level
 * from mViewPath, or finishes when it is empty.
 */
package com.tortarel.JustErp.app.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.tortarel.JustErp.app.about.adapter.CategoryAdapter;
import com.tortarel.JustErp.lib.logic.model.Article;
import com.tortarel.JustErp.lib.logic.model.Category;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/*
 * 文章分类
 */

public class CategoryActivity extends AboutBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private TextView titleTxt;

    private View backBtn;

    private ListView mListView;
    private CategoryAdapter mAdapter;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Stack of parent levels, where the last entry is the level to show on the next back press;
     * cleared on each root reload.
     */
    private List<List<Category>> mViewPath = new ArrayList<>();
    /**
     * The category level currently shown, indexed by row position while the list shows categories.
     */
    private List<Category> mDatas = new ArrayList<>();
    /**
     * Articles of the last leaf loaded, indexed by row position while the list shows articles.
     */
    private List<Article> mArticles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initComponse();
        initValue();
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);

        backBtn.setOnClickListener(btnClick);

        mListView = (ListView) findViewById(R.id.msg_list_view);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mini_refresh);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAStickinessRefreshViewHolder viewHolder = new BGAStickinessRefreshViewHolder(this, true);
        // 设置粘性效果的颜色
        viewHolder.setStickinessColor(R.color.top_bg);
        // 设置原图,旋转图等
        viewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(viewHolder);

        mAdapter = new CategoryAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (mAdapter.getTag() == 0) {
                    // The current level is pushed even when the tapped row is a leaf, so after the
                    // articles appear, back restores this same level.
                    mViewPath.add(mDatas);
                    // A null or empty items list marks a leaf, which loads articles instead of
                    // descending.
                    if (mDatas.get(arg2).items != null && mDatas.get(arg2).items.size() > 0) {
                        mDatas = mDatas.get(arg2).items;
                        mAdapter.updateCategoryAdapter(mDatas);
                    } else {
                        // 根据列表文章分类获取文章详情
                        loadArticle(mDatas.get(arg2).c_id);
                    }
                } else {
                    // 进入文章详情
                    ArticleDetailActivity.article = mArticles.get(arg2);
                    // The article is handed over through a static field on ArticleDetailActivity,
                    // not through the Intent.
                    Intent intent = new Intent(CategoryActivity.this, ArticleDetailActivity.class);
                    startActivity(intent);
                }
            }


        });
    }

    private void initValue() {
        titleTxt.setText("新手指南");
        // beginRefreshing calls the delegate set in initComponse, whose
        // onBGARefreshLayoutBeginRefreshing performs the first loadCategory.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onDestroy() {
        backBtn = null;
        titleTxt = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backBtn) {
                // An empty path means the root level is shown, so back leaves the screen.
                if (mViewPath.size() == 0) {
                    finish();
                } else {
                    // Restores the parent level, then drops it from the stack; e.g. path [root,
                    // A's children] while B's children are shown: back shows A's children and
                    // leaves [root].
                    mDatas = mViewPath.get(mViewPath.size() - 1);
                    mViewPath.remove(mViewPath.size() - 1);
                    mAdapter.updateCategoryAdapter(mDatas);
                }
                // Applied on both branches, so stepping up a level inside the screen also plays
                // the slide animation.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

    private void loadCategory() {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        // The root request always asks for c_id 69; the parameters travel as one JSON string
        // inside the list passed to post.
        params.put("c_id", 69);
        List<Object> listJob = new ArrayList<Object>();
        listJob.add(params.toJSONString());
        // SearchCategory names the server action on this endpoint; loadArticle sends SearchArticle
        // to the same URL.
        JustRequestUtil.post(this, "/app/wiki/UpdateInfo.aspx", "SearchCategory", listJob, new RequestCallBack<List<Category>>() {

            @Override
            public void onSuccess(List<Category> obj, String msg) {
                // A fresh root level makes the stored parent levels stale, so the stack is
                // cleared.
                mViewPath.clear();
                mDatas = obj;
                mAdapter.updateCategoryAdapter(mDatas);
                // endRefreshing runs on success and on failure, so the refresh indicator stops
                // whatever the result.
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(int code, String msg) {
                mRefreshLayout.endRefreshing();
            }
        });
    }

    private void loadArticle(int c_id) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("c_id", c_id);
        List<Object> listJob = new ArrayList<Object>();
        listJob.add(params.toJSONString());
        JustRequestUtil.post(this, "/app/wiki/UpdateInfo.aspx", "SearchArticle", listJob, new RequestCallBack<List<Article>>() {

            @Override
            public void onSuccess(List<Article> obj, String msg) {
                // mDatas and mViewPath are left untouched, so back returns to the category level
                // holding the leaf.
                mArticles = obj;
                mAdapter.updateArticleAdapter(mArticles);
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(int code, String msg) {
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        loadCategory();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false reports that there is nothing more to load, so pulling up does not page.
        return false;
    }
}
