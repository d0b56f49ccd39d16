/*
 * Base adapter for lists of expanding drawers. Each row is inflated from one layout resource, and
 * tapping the row's handle flips that row's flag in SelectableAdapter, where selected means open.
 * setDrawerState turns the flag into the body's height, the arrow icon and the divider's
 * visibility. Subclasses call super in bind and click so the tag and the listener are in place.
 */
package com.ralrador.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrador.cloud.R;

public abstract class DrawerAdapter extends SelectableAdapter<DrawerAdapter.DrawerViewHolder> {

    /**
     * Layout inflated for every row; it must contain drawer_handle, drawer_image, drawer_divider
     * and drawer_body.
     */
    private final int drawerLayoutResource;

    public DrawerAdapter(int size, int drawerLayoutResource) {
        super(size);
        this.drawerLayoutResource = drawerLayoutResource;
    }

    @NonNull
    @Override
    public DrawerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(drawerLayoutResource, parent, false);

        return new DrawerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DrawerViewHolder holder, int position) {
        // setDrawerState reads the position back from this tag, so the tag must be set before the
        // call below.
        holder.itemView.setTag(position);

        // The listener captures this bound position; rebinding the view replaces the listener.
        holder.itemView.findViewById(R.id.drawer_handle).setOnClickListener(v -> onClickDrawerHandle(holder, position));

        setDrawerState(holder.itemView);
    }

    public void onClickDrawerHandle(@NonNull DrawerViewHolder holder, int position) {
        toggleSelection(position);
        setDrawerState(holder.itemView);
    }

    private void setDrawerState(View drawer) {
        AppCompatImageView drawerImage = drawer.findViewById(R.id.drawer_image);
        View drawerDivider = drawer.findViewById(R.id.drawer_divider);

        boolean isSelected = isSelected((Integer) drawer.getTag());

        ViewGroup.LayoutParams params = drawer.findViewById(
                com.ralrador.cloud.mobile.university.washu.R.id.drawer_body).getLayoutParams();
        // A closed drawer keeps its body but at height 0 instead of hiding it, and an open drawer
        // sizes the body to its content.
        params.height = isSelected ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        drawer.findViewById(com.ralrador.cloud.mobile.university.washu.R.id.drawer_body)
                .setLayoutParams(params);
        drawerImage.setImageResource(isSelected ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
        drawerDivider.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
    }

    public static class DrawerViewHolder extends RecyclerView.ViewHolder {

        public DrawerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
