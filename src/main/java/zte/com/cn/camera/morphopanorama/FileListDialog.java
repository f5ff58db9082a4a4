/*
 * Shows a modal list of the subfolders and JPEG files in a folder and lets the user walk the tree.
 * Picking a folder, or the leading ".." row, runs show() again on that folder; picking a file
 * hands it to the listener. show() fills mDialogFileList in reverse name order and records whether
 * a ".." row was put first, and onClick() uses that flag to map the tapped row back to an array
 * index. setOnFileListDialogListener() must be called before the dialog can be cancelled, because
 * the Cancel button and onCancel() call the listener directly.
 */
package zte.com.cn.camera.morphopanorama;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import zte.com.cn.camera.R;

public class FileListDialog
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Comparator {
    private static final String TAG = " FileListDialog";

    public interface onFileListDialogListener {
        public void onClickCancelButtomFileListDialog();

        public void onClickFileListDialog(File selected_file);

        public void onCancelFileListDialog();
    }

    private Context mContext = null;
    private onFileListDialogListener mListener = null;
    private File[] mDialogFileList;
    /**
     * Index into mDialogFileList of the last tapped row; it is -1 before any tap, when ".." was
     * tapped, and after show() opens a new folder.
     */
    private int mSelectNumber = -1;
    private String mPath = null;
    /**
     * True when the list starts with a ".." row, which shifts every file row down by one.
     */
    private boolean mAddList = false;

    public FileListDialog(Context context) {
        super();
        mContext = context;
    }

    public void setOnFileListDialogListener(onFileListDialogListener listener) {
        mListener = listener;
    }

    public void show(String path, String title) {
        try {

            mPath = path;
            mSelectNumber = -1;

            // Keeps every directory, and keeps a file only if the text after its last dot is .jpg
            // or .jpeg in any case; "IMG.JPEG" passes, while "notes" (no dot) and "a.png" are
            // dropped.
            FileFilter filter = new FileFilter() {
                public boolean accept(File pathname) {
                    if (!pathname.isDirectory()) {
                        String path = pathname.getName();
                        int index = path.lastIndexOf(".");
                        if (index < 0) {
                            return false;
                        }
                        String extension = path.substring(index);
                        if (".jpg".equalsIgnoreCase(extension) ||
                                ".jpeg".equalsIgnoreCase(extension)) {
                            return true;
                        }
                        return false;
                    }
                    return true;
                }
            };

            mDialogFileList = new File(path).listFiles(filter);

            // Fill the list in reverse sorted order
            File[] sortedFileList = new File(path).listFiles(filter);
            // The second listing is sorted in ascending order, then copied backwards so that
            // mDialogFileList ends up in descending order.
            Arrays.sort(sortedFileList);
            int list_size = sortedFileList.length;
            // With sorted [a, b, c], i=1 writes c to index 0, i=2 writes b to index 1, and i=3
            // writes a to index 2.
            for (int i=1;i< (list_size+1);i++){
                mDialogFileList[i-1] = sortedFileList[list_size-i];
            }

            if (mDialogFileList == null) {
                return;
            }
            // A path whose last slash is not at index 0, such as "/sdcard/DCIM", gets a ".." row;
            // a top-level path such as "/sdcard" does not.
            if (mPath.lastIndexOf("/") != 0) {
                list_size += 1;
                mAddList = true;
            } else {
                mAddList = false;
            }
            String[] list = new String[list_size];
            int cnt = 0;
            if (mAddList) {
                list[cnt] = "..";
                cnt++;
                list_size++;
            }
            // Folder names get a trailing "/" so they stand apart from image names in the list.
            for (File file : mDialogFileList) {
                String name;
                if (file.isDirectory()) {
                    name = file.getName() + "/";
                } else {
                    name = file.getName();
                }
                list[cnt] = name;
                cnt++;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setOnCancelListener(this);
            builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LogFilter.d(TAG, "NegativeButton onClick ");
                    mListener.onClickCancelButtomFileListDialog();
                }
            });
            // Both kinds of input come back to this object: tapped rows go to onClick(), and
            // back-press or outside-touch dismissal goes to onCancel().
            builder.setTitle(title).setItems(list, this).show();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSelectedFileName() {
        String ret = "";
        // Returns "" until a file is picked, after "..", and after a folder is opened.
        if (mSelectNumber >= 0) {
            ret = mDialogFileList[mSelectNumber].getName();
        }

        return ret;
    }

    public void onClick(DialogInterface dialog, int which) {
        LogFilter.d(TAG, "onClick ");
        if (mDialogFileList == null || mListener == null) {
            return;
        }
        // Dialog rows count the ".." row, so when mAddList is set, row 0 becomes -1 (the parent
        // folder) and row 3 becomes file index 2.
        mSelectNumber = mAddList ? which - 1 : which;
        File file = (mSelectNumber < 0) ? new File(mPath).getParentFile() : mDialogFileList[mSelectNumber];
        // A folder, including the parent, opens in a fresh dialog titled with its path; only a
        // file reaches the listener.
        if (file.isDirectory()) {
            show(file.getPath(), file.getPath());
        } else {
            mListener.onClickFileListDialog(file);
        }
    }

    public void onCancel(DialogInterface dialog) {
        LogFilter.d(TAG, "onCancel ");
        mListener.onCancelFileListDialog();
    }

    public int compare(Object object1, Object object2) {
        return 0;
    }
}
