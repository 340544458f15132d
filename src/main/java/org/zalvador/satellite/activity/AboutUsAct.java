/*
 * Shows the app's versionName below a configured title bar. onCreate sets the layout, initview
 * sets up the title bar and finds the version view, and initdata writes the text. Every click and
 * title-bar callback is empty.
 */
package org.zalvador.satellite.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.imagedemo.R;

import org.zalvador.satellite.widget.TitleBar;

public class AboutUsAct extends WBaseAct implements View.OnClickListener, TitleBar.ITitleBarClickListener {

	private TextView tv_about_us_vesion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		// initview must run first because initdata uses the view it finds; reversing them leaves
		// tv_about_us_vesion null.
		initview();
		initdata();
	}

	private void initview() {
		titleBar = (TitleBar) getView(R.id.titlebar_about_us);
		titleBar.setTitleBarClickListener(this);
		titleBar.setRightButtonTxt("");
		titleBar.setRightButtonImgId(-1);
		titleBar.setRightButton2ImgId(-1);
		titleBar.setLeftButtonTxt("风云海洋");
		titleBar.setLeftButtonImgId(-1);
		titleBar.setTitle("");
		titleBar.update();
		tv_about_us_vesion = (TextView) findViewById(R.id.tv_about_us_vesion);
	}
	
	private void initdata() {
	
		// No space after "v" here, unlike AboutAct, giving text such as "v1.2".
		tv_about_us_vesion.setText("v"+getVersion());
	}

	@Override
	public void leftButtonClick() {
		
	}

	@Override
	public void rightButtonClick() {
		
	}

	@Override
	public void rightButton2Click() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * On any exception it returns the fixed failure text instead of versionName.
	 */
	private String getVersion() {
		String version = "";
		try {
			
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
			
		} catch (Exception e) {
			e.printStackTrace();
			version = "获取版本号失败";
		}
		return version;
	}
	
}
