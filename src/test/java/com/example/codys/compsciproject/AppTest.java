/*
 * Drives the app's screens under Robolectric: the search page, the Results list, BlogView's
 * bookmark button, the Bookmarks list and the side drawer. Tests needing projects start a local
 * HTTP server with serveApi. Then search() fills MainActivity's fields, presses Search and builds
 * Results from the intent that was started. Because the download runs on a background thread,
 * waitFor polls while idling the main looper until an adapter or toast appears. Bookmark tests
 * read the bookmarks file directly, and stopApi frees the port after each test so the next can
 * bind it.
 */
package com.example.codys.compsciproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.codys.compsciproject.models.ProjectModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Robolectric supplies the Android classes on the JVM, so activities are built and driven without
 * a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    // The search page's fields, in the order ToResults packs them
    private static final int[] FIELDS = {R.id.startyear, R.id.endyear, R.id.author, R.id.project_name, R.id.keyword};

    /**
     * Stays null in tests that never call serveApi, which stopApi checks; a delay of 0 stops the
     * server at once.
     */
    private HttpServer api;

    @After
    public void stopApi() {
        if (api != null) {
            api.stop(0);
        }
    }

    // Serves the given JSON at api_url, as the real API would
    private void serveApi(String json) throws Exception {
        // Every server binds the same fixed address, so only one can run per test; a backlog of 0
        // leaves the queue length to the system default.
        api = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        api.createContext("/projects.json", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent so the client reads the whole body, and closing the body
            // stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        api.start();
    }

    private static String project(String topic, String author, int year, String keywords) {
        return "{\"topic\":\"" + topic + "\",\"url\":\"http://localhost/blog/" + topic.replace(' ', '-')
                + "\",\"author\":\"" + author + "\",\"year\":" + year + ",\"keywords\":\"" + keywords + "\"}";
    }

    // An AsyncTask's background part runs on a real thread: idle the main looper until its result shows
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; idling runs the posted onPostExecute,
        // and the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static File bookmarks(Activity activity) {
        // Mode 0 is private mode; the bookmark tests check the lines written to this file.
        return new File(activity.getDir("MyFileStorage", 0), "bookmarks.txt");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Fills the search page, presses Search and opens the Results screen that it starts
    private static ListView search(String... fields) throws Exception {
        MainActivity main = launch();
        // Fewer values than fields leave the rest empty, so search() with no arguments searches
        // with every field blank.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) main.findViewById(FIELDS[i])).setText(fields[i]);
        }
        main.findViewById(R.id.search).performClick();
        // getNextStartedActivity pops the intent Search fired; building Results from it carries
        // the packed criteria into its onCreate, which starts the download.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Results.class.getName(), started.getComponent().getClassName());
        Results results = Robolectric.buildActivity(Results.class, started).setup().get();
        return results.findViewById(R.id.ProjectResults);
    }

    private static BlogView openBlog(String project, String url) {
        // The extras mirror what Results puts in its Bundle, with year and author fixed.
        Intent intent = new Intent().putExtra("LIST_PROJECT", project).putExtra("LIST_URL", url)
                .putExtra("LIST_YEAR", 2016).putExtra("LIST_NAME", "Alice Smith");
        return Robolectric.buildActivity(BlogView.class, intent).setup().get();
    }

    @Test
    public void launchShowsToolbarAndDrawerAndKeepsBookmarksFile() throws Exception {
        MainActivity main = launch();
        assertNotNull(main.getSupportActionBar());
        assertNotNull(main.findViewById(R.id.drawer_layout));
        File file = bookmarks(main);
        // readAllBytes throws on a missing file, so this asserts that launching creates the file
        // empty.
        assertEquals("", read(file));

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("{A;u;B;2016}\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // A second launch must keep what the file already holds.
        launch();
        assertEquals("{A;u;B;2016}\r\n", read(file));
    }

    @Test
    public void searchListsJustTheMatchingProjects() throws Exception {
        serveApi("[" + project("Robot Arm", "Alice Smith", 2016, "robotics, arduino") + ","
                + project("Robot Car", "Alice Smith", 2019, "arduino") + ","
                + project("Robot Kit", "Alice Smith", 2014, "arduino") + ","
                + project("Robot Dog", "Bob Jones", 2016, "arduino") + ","
                + project("Chess AI", "Alice Smith", 2016, "arduino") + ","
                + project("Robot Chess", "Alice Brown", 2016, "games") + "]");

        // Each project but Robot Arm fails exactly one of the five criteria.
        ListView list = search("2015", "2018", "alice", "ROBOT", "Arduino");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Robot Arm", ((ProjectModel) list.getAdapter().getItem(0)).getTopic());

        // A blank search lists all six, including the 2014 and 2019 projects, so empty year fields
        // do not narrow the range.
        ListView all = search();
        waitFor(() -> all.getAdapter() != null);
        assertEquals(6, all.getAdapter().getCount());
    }

    @Test
    public void yearThatIsNotANumberStillSearches() throws Exception {
        serveApi("[" + project("Robot Arm", "Alice Smith", 2016, "robotics") + "]");
        // Expects the one project listed even though the start year is not a number and "nobody"
        // is not in its author name.
        ListView list = search("20a", "2018", "nobody");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void unreachableApiFindsNoProjects() throws Exception {
        // With no serveApi call nothing listens on the port, so the connection fails and the task
        // returns null.
        ListView list = search();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No projects were found", ShadowToast.getTextOfLatestToast());
        // The adapter stays null because onPostExecute returns before setting it.
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void clearEmptiesEveryField() {
        MainActivity main = launch();
        for (int id : FIELDS) {
            ((EditText) main.findViewById(id)).setText("2016");
        }
        main.findViewById(R.id.clear).performClick();
        for (int id : FIELDS) {
            assertEquals("", ((EditText) main.findViewById(id)).getText().toString());
        }
        assertEquals("All fields have been cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAResultOpensItsBlog() throws Exception {
        serveApi("[" + project("Robot Arm", "Alice Smith", 2016, "robotics") + ","
                + project("Chess AI", "Bob Jones", 2017, "games") + "]");
        ListView list = search();
        waitFor(() -> list.getAdapter() != null);
        // Position 1 is the second served project, Chess AI.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        // The ListView's context is the Results activity that inflated it, so the started intent
        // is read from that activity.
        Intent started = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(BlogView.class.getName(), started.getComponent().getClassName());
        assertEquals("Chess AI", started.getStringExtra("LIST_PROJECT"));
        assertEquals(2017, started.getIntExtra("LIST_YEAR", 0));
        assertEquals("Bob Jones", started.getStringExtra("LIST_NAME"));
        BlogView blog = Robolectric.buildActivity(BlogView.class, started).setup().get();
        WebView webView = blog.findViewById(R.id.webView);
        assertEquals("http://localhost/blog/Chess-AI", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bookmarkSavesThenRemovesTheProject() throws Exception {
        File file = bookmarks(launch());
        BlogView blog = openBlog("Robot Arm", "http://localhost/blog/1");

        // The same button toggles: the first press appends the project as {topic;url;author;year}
        // ending in \r\n, the second removes it.
        blog.findViewById(R.id.bookmark).performClick();
        assertEquals("{Robot Arm;http://localhost/blog/1;Alice Smith;2016}\r\n", read(file));
        assertEquals("Project successfully saved to Bookmarks", ShadowToast.getTextOfLatestToast());

        blog.findViewById(R.id.bookmark).performClick();
        assertEquals("", read(file));
        assertEquals("Site has been removed from Bookmarks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkIsSavedBesideOneWhoseUrlItBegins() throws Exception {
        File file = bookmarks(launch());
        // blog/1 is a prefix of blog/12; the expected file holds both lines in save order, so the
        // shorter URL must not count as already saved.
        openBlog("Robot Arm 2", "http://localhost/blog/12").findViewById(R.id.bookmark).performClick();
        openBlog("Robot Arm", "http://localhost/blog/1").findViewById(R.id.bookmark).performClick();
        assertEquals("{Robot Arm 2;http://localhost/blog/12;Alice Smith;2016}\r\n"
                + "{Robot Arm;http://localhost/blog/1;Alice Smith;2016}\r\n", read(file));
    }

    @Test
    public void bookmarksListsSavedProjectsAndOpensThem() throws Exception {
        File file = bookmarks(launch());
        // With the file empty, Bookmarks reports that nothing is saved.
        Robolectric.buildActivity(Bookmarks.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There are no bookmarks currently saved", ShadowToast.getTextOfLatestToast());

        // A title holding ';' shifts the fields; that line is skipped, and the others still list
        Files.write(file.toPath(),
                "{Arm; v2;http://localhost/blog/2;Bob;2015}\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        // Appended after the malformed and blank lines, this bookmark is the only one expected in
        // the list, and tapping it sends its URL to BlogView.
        openBlog("Robot Arm", "http://localhost/blog/1").findViewById(R.id.bookmark).performClick();
        Bookmarks bookmarks = Robolectric.buildActivity(Bookmarks.class).setup().get();
        ListView list = bookmarks.findViewById(R.id.ProjectResults);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(BlogView.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost/blog/1", started.getStringExtra("LIST_URL"));
    }

    // Each item of the drawer's menu, then back with the drawer open
    private static void checkDrawer(Activity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each action goes through onNavigationItemSelected; getNextStartedActivity pops one
        // intent, so each assert sees only the activity just started.
        nav.getMenu().performIdentifierAction(R.id.nav_bookmarks, 0);
        assertEquals(Bookmarks.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_search, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(activity.getString(R.string.about_string), ShadowToast.getTextOfLatestToast());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Back must only close the drawer; isFinishing staying false shows the activity's own back
        // handling was not reached.
        activity.onBackPressed();
        // Nothing draws under Robolectric: let the closing slide run its time, then settle it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerMenuAndBackWork() throws Exception {
        checkDrawer(launch());
        ListView list = search();
        // Waiting for this toast ensures the failed download has already reported, so its toast
        // cannot replace the about toast that checkDrawer reads next.
        waitFor(() -> "No projects were found".equals(ShadowToast.getTextOfLatestToast()));
        checkDrawer((Activity) list.getContext());
    }
}
