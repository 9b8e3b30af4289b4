/*
 * Runs law-and-regulation searches on top of SearchResultsActivity. onCreate re-encodes the
 * incoming keyword from GBK to UTF-8 URL form. getSearchPath combines that keyword, the spinner
 * positions, the sort mode and the classify filter into a query that getDataList fetches one page
 * at a time. Spinner changes and a filter returned by LawCaseClassfyActivity both reload the list
 * through defaultSetting. When the screen was opened from search, the static
 * LawCaseClassfyActivity.dataList is cleared on entry and again in finish.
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

public class SearchLawActivity extends SearchResultsActivity {
	
	/**
	 * History URL, built on the first getDataList call. Once it is non-null, later pages do not
	 * report the hit count again.
	 */
	String searchHistory;
	
	private Intent intent;
	private String keyword;
	/**
	 * The keyword percent-encoded as UTF-8, sent as sw. It is empty if the GBK-to-UTF-8 conversion
	 * failed.
	 */
	private String swKeyword;
	
	/**
	 * Channel type from the launching intent. When it equals SearchResultsAdapter.TYPE_LAW (10),
	 * the filter row is hidden and sort is fixed at 1.
	 */
	private int type;
	
	private boolean isFromSearch;
	
	private String searchPath;

	/**
	 * Request code that onActivityResult matches to recognise a result from the classify screen.
	 */
	private final int requestCode4classfy = 0x0111;
	/**
	 * Query fragment appended verbatim to the search path. It comes first from the launching
	 * intent and is replaced by each classify result; a null or empty value adds nothing.
	 */
	private String classfyFilterUrl = null; 
	
	/**
	 * Records which sort spinner was used, then reloads only when the chosen position differs from
	 * the stored one, so picking the current item again does not refetch.
	 */
	private MySpinner.OnItemSelectedListener spListener = new MySpinner.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(View view, int postion) {
			if (view.equals(spAllField)) {
				sortType = SORT_ALL_FIELD;
				if (lastSpAllFieldPostion != postion) {
					lastSpAllFieldPostion = postion;
					defaultSetting();
				}
			} else if (view.equals(spRelation)) {
				sortType = SORT_RELATIN;
				if (lastSpRelation != postion) {
					lastSpRelation = postion;
					defaultSetting();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
        keyword = intent.getStringExtra("keywords");
        
        // Decode as GBK, then encode as UTF-8, so the server receives the same text in UTF-8
        // percent form. Any exception leaves swKeyword empty, so URL building still has a string
        // to append.
        String tempkeyword = keyword;
        try {
			tempkeyword = URLDecoder.decode(tempkeyword, "GBK");
			tempkeyword = URLEncoder.encode(tempkeyword, "UTF-8");
			swKeyword = tempkeyword;
		} catch (Exception e) {
			swKeyword = "";
			e.printStackTrace();
		}
        
        // The launching intent may already carry a classify filter, so the first search is already
        // filtered.
        getClassfyFilterUrl(getIntent());
        
        isDownCover = false;
        
        setTitle();
	}

	@Override
	protected void setTitle() {
		tvTitle.setText(R.string.legislation);
		// With no extra, the type defaults to ResourceChannelActivity.CHANNEL_LAW.
		type = getIntent().getIntExtra("type", ResourceChannelActivity.CHANNEL_LAW);
		if (type == SearchResultsAdapter.TYPE_LAW) {
			rlFilter.setVisibility(View.GONE);
		}
		isFromSearch = getIntent().getBooleanExtra(SearchCaseActivity.ISFROMSEARCHANNEL, false);
		if (isFromSearch) {
			// Drops the classify screen's static data so a new search starts without a previous
			// selection.
			LawCaseClassfyActivity.dataList = null;
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		// The classify spinner does not open a dropdown. Tapping it opens LawCaseClassfyActivity
		// for a result, which comes back through onActivityResult.
		spLanguage.setOnClickSpinnerLister(new MySpinner.OnClickSpinnerLister() {
			
			@Override
			public void onClick() {
				  Intent intent = new Intent(SearchLawActivity.this, LawCaseClassfyActivity.class);
				  intent.putExtra("from", ResourceChannelActivity.CHANNEL_LAW);
				  intent.putExtra("title", "法律法规筛选");
				  startActivityForResult(intent, requestCode4classfy);
			}
		});
	}
	
	@Override
	protected void setSpinnerAdapter() {
		setSpinner(spAllField, R.array.all_field_case);
		setSpinner(spRelation, R.array.by_relation);
		setSpinner(spLanguage, R.array.by_classfy);
		
		// Only these two spinners get the selection listener; spLanguage is driven by the click
		// handler in initView.
		spAllField.setOnItemSelectedListener(spListener);
		spRelation.setOnItemSelectedListener(spListener);
	}
	
	@Override
	protected void initSpinnerAdapter() {
		spinnerAdapterContainer.put(R.array.all_field_journalch, getSpinnerAdapter(R.array.all_field_case));
		spinnerAdapterContainer.put(R.array.by_relation, getSpinnerAdapter(R.array.by_relation));
		spinnerAdapterContainer.put(R.array.by_language, getSpinnerAdapter(R.array.by_language));
	}
	
	private void filterClassfy() {
		L.e(classfyFilterUrl);
		// Reloads from the first state so the new classifyFilterUrl is used by getSearchPath.
		defaultSetting();
	}
	
	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
		// A navigation URL passed by the caller replaces the built search path entirely. In that
		// case spinner and filter state do not affect the query.
		searchPath = getIntent().getStringExtra(LawCaseClassfyActivity.NAVIGATION_URL);
		if(searchPath == null){
			searchPath = getSearchPath();
		}
		Log.d("wsg", "法律法规搜索地址 >>>>>>> " + searchPath + "&page=" + currentPage);
		// The page number is appended to the path. The parser fills bookList and returns the total
		// hit count.
		hitCount = JsonParser.getSearchResultlawyCaseList(searchPath + "&page=" + currentPage, bookList);
		if (searchHistory == null) {
			searchHistory = String.format(ScholarshipWebInterfaces.SEARCH_HISTORY_URL,
					ScholarshipWebInterfaces.JOUR_DOMAIN, ScholarshipWebInterfaces.JOURNAL_CLASSIFY_ID, keyword, keyword);
			// Appends the hit count to the history URL and requests it, reporting the search once
			// per activity instance.
			NetUtil.getString(searchHistory + hitCount);
		}
		return bookList;
	}
	
	private String getSearchPath() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(String.format(ScholarshipWebInterfaces.GALRERO_SEARCH_URL, ScholarshipWebInterfaces.channel_law,
				ScholarshipWebInterfaces.channel_law));

		// Field sends "all" for spinner position 0 and the raw position number otherwise. In
		// second-search mode, sw carries the refinement, allsw the original keyword, and sort the
		// relation sort position.
		if (sortType != SORT_SECOND_SEARCH) {
			builder.append("&sw=" + swKeyword);
			builder.append("&Field=");
			if (lastSpAllFieldPostion == 0) {
				builder.append("all");
			} else {
				builder.append(lastSpAllFieldPostion + "");
			}
			// Law-type results always request sort=1. Other types send the relation spinner
			// position.
			if (type == SearchResultsAdapter.TYPE_LAW) {
				builder.append("&sort=1");
			} else {
				builder.append("&sort=" + lastSpRelation);
			}
			
			if (!StringUtil.isEmpty(classfyFilterUrl)) {
				builder.append(classfyFilterUrl);
			}
		} else {
			try {
				// Converts secondKeyword in place, so the field keeps the re-encoded form after
				// this call. On an encoding exception it keeps its previous value.
				secondKeyword = URLDecoder.decode(secondKeyword, "GBK");
				secondKeyword = URLEncoder.encode(secondKeyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			builder.append("&sw=" + secondKeyword);
			builder.append("&allsw=" + refactKeyword(keyword, false));
			builder.append("&bCon=y");
			builder.append("&Field=all");
			builder.append("&sort=" + lastSpRelation);
			if (!StringUtil.isEmpty(classfyFilterUrl)) {
				builder.append(classfyFilterUrl);
			}
		}

		return builder.toString();
	}
	
	@Override
	public void finish() {
		if (isFromSearch) {
			// Clears the same static data as setTitle, so the classify screen does not reuse this
			// search's list.
			LawCaseClassfyActivity.dataList = null;
		}
		super.finish();
	}

	@Override
	protected void onListItemClick(LawyCase layCase) {
		Intent intent = new Intent(this, Law_CaseDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(Law_CaseDetailActivity.INFO, layCase);
		bundle.putInt(Law_CaseDetailActivity.FROM, Law_CaseDetailActivity.TYPE_LAW);
		// Passes the second-search keyword when one is set and the original one otherwise.
		// secondKeyword must not be null here.
		bundle.putString("keyword", secondKeyword.equals("") ? swKeyword : secondKeyword);
		intent.putExtras(bundle);
		startActivity(intent);
		 overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList);
		// TYPE_LAW makes every row render through the adapter's law/case layout path.
		adapter.setType(SearchResultsAdapter.TYPE_LAW);
	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that returns data applies the filter and reloads; resultCode is not checked.
		if (requestCode == requestCode4classfy && data != null) {
			getClassfyFilterUrl(data);
			filterClassfy();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getClassfyFilterUrl(Intent data) {
		// A missing extra sets the filter to null, which removes it from later queries.
		classfyFilterUrl = data.getStringExtra(LawCaseClassfyActivity.URL);
	}
}
