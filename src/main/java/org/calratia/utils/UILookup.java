/*
 * Finds child views inside one root view, cast to whatever type the caller assigns.
 */
package org.calratia.utils;

import android.view.View;

public class UILookup {
    private View view;

    public UILookup(View view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public <T> T findViewById(int id){
        return (T) view.findViewById(id);
    }
}
