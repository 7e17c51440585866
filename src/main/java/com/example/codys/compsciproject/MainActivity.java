package com.example.codys.compsciproject;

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
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//Acts as search page
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    //Called when search button is pressed
    public void ToResults(View view) {
        //Packaging individual segments from search fields into a Bundle for later reference
        Bundle ResBund = new Bundle();
        try {
            EditText current = findViewById(R.id.startyear);
            if (current.getText().toString().trim().length() == 0) {
                // A blank start year becomes 0 and a blank end year 9999, so an unset bound
                // excludes no year.
                ResBund.putInt("SEARCH_YEARSTART", 0);
            } else {                                                                                //Remaining data packaged depends on whether a data was entered or not
                // parseInt on text such as "20a" throws NumberFormatException; the catch below leaves
                // the rest unpacked, and Results counts unpacked keys as unset.
                ResBund.putInt("SEARCH_YEARSTART", Integer.parseInt(current.getText().toString()));
            }

            current = findViewById(R.id.endyear);
            if (current.getText().toString().trim().length() == 0) {
                ResBund.putInt("SEARCH_YEAREND", 9999);
            } else {
                ResBund.putInt("SEARCH_YEAREND", Integer.parseInt(current.getText().toString()));
            }

            current = findViewById(R.id.author);
            if (current.getText().toString().trim().length() == 0) {
                // Blank text fields are sent as a single space rather than empty, so the receiving
                // screen can recognise them as unset.
                ResBund.putString("SEARCH_STUDENT", " ");
            } else {
                ResBund.putString("SEARCH_STUDENT", current.getText().toString());
            }

            current = findViewById(R.id.project_name);
            if (current.getText().toString().trim().length() == 0) {
                ResBund.putString("SEARCH_TOPIC", " ");
            } else {
                ResBund.putString("SEARCH_TOPIC", current.getText().toString());
            }

            current = findViewById(R.id.keyword);
            if (current.getText().toString().trim().length() == 0) {
                ResBund.putString("SEARCH_KEYWORD", " ");
            } else {
                ResBund.putString("SEARCH_KEYWORD", current.getText().toString());
            }

        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }

        Intent result_page = new Intent(this, Results.class);               //Changing to the results UI
        result_page.putExtras(ResBund);                                     //Attaching the data Bundle to the intent being started
        startActivity(result_page);
    }

    //Called when clear button is pressed
    public void ClearFields(View view) {
        try {
            EditText current = findViewById(R.id.startyear);                //Checking each input field and only updating fields with data present
            if (current.getText().toString().trim().length() != 0) {
                current.setText("");
            }
            current = findViewById(R.id.endyear);
            if (current.getText().toString().trim().length() != 0) {
                current.setText("");
            }
            current = findViewById(R.id.author);
            if (current.getText().toString().trim().length() != 0) {
                current.setText("");
            }
            current = findViewById(R.id.project_name);
            if (current.getText().toString().trim().length() != 0) {
                current.setText("");
            }
            current = findViewById(R.id.keyword);
            if (current.getText().toString().trim().length() != 0) {
                current.setText("");
            }
            Toast.makeText(getApplicationContext(), "All fields have been cleared", Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {                              //Catching missing input fields
            e.printStackTrace();
        }
    }

    //When first launching the application
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Creating the toolbar being used for the side drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawer != null) {
            drawer.addDrawerListener(toggle);
        }
        toggle.syncState();

        //Creating side drawer
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        String filepath = "MyFileStorage";      //Filepath to be used for bookmarks file
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        // Creates the shared bookmarks directory at launch; the other screens open the same name.
        File directory = contextWrapper.getDir(filepath, Context.MODE_PRIVATE);
        File file = new File(directory, "bookmarks.txt");

        // An empty file is created so that later readers do not hit FileNotFoundException; an
        // empty file reads as no bookmarks.
        if (!file.exists()) {
            try {
                FileOutputStream bm_file_out = new FileOutputStream(file);      //If it is missing then create it
                bm_file_out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //Used to ensure the back button on the bottom of the screen can open or close the drawer
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // If the layout has no drawer, back does nothing at all here, unlike the other screens
        // which fall through to the default.
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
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
        } else if (id == R.id.nav_bookmarks) {
            //Send user to bookmarks page when "Bookmarks" is selected
            Intent bookmark_page = new Intent(this, Bookmarks.class);
            startActivity(bookmark_page);
        } else if (id == R.id.nav_about) {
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
