/*
 * Keeps a static handle to the running application, sets up a crash handler at startup, and on
 * exit tears down the BookManager if one exists.
 */
package com.jaldedex.activity;

import android.abook.CrashHandler;
import android.abook.logic.BookManager;
import android.app.Application;

public class QiPaApplication extends Application { //Android：一个安卓应用的抽象父类，其他组件都在其中运行
	/**
	 * Null until onCreate runs.
	 */
	private static QiPaApplication INSTANCE;

	public static QiPaApplication getInstance() {
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		CrashHandler crashHandler = new CrashHandler(this);
		crashHandler.init();
	}
	
	public void exit() {
		if (BookManager.getInstance()!=null) {
			BookManager.getInstance().onDestroy();
		}
		
	}
}
