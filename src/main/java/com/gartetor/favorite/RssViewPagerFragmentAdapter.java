/*
 * Turns saved favorite records into swipeable detail pages: for each pager position it reads one
 * record and builds a detail fragment chosen by the record's resource type. The record is either
 * converted through ClassBridge or copied field by field into the argument object that fragment
 * reads. FragmentStatePagerAdapter calls getItem whenever a page must be created. The page count
 * is read live from the list, which clear, add and addAll change in place.
 */
package com.gartetor.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.ClassBridge;
import com.gartetor.scholarship.document.LawyCase;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.Law_CaseDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperReadActivity2;

import java.util.ArrayList;
import java.util.List;

public class RssViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = RssViewPagerFragmentAdapter.class.getSimpleName();
	
	private String uuid = "";
	
	/**
	 * Holds the very list passed to the two-argument constructor, not a copy, so changes the
	 * caller makes to that list also change the pages.
	 */
	private ArrayList<RssFavoriteInfo> channelItemList;
	
	private Fragment mPrimaryFragment;
	
	public RssViewPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public RssViewPagerFragmentAdapter(FragmentManager fm, ArrayList<RssFavoriteInfo> channelItemList) {
		super(fm);
		this.channelItemList = channelItemList;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks only for positions from 0 to getCount()-1. Each call builds a new
		// fragment, because the state adapter may destroy a page and ask for it again later.
		RssFavoriteInfo channelItemInfo = channelItemList.get(position);
		Fragment fragment = null;
		// A resource type that matches none of the five branches leaves fragment as null, and
		// getItem then returns that null.
		if(channelItemInfo.getResourceType() == RssSubscriptionType.TYPE_MYBOOK){//图书
			 Bundle bundle = new Bundle();
			 SearchResultInfo searchResultInfo = ClassBridge.FavoriteInfo2SearchResultInfo(channelItemInfo);
			 // The book fragment reads its arguments through BookDetailActivity's key constants.
			 // The value 3 goes under TYPE, and the record's news id goes under DX_NUMBER next to
			 // the converted search result.
			 bundle.putInt(BookDetailActivity.TYPE, 3);
			 bundle.putSerializable(BookDetailActivity.SEARCH_RESULT_INFO, searchResultInfo);
			 bundle.putString(BookDetailActivity.DX_NUMBER, channelItemInfo.getNewsId());
			 bundle.putString(BookDetailActivity.D, channelItemInfo.getArticle());
			 fragment = BookDetailActivity.BookDetailFragment.newInstance(bundle);  
		}else if(channelItemInfo.getResourceType() == RssSubscriptionType.TYPE_MYJOUR){//期刊
			fragment = new JournalDetailActivity.JournalDetailFragment();
			SearchResultInfo searchResultInfo = ClassBridge.FavoriteInfo2SearchResultInfo(channelItemInfo);
			Bundle bundle = new Bundle();
			// These keys are plain literals, so they must match the names JournalDetailFragment
			// reads from its arguments.
			bundle.putSerializable("searchResultInfo", searchResultInfo);
			bundle.putBoolean("isFromFavorite", true);
			fragment.setArguments(bundle);
		}
		else if(channelItemInfo.getResourceType() == RssSubscriptionType.TYPE_MYNP){//报纸
			// Newspaper records skip ClassBridge and are mapped by hand: the news id becomes the
			// dxid, cover fills "from", and pubData fills the year.
			SearchResultInfo resultInfo = new SearchResultInfo();
			resultInfo.setDxid(channelItemInfo.getNewsId());
			resultInfo.setFrom(channelItemInfo.getCover());
			resultInfo.setYear(channelItemInfo.getPubData());
			resultInfo.setTitle(channelItemInfo.getTitle());
			resultInfo.setReaderUrl(channelItemInfo.getDetailUrl());
			resultInfo.setAuthor(channelItemInfo.getAuthor());
		    fragment = 
				NewsPaperReadActivity2.NPWebViewFragment.newInstance(resultInfo);
		}
		else if(channelItemInfo.getResourceType() == RssSubscriptionType.Type_law){//法律法规 
			 // Law and case pages share Law_CaseIntroFragment and differ in two ways. The "from"
			 // value is 0 here and 1 for cases. The record's fields are also spread differently:
			 // here cover becomes eff and article becomes the effective date.
			 fragment = new Law_CaseDetailActivity.Law_CaseIntroFragment();
	         LawyCase info = new LawyCase();
	         info.setTitle(channelItemInfo.getTitle());
	         info.setPubDate(channelItemInfo.getPubData());
	         info.setDxid(channelItemInfo.getNewsId());
	         info.setText(channelItemInfo.getAbstracts());
	         info.setEff(channelItemInfo.getCover());
	         info.setEffdate(channelItemInfo.getArticle());
	         info.setDetailUrl(channelItemInfo.getDetailUrl());
	         info.setRn(channelItemInfo.getIsbn());
	         info.setUnit(channelItemInfo.getAuthor());
	         Bundle bundle = new Bundle();
	         bundle.putSerializable("info", info);
	         bundle.putInt("from", 0);
	         bundle.putBoolean("from_favourite", true);
	         bundle.putString("keyword", channelItemInfo.getOwner());
	         fragment.setArguments(bundle);
		}
		else if(channelItemInfo.getResourceType() == RssSubscriptionType.Type_case){//判例
			fragment = new Law_CaseDetailActivity.Law_CaseIntroFragment();
	         LawyCase info = new LawyCase();
	         info.setTitle(channelItemInfo.getTitle());
	         // For cases, pubData goes to typeName, article to gistName, cover to jchart and
	         // author to proName, unlike the law mapping above.
	         info.setTypeName(channelItemInfo.getPubData());
	         info.setGistName(channelItemInfo.getArticle());
	         info.setText(channelItemInfo.getAbstracts());
	         info.setRn(channelItemInfo.getIsbn());
	         info.setDetailUrl(channelItemInfo.getDetailUrl());
	         info.setJchart(channelItemInfo.getCover());
	         info.setProName(channelItemInfo.getAuthor());
	         info.setDxid(channelItemInfo.getNewsId());
	         Bundle bundle = new Bundle();
	         bundle.putSerializable("info", info);
	         bundle.putInt("from", 1);
	         bundle.putBoolean("from_favourite", true);
	         bundle.putString("keyword", channelItemInfo.getOwner());
	         fragment.setArguments(bundle);
		}
		 
		return fragment;
	}

	@Override
	public int getCount() {
		// The count follows the list directly. After clear, add or addAll, the pager only sees the
		// change once notifyDataSetChanged is called on this adapter, as PagerAdapter requires.
		return channelItemList.size();
	}
	
	public void clear(){
		channelItemList.clear();
	}
	
	public void add(RssFavoriteInfo channelItemInfo){
		channelItemList.add(channelItemInfo);
	}
	
	public void addAll(List<RssFavoriteInfo>tempChannelList){
		channelItemList.addAll(tempChannelList);
	}
	
	public Fragment getPrimaryFragment() {
		return mPrimaryFragment;
	}
	
	public void setChannelUuid(String uuid){
		this.uuid = uuid;
	}
}
