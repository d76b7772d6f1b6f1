/*
 * Drives the events calendar and event pages against the test server. The calendar is reached from
 * the drawer, stepped month by month with the menu's previous and next items, and checked through
 * its grid cells and event list. Cells are read back as "text textColour backgroundColour", so a
 * colour rule appears as a string. Event pages are opened with the `{"Event":{"ID":...}}` extra a
 * notification would carry. A table-driven test pins how the grid pads a month with neighbouring
 * days.
 */
package br.com.eldalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.eldalio.activity.EventActivity;
import br.com.eldalio.adapter.CalendarAdapter;

public class EventsTest extends AppCase {

    /** Cell colours as the user sees them: text colour, background colour. */
    private static String cell(CalendarAdapter a, int pos) {
        // Builds the cell with no recycled view. `& 0xffffff` drops alpha, so `%06x` gives plain
        // RGB; for example, "7 e68400 f5f7f9" is day 7 in orange on the normal background.
        View v = a.getView(pos, null, null);
        TextView t = (TextView) v.findViewById(R.id.date);
        return t.getText() + String.format(" %06x %06x", t.getCurrentTextColor() & 0xffffff,
                ((ColorDrawable) v.getBackground()).getColor() & 0xffffff);
    }

    /**
     * Event row as "day title", such as "07 Feira do Livro".
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.dayEvent)).getText() + " "
                + ((TextView) row.findViewById(R.id.list_item_entry_title)).getText();
    }

    @Test
    public void calendarShowsMonthsWithTheirEventsAndOpensOne() {
        signIn();
        NavigationMain main = AppStart.open(NavigationMain.class, null);
        ListView drawer = (ListView) main.findViewById(R.id.listDrawer);
        // Position 2 of the drawer is Eventos. The looper is idled so the fragment change runs
        // before the title is read.
        drawer.performItemClick(null, 2, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView title = (TextView) main.findViewById(R.id.title);
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(new Date()), title.getText().toString());
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.calendar);
        CalendarAdapter days = (CalendarAdapter) grid.getAdapter();
        // `CalendarAdapter.dates` is read as a static list of "yyyy-MM-dd" strings for the month
        // being shown, so indices are looked up after each month change. Today's cell is marked by
        // the 379bff background.
        int today = CalendarAdapter.dates.indexOf(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertTrue(cell(days, today).endsWith(" 379bff"));

        // The loop is capped at 400 taps so a calendar that never reaches November 2014 fails the
        // assert instead of looping forever.
        for (int i = 0; i < 400 && !title.getText().toString().equals("November 2014"); i++)
            shadowOf(main).clickMenuItem(R.id.previous_item);
        assertEquals("November 2014", title.getText().toString());
        ListView list = (ListView) main.findViewById(R.id.listEvents);
        // Events load after the month changes, so the test waits for all three.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("07 Feira do Livro", title(list.getAdapter().getView(0, null, list)));
        assertEquals("23 Maratona da Cidade", title(list.getAdapter().getView(1, null, list)));
        // 7 Nov has an event and gets text e68400; 8 Nov has none and keeps 4a5660. Both share the
        // in-month background f5f7f9.
        assertEquals("7 e68400 f5f7f9", cell(days, CalendarAdapter.dates.indexOf("2014-11-07")));
        assertEquals("8 4a5660 f5f7f9", cell(days, CalendarAdapter.dates.indexOf("2014-11-08")));

        // The third row opens `EventActivity`, with that event's JSON as the "event" extra.
        list.getAdapter().getView(2, null, list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("event").contains("Encontro de Startups"));

        shadowOf(main).clickMenuItem(R.id.next_item);
        // Moving forward replaces the list with December's single event.
        waitUntil(() -> list.getAdapter().getCount() == 1 && title(list.getAdapter().getView(0, null, list)).equals("20 Concerto de Natal"));
        assertEquals("December 2014", title.getText().toString());
        shadowOf(main).clickMenuItem(R.id.next_item);
        assertEquals("January 2015", title.getText().toString());
        waitUntil(() -> title(list.getAdapter().getView(0, null, list)).equals("01 Festa de Réveillon"));
        // 1 Jan 2015 has an event, so it is orange like 7 Nov.
        assertEquals("1 e68400 f5f7f9", cell(days, CalendarAdapter.dates.indexOf("2015-01-01")));
        // Going back reloads December, so data from a visited month is shown again.
        shadowOf(main).clickMenuItem(R.id.previous_item);
        assertEquals("December 2014", title.getText().toString());
        waitUntil(() -> title(list.getAdapter().getView(0, null, list)).equals("20 Concerto de Natal"));
    }

    @Test
    public void eventFromNotificationShowsItsPage() {
        // Only the event ID is given; the page must fetch the rest.
        EventActivity page = AppStart.open(EventActivity.class, new Intent(context(), EventActivity.class)
                .putExtra("event", "{\"Event\":{\"ID\":\"204\"}}"));
        WebView web = (WebView) page.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Checks the title, description and the start, end, organiser and place fields in the HTML
        // given to the `WebView`. The progress view is hidden once the page is shown.
        for (String s : new String[] {"<h1>Concerto de Natal</h1>", "Orquestra municipal na praça da matriz.",
                "Início</dt><dd>20 Dec 2014, 20:00", "Fim</dt><dd>20 Dec 2014, 22:00",
                "Organizador</dt><dd>Orquestra Municipal", "Local</dt><dd>Porto Alegre, Brasil"})
            assertTrue(s, html.contains(s));
        assertEquals(View.GONE, page.findViewById(R.id.event_progress).getVisibility());
    }

    @Test
    public void eventThatFailsToLoadSaysSoAndCloses() {
        // The server has no event 999: the screen finishes and shows the server error string.
        EventActivity page = AppStart.open(EventActivity.class, new Intent(context(), EventActivity.class)
                .putExtra("event", "{\"Event\":{\"ID\":\"999\"}}"));
        waitUntil(page::isFinishing);
        assertEquals(page.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    /** Grid rule: whole Sunday-first weeks, padded with the neighbouring months' days, greyed. */
    @Test
    public void gridPadsMonthsStartingOnAnyWeekdayAcrossYears() {
        // first cell, last cell, count, first in-month cell, first greyed cell after the month
        String[][] cases = {
                {"2014-10-26", "2014-12-06", "42", "6", "36"},  // Nov 2014 starts on Saturday
                {"2014-11-30", "2015-01-03", "35", "1", "32"},  // Dec 2014, Monday, into January
                {"2014-12-28", "2015-01-31", "35", "4", "-1"},  // Jan 2015, Thursday, from December
                {"2015-02-01", "2015-02-28", "28", "0", "-1"}}; // Feb 2015 starts on Sunday
        // `Calendar` months are 0-based, so {2014, 10} is November 2014; day 15 lies inside each
        // month. Trace for Nov 2014: Sunday-first rows put Oct 26–31 in cells 0–5, Nov 1 in cell 6
        // and Nov 30 in cell 35, and Dec 1–6 fill cells 36–41, giving 42.
        int[][] months = {{2014, 10}, {2014, 11}, {2015, 0}, {2015, 1}};
        for (int i = 0; i < cases.length; i++) {
            CalendarAdapter a = new CalendarAdapter(context(), new GregorianCalendar(months[i][0], months[i][1], 15));
            String[] c = cases[i];
            int n = a.getCount(), in = Integer.parseInt(c[3]), after = Integer.parseInt(c[4]);
            assertEquals(c[0] + ".." + c[1] + " " + c[2], a.getItem(0) + ".." + a.getItem(n - 1) + " " + n);
            // An `in` of 0 means the month starts on Sunday, so there is no leading grey cell to
            // check.
            if (in > 0) assertTrue(cell(a, in - 1).endsWith("9ca3a9 d7d9db"));
            // The first in-month cell is always day 1 in normal colours.
            assertEquals("1 4a5660 f5f7f9", cell(a, in));
            if (after > 0) assertTrue(cell(a, after).endsWith("9ca3a9 d7d9db"));
            // The last in-month cell is just before the first grey trailing cell, or is the last
            // cell when `after` is -1 and the month fills the final row.
            assertTrue(cell(a, (after > 0 ? after : n) - 1).endsWith("4a5660 f5f7f9"));
        }
    }
}
