/*
 * Drives the follow list, the user search and detail screens and the fans list under Robolectric,
 * logging in through the UI as user 1 and checking both what the lists show and what the backend
 * then records. Waits on background loads go through Screens.waitFor, which pumps the main looper
 * until the adapter reaches the expected row count. The fans test first registers a new user and
 * sends its follow request straight to the backend, so the list opens with two pending requests.
 * The names and follows helpers flatten rows into space-separated names for contains or
 * exact-order checks.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.calratia.activity.UserFansActivity;
import org.calratia.activity.UserFollowActivity;
import org.calratia.activity.UserSearchActivity;
import org.calratia.activity.UserSearchDetailActivity;
import org.calratia.http.HttpURL;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import standin.Backend;

/** The follow list, finding and following a user, and fans. */
public class FriendTest extends AppTest {

	/**
	 * Joins each row's value under key in adapter order with single spaces, and trim drops the
	 * last separator, so two rows give "A B" and an empty adapter gives "". Every item must be a
	 * Map or the cast throws ClassCastException.
	 */
	private static String names(ListAdapter adapter, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(((Map<?, ?>) adapter.getItem(i)).get(key)).append(' ');
		}
		return sb.toString().trim();
	}

	/** Whom the user with that token follows, by name, from the server. */
	private static String follows(String token) throws Exception {
		// Asks the backend for page 1 only, as the user that token belongs to; getJSONArray throws
		// if "data" is absent, which fails the test.
		JSONArray data = Screens.api(HttpURL.USER_INFOR_FOLLOW + "&token=" + token + "&page=1").getJSONArray("data");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			sb.append(data.getJSONObject(i).getString("name")).append(' ');
		}
		// Keeps the trailing space, unlike names; callers only use contains, so it does not matter
		// here.
		return sb.toString();
	}

	@Test
	public void followListShowsFollowedUsersAndAddOpensUserSearch() {
		Screens.login("13800000001", "123456");
		UserFollowActivity follow = Screens.open(UserFollowActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) follow.findViewById(R.id.pull_refresh_list);
		// The list is filled from a background request, so the count is polled for up to 15
		// seconds rather than read at once.
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 2, 15000);
		assertTrue(names(Screens.adapter(pull), "name").contains("李华"));
		assertTrue(names(Screens.adapter(pull), "name").contains("王强"));

		Menu menu = new RoboMenu(follow);
		follow.onCreateOptionsMenu(menu);
		// The add item goes through onMenuItemSelected with FEATURE_OPTIONS_PANEL, the route a
		// window uses for an options-menu item.
		follow.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.add));
		assertEquals(UserSearchActivity.class.getName(), Screens.next(follow).getComponent().getClassName());
	}

	@Test
	public void userListAndPhoneSearchOpenDetailThatSendsFollowRequest() throws Exception {
		Screens.login("13800000001", "123456");
		UserSearchActivity search = Screens.open(UserSearchActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
		// The search list is expected to load three users.
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 3, 15000);
		int row = Screens.row(Screens.adapter(pull), "realname", "赵敏");
		// The position is row + 1 because the pull list's ListView counts its header row ahead of
		// the adapter rows. A null view is enough, since only the item click listener needs to
		// run.
		pull.getRefreshableView().performItemClick(null, row + 1, row + 1);
		UserSearchDetailActivity detail = Screens.open(Screens.next(search));
		assertEquals("赵敏", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		Screens.click(detail, "关注");
		Screens.toast("请求已经发送，请等待回应！");
		// The second tap on the same detail must be refused, because the request from the first
		// tap is already stored.
		Screens.click(detail, "关注");
		Screens.toast("已经关注过了");

		View result = search.findViewById(R.id.search_result);
		// The result row stays hidden until something is typed, and then echoes the typed number
		// in search_key.
		assertEquals(View.GONE, result.getVisibility());
		Screens.type(search, R.id.search_input, "13899999999");
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("13899999999", ((TextView) search.findViewById(R.id.search_key)).getText().toString());
		Screens.click(search, "搜索");
		// A number with no account gives the not-found toast and opens nothing.
		Screens.toast("用户不存在");
		Screens.type(search, R.id.search_input, "13800000001 "); // pasted with a trailing space
		// The search must still find user 1 despite the trailing space; it opens the detail and
		// finishes the search screen.
		Screens.click(search, "搜索");
		UserSearchDetailActivity self = Screens.open(Screens.next(search));
		assertTrue(search.isFinishing());
		Screens.click(self, "关注");
		// Following oneself from one's own detail page is refused.
		Screens.toast("不能关注自己");
	}

	@Test
	public void fansAcceptRejectAndRemoveReachTheServer() throws Exception {
		// a new user asks to follow user 1, beside user 4's pending request
		Screens.api(HttpURL.PHONE_CODE + "?phone=13900000010");
		// Registration needs the code the backend generated for the PHONE_CODE call just above,
		// read through Backend.smsCode. The returned token belongs to the new user.
		String newcomer = Screens.api(HttpURL.USER_REG + "?phone=13900000010&pwd=123456&pwd2=123456&token=1&code="
				+ Backend.smsCode("13900000010")).getString("token");
		// The new user asks to follow user 1 (auid=1), which leaves a second pending request in
		// user 1's fans.
		Screens.api(HttpURL.USER_FOLLOW + "?token=" + newcomer + "&auid=1");

		Screens.login("13800000001", "123456");
		UserFansActivity fans = Screens.open(UserFansActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) fans.findViewById(R.id.pull_refresh_list);
		// Four fans are expected: the two pending requests plus two users who already follow user
		// 1.
		Screens.waitFor(() -> Screens.adapter(pull).getCount() == 4, 15000);
		ListAdapter adapter = Screens.adapter(pull);

		// A null convertView makes the adapter build a fresh row, so its visibilities reflect the
		// data as bound right now. A pending row shows agree and hides delete.
		View zhao = adapter.getView(Screens.row(adapter, "name", "赵敏"), null, pull.getRefreshableView());
		assertEquals(View.VISIBLE, zhao.findViewById(R.id.agree).getVisibility());
		assertEquals(View.GONE, zhao.findViewById(R.id.delete).getVisibility());
		zhao.findViewById(R.id.agree).performClick();
		Screens.toast("操作成功！");
		// The row is looked up again by name and bound again after the accept, instead of reusing
		// the earlier view or index.
		View accepted = adapter.getView(Screens.row(adapter, "name", "赵敏"), null, pull.getRefreshableView());
		assertEquals(View.GONE, accepted.findViewById(R.id.agree).getVisibility());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.delete).getVisibility());
		// Accepting must reach the server: user 4's follow list now includes user 1.
		assertTrue(follows(Screens.token("13800000004")).contains("张明"));

		// two rows answered one after the other: the later row's place has moved by then
		View newcomerRow = adapter.getView(Screens.row(adapter, "name", "13900000010"), null, pull.getRefreshableView());
		adapter.getView(Screens.row(adapter, "name", "李华"), null, pull.getRefreshableView()).findViewById(R.id.delete).performClick();
		// Removal asks for confirmation first; the positive button confirms it.
		Screens.dialog("确定移除粉丝？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.toast("移除成功！");
		// The removed row is gone by the time the toast shows, so the count is checked at once,
		// while the reject below is waited for.
		assertEquals(3, adapter.getCount());
		// Removing the fan ends user 2's follow of user 1 on the server.
		assertFalse(follows(Screens.token("13800000002")).contains("张明"));
		// This view was bound before the removal. Its reject click must still act on the newcomer,
		// and the exact-order check below proves it did.
		newcomerRow.findViewById(R.id.reject).performClick();
		Screens.waitFor(() -> adapter.getCount() == 2, 15000);
		// Only the accepted fan and the earlier follower remain, in this order.
		assertEquals("王强 赵敏", names(adapter, "name"));
	}

}
