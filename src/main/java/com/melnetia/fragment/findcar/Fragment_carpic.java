/*
 * Shows a grid of pictures for one category, taken from a JSON string passed in the fragment's
 * arguments. On creation it parses "data" and builds list from the array stored under the key
 * equal to typename. It then binds that list to a CarpicAdapter. Tapping a cell opens ShowImage
 * with that item's thumbnail address, the whole array as JSON text and the tapped position.
 * GetTypeList must run before the adapter is made, since it creates list and sets joa, which the
 * click handler reads later.
 */
package com.melnetia.fragment.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.ShowImage;
import com.melnetia.adapter.CarpicAdapter;
import com.melnetia.model.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_carpic extends Fragment implements Serializable {

	private CarpicAdapter adapter;
	private ArrayList<Type> list;
	private Type type;
	private ProgressBar progressBar;
	private GridView listView;
	private JSONObject job;
	private JSONArray joa;
	private String data, typename;
	private JSONObject dataJson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_carpic, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		listView = (GridView) v.findViewById(R.id.listView);

		// Both values come from getArguments(), so the fragment must be created with a bundle
		// holding "typename" and "data".
		typename = getArguments().getString("typename");
		data = getArguments().getString("data");
		try {
			dataJson = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		TextView top_type = (TextView) v.findViewById(R.id.toptype);
		top_type.setText(typename);

		// Must run before the adapter is built, because it creates list and fills joa, which the
		// adapter and the click handler read.
		GetTypeList();
		adapter = new CarpicAdapter(getActivity(),list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				Intent intent = new Intent(getActivity(), ShowImage.class);
				// The tapped position indexes this array directly: tapping the third cell gives
				// arg2 = 2, so the third Type is used.
				Type[] file_arr = new Type[list.size()];
				list.toArray(file_arr);
				ArrayList<String> allpicfromlist = new ArrayList<String>();
				String seriespic = "http://www.autopics.example/" + file_arr[arg2].getThumb();
				intent.putExtra("seriespic", seriespic);
				// The full source array goes over as JSON text, so ShowImage gets every entry;
				// "picint" marks which one was tapped.
				intent.putExtra("allpic", joa.toString());
				intent.putStringArrayListExtra("allpicfromlist", allpicfromlist);
				Bundle position = new Bundle();
				position.putInt("picint", arg2);
				intent.putExtras(position);
				startActivity(intent);
			}
		});
		return v;
	}
	private void GetTypeList() {
		list = new ArrayList<Type>();
		// Every key is scanned, but only the one equal to typename is read; if none matches, list
		// stays empty and the grid shows nothing.
		Iterator iter = dataJson.keys();
		while(iter.hasNext()){
			String key = iter.next().toString();
			if (key.equals(typename)) {
				try {
					joa = dataJson.getJSONArray(typename);
					for (int i = 0; i < joa.length(); i++) {
						job = joa.getJSONObject(i);
						type = new Type(job.getString("id"),job.getString("series"),job.getString("thumb"),job.getString("title"));
						list.add(type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The spinner is hidden once the scan ends, whether or not any item was found.
		progressBar.setVisibility(View.GONE);
	}
}
