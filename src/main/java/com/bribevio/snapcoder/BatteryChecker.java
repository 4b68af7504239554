package com.bribevio.snapcoder;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BatteryChecker {
    //Works in 2 parts
    //To add any drops to the list, each kept for a sliding window
    //To run through the list and count the drops for a given id

    public List<String> battList;
    public boolean dropped = true;

    public void createList() {
        // Must be called before insertBatteryDrop or checkDrops, which use battList without a null
        // check.
        battList = new ArrayList<>();
    }

    public void insertBatteryDrop(final String newDrop) {
        battList.add(newDrop);
        //after 5 mins this will get deleted
        Handler handler = new Handler();
        // The Handler is tied to the calling thread's looper, so this must run on a thread with
        // one, such as the main thread.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Removes one matching entry, so repeated drops for the same id expire one by one.
                battList.remove(newDrop);
            }
        }, 300000);
    }

    //Counts the drops recorded for the id within the last 5 mins
    public int checkDrops(String id) {
        int count = 0;

        for (String s : battList) {
            if (s.equals(id)) {
                count++;
            }
        }
        return count;
    }
}
