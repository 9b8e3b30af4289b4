/*
 * Hosts one JournalDetailFragment that shows a journal entry's detail and lets the user keep it
 * among the favourites. The fragment draws the opener's SearchResultInfo at once, loads the cover,
 * then fetches a JournalDetailInfo in the background and redraws. Here the fetched detail's values
 * win and the opener's only fill gaps, except the title and the introduction, which come from the
 * opener alone. Favourite state lives in ScholarshipManager, keyed by the dxid, and is read again
 * on each resume.
 */
package com.gartetor.scholarship.ui;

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
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import roboguice.fragment.RoboFragment;

/**
 * A journal's detail, opened with the journal ("searchResultInfo").
 */
public class JournalDetailActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// After re-creation the restored fragment is reused, so a second one is not added.
		if (fm.findFragmentById(android.R.id.content) == null) {
			JournalDetailFragment fragment = new JournalDetailFragment();
			Bundle bundle = new Bundle();
			// Only searchResultInfo is passed, so isFromFavorite reads its default false when the
			// screen is opened through this activity.
			bundle.putSerializable("searchResultInfo", getIntent().getSerializableExtra("searchResultInfo"));
			fragment.setArguments(bundle);
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		AnimationHelper.finishWithAnimation(this);
	}

	/**
	 * Its state is filled in onActivityCreated, refreshed in onResume, and drawn once more after
	 * the background load.
	 */
	public static class JournalDetailFragment extends RoboFragment implements View.OnClickListener {

		private View rootView;
		private GestureRelativeLayout grlContainer;
		private TextView tvName, tvAuthor, tvJourName, tvPublishDate, tvStageNum, tvPageNum, tvKeyword, tvFrom;
		private TextView tvIntroduceData;
		private View llIntroduce;
		private ImageView ivCover;
		private ProgressBar pbWait;
		private ImageView ivFavorite;

		/**
		 * Required: it is used without a null check from onActivityCreated on, and onResume reads
		 * its dxid.
		 */
		private SearchResultInfo searchResultInfo;
		/**
		 * A favourite keeps the journal's name where the author goes (ClassBridge copies it to both
		 * author and kname), so then only the fetched detail gives the author.
		 */
		private boolean isFromFavorite;
		/**
		 * Starts empty, so the first showInfo falls back to the opener's values; the background
		 * load replaces the whole object.
		 */
		private JournalDetailInfo detailInfo = new JournalDetailInfo();
		private boolean isFavorite;
		private ScholarshipManager scholarshipManager;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.jouranl_detail, container, false);
			grlContainer = (GestureRelativeLayout) rootView.findViewById(R.id.grlContainer);
			((TextView) rootView.findViewById(R.id.tvTitle)).setText(R.string.journal);
			tvName = (TextView) rootView.findViewById(R.id.tvName);
			tvAuthor = (TextView) rootView.findViewById(R.id.tvAuthor);
			tvJourName = (TextView) rootView.findViewById(R.id.tvJourName);
			tvPublishDate = (TextView) rootView.findViewById(R.id.tvPublishDate);
			tvStageNum = (TextView) rootView.findViewById(R.id.tvStageNum);
			tvPageNum = (TextView) rootView.findViewById(R.id.tvPageNum);
			tvKeyword = (TextView) rootView.findViewById(R.id.tvKeyword);
			tvFrom = (TextView) rootView.findViewById(R.id.tvFrom);
			llIntroduce = rootView.findViewById(R.id.llIntroduce);
			tvIntroduceData = (TextView) rootView.findViewById(R.id.tvContentData);
			ivCover = (ImageView) rootView.findViewById(R.id.ivCover);
			pbWait = (ProgressBar) rootView.findViewById(R.id.pbWait);
			View bottomView = rootView.findViewById(R.id.bottom_bar);
			ivFavorite = (ImageView) bottomView.findViewById(R.id.rss_read_collect);
			ivFavorite.setOnClickListener(this);
			bottomView.findViewById(R.id.rss_read_back).setOnClickListener(this);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			scholarshipManager = ScholarshipManager.getInstance();
			grlContainer.setGestureDetector(new GestureDetector(getActivity(), new MyGestureListener(getActivity()) {
				@Override
				public void onFling2RightDetected() {
					AnimationHelper.finishWithAnimation(getActivity());
				}
			}));
			searchResultInfo = (SearchResultInfo) getArguments().getSerializable("searchResultInfo");
			isFromFavorite = getArguments().getBoolean("isFromFavorite", false);
			// Draws, loads the cover and starts the fetch, in that order. The cover depends only
			// on the opener's data, so it is not loaded again after the fetch.
			showInfo();
			setCover();
			loadDetail();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Read again on each resume, since another screen may have changed the favourite.
			isFavorite = scholarshipManager.isInFavorite(searchResultInfo.getDxid());
			ivFavorite.setImageResource(isFavorite ? R.drawable.rss_collected : R.drawable.rss_uncollected);
		}

		private void loadDetail() {
			// The request URL is formatted with the dxid.
			final String url = String.format(ScholarshipWebInterfaces.JOURNAL_INFO_REQUEST_URL, searchResultInfo.getDxid());
			RunInBackgroundTask task = new RunInBackgroundTask();
			task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
				@Override
				public void run() {
					// Runs off the main thread and swaps in the parsed detail; the UI reads
					// detailInfo only after this returns, in onPostExecute.
					detailInfo = JsonParser.getJourDetailInfo(url);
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
					// Only the text is redrawn, because the cover does not depend on the fetched
					// detail.
					showInfo();
				}
			});
			task.execute();
		}

		private String pick(String first, String second) {
			return StringUtil.isEmpty(first) ? second : first;
		}

		private void showInfo() {
			tvName.setText(searchResultInfo.getTitle());
			// For a favourite, the opener's author field holds the journal name, so it is ignored
			// and only the detail's author counts.
			String author = pick(detailInfo.getAuthor(), isFromFavorite ? null : searchResultInfo.getAuthor());
			// The author unit is appended in full-width parentheses, or stands alone. Author A
			// with unit U gives A（U）, no author gives U, and no unit leaves the author as it is.
			if (!StringUtil.isEmpty(detailInfo.getAuthorUnit())) {
				author = StringUtil.isEmpty(author) ? detailInfo.getAuthorUnit() : author + "（" + detailInfo.getAuthorUnit() + "）";
			}
			setText(tvAuthor, "【作　　者】", author);
			// The fetched detail comes first and the opener's value is the fallback; the publish
			// date falls back to the opener's year.
			setText(tvJourName, "【刊　　名】", pick(detailInfo.getKname(), searchResultInfo.getKname()));
			setText(tvPublishDate, "【出版日期】", pick(detailInfo.getPublishDate(), searchResultInfo.getYear()));
			setText(tvStageNum, "【期　　号】", pick(detailInfo.getQihao(), searchResultInfo.getQiHao()));
			setText(tvPageNum, "【页　　码】", pick(detailInfo.getPage(), searchResultInfo.getPages()));
			setText(tvKeyword, "【关 键 词】", pick(detailInfo.getKeyWord(), searchResultInfo.getKeyword()));
			setText(tvFrom, "【来　　源】", pick(detailInfo.getFrom(), searchResultInfo.getFrom()));
			// The introduction comes only from the opener, as HTML, and the section hides when it
			// is empty.
			if (StringUtil.isEmpty(searchResultInfo.getIntroduce())) {
				llIntroduce.setVisibility(View.GONE);
			} else {
				tvIntroduceData.setText(Html.fromHtml(searchResultInfo.getIntroduce()));
				llIntroduce.setVisibility(View.VISIBLE);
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
			final String path = PathUtil.getLocalResourceCoverPath(searchResultInfo.getDxid());
			// With no cover URL or no local path, the cover is left as it is.
			if (StringUtil.isEmpty(searchResultInfo.getCoverUrl()) || StringUtil.isEmpty(path)) {
				return;
			}
			final ImageCache imgCache = ImageCache.getInstance();
			// A cached or stored cover is drawn without a download.
			Bitmap bitmap = imgCache.getLocalImgByPath(path);
			if (bitmap != null) {
				ivCover.setImageBitmap(bitmap);
				return;
			}
			// Downloads to the path, then reloads from that file, so a cover is shown only if it
			// reached disk.
			WebImgDownlaodTask task = new WebImgDownlaodTask(getActivity());
			task.setFromResource(true);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					Bitmap bitmap = imgCache.getLocalImgByPath(path);
					// Skips drawing if the fragment was detached meanwhile.
					if (bitmap != null && getActivity() != null) {
						ivCover.setImageBitmap(bitmap);
					}
				}
			});
			task.execute(searchResultInfo.getCoverUrl(), path);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.rss_read_back) {
				// Goes through the activity so that its animated finish applies.
				getActivity().onBackPressed();
			} else if (id == R.id.rss_read_collect) {
				// Toggles from the flag read in onResume and kept up to date by setCollectView.
				if (isFavorite) {
					scholarshipManager.deleteFromFavorite(searchResultInfo.getDxid());
					setCollectView(false);
				} else {
					scholarshipManager.add2Favorite(getFavoriteInfo());
					setCollectView(true);
				}
			}
		}

		private void setCollectView(boolean collected) {
			// Keeps the flag, the icon and the toast in step, so the next click toggles the right
			// way.
			isFavorite = collected;
			ivFavorite.setImageResource(collected ? R.drawable.rss_collected : R.drawable.rss_uncollected);
			ToastManager.showTextToast(getActivity(),
					getString(collected ? R.string.message_add_to_favorite : R.string.message_remove_from_favorite));
		}

		/**
		 * The record the favourites list and pager show again (resource type 12); the list shows
		 * the journal's name under the title, so that goes where the author goes.
		 */
		private RssFavoriteInfo getFavoriteInfo() {
			RssFavoriteInfo info = new RssFavoriteInfo();
			// The dxid is the key that isInFavorite and deleteFromFavorite use.
			info.setNewsId(searchResultInfo.getDxid());
			info.setTitle(searchResultInfo.getTitle());
			info.setAuthor(pick(detailInfo.getKname(), searchResultInfo.getKname()));
			// Prefers the fetched publish date, else the opener's year.
			info.setPubData(pick(detailInfo.getPublishDate(), searchResultInfo.getYear()));
			info.setIsbn(searchResultInfo.getIsbn());
			info.setCover(searchResultInfo.getCoverUrl());
			info.setAbstracts(searchResultInfo.getIntroduce());
			info.setDetailUrl(searchResultInfo.getDetailUrl());
			info.setResourceType(RssSubscriptionType.TYPE_MYJOUR);
			// Seconds since the epoch, cast to int; a value in milliseconds would overflow an int.
			info.setInsertTime((int) (System.currentTimeMillis() / 1000));
			return info;
		}
	}
}
