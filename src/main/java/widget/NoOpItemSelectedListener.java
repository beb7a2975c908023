/*
 * Both callbacks have empty bodies, so moving the selection, or losing it, changes no state.
 */
package widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection listener for lists and grids that act on clicks only; selecting an item does nothing.
 */
public final class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
