package com.example.codys.compsciproject;

import android.content.Context;
import android.content.ContextWrapper;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//Used to display the user's bookmarked projects. This is the same layout as the "Results" class. However, it uses the internal
//storage file to gather its data rather than the API.
public class Bookmarks extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ListView ResultList;            //List that contains all matching bookmarked projects for display
    private Boolean empty_bm;               //Used to determine if the bookmarks file is empty

    public class ProjectAdapter extends ArrayAdapter<ProjectModel> {
        @SuppressWarnings("WeakerAccess")
        public List<ProjectModel> AllProjects;

        private LayoutInflater inflater;
        private int resource;
        public ProjectAdapter(Context context, int resource, List<ProjectModel> objects) {
            super(context, resource, objects);
            this.AllProjects = objects;
            this.resource = resource;
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //View for each entry in the list of search results
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are inflated only when no recycled view is offered; passing null as parent
                // means layout params from the row root are not applied.
                convertView = inflater.inflate(resource, null);
            }

            TextView project_title = convertView.findViewById(R.id.project_title);      //Using id of "project_title" to label title
            TextView student_name = convertView.findViewById(R.id.student_name);        //Using id of "student_name" to label student
            TextView year_value = convertView.findViewById(R.id.grad_year);             //Using id of "grad_year" to label year

            //Validating data is present
            if (project_title != null) {
                project_title.setText(AllProjects.get(position).getTopic());
            }
            if (student_name != null) {
                student_name.setText(AllProjects.get(position).getAuthor());
            }
            if (year_value != null) {
                year_value.setText(String.valueOf(AllProjects.get(position).getYear()));
            }
            return convertView;
        }


    }

    //Extracting bookmark data from json on a separate thread
    public class JSONTask extends AsyncTask<String, String, List<ProjectModel>> {
        @Override
        protected List<ProjectModel> doInBackground(String... params) {
            try {
                //Gathering the String contained in the bookmarks file in internal storage
                String filepath = "MyFileStorage";      //Filepath to be used for bookmarks Strings
                ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                File directory = contextWrapper.getDir(filepath, Context.MODE_APPEND);
                File file = new File(directory, "bookmarks.txt");

                FileInputStream bm_file_in = new FileInputStream(file);
                InputStreamReader inputStreamReader =new InputStreamReader(bm_file_in);
                BufferedReader buff_read = new BufferedReader(inputStreamReader);
                StringBuilder buff_string = new StringBuilder();
                String Result;
                while ((Result = buff_read.readLine()) != null) {
                    buff_string.append(Result).append("\r\n");
                }
                bm_file_in.close();                                                         //BufferedReader now contains all bookmarks

                String finalJson = buff_string.toString();

                //Parsing the json file for entries
                if(finalJson.trim().length() == 0) {
                    // empty_bm is written on the background thread and read in onPostExecute on
                    // the main thread; AsyncTask orders these, so the flag set here is seen there.
                    empty_bm = true;
                    return null;
                }
                // Splitting on \r?\n accepts both CRLF and LF lines; trailing empty strings are
                // dropped by split, so the final line break yields no extra entry.
                List<String> bm_array = new ArrayList<>(Arrays.asList(finalJson.split("\\r?\\n")));
                List<ProjectModel> FoundProjects = new ArrayList<>();
                for (int i = 0; i < bm_array.size(); i++) {
                    String current_line = bm_array.get(i);          //Gathering current entry from bookmarks
                    // Every brace is removed, not just the outer pair, so braces inside a title or
                    // url are lost.
                    current_line = current_line.replace("{", "");
                    current_line = current_line.replace("}", "");
                    // Fields are positional: 0 title, 1 url, 2 author, 3 year, matching the order
                    // BlogView writes.
                    String[] current_array = current_line.split(";");   //Parse the data points by splitting by ;
                    ProjectModel current_project = new ProjectModel();
                    // A line with fewer than four fields, or whose title or name holds ';', has no
                    // author or numeric year in place; it is skipped and the other entries are listed.
                    try {
                        current_project.setAuthor(current_array[2]);
                        current_project.setYear(Integer.parseInt(current_array[3]));
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        continue;
                    }
                    current_project.setTopic(current_array[0]);
                    current_project.setUrl(current_array[1]);
                    current_project.setKeywords("bookmarked");      //Allows User to realize which results are already bookmarked
                    FoundProjects.add(current_project);
                }
                return FoundProjects;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException, including a missing bookmarks file, which is then
            // shown as no bookmarks.
            empty_bm = true;
            return null;
        }

        @Override
        protected void onPostExecute(final List<ProjectModel> result) {     //Creates list data from project data above
            // When empty_bm is false, result is the non-null list returned above, so the adapter
            // never receives null.
            if (empty_bm) {
                Toast.makeText(getApplicationContext(), "There are no bookmarks currently saved", Toast.LENGTH_LONG).show();
            } else {
                super.onPostExecute(result);
                final ProjectAdapter adapter = new ProjectAdapter(getApplicationContext(), R.layout.result_list, result);
                ResultList.setAdapter(adapter);

                ResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click reads the task's own result list, the same list the adapter
                        // holds, so position indexes match.
                        ProjectModel thisProject = result.get(position);
                        Intent intent = new Intent(Bookmarks.this, BlogView.class);

                        //Packaging this project's data in a Bundle
                        Bundle BlogBund = new Bundle();
                        // These keys must match what BlogView.onCreate reads.
                        BlogBund.putString("LIST_PROJECT", thisProject.getTopic());
                        BlogBund.putString("LIST_URL", thisProject.getUrl());
                        BlogBund.putInt("LIST_YEAR", thisProject.getYear());
                        BlogBund.putString("LIST_NAME", thisProject.getAuthor());

                        intent.putExtras(BlogBund);                             //Attaching the Bundle to the intent before starting it
                        startActivity(intent);
                    }
                });
            }
        }
    }

    //Called upon creation of the Bookmarks class
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        //Creating header toolbar with side-drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawer != null) {
            drawer.addDrawerListener(toggle);
        }
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
        toggle.syncState();

        ResultList = findViewById(R.id.ProjectResults);
        // Reset before each task launch so a previous empty result does not hide a fresh load.
        empty_bm = false;
        // The file read runs off the main thread; results reach the list only in onPostExecute.
        new JSONTask().execute();
    }

    //Used to ensure the back button on the bottom of the screen can open or close the drawer and
    //Allows the user to get back home if drawer is currently closed
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    //Used to direct user to different menu options on side drawer
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_search) {
            //Send user back to home/search page when "Search" is selected
            Intent search_page = new Intent(this, MainActivity.class);
            startActivity(search_page);
        }
        else if (id == R.id.nav_bookmarks) {
            //Send user to bookmarks page when "Bookmarks" is selected
            Intent bookmark_page = new Intent(this, Bookmarks.class);
            startActivity(bookmark_page);
        }
        else if (id == R.id.nav_about) {
            //Toast an information message when "About" is selected
            Toast.makeText(getApplicationContext(), R.string.about_string, Toast.LENGTH_LONG).show();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }
}
