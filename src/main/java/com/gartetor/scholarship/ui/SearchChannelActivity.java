/*
 * Fits the shared search screen to law and case. Each tab click sets selectedChannel, refreshes
 * the tab highlight and the hint, and swaps in that channel's history list. A search opens the law
 * or case result screen with the channel and a GBK-encoded keyword.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrero.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 法规和案例的搜索页面：频道 CHANNEL_CASE 搜案例，其他搜法规，上方两个标签切换频道
 */
public class SearchChannelActivity extends AbstractSearchChannelActivity {

	private View tvlegislation;
	private View tvCase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvlegislation = findViewById(R.id.tvlegislation);
		tvCase = findViewById(R.id.tvCase);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tab other than tvCase selects law.
				selectedChannel = v == tvCase ? ResourceChannelActivity.CHANNEL_CASE : ResourceChannelActivity.CHANNEL_LAW;
				showChannel();
				// 新的搜索历史记在这个频道下
				loadListFragment(SearchHistoryFragment.newInstance(selectedChannel));
			}
		};
		tvlegislation.setOnClickListener(tabListener);
		tvCase.setOnClickListener(tabListener);
		showChannel();
	}

	private void showChannel() {
		tvCase.setSelected(selectedChannel == ResourceChannelActivity.CHANNEL_CASE);
		// Law is selected exactly when case is not, so one tab is always marked.
		tvlegislation.setSelected(!tvCase.isSelected());
		etSearch.setHint(getHintText());
	}

	@Override
	protected String getHintText() {
		return getString(selectedChannel == ResourceChannelActivity.CHANNEL_CASE ? R.string.please_input_case_keyword
				: R.string.please_input_law_keyword);
	}

	@Override
	public void doSearch(String keyword) {
		// The parent's doSearch runs first, before the result screen is chosen.
		super.doSearch(keyword);
		Intent intent = new Intent(this, selectedChannel == ResourceChannelActivity.CHANNEL_CASE ? SearchCaseActivity.class
				: SearchLawActivity.class);
		intent.putExtra("channel", selectedChannel);
		try {
			// 搜索页面读的是 GBK 编码的关键词
			startActivityWithAnim(intent, URLEncoder.encode(keyword, "GBK"));
		} catch (UnsupportedEncodingException e) {
			// If GBK encoding fails, no result screen opens.
			e.printStackTrace();
		}
	}
}
