/*
 * Base screen for searching a channel: an edit box with speech, clear and search controls sits
 * above a fragment container that starts with the search-history list. A search from the keyboard,
 * the search icon or the search bar goes through onSearchButtonPressed. That method records the
 * keyword in the current fragment's history when the fragment accepts updates, then calls
 * doSearch; subclasses supply the hint text. The history fragment reaches back into the activity
 * through DoSearchCallback when an entry is tapped. Searching, speech results and onResume all
 * share lastSearchKeyWord, so the box shows the latest keyword after returning.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.dao.SqliteSearchHistoryDao;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.L;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 搜索功能父类
 * 
 * 
 */
public abstract class AbstractSearchChannelActivity extends
		DefaultFragmentActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, DoSearchCallback {
	private static final String TAG = AbstractSearchChannelActivity.class
			.getSimpleName();

	public static final String KEY_SEARCH_WORD = "searchKeyWord";
	/**
	 * This request code lets onActivityResult recognise the reply from SpeechActivity.
	 */
	private static final int SPEECH_ACTIVITY_REQUEST = 100;

	private ImageView ivSpeak;
	private ImageView ivSearch;
	private LinearLayout llSearch;
	private ImageView ivDelete;
	protected EditText etSearch;
	/** 当前fragment */
	protected Fragment curFragment;
	protected int selectedChannel;
	/**
	 * Holds the last keyword searched or spoken; onResume puts it back into the search box.
	 */
	private String lastSearchKeyWord;

	/**
	 * 搜索提示语
	 * 
	 * @return 搜索提示语字符串
	 */
	protected abstract String getHintText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_channel);
		initView();
		etSearch.setOnEditorActionListener(this);
		etSearch.setOnClickListener(this);
		ivSpeak.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		// The channel defaults to CHANNEL_CHAPTER when the launching intent has no channel extra.
		selectedChannel = getIntent().getIntExtra("channel", ResourceChannelActivity.CHANNEL_CHAPTER);
		// 设置搜索提示
		etSearch.setHint(getHintText());
		// Must come after selectedChannel is read, because getDefaultFragment uses it. A list the
		// fragment manager restored after recreation is the one it replaces.
		curFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		loadListFragment(getDefaultFragment());

	}

	@Override
	public void doSearch(String keyword) {
		// The base version only fills the box and hides the keyboard; history is recorded by
		// onSearchButtonPressed, not here.
		etSearch.setText(keyword);
		hideInputMethodWindow();
	}

	/**
	 * @return 默认搜索历史fragment
	 */
	private Fragment getDefaultFragment() {
		return SearchHistoryFragment.newInstance(selectedChannel);
	}

	/**
	 * fragment容器载入fragment
	 * 
	 * @param fragment
	 *            要载入的fragment
	 */
	protected void loadListFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		// The old fragment is removed in its own transaction before the new one is added, so the
		// container holds one list at a time.
		if (curFragment != null) {
			fm.beginTransaction().remove(curFragment).commit();
		}
		curFragment = fragment;
		fm.beginTransaction().add(R.id.fragmentContainer, curFragment)
				.commit();
	}

	private void initView() {
		ivSpeak = (ImageView) findViewById(R.id.ivSpeak);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
	}
	
	@Override
	public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ivSearch) {
            onSearchButtonPressed();
        } else if (i == R.id.ivDelete) {
            etSearch.setText("");
        } else if (i == R.id.ivSpeak) {
            Intent intent = new Intent(this, SpeechActivity.class);
            startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
        } else if (i == R.id.llSearch) {
            onSearchButtonPressed();
        } else if (i == R.id.etSearch) {
            L.i(TAG, "onClick etSearch");
            // Tapping the box while results are shown returns to the history list; if history is
            // already showing, nothing is reloaded.
            boolean isDefaultFragment = curFragment instanceof SearchHistoryFragment;
            if (!isDefaultFragment) {
                loadListFragment(getDefaultFragment());
            }
        }
    }

	/**
	 * 处理搜索键盘应答
	 * 
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView,
	 *      int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// 处理搜索
			onSearchButtonPressed();
		}
		// True is returned for every action, so the editor event is always consumed here.
		return true;
	}

	/**
	 * 处理搜索按键
	 */
	private void onSearchButtonPressed() {
		String keyWord = etSearch.getText().toString();
		if (keyWord == null || keyWord.equals("")) {
			// Only an exactly empty box is rejected; a box of spaces still goes on to be searched.
			ToastManager.showTextToast(this, "请输入搜索内容");
		} else {
			lastSearchKeyWord = keyWord;
			// History is updated before doSearch, while curFragment is still whatever list was
			// showing; a fragment that does not implement UpdateSearchListener records nothing.
			if (curFragment != null
					&& curFragment instanceof UpdateSearchListener) {
				((UpdateSearchListener) curFragment)
						.updateSearchHistory(keyWord);
			}
			doSearch(keyWord);
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideInputMethodWindow() {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		}
	}

	/**
	 * 启动新的Activity
	 * 
	 * @param intent
	 *            当前要启动的intent
	 * @param searchPath
	 *            当前的搜索路径
	 */
	protected void startActivityWithAnim(Intent intent, String searchPath) {
		// The target activity gets the search path under keywords and a flag saying it came from
		// this search screen; setFinish then closes this screen with an OK result.
		intent.putExtra("keywords", searchPath).putExtra(SearchCaseActivity.ISFROMSEARCHANNEL, true);
		startActivity(intent);
		setFinish(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
		// The intent's keyword is applied first and lastSearchKeyWord second, so after a search or
		// speech input the newer keyword wins; for example, intent word A and a later search for B
		// leave B in the box.
		String searchWord = getIntent().getStringExtra(KEY_SEARCH_WORD);
		if(!StringUtil.isEmpty(searchWord)){
			etSearch.setText(searchWord);
		}
		if (!StringUtil.isEmpty(lastSearchKeyWord) && etSearch != null) {
            etSearch.setText(lastSearchKeyWord);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEECH_ACTIVITY_REQUEST
				&& resultCode == Activity.RESULT_OK && data != null) {
			// onActivityResult runs before onResume, so storing the spoken text in
			// lastSearchKeyWord keeps onResume from replacing it with the intent keyword.
			String result = data.getStringExtra("result");
			lastSearchKeyWord = result;
			etSearch.setText(result);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// This is called after super.finish so the hold and alpha_out animations apply to this
		// closing transition.
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}

	/**
	 * 设置返回结果并关闭当前页面
	 * 
	 * @param isFinish
	 *            是否关闭
	 */
	public void setFinish(boolean isFinish) {
		// The caller reads isFinish from the OK result, and finish() here also plays the exit
		// animation.
		Intent data = new Intent();
		data.putExtra("isFinish", isFinish);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * 可交互的fragment需要实现此接口
	 * 
	 */
	public interface UpdateSearchListener {
		/**
		 * 更新搜索历史
		 * 
		 * @param keyWord
		 */
		public void updateSearchHistory(String keyWord);
	}

	/**
	 * 搜索历史列表
	 * 
	 * 
	 */
	public static class SearchHistoryFragment extends Fragment implements
			View.OnClickListener, AdapterView.OnItemClickListener,
			SearchHistoryAdapter.OnDeleteItemListener,
			UpdateSearchListener {
		/**
		 * This is the same list object the adapter displays, so changes here show after
		 * notifyDataSetChanged.
		 */
		private List<SearchHistory> searchHistoryList;
		private SqliteSearchHistoryDao searchHistoryDao;
		private SearchHistoryAdapter searchHistoryAdapter;
		private ListView lvSearchHistory;
		private Button btnClearHistory;
		private DoSearchCallback callback;
		private int selectedChannel;
		private View vSearchHistory;

		public SearchHistoryFragment() {

		}

		/**
		 * selectedChannel is stored on each new entry that updateSearchHistory creates.
		 */
		public SearchHistoryFragment(int selectedChannel) {
			this.selectedChannel = selectedChannel;
		}

		/**
		 * 创建一个默认的搜索历史列表
		 * 
		 * @param selectedChannel
		 *            当前频道
		 * @return 返回搜索历史fragment
		 */
		public static Fragment newInstance(int selectedChannel) {
			return new SearchHistoryFragment(selectedChannel);
		}

		private FragmentActivity context;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_clear_histroy,
					container, false);
			lvSearchHistory = (ListView) view
					.findViewById(R.id.lvSearchHistory);
			vSearchHistory = view.findViewById(R.id.llSearchHistory);
			View footerView = inflater.inflate(
					R.layout.fragment_clear_histroy_footerview, null);
			btnClearHistory = (Button) footerView
					.findViewById(R.id.btnClearHistory);
			// The clear button lives in a list footer rather than the fragment layout, so its
			// listener is set in onActivityCreated once the views exist.
			lvSearchHistory.addFooterView(footerView);
			lvSearchHistory.setFooterDividersEnabled(true);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			context = getActivity();
			btnClearHistory.setOnClickListener(this);

			// History is read once here; afterwards the list and the DAO are changed side by side
			// by clear, delete and update.
			searchHistoryDao = SqliteSearchHistoryDao.getInstance(getActivity()
					.getApplicationContext());
			searchHistoryList = new LinkedList<SearchHistory>();
			getSearchHistory(searchHistoryList);
			searchHistoryAdapter = new SearchHistoryAdapter(context,
					searchHistoryList);
			lvSearchHistory.setAdapter(searchHistoryAdapter);
			lvSearchHistory.setOnItemClickListener(this);
			searchHistoryAdapter.setOnDeleteItemListener(this);

			// An empty history hides the history panel.
			if (searchHistoryList.size() == 0) {
				vSearchHistory.setVisibility(View.GONE);
			} else {
				vSearchHistory.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 删除所有历史记录
		 */
		@Override
		public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btnClearHistory) {
                // The in-memory list is cleared as well as the store, since the adapter reads only
                // the list.
                searchHistoryList.clear();
                searchHistoryDao.delete();
                searchHistoryAdapter.notifyDataSetChanged();
                vSearchHistory.setVisibility(View.GONE);
            }
        }

		/**
		 * 获取历史记录
		 * 
		 * @param searchHistoryList
		 *            历史记录集合
		 */
		private void getSearchHistory(List<SearchHistory> searchHistoryList) {
			// A null result from the DAO leaves the list empty.
			List<SearchHistory> tempList = searchHistoryDao.get();
			if (tempList != null) {
				searchHistoryList.addAll(tempList);
			}
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Without DoSearchCallback the callback stays null, and tapping an entry does nothing.
			if (activity instanceof DoSearchCallback) {
				callback = (DoSearchCallback) activity;
			} else {
				L.assertNull("activity must implements DoSearchCallback",
						callback);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer with the clear button sits after the last entry and is no keyword.
			if (position >= searchHistoryList.size()) {
				return;
			}
			SearchHistory searchHistory = searchHistoryList.get(position);
			if (callback != null) {
				callback.doSearch(searchHistory.getKeyword());
			}
		}

		@Override
		public void onDeleteItem(SearchHistory searchHistory) {
			if (searchHistoryList != null) {
				// The entry is removed from the displayed list, then deleted from the store by its
				// keyword.
				searchHistoryList.remove(searchHistory);
				searchHistoryAdapter.notifyDataSetChanged();
			}

			if (searchHistoryDao != null) {
				searchHistoryDao.delete(searchHistory.getKeyword());
			}
		}

		@Override
		public void updateSearchHistory(String keyWord) {
			// A keyword already listed is moved to the front with its count raised by one and a
			// new time. For example, [a(2), b(1)] searching b gives index 1 and [b(2), a(2)], with
			// an update to the store. An unknown keyword is inserted at the front with count 1,
			// and the panel is shown again.
			int index = getKeyWordIndex(keyWord, searchHistoryList);
			if (index > -1 && index < searchHistoryList.size()) {
				SearchHistory tempHistory = searchHistoryList.remove(index);
				tempHistory.setCount(tempHistory.getCount() + 1);
				tempHistory.setSearchTime(System.currentTimeMillis());
				searchHistoryList.add(0, tempHistory);
				searchHistoryDao.update(tempHistory);
			} else {
				SearchHistory searchHistory = new SearchHistory();
				searchHistory.setChannel(selectedChannel);
				searchHistory.setCount(1);
				searchHistory.setSearchTime(System.currentTimeMillis());
				searchHistory.setKeyword(keyWord);
				searchHistoryDao.insert(searchHistory);
				searchHistoryList.add(0, searchHistory);
				vSearchHistory.setVisibility(View.VISIBLE);
			}
			searchHistoryAdapter.notifyDataSetChanged();
		}

		/**
		 * 判断关键词是否在list中
		 * 
		 * @param keyword
		 *            当前关键词
		 * @param searchHistoryList
		 *            要比较的list
		 * @return 如果在list中，返回当前关键词在list中的位置，如果不在，返回-1
		 */
		private int getKeyWordIndex(String keyword,
				List<SearchHistory> searchHistoryList) {
			// Matching is exact and case-sensitive and stops at the first equal keyword; for
			// example, keyword b in [a, b] returns 1, while keyword B returns -1.
			int index = 0;
			for (SearchHistory sh : searchHistoryList) {
				if (sh.getKeyword().equals(keyword)) {
					return index;
				} else {
					index++;
				}
			}
			return -1;
		}
	}
}
