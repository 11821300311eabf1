package cn.belverel.util;

import cn.belverel.handle.ActivityHandle;

public class LoopUpdateThread extends Thread{
	private ActivityHandle handler;
	private RequestDataEntity entity;
	private boolean isRunning = false;
	
	public LoopUpdateThread(ActivityHandle handler, RequestDataEntity entity) {
		this.handler = handler;
		this.entity = entity;
	}

	/**
	 * Refuses to start without an entity, while already running, or once stopped (a thread starts
	 * only once), and returns false in that case.
	 */
	public boolean startRequest(){
		if(entity==null||isRunning||getState()!=State.NEW){
			return false;
		}else{
			isRunning = true;
			start();
			return true;
		}
	}
	
	public void stopRunning(){
		isRunning = false;
	}
	
	@Override
	public void run() {
		// Repeats the request every 5 seconds until stopRunning is called or a call throws, which
		// also ends the loop.
		while(isRunning){
			try {
				handler.onUpdateRequest(entity);
				Thread.sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
				isRunning = false;
			}
		}
	}
	
}
