/*
 * Thread-safe loading percentage: the setter caps anything above 100 at 100, and clean resets it
 * to 0.
 */
package com.evrerel.chinamobile.contact.bean;

public class LoadContactProgress {
    private static int max = 100;
    private int persent = 0;

    public synchronized int getCurrentPersent() {
        return persent;
    }

    public synchronized void setCurrentPersent(int f) {
        // Negative values are stored unchanged.
        if(f>max)
            persent = max;
        else
            persent = f;
    }

    public synchronized void clean(){
        persent = 0;
    }

}
