/*
 * Runs submitted jobs one at a time on a single worker thread, taking queued jobs from a priority
 * queue in order of their priority value. add stamps each Task with the current time, or its
 * negative to put it ahead of everything already waiting. remove and contains build a throwaway
 * Task carrying only the key, which works because Task equality and hash use the key alone. Once
 * the worker is busy, later jobs wait in the queue in priority order.
 */
package android.abook.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QueneExector {
	private BlockingQueue<Runnable> queue=new PriorityBlockingQueue<Runnable>();
	private ThreadPoolExecutor exector=new ThreadPoolExecutor(1,1,0,TimeUnit.SECONDS,queue);
	private String name;
	public QueneExector(String name){
		this.name=name;
	}
	
	public void add(OnExecuteListener onExecuteListener,int key,Object obj,boolean isAdddHead){
		if(isAdddHead){
			// A negative timestamp sorts below every positive one. Among head adds, a later call
			// is more negative and so runs first: adds at t=100 then t=200 give -100 and -200, and
			// -200 runs before -100.
			exector.execute(this.new Task(onExecuteListener, key, obj,-System.currentTimeMillis()));
		}else{
			exector.execute(this.new Task(onExecuteListener, key, obj,System.currentTimeMillis()));
		}
	}
	
	public void remove(int key){
		// Matches by key only, so any queued task with that key is removed. A task already running
		// is not affected.
		exector.remove(this.new Task(null, key, null, 0));
	}
	public synchronized boolean contains(int key){
		return exector.getQueue().contains(this.new Task(null, key, null, 0));
	}
	
	public void stop(){
		exector.shutdown();
	}
	
	private class Task implements Runnable ,Comparable<Task>{
		private OnExecuteListener listener;
		private int key;
		private Object obj;
		private long priority;
		public Task(OnExecuteListener listener,int key,Object obj,long priority){
			this.listener=listener;
			this.key=key;
			this.obj=obj;
			this.priority=priority;
		}
		@Override
		public int compareTo(Task another) {
			return Long.compare(priority, another.priority);
		}
		
		@Override
		public boolean equals(Object o) {
			Task task=(Task) o;
			return key==task.key;
		}
		
		@Override
		public int hashCode() {
			return key;
		}
		@Override
		public void run() {
			if(listener!=null){
				listener.onExecute(key, obj);
			}
			
		}
		
	}
	
	public static interface OnExecuteListener{
		public void onExecute(int key, Object obj); 
	}
}
