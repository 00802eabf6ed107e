/*
 * Lets the user write a new note or edit an existing one in two rich-text editors, one for the
 * title and one for the content, with a date, tags and one image, and stores it through
 * DatabaseHelper. onCreate picks the starting tags from the launch extras. initialiseView then
 * fills in the date, the tags and any existing note, and initialiseRichTextEditor wires the
 * formatting bar to whichever editor last gained focus. The tag picker, camera, gallery, speech
 * recognizer and OCR screens report back through onActivityResult, which appends text, replaces
 * the tags or records the image path. saveNote inserts a new row or updates the selected note by
 * id, and back and up share its rules for saving and closing.
 */
package com.obnobex.notediaryapplication;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.DatePicker;
import com.applandeo.materialcalendarview.builders.DatePickerBuilder;
import com.applandeo.materialcalendarview.listeners.OnSelectDateListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.obnobex.notediaryapplication.Utils.Utils;
import com.obnobex.notediaryapplication.ocr.OcrCaptureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Also serves as its own date-picker listener: onSelect receives the day chosen in the picker that
 * opens when the date is tapped while editing an existing note.
 */
public class CreateNoteActivity extends AppCompatActivity implements OnSelectDateListener {
    @BindView(R.id.richEdittext_title)
    RichEditor richEdittext_title;
    @BindView(R.id.richEdittext_content)
    RichEditor richEdittext_content;

    private ImageButton imgbtnBold;
    /**
     * These flags only decide which icon each toggle button shows. Each click sends the same
     * editor command whether it turns the style on or off, and one set of flags serves both
     * editors.
     */
    private boolean isBold = false;
    private boolean isItalic = false;
    private boolean isStrikethrough = false;
    private boolean isBullets = false;
    private boolean isBulletsNumber = false;

    /**
     * Takes focus between loading the title and loading the content of an existing note.
     */
    @BindView(R.id.edittext_temp)
    EditText edittext_temp;

    @BindView(R.id.text_date)
    TextView textDate;
    @BindView(R.id.textview_tag)
    TextView textview_tag;
    @BindView(R.id.btnTagSel)
    Button btnTagSel;
    @BindView(R.id.cardview_content)
    CardView cardview_content;
    @BindView(R.id.cardview_tag)
    CardView cardview_tag;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    /**
     * Formatting bar that the global layout listener in onCreate shows only while the soft
     * keyboard is judged to be open.
     */
    @BindView(R.id.layoutRichText)
    View layoutRichText;

    @BindView(R.id.image_attachment)
    ImageView imageAttachment;

    /**
     * Request codes tell apart the results that arrive in onActivityResult. The tag picker's
     * accepted result code is a literal 100 that is checked there and is separate from this
     * constant.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private static final int CAMERA_REQUEST = 1000;
    private static final int GALLERY_REQUEST = 2000;
    private static final int TAGSELECT_REQUEST = 3000;
    private static final int RC_OCR_CAPTURE = 9003;
    /**
     * Passed as the request code to checkAndRequestPermissions, so onRequestPermissionsResult
     * knows whether to retry the gallery or the camera.
     */
    private static final int PERMISSION_ALL_SDCARD = 110;
    private static final int PERMISSION_ALL_CAMERA = 111;
    private Toolbar toolbar;
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Tags shown for the note. setTagView joins their names into textview_tag, and saveNote stores
     * that joined text rather than this list.
     */
    private ArrayList<Tag> tagSelected;
    /**
     * Six HHmmss digits are appended later and the result is parsed with yyyyMMddHHmmss, so the
     * value must arrive as yyyyMMdd for the displayed date to parse.
     */
    private String dateSelectedFromCalender;

    /**
     * Non-null means an existing note is being edited. This decides between UpdateNote by id and
     * insertIntoNoteList, and how back and up behave.
     */
    private Note noteSelected;

    /**
     * Timestamp string saved with the note. It comes from the calendar day plus the current time,
     * from Utils for a new note, from the note itself, or from the date picker. Being static, it
     * is shared by every instance of this screen.
     */
    private static String currentDateTime;

    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Holds a content URI string after a camera shot, a file path after a gallery pick, or the
     * stored path of the edited note. Null or empty is saved as "".
     */
    private String imagePath;
    /**
     * Target of every formatting, undo and redo button. It starts as the title editor and moves to
     * whichever editor last gained focus.
     */
    private RichEditor mEditor;
    /**
     * Static, so once initialiseFolderLocation sets imageFolderPath the folder is not looked up
     * again in this process.
     */
    static String strRootFoldr, imageName, imageFolderPath;
    final int total_image_count = 10;
    /**
     * Output URI handed to the camera. It is read back when the camera returns, and being static
     * it keeps its value across instances of this screen in the same process.
     */
    static Uri fileUri;
    static int iMainImageIndex = 0;
    /**
     * Set once saveNote has stored the note. Afterwards back and up no longer insert it again.
     */
    private boolean isSaveClicked = false;
    public final String FRAGMENT_GALLERY_TAG = "fragment_gallery";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_createnote);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add Note");
        setSupportActionBar(toolbar);
        dbHelper = DatabaseHelper.getHelper(this);
        // Default tag for new notes that have no date and no tag extra. It is also the temporary
        // tag for edited notes until their stored tags replace it.
        Tag tagToDo = dbHelper.getToDoListTag();
        context = this;

        richEdittext_title.setPlaceholder("Title");
        richEdittext_content.setPlaceholder("Content");
        richEdittext_content.setPadding(10, 10, 10, 10);
        richEdittext_title.setPadding(10, 10, 10, 10);
        // Both editors start from empty HTML, so appended text and the empty checks never see null.
        richEdittext_title.setHtml("");
        richEdittext_content.setHtml("");
        mEditor = richEdittext_title;

        // Four launch cases: a note extra means edit, a date extra means a diary entry, extras
        // with neither use the passed tag, and no extras use the to-do tag.
        if (getIntent().getExtras() != null) {
            noteSelected = getIntent().getExtras().getParcelable("noteSelected");
            dateSelectedFromCalender = getIntent().getExtras().getString("dateSelected");
            if (noteSelected == null && dateSelectedFromCalender == null) {
                // Only the tag's name is carried over. getTagInArraylist rebuilds a fresh Tag from
                // that name and replaces tagSelected.
                Tag selTag = getIntent().getExtras().getParcelable("tagSelected");
                getTagInArraylist(selTag.getname());
            } else {

                // A date from the calendar makes a diary entry, tagged with the diary tag when it
                // exists; without that row getDiaryTag gives a Tag with no name.
                if (dateSelectedFromCalender != null) {
                    Tag tagDiaryNote = dbHelper.getDiaryTag();
                    tagSelected = new ArrayList<>();
                    if (tagDiaryNote != null && tagDiaryNote.getname() != null)
                        tagSelected.add(tagDiaryNote);

                } else {
                    // An edited note also starts with the to-do tag. initialiseView then replaces
                    // the list with the note's stored tags.
                    tagSelected = new ArrayList<>();
                    if (tagToDo != null)
                        tagSelected.add(tagToDo);
                }
            }

        } else {
            tagSelected = new ArrayList<>();
            if (tagToDo != null)
                tagSelected.add(tagToDo);
        }

        // Must run after tagSelected is set, because initialiseView reads the first tag's name for
        // diary entries and ends by drawing the tag view.
        initialiseView();

        initialiseRichTextEditor();


        // Runs on every layout pass, so the formatting bar follows the keyboard each time it opens
        // or closes.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                coordinatorLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = coordinatorLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // Example: a root height of 1920 and a visible frame from 0 to 1100 give 820,
                // which is above 500, so the bar shows. A difference of 500 or less hides it.
                if (keypadHeight > 500) {
                    // keyboard is opened

                    layoutRichText.setVisibility(View.VISIBLE);
                } else {
                    layoutRichText.setVisibility(View.GONE);

                }
            }
        });
    }

    private void initialiseView() {

        // Only gaining focus moves mEditor. Focus leaving for another view keeps the last editor
        // as the toolbar's target.
        richEdittext_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditor = richEdittext_content;
                }
            }
        });
        richEdittext_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditor = richEdittext_title;
                }
            }
        });

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (dateSelectedFromCalender != null) {

            Calendar calNow = Calendar.getInstance();
            Date dateNow = calNow.getTime();
            SimpleDateFormat dfNow = new SimpleDateFormat("HHmmss");
            String strdateNow = dfNow.format(dateNow);

            // Appending the current HHmmss to a yyyyMMdd day gives a 14-digit yyyyMMddHHmmss
            // stamp. That stamp is saved as currentDateTime and also parsed to show the day as dd
            // MMM yyyy.
            dateSelectedFromCalender = dateSelectedFromCalender + strdateNow;
            currentDateTime = dateSelectedFromCalender;
            // If parsing fails, only the stack trace is printed and the date text stays unset,
            // while the stamp is still kept for saving.
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = df.parse(dateSelectedFromCalender);
                SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
                String formattedDate = df1.format(date);
                textDate.setText(formattedDate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Diary entries whose first tag is named Diary, in any letter case, hide the tag card
            // and the tag button, so their tag can't be changed here.
            if (!tagSelected.isEmpty() && tagSelected.get(0).getname().equalsIgnoreCase("Diary")) {
                cardview_tag.setVisibility(View.GONE);
                btnTagSel.setVisibility(View.GONE);
            }
        } else {
            Calendar c = Calendar.getInstance();
            // The displayed date uses a 12-hour clock with an am/pm marker, while the saved value
            // comes separately from Utils.getCurrentDateAndTimeInTimeStamp.
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
            String formattedDate = df.format(c.getTime());

            currentDateTime = Utils.getCurrentDateAndTimeInTimeStamp();
            textDate.setText(formattedDate);

        }

        // Sends the current tags under the key Tag. The picker's reply is handled in
        // onActivityResult under TAGSELECT_REQUEST.
        btnTagSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateNoteActivity.this, TagSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("Tag",
                        tagSelected);
                intent.putExtras(bundle);
                startActivityForResult(intent, TAGSELECT_REQUEST);

            }
        });
        // Opens GalleryActivity with the current imagePath under the key ImageSel.
        imageAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateNoteActivity.this, GalleryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ImageSel", imagePath.toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        if (noteSelected != null) {
            richEdittext_title.setHtml("" + noteSelected.getTitle());
            edittext_temp.requestFocus();
            richEdittext_content.setHtml("" + noteSelected.getContent());
            textDate.setText("" + Utils.getDisplayDate(noteSelected.getCreatedDate()));
            // Saving keeps the note's own date; only the picker below changes it.
            currentDateTime = noteSelected.getCreatedDate();
            toolbar.setTitle("Edit Note");
            // The date can only be changed while editing an existing note. onSelect then
            // overwrites currentDateTime and the shown date.
            textDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerBuilder builder = new DatePickerBuilder(CreateNoteActivity.this, CreateNoteActivity.this)
                            .pickerType(CalendarView.ONE_DAY_PICKER);
                    DatePicker datePicker = builder.build();
                    datePicker.show();
                }
            });
            // Copied so that a later save keeps the note's image unless the user attaches a new
            // one.
            imagePath = noteSelected.getImgPath();
            if (noteSelected.getImgPath() != null && noteSelected.getImgPath().length() > 0) {
                Glide.with(this).load(noteSelected.getImgPath()).into(imageAttachment);
                imageAttachment.setVisibility(View.VISIBLE);
            }
            // The note's stored tag string, for example "#Work, #Home", replaces the temporary
            // to-do tag.
            getTagInArraylist(noteSelected.getTags());
        }

        // Drawn once here after every startup branch has set tagSelected. Later changes from the
        // tag picker redraw it in onActivityResult.
        setTagView();

        // Tapping anywhere on the content card focuses the content editor and asks for the
        // keyboard. Once the keyboard opens, the layout listener shows the formatting bar.
        cardview_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                richEdittext_content.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(richEdittext_content, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    private void initialiseRichTextEditor() {
        View view = findViewById(R.id.layoutRichText);

        view.findViewById(R.id.action_voice)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spoken text comes back through onActivityResult and is appended to
                        // whichever editor has focus then.
                        promptSpeechInput();
                    }
                });

        view.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo and redo act only on the editor in mEditor, so they affect the title or the
                // content depending on which last had focus.
                mEditor.undo();
            }
        });
        view.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });
        imgbtnBold = view.findViewById(R.id.action_bold);
        imgbtnBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imgvwBtn = (ImageButton) v;
                // The first click turns bold on and shows the selected icon, and the second sends
                // setBold again and restores the plain icon. The same pattern applies to italic,
                // strikethrough, underline, bullets and numbers.
                if (!isBold) {
                    mEditor.setBold();

                    isBold = true;
                    imgvwBtn.setImageResource(R.drawable.ic_bold_sel);

                } else {
                    isBold = false;
                    mEditor.setBold();
                    imgvwBtn.setImageResource(R.drawable.ic_bold_);

                }

            }
        });

        view.findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });
        view.findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });
        view.findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });
        view.findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imgvwBtn = (ImageButton) v;
                if (!isItalic) {
                    mEditor.setItalic();

                    isItalic = true;
                    imgvwBtn.setImageResource(R.drawable.ic_italic_sel);

                } else {
                    isItalic = false;
                    mEditor.setItalic();
                    imgvwBtn.setImageResource(R.drawable.ic_italic);

                }
            }
        });


        // Subscript, superscript, alignment and blockquote keep no flag, so their icons never
        // change.
        view.findViewById(R.id.action_subscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSubscript();

            }
        });

        view.findViewById(R.id.action_superscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSuperscript();
            }
        });

        view.findViewById(R.id.action_strikethrough).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imgvwBtn = (ImageButton) v;
                if (!isStrikethrough) {
                    mEditor.setStrikeThrough();

                    isStrikethrough = true;
                    imgvwBtn.setImageResource(R.drawable.ic_strikethrough_sel);

                } else {
                    isStrikethrough = false;
                    mEditor.setStrikeThrough();
                    imgvwBtn.setImageResource(R.drawable.ic_strikethrough);

                }
            }
        });

        view.findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imgvwBtn = (ImageButton) v;
                if (!isUnderlined) {
                    mEditor.setUnderline();

                    isUnderlined = true;
                    imgvwBtn.setImageResource(R.drawable.ic_underlined_sel);

                } else {
                    isUnderlined = false;
                    mEditor.setUnderline();
                    imgvwBtn.setImageResource(R.drawable.ic_underlined);

                }

            }
        });

        view.findViewById(R.id.action_blockquote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBlockquote();
            }
        });
        view.findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imgvwBtn = (ImageButton) v;
                if (!isBullets) {
                    mEditor.setBullets();

                    isBullets = true;
                    imgvwBtn.setImageResource(R.drawable.ic_bullet_dots_sel);

                } else {
                    isBullets = false;
                    mEditor.setBullets();
                    imgvwBtn.setImageResource(R.drawable.ic_bullet_dots);

                }
            }
        });
        view.findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imgvwBtn = (ImageButton) v;
                if (!isBulletsNumber) {
                    mEditor.setNumbers();

                    isBulletsNumber = true;
                    imgvwBtn.setImageResource(R.drawable.ic_bullet_number_sel);

                } else {
                    isBulletsNumber = false;
                    mEditor.setNumbers();
                    imgvwBtn.setImageResource(R.drawable.ic_bullet_number);

                }
            }
        });

        // Looked up from the whole activity layout instead of from the formatting bar view, unlike
        // the other buttons.
        findViewById(R.id.action_insert_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.insertTodo();
            }
        });


    }


    @Override
    public void onSelect(List<Calendar> calendar) {

        // The picker is built as ONE_DAY_PICKER, so only the first entry of the list is read.
        Calendar cal = calendar.get(0);
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        String formattedDate = df.format(cal.getTime());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Stored as yyyyMMddHHmmss, the same layout the calendar path produces, while the screen
        // shows only dd MMM yyyy.
        currentDateTime = sdf.format(cal.getTime());
        textDate.setText(formattedDate);

    }

    /**
     * Rebuilds tagSelected from a stored tag string by splitting on commas and stripping every
     * '#' and the spaces around each name. Example: "#Work, #Home" gives Work and Home. tagVal must
     * not be null. String.split drops trailing empty pieces, so "Work," yields one tag.
     */
    private void getTagInArraylist(String tagVal) {

        tagSelected = new ArrayList<>();
        String[] strTag;
        // A name without a comma skips split but still has its '#' removed and is trimmed. An
        // empty string yields one tag with an empty name.
        if (tagVal.contains(",")) {
            strTag = tagVal.split(",");
        } else {
            strTag = new String[]{tagVal};
        }

        Tag tag;
        for (int i = 0; i < strTag.length; i++) {

            tag = new Tag();
            tag.setname(strTag[i].replace("#", "").trim());
            tagSelected.add(tag);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // create_menu provides the attachment, save and OCR items that are handled below.
        getMenuInflater().inflate(R.menu.create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. This method returns true for attachment, save and OCR,
        // and false for up and for unknown ids.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == R.id.action_attachment) {
            selectImagePickDialog();
        } else if (id == R.id.action_save) {
            saveNote();
        } else if (id == R.id.action_ocr) {
            Intent intent = new Intent(this, OcrCaptureActivity.class);
            startActivityForResult(intent, RC_OCR_CAPTURE);
        } else if (id == android.R.id.home) {

            // Up on an existing note writes both editors back by id without asking, then closes.
            // After a new note has been saved, nothing more is written and the screen just closes.
            if (noteSelected != null || isSaveClicked) {
                isSaveClicked = true;
                if (imagePath != null && !imagePath.equals("")) {
                    if (noteSelected != null) {
                        dbHelper.UpdateNote(richEdittext_title.getHtml().toString(),
                                richEdittext_content.getHtml().toString(), imagePath, currentDateTime,
                                textview_tag.getText().toString(), noteSelected.getId());
                    }
                } else {
                    if (noteSelected != null)
                        dbHelper.UpdateNote(richEdittext_title.getHtml().toString(),
                                richEdittext_content.getHtml().toString(), "", currentDateTime, textview_tag.getText().toString(), noteSelected.getId());
                }

                finish();
            } else {


                // A new, unsaved note with both editors empty closes without a prompt. Any text
                // brings up the save dialog, whereas back saves directly.
                if (richEdittext_content.getHtml() == null || (richEdittext_content.getHtml().toString().length() == 0 && richEdittext_title.getHtml().toString().length() == 0))
                    finish();
                else {
                    showSaveDialog();
                }
            }
            return false;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Requires non-empty title HTML; otherwise a toast asks for a title and the screen stays open.
     * An existing note is updated by id with the current tag text. A new note is inserted, and
     * then updateTagCount receives the same comma-joined tag text. Null content HTML is stored as
     * "" and a null or empty imagePath as "". Every successful write ends with finish().
     */
    private void saveNote() {
        if (richEdittext_title.getHtml() != null && richEdittext_title.getHtml().toString() != null && richEdittext_title.getHtml().toString().length() > 0) {
            // Set before the write, so any back or up press that still reaches this screen will
            // not insert the same note a second time.
            isSaveClicked = true;
            if (imagePath != null && !imagePath.equals("")) {
                if (noteSelected != null) {
                    if (richEdittext_content.getHtml() != null)
                        dbHelper.UpdateNote(richEdittext_title.getHtml().toString(),
                                richEdittext_content.getHtml().toString(), imagePath, currentDateTime,
                                textview_tag.getText().toString(), noteSelected.getId());
                    else
                        dbHelper.UpdateNote(richEdittext_title.getHtml().toString(), "", imagePath, currentDateTime,
                                textview_tag.getText().toString(), noteSelected.getId());
                } else {
                    if (richEdittext_content.getHtml() != null) {
                        dbHelper.insertIntoNoteList(richEdittext_title.getHtml().toString(),
                                richEdittext_content.getHtml().toString(), imagePath, currentDateTime, textview_tag.getText().toString(), 0);
                        // Only inserts update the tag counts; UpdateNote calls leave them alone,
                        // even when the tags changed.
                        dbHelper.updateTagCount(textview_tag.getText().toString());
                    } else {
                        dbHelper.insertIntoNoteList(richEdittext_title.getHtml().toString(),
                                "", imagePath, currentDateTime, textview_tag.getText().toString(), 0);
                        dbHelper.updateTagCount(textview_tag.getText().toString());
                    }
                }

            } else {
                if (noteSelected != null) {
                    if (richEdittext_content.getHtml() != null)
                        dbHelper.UpdateNote(richEdittext_title.getHtml().toString(),
                                richEdittext_content.getHtml().toString(), "", currentDateTime, textview_tag.getText().toString(), noteSelected.getId());
                    else
                        dbHelper.UpdateNote(richEdittext_title.getHtml().toString(),
                                "", "", currentDateTime, textview_tag.getText().toString(), noteSelected.getId());

                } else {
                    if (richEdittext_content.getHtml() != null) {
                        dbHelper.insertIntoNoteList(richEdittext_title.getHtml().toString(),
                                richEdittext_content.getHtml().toString(), "", currentDateTime, textview_tag.getText().toString(), 0);
                        dbHelper.updateTagCount(textview_tag.getText().toString());
                    } else {
                        dbHelper.insertIntoNoteList(richEdittext_title.getHtml().toString(),
                                "", "", currentDateTime, textview_tag.getText().toString(), 0);
                        dbHelper.updateTagCount(textview_tag.getText().toString());
                    }

                }

            }
            // The toast is queued and the activity then finishes at once.
            Toast.makeText(context, "Saving note....", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(context, "Please enter the title for the note", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Custom dialog with three actions: take a photo, pick from the gallery, or close.
     */
    private void selectImagePickDialog() {
        final Dialog dialogPhoto = new Dialog(this);
        dialogPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPhoto.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_add_photo, null);

        LinearLayout linlayTakPhoto = view.findViewById(R.id.xlinlayTakePhoto);
        linlayTakPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialogPhoto.dismiss();
            }
        });

        LinearLayout linlayFromGallery = view.findViewById(R.id.xlinlayChooseGallery);
        linlayFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPhoto.dismiss();
                openGallaeryAndSelectImage();
            }
        });

        TextView txtvwClose = view.findViewById(R.id.xtxtvwClose);
        txtvwClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPhoto.dismiss();
            }
        });

        dialogPhoto.setContentView(view);
        dialogPhoto.show();
    }

    private void openGallaeryAndSelectImage() {


        // When permissions are missing, the request is made and nothing opens yet.
        // onRequestPermissionsResult calls this method again after a grant.
        if (checkAndRequestPermissions(PERMISSION_ALL_SDCARD)) {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            startActivityForResult(i, GALLERY_REQUEST);

        }
    }

    private void openCamera() {

        // Uses the same storage check as the gallery; no camera permission is asked for here.
        if (checkAndRequestPermissions(PERMISSION_ALL_CAMERA)) {
            // Must run before the intent is built, because it creates the fresh fileUri that the
            // camera writes into.
            captureImage();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The grant flag lets the camera app use the FileProvider URI. With EXTRA_OUTPUT set,
            // the full image goes to that file instead of coming back in the result data.
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);

        }
    }

    /**
     * Shows the speech input dialog
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognition uses the device's default locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Say something");
        // When no speech recognizer is installed, the ActivityNotFoundException is caught and the
        // tap does nothing.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {

        }
    }

    private void captureImage() {
        if (imageFolderPath == null) {
            //create a folder if not exist
            initialiseFolderLocation();
        }
        //Generate a random image name and its content uri

        int num = DatabaseHelper.GetRandomNo() + DatabaseHelper.GetRandomNo();
        // The name is NoteImage plus the sum of two DatabaseHelper.GetRandomNo values; for
        // example, 12 and 30 give NoteImage42.jpg.
        imageName = "NoteImage" + num + ".jpg";
        File image = new File(imageFolderPath, imageName);
        // The authority is the package name plus a fixed suffix, and FileProvider needs it to
        // match the authority declared for the provider in the manifest.
        fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.obnobex.notediaryapplication.provider", image);

    }

    /**
     * Builds the folder path from Utils.getSDCARDPath and a subfolder name from resources, then
     * creates it if needed. captureImage calls this only while imageFolderPath is null, and this
     * method sets it before calling captureImage back, so the mutual calls stop after one round.
     */
    void initialiseFolderLocation() {
        //location where you want to save the file
        strRootFoldr = Utils.getSDCARDPath(this);
        // Name of the folder where you want to place your images
        imageFolderPath = strRootFoldr + "/" + getString(R.string.pp_sub_folder_name);
        File imagesFolder = new File(imageFolderPath);
        if (!imagesFolder.exists()) {
            //create image folder
            imagesFolder.mkdirs();
        }
        //build the uri for the camera image

        captureImage();

    }

    private boolean checkAndRequestPermissions(int flag) {
        // Runtime permissions start at API 23; below that, storage access is granted at install
        // and this method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readExtPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExtPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (readExtPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (writeExtPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Only the missing permissions are requested. The false result tells the caller to
            // wait for onRequestPermissionsResult under the same request code.
            if (!listPermissionsNeeded.isEmpty()) {
                final String[] array = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);

                ActivityCompat.requestPermissions(this, array, flag);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result decides. A denial shows an indefinite snackbar whose ENABLE
        // action asks again, and a later grant comes back here and retries the gallery or the
        // camera.
        switch (requestCode) {

            case PERMISSION_ALL_SDCARD:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallaeryAndSelectImage();
                } else {
                    Snackbar.make(findViewById(android.R.id.content),
                            "Please Grant Permissions to capture and save Image",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkAndRequestPermissions(PERMISSION_ALL_SDCARD);
                                }
                            }).show();
                }
                break;
            case PERMISSION_ALL_CAMERA:
                if ((grantResults.length > 0)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openCamera();

                } else {
                    Snackbar.make(findViewById(android.R.id.content),
                            "Please Grant Permissions to capture and save Image",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkAndRequestPermissions(PERMISSION_ALL_CAMERA);
                                }
                            }).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Joins the tag names with ", ", so Work and Home become "Work, Home", and the button shows
     * the count 2. saveNote stores this text, and getTagInArraylist parses it back.
     */
    private void setTagView() {
        String strTag = "";
        if (tagSelected != null) {
            for (int i = 0; i < tagSelected.size(); i++) {
                if (i == 0) {
                    strTag = strTag + tagSelected.get(i).getname();
                } else {
                    strTag = strTag + ", " + tagSelected.get(i).getname();
                }
            }

        }
        textview_tag.setText("" + strTag);
        btnTagSel.setText("" + tagSelected.size());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TAGSELECT_REQUEST) {
            // TagSelectActivity must answer with result code 100 and a Tag list in its extras. Any
            // other result keeps the current tags.
            if (resultCode == 100) {
                tagSelected = data.getExtras().getParcelableArrayList("Tag");
                setTagView();
            }

        } else if (requestCode == REQ_CODE_SPEECH_INPUT) {
            if (resultCode == RESULT_OK && null != data) {

                // The first of the returned candidates is appended as raw text to the HTML of the
                // title editor if it has focus, and otherwise to the content editor.
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (getCurrentFocus().getId() == richEdittext_title.getId())
                    richEdittext_title.setHtml(richEdittext_title.getHtml() + result.get(0).toString());
                else
                    richEdittext_content.setHtml(richEdittext_content.getHtml() + result.get(0).toString());


            }
        } else if (requestCode == RC_OCR_CAPTURE) {
            // OCR success is checked against CommonStatusCodes.SUCCESS, and the text is read from
            // the String extra.
            if (resultCode == CommonStatusCodes.SUCCESS && null != data) {

                String val = data.getExtras().get("String").toString();

                if (val != null) {
                    if (getCurrentFocus() != null && getCurrentFocus().getId() == richEdittext_title.getId())
                        richEdittext_title.setHtml(richEdittext_title.getHtml() + val);
                    else
                        richEdittext_content.setHtml(richEdittext_content.getHtml() + val);
                }
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The camera has already written the image to fileUri, so its URI string becomes
                // imagePath, and Glide loads the image from that URI.
                imagePath = fileUri.toString();
                Glide.with(this).load(fileUri).into(imageAttachment);
                imageAttachment.setVisibility(View.VISIBLE);
            } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column of the first row. That path is saved and loaded.
                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                imagePath = picturePath;
                cursor.close();
                Glide.with(this).load(picturePath).into(imageAttachment);
                imageAttachment.setVisibility(View.VISIBLE);
            } else {
                selectImagePickDialog();
            }
        } else {
            selectImagePickDialog();
        }
    }

    /**
     * Flag for the underline toggle. It starts false, like the other toggle flags.
     */
    private boolean isUnderlined;

    @Override
    public void onBackPressed() {
        // Matches the up-arrow rules for existing or already saved notes. A new note with text is
        // saved at once without the dialog, and saveNote keeps the screen open if the title is
        // empty.
        if (noteSelected != null || isSaveClicked) {
            isSaveClicked = true;
            if (imagePath != null && !imagePath.equals("")) {
                if (noteSelected != null) {
                    dbHelper.UpdateNote(richEdittext_title.getHtml().toString(),
                            richEdittext_content.getHtml().toString(), imagePath, currentDateTime,
                            textview_tag.getText().toString(), noteSelected.getId());
                }
            } else {
                if (noteSelected != null)
                    dbHelper.UpdateNote(richEdittext_title.getHtml().toString(),
                            richEdittext_content.getHtml().toString(), "", currentDateTime, textview_tag.getText().toString(), noteSelected.getId());
            }

            finish();
        } else if (richEdittext_content.getHtml() == null || (richEdittext_content.getHtml().toString().length() == 0 && richEdittext_title.getHtml().toString().length() == 0))
            finish();
        else {
            saveNote();
        }

    }

    /**
     * Yes runs saveNote, which closes the screen only when a title is present. No just closes the
     * dialog and leaves the editor open.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateNoteActivity.this);
        builder.setMessage("Do you want to save the Note?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveNote();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
