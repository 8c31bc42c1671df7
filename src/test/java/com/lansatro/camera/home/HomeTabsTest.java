/*
 * Tests the home screen's other tabs, alarms, album and settings, and the file manager behind
 * them. file() writes small files with chosen modification times into the app's folders, and
 * notices go straight into Utils.dbhelper. The tests then open a tab by clicking its id and check
 * row counts, row order (newest first) and row texts. The settings test walks each entry to its
 * screen, clears the cloud cache, and sets and cancels a gesture lock through the "lock"
 * SharedPreferences. It ends with exit, which must finish the home.
 */
package com.lansatro.camera.home;

import static com.lansatro.camera.home.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.AboutActivity;
import com.lansatro.camera.activity.FileManagerActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.NoticeActivity;
import com.lansatro.camera.activity.SupportCenterActivity;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.gusturelock.LockPatternView;
import com.lansatro.gusturelock.LockSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    static final String PTZ = "INEW-010001-PTZAB";

    /**
     * Creates missing parent folders, writes three bytes and sets the modification time in
     * milliseconds; for example, 1_100_000_000_000L sorts ahead of 1_000_000_000_000L as the newer
     * file.
     */
    static File file(String dir, String name, long modified) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void alarmTabListsNoticesNewestFirstPlaysTheClipAndDeletes() throws IOException {
        AppStart.saveCamera(PTZ, "pass1234", "Living room", "");
        // Truncating to whole seconds keeps the clip name, formatted to the second, equal to the
        // notice time: motion is two minutes ago, and lowPower follows one minute after it.
        long motion = System.currentTimeMillis() / 1000 * 1000 - 120_000, lowPower = motion + 60_000;
        MainActivity main = AppStart.start();
        // Stored as DPS_Service stores pushed alarms, with the clip the camera pushed for the motion.
        Utils.dbhelper.NoticeInsert(PTZ, motion, 1, 1, null);
        // The third argument is 1 for the motion notice and 3 for the low-power one; the rows
        // checked below show the matching titles and texts.
        Utils.dbhelper.NoticeInsert(PTZ, lowPower, 3, 1, null);
        // The clip is named after the motion time in yyyyMMddHHmmss plus ".mp4" in Path_push; the
        // video path check below must match it exactly.
        String clip = file(Manager.Path_push, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(motion)) + ".mp4", motion).getPath();

        main.findViewById(R.id.ll_address).performClick();
        AppStart.run(300);
        ListView list = main.findViewById(R.id.notice_list);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are newest first, so the later low-power notice is row 0 and the motion notice is
        // row 1.
        assertEquals("Living room:battery is low, please charge", text(item(main, R.id.notice_list, 0), R.id.tv_notice_content));
        View motionRow = item(main, R.id.notice_list, 1);
        assertEquals("Motion detected", text(motionRow, R.id.tv_notice_title));
        assertEquals("Living room:motion detected", text(motionRow, R.id.tv_notice_content));

        // Tapping the motion row's picture shows the notice video layout playing the clip named
        // after that notice's time.
        motionRow.findViewById(R.id.push_img).performClick();
        AppStart.run(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.notice_video_layout).getVisibility());
        assertEquals(clip, shadowOf((VideoView) main.findViewById(R.id.notice_video)).getVideoPath());
        main.findViewById(R.id.notice_video_close).performClick();

        // Deleting row 0 leaves one row on screen and one notice in the database; GetAllNotices
        // declares a checked exception, which is rethrown as an AssertionError.
        item(main, R.id.notice_list, 0).findViewById(R.id.deleteBtn).performClick();
        AppStart.run(100);
        assertEquals(1, list.getAdapter().getCount());
        try {
            assertEquals(1, Utils.dbhelper.GetAllNotices().size());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void albumTabShowsSavedPicturesAndRecordings() throws IOException {
        file(Manager.Path_ScreenShotpic, "older.jpg", 1_000_000_000_000L);
        file(Manager.Path_ScreenShotpic, "newer.jpg", 1_100_000_000_000L);
        // The recording shares newer.jpg's time, but the picture tab lists only the two pictures.
        file(Manager.Path_record_video, "clip.mp4", 1_100_000_000_000L);
        MainActivity main = AppStart.start();
        main.findViewById(R.id.ll_friend).performClick();
        AppStart.run(100);
        GridView grid = main.findViewById(R.id.album_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("newer.jpg", text(item(main, R.id.album_grid, 0), R.id.album_item_name));
        assertEquals("older.jpg", text(item(main, R.id.album_grid, 1), R.id.album_item_name));
        // The video tab switches the same grid to the one recording; tapping it starts an
        // ACTION_VIEW intent whose data ends in its name.
        main.findViewById(R.id.album_tab_video).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("clip.mp4", text(item(main, R.id.album_grid, 0), R.id.album_item_name));
        shadowOf(grid).performItemClick(0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("clip.mp4"));
    }

    @Test
    public void settingsTabEntriesDoTheirWork() throws IOException {
        // A file in the cloud cache folder, which clearing the cloud cache must delete.
        File cached = file(Manager.Path_cloud, "old.mp4", 1_000_000_000_000L);
        MainActivity main = AppStart.start();
        main.findViewById(R.id.ll_setting).performClick();
        AppStart.run(100);
        opens(main, main.findViewById(R.id.aboutBtn), AboutActivity.class);
        opens(main, main.findViewById(R.id.fileManagerBtn), FileManagerActivity.class);
        opens(main, main.findViewById(R.id.noticeManagerBtn), NoticeActivity.class);
        opens(main, main.findViewById(R.id.helpBtn), SupportCenterActivity.class);

        main.findViewById(R.id.cloudclearBtn).performClick();
        yes(main.getString(R.string.cloud_clear_ensure));
        waitFor("cloud cleared", () -> "Cloud cache cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        Intent set = opens(main, main.findViewById(R.id.guestureLockSetBtn), LockSetupActivity.class);
        // The setup screen is told it came from SystemSetActivity.
        assertEquals("SystemSetActivity", set.getStringExtra("FromActivity"));
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class, set).setup().get();
        LockPatternView pattern = setup.findViewById(R.id.lock_setup_pattern);
        // The same pattern is drawn twice, once to set and once to confirm; after that the screen
        // finishes and stores the key "0125" and a count of 5.
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        assertTrue(setup.isFinishing());
        SharedPreferences lock = main.getSharedPreferences("lock", 0);
        assertEquals("0125", lock.getString("lock_key", null));
        assertEquals(5, lock.getInt("lock_count", 0));

        // Cancelling the lock and confirming removes lock_key from the same preferences.
        main.findViewById(R.id.guestureCancelBtn).performClick();
        yes(main.getString(R.string.ensure_guesture_cancel));
        assertNull(lock.getString("lock_key", null));
        assertEquals("Gesture lock turned off", ShadowToast.getTextOfLatestToast());

        // Exit ends the app as the home's own exit does: the home finishes (its onDestroy then ends
        // the process, which a test must not let happen).
        assertFalse(main.isFinishing());
        main.findViewById(R.id.exitBtn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fileManagerBrowsesOpensAndDeletesTheSelectedFiles() throws IOException {
        File older = file(Manager.Path_ScreenShotpic, "older.jpg", 1_000_000_000_000L);
        File newer = file(Manager.Path_ScreenShotpic, "newer.jpg", 1_100_000_000_000L);
        // Starts FileManagerActivity on its own, with no intent.
        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        GridView grid = files.findViewById(R.id.gv_file);
        TextView folder = files.findViewById(R.id.tv_current_folder);
        // Row 0 is always "Back"; tapping it in the top folder gives the no-permission toast.
        assertEquals("Back", text(item(files, R.id.gv_file, 0), R.id.tv_file_name));
        shadowOf(grid).performItemClick(0);
        assertEquals("No permission to open this item", ShadowToast.getTextOfLatestToast());
        // Looks up the screenshots folder's row by its name, since its position in the grid
        // depends on the other folders.
        int shots = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (text(item(files, R.id.gv_file, i), R.id.tv_file_name).equals(Manager.file_shot)) shots = i;
        shadowOf(grid).performItemClick(shots);
        AppStart.run(100);
        assertEquals(Manager.Path_ScreenShotpic, folder.getText().toString());
        // Inside the screenshots folder the grid has "Back" and then the two pictures, newest
        // first.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("newer.jpg", text(item(files, R.id.gv_file, 1), R.id.tv_file_name));

        shadowOf(grid).performItemClick(1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(files).getNextStartedActivity().getAction());

        // A long press on row 1 shows the menu; after menu_check, delete removes both pictures,
        // not just the pressed one.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, files.findViewById(R.id.ll_menu).getVisibility());
        files.findViewById(R.id.menu_check).performClick();
        files.findViewById(R.id.menu_delete).performClick();
        yes(files.getString(R.string.alert_deletefile));
        waitFor("files deleted", () -> !older.exists() && !newer.exists());
        AppStart.run(100);
        // Only "Back" is left, and tapping it returns to the app's folder on external storage.
        assertEquals(1, grid.getAdapter().getCount());

        shadowOf(grid).performItemClick(0);
        AppStart.run(100);
        assertEquals(Manager.Path_sdcard_app, folder.getText().toString());
    }
}
