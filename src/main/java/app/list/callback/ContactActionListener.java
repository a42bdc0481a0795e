/*
 * Row callbacks for contact lists, each receiving the clicked view and its adapter position.
 */
package app.list.callback;

import android.view.View;

public interface ContactActionListener {
    void onItemClick(View view, int position);

    void onMessage(View view, int position);

    void onDial(View view, int position);

    void onDelete(View view, int position);
}
