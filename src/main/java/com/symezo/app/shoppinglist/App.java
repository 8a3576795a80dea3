/*
 * Sets up shared objects when the application process starts: a file-backed to-do list data
 * source, the repository built on it, and an ad manager. The instance is kept in a static field so
 * other code can reach these objects through getInstance.
 */
package com.symezo.app.shoppinglist;

import android.app.Application;

import com.symezo.app.shoppinglist.ads.AdManager;
import com.symezo.app.shoppinglist.data.source.TodoListRepository;
import com.symezo.app.shoppinglist.data.source.local.TodoListFileDataSource;

public class App extends Application {

    public static final String DATA_DEFAULT_NAME = "default.json";
    private static final String TAG = App.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static App mInstance;

    public static App getInstance() { return mInstance; }

    private TodoListFileDataSource mLocalDataSource;
    private TodoListRepository mTodoListRepository;
    private AdManager mAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        mLocalDataSource = TodoListFileDataSource.getInstance(this);
        // Created after the data source because the repository is built from it.
        mTodoListRepository = TodoListRepository.getInstance(mLocalDataSource);
        mAdManager = new AdManager(this);
    }

    public TodoListRepository getTodoListRepository() {
        return mTodoListRepository;
    }

    public AdManager getAdManager() {
        return mAdManager;
    }
}
