/*
 * Shows the list it was given, held by reference, as list rows. getView fills each row with a head
 * icon chosen by headOf from the account type and with a display name. A change to the list shows
 * only after the adapter is told its data changed.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.ArrayList;

/**
 * Rows of the sign-in screen's saved-account list: the head icon of the account type and the
 * nickname, or the account itself, with mail and phone masked.
 */
public class PlayerListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AccountInfo> accounts;

    public PlayerListAdapter(Context context, ArrayList<AccountInfo> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, because rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its earlier account, so the icon and the name are set again
        // on every call.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.egls_agp_player_item_layout, parent, false);
        }
        AccountInfo account = accounts.get(position);
        ((ImageView) row.findViewById(R.id.iv_player_head)).setImageResource(headOf(account.getAccountType()));
        String name = account.getNickname();
        if (FormatUtil.isEmpty(name)) {
            // The stored account is encoded, so it is decoded before it is shown or masked.
            name = AppUtil.deCode(account.getUserAccount());
        }
        // Mail is tested before phone; a name that is neither is shown as it is.
        if (FormatUtil.isEmail(name)) {
            name = FormatUtil.hideEmail(name);
        } else if (FormatUtil.isPhoneNumber(name)) {
            name = FormatUtil.hidePhoneNumber(name);
        }
        ((TextView) row.findViewById(R.id.tv_player_name)).setText(name);
        return row;
    }

    /**
     * Types "1" to "6" each have their own icon; any other value, null included, falls to the
     * default icon.
     */
    private static int headOf(String accountType) {
        if ("1".equals(accountType)) {
            return R.drawable.kr_75;
        } else if ("2".equals(accountType)) {
            return R.drawable.kr_70_1;
        } else if ("3".equals(accountType)) {
            return R.drawable.kr_69;
        } else if ("4".equals(accountType)) {
            return R.drawable.kr_111;
        } else if ("5".equals(accountType)) {
            return R.drawable.kr_102;
        } else if ("6".equals(accountType)) {
            return R.drawable.kr_136;
        }
        return R.drawable.kr_76;
    }
}
