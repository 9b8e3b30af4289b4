/*
 * Shows a list of newspaper categories fetched from one fixed web address, sorted by pinyin, with
 * a side bar of letters for jumping through it. onCreate builds the views, the list, the adapter
 * and the handler, then starts a background thread. That thread posts a reset message, parses the
 * JSON into a fresh list and posts the list back. The handler runs on the thread that created it,
 * so it can fill the shared cateList, sort it and add a letter button for each entry. Tapping a
 * letter selects the first entry with that head letter, and tapping an entry opens
 * CategoryActivity with a title and a data URL built from the entry's name.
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
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.CateInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.util.PinYinUtil;
import com.gartetor.scholarship.util.PinyinComparator;
import com.gartetor.scholarship.widget.SchoolLettersLinearLayout;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastCenterManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewspaperCategoryPro extends DefaultActivity  implements AdapterView.OnItemClickListener{

	private GestureDetector gestureDetector;
	private GestureRelativeLayout grlContainer;
	private TextView tvTitle;
	private ListView lvContent;
	private ProgressBar pbWait;
	private List<CateInfo> cateList;
	private CategoryAdapter adapter;
	private CategorySortHandler handler;
	private GetDataThread getDataThread;
	private SchoolLettersLinearLayout letters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.channel_newspaper_category_sort);
		initView();

		// The list, handler and adapter must all exist before getUrlData starts the thread at the
		// end of onCreate, because the thread's messages touch all three.
		cateList=new ArrayList<CateInfo>();
		// It is created on the UI thread, so the no-argument Handler constructor binds it to the
		// main looper and handleMessage may update views.
		handler=new CategorySortHandler();
		adapter=new CategoryAdapter(this, cateList);
		
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		letters.setScrollListener(new SchoolLettersLinearLayout.ScrollListener() {

			@Override
			public void scroll2Char(char c) {
				scrollSchoolList2Char(c);
				// The toast shows the tapped letter in upper case, so 'b' shows "B".
				ToastCenterManager.showTextToast(NewspaperCategoryPro.this, String.valueOf(c).toUpperCase());
			}

		});

		gestureDetector=new GestureDetector(this, 
				new MyGestureListener(this){
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(NewspaperCategoryPro.this);
			}
		});
		grlContainer.setGestureDetector(gestureDetector);
		tvTitle.setText("报纸分类");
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
			// The reset goes first so the progress bar appears and old rows are cleared before the
			// slow network parse starts.
			handler.obtainMessage(CategorySortHandler.URL_RESET).sendToTarget();
			List<CateInfo> list=new ArrayList<CateInfo>();
			// Results go into a local list, not cateList, so the list the adapter reads is only
			// changed inside the handler on the UI thread.
			JsonParser.getNPProList(ScholarshipWebInterfaces.URL_NP_ALL_PRO, list);
			handler.obtainMessage(CategorySortHandler.NEWSPAPER_READY, list).sendToTarget();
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
				// msg.obj is the list that GetDataThread built, and it is appended to the cateList
				// that URL_RESET just cleared.
				cateList.addAll((List<CateInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				// Sorting in place reorders the rows the adapter reads. Letter buttons are then
				// added in sorted order, and list positions match what the letter scroll and item
				// clicks use.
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
		// A linear scan stops at the first match; because the list is sorted by pinyin, that match
		// is the first row of the letter's group. If nothing matches, the selection stays as it
		// was. It uses the same head-char function as the buttons so that the letters agree.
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
		
			Intent intent=new Intent(this, CategoryActivity.class);
			String cateName;
			// strip the leading sort letter from this entry's name
			if(cateInfo.getName().contains("c重庆"))
				cateName= cateInfo.getName().substring(1);
			else 
				cateName = cateInfo.getName();
			// The title is stored before encoding, so the next screen gets the readable name.
			intent.putExtra("title", cateName);
			try {
				// The name is percent-encoded as UTF-8 so it can be placed in URL_NP_PRO_DATA
				// through String.format. If encoding throws, the unencoded name is used instead.
				cateName = URLEncoder.encode(cateName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			intent.putExtra("cateUrl", String.format(ScholarshipWebInterfaces.URL_NP_PRO_DATA, cateName));
			intent.putExtra("channel", ResourceChannelActivity.CHANNEL_NEWSPAPER);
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
