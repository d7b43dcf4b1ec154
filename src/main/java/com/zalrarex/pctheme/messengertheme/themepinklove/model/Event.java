/*
 * Wraps a list of themes so it can be passed around as one object.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.model;

import java.util.ArrayList;

public class Event {
    public ArrayList<ItemTheme> arrayList;
    public Event(ArrayList<ItemTheme> arrayList){
        this.arrayList = arrayList;
    }
}
