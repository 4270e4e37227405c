/*
 * An in-app browser that runs in one of three modes passed as an intent extra. Mode 0 searches the
 * keyword through a URL built from the API base; modes 1 and 2 turn the keyword into a page URL
 * with ArgsFormatter. The WebViewClient keeps currentUrl, the title and the back, forward and
 * share bar in step with navigation. The toolbar share action either hands currentUrl back to the
 * caller (modes 0 and 1) or opens content creation for the link (mode 2). onCreate must build the
 * nav bar and the WebView before loadArguments computes url and loadInitialUrl loads it.
 */
package co.s12e.one.v2.features.Browser;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import co.s12e.one.R;
import co.s12e.one.databinding.SearchLinkBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.core.config.AppConfigHolder;
import co.s12e.one.v2.util.ArgsFormatter;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.view.activity.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;

public class SearchLinkActivity extends BaseActivity implements BrowserNavBar.BrowserNavListener {

    /**
     * Extra key under which the chosen page URL is returned with RESULT_OK.
     */
    public static final String LINK_URL = "result_url";
    public static final String KEYWORD = "string";
    public static final String TITLE = "title";
    public static final String MODE = "mode";
    private SearchLinkBinding binding;
    private BrowserNavBar navBar;
    private String url;
    /**
     * url is the start page built from the arguments; currentUrl follows whatever page the WebView
     * shows now and is what gets shared or returned.
     */
    private String currentUrl;
    private String query;
    /**
     * 0, 1 and 2 are labelled by getSourceParams as search result, trending news and link post.
     */
    private int mode;

    protected Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_link);
        getComponent().inject(this);


        binding.toolbar.setNavigationIcon(R.drawable.ico_link_close);
        setSupportActionBar(binding.toolbar);

        // The nav bar must exist before updateNavBar and the WebView callbacks run.
        navBar = new BrowserNavBar(this);
        getComponent().inject(navBar);
        binding.setNavBar(navBar);

        setupWebView();
        loadArguments();
        loadInitialUrl();
        updateNavBar();
    }

    private void loadArguments() {
        query = getIntent().getStringExtra(KEYWORD);

        // A missing mode reads as -1 and throws, so the activity fails in onCreate unless it is
        // started with 0, 1 or 2.
        switch (getIntent().getIntExtra(MODE, -1)) {
            case 0:
                mode = 0;
                setupSearchMode();
                break;
            case 1:
                mode = 1;
                setupTrendingMode();
                break;
            case 2:
                mode = 2;
                setupTrendingMode();
                break;
            default:
                throw new IllegalArgumentException("This activity need a correct mMode");
        }
        // Tracked only after mode is set, because getSourceParams picks the source label from it.
        analytics.track("browser", getSourceParams(), true);
    }

    /**
     * 初始化 WebView
     */
    private void setupWebView() {
        //设置支持 JavaScript
        binding.webView.getSettings().setJavaScriptEnabled(true);

        //设置WebView客户端
        binding.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link itself and returning true keeps every navigation inside this
                // WebView; the title read here may still belong to the previous page.
                view.loadUrl(url);
                currentUrl = url;
                updateNavBar();
                updateTitle(view.getTitle());

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                currentUrl = url;
                binding.progressBar.setVisibility(View.GONE);
                updateNavBar();
                // Rebuilds the options menu once a page has finished.
                supportInvalidateOptionsMenu();

                updateTitle(view.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void loadInitialUrl() {
        binding.webView.loadUrl(url);

        // loadUrl only starts loading, so getUrl may still be empty here; url is replaced only
        // when the WebView reports a URL, and a missing currentUrl keeps share disabled until
        // onPageFinished.
        String loadedUrl = binding.webView.getUrl();
        if (!TextUtils.isEmpty(loadedUrl)) {
            url = loadedUrl;
        }

        currentUrl = binding.webView.getUrl();
    }

    private void setupTrendingMode() {
        updateTitle(getIntent().getStringExtra(TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The keyword is used unencoded here, unlike search mode.
        url = ArgsFormatter.formatUrl(query);
    }

    private void updateTitle(String loadedTitle) {
        switch (mode) {
            case 0:
                // Search mode always prefixes the search label, so a page with no title gives the
                // label followed by "null".
                setTitle(getString(R.string.p141_search_title) + loadedTitle);
                break;
            case 1:
            case 2:
            default:
                // A null or empty page title keeps whatever title is already shown.
                if (!TextUtils.isEmpty(loadedTitle)) {
                    setTitle(loadedTitle);
                }
                break;
        }
    }

    //浏览器三种模式：趋势文章，link文章，搜索模式；此处初始化搜索模式并设置标题
    private void setupSearchMode() {
        // The title is set from the raw keyword before encoding, so "a b" is shown as typed but
        // sent as "a+b".
        updateTitle(query);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        try {
            // If encoding fails, the keyword stays unencoded.
            this.query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            //ignore
        }

        // The URL is the API base, then the search path string, then the encoded keyword.
        url = AppConfigHolder.getInstance().getApiUrl() + getString(R.string.p141_search_engin) + query;
    }

    private void updateNavBar() {
        navBar.setBackEnabled(binding.webView.canGoBack());
        navBar.setForwardEnabled(binding.webView.canGoForward());
        // Share is offered only once a current page URL is known.
        navBar.setShareEnabled(!TextUtils.isEmpty(currentUrl));
    }

    @Override
    public void onBack() {
        binding.webView.goBack();
    }

    @Override
    public void onForward() {
        binding.webView.goForward();
    }

    @Override
    public void onShare() {
        // Opens the current page in an outside app through a generic view intent.
        Uri uri = Uri.parse(currentUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_link_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Modes 0 and 1 return currentUrl to the caller and close; mode 2 first needs a loaded
            // URL, and if there is none it shows a toast and returns early, skipping the share
            // analytics.
            case R.id.action_share:
                switch (mode) {
                    case 0:
                    case 1:
                        returnResult();
                        break;
                    case 2:
                        if (TextUtils.isEmpty(currentUrl)) {
                            Toast.makeText(this, R.string.t_loading, Toast.LENGTH_SHORT).show();
                            return result;
                        }
                        ContentDraft contentDraft = new ContentDraft();

                        Intent intent = CreateContentActivity.createLinkIntent(this, currentUrl, contentDraft);
                        startActivity(intent);
                        break;
                }
                analytics.track("browser.share", getSourceParams(), true);
                break;
            case android.R.id.home:
                analytics.track("search_result.close", null, true);

                // Closing from the toolbar tells the caller that no link was chosen.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private HashMap<String, String> getSourceParams() {
        HashMap<String, String> params = new HashMap<>();
        switch (mode) {
            case 0:
                params.put("browser_source", "search_result");
                break;
            case 1:
                params.put("browser_source", "trending_news");
                break;
            case 2:
                params.put("browser_source", "link_post");
                break;
            default:
                params.put("browser_source", "others");
                break;
        }
        return params;
    }

    /**
     * mode must be 0, 1 or 2, or loadArguments throws when the activity starts.
     */
    public static Intent createIntent(Context context, int mode, String keyword, String title) {
        Intent intent = new Intent(context, SearchLinkActivity.class);
        intent.putExtra(MODE, mode);
        intent.putExtra(KEYWORD, keyword);
        intent.putExtra(TITLE, title);
        return intent;
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(LINK_URL, currentUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        switch (mode) {
            case 0:
                // Only search mode steps back through web history; when there is no history it
                // falls through to default and closes like the other modes.
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack();
                    break;
                }
            default:
                super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears history and the cache, including files on disk, so no pages are kept after the
        // screen is destroyed.
        binding.webView.clearHistory();
        binding.webView.clearCache(true);
        super.onDestroy();
    }
}
