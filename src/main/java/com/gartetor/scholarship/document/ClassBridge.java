/*
 * Copies the fields of a favorite record into a new search result object, returning null for null
 * input.
 */
package com.gartetor.scholarship.document;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;

public class ClassBridge {
	public static SearchResultInfo FavoriteInfo2SearchResultInfo(RssFavoriteInfo rssFavoriteInfo){
		SearchResultInfo resultInfo = null;
		if (rssFavoriteInfo==null) {
			resultInfo = null;
		}else {
			resultInfo = new SearchResultInfo();
			resultInfo.setDxid(rssFavoriteInfo.getNewsId());
			resultInfo.setTitle(rssFavoriteInfo.getTitle());
			resultInfo.setAuthor(rssFavoriteInfo.getAuthor());
			// The author is written both as author and as kname.
			resultInfo.setKname(rssFavoriteInfo.getAuthor());
			resultInfo.setIsbn(rssFavoriteInfo.getIsbn());
			// The publication data becomes the result's year.
			resultInfo.setYear(rssFavoriteInfo.getPubData());
			resultInfo.setDetailUrl(rssFavoriteInfo.getDetailUrl());
			resultInfo.setIntroduce(rssFavoriteInfo.getAbstracts());
			resultInfo.setCoverUrl(rssFavoriteInfo.getCover());
			// The cover goes into both coverUrl and imgLink, so code reading either field gets the
			// same image.
			resultInfo.setImgLink(rssFavoriteInfo.getCover());
		}
		return resultInfo;
	}
}
