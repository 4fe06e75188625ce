/*
 * Robolectric tests that point the app's HTTP reads at a local DramaSite server through the JVM's
 * proxy properties, then drive list_info_Activity and tv_info_Activity against the catalog it
 * serves. Loading happens on worker threads. Each test therefore builds a screen and polls with
 * waitFor, which runs posted main-thread work until a placeholder text is replaced. A wrapping
 * ProxySelector records every thread that asks for a proxy, so tests can assert that no request
 * ran on the test's own thread. The server and these JVM-wide settings are set once per class and
 * shared by all tests.
 */
package kfpt.KFtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.DramaSite;

/**
 * The drama list and detail screens, reading the stand-in site (stubs/site), which
 * the JVM's HTTP proxy setting points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class DramaSiteTest {

	/**
	 * Field 0 (15) picks the region on DramaSite's list page. {pxfs} and {1} sit in its order and
	 * page fields, which the screen must fill in, because listPage parses the page as a number.
	 */
	static final String REGION_URL = "http://list.iqiyi.com/www/2/15------------{pxfs}-2-{1}-1---.html";
	/**
	 * Title of the single row the list shows when loading fails.
	 */
	static final String FAILED = "数据加载失败，请检查您的2G/3G/WLAN网络是否打开";
	static HttpServer site;
	/**
	 * The default selector from before startSite. The wrapper delegates to it, and stopSite puts
	 * it back.
	 */
	static ProxySelector proxies;
	/** Each thread that has sent a request; the proxy is chosen on the requesting thread. */
	static final Set<Thread> requesters = ConcurrentHashMap.newKeySet();

	@BeforeClass
	public static void startSite() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back below. The catalog path is
		// relative to the working directory.
		site = DramaSite.start(0, Path.of("stubs/site/catalog.txt"));
		// Plain-HTTP requests then go to the local server as a proxy, which answers by path alone.
		// DramaSite builds its links from the Host header, so the links keep the original host and
		// come back through the proxy too.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		proxies = ProxySelector.getDefault();
		// Wraps the default selector only to record callers; the proxy choice itself is unchanged.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Runs on the thread that opens the connection. A set of threads is kept, not a
				// count of requests.
				requesters.add(Thread.currentThread());
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	@AfterClass
	public static void stopSite() {
		// Restores the JVM-wide proxy state so that later test classes connect directly again.
		ProxySelector.setDefault(proxies);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		site.stop(0);
	}

	/**
	 * Clearing the active network in the ConnectivityManager shadow makes the screens take their
	 * offline branch, whose failure texts differ from those for an unreadable page.
	 */
	static void takeNetworkAway() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main thread's tasks, in real time, until what a worker thread loaded is shown. */
	static void waitFor(BooleanSupplier shown) throws InterruptedException {
		// Gives up silently after about 5000 ms of sleeping, and the assertions that follow then
		// fail. idle() runs the tasks already due, including view updates the worker thread
		// posted.
		for (int waited = 0; !shown.getAsBoolean() && waited < 5000; waited += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void waitForList(Activity screen) throws InterruptedException {
		// Row 0 holds the placeholder title while loading, so the wait ends on data or on the
		// failure row.
		waitFor(() -> !"数据加载中...".equals(row(screen, 0).get("tv_title")));
	}

	static void waitForDelayedLoad(Activity screen) throws InterruptedException {
		// Advances the main looper's clock by 500 ms, which runs tasks posted with a delay, such
		// as the reload the page and order buttons start, before polling begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitForList(screen);
	}

	static list_info_Activity openList(String url) throws InterruptedException {
		Intent intent = new Intent().putExtra("title", "内地").putExtra("url", url);
		list_info_Activity screen = Robolectric.buildActivity(list_info_Activity.class, intent).setup().get();
		waitForList(screen);
		return screen;
	}

	static Map<?, ?> row(Activity screen, int position) {
		return (Map<?, ?>) ((ListView) screen.findViewById(R.id.setting_list)).getItemAtPosition(position);
	}

	static int rows(Activity screen) {
		return ((ListView) screen.findViewById(R.id.setting_list)).getCount();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheFirstPageOfTheCategoryAndOpensATappedDrama() throws Exception {
		requesters.clear();
		list_info_Activity screen = openList(REGION_URL);
		assertEquals("电视剧资料库-内地", screen.getTitle().toString());
		// 12 rows is DramaSite's PAGE_SIZE. Together with the 2 rows on page 2 in the next test,
		// PageCount 2 means this region holds 14 dramas.
		assertEquals(12, rows(screen));
		assertEquals("2", text(screen, R.id.PageCount));
		assertEquals("12", text(screen, R.id.Pagesize));
		assertEquals("1", text(screen, R.id.PageIndex));
		Map<?, ?> first = row(screen, 0);
		assertEquals("紫禁秘事", first.get("tv_title"));
		assertEquals("评分：7.8", first.get("tv_ping"));
		assertEquals("导演：周宁", first.get("tv_daoyan"));
		assertEquals("演员：林婉 何青 ", first.get("tv_yanyuan"));
		assertEquals("年份：2010", first.get("tv_year"));
		// DramaSite draws every poster at 60 by 80, so a height of 80 shows that the image was
		// decoded from the server.
		assertEquals(80, ((Bitmap) first.get("tv_img")).getHeight());
		assertEquals("家有儿女", row(screen, 1).get("tv_title"));
		ListView list = screen.findViewById(R.id.setting_list);
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(tv_info_Activity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://list.iqiyi.com/tv/8.html", opened.getStringExtra("tv_url"));
		// The current thread is Robolectric's main thread. No proxy lookup there means every
		// request ran off it.
		assertFalse(requesters.contains(Thread.currentThread()));
		// Replacing /15- with /16- asks for region 16. The link of its first row carries drama
		// number 15, DramaSite's catalog line number.
		list_info_Activity single = openList(REGION_URL.replace("/15-", "/16-"));
		((ListView) single.findViewById(R.id.setting_list)).performItemClick(null, 0, 0);
		assertEquals("http://list.iqiyi.com/tv/15.html", shadowOf(single).getNextStartedActivity().getStringExtra("tv_url"));
	}

	@Test
	public void pageButtonsMoveThePageButNeverBelowOne() throws Exception {
		list_info_Activity screen = openList(REGION_URL);
		screen.findViewById(R.id.imageButtonPageDown).performClick();
		// Right after the click, before any loading, row 0 shows the placeholder.
		assertEquals("数据加载中...", row(screen, 0).get("tv_title"));
		waitForDelayedLoad(screen);
		assertEquals("2", text(screen, R.id.PageIndex));
		assertEquals(2, rows(screen));
		assertEquals("时光机", row(screen, 0).get("tv_title"));
		screen.findViewById(R.id.imageButtonPageUp).performClick();
		waitForDelayedLoad(screen);
		assertEquals("1", text(screen, R.id.PageIndex));
		assertEquals("紫禁秘事", row(screen, 0).get("tv_title"));
		// Page up on page 1 stays at page 1 and reloads the full first page.
		screen.findViewById(R.id.imageButtonPageUp).performClick();
		waitForDelayedLoad(screen);
		assertEquals("1", text(screen, R.id.PageIndex));
		assertEquals(12, rows(screen));
	}

	@Test
	public void eachOrderButtonReloadsTheListInItsOrder() throws Exception {
		list_info_Activity screen = openList(REGION_URL);
		int[] buttons = {R.id.radiozx, R.id.radiorb, R.id.radiohp, R.id.radiogz};
		// The title each button must put first, paired by index with buttons.
		String[] firsts = {"春风十里", "紫禁秘事", "暗线", "紫禁秘事"};
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			waitForDelayedLoad(screen);
			assertEquals(firsts[i], row(screen, 0).get("tv_title"));
		}
	}

	@Test
	public void withoutNetworkOrReadablePageTheListShowsTheFailureRowThatOpensNothing() throws Exception {
		// The name nothing splits into a single field, fewer than the 15 listPage needs. DramaSite
		// therefore answers 404, and the list shows one failure row.
		list_info_Activity unreadable = openList("http://list.iqiyi.com/www/2/nothing.html");
		assertEquals(1, rows(unreadable));
		assertEquals(FAILED, row(unreadable, 0).get("tv_title"));
		takeNetworkAway();
		list_info_Activity offline = openList(REGION_URL);
		assertEquals(FAILED, row(offline, 0).get("tv_title"));
		((ListView) offline.findViewById(R.id.setting_list)).performItemClick(null, 0, 0);
		// The failure row starts nothing when tapped.
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	static tv_info_Activity openDetail(String url) throws InterruptedException {
		tv_info_Activity screen = Robolectric.buildActivity(tv_info_Activity.class, new Intent().putExtra("tv_url", url)).setup().get();
		waitFor(() -> !"电视剧：加载中...".equals(text(screen, R.id.title)));
		return screen;
	}

	@Test
	public void detailShowsTheDramaAndItsEpisodesInThreeTabs() throws Exception {
		requesters.clear();
		tv_info_Activity screen = openDetail("http://list.iqiyi.com/tv/3.html");
		ImageView poster = screen.findViewById(R.id.tab1_img);
		// The poster can arrive after the texts, so it is waited for separately.
		waitFor(() -> poster.getDrawable() != null);
		assertFalse(requesters.contains(Thread.currentThread()));
		for (String tag : new String[] {"tag1", "tag2", "tag3"}) {
			assertNotNull(shadowOf((TabHost) screen.findViewById(R.id.tabhost)).getSpecByTag(tag));
		}
		assertEquals("紫禁秘事", text(screen, R.id.title));
		assertEquals("名称：紫禁秘事", text(screen, R.id.tab1_title));
		// DramaSite puts the number of catalog episode entries into the page heading, so this
		// drama has 3.
		assertEquals("集数：3集", text(screen, R.id.tab1_jishu));
		assertEquals("年份：2010", text(screen, R.id.tab1_year));
		assertEquals("导演：周宁", text(screen, R.id.tab1_daoyan));
		assertEquals("主演：林婉 何青 ", text(screen, R.id.tab1_yanyuan));
		assertEquals("类型：古装 宫廷 ", text(screen, R.id.tab1_type));
		assertEquals("宫廷中几位女子的命运沉浮。", text(screen, R.id.tab2_descript));
		assertEquals(60, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());
		ListView episodes = screen.findViewById(R.id.tab3_listview);
		assertEquals(3, episodes.getCount());
		assertEquals("第3集", ((Map<?, ?>) episodes.getItemAtPosition(2)).get("no"));
		assertEquals("看透一切后出宫。", ((Map<?, ?>) episodes.getItemAtPosition(2)).get("descript"));
	}

	@Test
	public void detailShowsFailureTextsForAnUnreadablePageOrWithoutNetwork() throws Exception {
		// The expected failure texts need drama 99 to be missing from the catalog, which makes
		// DramaSite answer 404.
		tv_info_Activity unreadable = openDetail("http://list.iqiyi.com/tv/99.html");
		assertEquals("加载失败!请登录http://www.tvsite.example/下载最新程序", text(unreadable, R.id.title));
		assertEquals("加载失败!", text(unreadable, R.id.tab1_daoyan));
		takeNetworkAway();
		tv_info_Activity offline = openDetail("http://list.iqiyi.com/tv/3.html");
		assertEquals("加载失败!请保持您的2G/3G/WLAN网络连接正常", text(offline, R.id.title));
		assertEquals("导演：加载失败!", text(offline, R.id.tab1_daoyan));
	}

	@Test
	public void tagAndPageCountParsingKeepsWhatItCanAndFallsBack() {
		// The parsers are called directly on a bare activity that was never created; they need no
		// views.
		list_info_Activity list = new list_info_Activity();
		// getTag_A joins the text of the first n anchors. One asked-for anchor comes back without
		// a space, and text with no anchor gives the fallback.
		assertEquals("周宁", list.getTag_A("<a href=\"/s\">周宁</a>", 1));
		assertEquals("获取失败", list.getTag_A("周宁", 1));
		assertEquals("林婉 何青 ", list.getTag_A("<a href=\"/a\" >林婉</a> <a href=\"/b\" >何青</a>\n   ", 2));
		// With n set to 2, the second anchor counts only when text follows its closing tag.
		// Without the trailing whitespace, only the first name is kept.
		assertEquals("林婉 ", list.getTag_A("<a href=\"/a\" >林婉</a> <a href=\"/b\" >何青</a>", 2));
		// The next-to-last data-key is taken, because the last anchor is the next-page link. A
		// lone anchor, a key that isn't a number, or null gives 1.
		assertEquals("7", list.getPageCount("<a data-key=\"6\">6</a><a data-key=\"7\">7</a><a data-key=\"2\">next</a>"));
		assertEquals("1", list.getPageCount("<a data-key=\"7\">7</a>"));
		assertEquals("1", list.getPageCount("<a data-key=\"x\">x</a><a data-key=\"2\">next</a>"));
		assertEquals("1", list.getPageCount(null));
		tv_info_Activity detail = new tv_info_Activity();
		assertEquals("2010", detail.getTag_A("<a href=\"/y\">2010</a>", 1));
		assertEquals("获取失败", detail.getTag_A("2010", 1));
		// This getTag_A skips an anchor with blank text. Asking for 3 anchors where there is only
		// one gives an empty string, not the fallback.
		assertEquals("古装 宫廷 ", detail.getTag_A("<a href=\"/a\">古装</a><a href=\"/c\"> </a>\n<a href=\"/b\">宫廷</a>\n    ", 2));
		assertEquals("", detail.getTag_A("<a href=\"/a\">古装</a>", 3));
	}
}
