package com.symezo.app.shoppinglist;

import com.symezo.app.shoppinglist.data.source.TodoListRepository;
import com.symezo.app.shoppinglist.data.source.local.TodoListFileDataSource;

import io.github.pritavio.aboutpage.MyAppInfos;

/**
 * Robolectric keeps static fields from one test to the next; each test's App starts from fresh
 * singletons, as a new process of the app does.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        clear(TodoListRepository.class, "mInstance");
        clear(TodoListFileDataSource.class, "mInstance");
        clear(DB.class, "instance");
        clear(MyAppInfos.class, "sInstance");
        super.onCreate();
    }

    private static void clear(Class<?> c, String field) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
