/*
 * Exercises stickers and imojis through the app's activities, the keyboard's sticker panel, the
 * share helper and the sticker server. The areas covered are the Hot tab's trending categories and
 * sharing, the Stickers tab's pack list, making and deleting a sticker, and sticker APK
 * broadcasts. Sending a cached GIF and a failed server request are checked too. Results come in
 * late, so tests poll with short sleeps and Host.idle, capped at 200 rounds, until an adapter or a
 * started intent appears. Saved packs are read through AdUnitIdProvider from the default
 * SharedPreferences.
 */
package com.brinedor.keyboard.emoji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.inputmethod.latin.KeyboardHost;
import com.android.inputmethod.latin.KeyboardTestEvents;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.CustomedStickersListActivity;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.fragment.FotoImojiEditorActivity;
import com.brinedor.keyboard.emoji.stickers.StickerManager;
import com.brinedor.keyboard.emoji.testing.Host;
import com.brinedor.keyboard.emoji.ui.iemoji.IemojiLayout;
import com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.ShareOptionActivity;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;

import io.imoji.sdk.objects.Imoji;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickersAndImojiTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.paceFrames();
        // Every test starts with the keyboard state set by Host.setKeyboard(true, true).
        Host.setKeyboard(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /** Waits for answers that come from the sticker service off the main thread. */
    private static void await(Adapter adapter, int count) throws InterruptedException {
        // Stops as soon as the adapter holds at least count items; reaching 200 rounds of 25 ms
        // without that fails the assertion.
        for (int i = 0; i < 200 && (adapter == null || adapter.getCount() < count); i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        assertTrue(adapter.getCount() >= count);
    }

    private static MainActivity tab(int position) {
        // Opens MainActivity at a tab through the fragment_position extra and idles 100 ms before
        // the caller looks up the tab's views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment_position", position)).setup().get();
        Host.idle(100);
        return main;
    }

    @Test
    public void theHotTabShows21TrendingCategoriesAndOpensOne() throws Exception {
        MainActivity main = tab(1);
        GridView grid = (GridView) main.findViewById(R.id.gif_gridview);
        // await keeps the adapter it is given, so the grid's adapter must exist before await is
        // called.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        await(grid.getAdapter(), 21);
        assertEquals(21, grid.getAdapter().getCount());
        // Clicking the first category starts an activity carrying that category's id extra.
        grid.performItemClick(null, 0, 0);
        Intent open = Host.nextStarted();
        assertNotNull(open.getStringExtra("id"));

        // Built directly with title "Cat" and id "cat" instead of from the started intent.
        Activity single = Robolectric.buildActivity(com.brinedor.keyboard.emoji.ui.ImojiSingleActivity.class,
                new Intent().putExtra("title", "Cat").putExtra("id", "cat")).setup().get();
        GridView results = (GridView) single.findViewById(R.id.gif_gridview);
        for (int i = 0; i < 200 && results.getAdapter() == null; i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        await(results.getAdapter(), 1);
        // The click passes a real cell view from the adapter. The started ShareOptionActivity
        // carries the clicked Imoji, whose tags include "cat".
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent share = Host.nextStarted();
        assertEquals(ShareOptionActivity.class.getName(), share.getComponent().getClassName());
        Imoji imoji = share.getParcelableExtra("shared_imoji");
        assertTrue(imoji.getTags().contains("cat"));

        ShareOptionActivity options = Robolectric.buildActivity(ShareOptionActivity.class, share).setup().get();
        // Tapping that share option shows its own string resource as a toast.
        options.findViewById(R.id.dv_whatsapp).performClick();
        assertEquals(options.getString(R.string.whatsapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStickersTabEnablesAPackAndTheCreatedListDeletes() throws Exception {
        MainActivity main = tab(2);
        // The list is reached from a view inside one of its rows: R.id.sil's grandparent is the
        // ListView.
        ListView list = (ListView) main.findViewById(R.id.sil).getParent().getParent();
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 4 + 3; i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        // Of the 4 + 3 rows, row 2 holds an ad view with ad_title and rows 4, 5 and 6 are the
        // packs clicked below.
        assertEquals(4 + 3, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getView(2, null, list).findViewById(R.id.ad_title));
        View cats = list.getAdapter().getView(4, null, list);
        // Clicking Cats in row 4 saves pack id 1 and toasts add_sticker_success with the pack's
        // name.
        list.performItemClick(cats, 4, 4);
        assertEquals("[1]", AdUnitIdProvider.getSavedStickers(prefs).toString());
        assertEquals(main.getString(R.string.add_sticker_success, "Cats"), ShadowToast.getTextOfLatestToast());
        // Cats ships with the app: it stays on when the tab is shown again
        tab(2);
        assertEquals("[1]", AdUnitIdProvider.getSavedStickers(prefs).toString());
        // The last broadcast recorded carries stickerIndex 1, the Cats pack.
        assertEquals(1, shadowOf(Host.app()).getBroadcastIntents().get(shadowOf(Host.app()).getBroadcastIntents().size() - 1).getIntExtra("stickerIndex", 0));
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        // Row 6 enables pack 3, and clicking Cats again takes pack 1 off, so together they leave
        // only [3].
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        assertEquals("[3]", AdUnitIdProvider.getSavedStickers(prefs).toString());

        // Clears the pending start so the next nextStarted() is the one from row 5.
        Host.nextStarted();
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        // Row 5's pack is not enabled; its click starts an activity whose data URI carries the
        // package name in its id query parameter.
        assertEquals("com.brinedor.keyboard.sticker.dogs", Host.nextStarted().getData().getQueryParameter("id"));
    }

    @Test
    public void aMadeStickerLandsInTheCreatedListWhereALongTapDeletesIt() throws Exception {
        // A 64x64 bitmap is put in EditorBitmapCache under "INPUT_BITMAP" before the editor
        // activity is built.
        io.imoji.sdk.editor.util.EditorBitmapCache.getInstance().put("INPUT_BITMAP", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        Activity editor = Robolectric.buildActivity(FotoImojiEditorActivity.class).setup().get();
        // Create ends with the editor finishing and the made Imoji in its result under
        // IMOJI_MODEL_BUNDLE_ARG_KEY; poll up to 200 rounds for that.
        editor.findViewById(R.id.editor_create).performClick();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        Imoji made = shadowOf(editor).getResultIntent().getParcelableExtra(FotoImojiEditorActivity.IMOJI_MODEL_BUNDLE_ARG_KEY);
        assertNotNull(made);

        Activity created = Robolectric.buildActivity(CustomedStickersListActivity.class).setup().get();
        GridView grid = (GridView) created.findViewById(R.id.created_stickers_grid);
        await(grid.getAdapter(), 1);
        int before = grid.getAdapter().getCount();
        ((AdapterView.OnItemLongClickListener) grid.getAdapter()).onItemLongClick(grid, null, before - 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        assertEquals(before - 1, grid.getAdapter().getCount());
        assertTrue(FotoApplication.createdStickersChanged);
    }

    @Test
    public void aStickerApkEnablesItsPackOnlyForAKnownId() {
        // StickerId 2 is a known pack: it is saved as [2], MainActivity opens and
        // add_sticker_action is among the broadcasts.
        Intent enabled = new Intent("com.brinedor.emoji.keyboard.action.STICKER_APK_ENABLED")
                .putExtra("StickerId", 2).putExtra("StickerPackageName", "com.brinedor.keyboard.sticker.dogs");
        Host.app().sendBroadcast(enabled);
        Host.idle(50);
        assertEquals("[2]", AdUnitIdProvider.getSavedStickers(prefs).toString());
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream().anyMatch(i -> "add_sticker_action".equals(i.getAction())));

        // StickerId 99 is unknown: nothing starts and the saved list stays [2].
        Host.app().sendBroadcast(new Intent(enabled).putExtra("StickerId", 99));
        Host.idle(50);
        assertNull(Host.nextStarted());
        assertEquals("[2]", AdUnitIdProvider.getSavedStickers(prefs).toString());
    }

    @Test
    public void theKeyboardStickerPanelCommitsAPacksStickerAndHoldsBackRefreshes() throws Exception {
        // Pack 1 is enabled before the keyboard is built, so the panel's pager has 4 pages and
        // page 3 holds the grid tagged 1.
        AdUnitIdProvider.enableSticker(prefs, 1);
        KeyboardHost host = new KeyboardHost();
        // A down event on the pic button opens the sticker panel; host.idle lets it become
        // ContentViewManager's current view.
        host.inputView.findViewById(R.id.imageButton_pic).dispatchTouchEvent(KeyboardTestEvents.down());
        host.idle();
        IemojiLayout panel = (IemojiLayout) com.brinedor.keyboard.emoji.ui.ContentViewManager.getInstance().getCurrentView();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) panel.findViewById(R.id.viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        // The pager is measured and laid out here so page 3 and its grid exist for
        // findViewWithTag.
        layOut(pages);
        GridView cats = (GridView) pages.findViewWithTag(1);
        await(cats.getAdapter(), 3);
        cats.getAdapter().getView(0, null, cats).findViewById(R.id.gif_draweeview).performClick();
        // In an ordinary app the sticker's URL is committed as text with a space on each side.
        assertEquals(" http://cdn.stickers.example/stickers/cats/1.gif ", host.text());
        // Restarted for a different app package, the next sticker is not typed. It starts
        // FakeShareActivity with the URL as share_imoji_url and the CLEAR_TASK and NEW_TASK flags.
        host.start("com.facebook.orca");
        cats.getAdapter().getView(1, null, cats).findViewById(R.id.gif_draweeview).performClick();
        Intent messenger = Host.nextStarted();
        assertEquals(com.brinedor.keyboard.emoji.ui.iemoji.FakeShareActivity.class.getName(), messenger.getComponent().getClassName());
        assertEquals("http://cdn.stickers.example/stickers/cats/2.gif", messenger.getStringExtra("share_imoji_url"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, messenger.getFlags());

        // the trending page's refresh cell works at most once in 5 s
        GridView trending = org.robolectric.util.ReflectionHelpers.getField(panel, "trendingGrid");
        await(trending.getAdapter(), 2);
        // The trending grid's last cell is the refresh cell; the second of two back-to-back clicks
        // on it shows toast_timeout.
        int refresh = trending.getAdapter().getCount() - 1;
        View refreshCell = trending.getAdapter().getView(refresh, null, trending);
        trending.performItemClick(refreshCell, refresh, refresh);
        trending.performItemClick(refreshCell, refresh, refresh);
        assertEquals(Host.app().getString(R.string.toast_timeout), ShadowToast.getTextOfLatestToast());

        // a pack turned on while the keyboard runs: the next sticker panel holds it and opens at it
        Host.app().sendBroadcast(new Intent("com.brinedor.emoji.keyboard.action.STICKER_APK_ENABLED").putExtra("StickerId", 3));
        Host.idle(50);
        host.start("com.example.chat");
        host.inputView.findViewById(R.id.imageButton_pic).dispatchTouchEvent(KeyboardTestEvents.down());
        host.idle();
        pages = (android.support.v4.view.ViewPager) com.brinedor.keyboard.emoji.ui.ContentViewManager.getInstance().getCurrentView().findViewById(R.id.viewpager);
        // Pack 3 adds a fifth page and the pager opens on it, index 4.
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(4, pages.getCurrentItem());

        // the made-stickers page's add cell opens the Stickers tab, where stickers are made
        panel = (IemojiLayout) com.brinedor.keyboard.emoji.ui.ContentViewManager.getInstance().getCurrentView();
        GridView created = org.robolectric.util.ReflectionHelpers.getField(panel, "createdGrid");
        // createdGrid's adapter appears after the panel loads. Its last cell is the add cell,
        // whose click starts an activity with fragment_position 2.
        for (int i = 0; i < 200 && created.getAdapter() == null; i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        int add = created.getAdapter().getCount() - 1;
        created.performItemClick(null, add, add);
        assertEquals(2, Host.nextStarted().getIntExtra("fragment_position", -1));

        // after a restart, with only the bundled catalogue, the panel opens with both packs
        org.robolectric.util.ReflectionHelpers.setStaticField(StickerManager.class, "mInstance",
                org.robolectric.util.ReflectionHelpers.callConstructor(StickerManager.class));
        // A newly constructed StickerManager is set into mInstance and the keyboard is refreshed.
        // The reopened panel still has 5 pages, so both enabled packs come back.
        com.android.inputmethod.keyboard.KeyboardRefresher.refresh();
        host.start("com.example.chat");
        host.inputView.findViewById(R.id.imageButton_pic).dispatchTouchEvent(KeyboardTestEvents.down());
        host.idle();
        pages = (android.support.v4.view.ViewPager) com.brinedor.keyboard.emoji.ui.ContentViewManager.getInstance().getCurrentView().findViewById(R.id.viewpager);
        assertEquals(5, pages.getAdapter().getCount());
    }

    @Test
    public void aStickerDecodedInMemoryButNotOnDiskIsFetchedToDiskAndSent() throws Exception {
        // ImagePipelineFactory.getInstance() below needs Fresco set up, done here through
        // HeapFresco.install, and external storage is marked mounted.
        com.brinedor.keyboard.emoji.testing.HeapFresco.install(Host.app());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String url = "http://cdn.stickers.example/stickers/cats/3.gif";
        // as a sticker cell leaves it: decoded in the memory cache (this host decodes no pictures)
        com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getBitmapMemoryCache().cache(
                com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(com.facebook.imagepipeline.request.ImageRequest.fromUri(url)),
                com.facebook.common.references.CloseableReference.<com.facebook.imagepipeline.image.CloseableImage>of(new com.facebook.imagepipeline.image.CloseableStaticBitmap(
                        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser.getInstance(),
                        com.facebook.imagepipeline.image.ImmutableQualityInfo.FULL_QUALITY, 0)));
        // currentPackageName names the app to send to; the started share intent must be aimed at
        // that same package.
        com.brinedor.keyboard.emoji.utils.ShareConstants.currentPackageName = "com.whatsapp";
        // Shared with no listener; the copy and start come later, so poll nextStarted up to 200
        // rounds.
        com.brinedor.keyboard.emoji.ui.iemoji.IemojiShareUtil.shareGifWithListener(Host.app(), url, null);
        Intent sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            Thread.sleep(25);
            Host.idle(20);
            sent = Host.nextStarted();
        }
        assertEquals("com.whatsapp", sent.getPackage());

        // a copy that can't be written into the share folder is told, and nothing is sent
        java.io.File folder = new java.io.File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getParentFile();
        // The share folder, the parent of the sent EXTRA_STREAM file, is emptied and replaced by a
        // plain file of the same name, so a new copy cannot be written into it.
        for (java.io.File copy : folder.listFiles()) {
            copy.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile());
        com.brinedor.keyboard.emoji.ui.iemoji.IemojiShareUtil.shareGifWithListener(Host.app(), url, null);
        Host.idle(20);
        // The failed copy shows picture_not_saved and starts nothing.
        assertEquals(Host.app().getString(R.string.picture_not_saved), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted());
        // Removes the plain file so the folder path is free again.
        folder.delete();
    }

    @Test
    public void aStickerListTheServerDoesNotHaveIsReportedAsAFailure() throws Exception {
        // The static list is cleared first, so nothing from an earlier test is held there when the
        // request runs.
        com.brinedor.keyboard.emoji.stickers.StickerServer.mStickerApiBeanList = null;
        final java.util.List<String> answers = new java.util.ArrayList<>();
        new com.brinedor.keyboard.emoji.stickers.StickerServer(new com.brinedor.keyboard.emoji.stickers.StickerServer.NetCallback() {
            public void onResponse() { answers.add("response"); }
            public void onFailure() { answers.add("failure"); }
        }).request("http://cdn.stickers.example/battery/EmojiKeyboard/stickers/missing.json");
        // Wait until either callback adds an answer; the only one recorded must be the failure.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        assertEquals("[failure]", answers.toString());
    }

    /**
     * Measures and lays out the view at exactly 1080x800 pixels; measure comes first because
     * layout uses the measured size.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 800);
    }

    @Test
    public void theCategoryViewShowsACategorysImojisInPlaceOfItsGrid() throws Exception {
        // A plain Activity gives the category view a window and context; the view is built from an
        // empty attribute set.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.ImojiCategoryLayoutNew view =
                new com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.ImojiCategoryLayoutNew(host, Robolectric.buildAttributeSet().build());
        host.setContentView(view);
        GridView categories = KeyboardTestEvents.first(view, GridView.class);
        for (int i = 0; i < 200 && categories.getAdapter() == null; i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        await(categories.getAdapter(), 21);
        // Taps the first two categories in turn. Each tap puts a HeaderGridView in place of the
        // category grid, so it is looked up again after every tap.
        for (int tap = 0; tap < 2; tap++) {
            categories.performItemClick(null, tap, tap);
            GridView results = KeyboardTestEvents.first(view, com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.HeaderGridView.class);
            for (int i = 0; i < 200 && results.getAdapter() == null; i++) {
                Thread.sleep(25);
                Host.idle(20);
            }
            // a header row of three cells, then the category's imojis
            await(results.getAdapter(), 4);
        }
    }

    @Test
    public void offlineThePicButtonOnlyTellsSo() {
        Host.offline();
        KeyboardHost host = new KeyboardHost();
        // Offline, a down on the pic button only toasts notification_network_set, and the keyboard
        // view stays visible.
        host.inputView.findViewById(R.id.imageButton_pic).dispatchTouchEvent(KeyboardTestEvents.down());
        assertEquals(Host.app().getString(R.string.notification_network_set), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.keyboard_view).getVisibility());
    }
}
