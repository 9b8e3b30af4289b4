package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.document.Book;
import com.galrero.R;

import java.io.File;

/**
 * A book on the shelf (layouts book for the grid, book1 for the list): its cover and name, the
 * progress of its download, and its mark in edit mode. A tap reads a complete book, resumes an
 * unfinished one that is not downloading, or, on the placeholder, adds books; in edit mode it
 * selects the book. A long tap opens the book's menu (items 0 to 5, see BookShelf).
 */
public class BookView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, BookDownloadManager.PdzListener {
	private Book book;
	private BookOperation.BookViewEventAdapter eventAdapter;
	private IRecentBookDao recentDao;
	private CoverBitmapCache coverCache;
	private int position = -1;
	private boolean inEditMode;
	private boolean bookSelected;
	private View processView;

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public void setRecentDao(IRecentBookDao recentDao) {
		this.recentDao = recentDao;
	}

	public void setEventAdapter(BookOperation.BookViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	public void setCoverCacheContainer(CoverBitmapCache coverCache) {
		this.coverCache = coverCache;
	}

	/** The book's place on the shelf, -1 when the adapter does not know it. */
	public void handlePosition(int position) {
		this.position = position;
	}

	/** In the list, how far the book was read: the reader's last page of its pages. */
	public void setBookReadProgress(Book book) {
		TextView info = (TextView) findViewById(R.id.info);
		if (info != null) {
			int page = recentDao.getPageNo(book.ssid);
			info.setText(page > 0 && book.pageNum > 0 ? "已读" + page + "/" + book.pageNum + "页" : "");
		}
	}

	public void changeOutInfo(Book book, Bitmap cover, Bitmap loadingCover) {
		ImageView coverView = (ImageView) findViewById(R.id.book_cover);
		TextView name = (TextView) findViewById(R.id.book_name);
		if (book.ssid == BookShelf.addBookSsid) {
			coverView.setImageResource(R.drawable.book_add);
			name.setText(R.string.add);
		} else {
			coverView.setImageBitmap(cover != null ? cover : loadingCover);
			name.setText(book.title);
		}
		TextView author = (TextView) findViewById(R.id.author);
		if (author != null) {
			author.setText(book.author);
		}
	}

	/** Drops what showed the previous book's download; its cover and name are already replaced. */
	public void clearOldInfo() {
		removeProcessView();
	}

	/** An unfinished book's cover is dimmed. */
	public void setBookCoverState() {
		findViewById(R.id.book_cover).setAlpha(book.completed == 1 ? 1f : 0.5f);
	}

	public void setInEditMode(boolean inEditMode) {
		this.inEditMode = inEditMode;
		boolean selectable = inEditMode && book != null && book.ssid != BookShelf.addBookSsid;
		findViewById(R.id.edit_selected).setVisibility(selectable ? View.VISIBLE : View.GONE);
		if (!inEditMode) {
			setBookSelected(false);
		}
	}

	public void setBookSelected(boolean selected) {
		bookSelected = selected;
		((ImageView) findViewById(R.id.edit_selected)).setImageResource(selected ? R.drawable.bookshelf_edit_selected : R.drawable.bookshelf_edit_unselected);
	}

	@Override
	public boolean isSelected() {
		return bookSelected;
	}

	/**
	 * Selects the book. The lists also call setSelected(false) on their children at each layout,
	 * having no selection of their own in touch mode; that is not the user's choice, so only true
	 * selects here: toggle and leaving edit mode unselect.
	 */
	@Override
	public void setSelected(boolean selected) {
		if (selected && !bookSelected) {
			toggle();
		}
	}

	public void toggle() {
		setBookSelected(!bookSelected);
		if (eventAdapter != null) {
			eventAdapter.onSelectBook(book, bookSelected);
		}
	}

	@Override
	public void onClick(View v) {
		if (inEditMode) {
			if (book.ssid != BookShelf.addBookSsid) {
				toggle();
			}
		} else if (book.ssid == BookShelf.addBookSsid) {
			BookShelfManager.getInstance().onAddBookAction(getContext());
		} else if (book.completed == 1) {
			eventAdapter.onReadBook(book.get_id(), this);
		} else if (!BookDownloadManager.isRunning(book)) {
			eventAdapter.onReusmeDL(book.get_id(), this);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (inEditMode || book.ssid == BookShelf.addBookSsid) {
			return false;
		}
		return showContextMenu();
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new BookOperation(this);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		menu.setHeaderTitle(book.title);
		if (book.completed == 1) {
			menu.add(0, 0, 0, R.string.read_book);
		}
		menu.add(0, 1, 0, R.string.delete_book);
		if (book.completed != 1 && !BookDownloadManager.isRunning(book)) {
			menu.add(0, 2, 0, R.string.resume_donwload_book);
		}
		if (book.completed == 0) {
			menu.add(0, 3, 0, R.string.cancel_donwload_book);
		}
		menu.add(0, 4, 0, R.string.move_to_classify_book);
		menu.add(0, 5, 0, R.string.detail_info_book);
	}

	public void createIfNoProcessView(LayoutInflater inflater) {
		if (processView == null) {
			ViewGroup holder = (ViewGroup) findViewById(R.id.loading_info_layout);
			processView = inflater.inflate(R.layout.book_dl_process, holder, false);
			holder.addView(processView);
		}
	}

	public void removeProcessView() {
		if (processView != null) {
			((ViewGroup) processView.getParent()).removeView(processView);
			processView = null;
		}
	}

	/** A paused download's progress is grey. */
	public void setProgressColor(boolean paused) {
		if (processView != null) {
			((TextView) processView.findViewById(R.id.process_text)).setTextColor(paused ? Color.GRAY : Color.rgb(0x15, 0x65, 0xc0));
		}
	}

	/** Starts the book's download again, if the download service still lists it. */
	public void autoDownload(Book book) {
		BookDownloadManager.DownloadHandler handler = BookDownloadManager.getDownloadHandler(book);
		if (handler != null) {
			BookDownloadManager.getEventAdapter(book).addListener(this);
			handler.start();
		}
	}

	private boolean shows(Book b) {
		return book != null && book.ssid == b.ssid;
	}

	@Override
	public void onStart(final Book b, BookDownloadManager.DownloadHandler handler) {
		post(new Runnable() {
			public void run() {
				if (shows(b)) {
					createIfNoProcessView(LayoutInflater.from(getContext()));
					setProgressColor(false);
				}
			}
		});
	}

	@Override
	public void onProcess(final Book b, final long exist, final long total, BookDownloadManager.DownloadHandler handler) {
		post(new Runnable() {
			public void run() {
				if (shows(b) && processView != null) {
					int percent = total > 0 ? (int) (exist * 100 / total) : 0;
					((ProgressBar) processView.findViewById(R.id.process_bar)).setProgress(percent);
					((TextView) processView.findViewById(R.id.process_text)).setText(percent + "%");
				}
			}
		});
	}

	@Override
	public void onCompleted(final Book b, File file, BookDownloadManager.DownloadHandler handler) {
		post(new Runnable() {
			public void run() {
				if (shows(b)) {
					book.completed = 1;
					removeProcessView();
					setBookCoverState();
					Bitmap cover = coverCache == null ? null : coverCache.createIfNotExist(book.ssid);
					if (cover != null) {
						((ImageView) findViewById(R.id.book_cover)).setImageBitmap(cover);
					}
				}
			}
		});
	}
}
