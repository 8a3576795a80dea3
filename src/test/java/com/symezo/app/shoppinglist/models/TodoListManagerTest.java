/*
 * Checks that a list made without a name survives saving to "lists.json" and is read back by a
 * second manager with an empty name.
 */
package com.symezo.app.shoppinglist.models;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodoListManagerTest {

    @Test
    public void newListWithoutNameIsReadBackFromItsFile() {
        TodoListManager manager = new TodoListManager(RuntimeEnvironment.getApplication());
        // The file does not exist yet, so openFile returns false.
        assertFalse(manager.openFile("lists.json"));
        manager.newTodoList();
        manager.saveToFile("lists.json");

        TodoListManager reopened = new TodoListManager(RuntimeEnvironment.getApplication());
        assertTrue(reopened.openFile("lists.json"));
        assertEquals(1, reopened.size());
        assertEquals("", reopened.getTodoList(0).getName());
    }
}
