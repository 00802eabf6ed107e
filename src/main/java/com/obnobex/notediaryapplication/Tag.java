package com.obnobex.notediaryapplication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the tag table, with the checked state TagAdapter keeps for the tag screen.
 */
public class Tag implements Parcelable {
    private int id;
    private String name;
    private int count;
    private String createdDate;
    private String color;
    private boolean checked;

    public Tag() {
    }

    protected Tag(Parcel in) {
        id = in.readInt();
        name = in.readString();
        count = in.readInt();
        createdDate = in.readString();
        color = in.readString();
        checked = in.readByte() != 0;
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeString(createdDate);
        dest.writeString(color);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
