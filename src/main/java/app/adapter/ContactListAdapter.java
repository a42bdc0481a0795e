/*
 * Feeds a RecyclerView of contacts through data binding, turning each ContactBean into a
 * ContactItemViewModel and routing row clicks to a ContactActionListener. onBindViewHolder calls
 * buildItem, which picks a colour by position and asks getItemViewType whether the row starts a
 * new initial-letter group. The display mode then switches one flag on the view model. Taps are
 * dispatched by the clicked view's id. getPositionForLetter answers from a map the caller supplies
 * with setLetterPositions. Mode changes and edits to the caller's list reach the screen only after
 * refresh.
 */
package app.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.bean.ContactBean;
import app.api.AppUtils;
import app.api.BrandConfig;
import app.list.callback.ContactActionListener;
import app.list.callback.DisplayMode;
import app.databinding.ClientItemBinding;
import app.model.ContactItemViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.shanyu.R;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {
    public List<ContactBean> contacts = new ArrayList<>();
    public ContactActionListener listener;
    /**
     * Maps an initial letter to a list position; it is filled only by setLetterPositions and read
     * by getPositionForLetter.
     */
    public Map<Character, Integer> letterPositions = new HashMap<>();
    /**
     * Colour slot of the row most recently built; -1 until buildItem first runs.
     */
    public int colorIndex = -1;
    public DisplayMode displayMode = DisplayMode.NORMAL;

    public ContactListAdapter(List<ContactBean> contacts) {
        this.contacts = contacts;
    }

    /**
     * 设置首字母对应的位置
     */
    public void setLetterPositions(Map<Character, Integer> positions) {
        // The map is kept as given and may be null, which getPositionForLetter handles.
        letterPositions = positions;
    }

    /**
     * 通知列表数据已改变
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 切换当前列表的显示样式
     *
     * @param mode NORMAL｜MATCH
     */
    public void setDisplayMode(DisplayMode mode) {
        // Does not redraw; call refresh afterwards so rows are rebuilt with the new mode.
        displayMode = mode;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share one layout; viewType is not used here.
        ClientItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_contact_list, parent, false);
        return new ContactViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        // A position past the end returns early and leaves the holder's previous binding in place.
        ContactBean contact = contacts.size() > position ? contacts.get(position) : null;
        if (contact == null) {
            return;
        }

        ContactItemViewModel contactItemViewModel = buildItem(contact, position);
        // A contact with no name yields no view model, so the recycled holder's model and listener
        // are cleared to keep it from showing another contact's data.
        if (contactItemViewModel == null) {
            holder.getBinding().setItemViewModel(null);
            holder.getBinding().setListener(null);
            return;
        }

        holder.getBinding().setItemViewModel(contactItemViewModel);
        // The same listener object is handed to the binding, and the clicked view's id chooses the
        // callback. The position is read from the holder at click time, so it follows later
        // inserts and removals rather than the position bound here. Ids other than the four below
        // are ignored, as is any click while no listener is set.
        holder.getBinding().setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Adapter", "view id:" + v.getId());
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.ll_item:
                            listener.onItemClick(v, holder.getAdapterPosition());
                            break;
                        case R.id.iv_dialer:
                            listener.onDial(v, holder.getAdapterPosition());
                            break;
                        case R.id.iv_msg:
                            listener.onMessage(v, holder.getAdapterPosition());
                            break;
                        case R.id.ll_delete:
                            listener.onDelete(v, holder.getAdapterPosition());
                            break;
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the first row and for each row whose initial differs from the row above, 0
        // otherwise; for initials A, A, B the types are 1, 0, 1.
        if (position == 0) {
            return 1;
        } else if (contacts.get(position).getInitial() == contacts.get(position - 1).getInitial()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onViewRecycled(ContactViewHolder holder) {
        super.onViewRecycled(holder);

        holder.getBinding().coordinatorLayout.release();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public ClientItemBinding binding;

        public ContactViewHolder(ClientItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        public ClientItemBinding getBinding() {
            return binding;
        }
    }

    public final ContactItemViewModel buildItem(ContactBean contact, int position) {
        // Nameless contacts return null; onBindViewHolder then clears the binding.
        if (TextUtils.isEmpty(contact.getName())) {
            return null;
        }

        //创建item数据
        String name = contact.getName();
        // The badge letter comes from the uppercased name, while tag below comes from the bean's
        // stored initial.
        char initial = name.toUpperCase().charAt(0);
        // Only the first phone is shown. A null or empty phone list gives an empty string.
        String phone = contact.getPhones() != null && !contact.getPhones().isEmpty() ? contact.getPhones().get(0) : "";
        String tag = String.valueOf(contact.getInitial());

        // Colours cycle by position: with five brand colours, position 7 would use colour 2.
        colorIndex = position % BrandConfig.brandColors.length;

        // The four constructor calls differ only in the seventh argument, true in MATCH mode, and
        // the last, true when this row starts a letter group.
        int type = getItemViewType(position);
        if (type == 1) {
            if (displayMode == DisplayMode.NORMAL) {
                return new ContactItemViewModel(false, false, initial, AppUtils.createOvalDrawable(BrandConfig.brandColors[colorIndex]), name, phone, false, tag, true);
            } else if (displayMode == DisplayMode.MATCH) {
                return new ContactItemViewModel(false, false, initial, AppUtils.createOvalDrawable(BrandConfig.brandColors[colorIndex]), name, phone, true, tag, true);
            }
        } else {
            if (displayMode == DisplayMode.NORMAL) {
                return new ContactItemViewModel(false, false, initial, AppUtils.createOvalDrawable(BrandConfig.brandColors[colorIndex]), name, phone, false, tag, false);
            } else if (displayMode == DisplayMode.MATCH) {
                return new ContactItemViewModel(false, false, initial, AppUtils.createOvalDrawable(BrandConfig.brandColors[colorIndex]), name, phone, true, tag, false);
            }
        }
        // Reached only when displayMode matches neither value, such as when it is null.
        return null;
    }

    public int getPositionForLetter(char letter) {
        // Returns -1 when the map is null or has no entry for the letter.
        if (letterPositions != null && letterPositions.containsKey(letter)) {
            return letterPositions.get(letter);
        } else {
            return -1;
        }
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }
}
