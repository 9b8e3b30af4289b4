/*
 * Binds shelf cursor rows to BookView tiles. bindView maps each row to a Book and refreshes read
 * progress and edit mode on every call. Only when a tile shows a new ssid or download state does
 * it resolve a cover, from the memory cache and then the local OPDS cover file, and call
 * handleView. handleView moves the tile's download listener from the old book to the new one and
 * chooses the progress display from the download manager's state.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.BitmapUtil;
import com.galrero.R;
import com.google.inject.Inject;

import java.io.File;
import java.util.Set;

/**
 * Shelf grid adapter whose rows are BookViews. A row is fully rebound only when it shows a
 * different ssid or download state, so a cursor refresh does not reset covers or download
 * listeners on unchanged rows.
 */
public class BookAdapter extends ResourceCursorAdapter {

	@Inject
	private CoverBitmapCache coverCache;
	@Inject
	private BookOperation.BookViewEventAdapter eventAdapter;
	@Inject
	private LayoutInflater inflater;
	@Inject
	private IRecentBookDao recentDao;
	private Context mContext;
	
	private Cursor cursor;
	
	private BookShelf.BookControlPanel controlPanel;
	private Set<Book> selected;
	
	private boolean editMode = false;

	private final String TAG = BookAdapter.class.getSimpleName();
	
	/**
	 * Layout 0 is passed here because newView sets the real layout from the parent's tag before
	 * each inflation.
	 */
	@Inject
	public BookAdapter(Context context) {
		super(context, 0, null);
		this.mContext = context;
	}

	int position = -1;
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Book newBook = SqliteShelfDao.BOOK_INFO_MAPPER.mapRow(cursor);
		// The book whose ssid equals BookShelf.addBookSsid is always treated as completed, so it never
		// gets a progress view or a resume broadcast.
		if(newBook.getSsid()==BookShelf.addBookSsid) newBook.setCompleted(1);
		
		((BookView)view).setRecentDao(recentDao);
		((BookView)view).setBookReadProgress(newBook);
		((BookView)view).setEventAdapter(eventAdapter);
		
		Book oldBook = ((BookView)view).getBook();
		
		// A recycled view still holding the same ssid, in the same download state, keeps its cover
		// and listeners. Read progress and edit mode below are refreshed on every bind.
		if(oldBook==null || newBook.ssid != oldBook.ssid || newBook.completed != oldBook.completed){
			
			// On a cache miss the code falls back to the cover file at the local OPDS path, and a
			// decoded file is put into the cache so later binds of this ssid hit it. If neither
			// source yields a bitmap, cover is still null when it reaches changeOutInfo.
			Bitmap cover = coverCache.createIfNotExist(newBook.ssid);
			
			if(cover == null){
				String filePath = PathUtil.getLocalOpdsCoverPath(newBook.ssid);
				Log.i(TAG, "book folder do not have cover! get cover from local img path:" + filePath);
				File fil = new File(filePath);
				if(fil.exists()){
					Log.i(TAG, "cover exist!");
					cover = BitmapUtil.getLocalBitmap(filePath);
					if(cover != null)
					coverCache.put(newBook.ssid, cover);
				}
			}
			
			Bitmap loadingCover = ImageCache.getInstance().getLocalByResId(mContext,"defaultCover", R.drawable.book_loading_cover);
			((BookView)view).changeOutInfo(newBook, cover, loadingCover);
			((BookView)view).handlePosition(position);
			
			handleView(newBook, (BookView)view);
		}
		
		if(controlPanel!=null){
			((BookView)view).setInEditMode(controlPanel.isInEditMode());
		}
	}

	/**
	 * Keeps the latest cursor in a field before the superclass swaps it in and closes the old one.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		this.cursor = cursor;
		super.changeCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent's tag must hold an Integer layout id; a missing or non-Integer tag makes this
		// cast fail.
		int layout = (Integer)parent.getTag();
		setViewResource(layout);
		return super.newView(context, cursor, parent);
	}
	
	
	/**
	 * Must run before setBook replaces the tile's book, because the old book is read here to
	 * detach this tile from its download. Otherwise a recycled tile would keep receiving progress
	 * for a book it no longer shows.
	 */
	private void handleView(Book newBook, BookView view){
		/*remove listener of old book*/
		Book oldBook = view.getBook();
		if(oldBook!=null && BookDownloadManager.isRunning(oldBook)){
			BookDownloadManager.DownloadEventAdapter adapter = BookDownloadManager.getEventAdapter(oldBook);
			if(adapter!=null){
				adapter.removeListener(view);
			}
		}
		
		view.clearOldInfo();
		view.setBook(newBook);
		view.setOnClickListener(view);
		view.setOnLongClickListener(view);
		view.setCoverCacheContainer(coverCache);
		view.setBookCoverState();
		/*book cover select state*/
		if(selected!=null){
			if(selected.contains(newBook)){
				view.setBookSelected(true);
			}else{
				view.setBookSelected(false);
			}
		}else{
			view.setBookSelected(false);
		}
		/*book download state*/
		if(BookDownloadManager.isRunning(newBook) && newBook.completed!=1){
			BookDownloadManager.DownloadEventAdapter adapter = BookDownloadManager.getEventAdapter(newBook);
			if(adapter!=null){
				adapter.addListener(view);
			}
			view.createIfNoProcessView(inflater);
			
			BookDownloadManager.IndexInfo indexInfo = BookDownloadManager.getIndexInfo(newBook.ssid);
			if(indexInfo!=null){
				if(indexInfo.getType()==0){
					BookDownloadManager.PdzIndexInfo pdzII = (BookDownloadManager.PdzIndexInfo)indexInfo;
					view.onProcess(newBook, pdzII.getExistBytes(), pdzII.getTotalBytes(), null);
				}
			}else{
				view.onProcess(newBook, 0, 0, null);
			}
			view.setProgressColor(false);
		}else{
			// Not running: completed 0 or 2 shows stopped-style progress from the stored index
			// info. Only completed 0 also broadcasts a resume request by _id, so completed 2 shows
			// progress but sends nothing. Any other value removes the progress view.
			if(newBook.completed == 0 || newBook.completed==2 ){
				view.createIfNoProcessView(inflater);
				BookDownloadManager.IndexInfo indexInfo = BookDownloadManager.getIndexInfo(newBook.ssid);
				if(indexInfo!=null && indexInfo.getType()==0){
					BookDownloadManager.PdzIndexInfo pdzII = (BookDownloadManager.PdzIndexInfo)indexInfo;
					view.onProcess(newBook, pdzII.getExistBytes(), pdzII.getTotalBytes(), null);
				}
				
				view.setProgressColor(true);
				
				if(newBook.completed == 0){
					Intent intent = new Intent("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
					intent.putExtra("bookId", newBook.get_id());
					mContext.sendBroadcast(intent);
				}
			}else{
				view.removeProcessView();
			}			
		}
		
	}
	
	/**
	 * Read on every bind to copy the panel's edit mode onto each tile; while no panel is set,
	 * tiles keep their current edit mode.
	 */
	void setBookControlPanel(BookShelf.BookControlPanel controlPanel){
		this.controlPanel = controlPanel;
	}
	
	public void setSelectedBooks(Set<Book> selected){
		this.selected = selected;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
}
