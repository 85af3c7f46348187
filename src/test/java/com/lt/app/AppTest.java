/*
 * Drives MainActivity and WebActivity under Robolectric while a loopback HttpServer answers the
 * app's config request and records its POSTed launch reports. Tests either go through the server
 * with start or launch, which wait for the web view to appear, or set App.config directly with
 * open and skip the network. Shadow web views record loads, scripts and clients instead of running
 * pages. Assertions therefore read the last loaded URL or evaluated script, and answer plays the
 * page's reply to a script.
 */
package com.lt.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.WindowManager.LayoutParams.*;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.*;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.lt.plugin.x5.X5Plugin;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import online.xtim.app.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import web.DrawerController;

/** The app's features, against an HTTP server of the test's own on config_url's port. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The app.test URLs are never fetched, since the shadow web view only records them; only
     * config_url's port is really served.
     */
    static final String SITE = "http://app.test/";
    static final String HOME = SITE + "home";
    /**
     * A JSON fragment, not a whole object: config() splices it after the base fields.
     */
    static final String PAGE = "\"page\":{\"share\":true,\"left\":{\"url\":\"http://app.test/l\"},\"right\":{\"url\":\"http://app.test/r\"},"
            + "\"actions\":[{\"title\":\"A\",\"url\":\"http://app.test/a\"}]}";
    static final String TABS = "[{\"title\":\"One\",\"url\":\"http://app.test/1\"},{\"title\":\"Two\",\"url\":\"http://app.test/2\"}]";
    /**
     * Written by the server's handler thread while the test thread reads it, hence the concurrent
     * list.
     */
    final List<String> reports = new CopyOnWriteArrayList<>();
    HttpServer server;
    /**
     * The handler joins this future. A test can therefore swap in an incomplete one to hold back
     * the config answer until it calls complete.
     */
    volatile CompletableFuture<String> config;

    @Before
    public void resetApp() {
        // App.config is static, so without this one test's config would still be set when the next
        // test starts.
        App.config = null;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    static String configUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.config_url);
    }

    static String config(String fields) {
        return "{\"ok\":true,\"url\":\"" + HOME + "\",\"report\":\"" + configUrl() + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    /**
     * Each call replaces the answer. The server itself is created once per test and reused by
     * later calls.
     */
    void serve(String json) throws Exception {
        config = CompletableFuture.completedFuture(json);
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(configUrl()).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[0];
            if ("POST".equals(exchange.getRequestMethod())) {
                reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            } else if (exchange.getRequestURI().getPath().endsWith(".png")) {
                body = Files.readAllBytes(Path.of("stubs/server/logo.png"));
            } else {
                body = config.join().getBytes(UTF_8);
            }
            // For an empty body, -1 tells HttpServer that no body follows, whereas 0 would mean a
            // chunked body. serve("") and POST replies take this path.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    ActivityController<MainActivity> start(String fields) throws Exception {
        serve(config(fields));
        // setup runs create, start and resume. The config fetch finishes later, so webView is
        // still null here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().webView != null);
        return controller;
    }

    MainActivity launch(String fields) throws Exception {
        return start(fields).get();
    }

    static WebActivity open(String fields, Intent intent) throws Exception {
        // Parses the config in place, without a server, so the WebActivity sees it on its first
        // create.
        App.config = model.AppConfig.fromJson(config(fields));
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    static ShadowWebView web(WebActivity activity) {
        return shadowOf(activity.getWebView());
    }

    static void answer(WebActivity activity, String value) {
        // Only the most recent evaluateJavascript callback is answered, so each answer must follow
        // the script it replies to.
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    static void idle(long millis) {
        // idleFor runs tasks due within the given time; idle then runs whatever those tasks posted
        // for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds, running due main-looper tasks and sleeping 10 ms so the HTTP
        // threads can progress. The assert fails the test if the condition never holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    static String title(WebActivity activity) {
        return activity.navBar.titleView.getText().toString();
    }

    static RelativeLayout.LayoutParams params(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void launchOpensHomeBuildsNavBarAndReports() throws Exception {
        MainActivity a = launch(PAGE + ",\"title\":\"Shop\",\"flags\":[1,7]");
        assertEquals(HOME, web(a).getLastLoadedUrl());
        assertEquals("Shop", title(a));
        for (View button : new View[]{a.navBar.qrButton, a.navBar.homeButton, a.navBar.shareButton, a.navBar.moreButton, a.navBar.rightButton}) {
            assertTrue(shown(button));
        }
        waitFor(() -> !reports.isEmpty());
        // JSONObject escapes '/', so HOME is expected as http:\/\/app.test\/home. The report body
        // doubles as the failure message.
        assertTrue(reports.get(0), reports.get(0).contains("\"package\":\"online.xtim.app\",\"pages\":[\"" + HOME.replace("/", "\\/")));
    }

    @Test
    public void cachedConfigStandsUntilTheServerAnswersAndSplashDefersThePage() throws Exception {
        App.getInstance().getSharedPreferences("app", 0).edit().putString("config", config("\"title\":\"Cached\"")).commit();
        // serve("") only starts the server; the next line swaps in an unfinished future, so the
        // config request hangs.
        serve("");
        config = new CompletableFuture<>();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While the server has not answered, the config cached in the "app" preferences is in
        // force.
        assertEquals("Cached", App.getConfig().title);
        config.complete(config("\"title\":\"Live\",\"splash\":3000"));
        // launchTime turning positive is the sign the live config arrived. The 3000 ms splash must
        // then keep webView null until the clock has advanced that far.
        waitFor(() -> App.getInstance().launchTime > 0);
        assertTrue("Live".equals(App.getConfig().title) && a.webView == null);
        idle(3000);
        assertEquals(HOME, web(a).getLastLoadedUrl());
    }

    @Test
    public void launchFailsWithAnAlertThenCloses() throws Exception {
        // No server is started yet in this test, so nothing listens on config_url's port and the
        // request fails.
        MainActivity down = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAlertCloses(down, down.getString(R.string.network_error));
        serve("{\"ok\":false,\"msg\":\"Closed today\"}");
        assertAlertCloses(Robolectric.buildActivity(MainActivity.class).setup().get(), "Closed today");
    }

    /**
     * The activity must stay open while the alert is up and finish only once it is dismissed.
     */
    static void assertAlertCloses(MainActivity activity, String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(activity::isFinishing);
    }

    @Test
    public void openPageLoadsWithRefererAndAppliesOptions() throws Exception {
        // %23 is '#', so titleColor is #ff0000. The titleText value later wins over the page's own
        // title.
        String url = SITE + "p?titleText=Hi&titleColor=%23ff0000&showShare=1";
        WebActivity a = open("", view(url).putExtra("com.lt.app.k_referer", SITE + "from"));
        assertEquals(url, web(a).getLastLoadedUrl());
        assertEquals(SITE + "from", web(a).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(shown(a.navBar.backButton));
        assertEquals(0xffff0000, ((ColorDrawable) a.navBar.root.getBackground()).getColor());
        web(a).getWebChromeClient().onReceivedTitle(a.getWebView(), "Page");
        assertEquals("Hi", title(a));
        // Without titleText in the URL, the second activity shows the title the page reports.
        WebActivity b = open("", view(SITE + "p").putExtra("com.lt.app.k_options",
                "{\"screenOrientation\":1,\"statusBarColor\":\"#00ff00\",\"statusBarBlackText\":1}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, b.getRequestedOrientation());
        assertEquals(0xff00ff00, b.getWindow().getStatusBarColor());
        assertNotEquals(0, b.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        web(b).getWebChromeClient().onReceivedTitle(b.getWebView(), "Page");
        assertEquals("Page", title(b));
    }

    @Test
    public void backAsksThePageBeforeGoingBackOrClosing() throws Exception {
        WebActivity a = open("", view(SITE + "p"));
        web(a).setCanGoBack(true);
        a.onBackPressed();
        // With canGoBack true, back first asks the page through an "onBackPressed" script.
        // "[false]" cancels, and "null" lets goBack run, so exactly one goBack is counted.
        assertTrue(web(a).getLastEvaluatedJavascript().contains("\"onBackPressed\""));
        answer(a, "[false]");
        a.onBackPressed();
        answer(a, "null");
        assertEquals(1, web(a).getGoBackInvocations());
        web(a).setCanGoBack(false);
        a.navBar.backButton.performClick();
        // When there is no history, the back button asks "onClose" instead. "[false]" keeps the
        // activity open, and "[null]" lets it finish.
        assertTrue(web(a).getLastEvaluatedJavascript().contains("\"onClose\""));
        answer(a, "[false]");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        answer(a, "[null]");
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawerAndVideoCloseFirstThenBackFollowsFlags() throws Exception {
        MainActivity a = launch("\"drawer\":\"menu.html\",\"flags\":[21]");
        a.navBar.drawerButton.performClick();
        // The drawer's own web view is child 1 of the drawer layout. A bare file name is loaded
        // from the assets folder.
        WebView panel = (WebView) ((ViewGroup) a.drawerLayout).getChildAt(1);
        assertEquals("file:///android_asset/menu.html", shadowOf(panel).getLastLoadedUrl());
        // A link tapped in the drawer is taken over, returning true, and opened in the main web
        // view, and the drawer closes.
        assertTrue(shadowOf(panel).getWebViewClient().shouldOverrideUrlLoading(panel, SITE + "x"));
        assertEquals(SITE + "x", web(a).getLastLoadedUrl());
        assertFalse(DrawerController.getInstance().isOpen());
        DrawerController.getInstance().toggle();
        // Back closes the open drawer before anything else, then hides a fullscreen custom view.
        a.onBackPressed();
        assertFalse(DrawerController.getInstance().isOpen());
        a.navBar.moreButton.performClick();
        assertEquals("No Action Defined", ShadowToast.getTextOfLatestToast());
        boolean[] hidden = {false};
        web(a).getWebChromeClient().onShowCustomView(new View(a), () -> hidden[0] = true);
        a.onBackPressed();
        assertTrue(hidden[0]);
        a.onBackPressed();
        // With flags [21], the first back after that only shows the exit toast, and a second back
        // finishes.
        assertEquals(a.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // With 22 a single back finishes, with 57 it does not, and in neither case is the page
        // asked through a script.
        for (int flag : new int[]{57, 22}) {
            MainActivity b = launch("\"flags\":[" + flag + "]");
            b.onBackPressed();
            assertEquals(flag == 22, b.isFinishing());
            assertNull(web(b).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void exitConfirmsWithFlag20ReleasesAndTellsX5() throws Exception {
        MainActivity a = launch("\"flags\":[20],\"options\":[3,27]");
        a.finish();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.exit_confirm), shadowOf(confirm).getMessage().toString());
        // The negative button cancels the exit. Only the positive button finishes, destroys the
        // web view, tells X5Plugin and clears App.config.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        a.finish();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing() && web(a).wasDestroyCalled());
        assertSame(a, X5Plugin.lastExited);
        assertNull(App.getConfig());
        // With flags [55], finish moves the task to the back instead of finishing.
        MainActivity b = launch("\"flags\":[55]");
        b.finish();
        assertTrue(!b.isFinishing() && shadowOf(b).isTaskMovedToBack());
    }

    @Test
    public void navButtonsShareOpenMenuPagesHomeAndScanner() throws Exception {
        MainActivity a = launch(PAGE + ",\"flags\":[1,7]");
        ShadowActivity s = shadowOf(a);
        a.navBar.shareButton.performClick();
        // Share starts a chooser, whose wrapped intent carries the current URL as its text.
        Intent share = s.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(HOME));
        a.navBar.moreButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's first item is the single action in PAGE, opened as a new activity on its
        // URL.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(SITE + "a", s.getNextStartedActivity().getDataString());
        a.navBar.rightButton.performClick();
        // The right button opens its page in a new activity, with the current URL as the referer
        // extra.
        assertEquals(HOME, s.getNextStartedActivity().getStringExtra("com.lt.app.k_referer"));
        // The left button is hidden at first. The click below only acts after canGoBack is true
        // and a page has finished loading.
        assertFalse(shown(a.navBar.leftButton));
        web(a).setCanGoBack(true);
        web(a).getWebViewClient().onPageFinished(a.getWebView(), HOME);
        a.navBar.leftButton.performClick();
        assertEquals(SITE + "l", s.getNextStartedActivity().getDataString());
        a.getWebView().loadUrl(SITE + "other");
        a.navBar.homeButton.performClick();
        assertEquals(HOME, web(a).getLastLoadedUrl());
        a.navBar.qrButton.performClick();
        // The scanner is launched for a result, and a RESULT_OK reply's SCAN_RESULT is loaded.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", SITE + "scanned"));
        assertEquals(SITE + "scanned", web(a).getLastLoadedUrl());
    }

    @Test
    public void pageRuleOverridesThePageConfigForMatchingPagesOnly() throws Exception {
        // Only pages whose path matches /about$ get share off and no actions.
        WebActivity about = open(PAGE + ",\"pages\":[{\"match\":\"/about$\",\"share\":false,\"actions\":[]}]", view(SITE + "about"));
        assertFalse(shown(about.navBar.shareButton));
        assertFalse(shown(about.navBar.moreButton));
        // App.config from open is still set, so this activity on /news gets the unmatched PAGE
        // settings.
        WebActivity news = Robolectric.buildActivity(WebActivity.class, view(SITE + "news")).setup().get();
        assertTrue(shown(news.navBar.shareButton));
        assertTrue(shown(news.navBar.moreButton));
    }

    @Test
    public void tabBarAndToolbar() throws Exception {
        MainActivity a = launch("\"tab\":" + TABS + ",\"tabh\":40,\"tb\":" + TABS + ",\"options\":[0]");
        assertNull(a.toolbarTabs);
        // tabh is in dp. Example: at density 1.5, 40 becomes 60 px.
        assertEquals((int) (40 * a.getResources().getDisplayMetrics().density), params(a.tabBar).height);
        assertEquals(RelativeLayout.TRUE, params(a.tabBar).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(R.id.tab, params(a.findViewById(R.id.content)).getRule(RelativeLayout.ABOVE));
        a.tabBar.getChildAt(1).performClick();
        assertEquals(SITE + "2", web(a).getLastLoadedUrl());
        // Rebuilding with three entries keeps the second tab selected, as it was after the click.
        a.updateTabBar("[{\"title\":\"A\"},{\"title\":\"B\"},{\"title\":\"C\"}]");
        assertTrue(a.tabBar.getChildCount() == 3 && a.tabBar.getChildAt(1).isSelected());
        // With features [29] and flags [63], the tab bar sits below the navigation bar and the
        // content sits above the toolbar.
        MainActivity b = launch("\"tab\":" + TABS + ",\"tb\":" + TABS + ",\"options\":[0],\"features\":[29],\"flags\":[63]");
        assertEquals(R.id.navigationBar, params(b.tabBar).getRule(RelativeLayout.BELOW));
        assertEquals(R.id.toolbar, params(b.findViewById(R.id.content)).getRule(RelativeLayout.ABOVE));
        b.updateToolbar("[{\"title\":\"Only\"}]");
        assertEquals(1, b.toolbarTabs.getChildCount());
    }

    @Test
    public void windowControlsNeedTheirPaidFeatures() throws Exception {
        WebActivity free = open("", view(SITE + "p?showTitle=1"));
        free.setNavBarVisible(true);
        assertFalse(shown(free.navBar.root));
        // Without the needed features, these calls only show a toast, and a pull does not reload.
        assertEquals(free.getString(R.string.m_n_nav), ShadowToast.getTextOfLatestToast());
        free.setRefreshEnabled(true);
        assertEquals(free.getString(R.string.m_n), ShadowToast.getTextOfLatestToast());
        pull(free);
        assertEquals(0, web(free).getReloadInvocations());
        WebActivity paid = open("\"features\":[1,3]", view(SITE + "p"));
        paid.setRefreshEnabled(true);
        pull(paid);
        assertEquals(1, web(paid).getReloadInvocations());
        // Two toggles must leave neither the fullscreen nor the dim-behind window flag set.
        paid.toggleFullScreen();
        assertTrue(paid.isNavBarHidden());
        paid.toggleFullScreen();
        assertEquals(0, paid.getWindow().getAttributes().flags & (FLAG_FULLSCREEN | FLAG_DIM_BEHIND));
        paid.dispatchEvent(new model.PageEvent("onShow", new JSONObject().put("n", 1)));
        // The event is delivered as a script calling window["onShow"] with the JSON data.
        assertTrue(web(paid).getLastEvaluatedJavascript().matches(".*window\\[\"onShow\"].*\\{\"n\":1}.*"));
        paid.finishWithFlag(true);
        // The last script is still the onShow event, so finishing evaluates no further script.
        assertTrue(paid.isFinishing() && web(paid).getLastEvaluatedJavascript().contains("onShow"));
    }

    static void pull(WebActivity activity) {
        // A down at y=10 and an up at y=400 make a 390 px downward drag, which reloads only when
        // refresh is enabled.
        activity.getWebView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.getWebView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void backgroundListenersHearTheAppLeaveAndComeBack() throws Exception {
        ActivityController<MainActivity> c = start("");
        MainActivity a = c.get();
        a.setEnterBackgroundListener(new js.JsCallback(a.webView, "onBg"));
        a.setLeaveBackgroundListener(new js.JsCallback(a.webView, "onFg"));
        // Each listener is called back with code 0 and null data when the app leaves for the
        // background and when it returns.
        c.pause().stop();
        idle(0);
        assertEquals("onBg({\"code\":0,\"data\":null})", web(a).getLastEvaluatedJavascript());
        c.start();
        idle(0);
        assertEquals("onFg({\"code\":0,\"data\":null})", web(a).getLastEvaluatedJavascript());
    }

    @Test
    public void newIntentsHomeAndPendingUrlsLoad() throws Exception {
        ActivityController<MainActivity> c = start("");
        MainActivity a = c.get();
        a.onNewIntent(new Intent().putExtra("url", SITE + "new"));
        // A URL arriving in a new intent loads after 800 ms: at 799 ms HOME is still loaded, and 1
        // ms more loads it.
        idle(799);
        assertEquals(HOME, web(a).getLastLoadedUrl());
        idle(1);
        assertEquals(SITE + "new", web(a).getLastLoadedUrl());
        a.onNewIntent(new Intent().putExtra("com.lt.app.k_loadhomepage", true));
        assertEquals(HOME, web(a).getLastLoadedUrl());
        core.JsBridge.pendingUrl = SITE + "pending";
        // A resume loads JsBridge.pendingUrl and clears it.
        c.pause().resume();
        assertEquals(SITE + "pending", web(a).getLastLoadedUrl());
        assertNull(core.JsBridge.pendingUrl);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, view(SITE + "deep"));
        // A MainActivity that is not the task root forwards its deep link as a url extra to a new
        // MainActivity and finishes itself.
        shadowOf(second.get()).setIsTaskRoot(false);
        Intent handed = shadowOf(second.create().get()).getNextStartedActivity();
        assertTrue(second.get().isFinishing() && handed.getComponent().getClassName().equals(MainActivity.class.getName()));
        assertEquals(SITE + "deep", handed.getStringExtra("url"));
    }

    @Test
    public void navigationRulesAndNewWindows() throws Exception {
        WebActivity a = open("", view(SITE + "p"));
        // A javascript: URL is evaluated rather than loaded, and navigating to the current URL
        // reloads it.
        a.navigateTo("javascript:go(1)", false);
        assertEquals("go(1)", web(a).getLastEvaluatedJavascript());
        a.navigateTo(SITE + "p", false);
        assertEquals(1, web(a).getReloadInvocations());
        a.navigateTo(SITE + "n", true);
        assertEquals(SITE + "p", shadowOf(a).getNextStartedActivity().getStringExtra("com.lt.app.k_referer"));
        a.navigateTo("help.html", false);
        assertEquals("file:///android_asset/help.html", web(a).getLastLoadedUrl());
        WebView.WebViewTransport transport = a.getWebView().new WebViewTransport();
        // The test builds the message the platform would pass. The child WebActivity created from
        // the started intent must hand its web view to the transport.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        assertTrue(web(a).getWebChromeClient().onCreateWindow(a.getWebView(), false, true, message));
        WebActivity child = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertSame(child.getWebView(), transport.getWebView());
        assertNull(ActivityHelper.transportMessage);
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and flags [6], the home web view is expected to use
        // LOAD_CACHE_ELSE_NETWORK and still load HOME.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity home = launch("\"flags\":[6]");
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, home.getWebView().getSettings().getCacheMode());
        assertEquals(HOME, web(home).getLastLoadedUrl());
    }

    @Test
    public void navLogoIsFetchedScaledAndShown() throws Exception {
        // The logo URL ends in .png, so the test server answers with stubs/server/logo.png.
        MainActivity a = launch("\"title\":\"T\",\"navLogo\":\"" + configUrl() + ".png\"");
        ImageView logo = a.navBar.logoView;
        waitFor(() -> shown(logo));
        float height = 44 * a.getResources().getDisplayMetrics().density;
        // The logo is 44 dp tall, and its width is three times that height. Example: at density 1,
        // that is 44 by 132 px, each plus padding. A shown logo also blanks the title text.
        assertEquals((int) (height + logo.getPaddingTop() + logo.getPaddingBottom()), logo.getLayoutParams().height);
        assertEquals((int) (height * 3 + logo.getPaddingLeft() + logo.getPaddingRight()), logo.getLayoutParams().width);
        assertEquals("", title(a));
    }

    @Test
    public void windowFlagsAndLifecycleBinding() throws Exception {
        // These flags must set FLAG_KEEP_SCREEN_ON and FLAG_SECURE on the window.
        App.config = model.AppConfig.fromJson(config("\"flags\":[14],\"options\":[24],\"features\":[54]"));
        ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, view(SITE + "p")).setup();
        int flags = c.get().getWindow().getAttributes().flags;
        assertTrue((flags & FLAG_KEEP_SCREEN_ON) != 0 && (flags & FLAG_SECURE) != 0);
        WebView webView = c.get().getWebView();
        c.pause();
        // A pause before any page has started leaves the web view unpaused. After onPageStarted,
        // the next pause reaches it.
        assertFalse(shadowOf(webView).wasOnPauseCalled());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SITE + "p", null);
        c.resume().pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
    }
}
