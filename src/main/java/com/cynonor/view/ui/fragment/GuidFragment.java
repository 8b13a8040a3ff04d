package com.cynonor.view.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonor.view.R;
import com.cynonor.view.ui.MainActivity;
import com.cynonor.view.ui.base.BaseFragment;

/**
 * One page of the first-run guide: inflates the layout passed as the "layout" argument. The last
 * page (guide_4) holds guide_start_btn, the only way out of the guide: it opens MainActivity and
 * closes GuidActivity.
 */
public class GuidFragment extends BaseFragment {

    public GuidFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt("layout"), container, false);
        View start = view.findViewById(R.id.guide_start_btn);
        if (start != null) {
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                }
            });
        }
        return view;
    }
}
