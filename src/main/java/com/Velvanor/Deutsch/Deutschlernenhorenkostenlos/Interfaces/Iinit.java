/*
 * Declares the setup, visibility and message callbacks a screen implements.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Interfaces;

public interface Iinit {

    public void init();
    public void setVisibilities(boolean value);
    public void showMessage(String message);
}
