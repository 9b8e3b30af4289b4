/*
 * Lets the user pick one value in each top-level category of a law or case filter tree, then turns
 * the picks into query parameters. onCreate either starts GetDataThread, which fetches the tree
 * off the main thread and reports back through handler, or reuses the static dataList. Each list
 * page is inflated into vfContent: page 0 holds the top-level nodes, and each deeper page holds
 * the children of the node stored in its tag. Picking a leaf stores it as the selected child of
 * the top-level node at selectedPosition and collapses the flipper back to page 0. Submit either
 * opens a search screen for the search-result types or returns the built query string as the
 * activity result.
 */
package com.gartetor.scholarship.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.SearchClassfies;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LawCaseClassfyActivity extends DefaultActivity implements View.OnClickListener{
	public static final String NAVIGATION_URL = "NAVIGATION_URL";
	private static final int DOING = 0x10;
	/**
	 * Message codes for handler: PENDING shows the spinner, and FINISH hides it and shows the
	 * loaded tree.
	 */
	private static final int PENDING = 0x01;
	private static final int FINISH = 0x100;
	public static final String URL = "LawCaseClassfyActivity_url";
	/**
	 * Static, so the tree and its selections outlive this activity. onCreate reuses it instead of
	 * reloading when it was loaded for the same type, and onBackPressed clears it only for types 10
	 * and 11.
	 */
	public static List<SearchClassfies> dataList; 
	/** The type whose tree dataList holds. */
	private static int dataType;
	protected ViewFlipper vfContent;
	protected ProgressBar pbWait;
	protected TextView tvTitle;
	private Button btnSubmit;
	/**
	 * Both maps turn a top-level node's text into the query parameter name that getFilterParams
	 * emits for it; a node whose text is not a key adds nothing.
	 */
	private HashMap<String, String> lawParamsMap = new HashMap<String, String>();;
	private HashMap<String, String> caseParamsMap = new HashMap<String, String>();;
	/**
	 * Read from the "from" extra; it chooses the fetch URL, the parameter map and the submit path.
	 */
	private int type = ResourceChannelActivity.CHANNEL_LAW;
	/**
	 * Index on page 0 of the top-level node whose subtree is being browsed; only taps on page 0
	 * update it, so a leaf picked on a deeper page is credited to that node.
	 */
	private int selectedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews looks the views up, and type must be read before
		// the reuse check below.
		setConentView();
		findViews();
		initMap();
		type = getIntent().getIntExtra("from", ResourceChannelActivity.CHANNEL_LAW);
		tvTitle.setText(getIntent().getStringExtra("title"));
		 // An empty list is the placeholder of a load still running for an earlier screen, whose
		 // finish message goes to that screen.
		 if(null == dataList || dataList.isEmpty() || dataType != type){
			 onLoad();
		 }else{
			 pbWait.setVisibility(View.GONE);
			 btnSubmit.setVisibility(View.VISIBLE);
			 addClassfyView(dataList);
		 }
	}

	@SuppressLint("UseSparseArrays")
	private void initMap(){
		lawParamsMap.put("效力范围", "effareaid");
		lawParamsMap.put("发文日期", "yearid");
		lawParamsMap.put("发文机关", "organid");
		lawParamsMap.put("时效性", "effid");
		lawParamsMap.put("地域范围", "areaid");
		lawParamsMap.put("法规类别", "lawtypeid");
		
		caseParamsMap.put("审理法院", "courtid");
		caseParamsMap.put("案由", "gistid");
		caseParamsMap.put("审判程序", "proid");
		caseParamsMap.put("审判日期", "yearid");
		caseParamsMap.put("裁判类型", "type");
		caseParamsMap.put("案例类型", "casetypeid");
	}
	
	private void findViews(){
		vfContent = (ViewFlipper) view(R.id.vfClassfy);
		pbWait = (ProgressBar) view(R.id.pbWait);
		tvTitle = (TextView) view(R.id.tvTitle);
		btnSubmit = (Button) view(R.id.btnSubmit);
		btnSubmit.setText("确定");
		btnSubmit.setOnClickListener(this);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
	}
	
	protected void setConentView() {
		setContentView(R.layout.law_case_search_class);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		@SuppressLint({ "UseSparseArrays", "UseValueOf" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PENDING:
				pbWait.setVisibility(View.VISIBLE);
				break;
			case FINISH:
				pbWait.setVisibility(View.GONE);
				if (dataList != null && dataList.size() > 0) {
					btnSubmit.setVisibility(View.VISIBLE);
					// Each top-level node starts with itself as its selected child, so its row
					// shows its own text and getFilterParams and isSelectFilter always find a
					// selected child.
					for(int i = 0 ; i < dataList.size(); i ++){
						SearchClassfies mClassfies = dataList.get(i);
						mClassfies.setSelectedChild(mClassfies);
					}
					addClassfyView(dataList);
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void onLoad() {
		dataList = new ArrayList<SearchClassfies>();
		// Recorded before the fetch, so the type check in onCreate already matches while the load
		// is running.
		dataType = type;
		GetDataThread thread = new GetDataThread();
		thread.start();
	}
	
	class GetDataThread extends Thread{
		private boolean finished = false;
		@Override
		public void run() {
			// The fetch runs only if setFinished(true) was not called before the thread started.
			if(!isFinished()){
				dobackground();
			}
		};
		
		public boolean isFinished(){
			return finished;
		}
		
		public void setFinished(boolean finished){
			this.finished = finished;
		}
	}
	
	private void dobackground() {
		handler.obtainMessage(PENDING).sendToTarget();
		String url = null;
		if(type == ResourceChannelActivity.CHANNEL_LAW || type == SearchResultsAdapter.TYPE_LAW){
			url = String.format(ScholarshipWebInterfaces.LAW_CASE_FILTER, ScholarshipWebInterfaces.channel_law);
		}else if(type == ResourceChannelActivity.CHANNEL_CASE || type == SearchResultsAdapter.TYPE_CASE){
			url = String.format(ScholarshipWebInterfaces.LAW_CASE_FILTER, ScholarshipWebInterfaces.channel_case);
		}
		// The whole list is replaced in one assignment, and handler reads it only after the FINISH
		// message that follows.
		dataList = JsonParser.getLawyCaseCategroy(url);
		handler.obtainMessage(FINISH).sendToTarget();
	}
	
	private View addClassfyView(final List<SearchClassfies> classfies){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.law_case_search_class_listview, null);
		fillView(view, classfies);
		// The new page is appended after every existing page, and callers tag it themselves; the
		// page built from dataList stays untagged.
		vfContent.addView(view);
		return view;
	} 
	
	private void fillView(View view, final List<SearchClassfies> classfies){
		ListView listView = (ListView) view.findViewById(R.id.lvclass);
		ClassfyAdapter classfyAdapter = new ClassfyAdapter(classfies);
		listView.setAdapter(classfyAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchClassfies mClassfies = classfies.get(position);
				if (vfContent.getDisplayedChild() == 0) {
					selectedPosition = position;
				}
				
				if(mClassfies.hasChildren()){
					// The tag must be set before showNext, because setTitle reads the tag of the
					// page being shown to build the breadcrumb.
					addClassfyView(mClassfies.getChildren()).setTag(mClassfies);
					showNext();
				}else{
					showFirst(mClassfies);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		int currIndex = vfContent.getDisplayedChild();
		if(currIndex > 0){
			// Moving off the page first means the removed index is no longer the displayed child.
			showPrevious();
			vfContent.removeViewAt(currIndex);
		}else{
			// Only these two types drop the cached tree when leaving, so they load it again next
			// time.
			if((type == SearchResultsAdapter.TYPE_CASE) || (type == SearchResultsAdapter.TYPE_LAW)){
				dataList = null;
			}
			super.onBackPressed();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	private void showPrevious(){
		vfContent.setInAnimation(this, R.anim.scale_in_left);
		vfContent.setOutAnimation(this, R.anim.slide_out_right);
		vfContent.showPrevious();
		setTitle();
	}
	

	private void setTitle(){
		// A null tag means page 0, which gets the default title and the submit button; deeper
		// pages show their path and hide the button.
		SearchClassfies pClassfy = (SearchClassfies) vfContent.getCurrentView().getTag();
		if(pClassfy != null){
			StringBuffer sb = new StringBuffer();
			setParentTitle(pClassfy, sb);
			sb.append(pClassfy.getText());
			tvTitle.setText(sb.toString());
			btnSubmit.setVisibility(View.GONE);
		}else{
			tvTitle.setText(R.string.title_search_classfy);
			btnSubmit.setVisibility(View.VISIBLE);
		}
	}
	
	private void setParentTitle(SearchClassfies pClassfy, StringBuffer sb){
		// Recurses to the top before appending, so ancestors come out root first: for a chain A,
		// B, C where A has no parent, calling this with C yields "A > B > " and the caller then
		// appends "C".
		if(pClassfy.hasParent()){
			setParentTitle(pClassfy.getParent(), sb);
			sb.append(pClassfy.getParent().getText());
			sb.append(" > ");
		}
	}
	
	private void showNext(){
		vfContent.setInAnimation(this, R.anim.slide_in_right);
		vfContent.setOutAnimation(this, R.anim.scale_out_left);
		vfContent.showNext();
		setTitle();
	}
	
	private void showFirst(SearchClassfies mClassfies){
		// Stores the pick on the top-level node, not on the page where it was tapped, so each
		// top-level category keeps exactly one selection.
		dataList.get(selectedPosition).setSelectedChild(mClassfies);
		int childCount = vfContent.getChildCount();
		vfContent.setInAnimation(this, R.anim.scale_in_left);
		vfContent.setOutAnimation(this, R.anim.slide_out_right);
		ListView lv = (ListView) vfContent.getChildAt(0).findViewById(R.id.lvclass);
		ClassfyAdapter adapter = (ClassfyAdapter) lv.getAdapter();
		// Redraws page 0 so its rows show the new selection path.
		adapter.notifyDataSetChanged();
		vfContent.setDisplayedChild(0);
		if(childCount > 1){
			// Removes pages from the highest index down to 1 so the remaining indices stay valid;
			// page 0 is kept and is already displayed.
			for(int n = childCount - 1; n > 0;  n --){
				vfContent.removeViewAt(n);
			}
		}
		setTitle();
	}

	
	protected View getClassfyView(int index) {
		View view = null;
		// An index outside 0 to childCount - 1 is logged and yields null.
		if(index <= (vfContent.getChildCount() - 1) && index >= 0){
			view = vfContent.getChildAt(index);
		}else{
			L.e("index is" + index + ",the index for view is 0 to" + vfContent.getChildCount());
		}
		return view;
	}
    
	class ClassfyAdapter extends BaseAdapter{
    	private List<SearchClassfies> classfiesList = null;
    	
    	public ClassfyAdapter(List<SearchClassfies> classfiesList){
    		this.classfiesList = classfiesList;
    	}
    	
		@Override
		public int getCount() {
			return classfiesList.size();
		}

		@Override
		public Object getItem(int position) {
			return classfiesList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			SearchClassfies classfy = classfiesList.get(position);
			
			// Rows are recycled through the ViewHolder tag, so a reused row must have both its
			// text and its arrow reset below.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.law_case_search_class_listview_item, null);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssCataItemName);
				viewHolder.ivMore = (ImageView)convertView.findViewById(R.id.ivDownloadState);
				convertView.findViewById(R.id.tvRssCataItemAbstract).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A top-level row shows the full path of its pick, such as "A > B > C"; child rows
			// have no selection and show their own text.
			if(classfy.getSelectedChild() != null){
				SearchClassfies selectedNode = classfy.getSelectedChild();
				StringBuffer sb = new StringBuffer();
				setParentTitle(selectedNode, sb);
				sb.append(selectedNode.getText());
				viewHolder.tvTitle.setText(sb.toString());
			}else{
				viewHolder.tvTitle.setText(classfy.getText());
			}
			if(classfy.hasChildren()){
				viewHolder.ivMore.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivMore.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			public ImageView ivMore;
			public TextView tvTitle;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnSubmit){
			onSubmit();
		}
		
	}

	private void onSubmit() {
		// Does nothing while the list is null or empty, that is, while still loading or after a
		// load that returned nothing.
		if(null != dataList && dataList.size() > 0){
			if(!switchToClassfyResult()){
				String url = getFilterParams();
				Intent intent = new Intent();
				intent.putExtra(URL, url);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	private boolean switchToClassfyResult(){
		boolean switched = false;
		// The target class is picked before the type check, but it is started only for the two
		// search-result types.
		Intent intent = new Intent(this, type == SearchResultsAdapter.TYPE_LAW?SearchLawActivity.class:SearchCaseActivity.class);  
		if(type == SearchResultsAdapter.TYPE_LAW || type == SearchResultsAdapter.TYPE_CASE){
			if(!isSelectFilter()){
				// With no filter picked, the search screen gets a navigation URL built from the
				// channel host instead of filter parameters.
				intent.putExtra(NAVIGATION_URL, String.format(type == SearchResultsAdapter.TYPE_LAW?ScholarshipWebInterfaces.LAW_HOST:ScholarshipWebInterfaces.CASE_HOST, Integer.valueOf(15)));
			}else{
				String urlParams = getFilterParams();
				intent.putExtra(URL, urlParams);
				intent.putExtra("keywords", "");
			}
			// Any other type returns false, so onSubmit returns the filter string through
			// setResult instead.
			intent.putExtra("channel", type == SearchResultsAdapter.TYPE_LAW ? ResourceChannelActivity.CHANNEL_LAW : ResourceChannelActivity.CHANNEL_CASE);
			intent.putExtra("type", type);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			switched = true;
		}
		return switched;
	}
	
	private String getFilterParams(){
		StringBuilder urlSb=new StringBuilder();
		if(type == ResourceChannelActivity.CHANNEL_LAW || type == SearchResultsAdapter.TYPE_LAW){
			// Appends one pair per mapped top-level node, whether or not the user changed it; a
			// node with text "时效性" whose selected child has id "3" adds "&effid=3".
			for (int i = 0; i < dataList.size(); i ++ ) {
				SearchClassfies node = null;
				String parUrl = null;
				node = dataList.get(i);
				parUrl = lawParamsMap.get(node.getText());
				if (!StringUtil.isEmpty(parUrl)) {
					urlSb.append("&").append(parUrl).append("=").append(node.getSelectedChild().getId());
				}
			}
		}else if(type == ResourceChannelActivity.CHANNEL_CASE || type == SearchResultsAdapter.TYPE_CASE){
			for (int i = 0; i < dataList.size(); i ++ ) {
				SearchClassfies node = null;
				String parUrl = null;
				node = dataList.get(i);
				parUrl = caseParamsMap.get(node.getText());
				if (!StringUtil.isEmpty(parUrl)) {
					urlSb.append("&").append(parUrl).append("=").append(node.getSelectedChild().getId());
				}
			}
		}
		
		return urlSb.toString();
	}
	
	private boolean isSelectFilter(){
		boolean selected = false;
		for(int i = 0; i < dataList.size(); i ++){
			SearchClassfies node = dataList.get(i);
			// Any top-level node whose selected child has a non-empty id counts as a picked
			// filter.
			if (!node.getSelectedChild().getId().equals("")) {
				selected = true;
				break;
			}
		}
		return selected;
	}

}
