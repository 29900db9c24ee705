/*
 * Covers the watchlist, the add and search screens, the suggestion screen, the portfolios of the
 * user and of followed users, and portfolio detail. Each test logs in as a seeded account, either
 * one with three watched stocks or one with an empty watchlist. It then checks the screen and
 * reads the server back through ZXG_MINE or ZXG_MINE_GROUP with the saved token. share() opens a
 * screen's options menu, chooses share and returns the request sent to WeChat. Backend.stalled
 * wraps UI actions that must return quickly while the server is slow, and Backend.stop makes
 * server calls fail.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import java.util.Map;

import org.achartengine.GraphicalView;
import org.calratia.activity.QianhaiActivity;
import org.calratia.activity.UserFollowActivity;
import org.calratia.activity.ZiXuanGuAddActivity;
import org.calratia.activity.ZiXuanGuFriendGroupActivity;
import org.calratia.activity.ZiXuanGuGroupDetailActivity;
import org.calratia.activity.ZiXuanGuMineActivity;
import org.calratia.activity.ZiXuanGuMineGroupActivity;
import org.calratia.activity.ZiXuanGuSearchActivity;
import org.calratia.http.HttpURL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;

/** Watchlist, stock search, suggestions, portfolios and their detail. */
public class StockTest extends AppTest {
	/**
	 * Set by login(). watchlistTotal and the portfolio queries use it.
	 */
	String token;

	private void login(String phone) {
		token = Screens.login(phone, "123456").getToken();
	}

	private String watchlistTotal() {
		// optString gives "" when total is missing, so a wait on this value keeps polling instead
		// of throwing.
		return Screens.api(HttpURL.ZXG_MINE + "?token=" + token + "&page=1").optString("total");
	}

	/** Selects the screen's 分享 menu item and waits for the request handed to WeChat. */
	private static SendMessageToWX.Req share(Activity a) {
		// Clearing the last request first means the wait below can only end on this share's
		// request.
		StandInWXAPI.lastRequest = null;
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.share);
		a.onOptionsItemSelected(item);
		// The wait lets the request arrive after onOptionsItemSelected has returned.
		Screens.waitFor(() -> StandInWXAPI.lastRequest != null, 15000);
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.lastRequest;
		// Every share in these tests goes to the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		return req;
	}


	@Test
	public void watchlistShowsStocksRemovesOneAndSharesText() throws Exception {
		login("13800000001");
		ZiXuanGuMineActivity mine = Screens.open(ZiXuanGuMineActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.zixuangu_listview_mine);
		TextView earning = (TextView) mine.findViewById(R.id.my_earning);
		Screens.waitFor(() -> list.getAdapter() != null && earning.getText().length() > 0, 15000);
		// The seeded account watches three stocks, and the earning line fills from the server.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("自选股数：3", ((TextView) mine.findViewById(R.id.myzxg_num)).getText().toString());
		assertTrue(earning.getText().toString().startsWith("当前盈利："));

		// A long press on the first row asks for confirmation before removing the stock.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("移除自选股？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The removal must show in both the list and the server's total, which go from 3 down to
		// 2.
		Screens.waitFor(() -> list.getAdapter().getCount() == 2, 15000);
		Screens.waitFor(() -> "2".equals(watchlistTotal()), 15000);

		SendMessageToWX.Req req = share(mine);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://"));
		assertTrue(req.message.title.length() > 0);

		// a removal that does not reach the server is reported and the row comes back
		Backend.stop();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.toast("移除失败");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("自选股数：2", ((TextView) mine.findViewById(R.id.myzxg_num)).getText().toString());
	}

	@Test
	public void emptyWatchlistOpensAddScreenWhoseSearchAddsAStock() throws Exception {
		// This account's watchlist is empty, so the watchlist screen sends it on to the add
		// screen.
		login("13800000003");
		ZiXuanGuMineActivity mine = Screens.open(ZiXuanGuMineActivity.class);
		assertEquals(ZiXuanGuAddActivity.class.getName(), Screens.next(mine).getComponent().getClassName());
		ZiXuanGuAddActivity add = Screens.open(ZiXuanGuAddActivity.class);
		Screens.click(add, "添加自选股");
		ZiXuanGuSearchActivity search = Screens.open(Screens.next(add));
		ListView list = (ListView) search.findViewById(R.id.zixuangu_listview_search);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 15000);

		// A one-element array lets the lambdas hand the elapsed time back out.
		long[] took = new long[1];
		// The text change runs while server answers are stalled. It must return in under 2 s, so
		// the search cannot hold the main thread waiting for the request.
		Backend.stalled(() -> {
			long start = System.currentTimeMillis();
			((EditText) search.findViewById(R.id.search)).setText("银行");
			took[0] = System.currentTimeMillis() - start;
		});
		assertTrue("typing waited for the network", took[0] < 2000);
		// Searching 银行 gives four results. The row for code 601988 is found by value rather than
		// by position.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 15000);
		int row = Screens.row(list.getAdapter(), "code", "601988");
		View view = list.getAdapter().getView(row, null, list);
		View button = view.findViewById(R.id.add);
		// The add button is held to the same 2 s limit while the server stalls.
		Backend.stalled(() -> {
			long start = System.currentTimeMillis();
			button.performClick();
			took[0] = System.currentTimeMillis() - start;
		});
		assertTrue("the add button waited for the network", took[0] < 2000);
		// Once the stock is added, its button hides and the server's total becomes 1.
		Screens.waitFor(() -> button.getVisibility() == View.GONE, 15000);
		assertEquals("1", watchlistTotal());
		// the row view bound to another stock offers its add button; bound back, it stays hidden
		assertEquals(View.VISIBLE, list.getAdapter().getView(row == 0 ? 1 : 0, view, list).findViewById(R.id.add).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(row, view, list).findViewById(R.id.add).getVisibility());
	}

	@Test
	public void suggestionsBindCheckedOrAllAndShowHistoryByDay() throws Exception {
		login("13800000003");
		QianhaiActivity qianhai = Screens.open(QianhaiActivity.class);
		ListView today = (ListView) qianhai.findViewById(R.id.qianhai_listview_today);
		ListView history = (ListView) qianhai.findViewById(R.id.qianhai_listview_history);
		Screens.waitFor(() -> today.getAdapter() != null && history.getAdapter() != null, 15000);
		// Today's list holds three suggestions.
		assertEquals(3, today.getAdapter().getCount());

		// Binding with nothing ticked only shows the toast.
		Screens.click(qianhai, "绑定");
		Screens.toast("您没有选择任何股！");
		// Clicking row 1 ticks one stock, and binding it adds exactly one stock to the watchlist.
		today.performItemClick(today.getAdapter().getView(1, null, today), 1, 1);
		Screens.click(qianhai, "绑定");
		Screens.dialog("绑定完成！");
		assertEquals("1", watchlistTotal());

		Screens.click(qianhai, "全选");
		Screens.click(qianhai, "绑定");
		// After selecting all, the total is 3 rather than 4, so the stock bound earlier is not
		// added twice.
		Screens.waitFor(() -> "3".equals(watchlistTotal()), 15000);

		Screens.click(qianhai, "绑定全部");
		// Binding all must leave three portfolios on the first page of the server's list.
		Screens.waitFor(() -> Screens.api(HttpURL.ZXG_MINE_GROUP + "?token=" + token + "&page=1").optJSONArray("data").length() == 3, 15000);

		// history: one row per day, one sub-row per stock of that day
		assertEquals(3, history.getAdapter().getCount());
		// The three day rows hold five stock sub-rows in all, counted from each day view's child
		// count.
		int stocks = 0;
		for (int i = 0; i < 3; i++) {
			View day = history.getAdapter().getView(i, null, history);
			stocks += ((LinearLayout) day.findViewById(R.id.qianhai_history_data)).getChildCount();
		}
		assertEquals(5, stocks);

		// turning the screen re-creates both tabs from the saved state
		QianhaiActivity turned = Robolectric.buildActivity(QianhaiActivity.class).setup().recreate().get();
		ListView restored = (ListView) turned.findViewById(R.id.qianhai_listview_today);
		Screens.waitFor(() -> restored.getAdapter() != null && restored.getAdapter().getCount() == 3
				&& ((ListView) turned.findViewById(R.id.qianhai_listview_history)).getAdapter() != null, 15000);
	}

	/** Rows of one day show the day once; a row view reused for the first row shows it again. */
	private static void firstRowShowsItsDay(PullToRefreshListView pull) {
		// Row 1 falls on the same day as row 0, so its day label is hidden. Passing that view back
		// as the convertView for row 0 must show the label again.
		View second = Screens.adapter(pull).getView(1, null, pull.getRefreshableView());
		assertEquals(View.GONE, second.findViewById(R.id.time).getVisibility());
		assertEquals(View.VISIBLE, Screens.adapter(pull).getView(0, second, pull.getRefreshableView()).findViewById(R.id.time).getVisibility());
	}

	@Test
	public void myPortfoliosPageAndOpenDetailAndShare() throws Exception {
		login("13800000001");
		ZiXuanGuMineGroupActivity groups = Screens.open(ZiXuanGuMineGroupActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) groups.findViewById(R.id.pull_refresh_list);
		// The first page brings five portfolios. One pull for more brings a sixth, and the next
		// pull finds nothing new and shows the toast.
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 5, 15000);
		firstRowShowsItsDay(pull);
		Screens.pull(pull, false);
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 6, 15000);
		Screens.pull(pull, false);
		Screens.toast("数据加载完成");

		int row = Screens.row(Screens.adapter(pull), "name", "科技成长");
		// The pull list's positions run one ahead of the adapter rows, hence row + 1.
		pull.getRefreshableView().performItemClick(null, row + 1, row + 1);
		Intent detail = Screens.next(groups);
		assertEquals(ZiXuanGuGroupDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the portfolio name as the "name" extra.
		assertEquals("科技成长", detail.getStringExtra("name"));
		assertTrue(share(groups).message.mediaObject instanceof WXWebpageObject);
	}

	@Test
	public void portfolioDetailShowsChartIncomeStateAndStocksAndSharesScreenshot() throws Exception {
		login("13800000001");
		// Looks up, by name, the ids of one running and one finished portfolio on the first page
		// of the server's list.
		org.json.JSONArray groups = Screens.api(HttpURL.ZXG_MINE_GROUP + "?token=" + token + "&page=1").getJSONArray("data");
		String running = null;
		String finished = null;
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getString("name").equals("科技成长")) {
				running = groups.getJSONObject(i).getString("id");
			}
			if (groups.getJSONObject(i).getString("name").equals("消费龙头")) {
				finished = groups.getJSONObject(i).getString("id");
			}
		}
		ZiXuanGuGroupDetailActivity detail = detail(running, "科技成长");
		// The running portfolio is losing money: it shows a negative earning, the current-loss
		// label, the in-progress state image and one stock. Its share sends an image rather than a
		// page.
		assertTrue(((TextView) detail.findViewById(R.id.earning)).getText().toString().startsWith("-"));
		assertEquals("当前亏损", ((TextView) detail.findViewById(R.id.label_earning)).getText().toString());
		assertEquals(R.drawable.qdr_jxz, shadowOf(((ImageView) detail.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());
		assertEquals(1, ((ListView) detail.findViewById(R.id.zixuangu_listview_mine)).getAdapter().getCount());
		assertTrue(share(detail).message.mediaObject instanceof WXImageObject);

		detail = detail(finished, "消费龙头");
		// The finished portfolio shows the final-income label, the finished state image and two
		// stocks.
		assertEquals("最终收益", ((TextView) detail.findViewById(R.id.label_earning)).getText().toString());
		assertEquals(R.drawable.qdr_finish, shadowOf(((ImageView) detail.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());
		assertEquals(2, ((ListView) detail.findViewById(R.id.zixuangu_listview_mine)).getAdapter().getCount());
	}

	private static ZiXuanGuGroupDetailActivity detail(String id, String name) throws Exception {
		// An explicit intent by class name, carrying the id and name extras that the detail screen
		// reads.
		Intent intent = new Intent().setClassName("org.calratia", ZiXuanGuGroupDetailActivity.class.getName())
				.putExtra("id", id).putExtra("name", name);
		ZiXuanGuGroupDetailActivity detail = Screens.open(intent);
		LinearLayout chart = (LinearLayout) detail.findViewById(R.id.chart);
		// Waits until the chart has been added as the layout's single child and the stock list has
		// filled.
		Screens.waitFor(() -> chart.getChildCount() == 1
				&& ((ListView) detail.findViewById(R.id.zixuangu_listview_mine)).getAdapter().getCount() > 0, 15000);
		// The chart view is an achartengine GraphicalView.
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
		assertEquals(name, ((TextView) detail.findViewById(R.id.name)).getText().toString());
		return detail;
	}

	@Test
	public void friendPortfoliosFromFollowListShowFriendAndOpenDetail() throws Exception {
		login("13800000001");
		UserFollowActivity follows = Screens.open(UserFollowActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) follows.findViewById(R.id.pull_refresh_list);
		// The seeded account follows two users, and the friend's row is found by name.
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 2, 15000);
		int row = Screens.row(Screens.adapter(pull), "name", "李华");
		pull.getRefreshableView().performItemClick(null, row + 1, row + 1);
		ZiXuanGuFriendGroupActivity friend = Screens.open(Screens.next(follows));
		// The friend screen's title is the friend's name followed by 的投资组合.
		assertEquals("李华的投资组合", friend.getTitle().toString());
		PullToRefreshListView groups = (PullToRefreshListView) friend.findViewById(R.id.pull_refresh_list);
		// Waits for the friend's name header and for that friend's three portfolios.
		Screens.waitFor(() -> "李华".equals(((TextView) friend.findViewById(R.id.name)).getText().toString())
				&& Screens.adapter(groups).getCount() == 3, 15000);
		firstRowShowsItsDay(groups);
		// Position 1 is the first portfolio row, after the pull list's extra leading position.
		groups.getRefreshableView().performItemClick(null, 1, 1);
		assertEquals(ZiXuanGuGroupDetailActivity.class.getName(), Screens.next(friend).getComponent().getClassName());
	}
}
