/*
 * Shows the about screen: the app version in the subtitle, tappable phone, email and website
 * entries, and an update button. onCreate runs setContentView, findViews and setListeners in that
 * order, since the listeners and the subtitle need the views found first. onClick dispatches on
 * the view id. The update path hands checking to AppUpdateUtil, whose start and finish callbacks
 * swap the update button for a progress bar and back.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.util.AppUpdateUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

public class AboutGalreRoActivity extends DefaultActivity implements
        View.OnClickListener {
    private Button btnUpdate;
    private ProgressBar pbWait;
    private TextView tvTeleNo;
    private TextView tvEmail;
    private TextView tvWebsite;
    private TextView appSubTitle;

    /**
     * @see DefaultActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this call stays ahead of
        // setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView();
        findViews();
        setListeners();
    }

    private void findViews() {
        pbWait = (ProgressBar) findViewById(R.id.pbWait);
        btnUpdate = (Button) findViewById(R.id.btnRight2);
        tvTeleNo = (TextView) findViewById(R.id.tv_about_tele_value);
        tvEmail = (TextView) view(R.id.tv_about_email_value);
        tvWebsite = (TextView) view(R.id.tv_about_website_value);
        appSubTitle = (TextView) view(R.id.appSubTitle);

    }

    private void setListeners() {
        btnUpdate.setOnClickListener(this);
        tvTeleNo.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        tvWebsite.setOnClickListener(this);
        // The about_subtitle string is formatted with the version name; for example, a versionName
        // of 2.3 fills its placeholder with 2.3.
        String version = getString(R.string.about_subtitle, getVersionName());
        appSubTitle.setText(version);
    }

    /**
     * 设置页面内容
     */
    protected void setContentView() {
        // An override of setContentView() must keep every id that findViews looks up, or
        // setListeners fails on a null view.
        setContentView(R.layout.about_galrero);
    }

    private void setProgressBarState(boolean isVisible) {
        // The two views swap visibility, so the update button cannot be pressed again while a
        // check is showing its progress bar.
        pbWait.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        btnUpdate.setVisibility(isVisible ? View.GONE : View.VISIBLE);

    }

    /**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        // This value is shown when the package lookup fails.
        String version = "1.0.0";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnRight2) {
            // Without a network no check starts, and only a no-network toast appears.
            if (NetUtil.checkNetwork(getApplicationContext())) {
                AppUpdateUtil updateUtil = new AppUpdateUtil(this);
                updateUtil.setVisibleToast(true);
                updateUtil
                        .setListener(new AppUpdateUtil.CheckUpdateListener() {
                            @Override
                            public void onCheckStart() {
                                setProgressBarState(true);
                            }

                            @Override
                            public void onCheckFinish() {
                                setProgressBarState(false);
                            }
                        });
                updateUtil.checkIsUpdate();
            } else {
                ToastManager.showNoNetWorkMessage(getApplicationContext());
            }
        } else if (i == R.id.tv_about_tele_value) {
            try {
                // ACTION_CALL dials immediately and needs the call permission; a refusal lands in
                // the catch below, which shows the permission-denied toast.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + getString(R.string.about_tele_value).trim()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastManager.showTextToast(this,
                        R.string.message_phone_permission_denied);
        }
        } else if (i == R.id.tv_about_email_value) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // EXTRA_EMAIL takes an array of addresses, here a single trimmed one, and the chooser
            // lets the user pick the mail app.
            intent.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { getString(R.string.about_email_value)
                            .trim() });
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.send_email)));
        } else if (i == R.id.tv_about_website_value) {
            Uri uri = Uri.parse(getString(R.string.about_website_value));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
