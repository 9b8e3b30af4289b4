/*
 * Hosts one BookDetailFragment that shows a book's detail and lets the user keep it among the
 * favourites. The activity copies its intent extras into the fragment's arguments. The fragment
 * resolves the dx number and d, draws what the opener passed, and then either parses the detail
 * JSON it was handed or fetches that JSON in the background and redraws. Every shown value goes
 * through pick, so the opener's value wins and the detail JSON only fills gaps. Favourite state
 * lives in ScholarshipManager, keyed by the dx number, and is read again on each resume.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.util.NetUtilWrapper;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import roboguice.fragment.RoboFragment;

/**
 * A book's detail, opened with the book (SEARCH_RESULT_INFO, DX_NUMBER), or by the ISBN look-up
 * (TYPE 1) with the detail JSON it already has ("jsonString") and its links (BOOK_DETAIL_URL_INFO),
 * whose holdings page (gcurl) the detail offers.
 */
public class BookDetailActivity extends DefaultFragmentActivity {
	/**
	 * These keys name both the intent extras and the fragment's arguments; the activity copies
	 * each extra over under the same name.
	 */
	public static final String TYPE = "type";
	public static final String SEARCH_RESULT_INFO = "searchResultInfo";
	public static final String DX_NUMBER = "dxNumberUrl";
	public static final String D = "d";
	public static final String JSON_STRING = "jsonString";
	public static final String BOOK_DETAIL_URL_INFO = "bookDetailUrlInfo";

	/* 从ISBN页面进入 */
	public static final int FROM_ISBN_SCANNER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the fragment already in
		// place, so adding another would stack a second copy on top of it.
		if (fm.findFragmentById(android.R.id.content) == null) {
			Bundle bundle = new Bundle();
			// An intent without TYPE gives 0, and with 0 the fragment fetches the detail over the
			// network.
			bundle.putInt(TYPE, getIntent().getIntExtra(TYPE, 0));
			bundle.putSerializable(SEARCH_RESULT_INFO, getIntent().getSerializableExtra(SEARCH_RESULT_INFO));
			bundle.putString(DX_NUMBER, getIntent().getStringExtra(DX_NUMBER));
			bundle.putString(D, getIntent().getStringExtra(D));
			bundle.putString(JSON_STRING, getIntent().getStringExtra(JSON_STRING));
			bundle.putSerializable(BOOK_DETAIL_URL_INFO, getIntent().getSerializableExtra(BOOK_DETAIL_URL_INFO));
			fm.beginTransaction().add(android.R.id.content, BookDetailFragment.newInstance(bundle)).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes through AnimationHelper, the same exit the right fling uses.
		AnimationHelper.finishWithAnimation(this);
	}

	/**
	 * Draws the book and handles its buttons. Its state is filled in onActivityCreated and
	 * refreshed in onResume and after the background load.
	 */
	public static class BookDetailFragment extends RoboFragment implements View.OnClickListener {

		private View rootView;
		private GestureRelativeLayout grlContainer;
		private TextView tvTitle, tvAuthor, tvData, tvIsbn, tvPages, tvContentData;
		private ImageView ivCover;
		private View llContent;
		private ProgressBar pbWait;
		private ImageView ivFavorite;

		/** What the opener knew of the book. */
		private SearchResultInfo searchResultInfo;
		/** The book as the detail JSON gives it; it fills what searchResultInfo lacks. */
		private SearchResultInfo searchResultInfo2 = new SearchResultInfo();
		/**
		 * Resolved in this order: the DX_NUMBER argument, then the opener's dxid, then, on the
		 * ISBN path, the dxid in the detail JSON. It may stay empty, and then the favourite button
		 * stays hidden.
		 */
		private String dxNumber;
		/** The "d" the server wants with the dx number: the opener's, else the detail URL's. */
		private String d;
		/** The book's holdings page, from the look-up's links. */
		private String gcUrl;
		private boolean isFavorite;
		private ScholarshipManager scholarshipManager;
		private ImageCache imgCache;

		/**
		 * Arguments set here survive the fragment's re-creation, which is why the activity hands
		 * over its extras as a bundle.
		 */
		public static BookDetailFragment newInstance(Bundle bundle) {
			BookDetailFragment fragment = new BookDetailFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.book_detail, container, false);
			grlContainer = (GestureRelativeLayout) rootView.findViewById(R.id.grlContainer);
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			ivCover = (ImageView) rootView.findViewById(R.id.ivCover);
			tvAuthor = (TextView) rootView.findViewById(R.id.tvAuthor);
			tvData = (TextView) rootView.findViewById(R.id.tvData);
			tvIsbn = (TextView) rootView.findViewById(R.id.tvIsbn);
			tvPages = (TextView) rootView.findViewById(R.id.tvPages);
			llContent = rootView.findViewById(R.id.llContent);
			tvContentData = (TextView) rootView.findViewById(R.id.tvContentData);
			pbWait = (ProgressBar) rootView.findViewById(R.id.pbWait);
			// Hidden until a network load starts; the ISBN path never shows it.
			pbWait.setVisibility(View.GONE);
			View bottomView = rootView.findViewById(R.id.bottom_bar);
			ivFavorite = (ImageView) bottomView.findViewById(R.id.rss_read_collect);
			ivFavorite.setOnClickListener(this);
			bottomView.findViewById(R.id.rss_read_back).setOnClickListener(this);
			// The catalogue screen's parts of the layout: this screen neither downloads nor shares;
			// llButton2 is the holdings page, shown when the look-up gives one.
			for (int id : new int[] { R.id.llDownload, R.id.llButton2, R.id.book_review }) {
				rootView.findViewById(id).setVisibility(View.GONE);
			}
			((View) rootView.findViewById(R.id.rss_read_share).getParent()).setVisibility(View.GONE);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			scholarshipManager = ScholarshipManager.getInstance();
			imgCache = ImageCache.getInstance();
			grlContainer.setGestureDetector(new GestureDetector(getActivity(), new MyGestureListener(getActivity()) {
				@Override
				public void onFling2RightDetected() {
					AnimationHelper.finishWithAnimation(getActivity());
				}
			}));

			searchResultInfo = (SearchResultInfo) getArguments().getSerializable(SEARCH_RESULT_INFO);
			// When no book is passed, an empty SearchResultInfo keeps every later getter call on a
			// real object, and the screen then shows only what the detail JSON gives.
			if (searchResultInfo == null) {
				searchResultInfo = new SearchResultInfo();
			}
			dxNumber = getArguments().getString(DX_NUMBER);
			// An explicit dx number wins over the opener's dxid.
			if (StringUtil.isEmpty(dxNumber)) {
				dxNumber = searchResultInfo.getDxid();
			}
			d = getArguments().getString(D);
			// Without a d argument, d is read from the opener's detail URL. Both may be empty, and
			// loadDetail then sends an empty d.
			if (StringUtil.isEmpty(d)) {
				d = NetUtil.getParam(NetUtil.parseUrl(searchResultInfo.getDetailUrl()), "d");
			}
			// First draw, before any detail is known. searchResultInfo2 is still empty, so pick
			// yields only the opener's values and the screen is not blank while loading.
			showInfo();
			BookDetailUrlInfo urlInfo = (BookDetailUrlInfo) getArguments().getSerializable(BOOK_DETAIL_URL_INFO);
			gcUrl = urlInfo == null ? null : urlInfo.getGcurl();
			// onCreateView hid this button; it comes back, and becomes clickable, only when there
			// is a holdings URL.
			if (!StringUtil.isEmpty(gcUrl)) {
				View holdings = rootView.findViewById(R.id.llButton2);
				holdings.setVisibility(View.VISIBLE);
				holdings.setOnClickListener(this);
			}

			if (getArguments().getInt(TYPE) == FROM_ISBN_SCANNER) {
				// The look-up already holds the detail JSON.
				JsonParser.getJsonString(getArguments().getString(JSON_STRING), searchResultInfo2, false);
				// Only an empty dx number is replaced, so a dx number the opener gave keeps
				// priority over the JSON's.
				if (StringUtil.isEmpty(dxNumber)) {
					dxNumber = searchResultInfo2.getDxid();
				}
				// Redraws now that searchResultInfo2 holds the parsed detail. setCover runs after
				// dxNumber is final because the cover file path is keyed by the dx number.
				showInfo();
				setCover();
			} else {
				loadDetail();
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// A book with no dx number cannot be kept among the favourites: its button stays hidden.
			if (StringUtil.isEmpty(dxNumber)) {
				return;
			}
			// Made visible only here, once a dx number is known.
			rootView.findViewById(R.id.llCollected).setVisibility(View.VISIBLE);
			// Another screen may have changed the favourite meanwhile.
			isFavorite = scholarshipManager.isInFavorite(dxNumber);
			ivFavorite.setImageResource(isFavorite ? R.drawable.rss_collected : R.drawable.rss_uncollected);
		}

		private void loadDetail() {
			// A null d becomes an empty value, so the query never carries the text null. For
			// example, dxNumber 123 with a null d ends in json=mjson&dxNumber=123&d=.
			final String url = ScholarshipWebInterfaces.BOOK_DETAIL_URL + "json=mjson&dxNumber=" + dxNumber
					+ "&d=" + (d == null ? "" : d);
			RunInBackgroundTask task = new RunInBackgroundTask();
			task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
				@Override
				public void run() {
					// Runs off the main thread and fills searchResultInfo2 in place; the UI reads
					// that object only in onPostExecute, after this has finished.
					JsonParser.getJsonString(NetUtilWrapper.validateAccountAndGetString(url), searchResultInfo2, false);
				}
			});
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPreExecute() {
					pbWait.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPostExecute(Object result) {
					// The page may have left the pager meanwhile.
					if (getActivity() == null) {
						return;
					}
					pbWait.setVisibility(View.GONE);
					// Redraws with the fetched fields merged in, then looks for the cover, whose
					// URL may have come only from the detail.
					showInfo();
					setCover();
				}
			});
			task.execute();
		}

		/** The opener's value, or the detail JSON's when the opener had none. */
		private String pick(String first, String second) {
			// For example, pick("", "B") gives "B" and pick("A", "B") gives "A"; when both are
			// empty, the second is returned.
			return StringUtil.isEmpty(first) ? second : first;
		}

		private void showInfo() {
			// The title is set even when it is empty; the other lines go through setText, which
			// hides them when empty.
			tvTitle.setText(pick(searchResultInfo.getTitle(), searchResultInfo2.getTitle()));
			setText(tvAuthor, "作者：", pick(searchResultInfo.getAuthor(), searchResultInfo2.getAuthor()));
			String publisher = pick(searchResultInfo.getPublisher(), searchResultInfo2.getPublisher());
			String year = pick(searchResultInfo.getYear(), searchResultInfo2.getYear());
			setText(tvData, "出版：", StringUtil.isEmpty(publisher) ? year
					: StringUtil.isEmpty(year) ? publisher : publisher + "　" + year);
			setText(tvIsbn, "ISBN：", pick(searchResultInfo.getIsbn(), searchResultInfo2.getIsbn()));
			setText(tvPages, "页数：", pick(searchResultInfo.getPages(), searchResultInfo2.getPages()));
			String introduce = pick(searchResultInfo.getIntroduce(), searchResultInfo2.getIntroduce());
			// The introduction is HTML, so it goes through Html.fromHtml; the whole section hides
			// when there is no introduction.
			if (StringUtil.isEmpty(introduce)) {
				llContent.setVisibility(View.GONE);
			} else {
				tvContentData.setText(Html.fromHtml(introduce));
				llContent.setVisibility(View.VISIBLE);
			}
		}

		/** An empty value hides the line. */
		private void setText(TextView textView, String label, String value) {
			if (StringUtil.isEmpty(value)) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(label + value);
				textView.setVisibility(View.VISIBLE);
			}
		}

		/** The cover from the cache or its file, else fetched into the file the favourites use too. */
		private void setCover() {
			final String coverUrl = pick(searchResultInfo.getCoverUrl(), searchResultInfo2.getCoverUrl());
			final String path = PathUtil.getLocalResourceCoverPath(dxNumber);
			// With no cover URL or no local path, nothing is drawn and ivCover keeps what the
			// layout gave it.
			if (StringUtil.isEmpty(coverUrl) || StringUtil.isEmpty(path)) {
				return;
			}
			// A cover already in the cache or on disk is drawn without a download.
			Bitmap bitmap = imgCache.getLocalImgByPath(path);
			if (bitmap != null) {
				showCover(bitmap);
				return;
			}
			// Downloads the URL to path. The listener then reloads from path instead of using the
			// task's result, so a cover is shown only if it reached disk.
			WebImgDownlaodTask task = new WebImgDownlaodTask(getActivity());
			task.setFromResource(true);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					Bitmap bitmap = imgCache.getLocalImgByPath(path);
					// Skips drawing when the fragment was detached during the download.
					if (bitmap != null && getActivity() != null) {
						showCover(bitmap);
					}
				}
			});
			task.execute(coverUrl, path);
		}

		private void showCover(Bitmap bitmap) {
			ivCover.setImageBitmap(bitmap);
			ivCover.setBackgroundResource(R.drawable.book_cover_bg);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.rss_read_back) {
				// Routes through the activity so that its animated finish applies here too.
				getActivity().onBackPressed();
			} else if (id == R.id.llButton2) {
				startActivity(new Intent(getActivity(), CaptureISBNResult.class).putExtra("gcUrl", gcUrl));
			} else if (id == R.id.rss_read_collect) {
				// Toggles from the flag set in onResume and kept up to date by setCollectView.
				if (isFavorite) {
					scholarshipManager.deleteFromFavorite(dxNumber);
					setCollectView(false);
				} else {
					scholarshipManager.add2Favorite(getFavoriteInfo());
					setCollectView(true);
				}
			}
		}

		private void setCollectView(boolean collected) {
			isFavorite = collected;
			ivFavorite.setImageResource(collected ? R.drawable.rss_collected : R.drawable.rss_uncollected);
			ToastManager.showTextToast(getActivity(),
					getString(collected ? R.string.message_add_to_favorite : R.string.message_remove_from_favorite));
		}

		/** The record the favourites list and pager show again (resource type 11). */
		private RssFavoriteInfo getFavoriteInfo() {
			RssFavoriteInfo info = new RssFavoriteInfo();
			// The dx number is the key that isInFavorite and deleteFromFavorite use in this
			// fragment.
			info.setNewsId(dxNumber);
			info.setTitle(pick(searchResultInfo.getTitle(), searchResultInfo2.getTitle()));
			info.setAuthor(pick(searchResultInfo.getAuthor(), searchResultInfo2.getAuthor()));
			info.setPubData(pick(searchResultInfo.getYear(), searchResultInfo2.getYear()));
			info.setIsbn(pick(searchResultInfo.getIsbn(), searchResultInfo2.getIsbn()));
			info.setCover(pick(searchResultInfo.getCoverUrl(), searchResultInfo2.getCoverUrl()));
			info.setAbstracts(pick(searchResultInfo.getIntroduce(), searchResultInfo2.getIntroduce()));
			// Only the opener's detail URL is stored.
			info.setDetailUrl(searchResultInfo.getDetailUrl());
			info.setArticle(d);
			info.setResourceType(RssSubscriptionType.TYPE_MYBOOK);
			// Seconds since the epoch, cast to int; a value in milliseconds would overflow an int,
			// whose limit is 2,147,483,647.
			info.setInsertTime((int) (System.currentTimeMillis() / 1000));
			return info;
		}
	}
}
