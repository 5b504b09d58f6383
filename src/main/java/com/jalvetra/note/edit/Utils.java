/*
 * Helpers for storing note recordings and for displaying note text. Recordings live in
 * notes/record and notes/record_recycle under external storage when it is mounted, else under the
 * data directory. The path getters create these folders, and the delete methods build on them.
 * Inline [record_...] tags are shown as an icon span or collapsed to plain text, and font levels 1
 * to 4 map to fixed sizes.
 */
package com.jalvetra.note.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalvetra.note.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Free space in MB that canRecord must strictly exceed.
	 */
	public static final int LIMIT_SPACE = 20;
	/**
	 * Creates the recycle folder if needed and returns its path with a trailing slash even when
	 * mkdirs fails; a failure is only logged.
	 */
	public static String  getRecordRecyclePath(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if(sdCardExist){
			sdDir = Environment.getExternalStorageDirectory();
		}else {
			sdDir = Environment.getDataDirectory();
		}
		String mPath = sdDir.toString() + "/notes/record_recycle/";
		
		File destDir = new File(mPath);
        if(!destDir.exists() || !destDir.isDirectory()){ 
        	 destDir.mkdirs();
        }
        
		if(destDir.isDirectory()){
			Log.i("gchk","folder");
		}else {
			Log.e("gchk","创建失败，成了一个文件");
		}
		
		return mPath;
	}
	
	public static String getRecordPath(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if(sdCardExist){
			sdDir = Environment.getExternalStorageDirectory();
		}else {
			sdDir = Environment.getDataDirectory();
		}
		String mPath = sdDir.toString() + "/notes/record/";
		
		File destDir = new File(mPath);
		if(!destDir.exists() || !destDir.isDirectory()){
			destDir.mkdirs();
		}
		
		return mPath;
	}
	
	/**
	 * Deletes every entry in the record folder, then clears the recycle folder through
	 * DeleteRecycleFile.
	 */
	public static void deleteAllNotes(){
		//首先删除SDcard上录音目录中的所有文件
		 String mPath = getRecordPath();
		File file = new File(mPath);
		File[] array = file.listFiles();
		if(array != null && array.length > 0){
			for(File f:array){
				DeleteFile(f);
			}
		}
		//删除Recycle内的文件
		DeleteRecycleFile();
	}
	
	/**
	 * Matches "record_<id>_", so id 1 does not match files of note 12, such as "record_12...".
	 */
	public static void deleteAllNotes(int id){
		String mPath = getRecordPath();
		File file = new File(mPath);
		//过滤文件
		File[] array = file.listFiles(new FilenameFilter() {  
			@Override 
			public boolean accept(File dir, String filename) {
				return filename.startsWith("record_"+id+"_");
			}
		});  
		if(array != null && array.length > 0){
			for(File f:array){
				DeleteFile(f);
			}
		}
		//删除Recycle内的文件
		DeleteRecycleFile();	
	}
	

	public static void DeleteRecycleFile() { 
		String mPath = getRecordRecyclePath();
		File file = new File(mPath);
		DeleteFile(file);
	}
	
	/**
	 * Deletes plain files. A directory that lists no entries is deleted itself; otherwise each of
	 * its entries goes through this method in turn. Missing paths are ignored.
	 */
	public static void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if(files==null || files.length==0){
					file.delete();
					return;
				}
				for (int i = 0; i < files.length; i++) {
					DeleteFile(files[i]);
				}
			}
		}
	}
	
	/**
	 * Covers each [record_...] tag with a baseline-aligned icon span whose side is imagesize
	 * pixels, truncated to an int. In "a[record_3_1]b" the match spans indices 1 to 13, so the
	 * whole tag is drawn as one icon. Exclusive ends keep text typed beside the tag out of the
	 * span.
	 */
	public static SpannableString setformatString(Context context,String str,float imagesize){
		SpannableString ss = new SpannableString(str);
		Pattern p = Pattern.compile("\\[record_\\w*\\]");
		Matcher m = p.matcher(ss);
		while(m.find()){
			Drawable drawable  = context.getResources().getDrawable(R.drawable.record_out);
			drawable.setBounds(0, 0, (int)imagesize, (int)imagesize);
			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(imageSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;	
	}
	
	/**
	 * Because \w also matches underscores and digits, "a[record_3_1]b" becomes "a[record]b". The
	 * result has no "[record_" left, so a second call changes nothing.
	 */
	public static String replaceRecord(String str){
		//把录音标记统一替换成 [record]
		return str.replaceAll("\\[record_\\w*\\]", "[record]");
	}
	
	/**
	 * Multiplies in long to avoid int overflow, then divides down to whole MB. For example,
	 * 4096-byte blocks with 6000 free give 24,576,000 bytes, which is 23 MB, so recording is
	 * allowed; exactly 20 MB is refused.
	 */
	public static boolean canRecord(){
	    boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    String sdcard = null;
	    if(sdCardExist){
	    	sdcard = Environment.getExternalStorageDirectory().getPath();
	    }else{
	    	sdcard = Environment.getDataDirectory().getPath();
	    }
	    
	    StatFs fs = new StatFs(new File(sdcard).getPath());  
	    // 空闲空间大小(字节)
	    long space =  (long)fs.getBlockSize() * (long)fs.getAvailableBlocks();
	    space = space / 1024 / 1024;
	    //剩余存储空间(MB)大于 LIMIT_SPACE 才允许录制
	    if( space > LIMIT_SPACE){
	    	return true;
	    } else{
	    	return false;
	    }
	}
	
	/**
	 * Maps levels 1 to 4 to 15, 20, 30 or 40 dp, and any other level to 20, then converts to
	 * pixels with rounding. Level 1 at density 1.5 gives 22.5 + 0.5, which truncates to 23.
	 */
	public static int getCurrTextSize(int font_size,Activity activity){
    	int raw_size;
        switch(font_size){
        case 1:
            //小
            raw_size = 15;
            
            break;
        case 2:
            //中
            raw_size = 20;
            break;
            
        case 3:
            //大
            raw_size = 30;
            break;
            
        case 4:
            //超大
            raw_size = 40;
            break;
            
        default:
        	raw_size = 20;
        }
        
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);      
        return (int)(raw_size * dm.density + 0.5f);
    }
	
    /**
     * Uses the same level table as getCurrTextSize but returns the value without density scaling.
     */
    public static int getCurrTextSizeSp(int font_size){
        int raw_size;
        switch(font_size){
            case 1:
                //小
                raw_size = 15;
                break;

            case 2:
                //中
                raw_size = 20;
                break;

            case 3:
                //大
                raw_size = 30;
                break;

            case 4:
                //超大
                raw_size = 40;
                break;

            default:
                raw_size = 20;
        }

        return raw_size;
    }
}
