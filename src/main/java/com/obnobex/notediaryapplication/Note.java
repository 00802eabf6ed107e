/*
 * Holds a note's fields behind plain getters and setters. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, because a Parcel is read by position.
 */
package com.obnobex.notediaryapplication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the note table. Parcelable, so a note can travel in an Intent to CreateNoteActivity.
 */
public class Note implements Parcelable {
    /**
     * Row ID, which MainActivity passes as text to moveToTrash; it stays 0 for a note built with
     * the empty constructor until set.
     */
    private int id;
    private String title;
    private String content;
    private String imgPath;
    /**
     * Kept as text; NoteAdapter1 formats it with Utils.getDisplayDate.
     */
    private String createdDate;
    /**
     * All tags in one string, shown as is by NoteAdapter1 and passed to removeTagCount.
     */
    private String tags;

    public Note() {
    }

    /**
     * Reading order must match writeToParcel, so a new field has to be added at the same position
     * in both.
     */
    protected Note(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        imgPath = in.readString();
        createdDate = in.readString();
        tags = in.readString();
    }

    /**
     * Required by Parcelable; Note extras in an Intent are rebuilt through it.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the result is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgPath);
        dest.writeString(createdDate);
        dest.writeString(tags);
    }
}
