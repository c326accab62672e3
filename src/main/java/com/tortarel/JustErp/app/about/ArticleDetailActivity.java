/*
 * Shows one guide article: the title goes into the top bar and the HTML body is rendered in a
 * WebView, and the back button closes the page with a left-to-right slide. The article is read
 * from the static field only in onCreate, so the field must be set before this activity starts.
 */
package com.tortarel.JustErp.app.about;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.Article;

/**
 * 新手指南文章详情：CategoryActivity 点击文章时把所选文章放在 article 中再打开本页
 */
public class ArticleDetailActivity extends AboutBaseActivity {

    /** 要显示的文章，由列表页在启动前设置 */
    public static Article article;

    private View backBtn;
    private TextView titleTxt;
    private WebView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        contentView = (WebView) findViewById(R.id.article_content_web);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
        // With no article set, the page stays blank instead of failing, and a null body is loaded
        // as an empty page.
        if (article != null) {
            titleTxt.setText(article.title);
            contentView.loadDataWithBaseURL(null, article.content == null ? "" : article.content, "text/html", "utf-8", null);
        }
    }
}
