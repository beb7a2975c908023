/*
 * Holds the owning dialog, the choice strings and the index of the selected one for a list of
 * choices.
 */
package app.choice;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The rows of a ChoiceDialog; a row click (ItemClickHandler) picks choices[position].
 */
public abstract class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ChoiceDialog owner;
    public String[] choices;
    public int selectedIndex;
}
