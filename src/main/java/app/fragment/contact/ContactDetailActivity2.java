/*
 * Shows one corporate contact received as a serialized intent extra. The title and a coloured
 * avatar carry the name, and the company, department, post, sex and remark rows are hidden when
 * blank. Each non-blank phone number becomes a list row with a dial button. initViews reads the
 * extra, then calls bindContact to fill the parallel values and labels lists, and then bindAdapter
 * hands those lists to NumberAdapter. The adapter reads the lists live through the static getters.
 * Without the extra nothing is bound and the list has no adapter.
 */
package app.fragment.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.AppUtils;
import app.api.BrandConfig;
import app.api.PortalCodes;
import app.ui.base.BaseActivity;
import app.util.IntentUtils;
import app.util.StatusBarUtils;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.CorporateContactBean;

public class ContactDetailActivity2 extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left)
    public ImageView backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleText;
    @ViewInject(R.id.lv_activity_corporatedetail)
    public ListView phoneList;

    @ViewInject(R.id.tv_avatar)
    public TextView avatarText;
    @ViewInject(R.id.ll_activity_corporate_detail_company)
    public LinearLayout companyLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_company)
    public TextView companyText;
    @ViewInject(R.id.ll_activity_corporate_detail_dept)
    public LinearLayout deptLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_dept)
    public TextView deptText;
    @ViewInject(R.id.ll_activity_corporate_detail_post)
    public LinearLayout postLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_post)
    public TextView postText;
    @ViewInject(R.id.ll_activity_corporate_detail_sex)
    public LinearLayout sexLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_sex)
    public TextView sexText;
    @ViewInject(R.id.ll_activity_corporate_detail_remark)
    public LinearLayout remarkLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_remark)
    public TextView remarkText;
    @ViewInject(R.id.v_activity_corporatedetail_line)
    public View divider;

    /**
     * Contact being shown; stays null when the intent lacks the extra.
     */
    public CorporateContactBean contact;
    /**
     * Phone numbers in display order; entry i pairs with labels entry i, because bindContact
     * always adds to both lists together.
     */
    public List<String> values = new ArrayList<>();
    /**
     * String resource ids naming the kind of each number in values.
     */
    public List<Integer> labels = new ArrayList<>();
    /**
     * Created on the first bindAdapter call; later calls only notify it.
     */
    public NumberAdapter adapter = null;

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Numbers must be collected before the adapter is attached, because bindAdapter does not
        // notify a newly created adapter.
        if (IntentUtils.hasExtras(intent, "EXTRA_CORPORATE_DETAIL")) {
            contact = (CorporateContactBean) intent.getSerializableExtra("EXTRA_CORPORATE_DETAIL");
            bindContact();
            bindAdapter();
        }
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_corporate_contact_detail);
        x.view().inject(this);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
    }
    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(getString(R.string.activity_contact_detail_title));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    /**
     * Fills the three phone slots in a fixed order (mobile, phone number, telephone) and skips any
     * null or empty one. For example, a contact with only mobile and telephone set yields two
     * rows, labelled mobile and telephone. Each detail row is shown only when its text is
     * non-empty.
     */
    public final void bindContact() {
        if (contact != null) {
            titleText.setText(contact.getName());

            String mobile = contact.getMobile();
            String phone = contact.getPhonenum();
            String telephone = contact.getTelephone();
            if (!TextUtils.isEmpty(mobile)) {
                values.add(mobile);
                labels.add(R.string.str_activity_corporate_detail_mobile);
            }
            if (!TextUtils.isEmpty(phone)) {
                values.add(phone);
                labels.add(R.string.str_activity_corporate_detail_phonenum);
            }
            if (!TextUtils.isEmpty(telephone)) {
                values.add(telephone);
                labels.add(R.string.str_activity_corporate_detail_telphone);
            }

            String company = contact.getCompany();
            String dept = contact.getDept();
            String post = contact.getPost();
            String sex = contact.getSex();
            String remark = contact.getRemark();

            companyLayout.setVisibility(TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);
            companyText.setText(company);
            deptLayout.setVisibility(TextUtils.isEmpty(dept) ? View.GONE : View.VISIBLE);
            deptText.setText(dept);
            postLayout.setVisibility(TextUtils.isEmpty(post) ? View.GONE : View.VISIBLE);
            postText.setText(post);
            sexLayout.setVisibility(TextUtils.isEmpty(sex) ? View.GONE : View.VISIBLE);
            // The sex codes M and F, in either case, map to localized words, and any other
            // non-empty value is shown as it stands: "m" shows the man string and "X" shows X.
            if ("M".equalsIgnoreCase(sex)) {
                sexText.setText(R.string.str_activity_corporate_detail_sex_man);
            } else if ("F".equalsIgnoreCase(sex)) {
                sexText.setText(R.string.str_activity_corporate_detail_sex_woman);
            } else {
                sexText.setText(sex);
            }
            remarkLayout.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
            remarkText.setText(remark);
        }
        Random rd = new Random();
        // nextFloat lies in [0, 1), so the product truncates to an index from 0 to length minus 1;
        // with 5 colours and 0.73 the index is 3. The colour is picked again on every call, so it
        // can differ each time the screen opens.
        int index = (int) (rd.nextFloat() * BrandConfig.brandColors.length);
        avatarText.setBackground(AppUtils.createOvalDrawable(BrandConfig.brandColors[index]));
        // The avatar shows the first character of the name, and is left unset when there is no
        // contact or the name is null or empty.
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            avatarText.setText(String.valueOf(contact.getName().charAt(0)));
        }
        // The divider under the number list is hidden when no phone number was collected.
        divider.setVisibility(values.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Attaches the adapter once; later calls refresh the existing one so the list re-reads values
     * and labels.
     */
    public final void bindAdapter() {
        if (adapter == null) {
            adapter = new NumberAdapter();
            phoneList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    public class NumberViewHolder {
        public TextView typeText;
        public TextView numberText;
        public ImageView dialButton;
    }
    public class NumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns no rows if the two lists ever differ in length, so getView never indexes
            // past the shorter one.
            if (getLabels(ContactDetailActivity2.this).size() == getValues(ContactDetailActivity2.this).size()) {
                return getValues(ContactDetailActivity2.this).size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NumberViewHolder holder;
            // A recycled convertView already carries its holder; only a new row is inflated and
            // looked up.
            if (convertView == null) {
                convertView = View.inflate(ContactDetailActivity2.this, R.layout.item_corporate_number, null);
                holder = new NumberViewHolder();
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_item_corporate_contactdetail_type);
                holder.numberText = (TextView) convertView.findViewById(R.id.tv_item_corporate_contactdetail_num);
                holder.dialButton = (ImageView) convertView.findViewById(R.id.dial_outcall);
                convertView.setTag(holder);
            } else {
                holder = (NumberViewHolder) convertView.getTag();
            }

            holder.typeText.setText(getLabels(ContactDetailActivity2.this).get(position));
            final String number = getValues(ContactDetailActivity2.this).get(position);
            holder.numberText.setText(number);
            // A new listener is set on every bind so that a recycled row dials its current number,
            // not the one it showed before.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if(id == R.id.dial_outcall){
                        // Starts an outgoing call to the number prefixed with
                        // PortalCodes.channelB.
                        AppUtils.startCallActivity(ContactDetailActivity2.this, "call_out", PortalCodes.channelB + number, "");
                    }

                }
            };

            holder.dialButton.setOnClickListener(clickListener);

            return convertView;
        }

    }

    /**
     * Returns the activity's own list, not a copy, so reads by the adapter and writes by
     * bindContact share one list.
     */
    public static List<String> getValues(ContactDetailActivity2 contactDetailActivity2) {
        return (List<String>) contactDetailActivity2.values;
    }

    /**
     * Same as getValues, for the label resource ids.
     */
    public static List<Integer> getLabels(ContactDetailActivity2 contactDetailActivity2) {
        return (List<Integer>) contactDetailActivity2.labels;
    }

}
