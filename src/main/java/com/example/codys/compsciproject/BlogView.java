package com.example.codys.compsciproject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

//Allows user to view the page of the project they have selected

public class BlogView extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    String url;                                     //String containing the url of the project
    String project;                                 //String for the project title
    String author;                                  //String for the author's name
    int year;                                       //int variable for the year the blog was posted
    WebView blogView;                               //WebView for showing the blog

    @SuppressLint("SetJavaScriptEnabled")           //Needed for in-program JavaScript enabled
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_view);

        //Gathering data from previous activity's list
        Bundle fromList = this.getIntent().getExtras();
        // The four keys must match the names Bookmarks and the list screen put into the Bundle;
        // getExtras() is null if the activity is started with no extras, which would throw here.
        url = fromList.getString("LIST_URL");
        project = fromList.getString("LIST_PROJECT");
        year = fromList.getInt("LIST_YEAR");
        author = fromList.getString("LIST_NAME");

        blogView = findViewById(R.id.webView);      //Used to keep the WebView in this page
        if (blogView != null) {
            blogView.setWebViewClient(new CustomWebViewClient());

            WebSettings webSetting = blogView.getSettings();

            //Enable JavaScript and custom webpage zooming
            webSetting.setJavaScriptEnabled(true);
            webSetting.setBuiltInZoomControls(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);

            blogView.loadUrl(url);   //Load blog
        }

        //Setting header toolbar with side-drawer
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
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state; it runs even when drawer is null.
        toggle.syncState();


    }

    //Keeps followed links inside blogView
    private class CustomWebViewClient extends WebViewClient {
        // This method will be called each time blogView loads a new url
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading it ourselves keeps navigation in this WebView instead
            // of handing the link to an external browser.
            view.loadUrl(url);
            return true;                                                                //Loading webpage
        }
    }

    //Allows the back button on the home screen to control the backing of the WebView in BlogView
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // blogView is dereferenced without the null check used in onCreate, so a layout
            // lacking R.id.webView throws here.
            if (blogView.canGoBack()) {
                blogView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }



    //Saves the blog url into the bookmarks file within the application's internal storage
    public void SavePage(View view) {
        try {
            //Gathering the String contained in the bookmarks file in internal storage
            String filepath = "MyFileStorage";      //Filepath to be used for bookmarks Strings
            ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
            // The directory name and file name must stay identical to those in MainActivity and
            // Bookmarks, which read and create the same file.
            File directory = contextWrapper.getDir(filepath, Context.MODE_APPEND);
            File file = new File(directory, "bookmarks.txt");

            // Throws FileNotFoundException if MainActivity has not created the file yet; that is
            // only printed, so nothing is saved and no toast is shown.
            FileInputStream bm_file_in = new FileInputStream(file);
            InputStreamReader inputStreamReader =new InputStreamReader(bm_file_in);
            BufferedReader buff_read = new BufferedReader(inputStreamReader);
            StringBuilder buff_string = new StringBuilder();
            String Result;
            while ((Result = buff_read.readLine()) != null) {
                // Every line is rewritten with CRLF, so a file saved on another platform is
                // normalised here and new_entry's CRLF suffix can match on removal.
                buff_string.append(Result).append("\r\n");
            }
            bm_file_in.close();                                                                             //BufferedReader now contains all bookmarks

            String finalJson = buff_string.toString();
            // The entry format is {project;url;author;year} plus CRLF, which Bookmarks splits on
            // ';' by position, so a title, url or name containing ';', '{' or '}' would shift or
            // corrupt the parsed fields.
            String new_entry = "{" + project + ";" + url + ";" + author + ";" + Integer.toString(year) + "}\r\n";   //Data for new bookmark entry
            String to_toast = "Site has been removed from Bookmarks";                                       //Notification string for bookmark removal
            // Presence is tested by the whole entry, the same text that removal takes out.
            if (finalJson.contains(new_entry)) {
                // A blank file cannot contain the entry, so this branch is not reached with one.
                if (finalJson.trim().length() == 0) {
                    finalJson = "";
                } else {
                    finalJson = finalJson.replace(new_entry, "");                                        //Removing this entry from the bookmarks
                }
            } else {
                to_toast = "Project successfully saved to Bookmarks";                                //Notification string for bookmark addition
                if (finalJson.trim().length() != 0) {
                    finalJson = finalJson + new_entry;                                                   //Appending this entry to the bookmarks
                } else {
                    finalJson = new_entry;                                                               //Adding this entry to an empty bookmark file
                }
            }

            //Overwriting bookmarks file with the updated bookmarks
            if (file.delete()) {
                FileOutputStream bm_file_out = new FileOutputStream(file);
                bm_file_out.write(finalJson.getBytes());
                bm_file_out.close();
                Toast.makeText(getApplicationContext(), to_toast, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Error, internal database cleaning was unsuccessful", Toast.LENGTH_LONG).show();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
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
