/*
 * Resolves relative paths against the external storage root, then creates, checks, writes and
 * reads files there. writeStreamToSDCard builds on createDIR and createFile to copy a stream into
 * a file. Paths are joined by plain concatenation, so dirpath must end with "/" before filename is
 * appended.
 */
package zenrevia.yj4.tool;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * SD卡相关的辅助类
 */
public class SDCardHelper
{
    
    /**
     * Computed once at class load, with a trailing slash so relative paths can be appended
     * directly.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory() + "/";
    /**
     * 检测SD卡是否存在
     */
    public static boolean checkSDCardIsEnable()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     *	检查文件是否存在  
     */
    public static boolean checkFileExists(String filepath){
    	File file = new File(SDPATH + filepath);
    	return file.exists();
    }
    
    /**
     * 在SD卡上创建目录
     */
    public static File createDIR(String dirpath)
    {
        File dir = new File(SDPATH + dirpath);
        if(!dir.exists()){
        	// mkdirs also creates missing parents; its result is not checked, so the returned File
        	// may not exist.
        	dir.mkdirs();
        }
        return dir;
    }
    
    /**
     * 在SD卡上创建文件
     * 
     * @throws IOException
     */
    public static File createFile(String filepath)
        throws IOException
    {
    	File file = new File(SDPATH + filepath);
    	if(!file.exists()){
    		// An existing file is kept as is; the FileOutputStream in writeStreamToSDCard then
    		// truncates it.
    		file.createNewFile();
    	}
        return file;
    }
    
    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public static File writeStreamToSDCard(String dirpath, String filename, InputStream input)
    {
        File file = null;
        OutputStream output = null;
        try
        {
            createDIR(dirpath);
            file = createFile(dirpath + filename);
            output = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1; input is not closed here.
            byte buffer[] = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, len);
            }
            output.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A null result tells callers the copy failed; a partly written file may remain on
            // disk.
            file = null;
        }
        finally
        {
            try
            {
                output.close();
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
        return file;
    }
    
    public static String readFileByPathAndNameInSDCard(String pathAndName){
    	String result = null;
    	try {
    		// Returns null when storage is not mounted or reading fails; lines are joined without
    		// separators and decoded with the default charset.
    		if(checkSDCardIsEnable()){
    			FileInputStream fis = new FileInputStream( SDPATH + pathAndName);
    			BufferedReader br = new BufferedReader( new InputStreamReader( fis) );  
                StringBuilder sb = new StringBuilder("");  
                try {
                    for( String r=""; (r = br.readLine()) != null; )  
                    {  
                        sb.append(r);  
                    }
                } finally {
                    br.close();  
                }
                return sb.toString(); 
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }
}
