/*
 * Holds a list of listeners of type T; the setter returns this for chaining.
 */
package com.elratra.datawipe.model;

import java.util.List;

public class ListenersBean<T> {


    private List<T> listenersList;

    public List<T> getListenersList() {
        return listenersList;
    }

    public ListenersBean setListenersList(List<T> listenersList) {
        this.listenersList = listenersList;
        return this;
    }
}
