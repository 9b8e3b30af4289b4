/*
 * Shows the detail screen for one law or court case item passed in through the launching Intent.
 * The activity only hosts a fragment, copying the item, its kind (law or case) and a search
 * keyword into the fragment's arguments. The fragment fills a fixed set of labeled text rows from
 * the item. A background thread then fetches the detail page to decide whether the read and
 * delivery buttons appear, and posts its result back through a Handler on the main thread. The
 * bottom bar toggles the item in favorites, the read button opens ReadDetailActivity, and the
 * delivery button sends a web request carrying the saved email and username.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.document.LawyCase;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.util.LoginHelper;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.fragment.RoboFragment;

public class Law_CaseDetailActivity extends DefaultFragmentActivity {

	/**
	 * Keys shared by the Intent extras and the fragment arguments; TYPE_LAW and TYPE_CASE are the
	 * values stored under FROM.
	 */
	public static final String INFO = "info";
	public static final String FROM = "from";
	public static final String DETAILINFO = "detailInfo";
	public static final String FROMFAVOURITE = "from_favourite";
	public static final int TYPE_LAW = 0;
	public static final int TYPE_CASE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// On recreation the FragmentManager restores the existing fragment, so adding another here
		// would stack a second copy over it.
		if (fm.findFragmentById(android.R.id.content) == null) {
			Law_CaseIntroFragment introFragment = new Law_CaseIntroFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(INFO, getIntent().getSerializableExtra(INFO));
			// A missing FROM extra falls back to TYPE_LAW.
			bundle.putInt(FROM, getIntent().getIntExtra(FROM, TYPE_LAW));
			bundle.putString("keyword",getIntent().getStringExtra("keyword"));
			introFragment.setArguments(bundle);
			fm.beginTransaction().add(android.R.id.content, introFragment)
					.commit();
		}
	}

	public static class Law_CaseIntroFragment extends RoboFragment implements
			View.OnClickListener {

		private View rootView;
		private GestureRelativeLayout grlContainer;
		private ImageView ivFavorite;
		private TextView tvTitle;
		private TextView tvIntroduceData;
		private LinearLayout llRead, llTransfer, llIntroduce,
				llContent;
		private ProgressBar pbWait;
		/**
		 * Filled in layout order from llContent, so index i pairs with tvStrings[i] and tvInfo[i].
		 */
		private List<TextView> childViews = null;
		private String[] tvStrings;
		private List<String> tvInfo = null;
		/**
		 * Scratch object that GetDataThread fills from the detail page; only its detail URL is
		 * copied back onto info.
		 */
		private LawyCase lawyCase=new LawyCase();

		/**
		 * Message codes for handler: the first three drive the loading spinner, the TRANSFER codes
		 * end a delivery request.
		 */
		private final int PENDING = 0, OK = 1, ERROR = 2, TRANSFER_OK = 3,
				TRANSFER_ERROR = 4;
		private boolean isFavorite = false;
		int type;
		protected ProgressDialog progressDlg;
		Context mContext;
		Handler handler;
		GetDataThread dataThread = null;
		private ScholarshipManager scholarshipManager;
		LawyCase info;
		/**
		 * A rightward fling closes the activity with its exit animation.
		 */
		GestureDetector gestureDetector = new GestureDetector(getActivity(),
				new MyGestureListener(getActivity()) {
					@Override
					public void onFling2RightDetected() {
						AnimationHelper.finishWithAnimation(getActivity());
					}
				});

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.jouranl_detail2, null);
			initView();
			// Relies on initView having assigned grlContainer just above.
			grlContainer.setGestureDetector(gestureDetector);
			return rootView;
		}

		TransferDocment4Lawy transferDocment;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Order matters: setData4View needs the views from onCreateView, and handler must
			// exist before getReadInfo starts a thread that posts to it at once.
			super.onActivityCreated(savedInstanceState);
			scholarshipManager = ScholarshipManager.getInstance();
			setData4View();
			mContext = getActivity();
			progressDlg = new ProgressDialog(mContext);
			progressDlg.setCancelable(true);
			transferDocment = new TransferDocment4Lawy(getActivity());
			TransferDocment4Lawy.OnTransferDocument mOnTransferDocument = new TransferDocment4Lawy.OnTransferDocument() {

				@Override
				public void onTransfer() {
					transfer();
				}
			};
			transferDocment.setmOnTransferDocument(mOnTransferDocument);

			// Created on the main thread, so messages sent from worker threads run on the UI
			// thread, where views may be touched.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case PENDING: // 开始加载
						pbWait.setVisibility(View.VISIBLE);
						break;
					case OK:
						pbWait.setVisibility(View.GONE);
						// GetDataThread always attaches a Boolean to OK, so this cast holds for
						// its messages.
						boolean isReadable = (Boolean) msg.obj;
						setReadable(isReadable);
						break;
					case ERROR:
						pbWait.setVisibility(View.GONE);
						break;

					case TRANSFER_OK:
						progressDlg.dismiss();
						ToastManager.showTextToast(mContext, (String) msg.obj);
						break;

					// Both delivery outcomes close the dialog and toast the string carried in obj;
					// only the text differs.
					case TRANSFER_ERROR:
						progressDlg.dismiss();
						ToastManager.showTextToast(mContext, (String) msg.obj);
						break;

					default:
						break;
					}
				}
			};
			getReadInfo();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// A delivery still running ends with this screen's dialog closed, not leaked.
			progressDlg.dismiss();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Rechecked on every resume so a favorite change made on another screen shows here;
			// info is already set by onActivityCreated.
			if (scholarshipManager.isInFavorite(info.getDxid())) {
				isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
			} else {
				isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
			}
		}

		/**
		 * A false value changes nothing, leaving the buttons as the layout defines them; INVISIBLE
		 * hides the delivery button for public logins but keeps its space.
		 */
		final void setReadable(boolean isReadable) {
			if (isReadable) {
				llRead.setVisibility(View.VISIBLE);
				if (LoginHelper.LOGIN_STATE == LoginHelper.LOGIN_PUBLIC) {
					llTransfer.setVisibility(View.INVISIBLE);
				} else {
					llTransfer.setVisibility(View.VISIBLE);
				}
			}
		}

		private void getReadInfo() {
			// The old thread's flag is read once, before its network call, so this only stops one
			// that has not yet reached that check.
			if (dataThread != null && !dataThread.isFinished())
				dataThread.setFinished(true);
			dataThread = new GetDataThread();
			dataThread.start();
		}

		final void transfer() {
			progressDlg.setMessage("正在进行文献传递…");
			progressDlg.show();
			// Encoding and the network call run off the main thread; the result returns through
			// handler.
			new Thread() {
				@Override
				public void run() {

					String title = null;
					try {
						// The title is URL-encoded as UTF-8; if that charset were unsupported the
						// raw title is used instead.
						title = URLEncoder.encode(info.getTitle(), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						title = info.getTitle();
					}
					String url = null;
					try {
						// Both branches use the same format and differ only in the channel; any
						// other type leaves url null.
						if (type == TYPE_LAW) {
							url = String.format(
									ScholarshipWebInterfaces.LAW_CASE_DOCUMENT_DELIVERY,
									ScholarshipWebInterfaces.channel_law, info.getDxid(), info.getD(),
									SaveLoginInfo.getEmail(mContext), title,
									SaveLoginInfo.getUsername(mContext));
						} else if (type == TYPE_CASE) {
							url = String.format(
									ScholarshipWebInterfaces.LAW_CASE_DOCUMENT_DELIVERY,
									ScholarshipWebInterfaces.channel_case, info.getDxid(), info.getD(),
									SaveLoginInfo.getEmail(mContext), title,
									SaveLoginInfo.getUsername(mContext));
						}

					} catch (Exception e) {
						handler.obtainMessage(
								TRANSFER_ERROR,
								mContext.getString(R.string.transfer_info_error))
								.sendToTarget();
						e.printStackTrace();
					}
					L.i(url);
					// This local info shadows the field info for the rest of run().
					DocumentTransferInfo info = JsonParser
							.documentTransferLawy(url);
					int code = info.getCode();
					// Server codes: 1 means success, 0 a general failure, 2 an email problem; any
					// other code shows the server's own message.
					if (code == 1) {
						handler.obtainMessage(TRANSFER_OK,
								mContext.getString(R.string.transfer_info_ok))
								.sendToTarget();
					} else if (code == 0) {
						handler.obtainMessage(
								TRANSFER_ERROR,
								mContext.getString(R.string.transfer_info_error))
								.sendToTarget();
					} else if (code == 2) {
						handler.obtainMessage(TRANSFER_ERROR,
								mContext.getString(R.string.transfer_info_email_error))
								.sendToTarget();
					} else {
						handler.obtainMessage(TRANSFER_ERROR,
								info.getMsg()).sendToTarget();
					}
				}
			}.start();
		}

		/**
		 * Every child of llContent is cast to TextView, and setViewState reads seven of them, so
		 * that layout must hold at least seven TextViews.
		 */
		private void initView() {
			childViews = new ArrayList<TextView>();
			llContent = (LinearLayout) rootView.findViewById(R.id.llContent);
			int childCount = llContent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				TextView child = (TextView) llContent.getChildAt(i);
				childViews.add(child);
			}
			grlContainer = (GestureRelativeLayout) rootView
					.findViewById(R.id.grlContainer);
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			llRead = (LinearLayout) rootView.findViewById(R.id.llRead);
			llTransfer = (LinearLayout) rootView.findViewById(R.id.llTransfer);
			llIntroduce = (LinearLayout) rootView
					.findViewById(R.id.llIntroduce);
			tvIntroduceData = (TextView) rootView
					.findViewById(R.id.tvContentData);
			llIntroduce.setVisibility(View.VISIBLE);
			pbWait = (ProgressBar) rootView.findViewById(R.id.pbWait);
			View bottomView = rootView.findViewById(R.id.bottom_bar);

			bottomView.findViewById(R.id.rss_read_share).setVisibility(
					View.GONE);
			bottomView.findViewById(R.id.rss_read_text).setVisibility(
					View.GONE);

			ivFavorite = (ImageView) bottomView
					.findViewById(R.id.rss_read_collect);
			ivFavorite.setOnClickListener(this);
			llRead.setOnClickListener(this);
			llTransfer.setOnClickListener(this);
		}

		/* 把info的值赋给view */
		private void setData4View() {
			// Any FROM value other than TYPE_LAW is treated as a case here.
			type = getArguments().getInt(FROM);
			if (type == TYPE_LAW) {
				tvTitle.setText("法律法规");
				// The first label is empty and pairs with the empty first value from initInfo, so
				// setText always hides row 0.
				tvStrings = new String[] { "", "【法律名称】", "【发布单位】",
						"【文　　号】", "【发布日期】", "【实施时间】", "【时  效  性】" };
			} else {
				tvTitle.setText("案例");
				tvStrings = new String[] { "", "【案例名称】", "【审理法院】",
						"【案　　号】", "【案　　由】", "【裁判类型】", "【审判程序】" };
			}

			// info must be non-null here, since getText() is called on it two lines below.
			info = (LawyCase) getArguments().getSerializable(INFO);
			tvInfo = new ArrayList<String>();
			initInfo(type, info);
			tvIntroduceData.setText(Html.fromHtml(info.getText()));
			setViewState(tvInfo);

			// The d parameter taken from the detail URL is later placed in the delivery URL by
			// transfer().
			if (!StringUtil.isEmpty(info.getDetailUrl())) {
				Map<String, String> params = NetUtil.parseUrl(info
						.getDetailUrl());
				String d = NetUtil.getParam(params, "d");
				info.setD(d);
			}
		}

		/**
		 * Each row is made visible first, then setText hides it again when its value is empty.
		 */
		private void setViewState(List<String> tvinfo) {
			for (int i = 0; i < tvStrings.length; i++) {
				childViews.get(i).setVisibility(View.VISIBLE);
				setText(tvinfo.get(i), childViews.get(i), tvStrings[i]);
			}
		}

		/**
		 * The order of values must match the label order in setData4View, or labels attach to the
		 * wrong fields.
		 */
		private void initInfo(int type, LawyCase info) {
			if (type == TYPE_LAW) {
				tvInfo.add("");
				tvInfo.add(info.getTitle());
				tvInfo.add(info.getUnit());
				tvInfo.add(info.getRn());
				tvInfo.add(info.getPubDate());
				tvInfo.add(info.getEffdate());
				tvInfo.add(info.getEff());
			} else {
				tvInfo.add("");
				tvInfo.add(info.getTitle());
				tvInfo.add(info.getJchart());
				tvInfo.add(info.getRn());
				tvInfo.add(info.getGistName());
				tvInfo.add(info.getTypeName());
				tvInfo.add(info.getProName());
			}

		}

		/**
		 * Label and value are joined and parsed as HTML, so markup inside the value is rendered,
		 * not shown as text.
		 */
		private void setText(String message, TextView textView, String item) {
			if (!StringUtil.isEmpty(message)) {
				textView.setText(Html.fromHtml(item + message));
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The keyword travels on to the reading screen along with the item and its type.
			if (id == R.id.llRead) {
				Intent readIntent = new Intent(getActivity(),
						ReadDetailActivity.class);
				readIntent.putExtra(DETAILINFO, info);
				readIntent.putExtra(FROM, type);
				readIntent.putExtra("keyword",getArguments().getString("keyword"));
				startActivity(readIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.scale_out_left);
			} else if (id == R.id.llTransfer) {
				// 显示对话框
				transferDocment.showDialog();
			} else if (id == R.id.rss_read_collect) {
				// isFavorite is kept in step with storage by onResume and setCollectView.
				if (isFavorite) {
					scholarshipManager.deleteFromFavorite(info.getDxid());
					setCollectView(false);
				} else {
					scholarshipManager.add2Favorite(getFavoriteInfo());
					setCollectView(true);
				}
			}
		}

		private void setCollectView(boolean collected) {
			if (collected) {
				isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
				ToastManager.showTextToast(getActivity(), getActivity()
						.getString(R.string.message_add_to_favorite));
			} else {
				isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
				ToastManager.showTextToast(getActivity(), getActivity()
						.getString(R.string.message_remove_from_favorite));
			}
		}

		/**
		 * Fields are filled only when the item is not yet a favorite, which is the only case
		 * onClick calls this in; the insert time is in seconds, cast to int.
		 */
		private RssFavoriteInfo getFavoriteInfo() {// 从info转为数据库中需要存的对象类
			RssFavoriteInfo fInfo = new RssFavoriteInfo();
			fInfo.setNewsId(info.getDxid());
			if (!isFavorite) {

				// Law fields are stored in general-purpose favorite fields, for example the
				// effective date in article and the validity in cover.
				if (type == TYPE_LAW) {
					fInfo.setNewsId(info.getDxid());
					fInfo.setTitle(info.getTitle());
					fInfo.setPubData(info.getPubDate());
					fInfo.setResourceType(RssSubscriptionType.Type_law);
					fInfo.setArticle(info.getEffdate());
					fInfo.setDetailUrl(info.getDetailUrl());
					fInfo.setCover(info.getEff());
					fInfo.setAbstracts(info.getText());
					fInfo.setAuthor(info.getUnit());
					fInfo.setInsertTime((int) (System.currentTimeMillis() / 1000));
					fInfo.setIsbn(info.getRn());
					fInfo.setOwner(getArguments().getString("keyword"));
				} else if (type == TYPE_CASE) {
					fInfo.setNewsId(info.getDxid());
					fInfo.setTitle(info.getTitle());
					fInfo.setPubData(info.getTypeName());
					fInfo.setArticle(info.getGistName());
					fInfo.setAbstracts(info.getText());
					fInfo.setIsbn(info.getRn());
					fInfo.setDetailUrl(info.getDetailUrl());
					fInfo.setCover(info.getJchart());
					fInfo.setInsertTime((int) (System.currentTimeMillis() / 1000));
					fInfo.setAuthor(info.getProName());
					fInfo.setOwner(getArguments().getString("keyword"));
					fInfo.setResourceType(RssSubscriptionType.Type_case);
				}
			}
			return fInfo;
		}

		/**
		 * Loads the detail page once per start and reports, through handler, whether the item can
		 * be read.
		 */
		class GetDataThread extends Thread {

			private boolean finished = false;

			@Override
			public void run() {
				// Sent first so the spinner shows before any network work.
				handler.obtainMessage(PENDING).sendToTarget();
				// With no detail URL, or after being cancelled, it still reports OK with false, so
				// the spinner hides and the buttons stay as they are.
				if (info == null
						|| StringUtil.isEmpty(info.getDetailUrl())
						|| isFinished()) {
					handler.obtainMessage(OK, Boolean.valueOf(false))
							.sendToTarget();
					return;
				}
				boolean isReadable = JsonParser.getDetailInfo(
						info.getDetailUrl(), lawyCase, false);
				// The search keyword is inserted after each "&sw=", e.g. "...&sw=&p=1" with
				// keyword "tax" becomes "...&sw=tax&p=1".
				if (!StringUtil.isEmpty(lawyCase.getDetailUrl())&&lawyCase.getDetailUrl().contains("&sw=")) {
					lawyCase.setDetailUrl(lawyCase.getDetailUrl().replace("&sw=", "&sw=" +getArguments().getString("keyword", "")));
				}
				// Stored on info, which onClick passes to ReadDetailActivity under DETAILINFO.
				info.setReadUrl(lawyCase.getDetailUrl());
				handler.obtainMessage(OK, Boolean.valueOf(isReadable))
						.sendToTarget();
			}

			public boolean isFinished() {
				return finished;
			}

			public void setFinished(boolean finished) {
				this.finished = finished;
			}
		}

	}

	@Override
	public void onBackPressed() {
		setFinish();
	}

	public void setFinish() {
		super.finish();
		// Called right after finish() so this transition replaces the default exit animation.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}
}
