/*
 * Covers the guess screens: the ranking, the bet screen for one user, the bet log, the winnings
 * screen and the coin records. bet() places bets for user 1 straight through the backend, as a
 * second client would. The server's balance can change while the user stored at login keeps its
 * old coin, and several checks compare the stored value (SharedHelper) with serverCoin. The
 * expected figures follow one rule, starting from user 1's 1020: a winning up-bet on user 3 pays
 * back twice its stake and a down-bet loses its stake. So up 10 then down 20 gives 1020 + 10 − 20
 * = 1010.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import java.util.Map;

import org.calratia.activity.GuessUpDownActivity;
import org.calratia.activity.GuessUpDownLogActivity;
import org.calratia.activity.GuessUpDownOpActivity;
import org.calratia.activity.PayActivity;
import org.calratia.activity.WinGuessActivity;
import org.calratia.http.HttpURL;
import org.calratia.utils.SharedHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The guess ranking, bets, the bet log, winnings and coin records. */
public class GuessTest extends AppTest {

	/** User 1, as another client, bets on user 3 (whose newest income is up). */
	private static void bet(String type, int coin) throws Exception {
		// betType and coin are passed through as given; these tests use "1" for up and "-1" for
		// down.
		Screens.api(HttpURL.GUESS_PRESS + "?token=" + Screens.token("13800000001") + "&betUser=3&betType=" + type + "&coin=" + coin);
	}

	private static String serverCoin(String token) throws Exception {
		// Reads the balance from the "count" field of the coin endpoint, as a string.
		return Screens.api(HttpURL.COIN_MINE + "?token=" + token).getString("count");
	}


	@Test
	public void rankingShowsIncomesOpensPendingWinningsOnceAndLogMenu() throws Exception {
		// Two up-bets staking 30 in all are placed before login. Opening the ranking is expected
		// to start the winnings screen with "60", twice the stake.
		bet("1", 10);
		bet("1", 20);
		Screens.login("13800000001", "123456");
		GuessUpDownActivity ranking = Screens.open(GuessUpDownActivity.class);
		Intent win = Screens.next(ranking);
		assertEquals(WinGuessActivity.class.getName(), win.getComponent().getClassName());
		assertEquals("60", win.getStringExtra("data"));

		PullToRefreshListView pull = (PullToRefreshListView) ranking.findViewById(R.id.pull_refresh_list);
		// Three users are ranked.
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 3, 15000);
		ListAdapter adapter = Screens.adapter(pull);
		View down = adapter.getView(Screens.row(adapter, "name", "李华"), null, pull.getRefreshableView());
		// A falling income is expected as "-0.80%" on a green background; a rising one uses
		// master_color.
		assertEquals("-0.80%", ((TextView) down.findViewById(R.id.earning)).getText().toString());
		assertEquals(ranking.getResources().getColor(R.color.green),
				((ColorDrawable) down.findViewById(R.id.earning).getBackground()).getColor());
		View up = adapter.getView(Screens.row(adapter, "name", "王强"), null, pull.getRefreshableView());
		assertEquals(ranking.getResources().getColor(R.color.master_color),
				((ColorDrawable) up.findViewById(R.id.earning).getBackground()).getColor());
		// The look button opens the bet screen for that row's user, passing the id "3" as a string
		// extra.
		up.findViewById(R.id.look).performClick();
		Intent op = Screens.next(ranking);
		assertEquals(GuessUpDownOpActivity.class.getName(), op.getComponent().getClassName());
		assertEquals("3", op.getStringExtra("userid"));

		Menu menu = new RoboMenu(ranking);
		ranking.onCreateOptionsMenu(menu);
		// The log item is chosen through onOptionsItemSelected on a menu inflated into a RoboMenu.
		ranking.onOptionsItemSelected(menu.findItem(R.id.log));
		assertEquals(GuessUpDownLogActivity.class.getName(), Screens.next(ranking).getComponent().getClassName());

		// winnings are reported once
		GuessUpDownActivity again = Screens.open(GuessUpDownActivity.class);
		// The list is waited for before the null check, so the missing winnings screen cannot
		// simply mean the check has not run yet.
		Screens.waitFor(() -> Screens.adapter((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getCount() == 3, 15000);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/**
	 * Taps the bet button, checks the dialog's title equals the button text, enters the stake and
	 * confirms. It then waits for the dialog to close and returns it, so its views can still be
	 * read afterwards.
	 */
	private static AlertDialog stake(GuessUpDownOpActivity op, String button, String coin) {
		Screens.click(op, button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(button, shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.num)).setText(coin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> !dialog.isShowing(), 15000);
		return dialog;
	}

	@Test
	public void betShowsRecordRefusesBadStakesAndTakesTheStake() throws Exception {
		String token = Screens.login("13800000001", "123456").getToken();
		bet("-1", 1000); // the server's balance is now 20, the stored one still 1020
		GuessUpDownOpActivity op = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GuessUpDownOpActivity.class)
				.putExtra("userid", "3"));
		ListView history = (ListView) op.findViewById(R.id.guessupdown_listview_history);
		// The history adapter is set only once the background load returns.
		Screens.waitFor(() -> history.getAdapter() != null, 15000);
		assertEquals("王强", ((TextView) op.findViewById(R.id.name)).getText().toString());
		assertEquals("2.35%", ((TextView) op.findViewById(R.id.yest_earning)).getText().toString());
		// Five history entries are expected for user 3.
		assertEquals(5, history.getAdapter().getCount());

		AlertDialog dialog = stake(op, "压涨", "abc");
		// The dialog shows the stored balance, 1020, not the server's 20.
		assertEquals("1020", ((TextView) dialog.findViewById(R.id.coin)).getText().toString());
		Screens.toast("请正确输入您的钱币数量！");
		// A stake of 5000 is above even the stored 1020, so it is refused on the device and the
		// server balance stays at 20.
		stake(op, "压涨", "5000");
		Screens.toast("您的钱币不足，请先充值！");
		assertEquals("20", serverCoin(token));
		// A stake of 100 passes the check against the stored 1020, but the server holds only 20,
		// so it is refused with a different message.
		stake(op, "压跌", "100");
		Screens.toast("钱币不足");
		stake(op, "压涨", "10");
		Screens.toast("操作成功");
		// The stored coin drops by the stake and is stored with two decimals: 1020 − 10 gives
		// "1010.00". The server is expected at 20 − 10 + 20 = 30 after the payout.
		assertEquals("1010.00", new SharedHelper(op).getUser().getCoin());
		assertEquals("30", serverCoin(token));
	}

	@Test
	public void betLogShowsBalanceAndPagedBets() throws Exception {
		bet("1", 10);
		bet("-1", 20);
		Screens.login("13800000001", "123456");
		GuessUpDownLogActivity log = Screens.open(GuessUpDownLogActivity.class);
		// The header shows the server's balance after both bets: 1020 + 10 − 20 = 1010.
		assertEquals("1010", ((TextView) log.findViewById(R.id.coin)).getText().toString());
		PullToRefreshListView pull = (PullToRefreshListView) log.findViewById(R.id.pull_refresh_list);
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 3, 15000);
		// Row 0 is the newest entry, the down-bet of 20 placed last, expected with an income of
		// -20.
		View lost = Screens.adapter(pull).getView(0, null, pull.getRefreshableView());
		assertTrue(((TextView) lost.findViewById(R.id.money)).getText().toString().startsWith("买跌：王强"));
		assertEquals("收益：-20", ((TextView) lost.findViewById(R.id.desc)).getText().toString());
		View won = Screens.adapter(pull).getView(1, null, pull.getRefreshableView());
		assertTrue(((TextView) won.findViewById(R.id.money)).getText().toString().startsWith("买涨：王强"));
		// Pulling up asks for the next page; with nothing more to load, the screen shows its
		// end-of-data toast.
		Screens.pull(pull, false);
		Screens.toast("数据加载完成");
	}

	@Test
	public void winningsRefreshBalanceShareAndClose() throws Exception {
		Screens.login("13800000001", "123456");
		// Login comes before the bet, so the stored coin is still 1020. The winnings screen must
		// fetch the new balance, 1020 + 30 = 1050.
		bet("1", 30);
		WinGuessActivity win = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WinGuessActivity.class)
				.putExtra("data", "60"));
		assertEquals("中奖 60 钱币", ((TextView) win.findViewById(R.id.money)).getText().toString());
		SharedHelper helper = new SharedHelper(win);
		Screens.waitFor(() -> "1050".equals(helper.getUser().getCoin()), 15000);

		// The static last request is cleared so that a share from an earlier test cannot satisfy
		// the check.
		StandInWXAPI.lastRequest = null;
		Screens.click(win, "分享");
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.lastRequest;
		// Sharing the winnings sends an image message.
		assertTrue(req.message.mediaObject instanceof WXImageObject);
		Screens.click(win, "关闭");
		assertTrue(win.isFinishing());
	}

	@Test
	public void coinRecordsShowBalanceAndPagedRecords() throws Exception {
		bet("1", 10);
		bet("1", 20);
		Screens.login("13800000001", "123456");
		PayActivity pay = Screens.open(PayActivity.class);
		// 1020 + 10 + 20 = 1050, read at login after both bets.
		assertEquals("1050", ((TextView) pay.findViewById(R.id.coin)).getText().toString());
		PullToRefreshListView pull = (PullToRefreshListView) pay.findViewById(R.id.pull_refresh_list);
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 5, 15000);
		View newest = Screens.adapter(pull).getView(0, null, pull.getRefreshableView());
		assertEquals("猜中奖励", ((TextView) newest.findViewById(R.id.desc)).getText().toString());
		// The newest record is the reward for the 20 stake, 2 × 20 = +40.
		assertEquals("+40", ((TextView) newest.findViewById(R.id.money)).getText().toString());
		Screens.pull(pull, false);
		// The first page holds five records; pulling up appends two more.
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 7, 15000);
	}
}
