/*
 * Keeps one static output directory, set by setSavedPath, that dumpRawData writes byte arrays into
 * and getRenderFileList reads back as sorted lists of jpg or yuv paths. GetFileList does the
 * listing: it filters by name suffix, drops hidden entries and sorts directories first, then by
 * path ignoring case. setSavedPath must run before dumpRawData, since dumpRawData builds a File
 * from the directory and that fails on a null path. generateName formats a timestamp with a
 * pattern taken from a string resource.
 */
package zte.com.cn.camera.objectErease;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import zte.com.cn.camera.R;
import zte.com.cn.camera.util.CameraLog;

public class ObjectEreaseUtils {
    private static final String TAG = "objectEreaseUtils";
    
    /**
     * Shared by every method here and null until setSavedPath runs; while it is null,
     * getRenderFileList returns an empty list because GetFileList returns an empty array for a
     * null path.
     */
    private static String savedDir = null;
    
    /**
     * A true flag selects names ending in "jpg" and a false flag selects names ending in "yuv";
     * the paths keep the order GetFileList sorted them into.
     */
    public static ArrayList<String> getRenderFileList(boolean stillimage){
        File [] imageFileList;
        CameraLog.v(TAG, "savedDir "+savedDir);
        if(stillimage)
        {
            imageFileList = GetFileList( savedDir, "jpg");
        }else{
            imageFileList = GetFileList( savedDir, "yuv");
        }
        for(File f: imageFileList)
        {
            CameraLog.v(TAG, "got "+f.getPath());
        }
        
        ArrayList<String> render_files = new ArrayList<String>();
        for(int i = 0;i <imageFileList.length;i++)
        {
            render_files.add(imageFileList[i].getPath());
        }
        return render_files;
    }
    
    /**
     * A null path, a file with no parent, a directory that cannot be listed and a directory with
     * no matches all give an empty array, never null. The suffix is matched with endsWith and
     * needs no dot, so "jpg" matches "a.jpg".
     */
    public static File [] GetFileList( String path, final String suffix )
    {
     // list the files in the directory whose names end with the suffix ("*" matches all)
     if (path == null)
     {
      return new File[0];
     }
     File file = new File(path);
     if (file.isFile())
     {
      // not a directory: use its parent
      file = file.getParentFile();
      if (file == null)
      {
       return new File[0];
      }
     }

      // listFiles returns null when the path is not a readable directory, which the check below
      // turns into an empty array.
      File[] files = file.listFiles(new FilenameFilter()
          {
           public boolean accept(File dir, String filename)
           {
            return suffix == "*" ? true : filename.endsWith(suffix);
           }
          });

      if (files == null || files.length == 0)
      {
       return new File[0];
      }
     
     //Sort
     final class Data
     {
      private File _data;

      public Data(File data)
      {
       _data = data;
      }

      public File getFile()
      {
       return _data;
      }
      
      /**
       * Directories sort before files; two entries of the same kind compare by absolute path
       * ignoring case, so "/d/a.jpg" comes before "/d/B.jpg".
       */
      public int Compare(Data cmp)
      {
       String str1 = _data.getAbsolutePath();
       String str2 = cmp._data.getAbsolutePath();
       return ( (cmp == null) || (cmp._data == null) || (_data == null) ) ? 0
         : ( (_data.isDirectory() == cmp._data.isDirectory()) ? 
        str1.compareToIgnoreCase(str2)
        : ((_data.isDirectory()) ? -1 : 1) );
      } 
     }

     ArrayList<Object> alist = new ArrayList<Object>();
     for (int i=0; i< files.length; i++ )
     {
      // Hidden entries are dropped after the suffix filter, so the result can be shorter than the
      // listing.
      if(files[i].isHidden())
      {
       continue;
      }
      alist.add(new Data(files[i]));
     }
     Object[] aObject = alist.toArray();

     
     // The casts hold because aObject contains only Data instances built in the loop above.
     final class DataComparator implements Comparator<Object>
     {
      public int compare(Object object1, Object object2)
      {
       return ( (Data)object1 ).Compare( (Data)object2 );
      }
     }
     Arrays.sort(aObject, new DataComparator() );  
     File[] newList = new File[aObject.length];
     
     for (int i = 0; i < aObject.length; i++)
     {
      newList[i] = ((Data)aObject[i]).getFile();
     }

     return newList;
    }
    
    /**
     * Creates the directory and any missing parents if it does not exist; the result of mkdirs is
     * not checked.
     */
    public static void setSavedPath(String dir)
    {
        savedDir =  dir;
        
        File savedPath = new File(savedDir); 
        if (!savedPath.exists()) {
            savedPath.mkdirs();
        } 
        
    }
    
    public static String getSavedPath()
    {
        return savedDir;
    }
    
    /**
     * Failures to open or write the file are printed and not thrown, so callers cannot tell
     * whether the dump succeeded. The context argument is not used.
     */
    public static void dumpRawData(String fileName, byte [] raw_data, Context context)
    {
        CameraLog.e(TAG,"dumpRawData begin~");
        CameraLog.e(TAG,"dumpRawData filename=~"+fileName);
        
        // The directory is created again here in case it was removed after setSavedPath.
        File savepath = new File(savedDir); 
        if (!savepath.exists()) {
            savepath.mkdirs();
        } 
        // No separator is inserted, so savedDir must end with one: "/x/" plus "a.yuv" gives
        // "/x/a.yuv".
        String full_file_name = savedDir+fileName;
        CameraLog.e(TAG,"dumpRawData filename=~"+full_file_name);
        FileOutputStream outputStream = null;
        
        try {
            outputStream = new FileOutputStream(full_file_name);
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
        if (outputStream != null) {
            try {
                outputStream.write(raw_data);
            } catch (IOException e) {
                e.printStackTrace(); 
            } finally {
                // The stream is closed in finally so that it is released even when the write
                // throws.
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
            
        CameraLog.e(TAG,"dumpRawData end~");
    }
    public static String generateName(Context context, long dateTaken) {
        // A new formatter is built on each call from the resource pattern; java.sql.Date extends
        // java.util.Date, so format accepts it.
        SimpleDateFormat mFormat = new SimpleDateFormat(context.getString(R.string.image_file_name_format));  
        return mFormat.format(new Date(dateTaken));
    }

}
