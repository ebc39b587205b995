/*
 * Shows one sticker tile: a cover image, a name, a selected flag and a flag that is visible while
 * the sticker's app isn't installed. Values come from XML attributes read in the two-argument
 * constructor or from setters. onFinishInflate binds the child views and applies the stored
 * values. Setters update a view once it is bound and otherwise only store the value for
 * onFinishInflate.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.emoji.keyboard.R;

public class StickerItemLayout extends RelativeLayout {
	/**
	 * Resource ids default to -1 when the attribute is absent, and only values above 0 count as
	 * set.
	 */
	private int coverResId;
	private int nameResId;
	/**
	 * Tracked here instead of in View's own selected state; isSelected returns this field.
	 */
	private boolean selected;
	private SimpleDraweeView coverView;
	private TextView nameView;
	private ImageView selectedFlag;
	private ImageView apkFlag;
	private boolean apkDownloaded;
	private String coverUrl;

	public StickerItemLayout(Context context) {
		this(context, null);
		// A tile built in code is not inflated, so its child views are looked up here.
		onFinishInflate();
	}

	public StickerItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		 TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StickerItem);
		 coverResId = ta.getResourceId(R.styleable.StickerItem_stickerCover, -1);
		 nameResId = ta.getResourceId(R.styleable.StickerItem_stickerName, -1);
		 selected = ta.getBoolean(R.styleable.StickerItem_stickerSelected, false);
		 ta.recycle();
		 // Inflated with attachToRoot true, so the tile's children are added directly under this
		 // layout.
		 inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_sticker_item, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverView = (SimpleDraweeView) findViewById(R.id.iv_sticker);
		nameView = (TextView) findViewById(R.id.tv_name);		
		selectedFlag = (ImageView) findViewById(R.id.iv_flag);
		selectedFlag.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		
		apkFlag = (ImageView) findViewById(R.id.iv_apk_download_flag);
		// apkDownloaded starts false, so the flag is visible until setApkDownloaded(true) is
		// called.
		apkFlag.setVisibility(!apkDownloaded ? View.VISIBLE : View.INVISIBLE);
		
		if(coverResId > 0){
			Uri uri = Uri.parse("res://"+getContext().getPackageName()+"/"+coverResId);
			coverView.setImageURI(uri);
		}else if(!TextUtils.isEmpty(coverUrl)){
			Uri uri = Uri.parse(coverUrl);
			coverView.setImageURI(uri);
		}
		if(nameResId > 0){
			nameView.setText(nameResId);
		}

	}

	@Override
	public void setSelected(boolean select) {
		selected = select;
		if (selectedFlag != null) {
			selectedFlag.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void setApkDownloaded(boolean b){
		apkDownloaded = b;
		if(apkFlag != null){
			apkFlag.setVisibility(apkDownloaded ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	/**
	 * Leaves nameResId unchanged, so if a resource id was set earlier, getStickerName still
	 * returns that resource's string.
	 */
	public void setStickerName(String name){
		if (nameView != null) {
			nameView.setText(name);
		}
	}

	public void setStickerName(int resId) {
		if (nameView != null) {
			nameView.setText(resId);
		}
		// Stored so getStickerName can read the name from resources.
		this.nameResId = resId;
	}

	public void setStickerCover(int res) {
        if(coverView!=null){
            Uri uri = Uri.parse("res://"+getContext().getPackageName()+"/"+res);
            coverView.setImageURI(uri);
        }
		this.coverResId = res;
	}

	public void setStickerCover(String url) {
		if(coverView!=null && !TextUtils.isEmpty(url)){
			Uri uri = Uri.parse(url);
			coverView.setImageURI(uri);
		}
		// Stored so onFinishInflate can load the cover if the views weren't bound yet.
		this.coverUrl = url;
	}

	/**
	 * A name set by resource id is read from the resources; a name set as a String is the one
	 * shown.
	 */
	public String getStickerName(){
		if(nameResId>0){
			try{
				return getResources().getString(nameResId);
			}catch(Exception e){	
				// A resource id that can't be resolved gives an empty name.
				return "";
			}
		}
		return nameView == null ? "" : nameView.getText().toString();
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
}
