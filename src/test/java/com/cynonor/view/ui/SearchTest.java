/*
 * Tests the search screen opened from the home header: live suggestions, a keyword search, tapping
 * a hot word, refusing a blank keyword, and clearing the remembered keywords. main replays the
 * app's start-up: it resets the first-start state, runs AppRun.prepare, empties AppStart.queue and
 * builds AppStart. It then builds MainActivity from the intent that AppStart fires. Its controller
 * is kept in mainScreen so that the @After hook can destroy it, and openSearch calls main. rows
 * inflates each adapter row to read one TextView, and find walks a view tree for an exact label.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppStart;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.api.LocalApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Search from the home header: suggestions, search, hot words, recent searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** The main screen, then the search screen opened from its header. */
	static SearchActivtiy openSearch() {
		// Calls the header's click handler directly with a null view instead of tapping it.
		main().toSearch(null); // the home header's search box (android:onClick)
		return AppRun.next();
	}

	/** The main screen, once its start-up cart load has come back and set the cart count. */
	static MainActivity main() {
		AppContext.getAppContext().setFirstStart();
		AppRun.prepare();
		// The queue is emptied before AppStart is built, so nothing queued by an earlier test
		// carries into this start.
		AppStart.queue.clear();
		Robolectric.buildActivity(AppStart.class).setup();
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda hand back the intent it finds, since a lambda can
		// only capture effectively final locals.
		AppRun.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The controller is stored in mainScreen as well as used here, so closeMain can later tear
		// this screen down.
		MainActivity main = (mainScreen = Robolectric.buildActivity(MainActivity.class, started[0]).setup()).get();
		AppRun.cartLoaded();
		return main;
	}

	/** As AppRun.start, but kept so that it is destroyed after the test: its home tab's carousel thread runs until then. */
	private static ActivityController<MainActivity> mainScreen;

	static void closeMain() {
		// Runs the lifecycle in order: pause, stop, destroy. It does nothing when no main screen
		// was built, and the reset to null makes a second call harmless.
		if (mainScreen != null) mainScreen.pause().stop().destroy();
		mainScreen = null;
	}

	@After
	public void close() {
		closeMain();
	}

	static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row for each position, so rows
			// outside the visible area are read too. A row without the id, such as a footer, is
			// skipped.
			TextView t = list.getAdapter().getView(i, null, list).findViewById(textId);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	/** The TextView under root that shows exactly this text. */
	static TextView find(View root, String text) {
		// Matches on exact text rather than contains, and searches depth-first, returning the
		// first match in child order. It returns null if nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	@Test
	public void typingAKeywordShowsSuggestions() {
		SearchActivtiy search = openSearch();
		((EditText) search.findViewById(R.id.search_txt)).setText("茅台");
		ListView list = search.findViewById(R.id.search_list);
		// Suggestions fill in after the text changes, so the test waits for the adapter to have
		// rows.
		AppRun.until(() -> list.getAdapter().getCount() > 0);
		List<String> names = rows(list, R.id.goods_name);
		assertEquals(3, names.size());
		for (String n : names) assertTrue(n, n.contains("茅台"));
		// The suggestion list must be on screen, not just populated.
		assertTrue(list.isShown());
	}

	@Test
	public void searchShowsMatchingGoodsOnlyAndRemembersTheKeyword() {
		SearchActivtiy search = openSearch();
		((EditText) search.findViewById(R.id.search_txt)).setText("拉菲");
		AppRun.tap(search, R.id.top_search_txt);
		ProductListActivity list = AppRun.next();
		List<String> names = ProductListTest.rows(list, R.id.title_txt, 2);
		// The results are exactly these two wines, in this order.
		assertTrue(names.get(0).contains("拉菲传奇") && names.get(1).contains("拉菲珍宝"));

		// The product list's search bar reopens search, and that new screen should show the
		// keyword just used.
		AppRun.tap(list, R.id.search_layout);
		SearchActivtiy again = AppRun.next();
		ListView history = again.findViewById(R.id.all_search_lv);
		AppRun.until(() -> history.getAdapter().getCount() > 1); // the footer and the keyword
		// The newest keyword is the first history row.
		assertEquals("拉菲", rows(history, R.id.title_txt).get(0));
	}

	@Test
	public void aHotWordSearchesForItself() {
		SearchActivtiy search = openSearch();
		View hot = search.findViewById(R.id.scrollView);
		AppRun.until(() -> AppRun.texts(hot).contains("奔富"));
		TextView word = find(hot, "奔富");
		word.performClick();
		ProductListActivity list = AppRun.next();
		// Tapping a hot word finishes the search screen as it opens the results.
		assertTrue(search.isFinishing());
		List<String> names = ProductListTest.rows(list, R.id.title_txt, 1);
		assertEquals(3, names.size());
		for (String n : names) assertTrue(n, n.contains("奔富"));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndHistoryClears() {
		SearchActivtiy search = openSearch();
		((EditText) search.findViewById(R.id.search_txt)).setText("   ");
		AppRun.tap(search, R.id.top_search_txt);
		assertEquals("请输入要搜索的商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((EditText) search.findViewById(R.id.search_txt)).setText("花雕");
		AppRun.tap(search, R.id.top_search_txt);
		// Searching for 花雕 leaves one remembered keyword; the results screen's search bar then
		// leads back to search.
		AppRun.tap(AppRun.next(), R.id.search_layout);
		SearchActivtiy again = AppRun.next();
		ListView history = again.findViewById(R.id.all_search_lv);
		// Two rows are the remembered keyword and the clear button.
		AppRun.until(() -> history.getAdapter().getCount() == 2);
		AppRun.tap(again, R.id.chang_all_search_btn);
		assertEquals(1, history.getAdapter().getCount()); // the clear button alone
		// Clearing removes the cached recent searches entirely: the cache reads null rather than
		// empty.
		assertNull(LocalApi.getInstall(AppContext.getAppContext()).getCacheSearchRecntly());
	}
}
