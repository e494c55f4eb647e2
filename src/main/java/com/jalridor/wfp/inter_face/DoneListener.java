/*
 * Callback with three jobDone overloads: no arguments, number-name-icon, or any object.
 */
package com.jalridor.wfp.inter_face;

public interface DoneListener {
    public void jobDone();

    public void jobDone(int number, String name, String iconUrl);

    public void jobDone(Object obj);
}
