/*
 * Single-method callback that receives an int location through onSelected.
 */
package app.consent;

public interface SelectionListener {

    void onSelected(int location);

}
