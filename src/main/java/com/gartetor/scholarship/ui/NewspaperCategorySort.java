/*
 * Shows every newspaper in one category, fetched from a URL format that the launching intent
 * supplies, sorted by pinyin with a letter bar for jumping. A background thread first asks for one
 * entry to learn the total count. It then requests that many entries and posts the list to a
 * handler on the UI thread, which fills the shared cateList, sorts it and adds letter buttons. A
 * count of zero or less sends ERROR instead, which only hides the progress bar and leaves the list
 * empty. Tapping an entry opens NewspaperOneCategoryInfoActivity with an NPCategoryInfo built from
 * that entry's id and name.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.CateInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.util.PinYinUtil;
import com.gartetor.scholarship.util.PinyinComparator;
import com.gartetor.scholarship.widget.SchoolLettersLinearLayout;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.StringUtil;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewspaperCategorySort extends DefaultActivity  implements AdapterView.OnItemClickListener{

	private GestureDetector gestureDetector;
	private GestureRelativeLayout grlContainer;
	private TextView tvTitle;
	private ListView lvContent;
	private ProgressBar pbWait;
	private List<CateInfo> cateList;
	private CategoryAdapter adapter;
	private CategorySortHandler handler;
	private GetDataThread getDataThread;
	/**
	 * Holds the total entry count returned by the first request; it is written and read only
	 * inside GetDataThread.
	 */
	private int hitCount=0;
	private SchoolLettersLinearLayout letters;
	private String cateUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.channel_newspaper_category_sort);
		initView();
		Intent intent=getIntent();
		// Used as a format string with two integer arguments, which GetDataThread fills in for
		// both of its requests.
		cateUrl=intent.getStringExtra("cateUrl");

		cateList=new ArrayList<CateInfo>();
		// The handler must be assigned before getUrlData runs, because the thread posts to it at
		// once; creating it here binds it to the main looper.
		handler=new CategorySortHandler();
		adapter=new CategoryAdapter(this, cateList);
		
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		letters.setScrollListener(new SchoolLettersLinearLayout.ScrollListener() {

			@Override
			public void scroll2Char(char c) {
				// Unlike the province list, no toast is shown for the tapped letter.
				scrollSchoolList2Char(c);
			}

		});

		gestureDetector=new GestureDetector(this, 
				new MyGestureListener(this){
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(NewspaperCategorySort.this);
			}
		});
		grlContainer.setGestureDetector(gestureDetector);
		tvTitle.setText("报纸分类排序");
		getUrlData();
	}
	
	private void initView()
	{
		grlContainer=(GestureRelativeLayout) findViewById(R.id.grlContainer);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		lvContent=(ListView) findViewById(R.id.lvContent);
		pbWait=(ProgressBar) findViewById(R.id.pbWait);
		letters=(SchoolLettersLinearLayout) findViewById(R.id.llLetters);
	}

	private void getUrlData()
	{
		getDataThread=new GetDataThread();
		getDataThread.start();
	}

	class GetDataThread extends Thread
	{
		@Override
		public void run() {
			handler.obtainMessage(CategorySortHandler.URL_RESET).sendToTarget();
			// first request only reads the total count, the second fetches all entries
			hitCount=JsonParser.getNPCategoryList2(String.format(cateUrl, 1, 1), null);
			// A count of zero, or a negative count from the parser, skips the second request
			// entirely.
			if(hitCount<=0){
				handler.obtainMessage(CategorySortHandler.ERROR).sendToTarget();
			}
			else{
				List<CateInfo> list=new ArrayList<CateInfo>();
				// With a count of 37, for example, this requests String.format(cateUrl, 1, 37), so
				// the second call asks for all 37 entries at once.
				JsonParser.getNPCategoryList2(String.format(cateUrl, 1, hitCount), list);
				handler.obtainMessage(CategorySortHandler.NEWSPAPER_READY, list).sendToTarget();
			}
		}
	}

	class CategorySortHandler extends Handler
	{
		private static final int URL_RESET=1;
		private static final int ERROR=2;
		private static final int NEWSPAPER_READY=3;

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case URL_RESET:
				pbWait.setVisibility(View.VISIBLE);
				cateList.clear();
				adapter.notifyDataSetChanged();
				break;
			case NEWSPAPER_READY:
				pbWait.setVisibility(View.GONE);
				// msg.obj is the list that GetDataThread built, appended to the cateList that
				// URL_RESET cleared.
				cateList.addAll((List<CateInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				// Sorting in place reorders the adapter's rows, so letter buttons are added in
				// sorted order and positions match for scrolling and clicks.
				Collections.sort(cateList, new PinyinComparator());
				for(CateInfo cateInfo: cateList){
					addRightChar(PinYinUtil.getPinYinHeadChar(cateInfo.getName()));
				}
				break;
			case ERROR:
				pbWait.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each non-empty head string adds a button for its first letter; null and empty results get
	 * none.
	 */
	private void addRightChar(String pin)
	{
		if(pin!=null && pin.length()>0)
			letters.addLetterBtn(pin.charAt(0));
	}
	
	
	private void scrollSchoolList2Char(char c)
	{
		// Stops at the first entry whose head letter matches; in the sorted list, that entry
		// starts the letter's group. If no entry matches, the selection is left unchanged.
		for(int i=0; i<cateList.size(); i++)
		{
			CateInfo cateInfo=cateList.get(i);
			String py=PinYinUtil.getPinYinHeadChar(cateInfo.getName());
			if(!StringUtil.isEmpty(py)&&c==py.charAt(0)){
				lvContent.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CateInfo cateInfo=cateList.get(position);
		
		//点击跳到信息活动页
		NPCategoryInfo npCategoryInfo=new NPCategoryInfo();
		// Only the id and the name are copied; the receiving screen gets them under the key
		// "npCategoryInfo".
		npCategoryInfo.setNpid(cateInfo.getcId());
		npCategoryInfo.setNpname(cateInfo.getName());
		Intent intent=new Intent(this, 
				NewspaperOneCategoryInfoActivity.class);
		intent.putExtra("channel", ResourceChannelActivity.CHANNEL_NEWSPAPER);
		intent.putExtra("npCategoryInfo", npCategoryInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	@Override
	public void onBackPressed() {
		// Setting the transition right after finish plays the reverse of the slide used when this
		// screen opened.
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
}
