/*
 * Reuses the whole notice list screen and only swaps the title and the endpoint that loadNews
 * queries.
 */
package com.solnobex.activity;

/**
 * 企业新闻：与企业公告同样的列表，取自新闻接口
 */
public class ComapanyNewsActivity extends CompanyNoticeActivity {

    @Override
    protected int getTitleId() {
        return R.string.nav_qiye_news;
    }

    @Override
    protected String getBaseUrl() {
        return "http://www.service.example/interface/News.php?";
    }
}
