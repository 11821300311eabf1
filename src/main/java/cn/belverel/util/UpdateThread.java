/*
 * Works through a synchronized queue of requests on its own thread. Each pass hands the head entry
 * to the handler's onUpdateRequest, removes it, then sleeps 100 ms. Without loop mode the thread
 * ends once the queue is empty. In loop mode it keeps polling for entries added through addRequest
 * until stopRequest is called. Any exception ends the loop, and the queue is cleared on exit.
 */
package cn.belverel.util;

import cn.belverel.handle.ActivityHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 自动刷新数据线程
 */
public class UpdateThread extends Thread{
	private List<RequestDataEntity> entitys = Collections.synchronizedList(new ArrayList<RequestDataEntity>(0));
	private ActivityHandle handler;
	private boolean isForever = false;
	private boolean isRunning = true;
	
	public UpdateThread(ActivityHandle handler,RequestDataEntity entity) {
		this.handler = handler;
		entitys.add(entity);
	}
	
	public UpdateThread(ActivityHandle handler,ArrayList<RequestDataEntity> requests) {
		this.handler = handler;
		this.entitys = Collections.synchronizedList(requests);
	}
	
	public UpdateThread(ActivityHandle handler,boolean isLoop){
		this.handler = handler;
		isForever = isLoop;
	}
	
	public void addRequest(RequestDataEntity entity){
		this.entitys.add(entity);
	}
	
	/**
	 * start() may run only once per thread, so a second call throws IllegalThreadStateException.
	 */
	public boolean startRequest(){
		isRunning = true;
		start();
		return true;
	}
	
	public void stopRequest(){
		isRunning = false;
	}
	
	@Override
	public void run() {
		while(isRunning){
			try {
				if(entitys.size()>0){
					RequestDataEntity entity = entitys.get(0);
					handler.onUpdateRequest(entity);
					entitys.remove(entity);
				}else if(!isForever){
					break;
				}
				sleep(100);//每次暂停时间
			} catch (Exception e) {
				isRunning = false;
				e.printStackTrace();
			}
		}
		entitys.clear();
	}
	
}
