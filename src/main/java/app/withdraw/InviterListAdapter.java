/*
 * BaseAdapter over the list passed in. The field holds that same list, so changes to it appear
 * after notifyDataSetChanged. getView reuses a recycled row when given one. It fills the avatar,
 * name, date and cash-out text from the InviterChild at that position.
 */
package app.withdraw;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldafen.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.game.config.AppConfig;

/**
 * The invitation record: one row an invited friend.
 */
public class InviterListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<AppConfig.InviterChild> items;

    public InviterListAdapter(Context context, ArrayList<AppConfig.InviterChild> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // friend.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with the parent for layout parameters but not attached; the list view
            // attaches it.
            view = LayoutInflater.from(context).inflate(R.layout.inviter_list_item, viewGroup, false);
        }
        AppConfig.InviterChild child = items.get(i);
        ImageView header = view.findViewById(R.id.inviterHeader);
        if (!TextUtils.isEmpty(child.header)) {
            // Picasso loads the header URL asynchronously into this row's ImageView.
            Picasso.with(context).load(child.header).into(header);
        }
        ((TextView) view.findViewById(R.id.inviterName)).setText(child.name);
        // invite_time is in seconds.
        ((TextView) view.findViewById(R.id.inviterTime)).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(child.inviteTime * 1000)));
        ((TextView) view.findViewById(R.id.inviterCashOut)).setText("已提现" + child.cashOutTotal + "元");
        return view;
    }
}
