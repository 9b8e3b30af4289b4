/*
 * Shows one newspaper article's reader page in a WebView that a fragment hosts inside this
 * activity. The activity adds NPWebViewFragment once, passing it the SearchResultInfo from the
 * intent extra "np_detail_info". The fragment downloads the reader URL's HTML on a worker thread
 * and posts PENDING, OK or ERROR messages to a main-thread Handler. The Handler wraps the text in
 * a generated page that carries image-resize and font-size scripts. The toolbar icons toggle the
 * favorite state through ScholarshipManager, cycle a saved font level, and open a search dialog
 * that reloads the page with matches highlighted, using the fields readText and loadSuccess that
 * the download fills.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.util.InputMethodManagerUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import roboguice.fragment.RoboFragment;

public class NewsPaperReadActivity2 extends DefaultFragmentActivity {

	private NPWebViewFragment fragment;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the content container is empty, so a recreated activity
		// reuses the restored fragment instead of stacking a second one; in that case the fragment
		// field stays null.
		if(null == fm.findFragmentById(android.R.id.content)){
			SearchResultInfo npInfo = (SearchResultInfo) getIntent().getSerializableExtra("np_detail_info");
			fragment = NPWebViewFragment.newInstance(npInfo);
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	};
	
	@Override
	public void onBackPressed() {
		setFinish();
	}

	/**
	 * Calls super.finish() directly, so the overridden finish() below can route through here
	 * without recursing, and every way of closing the screen gets the same exit animation.
	 */
	private void setFinish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left ,R.anim.slide_out_right);
	}
	public void finish() {
		setFinish();
	}
	
    public static class NPWebViewFragment extends RoboFragment implements View.OnClickListener {
		private WebView wvRssContent;
		private Activity mActivity;
		private int type;
		private TextView tvTitle;
		private ImageView ivCollect;
		private ImageView ivShare;
		private ImageView ivFontSize;
		private ProgressBar pbWait;
		private GetDataThread thread;
		private boolean isFavorite;
		//文章详情
		private SearchResultInfo npInfo;
		private ScholarshipManager scholarshipManager;
		private View topTitleView;

		/**
		 * These defaults are replaced in initFontSize by pixel sizes from dimension resources;
		 * being static, the values are shared by all instances.
		 */
		private static int MAX_FONT_SIZE = 14;
		private static int MIN_FONT_SIZE = 8;

		/**
		 * Message codes for the handler: PENDING shows the loading state, OK carries the
		 * downloaded text, and ERROR shows the failure text.
		 */
		private final int PENDING = 0, OK = 1, ERROR = 2;

		/**
		 * Each font level adds fontLevelChange to MIN_FONT_SIZE; curFontLevel is saved through
		 * SaveLoginInfo.
		 */
		private int fontLevelChange = 2;
		private int curFontLevel = 1;
		private int curFontSize;
		
	    public static NPWebViewFragment newInstance(SearchResultInfo npInfo){
	    	NPWebViewFragment fragment = new NPWebViewFragment();
	    	Bundle bundle = new Bundle();
	    	bundle.putSerializable("np_info", npInfo);
	    	fragment.setArguments(bundle);
	    	return fragment;
	    }
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.lay_case_detail, container, false);
			wvRssContent = (WebView) rootView.findViewById(R.id.rss_read);
			pbWait = (ProgressBar) rootView.findViewById(R.id.pbRssReadWait);
			
			topTitleView = rootView.findViewById(R.id.title);// 顶部
			topTitleView.setVisibility(View.VISIBLE);
			tvTitle = (TextView) topTitleView.findViewById(R.id.tvTitle);
			topTitleView.findViewById(R.id.btnDone).setVisibility(View.GONE);
			
			ivCollect = (ImageView) rootView.findViewById(R.id.rss_read_collect);
			ivShare = (ImageView) rootView.findViewById(R.id.rss_read_share);
			ivFontSize = (ImageView) rootView.findViewById(R.id.rss_read_text);
			ivSearch = (ImageView) rootView.findViewById(R.id.content_search_words);
			
			initView();
			
			npInfo = (SearchResultInfo) getArguments().getSerializable("np_info");
			
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mActivity = activity;
			scholarshipManager = ScholarshipManager.getInstance();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			type = getArguments().getInt("from", 0);
			npInfo = (SearchResultInfo) getArguments().getSerializable("np_info");
			tvTitle.setText(npInfo.getTitle());
			initFontSize();
			initFavourite();
			// initFontSize must run before loadData, because the page built in getHtmlContent
			// reads curFontSize.
			loadData();
		}
		
		private void initFavourite(){
    		if(scholarshipManager.isInFavorite(npInfo.getDxid())){
    			isFavorite = true;
    			ivCollect.setImageResource(R.drawable.rss_collected);
    		}else{
    			isFavorite = false;
    			ivCollect.setImageResource(R.drawable.rss_uncollected);
    		}
    	}
		
		private void loadData(){
				// The earlier thread is only flagged, not stopped; its run method reads the flag
				// once, before the network fetch.
				if (thread != null ) {
					// interrupt不会立马停止线程的运行，，所以设置标志
					thread.setFinished(true);
					thread = null;
				}
				loadSuccess = false;
				thread = new GetDataThread();
				thread.start();
		}
		
		class GetDataThread extends Thread {
			private boolean finished = false;

			public void run() {
				// PENDING goes first so the placeholder page and spinner appear before the
				// blocking download.
				handler.obtainMessage(PENDING).sendToTarget();
				// A missing article, an empty reader URL or a cancelled thread ends with ERROR;
				// the handler ignores the Boolean payload.
				if (npInfo == null || com.elnoren.core.util.StringUtil.isEmpty(npInfo.getReaderUrl()) ||
						isFinished()) {
					handler.obtainMessage(ERROR, Boolean.valueOf(false)).sendToTarget();
					return;
				}
				// The fetch blocks this worker thread, which keeps network work off the main
				// thread; an empty result is reported as ERROR.
				String readText = NetUtil.getString(npInfo.getReaderUrl());
				if(com.elnoren.core.util.StringUtil.isEmpty(readText)){
					handler.obtainMessage(ERROR, Boolean.valueOf(false)).sendToTarget();
					return;
				}
				readText = filterTitle(readText);
				handler.obtainMessage(OK, readText).sendToTarget();
			}

			public boolean isFinished() {
				return finished;
			}

			public void setFinished(boolean finished) {
				this.finished = finished;
			}
		}

		/**
		 * Loads a small placeholder page and raises the spinner above the WebView until OK or
		 * ERROR arrives.
		 */
		final void preLoad() {
			loadWVRssContent(wvRssContent, "", "正在载入...");
			pbWait.setVisibility(View.VISIBLE);
			pbWait.bringToFront();
		}
		
		final void finishLoad(String readText) {
			String titleString = "";
			String s = addImgScript2Data(readText);
			loadWVRssContent(wvRssContent, titleString, s);
			pbWait.setVisibility(View.GONE);
		}
		
		/**
		 * Appends a bold key and a grey value as HTML only when the value is non-empty; with an
		 * empty value nothing is written.
		 */
		private void connectStr(String key, String value, StringBuilder sb){
			if(!StringUtil.isEmpty(value)){
				sb.append("<font size=\"3\" color=\"#333333\"><strong>");
				sb.append(key);
				sb.append(":</strong></font>");
				sb.append("<font size=\"3\" color=\"#666666\">").append(value).append("<br /></font>");
			}
		}
		
		private void loadWVRssContent(WebView wvRss, String title, String s) {
			String htmlContent = getHtmlContent(wvRss.getContext(), title, s);
			
			// Using the external storage directory as the file base URL makes relative references
			// in the page, such as the font file in the style block, resolve inside that
			// directory.
			wvRss.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory().getAbsolutePath(), htmlContent,
					"text/html", "utf-8", null);
		}
		
		/**
		 * The title goes before the content div, so with an empty title the div with id
		 * content_rss is the first div in the document; its inline font size comes from
		 * curFontSize converted with sp2px.
		 */
		private String getHtmlContent(Context context, String title, String s) {
			return "<html><head><style type=\"text/css\">@font-face {font-family:'myfont';src: url('Aaargh.ttf')}p,#content_rss{text-indent:2em;line-height:1.6;word-break:break-all;}body {font-family:'myfont';}h4{margin-top:5px;margin-bottom:5px;}img{display:block;}span.highlight{background-color:yellow}</style>"
					+ resizeImageScript(context)
					+ setTextSizeScript2(context) + "</head><body onload=\"javascript:ResizeImages();\"></head>"
					+ "<body>"
					+ title
					+ "<div id='content_rss' style='font-size:" + DisplayUtil.sp2px(context, curFontSize) + "px'>" + s
					+ "</div></body></html>";
		}

		/**
		 * A literal, case-sensitive replace: each "<img" gets an onload handler that calls
		 * ResizeImage, while "<IMG" is left unchanged.
		 */
		private String addImgScript2Data(String data) {
			return data.replace("<img", "<img onload=\"ResizeImage(this);\" ");
		}

		/**
		 * ResizeImage compares an image's natural width with a third of the body width. Example
		 * with a body 360 wide: a 200x100 image exceeds 120, so it becomes 360x180 with no
		 * padding; a 100x50 image does not, so it is tripled to 300x150 and padded by 30px on each
		 * side to center it.
		 */
		private String resizeImageScript(Context context) {
			StringBuilder imageSB = new StringBuilder();
			imageSB.append("<script language=\"javascript\" type=\"text/javascript\">");
			
			imageSB.append("function ResizeImage(myimg) {");
			imageSB.append("var image = new Image();");
			imageSB.append("image.src = myimg.src;");
			imageSB.append("var oldwidth;");
			imageSB.append("var maxwidth;");
			imageSB.append("var minwidth;");
			imageSB.append("var width=image.width;");
			imageSB.append("var height=image.height;");
			imageSB.append("var screenWith=document.body.clientWidth;");
			imageSB.append("var maxwidth= screenWith ;");
			imageSB.append("var minwidth =screenWith * 1/3 ; ");
	
			imageSB.append("\tif(width > minwidth){");
			imageSB.append("\t\toldwidth = width;");
			imageSB.append("\t\twidth = maxwidth;");
			imageSB.append("\t\theight = height * maxwidth / oldwidth;");
			imageSB.append("\t}");
			imageSB.append("\telse {");
			imageSB.append("\t\twidth = width * 3;");
			imageSB.append("\t\theight = height * 3;");
			imageSB.append("\t}");
			imageSB.append("var horizontalPadding = (screenWith - width) /2 ;");
			imageSB.append("myimg.style.paddingLeft  = horizontalPadding+\"px\";");
			imageSB.append("myimg.style.paddingRight  = horizontalPadding+\"px\";");
			imageSB.append("myimg.width = width;");
			imageSB.append("myimg.height = height;");
			imageSB.append("}");
			
			// The script is logged before its closing tag is appended.
			L.i("lxy*******************", imageSB.toString());
			imageSB.append("</script>");
			return imageSB.toString();
		}

		private void initFontSize() {
			curFontLevel = SaveLoginInfo.getFontLevel(mActivity);
			MIN_FONT_SIZE = getResources().getDimensionPixelSize(R.dimen.rss_content_min_text_size);
			MAX_FONT_SIZE = getResources().getDimensionPixelSize(R.dimen.rss_content_max_text_size);
			L.e("curFontLevel", "curFontLevel " + curFontLevel);
			calcFontSize();
		}

		/**
		 * Worked example with MIN 8, MAX 14 and a step of 2: level 1 gives 10, level 3 gives 14,
		 * and level 4 gives 16, which is clamped to 14; a negative level is raised to 8.
		 */
		private void calcFontSize() {
			curFontSize = MIN_FONT_SIZE + curFontLevel * fontLevelChange;
			curFontSize = Math.min(curFontSize, MAX_FONT_SIZE);
			curFontSize = Math.max(curFontSize, MIN_FONT_SIZE);
		}

		/**
		 * Changes the size inside the page already loaded by calling its setFont script, with no
		 * reload.
		 */
		private void updateFontSize() {
			int pxCurFontSize = DisplayUtil.sp2px(mActivity, curFontSize);
			wvRssContent.loadUrl("javascript:setFont('" + pxCurFontSize + "px')");
		}

		/**
		 * This variant's setFont and onload size only the first div in the document.
		 */
		private String setTextSizeScript(Context context) {
			return "<script language=\"javascript\" type=\"text/javascript\">function setFont(size) {var obj = document.getElementsByTagName('div');obj[0].style.fontSize = size;}window.onload=function setFonts() {var obj = document.getElementsByTagName('div');obj[0].style.fontSize = '"
					+ DisplayUtil.sp2px(context, curFontSize) + "px';}</script>";
		}

		/**
		 * The loops start at index 1, so they skip the first div in the document (content_rss when
		 * the title is empty), and that div keeps the inline size set in getHtmlContent; every
		 * later div gets the new size.
		 */
		private String setTextSizeScript2(Context context) {
			return "<script language=\"javascript\" type=\"text/javascript\">function setFont(size) {var obj = document.getElementsByTagName('div');for (i = 1, len = obj.length; i < len; i++) {obj[i].style.fontSize = size;}}window.onload=function setFonts() {var obj = document.getElementsByTagName('div');for (i = 1, len = obj.length; i < len; i++) {obj[i].style.fontSize = '"
					+ DisplayUtil.sp2px(context, curFontSize) + "px';}}</script>";
		}

		/**
		 * Removes each h1 that has attributes and holds only a <b> element, for example <h1
		 * class="t"><b>Name</b></h1>; an h1 with no attributes does not match because the pattern
		 * needs a space after h1, and since . does not match line breaks, a heading split across
		 * lines is kept.
		 */
		private String filterTitle(String readText) {
			readText = readText.trim();
			String patternStrs = "(<h1 (.+?)>)(<b>(.+?)</b>)(</h1>)";
			Pattern pattern = Pattern.compile(patternStrs);
			return pattern.matcher(readText).replaceAll("");
		}

		/**
		 * Built while the fragment is constructed on the main thread, so messages from
		 * GetDataThread are handled on the UI thread, where the WebView can be touched.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case OK:
					
					// The raw text is kept in the shared field so later searches highlight against
					// the unmarked original.
					readText = (String) msg.obj;
					if(!StringUtil.isEmpty(readText)){
						finishLoad(readText);
						loadSuccess = true;
					}else{
						finishLoad("加载失败");
						loadSuccess = false;
					}
					// The search icon is shown only after a successful load; the ERROR case leaves
					// loadSuccess false, as loadData set it.
					ivSearch.setVisibility(loadSuccess?View.VISIBLE:View.GONE);
					break;
				case ERROR:
					finishLoad("加载失败");
					break;
				case PENDING:
					preLoad();
					break;
				}
			};
		};

		/**
		 * JavaScript must be on for ResizeImage and setFont to run, and file access lets the file
		 * base URL work, while cross-file access from file URLs is turned off on Jelly Bean and
		 * later, where those settings exist.
		 */
		private void initView() {
			ivShare.setVisibility(View.GONE);
			ivCollect.setVisibility(View.VISIBLE);
			ivFontSize.setOnClickListener(this);
			ivCollect.setOnClickListener(this);
			ivSearch.setOnClickListener(this);
			
			WebSettings settings = wvRssContent.getSettings();
			settings.setDefaultTextEncodingName("utf-8");
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccess(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				settings.setAllowFileAccessFromFileURLs(false);
				settings.setAllowUniversalAccessFromFileURLs(false);
			}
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

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Cycles the size: while curFontSize is below MAX the level rises; at MAX it returns
			// to level 1. With MIN 8 and MAX 14, the levels 1, 2 and 3 give 10, 12 and 14, and the
			// next click gives 10 again.
			if (id == R.id.rss_read_text) {
				if (curFontSize < MAX_FONT_SIZE) {
					curFontLevel++;
				} else {
					curFontLevel = 1;
				}
				calcFontSize();
				saveFontLevel(curFontLevel);
				updateFontSize();
			} else if (id == R.id.rss_read_collect) {
				// Chooses add or delete from the in-memory isFavorite flag, which initFavourite
				// sets and setCollectView keeps current.
				if(isFavorite){
					scholarshipManager.deleteFromFavorite(npInfo.getDxid());
					setCollectView(false);
				}else{
					scholarshipManager.add2Favorite(getFavoriteInfo());
					setCollectView(true);
				}
			} else if (id == R.id.content_search_words && loadSuccess) {//搜索内容，搜索成功才能展示搜索框
				showSearchDilog();
			}
		}

		/**
		 * The dialog and its listeners are built once and reused, so view is set only on the first
		 * call.
		 */
		private void showSearchDilog() {
			View view = null;
			if (searchDialog == null) {
				view = getDialogView();
				final EditText edit2 = (EditText) view.findViewById(R.id.myedit2);
				edit2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searchWords(edit2);
						}
						return true;
					}
				});
				searchDialog = createDialog();
				view.findViewById(R.id.btn_yes).setOnClickListener(new android.view.View.OnClickListener() {
					
					public void onClick(View v) {
						searchWords(edit2);
					}
				});
				view.findViewById(R.id.btn_no).setOnClickListener(new android.view.View.OnClickListener() {
					
					public void onClick(View v) {
						searchDialog.dismiss();
					}
				});
				setDialogView(view, searchDialog);
			}
			searchDialog.show();
			InputMethodManagerUtil.openInputMethodManager(getActivity(), view, 300);
		}

		/**
		 * Replaces every occurrence of the search text in the raw HTML with a highlighted span and
		 * reloads the whole page, which rebuilds it at the current curFontSize; if the text is
		 * absent, only a toast is shown.
		 */
		private void markTargetStr(String readText, String targetStr) {
			String titleString = "";
			if (readText.indexOf(targetStr) >= 0) {
				String htmlStr = markFont(targetStr);
				String s = readText.replace(targetStr, htmlStr);
				loadWVRssContent(wvRssContent, titleString, s);
				pbWait.setVisibility(View.GONE);
			} else {
				ToastManager.showTextToast(getActivity(), String.format(getString(R.string.content_search_words_result_tip), targetStr));
			}
		}
		
		/**
		 * Empty text is returned as is, so nothing is wrapped.
		 */
		private String markFont(String targetStr){
			return !com.elnoren.core.util.StringUtil.isEmpty(targetStr) ? "<span  class=\"highlight\">" + targetStr + "</span>"
					: targetStr;
		}
		
		Dialog searchDialog;
		ImageView ivSearch;
		/**
		 * Searches always start from readText, the unmarked download, so each new search replaces
		 * the previous highlight rather than adding to it. After 500 ms a timer closes the dialog
		 * and the soft keyboard, then cancels itself to end its thread.
		 */
		final void searchWords(final EditText edit2){
			String words = edit2.getText().toString().trim();
			if(com.elnoren.core.util.StringUtil.isEmpty(words)){
				ToastManager.showTextToast(getActivity(), R.string.content_search_words);
			}else{
				markTargetStr(readText, words);
			}
			
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				public void run() {
					
					searchDialog.dismiss();
					InputMethodManagerUtil.closeWindowSoftInput(edit2.getContext(), edit2);
					timer.cancel();
				}
			}, 500);
		}

	/**
	 * Shared by the download handler, the search button and searchWords: loadSuccess gates the
	 * search dialog, and readText holds the last successfully loaded article text.
	 */
	boolean loadSuccess;
	String readText;

		private void setDialogView(View view, Dialog dialog) {
			dialog.setContentView(view);
		}

		private Dialog createDialog() {
			return new Dialog(getActivity(), R.style.Theme_Search_words);
		}
		private View getDialogView() {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_default, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return view;
		}
		
		/**
		 * Keeps the flag, the icon and a confirming toast in step for both states.
		 */
		private void setCollectView(boolean isFavorite) {
			if (isFavorite) {
				this.isFavorite = true;
				ivCollect.setImageResource(R.drawable.rss_collected);
				ToastManager.showTextToast(mActivity, getString(R.string.message_add_to_favorite));
			} else {
				this.isFavorite = false;
				ivCollect.setImageResource(R.drawable.rss_uncollected);
				ToastManager.showTextToast(mActivity, getString(R.string.message_remove_from_favorite));
			}
		}
		
		
		/**
		 * Builds the favorite record from the article's fields, tagged TYPE_MYNP, with the insert
		 * time in whole seconds cast to int.
		 */
		private RssFavoriteInfo getFavoriteInfo(){
			RssFavoriteInfo favorite = new RssFavoriteInfo();
			favorite.setNewsId(npInfo.getDxid());
			favorite.setTitle(npInfo.getTitle());
			favorite.setDetailUrl(npInfo.getReaderUrl());
			favorite.setAuthor(npInfo.getAuthor());
			favorite.setPubData(npInfo.getYear());
			favorite.setCover(npInfo.getFrom());
			favorite.setResourceType(RssSubscriptionType.TYPE_MYNP);
			favorite.setInsertTime((int)(System.currentTimeMillis() / 1000));
			
			return favorite;
		}

		/**
		 * Saving the level lets initFontSize restore it the next time an article is opened.
		 */
		private void saveFontLevel(int fontLevel) {
			SaveLoginInfo.saveFontLevel(mActivity, fontLevel);
		}
	}
}
