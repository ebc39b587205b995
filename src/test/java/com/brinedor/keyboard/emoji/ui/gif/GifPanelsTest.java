/*
 * Robolectric tests cover the GIF category panel that ContentViewManager shows and the tabbed
 * panel opened by the keyboard's GIF button. They also cover sending a GIF as a file, pruning the
 * share folder, and GifCatalog's list fetch. GIF lists are fetched off the main thread, so
 * awaitItems and page poll with short sleeps while idling the looper until the adapters fill; the
 * tests then click grid cells and check what the listener heard or what text the keyboard host
 * holds. ContentViewManager is a singleton, and the tab test depends on the GIF tab being
 * remembered across panels it builds.
 */
package com.brinedor.keyboard.emoji.ui.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.inputmethod.latin.KeyboardHost;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.testing.HeapFresco;
import com.brinedor.keyboard.emoji.testing.Host;
import com.brinedor.keyboard.emoji.ui.ContentViewManager;
import com.brinedor.keyboard.emoji.ui.gif.remote.GifCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GifPanelsTest {

    /** Waits for a fetch done off the main thread to reach the adapter. */
    private static void awaitItems(ListAdapter adapter, int count) throws InterruptedException {
        // Up to 200 rounds of 25 ms sleeping plus idling, about 5 s, stopping once the count is
        // reached; the assert names the count it got.
        for (int i = 0; i < 200 && adapter.getCount() < count; i++) {
            Thread.sleep(25);
            Host.idle(20);
        }
        assertTrue("items: " + adapter.getCount(), adapter.getCount() >= count);
    }

    private static View cell(GridView grid, int position) {
        // Builds a new cell from the adapter rather than taking a grid child, so it works before
        // the grid is laid out, and clicks reach whatever listener getView set.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.gif_draweeview);
    }

    @Test
    public void theCategoryPanelOpensACategoryPageFromTheServerAndGoesBack() throws Exception {
        KeyboardHost host = new KeyboardHost();
        ContentViewManager.getInstance().showView(GifShowView.class);
        GifShowView panel = (GifShowView) ContentViewManager.getInstance().getCurrentView();
        final List<String> heard = new ArrayList<>();
        // Records events in order; the back-space view reports through onSpacePressed, recorded
        // here as "delete".
        panel.setListener(new GifShowView.Listener() {
            public void onKeyboardBack() {
                heard.add("back");
            }

            public void onGifSelected(String tag) {
                heard.add(tag);
            }

            public void onSpacePressed() {
                heard.add("delete");
            }
        });
        host.idle();
        GridView categories = (GridView) panel.findViewById(R.id.gif_layout_gridview);
        // One category cell per GifCatalog category.
        assertEquals(GifCatalog.categories.length, categories.getAdapter().getCount());
        // The first category opens the pager; page() then waits for the page whose URLs contain
        // /chat/.
        cell(categories, 0).performClick();
        ViewPager pages = (ViewPager) panel.findViewById(R.id.gif_layout_viewpager);
        assertEquals(View.VISIBLE, pages.getVisibility());
        GridView chat = page(pages, "/chat/");
        // Cell 1 holds the first GIF, whose URL reaches onGifSelected with a space on each side;
        // cell 0 returns to the category grid.
        cell(chat, 1).performClick();
        assertEquals(" http://cdn.keyboard.example/img/gifs/chat/1.gif ", heard.get(0));
        cell(chat, 0).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());

        // The back arrow adds "back". The click and the long press, with its repeats during the
        // 120 ms idle, add four "delete" entries before the up event ends the repeat. The 200 ms
        // idle after the up checks that no more arrive.
        panel.findViewById(R.id.gif_back_keyboard).performClick();
        View delete = panel.findViewById(R.id.gif_back_space);
        delete.performClick();
        delete.performLongClick();
        Host.idle(120);
        long now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.idle(200);
        assertEquals("[ http://cdn.keyboard.example/img/gifs/chat/1.gif , back, delete, delete, delete, delete]", heard.toString());
        // held by touch: nothing more once let go
        now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holds past the long-press timeout, so a repeat may start; held is the count after the
        // hold, and the later up must leave it unchanged.
        Host.idle(android.view.ViewConfiguration.getLongPressTimeout() + 20);
        int held = heard.size();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Host.idle(200);
        assertEquals(held, heard.size());
    }

    @Test
    public void theTabbedPanelFromTheKeyboardCommitsAGifUrlAndRemembersItsTab() throws Exception {
        KeyboardHost host = new KeyboardHost();
        // The GIF button acts on a touch down, so a down event is dispatched rather than a click.
        host.inputView.findViewById(R.id.imageButton_gif).dispatchTouchEvent(com.android.inputmethod.latin.KeyboardTestEvents.down());
        host.idle();
        GifNewShowView panel = (GifNewShowView) ContentViewManager.getInstance().getCurrentView();
        ViewPager pages = (ViewPager) panel.findViewById(R.id.pager);
        // Five tabs; page 2 is the dog tab selected here.
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        GridView dogs = page(pages, "/dog/");
        // Cells are 80 dp tall, rounded to pixels; at density 1.5 that is 120 px.
        assertEquals(Math.round(80 * Host.app().getResources().getDisplayMetrics().density), dogs.getChildAt(0).getHeight());
        // Having a controller shows the cell's GIF was handed to the image loader.
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) cell(dogs, 0)).hasController());
        cell(dogs, 0).performClick();
        // With no file-taking app started, a pick commits the URL as text, spaced on both sides.
        assertEquals(" http://cdn.keyboard.example/img/gifs/dog/1.gif ", host.text());
        // the emoji panel keeps its own page; a new GIF panel opens at the GIF tab
        host.inputView.findViewById(R.id.imageButton_emoj).dispatchTouchEvent(com.android.inputmethod.latin.KeyboardTestEvents.down());
        host.idle();
        // The emoji panel opens at its own page 0, not at the GIF tab.
        assertEquals(0, ((ViewPager) ContentViewManager.getInstance().getCurrentView().findViewById(R.id.pager)).getCurrentItem());
        // After reset the next GIF press builds a new panel, yet it opens at tab 2, so the tab is
        // remembered outside the panel instance.
        ContentViewManager.getInstance().reset();
        host.inputView.findViewById(R.id.imageButton_gif).dispatchTouchEvent(com.android.inputmethod.latin.KeyboardTestEvents.down());
        host.idle();
        assertEquals(2, ((ViewPager) ContentViewManager.getInstance().getCurrentView().findViewById(R.id.pager)).getCurrentItem());
    }

    /** The pager's page whose GIFs, fetched off the main thread, have URLs with the part. */
    private static GridView page(ViewPager pages, String urlPart) throws InterruptedException {
        // Each round measures and lays out the pager at 1080 by 800 so it creates its child pages.
        // It then scans every page's items for the URL part, and between rounds sleeps 25 ms and
        // idles. It gives up after 200 rounds.
        for (int wait = 0; wait < 200; wait++) {
            pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            pages.layout(0, 0, 1080, 800);
            for (int i = 0; i < pages.getChildCount(); i++) {
                GridView grid = (GridView) pages.getChildAt(i);
                ListAdapter items = grid.getAdapter();
                for (int j = 0; j < items.getCount(); j++) {
                    if (((GifItem) items.getItem(j)).getUrl().contains(urlPart)) {
                        return grid;
                    }
                }
            }
            Thread.sleep(25);
            Host.idle(20);
        }
        throw new AssertionError("no page with " + urlPart);
    }

    @Test
    public void aGifIsSentAsAFileToAppsThatTakeOne() throws Exception {
        HeapFresco.install(Host.app());
        // The file to send is written to external storage, so the storage must read as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        KeyboardHost host = new KeyboardHost();
        // Starts the host in a package that takes GIF files, so a pick sends a file instead of
        // committing text.
        host.start("com.whatsapp");
        host.inputView.findViewById(R.id.imageButton_gif).dispatchTouchEvent(com.android.inputmethod.latin.KeyboardTestEvents.down());
        host.idle();
        ViewPager pages = (ViewPager) ContentViewManager.getInstance().getCurrentView().findViewById(R.id.pager);
        View gif = cell(page(pages, "/qmoji/"), 1);
        gif.performClick();
        // The first click only starts the download and shows the loading toast; nothing is sent
        // yet.
        assertEquals(Host.app().getString(R.string.pic_share_loading), ShadowToast.getTextOfLatestToast());
        Intent sent = null;
        // Clicks the same cell every 50 ms, up to 100 times, until a click finds the download done
        // and starts the send.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            Host.idle(20);
            gif.performClick();
            sent = Host.nextStarted();
        }
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/gif", sent.getType());
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream extra names a non-empty file, and the empty text shows nothing was committed.
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertEquals("", host.text());
        // the same GIF again, from the category panel's share: sent again
        ContentViewManager.getInstance().showView(GifShowView.class);
        host.idle();
        // The same URL shared twice starts two intents, so an already saved file is sent again
        // rather than skipped.
        GifShowView.shareGif(Host.app(), "http://cdn.keyboard.example/img/gifs/qmoji/2.gif");
        GifShowView.shareGif(Host.app(), "http://cdn.keyboard.example/img/gifs/qmoji/2.gif");
        assertNotNull(Host.nextStarted());
        assertNotNull(Host.nextStarted());
    }

    @Test
    public void theShareFolderIsEmptiedPastThirtyFiles() throws Exception {
        // The share/gif folder under the external files directory, which cleanShareCache prunes.
        File folder = new File(Host.app().getExternalFilesDir(null), "share/gif");
        folder.mkdirs();
        for (int i = 0; i < 30; i++) {
            new File(folder, i + ".gif").createNewFile();
        }
        // At 30 files nothing is removed; at 31 the whole folder is emptied, not only the oldest
        // files.
        GifNewShowView.cleanShareCache(Host.app());
        assertEquals(30, folder.list().length);
        new File(folder, "30.gif").createNewFile();
        GifNewShowView.cleanShareCache(Host.app());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void theGifListIsReadByNameAndABadListGivesNothing() throws Exception {
        final List<List<GifItem>> lists = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        GifCatalog.fetchGifs(2, "toast", new GifCatalog.GifListCallback() {
            public void onGifsLoaded(List<GifItem> gifs) {
                lists.add(gifs);
                done.countDown();
            }
        });
        // The fetch answers off the calling thread, so the latch waits up to 10 s for the
        // callback.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Item 1 of the toast list is toast/2.gif.
        assertEquals("http://cdn.keyboard.example/img/gifs/toast/2.gif", lists.get(0).get(1).getUrl());

        final CountDownLatch none = new CountDownLatch(1);
        GifCatalog.fetchGifs(2, "no such list", new GifCatalog.GifListCallback() {
            public void onGifsLoaded(List<GifItem> gifs) {
                none.countDown();
            }
        });
        // A list that is not found never calls back, so the latch is still up after 2 s.
        assertTrue(!none.await(2, TimeUnit.SECONDS));
    }
}
