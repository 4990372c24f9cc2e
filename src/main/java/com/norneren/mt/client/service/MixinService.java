/*
 * Runs queued Runnables one at a time on a thread that onCreate starts. newTask appends to the
 * shared static list under its lock, and run removes the oldest task, runs it and sleeps a second,
 * looping until onDestroy clears isrun. Separately it lazily creates, and can shut down, a static
 * fixed pool of 50 threads.
 */
package com.norneren.mt.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台service，每秒取出一个通过 newTask 添加的任务并执行
 */
public class MixinService extends Service implements Runnable {
	public static ArrayList<Runnable> allTask=new ArrayList<Runnable>();
	public boolean isrun=true;
	public static void newTask(Runnable r){
		synchronized(allTask){
			allTask.add(r);
		}
	}
	private static ExecutorService pool;

	public void onCreate(){
		super.onCreate();
		isrun=true;
		Thread t=new Thread(this);
		t.start();
	}
	public void onDestroy(){
		super.onDestroy();
		isrun=false;

	}

	@Override
	public void run() {

		while(isrun){

			synchronized(allTask){
				if(allTask.size()>0 ){
					Runnable r =allTask.remove(0);
					// The task runs while the list's lock is held, so newTask callers wait until
					// it returns.
					r.run();
				}
			}
			try{ Thread.sleep(1000);}catch (Exception e){}
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 *  初始化线程池
	 * @return
	 */
	 public static ExecutorService getThreadPool() {

		if (pool == null) {
			pool = Executors.newFixedThreadPool(50);
		}
		return pool;
	}

	/**
	 * 关闭线程池
	 */
	public static void shutDownThreadPool() {
		if (pool != null)
			pool.shutdown();
	}
}
