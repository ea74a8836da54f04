/*
 * Static helpers for an Android app: ID strings from UUIDs, timestamps or time plus a rolling
 * digit; lenient parsing that yields 0 or false instead of throwing; placeholder substitution in
 * SQL text; date formatting and parsing; column widths from measured text; dp and px conversion;
 * text truncation; keyboard, dialog and screen-size helpers; and copying a bundled asset database
 * into the app's databases folder. The only shared state is IDCount, which getStringIDByTime
 * advances on each call. widths builds on getStringWidth and getTotal, and subString on dip2px.
 */
package com.quanozo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class Tools {
	/**
	 * Cycles 1 through 9 and then 0: getStringIDByTime increments it before use and resets it once
	 * it passes 9, so up to ten IDs within the same second get distinct last digits.
	 */
	static int IDCount = 0;

	/**
	 * 功能：
	 * 生成一个全球唯一的ID值
	 */
	public static String getGUID() {
		// A UUID string is 36 characters; dropping the four hyphens leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 功能：
	 * 复制数据库文件到data的目录
	 */
	public static boolean copyDatabaseFile(Activity activity, boolean force,
			String dbFileName) {
		// An existing database file is kept unless force is true, in which case it is deleted and
		// rewritten from the asset of the same name.
		// Returns false, leaving no file behind, when the asset cannot be copied.
		File fileFolder = new File("/data/data/"
				+ activity.getApplication().getPackageName() + "/databases");
		if (!fileFolder.exists() || force) {
			try {
				fileFolder.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File file = new File(fileFolder, dbFileName);
		if (file.exists() && !force) {
			return true;
		}
		try {
			if (file.exists()) {
				file.delete();
			}
			// The asset is opened only after the empty file exists, so a missing asset goes to the
			// catch below with the file already created.
			file.createNewFile();
			InputStream in = activity.getAssets().open(dbFileName);
			FileOutputStream fos = new FileOutputStream(file);
			FileTools.copy(in, fos);
			in.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();	// a broken copy would be kept by the next call without force
			return false;
		}
		return true;
	}

	/**
	 * 功能：取得当前应用的名称
	 */
	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}

	/**
	 * 功能：
	 * 字符串转为int
	 */
	public static int intValue(String str) {
		// Null, blank, non-numeric or out-of-range text all make valueOf throw, so each yields 0;
		// for example "12a" gives 0.
		int result = 0;
		try {
			result = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 功能：
	 * 字符串转为long
	 */
	public static long longValue(String str) {
		long result = 0;
		try {
			result = Long.valueOf(str);
		} catch (Exception e) {
		}
		return result;
	}

	public static float floatValue(String v) {
		float f = 0;
		try {
			f = Float.valueOf(v);
		} catch (Exception e) {
		}
		return f;
	}

	public static boolean booleanValue(String str) {
		if (str == null)
			return false;
		// Only the exact, case-sensitive text "True" gives true; "true" and "TRUE" give false.
		if ("True".equals(str))
			return true;
		return false;
	}

	/**
	 * 功能：
	 * 把带ps@@标志的Sql进一步处理，返回完整的用于执行的SQL
	 */
	public static String makeSql(String sql, String[] in) {
		if (in == null || in.length < 1)
			return sql;
		if (!sql.contains("ps@@"))
			return sql;
		// Each piece between markers is followed by the next value, inserted as-is with no
		// quoting. For example, "a=ps@@ and b=ps@@" with {"1","2"} splits into "a=" and " and b="
		// (split drops the trailing empty piece), giving "a=1 and b=2". Extra values are ignored,
		// and pieces beyond the last value are joined with no value between them.
		StringBuffer sb = new StringBuffer();
		String[] ins = sql.split("ps@@");
		int i = 0;
		for (String p : ins) {
			sb.append(p);
			if (i < in.length) {
				sb.append(in[i]);
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * 功能：根据当前的时间长整形作为ID
	 */
	public static long makeID() {
		// Two calls within the same millisecond return the same value.
		return System.currentTimeMillis();
	}
	
	/**
	 * 功能：返回UUID作为字符串ID
	 */
	public static String makeStringID() {
		return getUUID();
	}
	
	/**
	 * 功能：返回UUID
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 功能：
	 * 取得当前的年月日，并将年月日的时间变成按照传入的format式样显示
	 * yyyy-MM-dd HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTimeString(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 功能：
	 * 将指定的时间变成按照传入的format式样显示
	 * yyyy-MM-dd HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeString(long time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}

	/**
	 * 功能：
	 * 把一个标准的固定长度的时间字符串转成日期格式
	 * yyyy-MM-dd HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date StrToDate(String str, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date d = null;
		try {
			// Returns null when parsing fails; otherwise the parsed instant is kept as a
			// java.sql.Date with the same milliseconds.
			d = new Date(format.parse(str).getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 功能：返回对象O属于Object数组的那个位置
	 */
	public static int getIndexFromArray(Object[] o, Object target) {
		int i = 0;
		for (Object item : o) {
			// Compares references, not equals(), so an equal but distinct object is not found and
			// -1 is returned.
			if (item == target) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public static int getTotal(int[] width) {
		if (width == null)
			return 0;
		int total = 0;
		for (int w : width) {
			total += w;
		}
		return total;
	}

	public static int[] widths(String[] columnName, int totalWidth, float scale) {
		if (columnName == null)
			return null;
		// Each name is measured at text size 14 and scaled. If the sum falls short of totalWidth,
		// the gap is shared evenly; for example, 30, 40 and 50 against 200 adds 80/3=26 to each,
		// giving 56, 66 and 76 (total 198, as the remainder is dropped). Wider sums are left
		// unchanged.
		int[] width = new int[columnName.length];

		for (int i = 0; i < width.length; i++) {
			width[i] = (int) (getStringWidth(columnName[i], 14) * scale);
		}
		int total = getTotal(width);
		if (total < totalWidth) {
			int s = (totalWidth - total) / columnName.length;
			for (int i = 0; i < width.length; i++) {
				width[i] += s;
			}
		}
		return width;
	}

	/**
	 * 功能：字符串的宽度
	 */
	public static int getStringWidth(String str, int textSize) {
		if (str == null || "".equals(str))
			return 0;
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		// The measured pixel width is truncated to int.
		return (int) paint.measureText(str);
	}

	/**
	 * 功能：
	 * 得到根据系统时间的ID串
	 */
	public static String getStringIDByTime() {
		IDCount++;
		if (IDCount > 9) {
			IDCount = 0;
		}
		Calendar cal = new GregorianCalendar();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		// Fourteen digits of local time plus one counter digit give a 15-character ID.
		return format.format(cal.getTime()) + IDCount;
	}

	/**
	 * 功能：
	 * 由总秒数获取时间字符串：XX:XX:XX
	 */
	public static StringBuffer getTimeString(int sec) {
		// For example, 3725 seconds gives h=1, m=2, s=5 and "01:02:05"; hours are never wrapped,
		// so 100 hours or more print three digits.
		StringBuffer value = new StringBuffer();
		int h = sec / 3600;
		int m = (sec % 3600) / 60;
		int s = sec % 60;
		if (h < 10) {
			value.append(0);
		}
		value.append(h);
		if (m < 10) {
			value.append(":0");
		} else {
			value.append(":");
		}
		value.append(m);
		if (s < 10) {
			value.append(":0");
		} else {
			value.append(":");
		}
		value.append(s);
		return value;
	}
	
	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before truncation rounds non-negative results to nearest; for example, 3 dp
        // at density 1.5 gives 4.5+0.5=5 px.
        return (int) (dpValue * scale + 0.5f); 
    }  
    
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Same rounding in reverse; for example, 5 px at density 1.5 gives 3.33+0.5, which
        // truncates to 3 dp.
        return (int) (pxValue / scale + 0.5f);  
    }  
	
	public static String subString(Context context,TextView textView,String str,float ratio,int widthDp){
		if(str == null)
			return null;
		Paint p = textView.getPaint();
		float textWidth = p.measureText(str);
		float maxWidth = dip2px(context, widthDp);
		
		// A string narrower than widthDp dp is returned whole. Otherwise it is cut at the shortest
		// prefix of at least 10 chars whose width reaches ratio times that limit, e.g. widthDp=100 at
		// density 2 with ratio=0.8 cuts at 160 px.
		if(textWidth < maxWidth)
			return str;
		maxWidth = ratio * maxWidth;
		// Starting at 10 means a cut string always keeps at least 10 characters; if no prefix
		// shorter than the full string reaches the limit, the whole string is returned.
		int i = 10;
		while(i < str.length()){
			if(p.measureText(str, 0, i) >= maxWidth){
				return str.substring(0, i);
			}
			i++;
		}
		return str;
	}
	
	
	public static void closeKeyBoard(Activity activity){
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    // Hides the keyboard only when a focused view with a window token exists; HIDE_NOT_ALWAYS
	    // leaves it shown if the user opened it explicitly.
	    if (imm.isActive() && activity.getCurrentFocus() != null) {   
	        if (activity.getCurrentFocus().getWindowToken() != null) {   
	            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 
	    	    InputMethodManager.HIDE_NOT_ALWAYS);   
	        }  
	    }
	}
	
	public static String StringFormat(float f,String str){
		// str is a DecimalFormat pattern; for example, "0.00" turns 3.14159f into "3.14".
		DecimalFormat fmt = new DecimalFormat(str);
		return fmt.format(f);

	}
	
	/**
	 * 获取当前手机屏幕的像素尺寸：width
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * 获取当前手机屏幕的像素尺寸：height
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	
	public static void ShowAlertDialog(Context context,String message,DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
		.setPositiveButton("确定",listener);
		// The dialog closes only through its single button, which calls listener.
		builder.setCancelable(false);//不能通过返回键取消对话框
		builder.show();
	}
}
