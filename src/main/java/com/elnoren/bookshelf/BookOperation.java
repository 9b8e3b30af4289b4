package com.elnoren.bookshelf;

import android.view.ContextMenu;

import com.elnoren.other.document.Book;

/**
 * The menu info of a book's context menu: the book view it was opened on. Each do* method gives
 * the id of its book for the action of the same name.
 */
public class BookOperation implements ContextMenu.ContextMenuInfo {

	/** What the shelf does for a book view. */
	public interface BookViewEventAdapter {
		void onReadBook(int book_id, BookView view);

		void onReusmeDL(int book_id, BookView view);

		void onDeleteBook(int book_id, BookView view);

		void onCancelDL(int book_id, BookView view);

		void onMoveBook(int book_id, BookView view);

		void onShowDetail(int book_id, BookView view);

		void addWindowListener(WindowListener listener);

		void removeWindowListener(WindowListener listener);

		void onSelectBook(Book book, boolean selected);
	}

	/** Told when the shelf's window is shown or hidden. */
	public interface WindowListener {
		void onWindowHidden();

		void onWindowShow();
	}

	private final BookView view;

	public BookOperation(BookView view) {
		this.view = view;
	}

	public BookView getOnEventView() {
		return view;
	}

	public int doRead() {
		return view.getBook().get_id();
	}

	public int doDelete() {
		return view.getBook().get_id();
	}

	public int doResumeDL() {
		return view.getBook().get_id();
	}

	public int doCancelDL() {
		return view.getBook().get_id();
	}

	public int doMoveBook() {
		return view.getBook().get_id();
	}

	public int doShowDetail() {
		return view.getBook().get_id();
	}
}
