package com.galrero.opds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.other.document.Book;
import com.elnoren.util.Md5Util;
import com.galrero.R;

/**
 * Asks whether to download a catalogue book (extras bookUrl, title, coverUrl, type). Yes gives
 * RESULT_OK with the Book to put on the shelf ("book": its ssid from the cover and file URLs, its
 * protocol the file URL) and "bookUrl"; no gives RESULT_CANCELED.
 */
public class OpdsDownloadActivity extends DefaultActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_default_alert);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.label1)).setText(R.string.download_confirm_msg);
		findViewById(R.id.myedit1).setVisibility(View.GONE);
		findViewById(R.id.sublayout2).setVisibility(View.GONE);
		Button btnYes = (Button) findViewById(R.id.btn_yes);
		btnYes.setText(R.string.download);
		btnYes.setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yes) {
			String bookUrl = getIntent().getStringExtra("bookUrl");
			String coverUrl = getIntent().getStringExtra("coverUrl");
			Book book = new Book();
			book.ssid = Md5Util.buildSsidByUrl(coverUrl, bookUrl);
			book.title = getIntent().getStringExtra("title");
			book.bookType = getIntent().getIntExtra("type", 1);
			book.bookProtocol = bookUrl;
			book.cover = coverUrl;
			setResult(RESULT_OK, new Intent().putExtra("book", book).putExtra("bookUrl", bookUrl));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
