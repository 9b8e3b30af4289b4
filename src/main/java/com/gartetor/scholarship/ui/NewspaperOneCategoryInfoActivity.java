/*
 * Shows one newspaper as a calendar in three steps: it loads the months that have issues, then the
 * days of one month, then the articles of one day. Each step runs on a worker thread and sends its
 * result back to handler as a Message. Every load takes a new number from request and passes it as
 * arg1, so handler drops any reply that a later load has overtaken. Months and days are sorted
 * newest first, so index 0 is the latest, and a DAYS_READY reply with days opens day 0 at once.
 * The shared lists are filled only in handleMessage.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One newspaper ("npCategoryInfo"): the months that have issues, newest first (NP_DATE_BASE_URL,
 * its years, then each year's months), the days with an issue in the month shown, and the articles
 * of the chosen day (NP_DATA_LIST_URL, every page). The newest issue is shown first; an article
 * opens NewsPaperReadActivity2 with "np_detail_info".
 */
public class NewspaperOneCategoryInfoActivity extends DefaultActivity {

	/**
	 * Values of Message.what; arg1 of the same message carries the request number.
	 */
	private static final int MONTHS_READY = 1, DAYS_READY = 2, ARTICLES_READY = 3;

	private NPCategoryInfo npInfo;
	private String dateUrl;
	private TextView tvYearMonth;
	private View btnPrevious, btnNext, calendarWait, pbWait;
	private GridView gvDays;
	private ListView lvContent;
	// {年, 月(从0起)}，新的在前
	private List<int[]> months = new ArrayList<int[]>();
	/**
	 * Index into months of the month on screen; 0 is the newest and months.size() - 1 the oldest.
	 */
	private int monthIndex;
	/**
	 * days holds the day numbers of the shown month and dayTexts the same days as labels, position
	 * for position, so one grid position indexes both.
	 */
	private List<Integer> days = new ArrayList<Integer>();
	private List<String> dayTexts = new ArrayList<String>();
	/**
	 * articles and titles also run in parallel: the list shows titles, and a click opens the entry
	 * of articles at the same position.
	 */
	private List<SearchResultInfo> articles = new ArrayList<SearchResultInfo>();
	private List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> dayAdapter, articleAdapter;
	// 只处理最近一次请求的结果
	private int request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.np_calendar);
		// The launching screen must pass npCategoryInfo; dateUrl built from it is the base of
		// every year, month and day query below.
		npInfo = (NPCategoryInfo) getIntent().getSerializableExtra("npCategoryInfo");
		dateUrl = String.format(ScholarshipWebInterfaces.NP_DATE_BASE_URL, npInfo.getNpid());

		((TextView) findViewById(R.id.tvTitle)).setText(npInfo.getNpname());
		tvYearMonth = (TextView) findViewById(R.id.tvYearMonth);
		btnPrevious = findViewById(R.id.ibtnPreviousMonth);
		btnNext = findViewById(R.id.ibtnNextMonth);
		calendarWait = findViewById(R.id.calendarWait);
		pbWait = findViewById(R.id.pbWait);
		gvDays = (GridView) findViewById(R.id.calendar);
		lvContent = (ListView) findViewById(R.id.lvContent);

		dayAdapter = new ArrayAdapter<String>(this, R.layout.list_item_only_text, R.id.tvName, dayTexts);
		gvDays.setAdapter(dayAdapter);
		gvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadArticles(position);
			}
		});
		articleAdapter = new ArrayAdapter<String>(this, R.layout.list_item_only_text, R.id.tvName, titles);
		lvContent.setAdapter(articleAdapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewspaperOneCategoryInfoActivity.this, NewsPaperReadActivity2.class);
				intent.putExtra("np_detail_info", articles.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		});
		// 上一月是更早的一期所在的月
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(monthIndex + 1);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next moves to a newer month, toward index 0.
				showMonth(monthIndex - 1);
			}
		});
		// A fling to the right closes the screen, the same as the back key.
		GestureDetector gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(NewspaperOneCategoryInfoActivity.this);
			}
		});
		((GestureRelativeLayout) findViewById(R.id.grlContainer)).setGestureDetector(gestureDetector);

		loadMonths();
	}

	private void loadMonths() {
		// Both month buttons stay off until the month list arrives, since showMonth reads entries
		// of months.
		btnPrevious.setEnabled(false);
		btnNext.setEnabled(false);
		calendarWait.setVisibility(View.VISIBLE);
		// current is captured before the thread starts, so the reply is tagged with this load even
		// if request moves on meanwhile.
		final int current = ++request;
		new Thread() {
			@Override
			public void run() {
				List<Integer> years = new ArrayList<Integer>();
				JsonParser.getNPYearList(dateUrl, years);
				// Years and then each year's months are sorted descending, so for years a < b the
				// list holds b's months, highest first, followed by a's.
				Collections.sort(years, Collections.reverseOrder());
				List<int[]> list = new ArrayList<int[]>();
				for (int year : years) {
					List<Integer> monthList = new ArrayList<Integer>();
					// One more request per year, made one after another on this worker thread.
					JsonParser.getNPMonthList(dateUrl + "&year=" + year, monthList);
					Collections.sort(monthList, Collections.reverseOrder());
					for (int month : monthList) {
						list.add(new int[] { year, month });
					}
				}
				handler.obtainMessage(MONTHS_READY, current, 0, list).sendToTarget();
			}
		}.start();
	}

	private void showMonth(int index) {
		monthIndex = index;
		// index must lie in 0..months.size() - 1; the buttons below are enabled only while a step
		// stays in range, e.g. with 3 months index 2 disables Previous and index 0 disables Next.
		final int year = months.get(index)[0];
		final int month = months.get(index)[1];
		// A stored month goes out with 1 added, both here and in the day and article queries.
		tvYearMonth.setText(String.format("%d年%02d月", year, month + 1));
		btnPrevious.setEnabled(index < months.size() - 1);
		btnNext.setEnabled(index > 0);
		// The old month's days and articles are cleared at once, so nothing stale can be clicked
		// while the new days load.
		days.clear();
		dayTexts.clear();
		dayAdapter.notifyDataSetChanged();
		clearArticles();
		calendarWait.setVisibility(View.VISIBLE);
		// A new request number here also makes any article reply still pending for the old month
		// be ignored.
		final int current = ++request;
		new Thread() {
			@Override
			public void run() {
				List<Integer> list = new ArrayList<Integer>();
				JsonParser.getNPDayList(dateUrl + "&year=" + year + "&month=" + (month + 1), list);
				Collections.sort(list, Collections.reverseOrder());
				handler.obtainMessage(DAYS_READY, current, 0, list).sendToTarget();
			}
		}.start();
	}

	private void clearArticles() {
		// Also hides the article spinner; loadArticles shows it again right after calling this.
		pbWait.setVisibility(View.GONE);
		articles.clear();
		titles.clear();
		articleAdapter.notifyDataSetChanged();
	}

	private void loadArticles(int dayPosition) {
		gvDays.setItemChecked(dayPosition, true);
		clearArticles();
		pbWait.setVisibility(View.VISIBLE);
		// The four values fill NP_DATA_LIST_URL in order: newspaper id, year, month plus 1 and
		// day; the page number is then appended to the formatted string.
		final String url = String.format(ScholarshipWebInterfaces.NP_DATA_LIST_URL, npInfo.getNpid(),
				months.get(monthIndex)[0], months.get(monthIndex)[1] + 1, days.get(dayPosition));
		final int current = ++request;
		new Thread() {
			@Override
			public void run() {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				int page = 1;
				int hitCount;
				// Fetches page after page until the list holds hitCount items, e.g. with 25 hits
				// and pages of 10, 10 and 5 it stops after page 3. A page that adds nothing ends
				// the loop at once.
				do {
					int size = list.size();
					hitCount = JsonParser.getSearchResultList(url + page, list);
					if (list.size() == size) {
						break;
					}
					page++;
				} while (list.size() < hitCount);
				handler.obtainMessage(ARTICLES_READY, current, 0, list).sendToTarget();
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and adapters.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply whose arg1 is not the latest request number is stale and dropped.
			if (msg.arg1 != request) {
				return;
			}
			switch (msg.what) {
			case MONTHS_READY:
				calendarWait.setVisibility(View.GONE);
				// loadMonths runs only from onCreate, so this adds to an empty list.
				months.addAll((List<int[]>) msg.obj);
				if (months.isEmpty()) {
					findViewById(R.id.tvNoInfor).setVisibility(View.VISIBLE);
				} else {
					showMonth(0);
				}
				break;
			case DAYS_READY:
				calendarWait.setVisibility(View.GONE);
				for (int day : (List<Integer>) msg.obj) {
					days.add(day);
					dayTexts.add(day + "日");
				}
				dayAdapter.notifyDataSetChanged();
				// Opens the first and newest day; loadArticles reads days, so this call must come
				// after the days are added.
				if (!days.isEmpty()) {
					loadArticles(0);
				}
				break;
			case ARTICLES_READY:
				pbWait.setVisibility(View.GONE);
				for (Map<String, Object> item : (List<Map<String, Object>>) msg.obj) {
					// Each item holds its SearchResultInfo under resultInfo, and the title of that
					// info is what the list shows.
					SearchResultInfo info = (SearchResultInfo) item.get("resultInfo");
					articles.add(info);
					titles.add(info.getTitle());
				}
				articleAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back uses the same animated finish as the right fling.
		AnimationHelper.finishWithAnimation(this);
	}
}
