/*
 * These tests log in as one fixed account, open the user center and drive its two record tabs
 * through pull gestures, waiting up to 15 seconds each time for the adapter row counts to change.
 * list() finds a tab's pull-to-refresh list by the fragment's class. name() and hasComment() read
 * each adapter row as a map keyed by "realName", "id", "review", "content" and "ue". The first
 * test also checks the start of CalraTiaServer, then paging and screen re-creation. The second
 * test posts a comment through the bar that a row's comment button attaches.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.calratia.activity.UserCenterActivity;
import org.calratia.fragment.CaopanFragment;
import org.calratia.fragment.CaopanFriendFragment;
import org.calratia.server.CalraTiaServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The user center's record tabs, paging, and comments on a record. */
public class UserCenterTest extends AppTest {

	/**
	 * The first fragment that is an instance of tab wins. Its view must already exist, so call
	 * this only after the activity is open; if no fragment matches, the AssertionError fails the
	 * test.
	 */
	private static PullToRefreshListView list(UserCenterActivity center, Class<? extends Fragment> tab) {
		for (Fragment f : center.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	/**
	 * Each row item is a map, so a row without "realName" yields null rather than failing.
	 */
	private static Object name(ListAdapter adapter, int row) {
		return ((Map<?, ?>) adapter.getItem(row)).get("realName");
	}

	@Test
	public void recordTabsLoadPageByPageAndServiceStarts() {
		// Clearing the flag first means the assertion below proves that opening the screen set it.
		CalraTiaServer.isopen = false;
		Screens.login("13800000001", "123456");
		UserCenterActivity center = Screens.open(UserCenterActivity.class);
		assertTrue(CalraTiaServer.isopen);
		assertEquals(CalraTiaServer.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		PullToRefreshListView friends = list(center, CaopanFriendFragment.class);
		PullToRefreshListView mine = list(center, CaopanFragment.class);
		// Each tab starts with a first page of five records. Only the own-records tab leads with
		// the logged-in user's name.
		Screens.waitFor(() -> Screens.adapter(friends).getCount() == 5 && Screens.adapter(mine).getCount() == 5, 15000);
		assertNotEquals("张明", name(Screens.adapter(friends), 0));
		assertEquals("张明", name(Screens.adapter(mine), 0));

		// Pulling with false appends the next page here, taking the count from 5 to 6.
		Screens.pull(mine, false);
		Screens.waitFor(() -> Screens.adapter(mine).getCount() == 6, 15000);
		// A second pull finds nothing more, so the count stays at 6 and the done toast appears.
		Screens.pull(mine, false);
		Screens.toast("数据加载完成");
		assertEquals(6, Screens.adapter(mine).getCount());
		// Pulling with true reloads the first page, taking the count from 6 back to 5.
		Screens.pull(mine, true);
		Screens.waitFor(() -> Screens.adapter(mine).getCount() == 5, 15000);

		// turning the screen re-creates both tabs from the saved state
		UserCenterActivity turned = Robolectric.buildActivity(UserCenterActivity.class).setup().recreate().get();
		// The tab is looked up again on the re-created activity, because the earlier references
		// belong to the old instance.
		PullToRefreshListView restored = list(turned, CaopanFragment.class);
		Screens.waitFor(() -> Screens.adapter(restored).getCount() == 5, 15000);
	}

	@Test
	public void commentBarPostsCommentAndEmptyOneIsRefused() {
		Screens.login("13800000001", "123456");
		UserCenterActivity center = Screens.open(UserCenterActivity.class);
		PullToRefreshListView mine = list(center, CaopanFragment.class);
		Screens.waitFor(() -> Screens.adapter(mine).getCount() == 5, 15000);
		// The id is kept so that hasComment can find this record after a refresh, whatever row it
		// lands in.
		String id = ((Map<?, ?>) Screens.adapter(mine).getItem(0)).get("id").toString();

		// A null convertView inflates a fresh row, whose comment list height is recorded before
		// posting.
		View row = Screens.adapter(mine).getView(0, null, mine.getRefreshableView());
		ListView comments = (ListView) row.findViewById(R.id.comment_list);
		int before = comments.getLayoutParams().height;
		row.findViewById(R.id.comment).performClick();
		FrameLayout frame = (FrameLayout) center.findViewById(R.id.layout_caopan);
		View bar = frame.findViewById(R.id.comment_input);
		assertNotNull(bar);
		// Committing with no text must be refused with a toast and leave the bar attached to the
		// frame.
		bar.findViewById(R.id.comment_commit).performClick();
		Screens.toast("评论内容不能为空");
		assertEquals(frame, bar.getParent());

		((EditText) bar.findViewById(R.id.comment_text)).setText("好操作");
		bar.findViewById(R.id.comment_commit).performClick();
		// A successful post detaches the bar and grows the comment list.
		Screens.waitFor(() -> bar.getParent() == null, 15000);
		assertTrue("the comment list kept its old height", comments.getLayoutParams().height > before);

		Screens.pull(mine, true);
		// Only a reload from the server proves the comment was stored, so the test waits for it
		// there rather than in the row view.
		Screens.waitFor(() -> hasComment(Screens.adapter(mine), id), 15000);
		assertNull(frame.findViewById(R.id.comment_input));
	}

	/**
	 * Only the record with the matching id is searched. Its "review" list must hold an entry whose
	 * content and "ue" both match.
	 */
	private static boolean hasComment(ListAdapter adapter, String id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> record = (Map<?, ?>) adapter.getItem(i);
			if (id.equals(record.get("id").toString())) {
				for (Object c : (List<?>) record.get("review")) {
					if ("好操作".equals(((Map<?, ?>) c).get("content")) && "张明".equals(((Map<?, ?>) c).get("ue"))) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
