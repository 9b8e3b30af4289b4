/*
 * Base screen for paged search results: onCreate builds the views, lets subclasses install
 * spinners and the adapter, and adds a footer shown while another page loads. defaultSetting
 * clears contentList and starts LoadTask, which runs the subclass's getDataList in the background
 * and appends its rows. hasMore, set only after each result, lets onScroll start the next page
 * once the footer comes into view. The second-search box restarts from page 1 with a GBK keyword.
 * The search button goes back to SearchChannelActivity, whose result can close this screen.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.galrero.R;
import com.gartetor.scholarship.document.LawyCase;
import com.gartetor.scholarship.util.InputMethodManagerUtil;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.ToastManager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索结果父类：分页显示结果，列表滚到底部时在后台载入下一页（getDataList），上方是筛选条件和二次搜索。
 * 子类在 onCreate 里读取关键词和筛选条件，第一页在 onCreate 之后（onPostCreate）才载入。
 */
public abstract class SearchResultsActivity extends DefaultActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Values of sortType; with SORT_SECOND_SEARCH, load copies the second-search word into
	 * secondKeyword.
	 */
	protected static final int SORT_ALL_FIELD = 0;
	protected static final int SORT_RELATIN = 1;
	protected static final int SORT_SECOND_SEARCH = 2;
	/**
	 * Request code for the return from SearchChannelActivity.
	 */
	private static final int SEARCH_CHANNEL_REQUEST = 0x0112;

	protected TextView tvTitle;
	protected View rlFilter;
	protected MySpinner spAllField;
	protected MySpinner spRelation;
	protected MySpinner spLanguage;
	/** 是否下载封面，法规和案例没有封面 */
	protected boolean isDownCover = true;
	protected SearchResultsAdapter adapter;
	protected ArrayList<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
	/** 二次搜索词，每次载入前是 GBK 编码 */
	protected String secondKeyword = "";
	protected int sortType = SORT_ALL_FIELD;
	protected int lastSpAllFieldPostion;
	protected int lastSpRelation;
	protected int currentPage = 1;
	protected int hitCount;
	/**
	 * Spinner adapters cached by array resource id, so each array is built once and shared by the
	 * spinners that use it.
	 */
	protected Map<Integer, ArrayAdapter<CharSequence>> spinnerAdapterContainer = new HashMap<Integer, ArrayAdapter<CharSequence>>();

	private ListView lvContent;
	private View pbWait;
	private View tvNoInfor;
	private View rlWaitMore;
	private TextView tvSearchResult;
	private EditText etSecondSearch;
	private String secondSearchWord = "";
	private LoadTask loadTask;
	/**
	 * False while a page loads and after the last page, so onScroll cannot start a second load.
	 */
	private boolean hasMore;

	/**
	 * 载入一页结果，在后台线程执行
	 */
	protected abstract ArrayList<Map<String, Object>> getDataList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		initView();
		initSpinnerAdapter();
		// The subclass hooks run before lvContent gets the adapter, so setAdapter must leave a
		// non-null adapter by then.
		setSpinnerAdapter();
		setAdapter();
		View footer = getLayoutInflater().inflate(R.layout.search_result_footer, null);
		rlWaitMore = footer.findViewById(R.id.rlWaitMore);
		// The footer goes in before setAdapter, as older ListView versions require, and is not
		// selectable; with no header, list positions equal contentList indexes.
		lvContent.addFooterView(footer, null, false);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		defaultSetting();
	}

	protected void initView() {
		tvTitle = (TextView) view(R.id.tvTitle);
		rlFilter = view(R.id.rlFilter);
		spAllField = (MySpinner) view(R.id.loAllField);
		spRelation = (MySpinner) view(R.id.loRelation);
		spLanguage = (MySpinner) view(R.id.loLanguage);
		lvContent = (ListView) view(R.id.lvContent);
		pbWait = view(R.id.pbWait);
		tvNoInfor = view(R.id.tvNoInfor);
		tvSearchResult = (TextView) view(R.id.tvSearchResult);
		etSecondSearch = (EditText) view(R.id.etSecondSearch);
		view(R.id.tvSecondSearch).setOnClickListener(this);
		view(R.id.btnSearch).setOnClickListener(this);
	}

	protected void setTitle() {
	}

	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList);
	}

	protected void initSpinnerAdapter() {
	}

	protected void setSpinnerAdapter() {
	}

	/**
	 * 二次搜索前调用，子类在这里清掉自己加在地址上的条件
	 */
	protected void resetUrl() {
	}

	protected void onListItemClick(LawyCase lawyCase) {
	}

	protected ArrayAdapter<CharSequence> getSpinnerAdapter(int arrayRes) {
		return ArrayAdapter.createFromResource(this, arrayRes, R.layout.spinner_item);
	}

	protected void setSpinner(MySpinner spinner, int arrayRes) {
		// First use of an array resource creates its adapter; later calls reuse it.
		ArrayAdapter<CharSequence> spinnerAdapter = spinnerAdapterContainer.get(arrayRes);
		if (spinnerAdapter == null) {
			spinnerAdapter = getSpinnerAdapter(arrayRes);
			spinnerAdapterContainer.put(arrayRes, spinnerAdapter);
		}
		spinner.setAdapter(spinnerAdapter);
	}

	/**
	 * 关键词是 GBK 编码的，decodeOnly 时返回解码后的文字，否则返回它的 UTF-8 编码；关键词为空或无法解码时返回 ""
	 */
	protected String refactKeyword(String keyword, boolean decodeOnly) {
		try {
			String word = URLDecoder.decode(keyword, "GBK");
			return decodeOnly ? word : URLEncoder.encode(word, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 从第一页重新搜索
	 */
	protected void defaultSetting() {
		// Any load still running is cancelled before the list is cleared.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		currentPage = 1;
		contentList.clear();
		// The adapter is told at once, so the old rows vanish before the new page arrives.
		adapter.notifyDataSetChanged();
		tvSearchResult.setVisibility(View.GONE);
		tvNoInfor.setVisibility(View.GONE);
		pbWait.setVisibility(View.VISIBLE);
		load();
	}

	private void load() {
		// A word typed for a second search takes effect only here, when a load actually starts.
		if (sortType == SORT_SECOND_SEARCH) {
			secondKeyword = secondSearchWord;
		}
		// Cleared before the task starts, so scrolling during the load cannot queue another page.
		hasMore = false;
		loadTask = new LoadTask();
		loadTask.execute();
	}

	private class LoadTask extends MyAsyncTask<Void, Void, ArrayList<Map<String, Object>>> {
		@Override
		protected ArrayList<Map<String, Object>> doInBackground(Void... params) {
			return getDataList();
		}

		@Override
		protected void onPostExecute(ArrayList<Map<String, Object>> result) {
			// Rows are appended, so page n lands after pages 1 to n - 1.
			contentList.addAll(result);
			adapter.notifyDataSetChanged();
			pbWait.setVisibility(View.GONE);
			rlWaitMore.setVisibility(View.GONE);
			// The hit count line is set only on page 1, from hitCount as it stands after
			// getDataList.
			if (currentPage == 1) {
				tvSearchResult.setText(getString(R.string.search_result_count, hitCount));
				tvSearchResult.setVisibility(View.VISIBLE);
			}
			tvNoInfor.setVisibility(contentList.isEmpty() ? View.VISIBLE : View.GONE);
			// More pages remain only if this page brought rows and fewer than hitCount are shown,
			// e.g. hitCount 25 with 20 shown gives true, while 25 shown or an empty page gives
			// false.
			hasMore = !result.isEmpty() && contentList.size() < hitCount;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一行（载入更多）露出来时载入下一页
		if (hasMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
			currentPage++;
			rlWaitMore.setVisibility(View.VISIBLE);
			load();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the row's resultInfo as a LawyCase to onListItemClick, which does nothing unless
		// a subclass overrides it.
		onListItemClick((LawyCase) contentList.get(position).get("resultInfo"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvSecondSearch) {
			String word = etSecondSearch.getText().toString().trim();
			if (word.length() == 0) {
				ToastManager.showTextToast(this, "请输入搜索内容");
				return;
			}
			InputMethodManagerUtil.closeWindowSoftInput(this, etSecondSearch);
			// The word is stored GBK-encoded and reaches secondKeyword when load runs.
			secondSearchWord = gbk(word);
			sortType = SORT_SECOND_SEARCH;
			// Subclass conditions are cleared before the reload builds its first request.
			resetUrl();
			defaultSetting();
		} else if (v.getId() == R.id.btnSearch) {
			// 回到搜索页面换一个关键词，那里搜索后这里关闭
			Intent intent = new Intent(this, SearchChannelActivity.class);
			// The search page gets the same channel and the original keyword as decoded text.
			intent.putExtra("channel", getIntent().getIntExtra("channel", ResourceChannelActivity.CHANNEL_LAW));
			intent.putExtra(AbstractSearchChannelActivity.KEY_SEARCH_WORD, refactKeyword(getIntent().getStringExtra("keywords"), true));
			startActivityForResult(intent, SEARCH_CHANNEL_REQUEST);
		}
	}

	private static String gbk(String word) {
		try {
			return URLEncoder.encode(word, "GBK");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes only when the search page returned data with isFinish true; a plain back press
		// there returns no data.
		if (requestCode == SEARCH_CHANNEL_REQUEST && data != null && data.getBooleanExtra("isFinish", false)) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one from onActivityResult, uses this reverse slide.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// Any load still running is cancelled before the screen goes away.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}
}
