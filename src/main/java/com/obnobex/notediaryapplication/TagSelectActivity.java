package com.obnobex.notediaryapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * Lists every tag with the note's tags ("Tag") checked. Done returns the checked tags under "Tag"
 * with result code 100; the add action opens AddTagDialogFragment.
 */
public class TagSelectActivity extends AppCompatActivity implements TagAdapter.RecylerItemClick, AddTagDialogFragment.OnCompleteListener {

    private RecyclerView recyclerTags;
    private TagAdapter tagAdapter;
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Select Tags");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = DatabaseHelper.getHelper(this);
        recyclerTags = findViewById(R.id.recyclerTags);
        recyclerTags.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<Tag> noteTags = getIntent().getExtras() != null ? getIntent().getExtras().<Tag>getParcelableArrayList("Tag") : null;
        loadTags(noteTags);
    }

    /**
     * Lists getTagList with the tags named in checkedTags checked.
     */
    private void loadTags(ArrayList<Tag> checkedTags) {
        ArrayList<Tag> tags = dbHelper.getTagList();
        for (Tag tag : tags) {
            for (int i = 0; checkedTags != null && i < checkedTags.size(); i++) {
                if (tag.getname().trim().equalsIgnoreCase(checkedTags.get(i).getname().trim())) {
                    tag.toggleChecked();
                    break;
                }
            }
        }
        tagAdapter = new TagAdapter(this, tags, this);
        recyclerTags.setAdapter(tagAdapter);
    }

    @Override
    public void onRecylerItemClick(Tag tag) {
        tag.toggleChecked();
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onComplete(String result) {
        if ("update".equals(result)) {
            loadTags(tagAdapter.getSelectedItems());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tag_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_tag) {
            new AddTagDialogFragment().show(getFragmentManager(), "add_tag");
        } else if (id == R.id.action_done) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("Tag", tagAdapter.getSelectedItems());
            setResult(100, intent);
            finish();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
