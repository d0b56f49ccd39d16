/*
 * Shows one collapsible drawer per answer category, each holding a flex-wrapped list of tags
 * driven by its own QuestionAnswerAdapter. DrawerAdapter supplies the open/closed state and the
 * handle clicks. This class fills in the title and inner list on bind, and after each toggle shows
 * a dot on a closed drawer that still has picked answers. getSelectedTagIds then gathers the picks
 * from every inner adapter that was created.
 */
package com.ralrador.cloud.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrador.cloud.R;
import com.ralrador.cloud.resource.BlodkorvTag;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AnswerCategoryAdapter extends DrawerAdapter implements Serializable {
    /**
     * Tag lists keyed by category title; the size of this map fixes the number of drawers.
     */
    private Map<String, List<BlodkorvTag>> categoryNameToTags;
    /**
     * Gives the title, and so the map key, for each drawer position. It needs at least as many
     * entries as the map has, or binding a later position throws.
     */
    private List<String> categoryTitleList;
    /**
     * One slot per drawer, filled lazily in onBindViewHolder.
     */
    private QuestionAnswerAdapter[] questionAnswerAdapters;

    public AnswerCategoryAdapter(Map<String, List<BlodkorvTag>> categoryNameToTags, List<String> categoryTitleList) {
        super(categoryNameToTags.size(), R.layout.layout_drawer_answers);
        this.categoryNameToTags = categoryNameToTags;
        this.categoryTitleList = categoryTitleList;
        this.questionAnswerAdapters = new QuestionAnswerAdapter[categoryNameToTags.size()];
    }

    @Override
    public void onBindViewHolder(@NonNull DrawerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The inner adapter for this position is made on its first bind and kept, so a rebound
        // drawer keeps its picked answers. requireNonNull throws if a title has no tag list.
        if (questionAnswerAdapters[position] == null) {
            questionAnswerAdapters[position] = new QuestionAnswerAdapter(
                    Objects.requireNonNull(categoryNameToTags.get(categoryTitleList.get(position))));
        }
        ((AppCompatTextView) holder.itemView.findViewById(
                com.ralrador.cloud.mobile.university.washu.R.id.drawer_title)).setText(
                categoryTitleList.get(position));
        RecyclerView drawerBody = (RecyclerView) holder.itemView.findViewById(
                com.ralrador.cloud.mobile.university.washu.R.id.drawer_body);
        // Sends scroll gestures to the outer list rather than letting the inner tag list scroll on
        // its own.
        drawerBody.setNestedScrollingEnabled(false);
        // A new flex layout manager is made on each bind, so tags wrap into rows as wide as the
        // drawer allows.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(holder.itemView.getContext());
        flexboxLayoutManager.onAttachedToWindow(drawerBody);
        drawerBody.setLayoutManager(flexboxLayoutManager);
        drawerBody.setAdapter(questionAnswerAdapters[position]);
    }

    @Override
    public void onClickDrawerHandle(@NonNull DrawerViewHolder holder, int position) {
        super.onClickDrawerHandle(holder, position);
        // The parent has already toggled the flag, so selected here means the drawer is now open,
        // and the dot is hidden. The inner adapter exists at this point because the handle
        // listener is only set in bind, after that adapter was created.
        if (isSelected(position)) {
            holder.itemView.findViewById(R.id.layout_drawer_answers_selection_dot).setVisibility(View.INVISIBLE);
        } else {
            // A drawer that has just closed shows the dot only when its category has at least one
            // picked position. For example, 0 picks hide the dot and 2 picks show it.
            if (questionAnswerAdapters[position].getSelectedPositions().length == 0) {
                holder.itemView.findViewById(R.id.layout_drawer_answers_selection_dot).setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.findViewById(R.id.layout_drawer_answers_selection_dot).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins the picked tag ids of all categories in position order. A drawer never bound has no
     * picked answers.
     */
    public List<Integer> getSelectedTagIds() {
        ArrayList<Integer> res = new ArrayList<>();
        for (QuestionAnswerAdapter qaa : questionAnswerAdapters) {
            if (qaa != null) {
                res.addAll(qaa.getSelectedTagIds());
            }
        }
        return res;
    }
}
