/*
 * Lists the OPDS catalogues held by SqliteLibraryDao and opens the tapped one in OpdsSiteActivity.
 * onCreate builds the screen, calls OpdsLibrariesManager.initOpdsLibraryData with the DAO before
 * any list is shown, and attaches an empty adapter. onResume, which Android runs after onCreate
 * and on every return to the screen, refills that adapter from the DAO.
 */
package com.galrero.opds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.galrero.R;
import com.galrero.dao.SqliteLibraryDao;
import com.galrero.util.OpdsLibrariesManager;

/**
 * The OPDS catalogues the app knows (seeded once with the default ones); a catalogue opens in
 * OpdsSiteActivity.
 */
public class OpdsLibrariesActivity extends DefaultActivity {
	private SqliteLibraryDao libraryDao;
	private OpdsLibrariesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.library_catalog);
		// The shared content_center layout has a search button and a progress bar. Neither is
		// needed here, since the list is read straight from the DAO.
		findViewById(R.id.btnSearch).setVisibility(View.GONE);
		findViewById(R.id.pbContentWait).setVisibility(View.GONE);

		libraryDao = new SqliteLibraryDao(this);
		OpdsLibrariesManager.initOpdsLibraryData(this, libraryDao);
		adapter = new OpdsLibrariesAdapter(this);
		ListView lvContent = (ListView) findViewById(R.id.lvContent);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OpdsLibrariesActivity.this, OpdsSiteActivity.class);
				// The whole OpdsLibraryInfo travels as the extra "library", so putExtra only
				// compiles if that class is Serializable or Parcelable.
				intent.putExtra("library", adapter.getItem(position));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		});
	}

	/** A catalogue's description may have come from its feed meanwhile. */
	@Override
	protected void onResume() {
		super.onResume();
		// setLibraryList appends, so this clear must come first. Without it, each resume would
		// show every catalogue once more.
		adapter.clear();
		adapter.setLibraryList(libraryDao.getAll());
		adapter.notifyDataSetChanged();
	}
}
