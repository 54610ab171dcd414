/*
 * Runs a full-screen in-app browser for the book city page, with a resizable address bar,
 * back/forward/stop/home/refresh controls, a typed-address history and an optional ad page above
 * the content. onCreate wires the controls. It may take the home address and ad address from the
 * shared AdvertisementActivity.ADConfigs list, then loads the home page into the stretchable web
 * view. Clicking the address bar widens it and shows the history list, which is filtered as the
 * user types. Every page load ends in onWebViewPageFinished, which narrows the bar again, hides
 * the keyboard and updates the arrow icons. History lives in the items list: onStart merges the
 * history file into it and onStop appends to the file only the entries it lacks.
 */
package com.prilevo.happyreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroria.reader.BaseActivity;
import com.prilevo.download.services.DownloadService;
import com.normeren.xxreader.AdvertisementActivity;
import com.normeren.xxreader.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.commons.io.FileUtils;
import org.geometerplus.android.util.ADConfig;

/**
 * 书城.
 */
public class BookCityActivity extends BaseActivity implements View.OnClickListener {

  // 进度条
  private ProgressBar mProgressBar;
  // 广告图片网页视图
  private WebView webViewAd;
  // 地址输入框
  private EditText editText;
  // 可伸缩网页View
  private WebViewExtend webViewExtend;

  // 首页
  private String homepageurl = "http://m.hao123.com/a/xiaoshuo";
  /**
   * Typed-address history: entries typed in this session are inserted at the front, entries read
   * from the file go to the end, and contains() checks keep each string only once.
   */
  private ArrayList<String> items = new ArrayList<String>();

  // 输入框搜索记录item数组显示条
  private String[] itemArray = {};
  /**
   * Rebuilt on every showHistoryRecord call from a snapshot of items, so the list shows additions
   * only from the next address-bar click on.
   */
  private ArrayAdapter<String> adapter;
  private ListView lv;

  private File file;

  private Timer timer;

  // 广告图片网页地址
  public static List<ADConfig> mAdConfig;
  /**
   * Static and replaced by the config URI in onCreate; the background status check reads this
   * field, not the argument given to it.
   */
  private static String adUrl = "http://www.qq.com";

  // 历史记录文件名
  private final String fileName = "history.txt";

  /**
   * Written on the AsyncTask worker thread and read in onPostExecute; it stays 0 when the
   * connection throws, which counts as a failure there.
   */
  private int RESPONSE_CODE = 0;
  /**
   * Counts address-bar clicks since the last reset; onWebViewPageFinished and the narrow-bar
   * branch of onBackPressed set it back to 0.
   */
  private int mClickCount;

  private int countOfShowAd = 0;

  /**
   * 1.初始化界面 2.获取配置数据 3.初始化书城广告 4.初始化WebView并加载书城地址
   */
  @SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature below must run before setContentView, otherwise Android throws when the
    // title feature is requested.
    super.onCreate(savedInstanceState);
    // 设置窗口属性:全屏
    requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
    // 创建依据的布局视图
    setContentView(R.layout.activity_bookcity);
    // 获取地址栏控件
    editText = (EditText) findViewById(R.id.url);
    // 获取网页加载中的进度条
    mProgressBar = (ProgressBar) findViewById(R.id.webview_progressBar);

    // 设置地址栏控件事件类型
    findViewById(R.id.refresh).setOnClickListener(this);
    findViewById(R.id.go_back).setOnClickListener(this);
    findViewById(R.id.go_forward).setOnClickListener(this);
    findViewById(R.id.stop).setOnClickListener(this);
    findViewById(R.id.homepage).setOnClickListener(this);
    findViewById(R.id.close).setOnClickListener(this);
    findViewById(R.id.searchbtn).setOnClickListener(this);
    findViewById(R.id.deletebtn).setOnClickListener(this);
    editText.setOnClickListener(this);

    // 初始化广告图片网页视图
    webViewAd = (WebView) findViewById(R.id.bookcity_adwebview);
    // 广告跳转Web
    webViewAd.setWebViewClient(mWebViewClientAd);

    // The ad view gets the same bridge under the same name as the main view, so the ad page can
    // hide itself through closeme or open links through showURL.
    WebSettings webSettingsAd = webViewAd.getSettings();
    webSettingsAd.setJavaScriptEnabled(true);
    webViewAd.addJavascriptInterface(new JavaScriptObject(this), "androidObj");

    // 获取首页和广告配置信息
    mAdConfig = AdvertisementActivity.ADConfigs;
    ADConfig homepageAdConfig = null;
    ADConfig adUrlAdConfig = null;
    // With no config the built-in home address and ad address are kept and the ad view is hidden
    // for good.
    if (mAdConfig == null || mAdConfig.size() == 0) {
      webViewAd.setVisibility(View.GONE);
    } else {
      // 设置配置信息
      // 获取首页信息设置首页网址
      homepageAdConfig = mAdConfig.get(1);
      // Config entry 1 supplies the home page; it is used only when flagged usable and its URI is
      // non-empty, otherwise the built-in address stays.
      if (homepageAdConfig.getUsefull() == true) {
        if (isStringNotEmpty(homepageAdConfig.getUri())) {
          homepageurl = homepageAdConfig.getUri();
        }
      }
      // 获取广告，设置广告是否显示
      adUrlAdConfig = mAdConfig.get(2);
      // Config entry 2 supplies the ad page; if it is flagged off or its URI is empty the ad view
      // is hidden, and otherwise the ad view stays visible until the status check decides.
      if (adUrlAdConfig.getUsefull() == true) {
        if (isStringNotEmpty(adUrlAdConfig.getUri())) {
          adUrl = adUrlAdConfig.getUri();
          // The ad page itself is not loaded here; GetResponseHeader loads it only after a GET to
          // the address returns 200.
          beforeSendRequest(adUrl);
        } else {
          webViewAd.setVisibility(View.GONE);
        }
      } else {
        webViewAd.setVisibility(View.GONE);
      }
    }
    // The bar shows the home address before the page finishes loading, so refresh or Enter right
    // away reloads it.
    editText.setText(homepageurl);
    // 初始化WebView
    webViewExtend = (WebViewExtend) findViewById(R.id.bookcityView);
    // Hands the address bar container to WebViewExtend; the scroll listener below holds the
    // visibility flag that goes with it.
    webViewExtend.setView(findViewById(R.id.rerlative_address));
    webViewExtend.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        onHideSoftInput(event);
        // Returning false lets the web view still scroll and follow links after the keyboard is
        // hidden.
        return false;
      }
    });

    // The listener only stores state for WebViewExtend: the latest vertical offset and the
    // previous one, returned together by getT as {t, oldt}, plus a top-toolbar visibility flag
    // that starts as true.
    webViewExtend.setOnCustomScroolChangeListener(new WebViewExtend.ScrollInterface() {
      private int t;
      private int oldt;
      private boolean topToolsVisible = true;

      @Override
      public void onSChanged(int l, int t, int oldl, int oldt) {
        this.t = t;
        this.oldt = oldt;
        // Logged at error level on every scroll event.
        Log.e("onSChanged", "t:" + t + "oldt:" + oldt);
      }

      @Override
      public void setTopToolsVisible(boolean topToolsVisible) {
        this.topToolsVisible = topToolsVisible;
      }

      @Override
      public boolean getTopToolsVisible() {
        return this.topToolsVisible;
      }

      @Override
      public int[] getT() {
        return new int[] { t, oldt };
      }
    });

    WebSettings webSettings = webViewExtend.getSettings();
    // 页面跳转各阶段或网页加载进度条
    webViewExtend.setWebViewClient(mWebViewClientBase);
    webViewExtend.setWebChromeClient(mWebChromeClientBase);
    // 启用支持javascript
    webSettings.setJavaScriptEnabled(true);
    // 设置支持加载本地数据
    webSettings.setAllowFileAccess(true);
    // 启用DOM存储API
    webSettings.setDomStorageEnabled(true);
    // 设置缓存模式,LOAD_NO_CACHE:不从Cache中读取,全走网络请求.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    // 启用内建缩放装置
    webSettings.setBuiltInZoomControls(true);
    // 设置支持变焦
    webSettings.setSupportZoom(true);
    // 不显示缩放按钮
    webSettings.setDisplayZoomControls(false);
    // 注册JavaScript接口
    webViewExtend.addJavascriptInterface(new JavaScriptObject(this), "androidObj");
    // 加载首页
    webViewExtend.loadUrl(homepageurl);
  }

  /**
   * 各按钮的事件侦听器.
   */
  @Override
  public void onClick(View v) {
    // 后退
    if (v.getId() == R.id.go_back && webViewExtend.canGoBack()) {
      // The canGoBack and canGoForward checks make these buttons do nothing at either end of the
      // history.
      webViewExtend.goBack();
    }
    // 前进
    if (v.getId() == R.id.go_forward && webViewExtend.canGoForward()) {
      webViewExtend.goForward();
    }
    // 停止
    if (v.getId() == R.id.stop) {
      webViewExtend.stopLoading();
    }
    // 首页
    if (v.getId() == R.id.homepage) {
      webViewExtend.loadUrl(homepageurl);
      // Calls the web view's onResume after loading, so a view that was paused by WebView.onPause
      // starts running again.
      webViewExtend.onResume();
    }
    // 刷新
    if (v.getId() == R.id.refresh) {
      // Refresh reloads whatever is typed in the bar, not the current page, so the same path
      // serves refresh, search and Enter.
      loadUrlFromEditText(webViewExtend, editText);
    }
    // 搜索
    if (v.getId() == R.id.searchbtn) {
      loadUrlFromEditText(webViewExtend, editText);
    }
    // 清空地址输入框
    if (v.getId() == R.id.deletebtn) {
      editText.setText("");
    }
    // 关闭书城
    if (v.getId() == R.id.close) {
      finish();
    }
    // 点击了地址输入框
    if (v.getId() == R.id.url) {
      // 设置地址输入框文本长度及布局
      clickedEditTextSize();
      // 显示历史记录
      showHistoryRecord();
      // 开启搜索记录显示条
      findViewById(R.id.list_view_search).setVisibility(View.VISIBLE);
      // 选择输入框文本
      int begin = editText.getSelectionStart();
      // begin and end are read before selectAll, so they describe the selection left by the
      // previous click.
      int end = editText.getSelectionEnd();
      editText.clearFocus();
      editText.requestFocus();
      editText.selectAll();
      mClickCount++;
      // While the bar is wide, later clicks only re-apply the wide layout; returnPrimaryEditSize
      // puts this activity back as the listener so this branch can run again.
      editText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          clickedEditTextSize();
        }
      });
      // 已全选时再次点击则取消全选
      int length = end - begin;
      int len = editText.getText().toString().length();
      // Deselect only when the earlier selection covered the whole text and this is at least the
      // second click since the last reset. For text of 20 characters selected 0..20, the second
      // click puts the cursor at 20 and later clicks put it at begin, here 0.
      if (length == len && mClickCount > 1) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
          Spannable spanText = (Spannable) text;
          Selection.removeSelection(spanText);
          if (mClickCount <= 2) {
            Selection.setSelection(spanText, text.length());
          } else {
            editText.setSelection(begin);
          }
        }
      }
      // 监听键盘的回车键
      editText.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          // 按下回车键，执行操作
          if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            loadUrlFromEditText(webViewExtend, editText);
          }
          return false;
        }
      });
    }
  }

  /**
   * WebView加载网页结束后还原地址输入框、隐藏软键盘、设置按钮显示状态.
   */
  public void onWebViewPageFinished() {
    // 地址输入框显示原位和长度
    returnPrimaryEditSize();
    // 隐藏软键盘
    mClickCount = 0;
    // The keyboard is hidden through the address bar's window token, which closes it whether or
    // not the bar still has focus.
    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
        INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    // 设置后退按钮显示状态
    ImageButton go_back = (ImageButton) findViewById(R.id.go_back);
    // The icons only change here, after a page finishes, so they can show the previous state while
    // a load is still running.
    if (webViewExtend.canGoBack()) {
      go_back.setImageResource(R.drawable.goback);
    } else {
      go_back.setImageResource(R.drawable.nonegoback);
    }
    // 设置前进按钮显示状态
    ImageButton go_forward = (ImageButton) findViewById(R.id.go_forward);
    if (webViewExtend.canGoForward()) {
      go_forward.setImageResource(R.drawable.goforward);
    } else {
      go_forward.setImageResource(R.drawable.nonegoforward);
    }
  }

  /**
   * 地址输入框输入Url内容后按下回车键时就地址输入框获得内容,输入无问题时使WebView打开它对应的网页.
   */
  public void loadUrlFromEditText(WebView webView, EditText editText) {
    String urlString = editText.getText().toString();
    Log.e("WebView", "输入的url：" + urlString);
    // 在地址输入框按回车键在webViewExtend中加载内容
    if (urlString != "" && urlString.length() != 0) {
      // 添加历史记录
      if (items.contains(urlString) != true) {
        // New text goes to the front of the list; text already present keeps its old place. The
        // raw typed text is stored, not the completed address.
        items.add(0, urlString);
      }
      // 两个字符串：.com和http://.缺少http://前缀时补全
      String comString = ".com";
      boolean isHaveHttpPrefix = urlString.startsWith("http://") || urlString.startsWith("https://");
      // contains(".") already covers every string that ends with ".com", so any dot is enough to
      // skip the suffix.
      boolean isHaveComSuffix = urlString.endsWith(comString) || urlString.contains(".");
      if (isHaveHttpPrefix == false) {
        if (isHaveComSuffix == false) {
          urlString += comString;
        }
        urlString = "http://" + urlString;
      }
      // The completed address is written back so the bar shows what was actually requested.
      editText.setText(urlString);
      webView.loadUrl(urlString);
    } else {
      webView.loadUrl(homepageurl);
    }
  }

  /**
   * dp转px.
   */
  public int convertDpToPx(int dp) {
    Resources r = getApplicationContext().getResources();
    float density = r.getDisplayMetrics().density;
    // The cast truncates: at density 1.5, 70 dp gives 105 px and 36 dp gives 54 px; at density
    // 2.0, 10 dp gives 20 px.
    int px = (int) (dp * density);
    return px;
  }

  /**
   * "展示历史记录".
   */
  public void showHistoryRecord() {
    lv = (ListView) findViewById(R.id.list_view_search);
    // toArray fills itemArray when it is large enough and otherwise returns a new array, which is
    // then kept for the next call.
    itemArray = items.toArray(itemArray);
    adapter = new ArrayAdapter<String>(this, R.layout.list_view_search_item, R.id.history_record_name,
        itemArray);
    lv.setAdapter(adapter);
    // 点击listView选项时将此链接填入地址输入框
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's text only fills the bar; nothing loads until search, refresh or Enter.
        TextView textView = (TextView) view.findViewById(R.id.history_record_name);
        String text = textView.getText().toString();
        editText.setText(text);
      }
    });
    // 过滤地址输入框文字
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        adapter.getFilter().filter(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // "新建文件,并添加已经有的历史记录"
    file = createFileByName(fileName);
    List<String> lines;
    try {
      lines = FileUtils.readLines(file, "UTF-8");
      for (String line : lines) {
        // File entries go after the entries already in memory and are skipped when already
        // present.
        if (items.contains(line) != true) {
          items.add(line);
        }
      }
    } catch (IOException e) {
      // If reading fails, history stays in memory only for this session.
      e.printStackTrace();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // "将历史记录添加至文件"
    file = createFileByName(fileName);
    List<String> lines;
    try {
      // Removing from items every line already in the file and then appending leaves no
      // duplicates. Example: the file holds A,B and items is [C,A,B]; items becomes [C] and the
      // file becomes A,B,C. onStart reads the file back into items.
      lines = FileUtils.readLines(file, "UTF-8");
      for (String line : lines) {
        if (items.contains(line) == true) {
          items.remove(line);
        }
      }
      // 只追加文件中还没有的记录
      FileUtils.writeLines(file, "UTF-8", items, true);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 创建已给名字的文件,同时返回创建的文件.
   */
  public File createFileByName(String fileName) {
    // The file is created if missing, and the File is returned even if creation fails; readLines
    // in the callers then throws an IOException that they catch.
    String filePath = DownloadService.DOWNLOAD_PATH + File.separator + fileName;
    File file = new File(filePath);
    if (file.exists() != true) {
      try {
        file.getParentFile().mkdirs(); // the app folder may not exist yet
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return file;
  }

  /**
   * 1.地址栏放大时,还原至原尺寸. 2.否则网页能后退则后退,不能后退则关闭书城.
   */
  @Override
  public void onBackPressed() {
    // 当地址输入框的长度不是原本长度时,
    if (editText.getLeft() < 36) {
      // The narrow bar has a 70 dp left margin and the wide bar 10 dp, so getLeft in pixels tells
      // them apart. At density 2 with no parent padding the values are 140 and 20 against the
      // threshold 36.
      mClickCount = 0;
      // 缩小地址输入框的长度,使之恢复原本大小!
      returnPrimaryEditSize();
      // 刷新View
      findViewById(R.id.rerlative_address).invalidate();
    } else {
      // 判断是否能后退
      boolean isGoBackState = webViewExtend.canGoBack();
      // 不能后退则关闭
      if (isGoBackState != true) {
        // With no back history, Back closes the activity; otherwise it steps back one page.
        finish();
      } else {
        webViewExtend.goBack();
      }
    }
  }

  public void onScrollChanged(int l, int t, int oldl, int oldt) {
  }

  /**
   * "加载图片广告页面"
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void showBookCityAd() {
    // 已经显示过一遍后隐藏广告
    if (countOfShowAd >= 1) {
      // 终止计时器,丢弃所有已安排的任务
      timer.cancel();
      // From the second call on, the timer is cancelled and the view hidden, but the load below
      // still runs and the count still grows.
      webViewAd.setVisibility(View.GONE);
    }
    // 启用JavaScript
    webViewAd.getSettings().setJavaScriptEnabled(true);
    // 广告界面跳转Web
    webViewAd.setWebViewClient(mWebViewClientAd);
    // 加载广告对应的网址
    webViewAd.loadUrl(adUrl);
    countOfShowAd++;
  }

  /**
   * "还原地址输入框尺寸".
   */
  private void returnPrimaryEditSize() {
    editText.setOnClickListener(this); // the widened bar had its own listener
    findViewById(R.id.stop).setVisibility(View.VISIBLE);
    findViewById(R.id.homepage).setVisibility(View.VISIBLE);
    findViewById(R.id.go_back).setVisibility(View.VISIBLE);
    findViewById(R.id.go_forward).setVisibility(View.VISIBLE);
    findViewById(R.id.refresh).setVisibility(View.VISIBLE);
    findViewById(R.id.searchbtn).setVisibility(View.GONE);
    findViewById(R.id.deletebtn).setVisibility(View.GONE);
    // Narrowing also hides the search and clear buttons and the history list, which only belong
    // with the wide bar.
    findViewById(R.id.list_view_search).setVisibility(View.GONE);

    // The 70 dp left and 90 dp right margins leave room for the controls on either side;
    // clickedEditTextSize sets the other layout, so the two methods must stay paired.
    int dpValueLeft = 70;
    int dpValueRight = 90;
    int dpValueHeight = 36;
    int marginLeft = convertDpToPx(dpValueLeft);
    int marginRight = convertDpToPx(dpValueRight);
    int marginHeight = convertDpToPx(dpValueHeight);

    // 新建EditText的LayoutParams
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        marginHeight);
    // New layout params replace the old ones entirely, so the vertical-centre rule has to be added
    // again each time.
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    // 设置边距
    lp.setMargins(marginLeft, 0, marginRight, 0);
    // 设置修改参数后的EditText
    editText.setLayoutParams(lp);
  }

  /**
   * "隐藏软键盘"
   */
  public void onHideSoftInput(MotionEvent event) {
    // 获取输入管理器
    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // 如果手势点击
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // 当前获得的焦点不为空
      if (getCurrentFocus() != null) {
        // 当前获得焦点的View有窗口token
        if (getCurrentFocus().getWindowToken() != null) {
          // 隐藏软键盘
          manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);
        }
      }
    }
  }

  /**
   * 点击页面地址输入框是输入框加长.
   */
  private void clickedEditTextSize() {
    // 点击时地址输入框长度
    int editHeightDp = 36;
    // The left margin drops from 70 dp to 10 dp while the right stays at 90 dp, so the bar grows
    // 60 dp to the left into the space of the hidden controls.
    int editMarginLeftDp = 10;
    int editMarginRightDp = 90;
    int editHeightPx = convertDpToPx(editHeightDp);
    int editMarginLeftPx = convertDpToPx(editMarginLeftDp);
    int editMarginRightPx = convertDpToPx(editMarginRightDp);

    // 新建EditText的LayoutParams
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        editHeightPx);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    // 设置边距
    lp.setMargins(editMarginLeftPx, 0, editMarginRightPx, 0);
    // 设置修改参数后的EditText
    editText.setLayoutParams(lp);

    // 隐藏CONTROLs
    findViewById(R.id.stop).setVisibility(View.GONE);
    findViewById(R.id.homepage).setVisibility(View.GONE);
    findViewById(R.id.go_back).setVisibility(View.GONE);
    findViewById(R.id.go_forward).setVisibility(View.GONE);
    findViewById(R.id.refresh).setVisibility(View.GONE);
    findViewById(R.id.deletebtn).setVisibility(View.VISIBLE);
    findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);
    // Redraws the container after its children change visibility and size.
    findViewById(R.id.rerlative_address).invalidate();
  }

  /**
   * "判断字符串是否非空"
   */
  private boolean isStringNotEmpty(String msgString) {
    // Both null and the empty string give false.
    if (msgString != null && msgString.length() != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * "测试网络是否连接"
   */
  public void beforeSendRequest(String urlString) {
    // 如果可以发送请求
    ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Without an active, connected network no request is sent and onPostExecute never runs for
    // this ad.
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    // 如果网络存在且连接
    if (networkInfo != null && networkInfo.isConnected()) {
      // 发送请求
      new GetResponseHeader().execute(null, null, urlString);
    }
  }

  /**
   * "获取网页响应的状态码".
   */
  private void getResponseStateCode(String myurl) throws IOException {
    // 网络连接初始对象
    HttpURLConnection conn = null;
    try {
      // Only the status code is read; the body is never read, and disconnect in finally frees the
      // connection even when connecting throws.
      URL url = new URL(myurl);
      // URL.openConnection():返回一个新的连接
      conn = (HttpURLConnection) url.openConnection();
      // 连接超时时间,15秒
      conn.setConnectTimeout(15000);
      // 网络请求_GET
      conn.setRequestMethod("GET");
      // 允许读取响应
      conn.setDoInput(true);
      // 连接此URL引用的资源
      conn.connect();
      // 获取响应的状态码,从而正确处理返回结果
      RESPONSE_CODE = conn.getResponseCode();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * "获取响应的异步请求线程"
   */
  private class GetResponseHeader extends AsyncTask<Object, Object, String> {
    @Override
    protected String doInBackground(Object... params) {
      try {
        // On an IOException the stack trace is printed and RESPONSE_CODE keeps its previous value,
        // which is 0 on the first run.
        getResponseStateCode(adUrl);
      } catch (IOException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      // 当请求网页正常返回时继续显示广告
      // 否则广告界面不显示
      if (RESPONSE_CODE == HttpURLConnection.HTTP_OK) {
        webViewAd.loadUrl(adUrl);
      } else {
        webViewAd.setVisibility(View.GONE);
      }
    }
  }

  /**
   * "自定义ChromeClient"
   */
  private class WebChromeClientBase extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      mProgressBar.setProgress(newProgress);
      // The bar hides at 100 and reappears on the next progress value below 100, so each new load
      // shows it again.
      if (newProgress >= 100) {
        mProgressBar.setVisibility(View.GONE);
      } else if (mProgressBar.getVisibility() == View.GONE) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(newProgress);
      }
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
      super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      // Delegates to the default, so requests to open a new window are not handled.
      return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
  }

  /**
   * "自定义WebViewClient"
   */
  private class WebViewClientBase extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false keeps link navigation inside this web view; the progress bar is shown at
      // once, before the first progress callback.
      mProgressBar.setVisibility(View.VISIBLE);
      return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    // 至此完成了页面加载操作
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Every finished page, including back and forward steps, runs the toolbar and keyboard
      // reset.
      onWebViewPageFinished();
    };

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    };

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      super.doUpdateVisitedHistory(view, url, isReload);
    };
  }

  public class JavaScriptObject {
    Context mContxt;

    public JavaScriptObject(Context c) {
      mContxt = c;
    }

    // 关闭弹出的广告信息
    @JavascriptInterface
    public void closeme() {
      // Hides the ad view; any page loaded in either web view can call this.
      webViewAd.setVisibility(View.GONE);
    }

    // 打开链接
    @JavascriptInterface
    public void showURL(String url) {
      // Opens the page-supplied address in another app. Clearing the component and selector leaves
      // the system to pick the target by the VIEW action and BROWSABLE category alone.
      Uri uriUrl = Uri.parse(url);
      Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
      launchBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
      launchBrowser.setComponent(null);
      launchBrowser.setSelector(null);
      startActivity(launchBrowser);
    }
  }

  /**
   * "WebView广告加载页面client",重写某些方法.
   */
  private WebViewClientAd mWebViewClientAd = new WebViewClientAd();

  /**
   * "WebView加载数据时的基本设置,将链接调为WebView以加载数据"
   */
  private WebViewClientBase mWebViewClientBase = new WebViewClientBase();

  /**
   * "自定义ChromeClient"
   */
  private WebChromeClientBase mWebChromeClientBase = new WebChromeClientBase();
}
