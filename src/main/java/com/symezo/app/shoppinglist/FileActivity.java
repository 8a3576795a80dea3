/*
 * Lets the user browse external storage and pick a JSON file, then returns it as a file Uri in the
 * result intent with RESULT_OK. Once write permission on external storage is granted, it shows the
 * storage root and, if a LifeList folder exists, puts that folder on top. Each directory the user
 * opens becomes a new FileListFragment on the back stack, so back walks up one level at a time.
 */
package com.symezo.app.shoppinglist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.symezo.app.shoppinglist.views.FileListFragment;

import java.io.File;

/**
 * 用于挑选出文件的Activity
 */
public class FileActivity extends BaseActivity implements FileListFragment.OnFileSelectedListener {

    public static final String FILE_PATH = "file_path";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.choose_file));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs once, so a resume (after the permission dialog, or back from the background) keeps
        // the directory being browsed.
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow acts like back. It pops one directory fragment, or closes the
        // activity when none is stacked.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initFragment() {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new OnPermissionListener() {
                    @Override
                    public void onResult(int resultCode) {
                        // Only PERMISSION_GRANTED proceeds. Any other value shows a message and
                        // closes the activity.
                        if (resultCode == PackageManager.PERMISSION_GRANTED) {
                            File sdCard = Environment.getExternalStorageDirectory();
                            File lifeListDirectory = new File(sdCard, "LifeList");
                            // The root is not put on the back stack, so back from the root leaves
                            // the activity. LifeList is stacked above it, so back from there
                            // returns to the root.
                            pushFileFragment(sdCard, false);
                            if (lifeListDirectory.exists() && lifeListDirectory.isDirectory()) {
                                pushFileFragment(lifeListDirectory, true);
                            }
                        } else {
                            Toast.makeText(FileActivity.this, "没有SD卡权限", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onDirectorySelected(File directory) {
        // Plain files are ignored here, and pushFileFragment checks for a directory again.
        if (directory.isDirectory()) {
            pushFileFragment(directory, true);
        }
    }

    @Override
    public void onFileSelected(File file) {
        // Case-insensitive suffix check without a dot, so "list.JSON" passes and so would a name
        // like "myjson". Any other file is ignored and the activity stays open.
        if (file.getName().toLowerCase().endsWith("json")) {
            Intent intent = new Intent();
            // The caller reads the chosen file from the result intent's data as a file Uri.
            intent.setData(Uri.fromFile(file));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void pushFileFragment(File directory, boolean addToStack) {
        if (directory.isDirectory()) {
            FileListFragment fileListFragment = new FileListFragment();
            fileListFragment.setOnFileSelectedListener(this);
            fileListFragment.setCurrentPath(directory);
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            if (addToStack) {
                // The back-stack entry is named by the directory's absolute path.
                transaction.addToBackStack(directory.getAbsolutePath());
            }
            // replace removes the fragment already in the container, so only the top directory's
            // list is attached.
            transaction.replace(R.id.container, fileListFragment);
            // Allows the push even after the activity's state has been saved, at the cost that
            // this transaction may not survive a state restore.
            transaction.commitAllowingStateLoss();
        }
    }

}
