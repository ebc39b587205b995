/*
 * Writes binary dictionary files into the importer's download folder and drives the import from
 * the settings row or from importExternalDictionary. The importer lists the files, reads each
 * header, asks for confirmation and copies the chosen file to the path DictionaryFileUtils gives
 * for its locale. The dialogs are read back through Robolectric's shadows, and the header parser
 * is checked directly on good and malformed files.
 */
package com.android.inputmethod.latin.dictimport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.android.inputmethod.latin.makedict.DictionaryHeader;
import com.android.inputmethod.latin.utils.DictionaryFileUtils;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.SettingsActivity;
import com.brinedor.keyboard.emoji.testing.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DictionaryImportTest {
    private File downloads;

    @Before
    public void setUp() {
        // downloadDir is a private static field, read by reflection so the test writes into the
        // same folder the importer scans.
        downloads = new File((String) ReflectionHelpers.getStaticField(ExternalDictionaryImporter.class, "downloadDir"));
        downloads.mkdirs();
        // Leftovers from an earlier test are deleted, so each test sees only the files it writes.
        for (File file : downloads.listFiles()) {
            file.delete();
        }
    }

    /** A binary dictionary: magic, version 2, flags, header size, then key/value strings. */
    private File dictionary(String name, String locale, byte[] body) throws IOException {
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        for (String text : new String[] {"locale", locale, "version", "54"}) {
            strings.write(text.getBytes(StandardCharsets.ISO_8859_1));
            strings.write(0x1F);
        }
        // 12 counts the fixed prefix written below: 4 magic bytes, 2 of version, 2 of flags and 4
        // of size. For fr_FR the strings are 7+6+8+3 bytes including their 0x1F separators, 24 in
        // all, so size is 36.
        int size = 12 + strings.size();
        File file = new File(downloads, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0x9B, (byte) 0xC1, 0x3A, (byte) 0xFE, 0, 2, 0, 0,
                    (byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size});
            strings.writeTo(out);
            out.write(body);
        }
        return file;
    }

    @Test
    public void theSettingsRowStartsTheImportAndNoDictionaryFilesSaysSo() throws IOException {
        Files.write(new File(downloads, "notes.txt").toPath(), "not a dictionary".getBytes());
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.import_dictionary).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Host.app().getString(R.string.read_external_dictionary_no_files_message),
                ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowMessage());
    }

    private static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void oneFileIsConfirmedWithItsHeaderAndInstalled() throws IOException {
        byte[] words = "words".getBytes();
        File file = dictionary("main_fr.dict", "fr_FR", words);
        ExternalDictionaryImporter.importExternalDictionary(Host.app());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation shows the header's attributes as "key = value" text.
        assertTrue(shadowMessage().contains("locale = fr_FR"));
        // The title holds the locale's display name, so fr_FR appears as French.
        assertTrue(org.robolectric.Shadows.shadowOf(confirm).getTitle().toString().contains("French"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the install work run before the installed copy is read.
        Host.idle(50);
        File installed = new File(DictionaryFileUtils.getDictionaryFilePath("main:fr_FR", "fr_FR", Host.app()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(installed.toPath()));
        // The installed file must be the only one in its folder.
        assertEquals(1, installed.getParentFile().list().length);
    }

    @Test
    public void severalFilesAreOfferedToChooseFrom() throws IOException {
        dictionary("main_fr.dict", "fr_FR", new byte[0]);
        dictionary("main_de.dict", "de_DE", new byte[0]);
        ExternalDictionaryImporter.importExternalDictionary(Host.app());
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Host.idle(50);
        // Only the prefix is checked, since the test does not fix which file comes first in the
        // list.
        assertTrue(shadowMessage().startsWith("locale = "));
    }

    @Test
    public void aHeaderIsReadAndABadFileIsNone() throws IOException {
        DictionaryHeader header = DictionaryFileUtils.getDictionaryHeader(dictionary("ok.dict", "en_US", new byte[0]));
        assertEquals("en_US", header.getLocaleString());
        assertEquals("54", header.options.attributes.get("version"));
        assertNull(DictionaryFileUtils.getDictionaryHeader(new File(downloads, "missing.dict")));
        File truncated = new File(downloads, "truncated.dict");
        // Only the magic and version bytes are present, so the flags and size are missing.
        Files.write(truncated.toPath(), new byte[] {(byte) 0x9B, (byte) 0xC1, 0x3A, (byte) 0xFE, 0, 2});
        assertNull(DictionaryFileUtils.getDictionaryHeader(truncated));
        File oldFormat = new File(downloads, "v1.dict");
        // A complete 12-byte prefix with version 1 is still rejected.
        Files.write(oldFormat.toPath(), new byte[] {(byte) 0x9B, (byte) 0xC1, 0x3A, (byte) 0xFE, 0, 1, 0, 0, 0, 0, 0, 12});
        assertNull(DictionaryFileUtils.getDictionaryHeader(oldFormat));
    }
}
