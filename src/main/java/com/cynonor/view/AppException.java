/*
 * Serves as both a checked exception and a crash handler. As an exception it carries a one-byte
 * category from the TYPE_ constants and an int code, with the original exception as its cause.
 * Built through getAppExceptionHandler, it records whatever default uncaught-exception handler
 * exists at that moment and starts Bugly crash reporting. When uncaughtException runs, it appends
 * the stack trace to a log file on external storage and then hands the crash to the recorded
 * handler. The object must be created before it is registered as the default handler, or it would
 * record itself.
 */
package com.cynonor.view;

import android.content.Context;
import android.os.Environment;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 应用程序异常类：用于捕获异常
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    /** 是否调试 */
    private final static boolean isDebug = true;
    /**
     * The TYPE_ values are only stored in type by the constructors; nothing in this class branches
     * on them.
     */
    public final static byte TYPE_NETWORK 	= 0x01;//网络异常
	public final static byte TYPE_SOCKET	= 0x02;//Socket异常
	public final static byte TYPE_HTTP_CODE	= 0x03;//服务器返回码异常
	public final static byte TYPE_HTTP_ERROR= 0x04;//Http异常
	public final static byte TYPE_XML		= 0x05;//xml解析异常
	public final static byte TYPE_IO 		= 0x06;//IO异常
	public final static byte TYPE_RUN		= 0x07;//运行时异常
	public final static byte TYPE_JSON		= 0x08;//json异常
    public final static byte TYPE_SYSTEM    = 0x09;//系统异常
    private static final String BUGLY_USER_ID = "";
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    private final static boolean isWriteLog = false;
	private byte type;
	private int code;

	/**
	 * excp becomes the cause, so getCause returns it and printed traces show it under "Caused by".
	 */
	public AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public AppException(byte type, int code,String msg) {
		// A plain message is wrapped in a new Exception so that both constructors store a cause
		// the same way.
		this(type,code,new Exception(msg));
	}

	/**
	 * 获取APP异常崩溃处理对象
	 *
	 * @param context
	 * @return
	 */
	public static AppException getAppExceptionHandler(Context context) {
		return new AppException(context);
	}

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 初始化异常处理及Bugly
     *
     * @param context
     */
    public AppException(Context context) {
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        buglyInit(context);
    }

    public void buglyInit(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        if (Constant.CHANNEL != null && !Constant.CHANNEL.isEmpty()) {
            strategy.setAppChannel(Constant.CHANNEL);  //设置渠道
        }
        strategy.setAppReportDelay(3000);   //3s后上传
        // The cast throws ClassCastException unless the application object is an AppContext.
        AppContext mApp = (AppContext) context.getApplicationContext();
        strategy.setAppVersion((mApp.getVersion() + ""));
        // 初始化Bugly
        CrashReport.initCrashReport(context, BUGLY_APP_ID, isDebug);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Throwables that are not Exceptions, such as Errors, are wrapped to fit saveErrorLog's
        // parameter; the unwrapped ex is what goes on to the earlier handler.
        saveErrorLog(ex instanceof Exception ? (Exception) ex : new Exception(ex));
        // Passing the crash on keeps the earlier handler's behaviour; if there was none, handling
        // ends after the log is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }


	/** 保存异常日志 */
	public void saveErrorLog(Exception excp) {
		final String errorlog = "errorlog.txt";
		String savePath = "";
		String logFilePath = "";
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			//判断是否挂载了SD卡
			String storageState = Environment.getExternalStorageState();
			// The log path is set only when external storage is mounted; otherwise it stays empty
			// and the method returns without writing.
			if(storageState.equals(Environment.MEDIA_MOUNTED)){
				savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zhongjiu/Log/";
				File file = new File(savePath);
				if(!file.exists()){//如果目录不存在, 创建目录
					file.mkdirs();
				}
				logFilePath = savePath + errorlog;
			}
			//没有挂载SD卡，无法写文件
			if(logFilePath == ""){
				return;
			}
			File logFile = new File(logFilePath);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Append mode keeps earlier crash entries and adds each new one below them.
			fw = new FileWriter(logFile, true);
			pw = new PrintWriter(fw);
			pw.println("--------------------"+(new Date().toLocaleString())+"---------------------");
			excp.printStackTrace(pw);
			// The finally block repeats these closes so they also happen when an earlier step
			// throws; closing an already closed writer has no effect.
			pw.close();
			fw.close();
		} catch (Exception e) {
			// Failures are only printed, so writing the log never throws out of the crash handler.
			e.printStackTrace();
		} finally {
			if (pw != null) { pw.close(); }
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
