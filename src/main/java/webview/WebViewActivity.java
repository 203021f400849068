/*
 * Hosts a WebView that loads the "url" extra under the "title" extra. With "isWebGame" set, the
 * window goes full screen and the title bar is hidden. Links are caught: one custom-scheme link
 * posts an EventBus event and closes the screen, and any other link loads in the same view.
 * Activity results are passed on to the UMShareAPI share SDK, and pausing writes is_in_live_room
 * false to AppPreferences.
 */
package webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenlavo.qfhx.AppPreferences;

import com.umeng.socialize.UMShareAPI;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class WebViewActivity extends BaseActivity {

	/**
	 * Nothing in this class sets this to false, so the back key closes the screen without going
	 * back in the page history.
	 */
	private boolean exitOnBack = true;
	private String pageTitle;
	private String pageUrl;
	private String initGift;
	private boolean isWebGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate because requestWindowFeature must be called
		// before any content is set.
		pageTitle = this.getIntent().getStringExtra("title");
		pageUrl = this.getIntent().getStringExtra("url");
		initGift = this.getIntent().getStringExtra("init_gift");
		isWebGame = this.getIntent().getBooleanExtra("isWebGame", false);
		if (isWebGame)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public int initContentView() {
		return R.layout.web_view_activity_mj;
	}

	RelativeLayout titleLayout;
	TextView titleText;
	ImageView backImage;
	WebView webView;

	private void bindViews(){
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleText = (TextView) findViewById(R.id.title_tv);
		backImage = (ImageView) findViewById(R.id.back_img);
		webView = (WebView) findViewById(R.id.web_view);
	}

	@Override
	public void initView() {
		super.initView();

		bindViews();
		titleText.setText(pageTitle);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});

		if (isWebGame)
		{
			titleLayout.setVisibility(View.GONE);
		}
		// Turns off caching and file access, and turns on JavaScript, DOM storage, wide viewport
		// and image loading.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(pageUrl);
		WebViewClient mWebClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// in-app link: ask for the follow page and close this screen
				if(url.contains("meiliao://activity/weekcp")){
					EventBus.getDefault().post("show_follow_page");
					finish();
				}else{
					view.loadUrl(url);
				}

				return true;
			}
		};
		webView.setWebViewClient(mWebClient);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {
		super.initData();
	}

	public void closePage() {
		finish();
	}

	@Override
	public void onBackPressed() {

		if (exitOnBack)
			finish();
		else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets is_in_live_room to false each time this screen pauses.
		AppPreferences.getInstance().putBoolean("is_in_live_room", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the WebView's native resources after super, then drops the reference.
		webView.destroy();
		webView = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on so the share SDK can finish any flow it started from this screen.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
