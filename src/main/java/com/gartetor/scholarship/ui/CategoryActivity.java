/*
 * Lists the newspapers of one province by name and opens the one the user picks. onCreate sets up
 * the list and starts a thread that reads the entries. The thread hands them to a Handler on the
 * main thread, which fills npList and the adapter's names in the same order. Because of that
 * order, a clicked position indexes npList directly.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The newspapers of one province: "cateUrl" (URL_NP_PRO_DATA, already formatted) read through
 * getNPProCateList, under the "title" extra. A newspaper opens NewspaperOneCategoryInfoActivity
 * with "channel" and "npCategoryInfo".
 */
public class CategoryActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	private TextView tvTitle;
	private ListView lvContent;
	private ProgressBar pbWait;
	/**
	 * npList and names stay index-aligned, and names is the list the adapter draws.
	 */
	private List<NPCategoryInfo> npList = new ArrayList<NPCategoryInfo>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private String cateUrl;
	private int channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbWait = (ProgressBar) findViewById(R.id.pbWait);

		Intent intent = getIntent();
		tvTitle.setText(intent.getStringExtra("title"));
		cateUrl = intent.getStringExtra("cateUrl");
		// With no channel extra the newspaper channel is assumed; the value is passed on unchanged
		// to the next screen.
		channel = intent.getIntExtra("channel", ResourceChannelActivity.CHANNEL_NEWSPAPER);

		adapter = new ArrayAdapter<String>(this, R.layout.list_item_only_text, R.id.tvName, names);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);

		GestureDetector gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(CategoryActivity.this);
			}
		});
		((GestureRelativeLayout) findViewById(R.id.grlContainer)).setGestureDetector(gestureDetector);

		// The read runs off the main thread, and the list travels to the handler as the message's
		// object.
		new Thread() {
			@Override
			public void run() {
				List<NPCategoryInfo> list = new ArrayList<NPCategoryInfo>();
				JsonParser.getNPProCateList(cateUrl, list);
				handler.obtainMessage(0, list).sendToTarget();
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pbWait.setVisibility(View.GONE);
			// Adds the fetched entries, then builds names from npList before notifying the
			// adapter.
			npList.addAll((List<NPCategoryInfo>) msg.obj);
			for (NPCategoryInfo info : npList) {
				names.add(info.getNpname());
			}
			adapter.notifyDataSetChanged();
			// 没有报纸时显示提示
			lvContent.setEmptyView(findViewById(R.id.tvNoInfor));
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);
		intent.putExtra("channel", channel);
		// The position maps straight to npList because names was built from it in order; the entry
		// travels as a Serializable extra.
		intent.putExtra("npCategoryInfo", npList.get(position));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onBackPressed() {
		AnimationHelper.finishWithAnimation(this);
	}
}
