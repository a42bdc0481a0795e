/*
 * Lists the contacts of one department, named by a string intent extra that also becomes the
 * title. The contacts are loaded from ContactDatabase into a list that DeptContactAdapter renders
 * with a name and an initial-letter avatar. Tapping a row passes that contact as an extra to
 * ContactDetailActivity2. The activity's contacts list and the adapter's items are the same
 * object, so a row position indexes both.
 */
package app.fragment.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.api.AppUtils;
import app.api.BrandConfig;
import app.contact.db.ContactDatabase;
import app.ui.base.BaseActivity;
import app.util.IntentUtils;
import app.util.StatusBarUtils;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.CorporateContactBean;

public class DeptContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.iv_left)
    public ImageButton backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleText;
    @ViewInject(R.id.lv_dept_contact)
    public ListView contactList;

    /**
     * Backing list shared with the adapter; filled once in initViews.
     */
    public List<CorporateContactBean> contacts;
    public ArrayAdapter<CorporateContactBean> adapter;
    public ContactDatabase repository;

    @Override
    public void initViews(Bundle savedInstanceState) {
        repository = new ContactDatabase();
        contacts = new ArrayList<CorporateContactBean>();
        // The adapter wraps contacts itself, so addAll followed by notifyDataSetChanged is enough
        // to show the loaded rows.
        adapter = new DeptContactAdapter(this, R.layout.item_dept_contact, contacts);

        Intent intent = getIntent();
        // Without the department extra the list stays empty and no title is set.
        if (IntentUtils.hasExtras(intent, "EXTRA_CORPORATE_DEPT")) {
            String dept = intent.getStringExtra("EXTRA_CORPORATE_DEPT");
            titleText.setText(dept);
            List<CorporateContactBean> list = repository.getContactsByDept(dept);
            contacts.addAll(list);
            adapter.notifyDataSetChanged();
        }
        contactList.setAdapter(adapter);

    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_dept_contact);
        x.view().inject(this);
    }

    @Override
    public void initData() {
        contactList.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
    }
    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the same list the adapter draws, so it matches the tapped row.
        CorporateContactBean bean = contacts.get(position);
        Intent intent = new Intent(this, ContactDetailActivity2.class);
        intent.putExtra("EXTRA_CORPORATE_DETAIL", bean);
        startActivity(intent);
    }

    public class DeptViewHolder {
        public TextView nameText;
        public TextView avatarText;
    }

    public class DeptContactAdapter extends ArrayAdapter<CorporateContactBean> {

        public Context context;
        public List<CorporateContactBean> items;
        public int layoutRes;

        /**
         * items is the list given to super, so ArrayAdapter's count and this getView read one
         * list.
         */
        public DeptContactAdapter(Context context, int resource, List<CorporateContactBean> items) {
            super(context, resource, items);
            this.context = context;
            this.layoutRes = resource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeptViewHolder holder = null;
            // Inflated against parent without attaching, so the row keeps its layout params;
            // recycled rows reuse the tagged holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
                holder = new DeptViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_dept_contact_name);
                holder.avatarText = (TextView) convertView.findViewById(R.id.tv_avatar);
                convertView.setTag(holder);
            } else {
                holder = (DeptViewHolder) convertView.getTag();
            }
            CorporateContactBean item = items.get(position);
            holder.nameText.setText(item.getName());
            // The avatar shows the first character of the name, or nothing when the name is empty.
            holder.avatarText.setText(TextUtils.isEmpty(item.getName()) ? "" : String.valueOf(item.getName().charAt(0)));

            // Colours cycle through the first three brand colours by position, so rows 0, 1, 2 and
            // 3 use colours 0, 1, 2 and 0. brandColors therefore needs at least three entries.
            int index = position % 3;
            holder.avatarText.setBackground(AppUtils.createOvalDrawable(BrandConfig.brandColors[index]));

            return convertView;
        }
    }
}
