package com.symezo.app.shoppinglist;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symezo.app.shoppinglist.data.source.TodoListRepository;

/**
 * Gives every screen the application, its list repository, and a one-call permission request.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSION = 1;

    protected App mApp;
    protected TodoListRepository mTodoRepository;
    private OnPermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (App) getApplication();
        mTodoRepository = mApp.getTodoListRepository();
    }

    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * Reports PackageManager.PERMISSION_GRANTED (0) at once when the permission is held; otherwise
     * asks the user and reports the grant result.
     */
    public void requestPermission(String permission, OnPermissionListener listener) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onResult(PackageManager.PERMISSION_GRANTED);
            return;
        }
        mPermissionListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && mPermissionListener != null) {
            OnPermissionListener listener = mPermissionListener;
            mPermissionListener = null;
            listener.onResult(grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
        }
    }

    public interface OnPermissionListener {
        void onResult(int resultCode);
    }
}
