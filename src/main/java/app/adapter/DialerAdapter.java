/*
 * Binds a list of call log entries to swipeable RecyclerView rows through data binding, building a
 * CallItemModel for each entry. buildItem picks the title, subtitle, initial, avatar color, call
 * type icon and date labels, and asks getItemViewType whether the row starts a new day so the
 * model can mark it. Row taps are sent to a ContactActionListener according to the id of the
 * tapped view. Recycled rows have their swipe layout reset before reuse.
 */
package app.adapter;

import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.bean.CallLog2;
import app.calllog.CallLogReader;
import app.util.DateUtils;
import app.api.AppUtils;
import app.api.BrandConfig;
import app.databinding.SwipeItemBaseBinding;
import app.list.callback.ContactActionListener;
import app.model.CallItemModel;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.shanyu.R;

public class DialerAdapter extends RecyclerView.Adapter<DialerAdapter.DialerViewHolder> {
    /**
     * Replaced by the constructor's list, which the adapter keeps and reads directly rather than
     * copying.
     */
    public List<CallLog2> items = new ArrayList<>();

    public DialerAdapter(List<CallLog2> items) {
        this.items = items;
    }

    @Override
    public DialerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SwipeItemBaseBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_dialer_list, parent, false);
        return new DialerViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final DialerViewHolder holder, int position) {
        CallLog2 callLog = null;
        // Stops binding when no entry is found at this position.
        if (items.size() >= position)
            callLog = items.get(position);

        if (callLog == null)
            return;

        // The model is rebuilt on every bind, so a reused holder never shows data from its
        // previous row.
        holder.getBinding().setItem(buildItem(callLog, position));
        holder.getBinding().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;

                switch (v.getId()) {
                    case R.id.rl_item:
                        // getAdapterPosition is read at tap time, so it reflects inserts or
                        // removals made after this row was bound.
                        listener.onItemClick(v, holder.getAdapterPosition());
                        break;
                    case R.id.ll_delete:
                        listener.onDelete(v, holder.getAdapterPosition());
                        break;
                    case R.id.iv_dialer:
                        listener.onDial(v, holder.getAdapterPosition());
                        break;
                    case R.id.iv_msg:
                        listener.onMessage(v, holder.getAdapterPosition());
                        break;
                }
            }
        });
    }

    @Override
    public void onViewRecycled(DialerViewHolder holder) {
        super.onViewRecycled(holder);

        // Returns the swipe layout to its reset state so a reused holder does not carry over the
        // swipe state of the row it showed before.
        holder.getBinding().coordinatorLayout.reset();
    }

    // 2 starts a new day, 3 is on the same day as the previous entry
    @Override
    public int getItemViewType(int position) {
        // The first row always starts a day, as there is no previous entry to compare with.
        if (position == 0)
            return 2;

        CallLog2 curLog = items.get(position);
        CallLog2 preLog = items.get(position - 1);
        String curDate = DateUtils.formatDate(curLog.getDate(), "yyyy-MM-dd");
        String preDate = DateUtils.formatDate(preLog.getDate(), "yyyy-MM-dd");

        // If either date fails to format to a non-empty string, the row is treated as starting a
        // new day.
        if (!TextUtils.isEmpty(curDate) && !TextUtils.isEmpty(preDate)) {
            if (curDate.equals(preDate))
                return 3;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Picks texts and an initial from the name, else the number, else fixed unknown strings, so an
     * entry with neither gets initial N.
     */
    public final CallItemModel buildItem(CallLog2 log, int position) {
        String primaryText;
        String secondaryText;
        char prefix;
        // Colors repeat in a cycle by position: with a five-color palette, position 7 uses color
        // 2. The index is also kept in the colorIndex field.
        colorIndex = position % BrandConfig.brandColors.length;
        if (!TextUtils.isEmpty(log.getName())) {
            // A named entry shows the upper-cased first letter of its name, with the number as the
            // second line.
            prefix = log.getName().toUpperCase().charAt(0);
            primaryText = log.getName();
            secondaryText = log.getNumber();
        } else if (!TextUtils.isEmpty(log.getNumber())) {
            prefix = log.getNumber().charAt(0);
            primaryText = log.getNumber();
            secondaryText = app.util.AppUtils.getContext().getResources().getString(R.string.unknown_contact);
        } else {
            prefix = 'N';
            primaryText = app.util.AppUtils.getContext().getString(R.string.unknown_phone);
            secondaryText = app.util.AppUtils.getContext().getResources().getString(R.string.unknown_contact);
        }
        Drawable icon = null;
        // Types 1, 2 and 3 choose the call in, call out and missed icons; any other type falls
        // back to the call in icon.
        switch (log.getType()) {
            case 1:
                icon = app.util.AppUtils.getContext().getResources().getDrawable(R.drawable.icon_call_in);
                break;
            case 2:
                icon = app.util.AppUtils.getContext().getResources().getDrawable(R.drawable.icon_call_out);
                break;
            case 3:
                icon = app.util.AppUtils.getContext().getResources().getDrawable(R.drawable.icon_call_miss);
                break;
            default:
                icon = app.util.AppUtils.getContext().getResources().getDrawable(R.drawable.icon_call_in);
        }

        String durationText = CallLogReader.getInstance().formatDuration(log.getDuration());
        String dateTime = DateUtils.formatDate(log.getDate(), "yyyy-MM-dd HH:mm:ss");
        String dateText = DateUtils.formatDate(log.getDate(), "yyyy-MM-dd");

        // The day label becomes the today or yesterday string when the date matches; otherwise it
        // stays as yyyy-MM-dd.
        if (AppUtils.isDateEqualsToday(dateText, "yyyy-MM-dd"))
            dateText = app.util.AppUtils.getContext().getString(R.string.day_today);
        else if (AppUtils.isDateEqualsYesterday(dateText, "yyyy-MM-dd"))
            dateText = app.util.AppUtils.getContext().getString(R.string.day_yesterday);

        CallItemModel item;
        // Both branches differ only in the eleventh argument, which is true only when
        // getItemViewType reports that this row starts a new day (type 2). The last argument is
        // true for entries with a negative id.
        if (getItemViewType(position) == 2)
            item = new CallItemModel(false,
                    false, AppUtils.createOvalDrawable(BrandConfig.brandColors[colorIndex]),
                    prefix,
                    primaryText,
                    icon,
                    secondaryText,
                    durationText,
                    dateTime,
                    dateText,
                    true,
                    log.getId() < 0);
        else
            item = new CallItemModel(false,
                    false, AppUtils.createOvalDrawable(BrandConfig.brandColors[colorIndex]),
                    prefix,
                    primaryText,
                    icon,
                    secondaryText,
                    durationText,
                    dateTime,
                    dateText,
                    false,
                    log.getId() < 0);
        return item;
    }

    /**
     * Read at tap time by each row's click handler; null makes taps do nothing.
     */
    public ContactActionListener listener;
    /**
     * Starts at -1 and is overwritten on every buildItem call with the palette index of the row
     * built most recently.
     */
    public int colorIndex = -1;

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's data binding so onBindViewHolder and onViewRecycled can reach the bound
     * views and variables.
     */
    public static class DialerViewHolder extends RecyclerView.ViewHolder {
        public SwipeItemBaseBinding binding;

        public DialerViewHolder(SwipeItemBaseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public SwipeItemBaseBinding getBinding() {
            return binding;
        }
    }
}
