/*
 * Keeps a map from student id to display name and renders it into a TextView as a like icon
 * followed by the comma-joined names. Rendering uses Html.fromHtml with an ImageGetter that turns
 * the img src back into a drawable resource. putName toggles one entry and putNames replaces the
 * whole map. Both redraw the text and show or hide the text view and the likeTop image together,
 * depending on whether any name remains.
 */
package cn.drasato.woxue.student.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasato.woxue.student.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LikeNameTextView {

	/**
	 * Keyed by student id, so each student appears at most once.
	 */
	private HashMap<String,String> names = new HashMap<String,String>();
	private Context context;
	private TextView tv;
	private ImageView likeTop;
	public LikeNameTextView(Context ctx,TextView textView,ImageView desLikeTop){
		context = ctx;
		tv = textView;
		likeTop = desLikeTop;
	}
	public TextView getTextView(){
		return tv;
	}
	
	// src holds a drawable resource id, resolved by imageGetter
	private String getImgHtml(){
		return "<img src=\"" + R.drawable.ic_msg_like + "\">";
	}
	
	



	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// source is the resource id written into the src attribute by getImgHtml, so parseInt
			// restores it.
			int id = Integer.parseInt(source);
			Drawable d = context.getApplicationContext().getResources().getDrawable(id);
			d.setState(new int[]{id});
			// Bounds are set to the intrinsic size; a drawable without bounds would be drawn with
			// zero size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d .getIntrinsicHeight());

			return d;
		}
	};
	/**
	 * Works as a toggle: an absent id is added with name, and a present id is removed whatever
	 * name is passed. Calling twice with id "7" therefore leaves the map as it was.
	 */
	public void putName(String studentid,String name) {
		if(!names.containsKey(studentid)){
			names.put(studentid, name);
		}else{
			names.remove(studentid);
		}
		String result  = getImgHtml()+getNames();
		CharSequence cs = Html.fromHtml(result, imageGetter, null);

		tv.setText(cs);
		if(names.values().size()>0){
			tv.setVisibility(View.VISIBLE);
			likeTop.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
			likeTop.setVisibility(View.GONE);
		}
	}
	
	public void putNames(HashMap<String,String> newNames){
		// Holds the caller's map itself rather than a copy, so later putName calls change that map
		// too.
		names = newNames;
		String result = getImgHtml()+getNames();
		CharSequence cs = Html.fromHtml(result, imageGetter, null);

		tv.setText(cs);
		if(names.values().size()>0){
			tv.setVisibility(View.VISIBLE);
			likeTop.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
			likeTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins the values with commas in HashMap iteration order, which is unspecified. For example,
	 * {"1":"Li","2":"Wang"} may give "Li,Wang" or "Wang,Li", and an empty map gives "".
	 */
	private String getNames(){
		String result = "";
		Iterator<Map.Entry<String, String>>  iter = names.entrySet().iterator(); 
		while (iter.hasNext()) {

			if(! result.equals("")){
				result+=",";
			} 
			Map.Entry<String, String> entry = iter.next(); 
			String val = entry.getValue(); 
			result+=val;
		}
		return result;
	}
}
