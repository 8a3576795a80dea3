/*
 * Lets the user browse directories on external storage and pick one entry. setCurrentPath fills
 * mFiles with the entries of a directory whose names do not start with a dot, sorted by name. The
 * adapter shows those entries and tracks one selected index. Tapping a folder passes it to
 * onDirectorySelected, and the listener may navigate by calling setCurrentPath; each tap also
 * toggles the selection. The done menu action hands the selected entry, whether file or folder, to
 * onFileSelected. mFiles is shared by the fragment and the adapter and is refilled in place.
 */
package com.symezo.app.shoppinglist.views;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.app.shoppinglist.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListFragment extends Fragment {
    public static final String PRE_DEFINE_PATH = "pre_define_path";

    private RecyclerView mRecyclerView;
    private FileListAdapter mFileListAdapter;

    private File mCurrentPath;
    private List<File> mFiles;
    private OnFileSelectedListener mOnFileSelectedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A path set before onCreate, for example by the host right after creating the fragment,
        // is kept. Otherwise browsing starts at the external storage root.
        if(mCurrentPath == null)
            setCurrentPath(Environment.getExternalStorageDirectory());
        // Without this, onCreateOptionsMenu is not called and the done action never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filelist, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mFileListAdapter = new FileListAdapter();
        mRecyclerView.setAdapter(mFileListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // With no selection (index -1), done does nothing.
                if (mFileListAdapter.getSelectedIndex() != -1) {
                    if (mOnFileSelectedListener != null) {
                        mOnFileSelectedListener.onFileSelected(
                                mFiles.get(mFileListAdapter.getSelectedIndex()));
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public File getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(File currentPath) {
        mCurrentPath = currentPath;
        // listFiles returns null for a non-directory or an unreadable directory, which is handled
        // below.
        File[] files = mCurrentPath.listFiles();
        if(mFiles == null)
            mFiles = new ArrayList<File>();
        // Clearing keeps the same list object that the adapter reads. This method does not notify
        // the adapter; the tap handler's notifyDataSetChanged refreshes the rows.
        mFiles.clear();
        // listFiles() returns null when the directory cannot be read
        if (files != null) {
            for(File f : files){
                // Hides entries whose names start with a dot.
                if(!f.getName().startsWith("."))
                    mFiles.add(f);
            }
        }
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Case-sensitive ordering with folders and files mixed. For example, "Zoo" sorts
                // before "apple" because uppercase letters come first.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    public OnFileSelectedListener getOnFileSelectedListener() {
        return mOnFileSelectedListener;
    }

    public void setOnFileSelectedListener(OnFileSelectedListener onFileSelectedListener) {
        mOnFileSelectedListener = onFileSelectedListener;
    }

    class FileListAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Index into mFiles, or -1 when nothing is selected.
         */
        private int mSelectedIndex = -1;

        public int getSelectedIndex() {
            return mSelectedIndex;
        }

        /**
         * Does not refresh the rows; the caller must notify the adapter.
         */
        public void setSelectedIndex(int index) {
            mSelectedIndex = index;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.file_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The entry and its position are captured for the click handler below.
            final File file = mFiles.get(position);
            if (file.isDirectory()) {
                holder.iconView.setImageResource(R.mipmap.ic_folder_grey600_24dp);
                // The right-hand icon is shown only for directories. Files use INVISIBLE so their
                // row layout keeps the same width.
                holder.rightView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setImageResource(R.mipmap.ic_insert_drive_file_grey600_24dp);
                holder.rightView.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(file.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFileSelectedListener != null) {
                        if (file.isDirectory())
                            mOnFileSelectedListener.onDirectorySelected(file);
                    }
                    // The listener may have navigated to another directory, and then the tapped
                    // entry is no longer in mFiles and nothing is selected.
                    if (mSelectedIndex == position) {
                        // Tapping the selected row again clears it. For example, tapping row 2
                        // selects 2, and tapping row 2 again gives -1.
                        mSelectedIndex = -1;
                    } else {
                        mSelectedIndex = mFiles.indexOf(file);
                    }
                    // Rebinds every row so the old selection is cleared and any newly listed
                    // directory is shown.
                    notifyDataSetChanged();
                }
            });
            // Set on every bind because a recycled row view keeps the selected state of the row it
            // showed before.
            if (mSelectedIndex == position) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }
    }

    /**
     * 判断什么情况下会选中某个文件
     */
    public interface OnFileSelectedListener {
        //选中文件夹
        void onDirectorySelected(File directory);

        //选中文件
        void onFileSelected(File file);
    }

    /**
     * Looks up the row's three child views once, so binding does not repeat the findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView rightView;

        public ViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            nameView = (TextView) view.findViewById(R.id.fileName);
            rightView = (ImageView) view.findViewById(R.id.rightIcon);
        }
    }
}
