/*
 * Shows the discovery tab with three entries, wired in onCreateView: scan, wine identification and
 * shake. Shake opens only for a logged-in user and otherwise sends the user to login. install
 * returns a new instance with no arguments.
 */
package com.cynonor.view.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.GoToActivity;
import com.cynonor.view.ui.ScanActivity;
import com.cynonor.view.ui.base.BaseFragment;

public class FindFragment extends BaseFragment {
    private View view;

    public static FindFragment install(){
        FindFragment findFragment = new FindFragment();
        return findFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // a container.
        view = inflater.inflate(R.layout.fragment_find,null);
        ((TextView)view.findViewById(R.id.txt_title)).setText("发现");

        view.findViewById(R.id.txt_saosao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSaoSao(v);
            }
        });


        view.findViewById(R.id.txt_wineIdentify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toWineIdentifyActivity(v);
            }
        });

        view.findViewById(R.id.txt_yyy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toYyy(v);
            }
        });
        return view;
    }

    public void toWineIdentifyActivity(View v){
        GoToActivity.toWineIdentifyActivity(activity);
    }

    public void toYyy(View v){

        // The login check happens at each tap, so logging in later enables shake without
        // recreating the fragment.
        if (CacheLoginUtil.isLogin()){
            GoToActivity.toShakeActivity(activity);
        } else {
            GoToActivity.toLogin(activity);
        }
    }


    public void toSaoSao(View v){
        // Uses getActivity() directly, while the other two entries use the inherited activity
        // field.
        ScanActivity.toScanActivity(getActivity());
    }


}
