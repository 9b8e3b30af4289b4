/*
 * Maps numeric resource-type codes to short string keys and back through one array, where an
 * entry's index is its type code.
 */
package com.gartetor.document;

public class RssSubscriptionType {
	
	public static final int TYPE_LOCAL_APP = 0;
	public static final int TYPE_JOUR = 1;
	public static final int TYPE_NP = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_AUDIO = 4;
	public static final int TYPE_RSS = 5;
	public static final int TYPE_FZBOOK = 6;
	public static final int TYPE_DXBOOK = 7;
	public static final int TYPE_SEARCH = 8;
	
	/** 开放原子目录*/
	public static final int TYPE_OPDS = 9;
	public static final int TYPE_WEBAPP = 10;
	
	public static final int TYPE_MYBOOK = 11;
	public static final int TYPE_MYJOUR = 12;
	public static final int TYPE_MYNP = 13;
	
	public static final int TYPE_ERYA = 14;
	
	public static final int TYPE_APP = 15;
	
	/** 法律法规*/
	public static final int Type_law = 16;
	/** 法律案例*/
	public static final int Type_case = 17;
	
	/**
	 * An entry's position is its type code, so entries 0 to 15 line up with TYPE_LOCAL_APP through
	 * TYPE_APP. Codes 16 and 17 have no key here.
	 */
	private static final String[] types = {"localapp", 
        							"jour",
        							"np",
        							"video",
        							"audio",
        							"rss",
        							"fzbook",
        							"dxbook",
        							"search",
        							"opds",
        							"webapp",
        							"mybook",
        							"myJour",
        							"mynp",
        							"erya",
        							"app"};
	
	
	/**
	 * Returns a key only for codes 1 to 15. Any other code gives null, including 0, negatives, 16
	 * and 17. For example, 12 gives "myJour".
	 */
	public static String getTypeStr(int type){
		if(type < 1 || type >= types.length){
			return null;
		}else{
			return types[type];
		}
	}
	
	/**
	 * Does a linear, case-sensitive search. Null, empty or unknown input falls back to
	 * TYPE_LOCAL_APP (0), so "mynp" gives 13 but "MyNp" gives 0.
	 */
	public static int getType(String typeStr){
		if(typeStr == null || typeStr.equals("")){
			return TYPE_LOCAL_APP;
		}else{
			for(int i=0; i<types.length; i++){
				if(typeStr.equals(types[i])){
					return i;
				}
			}
			
			return TYPE_LOCAL_APP;
		}
	}

}
