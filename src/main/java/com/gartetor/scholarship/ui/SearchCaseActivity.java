/*
 * Case search results screen that customises SearchResultsActivity through its overrides. onCreate
 * reads the keyword from the intent, re-encodes it as swKeyword, takes any classification filter
 * fragment and then runs setTitle. getDataList fetches page currentPage, either from a navigation
 * URL carried in the intent or from a URL that getSearchPath builds from the keyword, the spinner
 * positions, sortType and the filter. Picking a different spinner item, or returning from
 * LawCaseClassfyActivity with a filter, calls defaultSetting to reload. When opened from the
 * search channel, the static LawCaseClassfyActivity.dataList is cleared both at setup and in
 * finish.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elnoren.core.util.StringUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.LawyCase;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class SearchCaseActivity extends SearchResultsActivity {

	private String keyword;
	private String swKeyword;
	private String searchPath;
	private boolean isFromSearch = false;
	private int type;
	public static final  String ISFROMSEARCHANNEL = "isFromSearchannel";
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		keyword = intent.getStringExtra("keywords");
		try {
			// The keyword is decoded as GBK and re-encoded as UTF-8. A missing keyword makes
			// URLDecoder.decode throw, which is caught here and leaves swKeyword empty.
			swKeyword = URLEncoder.encode(URLDecoder.decode(keyword, "GBK"), "UTF-8");
		} catch (Exception e) {
			swKeyword = "";
			e.printStackTrace();
		}
		// Reads the filter from the launch intent, so the first page can already be filtered.
		getClassfyFilterUrl(getIntent());
		isDownCover = false;
		setTitle();
	}

	@Override
	protected void setTitle() {
		tvTitle.setText(R.string._case);
		// The default is CHANNEL_CASE, but the check compares against
		// SearchResultsAdapter.TYPE_CASE. When they match, the filter bar hides, and getSearchPath
		// later fixes the sort to 1.
		type = getIntent().getIntExtra("type", ResourceChannelActivity.CHANNEL_CASE);
		if(type == SearchResultsAdapter.TYPE_CASE) {
			rlFilter.setVisibility(View.GONE);
		}
		isFromSearch = getIntent().getBooleanExtra(ISFROMSEARCHANNEL, false);
		// Clears the classification list shared through the static field, so
		// LawCaseClassfyActivity rebuilds it for this search.
		if(isFromSearch) LawCaseClassfyActivity.dataList = null;
	}
	
	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList);
		adapter.setType(SearchResultsAdapter.TYPE_CASE);
	}

	@Override
	protected void onListItemClick(LawyCase info) {
		Intent intent = new Intent(this, Law_CaseDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(Law_CaseDetailActivity.INFO, info);
		bundle.putInt(Law_CaseDetailActivity.FROM, Law_CaseDetailActivity.TYPE_CASE);
		// Hands the detail screen the second-search keyword when one is set, and the re-encoded
		// first keyword otherwise.
		bundle.putString("keyword", secondKeyword.equals("") ? swKeyword : secondKeyword);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,  R.anim.scale_out_left);
	}

	
	@Override
	protected void initView() {
		super.initView();
		// The third spinner does not open a drop-down list; it starts the classification screen,
		// whose result returns under requestCode4classfy2.
		spLanguage.setOnClickSpinnerLister(new MySpinner.OnClickSpinnerLister() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(SearchCaseActivity.this, LawCaseClassfyActivity.class);
				intent.putExtra("from", ResourceChannelActivity.CHANNEL_CASE);
				intent.putExtra("title", "案例筛选");
				startActivityForResult(intent, requestCode4classfy2);
			}
		});
	}
	
	@Override
	protected void setSpinnerAdapter() { //对应searchresultsactivity里的三个成员
		setSpinner(spAllField, R.array.all_field_case);
		setSpinner(spRelation, R.array.by_relation);
		setSpinner(spLanguage, R.array.by_classfy);
		// Only the first two spinners get spListener; the third is handled by its click listener
		// in initView.
		spAllField.setOnItemSelectedListener(spListener);
		spRelation.setOnItemSelectedListener(spListener);
	}
	
	private MySpinner.OnItemSelectedListener spListener = new MySpinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(View v, int postion) {
			// Each selection sets sortType, but a reload happens only when the position changes;
			// choosing the same item again does not refetch.
			if (v.equals(spAllField)) { 
				sortType = SORT_ALL_FIELD;
				if (lastSpAllFieldPostion != postion) {
					lastSpAllFieldPostion = postion;
					defaultSetting();
				}
			} else if (v.equals(spRelation)) {
				sortType = SORT_RELATIN;
				if (lastSpRelation != postion) {
					lastSpRelation = postion;
					defaultSetting();
				}
			} 
		}
	};
	
	@Override
	protected void resetUrl() {
		// With the filter cleared, getSearchPath appends no filter fragment on the next fetch.
		classfyFilterUrl = null;
	}
	
	@Override
	protected void initSpinnerAdapter() {
		spinnerAdapterContainer.put(R.array.all_field_journalch, getSpinnerAdapter(R.array.all_field_case));
		spinnerAdapterContainer.put(R.array.by_relation, getSpinnerAdapter(R.array.by_relation));
		spinnerAdapterContainer.put(R.array.by_language, getSpinnerAdapter(R.array.by_language));
	}
	
	String searchHistory;
	
	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		// A navigation URL in the intent takes precedence and is re-read for every page. Paging
		// appends the page number, so page 2 ends in "&page=2".
		searchPath = getIntent().getStringExtra(LawCaseClassfyActivity.NAVIGATION_URL);
		if(searchPath == null) searchPath = getSearchPath();
		Log.d("wsg", "案例搜索地址 >>>>>>> " + searchPath + "&page=" + currentPage);
		hitCount = JsonParser.getSearchResultlawyCaseList(searchPath + "&page=" + currentPage, dataList);
		// searchHistory is null only on the first fetch, so the history request goes out once per
		// activity instance. The request URL is the formatted string with hitCount appended.
		if(searchHistory == null) {
			searchHistory = String.format(ScholarshipWebInterfaces.SEARCH_HISTORY_URL, ScholarshipWebInterfaces.JOUR_DOMAIN, ScholarshipWebInterfaces.JOURNAL_CLASSIFY_ID, keyword, keyword);
			NetUtil.getString(new StringBuilder(searchHistory).append(hitCount).toString());
		}
		return dataList;
	}
	
	private String getSearchPath() {
		StringBuilder sb = new StringBuilder();
			
			sb.append(String.format(ScholarshipWebInterfaces.GALRERO_SEARCH_URL, ScholarshipWebInterfaces.channel_case, ScholarshipWebInterfaces.channel_case));
			// Normal search: Field is "all" at position 0 and otherwise the position number; for
			// example, position 2 gives "&Field=2". The sort is fixed at 1 for TYPE_CASE and
			// otherwise uses the relation spinner position.
			if (sortType != SORT_SECOND_SEARCH){
				sb.append("&sw=" + swKeyword);
				sb.append("&Field=");
				if (lastSpAllFieldPostion == 0) {
					sb.append("all");
				} else {
					sb.append(lastSpAllFieldPostion + "");
				}
				if(type == SearchResultsAdapter.TYPE_CASE) {
					sb.append("&sort=1");
				} else {
					sb.append("&sort=" + lastSpRelation);
				}
				// The filter fragment is appended exactly as LawCaseClassfyActivity returned it.
				if(!StringUtil.isEmpty(classfyFilterUrl)) {
					sb.append(classfyFilterUrl);
				}
			} else {
				// Second search: secondKeyword is replaced by its re-encoded form. The original
				// keyword goes under allsw, and bCon=y is appended along with Field=all.
				try {
					secondKeyword = URLEncoder.encode(URLDecoder.decode(secondKeyword, "GBK"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&sw=" + secondKeyword); //二次搜索的keyword
				sb.append("&allsw=" + refactKeyword(keyword, false));
				sb.append("&bCon=y");
				sb.append("&Field=all");
				sb.append("&sort=" + lastSpRelation);
				if(!StringUtil.isEmpty(classfyFilterUrl)) {
					sb.append(classfyFilterUrl);
				}
			}
		return sb.toString();
	}
	
	@Override
	public void finish() {
		// Clears the shared classification list again on leaving, matching setTitle.
		if(isFromSearch) LawCaseClassfyActivity.dataList = null;
		super.finish();
	}
	private final int requestCode4classfy2 = 274;
	private String classfyFilterUrl = null;
	/**
	 * 分类查询
	 */
	private void filterClassfy() {
		L.e(classfyFilterUrl);
		defaultSetting();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code applies the filter, provided the request code matches and data is
		// present.
		if(requestCode == requestCode4classfy2 && data != null) {
			getClassfyFilterUrl(data);
			filterClassfy();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void getClassfyFilterUrl(Intent data) {
		// If the extra is missing, this yields null, which drops any earlier filter.
		classfyFilterUrl = data.getStringExtra(LawCaseClassfyActivity.URL);
		
	}
}
