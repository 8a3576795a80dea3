/*
 * Shows the palette in Colors.colors as a list of circle swatches, one row per array entry, and
 * marks the swatch at mSelectedIndex as checked. Each bind attaches a check listener that reports
 * that swatch's colour to the OnSelectColorListener set by the host. The adapter's own selection
 * changes only through setSelectedIndex, which rebinds every row.
 */
package com.symezo.app.shoppinglist.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.symezo.app.shoppinglist.R;
import com.symezo.app.shoppinglist.models.Colors;
import com.symezo.app.shoppinglist.views.CircleColorView;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    private static final String TAG = ColorAdapter.class.getSimpleName();
    private Context mContext;
    private OnSelectColorListener mOnSelectColorListener;
    /**
     * Index into Colors.colors of the checked swatch; as an int field it starts at 0, so the first
     * colour shows checked until setSelectedIndex is called.
     */
    private int mSelectedIndex;

    public ColorAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View view = LayoutInflater.from(mContext).inflate(R.layout.color_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder");
        holder.colorView.setColor(Colors.colors[position]);
        if (mSelectedIndex == position) {
            holder.colorView.setChecked(true);
        } else {
            holder.colorView.setChecked(false);
        }
        // Set on every bind so a recycled holder reports the colour it now shows; the callback
        // fires whatever the checked flag is, and does nothing while no listener is set.
        holder.colorView.setOnCheckedListener(new CircleColorView.OnCheckedListener() {
            @Override
            public void onChecked(CircleColorView colorView, boolean checked) {
                if (mOnSelectColorListener != null) {
                    mOnSelectColorListener.onSelectedColor(colorView.getColor());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: " + Colors.colors.length);
        return Colors.colors.length;
    }

    public OnSelectColorListener getOnSelectColorListener() {
        return mOnSelectColorListener;
    }

    public void setOnSelectColorListener(OnSelectColorListener onSelectColorListener) {
        mOnSelectColorListener = onSelectColorListener;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
        // Rebinds every row, so the previous swatch is unchecked and the new one checked in the
        // same pass.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleColorView colorView;

        public ViewHolder(View itemView) {
            super(itemView);
            colorView = (CircleColorView) itemView.findViewById(R.id.colorView);
        }
    }

    public interface OnSelectColorListener {
        void onSelectedColor(int newColor);
    }
}
