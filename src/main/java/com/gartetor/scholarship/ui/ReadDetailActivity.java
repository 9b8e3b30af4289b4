/*
 * Shows one law or court-case record, passed in the launching intent, as an HTML page in a
 * WebView. The page has a metadata header built from the record and a detail text fetched on a
 * background thread. onCreate reads the record and its type, restores the saved font level, sets
 * the favorite icon and starts GetDataThread. That thread posts PENDING and then OK to the
 * main-thread handler, which renders a placeholder and then the text or a failure message. The
 * font button cycles sizes through injected JavaScript, the search dialog rebuilds the page with
 * matches highlighted, and the collect button toggles the favorite through ScholarshipManager.
 */
package com.gartetor.scholarship.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elnoren.core.DefaultActivity;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.document.LawyCase;
import com.gartetor.scholarship.util.InputMethodManagerUtil;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;

import java.util.Timer;
import java.util.TimerTask;

public class ReadDetailActivity extends DefaultActivity implements OnClickListener {
	
	private WebView wvRssContent;
	private ScholarshipManager scholarshipManager;
	private LawyCase lawyCaseInfo;
	private ProgressBar pbWait;
	/**
	 * Message.what codes posted by GetDataThread; the handler switches on PENDING and OK.
	 */
	private final int PENDING = 0;
	private final int OK = 1;
	private final int ERROR = 2;
	private ImageView ivFontSize;
	private boolean isFavorite;
	private ImageView ivCollect;
	private ImageView ivShare;
	private ImageView ivSearch;
	private Dialog searchDialog;
	/**
	 * Static defaults, overwritten in initFontSize with pixel sizes read from dimension resources;
	 * being static, the values are shared by every instance.
	 */
	private static int MIN_FONT_SIZE = 8;
	private static int MAX_FONT_SIZE = 14;
	/**
	 * curFontSize is MIN_FONT_SIZE + curFontLevel * fontLevelChange, clamped to [MIN, MAX]; with
	 * MIN 8 and MAX 14, level 1 gives 10 and level 4 gives 16, clamped to 14.
	 */
	private int fontLevelChange = 2;
	private int curFontLevel = 1;
	private int curFontSize;
	/**
	 * True only after the handler has received non-empty text; it gates the search icon and the
	 * search dialog.
	 */
	private boolean loadSuccess = false;
	private GetDataThread thread;
	private int type;
	
	/**
	 * Order matters: initView must run before initFavourite and before the handler touches the
	 * WebView or progress bar, and lawyCaseInfo must be set before initFavourite reads its id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_case_detail);
		scholarshipManager = ScholarshipManager.getInstance();
		initView();
		lawyCaseInfo = (LawyCase) getIntent().getSerializableExtra(Law_CaseDetailActivity.DETAILINFO);
		// Type defaults to TYPE_LAW when the extra is absent; it selects both the header fields
		// and the favorite field mapping.
		type = getIntent().getIntExtra(Law_CaseDetailActivity.FROM, Law_CaseDetailActivity.TYPE_LAW);
		initFontSize();
		initFavourite();
		loadData();
	}
	
	private void initFavourite() {
		if (scholarshipManager.isInFavorite(lawyCaseInfo.getDxid())) {
			isFavorite = true;
			ivCollect.setImageResource(R.drawable.rss_collected);
		} else {
			isFavorite = false;
			ivCollect.setImageResource(R.drawable.rss_uncollected);
		}
	}
	
	/**
	 * The old thread is only flagged as finished; run checks the flag just once, before fetching,
	 * so a thread already past that check still posts its result.
	 */
	private void loadData() {
		if (thread != null) {
			thread.setFinished(true);
			thread = null;
		}
		thread = new GetDataThread();
		thread.start();
		// Messages are handled later on the main thread, so this reset lands before the new
		// thread's OK is processed when loadData runs on that thread.
		loadSuccess = false;
	}
	
	/**
	 * Keeps the last loaded plain text; searches always highlight from this copy, so a new search
	 * drops the previous highlights.
	 */
	String readText = "";
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, and
	 * all rendering runs there.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				// a failed load posts Boolean.FALSE instead of text
				readText = msg.obj instanceof String ? (String) msg.obj : "";
				// Empty text, including the Boolean.FALSE case mapped to "", renders the fixed
				// failure message, and loadSuccess stays false.
				if (!StringUtil.isEmpty(readText)) {
					finishLoad(readText);
					loadSuccess = true;
				} else {
					finishLoad("加载失败");
				}
				ivSearch.setVisibility(loadSuccess ? View.VISIBLE : View.GONE);
				break;
			case PENDING:
				preLoad();
				break;
			}
		}
	};
	
	/**
	 * Renders the header with a loading text and raises the spinner above the WebView until
	 * finishLoad hides it.
	 */
	private void preLoad() {
		String titleString = addTitleBar(lawyCaseInfo);
		loadWVRssContent(wvRssContent, titleString, "正在载入...");
		pbWait.setVisibility(View.VISIBLE);
		pbWait.bringToFront();
	}
	
	private void finishLoad(String readText) {
		String titleString = addTitleBar(lawyCaseInfo);
		loadWVRssContent(wvRssContent, titleString, readText);
		pbWait.setVisibility(View.GONE);
	}
	
	/**
	 * String.replace swaps every literal occurrence; for example, readText "a法b法" with target "法"
	 * wraps both characters in the highlight span. When there is no match, a toast names the term
	 * and the page stays unchanged.
	 */
	private void markTargetStr(String readText, String targetStr) {
		String titleString = addTitleBar(lawyCaseInfo);
		int index = readText.indexOf(targetStr);
		if (index >= 0) {
			String htmlStr = markFont(targetStr);
			String s = readText.replace(targetStr, htmlStr);
			loadWVRssContent(wvRssContent, titleString, s);
			pbWait.setVisibility(View.GONE);
		} else {
			ToastManager.showTextToast(this, String.format(getString(R.string.content_search_words_result_tip), targetStr));
		}
	}
	
	/**
	 * An empty target is returned unchanged; the span's yellow background comes from the CSS in
	 * getHtmlContent.
	 */
	private String markFont(String targetStr) {
		if (!com.elnoren.core.util.StringUtil.isEmpty(targetStr))
			return "<span  class=\"highlight\">" + targetStr + "</span>";
		else
			return targetStr;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * The exit animation is set right after super.finish so it applies to this activity's close.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}
	
	/**
	 * Builds the header: an HTML-encoded title, then one labelled line per non-null field for the
	 * current type, inside the first div of the page. setFont skips index 0, so this header keeps
	 * its size. Labels are padded with &nbsp; to align column widths.
	 */
	private String addTitleBar(LawyCase lawyCase) {
		StringBuilder html = new StringBuilder();
		html.append("<font size=\"5\"><strong>"); //标题
		if (lawyCase.getTitle() != null) {
			html.append(TextUtils.htmlEncode(lawyCase.getTitle()));
		}
		html.append("</strong></font>");
		html.append("<div style=\"line-height:160%\"> ");
		if (type == Law_CaseDetailActivity.TYPE_LAW) {
			if (lawyCase.getUnit() != null) {
				connectStr("发布单位", lawyCase.getUnit(), html);
			}
			if (lawyCase.getPubDate() != null) {
				connectStr("发布时间", lawyCase.getPubDate(), html);
			}
			if (lawyCase.getEffdate() != null) {
				connectStr("实施时间", lawyCase.getEffdate(), html);
			}
			if (lawyCase.getEff() != null) {
				connectStr("时&nbsp;&nbsp;效&nbsp;&nbsp;性", lawyCase.getEff(), html);
			}
			if (lawyCase.getRn() != null) {
				connectStr("文&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;号", lawyCase.getRn(), html);
			}
		} else if (type == Law_CaseDetailActivity.TYPE_CASE) {
			if (lawyCase.getJchart() != null) {
				connectStr("审理法院", lawyCase.getJchart(), html);
			}
			if (lawyCase.getGistName() != null) {
				connectStr("案&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;由", lawyCase.getGistName(), html);
			}
			if (lawyCase.getTypeName() != null) {
				connectStr("裁判类型", lawyCase.getTypeName(), html);
			}
			if (lawyCase.getProName() != null) {
				connectStr("审判程序", lawyCase.getProName(), html);
			}
			if (lawyCase.getRn() != null) {
				connectStr("案&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;号", lawyCase.getRn(), html);
			}
		}
		html.append("</div>");
		html.append("<hr>");
		return html.toString();
	}
	
	/**
	 * Empty or null content adds nothing; the label is appended raw because it carries entities,
	 * while the content is HTML-encoded.
	 */
	private void connectStr(String title, String content, StringBuilder html) {
		if (!StringUtil.isEmpty(content)) {
			html.append("<font size=\"3\" color=\"#333333\"><strong>");
			html.append(title);
			html.append(":</strong></font>");
			html.append("<font size=\"3\" color=\"#666666\">").append(TextUtils.htmlEncode(content)).append("<br /></font>");
		}
	}
	
	private void loadWVRssContent(WebView wvRssContent, String html, String content) {
		String htmlContent = getHtmlContent(wvRssContent.getContext(), html, content);
		wvRssContent.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory().getAbsolutePath(),
				htmlContent, "text/html", "utf-8", null);
	}
	
	/**
	 * Content is inserted without encoding, since it is HTML and may carry highlight spans. The
	 * script embeds the current size, so every reload renders at curFontSize.
	 */
	private String getHtmlContent(Context context, String html, String content) {
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<html><head><style type=\"text/css\">");
		htmlBuilder.append("@font-face {font-family:'myfont';src: url('Aaargh.ttf')}");
		htmlBuilder.append("p,#content_rss{text-indent:2em;line-height:1.6;word-break:break-all;}");
		htmlBuilder.append("body {font-family:'myfont';}");
		htmlBuilder.append("h4{margin-top:5px;margin-bottom:5px;").append("color:gray;font-weight:normal;}");
		htmlBuilder.append("img{display:block;}");
		
		htmlBuilder.append("span.highlight{background-color:yellow}");

		
		htmlBuilder.append("</style>");
		htmlBuilder.append(setTextSizeScript(context));
		htmlBuilder.append("</head><body>");
		htmlBuilder.append(html);
		htmlBuilder.append("<div id='content_rss'>");
		htmlBuilder.append(content);
		htmlBuilder.append("</div>");
		htmlBuilder.append("</body></html>");
		return htmlBuilder.toString();
	}
	
	/**
	 * Posts PENDING before any work so the placeholder appears at once. It then fetches through
	 * JsonParser and posts OK with the text. A missing record, an empty URL or a finished flag
	 * posts Boolean.FALSE instead.
	 */
	class GetDataThread extends Thread {
		
		private boolean finished = false;
		
		@Override
		public void run() {
			handler.obtainMessage(PENDING).sendToTarget();
			if (lawyCaseInfo != null && !com.elnoren.core.util.StringUtil.isEmpty(lawyCaseInfo.getReadUrl()) && !isFinished()) {
				String readText = JsonParser.getReadDetail(lawyCaseInfo.getReadUrl());
				readText = StringUtil.setColorToTextView(readText);
				handler.obtainMessage(OK, readText).sendToTarget();
			} else {
				handler.obtainMessage(OK, Boolean.valueOf(false)).sendToTarget();
			}
		}
		
		public boolean isFinished() {
			return finished;
		}
		
		public void setFinished(boolean finished) {
			this.finished = finished;
		}
		
	}
	
	/**
	 * The level comes from SaveLoginInfo, so the size chosen in an earlier session is restored
	 * before any page is built.
	 */
	private void initFontSize() {
		curFontLevel = SaveLoginInfo.getFontLevel(this);
		MIN_FONT_SIZE = getResources().getDimensionPixelSize(R.dimen.rss_content_min_text_size);
		MAX_FONT_SIZE = getResources().getDimensionPixelSize(R.dimen.rss_content_max_text_size);
		calcFontSize();
	}
	
	/**
	 * Clamping covers levels in both directions; with MIN 8 and MAX 14, level 5 gives 18, cut to
	 * 14, and a negative level falls back to 8.
	 */
	private void calcFontSize() {
		curFontSize = MIN_FONT_SIZE + curFontLevel * fontLevelChange;
		curFontSize = Math.min(curFontSize, MAX_FONT_SIZE);
		curFontSize = Math.max(curFontSize, MIN_FONT_SIZE);
	}
	
	/**
	 * Converts sp to px and calls the page's setFont directly, resizing without a reload.
	 */
	private void updateFontSize() {
		int pxCurFontSize = DisplayUtil.sp2px(this, curFontSize);
		wvRssContent.loadUrl("javascript:setFont('" + pxCurFontSize + "px')");
	}
	
	/**
	 * Both setFont and the onload handler loop from index 1, so the first div, the metadata
	 * header, keeps its size while the content div takes the chosen size.
	 */
	private String setTextSizeScript(Context context) {
		return "<script language=\"javascript\" type=\"text/javascript\">" + "function setFont(size) {"
				+ "var obj = document.getElementsByTagName('div');" + "for (i = 1, len = obj.length; i < len; i++) {"
				+ "obj[i].style.fontSize = size;" + "}}"
				+ "window.onload=function setFonts() {" + "var obj = document.getElementsByTagName('div');"
				+ "for (i = 1, len = obj.length; i < len; i++) {" + "obj[i].style.fontSize = '"
				+ DisplayUtil.sp2px(context, curFontSize) + "px';" + "}}" + "</script>";
	}
	
	private String setTextSizeScript2(Context context) {
		return "<script language=\"javascript\" type=\"text/javascript\">" + "window.onload = function() {"
				+ "var initSize = '" + DisplayUtil.sp2px(context, curFontSize) + "px';" + "setFont(initSize);" + "};"
				+ "function setFont(size) {"
				+ "var content = document.getElementById(\"contentArea\"),"
				+ "divs = content.getElementsByTagName(\"div\"),"
				+ "fonts = content.getElementsByTagName(\"font\"),"
				+ "i = 0," + "len = 0;" + "content.style.fontSize = size;"
				+ "for (i = 0, len = divs.length; i < len; i++) {" + "divs[i].style.fontSize = size;" + "}"
				+ "for (i = 0, len = fonts.length; i < len; i++) {" + "fonts[i].style.fontSize = size;" + "}" + "}"
				+ "</script>";
	}
	
	/**
	 * JavaScript must stay enabled for setFont. File access serves the file: base, while access
	 * from file URLs to other files or origins stays off.
	 */
	private void initView() {
		wvRssContent = (WebView) view(R.id.rss_read);
		pbWait = (ProgressBar) view(R.id.pbRssReadWait);
		ivCollect = (ImageView) view(R.id.rss_read_collect);
		ivShare = (ImageView) view(R.id.rss_read_share);
		ivSearch = (ImageView) view(R.id.content_search_words);
		ivFontSize = (ImageView) view(R.id.rss_read_text);
		ivShare.setVisibility(View.GONE);
		ivCollect.setVisibility(View.VISIBLE);
		ivFontSize.setOnClickListener(this);
		ivCollect.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		WebSettings settings = wvRssContent.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true); // 允许app访问file
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wvRssContent.setWebChromeClient(new WebChromeClient());
		wvRssContent.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		wvRssContent.setFocusable(true);
	}
	
	/**
	 * Each click persists the level so the next session starts at this size.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rss_read_text) {
			// The check uses the size before the increment; with MIN 8 and MAX 14, clicks step 10
			// → 12 → 14 and then wrap back to level 1 at 10.
			if (curFontSize < MAX_FONT_SIZE) { // 如果字体小于最大值，修改字体，否则，进入下一循环，即恢复最初大小
				curFontLevel += 1;
			} else {
				curFontLevel = 1;
			}
			calcFontSize();
			saveFontLevel(curFontLevel);
			updateFontSize();
		} else if (id == R.id.rss_read_collect) {
			// isFavorite reflects the state last shown on the icon; setCollectView updates it
			// after each add or delete.
			if (isFavorite) {
				scholarshipManager.deleteFromFavorite(lawyCaseInfo.getDxid());
				setCollectView(false);
			} else {
				scholarshipManager.add2Favorite(getFavoriteInfo());
				setCollectView(true);
			}
		} else if (id == R.id.content_search_words) {
			if (loadSuccess)
				showSearchDilog();
		}
		
	}
	
	/**
	 * The dialog and its listeners are built only on the first call and reused afterwards; view is
	 * inflated only on that first call.
	 */
	private void showSearchDilog() {
		View view = null;
		if (searchDialog == null) {
			view = getDialogView();
			final EditText edit2 = (EditText) view.findViewById(R.id.myedit2);
			
			edit2.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						searchWords(edit2);
					}
					// Returning true consumes every editor action, not only the search action.
					return true;
				}
			});
			
			searchDialog = createDialog();
			view.findViewById(R.id.btn_yes).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchWords(edit2);
				}
			});
			view.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchDialog.dismiss();
				}
			});
			setDialogView(view, searchDialog);
		}
		searchDialog.show();
		InputMethodManagerUtil.openInputMethodManager(this, view, 300);
	}
	
	/**
	 * Whichever branch runs, the dialog and keyboard are dismissed 500 ms later on a Timer, which
	 * then cancels itself.
	 */
	private void searchWords(final EditText edit2) {
		String words = edit2.getText().toString().trim();
		if (com.elnoren.core.util.StringUtil.isEmpty(words)) {
			ToastManager.showTextToast(this, R.string.content_search_words);
		} else {
			markTargetStr(readText, words);
		}
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				searchDialog.dismiss();
				InputMethodManagerUtil.closeWindowSoftInput(edit2.getContext(), edit2);
				timer.cancel();
			}
		}, 500);
	}
	
	private void setDialogView(View view, Dialog dialog) {
		dialog.setContentView(view);
	}
	
	private Dialog createDialog() {
		return new Dialog(this, R.style.Theme_Search_words);
	}
	
	private View getDialogView() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_default, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
	
	/**
	 * Keeps isFavorite, the icon and the toast in step for both directions.
	 */
	private void setCollectView(boolean isAdd) {
		if (isAdd) {
			isFavorite = true;
			ivCollect.setImageResource(R.drawable.rss_collected);
			ToastManager.showTextToast(this, getString(R.string.message_add_to_favorite));
		} else {
			isFavorite = false;
			ivCollect.setImageResource(R.drawable.rss_uncollected);
			ToastManager.showTextToast(this, getString(R.string.message_remove_from_favorite));
		}
	}
	
	/**
	 * Favorite fields are mapped differently per type. For a law, effdate goes to article, eff to
	 * cover and unit to author. For a case, typeName goes to pubData, gistName to article, jchart
	 * to cover and proName to author.
	 */
	private RssFavoriteInfo getFavoriteInfo() {
		LawyCase lawyCase = lawyCaseInfo;
		RssFavoriteInfo rssFavoriteInfo = new RssFavoriteInfo();
		rssFavoriteInfo.setNewsId(lawyCase.getDxid());
		// When the record is already a favorite, or the type is neither constant, only the news id
		// is filled.
		if (!isFavorite) {
			if (type == Law_CaseDetailActivity.TYPE_LAW) {
				rssFavoriteInfo.setNewsId(lawyCase.getDxid());
				rssFavoriteInfo.setTitle(lawyCase.getTitle());
				rssFavoriteInfo.setPubData(lawyCase.getPubDate());
				rssFavoriteInfo.setResourceType(RssSubscriptionType.Type_law);
				rssFavoriteInfo.setArticle(lawyCase.getEffdate());
				rssFavoriteInfo.setDetailUrl(lawyCase.getDetailUrl());
				rssFavoriteInfo.setCover(lawyCase.getEff());
				rssFavoriteInfo.setAbstracts(lawyCase.getText());
				rssFavoriteInfo.setAuthor(lawyCase.getUnit());
				// Insert time is seconds since the epoch, narrowed to int.
				rssFavoriteInfo.setInsertTime((int) (System.currentTimeMillis() / 1000));
				rssFavoriteInfo.setIsbn(lawyCase.getRn());
				// getStringExtra returns null when the launching intent carries no "keyword"
				// extra.
				rssFavoriteInfo.setOwner(getIntent().getStringExtra("keyword"));
			} else if (type == Law_CaseDetailActivity.TYPE_CASE) {
				rssFavoriteInfo.setNewsId(lawyCase.getDxid());
				rssFavoriteInfo.setTitle(lawyCase.getTitle());
				rssFavoriteInfo.setPubData(lawyCase.getTypeName());
				rssFavoriteInfo.setArticle(lawyCase.getGistName());
				rssFavoriteInfo.setAbstracts(lawyCase.getText());
				rssFavoriteInfo.setIsbn(lawyCase.getRn());
				rssFavoriteInfo.setDetailUrl(lawyCase.getDetailUrl());
				rssFavoriteInfo.setCover(lawyCase.getJchart());
				rssFavoriteInfo.setInsertTime((int) (System.currentTimeMillis() / 1000));
				rssFavoriteInfo.setAuthor(lawyCase.getProName());
				rssFavoriteInfo.setOwner(getIntent().getStringExtra("keyword"));
				rssFavoriteInfo.setResourceType(RssSubscriptionType.Type_case);
			}
		}
		return rssFavoriteInfo;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Stores the level through SaveLoginInfo, where initFontSize reads it back.
	 */
	private void saveFontLevel(int curFontLevel) {
		SaveLoginInfo.saveFontLevel(this, curFontLevel);
	}
	
}
