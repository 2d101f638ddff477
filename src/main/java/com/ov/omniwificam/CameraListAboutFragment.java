package com.ov.omniwificam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.elvivia.R;

/**
 * The about panel of the camera list; its copyright row opens CopyRightActivity as the settings
 * panel's row does.
 */
public class CameraListAboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_fragment_layout, container, false);
		view.findViewById(R.id.setting_copyright).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CopyRightActivity.class));
			}
		});
		return view;
	}
}
