/*
 * Tests the local album against a StandInServer, signing in fresh before each test and taking the
 * album context from the application. Each screen is built with a Robolectric controller from the
 * intent the previous screen started. Controllers are recorded in screens and torn down in reverse
 * order in close, and settle drains the main looper after each step. Grid cells are the
 * RecyclerView children with click listeners. Dialog buttons are found by searching the dialog's
 * view tree for their text, toasts are read from the custom toast view, and files are checked on
 * disk through the paths the album context gives.
 */
package com.jaltatia.vms.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAlbumContext;
import com.jaltatia.vms.ui.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * The local album: its grid of photos and videos by day (two photos of 2024-05-01 and a 30 s
 * video), the detail of a file, deleting (from the grid or the detail), exporting to the phone
 * gallery and sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumActivityTest {

    /**
     * Started before each test and closed last in close.
     */
    private StandInServer server;
    private MainActivity main;
    /**
     * Gives the on-disk paths the tests check after deleting or exporting.
     */
    private VMSAlbumContext album;
    /** The album screens started, closed after each test so none is still drawn in the next. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0, null);
        // Called before signing in, which connects to this server's host and port.
        server.trustInThisJvm();
        main = (MainActivity) AppDriver.signIn(server.host(), server.port(), "admin", "Admin123");
        album = VMSApplication.instance.getAppContext().getAlbumContext();
    }

    @After
    public void close() throws Exception {
        // Newest screen first, so each detail screen is destroyed before the album screen that
        // started it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Runs any work posted during teardown before the server closes.
        settle();
        server.close();
    }

    private static void settle() {
        // Runs everything queued on the main looper now, so clicks and posted updates take effect
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T next(Activity activity, Class<T> screen) {
        // getNextStartedActivity takes one started intent off the queue, so a second next on the
        // same activity reads the following start.
        ActivityController<T> started = Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup();
        // Recorded so that close tears it down.
        screens.add(started);
        settle();
        return started.get();
    }

    private AlbumActivity openAlbum() {
        AlbumActivity.start(main);
        return next(main, AlbumActivity.class);
    }

    /** The grid's file cells (the rows a tap opens), in order. */
    private static List<View> files(AlbumActivity screen) {
        // Only children the RecyclerView has laid out are seen. In these tests indices 0 and 1 are
        // the photos and 2 is the video.
        RecyclerView grid = screen.findViewById(R.id.album_grid_list_recyclerview);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children with no click listener are skipped, so indices count files only.
            if (grid.getChildAt(i).hasOnClickListeners()) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String lastTip() {
        // The toast carries a custom view, so its text is read from dialog_toast_tv rather than
        // from the toast's own text.
        return text(ShadowToast.getLatestToast().getView(), R.id.dialog_toast_tv);
    }

    /** Taps the button showing this text in the dialog over the screen. */
    private static void tapDialogButton(FragmentActivity activity, int textId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose dialog exists are searched. The first button found is
            // clicked and the method returns; if none matches, an AssertionError names the text.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View button = find(((DialogFragment) f).getDialog().getWindow().getDecorView(), activity.getString(textId));
                if (button != null) {
                    button.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog button " + activity.getString(textId));
    }

    private static View find(View view, String text) {
        // contentEquals compares the text's characters, so styled text still matches a plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first; the loop condition stops at views that are not groups, and the first match
        // wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void gridListsFilesByDayNewestFirst() {
        AlbumActivity screen = openAlbum();
        assertEquals(3, files(screen).size());
        // Reads the first section title found in the window.
        assertEquals("2024-05-01", text(screen.getWindow().getDecorView(), R.id.album_grid_list_section_title_tv));
        assertEquals("00:30", text(files(screen).get(2), R.id.album_grid_list_item_video_time_tv));
        assertTrue(files(screen).get(2).findViewById(R.id.album_grid_list_item_video_layout).isShown());
        assertFalse(files(screen).get(0).findViewById(R.id.album_grid_list_item_video_layout).isShown());
    }

    @Test
    public void detailShowsTheTappedFileAndOffersShareOnlyForPhotos() {
        AlbumActivity screen = openAlbum();
        files(screen).get(0).performClick();
        settle();
        AlbumDetailActivity photo = next(screen, AlbumDetailActivity.class);
        // The detail title begins with the day, followed by a line break.
        assertTrue(text(photo.getWindow().getDecorView(), R.id.album_detail_title_tv).startsWith("2024-05-01\n"));
        assertTrue(photo.findViewById(R.id.album_detail_share_iv).isShown());
        assertFalse(photo.findViewById(R.id.album_playback_seekbar_layout).isShown());

        // The second detail is opened from the same grid screen, which is still running.
        files(screen).get(2).performClick();
        settle();
        AlbumDetailActivity video = next(screen, AlbumDetailActivity.class);
        assertFalse(video.findViewById(R.id.album_detail_share_iv).isShown());
        assertTrue(video.findViewById(R.id.album_playback_seekbar_layout).isShown());
    }

    @Test
    public void deleteFromGridNeedsConfirmation() {
        AlbumActivity screen = openAlbum();
        // The path at indices 0, 0, which this test treats as the first cell's file.
        File newest = new File(album.localAlbumReqGetPath(0, 0));
        // A long press selects the file and shows the operation bar.
        files(screen).get(0).performLongClick();
        settle();
        assertTrue(screen.findViewById(R.id.album_operation_bar).isShown());

        screen.findViewById(R.id.album_grid_operationbar_delete_iv).performClick();
        settle();
        // Cancelling leaves the file on disk; only the second attempt, confirmed, deletes it.
        tapDialogButton(screen, R.string.common_cancel);
        assertTrue(newest.exists());

        screen.findViewById(R.id.album_grid_operationbar_delete_iv).performClick();
        settle();
        tapDialogButton(screen, R.string.common_confirm);
        assertFalse(newest.exists());
        assertEquals(screen.getString(R.string.album_delete_success), lastTip());
        // After the delete the grid holds two files and the operation bar is hidden.
        assertEquals(2, files(screen).size());
        assertFalse(screen.findViewById(R.id.album_operation_bar).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharingTwoPhotosOffersTheShareChoices() {
        AlbumActivity screen = openAlbum();
        // The long press starts selection; the plain click then adds the second photo to it.
        files(screen).get(0).performLongClick();
        settle();
        files(screen).get(1).performClick();
        settle();
        screen.findViewById(R.id.album_grid_operationbar_share_iv).performClick();
        settle();
        View choices = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileShareDialogFragment) {
                // The last share dialog found is used; if there is none, choices stays null and
                // the click below throws.
                choices = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        // Both photos are copied and handed to the phone's media store before the chosen app is looked for.
        choices.findViewById(R.id.album_share_wechat_friend_iv).performClick();
        settle();
        // The tip expected is the one for a sharing app that is not installed.
        assertEquals(screen.getString(R.string.share_social_platform_weixin_not_install), lastTip());
    }

    @Test
    public void sharingRefusesVideos() {
        AlbumActivity screen = openAlbum();
        // A selection holding the video is refused with a tip instead of opening the share dialog.
        files(screen).get(2).performLongClick();
        settle();
        screen.findViewById(R.id.album_grid_operationbar_share_iv).performClick();
        settle();
        assertEquals(screen.getString(R.string.album_cannot_share_video), lastTip());
    }

    @Test
    public void detailExportsAndDeletesItsFile() {
        AlbumActivity screen = openAlbum();
        File newest = new File(album.localAlbumReqGetPath(0, 0));
        files(screen).get(0).performClick();
        settle();
        AlbumDetailActivity detail = next(screen, AlbumDetailActivity.class);

        detail.findViewById(R.id.album_detail_download_iv).performClick();
        settle();
        // The export is expected under DCIM/VMS in public storage, under the file's own name.
        File exported = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VMS"),
                newest.getName());
        assertTrue(exported.isFile());
        assertEquals(detail.getString(R.string.album_export_success), lastTip());

        detail.findViewById(R.id.album_detail_delete_iv).performClick();
        settle();
        tapDialogButton(detail, R.string.common_confirm);
        assertFalse(newest.exists());
        assertEquals(detail.getString(R.string.album_delete_success), lastTip());
        // After deleting, the detail sets result code 1 for the screen that opened it.
        assertEquals(1, shadowOf(detail).getResultCode());
    }
}
