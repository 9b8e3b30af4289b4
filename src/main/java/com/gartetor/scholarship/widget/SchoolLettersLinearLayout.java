/*
 * Vertical index bar of single-letter buttons kept in ascending order, used to jump through a
 * school list. addLetterBtn inserts each letter at its sorted place and refuses duplicates; every
 * button's touch listener reports the letter pressed, or the letter under a sliding finger, to the
 * ScrollListener. The position under the finger is found by dividing the touch offset by a button
 * height and stepping that many children from the touched one.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galrero.R;
import com.gartetor.util.L;

public class SchoolLettersLinearLayout extends LinearLayout {

	protected static final String TAG = SchoolLettersLinearLayout.class.getSimpleName();

	private Context context;
	
	private ScrollListener scrollListener;
	
	/**
	 * Receives the letter the list should scroll to; with no listener set, touches only log.
	 */
	public interface ScrollListener{
		public void scroll2Char(char letter);
	}

	public SchoolLettersLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SchoolLettersLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 
	 * @param c
	 * @return
	 * true 添加成功
	 * false 已存在本模块
	 */
	public boolean addLetterBtn(final char c){
		int i = 0;
		// The loop stops at the first button whose letter is larger than c, and that index is
		// where the new button goes. For example, with A, C and F present, adding D stops at index
		// 2 and gives A, C, D, F; a letter larger than all is appended at the end.
		for(i = 0 ; i < getChildCount(); i++){
			Button btn = (Button) getChildAt(i);
			char btnC = btn.getText().charAt(0);
			if(c == btnC){
				return false;
			}
			
			if(c < btnC){
				break;
			}
		}
		final Button btnL = (Button) LayoutInflater.from(context).inflate(R.layout.selecte_school_group_btn, null);
		// Equal weights of 1 share the bar's height evenly among all letters.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f);
		
		btnL.setLayoutParams(params);
		btnL.setText(String.valueOf(c));
		
		btnL.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// This sets the pressed state of the whole bar, not only the button touched.
					setPressed(true);
					if(scrollListener != null){
						scrollListener.scroll2Char(c);
					}else{
						Log.i(TAG, "please set scroll listener!");
					}
					break;
				case MotionEvent.ACTION_UP:
					setPressed(false);
					break;
				case MotionEvent.ACTION_MOVE:
					// getY is relative to the touched button, so dividing by its height and rounding
					// down gives how many buttons the finger has moved. With a height of 40 and
					// y = 95, the offset is 2, which selects the letter two below; y = -5 gives -1,
					// the letter above.
					scrollSchoolList2Char(c, (int) Math.floor(event.getY() / btnL.getHeight()));
					
					L.i(TAG, "btn on touch event getY() = " + event.getY() + ", position = " + (int) Math.floor(event.getY() / btnL.getHeight()));
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own handling still
				// runs.
				return false;
			}
		});
		
		addView(btnL, i);
		return true;
	}

	/**
	 * @param c
	 * @param distance
	 * 滚动学校学院列表
	 */
	private void scrollSchoolList2Char(char c, int distance){
		int i = 0;
		//先判断指针点击的是哪个按钮,设置其字母为现在的字母
		for(i = 0 ; i < getChildCount(); i++){
			Button btn = (Button) getChildAt(i);
			char btnC = btn.getText().charAt(0);
			if(c == btnC){
				break;
			}
		}
		//根据指针点击高度来判断当前查找字母为主字母的第几个字母
		Button btn = (Button) getChildAt(i + distance);
		if(btn != null){
			if(scrollListener != null){
				scrollListener.scroll2Char(btn.getText().charAt(0));
			}else{
				Log.i(TAG, "please set scroll listener!");
			}
		}
		
	}

	public void clearLetterBtn(char c){
		for(int i = 0 ; i < getChildCount(); i++){
			// A button with empty text is only logged and stays in place, since it has no letter
			// to compare.
			if(((Button) getChildAt(i)).getText() != null && !((Button) getChildAt(i)).getText().toString().equals("")){
				if(c == ((Button) getChildAt(i)).getText().charAt(0)){
					L.i(TAG,"remove view by char:" + c);
					removeView(getChildAt(i));
				}
			}else{
				L.i(TAG,"has empty button, please check.");
			}
			
		}
	}
	
	public void clearAll(){
		removeAllViews();
	}

	public ScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
}
