/*
 * Binds a list of Note objects, kept by reference, to item_note rows. Each ViewHolder looks up its
 * four text views once, and onBindViewHolder refills them for each position. Click and long-click
 * listeners pass the bound note to the NoteItemClick given to setNoteItemClick, which MainActivity
 * implements. getItem lets a caller that handles taps itself map a position back to its note.
 */
package com.obnobex.notediaryapplication;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnobex.notediaryapplication.Utils.Utils;

import java.util.ArrayList;

/**
 * Lists notes with their title and content as plain text, the date and the tags. Rows react to
 * taps only when a NoteItemClick is set; the calendar screen finds the tapped row itself.
 */
public class NoteAdapter1 extends RecyclerView.Adapter<NoteAdapter1.ViewHolder> {

    private ArrayList<Note> notes;
    private Activity mActivity;
    private NoteItemClick noteItemClick;

    public NoteAdapter1(Activity activity, ArrayList<Note> notes) {
        mActivity = activity;
        this.notes = notes;
    }

    public void setNoteItemClick(NoteItemClick noteItemClick) {
        this.noteItemClick = noteItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.item_note, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Note note = notes.get(position);
        // Html.fromHtml followed by toString drops the markup and shows the text plain;
        // concatenating with "" turns a null field into the text "null" instead of passing null.
        holder.textTitle.setText(Html.fromHtml("" + note.getTitle()).toString().trim());
        holder.textContent.setText(Html.fromHtml("" + note.getContent()).toString().trim());
        holder.textDate.setText(Utils.getDisplayDate(note.getCreatedDate()));
        holder.textTags.setText(note.getTags());
        // setNoteItemClick must be called before the adapter is attached, as MainActivity does;
        // rows bound while it is null get no listeners.
        if (noteItemClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteItemClick.onNoteClick(note);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    noteItemClick.onNoteLongClick(note);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * position must lie between 0 and getItemCount()-1, or the list throws.
     */
    public Note getItem(int position) {
        return notes.get(position);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textContent;
        TextView textDate;
        TextView textTags;

        public ViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.text_title);
            textContent = itemView.findViewById(R.id.text_content);
            textDate = itemView.findViewById(R.id.text_date);
            textTags = itemView.findViewById(R.id.text_tags);
        }
    }

    interface NoteItemClick {
        void onNoteClick(Note note);

        void onNoteLongClick(Note note);
    }
}
