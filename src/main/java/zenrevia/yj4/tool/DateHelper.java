/*
 * Truncates a millisecond timestamp to midnight of its day by formatting it with the date-only
 * pattern and parsing that text back. The formatters and the calendar are built once in the static
 * block and shared by every caller.
 */
package zenrevia.yj4.tool;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description:时间格式化工具类
 * 将不同格式的时间格式化为统一格式
 */
@SuppressLint("SimpleDateFormat")
public class DateHelper {
        public static SimpleDateFormat sf = null;   
        public static SimpleDateFormat sf_not_ss = null;  
        public static SimpleDateFormat sf_short = null;  
        public static SimpleDateFormat sf_not_space = null;   
        public static Calendar calendar = null;   
        static {   
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
            sf_not_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sf_short = new SimpleDateFormat("yyyy-MM-dd");   
            sf_not_space = new SimpleDateFormat("yyyyMMddHHmmss");   
            calendar = Calendar.getInstance();   
        }   
       
        /**   
         * 将毫秒数转换为只保留日期部分（yyyy-MM-dd）的Date，解析失败时返回null
         */   
        public static Date getDateByHaomiao(Long haomiao) {   
        	// The shared calendar is reused, so each call overwrites its time; a value for 14:30
        	// on some day comes back as 00:00 of that day in the default time zone.
        	calendar.setTimeInMillis(haomiao);   
        	Date d = null;
            try {
            	// Format-then-parse drops hours, minutes and seconds; on ParseException d stays
            	// null and null is returned.
            	d = sf_short.parse(sf_short.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }  
        	
            return d;
        }
        
}
