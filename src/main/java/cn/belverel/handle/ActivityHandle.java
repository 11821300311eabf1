package cn.belverel.handle;

import cn.belverel.util.RequestDataEntity;

/**
 * Activity句柄接口

 */
public interface ActivityHandle {
	/**
	 * 异步请求更新数据
	 * 
	 * @param data
	 */
	void onUpdateRequest(RequestDataEntity data);
}
