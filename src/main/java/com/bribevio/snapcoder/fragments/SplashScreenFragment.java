package com.bribevio.snapcoder.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribevio.snapcoder.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen that slides itself off screen after a fixed delay.
 */
public class SplashScreenFragment extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.fragment_splash_screen, container, false);

        // The Timer task runs on a background thread, so it posts closeBotscreen to the UI
        // thread, and ends the timer's thread, which has nothing more to run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        closeBotscreen();
                    }
                });
            }
        }, 2000);



        return view;
    }

    public void closeBotscreen() {
        // Slides the view 3000 pixels to the right over one second; the fragment itself is never
        // removed.
        view.animate().translationX(3000).setDuration(1000);
    }
}
