package de.obtarex.watchmaker3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

/**
 * Dialog mit Titel, Text und einem oder zwei Knöpfen.
 *
 */
public class InfoFragment extends DialogFragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Each instance keeps its own settings. The string ids travel in its arguments, so a fragment
     * that the system recreates shows the same dialog; context_ becomes the activity it attaches
     * to.
     */
    private Context context_;

    private static final String ARG_content_string = "content_string";
    private int content_string_;
    private static final String ARG_title_string = "title_string";
    private int title_string_;
    private static final String ARG_ok_string = "ok_string";
    private int ok_string_;
    private static final String ARG_no_string = "no_string";
    private int no_string_;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param content_string Id des Inhaltes des Dialogs
     * @param title_string Id für den Titel des Dialogs
     * @param ok_string Id für das ok_Button
     * @return A new instance of fragment InfoFragment.
     */
    public static InfoFragment newInstance(Context context, int title_string, int content_string, int ok_string,
                                           int no_string) {
        InfoFragment fragment = new InfoFragment();
        fragment.context_ = context;
        Bundle args = new Bundle();
        args.putInt(ARG_title_string, title_string);
        args.putInt(ARG_content_string, content_string);
        args.putInt(ARG_ok_string, ok_string);
        args.putInt(ARG_no_string, no_string);
        fragment.setArguments(args);
        return fragment;
    }

    public InfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_string_ = getArguments().getInt(ARG_title_string);
        content_string_ = getArguments().getInt(ARG_content_string);
        ok_string_ = getArguments().getInt(ARG_ok_string);
        no_string_ = getArguments().getInt(ARG_no_string);
    }

    public void setContext(Context c) {
        context_ = c;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If a resource id is invalid or context_ is null, the dialog shows "Text missing" instead
        // of failing.
        String title = "Text missing";
        String info = "Text missing";
        try {
            title = context_.getString(title_string_);
        }
        catch (Exception ex1) {
        }
        try {
            info = context_.getString(content_string_);
        }
        catch (Exception ex2) {
        }
        // A no_string of 0 or less gives a dialog with only the positive button.
        if (no_string_ > 0) {
            return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(info)
                    .setPositiveButton(ok_string_, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Send the positive button event back to the host
                            // activity
                            mListener.onDialogPositiveClick(InfoFragment.this);
                        }
                    }).setNegativeButton(no_string_, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Send the negative button event back to the host
                        // activity
                        mListener.onDialogNegativeClick(InfoFragment.this);
                    }
                }).create();
        }
        else {
            return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(info)
                    .setPositiveButton(ok_string_, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Send the positive button event back to the host
                            // activity
                            mListener.onDialogPositiveClick(InfoFragment.this);
                        }
                    }).create();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the
            // host
            mListener = (OnFragmentInteractionListener) activity;
            context_ = activity;
        }
        catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so button callbacks must not arrive once the fragment
        // is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onDialogPositiveClick(InfoFragment dialog);

        void onDialogNegativeClick(InfoFragment info);
    }

    public void onButtonPressed(Uri uri) {
    }

}
