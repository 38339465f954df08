/*
 * Shows brands in an alphabetised list, each row with a logo, a name and a letter header, and
 * supports jumping to a letter through SectionIndexer. getView recycles rows through a ViewHolder
 * tag and sets the logo to a square one sixth of the screen width. It shows the header only on the
 * first row of each letter, by comparing with the previous item's letter. The header logic relies
 * on the list already being grouped by letter; in an unsorted list the same letter header would
 * appear more than once. getPositionForSection scans the same list linearly to find a letter.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.R;
import com.melnetia.entity.Brand;
import com.melnetia.utils.ScreenUtils;

import java.util.List;

public class FindcarBrandAdapter extends BaseAdapter implements SectionIndexer {
	private List<Brand> list = null;
	private Context context;

	public FindcarBrandAdapter(List<Brand> list, Context mContext) {
		this.list = list;
		this.context = mContext;
	}

	@Override
	public int getCount() {
		if (list != null && !list.isEmpty())
			return list.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		int width = ScreenUtils.getWidth(context);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.listitem_brand,
					null);
			holder.brand_img = (ImageView) view
					.findViewById(R.id.img_brand_icon);
			holder.brand_name = (TextView) view.findViewById(R.id.txt_brand_name);
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);

			ViewGroup.LayoutParams lp = holder.brand_img
					.getLayoutParams();
			// Width and height are both width / 6, so a 1080-wide screen gives a 180 by 180 logo,
			// the same square passed to Glide's override below.
			lp.height = lp.width = width / 6;
			holder.brand_img.setLayoutParams(lp);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null && !list.isEmpty()) {
			// Letters are compared here with equals, so case matters, unlike
			// getPositionForSection, which uppercases the first character.
			final Brand brand = list.get(position);
			// 第一项总是显示首字母标题
			if (position == 0) {
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(brand.getLetter());
			} else {
				// position - 1 is valid here because position 0 is handled by the first branch.
				String lastletStr = list.get(position - 1).getLetter();
				// 与上一项首字母相同则隐藏标题，否则认为是该首字母第一次出现
				if (brand.getLetter().equals(lastletStr)) {
					holder.tvLetter.setVisibility(View.GONE);
				} else {
					holder.tvLetter.setVisibility(View.VISIBLE);
					holder.tvLetter.setText(brand.getLetter());
				}
			}
			holder.brand_name.setText(list.get(position).getBrand_name()
					);
			// 使用Glide加载网络图片
			String imgUrl = "http://www.carportal.example"
					+ list.get(position).getBrand_img().toString();
			// The brand's logo path is appended to the site root, and Glide decodes it at the same
			// square size set on the view.
			Glide.with(context).load(imgUrl)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.override(width / 6, width / 6)
					.placeholder(R.drawable.default_pic_1).into(holder.brand_img);
		}
		return view;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A '#' section jumps straight to the top of the list.
		if (section == '#') {
			return 0;
		} else {
			// Each brand's letter is reduced to its uppercased first character, with null or empty
			// letters treated as '#'. The section int is compared to that char's code, so section
			// 'B' (66) matches a brand whose letter is "b" or "B".
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getLetter();
				char firstChar = sortStr != null && !sortStr.equals("") ? sortStr
						.toUpperCase().charAt(0) : '#';
				if (firstChar == section) {
					return i + 1;
				}
			}
		}
		// -1 is returned when no brand starts with the requested letter.
		return -1;

	}

	@Override
	public Object[] getSections() {
		return null;
	}

	final static class ViewHolder {
		ImageView brand_img;
		TextView brand_name;
		TextView tvLetter;
	}
}
