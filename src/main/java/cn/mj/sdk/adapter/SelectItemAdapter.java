/*
 * A list adapter for saved accounts. It shows at most the first four UserInfo entries and labels
 * the first one as frequently used. Each row's clear icon deletes that account from the user file
 * and from the list, then refreshes the view. The adapter keeps the list passed in rather than a
 * copy, so removals also change the caller's list.
 */
package cn.mj.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.util.ResIdManger;
import cn.mj.sdk.util.UserFileUtil;

import java.util.List;

public class SelectItemAdapter extends BaseAdapter {
	private Context context=null;
	private List<UserInfo> list;

	public SelectItemAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, and longer lists are capped, so six accounts show as four
		// rows.
		if(list==null){
			return 0;
		}else if(list.size()>4){
			return 4;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserInfo info = list.get(position);
		ViewHolder viewHolder;
		// The row layout is inflated only once and its views are cached in a ViewHolder tag, so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResIdManger.getResId(context,"layout", "pb_login_select_item"),
					null);
			viewHolder = new ViewHolder();
			viewHolder.clearAccount = (ImageView) convertView.findViewById(ResIdManger.getResId(context,"id", "tv_login_select_account_clear"));
			viewHolder.username = ((TextView) convertView.findViewById(ResIdManger.getResId(context,"id", "tv_login_select_account_username")));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			viewHolder.username.setText(info.getUserName()+" (经常登录)");
		}else{
			viewHolder.username.setText(info.getUserName());
		}

		// The listener is set again on every bind, so a recycled row deletes the entry at its
		// current position, not the one it showed first.
		viewHolder.clearAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清除帐号
				UserFileUtil.getInstance(context.getFilesDir()+"/Android/data/qianxi/USER.DAT").deleteUser(list.get(position), context);
				// Removal happens after the file delete and before notifyDataSetChanged. getCount
				// is then checked again, so a fifth saved account can move into the visible four.
				list.remove(position);
				notifyDataSetChanged();

			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView clearAccount;
		TextView username;
	}
	
}
