/*
 * Keeps a fixed-size array of on/off flags, one per item, whose length is also the item count.
 * Subclasses toggle and query the flags by position, and a position outside 0..size-1 throws.
 */
package com.ralrador.cloud.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrador.cloud.Lib;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final boolean[] selection;

    public SelectableAdapter(int size) {
        selection = new boolean[size];
    }

    public boolean isSelected(int position) {
        return selection[position];
    }

    public boolean toggleSelection(int position) {
        // Flips the flag and returns its new value.
        return selection[position] ^= true;
    }

    @Override
    public int getItemCount() {
        return selection.length;
    }

    /**
     * Returns the selected positions in ascending order. For example, flags [false, true, true]
     * give {1, 2}, and no selection gives an empty array.
     */
    public int[] getSelectedPositions() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                selected.add(i);
            }
        }
        return Lib.collectionToIntArray(selected);
    }
}
