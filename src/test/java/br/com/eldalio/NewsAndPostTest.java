/*
 * Covers the news home screen and the post screen against the test server. The tabs, paging by
 * scrolling, pull-to-refresh and search are driven through `main`, the home activity that `home()`
 * opens. A list is reached through the tab fragment the pager adapter tagged for its index. Row
 * counts from `rows` tell a list that has not loaded (-1) apart from an empty one (0). Post tests
 * open a post from the list or from notification extras and check the HTML the `WebView` was given
 * and where links and buttons lead.
 */
package br.com.eldalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.eldalio.activity.CommentsActivity;
import br.com.eldalio.api.ApiClient;
import br.com.eldalio.activity.GalleryActivity;
import br.com.eldalio.activity.PostActivity;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class NewsAndPostTest extends AppCase {

    /**
     * Set by `home()`; `tab`, `list` and `search` use it, so they need `home()` first.
     */
    NavigationMain main;

    /** Signed in, home open, the first tab showing its first six posts. */
    ListView home() {
        // Waits until the first tab has shown its first page of six posts.
        signIn();
        main = AppStart.open(NavigationMain.class, null);
        ListView list = list(0);
        waitUntil(() -> rows(list) == 6);
        return list;
    }

    Fragment tab(int i) {
        // "android:switcher:<pagerId>:<index>" is the tag a support `FragmentPagerAdapter` gives
        // its pages inside the host fragment's child manager.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mPager + ":" + i);
    }

    ListView list(int i) {
        return (ListView) tab(i).getView().findViewById(R.id.listView);
    }

    static int rows(ListView list) {
        // -1 for no adapter yet, which is how an unvisited tab shows that it loaded nothing.
        return list.getAdapter() == null ? -1 : list.getCount();
    }

    /**
     * Builds the row with no recycled view and reads one `TextView` from it, so rows off screen
     * can be read too.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabsListTheVisibleCategory() {
        ListView list = home();
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mTabs)).getChildAt(0);
        // Each of the five tabs gets its own index as its "CATEGORY" argument, and the fifth is
        // labelled "Tecnologia".
        assertEquals(5, strip.getChildCount());
        for (int i = 0; i < 5; i++)
            assertEquals("" + i, tab(i).getArguments().getString("CATEGORY"));
        assertEquals("Tecnologia", ((TextView) strip.getChildAt(4)).getText().toString());
        View row = list.getChildAt(0);
        TextView title = (TextView) row.findViewById(R.id.title);
        assertEquals("Campeonato estadual termina com festa", title.getText().toString());
        // Titles use the Futura font from the assets. The date is shown as day.month.year, and the
        // thumbnail is the 16-pixel-wide image the server sends.
        assertEquals(Typeface.createFromAsset(main.getAssets(), "futura_lt_book.ttf"), title.getTypeface());
        assertEquals("Rafael Costa", ((TextView) row.findViewById(R.id.author)).getText().toString());
        assertEquals("07.12.2014", ((TextView) row.findViewById(R.id.date)).getText().toString());
        ImageView thumb = (ImageView) row.findViewById(R.id.thumb);
        waitUntil(() -> thumb.getDrawable().getIntrinsicWidth() == 16);
        // Tab 4 loads nothing until its tab is selected; after that, tab 3 still has no adapter,
        // so only the chosen tab loaded.
        assertEquals(-1, rows(list(4)));
        strip.getChildAt(4).performClick();
        waitUntil(() -> rows(list(4)) == 3);
        assertEquals("Cooperativa lança aplicativo de entregas", text(list(4), 0, R.id.title));
        assertEquals(-1, rows(list(3)));
    }

    /** Scrolls to the last row once for each total, waiting for the list to reach it. */
    static void scrollThrough(ListView list, int... totals) {
        // The list sits directly in a `PullToRefreshLayout`, whose refreshing flag shows a load in
        // progress.
        PullToRefreshLayout ptr = (PullToRefreshLayout) list.getParent();
        for (int total : totals) {
            // Selecting the last row triggers the next page. A repeated total, such as 14 then 14,
            // means that page came back empty and nothing was appended.
            list.setSelection(rows(list) - 1);
            waitUntil(() -> !ptr.isRefreshing() && rows(list) == total);
        }
    }

    @Test
    public void scrollingNearTheEndAppendsPagesUntilAnEmptyOneAndAgainAfterASearch() {
        ListView list = home();
        // Pages of 6 give 6 to 12, the next page adds only 2 to reach 14, and the next adds
        // nothing. Earlier rows stay in place.
        scrollThrough(list, 12, 14, 14);
        assertEquals("Feira de tecnologia abre inscrições", text(list, 6, R.id.title));
        assertEquals("Prefeitura anuncia obras no centro", text(list, 13, R.id.title));
        assertEquals("Campeonato estadual termina com festa", text(list, 0, R.id.title));
        // A search restarts paging: 6 results, then 5 more to 11, then nothing more.
        search("de");
        waitUntil(() -> rows(list) == 6);
        scrollThrough(list, 11, 11);
    }

    @Test
    public void aFingersPullReloadsPageOneAndPagingGoesOn() {
        ListView list = home();
        scrollThrough(list, 12);
        // The pull only counts with the list at its top, so the test waits until it cannot scroll
        // up.
        list.setSelection(0);
        waitUntil(() -> !list.canScrollVertically(-1));
        pull((ViewGroup) list.getParent());
        // The pull reloads page one, back to 6 rows, and paging resumes from there to 12, 14 and
        // 14.
        waitUntil(() -> rows(list) == 6);
        assertEquals("Campeonato estadual termina com festa", text(list, 0, R.id.title));
        scrollThrough(list, 12, 14, 14);
    }

    /** A finger dragging down from the top of the list in small moves, 300 px in all. */
    static void pull(ViewGroup layout) {
        // The finger goes down at y=10, moves from y=20 to 310 in 10-pixel steps, 30 moves timed
        // t+y ms, and lifts at y=310, 300 px below the start.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y <= 310; y += 10)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 50, 310, 0));
    }

    SearchView search(String query) {
        // The search field is the action view of the options menu's search item; `setQuery` with
        // `true` also submits.
        SearchView view = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        view.setQuery(query, true);
        return view;
    }

    @Test
    public void searchLoadsMatchingPostsAndAnEmptyOneChangesNothing() throws Exception {
        ListView list = home();
        // Only one post matches, and its body contains "às 17h" in lower case.
        SearchView view = search("às 17H");
        waitUntil(() -> rows(list) == 1);
        assertEquals("Campanha de vacinação começa segunda", text(list, 0, R.id.title));
        Object shown = list.getAdapter();
        // SearchView itself submits no empty query, so the app's listener is given one directly
        java.lang.reflect.Field f = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        f.setAccessible(true);
        ((SearchView.OnQueryTextListener) f.get(view)).onQueryTextSubmit("");
        // The pause gives any load started by the empty query time to run, so the same adapter and
        // single row show that nothing was reloaded.
        Thread.sleep(1000);
        waitUntil(() -> true);
        assertSame(shown, list.getAdapter());
        assertEquals(1, rows(list));
    }

    @Test
    public void searchPathIsEncodedAndEmptyOrFailedAnswersKeepTheScreenUsable() {
        ListView list = home();
        View progress = tab(0).getView().findViewById(R.id.relative_progress);
        // The "/" in the query must not break the request path: the answer is an empty list, and
        // the progress view is hidden, not left showing.
        search("centro/obras");
        waitUntil(() -> rows(list) == 0 && progress.getVisibility() == View.GONE);
        search("Vôlei");
        waitUntil(() -> rows(list) == 1);
        // With the server stopped, the pull still ends its refresh and the previous result stays
        // on screen.
        server.stop();
        pull((ViewGroup) list.getParent());
        waitUntil(() -> !((PullToRefreshLayout) list.getParent()).isRefreshing());
        assertEquals("Equipe de vôlei garante vaga na final", text(list, 0, R.id.title));
    }

    /** Rule: the random cache-busting suffix of every request is a valid URL query (no raw space, '#' or '%'). */
    @Test
    public void theCacheBustingSuffixIsAlwaysAValidQuery() throws Exception {
        for (int i = 0; i < 300; i++) {
            String q = ApiClient.randomQuery();
            // `java.net.URI` throws on characters that are illegal in a query, and the raw query
            // must match the suffix exactly, so nothing is altered or dropped.
            assertEquals(q, new java.net.URI("http://portal.example/app/posts.json?" + q).getRawQuery());
        }
    }

    @Test
    public void shareOpensAChooserWithTitleAndLink() {
        ListView list = home();
        list.getAdapter().getView(0, null, list).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing opens a chooser titled "Compartilhar via" whose inner intent carries the title
        // and the post's link, separated by a space.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compartilhar via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Campeonato estadual termina com festa http://news.example/campeonato-estadual-termina-com-festa",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the second post from the list. */
    PostActivity post() {
        ListView list = home();
        // Row 1 is opened, so the post checks below refer to the second post.
        list.getAdapter().getView(1, null, list).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), it.getComponent().getClassName());
        return AppStart.open(PostActivity.class, it);
    }

    static String page(PostActivity post) {
        // The last HTML the post screen gave its `WebView`.
        return shadowOf((WebView) post.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aPostOpensFromTheListWithTitleContentAndImage() {
        PostActivity post = post();
        assertTrue(page(post).contains("<h1>Campanha de vacinação começa segunda</h1>"));
        assertTrue(page(post).contains("<p>Os postos de saúde abrem das 8h às 17h durante toda a campanha.</p>"));
        WebView web = (WebView) post.findViewById(R.id.webView);
        // Finishing the page load is simulated by hand; after it, the featured image and the
        // comments button are shown, and the image loads.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.origin() + "/");
        ImageView image = (ImageView) post.findViewById(R.id.image);
        assertTrue(image.isShown() && post.findViewById(R.id.btn_comments).isShown());
        waitUntil(() -> image.getDrawable().getIntrinsicWidth() == 16);
    }

    @Test
    public void aPostFromANotificationIsFetchedByItsId() {
        // A notification supplies only the ID, a short title and the featured path, so the full
        // title and body on the page must come from fetching post 103.
        Intent it = new Intent(context(), PostActivity.class)
                .putExtra("post", "{\"Post\":{\"ID\":\"103\",\"post_title\":\"Festival\",\"post_name\":\"festival-de-musica-divulga-atracoes\"}}")
                .putExtra("featured", "2014/02/festival.jpg");
        PostActivity post = AppStart.open(PostActivity.class, it);
        waitUntil(() -> shadowOf((WebView) post.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(post).contains("<h1>Festival de Música divulga atrações</h1>"));
        assertTrue(page(post).contains("três dias de shows gratuitos"));
    }

    @Test
    public void aPostThatFailsToLoadSaysSoAndCloses() {
        // Post 999 does not exist on the server: the screen finishes with the communication-error
        // toast.
        PostActivity post = AppStart.open(PostActivity.class, new Intent(context(), PostActivity.class)
                .putExtra("post", "{\"Post\":{\"ID\":\"999\",\"post_title\":\"Removido\"}}"));
        waitUntil(post::isFinishing);
        assertEquals("Erro ao comunicar com o servidor. Tente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrowserButtonOpensThePostsAddress() {
        PostActivity post = post();
        View button = post.findViewById(R.id.btn_open_browser);
        assertTrue(button.isShown());
        button.performClick();
        Intent it = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        // The browser button opens the post's address on the portal, built from its slug.
        assertEquals("http://portal.example/campanha-de-vacinacao-comeca-segunda", it.getDataString());
    }

    @Test
    public void anImageLinkOpensTheGallery() {
        PostActivity post = post();
        WebView web = (WebView) post.findViewById(R.id.webView);
        // An image link, here with an upper-case ".JPG" extension, is intercepted and opens the
        // gallery, which shows the 16-pixel-wide image once its progress view hides.
        String url = server.origin() + "/wp-content/uploads/2014/11/postos.JPG";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent it = shadowOf(post).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), it.getComponent().getClassName());
        GalleryActivity gallery = AppStart.open(GalleryActivity.class, it);
        ImageView image = (ImageView) gallery.findViewById(R.id.image);
        waitUntil(() -> !gallery.findViewById(R.id.progress).isShown());
        assertEquals(16, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void anotherLinkOpensOutside() {
        PostActivity post = post();
        WebView web = (WebView) post.findViewById(R.id.webView);
        // Any other link is also intercepted, and handed to an outside viewer with the same URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/agenda.html"));
        Intent it = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("https://example.org/agenda.html", it.getDataString());
    }

    @Test
    public void theCommentsButtonOpensThePostsComments() throws Exception {
        PostActivity post = post();
        post.findViewById(R.id.btn_comments).performClick();
        Intent it = shadowOf(post).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), it.getComponent().getClassName());
        // The comments screen gets the post's JSON, and its ID is 113, the post opened from row 1.
        assertEquals("113", new org.json.JSONObject(it.getStringExtra("post")).getJSONObject("Post").getString("ID"));
    }
}
