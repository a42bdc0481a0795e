/*
 * Lists contacts matched against a keyword in a RecyclerView, each row bound to a MatchRow built
 * from the contact and the current keyword. buildItem chooses a coloured badge by position, a
 * badge letter, a display name and the matched number. Contacts without a name are shown by their
 * matched number instead. Taps on the row root go to a ContactActionListener with the holder's
 * current position.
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
import app.databinding.RelativeTextBaseBinding;
import app.model.MatchRow;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.shanyu.R;

/**
 * description: 匹配拨号适配器
 */
public class MatchDialerAdapter extends RecyclerView.Adapter<MatchDialerAdapter.MatchViewHolder> {

    public List<ContactBean> contacts = new ArrayList<>();
    public ContactActionListener listener;
    /**
     * Used by buildItem to pick the matched number; setKeyword does not redraw, so notify the
     * adapter after changing it.
     */
    public String keyword = "";
    public int colorIndex = -1;

    public MatchDialerAdapter(List<ContactBean> contacts) {
        this.contacts = contacts;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onBindViewHolder(final MatchViewHolder holder, int position) {
        // A position past the end returns early and leaves the holder's previous binding in place.
        ContactBean contact = contacts.size() > position ? contacts.get(position) : null;
        if (contact == null) {
            return;
        }

        MatchRow matchRow = buildItem(contact, position);

        holder.getBinding().setItem(matchRow);

        // Only a click whose view id is rl_match_item reaches the listener, and the position is
        // read when the click happens.
        holder.getBinding().rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter", "view id:" + v.getId());
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.rl_match_item:
                            listener.onItemClick(v, holder.getAdapterPosition());
                            break;
                    }
                }
            }
        });
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeTextBaseBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_match_dialer_list, parent, false);
        return new MatchViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        public RelativeTextBaseBinding binding;

        public MatchViewHolder(RelativeTextBaseBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        public RelativeTextBaseBinding getBinding() {
            return binding;
        }
    }


    public final MatchRow buildItem(ContactBean contact, int position) {
        // Colours cycle by position: the position modulo the number of brand colours.
        colorIndex = position % BrandConfig.brandColors.length;

        String phone = "";
        String name;
        char tag;
        if (TextUtils.isEmpty(contact.getName())) {
            // 没有名字时用匹配到的号码代替
            name = contact.getMatchedPhone(keyword);
            // The badge letter falls back to 'N' when there is no matched number either.
            tag = !TextUtils.isEmpty(name) ? name.toUpperCase().charAt(0) : 'N';
        } else {
            name = contact.getName();

            //电话号码
            String matchedPhone = contact.getMatchedPhone(keyword);
            // The number is shown only when it differs from the name. For example, name "Bob" with
            // matched number "5551" shows both, while a name equal to its matched number leaves
            // phone empty.
            if (TextUtils.isEmpty(matchedPhone) || TextUtils.isEmpty(name) || !matchedPhone.equals(name)) {
                phone = matchedPhone;
            }
            // The name is non-empty in this branch, so charAt(0) has a character to read.
            tag = name.toUpperCase().charAt(0);
        }

        return new MatchRow(AppUtils.createOvalDrawable(BrandConfig.brandColors[colorIndex]), tag, name, phone);
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }
}
