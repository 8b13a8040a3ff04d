package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Search from the home header: suggestions, search, hot words, recent searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** The main screen, then the search screen opened from its header. */
	static SearchActivtiy openSearch() {
		AppContext.getAppContext().setFirstStart();
		MainActivity main = (MainActivity) AppRun.start();
		main.toSearch(null); // the home header's search box (android:onClick)
		return AppRun.next();
	}

	static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(textId);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	@Test
	public void typingAKeywordShowsSuggestions() {
		SearchActivtiy search = openSearch();
		((EditText) search.findViewById(R.id.search_txt)).setText("茅台");
		ListView list = search.findViewById(R.id.search_list);
		AppRun.until(() -> list.getAdapter().getCount() > 0);
		List<String> names = rows(list, R.id.goods_name);
		assertEquals(3, names.size());
		for (String n : names) assertTrue(n, n.contains("茅台"));
		assertTrue(list.isShown());
	}

	@Test
	public void searchShowsMatchingGoodsOnlyAndRemembersTheKeyword() {
		SearchActivtiy search = openSearch();
		((EditText) search.findViewById(R.id.search_txt)).setText("拉菲");
		AppRun.tap(search, R.id.top_search_txt);
		ProductListActivity list = AppRun.next();
		List<String> names = ProductListTest.rows(list, R.id.title_txt, 2);
		assertTrue(names.get(0).contains("拉菲传奇") && names.get(1).contains("拉菲珍宝"));

		AppRun.tap(list, R.id.search_layout);
		SearchActivtiy again = AppRun.next();
		ListView history = again.findViewById(R.id.all_search_lv);
		AppRun.until(() -> history.getAdapter().getCount() > 1); // the footer and the keyword
		assertEquals("拉菲", rows(history, R.id.title_txt).get(0));
	}
}
