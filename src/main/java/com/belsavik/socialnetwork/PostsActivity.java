/*
 * Hosts the tabbed posts screen (SlidingTabsColorsFragment) with a menu for profile, password
 * change and logout, and persists SharedData in a private file. When the device is offline at
 * start, readFile restores SharedData from that file before the fragment is added; onDestroy
 * writes it back with saveData. Both methods use the same file name and Utils Base64 encoding, so
 * they must change together.
 */
package com.belsavik.socialnetwork;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.belsavik.socialnetwork.controller.SharedData;
import com.belsavik.socialnetwork.fragments.SlidingTabsColorsFragment;
import com.belsavik.socialnetwork.model.Application;
import com.belsavik.socialnetwork.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PostsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarToolbar().setSubtitle(R.string.post_title);
        // Only offline starts reload the file; online starts keep the SharedData already in
        // memory.
        if (!Utils.isOnline(PostsActivity.this)) {
            readFile(PostsActivity.this);
        }
        // Adds the tab fragment only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            final SlidingTabsColorsFragment mainFrag = new SlidingTabsColorsFragment();
            trans.replace(R.id.main_content_fragment, mainFrag);
            trans.commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_posts;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // For USER_TYPE_FB accounts the item at index 1 is hidden, so the order of items in
        // menu_main matters.
        if (SharedData.createInstance().profile.getUserType() == Utils.USER_TYPE_FB) {
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_profile) {
            Gson gson = new GsonBuilder().create();
            // The profile user is handed to ProfileActivity as a JSON string.
            String jsonStr = gson.toJson(SharedData.createInstance().profile.getUser());
            ProfileActivity.start(this, jsonStr);
        } else if (id == R.id.action_change_password) {
            // Repeats the local-account check, so the entry does nothing for other account types
            // even if shown.
            if (SharedData.createInstance().profile.getUserType() == Utils.USER_TYPE_LOCAL) {
                startActivity(new Intent(PostsActivity.this, ChangePasswordActivity.class));
            }
        } else if (id == R.id.action_logout) {
            // Logs out and closes this screen; onDestroy still runs saveData afterwards.
            SharedData.createInstance().logout(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        saveData(this);
        super.onDestroy();
    }

    /**
     * Writes all of SharedData as JSON, Base64-encoded through Utils, over any
     * earlier file content. Errors are only logged.
     */
    public static void saveData(Context context) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(SharedData.createInstance());
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput("socialAppData_ObnoRel", Context.MODE_PRIVATE);
            final String encoded = Utils.encodeBase64(jsonStr);
            outputStream.write(encoded.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once the file is read and decoded; a missing file or an IOException while
     * reading gives false.
     */
    public static boolean readFile(Context context) {
        boolean read = false;
        File file = context.getFileStreamPath("socialAppData_ObnoRel");
        if (!file.exists()) {
            read = false;
        } else {
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                DataInputStream dis = new DataInputStream(in);
                String res = "";

                // Read the configuration data

                while (dis.available() != 0) {
                    // readLine drops line breaks, so the lines are joined into one string before
                    // decoding.
                    res += dis.readLine();
                }
                in.close();
                dis.close();
                final String jsonStr = Utils.decodeBase64(res);
                Gson gson = new Gson();
                // The current app list is set aside before the singleton is replaced by the file's
                // contents and put back if non-empty, so apps already loaded in memory win over
                // the saved ones.
                ArrayList<Application> apps = SharedData.createInstance().getAppsList();
                SharedData.createInstance(gson.fromJson(jsonStr, SharedData.class));
                if (apps != null && !apps.isEmpty()) {
                    SharedData.createInstance().saveApps(apps);
                }
                read = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    read = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    read = false;
                }
            }
        }
        return read;
    }
}
