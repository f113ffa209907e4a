package watch.xiaoxin.sd.tabbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import watch.icare.sd.R;

/**
 * Rows of the health tab: each map gives "text" (the title) and "image" (a drawable id).
 */
public class ListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	public ListViewAdapter(Context context, List<Map<String, Object>> listData) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_tab_setting_list_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.setting_list_item_imageView);
			holder.text = (TextView) convertView.findViewById(R.id.setting_list_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = listData.get(position);
		holder.text.setText((String) item.get("text"));
		holder.image.setImageResource((Integer) item.get("image"));
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView text;
	}
}
