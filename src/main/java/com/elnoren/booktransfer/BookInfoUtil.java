/*
 * Reads metadata from a book file or folder according to a numeric book type and writes the
 * resulting Book to the shelf. importBooks2Shelf stores the caller's book in oldBook and calls
 * getBookInfo. It falls back to the caller's book when nothing could be read, then inserts a new
 * shelf entry or updates the existing book. getBookInfo uses one helper per type: PdzReader's XML
 * parsing for types 0 and 5, EpubParser plus a saved cover for type 1, bookinfo.dat or the folder
 * name for type 3, and the file name alone for types 2 and 4. Every book the helpers build is
 * marked completed.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.util.BitmapUtil;
import com.elnoren.util.EpubParser;
import com.elnoren.util.IniReader;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Util;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BookInfoUtil {
	private Book mBook;
	private Book oldBook;
	private Context mContext;
	
	/**
	 * Passed to each PdzReader, which uses it when checkBookCert loads a certificate.
	 */
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	private PdzReader pdzReader = null;
	
	private EpubParser epubParser;
	
	@Inject
	private IShelfDao shelfDao;
	@Inject
	private IBookDao bookDao;
	@Inject
	private IClassifyDao classifyDao;
	
	@Inject
	public BookInfoUtil(Context context){
		mContext = context;
	}
	
	public void importBooks2Shelf(Book book, File f){
		// oldBook must be set before getBookInfo runs, because the EPUB branch reads its ssid to
		// place the cover.
		oldBook = book;
		mBook = getBookInfo(f, book.bookType, false);
		// When nothing is readable, the caller's book is kept, but a classification that is null
		// or no longer exists is cleared so a removed classification is not stored.
		if(mBook == null){
			mBook = oldBook;
			if(mBook.classify == null || !classifyDao.isExist(mBook.classify)){
				mBook.setClassify(null);
			}
		}else{
			// A parsed book takes the caller's ssid as its id. It keeps the caller's
			// classification only if that classification still exists, and its other fields come
			// from the parsed metadata.
			mBook.set_id(oldBook.ssid);
			if(oldBook.classify != null && classifyDao.isExist(oldBook.classify)){
				mBook.classify = oldBook.classify;
			}else{
				mBook.setClassify(null);
			}
		}
		// Shelf membership is checked by ssid. A book not yet on the shelf is inserted through
		// shelfDao, and one already there is updated through bookDao.
		if(!shelfDao.isExist(mBook.getSsid())){
			shelfDao.insert(mBook);
		}else{
			bookDao.update(mBook);
		}
	}
	
	/**
	 * Returns null for an unknown bookType, an unreadable PDZ/PDZX or an unreadable bookinfo.dat. A
	 * toast is shown only for PDZ and only when showSign is set.
	 */
	public Book getBookInfo(File f,int bookType,boolean showSign) {
		Book mBook = null;
		if (bookType == 0) {
			mBook = getPdzBookInfo(f);
			if (mBook == null && showSign) {
				Toast.makeText(mContext, "can not open " + f.getName(),
						Toast.LENGTH_SHORT).show();
			}
		} else if (bookType == 1) {
			// A new EpubParser is made on each call. mTempBook carries text metadata and raw cover
			// bytes, and getEpubBookInfo copies only the text fields into a fresh Book.
			epubParser = new EpubParser(mContext);
			Book mTempBook = epubParser.getBookInfo(f.getAbsolutePath(),"com/elnoren/other/document/Book");
			mBook = getEpubBookInfo(mTempBook, f);
			Bitmap coverImg = null;
			if (mTempBook.coverData != null) {
				coverImg = decodeBitmapByArray(mTempBook.coverData);
			}
			// Cover.jpg is written only when the embedded bytes decode. The id is set first so the
			// book directory is resolved from the caller's ssid.
			if (coverImg != null) {
				mBook.set_id(oldBook.ssid);
				BitmapUtil.saveBitmap2jpg(Util.getBookDirectory(mBook), "Cover.jpg", coverImg);
			}
		} else if (bookType == 3) {
			mBook = getPdgBookInfo(f);
		} else if (bookType == 2) {
			mBook = getPdfBookInfo(f);
		} else if (bookType == 4) {
			mBook = getTxtBookInfo(f);
		} else if (bookType == 5) {
			mBook = getPdzxBookInfo(f);
		}
		return mBook;
	}

	private Book getPdgBookInfo(File f) {
		Book mTempBook = null;
		// A path that is not an existing directory yields null.
		if (f.exists() && f.isDirectory()) {
			File fDat = new File(f.getAbsolutePath() + File.separator
					+ "bookinfo.dat");
			// With bookinfo.dat present, the title, author, page count, SS number and publish date
			// come from its General Information section. An IOException while reading turns the
			// whole result into null.
			if (fDat.exists()) {
				try {
					mTempBook = new Book();
					IniReader dReader = new IniReader(fDat.getAbsolutePath());
					String bookName = dReader.getValue(
							"General Information", "书名");
					String bookAuthor = dReader.getValue(
							"General Information", "作者");
					String bookPages = dReader.getValue(
							"General Information", "页数");
					String bookSSId = dReader.getValue(
							"General Information", "SS号");
					String bookIssueDate = dReader.getValue(
							"General Information", "出版日期");
					int nbookSSId;
					// An SS number shorter than 4 characters, or one that is not a number, is
					// replaced by the absolute hash of the path. The same folder therefore gets the
					// same id on every import.
					if (bookSSId != null && bookSSId.trim().length() >= 4) {
						try {
							nbookSSId = Integer.parseInt(bookSSId);
						} catch (NumberFormatException e) {
							nbookSSId = Math.abs(f.getAbsolutePath().hashCode());
						}
					} else {
						nbookSSId = Math.abs(f.getAbsolutePath().hashCode());
					}
					mTempBook.set_id(nbookSSId);
					mTempBook.setTitle(bookName);
					mTempBook.setAuthor(bookAuthor);
					mTempBook.setPublishdate(bookIssueDate);
					if (bookPages != null && !bookPages.trim().equals("")) {
						try {
							mTempBook.setPageNum(Integer
									.parseInt(bookPages));
						} catch (NumberFormatException e) {
							// A page count that is not a plain number is left unknown.
						}
					}
					mTempBook.setBookPath(f.getAbsolutePath());
					mTempBook.setBookType(3);
					mTempBook.setCompleted(1);
				} catch (IOException e) {
					e.printStackTrace();
					mTempBook = null;
				}
			} else {
				// Without bookinfo.dat the folder name is read as title_SSnumber. For example,
				// "Optics_12345" gives title "Optics" and id 12345, "Optics_12" keeps the title
				// but takes the path hash, and "Optics_12ab" returns null.
				String bookName;
				int nbookSSId;
				String fileName = f.getName();
				int index_ = fileName.indexOf('_');
				if (index_ != -1) {
					bookName = fileName.substring(0, index_);
					String bookSSId = fileName.substring(index_ + 1);
					if (bookSSId != null && bookSSId.length() >= 4) {
						try {
							nbookSSId = Integer.parseInt(bookSSId);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							return null;
						}
					} else {
						nbookSSId = Math.abs(f.getAbsolutePath().hashCode());
					}
					// An id of 0, as from "Optics_0000", rejects the folder.
					if (nbookSSId == 0)
						return null;
					mTempBook = new Book();
					mTempBook.set_id(nbookSSId);
					mTempBook.setTitle(bookName);
					mTempBook.setBookPath(f.getAbsolutePath());
					mTempBook.setBookType(3);
					mTempBook.setCompleted(1);
				} else {
					// A name with no underscore becomes the title as it is, with the path hash as
					// id.
					mTempBook = new Book();
					mTempBook.setBookPath(f.getAbsolutePath());
					mTempBook.setBookType(3);
					mTempBook.setTitle(fileName);
					mTempBook.set_id(Math.abs(f.getAbsolutePath()
							.hashCode()));
					mTempBook.setCompleted(1);
				}
				// In both name cases the page count is the number of .pdg files directly inside
				// the folder.
				mTempBook.setPageNum(getPdgFileCount(f));
			}
		}
		return mTempBook;
	}

	/**
	 * Same as getPdzBookInfo except for type 5. Each call replaces the pdzReader field with a
	 * fresh reader.
	 */
	private Book getPdzxBookInfo(File mBookFile) {
		pdzReader = new PdzReader();
		pdzReader.setUniqueId(uniqueId);
		Book mTempBook = pdzReader.getMetaData(mBookFile.getAbsolutePath());
		if (mTempBook != null) {
			mTempBook.setBookType(5);
			mTempBook.setBookPath(mBookFile.getAbsolutePath());
			mTempBook.setCompleted(1);
		}
		return mTempBook;
	}

	/**
	 * PDF and TXT books are described by file name and path only; no id is set here.
	 */
	private Book getPdfBookInfo(File mBookFile) {
		Book mTempBook = new Book();
		String fileName = mBookFile.getName();
		mTempBook.setBookPath(mBookFile.getAbsolutePath());
		mTempBook.setBookType(2);
		mTempBook.setTitle(fileName);
		mTempBook.setCompleted(1);
		return mTempBook;
	}

	private Book getTxtBookInfo(File mBookFile) {
		Book mTempBook = new Book();
		String fileName = mBookFile.getName();
		mTempBook.setBookPath(mBookFile.getAbsolutePath());
		mTempBook.setBookType(4);
		mTempBook.setTitle(fileName);
		mTempBook.setCompleted(1);
		return mTempBook;
	}

	private Book getPdzBookInfo(File f) {
		pdzReader = new PdzReader();
		pdzReader.setUniqueId(uniqueId);
		Book mTempBook = pdzReader.getMetaData(f.getAbsolutePath());
		if (mTempBook != null) {
			mTempBook.setBookType(0);
			mTempBook.setBookPath(f.getAbsolutePath());
			mTempBook.setCompleted(1);
		}
		return mTempBook;
	}

	private Book getEpubBookInfo(Book mTempBook, File f) {
		Book mBook = new Book();
		setBookInfo(mBook, mTempBook);
		mBook.setBookType(1);
		mBook.setBookPath(f.getAbsolutePath());
		mBook.setCompleted(1);
		return mBook;
	}

	private void setBookInfo(Book mBook, Book mTempBook) {
		mBook.setTitle(mTempBook.title);
		mBook.setAuthor(mTempBook.author);
		mBook.setSubject(mTempBook.subject);
		mBook.setPublisher(mTempBook.publisher);
		mBook.setPublishdate(mTempBook.publishdate);
	}

	/**
	 * Counts regular files whose path ends in .pdg, in any letter case, without descending into
	 * subfolders. A folder that cannot be listed counts as 0.
	 */
	private int getPdgFileCount(File f) {
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				boolean pdg = pathname.isFile();
				if (pdg) {
					pdg = pathname.getAbsolutePath()
							.toLowerCase(Locale.getDefault()).endsWith(".pdg");
				}
				return pdg;
			}
		};
		File[] files = f.listFiles(filter);

		return files == null ? 0 : files.length;
	}

	/**
	 * Decodes the full image as ARGB_8888. Undecodable bytes give null, which skips the cover save
	 * in getBookInfo.
	 */
	private Bitmap decodeBitmapByArray(byte[] mData) {
		BitmapFactory.Options localOptions = new BitmapFactory.Options();

		localOptions.inJustDecodeBounds = false;
		localOptions.inDither = false;
		localOptions.inPurgeable = true;
		localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeByteArray(mData, 0, mData.length,
				localOptions);
	}
	
	class PdzReader {

		private String uniqueId;
		private int bookType;
		private PdgParserEx pdgParser = new PdgParserEx();
		private pdzParser pdzParser = new pdzParser();
		
		public PdzReader() {
	        
		}
		
		public void setUniqueId(String did) {
			uniqueId = did;
		}

		/**
		 * Records the container type used by the no-argument getMetaData. Type 1 loads the
		 * certificate through pdgParser, type 2 through pdzParser, and any other type loads none.
		 * The method returns true in every case.
		 */
		public boolean checkBookCert(String path) {	
			bookType = pdgParser.getBookType(path);
			if (bookType == 1) {
				pdgParser.getCert(path, "0", uniqueId);
			}
			else if (bookType == 2) {
				pdzParser.getCert(path, "0", uniqueId);
			}
			return true;	
		}
		
		/**
		 * Depends on checkBookCert having set bookType; until then bookType is 0 and the pdz
		 * parser is used. A null XML string or any parse failure returns null.
		 */
		public Book getMetaData() {

			String metaDataXml = null;
			if (bookType == 1) {
				metaDataXml = pdgParser.getMetaData();	
			}
			else {
				metaDataXml = pdzParser.getMetaData();	
			}
			
			metaDataHandler handler;
			
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// 不解析外部实体
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				handler = new metaDataHandler();
				// 将自定义的metaDataHandler配置给xml解析器
				xr.setContentHandler(handler);
				// 开始解析。解析结束后，信息就保存在handler实例中了。
				xr.parse(new InputSource(new ByteArrayInputStream(metaDataXml.getBytes())));
				// 取出数据
				return handler.getBookMetaData();
						
			} catch (Exception e) {
				return null;
			}
				
		}

		public Book getMetaData(String fileName) {

			// Reads through pdgParser.getMetaDataEx whatever the container type. Fewer than 4
			// characters of XML is treated as no metadata.
			String metaDataXml = pdgParser.getMetaDataEx(fileName);
			
			if (metaDataXml != null && metaDataXml.length() >= 4) {
				
				metaDataHandler handler;
				try {
					/** 创建一个xml解析工厂 **/
					SAXParserFactory factory = SAXParserFactory.newInstance();
					/** 创建一个解析xml的工具 **/
					SAXParser parser = factory.newSAXParser();
					/** 创建一个解析助手类 **/
					XMLReader xmlReader = parser.getXMLReader();
					// 不解析外部实体
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					
					handler = new metaDataHandler();
					// 将自定义的metaDataHandler配置给xml解析器
					xmlReader.setContentHandler(handler);
					
					/** 用助手类去解析文件流,解析流为String类型 **/
					InputSource file = new InputSource(
							new ByteArrayInputStream(metaDataXml.getBytes()));
					// The XML was turned into bytes with the platform's default charset before
					// this parse.
					xmlReader.parse(file);
				    
					// 取出数据
					return handler.getBookMetaData();
				}
				catch(Exception e) {
					Log.v("Sys.out", "解析出错" + e.getMessage());
					return null;
				}
			
			}
			else {
				return null;
			}
			
		}
	}
}
