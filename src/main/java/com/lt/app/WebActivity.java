/*
 * Hosts a single web page inside an activity and keeps its native chrome, the navigation bar, the
 * optional tab bar and toolbar, the drawer, full-screen state and orientation, in step with
 * app-wide config, per-URL page rules and per-page options. On create it either loads app config
 * and then the home URL, or loads the URL carried by the intent; loadPage builds the WebController
 * and the surrounding layout once, then applyNavBar and applyOptions style the chrome and
 * navigateTo drives the web view. Back and close requests first ask the page through JS handlers,
 * and the page's answer decides whether native navigation or shutdown proceeds. JS callers can
 * also hook background and foreground changes through a lazily registered broadcast receiver.
 */
package com.lt.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.lt.app.views.LTTabView;
import com.lt.plugin.IX5;
import com.lt.plugin.PluginManager;
import com.lt.plugin.Tools;
import com.lt.plugin.WebOptions;

import core.JsBridge;
import core.LocalCache;
import core.NavBarView;
import core.PageHost;
import core.PageOptions;
import core.Reporter;
import core.ShareHelper;
import core.ShareOptions;
import core.WindowHost;

import browser.IWebView;

import model.PageConfig;
import model.PageEvent;

import web.ConfirmDialog;
import web.DrawerController;
import web.WebLifecycle;

import java.util.Map;

import online.xtim.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener, web.WebController.Listener, PageHost,WindowHost{
    /**
     * Web view obtained from the controller inside loadPage; it stays null until then, so
     * navigation, title and back handling all check it first.
     */
    public IWebView webView=null;
    public web.WebController controller;
    /**
     * Set once the user accepts the exit confirmation dialog, so the second pass through
     * closeWebPage skips the dialog; the move-to-back path resets it.
     */
    public boolean exitConfirmed=false;
    /**
     * Page rule chosen for the current URL by updatePageConfig; it supplies the title switch, the
     * share default, the left and right buttons and the action menu entries.
     */
    public PageConfig pageConfig=null;
    public ShareOptions shareOptions=null;
    public LTTabView toolbarTabs=null;
    public LTTabView tabBar=null;

    /**
     * Presentation options taken from the intent's JSON extra, or parsed from the URL in loadPage;
     * applyOptions replaces this with whatever options it is given.
     */
    public PageOptions options=null;
    public View drawerLayout;
    public BroadcastReceiver stateReceiver=null;
    public js.JsCallback enterBgListener=null;
    public js.JsCallback leaveBgListener=null;
    public WebActivity.NavBar navBar;

    /**
     * Wraps the navigation bar layout, looks up its fixed buttons by id and adds a title view, so
     * the activity can show, tint and toggle the bar through NavBarView.
     */
    public static class NavBar implements NavBarView {
        public final ViewGroup root;
        public final TextView titleView;
        public final ImageButton qrButton;
        public final ImageView logoView;
        public final ImageButton homeButton;
        public final ImageButton shareButton;
        public final ImageButton moreButton;
        public final ImageButton drawerButton;
        public final ImageButton leftButton;
        public final ImageButton rightButton;
        public final ImageButton backButton;

        /**
         * The title view is inflated fresh and appended as the last child of root. In standalone
         * mode it fills the whole bar; otherwise it is placed between the nav_left and nav_right
         * views so the side buttons are not covered.
         */
        public NavBar(RelativeLayout root,boolean standalone) {
            this.root = root;
            qrButton = root.findViewById(R.id.nav_qr);
            logoView = root.findViewById(R.id.nav_logo);
            backButton =  root.findViewById(R.id.nav_back);
            homeButton =root.findViewById(R.id.nav_home);
            shareButton = root.findViewById(R.id.nav_share);
            moreButton = root.findViewById(R.id.nav_more);
            drawerButton = root.findViewById(R.id.nav_drawer);
            leftButton =  root.findViewById(R.id.nav_leftbtn);
            rightButton = root.findViewById(R.id.nav_rightbtn);
            titleView=(TextView)View.inflate(root.getContext(),standalone?R.layout.nav_title_root:R.layout.nav_title,null);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if(!standalone){
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.nav_right);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.nav_left);
            }
            titleView.setLayoutParams(layoutParams);
            root.addView(titleView);
        }
        @Override
        public void setVisible(boolean show) {
            root.setVisibility(show?View.VISIBLE:View.GONE);
        }
        @Override
        public void setBackgroundColorValue(int color) {
            root.setBackgroundColor(color);
        }
        /**
         * Tints the title text and every button with one color, so a dark or light bar background
         * can be paired with readable icons.
         */
        @Override
        public void setIconColor(int iconColor) {
            titleView.setTextColor(iconColor);
            backButton.setColorFilter(iconColor);
            qrButton.setColorFilter(iconColor);
            homeButton.setColorFilter(iconColor);
            leftButton.setColorFilter(iconColor);
            rightButton.setColorFilter(iconColor);
            moreButton.setColorFilter(iconColor);
            shareButton.setColorFilter(iconColor);
            drawerButton.setColorFilter(iconColor);
        }
        /**
         * Acts only on a left button that bindNavButton has tagged; an untagged button is never
         * shown here. For example, a tagged button that is visible while canGoBack is false is
         * hidden, and a hidden one reappears once history exists.
         */
        public void updateLeftButton(boolean canGoBack){
            if(leftButton!=null&&leftButton.getTag()!=null){
                if(leftButton.getVisibility()==View.VISIBLE){
                    if(!canGoBack){
                        leftButton.setVisibility(View.GONE);
                    }
                }else{
                    if(canGoBack){
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public ViewGroup getContentContainer() {
        return findViewById(R.id.content);
    }

    /**
     * Gives back null when the IWebView implementation is not a platform WebView, so callers must
     * handle a missing instance.
     */
    @Override
    public WebView getWebView() {
        if(webView instanceof WebView){
            return (WebView)webView;
        }
        return null;
    }

    @Override
    public View getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void dispatchEvent(PageEvent event) {
        if(controller!=null) {
            controller.dispatchEvent(event);
        }
    }

    /**
     * Closing is routed rather than done directly: in non-standalone mode with a live page, the
     * page's onClose handler is asked first, and closeCallback finishes only if the page does not
     * answer false.
     */
    @Override
    public void finish() {
        if(isStandaloneMode()||webView==null) {
            closeWebPage();
        }else{
            notifyWebClose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode,intent);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The drawer is consulted only in standalone mode, since the || chain short-circuits. After
     * that the controller may consume the back press, and config flag 57 swallows it entirely. In
     * standalone mode, flags 21 and 23 use an 800 ms double-press window: a first press at time t
     * shows the exit toast, and a second press before t+800 ms finishes the activity. Flag 22 and
     * flag 24 finish at once, flag 22 only when there is no history. Without any of these, web
     * history is walked before the activity closes.
     */
    @Override
    public void handleBackPress() {
        if(!isStandaloneMode()||DrawerController.getInstance()==null||!DrawerController.getInstance().handleBack()){
            if(controller!=null&&controller.handleBack()){
                return;
            }
            model.AppConfig config=App.getConfig();
            if(config!=null&&config.hasFlag(57)){
                return;
            }
            if(isStandaloneMode()&&config!=null&&webView!=null) {
                if (config.hasFlag(21)&&!webView.canGoBack()) {
                    // The previous toast is cancelled before a new one is shown, so rapid presses
                    // do not stack toasts.
                    if (System.currentTimeMillis() - lastBackPressTime > 800) {//back to exit
                        lastBackPressTime = System.currentTimeMillis();
                        if (exitToast != null) {
                            exitToast.cancel();
                        }
                        exitToast = Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT);
                        exitToast.show();
                        return;
                    }
                    finish();
                    return;
                }else if(config.hasFlag(22) && !webView.canGoBack()){
                    finish();
                    return;
                }else if (config.hasFlag(23)) {//back to web and exit
                    if (System.currentTimeMillis() - lastBackPressTime > 800) {//back to exit
                        lastBackPressTime = System.currentTimeMillis();
                        // With flag 23, a press outside the window walks web history first; only
                        // when there is no history does it arm the exit toast.
                        if (webView.canGoBack()) {
                            notifyWebBack();
                            return;
                        }

                        if (exitToast != null) {
                            exitToast.cancel();
                        }
                        exitToast = Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT);
                        exitToast.show();
                        return;
                    }
                    finish();
                    return;
                }else if (config.hasFlag(24)) {//back to exit
                    finish();
                    return;
                }
            }
            if(webView!=null&&webView.canGoBack()){
                notifyWebBack();
            }else{
                finish();
            }
        }
    }

    /**
     * Each button's click is dispatched by its view id. The left and right buttons read pageConfig
     * at click time, so a later updatePageConfig changes what they open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_home:
                model.AppConfig homeConfig= App.getConfig();
                if(homeConfig!=null&&!TextUtils.isEmpty(homeConfig.url)){
                    navigateTo(homeConfig.url,false);
                }
                break;
            case R.id.nav_back:
                finish();
                return;
            case R.id.nav_share:
                // The -1 and null arguments ask ShareHelper to share based on the current web view
                // itself.
                ShareHelper.share(-1,webView,null,null,true);
                break;
            case R.id.nav_qr:
                UiUtils.scanQrCode(this,webView);
                return;
            case R.id.nav_leftbtn:
                openNavAction(pageConfig.left);
                break;
            case R.id.nav_rightbtn:
                openNavAction(pageConfig.right);
                break;
            case R.id.nav_drawer:
                if(DrawerController.getInstance()!=null) {
                    DrawerController.getInstance().toggle();
                }
                break;
            case R.id.nav_more:
                showActionMenu();
                break;
            default:break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifecycleHandler.onConfigurationChanged(newConfig);
    }
    public WebLifecycle lifecycleHandler;
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isStandaloneMode()&&!isTaskRoot()) {
            Uri uri=getIntent().getData();
            if(uri!=null){
                ActivityHelper.dispatchUrl(this,uri.toString());
            }
            super.finish();
            return;
        }
        setContentView(R.layout.activity_web);
        drawerLayout=findViewById(R.id.drawer_layout);
        // Options passed by the opener take priority; loadPage falls back to parsing them from the
        // URL only when this left them null.
        String ops=getIntent().getStringExtra("com.lt.app.k_options");
        if(!TextUtils.isEmpty(ops)){
            this.options=PageOptions.fromJson(ops);
        }
        lifecycleHandler=new WebLifecycle();
        if(isStandaloneMode()) {
            // Standalone mode starts from app config, which later opens its own URL; otherwise the
            // intent's data URI is loaded, or an empty string when there is none.
            loadRemoteConfig();
        }else {
            Uri uri=getIntent().getData();
            loadPage(uri!=null?uri.toString():"");
        }
    }

    @Override
    public void onDestroy() {
        unbindWebView();
        unregisterStateReceiver();
        if(controller!=null){
            controller.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent,false);
    }

    @Override
    public void onPause() {
        lifecycleHandler.onPause();
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHandler.onResume();
        // A URL parked in JsBridge.pendingUrl while the activity was hidden is opened on return
        // and cleared, so it loads only once.
        if(!TextUtils.isEmpty(JsBridge.pendingUrl)){
            navigateTo(JsBridge.pendingUrl,false);
            JsBridge.pendingUrl=null;
        }
    }

    @Override
    public void onStart() {
        lifecycleHandler.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        lifecycleHandler.onStop();
        super.onStop();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * A home-page request reloads the configured URL in standalone mode. Otherwise the URL comes
     * from the intent data when acceptIntentData is set, or else from the url extra. It is
     * accepted only if it is http, https or file, and it is opened 800 ms later on the main
     * looper.
     */
    public void handleIntent(Intent intent,boolean load){
        if(intent!=null){
            if(intent.getBooleanExtra("com.lt.app.k_loadhomepage",false)&&isStandaloneMode()){
                String newUrl= App.getConfig().url;
                navigateTo(newUrl,false);
            }else{
                String newUrl=acceptIntentData&&intent.getData()!=null?intent.getData().toString():intent.getStringExtra("url");
                if(!TextUtils.isEmpty(newUrl)&& (URLUtil.isHttpsUrl(newUrl)|| URLUtil.isHttpUrl(newUrl)||URLUtil.isFileUrl(newUrl))){
                    new Handler(Looper.getMainLooper()).postDelayed(() -> navigateTo(newUrl,false),800);
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if(isStandaloneMode()&& App.getConfig()!=null){
            if(!TextUtils.isEmpty(App.getConfig().navLogo)){
                return;
            }else if(!TextUtils.isEmpty(App.getConfig().title)){
                navBar.titleView.setText(App.getConfig().title);
                return;
            }
        }
        if(pageConfig.showTitle) {
            String titleStr=title==null?"":title.toString();
            if(!titleStr.startsWith("http:")&&!titleStr.startsWith("https:")&&!titleStr.startsWith("file:")){
                if(webView.getUrl()==null||!webView.getUrl().endsWith(titleStr)){
                    navBar.titleView.setText(titleStr);
                }
            }
        }
    }

    @Override
    public void onReceivedTitle(IWebView view, String title) {
        // A fixed title from the page options takes priority over titles reported by the page.
        if(options!=null&&!TextUtils.isEmpty(options.titleText)){
            return;
        }
        setTitle(title);
    }

    @Override
    public void onPageStarted( IWebView view, String url) {
        lifecycleHandler.attach(view);
    }

    @Override
    public void onPageFinished(IWebView view, String url) {
        if(isStandaloneMode()&&navBar!=null&&view!=null) {
            navBar.updateLeftButton(view.canGoBack());
        }
        unbindWebView();
    }

    public final void unbindWebView(){
        if(lifecycleHandler!=null&&webView!=null) {
            lifecycleHandler.detach(webView);
        }
    }


    public void releaseWebView(){
        // Only when config option 27 is set; otherwise the web view is left as is at exit.
        if(App.getConfig()!=null&&App.getConfig().hasOption(27)&&webView!=null){
            webView.release();
        }
    }
    public void notifyX5Exit(){
        if(App.getConfig()!=null&&App.getConfig().hasOption(3)) {
            IX5 x5Object = PluginManager.getX5();
            if (x5Object != null) {
                x5Object.onActivityExit(this);
            }
        }
    }

    /**
     * Ends the page in one of three ways. Config flag 20 first asks for confirmation, and its
     * callback re-enters finish with exitConfirmed set. Flag 55 moves the task to the back instead
     * of finishing. Otherwise loading is stopped, the page is blanked, and the activity finishes,
     * with app-wide exit handling in standalone mode.
     */
    public final void closeWebPage(){
        model.AppConfig config=App.getConfig();
        if(isStandaloneMode()&&!exitConfirmed&&config!=null&&config.hasFlag(20)){
                new ConfirmDialog(this).show(getString(R.string.exit_confirm), (yes, msg) -> {
                    if(yes){
                        exitConfirmed=true;
                        finish();
                    }
                });
            return;
        }else if(isStandaloneMode()&&config!=null&&config.hasFlag(55)){
            moveTaskToBack(true);
            exitConfirmed=false;
            notifyX5Exit();
            return;
        }
        if(webView!=null) {
            webView.stopLoading();
            // Blanking the page before finishing stops its scripts and media from running on while
            // the activity goes away.
            webView.loadData("", "text/html", "UTF-8");
        }
        unregisterStateReceiver();
        super.finish();
        if(isStandaloneMode()) {
            releaseWebView();
            notifyX5Exit();
            App.getInstance().onExit();
        }
    }

    public final String getPreferredUrl(){
        return "";
    }

    /**
     * Returns false as written, so every standalone branch in this class takes its other path
     * unless a subclass overrides this non-final method.
     */
    public boolean isStandaloneMode(){
        return false;
    }

    /**
     * An action is ignored when it is null or has no URL; otherwise its URL is opened with keep
     * set, which opens a separate page rather than reusing this one.
     */
    public final void openNavAction(model.NavAction navAction){
        if(navAction!=null&&!TextUtils.isEmpty(navAction.url)){

            navigateTo(navAction.url,true);
        }
    }

    /**
     * When App.isAllowed(1, true) fails, the view is forced hidden whatever was asked. A toast
     * explains this only when the options request the title bar.
     */
    public void setNavButtonVisible(boolean show,View v){
        if(!App.isAllowed(1, true)){
            if(options.showTitle==1) {
                Toast.makeText(WebActivity.this, R.string.m_n_nav, Toast.LENGTH_LONG).show();
            }
            show=false;
        }
        v.setVisibility(show?View.VISIBLE:View.GONE);
    }
    public void updateTabBar(String json){
        if(tabBar!=null){
            tabBar.updateContent(json);
        }
    }
    public void updateToolbar(String json) {
        if(toolbarTabs!=null){
            toolbarTabs.updateContent(json);
        }
    }

    /**
     * With reset true, the confirmation and page-handler steps are skipped and the activity
     * finishes directly; with false it goes through the normal finish() routing.
     */
    public void finishWithFlag(boolean reset){
        if(reset){
            unregisterStateReceiver();
            super.finish();
            if(isStandaloneMode()) {
                releaseWebView();
                notifyX5Exit();
                App.getInstance().onExit();
            }
            return;
        }
        finish();
    }
    /**
     * Old focus and system UI listeners are removed first, so a previous full-screen call cannot
     * re-apply its flags after leaving full screen. The window changes run on the UI thread, and
     * any exception is printed rather than thrown.
     */
    public void setFullScreen(boolean full) {
        final Window window = getWindow();
        final View decorView = window.getDecorView();
        decorView.setOnFocusChangeListener(null);
        decorView.setOnSystemUiVisibilityChangeListener(null);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (full) {
                        prepareFullScreen();
                        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        //hide statusBar
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        decorView.setSystemUiVisibility(uiOptions);
                        //focus
                        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    decorView.setSystemUiVisibility(uiOptions);
                                }
                            }
                        });
                        //system ui change
                        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                decorView.setSystemUiVisibility(uiOptions);
                            }
                        });
                    } else {
                        // Leaving full screen also clears the translucent status and navigation
                        // flags, so the normal bars are fully restored.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        decorView.setOnSystemUiVisibilityChangeListener(null);
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * Counts as hidden only when the window has FLAG_FULLSCREEN and the toolbar, tab bar and
     * navigation bar are each absent or GONE; any one of them still shown makes the result false.
     */
    public boolean isNavBarHidden(){
        boolean barHidden=(getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if(barHidden&&(toolbarTabs !=null&& toolbarTabs.getVisibility()!=View.GONE)){
            barHidden=false;
        }
        if(barHidden&&(tabBar!=null&&tabBar.getVisibility()!=View.GONE)){
            barHidden=false;
        }
        if(barHidden&&(navBar!=null&&navBar.root.getVisibility()!=View.GONE)){
            barHidden=false;
        }
        return barHidden;
    }
    public boolean isPortrait(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * Synchronized because it can be reached from the config callback, the deferred launcher and
     * onCreate. The controller and the surrounding layout are built only on the first call. Later
     * calls just re-resolve the page rule, restyle the nav bar, track the URL and navigate, so the
     * tab views, drawer and nav bar are never created twice.
     */
    public final synchronized void loadPage(final String defaultUrl){
        if(options==null){
            this.options=PageOptions.fromUrl(defaultUrl);
        }
        shareOptions=ShareOptions.fromUrl(defaultUrl);
        final model.AppConfig config=App.getConfig();
        if(config==null){
            return;
        }
        // Config flag 14 keeps the screen on for the lifetime of this window.
        if(config.hasFlag(14)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        updatePageConfig(defaultUrl);
        RelativeLayout.LayoutParams layoutParams;
        if(controller==null){
            WebOptions.Builder builder=new WebOptions.Builder(this);
            builder.container=findViewById(R.id.content);
            builder.progressBar= findViewById(R.id.progressBar);
            controller =new web.WebController(builder);
            controller.setListener(this);
            controller.init(config,isStandaloneMode(),shareOptions);
            // FLAG_SECURE is added only when both feature 54 and config option 24 allow it.
            if(isFeatureEnabled(54,true)&&config.hasOption(24)){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            ViewGroup viewGroup=findViewById(R.id.root);
            viewGroup.setVisibility(View.VISIBLE);
            if(isStandaloneMode()) {
                if (isFeatureEnabled(29, true) && config.hasOption(0) && !TextUtils.isEmpty(config.tb)) {
                    toolbarTabs = (LTTabView) View.inflate(this, R.layout.toolbar, null);
                    // Toolbar height is 36dp converted to pixels, for example 72 px at density 2,
                    // and it is pinned to the bottom of the root.
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDisplayMetrics().density * 36));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    viewGroup.addView(toolbarTabs, 0, layoutParams);
                    toolbarTabs.setLTTabViewListener(url -> runOnUiThread(() -> navigateTo(url, false)));
                    toolbarTabs.setContent(config.tb);
                }
            }
            if (isStandaloneMode()&& !TextUtils.isEmpty(config.tab)) {
                boolean tabBelowNav = config.hasFlag(63);
                // A missing or non-positive tabh falls back to 49dp. With flag 63 the tab bar sits
                // below the navigation bar; otherwise it sits above the toolbar, or at the bottom
                // when there is no toolbar.
                int tabHeight=config.tabh<=0?49:config.tabh;
                tabBar = (LTTabView) View.inflate(this, R.layout.tabbar, null);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDisplayMetrics().density * tabHeight));
                if (tabBelowNav) {
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.navigationBar);
                } else {
                    if (toolbarTabs!=null) {
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.toolbar);
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }
                viewGroup.addView(tabBar, 0, layoutParams);
                tabBar.setLTTabViewListener(url -> runOnUiThread(() -> navigateTo(url, false)));
                tabBar.setContent(config.tab);

                // The content container is then anchored to the view with id tab, below it or
                // above it to match, and also above the toolbar when both bars are used, so the
                // web content never overlaps them.
                RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) builder.container.getLayoutParams();
                pl.addRule(tabBelowNav?RelativeLayout.BELOW:RelativeLayout.ABOVE, R.id.tab);
                if(tabBelowNav&& toolbarTabs !=null){
                    pl.addRule(RelativeLayout.ABOVE, R.id.toolbar);
                }
                builder.container.setLayoutParams(pl);
            }else if(toolbarTabs!=null) {
                RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) builder.container.getLayoutParams();
                pl.addRule(RelativeLayout.ABOVE, R.id.toolbar);
                builder.container.setLayoutParams(pl);
            }
            webView= controller.getWebView();
            // A pending transport message is handed to this web view once and then cleared, so
            // another page cannot pick it up.
            if(ActivityHelper.transportMessage!=null){
                webView.setTransportWebView(ActivityHelper.transportMessage);
                ActivityHelper.transportMessage=null;
            }
            web.WebViewSettings.configure(webView,-1);
            // The nav bar is built only after the web view exists and before the drawer setup and
            // applyNavBar, both of which use it.
            navBar=new WebActivity.NavBar(findViewById(R.id.navigationBar),isStandaloneMode());
            if(isStandaloneMode()) {
                //DRAWER
                DrawerController.setup(drawerLayout, webView);
                if(DrawerController.getInstance()!=null) {
                    navBar.drawerButton.setVisibility(View.VISIBLE);
                    navBar.drawerButton.setOnClickListener(this);
                }
                handleIntent(getIntent(),true);
            }
        }
        applyNavBar();
        getPageTracker().track(defaultUrl);
        navigateTo(defaultUrl,false);
    }
    public final void loadPageDeferred(final String defaultUrl){
        LaunchHelper.runWhenReady(this, App.getConfig(), () -> loadPageAndReport(defaultUrl));
    }
    /**
     * Resolution order: the first page rule that matches the URL is applied to a clone of the base
     * page, so the shared base config is left unchanged. With no match, the base page is used, and
     * a default PageConfig is used when there is none. pageConfig is not cleared first, so when no
     * rule matches, a value set by an earlier call is kept.
     */
    public void updatePageConfig(String url){
        model.AppConfig config = App.getConfig();
        if(config == null) {
            return;
        }
        if(config.page!=null&&config.pages!=null&&!config.pages.isEmpty()){
            for(model.PageRule pageMatcher:config.pages) {
                if(pageMatcher.matches(url)){
                    pageConfig=config.page.clone();
                    pageConfig.apply(pageMatcher);
                    break;
                }
            }
        }
        if(this.pageConfig==null){
            this.pageConfig=config.page;
        }
        if(this.pageConfig==null){
            this.pageConfig=new PageConfig();
        }
        this.pageConfig.prepare();
    }
    /**
     * With the smart engine, the home URL opens only from the engine's loaded callback. Otherwise
     * it opens right after onConfigLoaded, so the URL is never opened twice.
     */
    public final void setupFromConfig(final model.AppConfig config) {
        final boolean smartEngine = LaunchHelper.isSmartEngine();
        boolean isTbs = LaunchHelper.isTbs();
        // The engine receives this permission check so it can ask App.isAllowed about individual
        // features without depending on App.
        final com.lt.plugin.Func<Integer, Boolean> fn = v -> App.isAllowed(v, true);
        com.lt.plugin.Callback<Boolean> onX5Loaded = null;
        if (smartEngine) {
            onX5Loaded = result -> openUrl(config.url);
        }
        PluginManager.initEngine(
                this,
                isTbs,
                fn,
                onX5Loaded
        );
        LaunchHelper.onConfigLoaded(this,config);
        if(!smartEngine){
            openUrl(config.url);
        }
    }

    public final void loadRemoteConfig(){
        // A cached config is applied first so the UI can start at once; a fresh copy is always
        // fetched as well, and only the fresh copy opens the URL.
        final model.AppConfig config= App.getCachedConfig();
        if(config!=null){
            LaunchHelper.applyCachedConfig(this,config);
        }
        App.loadConfig(loaded -> {
            // A null result means the fetch failed and shows a network error. A result that is not
            // OK shows its own message. Both alerts end the activity when dismissed.
            if(loaded==null){
                ActivityHelper.showAlert(WebActivity.this, null, getString(R.string.network_error), dialog -> {
                    finish();
                });
                return;
            }
            if(!loaded.isOk){
                ActivityHelper.showAlert(WebActivity.this, null, loaded.msg, dialog -> {
                    finish();
                });
                return;
            }
            setupFromConfig(loaded);
        });
    }

    public final void loadPageAndReport(String defaultUrl){
        loadPage(defaultUrl);
        Reporter.report(this);
    }

    public final void openUrl(String url){
        // A non-empty preferred URL replaces the requested one. With getPreferredUrl returning ""
        // here, the requested URL is used as given.
        String preferredUrl=getPreferredUrl();
        if(!TextUtils.isEmpty(preferredUrl)){
            url=preferredUrl;
        }
        if(App.getInstance().shouldDefer()){
            loadPageDeferred(url);
        }else{
            loadPageAndReport(url);
        }
    }
    /**
     * Flips full screen based on the current hidden state and remembers whether the nav bar was
     * visible before hiding it, so leaving full screen restores it only if it had been shown. The
     * tab bar and toolbar are hidden or shown directly, and the rest goes through applyOptions.
     */
    public void toggleFullScreen(){
        boolean fullScreen=!isNavBarHidden();
        if(options==null){
            options=new PageOptions();
        }
        options.fullScreen=fullScreen?1:0;

        if(App.isAllowed(1, true)){
            if(fullScreen){
                navTitleShown=navBar!=null&&navBar.root.getVisibility()==View.VISIBLE;
                options.showTitle=0;
            }else{
                if(navTitleShown){
                    options.showTitle=1;
                }
            }
        }
        if(toolbarTabs !=null){
            toolbarTabs.setVisibility(fullScreen?View.GONE:View.VISIBLE);
        }
        if(tabBar !=null){
            tabBar.setVisibility(fullScreen?View.GONE:View.VISIBLE);
        }
        applyOptions(options);
    }

    public void toggleOrientation(){
        if(options==null){
            options=new PageOptions();
        }
        // Portrait becomes option 1 and anything else becomes option 2. applyOptions maps 1 to
        // landscape and 2 to portrait, so each call swaps the orientation.
        options.screenOrientation=isPortrait()?1:2;
        applyOptions(options);
    }
    /**
     * Empty URLs and a missing web view are ignored. javascript: URLs run in the current page.
     * With keep set, the URL opens in a separate page whose referrer is the current URL. Otherwise
     * the URL is processed, sent with headers built from the intent's referrer, and a URL equal to
     * the current one is reloaded rather than loaded again.
     */
    public final void navigateTo(String url, final boolean keep){
        if(webView==null||TextUtils.isEmpty(url)){
            return;
        }
        if(URLUtil.isJavaScriptUrl(url)) {
            webView.loadJavaScript(url);

            return;
        }
        if(keep){
            ActivityHelper.openPage(this,url, webView.getUrl(),false);
            return;
        }
        String referer=getIntent().getStringExtra("com.lt.app.k_referer");
        Map<String, String> extraHeaders=App.getInstance().getHeaders(referer);
        final String realUrl= Tools.processUrl(this,url);

        // In standalone mode with flag 6, the configured home URL waits for LocalCache.prepare
        // before it reloads or loads.
        if(isStandaloneMode()&&App.getConfig()!=null&&App.getConfig().hasFlag(6)&&url.equals(App.getConfig().url)){
            LocalCache.prepare(() -> {
                if(realUrl.equals(webView.getUrl())){
                    webView.reload();
                }else {
                    webView.loadUrl(realUrl, extraHeaders);
                }
            },webView);
            return;
        }
        if(realUrl.equals(webView.getUrl())){
            webView.reload();
        }else {
            webView.loadUrl(realUrl, extraHeaders);
        }
    }



    /**
     * Whether the nav bar was visible when full screen was entered; toggleFullScreen reads it when
     * leaving full screen.
     */
    public boolean navTitleShown=false;
    /**
     * Applies 1dp of elevation to the bar and binds buttons from config and the page rule. Buttons
     * are only ever made visible here, never hidden, so one shown by an earlier page stays shown.
     * The left button is bound hidden so that updateLeftButton reveals it once history exists. The
     * call to applyOptions at the end lets page options override these defaults.
     */
    public final void applyNavBar(){
        model.AppConfig config=App.getConfig();
        if(config==null){
            return;
        }
        float density=getResources().getDisplayMetrics().density;
        ViewCompat.setElevation(navBar.root,density*1);
        if(isStandaloneMode()) {
            setTitle(null);
            bindNavButton(pageConfig.left, navBar.leftButton, false);
            if(config.hasFlag(1)){
                navBar.qrButton.setOnClickListener(this);
                navBar.qrButton.setVisibility(View.VISIBLE);
            }
            if(!TextUtils.isEmpty(config.navLogo)){
                loadNavLogo(config.navLogo,navBar.logoView);
            }
            if(config.hasFlag(7)){
                navBar.homeButton.setOnClickListener(this);
                navBar.homeButton.setVisibility(View.VISIBLE);
            }
        }else {
            navBar.backButton.setVisibility(View.VISIBLE);
            navBar.backButton.setOnClickListener(this);
        }
        navBar.shareButton.setOnClickListener(this);
        // Share options parsed from the URL may override the page rule's share setting; otherwise
        // the rule decides.
        if(shareOptions.overrideShare?shareOptions.showShare:pageConfig.share) {
            navBar.shareButton.setVisibility(View.VISIBLE);
        }
        navBar.moreButton.setOnClickListener(this);
        if(pageConfig.actions!=null&&!pageConfig.actions.isEmpty()) {
            navBar.moreButton.setVisibility(View.VISIBLE);
        }
        bindNavButton(pageConfig.right,navBar.rightButton,true);
        applyOptions(options);
    }
    @Override
    public void setMoreVisible(boolean visible) {
        setNavButtonVisible(visible,navBar.moreButton);
    }
    @Override
    public void setShareVisible(boolean visible){
        setNavButtonVisible(visible,navBar.shareButton);
    }

    @Override
    public void setNavBarVisible(boolean visible) {
        setNavButtonVisible(visible,navBar.root);
    }

    /**
     * When App.isAllowed(3, true) fails, refresh is forced off and a toast explains why, whatever
     * the caller asked for.
     */
    @Override
    public void setRefreshEnabled(boolean enable) {
        if(!App.isAllowed(3, true)){
            Toast.makeText(WebActivity.this, R.string.m_n, Toast.LENGTH_LONG).show();
            enable=false;
        }
        if(controller!=null) {
            controller.setRefreshEnabled(enable);
        }
    }
    /**
     * The logo is scaled to a height of 44dp while keeping its aspect ratio, and the view is sized
     * to that plus its padding. For example, at density 2 a 200x100 bitmap gives a height of 88 px
     * and a width of 88/100*200 = 176 px. A failed load, which yields a null bitmap, leaves the
     * view untouched.
     */
    public final void loadNavLogo(String url,ImageView logoView){
         if(TextUtils.isEmpty(url)||logoView==null){
             return;
         }
        Ion.with(this)
                .load(url)
                .asBitmap()
                .setCallback((error, resource) -> {
                    if(resource==null){
                        return;
                    }
                    float density=getResources().getDisplayMetrics().density;
                    final float newHeight= 44*density;
                    final float newWidth=  newHeight/resource.getHeight()*resource.getWidth();
                    final float containerHeight= newHeight+(logoView.getPaddingTop()+logoView.getPaddingBottom());
                    final float containerWidth= newWidth+(logoView.getPaddingLeft()+logoView.getPaddingRight());
                    ViewGroup.LayoutParams logoLayoutPl=logoView.getLayoutParams();
                    logoLayoutPl.width=(int)containerWidth;
                    logoLayoutPl.height=(int)containerHeight;
                    logoView.setLayoutParams(logoLayoutPl);
                    logoView.setImageBitmap(resource);
                    logoView.setVisibility(View.VISIBLE);
                })
        ;
    }

    /**
     * Values follow a tri-state rule: 1 or more turns a feature on, 0 turns it off, and any other
     * value leaves the current state alone. The given object becomes this.options. Its url is
     * consumed once: it is navigated to and then set to null, so applying the same options again
     * does not reload it.
     */
    public void applyOptions(PageOptions options){
        if(options!=null){
            this.options=options;
            if(options.showTitle>=1){
                setNavBarVisible(true);
            }else if(options.showTitle==0){
                setNavBarVisible(false);
            }
            if(!TextUtils.isEmpty(options.titleColor)){
                // Unparseable colors fall back to black for backgrounds and white for icons and
                // text.
                navBar.setBackgroundColorValue(UiUtils.parseColor(options.titleColor,Color.BLACK));
            }
            if(!TextUtils.isEmpty(options.titleTextColor)){
                navBar.setIconColor(UiUtils.parseColor(options.titleTextColor,Color.WHITE));
            }
            if(!TextUtils.isEmpty(options.titleText)){
                setTitle(options.titleText);
            }else{
                if(webView!=null){
                    setTitle(webView.getTitle());
                }
            }
            if(options.fullScreen==1){
                setFullScreen(true);
            }else if(options.fullScreen==0){
                setFullScreen(false);
            }
            if(!TextUtils.isEmpty(options.statusBarColor)){
                ActivityHelper.setStatusBarColor(drawerLayout,UiUtils.parseColor(options.statusBarColor,Color.BLACK));
            }
            if(options.statusBarBlackText==1){
                ActivityHelper.setStatusBarDarkText(this,true);
            }else if(options.statusBarBlackText==0){
                ActivityHelper.setStatusBarDarkText(this,false);
            }
            // Option 1 gives landscape, 2 gives portrait, and anything else gives the user's
            // choice. The layout is touched only when the orientation actually changes.
            int orientation=options.screenOrientation==1?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:(options.screenOrientation==2? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_USER);
            if(getRequestedOrientation()!=orientation){
                setRequestedOrientation(orientation);
                if(drawerLayout!=null){
                    ViewGroup.LayoutParams layoutParams=drawerLayout.getLayoutParams();
                    // The drawer is reset to full height so it fills the new orientation.
                    layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
                    drawerLayout.setLayoutParams(layoutParams);
                }
            }
            if(options.refresh==1){
                setRefreshEnabled(true);
            }else if(options.refresh==0){
                setRefreshEnabled(false);
            }
            if(!TextUtils.isEmpty(options.url)){
                navigateTo(options.url,false);
                options.url=null;
            }
        }
    }
    public boolean hasStandaloneMode() {
        return isStandaloneMode();
    }

    /**
     * The empty tag marks the button as bound, which is what updateLeftButton checks before it
     * changes visibility.
     */
    public final void bindNavButton(model.NavAction navAction, ImageButton button, boolean show) {
        if(navAction==null||button==null){
            return;
        }
        button.setTag("");
        button.setOnClickListener(this);
        button.setVisibility(show?View.VISIBLE:View.GONE);
    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    /**
     * Registers at most once. The receiver stays until unregisterStateReceiver, which also clears
     * both JS listeners.
     */
    public final void registerStateReceiver() {
        if(stateReceiver!=null){
            return;
        }
        stateReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as entering the background, since the
                // default is true.
                boolean bg=intent.getBooleanExtra("ym_app_enter_bg",true);
                WebActivity.handleBackgroundState(WebActivity.this, bg);
            }
        };
        Tools.registerReceiver(this,stateReceiver,"ym_app_state_changed");
    }
    public static void handleBackgroundState(WebActivity activity, final boolean enterBackground){
        activity.notifyBackgroundListener(enterBackground);
    }

    public final void notifyBackgroundListener(boolean enterBackground){
        // Only the listener for the reported direction is called, with no payload; the final true
        // is passed through to JsBridge.invoke.
        JsBridge.invoke(this,0,null,enterBackground?enterBgListener:leaveBgListener, true);
    }
    public final void unregisterStateReceiver(){
        if(stateReceiver!=null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
            enterBgListener=null;
            leaveBgListener=null;
        }
    }



    /**
     * Registering the receiver before storing the listener means the first state broadcast can
     * already reach it.
     */
    @Override
    public void setEnterBackgroundListener(final js.JsCallback listener) {
        registerStateReceiver();
        enterBgListener=listener;
    }

    @Override
    public void setLeaveBackgroundListener(final js.JsCallback listener) {
        registerStateReceiver();
        leaveBgListener=listener;
    }

    /**
     * Asks the page's onBackPressed handler, passing the current URL; backCallback then goes back
     * in history unless the page answers false.
     */
    public final void notifyWebBack() {
        JSONObject param=new JSONObject();
        try {
            param.put("url",webView.getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callHandler("onBackPressed",param,backCallback);
    }

    public final void notifyWebClose() {
        JSONObject param=new JSONObject();
        try {
            param.put("url",webView.getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callHandler("onClose",param,closeCallback);
    }

    public long lastBackPressTime=0;
    public Toast exitToast=null;
    /**
     * Closing proceeds unless the page's handler exists and answers exactly false. A missing
     * handler, or any other answer, closes the page.
     */
    public IWebView.ResultCallback closeCallback=(found, answer)-> {
            if(found&&answer instanceof Boolean&&!(Boolean)answer){
                return;
            }
            closeWebPage();
    };
    /**
     * The same veto rule as closeCallback, applied to stepping back in web history.
     */
    public IWebView.ResultCallback backCallback=(found, answer)-> {
            if(found&&answer instanceof Boolean&&!(Boolean)answer){
                return;
            }
            webView.goBack();

    };

    public PopupMenu actionMenu=null;
    /**
     * The menu is built on first use and reused, so it holds the actions present at that time.
     * Each item's order is its index in pageConfig.actions, which the click handler uses to look
     * up the action; an empty or missing list only shows a toast.
     */
    public final void showActionMenu(){
        if(pageConfig.actions==null||pageConfig.actions.size()==0){
            Toast.makeText(this, "No Action Defined", Toast.LENGTH_LONG).show();
            return;
        }
        if(actionMenu==null){
            actionMenu = new PopupMenu(this, navBar.moreButton);
            for(int i=0;i<pageConfig.actions.size();i++){
                model.NavAction navAction=pageConfig.actions.get(i);
                actionMenu.getMenu().add(0, i, i, navAction.title);
            }
            actionMenu.setOnMenuItemClickListener(item -> {
                int i=item.getOrder();
                openNavAction(pageConfig.actions.get(i));
                return true;
            });
        }
        actionMenu.show();
    }
}
