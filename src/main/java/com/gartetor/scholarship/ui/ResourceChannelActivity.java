/*
 * Builds the home screen: five channel lists, each with its own adapter, one of which lvContent
 * shows at a time after a tap on the matching child of selectBar. loadChannels fetches all five in
 * one background task and adds the results to the lists in channel order. A click on a row goes by
 * the shown adapter's type to that channel's detail screen. A popup menu, built on first use, maps
 * its positions to the app's other screens, and position 0 logs in or out.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.DefaultActivity;
import com.gartetor.favorite.RssFavoriteActivity;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.util.LoginHelper;
import com.gartetor.scholarship.widget.MenuPopupAdapeter;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.galrero.opds.OpdsLibrariesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The home screen: one list per channel (book, journal, newspaper, law, case), chosen by the tabs
 * of selectBar and filled from the server, and the menu that leads to the app's other screens.
 */
public class ResourceChannelActivity extends DefaultActivity {

	/**
	 * Channel numbers double as indexes into adapters, lists and the children of selectBar, and as
	 * positions in the loaded results.
	 */
	public static final int CHANNEL_BOOK = 0;
	public static final int CHANNEL_JOURNAL = 1;
	public static final int CHANNEL_NEWSPAPER = 2;
	public static final int CHANNEL_LAW = 3;
	public static final int CHANNEL_CASE = 4;
	/**
	 * CHANNEL_CHAPTER serves here only as the channel count, so the channels with a list are 0 to
	 * 4.
	 */
	public static final int CHANNEL_CHAPTER = 5;

	/**
	 * Number of rows requested for the journal, law and case channels.
	 */
	private static final int PAGE_SIZE = 10;

	private final ResourceChannelAdapter[] adapters = new ResourceChannelAdapter[CHANNEL_CHAPTER];
	/**
	 * lists.get(c) is handed to adapters[c] when it is created; loadChannels adds to these lists
	 * in place instead of replacing them.
	 */
	private final List<List<Map<String, Object>>> lists = new ArrayList<List<Map<String, Object>>>();
	private ListView lvContent;
	private MenuPopupAdapeter menuAdapter;
	private PopupWindow menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_channel_new);
		lvContent = (ListView) findViewById(R.id.lvContent);
		ViewGroup selectBar = (ViewGroup) findViewById(R.id.selectBar);
		// selectBar needs a child for each channel; each tab's listener captures its own channel
		// number in selected.
		for (int channel = 0; channel < adapters.length; channel++) {
			lists.add(new ArrayList<Map<String, Object>>());
			adapters[channel] = new ResourceChannelAdapter(this, lists.get(channel));
			adapters[channel].setType(channel);
			final int selected = channel;
			selectBar.getChildAt(channel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showChannel(selected);
				}
			});
		}
		// Book is shown first; its list stays empty until loadChannels finishes.
		showChannel(CHANNEL_BOOK);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The channel comes from the adapter on screen, so a click opens the detail type
				// of the visible tab.
				openItem(((ResourceChannelAdapter) lvContent.getAdapter()).getType(), (Map<String, Object>) parent.getItemAtPosition(position));
			}
		});
		findViewById(R.id.ibMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
		// When started with a scanned code in CaptureIsbn, the home screen is set up first and
		// then hands the code to CaptureISBNLoading.
		loadChannels();
		String isbn = getIntent().getStringExtra("CaptureIsbn");
		if (isbn != null) {
			startActivity(new Intent(this, CaptureISBNLoading.class).putExtra("CaptureIsbn", isbn));
		}
	}

	private void showChannel(int channel) {
		lvContent.setAdapter(adapters[channel]);
		ViewGroup selectBar = (ViewGroup) findViewById(R.id.selectBar);
		for (int i = 0; i < selectBar.getChildCount(); i++) {
			selectBar.getChildAt(i).setSelected(i == channel);
		}
	}

	private void loadChannels() {
		// loaded is filled by run and read by onPostExecute; its index must equal the channel
		// number, so the order of the add calls below is fixed: book, journal, newspaper, law,
		// case.
		final List<List<Map<String, Object>>> loaded = new ArrayList<List<Map<String, Object>>>();
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			@Override
			public void run() {
				loaded.add(JsonParser.getGalreRoBookHot(ScholarshipWebInterfaces.BOOK_HOST));
				List<Map<String, Object>> journals = new ArrayList<Map<String, Object>>();
				// The journal query formats JOURNAL_HOST with an empty keyword, page 1 and
				// PAGE_SIZE.
				JsonParser.getGalreRoJournalHot(String.format(ScholarshipWebInterfaces.JOURNAL_HOST, "", 1, PAGE_SIZE), journals, false);
				loaded.add(journals);
				loaded.add(JsonParser.getGalreRoNPHot(ScholarshipWebInterfaces.NEWSPAPER_HOST));
				// Law and case share one request shape; each host takes only the page size, and
				// this loop adds them as entries 3 and 4.
				for (String host : new String[] { ScholarshipWebInterfaces.LAW_HOST, ScholarshipWebInterfaces.CASE_HOST }) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					JsonParser.getSearchResultlawyCaseList(String.format(host, PAGE_SIZE), list);
					loaded.add(list);
				}
			}
		});
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				for (int channel = 0; channel < adapters.length; channel++) {
					// The book and newspaper entries are whatever their parser calls returned; a
					// null entry leaves that channel's list empty, while its adapter is still
					// notified.
					if (loaded.get(channel) != null) {
						lists.get(channel).addAll(loaded.get(channel));
					}
					adapters[channel].notifyDataSetChanged();
				}
			}
		});
		task.execute();
	}

	private void openItem(int channel, Map<String, Object> item) {
		Intent intent;
		// Law and case rows carry their info under resultInfo and open one detail screen, which
		// FROM tells which kind it is.
		if (channel == CHANNEL_LAW || channel == CHANNEL_CASE) {
			intent = new Intent(this, Law_CaseDetailActivity.class);
			intent.putExtra(Law_CaseDetailActivity.INFO, (java.io.Serializable) item.get("resultInfo"));
			intent.putExtra(Law_CaseDetailActivity.FROM, channel == CHANNEL_LAW ? Law_CaseDetailActivity.TYPE_LAW : Law_CaseDetailActivity.TYPE_CASE);
		} else {
			// Book, journal and newspaper rows all hold a BookInfo under hotBook.
			BookInfo book = (BookInfo) item.get("hotBook");
			if (channel == CHANNEL_NEWSPAPER) {
				// Builds the same npCategoryInfo extra that NewspaperOneCategoryInfoActivity
				// reads, with the title used as the newspaper name.
				NPCategoryInfo npCategoryInfo = new NPCategoryInfo();
				npCategoryInfo.setNpid(book.getNpid());
				npCategoryInfo.setNpname(book.getTitle());
				intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);
				intent.putExtra("channel", CHANNEL_NEWSPAPER);
				intent.putExtra("npCategoryInfo", npCategoryInfo);
			} else {
				SearchResultInfo info = new SearchResultInfo();
				// Books are identified by dxid and journals by magid, and both go into the dxid
				// field; the journal screen also gets its extras under BookDetailActivity's keys.
				info.setDxid(channel == CHANNEL_BOOK ? book.getDxid() : book.getMagid());
				info.setTitle(book.getTitle());
				info.setAuthor(book.getAuthor());
				info.setIsbn(book.getIsbn());
				info.setCoverUrl(book.getImgLink());
				info.setDetailUrl(book.getHref());
				intent = new Intent(this, channel == CHANNEL_BOOK ? BookDetailActivity.class : JournalDetailActivity.class);
				intent.putExtra(BookDetailActivity.SEARCH_RESULT_INFO, info);
				intent.putExtra(BookDetailActivity.DX_NUMBER, info.getDxid());
			}
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	private void showMenu(View anchor) {
		// The popup and its adapter are built once and kept; later calls only refresh and show it.
		if (menu == null) {
			// The icon list and the label list run in parallel with ten entries each, and their
			// positions must match the cases in onMenuItem.
			menuAdapter = new MenuPopupAdapeter(this,
					new ArrayList<Integer>(Arrays.asList(R.drawable.menu_login, R.drawable.channel_legislation_normal,
							R.drawable.channel_case_normal, R.drawable.channel_search_bar, R.drawable.resource_channel_newspaper, R.drawable.channel_newspaper_normal,
							R.drawable.menu_collection, R.drawable.menu_books, R.drawable.resource_channel_book, R.drawable.menu_about)),
					new ArrayList<Integer>(Arrays.asList(R.string.menu_login, R.string.legislation, R.string._case,
							R.string.search, R.string.newspaper, R.string.content_center_np_all, R.string.menu_mycollection, R.string.menu_books,
							R.string.library_catalog, R.string.menu_about1)));
			View content = getLayoutInflater().inflate(R.layout.resourch_menu_list, null);
			ListView lvMenu = (ListView) content.findViewById(R.id.lv_menu);
			lvMenu.setAdapter(menuAdapter);
			lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The popup is closed before the chosen entry acts.
					menu.dismiss();
					onMenuItem(position);
				}
			});
			// The last argument makes the popup focusable while it is shown.
			menu = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		// Called on every show, not only when the popup is built.
		menuAdapter.checkLoginState();
		menu.showAsDropDown(anchor);
	}

	private void onMenuItem(int position) {
		// Positions follow the lists in showMenu: 0 login, 1 and 2 law and case categories, 3
		// search, 4 and 5 newspaper categories, 6 favorites, 7 bookshelf, 8 library catalog, and
		// any other position about.
		switch (position) {
		case 0:
			if (LoginHelper.LOGIN_STATE == LoginHelper.LOGINED) {
				// 注销：忘记密码，回到公共账号
				SaveLoginInfo.removePassword(this);
				new LoginHelper(this).login();
			} else {
				// When not logged in, opens the login screen through the action set in
				// ScholarshipConfig.
				startActivity(new Intent(ScholarshipConfig.loginAction));
			}
			// Returns early, so the login entry skips the slide animation the other entries get.
			return;
		case 1:
		case 2:
			startActivity(new Intent(this, LawCaseClassfyActivity.class).putExtra("from", position == 1 ? SearchResultsAdapter.TYPE_LAW : SearchResultsAdapter.TYPE_CASE)
					.putExtra("title", getString(position == 1 ? R.string.legislation : R.string._case)));
			break;
		case 3:
			// The search screen opens on the law channel.
			startActivity(new Intent(this, SearchChannelActivity.class).putExtra("channel", CHANNEL_LAW));
			break;
		case 4:
			startActivity(new Intent(this, NewspaperCategoryPro.class));
			break;
		case 5:
			startActivity(new Intent(this, NewspaperCategorySort.class).putExtra("cateUrl", ScholarshipWebInterfaces.URL_NEWSPAPER_CATE));
			break;
		case 6:
			startActivity(new Intent(this, RssFavoriteActivity.class));
			break;
		case 7:
			startActivity(new Intent(this, BookShelf.class));
			break;
		case 8:
			startActivity(new Intent(this, OpdsLibrariesActivity.class));
			break;
		default:
			startActivity(new Intent(this, AboutGalreRoActivity.class));
		}
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
}
