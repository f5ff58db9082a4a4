/*
 * Tests the panorama start screen with the PanoramaCamera shadow, which reports a white-balance
 * lock but no exposure lock. One test edits the settings dialog and confirms it. It then opens a
 * second start screen and checks that its start button launches QuickPanoramaApp with the saved
 * settings as extras. The other two tests drive the file list dialog over DCIM/Panorama on
 * external storage, using pick to click items by label, and check which file is handed on.
 */
package zte.com.cn.camera.morphopanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import zte.com.cn.camera.Pictures;

import zte.com.cn.camera.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanoramaCamera.class)
public class MainAppTest {
    @Test
    public void okSavesSettingsAndStartHandsThemOn() {
        MainApp main = Robolectric.setupActivity(MainApp.class);
        // The menu button opens the settings dialog, which is then taken as the most recent dialog
        // shown.
        main.findViewById(R.id.MenuButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The camera has a white-balance lock and no exposure lock.
        assertFalse(dialog.findViewById(R.id.AELockSettingOnRadioButton).isEnabled());
        assertTrue(dialog.findViewById(R.id.AWBLockSettingOnRadioButton).isEnabled());
        // Turning the white-balance lock off is what later appears as LOCK_SETTING_OFF in the
        // extras.
        dialog.findViewById(R.id.AWBLockSettingOffRadioButton).performClick();
        ((RadioGroup) dialog.findViewById(R.id.RenderModeRadioGroup)).check(R.id.RenderModeSoftRadioButton);
        ((Spinner) dialog.findViewById(R.id.ProjectionTypeSpinner)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.EditText_MotionlessThres)).setText("1234");
        // A cleared box keeps its value.
        ((EditText) dialog.findViewById(R.id.EditText_UseThres)).setText("");
        // Button02 acts as the dialog's OK: it saves the settings and closes the dialog.
        dialog.findViewById(R.id.Button02).performClick();
        assertFalse(dialog.isShowing());

        // A new start screen reads the saved settings and hands them on.
        MainApp next = Robolectric.setupActivity(MainApp.class);
        next.findViewById(R.id.StartButton).performClick();
        Intent intent = shadowOf(next).getNextStartedActivity();
        assertEquals(QuickPanoramaApp.class.getName(), intent.getComponent().getClassName());
        // A default of -9 tells a missing extra apart from every value asserted here. The exposure
        // lock, which the camera lacks, is reported as LOCK_SETTING_UNSUPPORTED.
        assertEquals(MainApp.LOCK_SETTING_UNSUPPORTED, intent.getIntExtra("ae_lock_setting", -9));
        assertEquals(MainApp.LOCK_SETTING_OFF, intent.getIntExtra("awb_lock_setting", -9));
        // The soft render button maps to render_mode 0, and spinner position 1 gives
        // projection_type 1; guide_type, never touched, arrives as -1.
        assertEquals(0, intent.getIntExtra("render_mode", -9));
        assertEquals(1, intent.getIntExtra("projection_type", -9));
        assertEquals(-1, intent.getIntExtra("guide_type", -9));
        assertEquals(1234, intent.getIntExtra("motionless_thres", -9));
        // The use threshold box was cleared, yet the default still arrives, while the edited
        // motionless threshold arrives as 1234.
        assertEquals(MainApp.DEFAULT_VALUE_USE_THRES, intent.getIntExtra("use_thres", -9));
        assertEquals(640, intent.getIntExtra("preview_width", -9));
    }

    /** Clicks the entry of the file list dialog shown last that reads name. */
    private static void pick(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        // The label's position in the dialog's item list is the index that is clicked.
        shadowOf(dialog).clickOnItem(items.indexOf(name));
    }

    @Test
    public void fileListOpensFoldersAndHandsPickedFileToResultApp() throws Exception {
        MainApp main = Robolectric.setupActivity(MainApp.class);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Panorama");
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            // The pictures are written after the start screen is set up, and before the file list
            // is opened, so the list sees them.
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(Pictures.JPEG);
            }
        }
        main.findViewById(R.id.FileSelectButton).performClick();
        // Opening "input/" shows only "..", so that folder holds nothing. Picking ".." returns to
        // the folder with the pictures, where "a.jpg" is chosen.
        pick("input/");
        assertEquals(Arrays.asList(".."), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        pick("..");
        pick("a.jpg");

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultApp.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The picked file is handed on as its full path under DCIM/Panorama, in a view intent to
        // ResultApp.
        assertEquals(new File(dir, "a.jpg").getPath(), intent.getStringExtra("file_name"));
    }

    @Test
    public void fileListNamesThePickedFileListedFirst() throws Exception {
        MainApp main = Robolectric.setupActivity(MainApp.class);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Panorama");
        // An empty file is enough here, since only the name picked from the list is checked.
        new File(dir, "z.jpg").createNewFile();
        FileListDialog files = new FileListDialog(main);
        // The dialog is built directly with the start screen as listener, and both paths given to
        // show are the picture folder.
        files.setOnFileListDialogListener(main);
        files.show(dir.getPath(), dir.getPath());
        pick("z.jpg");
        assertEquals("z.jpg", files.getSelectedFileName());
    }
}
