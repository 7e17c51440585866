/*
 * Shows the projects from the API that fit the search criteria MainActivity sent. onCreate reads
 * the criteria from the starting intent's extras into fields, sets up the toolbar and drawer, then
 * starts a JSONTask on the api_url string. The task downloads and filters the JSON array off the
 * main thread. Its onPostExecute either shows a toast or wraps the matches in a ProjectAdapter.
 * The criteria fields must be set before the task starts, because doInBackground reads them, and
 * tapping a row hands that project's topic, URL, year and author to BlogView.
 */
package com.example.codys.compsciproject;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.codys.compsciproject.models.ProjectModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

//Displays the projects from the API that match the search made on MainActivity
public class Results extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Found in onCreate, but given an adapter only once the background task returns a non-empty
     * result.
     */
    private ListView ResultList;            //List that contains all matching projects for display
    private int year_start;                 //Search criteria from MainActivity; a text of a single space means unset
    /**
     * Both year bounds are inclusive; onCreate defaults them to 0 and 9999, so with neither bound
     * given any year in that range passes, including the 0 a missing year parses to.
     */
    private int year_end;
    private String student;
    private String topic;
    private String keyword;

    /**
     * Draws each ProjectModel as a row of title, author and year, keeping its own reference to the
     * list so getView can index it by position.
     */
    public class ProjectAdapter extends ArrayAdapter<ProjectModel> {
        private List<ProjectModel> AllProjects;
        private LayoutInflater inflater;
        private int resource;

        public ProjectAdapter(Context context, int resource, List<ProjectModel> objects) {
            super(context, resource, objects);
            this.AllProjects = objects;
            this.resource = resource;
            // The inflater comes from the enclosing activity's getSystemService, not from the
            // context argument.
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //View for each entry in the list of search results
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A scrolled-off row comes back as convertView and is reused; every text view is then
            // overwritten, so no earlier project's data stays visible.
            if (convertView == null) {
                convertView = inflater.inflate(resource, null);
            }
            ProjectModel project = AllProjects.get(position);
            ((TextView) convertView.findViewById(R.id.project_title)).setText(project.getTopic());
            ((TextView) convertView.findViewById(R.id.student_name)).setText(project.getAuthor());
            ((TextView) convertView.findViewById(R.id.grad_year)).setText(String.valueOf(project.getYear()));
            return convertView;
        }
    }

    //Gathering the projects from the API and keeping the matching ones, on a separate thread
    public class JSONTask extends AsyncTask<String, String, List<ProjectModel>> {
        @Override
        protected List<ProjectModel> doInBackground(String... params) {
            // Declared outside the try so the finally block can disconnect even when reading or
            // parsing throws.
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                BufferedReader buff_read = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder buff_string = new StringBuilder();
                String line;
                // readLine drops the line breaks, so the lines are joined without them; parsing
                // does not need breaks between JSON tokens.
                while ((line = buff_read.readLine()) != null) {
                    buff_string.append(line);
                }
                buff_read.close();

                // The body must be a top-level JSON array; anything else throws JSONException and
                // the task returns null.
                JSONArray projects = new JSONArray(buff_string.toString());
                List<ProjectModel> FoundProjects = new ArrayList<>();
                for (int i = 0; i < projects.length(); i++) {
                    JSONObject current = projects.getJSONObject(i);
                    ProjectModel current_project = new ProjectModel();
                    // optString and optInt do not throw on a missing key: missing text becomes an
                    // empty string and a missing year becomes 0.
                    current_project.setAuthor(current.optString("author"));
                    current_project.setYear(current.optInt("year"));
                    current_project.setTopic(current.optString("topic"));
                    current_project.setUrl(current.optString("url"));
                    current_project.setKeywords(current.optString("keywords"));
                    // Example: with bounds 2015 to 2018, "alice", "ROBOT" and "Arduino", Robot Arm
                    // (Alice Smith, 2016, "robotics, arduino") passes, while Robot Car fails on
                    // 2019, Robot Dog on its author and Robot Chess on its keywords.
                    if (current_project.getYear() >= year_start && current_project.getYear() <= year_end
                            && matches(current_project.getAuthor(), student)
                            && matches(current_project.getTopic(), topic)
                            && matches(current_project.getKeywords(), keyword)) {
                        FoundProjects.add(current_project);
                    }
                }
                return FoundProjects;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(final List<ProjectModel> result) {     //Creates list data from project data above
            // Returning here leaves the list with no adapter at all.
            if (result == null || result.isEmpty()) {
                Toast.makeText(getApplicationContext(), "No projects were found", Toast.LENGTH_LONG).show();
                return;
            }
            // onPostExecute runs on the main thread, so the list may be changed here but not in
            // doInBackground.
            ResultList.setAdapter(new ProjectAdapter(getApplicationContext(), R.layout.result_list, result));
            ResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // result is the same list the adapter shows, so the clicked position picks the
                    // project drawn in that row.
                    ProjectModel thisProject = result.get(position);
                    Intent intent = new Intent(Results.this, BlogView.class);

                    //Packaging this project's data in a Bundle, under the keys BlogView reads
                    Bundle BlogBund = new Bundle();
                    BlogBund.putString("LIST_PROJECT", thisProject.getTopic());
                    BlogBund.putString("LIST_URL", thisProject.getUrl());
                    BlogBund.putInt("LIST_YEAR", thisProject.getYear());
                    BlogBund.putString("LIST_NAME", thisProject.getAuthor());

                    intent.putExtras(BlogBund);
                    startActivity(intent);
                }
            });
        }
    }

    //True when the search text is unset (a single space) or found in the field, ignoring case
    private static boolean matches(String field, String wanted) {
        // Example: matches("Alice Smith", " ") trims the wanted text to "", which every string
        // contains, so it is true; matches("Robot Arm", "ROBOT") lowercases both sides and finds
        // "robot". Only surrounding spaces of the search text are ignored.
        return field.toLowerCase().contains(wanted.trim().toLowerCase());
    }

    //Called upon creation of the Results class
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        //Creating header toolbar with side-drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu button to the drawer; syncState after adding the
        // listener shows the icon for the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        toggle.syncState();

        //Search criteria packed by MainActivity.ToResults; a key it did not pack counts as unset
        Bundle search = getIntent().getExtras();
        // Defaults apply only to absent keys, and the values must be read before the task below
        // starts.
        year_start = search.getInt("SEARCH_YEARSTART", 0);
        year_end = search.getInt("SEARCH_YEAREND", 9999);
        student = search.getString("SEARCH_STUDENT", " ");
        topic = search.getString("SEARCH_TOPIC", " ");
        keyword = search.getString("SEARCH_KEYWORD", " ");

        ResultList = findViewById(R.id.ProjectResults);
        // execute returns at once; the list fills in later, in onPostExecute.
        new JSONTask().execute(getString(R.string.api_url));
    }

    //Back closes the drawer when it is open, otherwise returns to the search page
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing an open drawer consumes the back press, so the activity is not finished.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    //Used to direct user to different menu options on side drawer
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each choice starts a new activity without extras; the drawer is closed for every item,
        // and returning true marks the item handled.
        int id = item.getItemId();

        if (id == R.id.nav_search) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.nav_bookmarks) {
            startActivity(new Intent(this, Bookmarks.class));
        } else if (id == R.id.nav_about) {
            Toast.makeText(getApplicationContext(), R.string.about_string, Toast.LENGTH_LONG).show();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
