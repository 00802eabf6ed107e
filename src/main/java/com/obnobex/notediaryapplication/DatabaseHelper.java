/*
 * Manages the app's SQLite note database. On first construction it copies a prebuilt database from
 * the app's assets if no database file exists yet, then serves reads and writes for notes, tags,
 * favorites and quotes. getHelper hands out one shared instance, and static fields hold the
 * context, database folder and path that every method reads. Most list and tag queries open their
 * own read-only connection into myDatabase, map cursor rows to Note or Tag objects and close it
 * before returning, while most writes go through the helper's getWritableDatabase. A 'Diary' tag
 * and a shared-preference switch decide whether diary notes appear in note lists, a Trash flag of
 * 0 or 1 separates active notes from trashed ones, and errors are caught and printed so callers
 * get an empty list, an empty object, null or false.
 */
package com.obnobex.notediaryapplication;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.opencsv.CSVWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Replaced in the constructor by the folder the platform reports for DB_NAME, so this literal
	 * only holds until the first helper is built.
	 */
	private static String DB_PATH = "/data/data/com.obnobex.notediaryapplication/databases/";
	private static String DB_NAME = "notedb.sqlite";
	/**
	 * Connection that the query and insert methods open by path, each one reassigning it and
	 * closing it before returning; close() also closes whatever it still holds.
	 */
	private SQLiteDatabase myDatabase;
	private static boolean savedInDB = false;
	/**
	 * Rebuilt as DB_PATH + DB_NAME by each method before opening, so it follows the current
	 * DB_PATH.
	 */
	private static String myPath;
	/**
	 * Static and overwritten by every constructor call, so all instances use the context of the
	 * most recently built helper for assets, preferences and toasts.
	 */
	private static Context myContext;
	/**
	 * Source path for copyDatabseFromSDCard; it must be set before that copy runs, or new
	 * File(null) throws and the exception is only printed.
	 */
	private static String selectedFilePath;
	private static DatabaseHelper mInstance = null;

	/**
	 * Lazily builds one shared helper; synchronized so two threads calling at once cannot each
	 * build one. Later calls return the same instance and ignore their context argument.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
			myContext = context;
		}
		return mInstance;
	}

	/**
	 * Version 2 is passed to the platform, which calls onUpgrade when an existing file reports an
	 * older version. The database folder is resolved before createDatabase so the existence check
	 * and the asset copy look at the same path.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 2);
		myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		// Any failure while preparing the file is printed and the helper is still built, so
		// construction does not fail because of it.
		try {
			createDatabase();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the bundled asset only when no database file exists yet; an existing file, whatever
	 * its content, is kept.
	 */
	public void createDatabase() throws IOException {
		try {
			boolean dbExist = checkDatabase();
			if (dbExist == false) {
				// Opening the database once through the helper first lets it create the database
				// file where the asset copy then writes over it. Closing it before the copy ends that
				// connection and its journal, so neither is replayed over the copied file.
				this.getReadableDatabase();
				this.close();
				try {
					this.copyDatabse();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Tests only whether the file exists; it does not open it or check its tables. It also
	 * refreshes the static myPath.
	 */
	private boolean checkDatabase() {
		boolean checkdb = false;
		try {
			myPath = DB_PATH + DB_NAME;
			File dbfile = new File(myPath);
			checkdb = dbfile.exists();
		} catch (SQLException sqle) {
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return checkdb;
	}

	/**
	 * Streams the asset named DB_NAME over the platform's database file in 2048-byte chunks until
	 * read returns -1 at end of stream. An error writing a chunk skips that chunk and the loop
	 * goes on; any other error stops the copy and is printed.
	 */
	private void copyDatabse() throws IOException {
		try {
			InputStream myInput = myContext.getAssets().open(DB_NAME);

			OutputStream myOutput = new FileOutputStream(
					myContext.getDatabasePath(DB_NAME));
			byte[] buffer = new byte[2048];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				try {
					myOutput.write(buffer, 0, length);
				} catch (Exception ex) {
				}
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same chunked copy as copyDatabse, but the source is the file at selectedFilePath, so it
	 * replaces the database file with that file's bytes.
	 */
	private void copyDatabseFromSDCard() throws IOException {
		try {
			File file = new File(selectedFilePath);
			InputStream in = new BufferedInputStream(new FileInputStream(file));

			OutputStream myOutput = new FileOutputStream(
					myContext.getDatabasePath(DB_NAME));
			byte[] buffer = new byte[2048];
			int length;
			while ((length = in.read(buffer)) > 0) {
				try {
					myOutput.write(buffer, 0, length);
				} catch (Exception ex) {
				}
			}
			myOutput.flush();
			myOutput.close();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens read-only into myDatabase; the query methods below reopen the connection themselves,
	 * so they do not need this to be called first.
	 */
	public void openDatabase() throws SQLException {
		try {
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public synchronized void close() {
		super.close();
		try {
			if (myDatabase != null)
				myDatabase.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only for an upgrade to version 2 from anything lower, adding the tag color column
		// with a default so existing rows get a color value.
		if (newVersion == 2 && newVersion > oldVersion) {

			String DATABASE_ALTER_TAG_COLOR = "ALTER TABLE tag ADD COLUMN color VARCHAR(20) DEFAULT '-8210138'";
			db.execSQL(DATABASE_ALTER_TAG_COLOR);

		}

	}

	/**
	 * trash 0 lists active notes and 1 trashed ones, newest first by CreatedDate. With the
	 * preference on, diary notes are included; with it off, only rows whose Tag is not exactly
	 * 'Diary' come back, and rows with a NULL Tag drop out too because SQL comparisons with NULL
	 * are never true.
	 */
	public ArrayList<Note> getNoteList(int trash) {
		ArrayList<Note> lstNote = new ArrayList<Note>();
		try {
			// Preferences are read on each call, so a changed setting applies to the next list
			// without rebuilding the helper.
			SharedPreferences prefs = myContext.getSharedPreferences(
					"MyPref", Context.MODE_PRIVATE);
			boolean showDiary = prefs.getBoolean(
					SettingFragment.SHOW_DIARY_IN_NOTELIST, false);
			String noteList;
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			if (showDiary) {
				noteList = "SELECT * FROM note where Trash=" + trash
						+ "  order by CreatedDate DESC;";
			} else {
				noteList = "SELECT * FROM note where Trash=" + trash
						+ " and tag !='Diary' order by CreatedDate DESC;";
			}

			Cursor cursor = myDatabase.rawQuery(noteList, null);
			// Column positions are looked up once by name, so the query can use SELECT *
			// regardless of column order.
			int title = cursor.getColumnIndex("Title");
			int content = cursor.getColumnIndex("Content");
			int imgPath = cursor.getColumnIndex("ImgPath");
			int id = cursor.getColumnIndex("Id");
			int createdDate = cursor.getColumnIndex("CreatedDate");
			int tags = cursor.getColumnIndex("Tag");

			// THIS LOOP IS ADDED THE CONTENTS IN THE LIST
			if (cursor.moveToFirst()) {
				do {
					Note note = new Note();
					note.setTitle(cursor.getString(title));
					note.setContent(cursor.getString(content));
					note.setImgPath(cursor.getString(imgPath));
					note.setId(cursor.getInt(id));
					note.setCreatedDate(cursor.getString(createdDate));
					note.setTags(cursor.getString(tags));
					lstNote.add(note);
				} while (cursor.moveToNext());
			}

			cursor.close();
			myDatabase.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// After a failure the notes read before it are returned, which may be an empty list.
		return lstNote;

	}

	/**
	 * Counterpart of getNoteList: with the preference off it returns only notes tagged exactly
	 * 'Diary'; with it on, its query is the same as getNoteList's and returns every note with the
	 * given trash flag.
	 */
	public ArrayList<Note> getDiaryList(int trash) {
		ArrayList<Note> lstNote = new ArrayList<Note>();
		try {
			SharedPreferences prefs = myContext.getSharedPreferences(
					"MyPref", Context.MODE_PRIVATE);
			boolean showDiary = prefs.getBoolean(
					SettingFragment.SHOW_DIARY_IN_NOTELIST, false);
			String noteList;
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			if (showDiary) {
				noteList = "SELECT * FROM note where Trash=" + trash
						+ "  order by CreatedDate DESC;";
			} else {
				noteList = "SELECT * FROM note where Trash=" + trash
						+ " and tag =='Diary' order by CreatedDate DESC;";
			}

			Cursor cursor = myDatabase.rawQuery(noteList, null);
			int title = cursor.getColumnIndex("Title");
			int content = cursor.getColumnIndex("Content");
			int imgPath = cursor.getColumnIndex("ImgPath");
			int id = cursor.getColumnIndex("Id");
			int createdDate = cursor.getColumnIndex("CreatedDate");
			int tags = cursor.getColumnIndex("Tag");

			// THIS LOOP IS ADDED THE CONTENTS IN THE LIST
			if (cursor.moveToFirst()) {
				do {
					Note note = new Note();
					note.setTitle(cursor.getString(title));
					note.setContent(cursor.getString(content));
					note.setImgPath(cursor.getString(imgPath));
					note.setId(cursor.getInt(id));
					note.setCreatedDate(cursor.getString(createdDate));
					note.setTags(cursor.getString(tags));
					lstNote.add(note);
				} while (cursor.moveToNext());
			}

			cursor.close();
			myDatabase.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return lstNote;

	}

	/**
	 * dateSelected is matched with LIKE against CalenderDate, which insertIntoNoteList and
	 * UpdateNote store as yyyyMMdd, so a full eight-digit day matches that day and a pattern
	 * containing % can match several days. Only active notes are returned: with the preference off
	 * only Diary notes of that date, with it on every note of that date.
	 */
	public ArrayList<Note> getNoteOfDate(String dateSelected) {
		ArrayList<Note> lstNote = new ArrayList<Note>();
		try {
			SharedPreferences prefs = myContext.getSharedPreferences(
					"MyPref", Context.MODE_PRIVATE);
			boolean showDiary = prefs.getBoolean(
					SettingFragment.SHOW_DIARY_IN_NOTELIST, false);
			String noteList;
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			if (showDiary) {
				noteList = "SELECT * FROM note where CalenderDate like ? and Trash=0  order by CreatedDate DESC;";
			} else {
				noteList = "SELECT * FROM note where CalenderDate like ? and  Tag='Diary' and Trash=0  order by CreatedDate DESC;";
			}

			Cursor cursor = myDatabase.rawQuery(noteList,
					new String[] { dateSelected });
			int title = cursor.getColumnIndex("Title");
			int content = cursor.getColumnIndex("Content");
			int imgPath = cursor.getColumnIndex("ImgPath");
			int id = cursor.getColumnIndex("Id");
			int createdDate = cursor.getColumnIndex("CreatedDate");
			int tags = cursor.getColumnIndex("Tag");

			// THIS LOOP IS ADDED THE CONTENTS IN THE LIST
			if (cursor.moveToFirst()) {
				do {
					Note note = new Note();
					note.setTitle(cursor.getString(title));
					note.setContent(cursor.getString(content));
					note.setImgPath(cursor.getString(imgPath));
					note.setId(cursor.getInt(id));
					note.setCreatedDate(cursor.getString(createdDate));
					note.setTags(cursor.getString(tags));
					lstNote.add(note);
				} while (cursor.moveToNext());
			}

			cursor.close();
			myDatabase.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return lstNote;

	}

	/**
	 * The tag is wrapped in % on both sides, so this is a substring match over the Tag column:
	 * asking for "work" also returns a note tagged "homework". Only active notes are included.
	 */
	public ArrayList<Note> getNoteListOfSelectedTag(String tagName) {
		ArrayList<Note> lstNote = new ArrayList<Note>();
		try {
			String noteList;
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			noteList = "SELECT * FROM note where Trash=0 and tag like ? order by CreatedDate DESC;";

			Cursor cursor = myDatabase.rawQuery(noteList,
					new String[] { "%" + tagName + "%" });
			int title = cursor.getColumnIndex("Title");
			int content = cursor.getColumnIndex("Content");
			int imgPath = cursor.getColumnIndex("ImgPath");
			int id = cursor.getColumnIndex("Id");
			int createdDate = cursor.getColumnIndex("CreatedDate");
			int tags = cursor.getColumnIndex("Tag");

			// THIS LOOP IS ADDED THE CONTENTS IN THE LIST
			if (cursor.moveToFirst()) {
				do {
					Note note = new Note();
					note.setTitle(cursor.getString(title));
					note.setContent(cursor.getString(content));
					note.setImgPath(cursor.getString(imgPath));
					note.setId(cursor.getInt(id));
					note.setCreatedDate(cursor.getString(createdDate));
					note.setTags(cursor.getString(tags));
					lstNote.add(note);
				} while (cursor.moveToNext());
			}

			cursor.close();
			myDatabase.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return lstNote;

	}

	/**
	 * Tags come oldest first, and the Diary tag is hidden unless the show-diary preference is set.
	 * color is read as a string, the type onUpgrade gives that column.
	 */
	public ArrayList<Tag> getTagList() {
		SharedPreferences prefs = myContext.getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE);
		boolean showDiary = prefs.getBoolean(
				SettingFragment.SHOW_DIARY_IN_NOTELIST, false);
		ArrayList<Tag> lstTag = new ArrayList<Tag>();
		try {
			String tagList;
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			if (showDiary) {
				tagList = "SELECT * FROM Tag order by CreatedDate ASC;";
			} else {
				tagList = "SELECT * FROM Tag where Name!='Diary' order by CreatedDate ASC";
			}

			Cursor cursor = myDatabase.rawQuery(tagList, null);

			int name = cursor.getColumnIndex("Name");
			int id = cursor.getColumnIndex("Id");
			int count = cursor.getColumnIndex("Count");
			int createdDate = cursor.getColumnIndex("CreatedDate");
			int color = cursor.getColumnIndex("color");

			// THIS LOOP IS ADDED THE CONTENTS IN THE LIST
			if (cursor.moveToFirst()) {
				do {
					Tag tag = new Tag();
					tag.setname(cursor.getString(name));
					tag.setId(cursor.getInt(id));
					tag.setCount(cursor.getInt(count));
					tag.setCreatedDate(cursor.getString(createdDate));
					tag.setColor(cursor.getString(color));
					lstTag.add(tag);
				} while (cursor.moveToNext());
			}

			cursor.close();
			myDatabase.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return lstTag;

	}

	public void updateCount1(ArrayList<String> tags) {
		try {
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			for (int i = 0; i < tags.size(); i++) {
				String noteList = "SELECT count(*) FROM note where Trash=0 and tag like ? order by CreatedDate DESC;";

				Cursor cursor = myDatabase.rawQuery(noteList,
						new String[] { "%" + tags.get(i) + "%" });

				cursor.close();

			}

			myDatabase.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Increments Count for each tag named in a comma-separated list, with '#' removed and spaces
	 * trimmed. For "#work, home" the args become "work" and "home" and the statement ends in
	 * "WHERE (Name like  ?) or (Name like ?)". LIKE without % compares whole names, ignoring ASCII
	 * case by SQLite's default, while a name containing % or _ acts as a pattern.
	 */
	public void updateTagCount(String tagName) {
		try {
			String strQuery = "UPDATE tag SET Count= Count+ 1 WHERE";
			String[] strTag;
			if (tagName.contains(",")) {
				strTag = tagName.split(",");
			} else {
				strTag = new String[1];
				strTag[0] = tagName;
			}
			// The whole change is one UPDATE statement, so all listed tags are updated together or
			// not at all.
			SQLiteDatabase databse = getWritableDatabase();
			String[] args = new String[strTag.length];
			for (int i = 0; i < strTag.length; i++) {
				args[i] = strTag[i].replace("#", "").trim();
				if (i == 0)
					strQuery += " (Name like  ?)";
				else
					strQuery += " or (Name like ?)";
			}

			databse.execSQL(strQuery, args);
			databse.close();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Mirror of updateTagCount that subtracts one from each listed tag's Count, built the same
	 * way; giving both methods the same tag string keeps the counts balanced.
	 */
	public void removeTagCount(String tagName) {
		try {
			String strQuery = "UPDATE tag SET Count= Count- 1 WHERE";
			String[] strTag;
			if (tagName.contains(",")) {
				strTag = tagName.split(",");
			} else {
				strTag = new String[1];
				strTag[0] = tagName;
			}
			SQLiteDatabase databse = getWritableDatabase();
			String[] args = new String[strTag.length];
			for (int i = 0; i < strTag.length; i++) {
				args[i] = strTag[i].replace("#", "").trim();
				if (i == 0)
					strQuery += " (Name like  ?)";
				else
					strQuery += " or (Name like ?)";
			}

			databse.execSQL(strQuery, args);
			databse.close();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	public Tag getDiaryTag() {
		Tag tag = new Tag();
		try {
			String tagList;
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			// The tag named 'Diary'. Without that row this returns a Tag with nothing set.
			tagList = "SELECT * FROM Tag where Name=?;";

			Cursor cursor = myDatabase.rawQuery(tagList, new String[] { "Diary" });

			int name = cursor.getColumnIndex("Name");
			int id = cursor.getColumnIndex("Id");

			if (cursor != null && cursor.moveToFirst()) {
				tag.setname(cursor.getString(name));
				tag.setId(cursor.getInt(id));

			}

			cursor.close();
			myDatabase.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return tag;

	}

	/**
	 * Returns the tag whose id is 1, or an empty Tag if that row is absent; the choice rests on
	 * the row id, not on the name.
	 */
	public Tag getToDoListTag() {
		Tag tag = new Tag();
		try {
			String tagList;
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			tagList = "SELECT * FROM Tag where id=1;";

			Cursor cursor = myDatabase.rawQuery(tagList, null);

			int name = cursor.getColumnIndex("Name");
			int id = cursor.getColumnIndex("Id");

			if (cursor != null && cursor.moveToFirst()) {
				tag.setname(cursor.getString(name));
				tag.setId(cursor.getInt(id));

			}

			cursor.close();
			myDatabase.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return tag;

	}

	/**
	 * Id 0 inserts a new note; any other Id rewrites that row and sets Trash to 0, which also
	 * brings a trashed note back. createdDate must be in yyyyMMddHHmmss form: it is parsed and its
	 * day part is stored as CalenderDate in yyyyMMdd form, the format getNoteOfDate matches
	 * against. A date that does not parse ends in the catch, and false is returned without
	 * writing.
	 */
	public boolean insertIntoNoteList(String title, String content,
			String imgPath, String createdDate, String tag, int Id) {
		boolean isSucces = false;
		SQLiteStatement stmt;
		try {
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			Date parsed = df.parse(createdDate);
			df = new SimpleDateFormat("yyyyMMdd");
			String calenderDate = df.format(parsed);
			SQLiteDatabase db = getWritableDatabase();
			if (Id != 0) {
				stmt = db
						.compileStatement("Update  note set Title=?,Content=?,ImgPath=?,CreatedDate=?,Trash=?,Tag=?,CalenderDate=? where Id="
								+ Id);
				stmt.bindString(1, title);
				stmt.bindString(2, content);
				stmt.bindString(3, imgPath);
				stmt.bindString(4, createdDate);
				stmt.bindString(5, "0");
				stmt.bindString(6, tag);
				stmt.bindString(7, calenderDate);
			} else {
				stmt = db
						.compileStatement("INSERT INTO note(Title,Content,ImgPath,CreatedDate,Trash,Tag,CalenderDate) values(?,?,?,?,?,?,?)");
				stmt.bindString(1, title);
				stmt.bindString(2, content);
				stmt.bindString(3, imgPath);
				stmt.bindString(4, createdDate);
				stmt.bindString(5, "0");
				stmt.bindString(6, tag);
				stmt.bindString(7, calenderDate);
			}
			// executeInsert returns the new row id or -1, and true is reported only when it is not
			// -1.
			if (stmt.executeInsert() != -1) {
				isSucces = true;
			}
			db.close();
			myDatabase.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSucces;
	}

	/**
	 * Updates a note by Id through ContentValues, deriving CalenderDate the same way as
	 * insertIntoNoteList. Unlike that method it leaves Trash untouched, so a trashed note stays in
	 * the trash. Nothing is reported back, and an unknown Id changes no rows.
	 */
	public void UpdateNote(String title, String content, String imgPath,
			String createdDate, String tag, int Id) {

		try {
			SQLiteDatabase db = getWritableDatabase();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			Date parsed = df.parse(createdDate);
			df = new SimpleDateFormat("yyyyMMdd");
			String CalenderDate = df.format(parsed);
			ContentValues values = new ContentValues();
			values.put("Title", title);
			values.put("Content", content);
			values.put("ImgPath", imgPath);
			values.put("CreatedDate", createdDate);
			values.put("Tag", tag);
			values.put("CalenderDate", CalenderDate);
			db.update("note", values, "Id = ?", new String[]{String.valueOf(Id)});

			db.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * New tags start with Count 0, which updateTagCount and removeTagCount then change. color is
	 * the caller's int, bound as a number. Returns true when the insert yields a row id.
	 */
	public boolean insertIntoTagList(String tagName, int color) {
		boolean isSucces = false;
		SQLiteStatement stmt;
		int count = 0;
		try {
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
			SQLiteDatabase db = getWritableDatabase();
			stmt = db
					.compileStatement("INSERT INTO tag(Name,Count,color) values(?,?,?)");
			stmt.bindString(1, tagName);
			stmt.bindLong(2, count);
			stmt.bindLong(3, color);

			if (stmt.executeInsert() != -1) {
				isSucces = true;
			}
			db.close();
			myDatabase.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSucces;
	}

	/**
	 * Only the name is bound as an argument; count, color and Id are ints written into the SQL
	 * text. true means execSQL did not throw, which also holds when no row has that Id.
	 */
	public boolean updateTagList(String tagName, int count, int color, int Id) {
		boolean isSucces = false;
		try {
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE  tag SET Name = ?, Count = "+count+", color = "+color+" where Id="+Id, new Object[]{tagName});
			isSucces = true;
			db.close();
			myDatabase.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSucces;
	}

	/**
	 * isTrashSelected true deletes the row permanently; false only sets Trash to 1, so the note
	 * moves from the trash 0 lists to the trash 1 lists of getNoteList and getDiaryList.
	 */
	public void moveToTrash(String Id, boolean isTrashSelected) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			final String strQuery;
			if (isTrashSelected) {
				strQuery = "DELETE FROM note WHERE Id=?";
			} else {
				strQuery = "UPDATE note SET Trash=1 where Id=?";
			}
			db.execSQL(strQuery, new Object[] { Id });
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Adds a favorite row stamped with the current local time in yyyy-MM-dd HH:mm:ss form as
	 * CreatedDate, returning true when the insert yields a row id.
	 */
	public boolean getAllFromFavorite(String book, int chapter, int verse,
			String text) {
		boolean isSucces = false;
		SQLiteStatement stmt;
		try {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedDate = df.format(c.getTime());
			SQLiteDatabase db = getWritableDatabase();
			stmt = db.compileStatement("INSERT INTO favorite(Book,Chapter,Verse,Text,CreatedDate) values(?,?,?,?,?)");
			stmt.bindString(1, book);
			stmt.bindLong(2, chapter);
			stmt.bindLong(3, verse);
			stmt.bindString(4, text);
			stmt.bindString(5, formattedDate);
			if (stmt.executeInsert() != -1) {
				isSucces = true;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSucces;
	}

	/**
	 * Picks one random rowid from GetRandomNo and returns the first column of that row, trimmed.
	 * If no quote has that rowid, null is returned.
	 */
	public String getDailyQuotes() {
		String todayverse = null;
		try {

			SQLiteDatabase db = getReadableDatabase();
			String strQuery = "SELECT * FROM quotes where rowid='"
					+ GetRandomNo() + "'";
			Cursor cursor = db.rawQuery(strQuery, null);

			if (cursor.moveToFirst()) {
				do {
					todayverse = cursor.getString(0).trim();

				} while (cursor.moveToNext());
			}

			cursor.close();
			db.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return todayverse;
	}

	/**
	 * nextInt(78) yields 0 to 77, so adding 1 gives 1 to 78 inclusive.
	 */
	public static int GetRandomNo() {
		int min = 1;
		int max = 78;

		Random r = new Random();
		return r.nextInt(max) + min;
	}

	/**
	 * Deletes each tag whose Name is in the parsed list, binding one placeholder per name: three
	 * names give "Name in (?,?,?)". An empty input still parses to one empty name, so the
	 * statement stays valid and removes only a tag with an empty name.
	 */
	public void deleteFromTagList(String tagNames) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ArrayList<String> names = splitNameList(tagNames);
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			final String strQuery = "DELETE FROM Tag WHERE Name in ("
					+ placeholders + ")";
			db.execSQL(strQuery, names.toArray());
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Splits a comma list where single quotes group text: outside quotes whitespace is dropped and
	 * commas separate names, while inside quotes commas and spaces are kept and a doubled quote
	 * yields one quote. The input "a, 'b,c','it''s'" gives the names a, then b,c, then it's. A
	 * trailing comma adds an empty last name.
	 */
	private static ArrayList<String> splitNameList(String list) {
		ArrayList<String> names = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < list.length(); i++) {
			char ch = list.charAt(i);
			if (ch == '\'') {
				if (quoted && i + 1 < list.length() && list.charAt(i + 1) == '\'') {
					current.append('\'');
					i++;
				} else {
					quoted = !quoted;
				}
			} else if (ch == ',' && !quoted) {
				names.add(current.toString());
				current.setLength(0);
			} else if (quoted || !Character.isWhitespace(ch)) {
				current.append(ch);
			}
		}
		// The last name has no comma after it, so it is added here; this also makes an empty
		// string return one empty name.
		names.add(current.toString());
		return names;
	}

	/**
	 * Removes every favorite row matching book, chapter and verse; chapter and verse are passed as
	 * strings.
	 */
	public void deleteFromFavorite(String book, int chapter, int verse) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			final String strQuery = "DELETE FROM favorite WHERE Book=? and Chapter=? and  Verse=?";
			db.execSQL(strQuery, new Object[] { book,
					String.valueOf(chapter), String.valueOf(verse) });
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Writes the title, content, image path and created date of every note, trashed or not, to
	 * NoteBackUp.csv at the root of external storage. Success shows a toast with the full path,
	 * and any failure is logged with its stack trace instead.
	 */
	public void exportDB() {
		File exportDir = new File(Environment.getExternalStorageDirectory(), "");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		File file = new File(exportDir, "NoteBackUp.csv");
		try {
			// createNewFile leaves an existing file as it is, and the FileWriter below then
			// truncates it, so each export replaces the earlier one.
			file.createNewFile();
			CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
			myPath = DB_PATH + DB_NAME;
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

			String arrStr[];
			Cursor curCSV = myDatabase
					.rawQuery(
							"SELECT Title,Content,ImgPath,CreatedDate FROM note",
							null);
			String[] arrColumnNames = { "NoteTitle", "Description",
					"ImagePath", "CreatedDate" };
			csvWrite.writeNext(arrColumnNames);
			csvWrite.writeNext(curCSV.getColumnNames());
			int Title = curCSV.getColumnIndex("Title");
			int Content = curCSV.getColumnIndex("Content");
			int ImgPath = curCSV.getColumnIndex("ImgPath");
			int CreatedDate = curCSV.getColumnIndex("CreatedDate");

			// Write one CSV row per note
			if (curCSV.moveToFirst()) {
				do {
					arrStr = new String[4];
					arrStr[0] = curCSV.getString(Title);
					arrStr[1] = curCSV.getString(Content);
					arrStr[2] = curCSV.getString(ImgPath);
					arrStr[3] = curCSV.getString(CreatedDate);

					csvWrite.writeNext(arrStr);
				} while (curCSV.moveToNext());
			}
			csvWrite.close();
			curCSV.close();
			myDatabase.close();
			Toast.makeText(myContext,
					"Exported successfully to " + file.getAbsolutePath(),
					Toast.LENGTH_SHORT).show();
		} catch (Exception sqlEx) {
			Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
		}
	}

}
