/*
 * Exercises the search screen opened from the main screen. Typing swaps the screen's container
 * between the category-and-history fragment and the suggestion list. Each way of leaving finishes
 * with a result code, and the main screen turns that code into a selected place, a result list or
 * a return to the plain map. Results are built by GetFeatureList into the static
 * MainActivity.list, sorted by distance from the located user or from a picked place, and the
 * result fragment shows them ten per page. History is written by both fragments, newest first, and
 * clearing it empties the searchSave preferences.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarevio.tourismapp.control.GetFeatureList;
import com.drarevio.tourismapp.fragment.AttriFragment;
import com.drarevio.tourismapp.fragment.AttribureFragment;
import com.drarevio.tourismapp.fragment.MainBottomFragment;
import com.drarevio.tourismapp.fragment.MainTitleFragment;
import com.drarevio.tourismapp.fragment.SearchClassFragment;
import com.drarevio.tourismapp.fragment.SearchListFragment;
import com.drarevio.tourismapp.fragment.SearchResultFragment;
import com.drarevio.tourismapp.fragment.SearchTopFragment;
import com.drarevio.tourismapp.fragment.SecondTitleFragment;
import com.drarevio.tourismapp.ui.OperatorActivity;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Keyword search, category and keyword results, search history, and their rules. */
public class SearchTest extends AppTest {

    /**
     * Clicks the main search button and returns the OperatorActivity that the click started.
     */
    private OperatorActivity openSearch() {
        click(main, R.id.main_search);
        return next(main, OperatorActivity.class);
    }

    /**
     * The container holds SearchClassFragment while the text is empty and SearchListFragment while
     * suggestions show, so callers fetch it again after each type.
     */
    private static Fragment container(Activity op) {
        return op.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Idling after setText lets the text watcher's work, such as swapping the container fragment,
     * finish before the caller checks it.
     */
    private static void type(Activity op, String text) {
        ((EditText) op.findViewById(R.id.search_text)).setText(text);
        idle();
    }

    /**
     * A list with footer views is wrapped in HeaderViewListAdapter; unwrapping makes counts cover
     * data rows only, e.g. two history entries count as 2, not 3 with the clear footer.
     */
    private static ListAdapter adapter(Fragment f, int id) {
        ListAdapter a = ((ListView) f.getView().findViewById(id)).getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * The row view is created fresh by the adapter without layout, so performClick reaches only
     * listeners that the adapter sets on the row itself.
     */
    private static View row(Fragment f, int id, int i) {
        return adapter(f, id).getView(i, null, (ListView) f.getView().findViewById(id));
    }

    /**
     * Uses the wrapping adapter on purpose, so the last position is the page footer, whose texts
     * are previous, page number and next.
     */
    private static List<String> footer(Fragment f) {
        ListView lv = (ListView) f.getView().findViewById(R.id.search_result_list);
        return texts(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
    }

    /** Types a keyword and picks the first suggestion; returns the closed search screen. */
    private OperatorActivity pick(String keyword) {
        OperatorActivity op = openSearch();
        type(op, keyword);
        assertTrue(container(op) instanceof SearchListFragment);
        row(container(op), R.id.search_list, 0).performClick();
        idle();
        assertTrue(op.isFinishing());
        // Hands the finished screen's result to MainActivity under REQUEST_SEARCH; until then the
        // main screen has not reacted to the pick.
        giveResult(op, main, MainActivity.REQUEST_SEARCH);
        return op;
    }

    /**
     * Besides collecting names, asserts that distances never decrease; unboxing a null dis throws,
     * so only lists sorted from an origin may be passed.
     */
    private static List<String> names(List<Map<String, Object>> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.get(i).get("name").toString());
            if (i > 0) {
                assertTrue((Double) list.get(i - 1).get("dis") <= (Double) list.get(i).get("dis"));
            }
        }
        return out;
    }

    @Test
    public void keywordSuggestionPickedIsMarkedCentredAndShownInPanel() {
        OperatorActivity op = openSearch();
        assertTrue(container(op) instanceof SearchClassFragment);
        type(op, "剑池");
        // Two suggestions for this keyword; the first row shows the place name, then its address.
        assertEquals(2, adapter(container(op), R.id.search_list).getCount());
        assertEquals(Arrays.asList("剑池", "剑池路1号"), texts(row(container(op), R.id.search_list, 0)));
        row(container(op), R.id.search_list, 0).performClick();
        idle();
        // Result code 1 marks one picked place, which main shows as a selected graphic with
        // attribute title and bottom panel, centred on its coordinates.
        assertEquals(1, shadowOf(op).getResultCode());
        giveResult(op, main, MainActivity.REQUEST_SEARCH);

        assertTrue(title() instanceof AttriFragment);
        assertTrue(texts(title().getView()).contains("剑池"));
        assertTrue(bottom() instanceof AttribureFragment);
        assertTrue(texts(bottom().getView()).containsAll(Arrays.asList("剑池", "(景点)", "剑池路1号")));
        assertEquals("剑池", MainActivity.graphicsLayer.getGraphic(MainActivity.graphicsLayer.getGraphicIDs()[0])
                .getAttributeValue("NAME"));
        assertEquals(1, MainActivity.searchGsLayer.getNumberOfGraphics());
        assertEquals(119.952, MainActivity.mapView.getCenter().getX(), 1e-9);
        assertEquals(30.56, MainActivity.mapView.getCenter().getY(), 1e-9);
        assertEquals(MainActivity.MapMode.SEAECH, MainActivity.mapMode);
    }

    @Test
    public void categorySearchAroundListsByDistanceAndShowsPageOnMap() {
        // The located position is the origin the category results are measured from.
        locate(119.945, 30.526);
        OperatorActivity op = openSearch();
        click(op, R.id.s_ms);
        assertTrue(op.isFinishing());
        // A category button finishes with result code 2, the code for a result list.
        assertEquals(2, shadowOf(op).getResultCode());
        giveResult(op, main, MainActivity.REQUEST_SEARCH);

        SearchResultFragment result = (SearchResultFragment) title();
        assertTrue(texts(result.getView()).containsAll(Arrays.asList("民宿", "共找到4条结果")));
        assertEquals(4, adapter(result, R.id.search_result_list).getCount());
        // Four results fit on one page, so no next button is created.
        assertNull(result.next);
        List<String> near = texts(row(result, R.id.search_result_list, 0));
        assertEquals("竹海民宿", near.get(0));
        // Distances under a kilometre show as three-digit metres, larger ones as kilometres with
        // two decimals.
        assertTrue(near.get(2), near.get(2).matches("\\d{3}米"));
        List<String> far = texts(row(result, R.id.search_result_list, 1));
        assertEquals("松风客栈", far.get(0));
        assertTrue(far.get(2), far.get(2).matches("\\d\\.\\d\\d千米"));

        // Showing the page draws all four results, selects the nearest and centres on it.
        click(result.getView(), R.id.show_point);
        assertEquals(4, MainActivity.searchGsLayer.getNumberOfGraphics());
        assertEquals("竹海民宿", MainActivity.graphicsLayer.getGraphic(MainActivity.graphicsLayer.getGraphicIDs()[0])
                .getAttributeValue("NAME"));
        assertEquals(119.945, MainActivity.mapView.getCenter().getX(), 1e-9);
        assertTrue(title() instanceof SecondTitleFragment);
        assertTrue(texts(title().getView()).contains("竹海民宿"));
        assertTrue(bottom() instanceof AttribureFragment);
        assertEquals(MainActivity.MapMode.SEAECH, MainActivity.mapMode);
    }

    @Test
    public void historyIsWrittenOnPickListedRepickedAndCleared() {
        pick("剑池");
        // Backing out of a picked place reopens the search screen, which is why next finds a new
        // OperatorActivity.
        click(title().getView(), R.id.third_title_back);
        pick("芦花荡");
        click(title().getView(), R.id.third_title_back);
        OperatorActivity op = next(main, OperatorActivity.class);
        SearchClassFragment history = (SearchClassFragment) container(op);
        assertEquals(2, adapter(history, R.id.search_list).getCount());
        // History is newest first, so the older pick sits at position 1.
        View entry = row(history, R.id.search_list, 1);
        assertEquals(Arrays.asList("剑池"), texts(entry));
        // Clicking the entry's name repicks it with result code 1, as a suggestion does.
        entry.findViewById(R.id.dian_name).performClick();
        idle();
        assertEquals(1, shadowOf(op).getResultCode());
        giveResult(op, main, MainActivity.REQUEST_SEARCH);
        assertTrue(title() instanceof AttriFragment);
        assertTrue(texts(bottom().getView()).contains("剑池路1号"));
        // the earlier pick is no longer selected
        assertEquals(1, MainActivity.graphicsLayer.getNumberOfGraphics());
        assertEquals(1, MainActivity.searchGsLayer.getNumberOfGraphics());

        click(title().getView(), R.id.third_title_back);
        op = next(main, OperatorActivity.class);
        history = (SearchClassFragment) container(op);
        // The repick moved that keyword to the front instead of adding it again.
        assertEquals(Arrays.asList("剑池", "芦花荡"), history.readHistory());
        ListView lv = (ListView) history.getView().findViewById(R.id.search_list);
        assertEquals(1, lv.getFooterViewsCount());
        ((HeaderViewListAdapter) lv.getAdapter()).getView(2, null, lv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, adapter(history, R.id.search_list).getCount());
        assertEquals(0, lv.getFooterViewsCount());
        // Clearing empties the preferences and removes the footer, and a reopened screen with no
        // history sets no adapter.
        assertTrue(op.getSharedPreferences("searchSave", 0).getAll().isEmpty());
        op.finish();
        assertNull(((ListView) container(openSearch()).getView().findViewById(R.id.search_list)).getAdapter());
    }

    @Test
    public void resultsAreSortedByDistanceFromMeOrFromThePickedPlace() {
        // without an origin the query order stays and no distance is given
        List<Map<String, Object>> plain = GetFeatureList.getFeatureListByDis("TYPE = 8", null);
        assertEquals(Arrays.asList("东门停车场", "南麓停车场", "北坡停车场"),
                Arrays.asList(plain.get(0).get("name"), plain.get(1).get("name"), plain.get(2).get("name")));
        assertNull(plain.get(0).get("dis"));
        // places and trail starts together, nearest first
        List<String> all = names(GetFeatureList.getFeatureListByDis("1=1", new Point(119.958, 30.523)));
        assertEquals(20, all.size());
        assertEquals(Arrays.asList("塔山登山口", "塔山步道起点"), all.subList(0, 2));

        // keyword "search" button: measured from me
        locate(120.008, 30.528);
        OperatorActivity op = openSearch();
        type(op, "停车场");
        // The search button finishes with result code 2, the keyword as extra name, and
        // MainActivity.list already filled.
        click(op, R.id.search_start);
        assertTrue(op.isFinishing());
        assertEquals(2, shadowOf(op).getResultCode());
        assertEquals("停车场", shadowOf(op).getResultIntent().getStringExtra("name"));
        assertEquals("东门停车场", names(MainActivity.list).get(0));
        giveResult(op, main, MainActivity.REQUEST_SEARCH);
        assertTrue(title() instanceof SearchResultFragment);

        // search around a picked place: measured from that place
        click(title().getView(), R.id.search_class_back);
        pick("剑池");
        // Searching around a picked place uses its location as origin, so the car parks come in a
        // different order than from the user.
        click(bottom().getView(), R.id.point_search_arround);
        op = next(main, OperatorActivity.class);
        click(op, R.id.s_yjl);
        assertEquals(Arrays.asList("北坡停车场", "南麓停车场", "东门停车场"), names(MainActivity.list));
    }

    @Test
    public void resultsArePagedTenAtATime() {
        locate(119.958, 30.522);
        OperatorActivity op = openSearch();
        ((SearchTopFragment) op.getFragmentManager().findFragmentById(R.id.top_id)).searchResultBtn("全部", "TYPE > 4");
        idle();
        giveResult(op, main, MainActivity.REQUEST_SEARCH);
        List<String> all = names(MainActivity.list);
        assertEquals(16, all.size());
        SearchResultFragment result = (SearchResultFragment) title();
        assertTrue(texts(result.getView()).contains("共找到16条结果"));
        // Page one shows ten of the sixteen; previous starts disabled.
        assertEquals(10, adapter(result, R.id.search_result_list).getCount());
        assertFalse(result.before.isEnabled());
        assertTrue(result.next.isEnabled());
        assertEquals(Arrays.asList("上一页", "第1页", "下一页"), footer(result));
        assertEquals(all.get(9), texts(row(result, R.id.search_result_list, 9)).get(0));

        result.next.performClick();
        // Page two holds the remaining six, so next is disabled and previous enabled.
        assertEquals(6, adapter(result, R.id.search_result_list).getCount());
        assertTrue(result.before.isEnabled());
        assertFalse(result.next.isEnabled());
        assertEquals("第2页", footer(result).get(1));
        assertEquals(all.get(10), texts(row(result, R.id.search_result_list, 0)).get(0));
        // Row 2 of page two is overall index 12; clicking it draws only this page's six results
        // and selects that one.
        row(result, R.id.search_result_list, 2).performClick();
        idle();
        assertEquals(6, MainActivity.searchGsLayer.getNumberOfGraphics());
        assertEquals(all.get(12), MainActivity.graphicsLayer.getGraphic(MainActivity.graphicsLayer.getGraphicIDs()[0])
                .getAttributeValue("NAME"));
        // Popping back returns to the same result fragment so its previous button can be tried.
        main.getFragmentManager().popBackStackImmediate();

        result.before.performClick();
        assertEquals(10, adapter(result, R.id.search_result_list).getCount());
        assertFalse(result.before.isEnabled());
        assertTrue(result.next.isEnabled());
    }

    @Test
    public void historyKeepsNewestFirstWithoutDuplicatesInBothWriters() {
        OperatorActivity op = openSearch();
        type(op, "塔山");
        SearchListFragment suggestions = (SearchListFragment) container(op);
        suggestions.writeHistory("剑池");
        suggestions.writeHistory("芦花荡");
        // Writing a keyword already present moves it to the front instead of duplicating it.
        suggestions.writeHistory("剑池");
        type(op, "");
        SearchClassFragment classes = (SearchClassFragment) container(op);
        // SearchClassFragment reads what SearchListFragment wrote, so both share one history.
        assertEquals(Arrays.asList("剑池", "芦花荡"), classes.readHistory());
        assertEquals(2, adapter(classes, R.id.search_list).getCount());
        classes.writeHistory("塔山登山口");
        classes.writeHistory("芦花荡");
        // Each write moves its keyword first: after the two writes the order becomes 芦花荡, 塔山登山口,
        // 剑池.
        assertEquals(Arrays.asList("芦花荡", "塔山登山口", "剑池"), classes.readHistory());
    }

    @Test
    public void whereClauseReachingNoFeatureKeepsSearchOpen() {
        locate(119.97, 30.54);
        List<Map<String, Object>> before = MainActivity.list;
        OperatorActivity op = openSearch();
        ((SearchClassFragment) container(op)).searchResult("无", "TYPE = 99");
        // A where clause matching no feature shows a failure toast and leaves the screen open.
        assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
        assertFalse(op.isFinishing());

        type(op, "无此地");
        assertTrue(container(op) instanceof SearchClassFragment);
        click(op, R.id.search_start);
        // With no suggestions the search button does nothing: the screen stays and
        // MainActivity.list keeps the same instance.
        assertFalse(op.isFinishing());
        assertSame(before, MainActivity.list);
        type(op, "");
        // An empty field hides the search button again.
        assertEquals(View.GONE, op.findViewById(R.id.search_start).getVisibility());
        assertTrue(container(op) instanceof SearchClassFragment);
    }

    @Test
    public void requestThreeResultsAndWayBack() {
        OperatorActivity op = openSearch();
        click(op, R.id.search_back);
        assertTrue(op.isFinishing());
        giveResult(op, main, MainActivity.REQUEST_SEARCH);
        assertTrue(title() instanceof MainTitleFragment);

        pick("芦花荡");
        assertTrue(title() instanceof AttriFragment);
        click(title().getView(), R.id.third_title_back);
        // Leaving a picked place restores the plain title, bottom panel and common mode and clears
        // the search layer.
        assertTrue(title() instanceof MainTitleFragment);
        assertTrue(bottom() instanceof MainBottomFragment);
        assertEquals(MainActivity.MapMode.COMMON, MainActivity.mapMode);
        assertEquals(0, MainActivity.searchGsLayer.getNumberOfGraphics());
        op = next(main, OperatorActivity.class);
        click(op, R.id.s_njl);
        giveResult(op, main, MainActivity.REQUEST_SEARCH);
        assertTrue(title() instanceof SearchResultFragment);
        assertTrue(texts(title().getView()).contains("公共厕所"));

        // leaving the result list reopens the search for request 3
        click(title().getView(), R.id.search_class_back);
        assertTrue(title() instanceof MainTitleFragment);
        // The reopened search is started for a result and carries type 1.
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OperatorActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("type", 0));
    }
}
