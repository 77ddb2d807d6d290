/*
 * Draws pushed power readings on a PowerLineView: a caller hands an array to onRefresh, which
 * converts it and redraws the line. The view is found in onActivityCreated, so a refresh before
 * that fails inside the catch and is dropped.
 */
package com.cymetro.wifiswitch.fragment.power;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.callback.FragmentNotifyCallBack;
import com.cymetro.wifiswitch.view.PowerLineView;

/**
 * 即时功率
 */
public class ImmediatePowerFragment extends Fragment implements FragmentNotifyCallBack {

    private PowerLineView powerLineView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_immediate_power, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the activity's view hierarchy, so the activity layout must hold this id.
        powerLineView = (PowerLineView) getActivity().findViewById(R.id.pline_powerFragment);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 通知数据改变
     */
    @Override
    public void onRefresh(Object data) {
        try {
            // Only a boxed Float[] is accepted; a primitive float[] or any other type is silently
            // ignored, and a null element fails during unboxing and is caught.
            if (data instanceof Float[]) {
                Float[] tem = (Float[]) data;
                float[] powerData = new float[tem.length];
                for (int i = 0; i < powerData.length; i++) {
                    powerData[i] = tem[i];
                }
                powerLineView.Invalidate(powerData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDescription(boolean isShow, String des) {

    }
}
