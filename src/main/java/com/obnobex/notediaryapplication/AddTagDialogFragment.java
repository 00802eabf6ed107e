/*
 * Shows a dialog with one text field that adds a tag to the database and then tells the host
 * activity. onCreate binds the host activity as the OnCompleteListener before onCreateDialog
 * builds the dialog, so a click can report back. The ADD button's click is rerouted once the
 * dialog shows. An empty field then shows an error and keeps the dialog open. A non-empty name is
 * inserted, reported as "update", and the dialog closes.
 */
package com.obnobex.notediaryapplication;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public class AddTagDialogFragment extends DialogFragment {
    private EditText editTextAddTag;
    private DatabaseHelper dbHelper;

    /**
     * Callback the host activity must implement; in this class it is called only with "update",
     * after a tag row is inserted.
     */
    public interface OnCompleteListener {
        void onComplete(String result);
    }

    private OnCompleteListener mListener;

    public AddTagDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dbHelper = DatabaseHelper.getHelper(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.add_tag_dialog, null);
        editTextAddTag = view.findViewById(R.id.editext_addTag);
        builder.setView(view);
        builder.setTitle("Add Tag");

        // Kept in a final variable because both the builder and the show listener below invoke it.
        // A name made only of spaces still has a length above zero, so it is inserted.
        final DialogInterface.OnClickListener addListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (null != editTextAddTag.getText() && editTextAddTag.getText().length() > 0) {
                    dbHelper.insertIntoTagList(editTextAddTag.getText().toString(),0);
                    if (mListener != null) {
                        mListener.onComplete("update");
                    }
                    getDialog().dismiss();
                } else {
                    editTextAddTag.setError("Please enter Tag name");
                    editTextAddTag.requestFocus();
                }
            }
        };
        builder.setPositiveButton("ADD", addListener);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // The button's own click handler would close the dialog after every click, hiding the
        // error; this one leaves closing to addListener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before onCreateDialog, so mListener is set before any click. A host that does
            // not implement the interface fails here with a ClassCastException naming the
            // activity.
            mListener = (OnCompleteListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnCompleteListener");
        }
    }
}
