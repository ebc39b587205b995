/*
 * Lets the user install a binary dictionary found in the external storage Download directory.
 * importExternalDictionary lists the files there whose dictionary header can be read, then reports
 * that none exist, goes straight to the confirmation dialog for a single file, or shows a chooser
 * that leads to the same confirmation. confirmAndInstall shows the header attributes and the
 * locale's display name, and only its positive button calls installDictionary. That method copies
 * the file to a temporary name and renames it onto the dictionary path for the header's locale,
 * reporting failures in an error dialog rather than throwing.
 */
package com.android.inputmethod.latin.dictimport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.android.inputmethod.latin.BinaryDictionaryGetter;
import com.android.inputmethod.latin.StreamUtils;
import com.android.inputmethod.latin.makedict.DictionaryHeader;
import com.android.inputmethod.latin.utils.DialogThemes;
import com.android.inputmethod.latin.utils.DictionaryFileUtils;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.brinedor.emoji.keyboard.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Imports an external dictionary from the Download directory of the external
 * storage. This class lists the dictionary files found there, confirms with
 * the user and then installs the chosen dictionary. This may cause an
 * already-existing dictionary to be replaced.
 */
public class ExternalDictionaryImporter {
    /**
     * Computed once when the class is loaded, from the external storage root.
     */
    private final static String downloadDir =
            Environment.getExternalStorageDirectory().getPath() + "/Download";
    private static String[]  listDictionaryFiles() {
        final File[] files = new File(downloadDir).listFiles();
        // The directory may be missing or unreadable
        if (null == files) return new String[0];
        ArrayList<String> names = new ArrayList<String>();
        for (final File f : files) {
            // Files for which getDictionaryHeader returns null are skipped without notice, and
            // only bare names are kept, so they must be joined with downloadDir again later.
            if (null != DictionaryFileUtils.getDictionaryHeader(f)) names.add(f.getName());
        }
        return names.toArray(new String[0]);
    }

    public static void importExternalDictionary(final Context context) {
        final String[] names = listDictionaryFiles();
        // With one candidate the chooser is skipped; neither path passes a runAtExit callback, and
        // the chooser's item index selects from the same names array it was built from.
        if (0 == names.length) {
            showNoFilesDialog(context);
        } else if (1 == names.length) {
            confirmAndInstall(context, downloadDir, names[0], null);
        } else {
            showFileChooser(context, names);
        }
    }

    private static void showNoFilesDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(DialogThemes.getDialogThemeContext(context))
                .setMessage(R.string.read_external_dictionary_no_files_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private static void showFileChooser(final Context context, final String[] names) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(DialogThemes.getDialogThemeContext(context))
                .setTitle(R.string.read_external_dictionary_multiple_files_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        confirmAndInstall(context, downloadDir, names[which], null);
                    }
                });
        builder.create().show();
    }

    public static void confirmAndInstall(
            final Context context, final String dir, final String fileName,
            final Runnable runAtExit) { // Run when the dialog closes, if not null.
        // The header is read again from dir and fileName because this method is public and takes
        // only a location; its locale string drives both the dialog title and the install
        // destination.
        final File orig = new File(dir, fileName);
        final DictionaryHeader srcDict = DictionaryFileUtils.getDictionaryHeader(orig);
        StringBuilder header = new StringBuilder();
        final String locale = srcDict.getLocaleString();
        // Each header attribute becomes one "key = value" line in the dialog body, in the map's
        // iteration order.
        for (final String key : srcDict.options.attributes.keySet()) {
            header.append(key + " = " + srcDict.options.attributes.get(key));
            header.append("\n");
        }
        // The locale string becomes a Locale shown in the user's default language, for example
        // en_US appears as English (United States) when the default is English.
        final String displayName = LocaleUtils.constructLocaleFromString(locale).getDisplayName(Locale.getDefault());
        final String message = String.format(
                context.getString(R.string.read_external_dictionary_confirm_install_message), displayName);
        // Cancel, OK and cancelling the dialog each run runAtExit when it is not null, so a caller
        // waiting on it is notified whichever way the dialog closes.
        final AlertDialog.Builder builder = new AlertDialog.Builder(DialogThemes.getDialogThemeContext(context))
                .setTitle(message)
                .setMessage(header)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            if (null != runAtExit) runAtExit.run();
                        }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Installation runs synchronously inside the click handler, before the
                            // dismiss, so runAtExit only runs after the install has finished or
                            // failed.
                            installDictionary(context, orig, srcDict);
                            dialog.dismiss();
                            if (null != runAtExit) runAtExit.run();
                        }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            if (null != runAtExit) runAtExit.run();
                        }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void installDictionary(
            final Context context, final File orig, final DictionaryHeader origHeader) {
        BufferedOutputStream outStream = null;
        File tempFile = null;
        try {
            final String locale = origHeader.getLocaleString();
            // The id joins the fixed prefix with the locale, e.g. "main:en_US", and fixes both the
            // final path and the temporary file name, so a second dictionary with the same locale
            // overwrites the first.
            final String id = "main:" + locale;
            final String destination = DictionaryFileUtils.getDictionaryFilePath(id, locale, context);
            tempFile = new File(BinaryDictionaryGetter.getTempFileName(id, context));
            // Any leftover temporary file from an earlier attempt is removed before writing.
            tempFile.delete();
            outStream = new BufferedOutputStream(new FileOutputStream(tempFile));
            final BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(orig));
            StreamUtils.copyStream(inStream, outStream);
            // Flushing before the rename makes sure every buffered byte is in the temporary file
            // when it takes the final name.
            outStream.flush();
            final File dest = new File(destination);
            // The existing dictionary is deleted first because File.renameTo can fail when the
            // target exists; a failed rename is turned into an IOException and handled by the
            // catch below.
            dest.delete();
            if (!tempFile.renameTo(dest)) {
                throw new IOException("Can't move the file to its final name");
            }
        } catch (IOException e) {
            // The exception text is shown to the user and nothing is rethrown, so the caller
            // cannot tell success from failure.
            new AlertDialog.Builder(DialogThemes.getDialogThemeContext(context))
                .setTitle(R.string.read_external_dictionary_error)
                .setMessage(e.toString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                })
                .create().show();
        } finally {
            try {
                // After a successful rename the temporary path no longer exists, so the delete
                // matters only when copying or renaming failed; errors while closing are ignored.
                if (null != outStream) outStream.close();
                if (null != tempFile) tempFile.delete(); // Delete the partially built file
            } catch (IOException e) {
            }
        }
    }
}
