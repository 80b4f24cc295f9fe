package com.jallevan.lovemeter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Start screen. Its title and buttons stay hidden until AdManager reveals them.
 */
public class FragmentStartScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.layout_start_scene, container, false);
		v.findViewById(R.id.but_start).setOnClickListener(this);
		v.findViewById(R.id.but_more).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.but_start:
				mActivity.showNextScene();
			break;
			case R.id.but_more:
				// The developer's other apps in the store.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url))));
			break;
		}
	}
}
