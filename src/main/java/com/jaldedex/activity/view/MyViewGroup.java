/*
 * Arranges its children in rows that wrap, spreading each row's free width evenly between and
 * around its children. onMeasure sizes each child to its own wanted size. Once setLoaded(true) has
 * been called, onLayout walks the children in order and gathers them in lineViews until one no
 * longer fits, then lineLayout places that row and empties the list.
 */
package com.jaldedex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

//自定义  ViewGroup 
public class MyViewGroup extends  ViewGroup{
	ArrayList<View> lineViews = new ArrayList<View>();
	boolean isLoaded =false;
	public MyViewGroup(Context context,  AttributeSet attrs) {
		super(context, attrs);
	    
	}

	public MyViewGroup(Context context) {
		super(context);
	    
	}
	public void setLoaded(boolean flg) {
		this.isLoaded = flg;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {
			View childView = getChildAt(i);
			childView.measure(0, 0);
		  }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(!isLoaded){
			return;
		}
		int count = getChildCount();
		int lineW = 0;
		View tmpView;
		int top = 0;
		lineViews.clear();
		boolean tmpFlg = false;
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			lineW = lineW+child.getMeasuredWidth();
			// The allowed width shrinks by 30 for each child already in the row. E.g. with width
			// 300 and three children 100 wide, the third gives 300 > 240, so the first two are
			// placed with margin (300-200)/3 = 33.
			if(lineW>r-l-lineViews.size()*30){
				int margin = (r-l-(lineW-child.getMeasuredWidth()))/(lineViews.size()+1);
				tmpView = lineLayout(margin,top);
				lineW =  child.getMeasuredWidth();
				if(tmpView!=null){
				   // Rows step down by the height of their last child. A first child wider than
				   // the group makes lineLayout get an empty row, so it returns null and top stays
				   // the same.
				   top = top + tmpView.getMeasuredHeight();
				}
				tmpFlg=true;
			}else{
				tmpFlg = false;
			}
			lineViews.add(child);
		}
		// Lays out the final row, which is the last child alone when that child triggered a wrap.
		if(!lineViews.isEmpty()){
			int margin = (r-l-lineW)/(lineViews.size()+1);
			lineLayout(margin,top);
		}
	}
	/**
	 * @param margin 元素的间距
	 * @param top  顶点高度
	 * @return 本行最后一个元素，没有元素时为 null
	 */
	public View lineLayout(int margin,int top){
		int leftMargin = margin;
		View tmpView = null;
		for(View view:lineViews){
			view.layout(leftMargin, top, view.getMeasuredWidth()+leftMargin, view.getMeasuredHeight()+top);
			leftMargin = leftMargin+view.getMeasuredWidth()+margin;
			tmpView = view;
		}
		lineViews.clear();
		return tmpView;
	}
}
