/*
 * Holds the host names and URL templates the client uses for login, search, journal, newspaper,
 * video, feedback and reader-action requests, as public static fields that other code reads
 * directly. Most templates carry String.format placeholders (%s, %d, %02d) that callers fill in
 * order, while those ending in "Pages=", "pageNum=", "backurl=", "url=" or "?" expect a value
 * appended by concatenation. The domain fields are mutable, and every template built from them is
 * assembled once at class initialization. Changing a domain field by itself therefore leaves the
 * templates on the old host, so resetInterfaces reassigns the domains and rebuilds those templates
 * together.
 */
package com.gartetor.scholarship;

public class ScholarshipWebInterfaces {
    /**
     * Static final int constants are inlined into calling classes at compile time, so a caller
     * keeps the value it was compiled against until it is recompiled.
     */
    public static final int BOOK_CLASSIFY_ID = 1;
    public static final int JOURNAL_CLASSIFY_ID = 12;
    public static final int NEWSPAPER_CLASSIFY_ID = 24;
    /**
     * Reassigning any of these domain fields directly does not touch templates already built from
     * them; only resetInterfaces rebuilds the templates after a domain change.
     */
    public static String DOMAIN = "m.library.example";
    public static String BOOK_DOMAIN = "book.m.library.example";
    public static String ENG_DOMAIN = "eng.m.library.example";
    public static String JOUR_DOMAIN = "jour.m.library.example";
    public static String NP_DOMAIN = "newspaper.m.library.example";
    public static String QW_DOMAIN = "qw.m.library.example";
    public static String WAP_DOMAIN = "mc.m.library.example";
    /**
     * Ends in "backurl=", so the return address is concatenated onto the end rather than formatted
     * in; DOMAIN feeds only this template.
     */
    public static String LOGIN_URL = "http://" + DOMAIN + "/6379?backurl=";
    /**
     * Three %s slots filled in order: user name, password, then the fackId value.
     */
    public static String LOGIN_PARAM = "http://" + WAP_DOMAIN + "/apis/galrero/userLoginNew.jspx?userName=%s&passWord=%s&fackId=%s";
    public static String PUBLIC_LOGIN_URL = "http://" + WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=274&schoolid=6379&userType=0&username=%s&password=%s";
    /**
     * The host is written literally instead of coming from a domain field, so resetInterfaces
     * leaves this value, APPLY_TRY_URL and VALIDATE_ACCOUNT as they are.
     */
    public static String LOGIN_COMPLETE_URL = "http://user.lawfirm.example/userPerfect.html?userid=%s&email=%s&phone=%s";
    public static String LOGIN_PERFECT = "http://" + WAP_DOMAIN + "/apis/galrero/userPerfect.jspx?phone=%s&email=%s&regCode=%s";
    /**
     * Eight %s slots in order: username, password, name, phone, email, city, unit, way;
     * String.format throws MissingFormatArgumentException if fewer arguments are passed.
     */
    public static String APPLY_TRY_URL = "http://user.lawfirm.example/register_Api.html?username=%s&password=%s&name=%s&phone=%s&email=%s&city=%s&unit=%s&way=%s";
    public static String VALIDATE_ACCOUNT = "http://user.lawfirm.example/validate_App.html?username=%s&fakeId=%s";

    /**
     * Final and literal, so it and every template built from it below keep this host after
     * resetInterfaces.
     */
    public static final String GALRERO_BASE_DOMAIN = "http://vrefer.m.library.example";
    /**
     * The first %s fills the path segment after the host and the second fills the channel query
     * value.
     */
    public static String GALRERO_SEARCH_URL = GALRERO_BASE_DOMAIN + "/%s?&searchtype=1&ecode=utf-8&json=mjson&channel=%s";
    public static String channel_case = "searchLawsuit";
    public static String channel_law = "searchLegis";
    /**
     * %d needs an integer argument; String.format throws IllegalFormatConversionException if given
     * a String.
     */
    public static String LAW_HOST = GALRERO_BASE_DOMAIN + "/legisindex?json=mjson&jpagesize=%d";
    public static String CASE_HOST = GALRERO_BASE_DOMAIN + "/lawsuitindex?json=mjson&jpagesize=%d";

    /**
     * Final with a literal host, so no domain change affects it.
     */
    public static final String URL_HOT_BOOK = "http://m.library.example/apis/ird/reco.jspx?channel=book&start=&end=";
    public static String BOOK_HOST = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchLawyRecommendBook.jsp?json=mjson";
    /**
     * Filled in order: fenleiid as %s, then page and page size as two integers.
     */
    public static String JOURNAL_HOST = "http://" + JOUR_DOMAIN + "/magguide?go=lawyguideindex&fenleiid=%s&page=%d&json=mjson&jpagesize=%d";
    public static String NEWSPAPER_HOST = "http://newspaper.m.library.example/views/specific/mobilejson/searchLawyHotNp.jsp";
    public static String LAW_CASE_FILTER = GALRERO_BASE_DOMAIN + "/getclassfy?channel=%s";
    /**
     * Six %s slots in order: channel, dxid, d, usermail, title, username.
     */
    public static String LAW_CASE_DOCUMENT_DELIVERY = GALRERO_BASE_DOMAIN + "/sendMail?channel=%s&dxid=%s&d=%s&usermail=%s&title=%s&username=%s";
    public static String UPDATE_VERSION_URL = "http://legis.lawfirm.example:10080/apk/update.txt";

    /**
     * The page size is fixed at 10 and pageNum is left empty, so the page number is appended after
     * formatting the search word.
     */
    public static String NEWS_SEARCH_URL = "http://dx.search.example:8181/news/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
    public static String WEBPAGE_SEARCH_URL = "http://dx.search.example:8181/webpage/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";

    public static String PERSONAL_INFO_MODIFY_URL = "http://" + WAP_DOMAIN + "/api/user/editUserInfo.jspx?userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s";
    public static String SUPERLIB_DOWNLOAD_URL = "http://static.apk.hiapk.com/html/2012/11/1006655.html";
    /**
     * Each doubled %% is a format escape that String.format turns into a single literal percent,
     * which keeps the pre-encoded formula intact. The live slots are, in order, %s for
     * searchDomain, %d for classifyId, %s inside the formula, and %s for sw. For example,
     * arguments "d", 1, "x", "x" produce "searchDomain=d&classifyId=1&...%3Dx%29&sw=x...". Used
     * without String.format, the percents stay doubled.
     */
    public static String SEARCH_HISTORY_URL = "http://" + WAP_DOMAIN + "/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";

    /**
     * These are bare host names without a scheme, and resetInterfaces sets them equal to the book,
     * journal and newspaper domains.
     */
    public static String BOOK_URL_DOMAIN = "book.m.library.example";
    public static String JOURNAL_URL_DOMAIN = "jour.m.library.example";
    public static String NEWSPAPER_URL_DOMAIN = "newspaper.m.library.example";

    /**
     * The page number is appended after "Pages="; PER_PAGE_SIZE begins with "&", so it is a
     * fragment for concatenating onto a query string.
     */
    public static String BOOK_SEARCH_REQUEST_URL_SORT = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";
    public static String PER_PAGE_SIZE = "&jpagesize=24";
    public static String URL_BOOK_CATE = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/bookclassifybyjson.jsp";
    public static String URL_BOOK_CATE_DETAIL = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";
    @Deprecated
    public static String JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";
    /**
     * The host is literal and the single %d takes a school id; resetInterfaces reassigns it the
     * same text.
     */
    public static String URL_HOT_JOURNAL = "http://m.reader.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";

    public static String JOURNAL_INFO_REQUEST_URL = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searJourInfobydxid.jsp?dxNumber=%s";
    /**
     * Two %s slots: dxNumber first, then d.
     */
    public static String JOURNAL_DETAIL_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
    public static String URL_JOURNAL_CATE = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/jourclassifybyjson.jsp";
    /**
     * Built on ENG_DOMAIN; it differs from the foreign variant below only in choren=0 versus
     * choren=1, and both take f as %s and pages as %d.
     */
    public static String URL_JOURNAL_CATE_DETAIL = "http://" + ENG_DOMAIN + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
    public static String URL_JOURNAL_CATE_DETAIL_FOREIGN = "http://" + ENG_DOMAIN + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";
    /**
     * Argument order is magid as %s, then page and unitid as two integers.
     */
    public static String URL_JOURNAL_INFO = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
    public static String URL_JOURNAL_INFO_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";
    public static String URL_JOURNAL_YEAR = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searchJourInfobyjson.jsp?magid=%s";
    public static String URL_JOURNAL_YEAR_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";
    public static String URL_JOURNAL_QIHAO = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searchJourInfobyjson.jsp?magid=%s&year=%s";
    public static String URL_JOURNAL_QIHAO_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s&year=%s";
    /**
     * Three %s slots (jourid, year, qihao) are formatted, then the page number is appended after
     * "Pages=".
     */
    public static String URL_JOURNAL_YEAR_QI_INFOR = "http://" + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
    public static String URL_JOURNAL_FOREIGN_YEAR_QI_INFOR = "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";

    /**
     * QW_DOMAIN feeds only this template; CHAPTER_PER_PAGE_SIZE is an "&ps=50" fragment for
     * concatenating on.
     */
    public static String URL_SEARCH_CHAPTER = "http://" + QW_DOMAIN + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";
    public static String CHAPTER_PER_PAGE_SIZE = "&ps=50";

    /**
     * The video templates use a literal host and are not touched by resetInterfaces;
     * URL_HOST_VIDEO takes its count as %d.
     */
    public static String URL_SEARCH_VIDEO = "http://www.video.example/ipad/getdata.aspx?action=searchtopic&kw=%s";
    public static String URL_VIDEO_CATE = "http://www.video.example/ipad/getdata.aspx?action=cate&u=&type=1";
    public static String URL_VIDEO_CATE_DETAIL = "http://www.video.example/ipad/getdata.aspx?action=searchtopic&cate=%s&count=10";
    public static String URL_HOST_VIDEO = "http://www.video.example/ipad/getdata.aspx?action=hot&page=1&count=%d&u=&type=2";

    public static String URL_SEARCH_NEWSPAPER = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchNP&Pages=";
    public static String URL_HOT_NEWSPAPER = "http://m.reader.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
    public static String URL_NEWSPAPER_CATE = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=%d";
    public static String URL_NP_ALL_PRO = "http://" + NP_DOMAIN + "/views/specific/mobilejson/getAllNpProvinces.jsp";
    public static String URL_NP_PRO_DATA = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchNPInfobyjson.jsp?pro=%s";
    public static String URL_NEWSPAPER_INFO = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
    public static String NP_DATE_BASE_URL = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchNpDatebyjson.jsp?npid=%s";
    /**
     * The date is formatted from three integers, with %02d zero-padding month and day, so a month
     * of 3 becomes "03". Passing strings for these slots throws IllegalFormatConversionException.
     */
    public static String NP_DATA_LIST_URL = "http://" + NP_DOMAIN + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";

    public static String URL_SEARCH_THESIS = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";

    /**
     * The PROTOCOL_ values sit on a literal host and are not rebuilt by resetInterfaces; the
     * logout value below is a relative path with no scheme or host.
     */
    public static String PROTOCOL_LOCAL_BOOK_URL = "http://m.reader.example/mobilelibraryactions?action=local_book_shelf";
    public static String PROTOCOL_LOG_OUT_URL = "logout.jspx?backurl=/component/blank.jsp";
    public static String PROTOCOL_BROWSE_HISTORY_URL = "http://m.reader.example/mobilelibraryactions?action=browse_history";
    public static String PROTOCOL_SEARCH_HISTORY_URL = "http://m.reader.example/mobilelibraryactions?action=search_history";
    public static String PROTOCOL_READ_URL = "http://m.reader.example/mobilelibraryactions?action=read";
    public static String PROTOCOL_READ_ABSTRACT_URL = "http://m.reader.example/mobilelibraryactions?action=read_abstract&param";
    /**
     * Ends in "url=", so the target address is concatenated on directly, as with the readurl= and
     * downurl= variants below.
     */
    public static String PROTOCOL_READ_ABSTRACT_EPUB_URL = "http://m.reader.example/mobilelibraryactions?action=read_abstract&url=";
    public static String PROTOCOL_DOWNLOAD_URL = "http://m.reader.example/mobilelibraryactions?action=download";
    /**
     * A bare query fragment with no leading "&" or "?", so the caller supplies the separator when
     * joining it.
     */
    public static String PROTOCOL_PIC_READ_FLAG = "shownv=false";
    public static String PROTOCOL_BOOK_READ_URL = "http://m.reader.example/mobilelibraryactions?action=read&readurl=";
    public static String PROTOCOL_DOCUMENT_TRANSMIT_URL = "http://m.reader.example/mobilelibraryactions?action=document_transmit";
    public static String PROTOCOL_BOOK_DOWNLOAD_URL = "http://m.reader.example/mobilelibraryactions?action=download&downurl=";
    /**
     * Ends in "?", so the whole query string is appended by the caller; BOOK_COLLECTED_URL and the
     * two document-transmit URLs work the same way.
     */
    public static String BOOK_DETAIL_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?";
    public static String BOOK_DETAIL_URL_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/getFirstUrlInfo.jsp?dxNumber=%s&d=%s&channel=book";
    /**
     * Both document-transmit request URLs use a literal host and keep it after a reset.
     */
    public static String BOOK_DOCUMENT_TRANSMIT_REQUEST_URL = "http://www.docdelivery.example/booksubmit.do?";
    public static String JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL = "http://www.docdelivery.example/magsubmit.do?";
    public static String BOOK_REVIEW_URL = "http://" + WAP_DOMAIN + "/api/note/comment/addCommentAPI.jspx?dxid=%s&title=%s&detail=%s";
    public static String BOOK_COLLECTED_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchothergc.jsp?";
    /**
     * Starts with "&" for appending to an existing query; filled in order stpage %s, etpage %s,
     * then an integer for fbf.mulutag.
     */
    public static String pagesParam = "&stpage=%s&etpage=%s&fbf.mulutag=%d";


    /**
     * Two %s slots: the search word first, then gcdomain.
     */
    public static String ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";

    public static String PERSONAL_CENTER_URL = "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";


    public static String URL_SEARCH_BOOK_CHINESE = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&searchtype=0";
    public static String URL_SEARCH_BOOK_FOREIGN = "http://" + ENG_DOMAIN + "/searchFBook?channel=searchFBook&json=mjson";
    /**
     * Only the Chinese journal search takes a unitid, as an integer %d; the other three search
     * URLs have no placeholders.
     */
    public static String URL_SEARCH_JOURNAL_CHINESE = "http://" + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";
    public static String URL_SEARCH_JOURNAL_FOREIGN = "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson";
    /**
     * Three %s slots in order: dxNumber, unitid, enc.
     */
    public static String BOOK_DOWNLOAD_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&unitid=%s&enc=%s&showdown=1";
    /**
     * String.format inserts arguments verbatim, so feedback text, email, phone and name must be
     * URL-encoded before formatting or characters such as spaces and "&" break the query.
     */
    public static String FEEDBACK_URL = "http://" + WAP_DOMAIN + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";

    // Switches to the given domains and rebuilds the URLs that depend on them.
    public static void resetInterfaces(String domain, String bookDomain, String engDomain,
                                       String jourDomain, String npDomain, String qwDomain, String wapDomain) {
        DOMAIN = domain;
        BOOK_DOMAIN = bookDomain;
        ENG_DOMAIN = engDomain;
        JOUR_DOMAIN = jourDomain;
        NP_DOMAIN = npDomain;
        QW_DOMAIN = qwDomain;
        WAP_DOMAIN = wapDomain;
        // Rebuilds every template derived from DOMAIN or WAP_DOMAIN, so login and the user-facing
        // WAP endpoints follow the new hosts.
        LOGIN_URL = "http://" + DOMAIN + "/6379?backurl=";
        LOGIN_PARAM = "http://" + WAP_DOMAIN + "/apis/galrero/userLoginNew.jspx?userName=%s&passWord=%s&fackId=%s";
        PUBLIC_LOGIN_URL = "http://" + WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=274&schoolid=6379&userType=0&username=%s&password=%s";
        LOGIN_PERFECT = "http://" + WAP_DOMAIN + "/apis/galrero/userPerfect.jspx?phone=%s&email=%s&regCode=%s";
        // BOOK_HOST and JOURNAL_HOST follow the new domains, while NEWSPAPER_HOST and URL_HOT_BOOK
        // keep their literal hosts.
        BOOK_HOST = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchLawyRecommendBook.jsp?json=mjson";
        JOURNAL_HOST = "http://" + JOUR_DOMAIN + "/magguide?go=lawyguideindex&fenleiid=%s&page=%d&json=mjson&jpagesize=%d";
        PERSONAL_INFO_MODIFY_URL = "http://" + WAP_DOMAIN + "/api/user/editUserInfo.jspx?userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s";
        SEARCH_HISTORY_URL = "http://" + WAP_DOMAIN + "/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";
        // Keeps the bare-host copies equal to the new domains, so code reading either form sees
        // the same host.
        BOOK_URL_DOMAIN = BOOK_DOMAIN;
        JOURNAL_URL_DOMAIN = JOUR_DOMAIN;
        NEWSPAPER_URL_DOMAIN = NP_DOMAIN;
        BOOK_SEARCH_REQUEST_URL_SORT = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";
        BOOK_DETAIL_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?";
        BOOK_DETAIL_URL_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/getFirstUrlInfo.jsp?dxNumber=%s&d=%s&channel=book";
        URL_BOOK_CATE = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/bookclassifybyjson.jsp";
        URL_BOOK_CATE_DETAIL = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";
        JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";
        // Reassigned the same literal text as its initializer, so the arguments have no effect on
        // it; URL_HOT_NEWSPAPER below behaves the same.
        URL_HOT_JOURNAL = "http://m.reader.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";
        JOURNAL_INFO_REQUEST_URL = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searJourInfobydxid.jsp?dxNumber=%s";
        JOURNAL_DETAIL_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
        URL_JOURNAL_CATE = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/jourclassifybyjson.jsp";
        // Rebuilt from ENG_DOMAIN, matching its initializer, so changing jourDomain does not move
        // this template.
        URL_JOURNAL_CATE_DETAIL = "http://" + ENG_DOMAIN + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
        URL_JOURNAL_CATE_DETAIL_FOREIGN = "http://" + ENG_DOMAIN + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";
        URL_JOURNAL_INFO = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
        URL_JOURNAL_INFO_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";
        URL_JOURNAL_YEAR = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searchJourInfobyjson.jsp?magid=%s";
        URL_JOURNAL_YEAR_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";
        URL_JOURNAL_QIHAO = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searchJourInfobyjson.jsp?magid=%s&year=%s";
        URL_JOURNAL_QIHAO_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s&year=%s";
        URL_JOURNAL_YEAR_QI_INFOR = "http://" + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
        URL_JOURNAL_FOREIGN_YEAR_QI_INFOR = "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";
        URL_SEARCH_NEWSPAPER = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchNP&Pages=";
        URL_HOT_NEWSPAPER = "http://m.reader.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
        // Every newspaper template except NEWSPAPER_HOST is rebuilt here from the new NP_DOMAIN,
        // apart from URL_SEARCH_NEWSPAPER, which follows BOOK_DOMAIN.
        URL_NEWSPAPER_CATE = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=%d";
        URL_NP_ALL_PRO = "http://" + NP_DOMAIN + "/views/specific/mobilejson/getAllNpProvinces.jsp";
        URL_NP_PRO_DATA = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchNPInfobyjson.jsp?pro=%s";
        URL_NEWSPAPER_INFO = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
        NP_DATE_BASE_URL = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchNpDatebyjson.jsp?npid=%s";
        NP_DATA_LIST_URL = "http://" + NP_DOMAIN + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";
        // The chapter search is the only template that uses the qwDomain argument.
        URL_SEARCH_CHAPTER = "http://" + QW_DOMAIN + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";
        URL_SEARCH_THESIS = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";
        BOOK_REVIEW_URL = "http://" + WAP_DOMAIN + "/api/note/comment/addCommentAPI.jspx?dxid=%s&title=%s&detail=%s";
        BOOK_COLLECTED_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchothergc.jsp?";
        PERSONAL_CENTER_URL = "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";
        // The ISBN search and both language variants of book and journal search are rebuilt here,
        // so they follow the new book, English and journal domains.
        ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
        URL_SEARCH_BOOK_CHINESE = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&searchtype=0";
        URL_SEARCH_BOOK_FOREIGN = "http://" + ENG_DOMAIN + "/searchFBook?channel=searchFBook&json=mjson";
        URL_SEARCH_JOURNAL_CHINESE = "http://" + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";
        URL_SEARCH_JOURNAL_FOREIGN = "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson";
        BOOK_DOWNLOAD_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&unitid=%s&enc=%s&showdown=1";
        // Fields never derived from a domain, such as the GALRERO_ templates, the video, news and
        // PROTOCOL_ URLs, keep their values after this method returns.
        FEEDBACK_URL = "http://" + WAP_DOMAIN + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";
    }
}
