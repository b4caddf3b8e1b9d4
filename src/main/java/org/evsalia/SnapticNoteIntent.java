package org.evsalia;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * A helper class for launching Snaptic Notes intents, prompting the user to
 * install or upgrade Snaptic Notes when needed.
 */
public class SnapticNoteIntent {

    private static final String NOTES_PACKAGE_NAME = "com.threebanana.notes",
        NOTES_INTENT_ACTION = "com.threebanana.notes.NoteEditor.ACTION_GEONOTE",
        NOTES_EXTRA_NOTE_SOURCE = "com.threebanana.notes.NoteEditor.EXTRA_NOTE_SOURCE",
        ACTION_FILTER_NOTES = "com.threebanana.notes.Notes.ACTION_FILTER_NOTES",
        NOTE_FILTER_EXTRA = "com.threebanana.notes.Notes.NOTE_FILTER_EXTRA",
        NOTES_EXTRA_LOCATION = "com.threebanana.notes.NoteEditor.EXTRA_LOCATION",
        NOTES_MARKET_URI = "http://market.android.com/search?q=pname:" + NOTES_PACKAGE_NAME;

    /**
     * An installed Notes with versionCode below 12 gets the upgrade dialog, and no intent is sent.
     */
    private static final int NOTES_MIN_VERSION_CODE = 12;

    private final Context _context;

    /**
     * br matches any tag beginning "<br", case-insensitive, up to the first ">", such as "<br>",
     * "<br/>" or "<BR />". strip matches tags starting with a letter or "/", so "a < b" is kept
     * because a space follows "<". br must run before strip, or line breaks would be removed
     * without leaving a newline.
     */
    private static Pattern br = Pattern.compile("<br.*?>", Pattern.CASE_INSENSITIVE),
    	strip = Pattern.compile("<[a-zA-Z\\/][^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * Create a new SnapticNoteIntent using the specified context to launch the intents.
     *
     * @param context The context used to launch the intents.
     */
    public SnapticNoteIntent(Context context) {
        // Dialogs are built on this context, so an Activity context is needed for them to show.
        if(context == null) {
            throw new NullPointerException("The specified context is null.");
        }

        _context = context;
    }

    /**
     * Launch Snaptic Notes to create a new note.
     *
     * @param text The text of the note, possibly containing HTML tags.
     */
    public void createNote(String text) {
        // First, replace <br /> HTML tags with newlines.
        text = br.matcher(text).replaceAll("\n");

        // Then, remove any remaining HTML tags.
        text = strip.matcher(text).replaceAll("");

        // Finally, pass in the cleaned-up text.
        createNote(text, null);
    }

    /**
     * Launch Snaptic Notes to create a geonote at the specified location.
     *
     * @param text The text of the note.
     * @param location The location to associate with the note.
     */
    public void createNote(String text, Location location) {

        // First, make sure Snaptic Notes is installed and meets the minimum version requirement.
        try {
            // A missing package throws NameNotFoundException and leads to the install dialog. In
            // both dialog cases the method returns without launching anything.
            PackageInfo pkgInfo = _context.getPackageManager().getPackageInfo(NOTES_PACKAGE_NAME,
                    PackageManager.GET_ACTIVITIES);

            if(pkgInfo.versionCode >= NOTES_MIN_VERSION_CODE) {
                // We are good to go, continue...
            } else {
                // Notes is too old, show the upgrade dialog.
                String appName = pkgInfo.applicationInfo.name;
                displayUpgradeDialog(appName);
                return;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            // Snaptic Notes is not installed, show install dialog.
            displayInstallDialog();
            return;
        }

        Intent intent = new Intent();
        intent.setAction(NOTES_INTENT_ACTION);
        // The text is sent as a char[] rather than a String, so the receiving side must read it
        // with that type.
        intent.putExtra(Intent.EXTRA_TEXT, text.toCharArray());
        intent.putExtra(NOTES_EXTRA_NOTE_SOURCE, "freedictionaryorg");
        // The location extra is added only when a location is given.
        if(location != null) {
            intent.putExtra(NOTES_EXTRA_LOCATION, location);
        }

        try {
            // Launching can still fail even when the package is installed; the failure is shown as
            // an error dialog instead of propagating.
            _context.startActivity(intent);
        } catch(ActivityNotFoundException exception) {
            exception.printStackTrace();
            displayError(R.string.notes_intent_error);
        }
    }

    /**
     * Launch Snaptic Notes to list all the notes with a particular label.
     *
     * @param label The label of the notes to list.
     */
	public void listNotes(String label) {
		// Make sure notes is installed and meets the minimum version requirement.
        try {
            PackageInfo pkgInfo = _context.getPackageManager().getPackageInfo(NOTES_PACKAGE_NAME,
                    PackageManager.GET_ACTIVITIES);

            if(pkgInfo.versionCode >= NOTES_MIN_VERSION_CODE) {
                // We are good to go, continue...
            } else {
                // Notes is too old, show the upgrade dialog.
                String appName = pkgInfo.applicationInfo.name;
                displayUpgradeDialog(appName);
                return;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            // Notes is not installed, show install dialog.
            displayInstallDialog();
            return;
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_FILTER_NOTES);
        // The label is prefixed with "#", so "word" is sent as "#word".
        intent.putExtra(NOTE_FILTER_EXTRA, "#" + label);
        
		try {
			_context.startActivity(intent);	
		} catch (ActivityNotFoundException exception) {
			exception.printStackTrace();
			displayError(R.string.notes_intent_error);
		}
	}
	
    /**
     * Display a dialog prompting the user to install Snaptic Notes.
     */
    private void displayInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle(R.string.install_notes_title);
        builder.setMessage(R.string.install_notes_message);
        builder.setIcon(R.drawable.market_icon);
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.setPositiveButton(R.string.install_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                displayNotesMarketPage();
            }
        });

        builder.show();
    }

    /**
     * Display a dialog prompting the user to upgrade Snaptic Notes.
     *
     * @param appName The name of the application.
     */
    private void displayUpgradeDialog(String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle(R.string.upgrade_notes_title);
        builder.setMessage(R.string.upgrade_notes_message);
        builder.setIcon(R.drawable.market_icon);
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.setPositiveButton(R.string.upgrade_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                displayNotesMarketPage();
            }
        });
        
        builder.show();
    }

    /**
     * Launch the Snaptic Notes listing in the Android Market.
     */
    private void displayNotesMarketPage() {
        Intent marketIntent;

        try {
            // If nothing handles this ACTION_VIEW link, the market error message is shown.
            Uri uri = Uri.parse(NOTES_MARKET_URI);
            marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            _context.startActivity(marketIntent);
        } catch (ActivityNotFoundException exception) {
        	exception.printStackTrace();
        	displayError(R.string.market_error_message);
        }
    }
    
    /**
     * Display a dialog informing the user of the specified error message.
     * 
     * @param message The resource id of the error message to display.
     */
    private void displayError(int message) {
        new AlertDialog.Builder(_context)
        	.setIcon(android.R.drawable.ic_dialog_alert)
        	.setTitle(R.string.error_dialog_title)
        	.setMessage(message)
            .setPositiveButton(_context.getString(R.string.ok_button), null)
            .show();
    }
}
