/*
 * Fetches JSON from server URLs and maps it onto the app's document objects for books, journals,
 * newspapers, search hits, law cases, reviews, login, account checks and app updates. Most methods
 * fetch through NetUtilWrapper.validateAccountAndGetString. getLoginResult, getUpdateVersion and
 * validateAccount call NetUtil directly, and getJsonString and getJourJsonString parse a string
 * the caller already holds. List methods either return a new list of single-entry maps, keyed for
 * example "hotBook" or "resultInfo", or append to a list the caller passes in and return a count
 * read from the response. JSON errors are mostly caught and printed, so callers get partial or
 * default data rather than an exception. The only shared state is the static fields on AppInfo
 * that getUpdateVersion writes.
 */
package com.gartetor.scholarship.util;

import android.util.Log;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.AppInfo;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.BookReview;
import com.gartetor.scholarship.document.CateInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.JourContent;
import com.gartetor.scholarship.document.JourInfo;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.gartetor.scholarship.document.LawyCase;
import com.gartetor.scholarship.document.LoginResult;
import com.gartetor.scholarship.document.NPAreaInfo;
import com.gartetor.scholarship.document.NPCatalogInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.document.NPChannelInfo;
import com.gartetor.scholarship.document.NewsSearchResult;
import com.gartetor.scholarship.document.PersonalInfoModifyResult;
import com.gartetor.scholarship.document.SearchClassfies;
import com.gartetor.scholarship.document.VideoSearchInfo;
import com.gartetor.util.HtmlUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parse methods. Null, empty and partly filled results all mean
 * something different per method, so check each method's return rules before relying on a null
 * check.
 */
public class JsonParser {

	/**
	 * Returns null only when the fetch gives no response. The result object is created before
	 * parsing, so malformed JSON returns an object with default msg and result values, not null.
	 */
	public static PersonalInfoModifyResult getPersonInfoModifyResult(String submitUrl) {

		String jsonStr = NetUtilWrapper.validateAccountAndGetString(submitUrl);
		PersonalInfoModifyResult result = null;
		if (jsonStr == null) {
			return result;
		}
		try {
			result = new PersonalInfoModifyResult();
			JSONObject jobj = new JSONObject(jsonStr);
			result.setMsg(jobj.optString("msg"));
			result.setResult(jobj.optInt("result"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads "result" and "other", then fills extra fields by result code: 0 sets the error text, 1
	 * reads email and phone from the "msg" object, and 2 reads "info" and "userid" from it. Any
	 * other code leaves only result and other set.
	 */
	public static LoginResult getLoginResult(String url, boolean isAddCookie) {
		LoginResult result = new LoginResult();
		String json = null;
		// isAddCookie chooses the NetUtil call that also handles cookies. The response is parsed
		// the same way in both cases.
		if (isAddCookie) {
			json = NetUtil.getStringAndCookie(url);
		} else {
			json = NetUtil.getString(url);
		}
		// A missing response is reported as result 0 with a fixed Chinese network-error message,
		// the same shape as a server-side failure, so callers only need to test getResult().
		if (json == null) {
			result.setResult(0);
			result.setErrorMsg("未知网络异常");
		} else {
			try {
				JSONObject jsonObj = new JSONObject(json);
				result.setResult(jsonObj.optInt("result"));
				result.setOther(jsonObj.optInt("other"));
				JSONObject object;
				if (result.getResult() == 0) {
					result.setErrorMsg(jsonObj.optString("errorMsg"));
				} else if (result.getResult() == 1) {
					// getJSONObject throws when "msg" is absent or is not an object. The catch
					// below then turns a code-1 or code-2 response into result 0 with the
					// network-error message.
					object = jsonObj.getJSONObject("msg");
					if (object != null) {
						result.setEmail(object.optString("email"));
						// optLong gives 0 when "phone" is missing or not numeric.
						result.setPhoneNumber(object.optLong("phone"));
					}
				} else if (result.getResult() == 2) {
					object = jsonObj.getJSONObject("msg");
					result.setErrorMsg(object.optString("info"));
					result.setRegCode(object.optString("userid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any parse failure overwrites a result that may already have been set. A
				// half-read response therefore never reports success.
				result.setResult(0);
				result.setErrorMsg("未知网络异常");
			}
		}

		return result;
	}

	/**
	 * Book entries are read from the array under the key "date". Returns null when there is no
	 * response. A parse failure or a missing array returns an empty list, because the list is
	 * created before parsing.
	 */
	public static List<Map<String, Object>> getGalreRoBookHot(String url) {
		String jsonStr = NetUtilWrapper.validateAccountAndGetString(url);
		List<Map<String, Object>> list = null;
		if (jsonStr == null) {
			return null;
		}
		list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optJSONArray returns null instead of throwing, so a response without "date" gives an
			// empty list.
			JSONArray jsonArray = jsonObject.optJSONArray("date");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Entries that are not JSON objects are skipped, not added as empty books.
					JSONObject jsonBook = jsonArray.optJSONObject(i);
					if (jsonBook != null) {
						BookInfo bookInfo = new BookInfo();
						Map<String, Object> item = new HashMap<String, Object>();
						bookInfo.setHref(jsonBook.optString("interfdetailurl"));
						bookInfo.setImgLink(jsonBook.optString("cover"));
						bookInfo.setTitle(jsonBook.optString("title"));
						bookInfo.setAuthor(jsonBook.optString("author"));
						bookInfo.setDxid(jsonBook.optString("dxid"));
						bookInfo.setIsbn(jsonBook.optString("isbn"));
						item.put("hotBook", bookInfo);
						list.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Entries are read only when "result" equals 1, from the "msg" array, with the link under
	 * "channelLink" and the cover under "upImgLink". Returns null only when there is no response.
	 * Every exception is caught inside, so the declared throws clause is never used by this body.
	 */
	public static List<Map<String, Object>> getListHotBook(String urlPath)
			throws Exception {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			String jsonStr = NetUtilWrapper
					.validateAccountAndGetString(urlPath);
			if (jsonStr == null) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Any other result value returns an empty list, which is not the same as the null
			// returned when there is no response.
			if (jsonObject.optInt("result") == 1) {
				JSONArray jsonArray = jsonObject.optJSONArray("msg");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonBook = jsonArray.optJSONObject(i);
						if (jsonBook != null) {
							BookInfo bookInfo = new BookInfo();
							Map<String, Object> item = new HashMap<String, Object>();
							bookInfo.setHref(jsonBook.optString("channelLink"));
							bookInfo.setImgLink(jsonBook.optString("upImgLink"));
							bookInfo.setTitle(jsonBook.optString("title"));
							bookInfo.setAuthor(jsonBook.optString("author"));
							bookInfo.setDxid(jsonBook.optString("dxid"));
							// The ISBN field is filled from "uuid" here. getGalreRoBookHot reads
							// "isbn".
							bookInfo.setIsbn(jsonBook.optString("uuid"));
							item.put("hotBook", bookInfo);
							list.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Appends journal entries from the "mag" array to the caller's list and returns the total from
	 * "count". That total is not the number of items added. It stays 0 when there is no response
	 * or the JSON fails to parse.
	 */
	public static int getGalreRoJournalHot(String url,
			List<Map<String, Object>> list, boolean isRandom) {
		int count = 0;
		String jsonStr = NetUtilWrapper.validateAccountAndGetString(url);
		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// count is read before the array, so a response with a usable count but no "mag"
				// array still returns that count while adding nothing.
				count = jsonObject.optInt("count");
				JSONArray jsonArray = jsonObject.optJSONArray("mag");
				if (jsonArray != null && jsonArray.length() > 0) {
					// In random mode up to ten entries are read, at the indices from
					// getRandomNumber() that the array holds. Otherwise every entry is read in
					// order. Either way the items are appended to the caller's list, which is not
					// cleared first.
					if (isRandom) {
						Set<Integer> randomNumber = getRandomNumber();
						Iterator<Integer> iterator = randomNumber.iterator();
						while (iterator.hasNext()) {
							int itemIndex = iterator.next().intValue();
							// JSONArray.opt returns null for an index past the end. With a 7-entry
							// array, random indices 7 to 19 add nothing, so random mode adds
							// between 0 and 10 items.
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(itemIndex);
							if (jsonObject2 != null) {
								list.add(getJournalInfo(jsonObject2));
							}
						}
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							list.add(getJournalInfo(jsonObject2));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Maps one "mag" entry onto a BookInfo. The journal id goes to magid, "cycle" to period, "cn"
	 * to issn and "unit" to author. The BookInfo is wrapped in a map under "hotBook" so these
	 * items match the shape of the book lists.
	 */
	private static Map<String, Object> getJournalInfo(JSONObject jsonObject2) {
		BookInfo bookInfo = new BookInfo();
		Map<String, Object> item = new HashMap<String, Object>();
		bookInfo.setMagid(jsonObject2.optString("id"));
		bookInfo.setTitle(jsonObject2.optString("title"));
		bookInfo.setPeriod(jsonObject2.optString("cycle"));
		bookInfo.setIssn(jsonObject2.optString("cn"));
		bookInfo.setImgLink(jsonObject2.optString("cover"));
		bookInfo.setAuthor(jsonObject2.optString("unit"));
		item.put("hotBook", bookInfo);
		return item;
	}

	/**
	 * Builds a set of exactly 10 distinct indices in the range 0 to 19. Math.random() * 100 falls
	 * in [0, 100), % 20 folds it into [0, 20), and the int cast truncates. For example 0.537 gives
	 * 53.7, then 13.7, then index 13.
	 */
	private static Set<Integer> getRandomNumber() {
		Set<Integer> numberSet = new HashSet<Integer>();
		do {
			int number = (int) (Math.random() * 100 % 20);
			if (!numberSet.contains(number)) {
				numberSet.add(number);
			}
		} while (numberSet.size() < 10);
		return numberSet;
	}

	/**
	 * The response here is a top-level JSON array of newspapers, not an object. npname becomes the
	 * title, coverurl the cover and hostunit the author. Returns null when there is no response or
	 * the array fails to parse, because the list is created only after a successful parse.
	 */
	public static List<Map<String, Object>> getGalreRoNPHot(String url) {

		String jsonStr = NetUtilWrapper.validateAccountAndGetString(url);
		List<Map<String, Object>> list = null;
		if (jsonStr != null) {
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				if (jsonArray != null) {
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						BookInfo bookInfo = new BookInfo();
						Map<String, Object> item = new HashMap<String, Object>();
						bookInfo.setNpid(jsonObject2.optString("npid"));
						bookInfo.setTitle(jsonObject2.optString("npname"));
						bookInfo.setPeriod(jsonObject2.optString("period"));
						bookInfo.setIssn(jsonObject2.optString("issn"));
						bookInfo.setImgLink(jsonObject2.optString("coverurl"));
						bookInfo.setAuthor(jsonObject2.optString("hostunit"));
						item.put("hotBook", bookInfo);
						list.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;

	}

	/**
	 * Reads every entry of the "items" array into BookInfo maps under "hotBook". Returns null when
	 * there is no response. A missing "items" key throws inside the try, which leaves the list
	 * empty.
	 */
	public static ArrayList<Map<String, Object>> getChannelHotData(
			String urlPath) throws Exception {

		ArrayList<Map<String, Object>> list = null;
		try {
			String jsonStr = NetUtilWrapper
					.validateAccountAndGetString(urlPath);
			if (jsonStr != null) {
				list = new ArrayList<Map<String, Object>>();
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					BookInfo bookInfo = new BookInfo();
					Map<String, Object> item = new HashMap<String, Object>();
					// The suffix is always appended, so an entry without "href" still gets a link
					// made of the suffix alone.
					bookInfo.setHref(jsonObject2.optString("href")
							+ "&type=epubExtension");
					bookInfo.setImgLink(jsonObject2.optString("imgLink"));
					bookInfo.setTitle(jsonObject2.optString("title"));
					bookInfo.setAuthor(jsonObject2.optString("author"));
					bookInfo.setNpid(jsonObject2.optString("npid"));
					bookInfo.setMagid(jsonObject2.optString("magid"));
					bookInfo.setDxid(jsonObject2.optString("dxid"));
					bookInfo.setSsnum(jsonObject2.optString("ssnum"));
					bookInfo.setIsbn(jsonObject2.optString("isbn"));
					bookInfo.setIssn(jsonObject2.optString("issn"));
					bookInfo.setPeriod(jsonObject2.optString("period"));
					bookInfo.setSeriesName(jsonObject2.optString("seriesName"));
					item.put("hotBook", bookInfo);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 请求并解析搜索结果
	 * 
	 * @param url
	 *            请求地址
	 * @param searchResultList
	 *            结果列表
	 * @return 命中总数
	 */
	public static int getSearchResultList(String url,
			List<Map<String, Object>> searchResultList) {
		// Appends one map per result object, under "resultInfo", to the caller's list and returns
		// the server's "hitcount". That total can be larger than the number of items added.
		String jsonstr;
		int hitcount = 0;
		try {
			// Logs the clock before and after the fetch so the request time can be read from the
			// log. The lines that follow log the full URL and raw response.
			Log.i("wsg", "开始时间 ： " + new Date().getTime());
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			Log.i("wsg", "结束时间 ： " + new Date().getTime());

			Log.i("JsonParser", "url = " + url + "; jsonstr = " + jsonstr);
			if (jsonstr != null) {
				// Trimming removes surrounding whitespace before the JSON parse.
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				hitcount = obj.optInt("hitcount");
				// hitcount is assigned before this lookup. A response with a count but no
				// "results" array therefore still returns the count, after the JSONException is
				// caught below.
				JSONArray results = obj.getJSONArray("results");

				for (int i = 0; i < results.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					SearchResultInfo rsltInfo = new SearchResultInfo();
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						rsltInfo.setAuthor(rslt.optString("author"));
						rsltInfo.setCoverUrl(rslt.optString("coverurl"));
						rsltInfo.setPdfUrl(rslt.optString("pdfurl"));
						rsltInfo.setTitle(rslt.optString("title"));
						rsltInfo.setUrl(rslt.optString("url"));
						rsltInfo.setYear(rslt.optString("year"));
						rsltInfo.setReadUrl(rslt.optString("readurl"));
						rsltInfo.setContent(rslt.optString("content"));
						rsltInfo.setPagenum(rslt.optString("pageNum"));
						rsltInfo.setKname(rslt.optString("knam"));
						rsltInfo.setQiHao(rslt.optString("qihao"));
						rsltInfo.setIsbn(rslt.optString("isbn"));
						rsltInfo.setIntroduce(rslt.optString("introduce"));
						rsltInfo.setFirsturl(rslt.optString("firsturl"));
						rsltInfo.setReaderUrl(rslt.optString("readerurl"));
						rsltInfo.setPages(rslt.optString("pages"));
						rsltInfo.setKeyword(rslt.optString("keyword"));
						rsltInfo.setSsnum(rslt.optString("ssnum"));
						rsltInfo.setDxid(rslt.optString("dxid"));
						rsltInfo.setDetailUrl(rslt.optString("interfdetailurl"));
						// "from" is set first from the plain field. It is replaced below only when
						// a non-empty "list" array is present.
						rsltInfo.setFrom(rslt.optString("from"));
						try {
							// The names in "list" are joined with a full-width comma. For example
							// [{"name":"A"},{"name":"B"}] gives "A，B". The inner catch stops a bad
							// list from dropping the whole result.
							JSONArray listArray = rslt.optJSONArray("list");
							if (listArray != null && listArray.length() > 0) {
								StringBuffer fromBuffer = new StringBuffer();
								for (int j = 0; j < listArray.length(); j++) {
									JSONObject fromObject = listArray
											.optJSONObject(j);
									if (fromObject != null) {
										fromBuffer.append(fromObject
												.optString("name"));
										if (j < listArray.length() - 1) {
											fromBuffer.append("，");
										}
									}
								}
								rsltInfo.setFrom(fromBuffer.toString());
							}
						} catch (Exception e) {
						}
						item.put("resultInfo", rsltInfo);
						searchResultList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}

	/**
	 * Parses the same "hitcount"/"results" shape as getSearchResultList but never reads the plain
	 * "from" field. Source names come only from the "list" array, and nothing in that array read
	 * is guarded by its own try.
	 */
	public static int getSearchResultJourList(String url,
			List<Map<String, Object>> searchResultList) {
		String jsonString;
		int hitcount = 0;
		JSONObject obj;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonString != null) {
				jsonString = jsonString.trim();
				obj = new JSONObject(jsonString);
				hitcount = obj.optInt("hitcount");
				JSONArray results = obj.getJSONArray("results");

				for (int i = 0; i < results.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					SearchResultInfo rsltInfo = new SearchResultInfo();
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						rsltInfo.setAuthor(rslt.optString("author"));
						rsltInfo.setCoverUrl(rslt.optString("coverurl"));
						rsltInfo.setPdfUrl(rslt.optString("pdfurl"));
						rsltInfo.setTitle(rslt.optString("title"));
						rsltInfo.setUrl(rslt.optString("url"));
						rsltInfo.setYear(rslt.optString("year"));
						rsltInfo.setReadUrl(rslt.optString("readurl"));
						rsltInfo.setContent(rslt.optString("content"));
						rsltInfo.setPagenum(rslt.optString("pageNum"));
						rsltInfo.setKname(rslt.optString("knam"));
						rsltInfo.setQiHao(rslt.optString("qihao"));
						rsltInfo.setIsbn(rslt.optString("isbn"));
						rsltInfo.setIntroduce(rslt.optString("introduce"));
						rsltInfo.setFirsturl(rslt.optString("firsturl"));
						rsltInfo.setReaderUrl(rslt.optString("readerurl"));
						rsltInfo.setPages(rslt.optString("pages"));
						rsltInfo.setKeyword(rslt.optString("keyword"));
						rsltInfo.setSsnum(rslt.optString("ssnum"));
						rsltInfo.setDxid(rslt.optString("dxid"));
						rsltInfo.setDetailUrl(rslt.optString("interfdetailurl"));
						JSONArray listArray = rslt.optJSONArray("list");
						if (listArray != null && listArray.length() > 0) {
							StringBuffer fromBuffer = new StringBuffer();
							for (int j = 0; j < listArray.length(); j++) {
								JSONObject fromObject = listArray
										.optJSONObject(j);
								if (fromObject != null) {
									fromBuffer.append(fromObject
											.optString("name"));
									if (j < listArray.length() - 1) {
										fromBuffer.append("，");
									}
								}
							}
							rsltInfo.setFrom(fromBuffer.toString());
						}
						item.put("resultInfo", rsltInfo);
						searchResultList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}

	/**
	 * Law-case variant of the search parse. Most text fields pass through
	 * StringUtil.setColorToTextView, while "d", "dxid" and "interfdetailurl" are stored as
	 * received. Items are appended under "resultInfo" and the server's "hitcount" is returned.
	 */
	public static int getSearchResultlawyCaseList(String url,
			List<Map<String, Object>> searchResultList) {
		String jsonString;
		int hitcount = 0;
		JSONObject obj;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonString != null) {
				jsonString = jsonString.trim();
				obj = new JSONObject(jsonString);
				hitcount = obj.optInt("hitcount");
				JSONArray results = obj.getJSONArray("results");

				for (int i = 0; i < results.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					LawyCase rsltInfo = new LawyCase();
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						rsltInfo.setD(rslt.optString("d"));
						rsltInfo.setUnit(StringUtil.setColorToTextView(rslt
								.optString("unit")));
						rsltInfo.setText(StringUtil.setColorToTextView(rslt
								.optString("text")));
						rsltInfo.setTitle(StringUtil.setColorToTextView(rslt
								.optString("title")));
						rsltInfo.setRn(StringUtil.setColorToTextView(rslt
								.optString("rn")));
						rsltInfo.setPubDate(StringUtil.setColorToTextView(rslt
								.optString("pubdate")));
						rsltInfo.setEff(StringUtil.setColorToTextView(rslt
								.optString("eff")));
						rsltInfo.setEffdate(StringUtil.setColorToTextView(rslt
								.optString("effdate")));
						rsltInfo.setGistName(StringUtil.setColorToTextView(rslt
								.optString("gistname")));
						rsltInfo.setDxid(rslt.optString("dxid"));
						rsltInfo.setTypeName(StringUtil.setColorToTextView(rslt
								.optString("typename")));
						rsltInfo.setProName(StringUtil.setColorToTextView(rslt
								.optString("proname")));

						rsltInfo.setJchart(StringUtil.setColorToTextView(rslt
								.optString("jchart")));
						rsltInfo.setDetailUrl(rslt
								.optString("interfdetailurl"));

						item.put("resultInfo", rsltInfo);
						searchResultList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}

	/**
	 * Fills dxid, unit and the detail URL of the given LawyCase from the "detailinfo" object.
	 * Returns true only when that object exists and its "readurl" is non-empty. A missing response
	 * or a parse failure returns false, and the hasPre argument is not read.
	 */
	public static boolean getDetailInfo(String url, LawyCase lawyCase,
			boolean hasPre) {
		String jsonString;
		JSONObject obj;
		boolean isHasDetail = false;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonString != null) {
				jsonString = jsonString.trim();
				obj = new JSONObject(jsonString);

				JSONObject detailObj = obj.optJSONObject("detailinfo");
				if (detailObj != null) {
					lawyCase.setDxid(detailObj.optString("dxid"));
					lawyCase.setUnit(detailObj.optString("unit"));
					String readerUrl = detailObj.optString("readurl");
					// A non-empty read path is made absolute by prefixing a fixed reader host. An
					// empty one returns false before the detail URL is set, so the case keeps its
					// previous detail URL.
					if (!com.elnoren.core.util.StringUtil.isEmpty(readerUrl)) {
						readerUrl = "http://reader.example" + readerUrl;
						isHasDetail = true;
					}else {
						return false;
					}
					lawyCase.setDetailUrl(readerUrl);

				} else {
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isHasDetail;
	}

	/**
	 * Returns null when there is no response. Otherwise it returns the "text" field passed through
	 * TagsChecker.fix, which receives an empty string when "text" is absent.
	 */
	public static String getReadDetail(String url) {
		String jsonString = null;

		JSONObject obj;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonString != null) {
				jsonString = jsonString.trim();
				// 解析失败时返回原始内容
				obj = new JSONObject(jsonString);
				jsonString = obj.optString("text");
				jsonString = TagsChecker.fix(jsonString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Maps "flag" to the code and "error" to the message. A parse failure or missing response sets
	 * code -1 with a fixed Chinese message. documentTransfer below uses "state"/"msg" and reports
	 * failure as 1 instead.
	 */
	public static DocumentTransferInfo documentTransferLawy(String url) {
		String result = NetUtilWrapper.validateAccountAndGetString(url);
		DocumentTransferInfo transferInfo = new DocumentTransferInfo();

		if (result != null) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				transferInfo.setCode(jsonObj.optInt("flag"));
				transferInfo.setMsg(jsonObj.optString("error"));
			} catch (JSONException e) {
				e.printStackTrace();
				transferInfo.setCode(-1);
				transferInfo.setMsg("咨询提交失败！");
			}
		} else {
			transferInfo.setCode(-1);
			transferInfo.setMsg("未知网络异常！");
		}
		return transferInfo;
	}

	/** 总命中数 **/
	public static int getContenthit(String url) {
		String jsonstr;
		int hitcount = 0;
		JSONObject obj;

		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				hitcount = obj.optInt("hitcount");
			}
		} catch (Exception e) {

		}
		return hitcount;

	}

	/**
	 * Appends JourContent items built from the "results" array and returns "hitcount". The id and
	 * issue fields come from "id" and "qihao", and the journal name from "knam".
	 */
	public static int getContentJourList(String url, ArrayList<JourContent> list) {
		String jsonstr;
		int hitCount = 0;
		JSONObject obj;

		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				hitCount = obj.optInt("hitcount");
				JSONArray results = obj.getJSONArray("results");

				for (int i = 0; i < results.length(); i++) {
					JourContent rsltInfo = new JourContent();
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						rsltInfo.setAuthor(rslt.optString("author"));
						rsltInfo.setCoverUrl(rslt.optString("coverurl"));
						rsltInfo.setPdfUrl(rslt.optString("pdfurl"));
						rsltInfo.setTitle(rslt.optString("title"));
						rsltInfo.setUrl(rslt.optString("url"));
						rsltInfo.setYear(rslt.optString("year"));
						rsltInfo.setId(rslt.optString("id"));
						rsltInfo.setQihao(rslt.optString("qihao"));
						rsltInfo.setKname(rslt.optString("knam"));

						list.add(rsltInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitCount;
	}

	/**
	 * Newspaper variant of getContentJourList. It reads "from" but not the issue or name fields,
	 * and returns "hitcount" whether or not any items were added.
	 */
	public static int getContentNewspaperList(String url,
			List<JourContent> searchResultList) {
		String jsonstr;
		int hitcount = 0;
		JSONObject obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				hitcount = obj.optInt("hitcount");
				JSONArray results = obj.getJSONArray("results");

				for (int i = 0; i < results.length(); i++) {
					JourContent rsltInfo = new JourContent();
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						rsltInfo.setAuthor(rslt.optString("author"));
						rsltInfo.setCoverUrl(rslt.optString("coverurl"));
						rsltInfo.setFrom(rslt.optString("from"));
						rsltInfo.setId(rslt.optString("id"));
						rsltInfo.setPdfUrl(rslt.optString("pdfurl"));
						rsltInfo.setTitle(rslt.optString("title"));
						rsltInfo.setUrl(rslt.optString("url"));
						rsltInfo.setYear(rslt.optString("year"));
						searchResultList.add(rsltInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}

	/**
	 * This endpoint uses different keys: the total is under "count" and the entries under "hits".
	 * Content and title are run through HtmlUtil.html2Text before they are stored, while the date
	 * and URL are stored as received.
	 */
	public static int getNewSearchResultList(String url,
			List<Map<String, Object>> searchResultList) {
		String jsonstr;
		int hitcount = 0;
		JSONObject obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);

			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				hitcount = obj.optInt("count");
				JSONArray results = obj.getJSONArray("hits");

				for (int i = 0; i < results.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					NewsSearchResult rsltInfo = new NewsSearchResult();
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						rsltInfo.setContent(HtmlUtil.html2Text(rslt
								.optString("content")));
						rsltInfo.setTitle(HtmlUtil.html2Text(rslt
								.optString("title")));
						rsltInfo.setPublishdate(rslt.optString("publishdate"));
						rsltInfo.setUrl(rslt.optString("url"));

						item.put("resultInfo", rsltInfo);
						searchResultList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}

	/**
	 * Always returns a list, never null. It is empty when there is no response, no "cate" array or
	 * malformed JSON. Each category object contributes its "cid" and "name".
	 */
	public static List<CateInfo> getCateInfo(String url) {
		String jsonstr;
		List<CateInfo> cateList = new ArrayList<CateInfo>();
		JSONObject obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				JSONArray results = obj.getJSONArray("cate");
				for (int i = 0; i < results.length(); i++) {
					JSONObject cate = results.optJSONObject(i);
					if (cate != null) {
						CateInfo cateInfo = new CateInfo();
						cateInfo.setcId(cate.optString("cid"));
						cateInfo.setName(cate.optString("name"));
						cateList.add(cateInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cateList;
	}

	/**
	 * Builds exactly 11 categories with ids "1" to "11", each named by the string under the same
	 * key in the "fenlei" object. A missing key gives an empty name. Returns null when there is no
	 * response, no "fenlei" object or a parse failure.
	 */
	public static List<CateInfo> getGalreRoJourCateInfo(String url) {
		String jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
		List<CateInfo> cateList = null;
		if (jsonstr == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(jsonstr);
			JSONObject object = obj.optJSONObject("fenlei");
			if (object != null) {
				cateList = new ArrayList<CateInfo>();
				// The fixed bound 11 means keys beyond "11" in the response are ignored and
				// missing ones still produce an entry.
				for (int i = 0; i < 11; i++) {
					CateInfo cateInfo = new CateInfo();
					cateInfo.setcId(String.valueOf(i + 1));
					cateInfo.setName(object.optString(String.valueOf(i + 1)));
					cateList.add(cateInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cateList;
	}

	/**
	 * Same cid/name mapping as getCateInfo, but the response is a bare JSON array instead of an
	 * object holding "cate".
	 */
	public static List<CateInfo> getJourCateInfo(String url) {
		String jsonstr;
		List<CateInfo> cateList = new ArrayList<CateInfo>();
		JSONArray obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONArray(jsonstr);

				for (int i = 0; i < obj.length(); i++) {
					JSONObject cate = obj.optJSONObject(i);
					if (cate != null) {
						CateInfo cateInfo = new CateInfo();
						cateInfo.setcId(cate.optString("cid"));
						cateInfo.setName(cate.optString("name"));
						cateList.add(cateInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cateList;
	}

	/**
	 * Appends journal category maps under "categoryInfo" and returns "hitcount". The response's
	 * "kname" becomes the magazine name.
	 */
	public static int getJourCategoryList(String url,
			List<Map<String, Object>> categoryList) {
		String jsonstr;
		int hitcount = 0;
		JSONObject obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				hitcount = obj.optInt("hitcount");
				JSONArray results = obj.getJSONArray("results");

				for (int i = 0; i < results.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					JourCategoryInfo categoryInfo = new JourCategoryInfo();
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						categoryInfo.setMagid(rslt.optString("magid"));
						categoryInfo.setMagname(rslt.optString("kname"));
						categoryInfo.setKunit(rslt.optString("kunit"));
						categoryInfo.setLanguage(rslt.optString("language"));
						categoryInfo.setIssn(rslt.optString("issn"));
						categoryInfo.setPeriod(rslt.optString("period"));
						categoryInfo.setImgLink(rslt.optString("imgLink"));
						item.put("categoryInfo", categoryInfo);
						categoryList.add(item);
					}
				}
				// Logs the size of the whole list, which includes any items the caller had already
				// put into it.
				Log.i("wsg", "期刊解析size():" + categoryList.size());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}

	/**
	 * Reads a bare array of name/url pairs into a new list. The list is empty, never null, when
	 * there is no response or on a parse failure.
	 */
	public static ArrayList<JourCatalogInfo> getJourCatalogMagidwheelYear(
			String url) {
		String jsonString;
		ArrayList<JourCatalogInfo> item = new ArrayList<JourCatalogInfo>();
		JSONArray obj;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonString != null) {
				obj = new JSONArray(jsonString);
				Log.d("JSON", "JSON大小为：" + obj.length());
				for (int i = 0; i < obj.length(); i++) {
					JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
					JSONObject jsonObject = obj.optJSONObject(i);
					if (jsonObject != null) {
						jourCatalogInfo.setName(jsonObject.optString("name"));
						jourCatalogInfo.setUrl(jsonObject.optString("url"));
						item.add(jourCatalogInfo);
					}

				}
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Returns null only when there is no response. A parse failure returns a JourInfo with no
	 * fields set, because the object is created first.
	 */
	public static JourInfo getJourInfo(String url) {
		String jsonString;
		JourInfo jourinfo = new JourInfo();
		JSONObject jsonObject;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonString == null) {
				return null;
			}
			jsonObject = new JSONObject(jsonString);
			jourinfo.setTitle(jsonObject.optString("title"));
			jourinfo.setLanguage(jsonObject.optString("language"));
			jourinfo.setIssn(jsonObject.optString("issn"));
			jourinfo.setClassfiy(jsonObject.optString("classfiy"));
			jourinfo.setImgurl(jsonObject.optString("imgurl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jourinfo;
	}

	/**
	 * Returns the array length as the number of years, counted before non-object entries are
	 * skipped, so it can exceed the number of maps added. Each name gets the year suffix
	 * character, so "2015" is stored as "2015年".
	 */
	public static int getJourCatalogMagidYear(String url,
			List<Map<String, Object>> jourMagidYearList) {
		String jsonString;
		int years = 0;
		JSONArray obj;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonString != null) {
				obj = new JSONArray(jsonString);
				Log.d("JSON", "JSON大小为：" + obj.length());
				years = obj.length();
				for (int i = 0; i < obj.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
					JSONObject jsonObject = obj.optJSONObject(i);
					if (jsonObject != null) {
						jourCatalogInfo.setName(jsonObject.optString("name")
								+ "年");
						jourCatalogInfo.setUrl(jsonObject.optString("url"));
						item.put("jourCatalogInfo", jourCatalogInfo);
						jourMagidYearList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return years;
	}

	/**
	 * Same as getJourCatalogMagidYear, without the suffix. The returned count is the raw array
	 * length, not the number of maps added.
	 */
	public static int getJourCatalogMagidNum(String url,
			List<Map<String, Object>> jourMagidNumList) {
		String jsonString;
		int count = 0;
		JSONArray obj;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonString != null) {
				obj = new JSONArray(jsonString);
				Log.d("JSON", "JSON大小为：" + obj.length());
				count = obj.length();
				for (int i = 0; i < obj.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
					JSONObject jsonObject = obj.optJSONObject(i);
					if (jsonObject != null) {
						jourCatalogInfo.setName(jsonObject.optString("name"));
						jourCatalogInfo.setUrl(jsonObject.optString("url"));
						item.put("jourCatalogInfo", jourCatalogInfo);
						jourMagidNumList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Appends NPCategoryInfo items from the "result" array and returns "resultcount". Both come
	 * from the same response object.
	 */
	public static int getNPCategoryList(String url, List<NPCategoryInfo> list) {
		String jsonstr;
		int resultcount = 0;
		JSONObject obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				resultcount = obj.optInt("resultcount");
				JSONArray results = obj.getJSONArray("result");

				for (int i = 0; i < results.length(); i++) {
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						NPCategoryInfo categoryInfo = new NPCategoryInfo();
						categoryInfo.setNpid(rslt.optString("npid"));
						categoryInfo.setNpname(rslt.optString("npname"));
						categoryInfo.setPeriod(rslt.optString("period"));
						categoryInfo.setIssn(rslt.optString("issn"));
						categoryInfo.setImgLink(rslt.optString("imgLink"));
						list.add(categoryInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultcount;
	}

	/**
	 * Passing a null list makes this a count-only call: it returns "resultcount" without touching
	 * the "result" array. Otherwise npid and npname are stored as id and name on CateInfo.
	 */
	public static int getNPCategoryList2(String url, List<CateInfo> list) {
		String jsonstr;
		int resultcount = 0;
		JSONObject obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr == null) {
				return 0;
			}
			obj = new JSONObject(jsonstr);
			resultcount = obj.optInt("resultcount");
			if (list == null) {
				return resultcount;
			}
			JSONArray results = obj.getJSONArray("result");

			for (int i = 0; i < results.length(); i++) {
				JSONObject rslt = results.optJSONObject(i);
				if (rslt != null) {
					CateInfo cateInfo = new CateInfo();
					cateInfo.setcId(rslt.optString("npid"));
					cateInfo.setName(rslt.optString("npname"));
					list.add(cateInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultcount;
	}

	/**
	 * The response is a bare array of strings. The return value is the array length, or 0 when the
	 * fetch or parse fails.
	 */
	public static int getNPProList(String url, List<CateInfo> list) {
		String jsonstr;
		int resultcount = 0;
		JSONArray array;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr == null) {
				return 0;
			}
			array = new JSONArray(jsonstr);
			if (array != null && array.length() > 0) {
				resultcount = array.length();
				for (int i = 0; i < array.length(); i++) {
					CateInfo cateInfo = new CateInfo();
					// Names containing the fixed substring are stored with a leading "c", and all
					// other names are stored unchanged.
					if (array.optString(i).contains("重庆")) {
						cateInfo.setName("c" + array.optString(i));
					} else {
						cateInfo.setName(array.optString(i));
					}
					list.add(cateInfo);
				}
				return resultcount;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultcount;
	}

	/**
	 * Reduced form of getNPCategoryList: only npid and npname are read from each entry of
	 * "result", and "resultcount" is returned.
	 */
	public static int getNPProCateList(String url, List<NPCategoryInfo> list) {
		String jsonstr;
		int resultcount = 0;
		JSONObject obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				resultcount = obj.optInt("resultcount");
				JSONArray results = obj.getJSONArray("result");

				for (int i = 0; i < results.length(); i++) {
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						NPCategoryInfo categoryInfo = new NPCategoryInfo();
						categoryInfo.setNpid(rslt.optString("npid"));
						categoryInfo.setNpname(rslt.optString("npname"));
						list.add(categoryInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultcount;
	}

	/**
	 * Each entry of "result" becomes a date/url pair. The count comes from "resultcount", not from
	 * the number of pairs added.
	 */
	public static int getNPCatalogList(String url, List<NPCatalogInfo> list) {
		String jsonstr;
		int resultcount = 0;
		JSONObject obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONObject(jsonstr);
				resultcount = obj.optInt("resultcount");
				JSONArray results = obj.getJSONArray("result");

				for (int i = 0; i < results.length(); i++) {
					JSONObject rslt = results.optJSONObject(i);
					if (rslt != null) {
						NPCatalogInfo catalogInfo = new NPCatalogInfo();
						catalogInfo.setDate(rslt.optString("date"));
						catalogInfo.setUrl(rslt.optString("url"));
						list.add(catalogInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultcount;
	}

	/**
	 * Appends one int per object in the bare array. A missing "year" is added as 0, not skipped.
	 */
	public static void getNPYearList(String url, List<Integer> yearList) {
		String jsonstr;
		JSONObject jItem;
		JSONArray obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONArray(jsonstr);
				for (int i = 0; i < obj.length(); i++) {
					jItem = obj.optJSONObject(i);
					if (jItem != null) {
						int year = jItem.optInt("year");
						yearList.add(year);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts each month to zero-based before appending, so month 1 is stored as 0 and 12 as 11.
	 * An entry without "month" becomes -1.
	 */
	public static void getNPMonthList(String url, List<Integer> monthList) {
		String jsonstr;
		JSONObject jItem;
		JSONArray obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONArray(jsonstr);
				for (int i = 0; i < obj.length(); i++) {
					jItem = obj.optJSONObject(i);
					if (jItem != null) {
						int month = jItem.optInt("month");
						monthList.add(month - 1);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends day numbers as received. Entries without "day" add 0.
	 */
	public static void getNPDayList(String url, List<Integer> dayList) {
		String jsonstr;
		JSONObject jItem;
		JSONArray obj;
		try {
			jsonstr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonstr != null) {
				obj = new JSONArray(jsonstr);
				for (int i = 0; i < obj.length(); i++) {
					jItem = obj.optJSONObject(i);
					if (jItem != null) {
						int day = jItem.optInt("day");
						dayList.add(day);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses get(), which throws on a missing key, inside separate try blocks. A missing "content"
	 * therefore does not stop "pageurl" from being read. Any failure of the fetch or the parse is
	 * caught by the outer block, which returns an unfilled object.
	 */
	public static SearchResultInfo getsearchresult(String url) {
		String jsonString;
		SearchResultInfo resultinfo = new SearchResultInfo();
		JSONObject jsonObj;
		try {

			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			jsonObj = new JSONObject(jsonString);
			try {
				resultinfo.setContent(jsonObj.get("content").toString());

			} catch (JSONException e) {

				e.printStackTrace();
			}
			try {
				resultinfo.setUrl(jsonObj.get("pageurl").toString());

			} catch (JSONException e) {

				e.printStackTrace();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return resultinfo;
	}

	/**
	 * All failures, including a fetch that gives no response, are caught by the broad catch. The
	 * caller then gets a JournalDetailInfo with whatever fields were set before the failure.
	 */
	public static JournalDetailInfo getJourDetailInfo(String url) {
		String jsonString;
		JournalDetailInfo jourInfo = new JournalDetailInfo();
		JSONObject jsonObj;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);
			jsonObj = new JSONObject(jsonString);
			jourInfo.setKname(jsonObj.optString("kname"));
			jourInfo.setAuthor(jsonObj.optString("author"));
			jourInfo.setPublishDate(jsonObj.optString("publishDate"));
			jourInfo.setQihao(jsonObj.optString("qihao"));
			jourInfo.setAuthorUnit(jsonObj.optString("authorUnit"));
			jourInfo.setFrom(jsonObj.optString("from"));
			jourInfo.setKeyWord(jsonObj.optString("keyWord"));
			jourInfo.setPage(jsonObj.optString("page"));
			jourInfo.setSsnum(jsonObj.optString("ssnum"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jourInfo;
	}

	/**
	 * Returns "hitcount" and appends one VideoSearchInfo per object in "results". A missing or
	 * malformed response returns 0, and a missing "results" array also returns 0 even though
	 * hitcount was already read.
	 */
	public static int getVideoSearchResults(String url,
			List<VideoSearchInfo> videos) {
		int hitcount = 0;
		String jsonStr;
		JSONObject jobj;
		try {
			jsonStr = NetUtilWrapper.validateAccountAndGetString(url);
			if (jsonStr == null) {
				return hitcount;
			}
			jobj = new JSONObject(jsonStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return hitcount;
		}

		if (jobj != null) {
			hitcount = jobj.optInt("hitcount");
			JSONArray jvideos;
			try {
				jvideos = jobj.getJSONArray("results");
			} catch (JSONException e) {
				e.printStackTrace();

				return 0;
			}
			for (int i = 0; i < jvideos.length(); i++) {
				JSONObject jvideo;
				try {
					// getJSONObject throws for non-object entries. The continue skips just that
					// entry instead of ending the whole list.
					jvideo = jvideos.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				VideoSearchInfo videoInfo = new VideoSearchInfo();
				videoInfo.setCatedoc(jvideo.optString("catedoc"));
				videoInfo.setDxid(jvideo.optString("dxid"));
				videoInfo.setIntroduction(jvideo.optString("introduction"));
				videoInfo.setKeyword(jvideo.optString("keyword"));
				videoInfo.setOther(jvideo.optString("other"));
				videoInfo.setPicurl(jvideo.optString("picurl"));
				videoInfo.setSubtitles(jvideo.optString("subtitles"));
				videoInfo.setVideolink(jvideo.optString("videolink"));
				videoInfo.setVideotitle(jvideo.optString("videotitle"));

				videos.add(videoInfo);
			}
		}

		return hitcount;
	}

	/**
	 * count is incremented for every array element before the object check, so it equals the array
	 * length even when some entries are skipped. It is 0 when there is no response or the array
	 * fails to parse.
	 */
	public static int getNPChannelList(String url, List<NPChannelInfo> channelList) {
		int count = 0;
		String jsonStr = NetUtilWrapper.validateAccountAndGetString(url);
		if (jsonStr == null) {
			count = 0;
		} else {
			JSONArray jArray;
			try {
				jArray = new JSONArray(jsonStr);
				for (int i = 0; i < jArray.length(); i++) {
					count++;
					JSONObject jchannel = jArray.optJSONObject(i);
					if (jchannel != null) {
						NPChannelInfo npChannelInfo = new NPChannelInfo();
						npChannelInfo.setCover(jchannel.optString("cover"));
						npChannelInfo.setDxid(jchannel.optString("dxid"));
						npChannelInfo.setInsertTime(jchannel.optString("inserttime"));
						npChannelInfo.setNpName(jchannel.optString("npName"));
						npChannelInfo.setPubDate(jchannel.optString("pubDate"));
						npChannelInfo.setSorder(jchannel.optInt("sorder"));
						npChannelInfo.setUrl(jchannel.optString("url"));
						channelList.add(npChannelInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;

	}

	/**
	 * Same counting rule as getNPChannelList: the count is the raw array length, and only object
	 * entries become NPAreaInfo items with an int "areaid" and a string "areaname".
	 */
	public static int getNPAreaIdList(String url,
			List<NPAreaInfo> areaList) {
		int count = 0;
		String jsonStr = NetUtilWrapper.validateAccountAndGetString(url);
		if (jsonStr == null) {
			count = 0;
		} else {
			JSONArray jArray;
			try {
				jArray = new JSONArray(jsonStr);
				for (int i = 0; i < jArray.length(); i++) {
					count++;
					JSONObject jchannel = jArray.optJSONObject(i);
					if (jchannel != null) {
						NPAreaInfo npAreaInfo = new NPAreaInfo();
						npAreaInfo.setAreaId(jchannel.optInt("areaid"));
						npAreaInfo.setAreaName(jchannel.optString("areaname"));
						areaList.add(npAreaInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return count;
	}

	/**
	 * Appends exactly one BookDetailUrlInfo when there is a response and nothing otherwise. A
	 * parse failure still appends the object, with its fields left unset.
	 */
	public static void getBookDetailUrl(String url,
			List<BookDetailUrlInfo> list) {
		BookDetailUrlInfo bookDetailUrlInfo = new BookDetailUrlInfo();

		String jsonString = NetUtilWrapper.validateAccountAndGetString(url);
		JSONObject json;
		if (jsonString != null) {
			try {
				// The response may carry a fixed HTML comment before the JSON. It is removed so
				// the JSON parser sees only the object.
				if (jsonString
						.contains("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->")) {
					String string = jsonString
							.replace(
									"<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->",
									"");
					json = new JSONObject(string);
				} else {
					json = new JSONObject(jsonString);
				}
				bookDetailUrlInfo.setGcurl(json.optString("gcurl"));
				bookDetailUrlInfo.setReadurl(json.optString("readurl"));
				bookDetailUrlInfo.setDownurl(json.optString("downurl"));
				bookDetailUrlInfo.setEpuburl(json.optString("epuburl"));
				bookDetailUrlInfo.setFirsturl(json.optString("firsturl"));
				bookDetailUrlInfo.setOthergcurl(json.optString("othergcurl"));
				bookDetailUrlInfo.setWenzhaiurl(json.optString("wenzhaiurl"));
				bookDetailUrlInfo.setCommenturl(json.optString("commenturl"));
				bookDetailUrlInfo
						.setRecommendBuyUrl(json.optString("recommendbuy"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(bookDetailUrlInfo);
		}
	}

	/**
	 * 0失败 1成功
	 */
	public static int addBookReviewResult(String url, String msg) {
		// Returns the server's "result" value, or 0 when there is no response or the JSON fails to
		// parse. Assigning to msg changes only the local parameter, so the caller's string is
		// unaffected.
		JSONObject jsonObject;
		int result = 0;

		String jsonString = NetUtilWrapper.validateAccountAndGetString(url);

		if (jsonString == null) {
			return 0;
		}
		try {
			jsonObject = new JSONObject(jsonString);
			msg = jsonObject.optString("msg");
			result = jsonObject.optInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取评论信息
	 */
	public static int getBookReview(String url, List<BookReview> list) {
		// Appends a BookReview for each object in the "result" array and returns "hitcount". The
		// id and user id are read as ints, so missing values become 0.
		JSONObject jsonObject;

		int count = 0;
		String jsonString = NetUtilWrapper.validateAccountAndGetString(url);
		if (jsonString == null) {
			return count;
		}
		try {
			jsonObject = new JSONObject(jsonString);
			count = jsonObject.optInt("hitcount");
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				BookReview bookReview = new BookReview();
				JSONObject json = (JSONObject) jsonArray.opt(i);
				if (json != null) {
					bookReview.setDetail(json.optString("detail"));
					bookReview.setDxid(json.optString("dxid"));
					bookReview.setId(json.optInt("id"));
					bookReview.setInserttime(json.optString("inserttime"));
					bookReview.setTitle(json.optString("title"));
					bookReview.setUserId(json.optInt("userid"));
					bookReview.setUsername(json.optString("username"));
					list.add(bookReview);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Backslashes are stripped from the URL before fetching. Returns "" when there is no response,
	 * and otherwise the trimmed raw response, including any HTML comment the parse step removed.
	 */
	public static String getISBNDetailUrl(String url,
			List<BookDetailUrlInfo> list, SearchResultInfo searchResultInfo) {
		JSONObject json;
		String jsonString = NetUtilWrapper
				.validateAccountAndGetString(url.replace("\\", ""));

		if (jsonString == null) {
			return "";
		}
		jsonString = jsonString.trim();
		// The link object is created before parsing and added after the try, so a parse failure
		// still appends an entry with unset fields.
		BookDetailUrlInfo bookDetailUrlInfo = new BookDetailUrlInfo();
		try {
			if (jsonString
					.contains("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->")) {
				String string = jsonString
						.replace(
								"<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->",
								"");
				json = new JSONObject(string);
			} else {
				json = new JSONObject(jsonString);
			}
			bookDetailUrlInfo.setGcurl(json.optString("gcurl"));
			bookDetailUrlInfo.setReadurl(json.optString("readurl"));
			bookDetailUrlInfo.setDownurl(json.optString("downurl"));
			bookDetailUrlInfo.setEpuburl(json.optString("epuburl"));
			bookDetailUrlInfo.setFirsturl(json.optString("firsturl"));
			bookDetailUrlInfo.setOthergcurl(json.optString("othergcurl"));
			bookDetailUrlInfo.setWenzhaiurl(json.optString("wenzhaiurl"));
			bookDetailUrlInfo.setCommenturl(json.optString("commenturl"));
			bookDetailUrlInfo.setRecommendBuyUrl(json.optString("recommendbuy"));
			try {
				bookDetailUrlInfo.setErrorurl(json.optString("errorurl"));
			} catch (Exception e) {
			}
			// "bookinfo" holds a JSON array as text. parseBookInfo parses it and copies its first
			// entry into searchResultInfo.
			String bookInfo = json.optString("bookinfo");
			parseBookInfo(bookInfo, searchResultInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		list.add(bookDetailUrlInfo);

		return jsonString;
	}

	/**
	 * Only the first element of the bookinfo array is used. An empty, missing or malformed value
	 * throws JSONException, which is swallowed, and searchResultInfo is left unchanged.
	 */
	private static void parseBookInfo(String bookInfo,
			SearchResultInfo searchResultInfo) {
		JSONArray json1;
		try {
			json1 = new JSONArray(bookInfo);
			JSONObject json2 = json1.optJSONObject(0);
			if (json2 != null) {
				searchResultInfo.setAuthor(json2.optString("author"));
				searchResultInfo.setCoverUrl(json2.optString("coverurl"));
				searchResultInfo.setIntroduce(json2.optString("introduce"));
				searchResultInfo.setPdfUrl(json2.optString("pdfurl"));
				searchResultInfo.setReadUrl(json2.optString("readurl"));
				searchResultInfo.setTitle(json2.optString("title"));
				searchResultInfo.setUrl(json2.optString("url"));
				searchResultInfo.setYear(json2.optString("year"));
				searchResultInfo.setPublisher(json2.optString("publisher"));
				searchResultInfo.setIsbn(json2.optString("isbn"));
				searchResultInfo.setSsnum(json2.optString("ssnum"));
				searchResultInfo.setDxid(json2.optString("dxid"));
				searchResultInfo.setPages(json2.optString("pages"));

				// The year falls back to "publishdate" when "year" is empty, so the field is
				// filled from whichever of the two the server sends.
				if (com.elnoren.core.util.StringUtil.isEmpty(searchResultInfo.getYear())) {
					searchResultInfo.setYear(json2.optString("publishdate"));
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 获取图书详情信息
	 * 
	 * @param jsonString
	 *            图书详情JSON
	 * @param searchResultInfo
	 *            用于填充图书信息
	 * @param isGetUrl
	 *            是否解析链接信息
	 * @return 链接信息，未解析时为null
	 */
	public static BookDetailUrlInfo getJsonString(String jsonString,
			SearchResultInfo searchResultInfo, boolean isGetUrl) {
		// Stays null unless isGetUrl is true and the JSON parses, because the object is created
		// only inside that branch after parsing.
		BookDetailUrlInfo bookDetailUrlInfo = null;
		if (com.elnoren.core.util.StringUtil.isEmpty(jsonString)) {
			return null;
		}
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			if (isGetUrl) {
				bookDetailUrlInfo = new BookDetailUrlInfo();
				bookDetailUrlInfo.setGcurl(json.optString("gcurl"));
				bookDetailUrlInfo.setReadurl(json.optString("readurl"));
				bookDetailUrlInfo.setDownurl(json.optString("downurl"));
				bookDetailUrlInfo.setEpuburl(json.optString("epuburl"));
				bookDetailUrlInfo.setFirsturl(json.optString("firsturl"));
				bookDetailUrlInfo.setOthergcurl(json.optString("othergcurl"));
				bookDetailUrlInfo.setWenzhaiurl(json.optString("wenzhaiurl"));
				bookDetailUrlInfo.setCommenturl(json.optString("commenturl"));
				bookDetailUrlInfo
						.setRecommendBuyUrl(json.optString("recommendbuy"));
				bookDetailUrlInfo.setErrorurl(json.optString("errorurl"));
			}
			String bookInfo = json.optString("bookinfo");
			parseBookInfo(bookInfo, searchResultInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookDetailUrlInfo;
	}
	/**
	 * Parses a string the caller already has, with no network call. Empty input returns without
	 * touching searchResultInfo. The detail URL comes from "detailUrl" here, while the search
	 * parsers read "interfdetailurl".
	 */
	public static void getJourJsonString(String jsonString,
			SearchResultInfo searchResultInfo) {
		JSONObject jsonObject;
		if (com.elnoren.core.util.StringUtil.isEmpty(jsonString)) {
			return;
		}
		try {
			jsonObject = new JSONObject(jsonString);
			searchResultInfo.setAuthor(jsonObject.optString("author"));
			searchResultInfo.setCoverUrl(jsonObject.optString("coverurl"));
			searchResultInfo.setPdfUrl(jsonObject.optString("pdfurl"));
			searchResultInfo.setTitle(jsonObject.optString("title"));
			searchResultInfo.setUrl(jsonObject.optString("url"));
			searchResultInfo.setYear(jsonObject.optString("year"));
			searchResultInfo.setReadUrl(jsonObject.optString("readurl"));
			searchResultInfo.setContent(jsonObject.optString("content"));
			searchResultInfo.setPagenum(jsonObject.optString("pageNum"));
			searchResultInfo.setFrom(jsonObject.optString("from"));
			searchResultInfo.setKname(jsonObject.optString("knam"));
			searchResultInfo.setQiHao(jsonObject.optString("qihao"));
			searchResultInfo.setIsbn(jsonObject.optString("isbn"));
			searchResultInfo.setIntroduce(jsonObject.optString("introduce"));
			searchResultInfo.setFirsturl(jsonObject.optString("firsturl"));
			searchResultInfo.setReaderUrl(jsonObject.optString("readerurl"));
			searchResultInfo.setPages(jsonObject.optString("pages"));
			searchResultInfo.setKeyword(jsonObject.optString("keyword"));
			searchResultInfo.setSsnum(jsonObject.optString("ssnum"));
			searchResultInfo.setDxid(jsonObject.optString("dxid"));
			searchResultInfo.setDetailUrl(jsonObject.optString("detailUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills two parallel lists: group gets one province name per array object, and child gets that
	 * province's sub-items at the same index.
	 */
	public static void getProvince(ArrayList<String> group,
			ArrayList<List<String>> child, String url) {
		String jsonString;
		JSONArray jsonArray;
		JSONObject jsonObject;
		try {
			jsonString = NetUtilWrapper.validateAccountAndGetString(url);

			if (jsonString != null) {
				jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						group.add(jsonObject.optString("province"));

						// optString on a nested array returns its JSON text, so re-parsing works
						// whether "include" comes as an array or as a string; a missing one gives an
						// empty list. Each child list sits at the same index as its province in group.
						String include = jsonObject.optString("include", "[]");
						JSONArray jsonArray2 = new JSONArray(include);

						List<String> list = new ArrayList<String>();
						for (int j = 0; j < jsonArray2.length(); j++) {

							list.add(jsonArray2.optString(j));
						}
						child.add(list);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the "result" field, or 0 when there is no response, the JSON fails to parse or the
	 * key is absent. Callers cannot tell these cases apart.
	 */
	public static int visitForResult(String url) {
		String jsonStr = NetUtilWrapper.validateAccountAndGetString(url);
		int result = 0;
		if (jsonStr != null) {
			try {
				JSONObject jObject = new JSONObject(jsonStr);
				result = jObject.optInt("result");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Like getChannelHotData, but reads at most 16 entries. A 20-item array yields 16 maps, while
	 * a 5-item array yields all 5. Returns null when there is no response and an empty list when
	 * "items" is missing.
	 */
	public static ArrayList<Map<String, Object>> getHotData(String urlPath)
			throws Exception {

		ArrayList<Map<String, Object>> list = null;
		try {
			Log.i("wsg", "开始时间 ： " + new Date().getTime());
			String jsonStr = NetUtilWrapper
					.validateAccountAndGetString(urlPath);
			Log.i("wsg", "结束时间 ： " + new Date().getTime());
			if (jsonStr == null) {
				return null;
			}
			list = new ArrayList<Map<String, Object>>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			int length = 0;
			// The cap is applied before looping, so entries after index 15 are never read.
			if (jsonArray.length() >= 16) {
				length = 16;
			} else {
				length = jsonArray.length();

			}
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				BookInfo bookInfo = new BookInfo();
				Map<String, Object> item = new HashMap<String, Object>();
				bookInfo.setHref(jsonObject2.optString("href")
						+ "&type=epubExtension");
				bookInfo.setImgLink(jsonObject2.optString("imgLink"));
				bookInfo.setTitle(jsonObject2.optString("title"));
				bookInfo.setAuthor(jsonObject2.optString("author"));
				bookInfo.setNpid(jsonObject2.optString("npid"));
				bookInfo.setMagid(jsonObject2.optString("magid"));
				bookInfo.setDxid(jsonObject2.optString("dxid"));
				bookInfo.setSsnum(jsonObject2.optString("ssnum"));
				bookInfo.setIsbn(jsonObject2.optString("isbn"));
				bookInfo.setIssn(jsonObject2.optString("issn"));
				bookInfo.setPeriod(jsonObject2.optString("period"));
				bookInfo.setSeriesName(jsonObject2.optString("seriesName"));
				item.put("hotBook", bookInfo);
				list.add(item);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns null only when there is no response. A parse failure returns the empty
	 * BookDetailUrlInfo created first.
	 */
	public static BookDetailUrlInfo getJourForeignDetailUrl(String url,
			SearchResultInfo searchResultInfo, boolean isGetJournalInfo) {
		JSONObject json;
		BookDetailUrlInfo detailUrl = new BookDetailUrlInfo();
		String jsonString = NetUtilWrapper.validateAccountAndGetString(url);
		if (jsonString == null) {
			return null;
		}

		try {
			json = new JSONObject(jsonString);
			// The read link is chosen by priority. A non-empty "pictureurl" wins, then "pdfurl",
			// and "txturl" is used otherwise. With pictureurl "" and pdfurl "a.pdf", the read URL
			// is "a.pdf".
			if (!com.elnoren.core.util.StringUtil.isEmpty(json.optString("pictureurl"))) {
				detailUrl.setReadurl(json.optString("pictureurl"));
			} else if (!com.elnoren.core.util.StringUtil.isEmpty(json.optString("pdfurl"))) {
				detailUrl.setReadurl(json.optString("pdfurl"));
			} else {
				detailUrl.setReadurl(json.optString("txturl"));
			}

			detailUrl.setFirsturl(json.optString("firsturl"));
			// Only when asked does this parse the "maginfo" array text into searchResultInfo,
			// through the String overload of getJournalInfo.
			if (isGetJournalInfo) {
				String journalInfo = json.optString("maginfo");
				getJournalInfo(journalInfo, searchResultInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailUrl;
	}

	/**
	 * Copies the first element of the journal-info array into searchResultInfo. getJSONObject(0)
	 * throws if that element is not an object, and the exception is caught below.
	 */
	private static void getJournalInfo(String json,
			SearchResultInfo searchResultInfo) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(json);
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject object = jsonArray.getJSONObject(0);
				searchResultInfo.setAuthor(object.optString("author"));
				searchResultInfo.setCoverUrl(object.optString("coverurl"));
				searchResultInfo.setDxid(object.optString("dxid"));
				searchResultInfo.setIntroduce(object.optString("introduce"));
				searchResultInfo.setKeyword(object.optString("keyword"));
				searchResultInfo.setKname(object.optString("knam"));
				searchResultInfo.setPages(object.optString("pages"));
				searchResultInfo.setQiHao(object.optString("qihao"));
				searchResultInfo.setSsnum(object.optString("ssnum"));
				searchResultInfo.setTitle(object.optString("title"));
				searchResultInfo.setUrl(object.optString("url"));
				searchResultInfo.setYear(object.optString("year"));
				// As in the search parsers, the source names are joined with a full-width comma
				// and replace any earlier "from" value, but only when "list" is non-empty.
				JSONArray listArray = object.optJSONArray("list");
				if (listArray != null && listArray.length() > 0) {
					StringBuffer fromBuffer = new StringBuffer();
					for (int j = 0; j < listArray.length(); j++) {
						JSONObject fromObject = listArray.optJSONObject(j);
						if (fromObject != null) {
							fromBuffer.append(fromObject.optString("name"));
							if (j < listArray.length() - 1) {
								fromBuffer.append("，");
							}
						}
					}
					searchResultInfo.setFrom(fromBuffer.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps "state" to the code and "msg" to the message. Failure here is code 1, unlike
	 * documentTransferLawy, which uses -1.
	 */
	public static DocumentTransferInfo documentTransfer(String url) {
		String result = NetUtilWrapper.validateAccountAndGetString(url);
		DocumentTransferInfo transferInfo = new DocumentTransferInfo();

		if (result != null) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				transferInfo.setCode(jsonObj.optInt("state"));
				transferInfo.setMsg(jsonObj.optString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
				transferInfo.setCode(1);
				transferInfo.setMsg("咨询提交失败！");
			}
		} else {
			transferInfo.setCode(1);
			transferInfo.setMsg("未知网络异常！");
		}
		return transferInfo;
	}

	/**
	 * Returns null when there is no response. The list set before parsing remains the result,
	 * empty, only when parsing fails. A successfully parsed empty array also gives null, because
	 * getChildren returns null for empty input.
	 */
	public static List<SearchClassfies> getLawyCaseCategroy(String url) {
		String string = NetUtilWrapper.validateAccountAndGetString(url);
		List<SearchClassfies> list = null;
		if (string == null) {
			return null;
		} else {
			list = new ArrayList<SearchClassfies>();
			try {
				JSONArray array = new JSONArray(string);
				// The "none" id marks the top level, so the root list gets no synthetic "全部"
				// entry.
				list = getChildren(null, array, "none");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Builds the category tree recursively. Every nested level starts with a synthetic "全部" entry
	 * carrying the owning node's id. For example a node "12" with children a and b gets the
	 * children list ["全部"(12), a, b]. Leaf nodes get null children.
	 */
	private static List<SearchClassfies> getChildren(
			SearchClassfies parent, JSONArray jsonArray, String id) {
		SearchClassfies mClassfies;
		List<SearchClassfies> lists = null;

		if (jsonArray == null || jsonArray.length() <= 0) {
			return lists;
		} else {
			lists = new ArrayList<SearchClassfies>();
			if (!id.equals("none")) {
				mClassfies = new SearchClassfies(id, "全部", null);
				mClassfies.setParent(parent);
				lists.add(0, mClassfies);
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				SearchClassfies bean = new SearchClassfies();
				bean.setId(object.optString("id"));
				bean.setText(object.optString("text"));
				JSONArray array2 = object.optJSONArray("children");
				List<SearchClassfies> list = getChildren(bean, array2,
						object.optString("id"));
				bean.setChildren(list);
				// Each node points back to the node whose children list contains it. Top-level
				// nodes get a null parent.
				bean.setParent(parent);
				lists.add(bean);
			}
		}

		return lists;
	}

	/**
	 * Writes update details into static fields on AppInfo instead of returning them. verName and
	 * updateInfo are cleared first, so a failed fetch leaves them empty. downloadUrl is not
	 * cleared and keeps its earlier value unless a response parses.
	 */
	public static void getUpdateVersion(String url) {
		AppInfo.verName = "";
		AppInfo.updateInfo = "";
		try {
			String jsonString;
			// The version file is fetched with NetUtil.getFileString, not through the
			// account-validating wrapper used elsewhere.
			jsonString = NetUtil.getFileString(url);
			JSONObject jsonObject;
			if (jsonString != null) {
				jsonObject = new JSONObject(jsonString);
				if (jsonObject != null) {
					AppInfo.downloadUrl = jsonObject.optString("downloadurl");
					AppInfo.verName = jsonObject.optString("version");

				}
				// Each update line is appended followed by a newline, so ["a","b"] becomes
				// "a\nb\n", including the trailing newline.
				JSONArray jsonArray = jsonObject.optJSONArray("updateinfo");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						AppInfo.updateInfo += jsonArray.optString(i);
						AppInfo.updateInfo += "\n";
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the "result" value, defaulting to 0. Only when it is 1 does the "msg" object fill
	 * searchResultInfo, with "cover" going to the cover URL and "path" to the PDF URL.
	 */
	public static int parseQRCode(String url, SearchResultInfo searchResultInfo) {
		JSONObject jsonObject;
		JSONObject json;
		String jsonString = NetUtilWrapper.validateAccountAndGetString(url);
		
		int result = 0;
		if (jsonString != null) {
			try {
				jsonObject = new JSONObject(jsonString);
				result = jsonObject.optInt("result", 0);
				if (result == 1) {
					// getJSONObject throws when "msg" is missing. The catch keeps result at 1
					// while the info stays unfilled.
					json = jsonObject.getJSONObject("msg");
					searchResultInfo.setAuthor(json.optString("author"));
					searchResultInfo.setTitle(json.optString("title"));
					searchResultInfo.setCoverUrl(json.optString("cover"));
					searchResultInfo.setPdfUrl(json.optString("path"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Returns the server's "msg" text, or "" when the URL is empty, there is no response or the
	 * JSON fails to parse.
	 */
	public static String applyToTry(String url) {
		String msg = "";
		if (!com.elnoren.core.util.StringUtil.isEmpty(url)) {
			String json = NetUtilWrapper.validateAccountAndGetString(url);
			if (json != null) {
				try {
					JSONObject object = new JSONObject(json);
					msg = object.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return msg;
	}

	/**
	 * Returns the "result" field of a plain NetUtil.getString fetch. -1 covers an empty URL, an
	 * empty response, malformed JSON and a missing key, so -1 cannot be told apart from a
	 * server-sent -1.
	 */
	public static int validateAccount(String url) {
		int i = -1;
		if (!com.elnoren.core.util.StringUtil.isEmpty(url)) {
			String json = NetUtil.getString(url);
			if (!com.elnoren.core.util.StringUtil.isEmpty(json)) {
				try {
					JSONObject object = new JSONObject(json);
					i = object.optInt("result", -1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return i;
	}
}
