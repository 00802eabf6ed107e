/*
 * RecyclerView adapter for a tag list. Each row shows the tag name, a colour swatch and a
 * checkbox. The checked state lives in each Tag object: checkbox taps toggle it, binding reads it
 * back, and getSelectedItems collects the checked tags. Row taps are passed to a RecylerItemClick
 * callback. removeItem and setFilter change the backing list and notify the RecyclerView.
 */
package com.obnobex.notediaryapplication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    /**
     * The constructor keeps the caller's list itself, so removeItem also removes from it. After
     * setFilter, the adapter works on its own copy instead.
     */
    private ArrayList<Tag> tags;
    private Activity mActivity;
    private RecylerItemClick recylerItemClick;
    private LayoutInflater inflater;
    /**
     * Read by getSelectedItemCount and isItemSelected and emptied by clearSelections. It is
     * separate from the checked flags stored in each Tag.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public TagAdapter(Activity activity, ArrayList<Tag> tags, RecylerItemClick recylerItemClick) {
        mActivity = activity;
        this.tags = tags;
        this.recylerItemClick = recylerItemClick;
        this.inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public TagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row gets the right layout params.
        View view = mActivity.getLayoutInflater().inflate(R.layout.item_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagAdapter.ViewHolder holder, int position) {
        Tag tag = tags.get(position);
        holder.textTitle.setText("" + tag.getname());
        // The row position is also stored as a string tag. onClick asks the holder for its
        // position as of the latest layout instead, as rows below a removed one keep their old tag.
        holder.relativeLayoutRoot.setTag("" + position);

        // Rows are reused, so the checkbox is reset from the model on every bind. The checkbox
        // reacts to clicks, not to checked-state changes, so this call does not toggle the Tag.
        holder.checkBox.setChecked(tag.isChecked());
        // A colour containing "#" is parsed as a colour string. Anything else is read as a decimal
        // packed ARGB int, for example "-16777216" for opaque black.
        if (tag.getColor() != null && tag.getColor().contains("#")) {
            int myColor = Color.parseColor(tag.getColor().trim());
            holder.textvwTagColor.setBackgroundColor(myColor);
        } else {
            holder.textvwTagColor.setBackgroundColor(Integer.parseInt(tag.getColor()));
        }
    }

    @Override
    public int getItemCount() {

        return tags.size();
    }



    /**
     * Resets both the selection array and each Tag's checked flag, then redraws every row so the
     * checkboxes clear.
     */
    public void clearSelections() {
        selectedItems.clear();
        // The checked state that getSelectedItems reads lives in each Tag.
        for (Tag tag : tags) {
            if (tag.isChecked()) tag.toggleChecked();
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }


    /**
     * Returns the checked tags in list order, as a new list.
     */
    public ArrayList<Tag> getSelectedItems() {
        ArrayList<Tag> items = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).isChecked()) {
                items.add(tags.get(i));
            }
        }
        return items;
    }

    public boolean isItemSelected(int id) {
        return selectedItems.get(id, false);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textTitle;
        RelativeLayout relativeLayoutRoot;
        TextView textvwTagColor;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.text_title);
            textvwTagColor = itemView.findViewById(R.id.textvwTagColor);
            relativeLayoutRoot = itemView.findViewById(R.id.relativelayout_root);
            checkBox = itemView.findViewById(R.id.checkBox);
            relativeLayoutRoot.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == relativeLayoutRoot) {

                // getLayoutPosition gives the row's index in the latest layout, which the click
                // uses to find its Tag. Row clicks are ignored when no callback was given.
                int position = getLayoutPosition();
                 if (recylerItemClick != null) {
                    recylerItemClick.onRecylerItemClick(tags.get(position));
                }

            } else if (v == checkBox) {
                int position = getLayoutPosition();
                // Flips the model so it matches the checkbox the user just clicked; the CheckBox
                // has already changed its own display.
                tags.get(position).toggleChecked();
            }
        }
    }

    public void removeItem(int position) {
        tags.remove(position);
        // Notifies only the removed row, so the RecyclerView animates the removal instead of
        // redrawing the whole list.
        notifyItemRemoved(position);
    }

    public Tag getItem(int position) {
        return tags.get(position);
    }


    /**
     * Copies newTags into a fresh list, so later changes to the argument don't reach the adapter.
     * Then every row is redrawn.
     */
    public void setFilter(List<Tag> newTags) {
        tags = new ArrayList<>();
        tags.addAll(newTags);
        notifyDataSetChanged();
    }


    /**
     * Receives the Tag of a tapped row.
     */
    interface RecylerItemClick {
        void onRecylerItemClick(Tag tag);
    }
}
